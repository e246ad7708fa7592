/*
 * Robolectric tests of what MainActivity shows first, and where it goes when an id is already
 * stored. Each test opens a fresh activity through open(), acts on its views or spans, and then
 * waits with TestApp.waitUntil, which runs the main looper, until the expected fragment, dialog or
 * loaded URL appears. The shown fragment is read from the content frame, and the legal dialog is
 * found by its "dialog" tag.
 */
package de.dravaria.activitys;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.dravaria.R;
import de.dravaria.TestApp;
import de.dravaria.moduls.aout.fragments.FragmentDialogWebView;
import de.dravaria.moduls.aout.fragments.LoginFragment;
import de.dravaria.moduls.aout.fragments.RegistrationFragment;
import de.dravaria.utils.SettingsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity open() throws Exception {
        TestApp.server();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // An always-true condition idles the main looper once, so work the activity posted during
        // setup has run before the test checks anything.
        TestApp.waitUntil(() -> true);
        return activity;
    }

    /**
     * Returns the fragment currently in content_frame, or null when nothing has been placed there
     * yet.
     */
    private Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void loggedOutShowsTheStartScreen() throws Exception {
        MainActivity activity = open();
        assertTrue(activity.findViewById(R.id.loginFacebook).isShown());
        assertTrue(activity.findViewById(R.id.skip).isShown());
        assertTrue(activity.findViewById(R.id.registration).isShown());
        Spanned links = (Spanned) ((TextView) activity.findViewById(R.id.textlink)).getText();
        // The legal text carries two clickable spans, and the next test treats the first one as
        // the terms link.
        assertEquals(2, links.getSpans(0, links.length(), ClickableSpan.class).length);
    }

    @Test
    public void legalLinksOpenTheWebPageOrTheLocalTextOffline() throws Exception {
        MainActivity activity = open();
        TextView textlink = activity.findViewById(R.id.textlink);
        Spanned links = (Spanned) textlink.getText();
        ClickableSpan terms = links.getSpans(0, links.length(), ClickableSpan.class)[0];
        terms.onClick(textlink);
        TestApp.waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        assertEquals(activity.getString(R.string.agb), loadedUrl(activity));

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app treat the device as offline, so the second click of
        // the same span loads the bundled local text instead of the web page.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        terms.onClick(textlink);
        TestApp.waitUntil(() -> activity.getString(R.string.terms_local).equals(loadedUrl(activity)));
    }

    /**
     * Call this only after the "dialog" fragment exists and has a view; otherwise the cast or the
     * view lookup fails.
     */
    private static String loadedUrl(MainActivity activity) {
        FragmentDialogWebView dialog = (FragmentDialogWebView) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        return shadowOf((WebView) dialog.getView().findViewById(R.id.webView)).getLastLoadedUrl();
    }

    @Test
    public void loginAndRegistrationShowTheirForms() throws Exception {
        MainActivity login = open();
        login.findViewById(R.id.skip).performClick();
        TestApp.waitUntil(() -> shown(login) instanceof LoginFragment);
        assertNotNull(login.findViewById(R.id.et_login));
        assertNotNull(login.findViewById(R.id.et_key));

        // A second activity is opened because the first one is already showing the login form.
        MainActivity registration = open();
        registration.findViewById(R.id.registration).performClick();
        TestApp.waitUntil(() -> shown(registration) instanceof RegistrationFragment);
        assertNotNull(registration.findViewById(R.id.et_vorname));
        assertNotNull(registration.findViewById(R.id.et_kennwort));
    }

    @Test
    public void aStoredUserOpensNavigation() throws Exception {
        // Only the user id is stored, with no tokens, and that is enough for MainActivity to go
        // straight to Navigation.
        new SettingsHelper(RuntimeEnvironment.getApplication()).setId("5874c46860b2bb74ef86fd01");
        MainActivity activity = open();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Navigation.class.getName(), next.getComponent().getClassName());
        // Building Navigation from the started intent checks that the screen it leads to also sets
        // up and has its container.
        assertNotNull(Robolectric.buildActivity(Navigation.class, next).setup().get().findViewById(R.id.container));
    }
}
