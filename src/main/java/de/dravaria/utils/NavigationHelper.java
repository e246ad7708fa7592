package de.dravaria.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import de.dravaria.moduls.services.gps.FastGPSHelper;

/**
 * Location switch check and the way to a place in a maps app.
 */
public class NavigationHelper {

    public boolean isGPSEnabled(Context context) {
        return FastGPSHelper.isProviderEnabled(context);
    }

    /**
     * Opens a maps app at the place; throws when no app can show it.
     */
    public static void startNavigation(Context context, double lat, double lng) {
        Uri uri = Uri.parse("geo:" + lat + "," + lng + "?q=" + lat + "," + lng);
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
