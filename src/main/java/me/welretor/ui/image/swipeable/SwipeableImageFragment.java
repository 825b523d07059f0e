/*
 * Shows one image URL in a PhotoView as a single page of the swipeable gallery. newInstance packs
 * the URL and a mode flag into arguments, and onCreate reads them back. onCreateView then binds
 * the view, sets zoom or tap handling by mode, and starts the Picasso load. The click listener
 * must be set before onCreateView runs, because configureImageView copies it onto the view only at
 * that point.
 */
package me.welretor.ui.image.swipeable;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.chrisbanes.photoview.PhotoView;

import me.welretor.kcwmh.walmartevents.R;
import me.welretor.ui.BaseFragment;
import me.welretor.util.PicassoProvider;

public class SwipeableImageFragment extends BaseFragment {

    @BindView(R.id.imageview_details)
    PhotoView mImageView;

    private String imageUrl;

    /**
     * True means gallery mode: the image can zoom and taps are not forwarded to clickListener.
     */
    private boolean galleryMode;
    private View.OnClickListener clickListener;


    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are read here so imageUrl and galleryMode are ready before onCreateView uses
        // them.
        readArguments();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_image_details, container, false);
        // Binding has to come before configureImageView and loadImage, which both use mImageView.
        ButterKnife.bind(this, root);

        configureImageView();

        loadImage();

        return root;
    }


    /**
     * Keys written here must match the ones readArguments reads; the boolean goes under the
     * gallery-mode key, so isFullscreenMode becomes galleryMode.
     */
    protected static SwipeableImageFragment newInstance(String imageUrl, boolean isFullscreenMode) {
        SwipeableImageFragment instance = new SwipeableImageFragment();

        Bundle args = new Bundle();
        args.putString("image_url", imageUrl);
        args.putBoolean("arg_gallery_mode", isFullscreenMode);
        instance.setArguments(args);

        return instance;
    }


    // Zooming is only allowed in gallery mode; otherwise taps go to the click listener.
    private void configureImageView() {
        if (!galleryMode) {
            mImageView.setOnClickListener(clickListener);
            mImageView.setZoomable(false);
        } else {
            mImageView.setZoomable(true);
        }
    }


    private void loadImage() {
        // A null, empty or whitespace-only URL skips loading and leaves the view blank;
        // readArguments has already shown the error toast for that case.
        if (org.apache.commons.lang3.StringUtils.isNotBlank(imageUrl)) {
            // fit with centerInside scales the image to the view's bounds while keeping its aspect
            // ratio.
            PicassoProvider.getPicasso(getActivity())
                    .load(imageUrl)
                    .fit()
                    .centerInside()
                    .into(mImageView);
        }
    }


    private void readArguments() {
        imageUrl = getArguments().getString("image_url");

        galleryMode = getArguments().getBoolean("arg_gallery_mode");

        // Only warns; the fragment still goes on to build its view.
        if (org.apache.commons.lang3.StringUtils.isBlank(imageUrl)) {
            Toast.makeText(getActivity(), R.string.error_bad_screen_configuration_, Toast.LENGTH_SHORT).show();
        }
    }
}
