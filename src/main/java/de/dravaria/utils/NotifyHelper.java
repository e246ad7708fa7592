/*
 * Posts a system notification with a title, text, launcher icon and the default notification
 * sound. Tapping the notification opens the Navigation activity and dismisses it.
 */
package de.dravaria.utils;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import de.dravaria.R;
import de.dravaria.activitys.Navigation;

import java.util.Random;

public class NotifyHelper {
    private static final String NOTIFY = "Notification";
    private Activity mActivity;

    public NotifyHelper(Activity activity) {
        mActivity = activity;
    }

    public void showNotify(String inviteText,String eventTitle){
        Intent intent = new Intent(mActivity,Navigation.class);
        // A random action makes this intent differ from earlier ones, so with request code 0 and
        // no flags PendingIntent creates a new entry rather than returning a matching one. Values
        // run from 0 to 9999, so repeats can occur.
        intent.setAction(NOTIFY+new Random().nextInt(10000));
        PendingIntent contentIntent = PendingIntent.getActivity(mActivity, 0, intent, 0);
        Bitmap icon = BitmapFactory.decodeResource(mActivity.getResources(),
                R.mipmap.ic_launcher);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(mActivity)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setLargeIcon(Bitmap.createScaledBitmap(icon, 128, 128, false))
                        .setContentTitle(eventTitle)
                        .setContentText(inviteText)
                        .setAutoCancel(true)
                        .setSound(soundUri)
                        .setContentIntent(contentIntent);

        NotificationManager notificationManager =
                (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);

        // The notification id is also random in 0 to 9999, so separate calls usually add new
        // notifications, while a repeated id replaces the one already shown.
        notificationManager.notify(new Random().nextInt(10000), builder.build());
    }

}
