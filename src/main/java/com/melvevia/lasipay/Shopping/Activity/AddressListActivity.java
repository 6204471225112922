/*
 * Shows the signed-in user's saved addresses in a vertical list. onCreate reads the stored login,
 * which Gson parses from JSON, and the device ids from AppPreferences. It then binds the toolbar,
 * the list and the empty and offline views, and fetches the addresses through ApiUtilMethods. The
 * retry button repeats that fetch. The callback leaves one of three states visible: the list
 * backed by an AddressListAdapter, the "Address not found." view, or the no-network view.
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
import com.melvevia.lasipay.Api.Response.GetAddressListResponse;
import com.melvevia.lasipay.Api.Response.LoginResponse;
import com.melvevia.lasipay.ApiHits.ApiUtilMethods;
import com.melvevia.lasipay.ApiHits.ApplicationConstant;
import com.melvevia.lasipay.R;
import com.melvevia.lasipay.Shopping.Adapter.AddressListAdapter;
import com.melvevia.lasipay.Util.AppPreferences;
import com.melvevia.lasipay.Util.CustomLoader;

public class AddressListActivity extends AppCompatActivity {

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
        setContentView(R.layout.activity_address_list);

        mAppPreferences = new AppPreferences(this);
        loader = new CustomLoader(this, android.R.style.Theme_Translucent_NoTitleBar);
        // The login is parsed only once, here, and every fetch reuses it, retries included, so a
        // login stored later is picked up only when the activity is created again.
        mLoginDataResponse = new Gson().fromJson(mAppPreferences.getString(ApplicationConstant.INSTANCE.LoginPref), LoginResponse.class);
        deviceId = mAppPreferences.getNonRemovalString(ApplicationConstant.INSTANCE.DeviceIdPref);
        deviceSerialNum = mAppPreferences.getNonRemovalString(ApplicationConstant.INSTANCE.DeviceSerialNumberPref);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setTitle("My Addresses");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_icon);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        noDataView = findViewById(R.id.noDataView);
        noNetworkView = findViewById(R.id.noNetworkView);
        retryBtn = findViewById(R.id.retryBtn);
        errorMsg = findViewById(R.id.errorMsg);
        // The shared empty-state view gets this screen's message. onError also shows this view for
        // any error that is not a network error.
        errorMsg.setText("Address not found.");
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Retry sends the same login and device ids that were read in onCreate.
        retryBtn.setOnClickListener(v -> getAddressList(AddressListActivity.this));
        // The first fetch starts only after every view field is assigned, because both callbacks
        // change view visibility and would fail on a field that is still null.
        getAddressList(AddressListActivity.this);
    }

    /**
     * The result comes back through the callback, not as a return value; the loader created in
     * onCreate is handed on with the request.
     */
    void getAddressList(Activity mContext) {
        ApiUtilMethods.INSTANCE.getAddressList(mContext, loader, mLoginDataResponse, deviceId, deviceSerialNum, new ApiUtilMethods.ApiResponseCallBack() {
            @Override
            public void onSucess(Object object) {
                GetAddressListResponse mAddressListResponse = (GetAddressListResponse) object;
                // A success hides any offline view left over from an earlier failed attempt, then
                // chooses between the list and the empty state.
                noNetworkView.setVisibility(View.GONE);
                // A null response, a null address list and an empty list all lead to the empty
                // state, so the adapter is only ever built with at least one address.
                if (mAddressListResponse != null && mAddressListResponse.getAddresses() != null && mAddressListResponse.getAddresses().size() > 0) {
                    noDataView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    // Each successful fetch sets a new adapter, so a retry replaces the rows
                    // instead of adding to them.
                    recyclerView.setAdapter(new AddressListAdapter(mAddressListResponse.getAddresses(), AddressListActivity.this));
                } else {
                    recyclerView.setVisibility(View.GONE);
                    noDataView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(int error) {
                recyclerView.setVisibility(View.GONE);
                // The two opposite checks leave exactly one state view shown: ERROR_NETWORK shows
                // the offline view, and any other code shows the not-found message.
                noDataView.setVisibility(error == ApiUtilMethods.INSTANCE.ERROR_NETWORK ? View.GONE : View.VISIBLE);
                noNetworkView.setVisibility(error == ApiUtilMethods.INSTANCE.ERROR_NETWORK ? View.VISIBLE : View.GONE);
            }
        });
    }
}
