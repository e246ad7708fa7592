/*
 * Robolectric tests of the store screen opened from Navigation's side menu. They cover the balance
 * texts, which packs a user is offered, the details screen, and buying through
 * InAppBillingService. openStore builds Navigation and waits until the product list has rows. The
 * overload taking a key pair then uses reflection to write the pair's public key into the billing
 * helper, so purchases signed after InAppBillingService.setPaid can pass its check. The paid key
 * is static and shared by every test in the class.
 */
package de.dravaria.moduls.store;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;

import de.dravaria.R;
import de.dravaria.TestApp;
import de.dravaria.activitys.Navigation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StoreFragmentTest {

    /**
     * The paid key outlives a test, so it is reset after each one; otherwise a later test would
     * find its purchases going through.
     */
    @After
    public void unpaid() {
        InAppBillingService.setPaid(null);
    }

    @Test
    public void myBalanceShowsCountsAndUnlimited() throws Exception {
        String[] me = TestApp.signIn("Tom", "MALE", "FEMALE");
        // The purchase is recorded straight on the server with an empty body, so the balance shown
        // next comes from the server rather than from a purchase made on the screen.
        TestApp.call("POST", "/api/users/" + me[0] + "/buy-from-play-store/connectyou", me[1], "application/json", "{}");
        Navigation navigation = openStore();

        // The balance texts are filled after a load, so the test polls before asserting.
        TestApp.waitUntil(() -> text(navigation, R.id.mMegaMeets).equals("MegaMeets Unlimited"));
        assertEquals("Meets: 5", text(navigation, R.id.mMeets));
    }

    @Test
    public void aWomanSeesOnlyThePacksWithoutMeetsWithPlayPriceAndImage() throws Exception {
        TestApp.signIn("Anna", "FEMALE", "MALE");
        RecyclerView list = openStore().findViewById(R.id.list_items);

        // Rows are counted only once the first row's icon has a drawable, which shows the list and
        // its images have finished loading.
        TestApp.waitUntil(() -> ((ImageView) list.getChildAt(0).findViewById(R.id.icon)).getDrawable() != null);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("ConnectYou", text(list.getChildAt(0), R.id.title));
        assertEquals("€ 4.99", text(list.getChildAt(0), R.id.prices));
    }

    @Test
    public void aPacksDetailsPutThePriceIntoTheDescription() throws Exception {
        TestApp.signIn("Tom", "MALE", "FEMALE");
        Navigation navigation = openStore();

        ((RecyclerView) navigation.findViewById(R.id.list_items)).getChildAt(0).performClick();
        // Robolectric records the InfoStoreActivity intent started by the row click but does not
        // launch it, so the test builds the activity from that intent.
        Intent details = shadowOf(navigation).getNextStartedActivity();
        InfoStoreActivity info = Robolectric.buildActivity(InfoStoreActivity.class, details).setup().get();
        assertEquals("20 meets and 2 MegaMeets for only € 1.99.", text(info.getWindow().getDecorView(), R.id.textDescription));
    }

    @Test
    @Config(qualifiers = "de")
    public void aPacksDetailsShowItsGermanNameOnAGermanDevice() throws Exception {
        TestApp.signIn("Tom", "MALE", "FEMALE");
        Navigation navigation = openStore();

        ((RecyclerView) navigation.findViewById(R.id.list_items)).getChildAt(0).performClick();
        Intent details = shadowOf(navigation).getNextStartedActivity();
        InfoStoreActivity info = Robolectric.buildActivity(InfoStoreActivity.class, details).setup().get();
        assertEquals("Meet-Booster", text(info.getWindow().getDecorView(), R.id.title));
    }

    @Test
    public void aPackIsBoughtOnlyWhenPaidAndSignedWithTheAppsKey() throws Exception {
        String[] me = TestApp.signIn("Tom", "MALE", "FEMALE");
        KeyPair app = keyPair();
        Navigation navigation = openStore(app);
        View buy = buyNow(navigation, 0);

        // The main looper is idled after each attempt so it completes before the next click.
        buy.performClick(); // unpaid: the billing stand-in makes no purchase
        shadowOf(Looper.getMainLooper()).idle();
        // A freshly generated pair is unrelated to the key set by openStore(app), so the signature
        // of this purchase fails the app's check.
        InAppBillingService.setPaid(keyPair().getPrivate()); // paid, but the app's key does not verify it
        buy.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        InAppBillingService.setPaid(app.getPrivate()); // paid and signed with the app's key
        buy.performClick();
        TestApp.waitUntil(() -> text(navigation, R.id.mMeets).equals("Meets: 25"));
        // Only one of the three attempts may be credited; a second credit would put the server's
        // meet count above the single pack's 20.
        assertEquals(20, user(me).get("meet").getAsInt());
    }

    @Test
    public void aSubscriptionIsBoughtOnceThenItsStatusIsShown() throws Exception {
        String[] me = TestApp.signIn("Tom", "MALE", "FEMALE");
        KeyPair app = keyPair();
        // The key is set before the first click, so that click buys at once.
        InAppBillingService.setPaid(app.getPrivate());
        View subscribe = buyNow(openStore(app), 1);

        subscribe.performClick();
        TestApp.waitUntil(() -> user(me).get("megaMeet").getAsInt() == 1000);
        // consume in InAppBillingService refuses subscriptions, so the purchase stays owned, and
        // the second click shows the active-status AlertDialog instead of buying again.
        subscribe.performClick();
        TestApp.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        Dialog status = ShadowDialog.getLatestDialog();
        assertEquals(status.getContext().getString(R.string.dialog_subscription_active), text(status.getWindow().getDecorView(), android.R.id.message));
    }

    /** The Store with the app's signature check given the public key of a test pair (the app has none). */
    private static Navigation openStore(KeyPair app) throws Exception {
        Navigation navigation = openStore();
        // The fragment exists only after the store is opened, so the key is written after
        // openStore() and before any buy click. The path is the fragment in the container, then
        // its mHelperBilling field, then that object's mHelper field.
        Object helper = field(field(navigation.getSupportFragmentManager().findFragmentById(R.id.container), "mHelperBilling"), "mHelper");
        Field key = helper.getClass().getDeclaredField("mSignatureBase64");
        key.setAccessible(true);
        // RSA public keys encode as X.509 SubjectPublicKeyInfo bytes, and these are stored
        // Base64-encoded in mSignatureBase64.
        key.set(helper, Base64.getEncoder().encodeToString(app.getPublic().getEncoded()));
        return navigation;
    }

    private static View buyNow(Navigation navigation, int product) {
        // getChildAt returns only rows that are attached, so product is a visible row position,
        // for example 1 for the second pack.
        return ((RecyclerView) navigation.findViewById(R.id.list_items)).getChildAt(product).findViewById(R.id.buyNow);
    }

    /** Navigation with the Store opened from the side menu, once it lists the products. */
    private static Navigation openStore() throws Exception {
        Navigation navigation = Robolectric.buildActivity(Navigation.class).setup().get();
        // The side menu is opened first, so that its store entry can be clicked.
        navigation.toggleMenu();
        navigation.findViewById(R.id.menu_store).performClick();
        // The test waits for both the list view and at least one row, because the fragment's view
        // appears before the products arrive.
        TestApp.waitUntil(() -> navigation.findViewById(R.id.list_items) != null
                && ((RecyclerView) navigation.findViewById(R.id.list_items)).getChildCount() > 0);
        return navigation;
    }

    private static KeyPair keyPair() throws Exception {
        // Each call generates a new 1024-bit RSA pair, so two calls never share a key.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        return generator.generateKeyPair();
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself and not at its superclasses, so
        // the named field must be declared on that exact class.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static String text(Navigation navigation, int id) {
        return text(navigation.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        // An id that is missing, or that belongs to a view other than a TextView, fails here with
        // an exception rather than an assertion.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static JsonObject user(String[] me) throws Exception {
        // The user's JSON is fetched as that user; the tests read its meet and megaMeet counts.
        return TestApp.call("GET", "/api/users/" + me[0], me[1], null, null);
    }
}
