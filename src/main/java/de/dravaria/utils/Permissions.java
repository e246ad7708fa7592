/*
 * Requests location, camera and storage permissions at runtime on API 23 and later.
 */
package de.dravaria.utils;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

public class Permissions {

    private static int REQUEST_PERMISSIONS = 100;

    public static void getPermissions(AppCompatActivity context) {
        // Below API 23 nothing is requested, because permissions there are granted at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasACCESS_FINE_LOCATION = context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);

            // Only fine location is checked, so when it is granted, camera and storage are not
            // requested. The result arrives with request code 100.
            if (hasACCESS_FINE_LOCATION != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions
                        (context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                        Manifest.permission.CAMERA,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                REQUEST_PERMISSIONS);
            }
        }
    }

}
