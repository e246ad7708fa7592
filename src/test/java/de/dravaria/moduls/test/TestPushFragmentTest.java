/*
 * Robolectric tests of the push-test screen reached from Settings. The first checks that pushes
 * triggered by its buttons come back to this device as notifications. The second checks that one
 * button replaces a property definition held in the in-process server.Store. openTestPush signs a
 * user in, builds Navigation, waits until the server can push to that user, and then opens
 * TestPushFragment. The tests read and change the store's definition list only while holding the
 * store's lock.
 */
package de.dravaria.moduls.test;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import de.dravaria.R;
import de.dravaria.TestApp;
import de.dravaria.activitys.Navigation;
import de.dravaria.moduls.meet.model.MeetMeUser;

import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TestPushFragmentTest {

    @Test
    public void eachButtonSendsATestPushThatReachesThisDevice() throws Exception {
        Navigation navigation = openTestPush();
        for (int button : new int[]{R.id.button, R.id.button2, R.id.button3, R.id.button4, R.id.button5}) {
            navigation.findViewById(button).performClick();
        }

        NotificationManager manager = (NotificationManager) navigation.getSystemService(Context.NOTIFICATION_SERVICE);
        // Queued pushes are delivered on every poll. The five clicks are expected to end in four
        // notifications plus exactly one MeetMeUser row.
        TestApp.waitUntil(() -> {
            TestApp.deliverPushes();
            return shadowOf(manager).getAllNotifications().size() == 4 && MeetMeUser.count(MeetMeUser.class) == 1;
        });
        List<String> texts = new ArrayList<>();
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            // A notification without EXTRA_TEXT would throw here rather than fail the assertion.
            texts.add(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        }
        // The collected texts are the assertion message, so a failure shows what actually arrived.
        assertTrue(texts.toString(), texts.contains(navigation.getString(R.string.notification_active_event, "Party zum IHK (TEST)")));
    }

    @Test
    public void thePropertyButtonReplacesTheTestDefinition() throws Exception {
        Store store = TestApp.server().store();
        String testId = "57a470a9e4b0a143dbef3ece";
        synchronized (store) {
            // JsonParser accepts unquoted keys and single-quoted strings. A definition named Films
            // is added under a fixed id that the button is expected to replace.
            store.propertyDefinitions.add(JsonParser.parseString("{id:'" + testId + "',name:'Films'}"));
        }
        openTestPush().findViewById(R.id.button6).performClick();

        List<JsonObject> films = new ArrayList<>();
        // The list is rebuilt on each poll. It succeeds only when exactly one Films definition
        // remains and its id is no longer the fixed one, which rules out an added copy next to the
        // original.
        TestApp.waitUntil(() -> {
            synchronized (store) {
                films.clear();
                for (JsonElement definition : store.propertyDefinitions) {
                    if (definition.getAsJsonObject().get("name").getAsString().equals("Films")) {
                        films.add(definition.getAsJsonObject());
                    }
                }
                return films.size() == 1 && !films.get(0).get("id").getAsString().equals(testId);
            }
        });
        assertEquals(6, films.get(0).getAsJsonArray("propertyDefinitionPossibleValues").size());
    }

    /** Signed in, the device registered for pushes, the push-test screen open from Settings. */
    private static Navigation openTestPush() throws Exception {
        String me = TestApp.signIn("Lena", "FEMALE", "MALE")[0];
        Navigation navigation = Robolectric.buildActivity(Navigation.class).setup().get();
        // This poll retries until store.push succeeds for this user, so the device is registered
        // for pushes before any button is pressed.
        TestApp.waitUntil(() -> TestApp.server().store().push(me, JsonParser.parseString("{type:'logout'}").getAsJsonObject()));
        navigation.toggleMenu();
        navigation.findViewById(R.id.menu_settings).performClick();
        TestApp.waitUntil(() -> navigation.findViewById(R.id.test_push) != null);
        navigation.findViewById(R.id.test_push).performClick();
        // Clicking the entry alone is not enough; the test waits until the container holds
        // TestPushFragment before its buttons are used.
        TestApp.waitUntil(() -> navigation.getSupportFragmentManager().findFragmentById(R.id.container) instanceof TestPushFragment);
        return navigation;
    }
}
