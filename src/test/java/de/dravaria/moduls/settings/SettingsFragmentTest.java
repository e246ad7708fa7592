package de.dravaria.moduls.settings;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import de.dravaria.R;
import de.dravaria.TestApp;
import de.dravaria.activitys.MainActivity;
import de.dravaria.activitys.Navigation;
import de.dravaria.moduls.api.userInfo.model.ResponseUserInfo;
import de.dravaria.moduls.meet.model.MatchenRemovedUser;
import de.dravaria.moduls.services.TimeService;
import de.dravaria.utils.SaveJsonToFile;
import de.dravaria.utils.SettingsHelper;

import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    @Test
    public void theGenderToMeetAndShowingMyAgeAreKeptOnTheServer() throws Exception {
        String[] me = TestApp.signIn("Tom", "MALE", "FEMALE");
        Navigation navigation = openSettings();

        ((Spinner) navigation.findViewById(R.id.sp_meet)).setSelection(0);
        TestApp.waitUntil(() -> kept(navigation, me, "meetType", "MALE"));
        // without privacy settings my age shows, and the box starts ticked: one tap hides it
        assertTrue(((android.widget.CheckBox) navigation.findViewById(R.id.check_show_age)).isChecked());
        navigation.findViewById(R.id.show_age).performClick();
        TestApp.waitUntil(() -> kept(navigation, me, "userPrivacyBean", "false"));
        navigation.findViewById(R.id.show_age).performClick();
        TestApp.waitUntil(() -> kept(navigation, me, "userPrivacyBean", "true"));
        assertEquals("MALE", detail(me).get("meetType").getAsString());
    }

    @Test
    public void theFakeGpsFlagIsStoredAndShownAgain() throws Exception {
        TestApp.signIn("Tom", "MALE", "FEMALE");
        Navigation navigation = openSettings();

        navigation.findViewById(R.id.check_mock).performClick();
        assertTrue(new SettingsHelper(navigation).isCheckFakeLocations());
        navigation.findViewById(R.id.menu_settings).performClick();
        TestApp.waitUntil(() -> ((CheckBox) navigation.findViewById(R.id.check_mock_location)).isChecked());
    }

    @Test
    public void instagramIsLinkedAndUnlinked() throws Exception {
        String[] me = TestApp.signIn("Tom", "MALE", "FEMALE");
        Navigation navigation = openSettings();
        TextView row = navigation.findViewById(R.id.mAddInstagramm);

        navigation.findViewById(R.id.mInstagramItem).performClick();
        TestApp.waitUntil(() -> detail(me).has("instagramId") && row.getText().toString().equals("dravaria.tester"));
        navigation.findViewById(R.id.mInstagramItem).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.waitUntil(() -> !detail(me).has("instagramId"));
        assertEquals(navigation.getString(R.string.add_instagramm_account), row.getText().toString());
    }

    @Test
    public void thePrivacyPolicyAndTheTermsOpenInAWebView() throws Exception {
        TestApp.signIn("Tom", "MALE", "FEMALE");
        Navigation navigation = openSettings();

        navigation.findViewById(R.id.agb).performClick();
        assertEquals(navigation.getString(R.string.datenschutzerklarung), shownUrl(navigation));
        navigation.findViewById(R.id.agb2).performClick();
        assertEquals(navigation.getString(R.string.agb), shownUrl(navigation));
    }

    @Test
    public void aMessageToSupportReachesTheServer() throws Exception {
        String[] me = TestApp.signIn("Tom", "MALE", "FEMALE");
        Navigation navigation = openSettings();

        navigation.findViewById(R.id.send_support).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.support_message)).setText("Die Karte lädt nicht");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.waitUntil(() -> user(me).has("supportMessages"));
        String sent = user(me).getAsJsonArray("supportMessages").get(0).getAsJsonObject().get("message").getAsString();
        assertTrue(sent, sent.contains(me[0]) && sent.endsWith("Die Karte lädt nicht"));
    }

    @Test
    public void blockedUsersAreListedSearchedAndUnblocked() throws Exception {
        String anna = TestApp.signIn("Anna", "FEMALE", "MALE")[0];
        String bea = TestApp.signIn("Bea", "FEMALE", "MALE")[0];
        String[] me = TestApp.signIn("Tom", "MALE", "FEMALE");
        Store store = TestApp.server().store();
        synchronized (store) { // Tom has blocked both (blocking itself is Matchen's job)
            store.user(me[0]).getAsJsonArray("blockedUsers").add(anna);
            store.user(me[0]).getAsJsonArray("blockedUsers").add(bea);
        }
        Navigation navigation = openSettings();
        navigation.findViewById(R.id.block_users_list).performClick();
        TestApp.waitUntil(() -> navigation.findViewById(R.id.list_items) != null
                && ((RecyclerView) navigation.findViewById(R.id.list_items)).getChildCount() == 2);
        RecyclerView list = navigation.findViewById(R.id.list_items);

        ((EditText) navigation.findViewById(R.id.search)).setText("bea t");
        TestApp.waitUntil(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.waitUntil(() -> list.getAdapter().getItemCount() == 0);
        assertEquals("[\"" + anna + "\"]", user(me).get("blockedUsers").toString());
    }

    @Test
    public void logOutEndsTheSessionAndShowsTheStartScreen() throws Exception {
        String[] me = TestApp.signIn("Tom", "MALE", "FEMALE");
        Navigation navigation = openSettings();
        new MatchenRemovedUser().save();
        TestApp.waitUntil(() -> detail(me).get("status").getAsBoolean());

        navigation.findViewById(R.id.log_out).performClick();
        Intent start = shadowOf(navigation).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), start.getComponent().getClassName());
        assertTrue((start.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals(TimeService.class.getName(), shadowOf(navigation).getNextStoppedService().getComponent().getClassName());
        assertEquals("", new SettingsHelper(navigation).getId());
        assertEquals(0, MatchenRemovedUser.count(MatchenRemovedUser.class));
        TestApp.waitUntil(() -> !detail(me).get("status").getAsBoolean());
    }

    /** Navigation with Settings opened from the side menu, once it shows the signed-in user (meetType FEMALE). */
    private static Navigation openSettings() throws Exception {
        Navigation navigation = Robolectric.buildActivity(Navigation.class).setup().get();
        navigation.toggleMenu();
        navigation.findViewById(R.id.menu_settings).performClick();
        // the user from the server is shown once the progress closes
        TestApp.waitUntil(() -> navigation.findViewById(R.id.sp_meet) != null
                && ((Spinner) navigation.findViewById(R.id.sp_meet)).getSelectedItemPosition() == 1
                && !ShadowDialog.getLatestDialog().isShowing());
        return navigation;
    }

    private static JsonObject user(String[] me) throws Exception {
        return TestApp.call("GET", "/api/users/" + me[0], me[1], null, null);
    }

    private static JsonObject detail(String[] me) throws Exception {
        return user(me).getAsJsonObject("userDetail");
    }

    /** The field has the value on the server and in the app's cached copy of the user. */
    private static boolean kept(Navigation navigation, String[] me, String field, String value) throws Exception {
        String cached = new SaveJsonToFile<ResponseUserInfo>(navigation).getJson(ResponseUserInfo.class);
        String expected = field.equals("userPrivacyBean") ? "\"birthday\":" + value : "\"" + field + "\":\"" + value + "\"";
        return detail(me).toString().contains(expected) && cached != null && cached.contains(expected);
    }

    private static String shownUrl(Navigation navigation) throws Exception {
        TestApp.waitUntil(() -> navigation.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        Fragment dialog = navigation.getSupportFragmentManager().findFragmentByTag("dialog");
        TestApp.waitUntil(() -> dialog.getView() != null);
        return shadowOf((WebView) dialog.getView().findViewById(R.id.webView)).getLastLoadedUrl();
    }
}
