package me.welretor.ui.user.profilev2;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import org.apache.a.d.a.g_2;

import me.welretor.image.ImageUtils;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.ui.BaseFragment;
import me.welretor.util.Logger;
import me.welretor.util.PicassoProvider;

public class FullProfileImageFragment extends BaseFragment {

	private Context context;
	
	@BindView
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
		
		String url = getActivity().getIntent().getStringExtra("imageurl");
		// With no "imageurl" extra the view stays empty and nothing is loaded.
		if (g_2.d(url)) {
			url = ImageUtils.adjustUrlForActivityScreen(url, getActivity());
			loadImage(url);
		}
		return view;
	}
	
	private void loadImage(String url) {
		try {
			PicassoProvider.getPicasso(context)
					.a(url)
					.a().e()
					.a(mImageView);
		} catch (IllegalArgumentException iae) {
			Logger.logException("Image URL is null", iae);
		}

	}
}
