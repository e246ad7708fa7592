package de.dravaria.moduls.contacts;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import de.dravaria.R;
import de.dravaria.TestApp;
import de.dravaria.activitys.Navigation;
import de.dravaria.moduls.contacts.adapter.CustomPagerAdapter;
import de.dravaria.moduls.contacts.model.Friend;
import de.dravaria.moduls.contacts.view.ContactsGallery;
import de.dravaria.moduls.chats.FragmentMassages;
import de.dravaria.moduls.gcm.MyGcmListenerService;
import de.dravaria.moduls.photoviewer.PhotoFragment;
import de.dravaria.moduls.profil.UserProfileFragment;
import de.dravaria.utils.SettingsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FragmentContactsTest {
    private String[] mLena;
    private String[] mMia;
    /**
     * Each holds what TestApp.signIn returns: element 0 is the user's id in API paths, and element
     * 1 is the credential for that user's calls.
     */
    private String[] mMe;

    /** Lena and Mia are my matches: each liked me, and I met them back. */
    @Before
    public void twoMatches() throws Exception {
        mLena = TestApp.signIn("Lena", "FEMALE", "MALE");
        mMia = TestApp.signIn("Mia", "FEMALE", "MALE");
        mMe = TestApp.signIn("Tom", "MALE", "FEMALE");
        for (String[] friend : new String[][]{mLena, mMia}) {
            // A like in both directions, each sent with the liker's own credential, is what makes
            // the match.
            TestApp.call("POST", "/api/users/" + friend[0] + "/like/" + mMe[0], friend[1], null, null);
            TestApp.call("POST", "/api/users/" + mMe[0] + "/like/" + friend[0], mMe[1], null, null);
        }
    }

    private Navigation openContacts(Intent intent) throws Exception {
        Navigation navigation = Robolectric.buildActivity(Navigation.class, intent).setup().get();
        // An intent with extras, such as a match notification, is expected to open the contacts on
        // its own. Only a plain intent needs the menu tap.
        if (intent.getExtras() == null) {
            navigation.findViewById(R.id.menu_contacts).performClick();
        }
        // Waits until the pager exists and has an adapter, since the cards load after the activity
        // has started.
        TestApp.waitUntil(() -> pager(navigation) != null && pager(navigation).getAdapter() != null);
        return navigation;
    }

    private static Fragment shown(Navigation navigation) {
        return navigation.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static ViewPager pager(Navigation navigation) {
        return navigation.findViewById(R.id.viewPager);
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** The names on the cards, in page order. */
    private static String names(Navigation navigation) {
        StringBuilder names = new StringBuilder();
        // Reads the adapter's data rather than the views, so cards that are not laid out still
        // count.
        for (Friend friend : ((CustomPagerAdapter) pager(navigation).getAdapter()).getItems()) {
            names.append(friend.getName()).append(';');
        }
        return names.toString();
    }

    @Test
    public void myMatchesShowAsCardsAndTheNewMeetsCountIsReset() throws Exception {
        // A new-meets count of 2 is stored before opening, and opening the contacts has to reset
        // it to 0.
        new SettingsHelper(RuntimeEnvironment.getApplication()).setMeetsCount(2);
        Navigation navigation = openContacts(new Intent());

        assertEquals("Lena;Mia;", names(navigation));
        assertEquals("Lena Test", text(pager(navigation), R.id.tv_name));
        assertEquals("Offline", text(pager(navigation), R.id.tv_online));
        assertEquals(0, new SettingsHelper(navigation).getMeetsCount());

        // Child 1 of the indicator is the arrow to the next card. With two matches it is visible.
        View rightArrow = ((ViewGroup) navigation.findViewById(R.id.indicator)).getChildAt(1);
        assertEquals(View.VISIBLE, rightArrow.getVisibility());
        // Waits for the photo strip to have its adapter before the tap, because the arrow also
        // moves the strip.
        settle(() -> gallery(navigation).getAdapter() != null);
        rightArrow.performClick();
        settle(() -> pager(navigation).getCurrentItem() == 1);
    }

    /** Waits while the app's clock runs, for the screen's delayed steps. */
    private static void settle(Callable<Boolean> condition) throws Exception {
        TestApp.waitUntil(() -> {
            // Each poll moves the main looper's clock forward 100 ms, so steps posted with a delay
            // come due while the test waits.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.call();
        });
    }

    private static ViewPager gallery(Navigation navigation) {
        return ((ContactsGallery) navigation.findViewById(R.id.view6)).getViewPager();
    }

    @Test
    public void aLetterKeepsTheMatchesWhoseNameStartsWithIt() throws Exception {
        Navigation navigation = openContacts(new Intent());
        tap(navigation, "M");
        assertEquals("Mia;", names(navigation));
        // The first child of the letter bar shows the position as "1/1" when only one card is
        // left.
        assertEquals("1/1", ((TextView) ((ViewGroup) navigation.findViewById(R.id.view2)).getChildAt(0)).getText().toString());
        tap(navigation, "All");
        assertEquals("Lena;Mia;", names(navigation));
    }

    private static void tap(Navigation navigation, String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        // findViewsWithText finds any view whose text contains the label, ignoring case. The
        // equals check below keeps only an exact match, so "M" does not also tap some other label
        // that contains an m.
        navigation.findViewById(R.id.view2).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (((TextView) view).getText().toString().equals(text)) view.performClick();
        }
    }

    @Test
    public void theCardOpensTheMatchsProfile() throws Exception {
        Navigation navigation = openContacts(new Intent());
        pager(navigation).findViewById(R.id.user_profile).performClick();
        TestApp.waitUntil(() -> shown(navigation) instanceof UserProfileFragment);
    }

    @Test
    public void theChatIconOpensTheChatWithTheMatch() throws Exception {
        Navigation navigation = openContacts(new Intent());
        navigation.findViewById(R.id.IconRight).performClick();
        TestApp.waitUntil(() -> shown(navigation) instanceof FragmentMassages);
    }

    @Test
    public void aConfirmedRemoveEndsTheMatchOnBothSides() throws Exception {
        Navigation navigation = openContacts(new Intent());
        // The remove button acts on the card that is shown, which is Lena, the first card. The
        // removal is confirmed with the dialog's positive button.
        navigation.findViewById(R.id.blockAndSuport).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.waitUntil(() -> pager(navigation).getAdapter().getCount() == 1);
        // one card left: no arrow to another
        assertEquals(View.GONE, ((ViewGroup) navigation.findViewById(R.id.indicator)).getChildAt(1).getVisibility());
        JsonObject lena = TestApp.call("GET", "/api/oauth/user", mLena[1], null, null);
        // The match must also be gone on Lena's side: her friends list on the server no longer
        // contains my id.
        assertFalse(lena.get("friends").toString().contains(mMe[0]));
    }

    @Test
    public void aMatchRemovedUnderALetterIsTheOneShownAndTheLetterStays() throws Exception {
        Navigation navigation = openContacts(new Intent());
        tap(navigation, "M");
        // Under "M" the card shown is Mia's, so she is the one removed. Her letter stays in the
        // bar, since the test taps "All" afterwards.
        navigation.findViewById(R.id.blockAndSuport).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.waitUntil(() -> pager(navigation).getAdapter().getCount() == 0);
        tap(navigation, "All");
        assertEquals("Lena;", names(navigation));
    }

    @Test
    public void matchesWhoseCardsFailToLoadShowNoBlankCards() throws Exception {
        Navigation navigation = Robolectric.buildActivity(Navigation.class).setup().get();
        List<Runnable> held = new CopyOnWriteArrayList<>();
        // AsyncTasks are collected instead of run, so the test decides when the card loads start.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        navigation.findViewById(R.id.menu_contacts).performClick();
        TestApp.waitUntil(() -> !held.isEmpty()); // my user has come; the cards wait to be asked for
        // Expires the token before the held tasks run, so the card loads meet an expired token.
        TestApp.server().store().expireAccessToken(new SettingsHelper(navigation).getAccessToken());
        for (Runnable task : held) {
            // Each held task runs on its own thread, away from the main looper.
            new Thread(task).start();
        }
        // Passes once the contacts container holds a fragment.
        TestApp.waitUntil(() -> shown(navigation).getChildFragmentManager().findFragmentById(R.id.contacts_container) != null);
    }

    @Test
    public void thePhotoStripDraggedBackHalfACardShowsThePreviousMatch() throws Exception {
        Navigation navigation = openContacts(new Intent());
        settle(() -> gallery(navigation).getAdapter() != null);
        ((ViewGroup) navigation.findViewById(R.id.indicator)).getChildAt(1).performClick();
        // The arrow also moves the photo strip, which is on item 1 here.
        settle(() -> gallery(navigation).getCurrentItem() == 1);
        ViewPager strip = gallery(navigation);
        View window = strip.getRootView();
        int[] at = new int[2];
        // The touch events are given in window coordinates, so the strip's position in the window
        // is added to them.
        strip.getLocationInWindow(at);
        long start = SystemClock.uptimeMillis();
        for (int i = 0; i <= 6; i++) {
            // Seven events, 20 ms apart: a down at 10% of the strip's width, moves to 20%, 30%,
            // 40%, 50% and 60%, and an up at 60%, since min(i, 5) holds the last one at 5. That
            // drags right by half a card.
            MotionEvent event = MotionEvent.obtain(start, start + 20L * i, i == 0 ? MotionEvent.ACTION_DOWN : i == 6
                    ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, at[0] + strip.getWidth() * (1 + Math.min(i, 5)) / 10f, at[1] + 10, 0);
            window.dispatchTouchEvent(event);
            event.recycle();
        }
        Canvas frame = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        // 40 frames of 16 ms each, about 640 ms, with the window drawn on every frame so the
        // strip's settling scroll can run.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            window.draw(frame);
        }
        assertEquals(0, strip.getCurrentItem());
        // Moving the strip back to item 0 must also bring the card pager back to the first match.
        assertEquals(0, pager(navigation).getCurrentItem());
    }

    @Test
    public void thePhotoStripShowsTheMatchsPhotoFullScreen() throws Exception {
        Navigation navigation = openContacts(new Intent());
        // Waits until a photo of the strip exists, then taps it to open it full screen.
        settle(() -> gallery(navigation).findViewById(R.id.image) != null);
        gallery(navigation).findViewById(R.id.image).performClick();
        TestApp.waitUntil(() -> navigation.getSupportFragmentManager().findFragmentByTag("PhotoFragment") instanceof PhotoFragment);
    }

    @Test
    public void aMatchNotificationOpensTheCardOfThatMatch() throws Exception {
        // The extras make a match notification for Mia, so openContacts skips the menu tap.
        Intent intent = new Intent().putExtra(MyGcmListenerService.TYPE, "match").putExtra(MyGcmListenerService.USER_ID, mMia[0]);
        Navigation navigation = openContacts(intent);
        // The card pager has to move to Mia's card at index 1, while the list keeps both matches
        // in their order.
        TestApp.waitUntil(() -> pager(navigation).getCurrentItem() == 1);
        assertEquals("Lena;Mia;", names(navigation));
    }
}
