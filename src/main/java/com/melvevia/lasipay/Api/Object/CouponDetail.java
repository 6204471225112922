/*
 * Gson-mapped coupon record giving its code, value, expiry, redeem date and redeemed flag. Every
 * getter returns a field unchanged.
 */
package com.melvevia.lasipay.Api.Object;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CouponDetail {
    @SerializedName("id")
    @Expose
    public int id;
    @SerializedName("couponCode")
    @Expose
    public String couponCode;
    /**
     * Dates stay as raw strings. Any parsing or comparison against today happens outside this
     * class.
     */
    @SerializedName("couponExpiry")
    @Expose
    public String couponExpiry;
    @SerializedName("redeemDate")
    @Expose
    public String redeemDate;
    @SerializedName("isRedeemed")
    @Expose
    public boolean isRedeemed;
    @SerializedName("couponValue")
    @Expose
    public double couponValue;

    public int getId() {
        return id;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public String getCouponExpiry() {
        return couponExpiry;
    }

    public String getRedeemDate() {
        return redeemDate;
    }

    public boolean isRedeemed() {
        return isRedeemed;
    }

    public double getCouponValue() {
        return couponValue;
    }
}
