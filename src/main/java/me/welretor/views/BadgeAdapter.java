/*
 * Fills a grid of badges, one row layout per badge, with its name, its description and an image
 * loaded by Picasso. Rows are recycled, so every call resets the image and the opacity that an
 * earlier badge may have left on the view.
 */
package me.welretor.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.Badge;
import me.welretor.util.Logger;
import me.welretor.util.PicassoProvider;

/**
 * Grid adapter of badges: an earned (enabled) badge shows its image, one not yet earned its
 * disabled image at half opacity.
 */
public class BadgeAdapter extends BaseAdapter {

    private final Context context;
    private final List<Badge> badges;

    public BadgeAdapter(Context context, List<Badge> badges) {
        this.context = context;
        this.badges = badges;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid shows no rows.
        return badges == null ? 0 : badges.size();
    }

    @Override
    public Object getItem(int position) {
        return badges.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids change whenever the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled view is reused as is; the layout is inflated only when there is none.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.badge_list_item, parent, false);
        }
        Badge badge = badges.get(position);
        ImageView imageView = view.findViewById(R.id.badge_item_image);
        TextView nameText = view.findViewById(R.id.badge_item_name);
        TextView descriptionText = view.findViewById(R.id.badge_item_description);

        nameText.setText(badge.getName());
        descriptionText.setText(badge.getDescription());
        String imageUrl = badge.enabled ? badge.getImageUrl() : badge.getDisabledImageUrl();
        // Cancelling the load still pending on a recycled view keeps the previous badge's image
        // from landing here. Clearing the drawable keeps that image from showing while the new one
        // loads.
        PicassoProvider.getPicasso(context).cancelRequest(imageView);
        imageView.setImageDrawable(null);
        try {
            // Picasso rejects a blank path with IllegalArgumentException; the catch leaves the
            // image empty and only logs the error.
            PicassoProvider.getPicasso(context).load(imageUrl).fit().centerInside().into(imageView);
        } catch (IllegalArgumentException e) {
            Logger.error("Badge image URL is blank", e);
        }
        // Alpha is set on the whole row, so the name and description dim too. It is set on every
        // call because a recycled view keeps the last value.
        view.setAlpha(badge.enabled ? 1f : .5f);
        return view;
    }
}
