/*
 * Shows the shopping home screen and keeps it in sync with the server through four separate
 * requests: the shopping menu, the cart, trending products and new arrivals. None of these
 * requests waits on another, and the retry button sends all four again. The menu response fills a
 * category strip and a subcategory grid. Reaching the bottom of the page then loads product
 * sections one category at a time, in menu order. The cart response fills a summary panel and the
 * toolbar badge, and adapter clicks come back through onClick to open other screens or swap the
 * grid contents.
 */
package com.melvevia.lasipay.Shopping.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.melvevia.lasipay.Api.Object.CategoryProductObject;
import com.melvevia.lasipay.Api.Object.MenuLevel1;
import com.melvevia.lasipay.Api.Object.Product;
import com.melvevia.lasipay.Api.Object.ShoppingMenu;
import com.melvevia.lasipay.Api.Request.BasicRequest;
import com.melvevia.lasipay.Api.Response.CartDetailResponse;
import com.melvevia.lasipay.Api.Response.GetProductResponse;
import com.melvevia.lasipay.Api.Response.GetTrendingProductsResponse;
import com.melvevia.lasipay.Api.Response.LoginResponse;
import com.melvevia.lasipay.Api.Response.ShoppingMenuResponse;
import com.melvevia.lasipay.ApiHits.ApiClient;
import com.melvevia.lasipay.ApiHits.ApiUtilMethods;
import com.melvevia.lasipay.ApiHits.ApplicationConstant;
import com.melvevia.lasipay.ApiHits.EndPointInterface;
import com.melvevia.lasipay.BuildConfig;
import com.melvevia.lasipay.R;
import com.melvevia.lasipay.Shopping.Adapter.CategoryProductListAdapter;
import com.melvevia.lasipay.Shopping.Adapter.DynamicCartListAdapter;
import com.melvevia.lasipay.Shopping.Adapter.NewArrivalProductListAdapter;
import com.melvevia.lasipay.Shopping.Adapter.ShoppingMenuAdapter;
import com.melvevia.lasipay.Shopping.Adapter.SubCategoryMenuLevel1Adapter;
import com.melvevia.lasipay.Shopping.Adapter.TrendingProductListAdapter;
import com.melvevia.lasipay.Shopping.Interfaces.ClickView;
import com.melvevia.lasipay.Util.AppPreferences;
import com.melvevia.lasipay.Util.CustomLoader;
import com.melvevia.lasipay.Util.LoopingPager.LoopingViewPager;
import com.melvevia.lasipay.Util.Utility;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Adapters are given this activity as their ClickView, so every tap on a category, subcategory or
 * trailing tile lands in onClick, which chooses the action by the type of object passed.
 */
public class ShopDashboardActivity extends AppCompatActivity implements ClickView {
    private CustomLoader loader;
    private AppPreferences mAppPreferences;
    private String deviceId;
    private String deviceSerialNum;
    private LoginResponse mLoginDataResponse;
    /**
     * The whole menu response is kept so that onClick can hand it to the all-category screen as an
     * extra.
     */
    private ShoppingMenuResponse mResponse;
    /**
     * This list is replaced by the server's list in getMenu. The scroll listener and
     * callApiOnScroll then read it by index to choose which category loads next.
     */
    List<ShoppingMenu> mShoppingMenuList = new ArrayList<>();
    /**
     * mSubCategoryAdapter holds this exact list instance, so the list must only be changed in
     * place with clear, add or addAll and then followed by a notify call. Reassigning it would
     * leave the adapter showing a stale list.
     */
    ArrayList<MenuLevel1> mMenuLevel1 = new ArrayList<>();
    /**
     * Both product lists are replaced with the latest response lists, and the view-all listeners
     * send the full list, not the trimmed part shown on the dashboard.
     */
    ArrayList<Product> mTrendingProductList = new ArrayList<>();
    ArrayList<Product> mNewArrivalProductList = new ArrayList<>();
    /**
     * This is the backing list of mCategoryProductListAdapter. Each successful getProduct call
     * appends one titled section to it.
     */
    ArrayList<CategoryProductObject> mCategoryProductObjectsList = new ArrayList<>();
    View menuView, loaderView, noDataView, noNetworkView, retryBtn, cartView, trandingView, newArrivalView, bannerView, newArrivalViewAll, trendingViewAll;
    TextView errorMsg, cartLabel, totalSaving, totalCartAmt, totalShippingAmt, buyNow;
    private TextView textCartItemCount;
    RecyclerView catRecyclerView, menuProductRecyclerView, subCatRecyclerView, trandingRecyclerView, cartRecyclerView, newArrivalRecyclerView;
    LoopingViewPager viewpager;
    private SubCategoryMenuLevel1Adapter mSubCategoryAdapter;
    /**
     * The cart quantity last received from the server. setupBadge reads it to draw the toolbar
     * badge.
     */
    private int mCartItemCount;
    private CategoryProductListAdapter mCategoryProductListAdapter;
    /**
     * Index into mShoppingMenuList of the next category to load on scroll. It moves forward after
     * a success, after an ERROR_OTHER failure, or when the entry at that index is null.
     */
    private int productListApiTriggerCount;
    /**
     * Set while a product request is in flight, so that repeated bottom-of-page scroll events
     * cannot start overlapping requests.
     */
    private boolean isApiLoading;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_shop_dashboard);

        mAppPreferences = new AppPreferences(this);
        loader = new CustomLoader(this, android.R.style.Theme_Translucent_NoTitleBar);
        // The stored login data is parsed once here; getMenu reads the user ID, login type and
        // session fields from it to build its request.
        mLoginDataResponse = new Gson().fromJson(mAppPreferences.getString(ApplicationConstant.INSTANCE.LoginPref), LoginResponse.class);

        // The device ID and serial number are read from preferences that are not cleared on
        // logout, and they are sent with every request on this screen.
        deviceId = mAppPreferences.getNonRemovalString(ApplicationConstant.INSTANCE.DeviceIdPref);
        deviceSerialNum = mAppPreferences.getNonRemovalString(ApplicationConstant.INSTANCE.DeviceSerialNumberPref);

        // findViews must run before the retry listener is set and before any request starts,
        // because it assigns retryBtn, the adapters and all the views that the callbacks update.
        findViews();

        // A retry sends all four requests again. It does not reset the scroll index or the product
        // sections that are already loaded.
        retryBtn.setOnClickListener(v -> {
            getMenu(ShopDashboardActivity.this);
            getCartDetails(ShopDashboardActivity.this);
            getTrendingProducts(ShopDashboardActivity.this);
            getNewArrivalProducts(ShopDashboardActivity.this);
        });

        getMenu(ShopDashboardActivity.this);
        getCartDetails(ShopDashboardActivity.this);
        getTrendingProducts(ShopDashboardActivity.this);
        getNewArrivalProducts(ShopDashboardActivity.this);

    }


    /**
     * Binds every view, sets the default layout managers, and creates the two adapters that share
     * this activity's lists. It also wires the buttons and sets up the scroll listener that loads
     * more content.
     */
    void findViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setTitle("Shopping");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_icon);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());


        menuView = findViewById(R.id.menuView);
        loaderView = findViewById(R.id.loaderView);
        cartLabel = findViewById(R.id.cartLabel);
        totalSaving = findViewById(R.id.totalSaving);
        totalCartAmt = findViewById(R.id.totalCartAmt);
        totalShippingAmt = findViewById(R.id.totalShippingAmt);
        buyNow = findViewById(R.id.buyNow);
        cartView = findViewById(R.id.cartView);
        trandingView = findViewById(R.id.trandingView);
        newArrivalView = findViewById(R.id.newArrivalView);
        bannerView = findViewById(R.id.bannerView);
        viewpager = findViewById(R.id.viewpager);
        cartRecyclerView = findViewById(R.id.cartRecyclerView);
        menuProductRecyclerView = findViewById(R.id.menuProductRecyclerView);
        menuProductRecyclerView.setLayoutManager(new LinearLayoutManager(ShopDashboardActivity.this));
        // The adapter keeps a reference to mCategoryProductObjectsList, so appending to that list
        // and calling notifyDataSetChanged is enough to add a section.
        mCategoryProductListAdapter = new CategoryProductListAdapter(mCategoryProductObjectsList, this);
        menuProductRecyclerView.setAdapter(mCategoryProductListAdapter);

        noDataView = findViewById(R.id.noDataView);
        noNetworkView = findViewById(R.id.noNetworkView);
        retryBtn = findViewById(R.id.retryBtn);
        errorMsg = findViewById(R.id.errorMsg);
        // Preset text for the no-data view, which several menu outcomes reveal.
        errorMsg.setText("Category not found.");
        catRecyclerView = findViewById(R.id.catRecyclerView);
        catRecyclerView.setLayoutManager(new LinearLayoutManager(ShopDashboardActivity.this, RecyclerView.HORIZONTAL, false));
        newArrivalViewAll = findViewById(R.id.newArrivalViewAll);
        newArrivalRecyclerView = findViewById(R.id.newArrivalRecyclerView);
        // This default two-row horizontal grid is replaced in getNewArrivalProducts once the item
        // count is known.
        newArrivalRecyclerView.setLayoutManager(new GridLayoutManager(ShopDashboardActivity.this, 2, RecyclerView.HORIZONTAL, false));
        trendingViewAll = findViewById(R.id.trendingViewAll);
        trandingRecyclerView = findViewById(R.id.trandingRecyclerView);
        trandingRecyclerView.setLayoutManager(new GridLayoutManager(ShopDashboardActivity.this, 2, RecyclerView.HORIZONTAL, false));
        subCatRecyclerView = findViewById(R.id.subCatRecyclerView);
        // A three-column grid. getMenu trims the merged subcategory list with the same number
        // three in mind.
        subCatRecyclerView.setLayoutManager(new GridLayoutManager(ShopDashboardActivity.this, 3));
        mSubCategoryAdapter = new SubCategoryMenuLevel1Adapter(mMenuLevel1, ShopDashboardActivity.this, this);
        subCatRecyclerView.setAdapter(mSubCategoryAdapter);


        // The buy-now button and the toolbar cart item both open the cart screen with the
        // single-top flag.
        buyNow.setOnClickListener(v -> {
            Intent intent = new Intent(ShopDashboardActivity.this, CartDetailActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        });

        // Both view-all buttons open the same list screen and differ only in the list and title
        // they pass.
        trendingViewAll.setOnClickListener(v -> startActivity(new Intent(ShopDashboardActivity.this, TrendingProductListActivity.class).putExtra("Trending", mTrendingProductList).putExtra("Title", "Trending Products").setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)));
        newArrivalViewAll.setOnClickListener(v -> startActivity(new Intent(ShopDashboardActivity.this, TrendingProductListActivity.class).putExtra("Trending", mNewArrivalProductList).putExtra("Title", "New Arrival Products").setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)));

        NestedScrollView scrollView = findViewById(R.id.scrollView);
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Fires only when the scroll position is exactly at the end, meaning child height
                // minus viewport height. For example, content of 3000 px in a 1200 px viewport
                // triggers at scrollY 1800, and each hit loads one category.
                if (scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight())) {
                    // Scroll loading is capped at the first five categories, or at all of them
                    // when there are five or fewer. With 8 categories only indexes 0 to 4 load;
                    // with 3 categories indexes 0 to 2 load. The isApiLoading check blocks a
                    // second request while one is still pending.
                    if (!isApiLoading && mShoppingMenuList != null) {
                        if (mShoppingMenuList.size() > 5) {
                            if (productListApiTriggerCount < 5) {
                                callApiOnScroll();
                            }
                        } else if (productListApiTriggerCount < mShoppingMenuList.size()) {
                            callApiOnScroll();
                        }
                    }
                }
            }
        });
    }


    /**
     * Relies on the scroll listener's check that the index is still inside the list. A null entry
     * is skipped by advancing the index without a request, so the next bottom hit tries the
     * following category.
     */
    void callApiOnScroll() {
        ShoppingMenu shoppingMenu = mShoppingMenuList.get(productListApiTriggerCount);
        if (shoppingMenu != null) {
            // The index is not advanced here for a real category; getProduct's callbacks do that
            // once the request finishes.
            getProduct(ShopDashboardActivity.this, shoppingMenu);
        } else {
            productListApiTriggerCount++;
        }
    }

    /**
     * Requests the product list for one category, passing its category ID and zero or empty values
     * for the remaining filter arguments. The inline loader stays visible and isApiLoading stays
     * true until either callback runs.
     */
    public void getProduct(Activity mContext, final ShoppingMenu shoppingMenu) {
        isApiLoading = true;
        loaderView.setVisibility(View.VISIBLE);
        ApiUtilMethods.INSTANCE.getProductList(mContext, shoppingMenu.getCategoryID(),0, 0, "", new ArrayList<>(), loader, mLoginDataResponse, deviceId, deviceSerialNum, new ApiUtilMethods.ApiResponseCallBack() {
            @Override
            public void onSucess(Object object) {
                isApiLoading = false;
                loaderView.setVisibility(View.GONE);
                GetProductResponse mGetProductResponse = (GetProductResponse) object;

                // A section is added only when products came back. An empty or null response still
                // advances the index, so that category is never requested again.
                if (mGetProductResponse != null && mGetProductResponse.getProducts() != null && mGetProductResponse.getProducts().size() > 0) {
                    menuProductRecyclerView.setVisibility(View.VISIBLE);
                    // Sections appear in the order they load, each titled with its category name.
                    mCategoryProductObjectsList.add(new CategoryProductObject(shoppingMenu.getCategoryName(), mGetProductResponse.getProducts()));
                    mCategoryProductListAdapter.notifyDataSetChanged();
                }

                productListApiTriggerCount += 1;
            }

            @Override
            public void onError(int error) {
                isApiLoading = false;
                loaderView.setVisibility(View.GONE);
                // Only ERROR_OTHER moves past the category. Any other error code leaves the index
                // in place, so the next bottom hit requests the same category again.
                if (error == ApiUtilMethods.INSTANCE.ERROR_OTHER) {
                    productListApiTriggerCount += 1;
                }
            }
        });
    }


    /**
     * Builds a BasicRequest from the login data, device IDs and app version, then sends it
     * asynchronously with a blocking loader shown. The callback fills the category strip and
     * subcategory grid, or shows the no-data or no-network view. The outer catch covers failures
     * that happen while building or enqueuing the request.
     */
    public void getMenu(Activity mContext) {
        try {
            if (loader != null) {
                loader.show();
            }
            EndPointInterface endPoint = ApiClient.getClient().create(EndPointInterface.class);
            final Call<ShoppingMenuResponse> call = endPoint.GetShoppingMenu(new BasicRequest(mLoginDataResponse.getData().getUserID(), mLoginDataResponse.getData().getLoginTypeID(),
                    ApplicationConstant.INSTANCE.APP_ID,
                    deviceId,
                    "",
                    BuildConfig.VERSION_NAME,
                    deviceSerialNum,
                    mLoginDataResponse.getData().getSessionID(),
                    mLoginDataResponse.getData().getSession()));

            call.enqueue(new Callback<ShoppingMenuResponse>() {
                @Override
                public void onResponse(Call<ShoppingMenuResponse> call, Response<ShoppingMenuResponse> response) {
                    // The menu area is shown in every outcome, so an error view or an empty grid
                    // is visible instead of a blank space.
                    menuView.setVisibility(View.VISIBLE);
                    try {
                        if (loader != null && loader.isShowing()) {
                            loader.dismiss();
                        }
                        if (response.isSuccessful()) {
                            mResponse = response.body();
                            if (mResponse != null) {
                                // Status code 1 is the only success path. Any other status shows
                                // no data and then either the version dialog or the server's
                                // message.
                                if (mResponse.getStatuscode() == 1) {
                                    // This replaces the list reference that the scroll listener,
                                    // callApiOnScroll and the subcategory logic all read.
                                    mShoppingMenuList = mResponse.getGetShoppingMenu();
                                    if (mShoppingMenuList != null && mShoppingMenuList.size() > 0) {
                                        // Turns on the inline loader, which stays on until one of
                                        // the cart, trending, new-arrival or product callbacks
                                        // hides it.
                                        loaderView.setVisibility(View.VISIBLE);
                                        noDataView.setVisibility(View.GONE);
                                        noNetworkView.setVisibility(View.GONE);
                                        List<ShoppingMenu> mSortShoppingMenuList = new ArrayList<>();
                                        // The strip shows at most five categories, followed by a
                                        // trailing null entry. A null item reaching onClick falls
                                        // to its last branch, which opens the all-category screen.
                                        if (mShoppingMenuList.size() > 5) {
                                            mSortShoppingMenuList.addAll(mShoppingMenuList.subList(0, 5));
                                        } else {
                                            // With fewer than four categories the strip is hidden,
                                            // and the grid below merges subcategories from every
                                            // category instead of showing only the first one.
                                            if (mShoppingMenuList.size() < 4) {
                                                catRecyclerView.setVisibility(View.GONE);
                                            }
                                            mSortShoppingMenuList.addAll(mShoppingMenuList);
                                        }
                                        mSortShoppingMenuList.add(null);
                                        catRecyclerView.setAdapter(new ShoppingMenuAdapter(mSortShoppingMenuList, ShopDashboardActivity.this, ShopDashboardActivity.this));

                                        if (catRecyclerView.getVisibility() == View.GONE) {

                                            mMenuLevel1.clear();
                                            // This sets how many subcategories each category may
                                            // contribute. With three categories each gives up to
                                            // 3, with two each gives up to 4, and with one it
                                            // gives up to 8. For example, two categories holding 6
                                            // and 2 subcategories produce 4 + 2 = 6 tiles.
                                            int maxItemCount = 3;
                                            if (mShoppingMenuList.size() == 3) {
                                                maxItemCount = 3;
                                            } else if (mShoppingMenuList.size() == 2) {
                                                maxItemCount = 4;
                                            } else if (mShoppingMenuList.size() == 1) {
                                                maxItemCount = 8;
                                            }
                                            for (ShoppingMenu itemMenu : mShoppingMenuList) {
                                                int count = 0;
                                                if (itemMenu != null) {
                                                    if (itemMenu.getMenuLevel1() != null && itemMenu.getMenuLevel1().size() > 0) {
                                                        for (MenuLevel1 itemMenuLevel1 : itemMenu.getMenuLevel1()) {
                                                            if (count < maxItemCount) {
                                                                count = count + 1;
                                                                mMenuLevel1.add(itemMenuLevel1);
                                                            } else {
                                                                break;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            if (mMenuLevel1 != null && mMenuLevel1.size() > 0) {
                                                // The grid always gets a trailing null tile. When
                                                // the count is already a multiple of three, the last
                                                // subcategory is dropped so the total stays a
                                                // multiple of three: 9 becomes 8 plus null, which is
                                                // 9. Otherwise the total simply grows by one, so 4
                                                // becomes 5.
                                                if (mMenuLevel1.size() % 3 == 0) {
                                                    mMenuLevel1.remove(mMenuLevel1.size() - 1);
                                                }
                                                mMenuLevel1.add(null);
                                                mSubCategoryAdapter.notifyDataSetChanged();
                                            } else {
                                                noDataView.setVisibility(View.VISIBLE);
                                                noNetworkView.setVisibility(View.GONE);
                                            }
                                        } else {
                                            // With the strip visible, the grid shows every
                                            // subcategory of the first category, with no cap and
                                            // no null tile; the other categories are reached by
                                            // tapping the strip.
                                            if (mShoppingMenuList.get(0).getMenuLevel1() != null && mShoppingMenuList.get(0).getMenuLevel1().size() > 0) {
                                                mMenuLevel1.clear();
                                                mMenuLevel1.addAll(mShoppingMenuList.get(0).getMenuLevel1());
                                                mSubCategoryAdapter.notifyDataSetChanged();
                                            } else {
                                                noDataView.setVisibility(View.VISIBLE);
                                                noNetworkView.setVisibility(View.GONE);
                                            }
                                        }
                                    } else {
                                        noDataView.setVisibility(View.VISIBLE);
                                        noNetworkView.setVisibility(View.GONE);
                                    }

                                } else {
                                    noDataView.setVisibility(View.VISIBLE);
                                    noNetworkView.setVisibility(View.GONE);

                                    // response.body() is the same object as mResponse here. An
                                    // invalid version takes priority over showing the server
                                    // message.
                                    if (!response.body().isVersionValid()) {
                                        ApiUtilMethods.INSTANCE.versionDialog(mContext);
                                    } else {
                                        ApiUtilMethods.INSTANCE.Error(mContext, "" + mResponse.getMsg());
                                    }
                                }
                            }
                        } else {
                            // For a non-2xx HTTP reply, the code and message are handed to the
                            // shared error handler.
                            noDataView.setVisibility(View.VISIBLE);
                            noNetworkView.setVisibility(View.GONE);
                            ApiUtilMethods.INSTANCE.apiErrorHandle(mContext, response.code(), response.message());
                        }
                    } catch (Exception e) {
                        // Any exception while reading the body or updating views ends in the
                        // no-data view and an error dialog showing the exception message.
                        e.printStackTrace();
                        if (loader != null && loader.isShowing()) {
                            loader.dismiss();
                        }
                        noDataView.setVisibility(View.VISIBLE);
                        noNetworkView.setVisibility(View.GONE);
                        ApiUtilMethods.INSTANCE.Error(mContext, "" + e.getMessage());
                    }
                }

                @Override
                public void onFailure(Call<ShoppingMenuResponse> call, Throwable t) {
                    t.printStackTrace();
                    menuView.setVisibility(View.VISIBLE);
                    try {
                        if (loader != null && loader.isShowing()) {
                            loader.dismiss();
                        }
                        // Because && binds tighter than ||, this reads as: UnknownHostException,
                        // or any IOException other than SocketTimeoutException.
                        // SocketTimeoutException is itself an IOException, so it is excluded here
                        // and handled by the timeout branch. Both branches show the no-network
                        // view.
                        if (t instanceof UnknownHostException || t instanceof IOException && !(t instanceof SocketTimeoutException)) {
                            noDataView.setVisibility(View.GONE);
                            noNetworkView.setVisibility(View.VISIBLE);
                            ApiUtilMethods.INSTANCE.NetworkError(mContext);
                        } else if (t instanceof SocketTimeoutException || t instanceof TimeoutException) {
                            noDataView.setVisibility(View.GONE);
                            noNetworkView.setVisibility(View.VISIBLE);
                            ApiUtilMethods.INSTANCE.ErrorWithTitle(mContext, "TIME OUT ERROR", "" + t.getMessage());
                        } else {
                            noDataView.setVisibility(View.VISIBLE);
                            noNetworkView.setVisibility(View.GONE);
                            if (t.getMessage() != null && !t.getMessage().isEmpty()) {
                                ApiUtilMethods.INSTANCE.ErrorWithTitle(mContext, "FATAL ERROR", "" + t.getMessage());
                            } else {
                                ApiUtilMethods.INSTANCE.Error(mContext, getString(R.string.some_thing_error));
                            }
                        }
                    } catch (IllegalStateException ise) {
                        if (loader != null && loader.isShowing()) {
                            loader.dismiss();
                        }
                        noDataView.setVisibility(View.VISIBLE);
                        noNetworkView.setVisibility(View.GONE);
                        ApiUtilMethods.INSTANCE.Error(mContext, "" + ise.getMessage());
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            noDataView.setVisibility(View.VISIBLE);
            noNetworkView.setVisibility(View.GONE);
            if (loader != null && loader.isShowing()) {
                loader.dismiss();
            }
            ApiUtilMethods.INSTANCE.Error(mContext, "" + e.getMessage());
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // isCartChange is a shared flag that this code reads but does not set. Clearing it after
        // the refetch means each change triggers only one reload.
        if (ApplicationConstant.INSTANCE.isCartChange) {
            getCartDetails(ShopDashboardActivity.this);
            ApplicationConstant.INSTANCE.isCartChange = false;
        }
    }


    /**
     * Loads the cart and fills the summary panel, the stored cart count and the toolbar badge.
     * When the cart is empty or the request fails, the panel is hidden.
     */
    void getCartDetails(Activity mContext) {
        ApiUtilMethods.INSTANCE.getCartDetails(mContext, loader, mLoginDataResponse, deviceId, deviceSerialNum, new ApiUtilMethods.ApiResponseCallBack() {
            @Override
            public void onSucess(Object object) {
                loaderView.setVisibility(View.GONE);
                CartDetailResponse mCartDetailResponse = (CartDetailResponse) object;
                if (mCartDetailResponse != null && mCartDetailResponse.getCartDetail() != null && mCartDetailResponse.getCartDetail().size() > 0) {

                    mCartItemCount = 0;
                    // The badge shows the response's quantity field, not the number of cart rows.
                    mCartItemCount = mCartDetailResponse.getQuantity();
                    // The count is also saved in preferences under cartCount, whether the cart is
                    // full or empty.
                    mAppPreferences.set(ApplicationConstant.INSTANCE.cartCount, mCartItemCount);

                    cartLabel.setText(mCartItemCount + " Item in your cart");
                    totalCartAmt.setText(Utility.INSTANCE.formatedAmountWithRupees("" + mCartDetailResponse.getTotalCost()));
                    // A shipping charge of exactly 0 is shown as "Free Shipping" instead of an
                    // amount.
                    totalShippingAmt.setText(mCartDetailResponse.getShippingCharge() == 0 ? "Free Shipping" : Utility.INSTANCE.formatedAmountWithRupees("" + mCartDetailResponse.getShippingCharge()));
                    totalSaving.setText("You will save " + Utility.INSTANCE.formatedAmountWithRupees("" + mCartDetailResponse.getTotalDiscount()) + " on this order");
                    // Before the options menu is created, textCartItemCount is null and this call
                    // does nothing. onCreateOptionsMenu calls setupBadge again later using the
                    // same mCartItemCount.
                    setupBadge();
                    cartView.setVisibility(View.VISIBLE);
                    // The layout depends on the number of cart rows. Three or more rows use a
                    // horizontal list with the vertical card layout. Exactly two rows use a
                    // horizontal list with the half card layout. One row uses a vertical list with
                    // the horizontal card layout.
                    if (mCartDetailResponse.getCartDetail().size() > 2) {
                        cartRecyclerView.setLayoutManager(new LinearLayoutManager(ShopDashboardActivity.this, RecyclerView.HORIZONTAL, false));
                        cartRecyclerView.setAdapter(new DynamicCartListAdapter(mCartDetailResponse.getCartDetail(), R.layout.adapter_cart_vertical_list, ShopDashboardActivity.this));
                    } else if (mCartDetailResponse.getCartDetail().size() > 1) {
                        cartRecyclerView.setLayoutManager(new LinearLayoutManager(ShopDashboardActivity.this, RecyclerView.HORIZONTAL, false));
                        cartRecyclerView.setAdapter(new DynamicCartListAdapter(mCartDetailResponse.getCartDetail(), R.layout.adapter_cart_vertical_list_half, ShopDashboardActivity.this));
                    } else {
                        cartRecyclerView.setLayoutManager(new LinearLayoutManager(ShopDashboardActivity.this));
                        cartRecyclerView.setAdapter(new DynamicCartListAdapter(mCartDetailResponse.getCartDetail(), R.layout.adapter_cart_horizontal_list, ShopDashboardActivity.this));
                    }
                } else {
                    cartView.setVisibility(View.GONE);
                    mCartItemCount = 0;
                    mAppPreferences.set(ApplicationConstant.INSTANCE.cartCount, mCartItemCount);
                    setupBadge();
                }
            }

            @Override
            public void onError(int error) {
                loaderView.setVisibility(View.GONE);
                cartView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Shows up to six trending products, choosing the item layout, layout manager and view-all
     * visibility from how many products came back.
     */
    void getTrendingProducts(Activity mContext) {
        ApiUtilMethods.INSTANCE.getTrendingProductList(mContext, loader, mLoginDataResponse, deviceId, deviceSerialNum, new ApiUtilMethods.ApiResponseCallBack() {
            @Override
            public void onSucess(Object object) {
                loaderView.setVisibility(View.GONE);
                GetTrendingProductsResponse mGetTrendingProductsResponse = (GetTrendingProductsResponse) object;
                if (mGetTrendingProductsResponse != null && mGetTrendingProductsResponse.getProducts() != null && mGetTrendingProductsResponse.getProducts().size() > 0) {
                    trandingView.setVisibility(View.VISIBLE);
                    mTrendingProductList = mGetTrendingProductsResponse.getProducts();
                    int itemLayout = R.layout.adapter_trending_product_list;
                    int subListCount;
                    // With 3 or fewer items, each is shown full-width in a vertical list. With 4,
                    // a two-row horizontal grid is used; with 5, a single horizontal row; with 6,
                    // a three-row horizontal grid. With 7 or more, the first 6 go in the three-row
                    // grid and view-all appears, so 10 products show 6 plus the button.
                    if (mTrendingProductList.size() <= 3) {
                        itemLayout = R.layout.adapter_trending_product_list_full;
                        trendingViewAll.setVisibility(View.GONE);
                        subListCount = mTrendingProductList.size();
                        trandingRecyclerView.setLayoutManager(new LinearLayoutManager(ShopDashboardActivity.this, RecyclerView.VERTICAL, false));
                    } else if (mTrendingProductList.size() == 4) {
                        trendingViewAll.setVisibility(View.GONE);
                        subListCount = mTrendingProductList.size();
                        trandingRecyclerView.setLayoutManager(new GridLayoutManager(ShopDashboardActivity.this, 2, RecyclerView.HORIZONTAL, false));
                    } else if (mTrendingProductList.size() == 5) {
                        trendingViewAll.setVisibility(View.GONE);
                        subListCount = mTrendingProductList.size();
                        trandingRecyclerView.setLayoutManager(new LinearLayoutManager(ShopDashboardActivity.this, RecyclerView.HORIZONTAL, false));
                    } else if (mTrendingProductList.size() == 6) {
                        trendingViewAll.setVisibility(View.GONE);
                        subListCount = mTrendingProductList.size();
                        trandingRecyclerView.setLayoutManager(new GridLayoutManager(ShopDashboardActivity.this, 3, RecyclerView.HORIZONTAL, false));
                    } else {
                        trendingViewAll.setVisibility(View.VISIBLE);
                        subListCount = 6;
                        trandingRecyclerView.setLayoutManager(new GridLayoutManager(ShopDashboardActivity.this, 3, RecyclerView.HORIZONTAL, false));
                    }
                    // subList gives a view of the response list rather than a copy. Tapping a
                    // product opens its detail screen with the product ID and product detail ID.
                    TrendingProductListAdapter mProductListAdapter = new TrendingProductListAdapter(mTrendingProductList.subList(0, subListCount), mContext, itemLayout, item -> {
                        Product mProduct = (Product) item;
                        startActivity(new Intent(ShopDashboardActivity.this, ProductDetailsActivity.class).putExtra("ProductId", mProduct.getProductID()).putExtra("ProductDetailId", mProduct.getProductDetailID()).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
                    });
                    trandingRecyclerView.setAdapter(mProductListAdapter);
                } else {
                    trandingView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(int error) {
                loaderView.setVisibility(View.GONE);
                trandingView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Shows up to six new-arrival products. The count decides which item layout and grid shape are
     * used and whether the view-all button is visible.
     */
    void getNewArrivalProducts(Activity mContext) {
        ApiUtilMethods.INSTANCE.getNewArrivalProductList(mContext, loader, mLoginDataResponse, deviceId, deviceSerialNum, new ApiUtilMethods.ApiResponseCallBack() {
            @Override
            public void onSucess(Object object) {
                loaderView.setVisibility(View.GONE);
                GetTrendingProductsResponse mNewArrivalProductsResponse = (GetTrendingProductsResponse) object;
                if (mNewArrivalProductsResponse != null && mNewArrivalProductsResponse.getProducts() != null && mNewArrivalProductsResponse.getProducts().size() > 0) {
                    newArrivalView.setVisibility(View.VISIBLE);
                    mNewArrivalProductList = mNewArrivalProductsResponse.getProducts();
                    int itemLayout = R.layout.adapter_new_arrival_product_list;
                    int subListCount;
                    // With 3 or fewer items, all are shown in a single horizontal row with no
                    // view-all button.
                    if (mNewArrivalProductList.size() <= 3) {
                        itemLayout = R.layout.adapter_new_arrival_product_list;
                        newArrivalViewAll.setVisibility(View.GONE);
                        subListCount = mNewArrivalProductList.size();
                        newArrivalRecyclerView.setLayoutManager(new LinearLayoutManager(ShopDashboardActivity.this, RecyclerView.HORIZONTAL, false));
                    } else if (mNewArrivalProductList.size() <= 5) {
                        itemLayout = R.layout.adapter_new_arrival_product_grid;
                        if (mNewArrivalProductList.size() == 4) {
                            newArrivalViewAll.setVisibility(View.GONE);
                        } else {
                            newArrivalViewAll.setVisibility(View.VISIBLE);
                        }

                        subListCount = 4;
                        newArrivalRecyclerView.setLayoutManager(new GridLayoutManager(ShopDashboardActivity.this, 2, RecyclerView.VERTICAL, false));
                    } else {
                        itemLayout = R.layout.adapter_new_arrival_product_list;
                        if (mNewArrivalProductList.size() == 6) {
                            newArrivalViewAll.setVisibility(View.GONE);
                        } else {
                            newArrivalViewAll.setVisibility(View.VISIBLE);
                        }
                        subListCount = 6;
                        newArrivalRecyclerView.setLayoutManager(new GridLayoutManager(ShopDashboardActivity.this, 2, RecyclerView.HORIZONTAL, false));
                    }
                    NewArrivalProductListAdapter mProductListAdapter = new NewArrivalProductListAdapter(mNewArrivalProductList.subList(0, subListCount), mContext, itemLayout, item -> {
                        Product mProduct = (Product) item;
                        startActivity(new Intent(ShopDashboardActivity.this, ProductDetailsActivity.class).putExtra("ProductId", mProduct.getProductID()).putExtra("ProductDetailId", mProduct.getProductDetailID()).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
                    });
                    newArrivalRecyclerView.setAdapter(mProductListAdapter);
                } else {
                    newArrivalView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(int error) {
                loaderView.setVisibility(View.GONE);
                newArrivalView.setVisibility(View.GONE);
            }
        });
    }


    /**
     * A MenuLevel1 opens its product list. A ShoppingMenu replaces the grid with all of that
     * category's subcategories, uncapped and with no null tile, or shows no data when it has none.
     * Any other object, including null, opens the all-category screen with the full menu response.
     */
    @Override
    public void onClick(Object object) {
        if (object != null && object instanceof MenuLevel1) {
            startActivity(new Intent(ShopDashboardActivity.this, ProductListActivity.class).putExtra("DataMenuLevel1", (MenuLevel1) object).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
        } else if (object != null && object instanceof ShoppingMenu) {
            if (((ShoppingMenu) object).getMenuLevel1() != null && ((ShoppingMenu) object).getMenuLevel1().size() > 0) {
                noDataView.setVisibility(View.GONE);
                noNetworkView.setVisibility(View.GONE);
                mMenuLevel1.clear();
                mMenuLevel1.addAll(((ShoppingMenu) object).getMenuLevel1());
                mSubCategoryAdapter.notifyDataSetChanged();
            } else {
                mMenuLevel1.clear();
                mSubCategoryAdapter.notifyDataSetChanged();
                noDataView.setVisibility(View.VISIBLE);
                noNetworkView.setVisibility(View.GONE);
            }
        } else {
            startActivity(new Intent(ShopDashboardActivity.this, AllCategoryActivity.class).putExtra("Data", mResponse).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
        }
    }

    /**
     * The cart item uses a custom action view, which does not route clicks to
     * onOptionsItemSelected by itself, so this listener forwards them. The badge view is bound
     * here, which is what lets setupBadge take effect from now on.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_shopping, menu);
        final MenuItem menuItem = menu.findItem(R.id.action_cart);
        View actionView = MenuItemCompat.getActionView(menuItem);
        textCartItemCount = actionView.findViewById(R.id.cart_badge);
        setupBadge();
        actionView.setOnClickListener(v -> onOptionsItemSelected(menuItem));
        return true;
    }

    /**
     * A count of zero hides the badge. Otherwise the number is shown capped at 99, so a count of
     * 150 reads "99". Visibility is changed only when it differs from the current state.
     */
    private void setupBadge() {
        if (textCartItemCount != null) {
            if (mCartItemCount == 0) {
                if (textCartItemCount.getVisibility() != View.GONE) {
                    textCartItemCount.setVisibility(View.GONE);
                }
            } else {
                textCartItemCount.setText(String.valueOf(Math.min(mCartItemCount, 99)));
                if (textCartItemCount.getVisibility() != View.VISIBLE) {
                    textCartItemCount.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * The three ids are checked with separate if statements, so each one opens its own screen as
     * single-top. Every selection still falls through to the superclass handler.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_cart) {
            Intent nIntent = new Intent(ShopDashboardActivity.this, CartDetailActivity.class);
            nIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(nIntent);
        }

        if (id == R.id.action_address) {
            Intent nIntent = new Intent(ShopDashboardActivity.this, AddressListActivity.class);
            nIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(nIntent);
        }

        if (id == R.id.action_order) {
            Intent nIntent = new Intent(ShopDashboardActivity.this, OrderListActivity.class);
            nIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(nIntent);
        }


        return super.onOptionsItemSelected(item);
    }

}
