/*
 * Exercises MainActivity's sign-up, login and password-reset screens against the test server
 * reached through TestApp. Small helpers open the activity, read the fragment in
 * R.id.content_frame, fill fields, walk through registration or login, and scan started activities
 * for Navigation. The tests combine these helpers and then check server state with TestApp.call.
 * Expiring the access token in the middle of a flow checks that the app refreshes it and carries
 * on. Addresses get random UUIDs so registrations do not clash, except where a clash is the point.
 */
package de.dravaria.moduls.aout;

import android.app.Activity;
import android.app.Dialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.UUID;

import de.dravaria.R;
import de.dravaria.TestApp;
import de.dravaria.activitys.MainActivity;
import de.dravaria.activitys.Navigation;
import de.dravaria.moduls.api.ConstantURL;
import de.dravaria.moduls.aout.fragments.ForgotPasswordFragment;
import de.dravaria.moduls.aout.fragments.LoginFragment;
import de.dravaria.moduls.aout.fragments.RegistrationFragmentNew;
import de.dravaria.moduls.aout.fragments.StartLoginFragment;
import de.dravaria.utils.BirthdayUtil;
import de.dravaria.utils.SettingsHelper;

import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignUpAndInTest {

    private MainActivity activity;

    private void open() throws Exception {
        // Called only for its effect before MainActivity is built; the returned server is dropped.
        TestApp.server();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Fragment shown() {
        // Returns whichever fragment fills content_frame at the moment, or null, so the waits can
        // test its type.
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * The same id serves as the start screen's button and as the form's submit. The first click
     * opens the form and the last one sends it. Typing must wait until the form's fields exist.
     */
    private void register(String email) throws Exception {
        activity.findViewById(R.id.registration).performClick();
        TestApp.waitUntil(() -> activity.findViewById(R.id.et_vorname) != null);
        type(R.id.et_vorname, "Anna");
        type(R.id.et_nachname, "Berg");
        type(R.id.et_email, email);
        type(R.id.et_kennwort, "secret1");
        activity.findViewById(R.id.registration).performClick();
    }

    private void login(String email, String password) throws Exception {
        // Skip leads from the start screen to LoginFragment, where the login fields are.
        activity.findViewById(R.id.skip).performClick();
        TestApp.waitUntil(() -> shown() instanceof LoginFragment);
        type(R.id.et_login, email);
        type(R.id.et_key, password);
        activity.findViewById(R.id.login).performClick();
    }

    /**
     * Each getNextStartedActivity call removes one recorded intent, so this drains the queue and
     * returns true if any intent targets Navigation. Intents checked here are gone for later
     * calls, and polling from waitUntil catches a start that lands between polls.
     */
    private boolean startedNavigation() {
        for (Intent next = shadowOf(activity).getNextStartedActivity(); next != null; next = shadowOf(activity).getNextStartedActivity()) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(Navigation.class.getName())) {
                return true;
            }
        }
        return false;
    }

    private static void tapDialogButton(int id) {
        // Uses whichever dialog was shown last, so callers first wait until the expected one is
        // up.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
    }

    @Test
    public void registeringCreatesTheAccountAndCompletesTheProfileRefreshingAnExpiredToken() throws Exception {
        open();
        String email = "anna-" + UUID.randomUUID() + "@example.org";
        register(email);
        // Registration counts as accepted once RegistrationFragmentNew is shown together with the
        // first choice dialog.
        TestApp.waitUntil(() -> shown() instanceof RegistrationFragmentNew && ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.left) != null);
        // Right here and left in the next dialog are the picks that leave gender FEMALE and
        // meetType MALE, which are asserted below.
        tapDialogButton(R.id.right);
        String expired = new SettingsHelper(activity).getAccessToken();
        // Expiring the token between the two dialogs makes the next request meet a stale token.
        // The assert after the birthday view appears checks that a new token was stored.
        TestApp.server().store().expireAccessToken(expired);
        TestApp.waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.message) != null
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText()
                .toString().equals(activity.getString(R.string.meet_search_gender)));
        tapDialogButton(R.id.left);
        TestApp.waitUntil(() -> activity.findViewById(R.id.birthday_view) != null);
        assertNotEquals(expired, new SettingsHelper(activity).getAccessToken());
        assertEquals("", ((TextView) activity.findViewById(R.id.tv_birthday)).getText().toString()); // no birthday yet

        activity.findViewById(R.id.birthday_view).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months count from zero, so 4 is the fifth month; age() takes the same numbering.
        date.updateDate(1995, 4, 17);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.waitUntil(() -> age(1995, 4, 17).equals(((TextView) activity.findViewById(R.id.tv_birthday)).getText().toString()));

        activity.findViewById(R.id.icon).performClick();
        // The first popup item starts an activity for a result. The reply hands back a file URI to
        // the PNG that photo() writes.
        TestApp.tapPopupItem(0);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
        TestApp.server().store().expireAccessToken(new SettingsHelper(activity).getAccessToken()); // the photo's upload refreshes it
        activity.findViewById(R.id.registration).performClick();
        TestApp.waitUntil(this::startedNavigation);

        SettingsHelper settings = new SettingsHelper(activity);
        String bearer = "bearer " + settings.getAccessToken();
        JsonObject user = TestApp.call("GET", "/api/oauth/user", bearer, null, null);
        JsonObject detail = user.getAsJsonObject("userDetail");
        assertEquals("FEMALE", detail.get("gender").getAsString());
        assertEquals("MALE", detail.get("meetType").getAsString());
        assertEquals(email, user.get("email").getAsString());
        assertEquals(user.get("id").getAsString(), settings.getId());
        // Fetches the uploaded photo with the refreshed token, showing that it reached the server.
        TestApp.call("GET", "/api/users/" + settings.getId() + "/profile-image", bearer, null, null);

        // After local settings are cleared, the same address is registered again and must be
        // refused with the wrong_register_email toast.
        settings.clearAll();
        open();
        register(email);
        TestApp.waitUntil(() -> activity.getString(R.string.wrong_register_email).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theKeyboardsDoneKeyRegistersAsTheButtonDoes() throws Exception {
        open();
        activity.findViewById(R.id.registration).performClick();
        TestApp.waitUntil(() -> activity.findViewById(R.id.et_vorname) != null);
        type(R.id.et_vorname, "Anna");
        type(R.id.et_nachname, "Berg");
        type(R.id.et_email, "anna");
        type(R.id.et_kennwort, "secret1");
        EditText password = activity.findViewById(R.id.et_kennwort);
        EditText email = activity.findViewById(R.id.et_email);
        // not before the terms are accepted, and with the fields checked
        password.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Before the terms checkbox is ticked, the Done key does nothing, so the bad address is
        // not flagged.
        assertNull(email.getError());
        activity.findViewById(R.id.checkBox).performClick();
        password.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Once the box is ticked, Done runs the field checks and flags the address "anna".
        assertNotNull(email.getError());

        type(R.id.et_email, "anna-" + UUID.randomUUID() + "@example.org");
        password.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // A valid address lets Done finish registration, shown by the next fragment appearing.
        TestApp.waitUntil(() -> shown() instanceof RegistrationFragmentNew);
    }

    /**
     * Counts whole years from the birth date to today, as the app's birthday field shows them:
     * current year minus birth year, one fewer while today is still before the birthday in the
     * year. For 1995, 4, 17 the count drops by one on month 4 day 16 but not on day 17.
     * Calendar.MONTH is zero-based, like the argument.
     */
    private String age(int year, int month, int day) {
        Calendar now = Calendar.getInstance();
        int years = now.get(Calendar.YEAR) - year;
        if (now.get(Calendar.MONTH) < month || now.get(Calendar.MONTH) == month && now.get(Calendar.DAY_OF_MONTH) < day) years--;
        return years + " " + activity.getString(R.string.y_o);
    }

    @Test
    public void completingAProfileShowsTheAgeOfItsBirthday() throws Exception {
        String email = "anna-" + UUID.randomUUID() + "@example.org";
        // The account is made through the API with a birthday already stored, so the field must
        // show the age as soon as the profile opens, without any picking.
        TestApp.call("POST", "/api/register", ConstantURL.TOKEN, "application/json", "{\"email\":\"" + email + "\",\"password\":\"secret1\","
                + "\"userDetail\":{\"birthday\":\"" + BirthdayUtil.getBirthdayTimeStamp(1995, 4, 17) + "\"}}");
        open();
        login(email, "secret1");
        TestApp.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.left) != null);
        tapDialogButton(R.id.right);
        TestApp.waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.message) != null
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText()
                .toString().equals(activity.getString(R.string.meet_search_gender)));
        tapDialogButton(R.id.left);
        TestApp.waitUntil(() -> activity.findViewById(R.id.tv_birthday) != null);
        assertEquals(age(1995, 4, 17), ((TextView) activity.findViewById(R.id.tv_birthday)).getText().toString());
    }

    private static File photo() throws Exception {
        // Writes a 20 by 20 PNG into the app cache, giving the picker result a real file to
        // upload; PNG ignores the quality argument.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void loginChecksTheFormAndThePassword() throws Exception {
        open();
        // The malformed address is flagged on its field right after the click, with no wait
        // needed.
        login("not-an-address", "demo1234");
        assertNotNull(((EditText) activity.findViewById(R.id.et_login)).getError());

        type(R.id.et_login, "demo@example.com");
        type(R.id.et_key, "wrong-password");
        activity.findViewById(R.id.login).performClick();
        TestApp.waitUntil(() -> activity.getString(R.string.wrong_login).equals(ShadowToast.getTextOfLatestToast()));

        type(R.id.et_key, "demo1234");
        activity.findViewById(R.id.login).performClick();
        TestApp.waitUntil(this::startedNavigation);
        assertTrue(new SettingsHelper(activity).isLogin());
    }

    @Test
    public void registeringFromLoginOnABusyDeviceShowsTheDialog() throws Exception {
        String device = "device-" + UUID.randomUUID();
        // Gives the emulated device the same ANDROID_ID that the owner account registers with
        // below, so the device shows up as taken.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, device);
        TestApp.call("POST", "/api/register", ConstantURL.TOKEN, "application/json",
                "{\"email\":\"owner-" + device + "@example.org\",\"password\":\"secret1\",\"deviceUDID\":\"" + device + "\"}");
        open();
        activity.findViewById(R.id.skip).performClick();
        TestApp.waitUntil(() -> shown() instanceof LoginFragment);
        // Here registration is reached from the login screen, and the busy dialog must appear on
        // that path too.
        activity.findViewById(R.id.registration).performClick();
        TestApp.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null);
        assertEquals(activity.getString(R.string.dialog_device_busy),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void forgottenPasswordIsResetForKnownAddressesOnly() throws Exception {
        open();
        activity.findViewById(R.id.skip).performClick();
        TestApp.waitUntil(() -> shown() instanceof LoginFragment);
        activity.findViewById(R.id.forGodPaswood).performClick();
        TestApp.waitUntil(() -> shown() instanceof ForgotPasswordFragment);
        type(R.id.et_email, "demo@example.com");
        activity.findViewById(R.id.sended).performClick();
        TestApp.waitUntil(() -> activity.getString(R.string.forgot_pass_success).equals(ShadowToast.getTextOfLatestToast()));
        type(R.id.et_email, "nobody@example.org");
        activity.findViewById(R.id.sended).performClick();
        TestApp.waitUntil(() -> activity.getString(R.string.forgot_pass_error).equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Brings the activity to ForgotPasswordFragment through the login screen, waiting for each
     * fragment before the next click.
     */
    private void openForgotPassword() throws Exception {
        open();
        activity.findViewById(R.id.skip).performClick();
        TestApp.waitUntil(() -> shown() instanceof LoginFragment);
        activity.findViewById(R.id.forGodPaswood).performClick();
        TestApp.waitUntil(() -> shown() instanceof ForgotPasswordFragment);
    }

    @Test
    public void aPasswordIsResetForAnAddressWithAPlus() throws Exception {
        // A plus sign in the address must come through the reset request intact, so that the
        // registered account is found and the success toast appears.
        String email = "anna+" + UUID.randomUUID() + "@example.org";
        TestApp.call("POST", "/api/register", ConstantURL.TOKEN, "application/json", "{\"email\":\"" + email + "\",\"password\":\"secret1\"}");
        openForgotPassword();
        type(R.id.et_email, email);
        activity.findViewById(R.id.sended).performClick();
        TestApp.waitUntil(() -> activity.getString(R.string.forgot_pass_success).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aResetAnsweredAfterGoingBackShowsNothing() throws Exception {
        openForgotPassword();
        type(R.id.et_email, "demo@example.com");
        Store store = TestApp.server().store();
        synchronized (store) { // the server answers once the user has gone back
            activity.findViewById(R.id.sended).performClick();
            activity.findViewById(R.id.bt_back).performClick();
            // Draining the main looper while the lock is held runs the back navigation, and
            // anything the send click posted, before the reply can come.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Waits a full second of wall time after the lock is released, so a late reply has its
        // chance. Then the start screen must still be shown and no toast may have appeared.
        long answered = System.currentTimeMillis() + 1000;
        TestApp.waitUntil(() -> System.currentTimeMillis() > answered);
        assertTrue(shown() instanceof StartLoginFragment);
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
