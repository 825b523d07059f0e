package me.welretor.api.model.v2.services;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import me.welretor.WelreTorApplication;
import me.welretor.api.AuthType;
import me.welretor.api.callback.ApiResponseListener;
import me.welretor.api.auth.Credentials;
import me.welretor.api.auth.AuthRequest;
import me.welretor.api.auth.IdentityCallback;
import me.welretor.api.auth.ResetPasswordResponse;
import me.welretor.api.auth.ResponseParser;
import me.welretor.api.auth.SharedPrefCredentialStore;
import me.welretor.api.impl.json.parsers.BaseJsonParser;
import me.welretor.api.impl.request.ApiRequestBuilder;
import me.welretor.api.impl.request.ApiResponse;
import me.welretor.api.impl.request.BaseApiService;
import me.welretor.api.model.v2.request.DeviceRegistration;
import me.welretor.api.model.v2.request.PasswordResetRequest;
import me.welretor.api.services.StatusCodeError;
import me.welretor.image.ImageUtils;
import me.welretor.model.AppBundle;
import me.welretor.model.EventData;
import me.welretor.model.MeetingsResponse;
import me.welretor.model.LoginInfo;
import me.welretor.model.UserDump;
import me.welretor.model.UserProfile;
import me.welretor.model.UserProfile2;
import me.welretor.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service for authentication, application and data sync requests.
 */
public class AdminV2Service extends BaseApiService {

    /**
     * Authenticates the user.
     *
     * @param username the user's email address
     * @param password the user's password; when blank, client credentials are requested instead
     * @param callback the listener
     */
    public void login(String username, String password, IdentityCallback<Credentials> callback) {
        // All three token grants (password, authorization code, magic link) post to this same
        // "access/tokens" endpoint.
        String url = buildMediaUrl("access/tokens");

        // A blank password switches to the client_credentials grant, and then the username is not
        // sent. Otherwise the password grant sends both username and password.
        AuthRequest.AuthRequestBuilder builder = org.apache.commons.lang3.StringUtils.isBlank(password)
                ? new AuthRequest.AuthRequestBuilder<Credentials>()
                .setListener(callback)
                .setUrl(url)
                .setApiClient(config)
                .setGrantType("client_credentials")
                .setParser(accessTokenParser())
                : new AuthRequest.AuthRequestBuilder<Credentials>()
                .setListener(callback)
                .setUrl(url)
                .setApiClient(config)
                .setGrantType("password")
                .addParam("username", username)
                .setParser(accessTokenParser())
                .addParam("password", password);
        // Building the request is not enough to send it. The conversion call is what hands it to
        // the network layer, and the result goes to the callback.
        builder.build().toVolleyRequest();
    }

    /**
     * Authenticates the attendee using an authorization code.
     *
     * @param code         the token
     * @param redirectUri  the redirect uri
     * @param identityCallback the listener
     */
    public void loginWithAuthCode(String code, String redirectUri, IdentityCallback<Credentials> identityCallback) {
        // Exchanges a code for a token. The redirect URI must be the one used to get the code.
        new AuthRequest.AuthRequestBuilder<Credentials>()
                .setListener(identityCallback)
                .setGrantType("authorization_code")
                .addParam("code", code)
                .addParam("redirect_uri", redirectUri)
                .setParser(accessTokenParser())
                .setUrl(buildMediaUrl("access/tokens"))
                .setApiClient(config)
                .build()
                .toVolleyRequest();
    }

    /**
     * Authenticates a user using a magic link.
     *
     * @param code the code
     * @param clientIdentifier the client id
     * @param identityCallback the callback
     */
    public void loginWithMagicLink(String code, String clientIdentifier, IdentityCallback<Credentials> identityCallback) {
        // Uses the custom "magic_link" grant type, so the client identifier is needed along with
        // the code.
        new AuthRequest.AuthRequestBuilder<Credentials>()
                .setListener(identityCallback)
                .setGrantType("magic_link")
                .addParam("code", code)
                .addParam("client_identifier", clientIdentifier)
                .setParser(accessTokenParser())
                .setUrl(buildMediaUrl("access/tokens"))
                .setApiClient(config)
                .build()
                .toVolleyRequest();
    }

    /**
     * Requests a link for the given username.
     *
     * @param username     the username
     * @param clientToken  the client identifier
     * @param platform     the platform
     * @param callback     the callback
     */
    public void linkIdentity(String username, String clientToken, String platform, IdentityCallback<String> callback) {
        String url = buildMediaUrl("authz/link");
        // No grant type is set. The reply comes back as a plain string.
        new AuthRequest.AuthRequestBuilder<String>()
                .setListener(callback)
                .setUrl(url)
                .setApiClient(config)
                .addParam("username", username)
                .addParam("client_identifier", clientToken)
                .addParam("platform", platform)
                .setParser(stringResponseParser())
                .build()
                .toVolleyRequest();
    }

    /**
     * Sends a request to reset the user's password.
     *
     * @param username the user's email address
     * @param callback the callback
     */
    public void requestPasswordReset(String username, IdentityCallback<ResetPasswordResponse> callback) {
        String url = buildMediaUrl("access/resets");
        try {
            // A JSONException only stops the request and gets logged. The callback is never
            // called, so callers must not wait on it forever.
            JSONObject json = new JSONObject().put("username", username);
            new AuthRequest.AuthRequestBuilder<ResetPasswordResponse>()
                    .setListener(callback)
                    .setUrl(url)
                    .setApiClient(config)
                    .setBody(json.toString())
                    .setParser(resetPasswordParser())
                    .build()
                    .toVolleyRequest();
        } catch (JSONException e) {
            Logger.error(Logger.TAG, e.getMessage(), e);
        }
    }

    /**
     * Sends a request for the currently stored access token.
     *
     * @param callback the callback
     */
    public void refreshAccessToken(IdentityCallback<String> callback) {
        // The token is read from shared preferences when the call runs. If nothing is stored,
        // getCredentials or getAccessToken may fail here.
        SharedPrefCredentialStore store = new SharedPrefCredentialStore(WelreTorApplication.getInstance());
        // The token goes in the URL path, for example "access/tokens/abc123".
        String url = buildMediaUrl("access/tokens/%s", store.getCredentials().getAccessToken());
        // Method 3 is DELETE in Volley's numbering (0 GET, 1 POST, 2 PUT, 3 DELETE). The stored
        // token is sent to this endpoint with DELETE.
        new AuthRequest.AuthRequestBuilder<String>()
                .setListener(callback)
                .setUrl(url)
                .setApiClient(config)
                .setMethod(3)
                .setParser(stringParser())
                .build()
                .toVolleyRequest();
    }

    /**
     * Authenticates an event bundle on the client.
     *
     * @param username  the user's email address
     * @param password  the user's password
     * @param installId the install id
     * @param callback  the callback
     */
    public void authenticateBundle(String username,
                                   String password,
                                   String installId,
                                   ApiResponseListener<List<UserProfile2>> callback) {
        String url = buildHtmlUrl("admin/auth/authenticatebundle");
        // Appended with "&", which assumes buildHtmlUrl already returned a query string. The
        // installId is not URL-encoded.
        url += "&apptypeid=3&installid=" + installId;

        // Uses the date-aware Gson so it serializes the same way as the other admin calls, even
        // though Credentials has no dates.
        Gson gson = createDateGson();
        me.welretor.api.model.v2.request.Credentials credentials = new me.welretor.api.model.v2.request.Credentials();
        credentials.setEmailAddress(username);
        credentials.setPassword(password);
        String json = gson.toJson(credentials);

        // Method 1 is POST, and the credentials go in the body, not the URL.
        new ApiRequestBuilder<List<UserProfile2>>()
                .setUrl(url)
                .setBodyText(json)
                .setMethod(1)
                .setAuthType(AuthType.USER_PASSWORD_TOKEN)
                .setCallback(callback)
                .setParser(authBundleParser())
                .build()
                .execute();
    }

    /**
     * Notifies the server of a user logout.
     *
     * @param deviceId the device id
     * @param applicationId the id of the event being left
     * @param callback the callback
     */
    public void logout(String deviceId, String applicationId, final ApiResponseListener<Boolean> callback) {

        String url = buildHtmlUrl("admin/auth/logout");
        Gson gson = createDateGson();

        // typeId is always 3, so only the device id changes between calls.
        DeviceRegistration deviceRegistration = new DeviceRegistration();
        deviceRegistration.setDeviceId(deviceId);

        String json = gson.toJson(deviceRegistration);

        // Uses buildRequest(applicationId) instead of build() so the given event id goes with the
        // request even after the session is gone.
        // No auth type is set here.
        new ApiRequestBuilder<Boolean>()
                .setUrl(url)
                .setBodyText(json)
                .setMethod(1)
                .setCallback(callback)
                .setParser(createBooleanParser())
                .buildRequest(applicationId)
                .execute();
    }


    /**
     * Resets the user's password.
     *
     * @param username the user's email address
     * @param callback a listener called when the request is finished.
     */
    public void resetPassword(final String username, final ApiResponseListener<Boolean> callback) {

        String url = buildHtmlUrl("admin/auth/resetpassword");
        Gson gson = createDateGson();

        PasswordResetRequest resetRequest = new PasswordResetRequest();
        resetRequest.setEmailAddress(username);

        String json = gson.toJson(resetRequest);

        new ApiRequestBuilder<Boolean>()
                .setUrl(url)
                .setBodyText(json)
                .setMethod(1)
                .setAuthType(AuthType.USER_PASSWORD_TOKEN)
                .setCallback(callback)
                .setParser(booleanParser())
                .build()
                .execute();
    }

    /**
     * Gets the list of applications.
     *
     * @param callback the callback
     */
    public void getApplications(ApiResponseListener<List<AppBundle>> callback) {
        // The density bucket picks image assets that fit the screen, so the results can differ
        // from one device to another.
        String density = ImageUtils.getDensityBucket(WelreTorApplication.getInstance());
        // The same as getApplication, but it uses the global user token and not the per-event
        // token.
        String url = withPackageType(buildHtmlUrl("admin/applications"), density);
        new ApiRequestBuilder<List<AppBundle>>()
                .setUrl(url)
                .setMethod(0)
                .setAuthType(AuthType.GLOBAL_USER_PASSWORD_TOKEN)
                .setCallback(callback)
                .setParser(applicationListParser())
                .build()
                .execute();
    }

    /**
     * Gets the application with the given id.
     *
     * @param id       the id of the application
     * @param callback the callback
     */
    public void getApplication(String id, ApiResponseListener<List<AppBundle>> callback) {
        String density = ImageUtils.getDensityBucket(WelreTorApplication.getInstance());
        String url = withPackageType(buildHtmlUrl("admin/applications/%s", id), density);
        new ApiRequestBuilder<List<AppBundle>>()
                .setUrl(url)
                .setMethod(0)
                .setAuthType(AuthType.USER_PASSWORD_TOKEN)
                .setCallback(callback)
                .setParser(applicationListParser())
                .build()
                .execute();
    }

    /**
     * Links the current user to the given application.
     *
     * @param packageIdentifier the id of the application
     * @param callback          the callback
     */
    public void linkApplication(String packageIdentifier, ApiResponseListener<List<UserProfile>> callback) {
        String url = buildHtmlUrl("admin/applications/%s/link", packageIdentifier);
        // The link endpoint wants a POST with a body, so an empty JSON object is sent.
        new ApiRequestBuilder<List<UserProfile>>()
                .setUrl(url)
                .setBodyText("{}")
                .setMethod(1)
                .setAuthType(AuthType.GLOBAL_USER_PASSWORD_TOKEN)
                .setCallback(callback)
                .setParser(userListParser())
                .build()
                .execute();
    }

    // Data Sync

    /**
     * Syncs the admin data.
     *
     * @param callback the callback
     */
    public void syncAdminData(ApiResponseListener<EventData> callback) {
        // The second argument is the key used to track the last-modified time. It must stay the
        // same between calls, or every sync becomes a full sync.
        String url = withModifiedSince(buildHtmlUrl("admin/datasync"), "admin/datasync");
        new ApiRequestBuilder<EventData>()
                .setMethod(0)
                .setUrl(url)
                .setParser(dataSyncParser())
                .setCallback(callback)
                .build()
                .execute();
    }

    /**
     * Syncs the data.
     *
     * @param callback the callback
     */
    public void syncData(ApiResponseListener<MeetingsResponse> callback) {
        // The path ends in "?" and the tracking key includes it. Both must change together to keep
        // the modified-since state.
        String url =  withModifiedSince(buildApiUrl("datasync?"), "datasync?");

        new ApiRequestBuilder<MeetingsResponse>()
                .setMethod(0)
                .setAuthType(AuthType.GLOBAL_USER_PASSWORD_TOKEN)
                .setUrl(url)
                .setParser(dataSyncResponseParser())
                .setCallback(callback)
                .build()
                .execute();
    }

    /**
     * Syncs the contents of a single user.
     *
     * @param userId   the user id
     * @param callback the callback
     */
    public void syncUser(String userId, ApiResponseListener<UserDump> callback) {
        // The tracking key is per user, so syncing one user does not move the timestamp for
        // another.
        String url = withModifiedSince(buildHtmlUrl("admin/usersync/%s", userId), String.format("admin/usersync/%s", userId));
        new ApiRequestBuilder<UserDump>()
                .setMethod(0)
                .setUrl(url)
                .setParser(userSyncParser())
                .setCallback(callback)
                .build()
                .execute();
    }

    /**
     * Gets the list of users.
     *
     * @param callback the callback
     */
    public void getUserList(ApiResponseListener<List<UserProfile>> callback) {

        String url = withModifiedSince(buildHtmlUrl("admin/userlist"), "admin/userlist");
        // No method is set, so the builder's default applies. The tag lets callers find or cancel
        // this request.
        new ApiRequestBuilder<List<UserProfile>>()
                .setUrl(url)
                .setParser(userListParser())
                .setCallback(callback)
                .setTag("admin/userlist")
                .build()
                .execute();
    }

    /**
     * Registers a user by email address.
     *
     * @param emailAddress the email address
     * @param listener     the listener
     */
    public void registerUser(String emailAddress, ApiResponseListener<LoginInfo> listener) {
        String url = buildHtmlUrl("admin/register");

        Gson serializer = createDateGson();
        RegisterRequest registerRequest = new RegisterRequest(emailAddress);
        String jsonRequest = serializer.toJson(registerRequest);

        // Marked silent, so failures do not bring up the generic error handling. The listener must
        // handle them.
        new ApiRequestBuilder<LoginInfo>()
                .setUrl(url)
                .setBodyText(jsonRequest)
                .setMethod(1)
                .setCallback(listener)
                .setSilent(true)
                .setParser(registerParser())
                .build()
                .execute();
    }

    /////////////////////
    // Response Parsers
    /////////////////////

    /**
     * Gets a new string parser.
     *
     * @return the string parser
     */
    private static ResponseParser<String> stringParser() {
        // Static because it uses no instance state. It is separate from stringResponseParser only
        // in that one is static.
        return new ResponseParser<String>() {
            @Override
            public String parseStream(InputStream in) {
                return parseString(in);
            }

            public String parseString(InputStream in) {
                return (String) parse(in, new TypeToken<String>() {}.getType());
            }
        };
    }

    /**
     * Gets a new string parser.
     *
     * @return the string parser
     */
    private ResponseParser<String> stringResponseParser() {
        return new ResponseParser<String>() {
            @Override
            public String parseStream(InputStream in) {
                return parseString(in);
            }

            public String parseString(InputStream in) {
                return (String) parse(in, new TypeToken<String>() {}.getType());
            }
        };
    }

    /**
     * Parses access tokens.
     *
     * @return the response parser
     */
    public static ResponseParser<Credentials> accessTokenParser() {
        return new ResponseParser<Credentials>() {
            @Override
            public Credentials parseStream(InputStream in) {
                return parseAccessToken(in);
            }

            public Credentials parseAccessToken(InputStream in) {
                return (Credentials) parse(in, new TypeToken<Credentials>() {}.getType());
            }
        };
    }

    /**
     * Gets the reset password response parser.
     *
     * @return the reset password parser
     */
    protected ResponseParser<ResetPasswordResponse> resetPasswordParser() {
        return new ResponseParser<ResetPasswordResponse>() {
            @Override
            public ResetPasswordResponse parseStream(InputStream in) {
                return parseResetPassword(in);
            }

            public ResetPasswordResponse parseResetPassword(InputStream in) {
                return (ResetPasswordResponse) parse(in, new TypeToken<ResetPasswordResponse>() {}.getType());
            }
        };
    }

    /**
     * Parses registration requests.
     *
     * @return the parser
     */
    protected BaseJsonParser<LoginInfo> registerParser() {
        return new BaseJsonParser<LoginInfo>() {
            @Override
            public ApiResponse<LoginInfo> parseStream(InputStream in) throws StatusCodeError {
                // The envelope type must be the full ApiResponse<T>. Gson needs the whole generic
                // type, because erasure would lose T.
                return parseWithGson(in, new TypeToken<ApiResponse<LoginInfo>>() {}.getType());
            }
        };
    }


    /**
     * Parses the authenticate bundle response.
     *
     * @return the parser
     */
    protected BaseJsonParser<List<UserProfile2>> authBundleParser() {
        return new BaseJsonParser<List<UserProfile2>>() {
            @Override
            public ApiResponse<List<UserProfile2>> parseStream(InputStream in) throws StatusCodeError {
                return parseWithGson(in, new TypeToken<ApiResponse<List<UserProfile2>>>() {}.getType());
            }
        };
    }

    /**
     * Parses boolean responses.
     *
     * @return the parser
     */
    protected BaseJsonParser<Boolean> booleanParser() {
        return new BaseJsonParser<Boolean>() {
            @Override
            public ApiResponse<Boolean> parseStream(InputStream in) throws StatusCodeError {
                return parseWithGson(in, new TypeToken<ApiResponse<Boolean>>() {}.getType());
            }
        };
    }

    /**
     * Parses a {@link List} of {@link AppBundle}.
     *
     * @return the parser
     */
    protected BaseJsonParser<List<AppBundle>> applicationListParser() {
        return new BaseJsonParser<List<AppBundle>>() {
            @Override
            public ApiResponse<List<AppBundle>> parseStream(InputStream in) throws StatusCodeError {
                // Uses a private Gson with a custom Date adapter, because application dates come
                // in a format the shared parser does not handle.
                return createGsonBuilder()
                        .registerTypeAdapter(Date.class, new ApplicationListDateSerializer())
                        .create()
                        .fromJson(new InputStreamReader(in), new TypeToken<ApiResponse<List<AppBundle>>>() {}.getType());
            }
        };
    }

    /**
     * Parses a UserProfile response.
     *
     * @return the parser
     */
    protected BaseJsonParser<List<UserProfile>> userListParser() {
        return new BaseJsonParser<List<UserProfile>>() {
            @Override
            public ApiResponse<List<UserProfile>> parseStream(InputStream in) throws StatusCodeError {
                return parseWithGson(in, new TypeToken<ApiResponse<List<UserProfile>>>() {}.getType());
            }
        };
    }

    protected BaseJsonParser<EventData> dataSyncParser() {
        return new BaseJsonParser<EventData>() {
            @Override
            public ApiResponse<EventData> parseStream(InputStream in) throws StatusCodeError {
                return parseWithGson(in, new TypeToken<ApiResponse<EventData>>() {}.getType());
            }
        };
    }

    protected BaseJsonParser<MeetingsResponse> dataSyncResponseParser() {
        return new BaseJsonParser<MeetingsResponse>() {
            @Override
            public ApiResponse<MeetingsResponse> parseStream(InputStream in) throws StatusCodeError {
                return parseWithGson(in, new TypeToken<ApiResponse<MeetingsResponse>>() {}.getType());
            }
        };
    }

    protected BaseJsonParser<UserDump> userSyncParser() {
        return new BaseJsonParser<UserDump>() {
            @Override
            public ApiResponse<UserDump> parseStream(InputStream in) throws StatusCodeError {
                return parseWithGson(in, new TypeToken<ApiResponse<UserDump>>() {}.getType());
            }
        };
    }

    /**
     * The adapter is stateful because its SimpleDateFormat is changed per call. One instance per
     * Gson means it is not safe to share across threads.
     */
    private class ApplicationListDateSerializer implements JsonDeserializer, JsonSerializer<Date> {

        /**
         * Has no timezone or millisecond field, so parsing stops after the seconds.
         * "2020-01-02T03:04:05Z" is read as 03:04:05 in GMT.
         */
        private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);

        @Override
        public Date deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
            try {
                // values marked with "z" are read as GMT, all others in the local time zone
                if (json.getAsString().toLowerCase(Locale.US).contains("z")) {
                    // A time zone is chosen for every value, so the zone left over from the
                    // previous call never carries over.
                    dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                } else {
                    dateFormat.setTimeZone(TimeZone.getDefault());
                }
                return dateFormat.parse(json.getAsString());
            } catch (ParseException e) {
                Logger.error(Logger.TAG, e.getMessage(), e);
                // Rethrowing makes a bad date fail the whole list parse instead of leaving a null
                // date.
                throw new JsonParseException(e);
            }
        }

        /**
         * Writes Date.toString(), which uses a different format from the one read back, so a round
         * trip cannot be parsed.
         */
        public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.toString());
        }
    }

    /**
     * Wraps the email address for registration requests.
     *
     */
    private static class RegisterRequest {

        @SerializedName("EmailAddress")
        private String emailAddress;

        public RegisterRequest(String emailAddress) {
            this.emailAddress = emailAddress;
        }
    }
}
