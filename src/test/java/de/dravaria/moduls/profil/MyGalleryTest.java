/*
 * Robolectric tests cover the album in my profile's Gallery tab and the AddPhotoFragment reached
 * from it. Photos are put on the server with addPhoto, as the app would. The album is opened with
 * openAlbum, and row menu choices go through choose, which also answers the confirmation. Results
 * are checked in the server's images array. In the failure cases, spinnerGone checks that the
 * Progress dialog has closed. endSession and spinnerGone are package visible so that MyProfileTest
 * can reuse them.
 */
package de.dravaria.moduls.profil;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import de.dravaria.R;
import de.dravaria.TestApp;
import de.dravaria.activitys.Navigation;
import de.dravaria.utils.SettingsHelper;
import de.dravaria.view.progress.Progress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A tall screen, so that the album shows all its rows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MyGalleryTest {

    @Test
    public void myAlbumListsMakesTheProfilePhotoAndDeletes() throws Exception {
        String[] me = TestApp.signIn("Nina", "FEMALE", "MALE");
        // The first photo is described "Camera" and the second "Album". Their ids are kept so the
        // result can be checked against them.
        String first = addPhoto(me, "Camera");
        String second = addPhoto(me, "Album");
        Navigation navigation = Robolectric.buildActivity(Navigation.class).setup().get();
        RecyclerView album = openAlbum(navigation);
        TestApp.waitUntil(() -> album.getChildCount() == 2);

        // Item 0 of row 1's menu makes the second photo the avatar. The wait reads its isAvatar
        // flag from the server.
        choose(album, 1, 0);
        TestApp.waitUntil(() -> images(me).get(1).getAsJsonObject().get("isAvatar").getAsBoolean());
        // addPhoto uploaded the bytes "photo <id>", so the profile image endpoint must return
        // exactly that text for the second photo.
        URLConnection profileImage = new URL(TestApp.server().url() + "/api/users/" + me[0] + "/profile-image").openConnection();
        profileImage.setRequestProperty("Authorization", me[1]);
        assertEquals("photo " + second, new String(profileImage.getInputStream().readAllBytes(), StandardCharsets.UTF_8));

        // Item 1 of row 0's menu deletes the first photo. One row must remain, and it must be the
        // second photo.
        choose(album, 0, 1);
        TestApp.waitUntil(() -> album.getAdapter().getItemCount() == 1);
        assertEquals(second, images(me).get(0).getAsJsonObject().get("id").getAsString());
    }

    @Test
    public void photosFromCameraAndGalleryAreUploadedUpToTheLimit() throws Exception {
        String[] me = TestApp.signIn("Nina", "FEMALE", "MALE");
        // Six photos are already stored, so the camera upload makes seven and the gallery upload
        // after it runs into the limit. The two steps must stay in this order.
        for (int i = 0; i < 6; i++) addPhoto(me, "Album");
        Navigation navigation = Robolectric.buildActivity(Navigation.class).setup().get();
        openAlbum(navigation).getRootView().findViewById(R.id.app_photo).performClick();
        TestApp.waitUntil(() -> shown(navigation) instanceof AddPhotoFragment);

        navigation.findViewById(R.id.take_photo).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(navigation).getNextStartedActivityForResult();
        // The camera intent's EXTRA_OUTPUT URI is filled with bytes before the result is
        // delivered, just as a camera app would fill it.
        try (OutputStream out = navigation.getContentResolver().openOutputStream(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write("camera photo".getBytes(StandardCharsets.UTF_8));
        }
        shadowOf(navigation).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        confirmUpload();
        TestApp.waitUntil(() -> images(me).size() == 7);
        // New images are appended, so the camera photo is at index 6.
        assertEquals("Camera", images(me).get(6).getAsJsonObject().get("description").getAsString());

        navigation.findViewById(R.id.select_photo).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(navigation).getNextStartedActivityForResult();
        File picked = File.createTempFile("picked", ".jpg");
        Files.write(picked.toPath(), "picked photo".getBytes(StandardCharsets.UTF_8));
        // The picked file is handed back as the result's data URI.
        shadowOf(navigation).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        confirmUpload();
        // The eighth photo is refused with the more_than_seven_pictures toast, and the server
        // still holds 7 images.
        TestApp.waitUntil(() -> navigation.getString(R.string.more_than_seven_pictures).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(7, images(me).size());
    }

    @Test
    public void albumRequestsThatFailLeaveNoSpinner() throws Exception {
        String[] me = TestApp.signIn("Nina", "FEMALE", "MALE");
        addPhoto(me, "Album");
        Navigation navigation = Robolectric.buildActivity(Navigation.class).setup().get();
        RecyclerView album = openAlbum(navigation);
        // The initial load also shows a spinner, so the wait needs it closed before the session is
        // ended.
        TestApp.waitUntil(() -> album.getChildCount() == 1 && spinnerGone());
        endSession();
        // With both tokens unknown to the server, the delete request fails, and the spinner must
        // close anyway.
        choose(album, 0, 1);
        TestApp.waitUntil(MyGalleryTest::spinnerGone);
        album.getRootView().findViewById(R.id.app_photo).performClick();
        // Opening the add-photo screen without a session must also leave the spinner closed.
        TestApp.waitUntil(() -> shown(navigation) instanceof AddPhotoFragment && spinnerGone());
    }

    @Test
    public void aPickedPhotoThatCannotBeReadLeavesNoSpinner() throws Exception {
        TestApp.signIn("Nina", "FEMALE", "MALE");
        Navigation navigation = Robolectric.buildActivity(Navigation.class).setup().get();
        openAlbum(navigation).getRootView().findViewById(R.id.app_photo).performClick();
        TestApp.waitUntil(() -> shown(navigation) instanceof AddPhotoFragment && spinnerGone());
        navigation.findViewById(R.id.select_photo).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(navigation).getNextStartedActivityForResult();
        // The content URI has no data behind it, so reading the picked photo fails.
        shadowOf(navigation).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/404")));
        confirmUpload();
        TestApp.waitUntil(MyGalleryTest::spinnerGone);
    }

    /** Whether the latest dialog is a progress spinner that has closed again. */
    static boolean spinnerGone() {
        // Returns false when the latest dialog is another kind, such as a confirmation still on
        // top, or when no dialog has been shown yet.
        Dialog latest = ShadowDialog.getLatestDialog();
        return latest instanceof Progress && !latest.isShowing();
    }

    /** The session ends: the server knows neither the app's access token nor its refresh token. */
    static void endSession() {
        // Works on the application's settings, so no activity is needed to end the session.
        SettingsHelper settings = new SettingsHelper(RuntimeEnvironment.getApplication());
        settings.setAccessToken("ended");
        settings.setRefreshToken("ended");
    }

    private static void confirmUpload() throws Exception {
        // Presses yes only once the latest dialog is a showing AlertDialog.
        TestApp.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Opens the Gallery tab of my profile; returns its list once it has loaded. */
    private static RecyclerView openAlbum(Navigation navigation) throws Exception {
        TestApp.waitUntil(() -> TestApp.findText(navigation.getWindow().getDecorView(), "Gallery") != null);
        TestApp.findText(navigation.getWindow().getDecorView(), "Gallery").performClick();
        // The wait also needs the adapter, because the list view exists before the album has
        // loaded.
        TestApp.waitUntil(() -> gallery(navigation) != null && gallery(navigation).getAdapter() != null);
        return gallery(navigation);
    }

    private static RecyclerView gallery(Navigation navigation) {
        // Searches every fragment in the activity's manager, not only the container, and returns
        // the list of the first MyGalleryFragment that has a view. Returns null until one exists.
        for (Fragment fragment : navigation.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MyGalleryFragment && fragment.getView() != null) {
                return fragment.getView().findViewById(R.id.list_items);
            }
        }
        return null;
    }

    /** Picks an item of a row's photo menu and answers yes. */
    private static void choose(RecyclerView album, int row, int item) throws Exception {
        // The row's info icon opens the photo menu. The item is clicked with its position also
        // passed as the id.
        album.getChildAt(row).findViewById(R.id.iv_info).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
        // The click opens a second dialog, and its positive button is pressed only once it shows.
        TestApp.waitUntil(() -> ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static Fragment shown(Navigation navigation) {
        return navigation.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static JsonArray images(String[] user) throws Exception {
        return TestApp.call("GET", "/api/oauth/user", user[1], null, null).getAsJsonArray("images");
    }

    /** Adds a photo to the album of the user {id, bearer token} as the app does; returns its id. */
    static String addPhoto(String[] user, String source) throws Exception {
        // Creates the album entry with the source as both description and source link, and reads
        // the new id from the reply. The source is joined into the JSON without escaping.
        String id = TestApp.call("POST", "/api/users/" + user[0] + "/add-album-image", user[1], "application/json",
                "{\"description\":\"" + source + "\",\"sourceLink\":\"" + source + "\",\"title\":\"\",\"updatedOn\":1}")
                .get("id").getAsString();
        // Uploads a multipart body whose file content is "photo " plus the id. The profile-image
        // check in the first test compares against this text.
        TestApp.call("POST", "/api/users/" + user[0] + "/add-album-image/" + id + "/upload-file", user[1],
                "multipart/form-data; boundary=b", "--b\r\nContent-Disposition: form-data; name=\"image\"; filename=\"p.png\""
                        + "\r\nContent-Type: image/png\r\n\r\nphoto " + id + "\r\n--b--\r\n");
        return id;
    }
}
