/*
 * Returns a colour resource's value, passing the context's theme on API 23 (M) and later and using
 * the theme-less lookup on older versions.
 */
package de.dravaria.utils;

import android.content.Context;
import android.os.Build;

public class UtilView {
    public static int getColor(Context context, int id) {
        final int version = Build.VERSION.SDK_INT;
        if (version >= Build.VERSION_CODES.M) {
            return context.getResources().getColor(id, context.getTheme());
        } else {
            return context.getResources().getColor(id);
        }
    }
}
