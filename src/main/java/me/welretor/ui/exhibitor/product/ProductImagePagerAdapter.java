/*
 * Extends the swipeable image pager adapter so that tapping an image opens the full-screen
 * gallery. Each page fragment comes from the superclass and then gets a click listener. That
 * listener reports the tapped index to the tracker and starts SwipeableImageGalleryActivity at
 * that index with the same URL list and tracker.
 */
package me.welretor.ui.exhibitor.product;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

import me.welretor.ui.image.swipeable.SwipeableImageFragment;
import me.welretor.ui.image.swipeable.SwipeableImageGalleryActivity;
import me.welretor.ui.image.swipeable.SwipeableImageGalleryTracker;
import me.welretor.ui.image.swipeable.SwipeableImagePagerAdapter;

public class ProductImagePagerAdapter extends SwipeableImagePagerAdapter {

    private Context context;
    private List<String> imageUrls;
    private SwipeableImageGalleryTracker imageData;

    public ProductImagePagerAdapter(Context context, FragmentManager fm, List<String> images, boolean multi, SwipeableImageGalleryTracker imageData) {
        super(fm, images, multi, imageData);
        this.context = context;
        imageUrls = images;
        this.imageData = imageData;
    }
    /**
     * position is captured in the listener, so each page opens the gallery at its own image. The
     * cast expects the superclass to return a SwipeableImageFragment.
     */
    @Override
    public Fragment getItem(final int position) {
        SwipeableImageFragment imageFragment = (SwipeableImageFragment) super.getItem(position);
        imageFragment.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageData.onImageIndexChanged(position);
                Intent intent = SwipeableImageGalleryActivity.createIntent(context, imageUrls, position, imageData);
                context.startActivity(intent);
            }
        });
        return imageFragment;
    }
}
