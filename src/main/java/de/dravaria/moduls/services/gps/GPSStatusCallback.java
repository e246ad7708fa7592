/*
 * Receives stopped, searching and fix states plus new locations from GPSConnectionManager.
 */
package de.dravaria.moduls.services.gps;

import android.location.Location;

public interface GPSStatusCallback {
    void onConnectionStopped();
    void onConnectionSearch();
    void onConnectionFix();
    void onLocationChanged(Location location);
}
