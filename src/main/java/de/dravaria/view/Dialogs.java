/*
 * Builds AlertDialogs and a DatePickerDialog for the screens and reports the user's choice through
 * small callback interfaces. Most public methods resolve a string resource and hand it to one of
 * three private builders. question shows two buttons, yes and no by default. message shows a
 * single OK button, and supportMessage shows a text field with send and cancel. Only
 * showDialogWithText reads mContext; the other methods take their context as an argument.
 */
package de.dravaria.view;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.DatePicker;
import android.widget.EditText;

import java.util.Calendar;

import de.dravaria.R;
import de.dravaria.moduls.api.userInfo.model.ResponseUserInfo;

/**
 * The app's dialogs. Each question calls back with the button the user chose.
 */
public class Dialogs {

    /**
     * question calls onPositiveButton or onNegativeButton for the button tapped; closing the
     * dialog any other way calls neither.
     */
    public interface DialogCallback {
        void onPositiveButton();

        void onNegativeButton();
    }

    /**
     * Called by message when OK is tapped; message accepts a null callback and then OK only closes
     * the dialog.
     */
    public interface SingleDialogCallback {
        void onButtonClick();
    }

    /**
     * Receives the index of the list item tapped, counted from 0 in the order of the array
     * resource.
     */
    public interface DialogItemsCallback {
        void onDialogItems(int value);
    }

    /**
     * Receives the text typed into the support dialog as it stands, possibly empty.
     */
    public interface DialogSuppoortCallback {
        void onDialog(String messages);
    }

    /**
     * Receives the picker's values unchanged; monthOfYear counts from 0, as
     * DataUtils.getDateTimestamp expects.
     */
    public interface OnDatePicketListener {
        void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);
    }

    /**
     * rejectUserDialog sends list position 0 to the first method, 1 to the second and any other
     * position to the third.
     */
    public interface RejectDialogCallback {
        void onRejectButton();

        void onBlockButton();

        void onBlockAndSupportButton();
    }

    /**
     * Set only by the Context constructor.
     */
    private Context mContext;

    public Dialogs() {
    }

    public Dialogs(Context context) {
        mContext = context;
    }

    /**
     * Resolves the string resource, then falls through to the yes/no variant.
     */
    private static void question(Context context, int message, DialogCallback callback) {
        question(context, context.getString(message), callback);
    }

    private static void question(Context context, String message, final DialogCallback callback) {
        question(context, message, R.string.yes, R.string.no, callback);
    }

    /**
     * positive and negative are string resource ids for the button labels; callback must not be
     * null, since both click listeners call it directly.
     */
    private static void question(Context context, String message, int positive, int negative, final DialogCallback callback) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onPositiveButton();
                    }
                })
                .setNegativeButton(negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onNegativeButton();
                    }
                })
                .show();
    }

    /**
     * callback may be null, and then OK just closes the dialog.
     */
    private static void message(Context context, String message, final SingleDialogCallback callback) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) callback.onButtonClick();
                    }
                })
                .show();
    }

    /**
     * The EditText is created here and given the support_message id; Cancel has a null listener,
     * so it only closes.
     */
    private static void supportMessage(Activity activity, int title, final DialogSuppoortCallback callback) {
        final EditText text = new EditText(activity);
        text.setId(R.id.support_message);
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(text)
                .setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is read only on Send, and an empty field still calls back with
                        // an empty string.
                        callback.onDialog(text.getText().toString());
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Opens the picker 18 years before today on today's month and day; the chosen year, month from
     * 0 and day are passed on exactly as the picker gives them.
     */
    public static void getDateDialog(Activity activity, final OnDatePicketListener listener) {
        Calendar calendar = Calendar.getInstance();
        new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                listener.onDateSet(view, year, month, dayOfMonth);
            }
        }, calendar.get(Calendar.YEAR) - 18, calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Informational only: the null callback means OK just closes.
     */
    public static void checkDeviceDialog(Activity activity) {
        message(activity, activity.getString(R.string.dialog_device_busy), null);
    }

    public void emptyAvatarReg(Context context, SingleDialogCallback callback) {
        message(context, context.getString(R.string.dialog_empty_avatar), callback);
    }

    /**
     * The positive button opens the system location settings through the given context.
     */
    public void accessLocationDialog(final Context context) {
        new AlertDialog.Builder(context)
                .setMessage(R.string.dialog_access_location)
                .setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * The Dialogs built here has no context, which works because accessLocationDialog uses its
     * argument, not mContext.
     */
    public static void providerStateDialog(Context context) {
        new Dialogs().accessLocationDialog(context);
    }

    public void infoDialogPropertyDefinishin(Context context, SingleDialogCallback callback) {
        message(context, context.getString(R.string.dialog_property_info), callback);
    }

    /**
     * Needs an instance built with Dialogs(Context), since both the string lookup and the dialog
     * use mContext.
     */
    public void showDialogWithText(int text, SingleDialogCallback callback) {
        message(mContext, mContext.getString(text), callback);
    }

    public static void addFavolocationDialog(Context context, DialogCallback callback) {
        question(context, R.string.dialog_add_favorite, callback);
    }

    public static void deleteFavolocationDialog(Context context, DialogCallback callback) {
        question(context, R.string.dialog_delete_favorite, callback);
    }

    public static void addUserFromBackList(Context context, ResponseUserInfo user, DialogCallback callback) {
        // The user's first name is formatted into the message, so user and its detail must not be
        // null.
        question(context, context.getString(R.string.dialog_unblock_user, user.getUserDetail().getFirstName()), callback);
    }

    public static void checkOutDialog(Context context, DialogCallback callback) {
        question(context, R.string.dialog_check_out, callback);
    }

    public static void deleteFriendDialog(Context context, DialogCallback callback) {
        question(context, R.string.dialog_delete_friend, callback);
    }

    public static void deleteImageDialog(Context context, DialogCallback callback) {
        question(context, R.string.dialog_delete_image, callback);
    }

    public static void setAvatarDialog(Context context, DialogCallback callback) {
        question(context, R.string.dialog_set_avatar, callback);
    }

    public static void uploadImageDialog(Context context, DialogCallback callback) {
        question(context, R.string.dialog_upload_image, callback);
    }

    /** Matchen opens the store on the negative button, so that one reads "Store". */
    public static void meetEmpty(Context context, DialogCallback callback) {
        // The positive button is labelled cancel here, so onPositiveButton fires on the cancel
        // label.
        question(context, context.getString(R.string.dialog_meet_empty), R.string.cancel, R.string.store, callback);
    }

    public static void megaMeetEmpty(Context context, DialogCallback callback) {
        question(context, R.string.dialog_mega_meet_empty, callback);
    }

    /**
     * A single OK button, unlike the yes/no question of megaMeetEmpty.
     */
    public static void lastMegaMeetEmpty(Context context, SingleDialogCallback callback) {
        message(context, context.getString(R.string.dialog_last_mega_meet), callback);
    }

    public static void logoutFaceBookDialog(Context context, DialogCallback callback) {
        question(context, R.string.dialog_logout_facebook, callback);
    }

    public static void logoutInstagramDialog(Context context, DialogCallback callback) {
        question(context, R.string.dialog_logout_instagram, callback);
    }

    public static void subscriptionStatusDialog(Activity activity) {
        message(activity, activity.getString(R.string.dialog_subscription_active), null);
    }

    /**
     * Both support dialogs share supportMessage and differ only in the title resource.
     */
    public static void createSupportMessage(Activity activity, DialogSuppoortCallback callback) {
        supportMessage(activity, R.string.dialog_report_user, callback);
    }

    public static void supportMessageSettings(Activity activity, DialogSuppoortCallback callback) {
        supportMessage(activity, R.string.dialog_support, callback);
    }

    /**
     * A list without buttons; the raw position is passed on unchecked, and closing the dialog
     * without a choice calls nothing.
     */
    public static void galleryItemsPhotoDialog(Context context, final DialogItemsCallback callback) {
        new AlertDialog.Builder(context)
                .setItems(R.array.gallery_photo_items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onDialogItems(which);
                    }
                })
                .show();
    }

    public static void rejectUserDialog(Context context, final RejectDialogCallback callback) {
        new AlertDialog.Builder(context)
                .setItems(R.array.reject_user_items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Every position past 1 counts as block-and-support, so any further
                        // entries in reject_user_items all end up there.
                        if (which == 0) {
                            callback.onRejectButton();
                        } else if (which == 1) {
                            callback.onBlockButton();
                        } else {
                            callback.onBlockAndSupportButton();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
