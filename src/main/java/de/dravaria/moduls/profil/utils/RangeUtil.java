/*
 * Deprecated class whose single method takes no arguments and does nothing.
 */
package de.dravaria.moduls.profil.utils;

@Deprecated
public class RangeUtil {
    public static void updateResponseUserInfo() {
    }
}
