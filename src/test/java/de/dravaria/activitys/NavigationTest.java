/*
 * Signs a user in, starts Navigation and checks that the side menu swaps the fragment in
 * R.id.container. The profile fragment comes first, opening the live event turns menu sliding off,
 * and moving on to chats turns sliding back on. Each switch is awaited with TestApp.waitUntil,
 * since the new fragment appears only after the click returns.
 */
package de.dravaria.activitys;

import android.support.v4.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import de.dravaria.R;
import de.dravaria.TestApp;
import de.dravaria.moduls.chats.FragmentChat;
import de.dravaria.moduls.events.LiveEventFragment;
import de.dravaria.moduls.profil.MyProfileFragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    @Test
    public void theMenuOpensScreensAndTheLiveEventLocksIt() throws Exception {
        TestApp.signIn("Nina", "FEMALE", "MALE");
        Navigation navigation = Robolectric.buildActivity(Navigation.class).setup().get();
        TestApp.waitUntil(() -> shown(navigation) instanceof MyProfileFragment);

        navigation.toggleMenu();
        assertTrue(navigation.getMenu().isMenuShowing());
        navigation.findViewById(R.id.menu_live_event).performClick();
        TestApp.waitUntil(() -> shown(navigation) instanceof LiveEventFragment);
        assertFalse(navigation.getMenu().isSlidingEnabled());

        navigation.findViewById(R.id.menu_chats).performClick();
        TestApp.waitUntil(() -> shown(navigation) instanceof FragmentChat);
        assertTrue(navigation.getMenu().isSlidingEnabled());
    }

    /**
     * Reads whatever fragment fills the container at this moment, so each wait above polls the
     * live state rather than a kept reference.
     */
    private static Fragment shown(Navigation navigation) {
        return navigation.getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
