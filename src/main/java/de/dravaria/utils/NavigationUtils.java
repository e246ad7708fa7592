/*
 * Computes the distance in meters between two latitude/longitude points with Location.distanceTo.
 */
package de.dravaria.utils;

import android.location.Location;

public class NavigationUtils {
    public static float getDistance(double latPointA, double lonPointA, double latPointB, double lonPointB) {
        // The provider strings are only labels, and distanceTo uses just the coordinates.
        Location locationA = new Location("Point X");
        Location locationB = new Location("Point Y");
        locationA.setLatitude(latPointA);
        locationA.setLongitude(lonPointA);
        locationB.setLatitude(latPointB);
        locationB.setLongitude(lonPointB);
        return (locationA.distanceTo(locationB));
    }

}
