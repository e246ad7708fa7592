/*
 * Builds modal dialogs for the registration flow and reports the user's choice through
 * NewRegistrationListener. The two gender dialogs share one layout with a left and a right button.
 * A click calls male() or female(), then finalMetod(), and then dismisses the dialog. The age
 * dialog shows a formatted notice and calls only finalMetod() after OK. The methods return
 * nothing, so results reach the caller only through the callback.
 */
package de.dravaria.moduls.aout.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import de.dravaria.R;

public class DialogsAouth {

    public static void selectGender(Context context,  NewRegistrationListener callback) {
        // A null context shows no dialog and never calls the callback, so a caller waiting on
        // finalMetod() gets no signal.
        if (context != null) {
            final Dialog dialog = new Dialog(context);
            // The no-title feature has to be requested before setContentView; requesting it after
            // content is added throws.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.view_dialog_like_ios);

            Button left = dialog.findViewById(R.id.left);
            final Button rigth = dialog.findViewById(R.id.right);
            TextView message = dialog.findViewById(R.id.message);

            left.setText(R.string.male_text);
            left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.male();
                    // Both buttons call the choice method first and finalMetod() second, and
                    // dismiss only after both callbacks return.
                    callback.finalMetod();
                    dialog.dismiss();
                }
            });
            rigth.setText(R.string.female_text);
            rigth.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callback.female();
                    callback.finalMetod();
                    dialog.dismiss();
                }
            });
            // Unlike selectSearchGender, the message here is uppercased using the device's default
            // locale.
            message.setText(context.getString(R.string.dialog_auth_messages).toUpperCase());

            // A transparent window background hides the default dialog frame, so only the layout's
            // own drawing shows around the content.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Back presses and outside touches cannot close the dialog, so it ends only through
            // one of the two buttons.
            dialog.setCancelable(false);
            dialog.show();

        }
    }

    /**
     * This is the same dialog with the same callbacks as selectGender; only the message differs,
     * and it is not uppercased.
     */
    public static void selectSearchGender(Context context,  NewRegistrationListener callback) {
        if (context != null) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.view_dialog_like_ios);

            Button left = dialog.findViewById(R.id.left);
            final Button rigth = dialog.findViewById(R.id.right);
            TextView message = dialog.findViewById(R.id.message);

            left.setText(R.string.male_text);
            left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.male();
                    callback.finalMetod();
                    dialog.dismiss();
                }
            });
            rigth.setText(R.string.female_text);
            rigth.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callback.female();
                    callback.finalMetod();
                    dialog.dismiss();
                }
            });
            message.setText(R.string.meet_search_gender);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(false);
            dialog.show();

        }
    }

    public static void showInfoAfterSetAge(Context context, Integer age, final NewRegistrationListener callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The resource text is used as a format pattern with the age as its argument, so it must
        // hold a specifier that accepts an Integer.
        builder.setMessage(String.format(context.getString(R.string.regestration_info_after_set_age), age));
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                // Here dismiss runs before finalMetod(), the reverse of the gender dialogs.
                callback.finalMetod();
            }
        });
       final AlertDialog alert = builder.create();
        alert.show();
        // The message TextView is only built once show() has run, so centering has to follow
        // show().
        TextView textView = alert.findViewById(android.R.id.message);
        textView.setGravity(Gravity.CENTER);
    }

    /**
     * Receives the gender choice and a closing signal; finalMetod() is the one method that every
     * dialog here calls.
     */
    public static interface NewRegistrationListener{
        public void male();
        public void female();
        public void finalMetod();
    }
}
