package me.welretor.model;

/**
 * Values used while the server has sent no app settings; they match the defaults of AppSettings.
 */
public class DefaultSettings {

    public static final boolean DEFAULT_ARE_ASSETS_PROXIED = false;

    /**
     * 600 seconds is ten minutes.
     */
    public static final int DEFAULT_SESSION_TIMEOUT_SECONDS = 600;
}
