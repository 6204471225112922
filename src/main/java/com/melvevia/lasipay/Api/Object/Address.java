/*
 * Address record that Gson maps from JSON. It serves both as a saved delivery address and as the
 * reply to an address request, since it carries statuscode and msg next to the address fields.
 * Callers read the fields directly or through the getters. isDefault is the only value with a
 * setter, so it is the only one meant to change on the client. The class is Serializable, so a
 * whole record can be passed where Java serialization is used.
 */
package com.melvevia.lasipay.Api.Object;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Address implements Serializable {
    @SerializedName("id")
    @Expose
    public int id;
    @SerializedName("title")
    @Expose
    public String title;
    @SerializedName("customerName")
    @Expose
    public String customerName;
    @SerializedName("mobileNo")
    @Expose
    public String mobileNo;
    @SerializedName("address")
    @Expose
    public String address;
    @SerializedName("addressOnly")
    @Expose
    public String addressOnly;
    /**
     * Either the "pinCode" or the "pin" JSON key fills this field. If both appear, Gson keeps
     * whichever it reads last.
     */
    @SerializedName(value = "pinCode" , alternate = "pin")
    @Expose
    public String pinCode;
    @SerializedName("landmark")
    @Expose
    public String landmark;
    /**
     * The int IDs stay 0 when the JSON omits them. A 0 here is therefore indistinguishable from a
     * real ID of zero.
     */
    @SerializedName("areaID")
    @Expose
    public int areaID;
    @SerializedName("stateID")
    @Expose
    public int stateID;
    @SerializedName("cityID")
    @Expose
    public int cityID;
    @SerializedName("area")
    @Expose
    public String area;
    @SerializedName("city")
    @Expose
    public String city;
    @SerializedName("state")
    @Expose
    public String state;
    @SerializedName("isDefault")
    @Expose
    public boolean isDefault;
    @SerializedName("statuscode")
    @Expose
    public int statuscode;
    /**
     * Typed as Object so any JSON value fits. Gson turns a string into String, a number into
     * Double and an object into a map, so callers must check the type before casting.
     */
    @SerializedName("msg")
    @Expose
    public Object msg;

    public int getStatuscode() {
        return statuscode;
    }

    public Object getMsg() {
        return msg;
    }

    public int getId() {
        return id;
    }

    public int getAreaID() {
        return areaID;
    }

    public String getAddress() {
        return address;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getTitle() {
        return title;
    }

    public String getCity() {
        return city;
    }

    public String getAddressOnly() {
        return addressOnly;
    }

    public String getPinCode() {
        return pinCode;
    }

    public String getLandmark() {
        return landmark;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public boolean isDefault() {
        return isDefault;
    }

    /**
     * Changes only the local copy; the new flag is not sent anywhere by this class.
     */
    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    public int getStateID() {
        return stateID;
    }

    public int getCityID() {
        return cityID;
    }

    public String getArea() {
        return area;
    }

    public String getState() {
        return state;
    }
}
