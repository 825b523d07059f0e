/*
 * Renders one tab from a TabConfig: an icon, a title, a number or dot badge and a ripple
 * background, inflated from the tab_item layout. The selected flag decides the icon tint and the
 * title color. select and deselect flip that flag and recolor at once. updateIcon and
 * updateTitleColor reapply colors later, for example when an icon finishes loading from a URL. The
 * selected state uses the color passed in, and the deselected state uses the gray color resources.
 */
package me.welretor.bottombar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class TabView extends FrameLayout {
    private LinearLayout rootLayout;
    private TextView titleView;
    private ImageView iconView;
    private TextView badgeView;
    private ImageView badgeCircleView;
    private TabConfig tabConfig;
    /**
     * Read by updateIcon and updateTitleColor, so colors applied after an asynchronous load match
     * the selection state at that moment.
     */
    private boolean selected;
    private int selectedColor;

    private Context context;

    public LinearLayout getRootLayout() {
        return rootLayout;
    }

    public TabConfig getTabConfig() {
        return tabConfig;
    }

    public TabView(Context context, TabConfig tabConfig, int selectedColor) {
        super(context, null);
        this.context = context;
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the tab_item layout to this FrameLayout, so the
        // returned view is this frame and the lookups below search inside it.
        View view = mInflater.inflate(R.layout.tab_item, this);

        rootLayout = view.findViewById(R.id.tab_item_container);
        titleView = view.findViewById(R.id.tab_title);
        iconView = view.findViewById(R.id.tab_icon);
        badgeView = view.findViewById(R.id.badge_view);
        badgeCircleView = view.findViewById(R.id.badge_view_circle);

        this.tabConfig = tabConfig;
        this.selectedColor = selectedColor;

        // A URL takes precedence over a resource id; with neither, the icon stays empty.
        if (tabConfig.getIconUrl() != null) {
            Picasso.get()
                    .load(Uri.parse(tabConfig.getIconUrl()))
                    .into(iconView, new Callback() {
                        @Override
                        public void onSuccess() {
                            updateIcon();
                        }

                        @Override
                        public void onError(Exception ex) {
                            Log.e("Bottom bar", "Picasso error on loading icons");
                        }
                    });
        } else if (tabConfig.getIconResId() != 0) {
            iconView.setImageResource(tabConfig.getIconResId());
            updateIcon();
        }
        if (tabConfig.getTitle() != null) {
            titleView.setText(tabConfig.getTitle());
            updateTitleColor();
        }

        // Ripple colors need API 21; on older versions the layout's own background remains.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            RippleDrawable rippleDrawable = (RippleDrawable) context.getDrawable(R.drawable.ripple_rectangle_drawable);
            // A single state entry maps the enabled state to selectedColor, so the ripple shows
            // the tab's selected color.
            int[][] states = new int[][]{new int[]{android.R.attr.state_enabled}};
            int[] colors = new int[]{selectedColor};
            ColorStateList colorStateList = new ColorStateList(states, colors);
            rippleDrawable.setColor(colorStateList);
            rootLayout.setBackground(rippleDrawable);
        }
    }

    public void select() {
        titleView.setText(tabConfig.getTitle());
        titleView.setTextColor(selectedColor);
        if (iconView.getDrawable() != null) {
            tintIcon(iconView.getDrawable(), selectedColor);
            iconView.invalidate();
        }
        selected = true;
    }

    public void deselect() {
        titleView.setTextColor(ContextCompat.getColor(context, R.color.gray_icon_text_color));
        if (iconView.getDrawable() != null) {
            tintIcon(iconView.getDrawable(), ContextCompat.getColor(context, R.color.gray_icon_color));
            iconView.invalidate();
        }
        selected = false;
        // Top and bottom padding come from margin_selected; select never changes the padding, so
        // it persists after the tab is selected.
        int padding = context.getResources().getDimensionPixelSize(R.dimen.margin_selected);
        rootLayout.setPadding(0, padding, 0, padding);
    }

    /**
     * A positive count shows the number badge, while zero or a negative count shows the dot badge
     * instead. ToolBar calls this only for non-zero counts, so from there the dot marks negative
     * counts.
     */
    public void setBadgeCount(int count) {
        if (count > 0) {
            badgeView.setVisibility(View.VISIBLE);
            // Counts of 100 or more show the ninety_nine_plus string in a badge sized to the
            // icon's width and margin_unselected's height, pinned to the icon's top-right corner;
            // for example 150 shows that string and 42 shows "42".
            if (count > 99) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        context.getResources().getDimensionPixelSize(R.dimen.icon_view_width),
                        context.getResources().getDimensionPixelSize(R.dimen.margin_unselected));
                params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.tab_icon);
                params.addRule(RelativeLayout.ALIGN_TOP, R.id.tab_icon);
                badgeView.setLayoutParams(params);

                badgeView.setText(R.string.ninety_nine_plus);
            } else {
                badgeView.setText(count + "");
            }
        } else {
            // This branch resizes the icon, not the badge, to a square of icon_view_width.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    context.getResources().getDimensionPixelSize(R.dimen.icon_view_width),
                    context.getResources().getDimensionPixelSize(R.dimen.icon_view_width));
            iconView.setLayoutParams(params);

            badgeView.setVisibility(View.GONE);
            badgeCircleView.setVisibility(View.VISIBLE);
        }
    }

    public TextView getBadgeTextView() {
        return badgeView;
    }

    /**
     * The null checks cover badge views that the inflated layout does not provide.
     */
    public void hideBadges() {
        if (badgeView != null && badgeView.getVisibility() == View.VISIBLE) {
            badgeView.setVisibility(View.GONE);
        }
        if (badgeCircleView != null && badgeCircleView.getVisibility() == View.VISIBLE) {
            badgeCircleView.setVisibility(View.GONE);
        }
    }

    /**
     * Expects the icon drawable to be set; tintIcon ignores a null one.
     */
    private void updateIcon() {
        if (selected) {
            tintIcon(iconView.getDrawable(), selectedColor);
        } else {
            tintIcon(iconView.getDrawable(), ContextCompat.getColor(context, R.color.gray_icon_color));
        }
        iconView.invalidate();
    }

    private void updateTitleColor() {
        if (selected) {
            titleView.setTextColor(selectedColor);
        } else {
            titleView.setTextColor(ContextCompat.getColor(context, R.color.gray_icon_text_color));
        }
        titleView.invalidate();
    }

    /**
     * Tints only DD_ICON icons, wrapping the drawable so the tint is applied through
     * DrawableCompat; other icon types and null drawables are left unchanged, and null is returned
     * for them.
     */
    private Drawable tintIcon(Drawable icon, int color) {
        if (icon != null && tabConfig.getIconType() == TabConfig.IconType.DD_ICON) {
            Drawable wrap = DrawableCompat.wrap(icon);
            DrawableCompat.setTint(wrap, color);
            return wrap;
        }
        return null;
    }

}
