/*
 * A switch that turns notifications on or off for one room, keyed by the id passed to setRoomId.
 * Each setChecked call made while the switch is visible retints the track and thumb. When the
 * switch is visible and has a room id, the new state is also written through ChannelPreferences
 * and reported as an action metric, so setRoomId has to run before any state change that should be
 * persisted.
 */
package me.welretor.ui.channels;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.Switch;

import me.welretor.ChannelPreferences;
import me.welretor.analytics.MetricBuilder;
import me.welretor.ui.util.UiUtils;
import me.welretor.util.ColorFilterUtils;
import me.welretor.util.Logger;

import org.apache.commons.lang3.StringUtils;

public class CustomTopicNotificationSwitch extends Switch {

    /**
     * Room id as a string; it must parse as an int for the metric to be sent, since trackToggle
     * converts it with Integer.parseInt.
     */
    private String roomId;

    public CustomTopicNotificationSwitch(Context context) {
        super(context);
    }

    public CustomTopicNotificationSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTopicNotificationSwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    @Override
    public void setChecked(boolean isChecked) {
        super.setChecked(isChecked);
        tintTracks(isChecked);
        // Calls while hidden change only the checked state, and calls before setRoomId only
        // retint, so setting an initial value early neither overwrites the stored preference nor
        // emits a metric.
        if (getVisibility() == VISIBLE && StringUtils.isNotEmpty(roomId)) {
            ChannelPreferences.setShowNotification(getContext(), roomId, isChecked);
            trackToggle(isChecked);
        }
    }

    private void trackToggle(boolean isChecked) {
        try {
            MetricBuilder.create()
                    .withMetricType("action")
                    .withIdentifier("chatButton")
                    .withProperty("ChannelId", Integer.parseInt(roomId))
                    .withProperty("Type", (Object) "notifications")
                    .withProperty("ToggledTo", (Object) (isChecked ? "on" : "off"))
                    .send();
        }
        catch (NumberFormatException e) {
            // A non-numeric room id such as "abc" skips the metric and is only logged; setChecked
            // has already saved the preference by then.
            Logger.error(e.getMessage(), e);
        }
    }

    private void tintTracks(boolean isChecked) {
        if (getVisibility() == VISIBLE) {
            // The thumb always takes the action bar colour, while the track is gray when off and
            // the action bar colour when on. MULTIPLY blends each colour with the drawable's own
            // pixels rather than replacing them.
            int thumbTint = UiUtils.getActionBarColor(getContext());
            int trackTint = Color.GRAY;
            if (isChecked) {
                trackTint = UiUtils.getActionBarColor(getContext());
            }
            try {
                ColorFilterUtils.applyColorFilter(getTrackDrawable(), trackTint, PorterDuff.Mode.MULTIPLY);
                ColorFilterUtils.applyColorFilter(getThumbDrawable(), thumbTint, PorterDuff.Mode.MULTIPLY);
            }
            catch (NullPointerException e) {
                // A NullPointerException from either call is logged, so the checked-state change
                // itself still completes.
                Logger.error(e.toString(), e);
            }
        }
    }
}
