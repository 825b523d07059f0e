package me.welretor.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One setting of the app configuration, stored in the config preferences under its lower-cased
 * name.
 */
public class NameValuePair implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * No setters. Gson fills both fields from "Name" and "Value", and either stays null when
     * absent.
     */
    @SerializedName("Name")
    private String name;

    @SerializedName("Value")
    private String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
