/*
 * Names who a metric belongs to. It uses the global user id when preferences report a user id, and
 * the anonymous id otherwise. The constructor assigns exactly one of the two fields, and hasUserId
 * checks that the assigned one is not blank.
 */
package me.welretor.analytics;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import me.welretor.AppPreferences;

public class MetricUser implements Serializable {
    @SerializedName("GlobalUserId")
    private String globalUserId;
    @SerializedName("AnonymousId")
    private String anonymousId;

    /**
     * The choice is made once. If a user id appears in preferences later, an existing instance
     * still carries only the anonymous id, and globalUserId stays null.
     */
    protected MetricUser(Context context) {
        if (AppPreferences.hasUserId(context)) {
            globalUserId = AppPreferences.getGlobalUser(context).getId();
        } else {
            anonymousId = AppPreferences.getAnonymousId(context);
        }
    }



    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("MetricUser{");
        sb.append("globalUserId='").append(globalUserId).append('\'');
        sb.append(", anonymousId='").append(anonymousId).append('\'');
        sb.append('}');
        return sb.toString();
    }

    /**
     * True when either id passes StringUtils.isNotBlank.
     */
    protected boolean hasUserId() {
        return org.apache.commons.lang3.StringUtils.isNotBlank(anonymousId) || org.apache.commons.lang3.StringUtils.isNotBlank(globalUserId);
    }

}
