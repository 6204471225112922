/*
 * One filter group: an id and a name plus its list of FilterOption values. It also carries screen
 * state in isSelected and SearchText, which have no @Expose. The class is Serializable, so it can
 * travel whole wherever Java serialization is used.
 */
package com.melvevia.lasipay.Api.Object;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class FilterDetail implements Serializable {
    public boolean isSelected;
    public String SearchText;
    @SerializedName("filterID")
    @Expose
    public int filterID;
    @SerializedName("filterName")
    @Expose
    public String filterName;
    @SerializedName("filterOption")
    @Expose
    public List<FilterOption> filterOption = null;

    /**
     * This is the only constructor, and it stores the given list itself rather than a copy.
     */
    public FilterDetail(int filterID, String filterName, List<FilterOption> filterOption) {
        // Explicitly cleared here, while SearchText stays null until setSearchText is called.
        isSelected=false;

        this.filterID = filterID;
        this.filterName = filterName;
        this.filterOption = filterOption;
    }

    public int getFilterID() {
        return filterID;
    }

    public String getFilterName() {
        return filterName;
    }

    public List<FilterOption> getFilterOption() {
        return filterOption;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getSearchText() {
        return SearchText;
    }

    public void setSearchText(String searchText) {
        SearchText = searchText;
    }
}
