package me.welretor.model;

/**
 * Credentials the server hands out for the app, read from the same Password field as Credentials.
 */
public class AppCredentials extends Credentials {
}
