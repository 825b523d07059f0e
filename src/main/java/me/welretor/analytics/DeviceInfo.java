/*
 * Builds a snapshot of the device and app build as a Gson-serializable record, with each field
 * written under the JSON key in its SerializedName annotation. The constructor fills every field
 * once, from app preferences, the Build constants and the app version name. isComplete lets a
 * caller check that no field came back blank before the record is used.
 */
package me.welretor.analytics;

import android.content.Context;
import android.os.Build;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import me.welretor.AppPreferences;
import me.welretor.image.ImageUtils;

public class DeviceInfo implements Serializable {

    @SerializedName("DeviceId")
    String deviceId;
    @SerializedName("DeviceType")
    String deviceType;
    @SerializedName("DeviceOSVersion")
    String deviceOsVersion;
    @SerializedName("BinaryVersion")
    String binaryVersion;
    @SerializedName("MMMInfo")
    String mmmInfo;

    /**
     * Values are read only here. A preference or version change after construction does not show
     * up in an existing instance.
     */
    protected DeviceInfo(Context context) {
        deviceId = AppPreferences.getUuid(context);
        deviceType = "android";
        deviceOsVersion = Build.VERSION.RELEASE;
        binaryVersion = ImageUtils.getAppVersionName(context);
        // Joins three Build values with commas into one string, for example "a,b,c". A null piece
        // would be appended as the text null, which still passes isNotBlank.
        mmmInfo = Build.PRODUCT + "," + Build.MODEL + "," + Build.MANUFACTURER;
    }



    /**
     * Debug text only. Its labels are not the JSON keys, for example deviceOSVersion here against
     * DeviceOSVersion in the annotation.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Device{");
        sb.append("deviceId='").append(deviceId).append('\'');
        sb.append(", deviceType='").append(deviceType).append('\'');
        sb.append(", deviceOSVersion='").append(deviceOsVersion).append('\'');
        sb.append(", binaryVersion='").append(binaryVersion).append('\'');
        sb.append(", MMMInfo='").append(mmmInfo).append('\'');
        sb.append('}');
        return sb.toString();
    }

    /**
     * True only when all five fields pass the same StringUtils.isNotBlank check; one failing field makes the whole
     * record incomplete.
     */
    protected boolean isComplete() {
        return org.apache.commons.lang3.StringUtils.isNotBlank(deviceId)
                && org.apache.commons.lang3.StringUtils.isNotBlank(deviceType)
                && org.apache.commons.lang3.StringUtils.isNotBlank(deviceOsVersion)
                && org.apache.commons.lang3.StringUtils.isNotBlank(binaryVersion)
                && org.apache.commons.lang3.StringUtils.isNotBlank(mmmInfo);
    }
}
