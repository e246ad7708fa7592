package de.dravaria.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import de.dravaria.R;

/**
 * Dialogs of the loading screen.
 */
public class AlertUtils {

    public interface OnDialogListener {
        void onStart();

        void onSkip();
    }

    public static void createMessageDialog(Activity activity, String title, String message) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /**
     * Asks whether the user's Facebook events are to be imported.
     */
    public static void createEventsDialog(Activity activity, final OnDialogListener listener) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.dialog_import_events)
                .setCancelable(false)
                .setPositiveButton(R.string.upload, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onStart();
                    }
                })
                .setNegativeButton(R.string.skip, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onSkip();
                    }
                })
                .show();
    }
}
