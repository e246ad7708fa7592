package de.dravaria.moduls.eventloader;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.facebook.login.LoginManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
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

    /** Robolectric keeps the Facebook SDK's signed-in user from test to test. */
    @After
    public void signOutOfFacebook() {
        LoginManager.getInstance().logOut();
    }

    @Test
    public void signingInWithFacebookImportsEveryPageOfMyEventsWithPlacesAndPictures() throws Exception {
        // Mia signed up with Facebook on this device before, and her profile is complete
        String device = "device-" + UUID.randomUUID();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, device);
        TestApp.call("POST", "/api/register", ConstantURL.TOKEN, "application/json", "{\"email\":\"mia.falk@example.org\","
                + "\"password\":\"secret1\",\"deviceUDID\":\"" + device + "\",\"userDetail\":{\"firstName\":\"Mia\",\"lastName\":\"Falk\","
                + "\"gender\":\"FEMALE\",\"meetType\":\"MALE\",\"birthday\":\"768873600000\",\"facebookId\":10210000000000001}}");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.checkBox).performClick();
        activity.findViewById(R.id.loginFacebook).performClick();
        TestApp.facebookSignIn(activity, null);

        TestApp.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.waitUntil(() -> {
            Intent next = shadowOf(activity).getNextStartedActivity();
            return next != null && next.getComponent() != null && Navigation.class.getName().equals(next.getComponent().getClassName());
        });
        // both pages are in the clubs' places and events, each event with its Facebook picture
        String bearer = "bearer " + new SettingsHelper(activity).getAccessToken();
        Map<String, String> events = new TreeMap<>();
        for (JsonElement place : JsonParser.parseString(get("/api/places/nearby?latitude=52.52&longitude=13.43&distance=3", bearer)).getAsJsonArray()) {
            for (JsonElement event : place.getAsJsonObject().getAsJsonArray("eventsUpcoming")) {
                events.put(event.getAsJsonObject().get("nameEvent").getAsString(), place.getAsJsonObject().get("name").getAsString());
            }
        }
        assertEquals("Hafenbar", events.get("Hafennacht"));
        assertEquals("Hafenbar", events.get("Hafenflohmarkt"));
        assertEquals("Kino am Dach", events.get("Dachkino"));
        for (int event = 1; event <= 3; event++) {
            get("/api/events/3021000000000000" + event + "/download-image", bearer);
        }
    }

    private static String get(String path, String bearer) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(ConstantURL.SERVER + path).openConnection();
        connection.setRequestProperty("Authorization", bearer);
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
