/*
 * Covers the product list, filter, cart, trending list, address and order screens, each opened the
 * way its caller opens it. The test drives the calling screen, takes the intent it started, and
 * opens the target with that intent. Each screen is built on its own, so the filter's result is
 * handed back by hand. The request intent comes from the product list, and the filter's result
 * code and intent go back through receiveResult. The helpers list, next and text come from
 * ShoppingTest; open, tap, item and texts come from LasipayHost.
 */
package com.melvevia.lasipay.Shopping;

import static com.melvevia.lasipay.Shopping.ShoppingTest.list;
import static com.melvevia.lasipay.Shopping.ShoppingTest.next;
import static com.melvevia.lasipay.Shopping.ShoppingTest.text;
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
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.melvevia.lasipay.Api.Object.MenuLevel1;
import com.melvevia.lasipay.ApiHits.ApplicationConstant;
import com.melvevia.lasipay.BackendCase;
import com.melvevia.lasipay.R;
import com.melvevia.lasipay.Shopping.Activity.AddressListActivity;
import com.melvevia.lasipay.Shopping.Activity.CartDetailActivity;
import com.melvevia.lasipay.Shopping.Activity.FilterActivity;
import com.melvevia.lasipay.Shopping.Activity.OrderListActivity;
import com.melvevia.lasipay.Shopping.Activity.ProductDetailsActivity;
import com.melvevia.lasipay.Shopping.Activity.ProductListActivity;
import com.melvevia.lasipay.Shopping.Activity.ShopDashboardActivity;
import com.melvevia.lasipay.Shopping.Activity.TrendingProductListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import launch.LasipayHost;

// J3 product list, J4 filter, J6 cart, J7 trending list, J8 addresses, J9 orders: the real screens, opened from their callers, against the stand-in
@RunWith(RobolectricTestRunner.class)
public class ShoppingListsTest extends BackendCase {

    // the product list of the dashboard's first sub-category tile of the category at position
    ProductListActivity productList(int category, int subCategory) {
        // Tapping a category and then a sub-category tile makes the dashboard start
        // ProductListActivity. next checks that and returns the intent, so the list opens with
        // exactly the extras the dashboard sent.
        ShopDashboardActivity dashboard = open(ShopDashboardActivity.class, new Intent());
        tap(list(dashboard, R.id.catRecyclerView), category);
        tap(list(dashboard, R.id.subCatRecyclerView), subCategory);
        return open(ProductListActivity.class, next(dashboard, ProductListActivity.class));
    }

    /**
     * Clicks the filter menu item's action view, then opens FilterActivity with the intent the
     * product list started for a result. peek leaves that intent queued, so a test can still take
     * it with getNextStartedActivityForResult to deliver the result back.
     */
    static FilterActivity filter(ProductListActivity activity) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_filter).getActionView().performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).peekNextStartedActivityForResult();
        return open(FilterActivity.class, started.intent);
    }

    /**
     * Idles after setting the text, so the filtering the change triggers has run before the caller
     * reads the list.
     */
    static void search(Activity activity, String text) {
        ((EditText) activity.findViewById(R.id.searchEditText)).setText(text);
        LasipayHost.idle();
    }

    /**
     * Reads R.id.name from each adapter position in order. This turns the current result of a
     * search or filter into a list to compare.
     */
    static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(text(item(list, i), R.id.name));
        }
        return names;
    }

    @Test
    public void productListNarrowsToTheFilterChosen() {
        // Before any filter, only the two audio products are listed.
        ProductListActivity activity = productList(0, 1); // Electronics > Audio
        assertEquals("Audio", LasipayHost.texts(activity).get(0));
        assertEquals(List.of("boAt Rockerz 450", "JBL Go 3"), names(list(activity, R.id.recyclerView)));

        FilterActivity filter = filter(activity);
        // The request carries SID 12, the sub-category the list was opened for. It is taken here
        // because filter() only peeked at it.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(12, request.getIntExtra("SID", 0));
        tap(list(filter, R.id.filterCategoryRecyclerView), 1); // Brands
        tap(list(filter, R.id.filterCategorySubListRecyclerView), 1); // JBL
        filter.findViewById(R.id.text_action_apply).performClick();
        // Apply finishes the filter with the chosen brand as its result.
        assertTrue(filter.isFinishing());
        // Hands the filter's result code and intent to the list as a returned activity result. It
        // then idles so the list reloads with only that brand.
        shadowOf(activity).receiveResult(request, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        LasipayHost.idle();

        RecyclerView products = list(activity, R.id.recyclerView);
        assertEquals(List.of("JBL Go 3"), names(products));
        tap(products, 0);
        // Tapping the one remaining product opens its details with ProductDetailId 401.
        assertEquals(401, next(activity, ProductDetailsActivity.class).getIntExtra("ProductDetailId", 0));
    }

    @Test
    public void filterSelectSearchApplyAndClear() {
        // Mobiles has three filter groups, and the options shown start out as the first group's,
        // Colour.
        FilterActivity activity = filter(productList(0, 0)); // Electronics > Mobiles
        RecyclerView groups = list(activity, R.id.filterCategoryRecyclerView);
        RecyclerView options = list(activity, R.id.filterCategorySubListRecyclerView);
        assertEquals(List.of("Colour", "Storage", "Brands"), names(groups));
        assertEquals(List.of("Black", "Blue"), names(options));
        // Apply stays unclickable until some option is chosen.
        assertFalse(activity.findViewById(R.id.text_action_apply).isClickable());

        tap(options, 1); // Blue
        assertTrue(((CheckBox) item(options, 1).findViewById(R.id.name)).isChecked());
        assertTrue(activity.findViewById(R.id.text_action_apply).isClickable());
        // Switching to Brands and searching narrows that group's options to the single match.
        tap(groups, 2);
        search(activity, "nok");
        assertEquals(List.of("Nokia"), names(options));
        tap(options, 0); // Nokia: the position in the whole list (Xiaomi, Nokia) is reported
        // Moving back to Colour shows an empty search box, not the brand search.
        tap(groups, 0);
        assertEquals("", ((EditText) activity.findViewById(R.id.searchEditText)).getText().toString());
        tap(groups, 2); // each filter keeps its own search text
        assertEquals("nok", ((EditText) activity.findViewById(R.id.searchEditText)).getText().toString());
        // Returning to Brands narrows the list again, not just the search box.
        assertEquals(List.of("Nokia"), names(options));

        activity.findViewById(R.id.text_action_apply).performClick();
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertFalse(result.getBooleanExtra("IsCancel", true));
        // The result holds one entry per chosen option across groups; here the Colour choice comes
        // before the brand. IsCancel is false for an applied selection.
        assertEquals(List.of("1_2", "Brand_2"), result.getSerializableExtra("SelectedStringFilter"));

        // opened again with what it returned: no reload, the choice kept; clear returns none
        FilterActivity again = open(FilterActivity.class, new Intent().putExtras(result));
        // Blue, at position 1 of the first group, is still checked when the screen is rebuilt from
        // the returned extras.
        assertTrue(((CheckBox) item(list(again, R.id.filterCategorySubListRecyclerView), 1).findViewById(R.id.name)).isChecked());
        // Clear also ends with a result, an empty selection with IsCancel false, rather than a
        // cancel.
        shadowOf(again).clickMenuItem(R.id.action_clear);
        assertEquals(List.of(), shadowOf(again).getResultIntent().getSerializableExtra("SelectedStringFilter"));
        assertFalse(shadowOf(again).getResultIntent().getBooleanExtra("IsCancel", true));
    }

    @Test
    public void filterOpenedWithoutItsListsLoadsThemAndSelects() {
        // Only CID and SID are given, so the filter must fetch its groups itself before a choice
        // can be made.
        FilterActivity activity = open(FilterActivity.class, new Intent().putExtra("CID", 1).putExtra("SID", 11)); // Electronics > Mobiles
        assertEquals(List.of("Colour", "Storage", "Brands"), names(list(activity, R.id.filterCategoryRecyclerView)));
        tap(list(activity, R.id.filterCategorySubListRecyclerView), 1); // Blue
        activity.findViewById(R.id.text_action_apply).performClick();
        // With only Blue chosen, the result holds a single entry.
        assertEquals(List.of("1_2"), shadowOf(activity).getResultIntent().getSerializableExtra("SelectedStringFilter"));
    }

    @Test
    public void cartShowsItsLinesAndTotals() {
        // Puts two units of detail 502 (product 5) in the user's cart through the backend before
        // the dashboard loads.
        JsonObject add = user.deepCopy();
        add.addProperty("productID", 5);
        add.addProperty("productDetailID", 502);
        add.addProperty("quantity", 2);
        server.answer("App/AddToCart", add);
        ShopDashboardActivity dashboard = open(ShopDashboardActivity.class, new Intent());
        // The dashboard's buyNow starts the cart screen.
        dashboard.findViewById(R.id.buyNow).performClick();
        CartDetailActivity activity = open(CartDetailActivity.class, next(dashboard, CartDetailActivity.class));

        // The line, quantity, item count and amounts are checked as shown text; 1798 and 98 add up
        // to the 1896 asserted.
        assertTrue(LasipayHost.texts(activity).containsAll(List.of("Cotton Casual Shirt", "2 Qty", "2 Item in your cart", "\u20B9 1798",
                "\u20B9 98", "You will save \u20B9 1200 on this order", "\u20B9 1896")));
        // Once the cart has loaded, the shared isCartChange flag in ApplicationConstant.INSTANCE
        // is set.
        assertTrue(ApplicationConstant.INSTANCE.isCartChange);
        // Tapping the cart line opens details of that exact variant, 502.
        tap(list(activity, R.id.recyclerView), 0);
        assertEquals(502, next(activity, ProductDetailsActivity.class).getIntExtra("ProductDetailId", 0));
    }

    @Test
    public void trendingViewAllListsEveryTrendingProduct() {
        ShopDashboardActivity dashboard = open(ShopDashboardActivity.class, new Intent());
        // View all opens the full trending list: all 8 products, against the 6 the dashboard
        // shows.
        dashboard.findViewById(R.id.trendingViewAll).performClick();
        TrendingProductListActivity activity = open(TrendingProductListActivity.class, next(dashboard, TrendingProductListActivity.class));
        assertTrue(LasipayHost.texts(activity).contains("Trending Products"));
        RecyclerView products = list(activity, R.id.recyclerView);
        assertEquals(8, products.getAdapter().getItemCount());
        tap(products, 7);
        // The last row leads to product 7, passed as ProductId.
        assertEquals(7, next(activity, ProductDetailsActivity.class).getIntExtra("ProductId", 0));
    }

    @Test
    public void addressesAndOrdersOfTheUser() {
        ShopDashboardActivity dashboard = open(ShopDashboardActivity.class, new Intent());
        // Addresses and orders are reached through the dashboard's menu, clicked via the shadow.
        shadowOf(dashboard).clickMenuItem(R.id.action_address);
        AddressListActivity addresses = open(AddressListActivity.class, next(dashboard, AddressListActivity.class));
        RecyclerView list = list(addresses, R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("12 MG Road, Near City Mall, Indiranagar, Bengaluru, Karnataka - 560038", text(item(list, 0), R.id.address));
        // Only the first address shows the default marker.
        assertEquals(View.VISIBLE, item(list, 0).findViewById(R.id.defaultAddress).getVisibility());
        assertEquals("4th Floor, Tech Park, Whitefield, Bengaluru, Karnataka - 560066", text(item(list, 1), R.id.address));
        assertEquals(View.GONE, item(list, 1).findViewById(R.id.defaultAddress).getVisibility());

        shadowOf(dashboard).clickMenuItem(R.id.action_order);
        OrderListActivity orders = open(OrderListActivity.class, next(dashboard, OrderListActivity.class));
        list = list(orders, R.id.recyclerView);
        // Texts 1 to 6 are the first order's card: number, status, date, item count, amount and
        // product name. The first text on the screen is skipped.
        assertEquals(List.of("Order #5002", "Shipped", "2024-06-18", "1 Item", "\u20B9 299", "The Alchemist"), LasipayHost.texts(orders).subList(1, 7));
        View older = item(list, 1);
        // The second order holds 3 items over two lines, shown in its own nested list.
        assertEquals("3 Item", text(older, R.id.quantity));
        assertEquals("\u20B9 2109", text(older, R.id.totalAmt));
        assertEquals(2, ((RecyclerView) older.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void emptyListsShowNoData() {
        // The second backend user has no orders and an empty cart, so both screens show their
        // empty-state text.
        LasipayHost.signIn(server.data.getAsJsonArray("users").get(1).getAsJsonObject().deepCopy());
        assertTrue(LasipayHost.texts(open(OrderListActivity.class, new Intent())).contains("Order not found."));
        assertTrue(LasipayHost.texts(open(CartDetailActivity.class, new Intent())).contains("Your cart is empty."));
        // A MenuLevel1 with only categoryID 6 opens a list with no products, and the filter opened
        // from that list shows noDataView too.
        MenuLevel1 toys = new MenuLevel1();
        toys.categoryID = 6;
        ProductListActivity products = open(ProductListActivity.class, new Intent().putExtra("DataMenuLevel1", toys));
        assertEquals(View.VISIBLE, products.findViewById(R.id.noDataView).getVisibility());
        assertEquals(View.VISIBLE, filter(products).findViewById(R.id.noDataView).getVisibility());
    }

    @Test
    public void errorStatusShowsNoDataAndTheMessage() {
        ProductListActivity products = productList(0, 0);
        // The list is opened while signed in. Switching to the unknown session afterwards makes
        // only the later requests fail: the filter's and the orders'.
        signInStranger();
        FilterActivity filter = filter(products);
        assertEquals(View.VISIBLE, filter.findViewById(R.id.noDataView).getVisibility());
        assertTrue(LasipayHost.texts(filter).containsAll(List.of("Filter is not available.", "Session expired, please sign in again")));
        OrderListActivity orders = open(OrderListActivity.class, new Intent());
        assertEquals(View.VISIBLE, orders.findViewById(R.id.noDataView).getVisibility());
        assertTrue(LasipayHost.texts(orders).contains("Session expired, please sign in again"));
    }
}
