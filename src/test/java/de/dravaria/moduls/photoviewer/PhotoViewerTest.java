/*
 * Robolectric tests check three photo views inside the Navigation activity. The first is the
 * placeholder image on the empty chats screen. The second is the photo dialog opened from a
 * friend's picture in the contacts. The third is the help card opened from a club row. The helpers
 * help and placeholder return null until their fragment exists, so TestApp.waitUntil can poll them
 * directly.
 */
package de.dravaria.moduls.photoviewer;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import de.dravaria.R;
import de.dravaria.TestApp;
import de.dravaria.activitys.Navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewerTest {

    @Test
    public void withoutChatsThePlaceholderImageShows() throws Exception {
        // Nina has no chats, so the chats screen shows its placeholder fragment.
        TestApp.signIn("Nina", "FEMALE", "MALE");
        Navigation navigation = Robolectric.buildActivity(Navigation.class).setup().get();
        navigation.findViewById(R.id.menu_chats).performClick();
        // The fragment can be attached before its view is created, so the wait checks for both.
        TestApp.waitUntil(() -> placeholder(navigation) != null && placeholder(navigation).getView() != null);
        assertEquals("Chats", ((TextView) placeholder(navigation).getView().findViewById(R.id.title)).getText().toString());
        assertTrue(placeholder(navigation).getView().findViewById(R.id.photo).isShown());
    }

    @Test
    public void aFriendsPictureOpensInADialog() throws Exception {
        String[] lena = TestApp.signIn("Lena", "FEMALE", "MALE");
        String[] me = TestApp.signIn("Tom", "MALE", "FEMALE");
        // Each user likes the other, which puts Lena among Tom's contacts.
        TestApp.call("POST", "/api/users/" + me[0] + "/like/" + lena[0], me[1], null, null);
        TestApp.call("POST", "/api/users/" + lena[0] + "/like/" + me[0], lena[1], null, null);
        Navigation navigation = Robolectric.buildActivity(Navigation.class).setup().get();
        navigation.findViewById(R.id.menu_contacts).performClick();
        // Each poll advances the main looper's clock by 100 ms, so the delayed fill runs without
        // any real waiting.
        TestApp.waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the gallery fills 100 ms later
            return navigation.findViewById(R.id.image) != null;
        });
        navigation.findViewById(R.id.image).performClick();
        TestApp.waitUntil(() -> navigation.getSupportFragmentManager().findFragmentByTag("PhotoFragment") != null);
        Fragment photo = navigation.getSupportFragmentManager().findFragmentByTag("PhotoFragment");
        // The dialog's arguments must carry the second entry of PhotoFragment.IMAGE_TYPE and
        // Lena's id.
        assertEquals(PhotoFragment.IMAGE_TYPE[1], photo.getArguments().getString("type"));
        assertEquals(lena[0], photo.getArguments().getString("userId"));
    }

    @Test
    public void aHelpCardOpensFromTheClubsAndCloses() throws Exception {
        TestApp.signIn("Nina", "FEMALE", "MALE");
        // The location is set before the activity is built, so that the clubs list can show the
        // "Spreewerk" row.
        TestApp.setLocation(52.5118, 13.4257);
        Navigation navigation = Robolectric.buildActivity(Navigation.class).setup().get();
        navigation.findViewById(R.id.menu_clubs).performClick();
        TestApp.waitUntil(() -> TestApp.row(navigation.getWindow().getDecorView(), "Spreewerk") != null);
        TestApp.row(navigation.getWindow().getDecorView(), "Spreewerk").findViewById(R.id.event_icon_info).performClick();
        TestApp.waitUntil(() -> help(navigation) != null && help(navigation).getView() != null);
        // The back button on the help card must remove it, so help() must return null again.
        help(navigation).getView().findViewById(R.id.infoBackButton).performClick();
        TestApp.waitUntil(() -> help(navigation) == null);
    }

    /**
     * Returns the fragment tagged "DialogFragment" only when it is an ImageInfoFagFragment. Any
     * other dialog under that tag counts as absent.
     */
    private static Fragment help(Navigation navigation) {
        Fragment dialog = navigation.getSupportFragmentManager().findFragmentByTag("DialogFragment");
        return dialog instanceof ImageInfoFagFragment ? dialog : null;
    }

    /**
     * The placeholder lives in the child fragment manager of the container's fragment, tagged with
     * PhotoLocalFragment's class name. Returns null while the container is empty.
     */
    private static Fragment placeholder(Navigation navigation) {
        Fragment screen = navigation.getSupportFragmentManager().findFragmentById(R.id.container);
        return screen == null ? null : screen.getChildFragmentManager().findFragmentByTag(PhotoLocalFragment.class.getName());
    }
}
