/*
 * Holds the session and device fields that authenticated requests carry. ApiUtilMethods.auth fills
 * them on this type and on subclasses such as ProductRequest, and Gson writes each field under its
 * SerializedName.
 */
package com.melvevia.lasipay.Api.Request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BasicRequest {

    @Expose
    @SerializedName("userID")
    public String userID;
    @Expose
    @SerializedName("loginTypeID")
    public int loginTypeID;
    @Expose
    @SerializedName("appid")
    public String appid;
    @Expose
    @SerializedName("imei")
    public String imei;
    /**
     * auth always sends this as an empty string.
     */
    @Expose
    @SerializedName("regKey")
    public String regKey;
    @Expose
    @SerializedName("version")
    public String version;
    @Expose
    @SerializedName("serialNo")
    public String serialNo;
    @Expose
    @SerializedName("sessionID")
    public String sessionID;
    @Expose
    @SerializedName("session")
    public String session;

    /**
     * The empty constructor lets auth fill the fields after the object is created.
     */
    public BasicRequest() {
    }

    /**
     * Sets all nine fields at once; the arguments come in the same order as the fields.
     */
    public BasicRequest(String userID, int loginTypeID, String appid, String imei, String regKey, String version, String serialNo, String sessionID, String session) {
        this.userID = userID;
        this.loginTypeID = loginTypeID;
        this.appid = appid;
        this.imei = imei;
        this.regKey = regKey;
        this.version = version;
        this.serialNo = serialNo;
        this.sessionID = sessionID;
        this.session = session;
    }
}
