/*
 * Robolectric tests drive the Navigation activity's MegaMeet screen against the TestApp server,
 * with the app acting as Tom. Setup signs in three users and has Sara send Tom a MegaMeet. Each
 * test then opens the screen through openMegaMeets, taps accept, reject or a menu entry, and
 * checks two things: the fragment left in the container, and Tom's user record read back through
 * me(). The last test runs the other way round. Tom sends a MegaMeet, Sara accepts it on the
 * server, and the accept reaches the app as a push that is stored as a MegaMeetAcceptModel row.
 */
package de.dravaria.moduls.meet;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import de.dravaria.R;
import de.dravaria.TestApp;
import de.dravaria.activitys.Navigation;
import de.dravaria.moduls.meet.newScreens.MegaMeetAcceptModel;
import de.dravaria.moduls.profil.MyProfileFragment;
import de.dravaria.moduls.profil.UserProfileFragment;
import de.dravaria.utils.SettingsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MegaMeetFragmentTest {
    /**
     * Each array comes from TestApp.signIn and holds the user id at index 0 and the Authorization
     * value at index 1. Sara and Lisa are senders and Tom is the receiver.
     */
    private String[] mSara;
    private String[] mLisa;
    private String[] mMe;

    /** Sara sent me a MegaMeet; Lisa may send one too. */
    @Before
    public void aMegaMeetFromSara() throws Exception {
        mSara = TestApp.signIn("Sara", "FEMALE", "MALE");
        mLisa = TestApp.signIn("Lisa", "FEMALE", "MALE");
        mMe = TestApp.signIn("Tom", "MALE", "FEMALE");
        // Sara's MegaMeet is sent here so that every test starts with it waiting. Its text "Hi
        // Tom" is what openMegaMeets waits for.
        sendMegaMeet(mSara, "Hi Tom");
    }

    private void sendMegaMeet(String[] sender, String message) throws Exception {
        // The sender's stored megaMeet property is set to 1 before the POST is sent.
        TestApp.server().store().user(sender[0]).addProperty("megaMeet", 1);
        // The body names Tom as receiver and carries the message as data. The message is joined
        // into the JSON text without escaping, so it must not contain quotes or backslashes.
        TestApp.call("POST", "/api/users/" + sender[0] + "/mega-meet", sender[1], "application/json",
                "{\"receiver\":\"" + mMe[0] + "\",\"data\":\"" + message + "\"}");
    }

    private Navigation openMegaMeets() throws Exception {
        // A fresh activity is built each time. The wait also needs the description view to exist,
        // because the card is laid out only after the server answers. Waiting for "Hi Tom" makes
        // Sara's card the one on top, even when Lisa has also sent a MegaMeet.
        Navigation navigation = Robolectric.buildActivity(Navigation.class).setup().get();
        navigation.findViewById(R.id.menu_mega_meets).performClick();
        TestApp.waitUntil(() -> navigation.findViewById(R.id.user_description) != null
                && text(navigation, R.id.user_description).equals("Hi Tom"));
        return navigation;
    }

    private static String text(Navigation navigation, int id) {
        return ((TextView) navigation.findViewById(id)).getText().toString();
    }

    /**
     * Returns the fragment currently in the container view, which the tests compare against the
     * screen class they expect.
     */
    private static Fragment shown(Navigation navigation) {
        return navigation.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Tom's user record, read with his token. The friends, blockedUsers and receivedMegaMeets
     * arrays are checked on it.
     */
    private JsonObject me() throws Exception {
        return TestApp.call("GET", "/api/oauth/user", mMe[1], null, null);
    }

    @Test
    public void anAcceptedMegaMeetMakesAMatchAndOpensTheSendersProfile() throws Exception {
        Navigation navigation = openMegaMeets();
        assertEquals("Sara", text(navigation, R.id.tv_nick));

        // Accepting must open UserProfileFragment and leave Sara as Tom's only friend. The check
        // compares the array's text, so any extra entry makes it fail.
        navigation.findViewById(R.id.mega_meet).performClick();
        TestApp.waitUntil(() -> shown(navigation) instanceof UserProfileFragment);
        assertEquals("[\"" + mSara[0] + "\"]", me().get("friends").toString());
    }

    @Test
    public void anAcceptSentWithAnExpiredTokenStillOpensTheSendersProfile() throws Exception {
        Navigation navigation = openMegaMeets();
        // The access token the app holds is expired on the server just before the tap, so the
        // accept request starts with a stale token. The test passes only if the profile still
        // opens.
        TestApp.server().store().expireAccessToken(new SettingsHelper(navigation).getAccessToken());

        navigation.findViewById(R.id.mega_meet).performClick();
        TestApp.waitUntil(() -> shown(navigation) instanceof UserProfileFragment);
    }

    @Test
    public void aRejectedMegaMeetGoesAndAReportedSenderIsBlocked() throws Exception {
        // Lisa's MegaMeet is queued behind Sara's. Rejecting Sara's with choice 0 must bring up
        // Lisa's card, with "Hello".
        sendMegaMeet(mLisa, "Hello");
        Navigation navigation = openMegaMeets();
        rejectDialog(navigation, 0);
        TestApp.waitUntil(() -> text(navigation, R.id.user_description).equals("Hello"));

        // Choice 2 on Lisa's card opens a report dialog, and the report text "Spam" is confirmed
        // in it.
        rejectDialog(navigation, 2);
        AlertDialog report = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) report.findViewById(R.id.support_message)).setText("Spam");
        report.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Both conditions must hold: Lisa is the only blocked user, and the text "<Lisa's id>
        // Message: Spam" appears somewhere in Tom's record. After that, no received MegaMeets may
        // remain.
        TestApp.waitUntil(() -> me().get("blockedUsers").toString().equals("[\"" + mLisa[0] + "\"]")
                && me().toString().contains(mLisa[0] + " Message: Spam"));
        assertEquals("[]", me().get("receivedMegaMeets").toString());
    }

    @Test
    public void theMegaMeetPagesGoWithTheScreen() throws Exception {
        Navigation navigation = openMegaMeets();
        // Switching to the profile must release the MegaMeet pages, so no MegaMeetFragment may be
        // left anywhere in the activity's fragment manager.
        navigation.findViewById(R.id.menu_profile).performClick();
        TestApp.waitUntil(() -> shown(navigation) instanceof MyProfileFragment);
        for (Fragment fragment : navigation.getSupportFragmentManager().getFragments()) {
            assertFalse(fragment instanceof MegaMeetFragment);
        }
    }

    /** "No thanks" opens the choice of reject, block, or block and report. */
    private static void rejectDialog(Navigation navigation, int choice) {
        // Taps the delete view, then clicks the list item at index choice in the latest dialog.
        // The tests use 0 to reject and 2 to block and report.
        navigation.findViewById(R.id.delete).performClick();
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(choice);
    }

    @Test
    public void aUserWhoAcceptedMyMegaMeetHasACardThatOpensTheirProfile() throws Exception {
        Navigation navigation = Robolectric.buildActivity(Navigation.class).setup().get();
        JsonObject registered = JsonParser.parseString("{\"type\":\"registered\"}").getAsJsonObject();
        // Retries pushing a "registered" message to Tom until the store accepts it, so the accept
        // push sent later has somewhere to go.
        TestApp.waitUntil(() -> TestApp.server().store().push(mMe[0], registered));
        TestApp.server().store().user(mMe[0]).addProperty("megaMeet", 1);
        TestApp.call("POST", "/api/users/" + mMe[0] + "/mega-meet", mMe[1], "application/json",
                "{\"receiver\":\"" + mSara[0] + "\",\"data\":\"Hi Sara\"}");
        // Sara accepts Tom's MegaMeet directly on the server, without going through the app.
        TestApp.call("POST", "/api/users/" + mSara[0] + "/accept-mega-meet/" + mMe[0], mSara[1], null, null);
        // Each poll delivers pending pushes first. The wait ends only when exactly one accept row
        // is stored.
        TestApp.waitUntil(() -> {
            TestApp.deliverPushes();
            return MegaMeetAcceptModel.count(MegaMeetAcceptModel.class) == 1;
        });

        navigation.findViewById(R.id.menu_mega_meets).performClick();
        // The card for an accepted MegaMeet shows a login view. Tapping it must open Sara's
        // profile and delete the stored row, which leaves the count at 0.
        TestApp.waitUntil(() -> navigation.findViewById(R.id.login) != null);
        navigation.findViewById(R.id.login).performClick();
        TestApp.waitUntil(() -> shown(navigation) instanceof UserProfileFragment);
        assertEquals(0, MegaMeetAcceptModel.count(MegaMeetAcceptModel.class));
    }
}
