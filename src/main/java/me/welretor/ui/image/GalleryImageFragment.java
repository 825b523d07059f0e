/*
 * Shows one image URL from the arguments in a zoomable PhotoView filled by Picasso, with the
 * post's options menu run entirely by FeedItemMenuHandler. The order matters: onCreate reads the
 * arguments and turns the menu on only when a post came with the image, onActivityCreated builds
 * the handler, and the menu callbacks then hand each step to that handler.
 */
package me.welretor.ui.image;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.github.chrisbanes.photoview.PhotoView;

import org.apache.commons.lang3.StringUtils;

import me.welretor.WelreTorApplication;
import me.welretor.jobs.JobManagerSingleton;
import me.welretor.model.activityfeed.Activity2;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.FeedItemMenuHandler;
import me.welretor.util.Logger;
import me.welretor.util.PicassoProvider;

/**
 * One image of a feed post, zoomable, with the post's menu: its author can delete the post and
 * others can flag it or mute its author. Deleting closes the screen with result code 2.
 */
public class GalleryImageFragment extends BaseFragment {

    private static final String TAG = "GalleryImageFragment";

    JobManagerSingleton jobManager;

    private String imageUrl;
    private Activity2 feedItem;
    private FeedItemMenuHandler menuHandler;

    public static GalleryImageFragment newInstance(String imageUrl, Activity2 feedItem) {
        GalleryImageFragment fragment = new GalleryImageFragment();
        Bundle args = new Bundle();
        args.putString("imageurl", imageUrl);
        args.putSerializable("ACTIVITY_FEED_ITEM_OBJECT", feedItem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection runs before super.onCreate, so the members are set before the base fragment's
        // own creation code runs.
        WelreTorApplication.getInstance().getConfiguration().inject(this);
        super.onCreate(savedInstanceState);
        // Arguments are expected to exist, as newInstance always sets them.
        imageUrl = getArguments().getString("imageurl");
        feedItem = (Activity2) getArguments().getSerializable("ACTIVITY_FEED_ITEM_OBJECT");
        // The menu needs the post, so a bare image shows none.
        setHasOptionsMenu(feedItem != null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PhotoView imageView = new PhotoView(getActivity());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // A null or blank URL leaves the view empty and never reaches Picasso.
        if (StringUtils.isNotBlank(imageUrl)) {
            try {
                PicassoProvider.getPicasso(getActivity()).load(imageUrl).into(imageView);
            } catch (IllegalArgumentException e) {
                Logger.error(TAG, "Image URL is not valid", e);
            }
        }
        return imageView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The handler is built once the host activity is available, and both menu callbacks below
        // depend on it.
        menuHandler = new FeedItemMenuHandler(getActivity(), feedItem);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menuHandler.inflateMenu(menu, inflater);
        // This runs after inflateMenu because it changes an item of the menu that was just
        // inflated.
        menuHandler.updateBlockUserTitle(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items the handler does not consume fall through to the base fragment.
        return menuHandler.handleMenuItem(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public String getScreenName() {
        return "galleryImage";
    }
}
