package com.melvevia.lasipay.Api.Response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BasicResponse {
    @Expose
    @SerializedName("statuscode")
    public int statuscode;
    @Expose
    @SerializedName("msg")
    public String msg;

    public int getStatuscode() {
        return statuscode;
    }

    public String getMsg() {
        return msg;
    }
}
