package de.dravaria.moduls.profil;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.dravaria.TestApp;

@RunWith(RobolectricTestRunner.class)
public class MyGalleryTest {

    /** Adds a photo to the album of the user {id, bearer token} as the app does; returns its id. */
    static String addPhoto(String[] user, String source) throws Exception {
        String id = TestApp.call("POST", "/api/users/" + user[0] + "/add-album-image", user[1], "application/json",
                "{\"description\":\"" + source + "\",\"sourceLink\":\"" + source + "\",\"title\":\"\",\"updatedOn\":1}")
                .get("id").getAsString();
        TestApp.call("POST", "/api/users/" + user[0] + "/add-album-image/" + id + "/upload-file", user[1],
                "multipart/form-data; boundary=b", "--b\r\nContent-Disposition: form-data; name=\"image\"; filename=\"p.png\""
                        + "\r\nContent-Type: image/png\r\n\r\nphoto " + id + "\r\n--b--\r\n");
        return id;
    }
}
