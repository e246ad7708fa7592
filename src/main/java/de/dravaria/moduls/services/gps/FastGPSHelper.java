/*
 * Streams fused-provider locations to a LocationCallback about once a second, at high accuracy.
 * The constructor builds a Play services client with this object as its connection and failure
 * listener. connect() starts the connection, onConnected then requests updates, and the inner
 * listener forwards each non-null location to the callback. A suspended or failed connection is
 * reported through the callback's onConnectionFailed. The static checks ask the platform
 * LocationManager whether the GPS provider is on, and one of them also shows a dialog when it is
 * off.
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

import de.dravaria.view.Dialogs;

/**
 * public GPS helper based on the fused location provider
 * call connect() to start location updates and disconnect() to stop them
 */
public class FastGPSHelper implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Built once in the constructor and never replaced, so connect() and disconnect() always act
     * on the same client.
     */
    private GoogleApiClient mGoogleApiClient;
    private Context mContext;
    private LocationCallback mLocationCallback;

    public FastGPSHelper(Context context, LocationCallback locationCallback) {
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
     * The null check cannot fail after construction. The result arrives later through onConnected
     * or onConnectionFailed.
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

    /**
     * Returns true when GPS is on. Otherwise it shows the provider-state dialog from the given
     * context and returns false.
     */
    public static boolean isProviderEnabledDialog(Context context) {
        boolean isEnabled = true;
        LocationManager service = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (!service.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Dialogs.providerStateDialog(context);
            isEnabled = false;
        }
        return isEnabled;
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Runs only after the client has connected, so the request is built per connection with an
        // interval of 1000 ms.
        LocationRequest mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(1000);
        // Either fine or coarse permission is enough. Without both, no updates are requested and
        // the callback hears nothing.
        if (ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(mContext,
                android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, locationListener);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // A suspension is reported the same way as a failure, and the cause code is not passed on.
        mLocationCallback.onConnectionFailed();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        mLocationCallback.onConnectionFailed();
    }

    /**
     * Skips null locations, so the callback only ever receives a real Location.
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
