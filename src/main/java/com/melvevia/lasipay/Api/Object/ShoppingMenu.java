/*
 * Top level of the shopping menu tree: a category's ID, name and flags plus its list of MenuLevel1
 * children, all bound by Gson.
 */
package com.melvevia.lasipay.Api.Object;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ShoppingMenu implements Serializable {

    @SerializedName("categoryID")
    @Expose
    public int categoryID;
    @SerializedName("categoryName")
    @Expose
    public String categoryName;
    @SerializedName("isNextLevelExists")
    @Expose
    public boolean isNextLevelExists;
    @SerializedName("isActive")
    @Expose
    public boolean isActive;
    /**
     * Starts null and stays null when the key is missing or null in the JSON, so callers must
     * check before iterating, whatever isNextLevelExists says.
     */
    @SerializedName("menuLevel1")
    @Expose
    public List<MenuLevel1> menuLevel1 = null;

    public List<MenuLevel1> getMenuLevel1() {
        return menuLevel1;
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
}
