/*
 * Shows one item's details. Two cursor loaders read the item row and its surveys from the local
 * database. The fragment binds the name, image, date range and HTML description into its layout,
 * then builds a row of action buttons chosen from config flags, item fields and the user action
 * cache. If the local row is missing, the item is requested once through ApiFacade using a
 * retained cache fragment, whose callback reports session state and can show a not-found dialog.
 * The action row is rebuilt when surveys load, when an information request changes, and after
 * bookmark jobs complete, which arrive over the EventBus registered in onCreate and unregistered
 * in onDestroy.
 */
package me.welretor.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.CalendarContract;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import me.welretor.AppPreferences;
import me.welretor.WelreTorApplication;
import me.welretor.activity.MainTabActivity;
import me.welretor.api.ApiFacade;
import me.welretor.api.callback.ApiResponseListener;
import me.welretor.api.callback.ProgressDialogListener;
import me.welretor.api.impl.request.ApiResponse;
import me.welretor.api.services.StatusCodeError;
import me.welretor.cache.CacheManager;
import me.welretor.config.ConfigKey;
import me.welretor.db.DatabaseContracts;
import me.welretor.image.ImageUtils;
import me.welretor.jobs.BookmarkJob;
import me.welretor.jobs.FollowerJob2;
import me.welretor.jobs.JobManagerSingleton;
import me.welretor.jobs.JobStateEvent;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.model.AppBundle;
import me.welretor.model.Item;
import me.welretor.model.Lead;
import me.welretor.model.ListType;
import me.welretor.model.SessionAttendee;
import me.welretor.ui.exhibitor.details.SendMessageFragmentActivity;
import me.welretor.ui.itemlists.ListQueries;
import me.welretor.ui.itemlists.ProductInfoRequests;
import me.welretor.ui.util.UiUtils;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.DateUtils2;
import me.welretor.util.HtmlUtils;
import me.welretor.util.PicassoProvider;
import me.welretor.util.ProgressDialogHelper;
import me.welretor.util.ViewExtensionsKt;
import me.welretor.util.offline.OfflineManager;
import me.welretor.views.SectionHeaderView;
import me.welretor.views.TitledIcon;

/**
 * Serves as its own loader callback for loader ids 100 (item) and 101 (surveys), and takes the
 * item projection itemDetailColumns from the ListQueries.ItemDetailColumns interface.
 */
public class ItemDetailsFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, ListQueries.ItemDetailColumns {

    //Job Manger
    @Inject JobManagerSingleton eventPublisher;

    /**
     * Bound to the main looper, so bindItem runs on the UI thread even though message 102 is
     * posted from onLoadFinished. The activity check skips binding if the message is handled after
     * the host has started finishing.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case 102:
                    if(activity!=null && ! activity.isFinishing()) {
                        bindItem( item);
                    }
                    break;
            }
        }
    };

    /**
     * Retained fragment whose cache is handed to ApiFacade when the item is fetched from the
     * server; its callback, set in onCreate, reports results back here.
     */
    private CacheRetainFragment taskRunner;

    private FragmentActivity activity;
    private FullscreenVideoChromeClient webChromeClient;
    private ListType itemType;
    /**
     * When true, onPause hides the chrome client's custom view.
     */
    boolean inFullscreen = false;

    private LinearLayout actionsHolder;
    private String itemId;
    private String activityId;
    private String content;
    private Item item;
    private WebView webView;
    private TextView nameTextView;
    private ImageView imageView;
    private TextView subtitleTextView;
    private View rootView;
    /**
     * From the ARGS2 argument; when true the title may come from the TITLE argument and
     * populateActions returns without building any buttons.
     */
    private boolean embedded;
    /**
     * Set from AppPreferences.isGuestUser; when true the request-meeting and request-information
     * buttons are left out.
     */
    private boolean isTablet;
    private ProgressDialogHelper refreshCallback;
    /**
     * Taken from the cloud config bundle, left null when there is no bundle, and used to format
     * the item's date range.
     */
    private String timeZone;
    /**
     * Set to true by loader 101 when its cursor has at least one row; nothing shown here sets it
     * back to false.
     */
    private boolean hasSurveys;
    private boolean favoritesAvailable;
    /**
     * Starts true and is recalculated in onCreate only when a bundle is present.
     */
    private boolean favoritesEnabled = true;
    private boolean statusUpdatesDisabled;
    /**
     * Set by onError for code 1000, cleared by onComplete, and read by onUpdate to tell
     * MainTabActivity which session state to show.
     */
    private boolean sessionExpired = false;
    // set once the item has been requested from the server after the local lookup came back empty
    private boolean retried = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run before eventPublisher is used by toggleFavorite.
        WelreTorApplication.getInstance().getConfiguration().inject(this);
        AppBundle bundle = CloudConfigFileManager.loadConfig(getActivity());
        if (bundle != null) {
            timeZone = bundle.getTimeZone();
        }

        // ARGS must hold a URI whose last path segment is the item id; for example ".../items/42"
        // gives itemId "42".
        Uri uri = Uri.parse(getArguments().getString("ARGS"));
        if (uri == null) {
            uri = Uri.parse(getArguments().getString("ARGS"));
        }
        activity = getActivity();
        activityId = getArguments().getString("activity_id");
        itemType = (ListType) getArguments().getSerializable("ITEM_TYPE");

        isTablet = AppPreferences.isGuestUser(activity);
        embedded = getArguments().getBoolean("ARGS2", false);
        statusUpdatesDisabled = CloudConfigFileManager.isFlagEnabled(activity, ConfigKey.DISABLE_STATUS_UPDATE);
        setHasOptionsMenu(true);
        itemId = uri.getLastPathSegment();
        // Looked up or created by tag in the fragment manager; the callback registered next refers
        // to this fragment instance.
        taskRunner = CacheRetainFragment.getOrCreate(CommentsFragment.class.getSimpleName(), getFragmentManager());
        taskRunner.setCallback(new CacheRetainFragment.ResultCallback() {
            @Override
            public void onUpdate(Bundle bundle) {
                if (!isAdded()) {
                    return;
                }
                if (getActivity() instanceof MainTabActivity) {
                    if (sessionExpired) {
                        ((MainTabActivity) getActivity()).handleSessionExpired();
                    } else {
                        ((MainTabActivity) getActivity()).handleSessionActive();
                    }
                }
            }

            @Override
            public void onError(Bundle bundle) {
                if (refreshCallback != null) {
                    refreshCallback.dismiss();
                }
                // Error code 1000 only records the expired session, which is shown on the next
                // onUpdate. Other errors show the not-found dialog, but only while the fragment is
                // attached and the offline manager reports CONNECTED, so failures while offline
                // stay silent.
                int code = bundle.getInt("ERROR_CODE");
                if (code == 1000) {
                    sessionExpired = true;
                } else if (isAdded() && WelreTorApplication.getInstance().getOfflineManager().getConnectionState() == OfflineManager.ConnectionState.CONNECTED) {
                    showNotFoundDialog();
                }
            }

            @Override
            public void onComplete() {
                // The flag is cleared before the isAdded check, so a completion that arrives while
                // detached still resets it.
                sessionExpired = false;
                if (!isAdded()) {
                    return;
                }
                if (getActivity() instanceof MainTabActivity) {
                    ((MainTabActivity) getActivity()).handleSessionActive();
                }
            }
        });

        // These ids must match the cases in onCreateLoader and onLoadFinished.
        LoaderManager.getInstance(this).initLoader(100, null, this);
        LoaderManager.getInstance(this).initLoader(101, null, this);

        favoritesAvailable = AppPreferences.hasBundle(getActivity());
        if (favoritesAvailable) {
            // Favorites stay enabled only when the FAVORITES_ENABLED flag is set and the favorites
            // tab exists; for example, flag on and tab missing gives false.
            favoritesEnabled = !CloudConfigFileManager.isFlagEnabled(activity, ConfigKey.FAVORITES_ENABLED) || !ImageUtils.hasFavoritesTab(activity) ? false : true;
        }

        EventBus.getDefault().register(this);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views looked up here are used later by bindItem and populateActions, so binding
        // depends on this method having run.
        rootView = inflater.inflate(R.layout.item_information, container, false);
        imageView = (ImageView) rootView.findViewById(R.id.item_details_imageView);
        nameTextView = (TextView) rootView.findViewById(R.id.name_item_details_textView);
        actionsHolder = (LinearLayout) rootView.findViewById(R.id.item_textViewsHolder_linearLayout);
        subtitleTextView = (TextView) rootView.findViewById(R.id.sub_title_item_details_textView);

        // The action bar color is reused for the info separator background and the section
        // separator text.
        int color = UiUtils.getActionBarColor((Context) activity);
        rootView.findViewById(R.id.info_seperator).setBackground(new ColorDrawable(color));
        ((TextView)rootView.findViewById(R.id.list_section_separator_text)).setTextColor( color);
        webView = (WebView) rootView.findViewById(R.id.item_details_webText);
        webView.getSettings().setJavaScriptEnabled(true);
        return rootView;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The update menu is inflated only when status updates are not disabled; its check-in
        // entry is handled in onOptionsItemSelected.
        if (!statusUpdatesDisabled) {
            inflater.inflate(R.menu.action_update_menu, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.checkin_menu_item) {
            // this.item is still null until loader 100 delivers a row; startUpdate then shows a
            // generic error toast instead of opening the screen.
            startUpdate(this.item);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The title is restored on resume only for a standalone fragment whose loaded item has a
        // non-blank name.
        if (!embedded) {
            if (item != null && StringUtils.isNotBlank(item.getName())) {
                setTitleText(item.getName());
            }
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void onPause() {
        super.onPause();
        // Leaves fullscreen video when paused; webChromeClient is created in loadDescription.
        if (inFullscreen) {
            webChromeClient.onHideCustomView();
        }
    }

    @Override
    protected void sendViewAnalytics() {
        MetricBuilder.create().withMetricType("view").withIdentifier(getScreenName())
                .withProperty("ItemId", (Object) itemId);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        switch (id) {
            case 100:
                // Queries the item row by id, ordered by name case-insensitively; onLoadFinished
                // reads only the first row.
                return new CursorLoader(getActivity(), DatabaseContracts.ItemsTable.getCompleteUri(String.valueOf(itemId)), itemDetailColumns, null, null, "items.name COLLATE NOCASE ASC");
            case 101:
                // Queries the surveys attached to this item; only whether any row exists is used.
                return new CursorLoader(getActivity(), DatabaseContracts.SurveysTable.itemUri(itemId), ListQueries.SurveyColumns.surveyColumns, null, null, "surveys.name COLLATE NOCASE ASC");
            default:
                return null;
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        switch (cursorLoader.getId()) {
            case 100:
                // moveToFirst returns false on an empty cursor, which sends control to the
                // server-request branch.
                if (cursor != null && cursor.moveToFirst()) {
                    Item _product = new Item(cursor, false);
                    // The stored item is replaced, and the progress dialog dismissed, only when
                    // the row differs. Binding is posted either way, so every delivery rebinds the
                    // views.
                    if (this.item == null || !this.item.equals(_product)) {
                        this.item = _product;
                        if (refreshCallback != null) {
                            refreshCallback.dismiss();
                        }
                    }
                    uiHandler.sendEmptyMessage(102);
                } else {
                    // retried limits the server request to one per fragment instance, so a second
                    // empty cursor does not trigger another fetch.
                    if (!retried && isAdded()) {
                        requestItem(taskRunner);
                        retried = true;
                    }
                }
                break;
            case 101:
                // If the item is already loaded, the actions are rebuilt now. Otherwise the later
                // bindItem picks up the survey button, because hasSurveys is already true.
                if (cursor != null && cursor.moveToFirst()) {
                    hasSurveys = true;
                    if (item != null) {
                        populateActions(item);
                    }
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {

    }

    private void requestItem(CacheRetainFragment taskRunner) {
        // Passes the item id and the retained cache; the outcome comes back through the taskRunner
        // callback set in onCreate.
        ApiFacade.loadTagByName(itemId, taskRunner.getCache());
    }

    protected void bindItem( final Item item) {
        // Clears the holder first, so populateActions finds no old header and rebinding does not
        // stack duplicate rows.
        actionsHolder.removeAllViews();
        if (embedded) {
            // An embedded fragment prefers a non-blank TITLE argument and falls back to the item
            // name.
            setTitleText(StringUtils.isNotBlank(getArguments().getString("TITLE", "")) ? getArguments().getString("TITLE") : item.getName());
        } else {
            setTitleText(item.getName());
        }
        nameTextView.setText(HtmlUtils.fromHtml(item.getName()));
        final String url = item.getImageUrl();
        // An item without an image URL hides the image view instead of leaving an empty space.
        if (!StringUtils.isEmpty(url)) {
          PicassoProvider.getPicasso(activity).load(url).fit().centerCrop().into(imageView);
        } else {
            imageView.setVisibility(View.GONE);
        }

        populateActions(item);
        loadDescription(webView, item);
    }

    protected void startUpdate(Item item) {
        if (activity != null) {
            if (item != null) {
                // Requires both a host activity and a loaded item; with no host, nothing happens.
                startActivity(UpdateFragmentActivity.createIntent(activity, item));
            } else {
                Toast.makeText(activity, R.string.generic_error_message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void openMap(String boothInfo) {
        Intent intent = new Intent(getActivity(), MapsActivity.class);
        // The caller passes the item id, which MapsActivity receives as the ARGS extra.
        intent.putExtra("ARGS", boothInfo);
        getActivity().startActivity(intent);
    }

    protected void toggleFavorite(Item item) {
        // The job runs in the background, and the button labels change only when its SYNC_COMPLETE
        // event reaches onEvent.
        eventPublisher.addJobInBackground(new BookmarkJob(item));
        trackBookmark(item.getId());
    }

    private void trackBookmark(String itemId) {
        // ToggledTo is read from the cache before the job finishes; an item that is currently
        // bookmarked reports "off".
        MetricBuilder.create().withMetricType("action").withIdentifier("bookmarkButton")
                .withProperty("View", (Object) getScreenName())
                .withProperty("ItemId", (Object) itemId)
                .withProperty("Type", (Object) "item")
                .withProperty("ToggledTo", (Object) (CacheManager.getUserActionCache().isBookmarked(itemId)? "off" : "on"))
                .send();
    }

    void loadDescription( WebView webView, Item item){
        // A new chrome client is made on each bind and kept in the field so onPause can close its
        // fullscreen view.
        this.webChromeClient = new FullscreenVideoChromeClient(getActivity());
        webView.setWebViewClient(new UrlInterceptingWebViewClient(getActivity()));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(webChromeClient);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        content = item.getDescription();
        // A null description is loaded as an empty string.
        if(content ==null){
            content ="";
        }
        ViewExtensionsKt.loadDataWithBaseURLAndWelreTorCSS(webView, content);
    }

    private void checkIn(final Item item) {
        ApiFacade.loadDetails(item.getId(), new ApiResponseListener<SessionAttendee>() {
            @Override
            protected void onSuccess(ApiResponse<SessionAttendee> response) {
                // The item is marked checked in only on success; after that, populateActions no
                // longer offers the check-in button.
                CacheManager.getUserActionCache().markCheckedIn(item.getId());
            }
        });
    }

    private boolean isAgendaEnabled() {
        // Defaults to true when the config has no value for ENABLE_MY_AGENDA.
        return CloudConfigFileManager.getBooleanOrDefault(activity, ConfigKey.ENABLE_MY_AGENDA, true);
    }

    private void showNotFoundDialog() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
        alertBuilder.setMessage(R.string.unable_to_find_item);
        alertBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Pressing OK leaves the item and starts the main tab.
                ImageUtils.startMainTab(activity);
            }
        });

        alertBuilder.show();
    }

    private void requestInformation(final Item item) {
        // The listener shows progress and success messages. On success the item flag is set, the
        // actions are rebuilt so the button becomes "cancel request", and ProductInfoRequests
        // records the request.
        ApiFacade.searchCategories(item.getId(), null, new ProgressDialogListener<List<Lead>>(getActivity(), R.string.sending_information_request_, R.string.request_sent) {
            @Override
            public void handleSuccess(ApiResponse<List<Lead>> response) {
                item.setHasRequestedInformation(true);
                populateActions(item);
                ProductInfoRequests.requestProductInfo(getActivity(), item.getId(), true);
            }

            @Override
            public void handleError(StatusCodeError statusCodeError) {
            }
        });
    }

    private void cancelInformationRequest(final Item item) {
        // Mirrors requestInformation: on success the flag is cleared, the actions are rebuilt back
        // to "request info", and the cancellation is recorded.
        ApiFacade.searchByTag(item.getId(), new ProgressDialogListener<List<Lead>>(getActivity(), R.string.cancelling_information_request_, R.string.request_cancelled) {
            @Override
            public void handleSuccess(ApiResponse<List<Lead>> response) {
                item.setHasRequestedInformation(false);
                populateActions(item);
                ProductInfoRequests.requestProductInfo(getActivity(), item.getId(), false);
            }

            @Override
            public void handleError(StatusCodeError statusCodeError) {
            }
        });
    }

    public void populateActions(final Item item) {
        // Nothing is built while the fragment is detached or embedded, so an embedded fragment
        // never shows actions.
        if (!isAdded() || embedded) {
            return;
        }
        // The previous header is found by its tag and its position remembered, so the rebuilt
        // header can replace it in place.
        SectionHeaderView sectionHeader = (SectionHeaderView) actionsHolder.findViewWithTag(

                R.string.actions);
        int index = 0;
        if (sectionHeader != null) {
            index = actionsHolder.indexOfChild(sectionHeader);
            actionsHolder.removeView(sectionHeader);
        }
        sectionHeader = new SectionHeaderView(activity);
        sectionHeader.setTitle(getActivity().getString(R.string.actions));
        sectionHeader.setTag(R.string.actions);
        // LinkedHashMap keeps insertion order, so the order of the put calls below is the order of
        // the buttons.
        Map<TitledIcon, OnClickListener> buttonMap = new LinkedHashMap<TitledIcon, OnClickListener>();
        final OnClickListener postUpdateClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                startUpdate(item);
            }
        };
        // Check-in is offered only for AGENDA or EXHIBITORS items not yet checked in. After a tap,
        // the same button relabels itself to post an update, unless updates are disabled.
        // Otherwise a post-update button appears when updates are allowed.
        if ((itemType == ListType.AGENDA || itemType == ListType.EXHIBITORS) && !CacheManager.getUserActionCache().isCheckedIn(item.getId())) {
            buttonMap.put(new TitledIcon(getString(R.string.check_in), R.drawable.check, activity), new OnClickListener() {

                @Override
                public void onClick(View v) {
                    checkIn(item);
                    if (!statusUpdatesDisabled) {
                        ((TextView) v.findViewById(R.id.textView)).setText(R.string.post_an_update);
                        v.setOnClickListener(postUpdateClick);
                    }
                }

            });
        } else if (!statusUpdatesDisabled) {
            buttonMap.put(new TitledIcon(getString(R.string.post_an_update), R.drawable.check, activity), postUpdateClick);
        }

        // Favorites apply only to undated items; dated items get the schedule button below, which
        // toggles the same bookmark.
        if (favoritesEnabled && !item.hasStartDate()) {
            int titleRes;
            int imageRes;
            if (CacheManager.getUserActionCache().isBookmarked(item.getId())) {
                titleRes = R.string.remove_from_my_favorite;
                imageRes = R.drawable.fav_remove;
            } else {
                titleRes = R.string.add_to_my_favorite;
                imageRes = R.drawable.fav_add;
            }
            buttonMap.put(new TitledIcon(titleRes, imageRes, activity), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleFavorite(item);
                }
            });
        }

        // A dated item shows its formatted range in the subtitle and prepares a calendar edit
        // intent with begin, end, title and description.
        if (item.hasStartDate()) {
            final Date start = item.getStartDate();
            final Date end = item.getEndDate();
            subtitleTextView.setText(DateUtils2.formatDateRangeInZone(start, end, timeZone));
            subtitleTextView.setVisibility(View.VISIBLE);
            final Intent intent = new Intent(Intent.ACTION_EDIT);
            intent.setType("vnd.android.cursor.item/event");
            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, start.getTime());
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end.getTime());
            intent.putExtra(CalendarContract.Events.TITLE, item.getName());
            intent.putExtra(CalendarContract.Events.DESCRIPTION, item.getDescription());

            // The calendar button is added only when some app can handle the intent.
            if (ImageUtils.isIntentResolvable(activity, intent)) {
                buttonMap.put(new TitledIcon(R.string.details_add_to_calendar, R.drawable.cal, activity), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(intent);
                    }
                });
            }
            if (isAgendaEnabled()) {
                int titleRes;
                int imageRes;
                if (CacheManager.getUserActionCache().isBookmarked(item.getId())) {
                    titleRes = R.string.details_remove_from_my_schedule;
                    imageRes = R.drawable.sched_remove;
                } else {
                    titleRes = R.string.details_add_to_my_schedule;
                    imageRes = R.drawable.sched_add;
                }
                buttonMap.put(new TitledIcon(titleRes, imageRes, activity), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleFavorite(item);
                    }
                });
            }
        }

        // A booth identifier enables the map button, which opens the map with the item id.
        if (item.hasBoothIdentifier()) {
            buttonMap.put(new TitledIcon(R.string.view_on_map, R.drawable.message, activity), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openMap(item.getId() );
                }
            });
        }

        // Reads the first entry of the ratings_visible resource array, defaulting to true.
        final TypedArray rateVisible = getResources().obtainTypedArray(R.array.ratings_visible);
        if (rateVisible.getBoolean(0, true)) {
            SectionHeaderView infoHeader = new SectionHeaderView(activity);
            infoHeader.setTitle(getString(R.string.info));
        }

        rateVisible.recycle();
        // Ratings default to on; the click handler reads the field item at click time, not the
        // parameter.
        if (CloudConfigFileManager.getBooleanOrDefault(activity, ConfigKey.ENABLE_RATINGS, true)) {
            buttonMap.put(new TitledIcon(R.string.rate_and_review, R.drawable.rate, activity), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = RatingListFragmentActivity.createIntent(activity, ItemDetailsFragment.this.item);
                    startActivity(intent);
                }
            });
        }

        if (hasSurveys) {
            buttonMap.put(new TitledIcon(R.string.view_surveys, R.drawable.ic_surveys, activity), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = SurveyListFragmentActivity.createIntent(activity, ItemDetailsFragment.this.item.getId());
                    startActivity(intent);
                }
            });
        }

        // Meeting requests need the messaging flag, an item that allows messages, and isTablet to
        // be false.
        if (CloudConfigFileManager.isFlagEnabled(activity, ConfigKey.EXHIBITOR_MESSAGING_ENABLED) && item.isCanMessage() && !isTablet) {
            buttonMap.put(new TitledIcon(R.string.request_meeting, R.drawable.ic_cal_check, activity), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().startActivity(SendMessageFragmentActivity.createIntent(getActivity(), itemId));
                }
            });
        }

        // The button label follows the item's requested-information state: "request info" if not
        // yet requested, "cancel request" if it has been.
        if (CloudConfigFileManager.isFlagEnabled(activity, ConfigKey.EXHIBITOR_REQUEST_INFORMATION_ENABLED) && item.isCanRequestInformation() && !isTablet) {
            if (!item.isHasRequestedInformation()) {
                buttonMap.put(new TitledIcon(R.string.request_info, R.drawable.ic_info, activity), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestInformation(item);
                    }
                });
            } else {
                buttonMap.put(new TitledIcon(R.string.cancel_request, R.drawable.ic_info, activity), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelInformationRequest(item);
                    }
                });
            }
        }
        sectionHeader.addButtons(buttonMap);
        // An index of 0, whether no header existed or the old header was first, appends the new
        // header at the end.
        if (index == 0) {
            actionsHolder.addView(sectionHeader);
        } else {
            actionsHolder.addView(sectionHeader, index);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(JobStateEvent event){
        if (!isAdded()) {
            return;
        }
        if (event.job instanceof FollowerJob2) {
            FollowerJob2 job = (FollowerJob2) event.job;
            // Only FollowerJob2 jobs whose followerId matches this item, ignoring case, produce
            // toasts for the syncing, error and complete states.
            if (job.followerId.equalsIgnoreCase(this.itemId)) {
                switch (event.state) {
                case SYNCING:
                    Toast.makeText(getActivity(), R.string.sending_message_, Toast.LENGTH_SHORT).show();
                    break;
                case ERROR:
                    Toast.makeText(getActivity(), R.string.generic_error_message, Toast.LENGTH_SHORT).show();
                    break;
                case SYNC_COMPLETE:
                    Toast.makeText(getActivity(), R.string.message_sent, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
                }
            }
        }
        // Every completed bookmark job triggers a rebuild once the item is loaded, whichever item it was for, so the
        // labels follow the bookmark cache.
        if (event.job instanceof BookmarkJob) {
            BookmarkJob job = (BookmarkJob) event.job;
            switch (event.state) {
            case SYNC_COMPLETE:
                if (item != null) {
                    populateActions(item);
                }
                break;
            default:
                break;
            }
        }
    }

    @Override
    public String getScreenName() {
        // Used as the screen name in view and bookmark analytics.
        return "item";
    }
}
