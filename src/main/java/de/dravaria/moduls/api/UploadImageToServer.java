/*
 * Runs three steps on a new thread. First, a blocking Graph request for /me/picture returns JSON
 * with data.url. Next, Glide loads that image as a 500 by 500 bitmap and it is written as a JPEG
 * of quality 90 to the cache directory. Finally, SyncClient uploads the file as multipart on the
 * same thread. Every outcome reaches the listener on that worker thread, so a listener that
 * touches views has to switch to the main thread itself.
 */
package de.dravaria.moduls.api;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.bumptech.glide.Glide;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileOutputStream;

import de.dravaria.moduls.api.interfaces.ResponseCallbackUseString;

/**
 * Takes the user's Facebook profile picture over as the profile image: fetches it, stores it in a
 * file named after the user id and uploads it. Runs off the main thread; the listener is called
 * from there.
 */
public class UploadImageToServer {

    public interface LoadImageFromFaceBookListener {
        void done(File path);

        void error();
    }

    public static void load(final Activity activity, final LoadImageFromFaceBookListener listener, final String userId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Bundle params = new Bundle();
                    // With redirect set to false, the Graph API answers with JSON that holds the
                    // image address, instead of redirecting to the image.
                    params.putBoolean("redirect", false);
                    params.putString("type", "large");
                    GraphResponse response = new GraphRequest(AccessToken.getCurrentAccessToken(),
                            "/me/picture", params, HttpMethod.GET).executeAndWait();
                    String url = response.getJSONObject().getJSONObject("data").getString("url");
                    // Glide's get() blocks until the bitmap is ready, which is allowed only off
                    // the main thread. The application context keeps the load from being tied to
                    // the activity's lifecycle.
                    Bitmap bitmap = Glide.with(activity.getApplicationContext()).load(url).asBitmap()
                            .into(500, 500).get();
                    // A file named after the user id, so each upload for the same user overwrites
                    // the one before.
                    final File file = new File(activity.getCacheDir(), userId);
                    FileOutputStream out = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    out.close();
                    RequestParams upload = new RequestParams();
                    // Putting a File into RequestParams sends it as a multipart file part named
                    // "image".
                    upload.put("image", file);
                    new SyncClient<>(activity, new ResponseCallbackUseString() {
                        @Override
                        public void success(String apiResponse) {
                            // done receives the local copy of the image file.
                            listener.done(file);
                        }

                        @Override
                        public void error(String responseString, Throwable throwable, int statusCode) {
                            listener.error();
                        }
                    }).postWithUserTokenSync("/api/users/" + userId + "/change-profile-image", upload);
                } catch (Exception e) {
                    // Any failure before the upload ends here: no token, no data.url in the reply,
                    // a failed image load or a write error. The listener gets error, just as it
                    // does on a failed upload.
                    listener.error();
                }
            }
        }).start();
    }
}
