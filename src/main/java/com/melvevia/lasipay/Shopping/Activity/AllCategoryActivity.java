/*
 * Shows a two-list category browser built from a shopping menu passed in the launching intent
 * under "Data". The first list shows the top-level menus, and the second list starts with the
 * first menu's level-1 entries. Both adapters report taps back through onClick. A tapped menu
 * swaps the second list to that menu's level-1 entries, while a tapped level-1 or level-2 entry
 * opens the product list. Each time the second list's adapter is replaced, the no-data view is
 * shown or hidden with it.
 */
package com.melvevia.lasipay.Shopping.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.melvevia.lasipay.Api.Object.MenuLevel1;
import com.melvevia.lasipay.Api.Object.MenuLevel2;
import com.melvevia.lasipay.Api.Object.ShoppingMenu;
import com.melvevia.lasipay.Api.Response.LoginResponse;
import com.melvevia.lasipay.Api.Response.ShoppingMenuResponse;
import com.melvevia.lasipay.ApiHits.ApplicationConstant;
import com.melvevia.lasipay.R;
import com.melvevia.lasipay.Shopping.Adapter.AllCategoryAdapter;
import com.melvevia.lasipay.Shopping.Adapter.ShoppingMenuAdapter;
import com.melvevia.lasipay.Shopping.Interfaces.ClickView;
import com.melvevia.lasipay.Util.AppPreferences;
import com.melvevia.lasipay.Util.CustomLoader;

import java.util.ArrayList;

/**
 * Passes itself as the ClickView to both adapters, so taps from either list arrive at the same
 * onClick.
 */
public class AllCategoryActivity extends AppCompatActivity implements ClickView {

    TextView errorMsg;
    View noDataView, noNetworkView, retryBtn;
    private AppPreferences mAppPreferences;
    private LoginResponse mLoginDataResponse;
    private String deviceId, deviceSerialNum;
    private CustomLoader loader;
    RecyclerView catRecyclerView, subCatRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_category);

        mAppPreferences = new AppPreferences(this);
        loader = new CustomLoader(this, android.R.style.Theme_Translucent_NoTitleBar);

        // Restores the logged-in user's data from the JSON string saved in preferences, using Gson
        // to map it onto LoginResponse.
        mLoginDataResponse = new Gson().fromJson(mAppPreferences.getString(ApplicationConstant.INSTANCE.LoginPref), LoginResponse.class);
        deviceId = mAppPreferences.getNonRemovalString(ApplicationConstant.INSTANCE.DeviceIdPref);
        deviceSerialNum = mAppPreferences.getNonRemovalString(ApplicationConstant.INSTANCE.DeviceSerialNumberPref);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setTitle("Categories");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_icon);
        toolbar.setNavigationOnClickListener(v -> {
            onBackPressed();
        });

        noDataView = findViewById(R.id.noDataView);
        noNetworkView = findViewById(R.id.noNetworkView);
        retryBtn = findViewById(R.id.retryBtn);
        errorMsg = findViewById(R.id.errorMsg);
        // Sets the no-data message once here, because the same view is reused whenever the
        // selected menu has no level-1 entries.
        errorMsg.setText("Categories not found.");

        catRecyclerView = findViewById(R.id.catRecyclerView);
        catRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        subCatRecyclerView = findViewById(R.id.subCatRecyclerView);
        subCatRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // If the extra is missing or holds no menus, neither list gets an adapter. The no-data
        // view then keeps whatever visibility the layout gives it.
        ShoppingMenuResponse shoppingMenuResponse = (ShoppingMenuResponse) getIntent().getSerializableExtra("Data");
        if (shoppingMenuResponse != null && shoppingMenuResponse.getGetShoppingMenu() != null && shoppingMenuResponse.getGetShoppingMenu().size() > 0) {
            catRecyclerView.setAdapter(new ShoppingMenuAdapter(shoppingMenuResponse.getGetShoppingMenu(), this, this));

            // Only the first menu is expanded at start. For example, with menus A and B where A
            // has three level-1 entries, the second list shows those three until B is tapped.
            if (shoppingMenuResponse.getGetShoppingMenu().get(0).getMenuLevel1() != null && shoppingMenuResponse.getGetShoppingMenu().get(0).getMenuLevel1().size() > 0) {
                noDataView.setVisibility(View.GONE);
                subCatRecyclerView.setAdapter(new AllCategoryAdapter(shoppingMenuResponse.getGetShoppingMenu().get(0).getMenuLevel1(), this, this));
            }
            else {
                noDataView.setVisibility(View.VISIBLE);
                // An empty adapter is still attached so the second list is explicitly blank rather
                // than adapter-less.
                subCatRecyclerView.setAdapter(new AllCategoryAdapter(new ArrayList<>(), this, this));
            }
        }
    }

    @Override
    public void onClick(Object data) {
        if (data instanceof MenuLevel1) {
            // The extra key records which menu level was tapped. SINGLE_TOP reuses a
            // ProductListActivity already on top of the task instead of stacking a new one.
            startActivity(new Intent(this, ProductListActivity.class).putExtra("DataMenuLevel1", (MenuLevel1) data).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
        }
        else if (data instanceof MenuLevel2) {
            startActivity(new Intent(this, ProductListActivity.class).putExtra("DataMenuLevel2", (MenuLevel2) data).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
        }
        else if (data instanceof ShoppingMenu) {
            ShoppingMenu shoppingMenu = ((ShoppingMenu) data);
            if (shoppingMenu != null && shoppingMenu.getMenuLevel1() != null && shoppingMenu.getMenuLevel1().size() > 0) {
                noDataView.setVisibility(View.GONE);
                // Replaces the second list's contents with the tapped menu's level-1 entries. The
                // first list's adapter is left unchanged.
                subCatRecyclerView.setAdapter(new AllCategoryAdapter(shoppingMenu.getMenuLevel1(), this, this));
            } else {
                noDataView.setVisibility(View.VISIBLE);
                // Clears entries left over from a previously selected menu when the tapped one has
                // none.
                subCatRecyclerView.setAdapter(new AllCategoryAdapter(new ArrayList<>(), this, this));
            }
        }
    }


}
