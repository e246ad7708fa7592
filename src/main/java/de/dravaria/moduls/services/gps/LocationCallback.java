/*
 * Receives non-null fused locations and connection failures from the GPS helpers.
 */
package de.dravaria.moduls.services.gps;

import android.location.Location;

public interface LocationCallback {
    void onLocationChanged(Location location);
    void onConnectionFailed();
}
