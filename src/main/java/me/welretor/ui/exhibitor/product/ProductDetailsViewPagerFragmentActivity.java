/*
 * Hosts ProductDetailsViewPagerFragment. createIntent packs the item id, product id and exhibitor
 * id as extras. onCreate checks that all three are present before showing the fragment and
 * enabling the up button; if any is missing, it shows an error toast and finishes. The home button
 * also finishes the activity.
 */
package me.welretor.ui.exhibitor.product;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import me.welretor.activity.TabFragmentActivity;
import me.welretor.kcwmh.walmartevents.R;

public class ProductDetailsViewPagerFragmentActivity extends TabFragmentActivity {
    /**
     * ProductCard calls this with its item id and the product's own product and exhibitor ids; the
     * exhibitor id travels under the exhibitorUID key.
     */
    public static Intent createIntent(Context context, String itemId, String productId, String exhibitorId){
        Intent intent = new Intent(context, ProductDetailsViewPagerFragmentActivity.class);
        intent.putExtra("itemId", itemId);
        intent.putExtra("productId", productId);
        intent.putExtra("exhibitorUID", exhibitorId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras == null || !extras.containsKey("itemId") || !extras.containsKey("productId") || !extras.containsKey("exhibitorUID")) {
            Toast.makeText(this, getString(R.string.error_bad_screen_configuration_), Toast.LENGTH_SHORT).show();
            finish();
        } else {
            String itemId = extras.getString("itemId");
            String productId = extras.getString("productId");
            // The argument order matches newInstance: item id, exhibitor UID, then product id.
            showFragment(ProductDetailsViewPagerFragment.newInstance(itemId, extras.getString("exhibitorUID"), productId));

            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation simply closes this activity, returning to whatever started it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
