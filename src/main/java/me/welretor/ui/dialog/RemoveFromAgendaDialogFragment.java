/*
 * Asks the user to confirm removing an item from their agenda, with a message that differs when
 * the item is waitlisted. The item id comes from the arguments and the waitlist state is read from
 * the cache when the dialog is built, and both are then attached to the analytics events for
 * either button. Confirming notifies the listener, and either button clears it afterwards.
 */
package me.welretor.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import me.welretor.analytics.MetricBuilder;
import me.welretor.cache.CacheManager;
import me.welretor.kcwmh.walmartevents.R;

public class RemoveFromAgendaDialogFragment extends DialogFragment {
    
    private RemoveItemListener listener;

    private String itemId;
    /**
     * Read once in onCreateDialog and reused by both tracking methods, so a change in waitlist
     * state while the dialog is open is not reflected.
     */
    private boolean waitlisted;


    public static RemoveFromAgendaDialogFragment newInstance(String itemId) {
        RemoveFromAgendaDialogFragment fragment = new RemoveFromAgendaDialogFragment();
        Bundle args = new Bundle();
        args.putString("itemId", itemId);
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(RemoveItemListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Must be called through newInstance, since the id is only read from the arguments.
        itemId = getArguments().getString("itemId");
        waitlisted = CacheManager.getInstance().isWaitlisted(itemId);
        String message;
        if (waitlisted) {
            message = getString(R.string.waitlist_remove_dialog_description_waitlisted);
        } else {
            message = getString(R.string.waitlist_remove_dialog_description);
        }

        Dialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.remove_session_from_agenda))
                .setMessage(message)
                .setPositiveButton(R.string.remove, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        trackRemove();
                        // The listener is cleared after the call so it fires at most once per
                        // setListener; the AlertDialog closes itself after a button press, so no
                        // explicit dismiss is needed here.
                        if (listener != null) {
                            listener.onRemoveItemClicked();
                            listener = null;
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        trackCancel();
                        // Clearing the listener on cancel means a later confirm from this same
                        // instance does nothing unless setListener is called again.
                        RemoveFromAgendaDialogFragment.this.dismiss();
                        listener = null;
                    }
                })
                .create();

        return dialog;
    }

    /**
     * Both tracking methods send the same item id and waitlist type, and differ only in the
     * identifier.
     */
    private void trackCancel() {
        MetricBuilder.create()
                .withMetricType("action")
                .withIdentifier("waitlistCancelButton")
                .withProperty("View", "item")
                .withProperty("ItemId", itemId)
                .withProperty("Type", waitlisted ? "waitlisted" : "notWaitlisted")
                .send();
    }

    private void trackRemove() {
        MetricBuilder.create()
                .withMetricType("action")
                .withIdentifier("waitlistRemoveButton")
                .withProperty("View", "item")
                .withProperty("ItemId", itemId)
                .withProperty("Type", waitlisted ? "waitlisted" : "notWaitlisted")
                .send();
    }

    public interface RemoveItemListener {
        void onRemoveItemClicked();
    }
}
