/*
 * Request body that registers a device by its id, serialized under the keys "DeviceId" and
 * "TypeId".
 */
package me.welretor.api.model.v2.request;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DeviceRegistration implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("DeviceId")
    private String deviceId;

    /**
     * This defaults to 3 and has no setter, so every registration carries TypeId 3.
     */
    @SerializedName("TypeId")
    private int typeId = 3;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
