/*
 * Holds one entry of the third menu tier as read from JSON by Gson, with each field bound to the
 * key named in its @SerializedName. Besides its own ID and name, it repeats the IDs and names of
 * its parent sub-category and top category, so one entry is enough to place it in the tree. Keys
 * absent from the JSON leave ints at 0, booleans false and Strings null.
 */
package com.melvevia.lasipay.Api.Object;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MenuLevel2 implements Serializable {
    @SerializedName("subCategoryIDLvl2")
    @Expose
    public int subCategoryIDLvl2;
    @SerializedName("subCategoryNameLvl2")
    @Expose
    public String subCategoryNameLvl2;
    @SerializedName("subCategoryID")
    @Expose
    public int subCategoryID;
    @SerializedName("subCategoryName")
    @Expose
    public String subCategoryName;
    @SerializedName("categoryID")
    @Expose
    public int categoryID;
    @SerializedName("categoryName")
    @Expose
    public String categoryName;
    /**
     * False both when the JSON sends false and when the key is missing.
     */
    @SerializedName("isNextLevelExists")
    @Expose
    public boolean isNextLevelExists;
    @SerializedName("filePath")
    @Expose
    public String filePath;
    @SerializedName("isActive")
    @Expose
    public boolean isActive;

    public int getSubCategoryIDLvl2() {
        return subCategoryIDLvl2;
    }

    public String getSubCategoryNameLvl2() {
        return subCategoryNameLvl2;
    }

    public int getSubCategoryID() {
        return subCategoryID;
    }

    public String getSubCategoryName() {
        return subCategoryName;
    }

    public int getCategoryID() {
        return categoryID;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public boolean isNextLevelExists() {
        return isNextLevelExists;
    }

    public boolean isActive() {
        return isActive;
    }

    public String getFilePath() {
        return filePath;
    }
}
