/*
 * Shows the user's cart with a price summary and keeps the locally stored cart state in step with
 * the server. onCreate loads the stored login and device ids, binds the toolbar, the summary views
 * and the state views, and requests the cart details through ApiUtilMethods. The retry button
 * sends the same request again. On success the callback writes the item count to AppPreferences
 * and raises isCartChange, then shows either the summary with a DynamicCartListAdapter or the
 * "Your cart is empty." view. On error it hides the cart and shows the offline view or the empty
 * view.
 */
package com.melvevia.lasipay.Shopping.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.melvevia.lasipay.Api.Response.CartDetailResponse;
import com.melvevia.lasipay.Api.Response.LoginResponse;
import com.melvevia.lasipay.ApiHits.ApiUtilMethods;
import com.melvevia.lasipay.ApiHits.ApplicationConstant;
import com.melvevia.lasipay.R;
import com.melvevia.lasipay.Shopping.Adapter.DynamicCartListAdapter;
import com.melvevia.lasipay.Util.AppPreferences;
import com.melvevia.lasipay.Util.CustomLoader;
import com.melvevia.lasipay.Util.Utility;

public class CartDetailActivity extends AppCompatActivity {

    TextView errorMsg, cartLabel, totalCartAmt, totalShippingAmt, totalSaving, totalAmt;
    View noDataView, noNetworkView, retryBtn, cartView;
    RecyclerView recyclerView;
    private AppPreferences mAppPreferences;
    private LoginResponse mLoginDataResponse;
    private String deviceId, deviceSerialNum;
    private CustomLoader loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart_detail);

        mAppPreferences = new AppPreferences(this);
        loader = new CustomLoader(this, android.R.style.Theme_Translucent_NoTitleBar);
        // The login and device ids are read once, here, and reused by every fetch and retry. They
        // must be set before the request at the end of onCreate.
        mLoginDataResponse = new Gson().fromJson(mAppPreferences.getString(ApplicationConstant.INSTANCE.LoginPref), LoginResponse.class);
        deviceId = mAppPreferences.getNonRemovalString(ApplicationConstant.INSTANCE.DeviceIdPref);
        deviceSerialNum = mAppPreferences.getNonRemovalString(ApplicationConstant.INSTANCE.DeviceSerialNumberPref);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setTitle("Cart");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_icon);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        noDataView = findViewById(R.id.noDataView);
        noNetworkView = findViewById(R.id.noNetworkView);
        retryBtn = findViewById(R.id.retryBtn);
        errorMsg = findViewById(R.id.errorMsg);
        errorMsg.setText("Your cart is empty.");
        cartView = findViewById(R.id.cartView);
        cartLabel = findViewById(R.id.cartLabel);
        totalCartAmt = findViewById(R.id.totalCartAmt);
        totalShippingAmt = findViewById(R.id.totalShippingAmt);
        totalSaving = findViewById(R.id.totalSaving);
        totalAmt = findViewById(R.id.totalAmt);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        retryBtn.setOnClickListener(v -> getCartDetails(CartDetailActivity.this));
        // The request starts only after all summary and state views are found, because the success
        // callback writes to all of them.
        getCartDetails(CartDetailActivity.this);
    }

    void getCartDetails(Activity mContext) {
        ApiUtilMethods.INSTANCE.getCartDetails(mContext, loader, mLoginDataResponse, deviceId, deviceSerialNum, new ApiUtilMethods.ApiResponseCallBack() {
            @Override
            public void onSucess(Object object) {
                CartDetailResponse mCartDetailResponse = (CartDetailResponse) object;
                noNetworkView.setVisibility(View.GONE);
                // the dashboard's cart summary reloads with the cart as shown here
                ApplicationConstant.INSTANCE.isCartChange = true;
                // A null response, a null item list and an empty list are all treated as an empty
                // cart.
                if (mCartDetailResponse != null && mCartDetailResponse.getCartDetail() != null && mCartDetailResponse.getCartDetail().size() > 0) {
                    // The stored count comes from the response's quantity, not from the size of
                    // the item list, and the cart label below uses the same value.
                    mAppPreferences.set(ApplicationConstant.INSTANCE.cartCount, mCartDetailResponse.getQuantity());
                    noDataView.setVisibility(View.GONE);
                    cartView.setVisibility(View.VISIBLE);
                    cartLabel.setText(mCartDetailResponse.getQuantity() + " Item in your cart");
                    totalCartAmt.setText(Utility.INSTANCE.formatedAmountWithRupees("" + mCartDetailResponse.getTotalCost()));
                    // A shipping charge of exactly zero shows "Free Shipping" instead of a
                    // formatted amount.
                    totalShippingAmt.setText(mCartDetailResponse.getShippingCharge() == 0 ? "Free Shipping" : Utility.INSTANCE.formatedAmountWithRupees("" + mCartDetailResponse.getShippingCharge()));
                    totalSaving.setText("You will save " + Utility.INSTANCE.formatedAmountWithRupees("" + mCartDetailResponse.getTotalDiscount()) + " on this order");
                    // The parentheses make the addition numeric before it is joined with "": a
                    // cost of 500 and a charge of 40 reach the formatter as 540. Without them the
                    // text would be "50040".
                    totalAmt.setText(Utility.INSTANCE.formatedAmountWithRupees("" + (mCartDetailResponse.getTotalCost() + mCartDetailResponse.getShippingCharge())));
                    // The row layout is passed into DynamicCartListAdapter here rather than fixed
                    // inside it.
                    recyclerView.setAdapter(new DynamicCartListAdapter(mCartDetailResponse.getCartDetail(), R.layout.adapter_cart_list, CartDetailActivity.this));
                } else {
                    // Writing 0 here, rather than keeping the earlier value, stops the stored
                    // count from still showing items the server no longer reports.
                    mAppPreferences.set(ApplicationConstant.INSTANCE.cartCount, 0);
                    cartView.setVisibility(View.GONE);
                    noDataView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(int error) {
                // Only the cart and the state views change on error. The stored count and
                // isCartChange stay as they were, because no new cart data arrived.
                cartView.setVisibility(View.GONE);
                // ERROR_NETWORK shows the offline view; any other error code shows the empty-cart
                // message.
                noDataView.setVisibility(error == ApiUtilMethods.INSTANCE.ERROR_NETWORK ? View.GONE : View.VISIBLE);
                noNetworkView.setVisibility(error == ApiUtilMethods.INSTANCE.ERROR_NETWORK ? View.VISIBLE : View.GONE);
            }
        });
    }
}
