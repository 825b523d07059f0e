/*
 * Drives the sign-in flows and reports the outcome to a LoginCallback. login first fetches
 * LoginInfo for the user and feeds its password into authenticate. authenticate, authorize and
 * resetPassword each obtain Credentials from a different ApiFacade call. saveIdentity then stores
 * them, and fetchProfile loads the UserProfile2 that is passed to onSuccess. One progress dialog,
 * held in the progressDialog field, stays up across these chained steps and is hidden on every
 * failure and on the final profile result.
 */
package me.welretor.login;

import android.app.Activity;
import android.content.Context;

import com.android.volley.VolleyError;

import java.util.Map;

import me.welretor.api.ApiFacade;
import me.welretor.api.auth.CredentialStore;
import me.welretor.api.auth.Credentials;
import me.welretor.api.auth.IdentityCallback;
import me.welretor.api.auth.SharedPrefCredentialStore;
import me.welretor.api.callback.ApiResponseListener;
import me.welretor.api.impl.request.ApiResponse;
import me.welretor.api.services.StatusCodeError;
import me.welretor.image.ImageUtils;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.LoginInfo;
import me.welretor.model.UserProfile2;
import me.welretor.util.Logger;
import me.welretor.util.ProgressDialogHelper;

import org.apache.commons.lang3.StringUtils;

public class LoginPresenter {

    public interface LoginCallback {
        void onSuccess(UserProfile2 profile);
        void onFailure(String identifier, StatusCodeError errorCode);
    }

    private Context context;
    private LoginCallback callback;
    private CredentialStore tokenStore;
    private ProgressDialogHelper progressDialog;

    /**
     * Takes an Activity, which serves as the context for both the progress dialog and the
     * credential store.
     */
    public LoginPresenter(Activity context, LoginCallback callback) {
        this.context = context;
        this.callback = callback;
        tokenStore = new SharedPrefCredentialStore(context);
    }

    public void login(String userName) {
        // A dialog is only created when none is visible, so a step chained from an earlier one,
        // such as authenticate called from login, reuses the dialog already showing.
        if(progressDialog == null || !progressDialog.isShowing()) {
            showProgress();
        }
        ApiFacade.fetchInfo(userName, new ApiResponseListener<LoginInfo>() {
            @Override
            protected void onApiError(StatusCodeError errorCode) {
                hideProgress();
                // When the info lookup fails, the dialog is hidden and the user name is reported
                // without any authentication attempt.
                if(callback != null) {
                    callback.onFailure(userName, errorCode);
                }
            }

            @Override
            protected void onSuccess(ApiResponse<LoginInfo> response) {
                LoginInfo loginInfo = response.getValue();
                // The progress dialog is left up here; authenticate continues the flow and hides
                // it when its own outcome arrives.
                authenticate(userName, loginInfo.getPassword());
            }
        });

    }

    public void authenticate(String userName, String password) {
        if(progressDialog == null || !progressDialog.isShowing()) {
            showProgress();
        }
        ApiFacade.checkPair(userName, password, new IdentityCallback<Credentials>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgress();
                super.onErrorResponse(error);
                if(callback!=null) {
                    // The code starts at 0 and becomes the HTTP status when a network response
                    // exists. It is replaced by errorCodeFor's value when the body's error field
                    // is invalid_grant. For example, a 400 whose error_description mentions locked
                    // yields 2502, while an invalid_grant description matching none of its words
                    // yields 0 and discards the status.
                    int errorCode = 0;
                    if(error.networkResponse != null) {
                        errorCode = error.networkResponse.statusCode;
                        Map<String, String> errors = ImageUtils.bytesToStringMap(error.networkResponse.data);
                        if("invalid_grant".equalsIgnoreCase(errors.get("error"))) {
                             String errorMessage  =  errors.get("error_description");
                             errorCode = errorCodeFor(errorMessage);
                        }
                    }
                    callback.onFailure(userName, new StatusCodeError(error.getMessage(), errorCode));
                }
            }

            @Override
            public void onResponse(Credentials credentials) {
                super.onResponse(credentials);
                // A null payload is routed through this callback's own onErrorResponse, so the
                // dialog is hidden and the caller gets onFailure just as for a network error.
                if(credentials == null) {
                    onErrorResponse(new StatusCodeError("identity response is null"));
                    return;
                }
                saveIdentity(credentials, userName);
            }
        });
    }

    /**
     * Same error and success handling as authenticate, except that the failure identifier and the
     * user name given to saveIdentity are both null.
     */
    public void authorize(String email , String name ) {
        if(progressDialog == null || !progressDialog.isShowing()) {
            showProgress();
        }
        ApiFacade.ensureAccess(email, name, new IdentityCallback<Credentials>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgress();
                super.onErrorResponse(error);
                if(callback!=null) {
                    int errorCode = 0;
                    if(error.networkResponse != null) {
                        errorCode = error.networkResponse.statusCode;
                        Map<String, String> errors = ImageUtils.bytesToStringMap(error.networkResponse.data);
                        if("invalid_grant".equalsIgnoreCase(errors.get("error"))) {
                             String errorMessage  =  errors.get("error_description");
                             errorCode = errorCodeFor(errorMessage);
                        }
                    }
                    callback.onFailure(null, new StatusCodeError(error.getMessage(), errorCode));
                }
            }

            @Override
            public void onResponse(Credentials credentials) {
                super.onResponse(credentials);
                if(credentials == null) {
                    onErrorResponse(new StatusCodeError("identity response is null"));
                    return;
                }
                saveIdentity(credentials, null);
            }
        });
    }

    /**
     * Runs ApiFacade.requestLogin and then follows the same path as authorize: a null identifier
     * on failure, and on success the credentials are stored and the profile loaded.
     */
    public void resetPassword(String email , String name ) {
        if(progressDialog == null || !progressDialog.isShowing()) {
            showProgress();
        }
        ApiFacade.requestLogin(email, name, new IdentityCallback<Credentials>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgress();
                super.onErrorResponse(error);
                if(callback!=null) {
                    int errorCode = 0;
                    if(error.networkResponse != null) {
                        errorCode = error.networkResponse.statusCode;
                        Map<String, String> errors = ImageUtils.bytesToStringMap(error.networkResponse.data);
                        if("invalid_grant".equalsIgnoreCase(errors.get("error"))) {
                             String errorMessage  =  errors.get("error_description");
                             errorCode = errorCodeFor(errorMessage);
                        }
                    }
                    callback.onFailure(null, new StatusCodeError(error.getMessage(), errorCode));
                }
            }

            @Override
            public void onResponse(Credentials credentials) {
                super.onResponse(credentials);
                if(credentials == null) {
                    onErrorResponse(new StatusCodeError("identity response is null"));
                    return;
                }
                saveIdentity(credentials, null);
            }
        });
    }

    /**
     * Credentials are stored before the profile request is made; the user name is only carried
     * through for the failure callback.
     */
    private void saveIdentity(Credentials credentials, String userName) {
        tokenStore.saveCredentials(credentials);
        fetchProfile(userName);
    }

    /**
     * Last step of every flow: both outcomes hide the progress dialog before notifying the
     * callback.
     */
    private void fetchProfile(final String userName) {
        ApiFacade.loadSummary(new ApiResponseListener<UserProfile2>() {
            @Override
            protected void onApiError(StatusCodeError errorCode) {
                hideProgress();
                super.onApiError(errorCode);
                if(callback != null) {
                    callback.onFailure(userName, errorCode);
                }
            }

            @Override
            protected void onSuccess(ApiResponse<UserProfile2> response) {
                hideProgress();
                if (callback != null) {
                    callback.onSuccess(response.getValue());
                }
            }
        });
    }

    private void showProgress() {
        // The dialog cannot be dismissed by the back key or an outside touch, so it stays up until
        // hideProgress runs.
        progressDialog = ProgressDialogHelper.showProgress(context, "",context.getString(R.string.login_logging_in),true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    private void hideProgress() {
        // Dismiss failures are logged and swallowed, so the callback calls that follow
        // hideProgress still run. The field is not cleared; the isShowing checks let the next flow
        // create a fresh dialog.
        if(progressDialog!=null){
            try{
                progressDialog.dismiss();
            }catch (Exception e){
               Logger.logTaggedError(getClass().getName(),"Error dismissing dialog!", e);
            }
        }
    }

    // Maps the server's error description to an app error code
    private int errorCodeFor(String errorMessag) {
        // The checks run in this order, so a description containing both locked and invalid maps
        // to 2502; a null or unmatched description yields 0.
        if(StringUtils.contains(errorMessag, "locked")) return 2502;
        if(StringUtils.contains(errorMessag, "expired")) return 2501;
        if(StringUtils.contains(errorMessag, "invalid")) return 2500;

        return 0;
    }


}
