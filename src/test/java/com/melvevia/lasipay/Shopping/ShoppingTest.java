/*
 * Checks the shop dashboard, the all-categories screen and the product details screen against the
 * test backend. It also holds the list, text and next helpers that ShoppingListsTest imports.
 * Tests seed the backend first, either through call, which sends cart requests straight to it, or
 * by editing its data. They then open a screen, drive it with taps and clicks, and read texts,
 * adapter counts and started intents. Edits to the backend's data last for the rest of a test;
 * trendingLayoutFollowsTheCount relies on this to reopen the dashboard once per case.
 */
package com.melvevia.lasipay.Shopping;

import static launch.LasipayHost.item;
import static launch.LasipayHost.open;
import static launch.LasipayHost.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melvevia.lasipay.Api.Object.MenuLevel1;
import com.melvevia.lasipay.Api.Object.MenuLevel2;
import com.melvevia.lasipay.ApiHits.ApplicationConstant;
import com.melvevia.lasipay.BackendCase;
import com.melvevia.lasipay.R;
import com.melvevia.lasipay.Shopping.Activity.AllCategoryActivity;
import com.melvevia.lasipay.Shopping.Activity.CartDetailActivity;
import com.melvevia.lasipay.Shopping.Activity.ProductDetailsActivity;
import com.melvevia.lasipay.Shopping.Activity.ProductListActivity;
import com.melvevia.lasipay.Shopping.Activity.ShopDashboardActivity;
import com.melvevia.lasipay.Util.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import launch.LasipayHost;

// J1 dashboard, J2 all categories, J5 product details: the real screens against the backend stand-in
@RunWith(RobolectricTestRunner.class)
public class ShoppingTest extends BackendCase {

    /**
     * Opens product details for one variant, given as ProductId and ProductDetailId extras.
     */
    static ProductDetailsActivity details(int productId, int productDetailId) {
        return open(ProductDetailsActivity.class, new Intent().putExtra("ProductId", productId).putExtra("ProductDetailId", productDetailId));
    }

    /**
     * findViewById's generic return is inferred as RecyclerView here, so a different kind of view
     * at id fails with ClassCastException.
     */
    static RecyclerView list(Activity activity, int id) {
        return activity.findViewById(id);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Derives productID from the detail id by integer division by 100. Detail 101 gives product 1,
     * 801 gives 8 and 502 gives 5, matching the pairs the assertions use.
     */
    JsonObject call(String path, int productDetailId, int quantity) {
        JsonObject request = user.deepCopy();
        request.addProperty("productID", productDetailId / 100);
        request.addProperty("productDetailID", productDetailId);
        request.addProperty("quantity", quantity);
        return server.answer(path, request);
    }

    /**
     * Takes the next started intent off the shadow's queue and checks its target class. Each call
     * consumes one intent, so calls must follow the order in which the screen started them.
     */
    static Intent next(Activity activity, Class<?> type) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void dashboardShowsCategoriesCartTrendingAndNewArrivals() {
        // Two units of 101 plus one of 801 make three items over two cart lines, as the label,
        // badge and cart list below assert.
        call("App/AddToCart", 101, 2);
        call("App/AddToCart", 801, 1);
        ShopDashboardActivity activity = open(ShopDashboardActivity.class, new Intent());

        assertEquals(6, list(activity, R.id.catRecyclerView).getAdapter().getItemCount());
        assertTrue(LasipayHost.texts(activity).containsAll(List.of("Electronics", "Fashion", "Mobiles", "Audio")));
        // The sixth and last tile is All Categories, the one categoryTapShowsItsSubCategories taps
        // to open AllCategoryActivity.
        assertEquals("All Categories", text(item(list(activity, R.id.catRecyclerView), 5), R.id.name));
        assertEquals("3 Item in your cart", text(activity.getWindow().getDecorView(), R.id.cartLabel));
        assertEquals("\u20B9 17263", text(activity.getWindow().getDecorView(), R.id.totalCartAmt));
        assertEquals("\u20B9 40", text(activity.getWindow().getDecorView(), R.id.totalShippingAmt));
        assertEquals("You will save \u20B9 3030 on this order", text(activity.getWindow().getDecorView(), R.id.totalSaving));
        assertEquals("3", text(activity.getWindow().getDecorView(), R.id.cart_badge));
        assertEquals(2, list(activity, R.id.cartRecyclerView).getAdapter().getItemCount());

        RecyclerView trending = list(activity, R.id.trandingRecyclerView);
        // Six trending products are shown with View all visible; trendingLayoutFollowsTheCount
        // covers how other counts change this.
        assertEquals(6, trending.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.trendingViewAll).getVisibility());
        assertEquals("Aashirvaad Atta 5 kg", text(item(trending, 0), R.id.name));
        RecyclerView newArrivals = list(activity, R.id.newArrivalRecyclerView);
        assertEquals(6, newArrivals.getAdapter().getItemCount());
        assertEquals("The Alchemist", text(item(newArrivals, 0), R.id.name));

        // scrolled to the bottom: the first category's products come as a section
        NestedScrollView scrollView = activity.findViewById(R.id.scrollView);
        // Scrolls by the content height minus the view height, which is the largest offset. For
        // example, 3000 px of content in a 1200 px view scrolls to 1800. Idling then lets the
        // screen load the category section it shows at the bottom.
        scrollView.scrollTo(0, scrollView.getChildAt(0).getMeasuredHeight() - scrollView.getMeasuredHeight());
        LasipayHost.idle();
        RecyclerView section = (RecyclerView) item(list(activity, R.id.menuProductRecyclerView), 0).findViewById(R.id.recyclerView);
        assertEquals("Electronics", text(item(list(activity, R.id.menuProductRecyclerView), 0), R.id.title));
        // The first section is Electronics, with four products.
        assertEquals(4, section.getAdapter().getItemCount());

        tap(trending, 0);
        Intent intent = next(activity, ProductDetailsActivity.class);
        // The first trending product is detail 801 of product 8.
        assertEquals(8, intent.getIntExtra("ProductId", 0));
        assertEquals(801, intent.getIntExtra("ProductDetailId", 0));
    }

    @Test
    public void categoryTapShowsItsSubCategories() {
        ShopDashboardActivity dashboard = open(ShopDashboardActivity.class, new Intent());
        // Tapping a category tile fills the dashboard's sub-category row: the second category
        // shows two, the second of them named Women.
        tap(list(dashboard, R.id.catRecyclerView), 1);
        RecyclerView subCategories = list(dashboard, R.id.subCatRecyclerView);
        assertEquals(2, subCategories.getAdapter().getItemCount());
        assertEquals("Women", text(item(subCategories, 1), R.id.name));

        // Tile 5, All Categories, starts AllCategoryActivity instead of filling the row.
        tap(list(dashboard, R.id.catRecyclerView), 5);
        AllCategoryActivity activity = open(AllCategoryActivity.class, next(dashboard, AllCategoryActivity.class));
        tap(list(activity, R.id.catRecyclerView), 1);
        RecyclerView right = list(activity, R.id.subCatRecyclerView);
        assertEquals(2, right.getAdapter().getItemCount());
        View men = item(right, 0);
        assertEquals("Men", text(men, R.id.title));
        // Each right-hand row nests its own list of level-2 sub-categories.
        RecyclerView level2 = men.findViewById(R.id.recyclerView);
        assertEquals("Shoes", text(item(level2, 1), R.id.name));

        // Tapping the row title opens products for sub-category 21, passed as a MenuLevel1 extra.
        // Tapping a nested entry passes a MenuLevel2 instead, here 211.
        men.findViewById(R.id.title).performClick();
        assertEquals(21, ((MenuLevel1) next(activity, ProductListActivity.class).getSerializableExtra("DataMenuLevel1")).getSubCategoryID());
        tap(level2, 0);
        assertEquals(211, ((MenuLevel2) next(activity, ProductListActivity.class).getSerializableExtra("DataMenuLevel2")).getSubCategoryIDLvl2());

        // This category has no sub-categories, so the empty view and its text appear.
        tap(list(activity, R.id.catRecyclerView), 5);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noDataView).getVisibility());
        assertTrue(LasipayHost.texts(activity).contains("Categories not found."));
    }

    @Test
    public void detailsVariantChangeAndPlaceOrder() {
        // The description contains % and # characters, so the check below proves the HTML reaches
        // the WebView unchanged.
        server.data.getAsJsonArray("products").get(0).getAsJsonObject().addProperty("description", "<p>100% cotton, #1 seller</p>");
        ProductDetailsActivity activity = details(1, 101);
        assertEquals("<p>100% cotton, #1 seller</p>", shadowOf((WebView) activity.findViewById(R.id.description)).getLastLoadDataWithBaseURL().data); // not read as a URL
        List<String> texts = LasipayHost.texts(activity);
        // The first variant's prices, discount, free shipping and option values are all shown. The
        // unit line is hidden for this variant, while the second variant shows "4 Unit Left".
        assertTrue(texts.containsAll(List.of("Redmi 13C", "\u20B9 8499", "\u20B9 9999", "15% Off", "Free", "Place Order", "Colour", "Black", "Storage", "128 GB")));
        assertEquals(View.GONE, activity.findViewById(R.id.unit).getVisibility());
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());

        // Row 1 of the option groups is Storage. Choosing its second value switches the variant,
        // with new prices, discount, stock line and a three-image pager.
        RecyclerView storage = item(list(activity, R.id.filterRecyclerView), 1).findViewById(R.id.recyclerView);
        tap(storage, 1);
        assertTrue(LasipayHost.texts(activity).containsAll(List.of("\u20B9 9999", "\u20B9 11999", "17% Off", "4 Unit Left")));
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2, false); // the first image set's page listener is gone
        LasipayHost.idle();

        // Place Order opens the cart. The backend's cart then holds one unit of 102, the variant
        // switched to, and the stored cart count and the badge both read 1.
        activity.findViewById(R.id.placeBtn).performClick();
        LasipayHost.idle();
        next(activity, CartDetailActivity.class);
        JsonObject cart = server.answer("App/GetCartDetails", user.deepCopy());
        assertEquals(1, cart.get("quantity").getAsInt());
        assertEquals(102, cart.getAsJsonArray("cartDetail").get(0).getAsJsonObject().get("productDetailID").getAsInt());
        assertEquals(1, new AppPreferences(activity).getInt(ApplicationConstant.INSTANCE.cartCount));
        assertEquals("1", text(activity.getWindow().getDecorView(), R.id.cart_badge));
    }

    @Test
    public void trendingLayoutFollowsTheCount() {
        // count: layout manager, its span (0 = linear) and orientation, items shown, "View all" shown
        int[][] cases = {{3, 0, RecyclerView.VERTICAL, 3, 0}, {4, 2, RecyclerView.HORIZONTAL, 4, 0}, {5, 0, RecyclerView.HORIZONTAL, 5, 0},
                {6, 3, RecyclerView.HORIZONTAL, 6, 0}, {8, 3, RecyclerView.HORIZONTAL, 6, 1}};
        // Each case rewrites every product's sold count, so no value from the previous case
        // carries over. The first c[0] products get counts from 11 upward and the rest get 0. With
        // c[0] = 3 the loop gives 11, 12, 13 and then 0 for the others, since i is incremented in
        // the test before 10 + i is read.
        for (int[] c : cases) {
            int i = 0;
            for (JsonElement product : server.data.getAsJsonArray("products")) {
                product.getAsJsonObject().addProperty("sold", i++ < c[0] ? 10 + i : 0);
            }
            ShopDashboardActivity activity = open(ShopDashboardActivity.class, new Intent());
            RecyclerView trending = list(activity, R.id.trandingRecyclerView);
            LinearLayoutManager manager = (LinearLayoutManager) trending.getLayoutManager();
            // Span 0 stands for a plain LinearLayoutManager. GridLayoutManager extends it, so the
            // cast above holds for both.
            assertEquals(c[1], manager instanceof GridLayoutManager ? ((GridLayoutManager) manager).getSpanCount() : 0);
            assertEquals(c[2], manager.getOrientation());
            assertEquals(c[3], trending.getAdapter().getItemCount());
            // With eight trending products only six are shown, plus View all. Three or fewer stack
            // vertically as full-width rows.
            assertEquals(c[4] == 1, activity.findViewById(R.id.trendingViewAll).getVisibility() == View.VISIBLE);
            assertEquals(c[0] <= 3, item(trending, 0).getLayoutParams().width == RecyclerView.LayoutParams.MATCH_PARENT); // full-width row
        }
    }

    @Test
    public void outOfStockVariantCannotBeOrdered() {
        // Variant 103 has no stock: the button reads "Out of stock" and is disabled, and the unit
        // line says the same.
        ProductDetailsActivity activity = details(1, 103);
        TextView placeBtn = activity.findViewById(R.id.placeBtn);
        assertEquals("Out of stock", placeBtn.getText().toString());
        assertFalse(placeBtn.isEnabled());
        assertEquals("Out of stock", text(activity.getWindow().getDecorView(), R.id.unit));
    }

    @Test
    public void errorStatusShowsNoDataAndTheMessage() {
        // With an unknown session the dashboard shows the error in noDataView, hides the cart
        // panel and shows no update prompt.
        signInStranger();
        ShopDashboardActivity dashboard = open(ShopDashboardActivity.class, new Intent());
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.noDataView).getVisibility());
        assertTrue(LasipayHost.texts(dashboard).containsAll(List.of("Category not found.", "Session expired, please sign in again")));
        assertFalse(LasipayHost.texts(dashboard).contains("Update Available"));
        assertEquals(View.GONE, dashboard.findViewById(R.id.cartView).getVisibility());

        // Signing the user back in makes the session valid again, so the failure below comes only
        // from the unknown product 99 with detail 999.
        LasipayHost.signIn(user.deepCopy());
        ProductDetailsActivity activity = details(99, 999);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noDataView).getVisibility());
        assertTrue(LasipayHost.texts(activity).containsAll(List.of("Detail is not available.", "Product not found")));
    }

    @Test
    public void noNetworkShowsTheNetworkView() {
        // With the base URL set to a loopback port that refuses connections, the screens get a
        // network failure rather than an error status. So noNetworkView shows while noDataView
        // stays hidden.
        System.setProperty("lasipay.baseUrl", "http://127.0.0.1:1/"); // nothing listens there
        ShopDashboardActivity dashboard = open(ShopDashboardActivity.class, new Intent());
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.noNetworkView).getVisibility());
        assertEquals(View.GONE, dashboard.findViewById(R.id.noDataView).getVisibility());
        assertTrue(LasipayHost.texts(dashboard).contains("Network Error"));

        ProductDetailsActivity activity = details(1, 101);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noNetworkView).getVisibility());
        // With no details loaded, the Place Order button stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.placeBtn).getVisibility());
    }
}
