/*
 * Callbacks for gallery events. It extends Serializable so an implementation can be carried inside
 * intent extras and fragment arguments.
 */
package me.welretor.ui.image.swipeable;

import java.io.Serializable;

public interface SwipeableImageGalleryTracker extends Serializable {

    void onGalleryDismissed();

    void onImageIndexChanged(int index);

    void onImageViewed(int index, boolean isUserSwipe);
}
