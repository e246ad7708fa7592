/*
 * Holds static numeric settings shared across the app; the last four fields are mutable, the first
 * two are final.
 */
package de.dravaria.constants;

public class Constants {
    public final static int stopTimerHours = 6;
    public static final  int unlimitedMeets = 1000;

    public static double defaultLatitude=0;

    public static double defaultLongitude=0;

    public static double searchRadius=100000;

    public static double searchHeight = 20;

}
