/*
 * Lists the signed-in user's orders. onCreate reads the stored login through Gson and the device
 * ids from AppPreferences, sets up the toolbar and the list, and finds the empty and offline
 * views. It then asks ApiUtilMethods for the order list, and the retry button asks again. The
 * callback leaves exactly one of three things visible: the list with an OrderListAdapter, the
 * "Order not found." message, or the no-network view.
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
import com.melvevia.lasipay.Api.Response.GetOrderListResponse;
import com.melvevia.lasipay.Api.Response.LoginResponse;
import com.melvevia.lasipay.ApiHits.ApiUtilMethods;
import com.melvevia.lasipay.ApiHits.ApplicationConstant;
import com.melvevia.lasipay.R;
import com.melvevia.lasipay.Shopping.Adapter.OrderListAdapter;
import com.melvevia.lasipay.Util.AppPreferences;
import com.melvevia.lasipay.Util.CustomLoader;

public class OrderListActivity extends AppCompatActivity {

    TextView errorMsg;
    View noDataView, noNetworkView, retryBtn;
    RecyclerView recyclerView;
    private AppPreferences mAppPreferences;
    private LoginResponse mLoginDataResponse;
    private String deviceId, deviceSerialNum;
    private CustomLoader loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);

        mAppPreferences = new AppPreferences(this);
        loader = new CustomLoader(this, android.R.style.Theme_Translucent_NoTitleBar);
        // The login is parsed once per activity instance, so every fetch, retries included, sends
        // the login stored when the screen opened.
        mLoginDataResponse = new Gson().fromJson(mAppPreferences.getString(ApplicationConstant.INSTANCE.LoginPref), LoginResponse.class);
        deviceId = mAppPreferences.getNonRemovalString(ApplicationConstant.INSTANCE.DeviceIdPref);
        deviceSerialNum = mAppPreferences.getNonRemovalString(ApplicationConstant.INSTANCE.DeviceSerialNumberPref);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setTitle("My Orders");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_icon);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        noDataView = findViewById(R.id.noDataView);
        noNetworkView = findViewById(R.id.noNetworkView);
        retryBtn = findViewById(R.id.retryBtn);
        errorMsg = findViewById(R.id.errorMsg);
        // Besides meaning no orders, this message also appears for any failure that is not a
        // network error.
        errorMsg.setText("Order not found.");
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        retryBtn.setOnClickListener(v -> getOrderList(OrderListActivity.this));
        // The fetch is the last step of onCreate because its callbacks use the view fields
        // assigned above.
        getOrderList(OrderListActivity.this);
    }

    void getOrderList(Activity mContext) {
        ApiUtilMethods.INSTANCE.getOrderList(mContext, loader, mLoginDataResponse, deviceId, deviceSerialNum, new ApiUtilMethods.ApiResponseCallBack() {
            @Override
            public void onSucess(Object object) {
                GetOrderListResponse mOrderListResponse = (GetOrderListResponse) object;
                // A success clears any offline view left from a failed earlier attempt.
                noNetworkView.setVisibility(View.GONE);
                // A null response, a null order list and an empty order list all show the
                // not-found message, so OrderListAdapter always receives at least one order.
                if (mOrderListResponse != null && mOrderListResponse.getOrders() != null && mOrderListResponse.getOrders().size() > 0) {
                    noDataView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    // A new adapter is set on each success, so a retry replaces the rows instead
                    // of appending to them.
                    recyclerView.setAdapter(new OrderListAdapter(mOrderListResponse.getOrders(), OrderListActivity.this));
                } else {
                    recyclerView.setVisibility(View.GONE);
                    noDataView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(int error) {
                recyclerView.setVisibility(View.GONE);
                // These two checks are opposites, so exactly one state view is shown: the offline
                // view for ERROR_NETWORK and the not-found message for every other code.
                noDataView.setVisibility(error == ApiUtilMethods.INSTANCE.ERROR_NETWORK ? View.GONE : View.VISIBLE);
                noNetworkView.setVisibility(error == ApiUtilMethods.INSTANCE.ERROR_NETWORK ? View.VISIBLE : View.GONE);
            }
        });
    }
}
