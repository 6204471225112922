package com.melvevia.lasipay.Api.Response;

import com.melvevia.lasipay.Api.Object.ShoppingMenu;

import java.io.Serializable;
import java.util.List;

// The shop's categories with their sub-categories (levels 1 and 2); handed to AllCategoryActivity as "Data"
public class ShoppingMenuResponse extends BasicResponse implements Serializable {
    boolean isVersionValid;
    List<ShoppingMenu> getShoppingMenu;

    public boolean isVersionValid() {
        return isVersionValid;
    }

    public List<ShoppingMenu> getGetShoppingMenu() {
        return getShoppingMenu;
    }
}
