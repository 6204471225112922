/*
 * Shows the coupons of one membership type that are still unredeemed, and offers Redeem and
 * Purchase actions on them. onCreate restores the login response, wires the views and calls
 * HitApi, which fetches coupons for the "ID" extra and hands a non-empty result to dataParse.
 * dataParse builds a fresh CouponListAdapter from the unredeemed subset, so the adapter stays null
 * until a load succeeds, and the search box filters it once it exists. Purchase and Redeem each
 * confirm in a dialog, call the server behind a non-cancelable loader and, on success, rerun
 * HitApi so the list is reloaded.
 */
package com.melvevia.lasipay.Membership.Activity;

import android.os.Bundle;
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
import com.melvevia.lasipay.Api.Object.CouponDetail;
import com.melvevia.lasipay.Api.Object.MemberTypes;
import com.melvevia.lasipay.Api.Response.LoginResponse;
import com.melvevia.lasipay.ApiHits.ApiUtilMethods;
import com.melvevia.lasipay.ApiHits.ApplicationConstant;
import com.melvevia.lasipay.Membership.Adapter.CouponListAdapter;
import com.melvevia.lasipay.R;
import com.melvevia.lasipay.Util.AppPreferences;
import com.melvevia.lasipay.Util.CustomAlertDialog;
import com.melvevia.lasipay.Util.CustomLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class CouponListActivity extends AppCompatActivity {

    RecyclerView recycler_view;
    /**
     * Full list from the last successful dataParse, redeemed coupons included; setInfoHideShow
     * empties it.
     */
    ArrayList<CouponDetail> coupons;
    EditText search_all;
    View noNetworkView, noDataView, retryBtn;
    TextView errorMsg;
    String intentWalletName;
    CustomLoader loader;
    private Toolbar toolbar;
    /**
     * Null until dataParse first finds an unredeemed coupon; each successful load replaces it with
     * a new instance.
     */
    CouponListAdapter mAdapter;
    private CustomAlertDialog mCustomAlertDialog;
    private AppPreferences mAppPreferences;
    private LoginResponse loginPrefResponse;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_coupon_list);
        loader = new CustomLoader(this, android.R.style.Theme_Translucent_NoTitleBar);
        intentWalletName = getIntent().getStringExtra("WALLET_NAME");
        mCustomAlertDialog = new CustomAlertDialog(this);
        mAppPreferences = new AppPreferences(this);
        // The login response is cached on ApiUtilMethods; when that cache is null it is rebuilt
        // from the JSON saved under LoginPref and stored back, so later reads find it set.
        if (ApiUtilMethods.INSTANCE.loginDataResponse == null) {
            ApiUtilMethods.INSTANCE.loginDataResponse = new Gson().fromJson(mAppPreferences.getString(ApplicationConstant.INSTANCE.LoginPref), LoginResponse.class);
        }
        loginPrefResponse = ApiUtilMethods.INSTANCE.loginDataResponse;
        // Views must be found before clickView attaches listeners to them and before HitApi can
        // change their visibility.
        findViews();
        clickView();
        HitApi();
    }

    void findViews() {
        search_all = findViewById(R.id.search_all);
        noDataView = findViewById(R.id.noDataView);
        noNetworkView = findViewById(R.id.noNetworkView);
        retryBtn = findViewById(R.id.retryBtn);
        errorMsg = findViewById(R.id.errorMsg);
        recycler_view = findViewById(R.id.recycler_view);
        recycler_view.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        // mAdapter is still null at this point; dataParse sets the real adapter when data arrives.
        recycler_view.setAdapter(mAdapter);
    }

    void clickView() {
        // Clearing the text fires onTextChanged with an empty string, which is passed to the
        // adapter's filter if an adapter exists.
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
                // The adapter only exists once coupons have been loaded
                if (mAdapter != null) {
                    mAdapter.filter(newText.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void HitApi() {
        // Without a network the loader is never shown and the no-network view replaces the list.
        if (ApiUtilMethods.INSTANCE.isNetworkAvialable(CouponListActivity.this)) {
            loader.show();
            // The membership type comes from the "ID" extra set by the caller; a missing extra
            // becomes 0, and that value is still sent.
            ApiUtilMethods.INSTANCE.GetAllCoupons(CouponListActivity.this, getIntent().getIntExtra("ID",0), loader,loginPrefResponse, new ApiUtilMethods.ApiResponseCallBack() {
                @Override
                public void onSucess(Object object) {
                    // Dismissing only while it is showing avoids acting on a loader that is
                    // already closed.
                    if (loader != null && loader.isShowing()) {
                        loader.dismiss();
                    }
                    ArrayList<CouponDetail> mCouponDetails = (ArrayList<CouponDetail>) object;
                    // An empty or null list only shows a message and leaves the screen as it was,
                    // unlike dataParse's all-redeemed case, which switches to the no-data view.
                    if (mCouponDetails != null && mCouponDetails.size() > 0) {
                        dataParse(mCouponDetails);
                    } else {
                        ApiUtilMethods.INSTANCE.Error(CouponListActivity.this, "Coupon not available");
                    }
                }

                @Override
                public void onError(int error) {

                }
            });
        } else {
            setInfoHideShow(ApiUtilMethods.INSTANCE.ERROR_NETWORK);
            ApiUtilMethods.INSTANCE.NetworkError(CouponListActivity.this);
        }
    }

    /**
     * Puts the screen into an error state: hides the list, empties coupons and refreshes the
     * adapter if one exists, then shows the no-network view for ERROR_NETWORK and the no-data view
     * with "Record not found" for any other code.
     */
    void setInfoHideShow(int errorType) {
        recycler_view.setVisibility(View.GONE);
        if (coupons != null) {
            coupons.clear();
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        if (errorType == ApiUtilMethods.INSTANCE.ERROR_NETWORK) {
            noNetworkView.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
        } else {
            noNetworkView.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
            errorMsg.setText("Record not found");
        }
    }

    public void dataParse(ArrayList<CouponDetail> couponDetails) {
        // Example: three coupons with two redeemed give a one-row list, while three redeemed
        // coupons fail anyMatch and fall through to the else branch.
        if (couponDetails != null && couponDetails.stream().anyMatch(p -> !p.isRedeemed())) {
            this.coupons =couponDetails;
            // Only coupons that have not been redeemed yet are listed
            List<CouponDetail> mCouponDetail=couponDetails.stream().filter(p -> !p.isRedeemed()).collect(Collectors.toList());
            // The filtered list is a new List, separate from coupons, and a new adapter is created
            // on each load.
            mAdapter = new CouponListAdapter(mCouponDetail,this);
            noDataView.setVisibility(View.GONE);
            noNetworkView.setVisibility(View.GONE);
            recycler_view.setVisibility(View.VISIBLE);
            recycler_view.setAdapter(mAdapter);
        } else {
            // Reached when the list is null or every coupon is redeemed; besides showing the
            // no-data view, it reports "Record not found" through ApiUtilMethods.Error.
            setInfoHideShow(ApiUtilMethods.INSTANCE.ERROR_OTHER);
            ApiUtilMethods.INSTANCE.Error(CouponListActivity.this, "Record not found");
            recycler_view.setVisibility(View.GONE);
        }
    }

    /**
     * Buys the given membership type after confirmation; the member type id, not a coupon id, is
     * sent to PurchaseMemberShip.
     */
    public void Purchase(MemberTypes memberType) {
        mCustomAlertDialog.WarningWithDoubleBtnCallBack("Are you sure you want to purchase this coupon?", "Purchase", false, new CustomAlertDialog.DialogCallBack() {
            @Override
            public void onPositiveClick() {
                if (ApiUtilMethods.INSTANCE.isNetworkAvialable(CouponListActivity.this)) {
                    // The loader is made non-cancelable so the user cannot dismiss it while the
                    // request runs.
                    loader.show();
                    loader.setCancelable(false);
                    loader.setCanceledOnTouchOutside(false);
                    ApiUtilMethods.INSTANCE.PurchaseMemberShip(CouponListActivity.this,memberType.getId(),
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
                    ApiUtilMethods.INSTANCE.NetworkError(CouponListActivity.this);
                }
            }

            @Override
            public void onNegativeClick() {
            }
        });
    }
    /**
     * Fetches coupons for the given member type but only uses the result to report when none
     * exist; the list itself is not passed to dataParse.
     */
    public void CouponList(MemberTypes memberType) {
        if (ApiUtilMethods.INSTANCE.isNetworkAvialable(CouponListActivity.this)) {
            loader.show();
            loader.setCancelable(false);
            loader.setCanceledOnTouchOutside(false);
            ApiUtilMethods.INSTANCE.GetAllCoupons(CouponListActivity.this, memberType.getId(),
                    loader, loginPrefResponse, new ApiUtilMethods.ApiResponseCallBack() {
                @Override
                public void onSucess(Object object) {
                    ArrayList<CouponDetail> mCouponDetails = (ArrayList<CouponDetail>) object;
                    if (mCouponDetails == null || mCouponDetails.size() <= 0) {
                        ApiUtilMethods.INSTANCE.Error(CouponListActivity.this, "Coupon not available");
                    }
                }

                @Override
                public void onError(int error) {
                }
            });
        } else {
            ApiUtilMethods.INSTANCE.NetworkError(CouponListActivity.this);
        }
    }

    /**
     * Redeems one coupon after confirmation, sending its id and its code, which is turned into a
     * String by concatenating it with an empty string.
     */
    public void Redeem(CouponDetail coupon) {
        mCustomAlertDialog.WarningWithDoubleBtnCallBack("Are you sure you want to redeem this coupon?", "Redeem", false, new CustomAlertDialog.DialogCallBack() {
            @Override
            public void onPositiveClick() {
                if (ApiUtilMethods.INSTANCE.isNetworkAvialable(CouponListActivity.this)) {
                    loader.show();
                    loader.setCancelable(false);
                    loader.setCanceledOnTouchOutside(false);
                    ApiUtilMethods.INSTANCE.RedeemCoupon(CouponListActivity.this, coupon.getId(), coupon.getCouponCode() + "",
                            loader, loginPrefResponse, new ApiUtilMethods.ApiResponseCallBack() {
                        @Override
                        public void onSucess(Object object) {
                            // A successful redeem reloads from the server; if the coupon now comes
                            // back as redeemed, dataParse leaves it out, and if none remain the
                            // no-data view appears.
                            HitApi();
                        }

                        @Override
                        public void onError(int error) {
                        }
                    });
                } else {
                    ApiUtilMethods.INSTANCE.NetworkError(CouponListActivity.this);
                }
            }

            @Override
            public void onNegativeClick() {
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen; the item is still passed to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
