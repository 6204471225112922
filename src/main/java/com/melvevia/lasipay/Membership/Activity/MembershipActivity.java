/*
 * Lists the membership types the server offers, with search, purchase and a link to each type's
 * coupons. onCreate shows the loader at once and posts the rest of setup to the main thread, where
 * the layout is set, views and listeners are wired and HitApi requests the types. Results go
 * through dataParse, which refills memberTypes (the list given to MemberTypeAdapter in findViews)
 * and re-applies the search text. Errors and a missing network go through setInfoHideShow.
 * Purchase confirms, calls the server and reloads, while CouponList opens CouponListActivity for
 * the chosen type.
 */
package com.melvevia.lasipay.Membership.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.melvevia.lasipay.Api.Object.MemberTypes;
import com.melvevia.lasipay.Api.Response.GetMembershipTypeResponse;
import com.melvevia.lasipay.Api.Response.LoginResponse;
import com.melvevia.lasipay.ApiHits.ApiUtilMethods;
import com.melvevia.lasipay.ApiHits.ApplicationConstant;
import com.melvevia.lasipay.Membership.Adapter.MemberTypeAdapter;
import com.melvevia.lasipay.R;
import com.melvevia.lasipay.Util.AppPreferences;
import com.melvevia.lasipay.Util.CustomAlertDialog;
import com.melvevia.lasipay.Util.CustomLoader;

import java.util.ArrayList;

public class MembershipActivity extends AppCompatActivity {

    RecyclerView recycler_view;
    /**
     * Created once and handed to the adapter in findViews; dataParse and setInfoHideShow clear and
     * refill this same object rather than replacing it.
     */
    ArrayList<MemberTypes> memberTypes = new ArrayList<>();
    EditText search_all;
    View noNetworkView, noDataView, retryBtn;
    TextView errorMsg;
    String intentWalletName;
    CustomLoader loader;
    private Toolbar toolbar;
    MemberTypeAdapter mAdapter;
    private CustomAlertDialog mCustomAlertDialog;
    private AppPreferences mAppPreferences;
    private String deviceId, deviceSerialNum;


    private LoginResponse loginPrefResponse;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        loader = new CustomLoader(this, android.R.style.Theme_Translucent_NoTitleBar);
        // The loader is shown before the layout exists, so something is on screen while the posted
        // setup runs.
        loader.show();

        // Posting to the main looper defers this block until after onCreate returns, running it as
        // a later message on the main thread; setContentView and all view lookups happen there.
        new Handler(Looper.getMainLooper()).post(() -> {
            setContentView(R.layout.activity_membership);
            intentWalletName = getIntent().getStringExtra("WALLET_NAME");
            mCustomAlertDialog = new CustomAlertDialog(this);
            mAppPreferences = new AppPreferences(this);
            if (ApiUtilMethods.INSTANCE.loginDataResponse == null) {
                ApiUtilMethods.INSTANCE.loginDataResponse = new Gson().fromJson(mAppPreferences.getString(ApplicationConstant.INSTANCE.LoginPref), LoginResponse.class);
            }
            loginPrefResponse = ApiUtilMethods.INSTANCE.loginDataResponse;
            findViews();
            clickView();
            HitApi();
        });
    }

    void findViews() {
        search_all = findViewById(R.id.search_all);
        noDataView = findViewById(R.id.noDataView);
        noNetworkView = findViewById(R.id.noNetworkView);
        retryBtn = findViewById(R.id.retryBtn);
        errorMsg = findViewById(R.id.errorMsg);
        recycler_view = findViewById(R.id.recycler_view);
         // The adapter is created here, before clickView, so the search listener can call it
         // without a null check.
         mAdapter = new MemberTypeAdapter(memberTypes,this);
        recycler_view.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recycler_view.setAdapter(mAdapter);
    }

    void clickView() {
        findViewById(R.id.clearIcon).setOnClickListener(v -> {
            search_all.setText("");
        });
        retryBtn.setOnClickListener(v -> HitApi());
        search_all.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence newText, int start, int before, int count) {
                mAdapter.filter(newText.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void HitApi() {
        if (ApiUtilMethods.INSTANCE.isNetworkAvialable(MembershipActivity.this)) {
            // Unlike CouponListActivity, this does not show the loader itself; it passes along the
            // loader already shown by onCreate or by Purchase.
            ApiUtilMethods.INSTANCE.GetMembershipType(MembershipActivity.this, loader, loginPrefResponse, new ApiUtilMethods.ApiResponseCallBack() {
                @Override
                public void onSucess(Object object) {
                    dataParse((GetMembershipTypeResponse) object);
                }

                @Override
                public void onError(int error) {
                    // Every error code goes to setInfoHideShow, so ERROR_NETWORK shows the
                    // no-network view and any other code shows the no-data view.
                    setInfoHideShow(error);
                }
            });
        } else {
            setInfoHideShow(ApiUtilMethods.INSTANCE.ERROR_NETWORK);
            ApiUtilMethods.INSTANCE.NetworkError(MembershipActivity.this);
        }
    }

    void setInfoHideShow(int errorType) {
        recycler_view.setVisibility(View.GONE);
        // The adapter is notified only after the shared list has been emptied.
        memberTypes.clear();
        mAdapter.notifyDataSetChanged();
        if (errorType == ApiUtilMethods.INSTANCE.ERROR_NETWORK) {
            noNetworkView.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
        } else {
            noNetworkView.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
            errorMsg.setText("Record not found");
        }
    }
    public void dataParse(GetMembershipTypeResponse response) {
        // The list is emptied first, so a null response or null types leave it empty and lead to
        // the else branch.
        memberTypes.clear();
        if (response != null && response.getMemberTypes()!=null) {
            memberTypes.addAll(response.getMemberTypes());
        }
        if (memberTypes != null && memberTypes.size() > 0) {
            noDataView.setVisibility(View.GONE);
            noNetworkView.setVisibility(View.GONE);
            recycler_view.setVisibility(View.VISIBLE);
            // Stops at the first active type and sets the adapter flag; this code only ever sets
            // the flag to true, never back to false.
            for (MemberTypes item : response.getMemberTypes()) {
                if (item.isIDActive()) {
                    mAdapter.setIsAnyIdActive(true);
                    break;
                }
            }
            // Re-applies whatever is in the search box to the freshly loaded list.
            mAdapter.filter(search_all.getText().toString());

        } else {
            setInfoHideShow(ApiUtilMethods.INSTANCE.ERROR_OTHER);
            ApiUtilMethods.INSTANCE.Error(MembershipActivity.this, "Record not found");
            recycler_view.setVisibility(View.GONE);
        }
    }

    /**
     * Same confirmation, non-cancelable loader and server call as in CouponListActivity; on
     * success HitApi reloads the membership types.
     */
    public void Purchase(MemberTypes memberType) {
        mCustomAlertDialog.WarningWithDoubleBtnCallBack("Are you sure you want to purchase this coupon?", "Purchase", false, new CustomAlertDialog.DialogCallBack() {
            @Override
            public void onPositiveClick() {
                if (ApiUtilMethods.INSTANCE.isNetworkAvialable(MembershipActivity.this)) {
                    loader.show();
                    loader.setCancelable(false);
                    loader.setCanceledOnTouchOutside(false);
                    ApiUtilMethods.INSTANCE.PurchaseMemberShip(MembershipActivity.this, memberType.getId(),
                            loader, loginPrefResponse, new ApiUtilMethods.ApiResponseCallBack() {
                        @Override
                        public void onSucess(Object object) {
                            HitApi();
                        }

                        @Override
                        public void onError(int error) {
                        }
                    });
                } else {
                    ApiUtilMethods.INSTANCE.NetworkError(MembershipActivity.this);
                }
            }

            @Override
            public void onNegativeClick() {
            }
        });
    }

    public void CouponList(MemberTypes memberType) {
        // The type's id goes in the "ID" extra that CouponListActivity reads;
        // FLAG_ACTIVITY_SINGLE_TOP reuses an instance already at the top of the task instead of
        // creating a new one.
        startActivity(new Intent(MembershipActivity.this, CouponListActivity.class)
                .putExtra("ID", memberType.getId()).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes this screen; the item still reaches the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
