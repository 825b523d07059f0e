/*
 * Sends Volley requests over HttpURLConnection with the OAuth signature carried in the query
 * string. executeRequest stores the request description and HTTP method in thread-locals, and
 * HurlStack then calls createConnection on the same thread, which reads them back.
 * createConnection adds fixed parameters and the session's application id, signs a throwaway
 * connection, and opens the real one to a URL rebuilt from the signature and the signed
 * parameters.
 */
package me.welretor.api.callback;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HttpResponse;
import com.android.volley.toolbox.HurlStack;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import me.welretor.WelreTorApplication;
import me.welretor.SessionHolder;
import me.welretor.logging.SentryLogger;
import me.welretor.util.Logger;
import oauth.signpost.http.HttpParameters;
import oauth.signpost.http.HttpRequest;

public class OAuthHttpStack extends HurlStack {

    private final String consumerKey;
    private final String consumerSecret;

    /**
     * Per-request state, kept per dispatcher thread: executeRequest and the createConnection it
     * calls run on the same thread, so concurrent dispatchers sharing one stack don't mix them.
     */
    private final ThreadLocal<me.welretor.api.impl.request.ApiRequest> requestConfig = new ThreadLocal<>();
    private final ThreadLocal<String> httpMethod = new ThreadLocal<>();

    public OAuthHttpStack(String key, String secret) {
        this.consumerKey = key;
        this.consumerSecret = secret;


    }

    @Override
    public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException, AuthFailureError {

        // Must be set before super.executeRequest, because createConnection reads it back on this
        // thread.
        requestConfig.set(((ApiRequest) request).getRequestConfig());

        // Methods other than these four keep the method of this thread's previous request.
        if (request.getMethod() == Request.Method.POST) {
            httpMethod.set("POST");
        } else if (request.getMethod() == Request.Method.GET) {
            httpMethod.set("GET");
        } else if (request.getMethod() == Request.Method.DELETE) {
            httpMethod.set("DELETE");
        } else if (request.getMethod() == Request.Method.PUT) {
            httpMethod.set("PUT");
        }

        return super.executeRequest(request, additionalHeaders);
    }

    @Override
    protected synchronized HttpURLConnection createConnection(URL url) throws IOException {

        // A new consumer for each connection, so the token reflects the stored user at signing
        // time, chosen by the request's AuthType.
        oauth.signpost.OAuthConsumer consumer = new OAuthConsumerFactory(requestConfig.get().authType, consumerKey, consumerSecret).createConsumer();

        // Appended as text starting with '&', which forms query parameters only when the request
        // URL already contains a '?'.
        String authBypass = "&authbypasstoken=true";

        //Bundle only account
        authBypass += "&isbundlecredentials=1";

        //Tack the event ID on
        SessionHolder sessionHolder = SessionHolder.getInstance(WelreTorApplication.getInstance());
        // Needs a current session. A blank application id simply leaves out the applicationid
        // parameter.
        String eventId = sessionHolder.getSession().getApplicationId();

        if (org.apache.commons.lang3.StringUtils.isNotBlank(eventId)) {
            authBypass += "&applicationid=" + eventId;
        }

        try {
            //Capture the signature so it can be moved into the query string of the final url
            final StringBuilder query = new StringBuilder("?");
            consumer.setSigningStrategy(new oauth.signpost.signature.AuthorizationHeaderSigningStrategy() {
                @Override
                public String writeSignature(String loadedAuthorization, HttpRequest request, HttpParameters oAuthParams) {
                    try {
                        query.append("oauth_signature=").append(URLEncoder.encode(loadedAuthorization, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        throw new RuntimeException(e);
                    }
                    return super.writeSignature(loadedAuthorization, request, oAuthParams);
                }
            });

            URL authUrl = new URL(url.toString() + authBypass);

            // Opened only so the consumer can sign it and never connected. Its method takes part
            // in the signature.
            HttpURLConnection request = (HttpURLConnection) authUrl.openConnection();
            request.setRequestMethod(httpMethod.get());
            request.setRequestProperty("Accept", "application/json");
            request.setDoOutput(true);

            consumer.sign(request);
            // Each parameter the consumer reports is appended as "&name=value" after the captured
            // signature, giving "?oauth_signature=...&...".
            HttpParameters oauthParms = consumer.getRequestParameters();

            if (oauthParms != null) {
                for (String key : oauthParms.keySet()) {
                    String value = oauthParms.getAsQueryString(key);

                    query.append("&");
                    query.append(value);
                }
            }

            // Everything after the first '?' of the original URL is dropped. The query sent
            // consists only of the captured signature and the parameters appended above.
            url = new URL(url.toString().split("\\?")[0] + query.toString());
            // Logs only the part before '?', so the signature and parameters stay out of the log.
            Logger.debug("DD", " signed url " + url.toString().split("\\?")[0]);

            // The connection Volley actually uses, with 15-second read and connect timeouts.
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestMethod(httpMethod.get());
            connection.setReadTimeout(15000);
            connection.setConnectTimeout(15000);
            return connection;

        } catch (oauth.signpost.exception.OAuthMessageSignerException e) {
            // On a signing failure, the exception is reported through SentryLogger and printed,
            // and null is returned in place of a connection.
            SentryLogger.reportException(new Exception("[OAuthStack] error creating HttpURLConnection", e));
            e.printStackTrace();
        } catch (oauth.signpost.exception.OAuthExpectationFailedException e) {
            SentryLogger.reportException(new Exception("[OAuthStack] error creating HttpURLConnection", e));
            e.printStackTrace();
        } catch (oauth.signpost.exception.OAuthCommunicationException e) {
            SentryLogger.reportException(new Exception("[OAuthStack] error creating HttpURLConnection", e));
            e.printStackTrace();
        }

        return null;
    }
}
