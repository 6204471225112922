/*
 * Adds the category's filter groups and brand options, as GetAllFiltersList requests them, to the
 * common status and message.
 */
package com.melvevia.lasipay.Api.Response;

import com.melvevia.lasipay.Api.Object.FilterDetail;
import com.melvevia.lasipay.Api.Object.FilterOption;

import java.util.List;

public class ShoppingFilterResponse extends BasicResponse {
    List<FilterDetail> filters;
    List<FilterOption> brands;

    public List<FilterDetail> getFilters() {
        return filters;
    }

    public List<FilterOption> getBrands() {
        return brands;
    }
}
