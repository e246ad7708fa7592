/*
 * Exercises the radar map screen in Robolectric. openRadar signs in, fixes the device location at
 * the SPREEWERK coordinates, opens the radar from the side menu and waits until only that club is
 * listed. The tests then change the radius, search by name, pick another city, drag the search
 * panel and follow marker taps into the club screens. All helpers look inside whichever fragment
 * is in the container, and clubs and marker read the map fragment's children, each child holding a
 * title view counting as one marker. frames moves the main looper clock forward so posted work and
 * animations run between steps.
 */
package de.dravaria.moduls.radar;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.seatgeek.placesautocomplete.PlacesAutocompleteTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.dravaria.R;
import de.dravaria.TestApp;
import de.dravaria.activitys.Navigation;
import de.dravaria.moduls.clubs.ClubsEventFragment;
import de.dravaria.moduls.clubs.InfoClub.InfoClubFragment;
import de.dravaria.moduls.clubs.TabClubsFragment;
import de.dravaria.utils.UserSharedPreferences;
import de.dravaria.view.DragLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RadarTest {

    /**
     * Used both as the signed-in device location and as the camera target expected after the
     * my-location button.
     */
    private static final LatLng SPREEWERK = new LatLng(52.5118, 13.4257);

    private Navigation navigation;

    /** Signs in at the Spreewerk and opens the radar from the side menu (radius 1 km). */
    private void openRadar(String name) throws Exception {
        TestApp.signIn(name, "MALE", "FEMALE");
        TestApp.setLocation(SPREEWERK.latitude, SPREEWERK.longitude);
        navigation = Robolectric.buildActivity(Navigation.class).setup().get();
        navigation.findViewById(R.id.menu_radar).performClick();
        TestApp.waitUntil(() -> clubs().equals(Arrays.asList("Spreewerk")));
    }

    private Fragment shown() {
        return navigation.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Throws if nothing is shown or the shown fragment has no view yet, so callers use it only
     * once the radar is up.
     */
    private View view(int id) {
        return shown().getView().findViewById(id);
    }

    private ViewGroup map() {
        return (ViewGroup) shown().getChildFragmentManager().findFragmentById(R.id.map).getView();
    }

    /** The clubs on the map: the titles of the markers' info windows. */
    private List<String> clubs() {
        List<String> clubs = new ArrayList<>();
        // While another fragment is shown this returns an empty list rather than throwing, so
        // waits on clubs keep polling across screen changes.
        if (shown() instanceof RadarFragment && shown().getView() != null) {
            for (int i = 0; i < map().getChildCount(); i++) {
                TextView title = map().getChildAt(i).findViewById(R.id.title);
                if (title != null) clubs.add(title.getText().toString());
            }
        }
        return clubs;
    }

    /** The marker (its row in the map stand-in's view) whose info window shows the club. */
    private View marker(String club) {
        // Returns the first child that contains the club's text, or null; callers dereference the
        // result directly, so the club must already be on the map.
        for (int i = 0; i < map().getChildCount(); i++) {
            if (TestApp.findText(map().getChildAt(i), club) != null) return map().getChildAt(i);
        }
        return null;
    }

    private int markerColour(String club) {
        // The marker's first child is taken as its icon, and its bitmap is sampled at the centre,
        // e.g. (20, 30) on a 40 by 60 bitmap; the test compares this with the same pixel of the
        // green resource.
        ImageView icon = (ImageView) ((ViewGroup) marker(club)).getChildAt(0);
        android.graphics.Bitmap bitmap = ((BitmapDrawable) icon.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private void search(String name) throws Exception {
        EditText search = (EditText) view(R.id.search);
        search.setText(name);
        // Setting the text alone does not search; the IME search action starts the query.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static void frames() {
        // Moves the main looper 300 ms forward, running everything that falls due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Puts a finger on the bar's edge (beside its fields) and moves it down by each distance in turn. */
    private void drag(View bar, float... distances) {
        // Layout must be settled before the bar's position is read.
        frames();
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        // Two pixels in from the left edge keeps the touch beside the bar's fields; y is the bar's
        // vertical middle.
        float x = at[0] + 2, y = at[1] + bar.getHeight() / 2f;
        bar.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        for (float distance : distances) {
            // Each distance is an offset from the down point, not from the previous move:
            // drag(bar, 10, 20) moves to y+10 and then to y+20.
            bar.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y + distance, 0));
            frames();
        }
    }

    @Test
    public void theCityBarMovesTheHiddenSearchBarByTheFingersWay() throws Exception {
        openRadar("Willi");
        frames();
        // Start position of the hidden panel; dragging the header by 10 must move the panel by the
        // same amount, within half a pixel.
        float hidden = view(R.id.contentPanel).getY();
        drag(view(R.id.header), 10);
        assertEquals(hidden + 10, view(R.id.contentPanel).getY(), 0.5f);
    }

    @Test
    public void theSearchBarDraggedOutOfSightTurnsTheArrowBack() throws Exception {
        openRadar("Xaver");
        frames();
        ((DragLayout) view(R.id.dragLayout)).openPanel();
        frames();
        assertEquals(180f, view(R.id.imageButton).getRotation(), 0f);
        // Moving up by the header's height plus the panel's height pushes the panel fully out of
        // view, which must turn the arrow back to 0.
        drag(view(R.id.contentPanel), -(view(R.id.header).getHeight() + view(R.id.contentPanel).getHeight()));
        assertEquals(0f, view(R.id.imageButton).getRotation(), 0f);
    }

    @Test
    public void clubsWithEventsAroundMeInTheChosenRadius() throws Exception {
        openRadar("Rolf");
        ((Spinner) view(R.id.radius)).setSelection(2);
        TestApp.waitUntil(() -> clubs().equals(Arrays.asList("Spreewerk", "Club Mitte", "Kellerbar")));
        assertEquals("3 clubs with events found", ((TextView) view(R.id.InfoClubFound)).getText().toString());
        // a club with a live (or today's) event gets the green marker
        android.graphics.Bitmap green = BitmapFactory.decodeResource(navigation.getResources(), R.mipmap.ic_icon_marker_location_green);
        assertEquals(green.getPixel(green.getWidth() / 2, green.getHeight() / 2), markerColour("Spreewerk"));
        // Kellerbar is in range too, but its marker colour differs from the green one.
        assertNotEquals(markerColour("Spreewerk"), markerColour("Kellerbar"));

        // A one-element array lets the async callback hand the map out of the lambda.
        GoogleMap[] googleMap = new GoogleMap[1];
        ((SupportMapFragment) shown().getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(map -> googleMap[0] = map);
        TestApp.waitUntil(() -> googleMap[0] != null);
        assertNotEquals(SPREEWERK, googleMap[0].getCameraPosition().target);
        view(R.id.myLoc).performClick();
        // The target is checked right after the click, so the camera must move synchronously on
        // the my-location tap.
        assertEquals(SPREEWERK, googleMap[0].getCameraPosition().target);
    }

    @Test
    public void clubsAreFoundByName() throws Exception {
        openRadar("Sven");
        ((Spinner) view(R.id.radius)).setSelection(2);
        TestApp.waitUntil(() -> clubs().size() == 3);
        // The lowercase query "keller" must still find Kellerbar.
        search("keller");
        TestApp.waitUntil(() -> clubs().equals(Arrays.asList("Kellerbar")));
    }

    @Test
    public void anotherCityMovesMapAndListUntilCleared() throws Exception {
        openRadar("Timo");
        PlacesAutocompleteTextView city = (PlacesAutocompleteTextView) view(R.id.places_autocomplete);
        city.setText("Hamb");
        TestApp.waitUntil(() -> city.getAdapter().getCount() == 1);
        // The suggestion listener is called directly for position 0, with null parent and view, as
        // a tap on the single suggestion would select it.
        city.getOnItemClickListener().onItemClick(null, null, 0, 0);
        TestApp.waitUntil(() -> clubs().equals(Arrays.asList("Hafenklub")));

        navigation.findViewById(R.id.menu_clubs).performClick();
        // The chosen city also applies to the clubs list, and the radar keeps it when reopened.
        TestApp.waitUntil(() -> shown() instanceof TabClubsFragment
                && TestApp.row(navigation.getWindow().getDecorView(), "Hafenklub") != null);
        navigation.findViewById(R.id.menu_radar).performClick();
        TestApp.waitUntil(() -> clubs().equals(Arrays.asList("Hafenklub")));
        assertEquals("Hamburg", ((TextView) view(R.id.places_autocomplete)).getText().toString());

        view(R.id.clear_place).performClick();
        TestApp.waitUntil(() -> clubs().equals(Arrays.asList("Spreewerk")));
        // Clearing the place also deletes the stored city, so the club list falls back to the
        // device location.
        assertNull(new UserSharedPreferences<CityLocation>().getModel(R.string.tag_city_location, CityLocation.class));
    }

    @Test
    public void aMarkersInfoWindowOpensTheClubAndItsEvents() throws Exception {
        openRadar("Udo");
        marker("Spreewerk").performClick();
        // A marker tap opens the list of clubs at that marker; a club row leads on to its events,
        // and an event row to the club info.
        TestApp.waitUntil(() -> shown() instanceof InfoClubsFragment);
        TestApp.row(shown().getView(), "Spreewerk").findViewById(R.id.backgroundItemClub).performClick();
        TestApp.waitUntil(() -> shown() instanceof ClubsEventFragment
                && TestApp.row(shown().getView(), "Friday Beats") != null);
        TestApp.row(shown().getView(), "Friday Beats").performClick();
        TestApp.waitUntil(() -> shown() instanceof InfoClubFragment);
    }

    @Test
    public void nothingFoundOffersTheHelpCardOnAddingALocation() throws Exception {
        openRadar("Veit");
        search("Nirgendwo");
        // A search with no hits leaves the map empty and shows the add-location button, whose tap
        // opens a dialog fragment tagged "DialogFragment".
        TestApp.waitUntil(() -> clubs().isEmpty() && view(R.id.getLocationButton).getVisibility() == View.VISIBLE);
        view(R.id.getLocationButton).performClick();
        TestApp.waitUntil(() -> navigation.getSupportFragmentManager().findFragmentByTag("DialogFragment") != null);
    }
}
