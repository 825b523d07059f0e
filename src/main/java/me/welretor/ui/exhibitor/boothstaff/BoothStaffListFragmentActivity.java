package me.welretor.ui.exhibitor.boothstaff;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import me.welretor.activity.TabFragmentActivity;

/**
 * Hosts the booth staff list of one exhibitor item; BoothStaffListFragment closes the screen when
 * the item id is missing.
 */
public class BoothStaffListFragmentActivity extends TabFragmentActivity {

    /**
     * itemId may be null; the fragment then closes the screen.
     */
    public static Intent createIntent(Context context, String itemId) {
        Intent intent = new Intent(context, BoothStaffListFragmentActivity.class);
        intent.putExtra("itemId", itemId);
        return intent;
    }

    @Override
    protected Fragment createDefaultFragment() {
        // A missing extra arrives as null.
        return BoothStaffListFragment.trackProfileView(getIntent().getStringExtra("itemId"));
    }
}
