/*
 * Hosts the full-screen image gallery. createIntent packs a URL list, a start index and an
 * optional tracker into extras. onCreate reads them back and hands them to
 * SwipeableImageGalleryFragment, using that fragment's argument keys. Because the tracker travels
 * by serialization, the activity keeps its own copy, which it notifies when the user leaves with
 * the Up button.
 */
package me.welretor.ui.image.swipeable;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import me.welretor.activity.TabFragmentActivity;
import me.welretor.kcwmh.walmartevents.R;

public class SwipeableImageGalleryActivity extends TabFragmentActivity {

    /**
     * Null when the intent carries no tracker; every use checks for null first.
     */
    private SwipeableImageGalleryTracker galleryTracker = null;

    public static Intent createIntent(Context context, List<String> imageUrls, int startIndex, SwipeableImageGalleryTracker tracker) {
        Intent intent = new Intent(context, SwipeableImageGalleryActivity.class);
        // Copied into an ArrayList so it can go into the intent as a Serializable whatever List
        // type the caller passed.
        intent.putExtra(SwipeableImageGalleryFragment.ARG_IMAGES, new ArrayList<>(imageUrls));
        intent.putExtra(SwipeableImageGalleryFragment.ARG_IMAGE_INDEX, startIndex);
        // For a null tracker the extra is left out entirely, which is why onCreate tests hasExtra.
        if (tracker != null) {
            intent.putExtra(SwipeableImageGalleryFragment.ARG_IMAGE_GALLERY_TRACKER, tracker);
        }

        return intent;
    }


    @Override
    protected int getLayoutResId() {
        return R.layout.swipeable_image_fragment_container;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        @SuppressWarnings("unchecked")
        List<String> imageUrls = (List<String>) getIntent().getSerializableExtra(SwipeableImageGalleryFragment.ARG_IMAGES);
        // Defaults to the first image when no index was passed.
        int startIndex = getIntent().getIntExtra(SwipeableImageGalleryFragment.ARG_IMAGE_INDEX, 0);
        if (imageUrls == null) {
            Toast.makeText(this, R.string.error_bad_screen_configuration_, Toast.LENGTH_SHORT).show();
            finish();
        }

        if (getIntent().hasExtra(SwipeableImageGalleryFragment.ARG_IMAGE_GALLERY_TRACKER)) {
            galleryTracker = (SwipeableImageGalleryTracker) getIntent().getSerializableExtra(SwipeableImageGalleryFragment.ARG_IMAGE_GALLERY_TRACKER);
        }

        // The gallery fragment receives the URLs, index and tracker and builds the pages itself.
        setResumeHandler(SwipeableImageGalleryFragment.newInstance(imageUrls, startIndex, galleryTracker));

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Gives the action bar the overlay colour so it sits over the images.
        getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.overlay_background_color));
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (galleryTracker != null) {
                // Only the Up button reports a dismissal from here.
                galleryTracker.onGalleryDismissed();
            }
            finishWithFadeOut();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * overridePendingTransition, called right after finish, replaces the exit animation with the
     * gallery fade-out.
     */
    private void finishWithFadeOut() {
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.gallery_fade_out);
    }
}
