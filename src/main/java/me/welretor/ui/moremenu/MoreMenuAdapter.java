/*
 * Feeds the more-menu list: a profile card at the top, one row per TabConfig, and a footer with
 * settings and about entries. getItemViewType and bindMenuView map positions the same way: with
 * three items, position 0 is the profile card, 1 to 3 show items 0 to 2, and 4 is the footer. Row
 * clicks either call the item's tab listener or launch the profile, settings or about screen and
 * send analytics. Icons load asynchronously through Picasso, and badge views reflect each item's
 * badge count.
 */
package me.welretor.ui.moremenu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.List;

import me.welretor.AppPreferences;
import me.welretor.WelreTorApplication;
import me.welretor.activity.TabFragmentActivity;
import me.welretor.analytics.MetricBuilder;
import me.welretor.bottombar.TabConfig;
import me.welretor.bottombar.TabConfig.IconType;
import me.welretor.db.provider.UsersTable;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.UserProfile;
import me.welretor.ui.DDPreferencesFragmentActivity;
import me.welretor.ui.MicroAppItem;
import me.welretor.ui.phone.UrlFragmentActivity;
import me.welretor.ui.user.profilev2.ProfileV2Fragment;
import me.welretor.ui.util.MoreMenuViewHolder;
import me.welretor.ui.util.UiUtils;
import me.welretor.util.Logger;
import me.welretor.util.PicassoProvider;
import me.welretor.util.SocialAnalytics;
import me.welretor.views.CircularPersonView;

import org.apache.commons.lang3.StringUtils;

public class MoreMenuAdapter extends RecyclerView.Adapter {

    private List<TabConfig> items;
    /**
     * Cached size of items that setItems keeps in step. Position mapping and getItemCount depend
     * on it, so the list must not change behind the adapter's back.
     */
    private int itemCount;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Brand color used to tint downloaded icons of type DD_ICON.
     */
    private int themeColor;

    public MoreMenuAdapter(List<TabConfig> items, Context context) {
        this.items = items;
        this.itemCount = items.size();
        this.context = context;
        themeColor = UiUtils.getBrandColor(this.context);
    }

    /**
     * Does not notify; the caller must call a notify method afterwards.
     */
    public void setItems(List<TabConfig> items) {
        this.items = items;
        this.itemCount = items.size();
    }

    public void openProfile(Context toolbarContext) {
        String title = toolbarContext.getString(R.string.manage_your_profile);
        // Marking the profile viewed and rebinding row 0 hides the dot on the profile card, since
        // bindMenuView shows it only while the profile has not been viewed.
        AppPreferences.setProfileViewed(toolbarContext, true);
        notifyItemChanged(0);
        MicroAppItem microAppItem = new MicroAppItem(null, title, title, MicroAppItem.LaunchType.FRAGMENT);
        // The profile screen receives the current user's row URI in the users table as its "ARGS"
        // argument.
        microAppItem.addArgument("ARGS",
                UsersTable.byIdUri(String.valueOf(
                        WelreTorApplication.getCurrentUser(toolbarContext).getUserId())).toString());
        microAppItem.addArgument("TITLE", title);
        microAppItem.setFragmentClass(ProfileV2Fragment.class);
        // Started with the adapter's own context rather than the toolbar context passed in.
        context.startActivity(TabFragmentActivity.createIntent(context, microAppItem));
    }

    public void openAbout(Context toolbarContext) {
        Intent aboutIntent = UrlFragmentActivity.newIntent(context, toolbarContext.getString(R.string.about_this_app_url));
        context.startActivity(aboutIntent);
    }

    public void openSettings(Context toolbarContext) {
        String title = toolbarContext.getString(R.string.settings);
        MicroAppItem item = new MicroAppItem(null, title, title, MicroAppItem.LaunchType.ACTIVITY);
        item.addArgument("TITLE", title);
        item.setFragmentClass(DDPreferencesFragmentActivity.class);
        context.startActivity(item.createIntent(context));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindMenuView((MoreMenuViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public MoreMenuViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // Created once from the adapter's context. bindMenuView also takes its context from it,
        // which works because RecyclerView creates a holder before binding it.
        if (inflater == null)
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup view = null;
        // View types are the 1, 2 and 3 returned by getItemViewType; any other value leaves view
        // null.
        switch (viewType) {
            case 1:
                view = (ViewGroup) inflater.inflate(R.layout.more_menu_profile, parent, false);
                break;
            case 2:
                view = (ViewGroup) inflater.inflate(R.layout.menu_section, parent, false);
                break;
            case 3:
                view = (ViewGroup) inflater.inflate(R.layout.footer_item, parent, false);
                break;
        }
        return new MoreMenuViewHolder(view);
    }

    public void bindMenuView(MoreMenuViewHolder holder, int position) {
        Context context = inflater.getContext();
        if (position == 0) {
            UserProfile userProfile = AppPreferences.getCurrentUser(context);
            CircularPersonView personView = (CircularPersonView) holder.findView(R.id.menu_image);
            personView.bindUser(userProfile, 1, "moreButtonMenu");
            ImageView badge = holder.findImageView(R.id.badge_view_circle);
            // The dot appears only for a non-empty profile that has not been opened from here yet.
            if (!userProfile.isProfileEmpty() && !AppPreferences.hasViewedProfile(context))
                badge.setVisibility(View.VISIBLE);
            else
                badge.setVisibility(View.GONE);
            holder.setText(R.id.badge_item_name, userProfile.getName());
            holder.setText(R.id.badge_item_description, context.getString(R.string.manage_your_profile));
            holder.setOnClickListener(R.id.profile_card, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    trackProfileClick();
                    openProfile(context);
                }
            });
        } else if (position < itemCount + 1) {
            final TabConfig item = items.get(position - 1);
            holder.setText(R.id.menu_title, item.getTitle());

            ImageView imageView = holder.findImageView(R.id.menu_image);
            // A nonzero count, positive or negative, goes to showBadge. Zero hides both badge
            // views, which also clears a recycled row.
            if (item.getBadgeCount() != 0) showBadge(item, holder.itemView);
            else hideBadges(holder.itemView);


            if (StringUtils.isNotBlank(item.getIconUrl())) {
                ImageLoadCallback callback = new ImageLoadCallback(imageView, item.getIconType());
                // Picasso keeps its Target only weakly, so storing the callback as a tag on the
                // image keeps it alive until the bitmap arrives.
                imageView.setTag(R.id.menu_image, callback);
                PicassoProvider.getPicasso(context).load(Uri.parse(item.getIconUrl())).into(callback);
            }
            holder.setOnClickListener(R.id.menu_section, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item.getListener().onTabSelected();
                }
            });
        } else {
            holder.setTextResource(R.id.app_features, R.string.settings);
            holder.setOnClickListener(R.id.app_features, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    trackSettingsClick();
                    openSettings(context);
                }
            });
            //Hide 'About this app' view when the app is configured to hide it
            if (AppPreferences.isHideApp(context)) {
                holder.setVisibility(R.id.about, View.GONE);
            } else {
                holder.setVisibility(R.id.about, View.VISIBLE);
                holder.setTextResource(R.id.about, R.string.app_by_welretor);
                holder.setOnClickListener(R.id.about, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        trackAboutClick();
                        openAbout(context);
                    }
                });
            }
        }
    }

    private static void tintIcon(Drawable d, int color, IconType iconType) {
        // Only DD_ICON icons get the brand tint; other icon types keep their downloaded colors.
        if (d != null && iconType == IconType.DD_ICON) {
            DrawableCompat.setTint(DrawableCompat.wrap(d), color);
        }
    }

    private void trackSettingsClick() {
        MetricBuilder builder = MetricBuilder.forMetricAndIdentifier("action", "settingsOption")
                .withProperty("View", (Object) "moreButtonMenu");
        builder.send();
    }

    private void trackAboutClick() {
        MetricBuilder builder = MetricBuilder.forMetricAndIdentifier("action", "menuItem")
                .withProperty("View", (Object) "moreButtonMenu")
                .withProperty("Url", (Object) context.getString(R.string.about_this_app_url));
        builder.send();
    }

    private void trackProfileClick() {
        SocialAnalytics.logProfileButtonClick("moreButtonMenu", WelreTorApplication.getCurrentUser(context).getUserId());
    }


    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 1;
        } else if (position < itemCount + 1) {
            return 2;
        } else {
            return 3;
        }
    }

    @Override
    public int getItemCount() {
        // Two extra rows: the profile card and the footer.
        return itemCount + 2;
    }

    /**
     * Picasso target for one menu icon. On success it sets the bitmap and tints it; on failure it
     * only logs, leaving the previous image in place.
     */
    class ImageLoadCallback implements Target {
        private ImageView imageView;
        private IconType iconType;

        public ImageLoadCallback(ImageView imageView, IconType iconType) {
            this.imageView = imageView;
            this.iconType = iconType;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            this.imageView.setImageBitmap(bitmap);
            tintIcon(this.imageView.getDrawable(), themeColor, iconType);
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            Logger.error("Failed to download more menu image ");
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    }

    private void showBadge(TabConfig item, View itemView) {
        TextView badge = itemView.findViewById(R.id.badge_view);
        ImageView circle = itemView.findViewById(R.id.badge_view_circle);
        // Positive counts show a number. Counts above 99 show the ninety_nine_plus string in a
        // badge widened to 24 by 16 dp and aligned to the icon's top. Negative counts show only
        // the plain dot, so -1 shows the circle without text.
        if (item.getBadgeCount() > 0) {
            badge.setVisibility(View.VISIBLE);
            if (item.getBadgeCount() > 99) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(UiUtils.dpToPx(24, context), UiUtils.dpToPx(16, context));
                params.addRule(RelativeLayout.ALIGN_TOP, R.id.menu_image);
                badge.setLayoutParams(params);
                badge.setText(R.string.ninety_nine_plus);
            } else {
                badge.setText("" + item.getBadgeCount());
            }
        } else {
            circle.setVisibility(View.VISIBLE);
        }

    }

    private void hideBadges(View view) {
        TextView badge = view.findViewById(R.id.badge_view);
        ImageView circle = view.findViewById(R.id.badge_view_circle);
        // Null checks allow rows whose layout lacks either badge view.
        if (badge != null && badge.getVisibility() == View.VISIBLE) {
            badge.setVisibility(View.GONE);
        }
        if (circle != null && circle.getVisibility() == View.VISIBLE) {
            circle.setVisibility(View.GONE);
        }

    }
}
