/*
 * Builds a signpost DefaultOAuthConsumer, which signs HttpURLConnection requests, from a fixed
 * consumer key and secret plus a token chosen by the AuthType. Each createConsumer call reads the
 * stored user data again, so a change in AppPreferences appears in the next consumer.
 */
package me.welretor.api.callback;

import me.welretor.AppPreferences;
import me.welretor.WelreTorApplication;
import me.welretor.api.AuthType;
import me.welretor.model.UserProfile2;

public class OAuthConsumerFactory {
    private AuthType authType;
    private String consumerKey;
    private String consumerSecret;

    public OAuthConsumerFactory(AuthType authType, String consumerKey, String consumerSecret) {
        this.authType = authType;
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
    }

    public oauth.signpost.OAuthConsumer createConsumer() {

        oauth.signpost.OAuthConsumer consumer = new oauth.signpost.basic.DefaultOAuthConsumer(consumerKey, consumerSecret);

        // IDENTITY matches no case and gets a consumer with no token.
        switch (authType) {
            // Uses the user id and password token stored in AppPreferences. With no stored id, the
            // token is left out and only the consumer key signs.
            case USER_PASSWORD_TOKEN:
                String secretTokenId = AppPreferences.getUserId(WelreTorApplication.getInstance());
                String secretTokenKey = AppPreferences.getPasswordToken(WelreTorApplication.getInstance());

                if (secretTokenId != null) {
                    consumer.setTokenWithSecret(secretTokenId, secretTokenKey);
                }
                break;
            // Same token source as the global case in SignedUrlBuilder: the global user's id and
            // password token.
            case GLOBAL_USER_PASSWORD_TOKEN:
                UserProfile2 user = AppPreferences.getGlobalUser(WelreTorApplication.getInstance());
                if (user != null) {
                    consumer.setTokenWithSecret(user.getId(), user.getPasswordToken());
                }
                break;
        }

        return consumer;
    }
}
