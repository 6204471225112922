package launch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;

import stubs.lasipay.LasipayServer;

/**
 * Start command of the app: starts the backend stand-in, signs its first user in, launches the activity named by
 * -Dactivity= (simple or full class name; default: the launcher, else the first activity declared) and prints
 * the texts it shows once loaded, one per line.
 * {@code mvn -q test -Dtest=Launch -Drun=App -Dactivity=MembershipActivity}
 */
public class App implements Runnable {

    @Override
    public void run() {
        try {
            LasipayServer server = LasipayHost.startServer();
            LasipayHost.signIn(server);
            Context context = RuntimeEnvironment.getApplication();
            Class<? extends Activity> type = Class.forName(activity(context, System.getProperty("activity", ""))).asSubclass(Activity.class);
            LasipayHost.texts(LasipayHost.open(type, new Intent(context, type))).forEach(System.out::println);
            server.stop();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String activity(Context context, String name) throws PackageManager.NameNotFoundException {
        ActivityInfo[] declared = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        for (ActivityInfo info : declared) {
            if (!name.isEmpty() && (info.name.equals(name) || info.name.endsWith("." + name))) {
                return info.name;
            }
        }
        if (!name.isEmpty()) {
            throw new IllegalArgumentException("no activity " + name + " in the manifest");
        }
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return launcher != null ? launcher.getComponent().getClassName() : declared[0].name;
    }
}
