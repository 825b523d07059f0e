/*
 * Request body for one scan, holding the scanned user, the raw scanned data and a creation time
 * string. The nested user serializes as a JSON object whose only key is "Identifier".
 */
package me.welretor.api.model.v2.request;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ScanRecord implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("ScannedUser")
    private ScannedUser scannedUser;

    @SerializedName("ScannedData")
    private String scannedData;

    /**
     * Sent as a plain string, with no date formatting applied here.
     */
    @SerializedName("Created")
    private String created;

    public void setScannedUser(ScannedUser scannedUser) {
        this.scannedUser = scannedUser;
    }

    public void setScannedData(String scannedData) {
        this.scannedData = scannedData;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public static class ScannedUser {
        @SerializedName("Identifier")
        private String identifier;

        public void setIdentifier(String identifier) {
            this.identifier = identifier;
        }
    }
}
