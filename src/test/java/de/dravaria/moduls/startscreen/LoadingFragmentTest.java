/*
 * Robolectric tests that build friends and messages on the test server, wipe local settings, then
 * log in again from MainActivity's start screen to check what the loading step stores on the
 * device. Each test sets up server state with TestApp.signIn and TestApp.call, calls
 * settings.clearAll, and then runs logInAndLoad. logInAndLoad clicks through the start screen and
 * waits until Navigation is started. The assertions then read SettingsHelper and the Sugar table
 * of ResponseMassagesModelSugar.
 */
package de.dravaria.moduls.startscreen;

import android.content.Intent;
import android.widget.EditText;

import com.orm.query.Condition;
import com.orm.query.Select;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.dravaria.R;
import de.dravaria.TestApp;
import de.dravaria.activitys.MainActivity;
import de.dravaria.activitys.Navigation;
import de.dravaria.moduls.chats.model.ResponseMassagesModelSugar;
import de.dravaria.utils.SettingsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoadingFragmentTest {

    @Test
    public void loadingStoresMeAndMyFriendsMessagesThenOpensNavigation() throws Exception {
        String[] friend = TestApp.signIn("Tina", "FEMALE", "FEMALE");
        SettingsHelper settings = new SettingsHelper(RuntimeEnvironment.getApplication());
        // This user signs in last, and getEmail is read only after it, so the email used for the
        // later login belongs to this user rather than the friend.
        String[] me = TestApp.signIn("Vera", "FEMALE", "FEMALE");
        String email = settings.getEmail();
        // Index 0 of a sign-in result is the user id, used in paths and compared with
        // settings.getId(); index 1 is handed to TestApp.call for requests made as that user.
        // Likes are sent in both directions, each by its own user.
        TestApp.call("POST", "/api/users/" + me[0] + "/like/" + friend[0], me[1], null, null);
        TestApp.call("POST", "/api/users/" + friend[0] + "/like/" + me[0], friend[1], null, null);
        // The friend sends the message, and the server's reply supplies the "id" that the stored
        // row is looked up by below.
        String message = TestApp.call("POST", "/api/messages/send-message", friend[1], "application/json",
                "{\"sender\":\"" + friend[0] + "\",\"receiver\":\"" + me[0] + "\",\"messageType\":\"MESSAGE\",\"data\":\"Hi Vera\"}")
                .get("id").getAsString();
        // The login starts with empty local settings, so the id and gender asserted below can only
        // have been written by the loading step.
        settings.clearAll();

        logInAndLoad(email);

        assertEquals(me[0], settings.getId());
        assertEquals("FEMALE", settings.getGender());
        // first() gives null when no row has that ID_MESSAGES value, which assertNotNull turns
        // into a clear failure.
        ResponseMassagesModelSugar stored = Select.from(ResponseMassagesModelSugar.class)
                .where(Condition.prop("ID_MESSAGES").eq(message)).first();
        assertNotNull(stored);
        assertEquals("Hi Vera", stored.getData());
        // Only one message exists on the server, so a second row would mean something was stored
        // twice.
        assertEquals(1, ResponseMassagesModelSugar.count(ResponseMassagesModelSugar.class));
    }

    @Test
    public void loadingStoresMyLastMessageToEachOfMyFriends() throws Exception {
        String[] tina = TestApp.signIn("Tina", "FEMALE", "FEMALE");
        String[] uta = TestApp.signIn("Uta", "FEMALE", "FEMALE");
        SettingsHelper settings = new SettingsHelper(RuntimeEnvironment.getApplication());
        String[] me = TestApp.signIn("Vera", "FEMALE", "FEMALE");
        String email = settings.getEmail();
        for (String[] friend : new String[][]{tina, uta}) {
            TestApp.call("POST", "/api/users/" + me[0] + "/like/" + friend[0], me[1], null, null);
            TestApp.call("POST", "/api/users/" + friend[0] + "/like/" + me[0], friend[1], null, null);
            // Unlike the first test, this user is the sender, and the body names no sender field.
            TestApp.call("POST", "/api/messages/send-message", me[1], "application/json",
                    "{\"receiver\":\"" + friend[0] + "\",\"messageType\":\"MESSAGE\",\"data\":\"Hi\"}");
        }
        settings.clearAll();

        logInAndLoad(email);

        // One message went to each of the two friends, so two rows are expected.
        assertEquals(2, ResponseMassagesModelSugar.count(ResponseMassagesModelSugar.class));
    }

    /** Logs in from the start screen; the loading screen then opens Navigation. */
    private static void logInAndLoad(String email) throws Exception {
        // setup() takes the activity through create, start and resume before any view is looked
        // up.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.skip).performClick();
        TestApp.waitUntil(() -> activity.findViewById(R.id.et_login) != null);
        ((EditText) activity.findViewById(R.id.et_login)).setText(email);
        ((EditText) activity.findViewById(R.id.et_key)).setText("secret1");
        activity.findViewById(R.id.login).performClick();
        // Every started intent is drained on each poll, because other activities may start before
        // Navigation. Intents already read are consumed and not checked again. An intent with no
        // component compares as null and never matches.
        TestApp.waitUntil(() -> {
            for (Intent next = shadowOf(activity).getNextStartedActivity(); next != null; next = shadowOf(activity).getNextStartedActivity()) {
                if (Navigation.class.getName().equals(next.getComponent() == null ? null : next.getComponent().getClassName())) return true;
            }
            return false;
        });
    }
}
