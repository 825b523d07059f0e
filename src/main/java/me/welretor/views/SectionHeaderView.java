/*
 * Builds the section in code: a title at the top that stays hidden until setTitle gets non-null
 * text, then one horizontal row per map entry, added below any rows already there. Each row's
 * listener is set on the row itself, so the view handed to the listener is the row.
 */
package me.welretor.views;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.Map;

import me.welretor.kcwmh.walmartevents.R;
import me.welretor.ui.util.UiUtils;

/**
 * A titled section of action rows, each an icon and a label; a tap on a row runs its listener with
 * the row as the view, whose label is the TextView R.id.textView.
 */
public class SectionHeaderView extends LinearLayout {

    private final TextView titleView;

    public SectionHeaderView(FragmentActivity activity) {
        super(activity);
        setOrientation(VERTICAL);
        int pad = UiUtils.dpToPx(16, activity);

        titleView = new TextView(activity);
        titleView.setAllCaps(true);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        titleView.setTextColor(Color.GRAY);
        titleView.setPadding(pad, pad, pad, UiUtils.dpToPx(8, activity));
        // Hidden at first so that a section without a title takes no space.
        titleView.setVisibility(GONE);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTitle(String title) {
        titleView.setText(title);
        // Only null hides the title; an empty string still shows the padded, empty title.
        titleView.setVisibility(title == null ? GONE : VISIBLE);
    }

    /**
     * Adds one row per entry, in the map's order.
     */
    public void addButtons(Map<TitledIcon, OnClickListener> buttons) {
        // Each call adds rows after the existing ones, so passing the same map twice adds its rows
        // twice.
        int pad = UiUtils.dpToPx(16, getContext());
        int iconSize = UiUtils.dpToPx(24, getContext());
        for (Map.Entry<TitledIcon, OnClickListener> entry : buttons.entrySet()) {
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(pad, UiUtils.dpToPx(12, getContext()), pad, UiUtils.dpToPx(12, getContext()));
            row.setMinimumHeight(UiUtils.dpToPx(48, getContext()));

            ImageView icon = new ImageView(getContext());
            icon.setImageResource(entry.getKey().getIconRes());
            LayoutParams iconParams = new LayoutParams(iconSize, iconSize);
            iconParams.setMarginEnd(pad);
            row.addView(icon, iconParams);

            TextView label = new TextView(getContext());
            // Every label in the section has this same id, so a listener finds the label with
            // row.findViewById rather than searching the section.
            label.setId(R.id.textView);
            label.setText(entry.getKey().getTitle());
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            // Zero width with weight 1 gives the label all the space left after the icon and its
            // margin.
            row.addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

            row.setOnClickListener(entry.getValue());
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }
}
