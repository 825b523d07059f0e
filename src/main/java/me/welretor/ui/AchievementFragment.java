/*
 * Displays one badge: its name, its image loaded through Picasso, and its description rendered
 * from HTML. The badge is a Serializable extra in an intent rebuilt from the fragment arguments in
 * onCreate, so onCreateView depends on onCreate having run first. The extra's key is the text of
 * the badges string resource, not a fixed constant.
 */
package me.welretor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import me.welretor.activity.ToolbarActivity;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.Badge;
import me.welretor.util.HtmlUtils;
import me.welretor.util.Logger;
import me.welretor.util.PicassoProvider;

public class AchievementFragment extends BaseFragment {

    /**
     * Set in onCreate from the arguments, and read in onCreateView for its extras.
     */
    Intent detailIntent;
    /**
     * Captured in onCreate and used as the context for the Picasso instance.
     */
    androidx.fragment.app.FragmentActivity hostActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        hostActivity = getActivity();
        setHasOptionsMenu(true);
        detailIntent = ToolbarActivity.getIntentFromBundle(getArguments());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setTitleFromResource(R.string.achievement);
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.badge, container, false);
        TextView badgeTitle = view.findViewById(R.id.badge_title);
        ImageView badgeImage = view.findViewById(R.id.badge_image);
        TextView badgeDescription = view.findViewById(R.id.badge_description);
        Bundle bundle = detailIntent.getExtras();
        // The caller must store the badge under the same resource string, or the cast below
        // receives null.
        Badge badge = (Badge) bundle.getSerializable(getResources().getString(R.string.badges));
        badgeTitle.setText(badge.getName());
        String imageUrl = badge.getImageUrl();
        // If the load throws IllegalArgumentException, the error is logged and the image stays
        // empty, but the title and description are still filled.
        try {
            PicassoProvider.getPicasso(hostActivity).load(imageUrl)
                    .fit()
                    .centerInside()
                    .into(badgeImage);
        } catch (IllegalArgumentException e) {
            Logger.error("Image URL is null", e);
        }
        // The description is stored as HTML and converted to styled text before display.
        badgeDescription.setText(HtmlUtils.fromHtml(badge.getDescription()));

        return view;
    }
}
