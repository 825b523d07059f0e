package me.welretor.notifications;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import java.util.Date;

import me.welretor.SessionHolder;
import me.welretor.analytics.MetricBuilder;
import me.welretor.db.provider.NotificationTable;
import me.welretor.events.CountEvent;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.AppBundle;
import me.welretor.model.UserProfile;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.itemlists.ListQueries;
import me.welretor.util.PicassoProvider;
import me.welretor.views.CircularPersonView;
import me.welretor.views.SquareImageView;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Lists stored notifications, newest first, and offers a clear-all action that is hidden while the
 * unread count is zero.
 */
public class NotificationListFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    private ListView listView;
    private NotificationCursorAdapter adapter;
    private NotificationsManager nm;
    private Context context;
    private int[] scrollPosition;
    private int unreadCount;
    private boolean initialLoadDone = false;
    public static NotificationListFragment newInstance(int unreadCount) {
        NotificationListFragment fragment = new NotificationListFragment();
        Bundle  args = new Bundle();
        args.putInt("unread_count", unreadCount);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sticky, so the latest count is delivered as soon as the fragment registers in onStart.
     * Events that arrive while the fragment is detached are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(CountEvent count){
        if(isAdded()){
            this.unreadCount = count.getCount();
            getActivity().invalidateOptionsMenu();
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        setHasOptionsMenu(true);
        if (savedInstanceState != null) {
            // Restored only when the array holds at least two entries (position, offset). See
            // onResume.
            scrollPosition = savedInstanceState.getIntArray("notification_list_scroll_position");
        }
        // Tied to the activity, because hideNotification and hideAll run from this fragment's
        // clicks and menu.
        nm = new NotificationsManager(getActivity());
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.notifications, container, false);
        
        listView = (ListView) v.findViewById(R.id.notifications_list);
        androidx.core.view.ViewCompat.setNestedScrollingEnabled(listView, true);
        // Starts with no cursor. The loader supplies it through swapCursor.
        adapter = new NotificationCursorAdapter(context, null, 0);
        listView.setAdapter(adapter);
        listView.setEmptyView(v.findViewById(android.R.id.empty));
        listView.setItemsCanFocus(true);
        setTitleFromResource(R.string.notifications);
        setShowTitle(true);
        // Loader id 127 uses this fragment's onCreateLoader, not NotificationsManager's.
        LoaderManager.getInstance(this).restartLoader(127, null, this);

        return v;
    }
    
    @Override
    public void onStart() {
    	super.onStart();
    	EventBus.getDefault().register(this);
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // An empty array is saved, so the length check in onResume never restores a scroll
        // position.
        outState.putIntArray("notification_list_scroll_position", new int[0]);
    }

    @Override
    public void onStop() {
    	super.onStop();
    	EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(listView != null){
            listView.setAdapter(null);
        }
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.notifications_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
       MenuItem item = menu.findItem(R.id.menu_clear_all);

        if (item!=null) {
            // The item is only ever hidden here and never made visible again, so a later nonzero
            // count relies on the menu being inflated again.
            if(this.unreadCount == 0) {
                item.setVisible(false);
            }
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_clear_all) {
            // Zeroed before invalidating so that onPrepareOptionsMenu hides the clear-all item
            // straight away.
            this.unreadCount = 0;
            nm.hideAll();
            getActivity().invalidateOptionsMenu();
            trackClearAll();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (scrollPosition != null && scrollPosition.length >= 2) {
            listView.setSelectionFromTop(scrollPosition[0], scrollPosition[1]);
        }
    }

    private class NotificationCursorAdapter extends CursorAdapter {
        LayoutInflater inflater;

        public NotificationCursorAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return inflater.inflate(R.layout.notification_list_item, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {

	        final NotificationItem item = new NotificationItem(cursor);

            TextView notificationText = view.findViewById(R.id.notification_list_item_text);
            TextView notificationTime = view.findViewById(R.id.notification_list_item_time);
            CircularPersonView notificationIcon = view.findViewById(R.id.notification_list_item_icon);
            SquareImageView notificationImage = view.findViewById(R.id.notification_list_item_post_image);
            View notificationOverlay = view.findViewById(R.id.notification_list_item_overlay);

            if(item.isRead()){
                notificationOverlay.setVisibility(View.VISIBLE);
            }else{
                notificationOverlay.setVisibility(View.GONE);
            }

            UserProfile profile = item.getAuthor();

            // A profile is always built from the cursor, so the user id decides whether the author
            // avatar is shown or the session's app icon is used.
            if (profile  != null && StringUtils.isNotBlank(profile.getUserId())) {
                notificationIcon.setPerson(profile, 1, getScreenName());
            } else {
                AppBundle appBundle = SessionHolder.getInstance(getActivity()).getSession();
	            if (appBundle != null && StringUtils.isNotBlank(appBundle.getIcon())) {
	                notificationIcon.setImageUrl(appBundle.getIcon(),null);
	            }
            }

            if (StringUtils.isNotBlank(item.getTargetName())) {
                notificationImage.setVisibility(View.VISIBLE);
                PicassoProvider
                        .getPicasso(NotificationListFragment.this.context)
                        .load(item.getTargetName())
                        .fit()
                        .into(notificationImage);
            } else {
                notificationImage.setVisibility(View.GONE);
            }

            // Falls back to an empty app name when no session is loaded.
            AppBundle session = SessionHolder.getInstance(context).getSession();
            notificationText.setText(item.buildMessage(session != null ? session.getName() : "", context));

            Date notificaitonDate = item.getDate();
            if (notificaitonDate != null) {
                // Relative time rounded to minutes, for example "5 minutes ago".
                notificationTime.setText(DateUtils.getRelativeTimeSpanString(notificaitonDate.getTime(), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS));
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A type with no target URL and no known screen gives null, so the tap only
                    // hides the row.
                    if(item.buildIntent(NotificationListFragment.this.context) != null) {
                        startActivity(item.buildIntent(NotificationListFragment.this.context));
                    }
                    // Passes the sender name as the notification id, which is used in the
                    // hidden-flag update.
                    nm.hideNotification(item.getSenderName());

                }
            });

        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(context, NotificationTable.CONTENT_URI, ListQueries.NotificationColumns.notificationColumns, null, null, "notification_updated DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Analytics are sent once per fragment instance, so later reloads after hides do not count
        // again.
        if(!initialLoadDone){
            // CountCleared is the row count minus the unread count passed in. For example, 12 rows
            // with 5 unread gives 7. It can go negative if the stored count is larger.
            trackView(cursor                != null ? cursor.getCount() : 0,
                    cursor                != null ? cursor.getCount() - getArguments().getInt("unread_count") : 0
            );
            initialLoadDone = true;
        }
        adapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }


    private void trackView(int count, int countCleared){
        if(getScreenName() != null) {
            MetricBuilder.create().withMetricType("view").withProperty("Count", count).withProperty("CountCleared", countCleared).withIdentifier(getScreenName()).send();
        }
    }

    private void trackClearAll(){
        MetricBuilder.create().withMetricType("action").withIdentifier("notificationsClearAllButton").send();
    }

    /**
     * Left empty on purpose so that the view metric is not sent twice.
     */
    @Override
    protected void sendViewAnalytics() {
        // Disabled because we invoke trackView
    }

    @Override
    public String getScreenName() {
        return "notifications";
    }
}
