/*
 * Creates and connects a FastGPSHelper in onCreate and disconnects it in onDestroy. Each fix then
 * becomes a local broadcast with action LOCATION_CHANGE_ACTION, carrying the latitude and
 * longitude as double extras under LATITUDE and LONGITUDE. Only receivers registered with
 * LocalBroadcastManager in this process get it. onBind returns null, so the service can be started
 * but not bound.
 */
package de.dravaria.moduls.services;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import de.dravaria.moduls.services.gps.FastGPSHelper;
import de.dravaria.moduls.services.gps.LocationCallback;

/**
 * Follows the device location while it runs and broadcasts every fix locally.
 */
public class GetDataService extends Service implements LocationCallback {
    public static final String LOCATION_CHANGE_ACTION = "de.dravaria.LOCATION_CHANGE";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";

    private FastGPSHelper mGps;

    @Override
    public void onCreate() {
        super.onCreate();
        mGps = new FastGPSHelper(this, this);
        mGps.connect();
    }

    @Override
    public void onDestroy() {
        // mGps is set in onCreate, so it is not null here. The helper is disconnected before the
        // service itself goes down.
        mGps.disconnect();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onLocationChanged(Location location) {
        Intent intent = new Intent(LOCATION_CHANGE_ACTION);
        intent.putExtra(LATITUDE, location.getLatitude());
        intent.putExtra(LONGITUDE, location.getLongitude());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onConnectionFailed() {
    }
}
