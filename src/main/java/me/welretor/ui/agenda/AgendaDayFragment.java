/*
 * Shows one day of the agenda in a RecyclerView backed by AgendaAdapter. onCreate reads the
 * arguments that the factories and the caller's bundle supply. onActivityCreated then starts
 * loader 110 with the parsed day, filters, parent id, time zone and location name. onLoadFinished
 * hands the result to the adapter, scrolls to the current row once and sends view analytics. A
 * cache listener registered in onCreate and removed in onDestroy reloads the list on each cache
 * load, and on today's page scrolling updates the now button of a parent AgendaViewFragment.
 */
package me.welretor.ui.agenda;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import me.welretor.analytics.MetricBuilder;
import me.welretor.cache.CacheListener;
import me.welretor.cache.CacheManager;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.AppBundle;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.util.UiUtils;
import me.welretor.util.ClassNames;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.DateUtils2;
import me.welretor.util.Logger;

import org.apache.commons.lang3.StringUtils;

public class AgendaDayFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<List<AgendaItem>> {


    private static final String TAG = ClassNames.getClassName(AgendaDayFragment.class);

    /**
     * Class variables
     */
    protected RecyclerView recyclerView;
    protected AgendaAdapter adapter;
    protected Context context;
    protected List<AgendaItem> items;
    /**
     * Selects the card layout in the adapter and turns off the list dividers.
     */
    protected boolean hasMicrosessions;
    protected String agendaArgs;
    protected androidx.recyclerview.widget.DividerItemDecoration itemDecoration;
    private boolean isToday = false;
    private Date day;
    protected String timeZoneId;
    /**
     * Result of findNowPosition; -1 when every row still ends in the future.
     */
    private int nowPosition = -1;
    private LinearLayoutManager layoutManager;
    /**
     * Set after the first non-empty load, so later reloads, such as those from the cache listener,
     * do not scroll the list again.
     */
    private boolean initialHeaderDone;
    private ProgressBar progressBar;
    private TextView emptyView;
    private CacheListener cacheListener;

    private String parentId;

    private boolean hasLocationName;
    private String locationName;


    /**
     * Creates a fragment with the provided filter for location name
     */
    public static AgendaDayFragment newInstanceForLocation(String locationName, String dayArgs, boolean hasMicrosessions, Bundle viewArgs) {

        AgendaDayFragment adf = new AgendaDayFragment();
        // The bundle copy leaves the caller's bundle unchanged. Keys supplied only through
        // viewArgs, such as parent_id, are read back in onCreate.
        Bundle args = new Bundle(viewArgs);
        args.putString("location_name", locationName);
        args.putBoolean("has_microsessions", hasMicrosessions);
        args.putString("day_args", dayArgs);
        adf.setArguments(args);
        return adf;
    }

    /**
     * Creates a fragment with the provided list filters
     */
    public static AgendaDayFragment newInstance(String filters, String dayArgs, boolean hasMicrosessions, Bundle viewArgs) {

        AgendaDayFragment adf = new AgendaDayFragment();
        Bundle args = new Bundle(viewArgs);
        // The filter string is passed to the loader, and view analytics are sent only when it is
        // present.
        args.putString("ARGS", filters);
        args.putBoolean("has_microsessions", hasMicrosessions);
        args.putString("day_args", dayArgs);

        adf.setArguments(args);

        return adf;
    }

    /**
     * restartLoader discards any earlier load for id 110 and builds a new loader from the current
     * fields, so each call reloads from scratch. It is skipped while the fragment is detached or
     * its activity is finishing.
     */
    public void loadItems() {
        if (this.isAdded() && !this.getActivity().isFinishing()) {
            LoaderManager.getInstance(this).restartLoader(110, null, this);
        }
    }

    /**
     * Scrolls to the current row of the last loaded list again, without reloading.
     */
    public void refreshItems() {
        if (this.items != null) {
            scrollToNow(this.items);
        }
    }

    /**
     * Passes the now index, the first visible index and the visible span, last minus first; for
     * example, rows 4 to 9 give 5. Only today's page inside an AgendaViewFragment updates the
     * button, and the instanceof test also rules out a null parent.
     */
    public void updateNowButton() {
        if (layoutManager != null) {
            int firstVisible = layoutManager.findFirstVisibleItemPosition();
            int lastVisible = layoutManager.findLastVisibleItemPosition();
            if (items != null && isToday && getParentFragment() != null && getParentFragment() instanceof AgendaViewFragment) {
                ((AgendaViewFragment) getParentFragment()).mNowButton.updateFromRange(nowPosition, firstVisible, lastVisible - firstVisible);
            }
        }
    }

    /**
     * Only id 110 builds a loader; any other id returns null.
     */
    @Override
    public Loader<List<AgendaItem>> onCreateLoader(int id, Bundle args) {
        Loader<List<AgendaItem>> res = null;

        switch (id) {
            case 110:
                res = new AgendaItemsLoader(context, this.day, this.agendaArgs, this.parentId, this.timeZoneId, id, locationName);
                break;
        }

        return res;
    }


    /**
     * A null or empty result shows the empty view instead of the list and leaves items and
     * nowPosition as they were.
     */
    @Override
    public void onLoadFinished(Loader<List<AgendaItem>> loader, List<AgendaItem> items) {
        progressBar.setVisibility(View.GONE);
        if (items != null && items.size() > 0) {
            emptyView.setVisibility(View.GONE);
            this.items = items;
            recyclerView.setVisibility(View.VISIBLE);
            adapter.setItems(items);

            // Only the first non-empty load scrolls; later reloads keep the current scroll
            // position, while nowPosition is still refreshed below.
            if (!initialHeaderDone) {
                scrollToNow(items);
                initialHeaderDone = true;
            }
            nowPosition = findNowPosition(items, -1);
            sendViewAnalytics();
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        this.cacheListener = new CacheListener() {
            @Override
            public void onCacheLoaded() {
                loadItems();
            }
        };

        Bundle args = getArguments();
        String dayArgs = null;

        if (args != null) {
            this.agendaArgs = args.getString("ARGS");
            this.hasMicrosessions = args.getBoolean("has_microsessions");
            dayArgs = args.getString("day_args");
            this.parentId = args.getString("parent_id");
            this.locationName = args.getString("location_name");
            this.hasLocationName = StringUtils.isNotBlank(this.locationName);
        }

        // The time zone from the cloud config is preferred; without a config the device's default
        // zone is used.
        AppBundle appBundle = CloudConfigFileManager.loadConfig(getActivity());
        if (appBundle != null) {
            this.timeZoneId = appBundle.getTimeZone();
        } else {
            this.timeZoneId = TimeZone.getDefault().getID();
        }
        // day_args is parsed in YEAR_MONTH_DAY form. A parse failure is logged and leaves day
        // null, so isToday stays false and the loader gets a null day.
        if (StringUtils.isNotBlank(dayArgs)) {
            try {
                this.day = DateUtils2.DateFormatStyle.YEAR_MONTH_DAY.parse(dayArgs);
            } catch (Exception ex) {
                Logger.error(TAG, ex.getMessage(), ex);
            }
        }
        // Until onDestroy removes it, every cache load calls loadItems.
        CacheManager.getInstance().addListener(this.cacheListener);

        Date today = new Date();

        if (this.day != null) {
            // The commons-lang isSameDay compares calendar days in the device's default time zone,
            // not in timeZoneId.
            isToday = org.apache.commons.lang3.time.DateUtils.isSameDay(today, this.day);
        }
    }

    /**
     * Counts rows from the top while each row's end time is still in the future and stops at the
     * first that is not, so the result is that row's index. Ends [future, future, past] give 2. A
     * past first row, or a leading row with no session or meeting (end 0), gives 0. When every row
     * is in the future the count equals the size, and defaultPosition is returned.
     */
    protected int findNowPosition(List<AgendaItem> items, int defaultPosition) {
        int position = 0;
        // Items without a session or meeting keep the previous item's end time
        long endTime = 0;

        for (AgendaItem agendaItem : items) {
            if (agendaItem.session != null) {
                endTime = agendaItem.session.getEndDate().getTime();
            } else if (agendaItem.bookmark != null) {
                endTime = agendaItem.bookmark.getTimeRange().getEnd().getTime();
            }
            if (endTime > 0 && DateUtils2.isInFuture(new Date(endTime))) {
                position++;
            } else {
                break;
            }
        }

        return position == items.size() ? defaultPosition : position;
    }




    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View listView = layoutInflater.inflate(R.layout.agenda_day_list_view, viewGroup, false);
        this.recyclerView = (RecyclerView) listView.findViewById(R.id.agenda_list_recycler_view);
        this.emptyView = (TextView) listView.findViewById(R.id.empty_view);
        this.layoutManager = new LinearLayoutManager(this.context);
        this.recyclerView.setLayoutManager(layoutManager);
        // The card layout follows hasMicrosessions, and location lines are hidden when the list is
        // filtered by a location name.
        this.adapter = new AgendaAdapter(this.context, getBookmarkDrawable(), this.hasMicrosessions, hasLocationName);
        // Set before setAdapter, so every holder's bookmark button receives the label when it is
        // created.
        adapter.setViewLabel("list");
        this.recyclerView.setAdapter(adapter);

        if (!this.hasMicrosessions) {
            // Orientation 1 is DividerItemDecoration.VERTICAL, which draws a divider between
            // stacked rows; card lists get none.
            itemDecoration = new androidx.recyclerview.widget.DividerItemDecoration(getActivity(), 1);
            this.recyclerView.addItemDecoration(itemDecoration);
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Keeps the now button in step with the visible range after every scroll.
                updateNowButton();
            }
        });
        progressBar = (ProgressBar) listView.findViewById(R.id.base_list_progress);
        // Stays visible until onLoadFinished hides it.
        progressBar.setVisibility(View.VISIBLE);
        // Replaces the empty_view lookup above, so base_list_empty_text is the view that
        // onViewCreated and onLoadFinished toggle.
        emptyView = (TextView) listView.findViewById(R.id.base_list_empty_text);
        return listView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Stays hidden until a load returns no rows.
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load; later loads come through the cache listener or explicit loadItems calls.
        loadItems();
    }

    @Override
    public void onLoaderReset(Loader<List<AgendaItem>> loader) {
    }


    @Override
    public void onDestroy() {
        // Pairs with addListener in onCreate, so cache loads stop reloading this fragment once it
        // is destroyed.
        CacheManager.getInstance().removeListener(cacheListener);
        super.onDestroy();
    }

    protected boolean isTrackingEnabled() {
        return true;
    }

    /**
     * Nothing is sent unless a filter string and at least one row are present.
     */
    @Override
    protected void sendViewAnalytics() {
        // The FirstItemId branch reads the first row's session. A header or meeting row in
        // first place has no session, so no FirstItemId is sent.
        if (!StringUtils.isEmpty((CharSequence) agendaArgs) && items != null && items.size() > 0) {
            // With a parent id, every session id is reported against that parent; without one,
            // only the filter string and the first row's session id are sent.
            if(StringUtils.isNotEmpty(this.parentId)) {
                trackItemsViewed();
            } else {
                MetricBuilder.create()
                        .withMetricType("view")
                        .withIdentifier("list")
                        .withProperty("ListId", (Object) agendaArgs)
                        .withProperty("FirstItemId", (Object) (items.get(0).session != null ? items.get(0).session.getId() : null))
                        .send();
            }
        }
    }

    /**
     * Rows without a session, such as header or meeting rows, are skipped.
     */
    private void trackItemsViewed() {
        List<String> sessionIds = new ArrayList<String>();
        //Loop through all items and set the items viewed
        for(AgendaItem agendaItem : items){
            if (agendaItem.session != null) {
                sessionIds.add(agendaItem.session.getId());
            }
        }
        MetricBuilder.create()
                .withMetricType("view")
                .withIdentifier("list")
                .withProperty("Items", sessionIds)
                .withProperty("Type", (Object) "Sessions")
                .withProperty("AssociatedViewItemId", (Object) parentId)
                .send();
    }

    /**
     * Tinted with the action bar color and passed to the adapter, where a non-null drawable
     * replaces the default bookmark icons.
     */
    protected Drawable getBookmarkDrawable() {
        return UiUtils.getMutableTintedDrawable(R.drawable.added_to_agenda, getActivity(), UiUtils.getActionBarColor((Context) getActivity()));
    }

    /**
     * Puts the current row at the top of the list with no offset. When there is no such row (-1)
     * or the fragment is detached, the position is only recorded.
     */
    protected void scrollToNow(List<AgendaItem> agendaItems) {
        this.nowPosition = findNowPosition(agendaItems, -1);
        if (this.nowPosition != -1 && isAdded()) {
            this.layoutManager.scrollToPositionWithOffset(this.nowPosition, 0);
        }
    }

}
