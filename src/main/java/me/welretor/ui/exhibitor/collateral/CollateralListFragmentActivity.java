package me.welretor.ui.exhibitor.collateral;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import me.welretor.activity.TabFragmentActivity;

/**
 * Hosts the full collateral list of one exhibitor; the item id and exhibitor uid go to
 * CollateralListFragment, which closes the screen when either is missing.
 */
public class CollateralListFragmentActivity extends TabFragmentActivity {

    /**
     * Both ids may be null; the fragment then closes the screen.
     */
    public static Intent createIntent(Context context, String itemId, String exhibitorUid) {
        Intent intent = new Intent(context, CollateralListFragmentActivity.class);
        intent.putExtra("itemId", itemId);
        // The key "exhibitorUID" must match the one read in createDefaultFragment.
        intent.putExtra("exhibitorUID", exhibitorUid);
        return intent;
    }

    @Override
    protected Fragment createDefaultFragment() {
        Intent intent = getIntent();
        return CollateralListFragment.newInstance(intent.getStringExtra("itemId"), intent.getStringExtra("exhibitorUID"));
    }
}
