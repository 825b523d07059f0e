/*
 * Shows one activity-feed post with its comments, a comment box and a like action, and keeps them
 * in step with the local database and the job queue. The post can arrive in the arguments for an
 * immediate first render; a cursor loader then reads it by id from the activity table, and
 * loadActivity also asks the API for it. Each loader result is posted to the main-thread handler,
 * which rebuilds the adapter and unlocks input. Sending a comment, liking, and job or mention
 * events all go through eventBus jobs or EventBus subscriptions, which live only between
 * onViewCreated and onDestroyView.
 */
package me.welretor.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.gson.Gson;

import java.util.Locale;

import me.welretor.WelreTorApplication;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.ApiFacade;
import me.welretor.cache.CacheManager;
import me.welretor.db.provider.ActivityTable;
import me.welretor.events.CheckinImageClickEvent;
import me.welretor.events.CommentAtMentionEvent;
import me.welretor.image.ImageUtils;
import me.welretor.jobs.CheckinCommentJob;
import me.welretor.jobs.JobManagerSingleton;
import me.welretor.jobs.JobStateEvent;
import me.welretor.jobs.LikeJob;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.CheckinComment;
import me.welretor.model.activityfeed.Activity2;
import me.welretor.ui.dialog.CommentOptionsDialogFragment;
import me.welretor.ui.image.GalleryImageFragmentActivity;
import me.welretor.ui.itemlists.ListQueries;
import me.welretor.ui.phone.CheckinCommentsFragmentActivity;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;
import me.welretor.ui.util.UiUtils;
import me.welretor.util.SocialAnalytics;
import me.welretor.util.offline.OfflineManager;
import me.welretor.views.SocialAutoCompleteTextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CommentsFragment extends BaseListFragment
		implements ViewTreeObserver.OnGlobalLayoutListener, AdapterView.OnItemClickListener,
		LoaderManager.LoaderCallbacks<Cursor>, CheckinDetailsAdapter.CheckinItemListener {

	/**
	 * Job queue that like and comment jobs are added to; it is assigned from outside the class,
	 * and likePost and postComment fail if it is still null.
	 */
	JobManagerSingleton eventBus;

	private SocialAutoCompleteTextView commentEditText;

	private String activityId;
	private String groupId; //may be null
	/**
	 * Stays null until it arrives in the arguments or the loader delivers a row; updateLikeMenu
	 * disables the like item while it is null.
	 */
	private Activity2 activityFeedItem;
	private CheckinDetailsAdapter commentsAdapter;

	private ListView listView;
	private ImageButton sendButton;
	
	private MenuItem likeMenuItem;
	private Gson gson;

	private boolean scrollOnLoad = false;

	private View rootView;
	private boolean showedKeyboard = false;
    private View progressBar;
    private View sendLoadingView;
	private FeedItemMenuHandler actionBarHelper;

	/**
	 * Main-thread handler that onLoadFinished posts to. Message 703 has the same value as
	 * LOADER_CHECKIN_ID. It rebuilds the list adapter from the newest activityFeedItem, refreshes
	 * the like icon, and enables the comment box and the loading views.
	 */
	private Handler uiHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 703:
					if (activityFeedItem != null) {
						commentsAdapter = new CheckinDetailsAdapter(getActivity(), activityFeedItem, getScreenName(), CommentsFragment.this);
						listView.setAdapter(commentsAdapter);
						updateLikeMenu();
					}
					commentEditText.setEnabled(true);
					hideLoading();
					break;
			}
		}
	};

	/**
	 * Largest root-to-fragment height gap seen so far; onGlobalLayout scrolls only when the gap
	 * grows past this value.
	 */
	private int lastKeyboardHeight = 0;
	private static final int LOADER_CHECKIN_ID = 703;

	/**
	 * The extra keys match the ones onCreate reads from its arguments (ACTIVITY_ID,
	 * ACTIVITY_FEED_ITEM_OBJECT, NOTIFICATION_ID), plus GO_TO_COMMENT.
	 */
	public static Intent createIntent(Context context, String activityId, Activity2 feedItem, boolean goToComment, int notificationId){
		Intent intent =  new Intent(context, CheckinCommentsFragmentActivity.class);
		intent.putExtra("ACTIVITY_ID", activityId);
		intent.putExtra("ACTIVITY_FEED_ITEM_OBJECT", feedItem);
		intent.putExtra("GO_TO_COMMENT", goToComment);
		intent.putExtra("NOTIFICATION_ID", notificationId);
		return intent;
	}

	/**
	 * The adapter's row callback and the list's onItemClick both open the same options dialog.
	 */
	@Override
	public void onItemClick2(CheckinComment item) {
		showCommentDialog(item);
	}

	@Override
	public void onUserClick(String userId) {
        SocialAnalytics.logProfileButtonClick(getScreenName(), userId);
        startActivity(ProfileDisplayFragmentActivity.newIntent(userId, getContext()));
	}

  /**
   * Passes the comment, the post id and the current feed item to the dialog, so the dialog sees
   * whatever activityFeedItem holds at the moment of the click.
   */
  public void showCommentDialog(CheckinComment selectedComment) {
    FragmentManager fm = getActivity().getSupportFragmentManager();
    CommentOptionsDialogFragment commentDialog = CommentOptionsDialogFragment.newInstance(selectedComment, activityId, activityFeedItem);
    commentDialog.show(fm, "CommmentDialogFragment");
  }

  /**
   * Each like job state change re-reads the cached like state. The isAdded check skips events that
   * arrive while the fragment is detached.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(JobStateEvent event) {
		//handle and update the like state if need be
		if (isAdded() && event.job instanceof LikeJob) {
			updateLikeMenu();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(CommentAtMentionEvent event) {
		if (isAdded()) {
			prefillMention(event.getComment());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WelreTorApplication.getInstance().getConfiguration().inject(this);
		gson = ImageUtils.createGson();

		Bundle args = getArguments();
		activityFeedItem = (Activity2) args.getSerializable("ACTIVITY_FEED_ITEM_OBJECT");
		activityId = args.getString("ACTIVITY_ID");
		groupId = args.getString("ACTIVITY_GROUP_ID");
		int notificationId = args.getInt("NOTIFICATION_ID", -1);
		// The default of -1 and any zero or negative id leave the notification tray alone; only a
		// positive id is cancelled.
		if (notificationId > 0) {
			//remove notification
			NotificationManager nm = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
			// Cancel the notification on display
			nm.cancel(args.getInt("NOTIFICATION_ID"));
		}
		setHasOptionsMenu(true);
		DisplayMetrics metrics = new DisplayMetrics();
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		display.getMetrics(metrics);
	}

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(CheckinImageClickEvent event) {
    if (isAdded()) {
      Intent intent = GalleryImageFragmentActivity.createIntent(getContext(), event.getImageUrl(), activityFeedItem);
      intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
      // Request code 84 is checked in onActivityResult; if the gallery returns result 2, this
      // screen closes too.
      startActivityForResult(intent, 84);
      getActivity().overridePendingTransition(R.anim.fast_fade_in, R.anim.fast_fade_out);
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if(requestCode == 84 && resultCode == 2) {
      getActivity().finish();
    }
  }

  @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The menu callbacks below use this helper, so it must exist before the options menu is
		// created or prepared.
		actionBarHelper = new FeedItemMenuHandler(getActivity(), activityFeedItem);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Registration is paired with the unregister in onDestroyView, so subscriber methods never
		// run without a view.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroyView() {
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		actionBarHelper.updateBlockUserTitle(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (actionBarHelper.handleMenuItem(item)) {
			return true;
		}
		// The spinner action view stays until updateLikeMenu clears it, either inside likePost or
		// when a LikeJob state event arrives.
		if (item.getItemId() == R.id.menu_like) {
			likeMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			likePost();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.comments_details, container, false);

		sendButton = (ImageButton) rootView.findViewById(R.id.comments_send_button);
        progressBar = (View) rootView.findViewById(R.id.empty_progress_bar);
        sendLoadingView = (View) rootView.findViewById(R.id.comments_send_loading);

		commentEditText = (SocialAutoCompleteTextView) rootView.findViewById(R.id.comments_editText);
		commentEditText = (SocialAutoCompleteTextView) rootView.findViewById(R.id.comments_editText);

		// The activity is asked to finish, but the view is still built and returned, so the code
		// below runs with a null id.
		if (activityId == null) {
			Toast.makeText(getActivity(), me.welretor.kcwmh.walmartevents.R.string.bad_configuration_of_view_id_expected, Toast.LENGTH_SHORT).show();
			getActivity().finish();
		}

		sendButton.setOnClickListener(CommentsFragment.this::onSendClicked);
		// The send button starts disabled; the watcher enables it only for text that is non-blank
		// after trimming, so "  " keeps it disabled.
		sendButton.setEnabled(false);
		commentEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
		        sendButton.setEnabled(s.toString().trim().length() > 0);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
		});

		listView = (ListView) rootView.findViewById(R.id.checkin_details_listview);

		listView.setOnItemClickListener(this);



		// With a feed item from the arguments, the list appears at once; without one, the progress
		// bar stays until handler message 703 arrives.
		if (activityFeedItem != null) {
			commentsAdapter = new CheckinDetailsAdapter(getActivity(), activityFeedItem, getScreenName(), this);
			listView.setAdapter(commentsAdapter);
			hideLoading();
		}

		// restartLoader, unlike initLoader, discards any earlier cursor, so every new view queries
		// the activity table again. The API load follows.
		LoaderManager.getInstance(this).restartLoader(LOADER_CHECKIN_ID, null, this);
		loadActivity(activityId);
		return rootView;
	}

	private void onSendClicked(View view) {
		postComment(activityId);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		actionBarHelper.inflateMenu(menu, inflater);
		inflater.inflate(R.menu.like_menu, menu);
		// Kept so that updateLikeMenu can change the icon later; until this runs it is null, and
		// updateLikeMenu returns early.
		likeMenuItem = menu.findItem(R.id.menu_like);
		updateLikeMenu();
	}

	@Override
	public void onResume() {
		super.onResume();
		Bundle args = getArguments();
		if (args != null) {
			// These flags are read on every resume, so the keyboard opens and the scroll listener
			// is added each time the screen returns.
			if (args.getBoolean("SHOW_KEYBOARD", false)) {
				showKeyboard();
			}

			if (args.getBoolean("SCROLL_TO_BOTTOM", false)) {
				rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
			}

			args.getBoolean("GO_TO_COMMENT", false);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		UiUtils.hideKeyboard(getActivity());
	}

	@Override
	public String getScreenName() {
		return "statusUpdate";
	}

    @Override
    protected void sendViewAnalytics() {
        MetricBuilder.create()
                .withMetricType("view")
                .withIdentifier(getScreenName())
                .withProperty("ActivityId", activityId)
                .send();
    }

    @Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Any other loader id gets null, because this fragment only starts LOADER_CHECKIN_ID.
		if (id == LOADER_CHECKIN_ID) {
			Uri uri = ActivityTable.byIdUri(activityId);
			return new CursorLoader(
					getActivity(),
					uri,
					ListQueries.ActivityColumns.activityColumns,
					null,
					null,
					"created DESC");
		}
		return null;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		//find our item
		if (loader.getId() == LOADER_CHECKIN_ID && data.moveToFirst()) {
			activityFeedItem = new Activity2(data, gson);
			uiHandler.sendEmptyMessage(703);

			// The menu helper is updated and the menu rebuilt only while the host activity is
			// alive, so a late cursor after finish() is ignored for the menu.
			if(getActivity()!= null && !getActivity().isFinishing()) {
				actionBarHelper.setFeedItem(activityFeedItem);
				getActivity().invalidateOptionsMenu();
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// The activity id stays, so the restarted loader, the reload and later posts still use it.
	}


	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		CheckinComment item = commentsAdapter.getItemAt(position);
		showCommentDialog(item);
	}


	@Override
	public void onGlobalLayout() {
		// The gap between the window's root view and this fragment's root is taken as the keyboard
		// height. For example, 1920 minus 1100 gives 820, which is over 100 and over the stored 0,
		// so it is stored and a scroll is posted. The next layout at 820 does nothing.
		int heightDiff = rootView.getRootView().getHeight() - rootView.getHeight();
		if (heightDiff > 100) {
			if (heightDiff > lastKeyboardHeight) {
				lastKeyboardHeight = heightDiff;
				if (listView != null && listView.getCount() > 1) {
					// Posting defers the scroll until the list has finished its own layout. A list
					// with one row or fewer is not scrolled.
					listView.post(CommentsFragment.this::scrollToBottom);
				}
			}
		}
	}

	private void scrollToBottom() {
		listView.smoothScrollToPosition(listView.getCount() - 1);
	}

	private void updateLikeMenu() {
		if (likeMenuItem == null) {
			return;
		}
		if (activityFeedItem != null) {
			likeMenuItem.setEnabled(true);
			likeMenuItem.setActionView(null);
			// The icon comes from the CacheManager like state, not from the feed item's own
			// fields.
			if (CacheManager.getInstance().isLiked(activityFeedItem)) {
				likeMenuItem.setIcon(R.drawable.liked_actionbar);
			} else {
				likeMenuItem.setIcon(R.drawable.like_actionbar);
			}
		} else {
			likeMenuItem.setEnabled(false);
		}
	}

    private void showKeyboard() {
        if (commentEditText != null) {
            commentEditText.requestFocus();
            UiUtils.showKeyboard(getActivity(), commentEditText);
        }
    }

    /**
     * Queues the like job for the current item. The menu is then refreshed again by the
     * JobStateEvent subscriber as the job changes state.
     */
    protected void likePost() {
    	updateLikeMenu();
    	eventBus.addJob(new LikeJob(activityFeedItem));
    }

	/**
	 * clientId is used only for the metric; the job is built with the activityId field.
	 */
	private void postComment(String clientId) {

        String comment = commentEditText.getText().toString();
        CheckinComment checkinComment = new CheckinComment();
        checkinComment.setComments(comment);
        checkinComment.setMetadataTags(commentEditText.getMetadataTags());

        // The check is on the untrimmed text. Clearing the box afterwards also disables the send
        // button through the TextWatcher.
        if (comment.length() > 0) {
            CheckinCommentJob screenPostJob = new CheckinCommentJob(activityId, checkinComment, true, activityFeedItem);
			eventBus.addJob(screenPostJob);
            trackSubmitComment(clientId);
            commentEditText.setText(null);
            commentEditText.clearFocus();
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);
		}
	}

    private void loadActivity(String activityCheckinId) {
		// The retained fragment is keyed by this class's simple name, so it survives configuration
		// changes and is shared by every instance of this screen in the same fragment manager.
		CacheRetainFragment cacheRetainFragment = CacheRetainFragment.getOrCreate(CommentsFragment.class.getSimpleName(), getFragmentManager());
		cacheRetainFragment.setCallback(new CacheRetainFragment.ResultCallback() {
			@Override
			public void onError(Bundle args) {
				// Load errors while offline are ignored, so the screen keeps whatever the local
				// table holds; the not-found dialog appears only when the connection state is
				// CONNECTED.
				if (WelreTorApplication.getInstance().getOfflineManager().getConnectionState() == OfflineManager.ConnectionState.CONNECTED) {
					CommentsFragment.this.showNotFoundDialog();
				}
			}

			@Override
			public void onUpdate(Bundle args) {

			}

			@Override
			public void onComplete() {
			}
		});

		ApiFacade.loadFeedItem(activityCheckinId, cacheRetainFragment.getCache());
	}

    private void showNotFoundDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setMessage(R.string.cant_find_checkin);
        alert.setPositiveButton(R.string.ok, CommentsFragment.this::onNotFoundDismissed);
    	alert.show();
    }

    /**
     * Closing the dialog with OK ends the host activity, because there is no post to show.
     */
    private void onNotFoundDismissed(DialogInterface dialog, int which) {
    	getActivity().finish();
    }

	private void prefillMention(CheckinComment comment) {
		String name = comment.getUser().getName();
		commentEditText.setText(String.format(Locale.getDefault(), "@%s", name));
		commentEditText.insertMention(comment.getUser());
		UiUtils.showKeyboard(getActivity(), commentEditText);
	}

	private void hideLoading() {
        progressBar.setVisibility(View.GONE);
        commentEditText.setEnabled(true);
        sendLoadingView.setEnabled(true);
    }

    private void trackSubmitComment(String clientId) {
        MetricBuilder.create()
                .withMetricType("action")
                .withIdentifier("submitCommentButton")
                .withProperty("ActivityId", clientId)
                .withProperty("View", getScreenName())
                .send();
    }
}
