/*
 * Shows one profile image full screen: the fragment reads the image URL its host activity was
 * started with, adapts it to the screen, and has Picasso fit it inside the image view.
 */
package me.welretor.ui.user.profilev2;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import org.apache.commons.lang3.StringUtils;

import me.welretor.image.ImageUtils;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.ui.BaseFragment;
import me.welretor.util.Logger;
import me.welretor.util.PicassoProvider;

public class FullProfileImageFragment extends BaseFragment {

	private Context context;
	
	@BindView(R.id.gallery_image_view)
	ImageView mImageView;
	
	@Override
	public void onAttach(Context activity) {
	    super.onAttach(activity);
	    this.context = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState){
		View view = inflater.inflate(R.layout.full_profile_image_fragment, container, false);
		ButterKnife.bind(this, view);
		
		// The "imageurl" extra is put there by FullProfileImageFragmentActivity.createIntent; a
		// blank or absent URL skips loading and leaves the image view empty.
		String url = getActivity().getIntent().getStringExtra("imageurl");
		if (StringUtils.isNotBlank(url)) {
			url = ImageUtils.adjustUrlForActivityScreen(url, getActivity());
			loadImage(url);
		}
		return view;
	}
	
	private void loadImage(String url) {
		try {
			PicassoProvider.getPicasso(context)
					.load(url)
					.fit().centerInside()
					.into(mImageView);
		} catch (IllegalArgumentException iae) {
			// An IllegalArgumentException from Picasso is logged rather than rethrown, so the
			// screen stays up with an empty image.
			Logger.logException("Image URL is null", iae);
		}

	}
}
