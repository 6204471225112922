/*
 * Gson-mapped membership plan listing its name, cost, remark, coupon rules, and the purchase and
 * ID-active flags. Every getter returns its field unchanged, and nothing here derives or checks
 * values. The class has no setters, so the data is meant to be read after parsing.
 */
package com.melvevia.lasipay.Api.Object;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MemberTypes {
    @SerializedName("id")
    @Expose
    public int id;
    @SerializedName("memberShipType")
    @Expose
    public String memberShipType;
    /**
     * couponCount, couponValue and couponValidityDays describe the coupons a plan gives. They stay
     * 0 if the JSON omits them, whatever isCouponAllowed says.
     */
    @SerializedName("couponCount")
    @Expose
    public int couponCount;
    @SerializedName("couponValue")
    @Expose
    public double couponValue;
    @SerializedName("couponValidityDays")
    @Expose
    public int couponValidityDays;
    @SerializedName("isCouponAllowed")
    @Expose
    public boolean isCouponAllowed;
    @SerializedName("remark")
    @Expose
    public String remark;
    /**
     * Cost is held as a double, so any sums built from it carry ordinary binary floating-point
     * rounding.
     */
    @SerializedName("cost")
    @Expose
    public double cost;
    /**
     * isPurchase and isIDActive are independent flags; this class does not tie one to the other.
     */
    @SerializedName("isPurchase")
    @Expose
    public boolean isPurchase;
    @SerializedName("isIDActive")
    @Expose
    public boolean isIDActive;

    public boolean isPurchase() {
        return isPurchase;
    }

    public boolean isIDActive() {
        return isIDActive;
    }

    public int getId() {
        return id;
    }

    public String getMemberShipType() {
        return memberShipType;
    }

    public int getCouponCount() {
        return couponCount;
    }

    public double getCouponValue() {
        return couponValue;
    }

    public boolean isCouponAllowed() {
        return isCouponAllowed;
    }

    public String getRemark() {
        return remark;
    }

    public int getCouponValidityDays() {
        return couponValidityDays;
    }

    public double getCost() {
        return cost;
    }
}
