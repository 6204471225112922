/*
 * Bundles a three-level shopping filter (CID, SID, S2ID) with the user's session, login type and
 * app and device identifiers into one JSON body. All fields are public and set once by the single
 * constructor, with no defaults, so any argument left null stays null.
 */
package com.melvevia.lasipay.Api.Request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ShoppingFilterRequest {

    @Expose
    @SerializedName("CID")
    public String CID;
    @Expose
    @SerializedName("SID")
    public String SID;
    @Expose
    @SerializedName("S2ID")
    public String S2ID;
    @Expose
    @SerializedName("userID")
    public String userID;
    @Expose
    @SerializedName("sessionID")
    public String sessionID;
    @Expose
    @SerializedName("session")
    public String session;
    @Expose
    @SerializedName("appid")
    public String appid;
    @Expose
    @SerializedName("imei")
    public String imei;
    @Expose
    @SerializedName("regKey")
    public String regKey;
    @Expose
    @SerializedName("version")
    public String version;
    @Expose
    @SerializedName("serialNo")
    public String serialNo;
    /**
     * A primitive int, so it can never be null and falls to 0 only if set that way.
     */
    @Expose
    @SerializedName("loginTypeID")
    public int loginTypeID;

    /**
     * The parameter order differs from the field order: loginTypeID comes fifth, and sessionID and
     * session come last. Because almost every argument is a String, swapped positions compile
     * silently, so callers must follow this order exactly.
     */
    public ShoppingFilterRequest(String CID, String SID, String S2ID, String userID, int loginTypeID, String appid, String imei, String regKey, String version, String serialNo, String sessionID, String session) {
        this.CID = CID;
        this.SID = SID;
        this.S2ID = S2ID;
        this.userID = userID;
        this.sessionID = sessionID;
        this.session = session;
        this.appid = appid;
        this.imei = imei;
        this.regKey = regKey;
        this.version = version;
        this.serialNo = serialNo;
        this.loginTypeID = loginTypeID;
    }


}
