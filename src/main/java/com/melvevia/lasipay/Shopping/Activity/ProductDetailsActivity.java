/*
 * Shows the details screen for one shop product. It reads the product and detail ids from the
 * launching intent, fetches the description through ApiUtilMethods, and fills in name, prices,
 * discount, stock, shipping, filter choices, an image pager with dot indicators and an HTML
 * description. Tapping a filter option builds a list of "filterId_optionId" strings and fetches
 * again; each successful response replaces the stored ids, so the next fetch or add-to-cart uses
 * the variant now shown. Adding to the cart sends quantity 1, saves the returned cart total in
 * preferences, refreshes the toolbar badge and opens the cart screen.
 */
package com.melvevia.lasipay.Shopping.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.melvevia.lasipay.Api.Object.FilterDetail;
import com.melvevia.lasipay.Api.Object.FilterOption;
import com.melvevia.lasipay.Api.Response.BasicResponse;
import com.melvevia.lasipay.Api.Response.LoginResponse;
import com.melvevia.lasipay.Api.Response.ProductDescriptionResponse;
import com.melvevia.lasipay.ApiHits.ApiUtilMethods;
import com.melvevia.lasipay.ApiHits.ApplicationConstant;
import com.melvevia.lasipay.R;
import com.melvevia.lasipay.Shopping.Adapter.DescriptionFilterAdapter;
import com.melvevia.lasipay.Shopping.Adapter.ImagePagerAdapter;
import com.melvevia.lasipay.Util.AppPreferences;
import com.melvevia.lasipay.Util.CustomLoader;
import com.melvevia.lasipay.Util.Utility;

import java.util.ArrayList;
import java.util.List;

public class ProductDetailsActivity extends AppCompatActivity {

    /**
     * Badge inside the cart menu item's action view; it stays null until onCreateOptionsMenu runs,
     * which is why setupBadge checks it first.
     */
    private TextView textCartItemCount;
    /**
     * Loaded from the cartCount preference when the menu is built, then overwritten by each
     * successful addToCart response.
     */
    private int mCartItemCount;
    private AppPreferences mAppPreferences;
    /**
     * Login data deserialized from JSON kept in preferences; it is passed to every API call made
     * by this screen.
     */
    private LoginResponse mLoginDataResponse;
    private String deviceId;

    /**
     * State views: exactly one of the content, noDataView or noNetworkView is made visible by each
     * API callback, and retryBtn reruns getDetails.
     */
    View noDataView, noNetworkView, retryBtn;
    TextView errorMsg;
    private CustomLoader loader;

    /**
     * placeBtn is the add-to-cart button; its label, colour and enabled state follow the stock
     * quantity in setUiData.
     */
    private TextView placeBtn, discount, unit, shippingCharge, name, amount, mrp, commonDescriptionLabel, descriptionLabel;
    private NestedScrollView scrollView;
    private String deviceSerialNum;

    /**
     * Both start from intent extras (0 when an extra is absent) and are replaced by the ids in
     * every successful response.
     */
    private int productId, productDetailId;

    /* --------------sliding images-------------------*/
    private LinearLayout pagerContainer, imageCount;
    private ViewPager pager;

    /* ---------------filter & description--------------- */
    private RecyclerView filterRecyclerView;

    private WebView commonDescription, description;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_details);

        mAppPreferences = new AppPreferences(this);
        loader = new CustomLoader(this, android.R.style.Theme_Translucent_NoTitleBar);

        // The stored login JSON is parsed once here and reused for every request from this screen.
        mLoginDataResponse = new Gson().fromJson(mAppPreferences.getString(ApplicationConstant.INSTANCE.LoginPref), LoginResponse.class);
        deviceId = mAppPreferences.getNonRemovalString(ApplicationConstant.INSTANCE.DeviceIdPref);
        deviceSerialNum = mAppPreferences.getNonRemovalString(ApplicationConstant.INSTANCE.DeviceSerialNumberPref);

        productId = getIntent().getIntExtra("ProductId", 0);
        productDetailId = getIntent().getIntExtra("ProductDetailId", 0);

        // findViews binds every view before it triggers the first fetch, because the fetch
        // callbacks write to those views.
        findViews();

    }

    private void findViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setTitle("Details");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_icon);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        noDataView = findViewById(R.id.noDataView);
        noNetworkView = findViewById(R.id.noNetworkView);
        retryBtn = findViewById(R.id.retryBtn);
        errorMsg = findViewById(R.id.errorMsg);

        // Fixed text for the no-data state shown when the response is null or an error other than
        // a network error is returned.
        errorMsg.setText("Detail is not available.");

        scrollView = findViewById(R.id.scrollView);
        pagerContainer = findViewById(R.id.pagerContainer);
        pager = findViewById(R.id.pager);
        imageCount = findViewById(R.id.image_count);
        name = findViewById(R.id.name);
        amount = findViewById(R.id.amount);
        mrp = findViewById(R.id.mrp);
        placeBtn = findViewById(R.id.placeBtn);
        discount = findViewById(R.id.discount);
        unit = findViewById(R.id.unit);
        shippingCharge = findViewById(R.id.shippingCharge);

        filterRecyclerView = findViewById(R.id.filterRecyclerView);

        commonDescriptionLabel = findViewById(R.id.commonDescriptionLabel);
        descriptionLabel = findViewById(R.id.descriptionLabel);
        commonDescription = findViewById(R.id.commonDescription);
        description = findViewById(R.id.description);

        // Enable Javascript
        WebSettings webSettings = commonDescription.getSettings();
        // Same settings as the description view below: JavaScript on and a default font size of
        // 14.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultFontSize(14);
        commonDescription.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // The long-click listener returns true, which consumes long presses so the WebView starts
        // no text selection; haptic feedback is also turned off so the press gives no vibration.
        commonDescription.setOnLongClickListener(v -> true);
        commonDescription.setLongClickable(false);
        commonDescription.setHapticFeedbackEnabled(false);

        // Enable Javascript
        WebSettings descriptionSettings = description.getSettings();
        descriptionSettings.setJavaScriptEnabled(true);
        descriptionSettings.setDefaultFontSize(14);
        description.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        description.setOnLongClickListener(v -> true);
        description.setLongClickable(false);
        description.setHapticFeedbackEnabled(false);

        // Retry repeats the plain fetch with the current ids, which may already have been changed
        // by an earlier successful response.
        retryBtn.setOnClickListener(v -> getDetails(ProductDetailsActivity.this));

        placeBtn.setOnClickListener(v -> addToCart(ProductDetailsActivity.this));

        getDetails(ProductDetailsActivity.this);

    }


    /**
     * Shows the loader, then requests the description for the current productId and
     * productDetailId. A non-null response shows the content and button, adopts the response's ids
     * and fills the UI; a null response shows noDataView.
     */
    public void getDetails(Activity mContext) {

        if (loader != null)
            loader.show();

        ApiUtilMethods.INSTANCE.getProductDescription(mContext, productId, productDetailId, loader,
                mLoginDataResponse, deviceId, deviceSerialNum, new ApiUtilMethods.ApiResponseCallBack() {
                    @Override
                    public void onSucess(Object object) {
                        ProductDescriptionResponse mProductDescriptionResponse = (ProductDescriptionResponse) object;
                        if (mProductDescriptionResponse != null) {
                            noDataView.setVisibility(View.GONE);
                            noNetworkView.setVisibility(View.GONE);
                            scrollView.setVisibility(View.VISIBLE);
                            placeBtn.setVisibility(View.VISIBLE);

                            // Adopting the returned ids ties later filter fetches and addToCart to
                            // the variant the server actually returned.
                            productId = mProductDescriptionResponse.getProductID();
                            productDetailId = mProductDescriptionResponse.getProductDetailID();

                            setUiData(mProductDescriptionResponse);
                        } else {
                            scrollView.setVisibility(View.GONE);
                            placeBtn.setVisibility(View.GONE);
                            noDataView.setVisibility(View.VISIBLE);
                            noNetworkView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(int error) {
                        // Only ERROR_NETWORK shows noNetworkView; every other error code falls
                        // through to noDataView, and both hide the content and the button.
                        if (error == ApiUtilMethods.INSTANCE.ERROR_NETWORK) {
                            scrollView.setVisibility(View.GONE);
                            placeBtn.setVisibility(View.GONE);
                            noDataView.setVisibility(View.GONE);
                            noNetworkView.setVisibility(View.VISIBLE);
                        } else {
                            scrollView.setVisibility(View.GONE);
                            placeBtn.setVisibility(View.GONE);
                            noDataView.setVisibility(View.VISIBLE);
                            noNetworkView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Works the same as getDetails, but sends the chosen filter keys with the ids so the server
     * can return the matching variant; the success and error handling is identical.
     */
    public void getDetailsOnFilter(Activity mContext, ArrayList<String> filters) {

        if (loader != null)
            loader.show();

        ApiUtilMethods.INSTANCE.getProductDescriptionOnChnageFilter(mContext, productId, productDetailId, filters, loader,
                mLoginDataResponse, deviceId, deviceSerialNum, new ApiUtilMethods.ApiResponseCallBack() {
                    @Override
                    public void onSucess(Object object) {
                        ProductDescriptionResponse mProductDescriptionResponse = (ProductDescriptionResponse) object;
                        if (mProductDescriptionResponse != null) {
                            noDataView.setVisibility(View.GONE);
                            noNetworkView.setVisibility(View.GONE);
                            scrollView.setVisibility(View.VISIBLE);
                            placeBtn.setVisibility(View.VISIBLE);

                            productId = mProductDescriptionResponse.getProductID();
                            productDetailId = mProductDescriptionResponse.getProductDetailID();

                            setUiData(mProductDescriptionResponse);
                        } else {
                            scrollView.setVisibility(View.GONE);
                            placeBtn.setVisibility(View.GONE);
                            noDataView.setVisibility(View.VISIBLE);
                            noNetworkView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(int error) {
                        if (error == ApiUtilMethods.INSTANCE.ERROR_NETWORK) {
                            scrollView.setVisibility(View.GONE);
                            placeBtn.setVisibility(View.GONE);
                            noDataView.setVisibility(View.GONE);
                            noNetworkView.setVisibility(View.VISIBLE);
                        } else {
                            scrollView.setVisibility(View.GONE);
                            placeBtn.setVisibility(View.GONE);
                            noDataView.setVisibility(View.VISIBLE);
                            noNetworkView.setVisibility(View.GONE);
                        }
                    }
                });


    }

    /**
     * Adds one unit (the literal 1) of the current variant to the cart. onError is empty, so a
     * failed add leaves the screen unchanged apart from whatever the API helper does with the
     * loader.
     */
    public void addToCart(Activity mContext) {

        if (loader != null)
            loader.show();
        ApiUtilMethods.INSTANCE.addToCart(mContext, 1, productId, productDetailId, loader,
                mLoginDataResponse, deviceId, deviceSerialNum, new ApiUtilMethods.ApiResponseCallBack() {
                    @Override
                    public void onSucess(Object object) {
                        BasicResponse mBasicResponse = (BasicResponse) object;
                        if (mBasicResponse != null) {
                            // The response carries the cart's total item count, stored under the
                            // same key that onCreateOptionsMenu reads, so the badge is right when
                            // the menu is built again.
                            mCartItemCount = mBasicResponse.getTotalItem();
                            mAppPreferences.set(ApplicationConstant.INSTANCE.cartCount, mCartItemCount);
                            setupBadge();
                            // Each successful add opens the cart screen straight away.
                            startActivity(new Intent(ProductDetailsActivity.this, CartDetailActivity.class));
                        }
                    }

                    @Override
                    public void onError(int error) {

                    }
                });

    }

    private void setUiData(ProductDescriptionResponse mProductDescriptionResponse) {

        name.setText("" + mProductDescriptionResponse.getProductName());
        // Numbers are joined with "" to make strings before Utility formats them with the rupee
        // sign.
        amount.setText(Utility.INSTANCE.formatedAmountWithRupees("" + mProductDescriptionResponse.getSellingPrice()));
        mrp.setText(Utility.INSTANCE.formatedAmountWithRupees("" + mProductDescriptionResponse.getMrp()));

        // The MRP is shown struck through only when it is higher than the selling price; for
        // example MRP 500 and price 400 shows 500 crossed out, while 400 and 400 hides it.
        if (mProductDescriptionResponse.getMrp() > mProductDescriptionResponse.getSellingPrice()) {
            mrp.setVisibility(View.VISIBLE);
            mrp.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        } else
            mrp.setVisibility(View.GONE);

        // isDiscountType true means the discount is a percentage: 10 is shown as the formatted
        // number followed by "% Off". Otherwise it is shown as a rupee amount followed by " Off".
        if (mProductDescriptionResponse.isDiscountType()) {
            discount.setText(Utility.INSTANCE.formatedAmountWithOutRupees("" + mProductDescriptionResponse.getDiscount()) + "% Off");
        } else {
            discount.setText(Utility.INSTANCE.formatedAmountWithRupees("" + mProductDescriptionResponse.getDiscount()) + " Off");
        }

        // Any positive quantity enables ordering. The "N Unit Left" label is always set but shown
        // only for 1 to 5 units: 3 shows "3 Unit Left", 6 hides it. Zero or less disables the
        // button and shows "Out of stock" in both places.
        if (mProductDescriptionResponse.getQuantity() > 0) {
            placeBtn.setEnabled(true);
            placeBtn.setClickable(true);
            placeBtn.setText("Place Order");
            placeBtn.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

            if (mProductDescriptionResponse.getQuantity() > 5)
                unit.setVisibility(View.GONE);
            else
                unit.setVisibility(View.VISIBLE);
            unit.setText(mProductDescriptionResponse.getQuantity() + " Unit Left");
        } else {
            unit.setVisibility(View.VISIBLE);
            placeBtn.setEnabled(false);
            placeBtn.setClickable(false);
            placeBtn.setText("Out of stock");
            placeBtn.setBackgroundColor(getResources().getColor(R.color.hint_color));
            unit.setText("Out of stock");
        }

        // Exactly 0.0 shipping is shown as "Free"; any other value is shown as a formatted rupee
        // amount.
        if (mProductDescriptionResponse.getShippingCharges() == 0.0)
            shippingCharge.setText("Free");
        else
            shippingCharge.setText(Utility.INSTANCE.formatedAmountWithRupees("" + mProductDescriptionResponse.getShippingCharges()));


        // Filter groups appear only when the response has at least one. A new adapter is built on
        // every fetch, so selections come from the latest response.
        if (mProductDescriptionResponse.getFilterDetail() != null && mProductDescriptionResponse.getFilterDetail().size() > 0) {

            DescriptionFilterAdapter mDescriptionFilterAdapter = new DescriptionFilterAdapter(mProductDescriptionResponse.getFilterDetail(),
                    ProductDetailsActivity.this, object -> {
                // The adapter passes back the FilterOption the user tapped.
                FilterOption mFilterOption = (FilterOption) object;

                ArrayList<String> filters = new ArrayList<>();
                // The tapped option goes first as "filterId_optionId"; filter 2 with option 7
                // becomes "2_7".
                filters.add(mFilterOption.getFilterID() + "_" + mFilterOption.getFilterOptionID());
                // Selected options from the other groups are added, skipping the tapped option's
                // own group so that group's old selection is not sent with the new one. Example:
                // group 1 has option 3 selected and group 2 has option 5; tapping option 7 in
                // group 2 sends ["2_7", "1_3"].
                if (mProductDescriptionResponse.getFilterDetail().size() > 1) {
                    for (FilterDetail mFilterDetail : mProductDescriptionResponse.getFilterDetail()) {
                        if (mFilterDetail.getFilterID() != mFilterOption.getFilterID()) {
                            for (FilterOption option : mFilterDetail.getFilterOption()) {
                                if (option.isSelected()) {
                                    filters.add(option.getFilterID() + "_" + option.getFilterOptionID());
                                }
                            }
                        }
                    }
                }
                // The refetch rebuilds the whole screen through setUiData, including this adapter
                // and the image pager.
                getDetailsOnFilter(ProductDetailsActivity.this, filters);

            });
            filterRecyclerView.setVisibility(View.VISIBLE);
            filterRecyclerView.setAdapter(mDescriptionFilterAdapter);

        } else {
            filterRecyclerView.setVisibility(View.GONE);
        }

        // set sliding images
        setBannerData(mProductDescriptionResponse.getFiles());

        // The description is treated as HTML; when it is null or empty, both the WebView and its
        // label are hidden.
        if (mProductDescriptionResponse.getDiscription() != null && mProductDescriptionResponse.getDiscription().length() > 0) {
            description.setVisibility(View.VISIBLE);
            descriptionLabel.setVisibility(View.VISIBLE);
            // A null base URL loads the HTML string with no page origin, encoded as UTF-8.
            description.loadDataWithBaseURL(null, mProductDescriptionResponse.getDiscription(), "text/html", "UTF-8", null);
        } else {
            description.setVisibility(View.GONE);
            descriptionLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the image pager and one dot per image, or hides the pager area when the list is null
     * or empty.
     */
    void setBannerData(List<String> response) {

        if (response != null && response.size() > 0) {
            pagerContainer.setVisibility(View.VISIBLE);
            ImagePagerAdapter mCustomPagerAdapter;
            mCustomPagerAdapter = new ImagePagerAdapter(response, ProductDetailsActivity.this);
            pager.setAdapter(mCustomPagerAdapter);
            // Setting the offscreen limit to the page count keeps every image page built rather
            // than recreating pages while swiping.
            pager.setOffscreenPageLimit(mCustomPagerAdapter.getCount());

            final int mDotsCount = pager.getAdapter().getCount();
            final ImageView[] mDotsText = new ImageView[mDotsCount];
            // setUiData runs after every fetch, so the dots from the previous response are removed
            // before new ones are added.
            imageCount.removeAllViews();
            for (int i = 0; i < mDotsCount; i++) {
                mDotsText[i] = new ImageView(ProductDetailsActivity.this);
                mDotsText[i].setImageResource(R.drawable.circle_primary_border);

                // LinearLayout.LayoutParams sizes are in pixels: each dot is 15 by 15 with a 6
                // pixel margin on every side.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(15, 15);
                lp.setMargins(6, 6, 6, 6);
                mDotsText[i].setLayoutParams(lp);

                imageCount.addView(mDotsText[i]);
            }

            // Old listeners are cleared so a refetch does not leave listeners holding the previous
            // dot array.
            pager.clearOnPageChangeListeners();
            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    // Every dot is tinted grey, then the dot at the reported position is tinted
                    // with the primary colour, so the highlight follows the page during a swipe.
                    for (int i = 0; i < mDotsCount; i++) {
                        ImageViewCompat.setImageTintList(mDotsText[i], ContextCompat.getColorStateList(ProductDetailsActivity.this, R.color.light_grey));
                    }
                    ImageViewCompat.setImageTintList(mDotsText[position], ContextCompat.getColorStateList(ProductDetailsActivity.this, R.color.colorPrimary));
                }

                @Override
                public void onPageSelected(int position) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        } else pagerContainer.setVisibility(View.GONE);
    }

    // set cart view with count is below

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the shopping menu, finds the badge inside the cart item's custom action view
        // and shows the count saved in preferences.
        getMenuInflater().inflate(R.menu.menu_shopping, menu);
        final MenuItem menuItem = menu.findItem(R.id.action_cart);
        View actionView = MenuItemCompat.getActionView(menuItem);
        textCartItemCount = actionView.findViewById(R.id.cart_badge);
        mCartItemCount = mAppPreferences.getInt(ApplicationConstant.INSTANCE.cartCount);
        setupBadge();
        // A custom action view takes the clicks itself, so they are forwarded here to reach the
        // same cart handling as a normal menu click.
        actionView.setOnClickListener(v -> onOptionsItemSelected(menuItem));
        return true;
    }

    /**
     * Hides the badge at 0; otherwise it shows the count capped at 99, so 150 shows "99".
     * Visibility is changed only when it differs from the current value.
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
     * The cart and order items each open their screen; the call to super still runs and its result
     * is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_cart) {
            Intent intent = new Intent(this, CartDetailActivity.class);
            // FLAG_ACTIVITY_SINGLE_TOP reuses the cart screen if it is already on top of the task
            // instead of stacking a second copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
        if (id == R.id.action_order) {
            Intent intent = new Intent(this, OrderListActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }

        return super.onOptionsItemSelected(item);
    }

}
