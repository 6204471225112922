/*
 * Adds a version-validity flag and the menu list to the common answer; Gson reads them under the
 * field names isVersionValid and getShoppingMenu.
 */
package com.melvevia.lasipay.Api.Response;

import com.melvevia.lasipay.Api.Object.ShoppingMenu;

import java.io.Serializable;
import java.util.List;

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
