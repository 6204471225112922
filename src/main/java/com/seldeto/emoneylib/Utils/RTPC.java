/*
 * Asks at once for phone state and both location permissions. It calls back only when the result
 * for this request grants every one of them, and the callback gets the first permission name of
 * the request.
 */
package com.seldeto.emoneylib.Utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

// Runtime permission check: the phone state (device id) and location permissions the micro-ATM screen needs
public class RTPC {
    public final int REQUEST_PERMISSIONS = 101;

    public interface RequestSucess {
        void sucess(String key);
    }

    public void checkPhonePermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSIONS);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults, RequestSucess requestSucess) {
        // Another request's result, or an empty one as when the dialog is interrupted, ends here
        // without a callback.
        if (requestCode != REQUEST_PERMISSIONS || grantResults.length == 0)
            return;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED)
                return; // asked again when the screen resumes
        }
        requestSucess.sucess(permissions[0]);
    }
}
