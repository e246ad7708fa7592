/*
 * Tests the Facebook event import in EventLoader against the test server that TestApp drives. The
 * first test registers a Facebook-linked account on a fresh device id and lets the app start
 * signed in with Facebook. It then accepts the dialog that appears and waits for Navigation to be
 * launched. Finally it checks that the imported events appear in the clubs list and that their
 * pictures can be downloaded. The other two tests call importEventsFromFaceBook directly with a
 * listener that counts done() calls, and expect exactly one call when there is no Facebook session
 * and when the account has no events.
 */
package de.dravaria.moduls.eventloader;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

import de.dravaria.R;
import de.dravaria.TestApp;
import de.dravaria.activitys.MainActivity;
import de.dravaria.activitys.Navigation;
import de.dravaria.moduls.api.ConstantURL;
import de.dravaria.utils.SettingsHelper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventImportTest {

    @Test
    public void signingInWithFacebookImportsEveryPageOfMyEventsWithPlacesAndPictures() throws Exception {
        // Mia signed up with Facebook on this device before, and her profile is complete
        String device = "device-" + UUID.randomUUID();
        // The userDetail carries a facebookId next to complete profile fields, and the birthday is
        // sent as epoch milliseconds inside a string.
        TestApp.call("POST", "/api/register", ConstantURL.TOKEN, "application/json", "{\"email\":\"mia.falk@example.org\","
                + "\"password\":\"secret1\",\"deviceUDID\":\"" + device + "\",\"userDetail\":{\"firstName\":\"Mia\",\"lastName\":\"Falk\","
                + "\"gender\":\"FEMALE\",\"meetType\":\"MALE\",\"birthday\":\"768873600000\",\"facebookId\":10210000000000001}}");
        MainActivity activity = TestApp.startWithFacebook(device, null);

        // The sign-in flow shows an AlertDialog; the test polls until it is showing and then
        // confirms it with the positive button.
        TestApp.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Robolectric starts no activity by itself, so the test polls the recorded started intents
        // until one targets Navigation; getNextStartedActivity hands out each recorded intent
        // once, so every poll looks at the next one.
        TestApp.waitUntil(() -> {
            Intent next = shadowOf(activity).getNextStartedActivity();
            return next != null && next.getComponent() != null && Navigation.class.getName().equals(next.getComponent().getClassName());
        });
        // both pages' events show in the clubs near their places, and each has its Facebook picture
        TestApp.setLocation(51.3315, 12.3590);
        Navigation navigation = Robolectric.buildActivity(Navigation.class).setup().get();
        navigation.findViewById(R.id.menu_clubs).performClick();
        // One club row appearing shows the list has loaded; tapping another club's background then
        // opens it, and both of its events must be listed.
        TestApp.waitUntil(() -> TestApp.row(navigation.getWindow().getDecorView(), "Kino am Dach") != null);
        TestApp.row(navigation.getWindow().getDecorView(), "Kanalbar").findViewById(R.id.backgroundItemClub).performClick();
        TestApp.waitUntil(() -> TestApp.row(navigation.getWindow().getDecorView(), "Kanalflohmarkt") != null
                && TestApp.row(navigation.getWindow().getDecorView(), "Kanalnacht") != null);
        // The token that sign-in stored in SettingsHelper is sent as a bearer Authorization
        // header, as the server's image download expects.
        String bearer = "bearer " + new SettingsHelper(activity).getAccessToken();
        // Event ids are the fixed prefix followed by 1, 2 and 3; an HTTP 200 for each download
        // shows that a picture was stored for that event.
        for (int event = 1; event <= 3; event++) {
            HttpURLConnection picture = (HttpURLConnection) new URL(ConstantURL.SERVER + "/api/events/3021000000000000" + event + "/download-image").openConnection();
            picture.setRequestProperty("Authorization", bearer);
            assertEquals(200, picture.getResponseCode());
        }
    }

    /** Counts the import's done() calls. */
    private static EventLoader.EventLoaderListener counting(int[] done) {
        // The count lives in a one-element array so that the anonymous listener can change it;
        // page-loading progress is ignored.
        return new EventLoader.EventLoaderListener() {
            @Override
            public void done() {
                done[0]++;
            }

            @Override
            public void onPageLoading(int pageCount) {
            }
        };
    }

    @Test
    public void anImportWithoutAFacebookSignInIsDone() throws Exception {
        TestApp.server();
        // Logging out of the LoginManager leaves the import without a Facebook session.
        LoginManager.getInstance().logOut();
        int[] done = new int[1];
        // The count is checked as soon as the call returns, so done() must already have been
        // called once by then.
        new EventLoader().importEventsFromFaceBook(counting(done));
        assertEquals(1, done[0]);
    }

    @Test
    public void anImportOfNoEventsIsDone() throws Exception {
        // Jonas has no Facebook events
        TestApp.startWithFacebook("device-" + UUID.randomUUID(), "jonas.brandt@example.org");
        // The import is started only after the Facebook access token is available, since it works
        // from the current token.
        TestApp.waitUntil(() -> AccessToken.getCurrentAccessToken() != null);
        int[] done = new int[1];
        new EventLoader().importEventsFromFaceBook(counting(done));
        assertEquals(1, done[0]);
    }
}
