/*
 * One name and value pair from JSON, used by AppConfiguration for its Colors array. Both strings
 * are read-only and null when missing.
 */
package me.welretor.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MetadataTag implements Serializable {
    @SerializedName("Name")  private String name;
    @SerializedName("Value") private String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
