/*
 * Shows a message to the user as a long-duration Toast.
 */
package de.dravaria.utils;

import android.content.Context;
import android.widget.Toast;

public class MessageUtil {

    public static  void showMessage(Context context, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        toast.show();
    }
}
