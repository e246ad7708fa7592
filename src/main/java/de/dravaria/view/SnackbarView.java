/*
 * Shows a long-duration snackbar on the given view, with the primary colour as its background and
 * a "CHANGE" action in the check-in green. Tapping the action calls the supplied callback.
 */
package de.dravaria.view;

import android.content.Context;
import android.support.design.widget.Snackbar;
import android.view.View;

import de.dravaria.R;
import de.dravaria.utils.UtilView;

public class SnackbarView {

    public static void snackbarShow(final Context context, View mainLayout, String title, final OnSnackbarClick onSnackbarClick) {
        Snackbar snackbar = Snackbar
                .make(mainLayout, title, Snackbar.LENGTH_LONG);
        snackbar.getView().setBackgroundColor(UtilView.getColor(context, R.color.colorPrimary));
        snackbar.setActionTextColor(UtilView.getColor(context, R.color.greenCheckIn)).setAction("CHANGE", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onSnackbarClick is called without a null check, so it must be non-null if the
                // action can be tapped.
                onSnackbarClick.onSnackbarClick();
            }
        });
        snackbar.show();

    }

    public interface OnSnackbarClick {
        void onSnackbarClick();
    }
}
