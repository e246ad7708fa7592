/*
 * Drives sign-up through Facebook via TestApp.startWithFacebook and then checks what the server
 * holds: the profile fields, the Facebook id and the copied photo. The first test then finishes
 * the profile with a birthday and reaches Navigation. Two further cases cover an address already
 * registered without Facebook, which ends in an error toast with the progress dialog closed, and a
 * device id owned by another account, which brings up the busy dialog. Each test uses its own
 * random device id so accounts from other tests do not collide.
 */
package de.dravaria.moduls.aout;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

import de.dravaria.R;
import de.dravaria.TestApp;
import de.dravaria.activitys.MainActivity;
import de.dravaria.activitys.Navigation;
import de.dravaria.moduls.api.ConstantURL;
import de.dravaria.moduls.aout.fragments.RegistrationFragmentNew;
import de.dravaria.utils.SettingsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FacebookSignInTest {

    private MainActivity activity;

    /**
     * Polls until the newest dialog is showing and contains the given view, then returns it.
     * Checking for the view tells apart dialogs that replace one another, such as the two choice
     * dialogs.
     */
    private static Dialog dialogWith(int id) throws Exception {
        TestApp.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void signingUpTakesTheFacebookProfileAndPhotoOver() throws Exception {
        activity = TestApp.startWithFacebook("device-" + UUID.randomUUID(), "jonas.brandt@example.org");
        TestApp.waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof RegistrationFragmentNew);
        dialogWith(R.id.left).findViewById(R.id.left).performClick();
        // The second choice dialog is recognised by its meet_search_gender message; its right
        // button completes the choice.
        TestApp.waitUntil(() -> ((TextView) dialogWith(R.id.message).findViewById(R.id.message)).getText()
                .toString().equals(activity.getString(R.string.meet_search_gender)));
        ShadowDialog.getLatestDialog().findViewById(R.id.right).performClick();

        SettingsHelper settings = new SettingsHelper(activity);
        String bearer = "bearer " + settings.getAccessToken();
        // Reads the account back with the stored token, so the asserts check what the server saved
        // rather than what the app shows.
        JsonObject user = TestApp.call("GET", "/api/oauth/user", bearer, null, null);
        assertEquals("jonas.brandt@example.org", user.get("email").getAsString());
        assertEquals("Brandt", user.getAsJsonObject("userDetail").get("lastName").getAsString());
        assertEquals(10210000000000002L, user.getAsJsonObject("userDetail").get("facebookId").getAsLong());
        int colour = TestApp.imageColour("/api/users/" + user.get("id").getAsString() + "/profile-image", bearer);
        // Compares blue, green and red in turn, because shifts 0, 8 and 16 pick the low, middle
        // and high byte. For shift 8 the expected byte is 0x4070c0 >> 8 & 0xff = 0x70, and the
        // byte read back may differ from it by up to 12.
        for (int shift = 0; shift < 24; shift += 8) {
            // the Facebook picture's colour, give or take the JPEG upload's loss
            assertEquals(0x4070c0 >> shift & 0xff, colour >> shift & 0xff, 12);
        }

        TestApp.waitUntil(() -> activity.findViewById(R.id.birthday_view) != null);
        activity.findViewById(R.id.birthday_view).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog counts months from zero, so 10 is the eleventh month.
        date.updateDate(1991, 10, 2);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.server().store().expireAccessToken(settings.getAccessToken()); // sending the profile refreshes it
        activity.findViewById(R.id.registration).performClick();
        ((AlertDialog) dialogWith(android.R.id.button2)).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Finishing is confirmed by an intent for Navigation rather than by a view, because the
        // next activity is only recorded by the shadow.
        TestApp.waitUntil(() -> {
            Intent next = shadowOf(activity).getNextStartedActivity();
            return next != null && next.getComponent() != null && Navigation.class.getName().equals(next.getComponent().getClassName());
        });
    }

    @Test
    public void signingUpWithTheAddressOfAnAccountWithoutFacebookEndsTheProgress() throws Exception {
        // A password account with the same address is made first, so the Facebook sign-up meets an
        // existing account with no Facebook link.
        TestApp.call("POST", "/api/register", ConstantURL.TOKEN, "application/json", "{\"email\":\"lea.roth@example.org\",\"password\":\"secret1\"}");
        activity = TestApp.startWithFacebook("device-" + UUID.randomUUID(), "lea.roth@example.org");
        TestApp.waitUntil(() -> "Server internal error!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aDeviceOfAnotherAccountShowsTheBusyDialog() throws Exception {
        String device = "device-" + UUID.randomUUID();
        // The owner account claims this device id, so the Facebook start below with the same id
        // runs into it.
        TestApp.call("POST", "/api/register", ConstantURL.TOKEN, "application/json",
                "{\"email\":\"owner-" + device + "@example.org\",\"password\":\"secret1\",\"deviceUDID\":\"" + device + "\"}");
        activity = TestApp.startWithFacebook(device, null);
        assertEquals(activity.getString(R.string.dialog_device_busy),
                ((TextView) dialogWith(android.R.id.message).findViewById(android.R.id.message)).getText().toString());
    }
}
