// Stand-in for Twitter Kit's com.twitter.sdk.android.core.OAuthSigner (not served), used by
// me.welretor.social.TwitterLogin to sign a tweet request. Builds a real OAuth 1.0a
// (RFC 5849) HMAC-SHA1 Authorization header from the consumer key/secret and the user's token.
package com.twitter.sdk.android.core;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** Signs requests for a user with OAuth 1.0a. */
public class OAuthSigner {

    private static final SecureRandom RANDOM = new SecureRandom();

    private final TwitterAuthConfig authConfig;
    private final TwitterAuthToken authToken;

    public OAuthSigner(TwitterAuthConfig authConfig, TwitterAuthToken authToken) {
        this.authConfig = authConfig;
        this.authToken = authToken;
    }

    /**
     * Returns the "OAuth ..." Authorization header for the request. The query parameters of the
     * url and the given form parameters (may be null) are part of the signature.
     */
    public String getAuthorizationHeader(String method, String url, Map<String, String> postParams) {
        String nonce = Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
        String timestamp = Long.toString(System.currentTimeMillis() / 1000L);
        return authorizationHeader(method, url, postParams, nonce, timestamp);
    }

    String authorizationHeader(String method, String url, Map<String, String> postParams,
                               String nonce, String timestamp) {
        String token = authToken == null ? null : authToken.token;
        String tokenSecret = authToken == null || authToken.secret == null ? "" : authToken.secret;

        List<String[]> oauthParams = new ArrayList<>();
        oauthParams.add(new String[]{"oauth_consumer_key", authConfig.getConsumerKey()});
        oauthParams.add(new String[]{"oauth_nonce", nonce});
        oauthParams.add(new String[]{"oauth_signature_method", "HMAC-SHA1"});
        oauthParams.add(new String[]{"oauth_timestamp", timestamp});
        if (token != null) {
            oauthParams.add(new String[]{"oauth_token", token});
        }
        oauthParams.add(new String[]{"oauth_version", "1.0"});

        URI uri;
        try {
            uri = new URI(url);
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("Bad url: " + url, e);
        }

        // Every parameter is encoded, then the pairs are sorted by name and value.
        List<String> encodedPairs = new ArrayList<>();
        for (String[] param : oauthParams) {
            encodedPairs.add(encode(param[0]) + "=" + encode(param[1]));
        }
        String query = uri.getRawQuery();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                encodedPairs.add(encode(decode(name)) + "=" + encode(decode(value)));
            }
        }
        if (postParams != null) {
            for (Map.Entry<String, String> param : postParams.entrySet()) {
                encodedPairs.add(encode(param.getKey()) + "=" + encode(param.getValue()));
            }
        }
        Collections.sort(encodedPairs);
        StringBuilder normalized = new StringBuilder();
        for (String pair : encodedPairs) {
            if (normalized.length() > 0) {
                normalized.append('&');
            }
            normalized.append(pair);
        }

        String baseString = method.toUpperCase(Locale.ROOT) + "&" + encode(baseUri(uri)) + "&"
                + encode(normalized.toString());
        String key = encode(authConfig.getConsumerSecret()) + "&" + encode(tokenSecret);
        String signature = sign(key, baseString);

        StringBuilder header = new StringBuilder("OAuth ");
        List<String[]> headerParams = new ArrayList<>(oauthParams);
        headerParams.add(2, new String[]{"oauth_signature", signature});
        for (int i = 0; i < headerParams.size(); i++) {
            if (i > 0) {
                header.append(", ");
            }
            header.append(encode(headerParams.get(i)[0])).append("=\"")
                    .append(encode(headerParams.get(i)[1])).append('"');
        }
        return header.toString();
    }

    /** scheme://host[:port]/path, with scheme and host in lower case and default ports left out. */
    private static String baseUri(URI uri) {
        String scheme = uri.getScheme().toLowerCase(Locale.ROOT);
        StringBuilder base = new StringBuilder(scheme).append("://")
                .append(uri.getHost().toLowerCase(Locale.ROOT));
        int port = uri.getPort();
        if (port != -1 && !(port == 80 && "http".equals(scheme)) && !(port == 443 && "https".equals(scheme))) {
            base.append(':').append(port);
        }
        String path = uri.getRawPath();
        base.append(path == null || path.isEmpty() ? "/" : path);
        return base.toString();
    }

    private static String sign(String key, String baseString) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
            byte[] digest = mac.doFinal(baseString.getBytes("UTF-8"));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (GeneralSecurityException | UnsupportedEncodingException e) {
            throw new IllegalStateException("Cannot sign the request", e);
        }
    }

    /** RFC 3986 percent-encoding: everything but A-Z a-z 0-9 - . _ ~ is encoded. */
    static String encode(String value) {
        if (value == null) {
            return "";
        }
        byte[] bytes;
        try {
            bytes = value.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        StringBuilder out = new StringBuilder();
        for (byte b : bytes) {
            int c = b & 0xFF;
            if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')
                    || c == '-' || c == '.' || c == '_' || c == '~') {
                out.append((char) c);
            } else {
                out.append('%').append(Character.toUpperCase(Character.forDigit(c >> 4, 16)))
                        .append(Character.toUpperCase(Character.forDigit(c & 0xF, 16)));
            }
        }
        return out.toString();
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
