/*
 * Shows a bell icon or a capped unread count, and opens the notifications screen when tapped. init
 * inflates the layout and sets the click handler once. setCount then stores the count and
 * analytics name and redraws. Each redraw with a nonzero count sends an impression metric.
 */
package me.welretor.ui.user.profilev2;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.welretor.analytics.MetricBuilder;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.notifications.NotificationFragmentActivity;

/**
 * Simple button with a notification number on top of either the notification icon, or some number presented on the icon
 */

public class NotificationCountButton extends LinearLayout {

    private Context context;
    private TextView countText;
    private ImageView bellImage;
    private String analyticsName;
    /**
     * Read both when drawing and at click time, so a tap always passes the latest count given to
     * setCount.
     */
    private int count = 0;

    public NotificationCountButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public NotificationCountButton(Context context) {
        this(context, null, 0);
    }

    public NotificationCountButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setCount(int count, String analyticsName) {
        this.count = count;
        // analyticsName stays null until the first setCount, and the tap metric sends whatever it
        // holds.
        this.analyticsName = analyticsName;
        refreshDisplay();
    }


    private void init(Context context) {
        this.context = context;
        this.setOrientation(VERTICAL);
        // Inflating with attachToRoot true places the layout's views inside this LinearLayout,
        // which is why findViewById on this works right after.
        LayoutInflater.from(getContext()).inflate(R.layout.notification_count_button, this, true);
        countText = findViewById(R.id.notification_count_count);
        bellImage = findViewById(R.id.notification_count_imageview);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = NotificationFragmentActivity.newIntent(NotificationCountButton.this.context, count);
                NotificationCountButton.this.context.startActivity(intent);
                trackTap();
            }
        });

        // With the initial count of 0 this shows only the bell and sends no impression.
        refreshDisplay();
    }

    private void refreshDisplay() {
        if (count == 0) {
            bellImage.setVisibility(View.VISIBLE);
            countText.setVisibility(View.GONE);
            countText.setText(null);
        } else {
            // For example, 150 is shown as "99+" with the text set to 14 dip, while 42 is shown as
            // "42".
            if (count > 99) {
                countText.setText("99+");
                countText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            } else {
                countText.setText("" + count);
            }

            bellImage.setVisibility(View.GONE);
            countText.setVisibility(View.VISIBLE);
            // Sent on every redraw with a nonzero count, so repeated setCount calls send repeated
            // impressions.
            trackImpression();
        }
    }

    private void trackTap() {
        MetricBuilder.create()
                .withMetricType("action")
                .withProperty("View", analyticsName)
                .withProperty("Count", count)
                .withIdentifier("notificationsButton")
                .send();
    }

    private void trackImpression() {
        MetricBuilder.create()
                .withMetricType("impression")
                .withIdentifier("notificationBell")
                .withProperty("Count", count)
                .send();
    }
}
