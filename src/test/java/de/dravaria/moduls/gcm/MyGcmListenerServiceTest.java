/*
 * Tests push handling end to end. Setting up Navigation for a signed-in user registers the device
 * with the test server, pushes are queued in the server store for that user, and
 * TestApp.deliverPushes hands them to the app. Their effects are checked as posted notifications,
 * SettingsHelper and EventHelper values, stored model rows and local broadcasts. send waits until
 * the server accepts a push, which needs the device to have registered, and delivered polls until
 * exactly the expected number of notifications is posted. One test sends thirteen push types, and
 * another checks that a notification's tap target depends on a stored access token.
 */
package de.dravaria.moduls.gcm;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.dravaria.R;
import de.dravaria.TestApp;
import de.dravaria.activitys.MainActivity;
import de.dravaria.activitys.Navigation;
import de.dravaria.moduls.chats.FragmentMassages;
import de.dravaria.moduls.checkin.CheckInModel;
import de.dravaria.moduls.meet.model.MeetMeUser;
import de.dravaria.moduls.meet.newScreens.MegaMeetAcceptModel;
import de.dravaria.moduls.meet.utils.EventHelper;
import de.dravaria.utils.SettingsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyGcmListenerServiceTest {
    /**
     * Robolectric's application, used to reach system services and to build the helpers.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void afterLoginTheDeviceRegistersAndGetsItsPushes() throws Exception {
        String me = TestApp.signIn("Lena", "FEMALE", "MALE")[0];
        // Setting up Navigation registers the device; send keeps retrying until that has happened.
        Robolectric.buildActivity(Navigation.class).setup();

        // A match push naming the user as friend must post one notification and set the meets
        // count to 1.
        send(me, "{type:'match',friend:'" + me + "'}");
        delivered(1);
        assertEquals(1, new SettingsHelper(mApp).getMeetsCount());
    }

    @Test
    public void aMeetISpendComesBackAsMyBalance() throws Exception {
        String lena = TestApp.signIn("Lena", "FEMALE", "MALE")[0];
        // The user signed in last is the one whose balance is checked; the other id is only the
        // target of the like.
        String[] me = TestApp.signIn("Otto", "MALE", "FEMALE");
        Robolectric.buildActivity(Navigation.class).setup();
        SettingsHelper settings = new SettingsHelper(mApp);
        // Waits for the starting balance of 5 free meets to arrive before spending one.
        TestApp.waitUntil(() -> settings.getUserFreeMeetCount() == 5);

        // The like goes through the server API, so the drop to 4 can only reach the app as a
        // delivered push.
        TestApp.call("POST", "/api/users/" + me[0] + "/like/" + lena, me[1], null, null);
        TestApp.waitUntil(() -> {
            TestApp.deliverPushes();
            return settings.getUserFreeMeetCount() == 4;
        });
    }

    @Test
    public void eachPushTypeIsStoredBroadcastAndNotified() throws Exception {
        String otto = TestApp.signIn("Otto", "MALE", "FEMALE")[0];
        String me = TestApp.signIn("Lena", "FEMALE", "MALE")[0];
        // A stored check-in lets the checkOutEvent push show its effect, which is asserted below
        // as an empty id.
        new EventHelper(mApp).setCheckInEvent("e1");
        final List<String> broadcasts = new ArrayList<>();
        IntentFilter filter = new IntentFilter("intent.action.notification");
        for (String action : new String[]{"INTENT.ACTION.NEW_PEOPLE", "update_event_ui", "update_event_users", "friend_status_action"}) {
            filter.addAction(action);
        }
        // The receiver is registered before Navigation starts, so broadcasts caused by the pushes
        // below are not missed.
        LocalBroadcastManager.getInstance(mApp).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, filter);
        Robolectric.buildActivity(Navigation.class).setup();

        // The message and data values are JSON strings nested inside the push JSON.
        String[] pushes = {"{type:'checkOutEvent'}", "{type:'megaMeet',user:'" + otto + "',data:'Hi'}",
                "{type:'meet'}", "{type:'match',friend:'" + otto + "'}", "{type:'balance',meet:3,megaMeet:2,freeMeet:1}",
                "{type:'likeImage'}", "{type:'newMessage',message:'{\"sender\":\"" + otto + "\"}'}", "{type:'checkInInterest'}",
                "{type:'activeEvent',data:'[{\"eventId\":\"e7\",\"name\":\"Party\"}]'}",
                "{type:'meetMeEvent',userId:'" + otto + "',eventId:'e7'}", "{type:'acceptedMegaMeet',userId:'" + otto + "',user:'" + otto + "'}",
                "{type:'friendStatus',status:'true',userId:'" + otto + "'}", "{type:'logout'}"};
        for (String push : pushes) {
            send(me, push);
        }
        List<String> texts = new ArrayList<>();
        // Only 9 of the 13 pushes are expected to post a notification.
        for (Notification notification : delivered(9)) {
            texts.add(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        }
        assertTrue(texts.toString(), texts.contains("Otto sent you a message."));
        assertTrue(texts.contains(mApp.getString(R.string.notification_active_event, "Party")));
        SettingsHelper settings = new SettingsHelper(mApp);
        assertEquals(2, settings.getMeetsCount());
        // The balance push sets meet, megaMeet and freeMeet to 3, 2 and 1 and turns on showing the
        // free-meet count.
        assertEquals("3 2 1 true", settings.getUserMetsCount() + " " + settings.getUserMegaMeetCount() + " "
                + settings.getUserFreeMeetCount() + " " + settings.isShowUserFreeMeetCount());
        EventHelper events = new EventHelper(mApp);
        assertEquals("", events.getCheckInEvent());
        assertTrue(events.getNewSingleTime() > 0);
        // The pushes must leave exactly one stored row of each of these three models.
        assertEquals("1 1 1", CheckInModel.count(CheckInModel.class) + " " + MeetMeUser.count(MeetMeUser.class) + " "
                + MegaMeetAcceptModel.count(MegaMeetAcceptModel.class));
        // Six broadcasts arrive over five distinct actions, so at least one action is broadcast
        // more than once.
        TestApp.waitUntil(() -> broadcasts.size() == 6);
        assertTrue(broadcasts.containsAll(Arrays.asList("intent.action.notification", "INTENT.ACTION.NEW_PEOPLE",
                "update_event_ui", "update_event_users", "friend_status_action")));
    }

    @Test
    public void tappingANotificationOpensItsScreenOnlyWhenLoggedIn() throws Exception {
        String otto = TestApp.signIn("Otto", "MALE", "FEMALE")[0];
        String me = TestApp.signIn("Lena", "FEMALE", "MALE")[0];
        Robolectric.buildActivity(Navigation.class).setup();

        send(me, "{type:'newMessage',message:'{\"sender\":\"" + otto + "\"}'}");
        // The notification's PendingIntent is unwrapped to the Intent it holds; starting
        // Navigation with that Intent must show the messages fragment.
        Intent tap = shadowOf(delivered(1).get(0).contentIntent).getSavedIntent();
        Navigation opened = Robolectric.buildActivity(Navigation.class, tap).setup().get();
        TestApp.waitUntil(() -> opened.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FragmentMassages);

        // An empty access token stands for logged out; cancelling all notifications lets
        // delivered(1) count only the next one, whose tap must open MainActivity.
        new SettingsHelper(mApp).setAccessToken("");
        ((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        send(me, "{type:'likeImage'}");
        tap = shadowOf(delivered(1).get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
    }

    /** Queues the push on the server once this device has registered for the user. */
    private static void send(String userId, String push) throws Exception {
        // push returns whether the server accepted the push, and waitUntil repeats it until it
        // does.
        TestApp.waitUntil(() -> TestApp.server().store().push(userId, JsonParser.parseString(push).getAsJsonObject()));
    }

    private List<Notification> delivered(int count) throws Exception {
        NotificationManager manager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        TestApp.waitUntil(() -> {
            TestApp.deliverPushes();
            // The count must be exact, so one notification too many keeps the wait from
            // succeeding.
            return shadowOf(manager).getAllNotifications().size() == count;
        });
        return shadowOf(manager).getAllNotifications();
    }
}
