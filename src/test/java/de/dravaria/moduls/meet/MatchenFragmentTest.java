/*
 * Tests the Matchen fragment, which shows a live event's checked-in singles in a ViewPager backed
 * by SliderAdapter and offers meet, delete, report, photo-like and mega-meet actions. Before each
 * test mAnna is signed in and checked in at the seeded live event. Every user checked in through
 * checkedIn is recorded in mCheckedIn and checked out after the test, so the shared event stays as
 * it was found. Tests set up server state through TestApp.call or by editing the server store's
 * user JSON directly, open Matchen, and then assert on both the views and the user JSON the server
 * returns.
 */
package de.dravaria.moduls.meet;

import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import de.dravaria.R;
import de.dravaria.TestApp;
import de.dravaria.activitys.Navigation;
import de.dravaria.moduls.contacts.view.PagerContainer;
import de.dravaria.moduls.meet.adapter.SliderAdapter;
import de.dravaria.moduls.meet.model.User;
import de.dravaria.moduls.meet.newScreens.YourMatchFragment;
import de.dravaria.moduls.meet.utils.EventHelper;
import de.dravaria.moduls.profil.UserProfileFragment;
import de.dravaria.moduls.store.StoreFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MatchenFragmentTest {
    /** The seeded event that is live now. */
    private static final String LIVE_EVENT = "5c0e0e000000000000000b11";

    /**
     * Each array holds a user id at index 0 and a token at index 1, as TestApp.signIn returns
     * them.
     */
    private String[] mAnna;
    private String[] mMe;
    /**
     * checkOut checks out everyone in this list, so a test that checks a user out itself removes
     * that user first.
     */
    private final List<String[]> mCheckedIn = new ArrayList<>();

    /** Anna is checked in at the live event. */
    @Before
    public void annaIsCheckedIn() throws Exception {
        mAnna = checkedIn(TestApp.signIn("Anna", "FEMALE", "MALE"));
    }

    private String[] checkedIn(String[] user) throws Exception {
        // The check-in is made with the user's own token, then recorded for checkOut.
        TestApp.call("POST", "/api/events/" + LIVE_EVENT + "/check-in/" + user[0], user[1], null, null);
        mCheckedIn.add(user);
        return user;
    }

    /** The live event is left as it was found, for the other tests. */
    @After
    public void checkOut() throws Exception {
        for (String[] user : mCheckedIn) {
            // As an @After method this runs even when a test fails, so check-ins do not leak into
            // later tests.
            TestApp.call("POST", "/api/events/" + LIVE_EVENT + "/check-out/" + user[0], user[1], null, null);
        }
    }

    /** I sign in and check in at the live event, as the event screen does. */
    private void meCheckedIn(String gender, String meetType) throws Exception {
        mMe = checkedIn(TestApp.signIn("Tom", gender, meetType));
        // The server check-in is paired with the EventHelper id, since the screen reads the event
        // from EventHelper.
        new EventHelper(RuntimeEnvironment.getApplication()).setCheckInEvent(LIVE_EVENT);
    }

    private JsonObject me() throws Exception {
        // The signed-in user's own JSON from the server, used to check friends, meet balances,
        // likes and blocks.
        return TestApp.call("GET", "/api/oauth/user", mMe[1], null, null);
    }

    private Navigation openMatchen() throws Exception {
        Navigation navigation = Robolectric.buildActivity(Navigation.class).setup().get();
        navigation.findViewById(R.id.menu_matchen).performClick();
        // Waits for the pager and its adapter, since singles and swipeTo cast and read the adapter
        // without null checks.
        TestApp.waitUntil(() -> shown(navigation) instanceof MatchenFragment && pager(navigation) != null
                && pager(navigation).getAdapter() != null);
        return navigation;
    }

    private static Fragment shown(Navigation navigation) {
        return navigation.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static ViewPager pager(Navigation navigation) {
        return navigation.findViewById(R.id.viewPager);
    }

    private static List<String> singles(Navigation navigation) {
        List<String> ids = new ArrayList<>();
        // Ids come out in adapter order, so an index in this list is a pager position.
        for (User user : ((SliderAdapter) pager(navigation).getAdapter()).getItems()) ids.add(user.getId());
        return ids;
    }

    /** Swipes the singles to this user. */
    private static void swipeTo(Navigation navigation, String[] user) {
        // If the user is not listed, indexOf gives -1. The false argument switches pages without
        // animation, so the page is current at once.
        pager(navigation).setCurrentItem(singles(navigation).indexOf(user[0]), false);
    }

    private static AlertDialog dialog() {
        // Callers click right after an action that opens a dialog and take the latest one.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void onlyCheckedInSinglesOfMyMeetTypeWhoAreNeitherFriendsNorBlockedAreShown() throws Exception {
        // Each hidden user breaks one rule: max's meet type does not fit, bea is the target of the
        // block-mega-meet call, cleo becomes a friend through mutual likes, dora never checks in,
        // and the user himself is left out.
        String[] max = checkedIn(TestApp.signIn("Max", "MALE", "FEMALE"));
        String[] bea = checkedIn(TestApp.signIn("Bea", "FEMALE", "MALE"));
        String[] cleo = checkedIn(TestApp.signIn("Cleo", "FEMALE", "MALE"));
        String[] dora = TestApp.signIn("Dora", "FEMALE", "MALE");
        meCheckedIn("MALE", "FEMALE");
        TestApp.call("DELETE", "/api/users/" + mMe[0] + "/block-mega-meet/" + bea[0], mMe[1], null, null);
        TestApp.call("POST", "/api/users/" + cleo[0] + "/like/" + mMe[0], cleo[1], null, null);
        TestApp.call("POST", "/api/users/" + mMe[0] + "/like/" + cleo[0], mMe[1], null, null);

        List<String> singles = singles(openMatchen());
        assertTrue(singles.contains(mAnna[0]));
        for (String[] hidden : new String[][]{max, bea, cleo, dora, mMe}) {
            assertFalse(singles.contains(hidden[0]));
        }
    }

    @Test
    public void withoutACheckInMatchenSaysSo() throws Exception {
        TestApp.signIn("Tom", "MALE", "FEMALE");
        Navigation navigation = Robolectric.buildActivity(Navigation.class).setup().get();
        navigation.findViewById(R.id.menu_matchen).performClick();
        TestApp.waitUntil(() -> navigation.findViewById(R.id.text) != null);
        assertEquals(navigation.getString(R.string.matchen_unlimited_accaunt_not_chekin_in_event),
                ((TextView) navigation.findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void meetingASingleWhoMetMeIsAMatchThatOpensTheirProfile() throws Exception {
        meCheckedIn("MALE", "FEMALE");
        // mAnna likes the user first, so his meet completes a match.
        TestApp.call("POST", "/api/users/" + mAnna[0] + "/like/" + mMe[0], mAnna[1], null, null);
        Navigation navigation = openMatchen();
        swipeTo(navigation, mAnna);

        navigation.findViewById(R.id.meet).performClick();
        TestApp.waitUntil(() -> shown(navigation) instanceof YourMatchFragment);
        // After the match the server lists mAnna as the only friend, and the free-meet balance is
        // 4.
        assertEquals("[\"" + mAnna[0] + "\"]", me().get("friends").toString());
        assertEquals(4, me().getAsJsonObject("freeMeets").get("freeMeets").getAsInt());
        navigation.findViewById(R.id.login).performClick();
        TestApp.waitUntil(() -> shown(navigation) instanceof UserProfileFragment);
    }

    @Test
    public void aManWithNoMeetsLeftIsOfferedTheStore() throws Exception {
        meCheckedIn("MALE", "FEMALE");
        // The server store's user object is edited directly to zero free meets, and this happens
        // before Matchen opens so the app loads that balance.
        TestApp.server().store().user(mMe[0]).getAsJsonObject("freeMeets").addProperty("freeMeets", 0);
        Navigation navigation = openMatchen();

        navigation.findViewById(R.id.meet).performClick();
        // With no meets left a dialog appears, and its negative button leads to the store.
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestApp.waitUntil(() -> shown(navigation) instanceof StoreFragment);
    }

    @Test
    public void aWomanMeetsForNothing() throws Exception {
        // A woman seeking women with zero free meets still meets mAnna; she is removed from the
        // list and the server records the like.
        meCheckedIn("FEMALE", "FEMALE");
        TestApp.server().store().user(mMe[0]).getAsJsonObject("freeMeets").addProperty("freeMeets", 0);
        Navigation navigation = openMatchen();
        swipeTo(navigation, mAnna);

        navigation.findViewById(R.id.meet).performClick();
        TestApp.waitUntil(() -> !singles(navigation).contains(mAnna[0]));
        assertTrue(me().get("likedUsers").toString().contains(mAnna[0]));
    }

    @Test
    public void aRejectedSingleIsNotShownAgainAtThisEvent() throws Exception {
        meCheckedIn("MALE", "FEMALE");
        Navigation navigation = openMatchen();
        swipeTo(navigation, mAnna);

        // The rejected single is gone at once, and a freshly opened Matchen still leaves her out.
        navigation.findViewById(R.id.delete).performClick();
        assertFalse(singles(navigation).contains(mAnna[0]));
        assertFalse(singles(openMatchen()).contains(mAnna[0]));
    }

    @Test
    public void aPageLeftOpenOnALongerListFallsBackToTheLastSingle() throws Exception {
        String[] bea = checkedIn(TestApp.signIn("Bea", "FEMALE", "MALE"));
        meCheckedIn("MALE", "FEMALE");
        // The first Matchen is left on bea's page. After bea checks out, the reopened list is
        // shorter than the remembered position, and the delete must then act on mAnna.
        swipeTo(openMatchen(), bea);
        TestApp.call("POST", "/api/events/" + LIVE_EVENT + "/check-out/" + bea[0], bea[1], null, null);
        // bea is removed by reference, so checkOut does not check her out a second time.
        mCheckedIn.remove(bea);
        Navigation navigation = openMatchen();

        navigation.findViewById(R.id.delete).performClick();
        assertFalse(singles(navigation).contains(mAnna[0]));
    }

    @Test
    public void aReportedSingleIsBlocked() throws Exception {
        meCheckedIn("MALE", "FEMALE");
        Navigation navigation = openMatchen();
        swipeTo(navigation, mAnna);

        // The report dialog takes a support message. After the positive button, the single must
        // leave the list and the server must record the message and the block.
        navigation.findViewById(R.id.blockAndSuport).performClick();
        ((EditText) dialog().findViewById(R.id.support_message)).setText("Fake profile");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.waitUntil(() -> !singles(navigation).contains(mAnna[0])
                && me().toString().contains(mAnna[0] + " Message: Fake profile"));
        assertTrue(me().get("blockedUsers").toString().contains(mAnna[0]));
    }

    /** Anna has these photos; Matchen opens on her, as the live event's singles open it on the one tapped. */
    private Navigation openOnAnnasPhotos(String... descriptions) throws Exception {
        for (String description : descriptions) {
            // Each description adds one album image to mAnna before the user checks in.
            TestApp.call("POST", "/api/users/" + mAnna[0] + "/add-album-image", mAnna[1], "application/json", "{\"description\":\"" + description + "\"}");
        }
        meCheckedIn("MALE", "FEMALE");
        Navigation navigation = Robolectric.buildActivity(Navigation.class).setup().get();
        // newInstance with mAnna's id opens Matchen on her directly instead of through the menu.
        navigation.replaceFragment(MatchenFragment.newInstance(mAnna[0]));
        TestApp.waitUntil(() -> {
            // Each poll idles the main looper for 100 ms, so posted work runs until the like
            // button and the photo pager are visible.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return navigation.findViewById(R.id.photo_like) != null && photos(navigation).getVisibility() == View.VISIBLE;
        });
        return navigation;
    }

    private static ViewPager photos(Navigation navigation) {
        return ((PagerContainer) navigation.findViewById(R.id.pager_container)).getViewPager();
    }

    @Test
    public void aSinglesPhotoCanBeLiked() throws Exception {
        Navigation navigation = openOnAnnasPhotos("Me");

        navigation.findViewById(R.id.photo_like).performClick();
        TestApp.waitUntil(() -> ((TextView) navigation.findViewById(R.id.tv_like)).getText().toString().equals("1"));
        JsonObject anna = TestApp.call("GET", "/api/users/" + mAnna[0], mMe[1], null, null);
        assertEquals(1, anna.getAsJsonArray("images").get(0).getAsJsonObject().get("likes").getAsInt());
    }

    @Test
    public void aSinglesPhotosTurnBackAsWellAsOn() throws Exception {
        ViewPager photos = photos(openOnAnnasPhotos("Me", "Beach"));
        // A leftward drag over 0.7 of the width moves to photo 1, and a 0.3 drag to the right in
        // the same 50 ms counts as a flick back to photo 0.
        drag(photos, -0.7f);
        assertEquals(1, photos.getCurrentItem());
        drag(photos, 0.3f); // a quick flick back
        assertEquals(0, photos.getCurrentItem());
    }

    /** A finger drawn in 50 ms over this part of the pager's width (leftward is negative); then the pager settles. */
    private static void drag(ViewPager pager, float part) {
        // Eleven events are sent: i 0 is the down, i 10 is the up, and the others are moves. x
        // runs from half the width by part/10 per step; for a width of 1000 and part -0.7 that is
        // 500, 430, and so on down to -200.
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
                    pager.getWidth() * (0.5f + part * i / 10), pager.getHeight() / 2f, 0);
            pager.dispatchTouchEvent(event);
            // Each event is recycled after dispatch and the looper idles 5 ms, so the gesture
            // spans about 50 ms.
            event.recycle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
        }
        // Forty 16 ms frames with computeScroll let the pager's settle animation finish before the
        // caller reads the current item.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            pager.computeScroll();
        }
    }

    @Test
    public void theLastMegaMeetIsSentWithAMessageAndSmileysAfterAWarning() throws Exception {
        meCheckedIn("MALE", "FEMALE");
        // A megaMeet balance of 1 makes this the last one, which is why a warning dialog is
        // confirmed first.
        TestApp.server().store().user(mMe[0]).addProperty("megaMeet", 1);
        Navigation navigation = openMatchen();
        swipeTo(navigation, mAnna);

        navigation.findViewById(R.id.mega_meet).performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.waitUntil(() -> shown(navigation) instanceof SendMeetFragment);
        EditText message = navigation.findViewById(R.id.editText2);
        message.setText("Hi Aa");
        // The cursor sits between the two a's, and each insert at the cursor moves it on, so the
        // two n's turn the text into "Hi Anna".
        message.setSelection(4); // the forgotten letters are typed in the middle
        message.getText().insert(message.getSelectionStart(), "n");
        message.getText().insert(message.getSelectionStart(), "n");
        navigation.findViewById(R.id.imageView20).performClick();
        RecyclerView smiles = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.list_items);
        // The first smiley's holder is created and bound by hand, and clicking it adds that smiley
        // to the message.
        RecyclerView.ViewHolder smile = smiles.getAdapter().createViewHolder(smiles, 0);
        ((RecyclerView.Adapter) smiles.getAdapter()).bindViewHolder(smile, 0);
        smile.itemView.performClick();
        navigation.findViewById(R.id.send_meet).performClick();
        TestApp.waitUntil(() -> shown(navigation) instanceof MatchenFragment);

        JsonObject anna = TestApp.call("GET", "/api/oauth/user", mAnna[1], null, null);
        // The first received mega meet maps the sender's id to the text with the smiley appended,
        // and the sender's balance drops to 0.
        assertTrue(anna.get("receivedMegaMeets").toString().startsWith("[{\"" + mMe[0] + "\":\"Hi Anna(smile-"));
        assertEquals(0, me().get("megaMeet").getAsInt());
    }

    @Test
    public void withNoMegaMeetsLeftTheStoreIsOffered() throws Exception {
        meCheckedIn("MALE", "FEMALE");
        Navigation navigation = openMatchen();

        // No mega meets were set for this user; confirming the dialog must lead to the store.
        navigation.findViewById(R.id.mega_meet).performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.waitUntil(() -> shown(navigation) instanceof StoreFragment);
    }
}
