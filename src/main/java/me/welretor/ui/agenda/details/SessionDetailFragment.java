/*
 * Builds the session detail screen from the SessionDetailArgs stored in its arguments.
 * onCreateView reads them and fills the description card, the related-sessions, speakers and files
 * cards, the attendees card and the bookmark button, hiding any card that has no data. Each
 * onResume restarts a loader for the session's note, scoped to session and user, when the notes
 * flag is on and the session has no parent item. Its result switches between the note card and the
 * add and view-all buttons. Attendee lists arrive through onNotesLoaded, cache updates rebuild the
 * bookmark button, and most steps also send analytics metrics.
 */
package me.welretor.ui.agenda.details;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.welretor.AppPreferences;
import me.welretor.analytics.MetricBuilder;
import me.welretor.cache.CacheListener;
import me.welretor.cache.CacheManager;
import me.welretor.config.ConfigKey;
import me.welretor.db.dao.SessionNoteDao;
import me.welretor.db.tables.NotesTable;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.AppBundle;
import me.welretor.model.Item;
import me.welretor.model.ItemFile;
import me.welretor.model.SessionAttendee;
import me.welretor.model.UserProfile;
import me.welretor.ui.UrlInterceptingWebViewClient;
import me.welretor.ui.agenda.AgendaFragmentActivity;
import me.welretor.ui.agenda.details.view.HorizontalPersonListView;
import me.welretor.ui.cards.AgendaCardView;
import me.welretor.ui.cards.BaseCardView;
import me.welretor.ui.cards.CollapsableAgendaCardView;
import me.welretor.ui.cards.FilesAndLinksCard;
import me.welretor.ui.cards.SessionSpeakerCard;
import me.welretor.ui.notes.NewNoteActivity;
import me.welretor.ui.notes.NoteCard;
import me.welretor.ui.notes.NoteCardListFragmentActivity;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.ui.util.UiUtils;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.DateUtils2;
import me.welretor.views.ColoredButton;

public class SessionDetailFragment extends androidx.fragment.app.Fragment implements androidx.loader.app.LoaderManager.LoaderCallbacks<com.e.a.a.c_2<NotesTable>>, CacheListener, SessionNoteListFragment.NotesListener {
    private SessionDetailArgs args;
    private AgendaCardView sessionsCard;
    private CollapsableAgendaCardView webCard;
    private SessionSpeakerCard speakersCard;
    private ColoredButton contextualButton;
    private FilesAndLinksCard linksCard;
    private SessionActionController actionController;
    private HorizontalPersonListView attendeesView;
    private TextView attendingView;
    private BaseCardView attendeesCard;
    private LinearLayout infoContainer;
    private LinearLayout notesButtonContainer;
    private NotesTable sessionNote;
    private NoteCard sessionNoteCard;
    private Context context;
    private int accentColor;
    private ColoredButton addNoteButton;
    private Button viewAllButton;
    private SessionNoteDao sessionNoteDao;
    private String timeZone;

    @Override
    public void onNotesLoaded(List<SessionAttendee> attendees) {
        if(isAdded()) {
            if(attendeesView != null && !attendees.isEmpty() && args.getParentSession() == null) {
                attendeesCard.setVisibility(View.VISIBLE);
                attendeesView.setVisibility(View.VISIBLE);
                attendingView.setVisibility(View.VISIBLE);
                attendeesView.setPersons(attendees, null);
            } else {
                attendeesCard.setVisibility(View.GONE);
                attendeesView.setVisibility(View.GONE);
                attendingView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Stores args as a Serializable under "ARGS", the key onCreateView reads back.
     */
    public static SessionDetailFragment newInstance(final SessionDetailArgs args) {
        SessionDetailFragment f = new SessionDetailFragment();
        Bundle b = new Bundle();
        b.putSerializable("ARGS", args);
        f.setArguments(b);
        return f;
    }

    @Override public void onAttach(Context activity) {
        super.onAttach(activity);
        // The attached context is kept for starting activities, showing toasts and checking the
        // notes flag.
        context = activity;
    }

    @Override public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        sessionNoteDao = new SessionNoteDao();

        // When no config loads, timeZone stays null, and setupWebCard passes that null to the date
        // formatter.
        AppBundle bundle2 = CloudConfigFileManager.loadConfig(getActivity());

        if(bundle2 != null) {
            timeZone = bundle2.getTimeZone();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.session_about, container, false);
        // accentColor must be set before setupNotesButtons runs, because the add-note button is
        // styled with it.
        this.accentColor = UiUtils.getActionBarColor(getContext());
        Bundle bundle = getArguments();
        args = (SessionDetailArgs) bundle.getSerializable("ARGS");
        contextualButton = (ColoredButton) view.findViewById(R.id.contextual_button);
        webCard = (CollapsableAgendaCardView) view.findViewById(R.id.session_about_collapsable_web_card);
        infoContainer = (LinearLayout) view.findViewById(R.id.session_about_info_container);
        UiUtils.enableLayoutTransitions(infoContainer);
        attendeesView = (HorizontalPersonListView) view.findViewById(R.id.session_detail_showup_horizontalPersonView);
        attendingView = (TextView) view.findViewById(R.id.session_attending);
        attendeesCard = (BaseCardView) view.findViewById(R.id.session_attendees_card);
        // The attendees views start hidden; only onNotesLoaded can show them.
        attendeesView.setVisibility(View.GONE);
        attendeesCard.setVisibility(View.GONE);
        attendingView.setVisibility(View.GONE);

        // setupNotesButtons must run here because onResume and onLoadFinished use the note card
        // and button container it finds. setupBookmarkButton runs last and binds the contextual
        // button found above.
        setupNotesButtons(view);
        setupSessionsCard(view);
        setupSpeakersCard(view);
        setupLinksCard(view);
        setupWebCard();
        setupBookmarkButton();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Notes need both the config flag and a session with no parent item; otherwise the note
        // card and buttons are hidden and no loader runs. Restarting loader 0 on every resume
        // reloads the note each time the screen returns.
        if (hasSessionNotes()) {
            androidx.loader.app.LoaderManager.getInstance(this).restartLoader(0, null, this);
        } else {
            sessionNoteCard.setVisibility(View.GONE);
            notesButtonContainer.setVisibility(View.GONE);
        }
        // updateBookmarkState dereferences both fields. actionController stays null for child
        // sessions, because setupBookmarkButton returns early for them.
        if (actionController != null && contextualButton != null) {
            updateBookmarkState();
        }
        // Paired with removeListener in onPause, so cache callbacks are registered only between
        // resume and pause.
        CacheManager.getInstance().addListener(this);
    }

    private boolean hasSessionNotes() {
        boolean notesEnabled = CloudConfigFileManager.isFlagEnabled(context, ConfigKey.ENABLE_SESSION_NOTES);
        // A null or empty parent item id counts as no parent.
        boolean noParentItem = org.apache.commons.lang3.StringUtils.isEmpty(args.getSession().getParentItemId());
        return notesEnabled && noParentItem;
    }

    @Override
    public void onPause() {
        super.onPause();
        CacheManager.getInstance().removeListener(this);
    }

    @Override
    public androidx.loader.content.Loader<com.e.a.a.c_2<NotesTable>> onCreateLoader(final int id, final Bundle args) {
        // The id and bundle parameters are ignored; the query is scoped to this session's id and
        // the stored user id.
        com.e.a.c.a_2<NotesTable> loader = sessionNoteDao.createLoader(getActivity(), this.args.getSession().getId(), AppPreferences.getUserId(getContext()));
        loader.a(NotesTable.contentUri);
        return loader;
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<com.e.a.a.c_2<NotesTable>> loader, com.e.a.a.c_2<NotesTable> data) {
        NotesTable sessionNote = new NotesTable();

        // Only the first row is used. With no row, the add and view-all buttons take the note
        // card's place.
        if (data.moveToFirst()) {
            sessionNote.fromCursor(data);
            this.sessionNote = sessionNote;

            sessionNoteCard.setup(this.sessionNote);
            sessionNoteCard.setVisibility(View.VISIBLE);
            notesButtonContainer.setVisibility(View.GONE);
        } else {
            sessionNoteCard.setVisibility(View.GONE);
            notesButtonContainer.setVisibility(View.VISIBLE);
        }
        // Runs on every load, with or without a row. The visibility check inside decides Exists,
        // so a hidden note card reports false.
        trackSessionNoteOptions(this.sessionNote);

        if (this.args != null && this.args.getSession() != null) {
            trackSessionNoteImpression(this.args.getSession());
        }
    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader<com.e.a.a.c_2<NotesTable>> loader) {
        // Drops the reference to the loaded note.
        sessionNote = null;
    }

    @Override
    public void onCacheLoaded() {
        // Rebuilds the bookmark controller so the button reflects the updated cache.
        setupBookmarkButton();
    }

    /**
     * Each card count is 0 when that card holds no data. SessionNoteExists needs both a loaded
     * note and a visible note card.
     */
    private void trackSessionNoteImpression(Item session) {
        String thisSessionId = session.getId();

        MetricBuilder.create()
                .withMetricType("view")
                .withIdentifier("item")
                .withProperty("ItemId", (Object) thisSessionId)
                .withProperty("IsBookmarked", CacheManager.getInstance().isBookmarked(thisSessionId))
                .withProperty("SessionCardCount", sessionsCard.getData() != null ? sessionsCard.getData().size() : 0)
                .withProperty("SpeakerCardCount", speakersCard.getData() != null ? speakersCard.getData().size() : 0)
                .withProperty("FileAndLinkCardCount", linksCard.getData() != null ? linksCard.getData().size() : 0)
                .withProperty("SessionNoteExists", sessionNote != null && sessionNoteCard.getVisibility() == View.VISIBLE)
                .send();

    }

    private void setupNotesButtons(View view) {
        notesButtonContainer = (LinearLayout) view.findViewById(R.id.notes_button_container);
        sessionNoteCard = (NoteCard) view.findViewById(R.id.session_note_card);

        addNoteButton = (ColoredButton) view.findViewById(R.id.add_note);
        // Uses the accent color computed in onCreateView.
        addNoteButton.setup(getString(R.string.add_notes), accentColor, this::onAddNoteClicked);

        viewAllButton = (Button) view.findViewById(R.id.view_all);
        viewAllButton.setText(getResources().getString(R.string.view_all_notes));
        viewAllButton.setOnClickListener(this::onViewAllNotesClicked);
    }

    private void onAddNoteClicked(View view) {
        // Without a session there is no id to attach a note to, so a toast is shown instead of
        // opening the editor.
        if (this.args != null && this.args.getSession() != null) {
            String id = args.getSession().getId();
            trackAddNoteTap(id);
            startActivity(NewNoteActivity.createIntent(context, id, args.getSession().getName()));
        } else {
            Toast.makeText(context, getString(R.string.error_session_info), Toast.LENGTH_SHORT).show();
        }
    }

    private void onViewAllNotesClicked(View view) {
        MetricBuilder.create().withMetricType("action").withIdentifier("viewAllNotesButton").send();
        context.startActivity(NoteCardListFragmentActivity.createIntent(context));
    }

    private void setupSessionsCard(final View view) {
        sessionsCard = (AgendaCardView) view.findViewById(R.id.session_about_session_card);
        List<Item> microSessions = args.getRelatedSessions();
        boolean showViewAll;
        // The related-sessions list from args must be non-null. Sessions whose end date is still
        // in the future are collected, and the args list itself is reordered in place.
        if (!microSessions.isEmpty()) {
            List<Item> futureSessions = new ArrayList<>();
            int originalSize = microSessions.size();

            for (Item session : microSessions) {
                if (DateUtils2.isInFuture(session.getEndDate())) {
                    futureSessions.add(session);
                }
            }

            // move the matching sessions behind the others
            if (futureSessions.size() > 0) {
                // removeAll drops every element equal to a collected one, and addAll appends them
                // in their original order. For example, [A ended, B upcoming, C ended] becomes [A,
                // C, B].
                microSessions.removeAll(futureSessions);
                microSessions.addAll(futureSessions);
            }

            // The impression metric sees the reordered list, so the ids it reports follow the new
            // order.
            trackSessionsImpression(args.getSession().getId(), microSessions);

            // The view-all link, count subtitle and footer appear only above three sessions. With
            // 5 sessions, both subtitle and footer show 5; with 3, none of them appear.
            showViewAll = originalSize > 3;
            sessionsCard.setViewAllIntentOnClickListener(this::onSessionsViewAllClicked);

            sessionsCard.setSessions(microSessions, args.getSession().getId(), "item", showViewAll);
            if (originalSize > 3) {
                sessionsCard.setSubTitleMessage(getString(R.string.num_sessions, originalSize));

                String footerString = String.format(getString(R.string.view_items), originalSize, getString(R.string.sessions));
                sessionsCard.setFooterText(footerString);
                sessionsCard.showViewAllFooter();
            }
            sessionsCard.setVisibility(View.VISIBLE);
        } else {
            sessionsCard.setVisibility(View.GONE);
        }
    }

    private void onSessionsViewAllClicked(View view) {
        trackViewAllSessions();
        // Opens the agenda for the session's list, passing this session's id and name.
        Intent i = AgendaFragmentActivity.createIntent(context, args.getSession().getListId(), args.getSession().getId(), args.getSession().getName());
        context.startActivity(i);
    }

    private void setupSpeakersCard(final View view) {
        speakersCard = (SessionSpeakerCard) view.findViewById(R.id.session_about_speakers_card);
        String listId = args.getSession().getListId();
        List<UserProfile> speakerList = new ArrayList<>();
        List<SessionDetailArgs.SpeakerEntry> speakerEntries = args.getSpeakers();
        // The speaker list must be non-null. Sorting mutates the list held by args, ordering it by
        // sortName without regard to case.
        if (!speakerEntries.isEmpty()) {
            Collections.sort(speakerEntries, SessionDetailArgs.SpeakerEntry.NAME_COMPARATOR);
            for (SessionDetailArgs.SpeakerEntry speakerEntry : speakerEntries) {
                UserProfile profile = new UserProfile();
                // Mapping follows the SpeakerEntry getters. getFirstName supplies the image URL,
                // getLastName the user name, the company name becomes the title and the role
                // becomes the company.
                profile.setSpeakerId(speakerEntry.getId());
                profile.setImageUrl(speakerEntry.getFirstName());
                profile.setUserName(speakerEntry.getLastName());
                profile.setTitle(speakerEntry.getCompanyName());
                profile.setCompany(speakerEntry.getRole());
                speakerList.add(profile);
            }

            // Tracked after sorting, so the metric covers the first three profiles in sorted
            // order.
            trackSpeakersImpression(args.getSession().getId(), speakerList);
            speakersCard.setSpeakers(speakerList, "item", listId, args.getSession().getId());
            speakersCard.setVisibility(View.VISIBLE);
        } else {
            speakersCard.setVisibility(View.GONE);
        }
    }

    private void setupLinksCard(final View view) {
        linksCard = (FilesAndLinksCard) view.findViewById(R.id.session_about_links_card);
        // The card shows only when the links list is non-empty. The session id is passed both as
        // the item id and as the last argument.
        if (!args.getLinks().isEmpty()) {
            trackLinksImpression(args.getSession().getId(), args.getLinks());
            linksCard.bindFiles(args.getLinks(), args.getSession().getId(), "item", args.getSession().getId());
            linksCard.setVisibility(View.VISIBLE);
        } else {
            linksCard.setVisibility(View.GONE);
        }
    }

    private void setupWebCard() {
        // Builds the description card: the title, the time range in the configured zone, the
        // location or booth, and for child sessions a link to the parent.
        if (args != null) {
            String timeRange = DateUtils2.formatDateRangeInZone(args.getSession().getStartDate(), args.getSession().getEndDate(), timeZone);
            String location = args.getSession().getLocation();

            // The card's own WebView client gets the link-tap listener and is set back on the card
            // further down.
            UrlInterceptingWebViewClient client = webCard.getWebView().getWebViewClient();
            client.setUrlClickListener(this::onWebLinkClicked);

            webCard.setItem(args.getSession());
            webCard.setWaitlistStateForItem(args.getSession());
            webCard.setTitle(args.getSession().getName());
            String showUpTime = getString(R.string.time_range, timeRange);
            webCard.setSubTitle(showUpTime);
            // A booth overrides a location. When both are present, the hasBooth branch below shows
            // the booth and hides the location again.
            if (org.apache.commons.lang3.StringUtils.isNotBlank(location)) {
                webCard.setLocationVisibility(true);
                webCard.setLocation(getString(R.string.location_title, location));
                webCard.setBoothVisibility(false);
            } else {
                webCard.setLocationVisibility(false);
            }

            if (args.hasBooth()) {
                webCard.setBoothVisibility(true);
                webCard.setBooth(args.getSession().getBoothIdentifier());
                webCard.setLocationVisibility(false);
            } else {
                webCard.setBoothVisibility(false);
            }

            // A child session shows the parent's name as a tappable link, drops the collapse
            // button and hides the bookmark button. If its description is blank, the location row
            // gets margins of 16, 12, 16, 12.
            if (args.getParentSession() != null) {
                webCard.setParent(args.getParentSession().getName());
                webCard.setParentClickListener(this::onParentClicked);
                webCard.setUseCollapseButton(false);
                contextualButton.setVisibility(View.GONE);
                if (org.apache.commons.lang3.StringUtils.isBlank(args.getSession().getDescription())) {
                    UiUtils.setMargins(webCard.mLocationParent, 16, 12, 16, 12);
                }
            }
            webCard.setVisibility(View.VISIBLE);
            webCard.setWebViewData(args.getSession().getDescription());
            webCard.setWebviewClient(client);
            webCard.bindItem(args.getSession(), R.drawable.add_to_agenda, R.drawable.added_to_agenda);
        }
    }

    private void onWebLinkClicked(String url) {
        // Only records the tap together with the clicked URL.
        trackWebLinkTap(args.getSession().getId(), url);
    }

    private void onParentClicked(View v) {
        trackBelongsToTap(args.getSession().getId());
        Intent i = ItemDetailsFragmentActivity.newIntent(args.getParentSession().getId(), context);
        context.startActivity(i);
    }

    private void setupBookmarkButton() {
        // Guarded by isAdded because onCacheLoaded and onActionEnd can call this at any time. A
        // child session gets no controller, so actionController stays null.
        if(isAdded()) {
            if (args == null || args.getParentSession() != null) { // if parent session is available, then this session is not bookmarkable
                return;
            }
            // A new controller is built on every call. onActionStart switches the button to its
            // add look, and onActionEnd rebuilds the controller through this same method.
            actionController = new SessionActionController(
                    contextualButton,
                    getActivity(),
                    new SessionActionController.ActionListener() {
                        @Override
                        public void onActionStart() {
                            showBookmarkButton();
                        }

                        @Override
                        public void onActionEnd() {
                            setupBookmarkButton();
                        }
                    }
            );

            actionController.setViewName("item");
            updateBookmarkState();
        }

    }

    private void updateBookmarkState() {
        // Sets the added look first, then bindButton receives the whole args object.
        contextualButton.showAdded();
        actionController.bindButton(args);
    }

    private void showBookmarkButton() {
        contextualButton.showAdd();
    }

    private void trackSessionNoteOptions(NotesTable note) {
        String thisSessionId = args.getSession() != null ? args.getSession().getId() : null;

        MetricBuilder builder = MetricBuilder.create()
                .withMetricType("impression")
                .withIdentifier("sessionNoteOptions")
                .withProperty("ItemId", (Object) thisSessionId);

        // Exists is true only when a note is loaded and its card is visible.
        if(!(note == null || sessionNoteCard.getVisibility() != View.VISIBLE)) {
            builder
                    .withProperty("Exists", true)
                    .send();
        } else {
            builder
                    .withProperty("Exists", false)
                    .send();
        }
    }

    private void trackAddNoteTap(String sessionId) {
        // Each tap sends two metrics: the button action, then a view of the note editor saying
        // whether a note is already shown.
        MetricBuilder.create().withMetricType("action")
                .withIdentifier("addSessionNoteButton")
                .withProperty("ItemId", (Object) sessionId)
                .send();

        MetricBuilder.create()
                .withMetricType("view")
                .withIdentifier("editSessionNote")
                .withProperty("ItemId", (Object) sessionId)
                .withProperty("Exists", sessionNote != null && sessionNoteCard.getVisibility() == View.VISIBLE)
                .send();
    }

    private void trackWebLinkTap(String sessionId, String url) {
        MetricBuilder.create()
                .withMetricType("action")
                .withIdentifier("sessionDetailButton")
                .withProperty("Type", (Object) "descriptionCardWeb")
                .withProperty("Url", (Object) url)
                .withProperty("ItemId", (Object) sessionId)
                .send();
    }

    private void trackBelongsToTap(String sessionId) {
        MetricBuilder.create()
                .withMetricType("action")
                .withIdentifier("sessionDetailButton")
                .withProperty("Type", (Object) "descriptionCardBelongsToButton")
                .withProperty("ItemId", (Object) sessionId)
                .send();
    }

    private void trackLinksImpression(String sessionId, List<ItemFile> itemFiles) {
        MetricBuilder builder = MetricBuilder.create()
                .withMetricType("impression")
                .withIdentifier("sessionLinkAndFileCard")
                .withProperty("ItemId", (Object) sessionId);


        // Collects at most three ids, because index reaches 3 after the third add and the loop
        // breaks. An empty list sends nothing.
        List<String> displayed = new ArrayList<>();
        int index = 0;

        for (ItemFile itemFile : itemFiles) {
            displayed.add(itemFile.getId());

            if (++index > 2) {
                break;
            }
        }

        if (displayed.size() > 0) {
            builder.withProperty("DisplayLinksAndFiles", displayed).send();
        }
    }

    private void trackSpeakersImpression(String sessionId, List<UserProfile> speakers) {
        MetricBuilder builder = MetricBuilder.create()
                .withMetricType("impression")
                .withIdentifier("sessionSpeakerCard")
                .withProperty("ItemId", (Object) sessionId);


        // Uses the same cap of three ids as trackLinksImpression, and nothing is sent for an empty
        // list.
        List<String> displayed = new ArrayList<>();
        int index = 0;

        for (UserProfile speaker : speakers) {
            displayed.add(speaker.getUserId());

            if (++index > 2) {
                break;
            }
        }

        if (displayed.size() > 0) {
            builder.withProperty("DisplaySpeakers", displayed);
            builder.send();
        }
    }

    private void trackSessionsImpression(String sessionId, List<Item> sessions) {
        MetricBuilder builder = MetricBuilder.create()
                .withMetricType("impression")
                .withIdentifier("sessionMicroSessionCard")
                .withProperty("ItemId", (Object) sessionId);


        // Uses the same cap of three ids, taken from the reordered related-sessions list; an empty
        // list sends nothing.
        List<String> displayed = new ArrayList<>();
        int index = 0;

        for (Item session : sessions) {
            displayed.add(session.getId());

            if (++index > 2) {
                break;
            }
        }

        if (displayed.size() > 0) {
            builder.withProperty("DisplaySessions", displayed);
            builder.send();
        }
    }

    private void trackViewAllSessions() {
        // Reads args at tap time, so args and its session must be set.
        MetricBuilder.create()
                .withMetricType("action")
                .withIdentifier("sessionDetailButton")
                .withProperty("Type", (Object) "microSessionCardViewAll")
                .withProperty("ItemId", (Object) args.getSession().getId())
                .send();
    }



}
