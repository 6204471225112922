/*
 * Pairs an integer optionalID with its String value, both read by Gson from keys of the same name;
 * a missing key leaves 0 or null.
 */
package com.melvevia.lasipay.Api.Object;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OpOptionalDic {

    @SerializedName("optionalID")
    @Expose
    public int optionalID;
    @SerializedName("value")
    @Expose
    public String value;

    public int getOptionalID() {
        return optionalID;
    }

    public String getValue() {
        return value;
    }
}
