/*
 * One selectable option inside a filter. Gson maps the option fields from JSON. The unannotated
 * category and brand fields let the same type also describe a brand entry. getSelectedId turns
 * either kind into a string key. isSelected comes from the JSON and can then be changed through
 * setSelected.
 */
package com.melvevia.lasipay.Api.Object;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FilterOption implements Serializable {
    @SerializedName("filterOptionID")
    @Expose
    public int filterOptionID;
    @SerializedName("filterID")
    @Expose
    public int filterID;
    @SerializedName("option")
    @Expose
    public String option;
    @SerializedName("optionalID")
    @Expose
    public String optionalID;
    @SerializedName("isActive")
    @Expose
    public boolean isActive;
    /**
     * uoms and colors are typed Object, so Gson stores whatever JSON shape arrives; callers must
     * check the type before use.
     */
    @SerializedName("uoms")
    @Expose
    public Object uoms;
    @SerializedName("id")
    @Expose
    public int id;
    @SerializedName("colors")
    @Expose
    public Object colors;
    @SerializedName("isSelected")
    @Expose
    public boolean isSelected;

    int categoryID;
    int brandId;
    String brandName;
    String categoryName;

    int loginID;
    int lt;

    public int getLt() {
        return lt;
    }

    public int getLoginID() {
        return loginID;
    }

    public int getCategoryID() {
        return categoryID;
    }

    public int getBrandId() {
        return brandId;
    }

    public String getBrandName() {
        return brandName;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public int getId() {
        return id;
    }

    /**
     * Only a brand-only option produces a different format. For example, with filterID 3: id 5 and
     * brandId 0 gives "3_5"; id 0 and brandId 7 gives "Brand_7"; both zero gives "3_0"; and both
     * non-zero also uses filterID_id.
     */
    public String getSelectedId(){
        if (id!=0 && brandId==0)
            return filterID + "_" + id;
        else if (brandId!=0 && id==0)
            return "Brand_"+brandId;
        else
            return filterID + "_" + id;
    }

    public int getFilterID() {
        return filterID;
    }

    public int getFilterOptionID() {
        return filterOptionID;
    }

    public String getOption() {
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

    public String getOptionalID() {
        return optionalID;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
