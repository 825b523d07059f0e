/*
 * Handles the overflow menu for one feed activity item: it picks the menu resource, retitles the
 * mute entry and answers clicks. Delete, flag and mute each open a confirmation dialog whose
 * positive button calls a private handler. That handler calls ApiFacade and reacts in its
 * listener. The host Activity is held only weakly, so each entry point first fetches it and stops
 * if it is gone. The flagged and muted flags live in this instance and are set only from API
 * callbacks.
 */
package me.welretor.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import java.lang.ref.WeakReference;

import me.welretor.AppPreferences;
import me.welretor.api.ApiFacade;
import me.welretor.api.callback.ApiResponseListener;
import me.welretor.api.impl.request.ApiResponse;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.activityfeed.Activity2;
import me.welretor.tasks.ActivityDeleteTask;

/**
 * Helper class to handle menu item clicks and visibility
 * for user feed activity menu items
 */
public class FeedItemMenuHandler {
    /**
     * Weak so the handler does not keep a closed screen alive; get may return null at any call.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Item the menu acts on; may be null, and setFeedItem can replace it after construction, so
     * listeners read whichever item is set when they run.
     */
    private Activity2 feedItem;
    /**
     * Set from the flag response value; while true, the flag entry shows an already-flagged toast
     * instead of the dialog.
     */
    private boolean flagged = false;
    /**
     * Set from the mute response value; while true, the mute entry shows an already-muted toast
     * instead of the dialog.
     */
    private boolean muted = false;

    public FeedItemMenuHandler(Activity activity, Activity2 feedItem) {
        activityRef = new WeakReference<Activity>(activity);
        this.feedItem = feedItem;
    }

    public void setFeedItem(Activity2 feedItem) {
        this.feedItem = feedItem;
    }

    /**
     * Puts the poster's name into the mute entry's title; does nothing without a live activity, a
     * user on the item, or that entry in the menu.
     */
    public void updateBlockUserTitle(Menu menu) {
        Activity activity = activityRef.get();
        if (activity == null) return;

        if (feedItem != null && feedItem.getUser() != null) {
            if (menu.findItem(R.id.menu_block_user_action) != null) {
                Resources resources = activity.getResources();
                menu.findItem(R.id.menu_block_user_action).setTitle(resources.getString(R.string.mute_updates, feedItem.getUser().getName()));
            }
        }
    }

    /**
     * Returns true for the delete, flag and mute ids even when only a toast is shown, and false
     * for any other id or when the activity is gone.
     */
    public boolean handleMenuItem(MenuItem item) {
        Activity activity = activityRef.get();
        if (activity == null) return false;

        Resources resources = activity.getResources();

        if (item.getItemId() == R.id.menu_delete) {
            new AlertDialog.Builder(activity).setMessage(R.string.do_you_want_to_delete_this_post).setPositiveButton(R.string.yes, (dialog, which) -> onDeleteConfirmed(dialog, which)).setNegativeButton(R.string.no, null).show();
            return true;
        } else if (item.getItemId() == R.id.menu_flag_action) {
            if (!flagged) {
                new AlertDialog.Builder(activity).setTitle(resources.getString(R.string.flag_status_update)).setMessage(resources.getString(R.string.are_you_sure_you_want_to_flay_as_inapprorpraite)).setPositiveButton(resources.getString(R.string.flag), (dialog, which) -> onFlagConfirmed(dialog, which)).setNegativeButton(R.string.cancel, null).show();
            } else {
                Toast.makeText(activity, resources.getString(R.string.already_flagged), Toast.LENGTH_SHORT).show();
            }
            return true;
        } else if (item.getItemId() == R.id.menu_block_user_action) {
            if (!muted) {
                // Falls back to the generic user string when the item has no user, so the warning
                // still has a name to format.
                new AlertDialog.Builder(activity).setTitle(resources.getString(R.string.mute_update)).setMessage(resources.getString(R.string.mute_update_warning, (feedItem != null && feedItem.getUser() != null) ? feedItem.getUser().getName() : resources.getString(R.string.user))).setPositiveButton(resources.getString(R.string.mute), (dialog, which) -> onMuteConfirmed(dialog, which)).setNegativeButton(R.string.cancel, null).show();
            } else {
                Toast.makeText(activity, resources.getString(R.string.already_muted), Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        return false;
    }

    private void onDeleteConfirmed(DialogInterface dialogInterface, int i) {
        deleteItem();
    }

    private void onFlagConfirmed(DialogInterface dialogInterface, int i) {
        flagItem();
    }

    private void onMuteConfirmed(DialogInterface dialogInterface, int i) {
        muteUser();
    }

    /**
     * Users get the comments menu on their own posts and the flag menu on anyone else's; with no
     * item, no user id or a different id, the flag menu is chosen.
     */
    public void inflateMenu(Menu menu, MenuInflater menuInflater) {
        Activity activity = activityRef.get();
        if (activity == null) return;

        String userId = AppPreferences.getUserId(activity);
        if (feedItem != null && feedItem.getUser() != null && feedItem.getUser().getId() != null && feedItem.getUser().getId().equals(userId)) {
            menuInflater.inflate(R.menu.checkin_comments_menu, menu);
        } else {
            menuInflater.inflate(R.menu.flag_menu, menu);
        }
    }

    private void closeWithResult() {
        Activity activity = activityRef.get();

        if (activity != null) {
            // Result code 2 is handed back to the calling screen before this one finishes.
            activity.setResult(2);
            activity.finish();
        }
    }

    /**
     * The item is loaded first, and the delete task is started and the screen closed only inside
     * that load's success callback.
     */
    private void deleteItem() {
        ApiFacade.loadActivityItem(feedItem.getActivityId(), new ApiResponseListener<Activity2>() {
            @Override
            protected void onSuccess(ApiResponse<Activity2> response) {
                new ActivityDeleteTask(feedItem.getActivityId(), feedItem.getTargetId()).execute();
                closeWithResult();
            }
        });
    }

    private void flagItem() {
        ApiFacade.markRead(feedItem.getActivityId(), new ApiResponseListener<Boolean>() {
            @Override
            protected void onSuccess(ApiResponse<Boolean> response) {
                Activity activity = activityRef.get();
                if (activity == null) return;

                Resources resources = activity.getResources();
                // The Boolean response value picks both the toast text and the new flagged state.
                String message = response.getValue() ? resources.getString(R.string.flagging_statusupdate_complete) : resources.getString(R.string.flagging_statusupdate_failed);
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                flagged = response.getValue();
            }
        });
    }

    private void muteUser() {
        Activity activity = activityRef.get();
        if (activity == null) return;

        // Without a user there is nobody to mute, so a generic error toast replaces the API call.
        if (feedItem != null && feedItem.getUser() != null) {
            ApiFacade.blockUser(feedItem.getUser().getUserId(), new ApiResponseListener<Boolean>() {
                @Override
                protected void onSuccess(ApiResponse<Boolean> response) {
                    Activity activity = activityRef.get();
                    if (activity == null) return;

                    Resources resources = activity.getResources();
                    // The failure text names the user, read from feedItem when the response
                    // arrives.
                    String message = response.isSuccess() ? resources.getString(R.string.user_mute_complete) : resources.getString(R.string.user_mute_failed, feedItem.getUser().getName());
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                    muted = response.getValue();
                }
            });
        } else {
            Toast.makeText(activity, R.string.generic_error_message, Toast.LENGTH_SHORT).show();
        }
    }
}
