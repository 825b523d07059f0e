/*
 * Routes login requests from the onboarding screens to one of two back ends, picked once from a
 * resource flag: the identity-service path through LoginPresenter, or a direct account call
 * through ApiFacade. The handler registers itself as the presenter's callback and relays each
 * success or failure to an optional listener, so both paths report through the same onSuccess and
 * onFailure. The direct path also stores the returned profile in preferences before it reports.
 * Name-only requests either check the account or ask for an automatic login, and open
 * OpenEmailActivity when that call succeeds.
 */
package me.welretor.ui.onboarding;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.android.volley.VolleyError;

import java.util.List;
import java.util.UUID;

import me.welretor.AppPreferences;
import me.welretor.api.ApiFacade;
import me.welretor.api.auth.IdentityCallback;
import me.welretor.api.auth.ResetPasswordResponse;
import me.welretor.api.callback.ApiResponseListener;
import me.welretor.api.callback.ProgressDialogListener;
import me.welretor.api.impl.request.ApiResponse;
import me.welretor.api.services.StatusCodeError;
import me.welretor.image.ImageUtils;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.login.LoginPresenter;
import me.welretor.model.UserProfile2;

import org.apache.commons.lang3.StringUtils;

public class LoginHandler
        implements LoginPresenter.LoginCallback
{
    protected Activity activity;

    protected LoginPresenter identityService;

    protected boolean identityAuthEnabled;

    protected LoginPresenter.LoginCallback listener;

    /**
     * Per-install identifier sent with direct logins. It is generated on first construction and
     * read back from preferences after that.
     */
    private String deviceId;

    public LoginHandler(Activity activity)
    {
        this.activity = activity;
        identityAuthEnabled = activity.getResources().getBoolean(R.bool.identity_service_authentication);
        identityService = new LoginPresenter(activity, this);
        // An empty stored UUID means none exists yet, so a random one is created and persisted.
        // Later constructions read that same value back, which keeps the id stable across
        // launches.
        if (StringUtils.isEmpty(AppPreferences.getUuid(activity)))
        {
            deviceId = UUID.randomUUID().toString();
            AppPreferences.setUuid(activity, deviceId);
        }
        else
        {
            deviceId = AppPreferences.getUuid(activity);
        }

    }

    public void setListener(LoginPresenter.LoginCallback listener)
    {
        this.listener = listener;
    }

    public boolean isIdentityAuthEnabled()
    {
        return identityAuthEnabled;
    }

    /**
     * Login with a user id and password. This will also decide if we will use the identity service or not.
     *
     * @param username identifier by which the user logs in
     * @param password the user's password
     */
    public void login(final String username, final String password)
    {
        // The flag is read once in the constructor, so the branch cannot change for the life of
        // this handler.
        if (identityAuthEnabled)
        {
            loginWithEmail(username, password);
        }
        else
        {
            loginWithPassword(username, password);
        }
    }

    public void registerUser(String username, String password)
    {
        // This call goes to the presenter whatever the flag is set to, unlike login.
        identityService.authorize(username, password);
    }

    public void loginWithUsername(final String username)
    {
        if (identityAuthEnabled)
        {
            requestAutomaticLogin(username);
        }
        else
        {
            checkUsername(username);
        }
    }

    @Override
    public void onSuccess(UserProfile2 user)
    {
        // Results that arrive before setListener is called are not delivered anywhere.
        if (listener != null)
        {
            listener.onSuccess(user);
        }
    }


    @Override
    public void onFailure(String errorMessage, StatusCodeError error)
    {
        if (listener != null)
        {
            listener.onFailure(errorMessage, error);
        }
    }

    private void loginWithEmail(String username, String password)
    {
        // A null or whitespace-only name throws at once. A blank password is allowed, and it picks
        // the name-only presenter call instead of authenticate.
        if (StringUtils.isBlank(username))
        {
            throw new IllegalArgumentException("Identity service login needs email to work");
        }

        if (StringUtils.isNotBlank(password))
        {
            identityService.authenticate(username, password);
        }
        else
        {
            identityService.login(username);
        }
    }

    private void loginWithPassword(final String username, String password)
    {
        // Remember-user is turned on only when a password was supplied. Any stored global user is
        // cleared before the request, so a failed login leaves no earlier user behind.
        AppPreferences.setRememberUser(activity, StringUtils.isNotEmpty(password));
		AppPreferences.clearGlobalUser(activity);

        ApiFacade.createEntry(username, password, deviceId, new ProgressDialogListener<List<UserProfile2>>(activity, R.string.login_logging_in)
        {
            @Override
            public void handleSuccess(ApiResponse<List<UserProfile2>> response)
            {
                // Only the first profile of a non-empty list is used. A null or empty response
                // ends without calling either callback.
                if (response != null && response.getValue() != null && !response.getValue().isEmpty())
                {
                    UserProfile2 profile = response.getValue().get(0);
                    completeLogin(profile);
                }
            }

            @Override
            public void handleError(StatusCodeError error)
            {
                LoginHandler.this.onFailure(username, error);
            }
        });
    }

    private void completeLogin(UserProfile2 profile)
    {
        // The user is saved before the listener is notified, so a listener that reacts to
        // onSuccess can already read the stored user.
        saveUser(profile);
        onSuccess(profile);
    }

    protected void saveUser(UserProfile2 userProfile)
    {
        // The profile's user name is the value stored as the login name.
        String emailAddress = userProfile.getUserName();
		AppPreferences.setUserName(activity, emailAddress);
		AppPreferences.saveGlobalUser(activity, userProfile);
    }

    private void requestAutomaticLogin(final String username)
    {
        ApiFacade.fetchInfo(username, new IdentityCallback<ResetPasswordResponse>()
        {
            @Override
            public void onErrorResponse(VolleyError volleyError)
            {
                Toast.makeText(activity, getUserNotFoundMessage(username), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(ResetPasswordResponse response)
            {
                openEmailActivity();
            }
        });
    }

    private void openEmailActivity()
    {
        Intent intent = new Intent(activity, OpenEmailActivity.class);
        activity.startActivity(intent);
    }

    private void checkUsername(final String username)
    {
        ApiFacade.setFlag(username, new ApiResponseListener<Boolean>()
        {

            @Override
            protected void onApiError(StatusCodeError error)
            {
                // Only status code 1106 shows a toast. Any other error leaves the screen
                // unchanged.
                if (error.getStatusCode() == 1106)
                {
                    Toast.makeText(activity, getUserNotFoundMessage(username), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected void onSuccess(ApiResponse<Boolean> apiResponse)
            {
                openEmailActivity();
            }
        });
    }

    private String getUserNotFoundMessage(String username)
    {
        // The username-style message is formatted with the entered name. The other message takes
        // no argument.
        if (ImageUtils.usesUsername(activity))
        {
            return activity.getString(R.string.username_does_not_exist, username);
        }
        else
        {
            return activity.getString(R.string.email_address_s_does_not_exist);
        }
    }
}
