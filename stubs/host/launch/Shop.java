package launch;

import static launch.LasipayHost.tap;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.melvevia.lasipay.R;
import com.melvevia.lasipay.Shopping.Activity.AllCategoryActivity;
import com.melvevia.lasipay.Shopping.Activity.ProductDetailsActivity;
import com.melvevia.lasipay.Shopping.Activity.ShopDashboardActivity;

import org.robolectric.Robolectric;

import stubs.lasipay.LasipayServer;

/**
 * Example: a user's way through the shop (J1, J2, J5) on the backend stand-in, printing each screen's texts:
 * the dashboard, "All Categories" with the second category tapped, the second trending product, its
 * second option of the second variant group, Place Order, and the dashboard again with the cart.
 * {@code mvn -q test -Dtest=Launch -Drun=Shop}
 */
public class Shop implements Runnable {

    @Override
    public void run() {
        try {
            LasipayServer server = LasipayHost.startServer();
            LasipayHost.signIn(server);
            Activity dashboard = show("Dashboard", ShopDashboardActivity.class, new Intent());
            RecyclerView categories = dashboard.findViewById(R.id.catRecyclerView);
            tap(categories, categories.getAdapter().getItemCount() - 1); // "All Categories"
            Activity all = show("All Categories", AllCategoryActivity.class, shadowOf(dashboard).getNextStartedActivity());
            tap(all.findViewById(R.id.catRecyclerView), 1);
            print("All Categories, second category tapped", all);

            tap(dashboard.findViewById(R.id.trandingRecyclerView), 1);
            Activity details = show("Product details", ProductDetailsActivity.class, shadowOf(dashboard).getNextStartedActivity());
            tap(LasipayHost.item(details.findViewById(R.id.filterRecyclerView), 1).findViewById(R.id.recyclerView), 1);
            print("Product details, variant changed", details);
            details.findViewById(R.id.placeBtn).performClick();
            LasipayHost.idle();
            System.out.println("Place Order opened " + shadowOf(details).getNextStartedActivity().getComponent().getShortClassName());
            show("Dashboard", ShopDashboardActivity.class, new Intent());
            server.stop();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static Activity show(String title, Class<? extends Activity> type, Intent intent) {
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        LasipayHost.idle();
        print(title, activity);
        return activity;
    }

    static void print(String title, Activity activity) {
        System.out.println("== " + title);
        LasipayHost.texts(activity).forEach(System.out::println);
    }
}
