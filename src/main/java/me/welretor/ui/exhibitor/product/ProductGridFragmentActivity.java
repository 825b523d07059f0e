package me.welretor.ui.exhibitor.product;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import me.welretor.activity.TabFragmentActivity;

/**
 * Hosts the product grid of one exhibitor; the item id and exhibitor uid go to
 * ProductGridFragment, which closes the screen when either is missing.
 */
public class ProductGridFragmentActivity extends TabFragmentActivity {

    public static Intent createIntent(Context context, String itemId, String exhibitorUid) {
        Intent intent = new Intent(context, ProductGridFragmentActivity.class);
        intent.putExtra("itemId", itemId);
        // The key "exhibitorUID" must match the one read in createDefaultFragment.
        intent.putExtra("exhibitorUID", exhibitorUid);
        return intent;
    }

    @Override
    protected Fragment createDefaultFragment() {
        Intent intent = getIntent();
        // A missing extra arrives as null, and the fragment then closes the screen.
        return ProductGridFragment.newInstance(intent.getStringExtra("itemId"), intent.getStringExtra("exhibitorUID"));
    }
}
