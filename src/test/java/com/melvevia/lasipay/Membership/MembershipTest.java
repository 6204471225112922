/*
 * Drives the membership and coupon screens against the test backend, with the BackendCase user
 * signed in. Tests work the real activities through row buttons, search text and the latest
 * confirmation dialog. call sends requests straight to the backend, either to set up state or to
 * read it back after a screen acted. The error cases change the sign-in, the connectivity shadow
 * or the backend's data before a screen opens.
 */
package com.melvevia.lasipay.Membership;

import static launch.LasipayHost.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.melvevia.lasipay.Api.Response.GetMembershipTypeResponse;
import com.melvevia.lasipay.Membership.Activity.CouponListActivity;
import com.melvevia.lasipay.Membership.Activity.MembershipActivity;
import com.melvevia.lasipay.BackendCase;
import com.melvevia.lasipay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import launch.LasipayHost;

// J10 memberships, J11 coupons: the real screens against the backend stand-in
@RunWith(RobolectricTestRunner.class)
public class MembershipTest extends BackendCase {

    /**
     * Returns the row view at position in recycler_view, so a test can click its buttons or read
     * its visibility.
     */
    static View item(Activity activity, int position) {
        return LasipayHost.item(activity.findViewById(R.id.recycler_view), position);
    }

    /**
     * Counts what the adapter currently holds, so after search text is entered this is the number
     * of matching rows.
     */
    static int count(Activity activity) {
        return ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter().getItemCount();
    }

    /**
     * Takes the most recent dialog, which must be an AlertDialog showing exactly message. It then
     * presses the positive button and idles, so the triggered request and the list refresh finish
     * before the next assertion.
     */
    static void confirm(String message) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LasipayHost.idle();
    }

    /**
     * Sends the user's fields plus id and stringID straight to the backend path and returns its
     * JSON answer, bypassing the screens.
     */
    JsonObject call(String path, int id, String code) {
        JsonObject request = user.deepCopy();
        request.addProperty("id", id);
        request.addProperty("stringID", code);
        return server.answer(path, request);
    }

    @Test
    public void membershipsListedPurchasedAndOpened() {
        MembershipActivity activity = open(MembershipActivity.class, new Intent());
        assertEquals(3, count(activity));
        List<String> texts = LasipayHost.texts(activity);
        // Texts are matched across the whole screen, not per row. No text reading Active means no
        // membership has been bought yet.
        assertTrue(texts.containsAll(List.of("Silver", "30 Days", "\u20B9 50", "\u20B9 99", "Three shopping coupons a month")));
        assertFalse(texts.contains("Active"));

        ((EditText) activity.findViewById(R.id.search_all)).setText("gold");
        // Search text narrows the three memberships to the one matching "gold", and the purchase
        // then acts on that single row.
        assertEquals(1, count(activity));
        item(activity, 0).findViewById(R.id.purchase).performClick();
        confirm("Are you sure you want to purchase this coupon?");
        assertEquals(1, count(activity));
        assertEquals(View.VISIBLE, item(activity, 0).findViewById(R.id.active).getVisibility());
        assertEquals(View.GONE, item(activity, 0).findViewById(R.id.purchase).getVisibility());
        // The purchase shows on the backend: membership 2 now has five coupons. Membership 2 is
        // also the id the coupon list is opened with below.
        assertEquals(5, call("App/GetAllCoupons", 2, null).getAsJsonArray("couponDetail").size());

        item(activity, 0).findViewById(R.id.available).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CouponListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("ID", 0));
    }

    @Test
    public void unredeemedCouponsListedRedeemedAndSearched() {
        // Setup goes straight through the backend: membership 2 is bought and its first coupon is
        // redeemed. The redeem must answer statuscode 1.
        call("App/PurchaseMemberShip", 2, null);
        JsonObject first = call("App/GetAllCoupons", 2, null).getAsJsonArray("couponDetail").get(0).getAsJsonObject();
        assertEquals(1, call("App/RedeemCoupon", first.get("id").getAsInt(), first.get("couponCode").getAsString()).get("statuscode").getAsInt());

        CouponListActivity activity = open(CouponListActivity.class, new Intent().putExtra("ID", 2));
        // Five coupons minus the redeemed one leaves 4 rows. The redeemed code is not shown
        // anywhere, so only unredeemed coupons are listed.
        assertEquals(4, count(activity));
        assertFalse(LasipayHost.texts(activity).contains(first.get("couponCode").getAsString()));

        View coupon = item(activity, 0);
        String code = ((TextView) coupon.findViewById(R.id.code)).getText().toString();
        coupon.findViewById(R.id.redeem).performClick();
        confirm("Are you sure you want to redeem this coupon?");
        // Redeeming through the screen drops the row at once: 4 rows become 3, and that coupon's
        // code disappears.
        assertEquals(3, count(activity));
        assertFalse(LasipayHost.texts(activity).contains(code));

        String other = ((TextView) item(activity, 1).findViewById(R.id.code)).getText().toString();
        ((EditText) activity.findViewById(R.id.search_all)).setText(other);
        // Searching for another row's full code leaves only that coupon.
        assertEquals(1, count(activity));
    }

    @Test
    public void noNetworkShowsNoNetworkView() {
        Context context = RuntimeEnvironment.getApplication();
        // Clears the shadowed active network, so the screen sees no connection and must show
        // noNetworkView with "Network Error".
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MembershipActivity activity = open(MembershipActivity.class, new Intent());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noNetworkView).getVisibility());
        assertTrue(LasipayHost.texts(activity).contains("Network Error"));
    }

    @Test
    public void unknownSessionShowsTheError() {
        // The backend does not know the session 0000, so the list request fails. The noDataView
        // then shows the backend's message next to "Record not found".
        signInStranger();
        MembershipActivity activity = open(MembershipActivity.class, new Intent());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noDataView).getVisibility());
        assertTrue(LasipayHost.texts(activity).containsAll(List.of("Error", "Session expired, please sign in again", "Record not found")));
    }

    @Test
    public void emptyListShowsRecordNotFound() {
        // Empties the backend's memberTypes array through its list view, so the request succeeds
        // but returns no rows.
        server.data.getAsJsonArray("memberTypes").asList().clear();
        MembershipActivity activity = open(MembershipActivity.class, new Intent());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noDataView).getVisibility());
        // Compares the exact texts in screen order, so no row text is drawn besides these.
        assertEquals(List.of("Record not found", "Membership", "Error", "Record not found", "OK"), LasipayHost.texts(activity));
    }

    @Test
    public void refreshWithoutMemberTypesShowsRecordNotFound() {
        MembershipActivity activity = open(MembershipActivity.class, new Intent());
        // Calls dataParse directly with a response whose member types were never set. It must hide
        // the list and show noDataView instead of failing on the missing data.
        activity.dataParse(new GetMembershipTypeResponse());
        assertEquals(View.GONE, activity.findViewById(R.id.recycler_view).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noDataView).getVisibility());
    }
}
