/*
 * Arguments from newInstance are read in onCreate, the tabs are built in onCreateView, and
 * onActivityCreated starts a loader that reads the session and its related rows off the main
 * thread. The first result that has a session is kept in details. showTab then puts one child
 * fragment into the container: the chat for the item id, or the details made from that result.
 * showChannelTab is shared by the tab listener and onLoadFinished, so the tab current when loading
 * ends is the one shown. SessionDetailsLoader keeps its last result and delivers it again on
 * restart without querying.
 */
package me.welretor.ui.agenda.details;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import me.welretor.analytics.MetricBuilder;
import me.welretor.config.ConfigKey;
import me.welretor.db.provider.ItemFileTable;
import me.welretor.db.provider.ItemRelationshipTable;
import me.welretor.db.provider.ItemsTable;
import me.welretor.db.provider.SurveysTable;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.Item;
import me.welretor.model.ItemFile;
import me.welretor.model.Survey;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.channels.ChatRoomFragment;
import me.welretor.ui.itemlists.ListQueries;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.Logger;

import org.apache.commons.lang3.StringUtils;

/**
 * Details of a session: loads the session with its parent, micro sessions, speakers, links and surveys from
 * the database and shows them (SessionDetailFragment); when session channels are enabled, a
 * second tab holds the session's chat (ChatRoomFragment), selected first when asked to.
 */
public class AgendaDetailsFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<SessionDetailArgs> {

    /**
     * These positions match the order of the addTab calls and are the values showTab switches on.
     */
    private static final int TAB_DETAILS = 0;
    private static final int TAB_CHAT = 1;

    private Context context;
    private String itemId;
    private String activityId;
    private boolean showChannelTab;
    /**
     * Stays null until the first result with a session arrives. Once set, later results are
     * ignored.
     */
    private SessionDetailArgs details;
    private TabLayout tabs;

    /**
     * These keys must match the ones read in onCreate.
     */
    public static AgendaDetailsFragment newInstance(String itemId, String activityId, boolean showChannelTab) {
        AgendaDetailsFragment fragment = new AgendaDetailsFragment();
        Bundle args = new Bundle();
        args.putString("itemId", itemId);
        args.putString("activityId", activityId);
        args.putBoolean("showChannelTab", showChannelTab);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // getArguments is used without a null check, so the fragment must be created through
        // newInstance.
        itemId = args.getString("itemId");
        activityId = args.getString("activityId");
        showChannelTab = args.getBoolean("showChannelTab");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.agenda_details, container, false);
        tabs = (TabLayout) view.findViewById(R.id.agenda_details_tabs);
        if (CloudConfigFileManager.isFlagEnabled(context, ConfigKey.SESSION_CHANNELS_ENABLED)) {
            // The tabs are added before the listener, so this initial selection does not call
            // showTab. The first content comes from onLoadFinished.
            tabs.addTab(tabs.newTab().setText(R.string.about), TAB_DETAILS, !showChannelTab);
            tabs.addTab(tabs.newTab().setText(R.string.chat), TAB_CHAT, showChannelTab);
            tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // a tab picked before the session has loaded is the one shown once it has
                    showChannelTab = tab.getPosition() == TAB_CHAT;
                    showTab(tab.getPosition());
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    // Reselecting a tab refreshes the shown child only if it implements
                    // SessionRefreshable; any other child ignores the tap.
                    Fragment shown = getChildFragmentManager().findFragmentById(R.id.agenda_details_container);
                    if (shown instanceof SessionRefreshable) {
                        ((SessionRefreshable) shown).refresh();
                    }
                }
            });
        } else {
            // With channels disabled only the details tab is ever shown, even when the chat tab
            // was requested.
            tabs.setVisibility(View.GONE);
            showChannelTab = false;
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // On a recreated fragment the retained loader delivers its cached result, and the new
        // instance, whose details is null, shows it.
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    @Override
    public Loader<SessionDetailArgs> onCreateLoader(int id, Bundle args) {
        return new SessionDetailsLoader(context, itemId);
    }

    /**
     * A session that is not stored shows nothing.
     */
    @Override
    public void onLoadFinished(Loader<SessionDetailArgs> loader, SessionDetailArgs data) {
        // The details != null check stops repeat deliveries from rebuilding the child or sending
        // the view metric again.
        if (data == null || data.getSession() == null || details != null) {
            return;
        }
        details = data;
        setTitleText(data.getSession().getName());
        trackView();
        // For example, if the user picked Chat during loading, showChannelTab is true and the chat
        // opens here.
        showTab(showChannelTab ? TAB_CHAT : TAB_DETAILS);
    }

    @Override
    public void onLoaderReset(Loader<SessionDetailArgs> loader) {
    }

    private void showTab(int position) {
        // A tab picked before loading, or after the fragment is detached, changes nothing here.
        // The pick is applied later from showChannelTab.
        if (details == null || !isAdded()) {
            return;
        }
        // A new child is created on each switch, and replace drops the previous one, so chat state
        // does not survive a trip to the details tab.
        Fragment fragment = position == TAB_CHAT
                ? ChatRoomFragment.newInstance(itemId)
                : SessionDetailFragment.newInstance(details);
        getChildFragmentManager().beginTransaction()
                .replace(R.id.agenda_details_container, fragment)
                .commit();
    }

    private void trackView() {
        MetricBuilder metric = MetricBuilder.create()
                .withMetricType("view")
                .withIdentifier("item")
                .withProperty("ItemId", (Object) itemId);
        // The activity id is added to the metric only when it is non-empty.
        if (StringUtils.isNotEmpty(activityId)) {
            metric.withProperty("ActivityId", (Object) activityId);
        }
        metric.send();
    }

    /**
     * Reads everything the details screen shows of one session.
     */
    static class SessionDetailsLoader extends AsyncTaskLoader<SessionDetailArgs> {
        private final String itemId;
        private SessionDetailArgs result;

        SessionDetailsLoader(Context context, String itemId) {
            super(context);
            this.itemId = itemId;
        }

        @Override
        protected void onStartLoading() {
            // The cached result is returned without a query. No observer is registered, so stored
            // changes do not show until a fresh loader runs.
            if (result != null) {
                deliverResult(result);
            } else {
                forceLoad();
            }
        }

        @Override
        public void deliverResult(SessionDetailArgs data) {
            result = data;
            if (isStarted()) {
                super.deliverResult(data);
            }
        }

        @Override
        public SessionDetailArgs loadInBackground() {
            ContentResolver resolver = getContext().getContentResolver();
            SessionDetailArgs args = new SessionDetailArgs();
            // The three lists start empty, so a missing session or a failed query yields empty
            // lists rather than nulls.
            args.setRelatedSessions(new ArrayList<Item>());
            args.setSpeakers(new ArrayList<SessionDetailArgs.SpeakerEntry>());
            args.setLinks(new ArrayList<ItemFile>());
            try {
                Item session = queryItem(resolver, itemId);
                // A session that is not stored returns args with no session, which onLoadFinished
                // then ignores.
                if (session == null) {
                    return args;
                }
                args.setSession(session);
                // The parent is queried only when its id is non-blank, and it is still null if
                // that row is not stored.
                if (StringUtils.isNotBlank(session.getParentItemId())) {
                    args.setParentSession(queryItem(resolver, session.getParentItemId()));
                }
                // The queries run in this order. If, for example, querySpeakers throws, speakers
                // and links stay empty, booths are never set, and the partial args are still
                // returned.
                args.setRelatedSessions(queryMicroSessions(resolver));
                args.setSpeakers(querySpeakers(resolver));
                args.setLinks(queryLinks(resolver));
                args.setBooths(querySurveys(resolver));
            } catch (Exception e) {
                Logger.error(Logger.TAG, e.getMessage(), e);
            }
            return args;
        }

        private Item queryItem(ContentResolver resolver, String id) {
            Cursor c = resolver.query(ItemsTable.getUri(id), ListQueries.ItemDetailColumns.itemDetailColumns, null, null, null);
            if (c == null) {
                return null;
            }
            try {
                // Only the first row is used; with no row the result is null.
                return c.moveToFirst() ? new Item(c, false) : null;
            } finally {
                c.close();
            }
        }

        private List<Item> queryMicroSessions(ContentResolver resolver) {
            return rows(resolver.query(ItemsTable.getAgendaParentUri(itemId), ListQueries.ItemColumns.itemColumns, null, null, null),
                    c -> new Item(c, true));
        }

        private List<SessionDetailArgs.SpeakerEntry> querySpeakers(ContentResolver resolver) {
            // These are the relationships of the given type whose target is this session, each
            // read into a SpeakerEntry.
            return rows(resolver.query(ItemRelationshipTable.getTargetUri(itemId, "SessionToSpeaker"),
                    ListQueries.ItemRelationshipColumns.itemRelationshipColumns, null, null, null), SessionDetailArgs.SpeakerEntry::new);
        }

        private List<Survey> querySurveys(ContentResolver resolver) {
            return rows(resolver.query(SurveysTable.itemUri(itemId), ListQueries.SurveyColumns.surveyColumns, null, null, null), Survey::new);
        }

        private List<ItemFile> queryLinks(ContentResolver resolver) {
            // Links are sorted by their stored display order, lowest first.
            return rows(resolver.query(ItemFileTable.getItemFileUri(itemId), ListQueries.ItemFileColumns.itemFileColumns,
                    null, null, "item_file_display_order ASC "), ItemFile::new);
        }

        /** Reads each row of the cursor, then closes it; a null cursor reads as no rows. */
        private static <T> List<T> rows(Cursor c, RowReader<T> reader) {
            List<T> rows = new ArrayList<>();
            if (c != null) {
                try {
                    // A fresh cursor sits before the first row, so moveToNext visits every row
                    // starting from the first.
                    while (c.moveToNext()) {
                        rows.add(reader.read(c));
                    }
                } finally {
                    // The cursor is closed even when the reader throws, and the exception then
                    // reaches the catch in loadInBackground.
                    c.close();
                }
            }
            return rows;
        }

        private interface RowReader<T> {
            T read(Cursor c);
        }
    }
}
