/*
 * Checks the settings screen against the test server, reading each change back from /api/users
 * and, where kept is used, also from the app's cached profile file. openSettings builds
 * Navigation, opens settings from the side menu and waits until the server's user is shown and the
 * progress dialog has closed. Several tests hold the server's Store monitor so that answers arrive
 * only after the taps made in between. Others cut the network with offline or first write a cached
 * profile with cache. settle allows a fixed second for late requests before a check.
 */
package de.dravaria.moduls.settings;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import de.dravaria.R;
import de.dravaria.TestApp;
import de.dravaria.activitys.MainActivity;
import de.dravaria.activitys.Navigation;
import de.dravaria.moduls.api.userInfo.model.ResponseUserInfo;
import de.dravaria.moduls.meet.model.MatchenRemovedUser;
import de.dravaria.moduls.services.TimeService;
import de.dravaria.utils.SaveJsonToFile;
import de.dravaria.utils.SettingsHelper;
import de.dravaria.utils.UserSharedPreferences;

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
        // Each tap flips the age box, so the server and the cache must show birthday false and
        // then true again.
        navigation.findViewById(R.id.show_age).performClick();
        TestApp.waitUntil(() -> kept(navigation, me, "userPrivacyBean", "false"));
        navigation.findViewById(R.id.show_age).performClick();
        TestApp.waitUntil(() -> kept(navigation, me, "userPrivacyBean", "true"));
        // Toggling the age must not reset the meetType changed before it.
        assertEquals("MALE", detail(me).get("meetType").getAsString());
    }

    @Test
    public void openingTheSettingsSendsNothing() throws Exception {
        String[] me = TestApp.signIn("Tom", "MALE", "FEMALE");
        cache(user(me)); // my profile as an earlier visit left it
        // The test takes an unchanged updatedOn as proof that opening the settings wrote nothing
        // to the server.
        long updated = user(me).get("updatedOn").getAsLong();
        openSettings();
        settle();
        assertEquals(updated, user(me).get("updatedOn").getAsLong());
    }

    @Test
    public void rowsTappedBeforeMyProfileHasLoadedDoNothing() throws Exception {
        String[] me = TestApp.signIn("Tom", "MALE", "FEMALE");
        Store store = TestApp.server().store();
        Navigation navigation;
        synchronized (store) { // the server answers after the taps; the user has closed the progress
            navigation = Robolectric.buildActivity(Navigation.class).setup().get();
            navigation.toggleMenu();
            navigation.findViewById(R.id.menu_settings).performClick();
            // Running the looper shows the progress dialog, so it can be cancelled before any data
            // is in.
            shadowOf(Looper.getMainLooper()).idle();
            ShadowDialog.getLatestDialog().cancel();
            // These taps come before the profile is loaded and must neither change it nor open
            // anything.
            navigation.findViewById(R.id.show_age).performClick();
            navigation.findViewById(R.id.mFacebookItem).performClick();
            navigation.findViewById(R.id.mInstagramItem).performClick();
        }
        // Once the lock is released, the loaded user shows FEMALE at position 1, and the server
        // still holds FEMALE.
        TestApp.waitUntil(() -> ((Spinner) navigation.findViewById(R.id.sp_meet)).getSelectedItemPosition() == 1);
        assertEquals("FEMALE", detail(me).get("meetType").getAsString());
    }

    @Test
    public void instagramIsUnlinkedOffline() throws Exception {
        String[] me = TestApp.signIn("Tom", "MALE", "FEMALE");
        JsonObject user = user(me);
        // The id is set both on the server and in the cache before going offline, so the screen
        // can show it without a network.
        user.getAsJsonObject("userDetail").addProperty("instagramId", "dravaria.tester");
        TestApp.call("PUT", "/api/users/" + me[0], me[1], "application/json", user.toString());
        cache(user);
        offline();
        Navigation navigation = Robolectric.buildActivity(Navigation.class).setup().get();
        navigation.toggleMenu();
        navigation.findViewById(R.id.menu_settings).performClick();
        TestApp.waitUntil(() -> navigation.findViewById(R.id.mInstagramItem) != null);
        navigation.findViewById(R.id.mInstagramItem).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After confirming, the row returns to the add-account text even though no request can
        // reach the server.
        TestApp.waitUntil(() -> ((TextView) navigation.findViewById(R.id.mAddInstagramm)).getText().toString()
                .equals(navigation.getString(R.string.add_instagramm_account)));
    }

    @Test
    public void theFakeGpsFlagIsStoredAndShownAgain() throws Exception {
        TestApp.signIn("Tom", "MALE", "FEMALE");
        Navigation navigation = openSettings();

        navigation.findViewById(R.id.check_mock).performClick();
        // The flag is stored at once and checked without waiting; reopening settings must then
        // show the other box, check_mock_location, ticked.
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
        // The first tap links the account and the row shows the linked name; the second tap asks
        // for confirmation, and the positive button unlinks, removing instagramId on the server.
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
        // agb opens the datenschutzerklarung string and agb2 the agb string, each as a URL loaded
        // into a dialog's web view.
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
        // The sent text must contain the user's id and end with the typed message; the assertion's
        // message shows the actual text on failure.
        assertTrue(sent, sent.contains(me[0]) && sent.endsWith("Die Karte lädt nicht"));
    }

    @Test
    public void blockedUsersAreListedSearchedAndUnblocked() throws Exception {
        String anna = TestApp.signIn("Anna", "FEMALE", "MALE")[0];
        String bea = TestApp.signIn("Bea", "FEMALE", "MALE")[0];
        String[] me = TestApp.signIn("Tom", "MALE", "FEMALE");
        RecyclerView list = blockList(me, anna, bea); // Tom has blocked both (blocking itself is Matchen's job)

        ((EditText) list.getRootView().findViewById(R.id.search)).setText("bea t");
        TestApp.waitUntil(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Unblocking the only shown row empties the filtered list, and the server keeps only the
        // other id.
        TestApp.waitUntil(() -> list.getAdapter().getItemCount() == 0);
        assertEquals("[\"" + anna + "\"]", user(me).get("blockedUsers").toString());
    }

    @Test
    public void aBlockedUserUnblockedDuringASearchIsGoneOnceItIsCleared() throws Exception {
        String anna = TestApp.signIn("Anna", "FEMALE", "MALE")[0];
        String bea = TestApp.signIn("Bea", "FEMALE", "MALE")[0];
        String[] me = TestApp.signIn("Tom", "MALE", "FEMALE");
        Store store = TestApp.server().store();
        RecyclerView list = blockList(me, anna, bea);
        synchronized (store) { // the server answers once the user searches
            // The server must end with only the first id, so the second row is the one unblocked
            // here, before the server has answered.
            list.getChildAt(1).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ((EditText) list.getRootView().findViewById(R.id.search)).setText("anna");
            // The filter for "anna" is applied while the unblock is still pending.
            TestApp.waitUntil(() -> list.getAdapter().getItemCount() == 1);
        }
        TestApp.waitUntil(() -> user(me).get("blockedUsers").toString().equals("[\"" + anna + "\"]"));
        settle();
        ((EditText) list.getRootView().findViewById(R.id.search)).setText("");
        TestApp.waitUntil(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
    }

    @Test
    public void aRefreshShowsAndKeepsThatNobodyIsBlockedAnyMore() throws Exception {
        String anna = TestApp.signIn("Anna", "FEMALE", "MALE")[0];
        String[] me = TestApp.signIn("Tom", "MALE", "FEMALE");
        RecyclerView list = blockList(me, anna);
        TestApp.call("DELETE", "/api/users/" + me[0] + "/unblock/" + anna, me[1], null, null); // on another device
        // SwipeRefreshLayout keeps its refresh listener private, so it is read by reflection and
        // called as a pull would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(list.getRootView().findViewById(R.id.swipe_refresh_layout))).onRefresh();
        // Both the shown list and the cached "BlockFriendsList" must be empty after the refresh.
        TestApp.waitUntil(() -> list.getChildCount() == 0
                && new UserSharedPreferences<ResponseUserInfo>().getList("BlockFriendsList", ResponseUserInfo.class).isEmpty());
    }

    @Test
    public void theBlockListOpenedOfflineWithoutACopyCanBeSearched() throws Exception {
        TestApp.signIn("Tom", "MALE", "FEMALE");
        Navigation navigation = openSettings();
        // Going offline after the settings are open leaves no block list to load and none cached.
        offline();
        navigation.findViewById(R.id.block_users_list).performClick();
        TestApp.waitUntil(() -> navigation.findViewById(R.id.search) != null);
        ((EditText) navigation.findViewById(R.id.search)).setText("a");
        ((EditText) navigation.findViewById(R.id.search)).setText("");
        // Typing and then clearing a search over the empty list must leave it empty without
        // failing.
        assertEquals(0, ((RecyclerView) navigation.findViewById(R.id.list_items)).getAdapter().getItemCount());
    }

    private static RecyclerView blockList(String[] me, String... blocked) throws Exception {
        Store store = TestApp.server().store();
        synchronized (store) {
            // The ids are added straight into the store's user record under its lock, without
            // going through the app.
            for (String id : blocked) store.user(me[0]).getAsJsonArray("blockedUsers").add(id);
        }
        Navigation navigation = openSettings();
        navigation.findViewById(R.id.block_users_list).performClick();
        // Returns only once the list has one row per blocked id.
        TestApp.waitUntil(() -> navigation.findViewById(R.id.list_items) != null
                && ((RecyclerView) navigation.findViewById(R.id.list_items)).getChildCount() == blocked.length);
        return navigation.findViewById(R.id.list_items);
    }

    private static void offline() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a null active network, the app's connectivity checks see no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }

    /** The app's copy of my profile. */
    private static void cache(JsonObject user) {
        // Written as the file the app reads its ResponseUserInfo from, so the screen starts from
        // this copy.
        new SaveJsonToFile<ResponseUserInfo>(RuntimeEnvironment.getApplication()).writeData(user.toString(), ResponseUserInfo.class);
    }

    private static void settle() throws Exception {
        // Polls through waitUntil until a second of wall-clock time has passed.
        long end = System.currentTimeMillis() + 1000;
        TestApp.waitUntil(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void logOutEndsTheSessionAndShowsTheStartScreen() throws Exception {
        String[] me = TestApp.signIn("Tom", "MALE", "FEMALE");
        Navigation navigation = openSettings();
        // This saved local record lets the test check that log out deletes every record of that
        // kind.
        new MatchenRemovedUser().save();
        // The server marks the signed-in user with status true before log out.
        TestApp.waitUntil(() -> detail(me).get("status").getAsBoolean());

        navigation.findViewById(R.id.log_out).performClick();
        // Log out starts MainActivity as a new task that clears the old one, stops TimeService,
        // empties the stored id, deletes the local records and sets the server status to false.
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
        // The side menu must be opened before its settings entry can be tapped.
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
        // If the cached file is missing, the check fails.
        String cached = new SaveJsonToFile<ResponseUserInfo>(navigation).getJson(ResponseUserInfo.class);
        // For userPrivacyBean the birthday flag is matched unquoted, e.g. "birthday":false; any
        // other field is matched as a quoted string, e.g. "meetType":"MALE".
        String expected = field.equals("userPrivacyBean") ? "\"birthday\":" + value : "\"" + field + "\":\"" + value + "\"";
        // Server and cache are both searched as serialized text, so a match also needs the key and
        // value written with no spaces between them.
        return detail(me).toString().contains(expected) && cached != null && cached.contains(expected);
    }

    private static String shownUrl(Navigation navigation) throws Exception {
        // The web view dialog is found by the tag "dialog"; its view is created later, so that is
        // awaited too.
        TestApp.waitUntil(() -> navigation.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        Fragment dialog = navigation.getSupportFragmentManager().findFragmentByTag("dialog");
        TestApp.waitUntil(() -> dialog.getView() != null);
        // Returns the last URL that the dialog's web view loaded.
        return shadowOf((WebView) dialog.getView().findViewById(R.id.webView)).getLastLoadedUrl();
    }
}
