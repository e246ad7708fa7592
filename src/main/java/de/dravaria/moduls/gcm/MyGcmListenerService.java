/*
 * Handles incoming push messages and turns them into local state changes, in-app broadcasts and
 * system notifications. onMessageReceived dispatches on the payload's type key: some types update
 * SettingsHelper, EventHelper or saved models, some send LocalBroadcastManager intents for open
 * screens to react to, and many end in the five-argument notification method, whose tap intent
 * carries the type, user id, data and message extras. New chat messages go through the
 * two-argument notification method, which fetches the sender's profile synchronously before
 * notifying.
 */
package de.dravaria.moduls.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.gcm.GcmListenerService;
import com.google.gson.Gson;

import de.dravaria.R;
import de.dravaria.activitys.MainActivity;
import de.dravaria.activitys.Navigation;
import de.dravaria.moduls.api.SyncClient;
import de.dravaria.moduls.api.interfaces.ResponseCallbackUseString;
import de.dravaria.moduls.chats.model.Friend;
import de.dravaria.moduls.checkin.ActionEvent;
import de.dravaria.moduls.checkin.CheckInModel;
import de.dravaria.moduls.gcm.models.GcmResponse;
import de.dravaria.moduls.meet.model.MeetMeUser;
import de.dravaria.moduls.meet.newScreens.MegaMeetAcceptModel;
import de.dravaria.moduls.meet.utils.EventHelper;
import de.dravaria.moduls.services.TimeService;
import de.dravaria.utils.SettingsHelper;
import de.dravaria.utils.ValidUtils;

import java.util.Date;
import java.util.Random;

public class MyGcmListenerService extends GcmListenerService {
    /**
     * Extra keys read by the activity opened from a notification; the five-argument notification
     * method fills TYPE, USER_ID, USER_DATA and USER_MESSAGE.
     */
    public static final String USER_MESSAGE = "message";
    public static final String USER_ID = "UserId";
    public static final String USER_DATA = "data";
    public static final String TYPE = "Type";
    private static final String NOTIFY = "Notification";
    /**
     * Local broadcast actions; sendUserStatus attaches its status and user id under the two
     * private extra keys below.
     */
    public static final String UPDATE_EVENT_UI = "update_event_ui";
    public static final String UPDATE_EVENT_USERS = "update_event_users";
    public static final String NEW_PEOPLE_ACTION = "INTENT.ACTION.NEW_PEOPLE";
    public static final String FRIEND_STATUS_ACTION = "friend_status_action";
    private static final String STATUS_FRIEND_STATUS = "status_friend_status";
    private static final String USER_ID_FRIEND_STATUS = "user_id_friend_status";


    @Override
    public void onMessageReceived(String from, Bundle data) {
        String type = data.getString("type");
        // Only checked when assertions are enabled; otherwise a payload without a type makes the
        // string switch throw NullPointerException.
        assert type != null;
        switch (type) {
            case "megaMeet":
                // The user and data fields go into the tap intent as USER_ID and USER_DATA; the
                // visible text comes from getMessage.
                notification(type, data.getString("user"), data.getString("data"), "", false);
                break;
            case "meet":
                notification(type, "", "", "", false);
                break;
            case "match":
                // The stored meet count is incremented first, then intent.action.notification is
                // broadcast so listeners see the new value.
                saveMeetsCount();
                updateMeetsCounter();
                notification(type, data.getString("friend"), "", "", false);
                break;
            case "balance":
                saveBalance(data);
                break;
            case "likeImage":
                notification(type, "", "", "", false);
                break;
            case "newMessage":
                // This path blocks on a network request; any exception, including a malformed
                // payload, is swallowed and no notification appears.
                try {
                    notification(type, data.getString("message"));
                } catch (Exception e) {

                }
                break;
            case "checkInInterest":
                // Stores the current time as the new-single time and broadcasts NEW_PEOPLE_ACTION
                // before notifying.
                saveLastPeopleTime();
                sendSinglesBroadcast();
                notification(type, "", "", "", false);
                break;

            case "checkOutEvent":
                // The only notification with vibration; afterwards the event UI is told to refresh
                // and the local check-in state is cleared.
                notification(type, "", "", "", true);
                updateEventUi();
                checkOut();

                break;
            case "meetMeEvent":
                try {
                    onUserMeetMeEvent(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case "activeEvent":
                // ActionEvent builds its own notification from the raw bundle.
                new ActionEvent(this, data).showNotification();
                break;
            case "acceptedMegaMeet":
                saveMeetsCount();
                updateMeetsCounter();
                // Besides counting the meet, records the accepting user id as a
                // MegaMeetAcceptModel.
                saveAcceptedMegaMeet(data);
                notification(type, data.getString("user"), "", "", false);
                break;
            case "friendStatus":
                // No notification; the status and user id are only rebroadcast locally.
                sendUserStatus(data);

                break;
            case "logout":


                break;
        }
    }

    /**
     * Parses the payload as GcmResponse, then synchronously requests /api/users/{own
     * id}/friend/{sender}. On success the name from ValidUtils.getUserName becomes the data
     * argument, so getMessage puts it before the new-message text, and the raw friend JSON becomes
     * the message extra. A null payload or a failed request produces no notification.
     */
    private void notification(final String type, final String resp) throws Exception {

        GcmResponse response = new Gson().fromJson(resp, GcmResponse.class);
        final SettingsHelper settingsHelper = new SettingsHelper(getApplicationContext());
        if (response != null) {
            SyncClient syncClient = new SyncClient<>(this, new ResponseCallbackUseString() {
                @Override
                public void error(String error, Throwable throwable, int statusCode) {

                }

                @Override
                public void success(String json) {
                    Friend friend = new Gson().fromJson(json, Friend.class);
                    if (friend != null) {
                        notification(type, "", ValidUtils.getUserName(friend), json, false);
                    }
                }
            });

            syncClient.getWithUserTokenSync("/api/users/" + settingsHelper.getId() + "/friend/" + response.getSender());

        }
    }

    /**
     * Clears the checked-in event id and the new-single time, deletes all CheckInModel rows and
     * stops TimeService; an exception in any step skips the remaining ones and is only printed.
     */
    public void checkOut() {
        try {
            new EventHelper(getApplicationContext()).setCheckInEvent("");
            new EventHelper(getApplicationContext()).setNewSingleTime(0);
            CheckInModel.deleteAll(CheckInModel.class);
            stopService(new Intent(getApplicationContext(), TimeService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onUserMeetMeEvent(Bundle data) throws Exception {

        // Saves the other user and event together with the own user id, then broadcasts
        // UPDATE_EVENT_USERS so listeners can refresh.
        new MeetMeUser(data.getString("userId"), data.getString("eventId"), new SettingsHelper(getApplicationContext()).getId()).save();
        LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(new Intent(UPDATE_EVENT_USERS));


    }

    private void updateEventUi() {
        LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(new Intent(UPDATE_EVENT_UI));
    }

    private void saveAcceptedMegaMeet(Bundle data) {
        saveUserMegaMeet(data.getString("userId"));
    }

    private void saveUserMegaMeet(String userId) {
        MegaMeetAcceptModel model = new MegaMeetAcceptModel();
        model.setUserId(userId);
        model.save();
    }

    private void sendUserStatus(Bundle data) {
        Intent intent = new Intent(FRIEND_STATUS_ACTION);
        intent.putExtra(STATUS_FRIEND_STATUS, data.getString("status"));
        intent.putExtra(USER_ID_FRIEND_STATUS, data.getString("userId"));
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void saveMeetsCount() {
        SettingsHelper helper = new SettingsHelper(getApplicationContext());
        int count = helper.getMeetsCount();
        helper.setMeetsCount(count + 1);
    }

    private void updateMeetsCounter() {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("intent.action.notification"));


    }

    /**
     * Overwrites the three balance counts from the payload; a missing key reads as 0 through
     * Bundle.getInt.
     */
    private void saveBalance(Bundle data) {
        SettingsHelper helper = new SettingsHelper(getApplicationContext());
        helper.setUserMeetsCount(data.getInt("meet"));
        helper.setUserMegaMeetCount(data.getInt("megaMeet"));
        helper.setUserFreeMeetCount(data.getInt("freeMeet"));

        // The show flag follows the free count: free 3 sets it true, a later free 0 clears it, and
        // a negative count leaves it unchanged.
        if (helper.getUserFreeMeetCount() > 0) {
            helper.setShowUserFreeMeetCount(true);
        }

        if (helper.getUserFreeMeetCount() == 0 && helper.isShowUserFreeMeetCount()) {
            helper.setShowUserFreeMeetCount(false);
        }
    }

    /**
     * Maps a type to notification text; only newMessage uses data, placing it before the
     * new-messages string. Unknown types fall back to notification_default, which is also the
     * title.
     */
    private String getMessage(String type, String data) {
        String message = "";

        switch (type) {
            case "match":
                message = getResources().getString(R.string.notification_meet);
                break;
            case "meet":
                message = getResources().getString(R.string.notification_meet_you);
                break;
            case "megaMeet":
                message = getResources().getString(R.string.notification_megameet);
                break;
            case "checkInInterest":
                message = getResources().getString(R.string.notification_new_single);
                break;
            case "newMessage":
                message = data + getString(R.string.new_messages_in_chate);
                break;
            case "acceptedMegaMeet":
                message = getResources().getString(R.string.notification_accepted_mega_meet);
                break;
            case "likeImage":
                message = getResources().getString(R.string.notification_like_users);
                break;
            case "checkOutEvent":
                message = getResources().getString(R.string.notification_check_out);
                break;
            default:
                message = getResources().getString(R.string.notification_default);
        }
        return message;
    }

    /**
     * Three types get their own large icon; every other type uses the launcher icon.
     */
    private int getIcon(String type) {
        int iconRes = R.mipmap.ic_launcher;

        switch (type) {
            case "match":
                iconRes = R.mipmap.ic_menu_meets;
                break;
            case "megaMeet":
                iconRes = R.mipmap.ic_menu_mega_meets;
                break;
            case "checkInInterest":
                iconRes = R.mipmap.ic_menu_matches;
                break;
        }

        return iconRes;
    }

    private void sendSinglesBroadcast() {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(NEW_PEOPLE_ACTION));
    }

    private void saveLastPeopleTime() {
        new EventHelper(getApplicationContext()).setNewSingleTime(new Date().getTime());
    }

    /**
     * The tap target depends on login state: Navigation when logged in, otherwise MainActivity.
     */
    private void notification(String type, String userId, String data, String message, boolean vibrate) {
        Intent intent = null;
        if (new SettingsHelper(getApplicationContext()).isLogin())
            intent = new Intent(this, Navigation.class);
        else
            intent = new Intent(this, MainActivity.class);

        intent.putExtra(TYPE, type);
        intent.putExtra(USER_ID, userId);
        intent.putExtra(USER_DATA, data);
        intent.putExtra(USER_MESSAGE, message);

        // A random action makes intents differ under Intent.filterEquals, so
        // PendingIntent.getActivity with flags 0 creates a new PendingIntent with these extras
        // instead of returning an existing one carrying older extras; equal values among the 10000
        // possible ones can still collide.
        intent.setAction(NOTIFY + new Random().nextInt(10000));
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);

        // The icon from getIcon is scaled to 128 by 128 pixels for the large icon, while the small
        // icon here is the launcher icon.
        Bitmap icon = BitmapFactory.decodeResource(getResources(), getIcon(type));
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(Bitmap.createScaledBitmap(icon, 128, 128, false))
                .setContentTitle(getResources().getString(R.string.notification_default))
                .setContentText(getMessage(type, data))
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        // The pattern waits 1000 ms, then vibrates for 1000 ms.
        if (vibrate)
            notificationBuilder.setVibrate(new long[]{1000, 1000});

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // A random id from 0 to 9999 lets notifications pile up instead of replacing each other; a
        // repeated id replaces the earlier notification.
        notificationManager.notify(new Random().nextInt(10000), notificationBuilder.build());
    }


}
