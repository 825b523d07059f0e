/*
 * Gson target for a reset-password reply, holding the continuation string and the resend flag;
 * toString prints both.
 */
package me.welretor.api.auth;

import com.google.gson.annotations.SerializedName;

public class ResetPasswordResponse {

    @SerializedName("continuation")
    String continuation;

    @SerializedName("resend")
    boolean resend;

    @Override
    public String toString() {
        return "ResetPassword{" +
                "continuation='" + continuation + '\'' +
                ", resend=" + resend +
                '}';
    }
}
