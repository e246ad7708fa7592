/*
 * Deprecated helper that streams fused-provider locations to a LocationCallback at high accuracy
 * every 5000 ms. The constructor builds a Play services client with this object as its connection
 * and failure listener. connect() opens the connection, onConnected requests updates, and the
 * inner listener forwards each non-null location. A suspended or failed connection reaches the
 * callback as onConnectionFailed. isProviderEnabled separately asks the platform LocationManager
 * whether GPS is on.
 */
package de.dravaria.moduls.services.gps;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

/**
 * public GPS helper based on the fused location provider
 * call connect() to start location updates and disconnect() to stop them
 */
@Deprecated
public class GPSHelper implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Created once in the constructor, so the null check in connect() never fails.
     */
    private GoogleApiClient mGoogleApiClient;
    private Context mContext;
    private LocationCallback mLocationCallback;

    public GPSHelper(Context context, LocationCallback locationCallback) {
        mContext = context;
        mLocationCallback = locationCallback;
        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    public void disconnect() {
        mGoogleApiClient.disconnect();

    }

    /**
     * Asynchronous: nothing is requested until onConnected runs.
     */
    public void connect() {
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    public static boolean isProviderEnabled(Context context) {
        LocationManager service = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return service.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @Override
    public void onConnected(Bundle bundle) {
        LocationRequest mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // 5000 ms between requested updates.
        mLocationRequest.setInterval(5000);
        // Updates are requested only with fine or coarse permission. Without either, the callback
        // stays silent.
        if (ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(mContext,
                android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, locationListener);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Suspension and failure are both reported as onConnectionFailed, without the cause.
        mLocationCallback.onConnectionFailed();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        mLocationCallback.onConnectionFailed();
    }

    /**
     * Null locations are dropped before reaching the callback.
     */
    private LocationListener
            locationListener =
            new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    if (location != null) {
                        mLocationCallback.onLocationChanged(location);
                    }
                }
            };
}
