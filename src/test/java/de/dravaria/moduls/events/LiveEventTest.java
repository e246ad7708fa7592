/*
 * Tests the live-event screen that Navigation's live event menu item opens, against the TestApp
 * server. A user is signed in through TestApp and checked in at a fixed event id, both on the
 * server and in the EventHelper preference the screen reads. The fragment in R.id.container is
 * then inspected by polling with waitUntil. The cases cover having no check-in, the singles count
 * and new-singles line, an event whose end time has passed, recreation of the activity, and the
 * TimeService countdown that ends by offering the store.
 */
package de.dravaria.moduls.events;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import de.dravaria.R;
import de.dravaria.TestApp;
import de.dravaria.activitys.Navigation;
import de.dravaria.moduls.meet.utils.EventHelper;
import de.dravaria.moduls.services.TimeService;
import de.dravaria.moduls.store.StoreFragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LiveEventTest {

    /**
     * The same id is used as the seeded live event in MatchenFragmentTest.
     */
    private static final String FRIDAY_BEATS = "5c0e0e000000000000000b11";

    /**
     * Assigned by openLiveEvent or by the recreation test; shown, text and timeService read from
     * it, so it must be set before they are used.
     */
    private Navigation navigation;

    /** A man checked in to the live event (where the seeded Lena is), as the app keeps it after sign-in. */
    private void checkIn(String name) throws Exception {
        // signIn returns the user id at index 0 and the token at index 1, as the check-in URL and
        // the auth argument use them.
        String[] me = TestApp.signIn(name, "MALE", "FEMALE");
        TestApp.call("POST", "/api/events/" + FRIDAY_BEATS + "/check-in/" + me[0], me[1], null, null);
        // The server check-in alone does not drive the screen; it reads the event id from
        // EventHelper.
        new EventHelper(RuntimeEnvironment.getApplication()).setCheckInEvent(FRIDAY_BEATS);
    }

    private void openLiveEvent() throws Exception {
        navigation = Robolectric.buildActivity(Navigation.class).setup().get();
        navigation.findViewById(R.id.menu_live_event).performClick();
        TestApp.waitUntil(() -> shown() instanceof LiveEventFragment);
    }

    private Fragment shown() {
        // Null until a fragment is attached to the container, which is why openLiveEvent polls
        // with an instanceof check.
        return navigation.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private String text(int id) {
        // Requires the shown fragment to have a view and the id to be a TextView; otherwise this
        // throws.
        return ((TextView) shown().getView().findViewById(id)).getText().toString();
    }

    /** The start of the countdown the screen asked for (Robolectric runs no service by itself). */
    private Intent timeService() {
        // Returns the first started-service intent aimed at TimeService, or null; the intent is
        // reused to start the service by hand.
        for (Intent intent : shadowOf(navigation).getAllStartedServices()) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(TimeService.class.getName())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void notCheckedInTheLiveEventSaysSo() throws Exception {
        TestApp.signIn("Uwe", "MALE", "FEMALE");
        openLiveEvent();
        TestApp.waitUntil(() -> TestApp.findText(shown().getView(), navigation.getString(R.string.not_chekin_in_event)) != null);
    }

    @Test
    public void theLiveEventShowsTheSinglesCheckedInAndTheNewSingleSince() throws Exception {
        checkIn("Olaf");
        // The new-single time is set five minutes back, which the assertion below expects as
        // "since 5 min".
        new EventHelper(RuntimeEnvironment.getApplication()).setNewSingleTime(System.currentTimeMillis() - 5 * 60000);
        openLiveEvent();
        // Lena and the three seeded for Matchen are the singles; the user himself is left out
        TestApp.waitUntil(() -> text(R.id.text_count_meet).equals("4"));
        assertEquals("Friday Beats", text(R.id.nameEvent));
        assertEquals("|  1 new (since 5 min)", text(R.id.new_singles));
    }

    @Test
    public void anEventThatHasEndedChecksMeOutWhenTheAppAsksAboutIt() throws Exception {
        String[] me = TestApp.signIn("Karl", "MALE", "FEMALE");
        long now = System.currentTimeMillis();
        // The current time in milliseconds makes the event id and its location id unique per run.
        String event = "fb-" + now;
        // The event started an hour ago and ends 1500 ms after now.
        TestApp.call("POST", "/api/events", me[1], "application/json", "[{\"eventId\":\"" + event
                + "\",\"name\":\"Last Round\",\"startTime\":" + (now - 3600000) + ",\"endTime\":" + (now + 1500)
                + ",\"location\":{\"locationId\":\"p-" + now + "\",\"name\":\"Bar\",\"latitude\":52.5,\"longitude\":13.4}}]");
        TestApp.call("POST", "/api/events/" + event + "/check-in/" + me[0], me[1], null, null);
        new EventHelper(RuntimeEnvironment.getApplication()).setCheckInEvent(event);
        // Sleeping 1600 ms puts the clock past endTime (now + 1500), so the event has ended before
        // the screen opens.
        Thread.sleep(1600);

        openLiveEvent();
        // Pending pushes are delivered on every poll until the screen shows the not-checked-in
        // text; afterwards the stored check-in id must be the empty string.
        TestApp.waitUntil(() -> {
            TestApp.deliverPushes();
            return TestApp.findText(shown().getView(), navigation.getString(R.string.not_chekin_in_event)) != null;
        });
        assertEquals("", new EventHelper(RuntimeEnvironment.getApplication()).getCheckInEvent());
    }

    @Test
    public void theLiveEventStaysOpenWhenTheScreenIsRecreated() throws Exception {
        checkIn("Emil");
        // The controller is kept so that the same activity can be recreated below.
        ActivityController<Navigation> controller = Robolectric.buildActivity(Navigation.class).setup();
        navigation = controller.get();
        navigation.findViewById(R.id.menu_live_event).performClick();
        TestApp.waitUntil(() -> shown() instanceof LiveEventFragment && text(R.id.text_count_meet).equals("4"));
        // e.g. the language or the display size changes
        navigation = controller.recreate().get();
        // After recreation the restored screen must again be the live event and show the same
        // count of 4.
        TestApp.waitUntil(() -> shown() instanceof LiveEventFragment && text(R.id.text_count_meet).equals("4"));
    }

    @Test
    public void theFreeMeetCountdownEndsInTheStore() throws Exception {
        checkIn("Paul");
        openLiveEvent();
        // Robolectric runs no service by itself, so TimeService is built from the captured intent
        // and given one start command.
        TestApp.waitUntil(() -> timeService() != null);
        Robolectric.buildService(TimeService.class, timeService()).create().startCommand(0, 1);
        // A timer reading 00:29: shows that a thirty-minute countdown has just begun.
        TestApp.waitUntil(() -> text(R.id.timer).startsWith("00:29:"));

        // Advancing the main looper by thirty minutes runs the countdown to its end; the timer
        // then shows the store text, and tapping it opens StoreFragment.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        TestApp.waitUntil(() -> text(R.id.timer).equals(navigation.getString(R.string.store)));
        shown().getView().findViewById(R.id.timer).performClick();
        TestApp.waitUntil(() -> shown() instanceof StoreFragment);
    }
}
