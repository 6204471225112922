package launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.melvevia.lasipay.ApiHits.ApiClient;
import com.melvevia.lasipay.ApiHits.ApiUtilMethods;
import com.melvevia.lasipay.ApiHits.ApplicationConstant;
import com.melvevia.lasipay.Util.AppPreferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import stubs.lasipay.LasipayServer;

/** The LasiPay app on this host: its stand-in backend, a signed-in user, waiting for a screen, what it shows. */
public final class LasipayHost {

    private LasipayHost() {
    }

    /** Starts the stand-in on a free port of 127.0.0.1 and points the app's base URL at it. */
    public static LasipayServer startServer() throws IOException {
        LasipayServer server = new LasipayServer();
        System.setProperty("lasipay.baseUrl", server.start(0));
        return server;
    }

    /** Stores what sign-in would: the user as a LoginResponse (LoginPref) and the device ids. */
    public static void signIn(JsonObject user) {
        JsonObject login = new JsonObject();
        login.addProperty("statuscode", 1);
        login.addProperty("msg", "Login successful");
        login.add("data", user);
        AppPreferences preferences = new AppPreferences(RuntimeEnvironment.getApplication());
        preferences.set(ApplicationConstant.INSTANCE.LoginPref, login.toString());
        preferences.setNonRemoval(ApplicationConstant.INSTANCE.DeviceIdPref, "358240051111110");
        preferences.setNonRemoval(ApplicationConstant.INSTANCE.DeviceSerialNumberPref, "LP20240001");
        ApiUtilMethods.INSTANCE.loginDataResponse = null; // the screens read LoginPref again
    }

    /** The stand-in's first user, signed in. */
    public static void signIn(LasipayServer server) {
        signIn(server.data.getAsJsonArray("users").get(0).getAsJsonObject().deepCopy());
    }

    /** Starts the activity with the intent and waits until it has loaded. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Runs the main looper until no backend call is in flight and nothing is left to run (at most 10 s). */
    public static void idle() {
        Dispatcher calls = ((OkHttpClient) ApiClient.getClient().callFactory()).dispatcher();
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (calls.runningCallsCount() == 0) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                if (calls.runningCallsCount() == 0) {
                    return;
                }
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new AssertionError("backend calls still running after 10 s");
    }

    /** The item view at position of a list, scrolled to and laid out. */
    public static View item(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the item at position of a list and waits for what it starts. */
    public static void tap(RecyclerView list, int position) {
        item(list, position).performClick();
        idle();
    }

    /** The texts shown: the activity's window, then each of its dialogs on top, one per view, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Context context = dialog.getContext();
            while (context instanceof ContextWrapper && context != activity) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (dialog.isShowing() && context == activity) {
                collect(dialog.getWindow().getDecorView(), texts);
            }
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
