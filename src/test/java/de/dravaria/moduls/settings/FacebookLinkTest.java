/*
 * Links and unlinks a Facebook account from the settings screen. Each step is checked twice, by
 * the row text and by the facebookId kept on the server. TestApp.facebookSignIn completes the
 * login that the row tap starts. A second tap asks for confirmation before unlinking.
 */
package de.dravaria.moduls.settings;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import de.dravaria.R;
import de.dravaria.TestApp;
import de.dravaria.activitys.Navigation;

@RunWith(RobolectricTestRunner.class)
public class FacebookLinkTest {

    @Test
    public void linkingAndUnlinkingFacebookInTheSettingsIsKeptOnTheServer() throws Exception {
        String[] me = TestApp.signIn("Paul", "MALE", "FEMALE");
        Navigation navigation = Robolectric.buildActivity(Navigation.class).setup().get();
        navigation.findViewById(R.id.menu_settings).performClick();
        TestApp.waitUntil(() -> navigation.findViewById(R.id.mFacebookItem) != null);
        TextView row = navigation.findViewById(R.id.mAddFaceBook);
        // While no account is linked, the row shows the add-account text.
        TestApp.waitUntil(() -> row.getText().toString().equals(navigation.getString(R.string.add_facebook_account)));

        navigation.findViewById(R.id.mFacebookItem).performClick();
        TestApp.facebookSignIn(navigation, null);
        TestApp.waitUntil(() -> row.getText().toString().equals("Mia Falk"));
        // The server's facebookId must equal the account that the test login returns.
        TestApp.waitUntil(() -> TestApp.call("GET", "/api/users/" + me[0], me[1], null, null)
                .getAsJsonObject("userDetail").get("facebookId").getAsLong() == 10210000000000001L);

        navigation.findViewById(R.id.mFacebookItem).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.waitUntil(() -> row.getText().toString().equals(navigation.getString(R.string.add_facebook_account)));
        TestApp.waitUntil(() -> TestApp.call("GET", "/api/users/" + me[0], me[1], null, null)
                .getAsJsonObject("userDetail").get("facebookId").getAsLong() == 0);
    }
}
