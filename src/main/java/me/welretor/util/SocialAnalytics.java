/*
 * Each method builds one action metric with MetricBuilder and sends it at once, with an identifier
 * for the button and a View property for the screen. The methods share no state.
 */
package me.welretor.util;

import android.content.Context;

import me.welretor.analytics.MetricBuilder;
import me.welretor.model.activityfeed.Activity2;

/**
 * Metrics for the social actions: opening a profile, sending a message, liking a feed item.
 */
public final class SocialAnalytics {

    /**
     * The caller names the screen through view; logSendMessageClick always sends "profile"
     * instead.
     */
    public static void logProfileButtonClick(String view, String userId) {
        MetricBuilder.create()
                .withMetricType("action")
                .withIdentifier("profileButton")
                .withProperty("UserId", userId)
                .withProperty("View", view)
                .send();
    }

    public static void logSendMessageClick(String userId) {
        MetricBuilder.create()
                .withMetricType("action")
                .withIdentifier("sendMessageButton")
                .withProperty("UserId", userId)
                .withProperty("View", "profile")
                .send();
    }

    /**
     * context is not used, and activity must not be null. ToggledTo records the new state, "on"
     * when liked is true.
     */
    public static void logLikeToggle(Context context, boolean liked, Activity2 activity) {
        MetricBuilder.create()
                .withMetricType("action")
                .withIdentifier("likeButton")
                .withProperty("ActivityId", activity.getActivityId())
                .withProperty("ToggledTo", liked ? "on" : "off")
                .withProperty("View", "activityFeed")
                .send();
    }
}
