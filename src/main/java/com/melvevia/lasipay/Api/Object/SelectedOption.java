/*
 * Describes one chosen filter option, linking a filterID and filterOptionID with an active flag
 * and four loosely typed values bound by Gson.
 */
package com.melvevia.lasipay.Api.Object;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SelectedOption {

    @SerializedName("id")
    @Expose
    public int id;
    @SerializedName("filterID")
    @Expose
    public int filterID;
    @SerializedName("filterOptionID")
    @Expose
    public int filterOptionID;
    @SerializedName("option")
    @Expose
    public Object option;
    @SerializedName("isActive")
    @Expose
    public boolean isActive;
    @SerializedName("uoms")
    @Expose
    public Object uoms;
    @SerializedName("colors")
    @Expose
    public Object colors;
    /**
     * Object here while OpOptionalDic holds an int; a numeric JSON value arrives as a Double, so 3
     * is stored as 3.0 and equals(Integer.valueOf(3)) is false until it is converted.
     */
    @SerializedName("optionalID")
    @Expose
    public Object optionalID;

    public int getId() {
        return id;
    }

    public int getFilterID() {
        return filterID;
    }

    public int getFilterOptionID() {
        return filterOptionID;
    }

    public Object getOption() {
        return option;
    }

    public boolean isActive() {
        return isActive;
    }

    public Object getUoms() {
        return uoms;
    }

    public Object getColors() {
        return colors;
    }

    public Object getOptionalID() {
        return optionalID;
    }
}
