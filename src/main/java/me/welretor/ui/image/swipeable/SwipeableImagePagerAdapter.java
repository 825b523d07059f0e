/*
 * Supplies one SwipeableImageFragment per URL to a ViewPager and also serves as its page-change
 * listener. Each selected page goes first to the optional tracker, then to the optional
 * PageSelectedListener, which the owner sets and clears around its resume.
 */
package me.welretor.ui.image.swipeable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

public class SwipeableImagePagerAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {


    public interface PageSelectedListener {
        void onPageSelected(int position);
    }

    protected final List<String> imageUrls;
    private SwipeableImageGalleryTracker galleryTracker;

    /**
     * Null while cleared; onPageSelected then skips it.
     */
    private PageSelectedListener pageListener;

    /**
     * Passed to every page it builds and to the tracker as the isUserSwipe argument.
     */
    private boolean galleryMode;

    public SwipeableImagePagerAdapter(FragmentManager fm, List<String> previews, boolean fullscreen, SwipeableImageGalleryTracker galleryTracker) {
		super(fm);
		this.imageUrls = previews;
        this.galleryMode = fullscreen;
        this.galleryTracker = galleryTracker;
	}

    public void setPageListener(PageSelectedListener pageListener) {
        this.pageListener = pageListener;
    }

    public void clearPageListener() {
        this.pageListener = null;
    }


    @Override
    public void onPageScrollStateChanged(int arg) {
    }


    @Override
    public void onPageScrolled(int arg, float arg1, int arg2) {
    }


    @Override
    public void onPageSelected(int position) {
        if (galleryTracker != null) {
            // The mode flag is the second argument, so in gallery mode every selection is reported
            // with true.
            galleryTracker.onImageViewed(position, galleryMode);
        }

		if (pageListener != null) {
		    pageListener.onPageSelected(position);
        }
    }


	@Override
    public Fragment getItem(int position) {
        // Each call builds a new fragment from the URL at that index; the position must be within
        // imageUrls.
        return SwipeableImageFragment.newInstance(imageUrls.get(position), galleryMode);
	}


	@Override
	public int getCount() {
		// A null list yields zero pages instead of throwing.
		if (imageUrls != null) {
			return imageUrls.size();
		}
		return 0;
	}
}
