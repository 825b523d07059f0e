/*
 * Holds one string per mobile platform, which Gson reads from the JSON keys "Android" and
 * "IPhone", and compares instances by both values.
 */
package me.welretor.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PlatformValues implements Serializable {

    @SerializedName("Android")
    private String android;
    @SerializedName("IPhone")
    private String iphone;

    public String getAndroid() {
        return android;
    }

    public void setAndroid(String android) {
        this.android = android;
    }

    @Override
    public int hashCode() {
        // Combines the fields as the android hash times 31 plus the iphone hash, with null
        // counting as 0. Two null fields give 0, and equals treats two nulls as a match, so equal
        // objects get equal hashes.
        int result = (android != null ? android.hashCode() : 0) * 31;
        result = result + (iphone != null ? iphone.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final PlatformValues that = (PlatformValues) o;
        if (android != null ? !android.equals(that.android) : that.android != null) return false;
        return iphone != null ? iphone.equals(that.iphone) : that.iphone == null;
    }
}
