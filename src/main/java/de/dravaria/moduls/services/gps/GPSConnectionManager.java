/*
 * Turns the platform GPS receiver's state into stopped, searching and fix signals, plus locations,
 * for a GPSStatusCallback. The constructor registers this object straight away, if location
 * permission is granted, for GPS-provider location updates every 5000 ms and for GPS status
 * events; removeUpdates() undoes both under the same check. Status events are mapped in
 * getGpsStatus. Each non-null location is forwarded and reported as a fix, and it stamps the time
 * that later decides whether the fix still holds. The callback can be set after construction, so
 * every call to it checks for null, and events before then are dropped.
 */
package de.dravaria.moduls.services.gps;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;

/**
 * Class for listening to GPS status and location changes
 */
public class GPSConnectionManager implements LocationListener, GpsStatus.Listener {

    private Context mContext;
    private LocationManager mService;
    /**
     * Set by the first-fix event, then recomputed from the age of the last location on each
     * satellite status event once a location exists.
     */
    private boolean isGPSFix = false;
    private Location mLastLocation;
    /**
     * Passed back into getGpsStatus so the platform can fill this object on later events instead
     * of allocating a new one.
     */
    private GpsStatus mStatus;
    private GPSStatusCallback mCallback;
    /**
     * Elapsed-realtime stamp of the last location that reached the callback, compared against the
     * 10000 ms window in changeGPSStatus.
     */
    private long mLastLocationMillis = 0;

    /**
     * Registration happens here, so listening starts as soon as the object exists, before any
     * callback can be set.
     */
    public GPSConnectionManager(Context context) {
        requestLocationUpdates(context);
    }

    /**
     * Register for GPS status changes and location updates.
     */
    private void requestLocationUpdates(final Context context) {
        mContext = context;
        mService = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(context,
                android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // A 5000 ms minimum time and a 0 m minimum distance mean updates are limited only by
            // time.
            mService.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 0, this);
            mService.addGpsStatusListener(this);
        }
    }

    /**
     * Set a listener which reacts to different gps states and location changes
     * @param callback listener
     */
    public void setOnConnectionChangeListener(GPSStatusCallback callback) {
        // Replaces any earlier callback. Passing null silences all notifications.
        mCallback = callback;
    }

    /**
     * Removes all registered listeners
     */
    public void removeUpdates() {
        if (ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(mContext,
                android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mService.removeUpdates(this);
            mService.removeGpsStatusListener(this);
        }
    }

    @Override
    public void onGpsStatusChanged(int event) {
        mStatus = mService.getGpsStatus(mStatus);
        getGpsStatus(mCallback, event);
    }

    /**
     * FIRST_FIX only sets the flag without notifying. The next satellite status event decides what
     * gets reported.
     */
    private void getGpsStatus(GPSStatusCallback callback, int event) {
        switch (event) {

            case GpsStatus.GPS_EVENT_STARTED:
                if (callback != null) {
                    callback.onConnectionSearch();
                }
                break;

            case GpsStatus.GPS_EVENT_STOPPED:
                if (callback != null) {
                    callback.onConnectionStopped();
                }
                break;

            case GpsStatus.GPS_EVENT_FIRST_FIX:
                isGPSFix = true;
                break;

            case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                changeGPSStatus();
                break;

        }
    }

    /**
     * Check if we use Gps for our location
     */
    private void changeGPSStatus() {
        if (mLastLocation != null) {
            // A fix counts as held while the last location is under 10000 ms old, two of the
            // 5000 ms update intervals. Example: last location at 10000 ms elapsed, status at
            // 14500 gives fix, at 20000 gives search.
            isGPSFix = (SystemClock.elapsedRealtime() - mLastLocationMillis) < 10000;
        }
        // With no location seen yet, the flag keeps whatever the first-fix event left, so a fix
        // can be reported before any location arrives.
        if (isGPSFix) {
            if (mCallback != null) {
                mCallback.onConnectionFix();
            }
        } else {
            if (mCallback != null) {
                mCallback.onConnectionSearch();
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // A location counts only while a callback is set. Without one, neither the stamp nor
        // mLastLocation is updated, so the fix window starts from locations seen after
        // setOnConnectionChangeListener.
        if (location != null && mCallback != null) {
            mCallback.onLocationChanged(location);
            mCallback.onConnectionFix();
            mLastLocationMillis = SystemClock.elapsedRealtime();
            mLastLocation = location;
        } else {
            // A null location is reported as searching again.
            if (mCallback != null) {
                mCallback.onConnectionSearch();
            }
        }
    }

    /**
     * Provider status and enable or disable events are ignored; only location and GPS status
     * events reach the callback.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }
}
