/*
 * Robolectric tests for the clubs screens, run against the seeded server. Most tests go through
 * openClubs(), which signs in a user, sets the phone's position, builds the Navigation activity
 * and opens the clubs list from the side menu. Rows are found by their text anywhere in the
 * window. Favourites are toggled through each row's startLocation button, and every toggle is
 * confirmed with the dialog's positive button. The result is checked both on screen and in the
 * favouriteLocations array of the signed-in user on the server. The fields are set by openClubs(),
 * or directly by a test, before any helper is used.
 */
package de.dravaria.moduls.clubs;

import android.content.DialogInterface;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import de.dravaria.R;
import de.dravaria.TestApp;
import de.dravaria.activitys.Navigation;
import de.dravaria.moduls.clubs.InfoClub.InfoClubFragment;
import de.dravaria.moduls.favolocations.FavorFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ClubsTest {

    private Navigation navigation;
    /**
     * The credential of the signed-in user, used to read that user back from the server.
     */
    private String bearer;

    /** Signs in at the Spreewerk (seeded in Berlin) and opens the clubs from the side menu. */
    private void openClubs(String name) throws Exception {
        bearer = TestApp.signIn(name, "MALE", "FEMALE")[1];
        // The position is set before the activity is built, so the clubs list loads for this
        // place.
        TestApp.setLocation(52.5118, 13.4257);
        navigation = Robolectric.buildActivity(Navigation.class).setup().get();
        navigation.findViewById(R.id.menu_clubs).performClick();
        // The Spreewerk row appearing is the sign that the clubs list has loaded.
        TestApp.waitUntil(() -> row("Spreewerk") != null);
    }

    private View row(String text) {
        // Searches the whole window through TestApp.row. It returns null when no laid-out view
        // shows the text.
        return TestApp.row(navigation.getWindow().getDecorView(), text);
    }

    private Fragment shown() {
        return navigation.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static int position(View row) {
        // Uses the adapter position rather than the child index, so the order is checked against
        // the list's data even if the rows are recycled.
        return ((RecyclerView) row.getParent()).getChildAdapterPosition(row);
    }

    private int favourites() throws Exception {
        // Reads the count of favourites from the server, not from the screen.
        return TestApp.call("GET", "/api/oauth/user", bearer, null, null).getAsJsonObject("userDetail")
                .getAsJsonArray("favouriteLocations").size();
    }

    /**
     * Confirms whatever dialog opened last, so it must be called right after the tap that opened
     * the confirmation.
     */
    private static void answerYes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void clubsNearMeComeByTheirUpcomingEventsAndOpenToTheirEvents() throws Exception {
        openClubs("Ben");
        // Spreewerk has 11 coming events, Club Mitte and Kellerbar one each (nearest first)
        assertEquals(0, position(row("Spreewerk")));
        assertEquals(1, position(row("Club Mitte")));
        assertEquals(2, position(row("Kellerbar")));

        // Tapping a club's background opens its events inside the list, where "Sunday Chill" then
        // shows.
        row("Club Mitte").findViewById(R.id.backgroundItemClub).performClick();
        TestApp.waitUntil(() -> row("Sunday Chill") != null);
        row("Afterwork im Hof").performClick();
        TestApp.waitUntil(() -> shown() instanceof InfoClubFragment);
        // it starts within the hour (seeded): a countdown, not its date
        TestApp.waitUntil(() -> ((TextView) shown().getView().findViewById(R.id.starts_in)).getText().toString()
                .matches("Starts in 0d 0h \\d+m"));
    }

    @Test
    public void withGpsOffTheClubsAskToTurnItOn() throws Exception {
        TestApp.signIn("Gert", "MALE", "FEMALE");
        LocationManager locations = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        // GPS is switched off before the activity is built, so the clubs screen finds it off when
        // it opens.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        navigation = Robolectric.buildActivity(Navigation.class).setup().get();
        navigation.findViewById(R.id.menu_clubs).performClick();
        TestApp.waitUntil(() -> shown() instanceof TabClubsFragment);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // The dialog's message must be the app's location-access string.
        assertEquals(navigation.getString(R.string.dialog_access_location), message.getText().toString());
    }

    @Test
    public void aFavouriteClubIsListedInTheFavouritesUntilUnmarked() throws Exception {
        openClubs("Carl");
        // The star toggles the club as a favourite, and the change only takes effect after the
        // confirmation.
        row("Spreewerk").findViewById(R.id.startLocation).performClick();
        answerYes();
        navigation.findViewById(R.id.menu_favorites).performClick();
        TestApp.waitUntil(() -> shown() instanceof FavorFragment && row("Spreewerk") != null);
        // Exactly one favourite is listed.
        assertEquals(1, ((RecyclerView) row("Spreewerk").getParent()).getAdapter().getItemCount());

        row("Spreewerk").findViewById(R.id.startLocation).performClick();
        answerYes();
        // The condition passes only once the row has gone and the server's list is empty. It reads
        // the server again on every poll.
        TestApp.waitUntil(() -> row("Spreewerk") == null && TestApp.call("GET", "/api/oauth/user", bearer, null, null)
                .getAsJsonObject("userDetail").getAsJsonArray("favouriteLocations").size() == 0);
    }

    @Test
    public void aLiveFavouriteKeepsItsCountersWhenTheFavouriteAboveIsUnmarked() throws Exception {
        openClubs("Emil");
        row("Kellerbar").findViewById(R.id.startLocation).performClick();
        answerYes();
        // Waiting for the server count after each confirmation makes sure one change is done
        // before the next tap.
        TestApp.waitUntil(() -> favourites() == 1);
        row("Spreewerk").findViewById(R.id.startLocation).performClick();
        answerYes();
        TestApp.waitUntil(() -> favourites() == 2);
        navigation.findViewById(R.id.menu_favorites).performClick();
        TestApp.waitUntil(() -> shown() instanceof FavorFragment && row("Kellerbar") != null && row("Spreewerk") != null);
        // Kellerbar has no live event, so its counters are hidden; the live Spreewerk moves up into its row
        row("Kellerbar").findViewById(R.id.startLocation).performClick();
        answerYes();
        TestApp.waitUntil(() -> row("Kellerbar") == null && row("Spreewerk") != null);
        // After Kellerbar leaves, Spreewerk is expected to take its row and still show both
        // counters.
        assertEquals(View.VISIBLE, row("Spreewerk").findViewById(R.id.meets_count).getVisibility());
        assertEquals(View.VISIBLE, row("Spreewerk").findViewById(R.id.favorite).getVisibility());
    }

    @Test
    public void aClubWithoutEventsShowsNoImageOrCountersOfTheClubWhoseRowItTakesOver() throws Exception {
        openClubs("Fred");
        row("Club Mitte").findViewById(R.id.startLocation).performClick();
        answerYes();
        TestApp.waitUntil(() -> favourites() == 1);
        // with Club Mitte's events open, Kellerbar and Tanzhaus Ost are off the screen
        row("Club Mitte").findViewById(R.id.backgroundItemClub).performClick();
        // Kellerbar being gone from the screen shows that Club Mitte's events have pushed the rows
        // below out of view.
        TestApp.waitUntil(() -> row("Kellerbar") == null);
        row("Club Mitte").findViewById(R.id.startLocation).performClick();
        answerYes();
        // Removing the favourite closes Club Mitte's entry and brings Tanzhaus Ost into view.
        TestApp.waitUntil(() -> favourites() == 0 && row("Tanzhaus Ost") != null);
        // A club without events must show no image and an empty count, even in a row that showed
        // another club before.
        assertNull(((ImageView) row("Tanzhaus Ost").findViewById(R.id.mClubIcon)).getDrawable());
        assertEquals("", ((TextView) row("Tanzhaus Ost").findViewById(R.id.peopleUpcoming)).getText().toString());
    }

    @Test
    public void aClubWithMoreThanTenEventsOpensTheListOfAll() throws Exception {
        openClubs("Dirk");
        // For Spreewerk, tapping the background opens a separate ClubsEventFragment instead of
        // opening the events inside the list.
        row("Spreewerk").findViewById(R.id.backgroundItemClub).performClick();
        TestApp.waitUntil(() -> shown() instanceof ClubsEventFragment && row("Friday Beats") != null);
        // The full event list has 12 items.
        assertEquals(12, ((RecyclerView) row("Friday Beats").getParent()).getAdapter().getItemCount());
        row("Friday Beats").performClick();
        TestApp.waitUntil(() -> shown() instanceof InfoClubFragment);
    }
}
