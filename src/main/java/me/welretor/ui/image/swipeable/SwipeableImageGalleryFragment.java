/*
 * Runs the gallery's ViewPager: one SwipeableImageFragment page per URL and a "position of total"
 * title. onCreate reads the list, tracker and start index from arguments, and onCreateView builds
 * the pager and adapter. onResume and onPause attach and detach the page listener, keeping the
 * current page in startIndex in between. The adapter is also the pager's page-change listener,
 * forwarding each selection to the tracker and to the title update.
 */
package me.welretor.ui.image.swipeable;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import me.welretor.kcwmh.walmartevents.R;
import me.welretor.ui.BaseFragment;

public class SwipeableImageGalleryFragment extends BaseFragment {

	/**
	 * Keys shared with SwipeableImageGalleryActivity, which uses the same names for its intent
	 * extras.
	 */
	public static final String ARG_IMAGE_GALLERY_TRACKER = "args_image_gallery_tracker";
	public static final String ARG_IMAGES = "args_images";
	public static final String ARG_IMAGE_INDEX = "args_image_index";

	private ViewPager pager;
	private SwipeableImagePagerAdapter pagerAdapter;

	private List<String> imageUrls;

	private SwipeableImageGalleryTracker galleryTracker;

	/**
	 * Page to show on the next resume; set from arguments first, then from the pager on each
	 * pause.
	 */
	private int startIndex;


	public static Fragment newInstance(List<String> previews, int startIndex, SwipeableImageGalleryTracker galleryTracker) {
		SwipeableImageGalleryFragment fragment = new SwipeableImageGalleryFragment();
		Bundle args = new Bundle();
		// Copied to an ArrayList so the list can be stored as a Serializable.
		args.putSerializable(ARG_IMAGES, new ArrayList<>(previews));
		args.putInt(ARG_IMAGE_INDEX, startIndex);

		if (galleryTracker != null) {
			args.putSerializable(ARG_IMAGE_GALLERY_TRACKER, galleryTracker);
		}

		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		imageUrls = (ArrayList<String>) getArguments().getSerializable(ARG_IMAGES);

		if (getArguments().containsKey(ARG_IMAGE_GALLERY_TRACKER)) {
			galleryTracker = (SwipeableImageGalleryTracker) getArguments().getSerializable(ARG_IMAGE_GALLERY_TRACKER);
		}

		// An empty list counts as bad configuration, the same as a missing one: a toast is shown
		// and the activity is finished.
		if (imageUrls == null || imageUrls.isEmpty()) {
			Toast.makeText(getActivity(), R.string.error_bad_screen_configuration_, Toast.LENGTH_SHORT).show();
			getActivity().finish();
		}

		startIndex = getArguments().getInt(ARG_IMAGE_INDEX, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.swipeable_image_gallery, container, false);
		pager = rootView.findViewById(R.id.image_gallery_view_pager);
		// Uses the child fragment manager because the pages are nested inside this fragment; true
		// turns on gallery mode, so every page can zoom.
		pagerAdapter = new SwipeableImagePagerAdapter(getChildFragmentManager(), imageUrls, true, galleryTracker);
		pager.setAdapter(pagerAdapter);
		if (galleryTracker != null) {
			galleryTracker.onImageViewed(0, true);
		}
		return rootView;
	}


	@Override
	public void onResume() {
		super.onResume();
		pagerAdapter.setPageListener(new SwipeableImagePagerAdapter.PageSelectedListener() {
			@Override
			public void onPageSelected(int position) {
				updatePositionTitle(position);
			}
		});
		// Added only while resumed and removed in onPause, so each add is paired with a remove
		// across repeated resumes.
		pager.addOnPageChangeListener(pagerAdapter);
		// Runs on every resume; onPause stores the last page seen in startIndex, so the pager
		// returns to that page.
		pager.setCurrentItem(startIndex);
		// Setting the title directly also covers the case where the pager is already on that page
		// and reports no selection.
		updatePositionTitle(startIndex);
	}


	@Override
	public void onPause() {
		super.onPause();
		// Clearing the listener stops title updates from reaching a paused fragment.
		pagerAdapter.clearPageListener();
		pager.removeOnPageChangeListener(pagerAdapter);
		startIndex = pager.getCurrentItem();
	}

	private void updatePositionTitle(int pos) {
		// Positions count from zero, so with pos 2 and 5 URLs the n_of_n string gets 3 and 5.
		setTitleText(getString(R.string.n_of_n, pos + 1, imageUrls.size()));
	}
}
