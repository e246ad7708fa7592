/*
 * Robolectric tests for the event detail screen (InfoClubFragment) and the screens it leads to,
 * run against the seeded server. openEvent() signs in a user, sets the phone's position, opens the
 * clubs list, opens the Spreewerk's full event list and taps one event. It waits until the event's
 * single count has text, and uses that as the sign that the screen has loaded. The tests then read
 * the screen's texts, the mode of the go button, and the user record from the server through me().
 * Some tests tap the go button to mark an event, to check in or to check out.
 */
package de.dravaria.moduls.clubs.InfoClub;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import de.dravaria.R;
import de.dravaria.TestApp;
import de.dravaria.activitys.Navigation;
import de.dravaria.moduls.events.LiveEventFragment;
import de.dravaria.moduls.photoviewer.PhotoLocalFragment;
import de.dravaria.moduls.profil.MyProfileFragment;
import de.dravaria.moduls.wanttogo.WantGoFragment;
import de.dravaria.utils.SettingsHelper;
import de.dravaria.utils.TimeUtil;
import de.dravaria.view.NavigationView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InfoClubTest {

    /**
     * Server ids of two seeded events. They are used in API paths and compared with the user
     * record; they are not shown in the UI.
     */
    private static final String FRIDAY_BEATS = "5c0e0e000000000000000b11";
    private static final String NIGHT_1 = "5c0e0e000000000000000b22";

    private Navigation navigation;
    private String bearer;

    /** Signs in there, then opens the event from the Spreewerk's list of all events. */
    private void openEvent(String event, double latitude, double longitude) throws Exception {
        bearer = TestApp.signIn("Tom", "MALE", "FEMALE")[1];
        // Like the clubs tests, the position is set before the activity is built. The go button's
        // mode depends on the distance to the club.
        TestApp.setLocation(latitude, longitude);
        navigation = Robolectric.buildActivity(Navigation.class).setup().get();
        navigation.findViewById(R.id.menu_clubs).performClick();
        TestApp.waitUntil(() -> row("Spreewerk") != null);
        row("Spreewerk").findViewById(R.id.backgroundItemClub).performClick();
        TestApp.waitUntil(() -> row(event) != null);
        row(event).performClick();
        // The screen counts as loaded once the single count has text.
        TestApp.waitUntil(() -> shown() instanceof InfoClubFragment && text(R.id.text_count_meet).length() > 0);
    }

    private android.view.View row(String text) {
        return TestApp.row(navigation.getWindow().getDecorView(), text);
    }

    private Fragment shown() {
        return navigation.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private String text(int id) {
        // Reads views of the fragment that is currently in the container, so it follows any screen
        // change made by a tap.
        return ((TextView) shown().getView().findViewById(id)).getText().toString();
    }

    private NavigationView goButton() {
        // The go button, whose mode tells whether tapping it means "want to go" or "check in".
        return shown().getView().findViewById(R.id.iWantGoTottt);
    }

    private JsonObject me() throws Exception {
        // The signed-in user as the server holds it. It holds the eventAttendees array and, while
        // checked in, the checkInEvent id.
        return TestApp.call("GET", "/api/oauth/user", bearer, null, null).getAsJsonObject("userDetail");
    }

    @Test
    public void anEventShowsItsTimesPlaceAndWhoIsGoing() throws Exception {
        openEvent("Friday Beats", 52.5118, 13.4257);
        // The expected times are built from the server's timestamps with TimeUtil, the same
        // formatting the screen uses, instead of written-out dates.
        JsonObject event = TestApp.call("GET", "/api/events/info-by-event-id/" + FRIDAY_BEATS, bearer, null, null);
        assertEquals("Friday Beats", text(R.id.nameEvent));
        assertEquals("House und Disco bis zum Morgen", text(R.id.description_info_event));
        assertEquals("Holzmarktstr. 25, 10243 Berlin", text(R.id.description));
        assertEquals("Starts: " + TimeUtil.getDateFromTimestamp(event.get("startDate").getAsLong()) + " | "
                + TimeUtil.getDateFromTimestamp(event.get("endDate").getAsLong()), text(R.id.starts));
        // Lena (seeded) wants to go: one person, and a single for a man
        assertEquals("1 people", text(R.id.peopleGo));
        assertEquals("1", text(R.id.text_count_meet));
        assertEquals(1, ((RecyclerView) shown().getView().findViewById(R.id.list_items)).getAdapter().getItemCount());
    }

    @Test
    public void iWantToGoListsTheEventUntilICancel() throws Exception {
        openEvent("Spreewerk Nacht 1", 52.5118, 13.4257);
        // Spreewerk Nacht 1 is not live, so the button offers "want to go" even near the club.
        assertEquals(NavigationView.TO_GO_MODE, goButton().getMode());
        shown().getView().findViewById(R.id.icon1).performClick();
        // After the tap, the event id has to be among my attendances on the server, and the count
        // on screen has to read "1 people".
        TestApp.waitUntil(() -> me().getAsJsonArray("eventAttendees").toString().contains(NIGHT_1)
                && text(R.id.peopleGo).equals("1 people"));

        navigation.findViewById(R.id.menu_want_to_go).performClick();
        TestApp.waitUntil(() -> shown() instanceof WantGoFragment && row("Spreewerk Nacht 1") != null);
        row("Spreewerk Nacht 1").performClick();
        TestApp.waitUntil(() -> shown() instanceof InfoClubFragment && text(R.id.peopleGo).equals("1 people"));
        // Tapping the same button again cancels, which leaves my attendance list empty.
        shown().getView().findViewById(R.id.icon1).performClick();
        TestApp.waitUntil(() -> me().getAsJsonArray("eventAttendees").size() == 0);
    }

    @Test
    public void nearALiveEventICheckInToItsLiveScreenAndCheckOut() throws Exception {
        openEvent("Friday Beats", 52.5118, 13.4257);
        assertEquals(NavigationView.CHECK_IN_MODE, goButton().getMode());
        shown().getView().findViewById(R.id.icon1).performClick();
        TestApp.waitUntil(() -> shown() instanceof LiveEventFragment && me().has("checkInEvent")
                && FRIDAY_BEATS.equals(me().get("checkInEvent").getAsString()));

        // the live screen's singles: Lena and the three seeded for Matchen
        TestApp.waitUntil(() -> text(R.id.text_count_meet).equals("4"));
        // On the live screen, the same button checks out after a confirmation, and then the app
        // goes to my profile.
        shown().getView().findViewById(R.id.icon1).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.waitUntil(() -> shown() instanceof MyProfileFragment && !me().has("checkInEvent"));
    }

    @Test
    public void iWantToGoShowsItsPictureWhenMySessionHasEnded() throws Exception {
        TestApp.signIn("Tim", "MALE", "FEMALE");
        // the server no longer knows my tokens, so the list can't load and the refresh fails
        SettingsHelper settings = new SettingsHelper(RuntimeEnvironment.getApplication());
        // Replaces both stored tokens with values the server does not know.
        settings.setAccessToken("ended");
        settings.setRefreshToken("ended");
        navigation = Robolectric.buildActivity(Navigation.class).setup().get();
        navigation.findViewById(R.id.menu_want_to_go).performClick();
        // With the list unable to load, the want-to-go screen has to show its picture fragment in
        // its container and hide the loading view.
        TestApp.waitUntil(() -> shown() instanceof WantGoFragment
                && shown().getChildFragmentManager().findFragmentById(R.id.wantogo_contener) instanceof PhotoLocalFragment
                && shown().getView().findViewById(R.id.loading_holder).getVisibility() == android.view.View.GONE);
    }

    @Test
    public void farFromALiveEventThereIsNoCheckIn() throws Exception {
        // About 2.25 km from the club: 0.0142° north ≈ 1.58 km and 0.0237° west ≈ 1.60 km at this
        // latitude. That is far enough that the live event offers no check-in.
        openEvent("Friday Beats", 52.5260, 13.4020);
        assertEquals(NavigationView.TO_GO_MODE, goButton().getMode());
    }

    @Test
    public void theRouteOpensAMapAppAtTheClub() throws Exception {
        openEvent("Friday Beats", 52.5118, 13.4257);
        shown().getView().findViewById(R.id.gotoplace).performClick();
        Intent intent = shadowOf(navigation).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The geo URI gives the club's coordinates both as the position and as the query.
        assertEquals("geo:52.5118,13.4257?q=52.5118,13.4257", intent.getDataString());
    }
}
