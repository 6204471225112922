/*
 * Carries a one-time password and a new password under the JSON keys "OTP" and "NewPassword", for
 * a password-reset style request.
 */
package com.melvevia.lasipay.Api.Request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ParamRequest {
    @Expose
    @SerializedName("OTP")
    private String OTP;
    @Expose
    @SerializedName("NewPassword")
    private String NewPassword;

    /**
     * Both values are stored as given, without checks for null or empty.
     */
    public ParamRequest(String OTP, String newPassword) {
        this.OTP = OTP;
        NewPassword = newPassword;
    }

    public String getOTP() {
        return OTP;
    }

    public String getNewPassword() {
        return NewPassword;
    }
}
