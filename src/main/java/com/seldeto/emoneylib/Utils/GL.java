/*
 * Gets one location fix for a callback in steps that may leave the activity. First comes the
 * permission request, then the system location-settings screen if both providers are off, then the
 * last known location or a listener on the main looper with the loader shown. The host activity
 * must forward the permission result, activity result and onPause. Only one request is pending at
 * a time: a new one replaces the callback and removes any running listener.
 */
package com.seldeto.emoneylib.Utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

// Location through Android's LocationManager: asks for the permission, then for the location setting when it is off,
// then gives the last known location or waits (loader shown) for the first fix
public class GL {
    private static final int REQUEST_LOCATION = 102, REQUEST_SETTING = 103;
    private final Activity activity;
    private final ProgressDialog loader;
    private final LocationManager locationManager;
    private LocationListener listener;
    private LocationCallBack pending;

    public interface LocationCallBack {
        void onLocation(double lattitude, double longitude);
    }

    public GL(Activity activity, ProgressDialog loader) {
        this.activity = activity;
        this.loader = loader;
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    private boolean permitted() {
        // Either fine or coarse location is enough to go on.
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private String provider() {
        // Returns GPS when it is enabled, else network, else null, which the callers read as
        // location being off.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER})
            if (locationManager.isProviderEnabled(provider))
                return provider;
        return null;
    }

    // asks for nothing: only when the permission is given and location is on
    public void startLocationUpdatesIfSettingEnable(LocationCallBack callBack) {
        if (permitted() && provider() != null)
            startLocationUpdates(callBack);
    }

    @SuppressLint("MissingPermission")
    public void startLocationUpdates(LocationCallBack callBack) {
        // Removes a listener left by an earlier request, so there is at most one listener and one
        // shown loader.
        stop();
        // Kept across the permission and settings round trips, whose results retry with it.
        pending = callBack;
        if (!permitted()) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
            return;
        }
        String provider = provider();
        if (provider == null) {
            activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_SETTING);
            return;
        }
        // A cached fix, possibly old, is delivered at once and no loader is shown.
        Location last = locationManager.getLastKnownLocation(provider);
        if (last != null)
            deliver(last);
        else {
            loader.show();
            listener = this::deliver;
            // Minimum time and distance 0 take the first update; deliver then removes the
            // listener.
            locationManager.requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());
        }
    }

    private void deliver(Location location) {
        stop();
        LocationCallBack callBack = pending;
        // Cleared before the callback runs, so a request the callback itself starts keeps its own
        // callback.
        pending = null;
        if (callBack != null)
            callBack.onLocation(location.getLatitude(), location.getLongitude());
    }

    private void stop() {
        if (listener != null) {
            locationManager.removeUpdates(listener);
            listener = null;
            loader.dismiss();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Goes by whether a provider is now on, not by resultCode.
        if (requestCode == REQUEST_SETTING && pending != null && provider() != null)
            startLocationUpdates(pending);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Checks the permission itself, not grantResults; after a denial the callback stays
        // pending and is not called.
        if (requestCode == REQUEST_LOCATION && pending != null && permitted())
            startLocationUpdates(pending);
    }

    public void onPause() {
        // Removes any listener and hides the loader; the pending callback stays set but is not
        // called.
        stop();
    }
}
