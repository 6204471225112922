/*
 * A TrendingProductListAdapter under its own name: same binding, item layout choice and click
 * handling, with nothing added or overridden.
 */
package com.melvevia.lasipay.Shopping.Adapter;

import android.app.Activity;

import com.melvevia.lasipay.Api.Object.Product;
import com.melvevia.lasipay.Shopping.Interfaces.ClickView;

import java.util.List;

public class NewArrivalProductListAdapter extends TrendingProductListAdapter {

    public NewArrivalProductListAdapter(List<Product> productList, Activity mContext, int layout, ClickView mClickView) {
        super(productList, mContext, layout, mClickView);
    }
}
