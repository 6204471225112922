/*
 * Wraps one LoginData value, read and replaced through a getter and setter.
 */
package com.melvevia.lasipay.Api.Object;

public class Notification {
    private LoginData Data;

    public LoginData getData() {
        return Data;
    }

    public void setData(LoginData data) {
        Data = data;
    }
}
