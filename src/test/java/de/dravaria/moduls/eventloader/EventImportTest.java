package de.dravaria.moduls.eventloader;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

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
        TestApp.call("POST", "/api/register", ConstantURL.TOKEN, "application/json", "{\"email\":\"mia.falk@example.org\","
                + "\"password\":\"secret1\",\"deviceUDID\":\"" + device + "\",\"userDetail\":{\"firstName\":\"Mia\",\"lastName\":\"Falk\","
                + "\"gender\":\"FEMALE\",\"meetType\":\"MALE\",\"birthday\":\"768873600000\",\"facebookId\":10210000000000001}}");
        MainActivity activity = TestApp.startWithFacebook(device, null);

        TestApp.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.waitUntil(() -> {
            Intent next = shadowOf(activity).getNextStartedActivity();
            return next != null && next.getComponent() != null && Navigation.class.getName().equals(next.getComponent().getClassName());
        });
        // both pages' events show in the clubs near their places, and each has its Facebook picture
        TestApp.setLocation(51.3315, 12.3590);
        Navigation navigation = Robolectric.buildActivity(Navigation.class).setup().get();
        navigation.findViewById(R.id.menu_clubs).performClick();
        TestApp.waitUntil(() -> TestApp.row(navigation.getWindow().getDecorView(), "Kino am Dach") != null);
        TestApp.row(navigation.getWindow().getDecorView(), "Kanalbar").findViewById(R.id.backgroundItemClub).performClick();
        TestApp.waitUntil(() -> TestApp.row(navigation.getWindow().getDecorView(), "Kanalflohmarkt") != null
                && TestApp.row(navigation.getWindow().getDecorView(), "Kanalnacht") != null);
        String bearer = "bearer " + new SettingsHelper(activity).getAccessToken();
        for (int event = 1; event <= 3; event++) {
            HttpURLConnection picture = (HttpURLConnection) new URL(ConstantURL.SERVER + "/api/events/3021000000000000" + event + "/download-image").openConnection();
            picture.setRequestProperty("Authorization", bearer);
            assertEquals(200, picture.getResponseCode());
        }
    }
}
