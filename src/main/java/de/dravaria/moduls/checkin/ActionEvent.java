/*
 * Handles a push whose "data" field holds a JSON array of events. For each event it checks the
 * CheckInModel table. An id that has not been seen is stored first and then announced in a
 * notification, so a repeated push for the same event shows nothing. Tapping the notification
 * opens Navigation when logged in and MainActivity otherwise, carrying the push type and the event
 * id.
 */
package de.dravaria.moduls.checkin;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import de.dravaria.R;
import de.dravaria.activitys.MainActivity;
import de.dravaria.activitys.Navigation;
import de.dravaria.moduls.gcm.MyGcmListenerService;
import de.dravaria.utils.SettingsHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "activeEvent" push: the events running where the user is, as a JSON array under "data"
 * ([{"eventId", "name", ...}]). Each event is announced once until the user checks out.
 */
public class ActionEvent {
    /**
     * The type extra, set the same way the other push handlers set theirs, so the opened screen
     * can tell what the tap was for.
     */
    private static final String TYPE_ACTIVE_EVENT = "activeEvent";
    private Context mContext;
    private Bundle mData;

    public ActionEvent(Context context, Bundle data) {
        mContext = context;
        mData = data;
    }

    public void showNotification() {
        try {
            // A JSONException on any element, such as a missing "eventId" or "name", stops the
            // loop. Events saved before that point stay saved and notified.
            JSONArray events = new JSONArray(mData.getString(MyGcmListenerService.USER_DATA));
            for (int i = 0; i < events.length(); i++) {
                JSONObject event = events.getJSONObject(i);
                String eventId = event.getString("eventId");
                // Sugar stores the eventId field in the column event_id, so this query finds
                // earlier rows for the same event.
                if (CheckInModel.find(CheckInModel.class, "event_id = ?", eventId).isEmpty()) {
                    // The row is saved before the notification, so even if building the
                    // notification fails, the event counts as announced.
                    new CheckInModel(eventId).save();
                    notification(eventId, event.getString("name"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A tap opens the app with the type and the event id as extras, as the other pushes do.
     */
    private void notification(String eventId, String name) {
        // The target screen is chosen when the notification is built, not when it is tapped.
        Intent intent = new Intent(mContext, new SettingsHelper(mContext).isLogin() ? Navigation.class : MainActivity.class);
        intent.putExtra(MyGcmListenerService.TYPE, TYPE_ACTIVE_EVENT);
        intent.putExtra(MyGcmListenerService.USER_DATA, eventId);
        // The request code differs per event, so each event gets its own PendingIntent. With flags
        // 0, an existing PendingIntent with the same code and intent keeps its old extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, eventId.hashCode(), intent, 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(mContext.getString(R.string.notification_default))
                .setContentText(mContext.getString(R.string.notification_active_event, name))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        ((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE))
                .notify(eventId.hashCode(), builder.build());
    }
}
