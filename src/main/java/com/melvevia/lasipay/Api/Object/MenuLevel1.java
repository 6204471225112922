/*
 * One node of a menu tree, identifying a subcategory inside a category, with an image file path
 * and its child MenuLevel2 entries. Gson fills it from JSON. It is Serializable so the whole
 * subtree can be passed as one object.
 */
package com.melvevia.lasipay.Api.Object;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class MenuLevel1 implements Serializable {
    @SerializedName("categoryID")
    @Expose
    public int categoryID;
    @SerializedName("subCategoryID")
    @Expose
    public int subCategoryID;
    @SerializedName("subCategoryName")
    @Expose
    public String subCategoryName;
    @SerializedName("filePath")
    @Expose
    public String filePath;
    /**
     * Null when the JSON has no menuLevel2 key. Java serialization of this object also needs each
     * MenuLevel2 in the list to be Serializable.
     */
    @SerializedName("menuLevel2")
    @Expose
    public List<MenuLevel2> menuLevel2 = null;

    public int getCategoryID() {
        return categoryID;
    }

    public int getSubCategoryID() {
        return subCategoryID;
    }

    public String getSubCategoryName() {
        return subCategoryName;
    }

    public List<MenuLevel2> getMenuLevel2() {
        return menuLevel2;
    }

    public String getFilePath() {
        return filePath;
    }
}
