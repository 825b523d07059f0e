package me.welretor.ui.image;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import me.welretor.activity.TabFragmentActivity;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.activityfeed.Activity2;

/**
 * Shows one image of a feed post full screen. When the post is deleted from this screen, the
 * caller gets result code 2.
 */
public class GalleryImageFragmentActivity extends TabFragmentActivity {

    /**
     * Same intent as createIntent.
     */
    public static Intent newIntent(Context context, String imageUrl, Activity2 feedItem) {
        return createIntent(context, imageUrl, feedItem);
    }

    public static Intent createIntent(Context context, String imageUrl, Activity2 feedItem) {
        Intent intent = new Intent(context, GalleryImageFragmentActivity.class);
        // The keys match the argument keys of GalleryImageFragment.
        intent.putExtra("imageurl", imageUrl);
        intent.putExtra("ACTIVITY_FEED_ITEM_OBJECT", feedItem);
        return intent;
    }

    @Override
    protected Fragment createDefaultFragment() {
        return GalleryImageFragment.newInstance(getIntent().getStringExtra("imageurl"),
                (Activity2) getIntent().getSerializableExtra("ACTIVITY_FEED_ITEM_OBJECT"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up and back both leave with the same fade.
        if (item.getItemId() == android.R.id.home) {
            finishWithFade();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finishWithFade();
    }

    /**
     * overridePendingTransition applies to this exit only when called right after finish.
     */
    private void finishWithFade() {
        finish();
        // The fade matches the one the opening screen starts this one with.
        overridePendingTransition(R.anim.fast_fade_in, R.anim.fast_fade_out);
    }
}
