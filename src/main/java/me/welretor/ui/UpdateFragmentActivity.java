/*
 * Hosts an UpdateFragment as the base activity's default fragment, inside a layout with a root
 * container, and passes later work on to it. The factories put either an item or an item id into
 * the intent extras. New intents delivered to the running activity go to the fragment's
 * handleSendIntent, and activity results are forwarded to whatever fragment sits in the root
 * container. initViews hides the action bar title and shows the up arrow.
 */
package me.welretor.ui;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import java.util.Objects;

import me.welretor.activity.TabFragmentActivity;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.Item;

public class UpdateFragmentActivity extends TabFragmentActivity {

    public static Intent createIntent(Context context, Item item) {
        Intent intent = new Intent(context, UpdateFragmentActivity.class);
        intent.putExtra("item", item);
        return intent;
    }

    public static Intent createIntentForItemId(Context context, String itemId) {
        Intent intent = new Intent(context, UpdateFragmentActivity.class);
        intent.putExtra("itemid", itemId);
        return intent;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Fragment updateFragment = getSupportFragmentManager().findFragmentById(R.id.root_container);
        // instanceof also filters out null, so an empty container leaves the intent unhandled.
        if (updateFragment instanceof UpdateFragment) {
            ((UpdateFragment) updateFragment).handleSendIntent(intent);
        }
    }


    @Override
    protected void initViews() {
        super.initViews();
        // requireNonNull throws at once if the theme provides no action bar.
        ActionBar ab = Objects.requireNonNull(getSupportActionBar());
        ab.setDisplayShowTitleEnabled(false);
        ab.setHomeButtonEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Assumes a fragment is present in root_container; the result is forwarded to it after the
        // activity's own handling.
        getSupportFragmentManager().findFragmentById(R.id.root_container).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected Fragment createDefaultFragment() {
        return new UpdateFragment();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.update_fragment_container;
    }

}
