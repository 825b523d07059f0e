/*
 * Appends fixed query parameters and the current session's application id to a URL, then
 * OAuth-signs it with the bundle id and secret as the consumer key. The AuthType picks the token:
 * the one stored by setUserCredentials, the global user from AppPreferences, or none. Credentials
 * must be set before signUrl is called, and the instance keeps them across calls.
 */
package me.welretor.api;

import me.welretor.AppPreferences;
import me.welretor.WelreTorApplication;
import me.welretor.SessionHolder;
import me.welretor.model.UserProfile2;
import me.welretor.util.ClassNames;
import me.welretor.util.Logger;
import oauth.signpost.OAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

public class SignedUrlBuilder {

    private static final String TAG = ClassNames.getClassName(SignedUrlBuilder.class);

    private String userToken;
    private String userSecret;
    private String bundleId;
    private String bundleSecret;

    public void setUserCredentials(String key, String secret){
        this.userToken = key;
        this.userSecret = secret;
    }

    public void setBundleCredentials(String id, String secret){
        this.bundleId = id;
        this.bundleSecret = secret;
    }

    public String signUrl(String url, AuthType authType) {
        try {
            if (url.contains("?")) {
                url = url + "&";
            } else {
                url = url + "?";
            }

            url += "authbypasstoken=true";

            oauth.signpost.OAuthConsumer consumer = new CommonsHttpOAuthConsumer(bundleId, bundleSecret);

            //Bundle only account
            url += "&isbundlecredentials=1";

            //Tack the event ID on
            SessionHolder sessionHolder = SessionHolder.getInstance(WelreTorApplication.getInstance());
            if (sessionHolder != null && sessionHolder.getSession() != null) {
                String eventId = sessionHolder.getSession().getApplicationId();
                if (eventId != null) {
                    url += "&applicationid=" + eventId;
                }
            }

            applyCredentials(consumer, authType);
            // sign(String) returns the URL with the OAuth parameters added. Credentials are
            // applied just before this call so the token takes part in the signature.
            url = consumer.sign(url);

        } catch (oauth.signpost.exception.OAuthMessageSignerException e) {
            Logger.warn(TAG, e.getLocalizedMessage(), e);
        } catch (oauth.signpost.exception.OAuthExpectationFailedException e) {
            Logger.warn(TAG, e.getLocalizedMessage(), e);
        } catch (oauth.signpost.exception.OAuthCommunicationException e) {
            Logger.warn(TAG, e.getLocalizedMessage(), e);
        }

        return url;
    }

    public String signUrl(String url) {
        return signUrl(url, AuthType.GLOBAL_USER_PASSWORD_TOKEN);
    }

    /**
     * IDENTITY has no case, so those URLs are signed with the bundle consumer only. A null user
     * token or an absent global user likewise leaves the token out.
     */
    protected void applyCredentials(OAuthConsumer consumer, AuthType authType) {

        switch (authType) {
            case USER_PASSWORD_TOKEN:
                if (userToken != null) {
                    consumer.setTokenWithSecret(userToken, userSecret);
                }
                break;
            case GLOBAL_USER_PASSWORD_TOKEN:
                UserProfile2 user = AppPreferences.getGlobalUser(WelreTorApplication.getInstance());
                if (user != null) {
                    consumer.setTokenWithSecret(user.getId(), user.getPasswordToken());
                }
                break;
        }

    }

}
