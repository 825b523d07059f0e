/*
 * Opens one item's reviews: createIntent stores the Item under "item", and createDefaultFragment
 * reads that extra back to build the ReviewListFragment.
 */
package me.welretor.ui;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import me.welretor.activity.TabFragmentActivity;
import me.welretor.model.Item;

/**
 * Shows the ratings and reviews of one item.
 */
public class RatingListFragmentActivity extends TabFragmentActivity {

    public static Intent createIntent(Context context, Item item) {
        Intent intent = new Intent(context, RatingListFragmentActivity.class);
        intent.putExtra("item", item);
        return intent;
    }

    @Override
    protected Fragment createDefaultFragment() {
        // When the "item" extra is missing, this gives null, which goes on to newInstance as is.
        return ReviewListFragment.newInstance((Item) getIntent().getSerializableExtra("item"));
    }
}
