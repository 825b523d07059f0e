/*
 * Shows a list of actions for one comment in a feed activity: open the author's profile, post an
 * at-mention event, copy the text, or run the comment job. The comment, activity id and feed item
 * come in as arguments. onCreateDialog checks them, picks which option list to show from ownership
 * and sync state, and stores them in fields that every action reads. The chosen row's position,
 * not its label, picks the action, so the rows of every option array map by position to the same
 * four actions. reportComment needs presenter to be set first.
 */
package me.welretor.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import me.welretor.AppPreferences;
import me.welretor.WelreTorApplication;
import me.welretor.events.CommentAtMentionEvent;
import me.welretor.events.DeleteCommentEvent;
import me.welretor.events.SyncState;
import me.welretor.jobs.CheckinCommentJob;
import me.welretor.jobs.JobManagerSingleton;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.CheckinComment;
import me.welretor.model.activityfeed.Activity2;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;

public class CommentOptionsDialogFragment extends DialogFragment {

    private CheckinComment comment;
    private String activityId;
    private Activity2 activityFeedItem;

    /**
     * Job manager that reportComment uses. It is package-private so that CommentPresenterBinder
     * can set it.
     */
    JobManagerSingleton presenter;

    public static CommentOptionsDialogFragment newInstance(CheckinComment comment,
                                                           String activityId,
                                                           Activity2 activityFeedItem) {
        CommentOptionsDialogFragment instance = new CommentOptionsDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("checkinCommentKey", comment);
        args.putSerializable("activityFeedItemKey", activityFeedItem);
        args.putString("activityIdKey", activityId);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        WelreTorApplication.getInstance().getConfiguration().inject(this);
        // If any argument is missing, the fragment removes itself, shows a failure toast and
        // returns a plain dialog, leaving the comment fields unset.
        if (getArguments() == null || getArguments().getSerializable("checkinCommentKey") == null || getArguments().getString("activityIdKey") == null || getArguments().getSerializable("activityFeedItemKey") == null) {
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
            Toast.makeText(WelreTorApplication.getInstance(), getString(R.string.comment_dialog_open_failed), Toast.LENGTH_SHORT).show();
            return super.onCreateDialog(savedInstanceState);
        }

        this.comment = (CheckinComment) getArguments().getSerializable("checkinCommentKey");
        this.activityId = getArguments().getString("activityIdKey");
        this.activityFeedItem = (Activity2) getArguments().getSerializable("activityFeedItemKey");

        final String currentUserId = AppPreferences.getUserId(getActivity());

        // StringUtils.equals counts two nulls as equal and a single null as unequal.
        boolean isOwn = org.apache.commons.lang3.StringUtils.equals(comment.getUser().getId(), currentUserId);

        // An own comment keeps the own-user options only when it has an update time or has not
        // finished syncing. An own comment with no update time and SYNC_COMPLETE gets the same
        // list as other users' comments.
        if (isOwn) {
            if (comment.getUpdated() != null || comment.getDefaultEntity() != SyncState.SYNC_COMPLETE)
                isOwn = true;
            else
                isOwn = false;
        }

        // Only SYNCING and NOT_SYNCED count as unsynced; every other state counts as synced.
        boolean synced;
        if (comment.getDefaultEntity() == SyncState.SYNCING || comment.getDefaultEntity() == SyncState.NOT_SYNCED)
            synced = false;
        else synced = true;

        // Own and synced gives comment_dialog_items_for_user; own and unsynced gives
        // comment_dialog_items_for_user_not_synced; anything else gives
        // comment_dialog_items_not_user.
        final int options = isOwn ? synced ? R.array.comment_dialog_items_for_user : R.array.comment_dialog_items_for_user_not_synced : R.array.comment_dialog_items_not_user;
        final AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog
                .setTitle(getString(R.string.comment_options))
                .setAdapter(new CommentOptionsAdapter(getActivity(), options), (dialogInterface, which) -> onOptionSelected(dialogInterface, which));

        dialog.setCancelable(true);
        return dialog.create();
    }

    private void onOptionSelected(DialogInterface dialog, int position) {
        // Positions past 3 do nothing.
        switch (position) {
            case 0 :
                openProfile();
                break;
            case 1 :
                handleFeedAction();
                break;
            case 2 :
                copyComment();
                break;
            case 3 :
                reportComment();
                break;
        }
    }

    private void openProfile() {
        Intent intent = ProfileDisplayFragmentActivity.newIntent(comment.getUser().getUserId(), getActivity(), activityId);
        getActivity().startActivity(intent);
    }

    private void handleFeedAction() {
        CommentAtMentionEvent.Poster.post(activityFeedItem.getActivityId(), comment);
    }

    private void copyComment() {
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        // Copies the comment text as plain text labelled "Comment" and confirms with a toast.
        ClipData clip = ClipData.newPlainText("Comment", comment.getComments());
        clipboard.setPrimaryClip(clip);
        Toast.makeText(getActivity(), R.string.copied_to_clipboard, Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs the comment job, then posts a delete event for the activity once the job has been added.
     */
    private void reportComment() {
        presenter.addJobInBackground(new CheckinCommentJob(activityId,
                comment,
                false,
                activityFeedItem), () -> removeComment());
    }

    private void removeComment() {
        DeleteCommentEvent.Poster.post(activityId);
    }

    private static class CommentOptionsAdapter extends ArrayAdapter<String> {

        private boolean allItemsEnabled;

        CommentOptionsAdapter(Context context, int optionsArrayResourceId) {
            super(context, R.layout.dialog_list_item, context.getResources().getStringArray(optionsArrayResourceId));
            // Only the unsynced own-user list has a disabled row.
            allItemsEnabled = optionsArrayResourceId == R.array.comment_dialog_items_for_user_not_synced ? false : true;
        }

        @Override
        public boolean isEnabled(int position) {
            if (allItemsEnabled)
                return true;

            // In that list the last row is disabled. With four rows, position 3 (the comment job)
            // cannot be picked.
            return position == getCount() - 1 ? false : true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);
            TextView textView = v.findViewById(android.R.id.text1);
            // Greys the row's text to match its enabled state, since isEnabled alone only blocks
            // the click.
            textView.setEnabled(isEnabled(position));
            return v;
        }
    }
}
