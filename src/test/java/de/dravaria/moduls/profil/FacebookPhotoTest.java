/*
 * One Robolectric test follows a photo from Facebook into the user's album. Lisa opens the Gallery
 * tab and the add-photo screen, chooses Facebook, and signs in through TestApp.facebookSignIn. She
 * then picks the first of two photos and confirms the upload. The server record must end with one
 * image described "Facebook" whose stored file has the expected colour. The helper photos returns
 * the list only while a FaceBookPhotoFragment with a view is in the container, so the waits can
 * poll it.
 */
package de.dravaria.moduls.profil;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import de.dravaria.R;
import de.dravaria.TestApp;
import de.dravaria.activitys.Navigation;
import de.dravaria.moduls.profil.adapter.FaceBookAlbumAdapter;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FacebookPhotoTest {

    @Test
    public void aPhotoFromMyFacebookPhotosIsAddedToMyAlbum() throws Exception {
        String[] me = TestApp.signIn("Lisa", "FEMALE", "MALE");
        Navigation navigation = Robolectric.buildActivity(Navigation.class).setup().get();
        // Each screen is reached only after its view exists, because every step loads
        // asynchronously.
        TestApp.waitUntil(() -> TestApp.findText(navigation.getWindow().getDecorView(), "Gallery") != null);
        TestApp.findText(navigation.getWindow().getDecorView(), "Gallery").performClick();
        TestApp.waitUntil(() -> navigation.findViewById(R.id.app_photo) != null);
        navigation.findViewById(R.id.app_photo).performClick();
        TestApp.waitUntil(() -> navigation.findViewById(R.id.facebook) != null);
        navigation.findViewById(R.id.facebook).performClick();

        // not signed in to Facebook yet: the screen signs in first, then shows my photos
        TestApp.facebookSignIn(navigation, null);
        // the photos show once their addresses have come from Facebook
        TestApp.waitUntil(() -> photos(navigation) != null && photos(navigation).getChildCount() == 2
                && ((FaceBookAlbumAdapter) photos(navigation).getAdapter()).getItem(0).getUrl() != null);
        // Tapping the first photo opens a confirmation dialog. The wait needs it both to be an
        // AlertDialog and to be showing before its positive button is pressed.
        photos(navigation).getChildAt(0).performClick();
        TestApp.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The server is polled until the images array holds exactly one entry, which is the
        // uploaded Facebook photo.
        TestApp.waitUntil(() -> TestApp.call("GET", "/api/oauth/user", me[1], null, null).getAsJsonArray("images").size() == 1);
        JsonArray images = TestApp.call("GET", "/api/oauth/user", me[1], null, null).getAsJsonArray("images");
        JsonObject image = images.get(0).getAsJsonObject();
        assertEquals("Facebook", image.get("description").getAsString());
        // TestApp.imageColour reads the stored album image with Lisa's token, and its colour must
        // equal the expected value.
        assertEquals(0xe0a030, TestApp.imageColour("/api/users/" + me[0] + "/album-image/" + image.get("id").getAsString(), me[1]));
    }

    private static RecyclerView photos(Navigation navigation) {
        Fragment shown = navigation.getSupportFragmentManager().findFragmentById(R.id.container);
        // The container may hold another fragment, or a fragment whose view is not yet created.
        // Both cases yield null.
        return shown instanceof FaceBookPhotoFragment && shown.getView() != null ? shown.getView().findViewById(R.id.list_items) : null;
    }
}
