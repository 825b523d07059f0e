package me.welretor.ui;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import me.welretor.activity.TabFragmentActivity;

/**
 * Hosts LeadDetailsFragment for one lead. idType picks the lookup: 0 is the lead id and 1 is the
 * temp id given to a lead scanned on this device.
 */
public class LeadDetailsFragmentActivity extends TabFragmentActivity {

    /**
     * Same as createIntent without the note dialog.
     */
    public static Intent newIntent(Context context, String leadId, int idType) {
        return createIntent(context, leadId, idType, false);
    }

    public static Intent createIntent(Context context, String leadId, int idType) {
        return createIntent(context, leadId, idType, false);
    }

    /**
     * showNotesDialog opens the note dialog once the lead has loaded.
     */
    public static Intent createIntent(Context context, String leadId, int idType, boolean showNotesDialog) {
        Intent intent = new Intent(context, LeadDetailsFragmentActivity.class);
        // These keys must match the ones read in createDefaultFragment.
        intent.putExtra("leadId", leadId);
        intent.putExtra("idType", idType);
        intent.putExtra("arg_show_notes_dialog", showNotesDialog);
        return intent;
    }

    @Override
    protected Fragment createDefaultFragment() {
        Intent intent = getIntent();
        // A missing idType reads as 0, the lead id, and a missing flag as false.
        return LeadDetailsFragment.newInstance(intent.getStringExtra("leadId"),
                intent.getIntExtra("idType", 0), intent.getBooleanExtra("arg_show_notes_dialog", false));
    }
}
