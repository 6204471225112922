/*
 * Builds a request body keyed by order id and account number, optionally with app and device
 * identifiers, using the JSON names in the annotations.
 */
package com.melvevia.lasipay.Api.Request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ROfferRequest {
    @Expose
    @SerializedName("oid")
    private String oid;
    @Expose
    @SerializedName("accountNo")
    private String accountNo;

    /**
     * The app and device fields start as empty strings, so a request built with the two-argument
     * constructor sends "" rather than null for them.
     */
    @Expose
    @SerializedName("appid")
    public String appid = "";
    @Expose
    @SerializedName("imei")
    public String imei = "";
    @Expose
    @SerializedName("regKey")
    public String regKey = "";
    @Expose
    @SerializedName("version")
    public String version = "";
    @Expose
    @SerializedName("serialNo")
    public String serialNo = "";

    /**
     * Sets only oid and accountNo; the five device fields keep their "" defaults.
     */
    public ROfferRequest(String oid, String accountNo) {
        this.oid = oid;
        this.accountNo = accountNo;
    }

    /**
     * Overwrites every default, so passing null here serializes differently from using the short
     * constructor.
     */
    public ROfferRequest(String oid, String accountNo, String appid, String imei, String regKey, String version, String serialNo) {
        this.oid = oid;
        this.accountNo = accountNo;
        this.appid = appid;
        this.imei = imei;
        this.regKey = regKey;
        this.version = version;
        this.serialNo = serialNo;
    }
}
