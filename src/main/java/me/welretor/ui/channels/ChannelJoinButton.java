package me.welretor.ui.channels;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import javax.inject.Inject;

import me.welretor.WelreTorApplication;
import me.welretor.analytics.MetricBuilder;
import me.welretor.cache.channel.ChannelCacheManager;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.ui.util.UiUtils;
import me.welretor.util.Logger;

import org.apache.commons.lang3.StringUtils;

/**
 * Join button of the compose bar of a topic or session room the user has not joined. A tap joins
 * the room through the channel cache and shows a spinner until the screen hears the result
 * (UserSyncData.SyncCount) and calls hideLoading.
 */
public class ChannelJoinButton extends FrameLayout {

    @Inject
    ChannelCacheManager cacheManager;

    private final TextView label;
    private final ProgressBar progress;
    private String roomId;
    private String metricType;
    private String itemId;

    public ChannelJoinButton(Context context) {
        this(context, null);
    }

    public ChannelJoinButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        label = new TextView(context);
        label.setText(R.string.join);
        label.setGravity(Gravity.CENTER);
        label.setTextColor(UiUtils.getActionBarColor(context));
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        progress = new ProgressBar(context);
        progress.setIndeterminate(true);
        progress.setVisibility(View.GONE);
        addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        WelreTorApplication.getInstance().getConfiguration().inject(this);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                join();
            }
        });
    }

    /**
     * The room a tap joins; metricType is the Type sent with the tap metric.
     */
    public void setup(String roomId, String metricType) {
        this.roomId = roomId;
        this.metricType = metricType;
    }

    /**
     * The session the room belongs to, sent with the tap metric when set.
     */
    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void showLoading() {
        // INVISIBLE rather than GONE keeps the label's size, so the button does not shrink around
        // the spinner.
        label.setVisibility(View.INVISIBLE);
        progress.setVisibility(View.VISIBLE);
        // A disabled view gets no clicks, so a second tap cannot join again while loading.
        setEnabled(false);
    }

    public void hideLoading() {
        progress.setVisibility(View.GONE);
        label.setVisibility(View.VISIBLE);
        setEnabled(true);
    }

    /**
     * The room id must be numeric; a tap before setup, or on a non-numeric id, is logged and
     * ignored.
     */
    private void join() {
        try {
            // The id is parsed before showLoading, so a null or non-numeric id never leaves the
            // spinner on with the button disabled.
            int channelId = Integer.parseInt(roomId);
            showLoading();
            cacheManager.loadRoom(channelId);
            MetricBuilder metric = MetricBuilder.create()
                    .withMetricType("action")
                    .withIdentifier("chatButton")
                    .withProperty("ChannelId", channelId)
                    .withProperty("Type", (Object) metricType);
            // A null or empty item id is left out of the metric.
            if (StringUtils.isNotEmpty(itemId)) {
                metric.withProperty("ItemId", (Object) itemId);
            }
            metric.send();
        } catch (NumberFormatException e) {
            Logger.error(e.getMessage(), e);
        }
    }
}
