/*
 * Drives another user's profile screen through Robolectric against the test server that TestApp
 * reaches. openLena prepares the viewed user's data over the API, signs in as a second user,
 * builds the Navigation activity, puts the profile fragment in its container and waits until the
 * name shows. Every test but the last starts with openLena. The helpers read the shared
 * mNavigation and mLena fields, so they work only after openLena, or after the last test sets
 * mNavigation itself. Likes are checked twice, once on the screen and once on the server through
 * likes.
 */
package de.dravaria.moduls.profil;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import de.dravaria.R;
import de.dravaria.TestApp;
import de.dravaria.activitys.Navigation;
import de.dravaria.moduls.addfriends.AddToFriendWebViewFragment;
import de.dravaria.moduls.chats.FragmentMassages;
import de.dravaria.moduls.contacts.FragmentContacts;
import de.dravaria.moduls.photoviewer.activitys.ActivityGallery;
import de.dravaria.moduls.photoviewer.models.ImagePhotoItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Another user, Lena, as a signed-in user sees her; a tall screen shows all rows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class UserProfileTest {
    /**
     * Result of signIn for the viewed user: element 0 is the id put into URL paths, and element 1
     * is passed as the second argument of every TestApp.call made for her, including the one in
     * likes.
     */
    private String[] mLena;
    private Navigation mNavigation;

    /**
     * Lena with two photos, a hidden age and social ids, checked in at the seeded live event; then
     * I sign in and open her profile from my contacts.
     */
    private void openLena() throws Exception {
        mLena = TestApp.signIn("Lena", "FEMALE", "MALE");
        // The whole user object is fetched, edited in place and sent back by the PUT below, so
        // fields not touched here keep their server values.
        JsonObject user = TestApp.call("GET", "/api/oauth/user", mLena[1], null, null);
        JsonObject detail = user.getAsJsonObject("userDetail");
        // A birthday of false in the privacy bean is what the first test checks as a hidden age:
        // tvBirthday is not visible and no "Age" text appears.
        detail.add("userPrivacyBean", new JsonObject());
        detail.getAsJsonObject("userPrivacyBean").addProperty("birthday", false);
        // chatAndSocialPagesOpenFromAProfile expects the Facebook link to end with this id.
        detail.addProperty("facebookId", 4711);
        detail.addProperty("instagramId", "lena.insta");
        TestApp.call("PUT", "/api/users/" + mLena[0], mLena[1], "application/json", user.toString());
        // Two uploads give the two avatar pages and the two album rows that the tests wait for.
        MyGalleryTest.addPhoto(mLena, "Camera");
        MyGalleryTest.addPhoto(mLena, "Album");
        // Checking in at the seeded event makes the profile show the "Friday Beats" check-in
        // block.
        TestApp.call("POST", "/api/events/5c0e0e000000000000000b11/check-in/" + mLena[0], mLena[1], null, null);
        // Because this sign-in comes after the viewed user's setup, the profile is seen as this
        // second user.
        TestApp.signIn("Tom", "MALE", "FEMALE");
        mNavigation = Robolectric.buildActivity(Navigation.class).setup().get();
        // The origin "contacts" decides where back leads; the first test expects FragmentContacts
        // after onBackPressed.
        mNavigation.replaceFragment(UserProfileFragment.newInstance(mLena[0], "contacts"));
        // The match is exact, trailing space included, so the wait ends only when the name view
        // holds this very string.
        TestApp.waitUntil(() -> "Lena ".equals(((TextView) mNavigation.findViewById(R.id.tvName)).getText().toString()));
    }

    @Test
    public void anotherUsersProfileShowsNamePhotosEventAndNoHiddenAgeAndBackGoesWhereItCameFrom() throws Exception {
        openLena();
        TestApp.waitUntil(() -> "Friday Beats".equals(((TextView) mNavigation.findViewById(R.id.textView9)).getText().toString()));
        assertTrue(mNavigation.findViewById(R.id.gifImage).isShown());
        assertTrue(mNavigation.findViewById(R.id.checkinLayout).isShown());
        assertEquals(2, ((ViewPager) mNavigation.findViewById(R.id.tabPager)).getAdapter().getCount());
        assertTrue(mNavigation.findViewById(R.id.tvBirthday).getVisibility() != View.VISIBLE);
        ViewPager avatars = mNavigation.findViewById(R.id.viewPager);
        // The avatar pager's adapter is filled later than the name, so it may still be null here;
        // it ends with one page per uploaded photo.
        TestApp.waitUntil(() -> avatars.getAdapter() != null && avatars.getAdapter().getCount() == 2);
        TestApp.waitUntil(() -> TestApp.findText(mNavigation.getWindow().getDecorView(), "I am looking for") == null
                && TestApp.findText(mNavigation.getWindow().getDecorView(), "Music") != null);
        assertNull(TestApp.findText(mNavigation.getWindow().getDecorView(), "Age"));
        assertEquals(2, album().getChildCount());

        mNavigation.onBackPressed();
        TestApp.waitUntil(() -> shown() instanceof FragmentContacts);
    }

    @Test
    public void likeAndUnlikeAPhotoInTheGallery() throws Exception {
        openLena();
        // album returns null until the gallery fragment has a view, and its rows bind later still,
        // hence the null check inside the wait.
        TestApp.waitUntil(() -> album() != null && album().getChildCount() == 2);
        // The first row's counter is kept and polled after each tap; the screen value and likes(0)
        // must agree at 1, then again at 0.
        TextView count = album().getChildAt(0).findViewById(R.id.tv_like);
        album().getChildAt(0).findViewById(R.id.photo_like).performClick();
        TestApp.waitUntil(() -> "1".equals(count.getText().toString()));
        assertEquals(1, likes(0));
        album().getChildAt(0).findViewById(R.id.photo_like).performClick();
        TestApp.waitUntil(() -> "0".equals(count.getText().toString()));
        assertEquals(0, likes(0));
    }

    @Test
    public void theAlbumSwipesFullScreenWithLikes() throws Exception {
        openLena();
        TestApp.waitUntil(() -> album() != null && album().getChildCount() == 2);
        // Under Robolectric a tap on a photo only records the started intent, so the gallery
        // activity is built by hand from that intent.
        album().getChildAt(0).performClick();
        Intent intent = shadowOf(mNavigation).getNextStartedActivity();
        ActivityGallery gallery = Robolectric.buildActivity(ActivityGallery.class, intent).setup().get();
        ViewPager pages = gallery.findViewById(R.id.viewPager);
        // The counter reads position over total: 1/2 on the first of two photos, and 2/2 after
        // moving to index 1.
        assertEquals("1/2", ((TextView) gallery.findViewById(R.id.trip)).getText().toString());
        pages.setCurrentItem(1);
        TestApp.waitUntil(() -> "2/2".equals(((TextView) gallery.findViewById(R.id.trip)).getText().toString()));

        // instantiateItem on a position already built returns that page, which is cast to Fragment
        // to reach its like button.
        Fragment page = (Fragment) pages.getAdapter().instantiateItem(pages, 1);
        page.getView().findViewById(R.id.like).performClick();
        TestApp.waitUntil(() -> "1".equals(((TextView) page.getView().findViewById(R.id.likeCount)).getText().toString()));
        assertEquals(1, likes(1));
    }

    @Test
    public void aLikeAnsweredAfterTheFullScreenAlbumClosedIsKept() throws Exception {
        openLena();
        TestApp.waitUntil(() -> album() != null && album().getChildCount() == 2);
        album().getChildAt(0).performClick();
        Intent intent = shadowOf(mNavigation).getNextStartedActivity();
        // The photo item is taken from the intent's photo list, so its isLiked flag can still be
        // polled after the gallery is gone.
        ImagePhotoItem photo = intent.<ImagePhotoItem>getParcelableArrayListExtra(ActivityGallery.IMAGE_PHOTO_ITEMS).get(0);
        ActivityController<ActivityGallery> gallery = Robolectric.buildActivity(ActivityGallery.class, intent).setup();
        ViewPager pages = gallery.get().findViewById(R.id.viewPager);
        ((Fragment) pages.getAdapter().instantiateItem(pages, 0)).getView().findViewById(R.id.like).performClick();
        // The gallery is destroyed before the like's answer is awaited; the like must still reach
        // the photo item and the server.
        gallery.pause().stop().destroy();
        TestApp.waitUntil(photo::isLiked);
        assertEquals(1, likes(0));
    }

    @Test
    public void chatAndSocialPagesOpenFromAProfile() throws Exception {
        openLena();
        mNavigation.findViewById(R.id.fb_login).performClick();
        // Facebook opens as an outside activity whose data URL is built from the facebookId set in
        // openLena.
        assertEquals("https://www.facebook.com/4711", shadowOf(mNavigation).getNextStartedActivity().getDataString());

        mNavigation.findViewById(R.id.instagram_login).performClick();
        // Instagram opens inside the app as a web view fragment that loads the page for
        // instagramId.
        TestApp.waitUntil(() -> shown() instanceof AddToFriendWebViewFragment);
        assertEquals("https://www.instagram.com/lena.insta",
                shadowOf((WebView) mNavigation.findViewById(R.id.webview)).getLastLoadedUrl());
        mNavigation.onBackPressed();
        // After back the profile view is rebuilt, so the chat button is awaited before it is
        // tapped.
        TestApp.waitUntil(() -> shown() instanceof UserProfileFragment && mNavigation.findViewById(R.id.go_chat) != null);

        mNavigation.findViewById(R.id.go_chat).performClick();
        TestApp.waitUntil(() -> shown() instanceof FragmentMassages);
    }

    @Test
    public void socialButtonsTappedBeforeTheProfileHasLoadedDoNothing() throws Exception {
        String[] lena = TestApp.signIn("Lena", "FEMALE", "MALE");
        TestApp.signIn("Tom", "MALE", "FEMALE");
        mNavigation = Robolectric.buildActivity(Navigation.class).setup().get();
        mNavigation.replaceFragment(UserProfileFragment.newInstance(lena[0], "contacts"));
        // Running pending transactions attaches the fragment now, so the buttons exist before any
        // profile data has arrived; this user has no social ids set at all.
        mNavigation.getSupportFragmentManager().executePendingTransactions();
        mNavigation.findViewById(R.id.fb_login).performClick();
        mNavigation.findViewById(R.id.instagram_login).performClick();
        // Neither tap may replace the profile fragment.
        assertTrue(shown() instanceof UserProfileFragment);
    }

    private Fragment shown() {
        return mNavigation.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private RecyclerView album() {
        // Every fragment of the activity's manager is scanned; the first UserGalleryFragment with
        // a view yields its list, otherwise the result is null.
        for (Fragment fragment : mNavigation.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof UserGalleryFragment && fragment.getView() != null) {
                return fragment.getView().findViewById(R.id.list_items);
            }
        }
        return null;
    }

    private int likes(int photo) throws Exception {
        // Reads the viewed user's images array with her own session and returns the likes of the
        // image at the given index.
        return TestApp.call("GET", "/api/oauth/user", mLena[1], null, null).getAsJsonArray("images")
                .get(photo).getAsJsonObject().get("likes").getAsInt();
    }
}
