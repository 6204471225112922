/*
 * Adds the signed-in user's data; auth reads the user id, login type and session fields from
 * getData for each request.
 */
package com.melvevia.lasipay.Api.Response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.melvevia.lasipay.Api.Object.LoginData;

public class LoginResponse extends BasicResponse {
    @Expose
    @SerializedName("data")
    public LoginData data;

    public LoginData getData() {
        return data;
    }
}
