/*
 * A card view that shows one note's title and content and offers edit, view-all and share actions.
 * setup stores the note and wires the click listeners. Edit and the card body both open
 * NewNoteActivity with the note's text, while share opens a bottom sheet whose
 * NoteCardShareListener either queues an email job or fires a share intent. The card is registered
 * with the default EventBus only while it is attached to a window. setup must run before any
 * button is tapped, since the listeners read the stored note.
 */
package me.welretor.ui.notes;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import me.welretor.WelreTorApplication;
import me.welretor.AppPreferences;
import me.welretor.analytics.MetricBuilder;
import me.welretor.db.tables.NotesTable;
import me.welretor.events.SyncState;
import me.welretor.jobs.EmailNoteUserJob;
import me.welretor.jobs.JobManagerSingleton;
import me.welretor.jobs.JobStateEvent;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.UserProfile2;
import me.welretor.ui.cards.BaseCardView;
import me.welretor.ui.util.UiUtils;
import me.welretor.util.SessionNotesExporter;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public class NoteCard extends BaseCardView {
	/**
	 * Filled through the application's injection graph in initViews, except in layout-editor
	 * preview, where injection is skipped and the field stays null.
	 */
	@Inject
	JobManagerSingleton syncSender;

	@BindView(R.id.note_title)
	TextView mNoteTitle;
	@BindView(R.id.note_content)
	TextView mNoteContent;
	@BindView(R.id.edit_note)
	Button mEditButton;
	@BindView(R.id.share_note)
	Button mShareButton;

    @BindView(R.id.view_all_button)
	Button mViewAllButton;

	private NotesTable note;
	/**
	 * Kept from the constructor and cast to Activity when a bottom sheet is built, so sharing
	 * needs the card to be created with an Activity context.
	 */
	private Context context;

    public NoteCard(Context context) {
        this(context, null);
    }

    public NoteCard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoteCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;

        // Inflation and binding run in the constructor, so the bound views exist before setup or
        // applyCardStyle can be called.
        initViews();
    }

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		org.greenrobot.eventbus.EventBus.getDefault().register(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(JobStateEvent event) {
	    if(event.job instanceof EmailNoteUserJob && event.state == SyncState.SYNC_COMPLETE) {
			Toast.makeText(getContext(), R.string.email_sent, Toast.LENGTH_LONG).show();
        }
    }

    public void setup(final NotesTable note) {
		// A null note leaves the views and listeners as they were, so a reused card keeps showing
		// its previous note.
		if(note == null) {
			return;
		}

		this.note = note;

		mNoteTitle.setText(this.note.getTitle());
		mNoteContent.setText(this.note.getContent());

        // The listeners read NoteCard.this.note at click time, so a later setup call on a reused
        // card points them at the new note.
        mEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				trackEdit(NoteCard.this.note.getSessionId());

				// Passing the current content as the existing note lets the editor see unchanged
				// text and close without a discard prompt.
				NoteCard.this.context.startActivity(NewNoteActivity.createEditIntent(NoteCard.this.context,
                        NoteCard.this.note.getSessionId(), NoteCard.this.note.getTitle(), NoteCard.this.note.getContent()));
            }
        });

        mViewAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MetricBuilder.create()
                        .withMetricType("action")
                        .withIdentifier("viewAllNotesButton")
                        .send();
                NoteCard.this.context.startActivity(NoteCardListFragmentActivity.createIntent(NoteCard.this.context));
            }
        });

        //navigate to full screen note editor
        setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
				NoteCard.this.context.startActivity(NewNoteActivity.createEditIntent(NoteCard.this.context,
                        NoteCard.this.note.getSessionId(), NoteCard.this.note.getTitle(), NoteCard.this.note.getContent()));
            }

        });

        mShareButton.setOnClickListener(new View.OnClickListener() {
			/**
			 * Share a specific note.
			 */
			@Override
			public void onClick(View v) {
				trackShareClick(NoteCard.this.note.getSessionId());
				showShareSheet(NoteCard.this.note, "item");
			}
		});
	}

    public void setTitle(String title) {
        mNoteTitle.setText(title);
    }

    /**
     * Hides the view-all button and pins the edit button to the right edge by changing its
     * existing RelativeLayout params, so the edit button must sit directly in a RelativeLayout.
     */
    public void applyCardStyle() {
        mViewAllButton.setVisibility(View.GONE);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mEditButton.getLayoutParams();
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mEditButton.setLayoutParams(lp);
    }

	/**
	 * Displays a bottom sheet of options for sharing a note.
	 */
	public void showShareSheet(NotesTable item, String trackTitle) {
		int actionBarColor = UiUtils.getActionBarColor(context);

		com.cocosw.bottomsheet.BottomSheet.Builder builder = new com.cocosw.bottomsheet.BottomSheet.Builder((Activity) context);
		NoteCardShareListener l = new NoteCardShareListener(item);
		l.setTitle4(trackTitle);
		// The email option is offered only when the stored user has a non-blank address; the share
		// option is always added.
		if (StringUtils.isNotBlank(getUserEmail())) {
			builder.sheet(R.id.session_note_email,
					UiUtils.getTintedDrawable(R.drawable.ic_action_email, context, actionBarColor),
					context.getString(R.string.email_to, getUserEmail()));
		}
		builder.sheet(R.id.session_note_share,
				UiUtils.getTintedDrawable(R.drawable.ic_social_share, context, actionBarColor),
				context.getString(R.string.share))
				.listener(l)
				.show();
	}

	/**
	 * Builds the same sheet as the single-note overload, but the listener is in 'all' mode, which
	 * also records a share-button metric as soon as it is constructed.
	 */
	public void showShareSheet(List<NotesTable> items, String trackTitle) {
		int actionBarColor = UiUtils.getActionBarColor(context);

		com.cocosw.bottomsheet.BottomSheet.Builder builder = new com.cocosw.bottomsheet.BottomSheet.Builder((Activity) context);
		NoteCardShareListener l = new NoteCardShareListener(items);
		l.setTitle4(trackTitle);
		if (StringUtils.isNotBlank(getUserEmail())) {
			builder.sheet(R.id.session_note_email,
					UiUtils.getTintedDrawable(R.drawable.ic_action_email, context, actionBarColor),
					context.getString(R.string.email_to, getUserEmail()));
		}
		builder.sheet(R.id.session_note_share,
				UiUtils.getTintedDrawable(R.drawable.ic_social_share, context, actionBarColor),
				context.getString(R.string.share))
				.listener(l)
				.show();
	}

	/**
	 * Dispatches a bottom-sheet selection by item id. notes and shareMode are fixed by the
	 * constructor, and the view name for metrics comes from setTitle4, which must be called before
	 * a click.
	 */
	private class NoteCardShareListener implements DialogInterface.OnClickListener {

		private List<NotesTable> notes;
		private String title = null;
		private String shareMode = null;

		public NoteCardShareListener(List<NotesTable> notes) {
			this.notes = notes;
			this.shareMode = "all";
			trackShareSelection(this.notes, this.title, this.shareMode, null);
		}
		public NoteCardShareListener(NotesTable note) {
			if (note != null) {
				this.notes = new ArrayList<>();
				this.notes.add(note);
				this.shareMode = "item";
			}
		}

		public void setTitle4(String title) {
			this.title = title;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (which == R.id.session_note_email) {
				trackShareSelection(this.notes, this.title, this.shareMode, "email");
				NoteCard.this.shareNotes(this.notes);
			} else if (which == R.id.session_note_share) {
				// An empty list ends the share path with no metric and no intent.
				if (this.notes.isEmpty()) {
					return;
				}
				trackShareSelection(this.notes, this.title, this.shareMode, "share");
				String noteString = SessionNotesExporter.INSTANCE.formatNotes(getContext(), this.notes);
				NoteCard.this.startShareIntent(noteString);
			}

		}
	}

	/**
	 * Inflates the layout, binds the views and injects dependencies.
	 */
	private void initViews() {
		inflate(context, R.layout.session_note_card, this);
		ButterKnife.bind(this);

		// isInEditMode is true in layout-editor previews, so previews render without going through
		// the dependency graph.
		if (!isInEditMode()) {
			WelreTorApplication.getInstance().getConfiguration().inject(this);
		}
	}

	/**
	 * Tracks a share.
	 * @param items List of NoteTables representing the note(s).
	 * @param view The view name (e.g. item, allSessionNotesList).
	 * @param type The share type (e.g. all vs item).
	 * @param option email vs share (or null).
	 */
	public void trackShareSelection(List<NotesTable> items, String view, String type, String option) {
		// Collects one session id per note, in list order, so a single note gives a one-entry
		// list.
		List<String> sessionIds = new ArrayList<>();
		for(NotesTable item : items) {
			sessionIds.add(item.getSessionId());
		}

		MetricBuilder metricBuilder = MetricBuilder.create()
				.withMetricType("action")
				.withProperty("View", (Object) view)
				.withProperty("Type", (Object) type);

		// A null option marks the opening of the sheet and a non-null one marks the choice made in
		// it; each gets its own identifier.
		if (option != null) {
			metricBuilder
					.withIdentifier("shareSessionNotesOptionButton")
					.withProperty("Option", (Object) option);
		} else {
			metricBuilder.withIdentifier("shareSessionNotesButton");
		}

		// Only type 'all' uses the plural key; single items and a null type both report the id
		// list under ItemId.
		if ("all".equals(type)) {
			metricBuilder.withProperty("ItemIds", sessionIds);
		} else {
			metricBuilder.withProperty("ItemId", sessionIds);
		}

		metricBuilder.send();
	}

	private String getUserEmail() {
		UserProfile2 user = AppPreferences.getGlobalUser(context);

		if (user != null && StringUtils.isNotBlank(user.getEmailAddress())) {
			return user.getEmailAddress();
		}

		// Returns an empty string rather than null when no user or address is stored, so callers
		// test the result with isNotBlank.
		return "";
	}

	/**
	 * Emails the notes to the user.
	 */
	private void shareNotes(List<NotesTable> notes){
		String noteString = SessionNotesExporter.INSTANCE.formatNotes(getContext(), notes);
		// Formats the notes into one text and queues an EmailNoteUserJob for the current user id.
		// Completion comes back through the JobStateEvent handler.
		syncSender.addJob(new EmailNoteUserJob(AppPreferences.getUserId(context), noteString));
	}

	/**
	 * Start sharing intent.
	 */
	private void startShareIntent(String messageBody) {
		// Any failure while building or launching the share intent, such as having no app that can
		// handle it, becomes a short error toast.
		try {
			Intent i = SessionNotesExporter.INSTANCE.createShareIntent(messageBody);
			this.context.startActivity(i);
		} catch (Exception e) {
			Toast.makeText(this.context, this.context.getString(R.string.error_sharing_notes), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Sends a view metric and an action metric for the edit tap; Exists is always true because
	 * this path only edits a note the card already shows.
	 */
	private void trackEdit(String sid) {
		//record metric
		MetricBuilder.create()
				.withMetricType("view")
				.withIdentifier("editSessionNote")
				.withProperty("ItemId", (Object) sid)
				.withProperty("Exists", Boolean.valueOf(true))
				.send();

		MetricBuilder.create()
				.withMetricType("action")
				.withIdentifier("editSessionNoteButton")
				.withProperty("ItemId", (Object) sid)
				.withProperty("View", (Object) "item")
				.send();
	}

	private void trackShareClick(String sid) {
		//record metric
		MetricBuilder.create()
				.withMetricType("action")
				.withIdentifier("shareSessionNotesButton")
				.withProperty("ItemId", (Object) sid)
				.withProperty("View", (Object) "item")
				.withProperty("Type", (Object) "item")
				.send();
	}
}
