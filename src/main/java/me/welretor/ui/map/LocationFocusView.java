/*
 * Header panel for a selected map booth, showing its label and booth name with a more-info button
 * and a direction button. The direction listener must be set through setOnDirectionClickListener
 * before setData, because setData attaches whatever listener is stored at that moment.
 */
package me.welretor.ui.map;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import me.welretor.kcwmh.walmartevents.R;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.ui.util.UiUtils;

public class LocationFocusView extends RelativeLayout {

    @BindView(R.id.maps_booth_header_name)
    TextView mName;
    @BindView(R.id.maps_booth_header_location)
    TextView mLocation;
    @BindView(R.id.maps_more_info)
    Button mMoreInfoButton;
    @BindView(R.id.maps_direction)
    Button mDirectionButton;
    private OnClickListener directionClickListener;

    public LocationFocusView(Context context) {
        this(context, null /*attr*/);
    }

    public LocationFocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.maps_booth_header, this);
        ButterKnife.bind(this);
        // A single empty state set matches every state, so the button is tinted the action bar
        // color whether pressed, disabled or idle.
        ColorStateList colorStateList = new ColorStateList(new int[][]{new int[]{}},
                new int[]{UiUtils.getActionBarColor(getContext())});
        ViewCompat.setBackgroundTintList(mMoreInfoButton, colorStateList);
        // Keeps the panel itself from consuming touches that miss its buttons.
        setClickable(false);
    }

    public void setData(final MapBooth mapBooth) {
        mName.setText(mapBooth.buildLabel(getContext()));
        mLocation.setText(mapBooth.boothName);

        // These LinearLayout params assume the direction button sits in a LinearLayout. Alone, it
        // wraps its content; beside the more-info button, it takes a 0.5 weight of the width.
        if (!mapBooth.hasEntries()) {
            mMoreInfoButton.setVisibility(GONE);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mDirectionButton.setLayoutParams(layoutParams);
        } else {
            mMoreInfoButton.setVisibility(VISIBLE);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    0.5f);
            mDirectionButton.setLayoutParams(layoutParams);
        }

        mMoreInfoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // One entry opens that item's details by its title; more entries open
                // LocationDetailsActivity with the whole booth.
                if (mapBooth.hasSingleEntry()) {
                    Intent intent = ItemDetailsFragmentActivity.newIntent(mapBooth.items.get(0).title, getContext());
                    getContext().startActivity(intent);
                } else {
                    Intent intent = LocationDetailsActivity.createIntent(getContext(), mapBooth);
                    getContext().startActivity(intent);
                }
            }
        });

        // A null stored listener leaves the button with no click handler.
        mDirectionButton.setOnClickListener(directionClickListener);
    }

    void setDirectionButtonText(String text) {
        mDirectionButton.setText(text);
    }

    void setOnDirectionClickListener(OnClickListener listener) {
        directionClickListener = listener;
    }
}
