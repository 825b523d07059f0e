/*
 * Shows a dialog for adding or editing the free-text note on a lead. The lead travels in the
 * fragment arguments and is read back when the dialog is built, which also prefills any existing
 * note. On submit, the text goes first to an optional listener, then trimmed into the lead, which
 * is marked unsynced and handed to a background sync task that updates only the notes. Both
 * buttons also send an analytics event tagged with the lead.
 */
package me.welretor.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import me.welretor.analytics.MetricBuilder;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.Lead;
import me.welretor.ui.LeadDetailsFragment;
import me.welretor.util.offline.LeadSyncTask;

@SuppressLint("ValidFragment")
public class LeadNoteDialogFragment extends DialogFragment {

    public interface NoteSubmitListener {
        void onNoteSubmitted(String notes);
    }

    /**
     * Set through setNoteListener rather than arguments, so it is not restored when the fragment
     * is recreated.
     */
    private NoteSubmitListener noteListener;

    private AlertDialog dialog;
    private EditText commentField;
    private Activity activity;
    private Lead lead;

    // Required empty public constructor
    public LeadNoteDialogFragment() {}

    public static LeadNoteDialogFragment newInstance(Lead lead) {
        LeadNoteDialogFragment rdf = new LeadNoteDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("lead_id", lead);
        rdf.setArguments(args);
        return rdf;
    }

    public void setNoteListener(NoteSubmitListener noteListener) {
        this.noteListener = noteListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        this.activity = getActivity();
        // The lead comes back out of the arguments under the "lead_id" key that newInstance used,
        // so the fragment must be created through newInstance or this cast fails.
        this.lead = (Lead) getArguments().getSerializable("lead_id");
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);

        builder.setTitle(getTitleRes(lead))
                .setPositiveButton(R.string.submit, (dialog, which) -> onSaveClicked(dialog, which))
                .setNegativeButton(R.string.cancel, (dialog, which) -> onCancelClicked(dialog, which));

        // Get the layout inflater
        LayoutInflater inflater = this.activity.getLayoutInflater();

        // Inflate the custom layout
        View view = inflater.inflate(R.layout.note_dialog, null);
        builder.setView(view);

        commentField = view.findViewById(R.id.rating_dialog_comment);

        // The prefill tests for non-empty while getTitleRes tests for blank, so a note of "  " is
        // placed in the field while the title still reads add_note.
        if (org.apache.commons.lang3.StringUtils.isNotEmpty(lead.getNotes())) {
            commentField.setText(lead.getNotes());
            // Puts the cursor after the existing note so typing appends to it.
            commentField.setSelection(commentField.getText().length());
        }
        dialog = builder.create();
        return dialog;
    }

    /**
     * The listener gets the untrimmed text while the lead stores the trimmed text; the listener
     * is skipped when it is not set, as after recreation.
     */
    private void onSaveClicked(DialogInterface dialog, int id) {
        trackSubmit();
        String noteValue = commentField.getText().toString();
        if (noteListener != null) {
            noteListener.onNoteSubmitted(noteValue);
        }
        lead.setNotes(noteValue.trim());
        // The lead is marked unsynced before the sync task runs, so its local state records a
        // pending change until the task updates it.
        lead.setSynced(false);
        new LeadSyncTask(this.activity.getApplication(), LeadSyncTask.Operation.UPDATE_NOTES_ONLY).execute(lead);
        this.dialog.dismiss();
    }
    private void onCancelClicked(DialogInterface dialog, int id) {
        trackCancel();
    }

    /**
     * Chooses add_note when the lead has no non-whitespace note and edit_note otherwise.
     */
    private int getTitleRes(Lead lead) {
        if (org.apache.commons.lang3.StringUtils.isBlank(lead.getNotes())) {
            return R.string.add_note;
        }
        return R.string.edit_note;
    }

    private void trackSubmit() {
        MetricBuilder mb4 = MetricBuilder.create()
                .withMetricType("action")
                .withProperty("View", "leadTimeline")
                .withIdentifier("submitLeadNoteButton");
        // addLeadAnalytics adds the lead's details to the builder before the event is sent;
        // trackCancel builds the same event under a different identifier.
        LeadDetailsFragment.addLeadAnalytics(mb4, lead).send();
    }

    private void trackCancel() {
        MetricBuilder mb4 = MetricBuilder.create()
                .withMetricType("action")
                .withProperty("View", "leadTimeline")
                .withIdentifier("cancelAddLeadNoteButton");
        LeadDetailsFragment.addLeadAnalytics(mb4, lead).send();
    }

}
