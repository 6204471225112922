/*
 * Holds the status code and message that every answer carries; hit in ApiUtilMethods treats
 * statuscode 1 as success and shows msg otherwise.
 */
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
    // the cart's item count after AddToCart
    @Expose
    @SerializedName("totalItem")
    public int totalItem;

    public int getStatuscode() {
        return statuscode;
    }

    public String getMsg() {
        return msg;
    }

    public int getTotalItem() {
        return totalItem;
    }
}
