package me.welretor.api.auth;

/**
 * A centralized place for holding the identity's credentials.
 */
public interface CredentialStore {

    /**
     * Implementations may return credentials that failed validation, so check the tokens before
     * use.
     */
    Credentials getCredentials();

    void setCredentials(Credentials credentials);

    void saveCredentials(Credentials credentials);

    boolean clearCredentials();
}
