/*
 * Wraps two independent asynchronous Graph API calls made with the current access token: one lists
 * the user's uploaded photos, the other resolves a picture id to an image URL. Each parses the
 * response JSON with Gson and reports through its own listener interface. The two share no state.
 */
package de.dravaria.moduls.api.facebookApi;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.google.gson.Gson;

import de.dravaria.moduls.api.facebookApi.model.GalleryResponse;
import de.dravaria.moduls.api.facebookApi.model.PictureResponse;

public class FacebookImageUtils {


    public static void importPhotosFromFaceBook(final OnCompletedListener onCompletedListener) {
        /* make the API call */
        new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/me/photos/uploaded",
                null,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
                        try {
                            Gson gson = new Gson();
                            GalleryResponse gallery = gson.fromJson(response.getJSONObject().toString(), GalleryResponse.class);
                            // An empty data list is treated like no result, so neither listener
                            // method fires; if getData returns null, isEmpty throws and the catch
                            // reports onError.
                            if (gallery == null || gallery.getData().isEmpty()) {
                                return;
                            } else {
                                onCompletedListener.onCompleted(gallery);
                            }
                        } catch (Exception e) {
                            onCompletedListener.onError();
                        }

                    }
                }
        ).executeAsync();
    }

    /**
     * Requests a rendition of about 2500 by 2500 pixels. The id is spliced into the path
     * unescaped, so a null id requests /null/picture.
     */
    public static void getImageUrl(String picture_id, final OnPictureListener onPictureListener) {
        Bundle params = new Bundle();
        // With redirect disabled, the Graph API answers with JSON describing the image instead of
        // redirecting to the image bytes, which is what lets Gson parse it below.
        params.putBoolean("redirect", false);
        params.putInt("height", 2500);
        params.putInt("width", 2500);
        new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/"+picture_id+"/picture",
                params,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
                        try {
                            Gson gson = new Gson();
                            PictureResponse picture = gson.fromJson(response.getJSONObject().toString(), PictureResponse.class);
                            if (picture == null) {
                                return;
                            } else {
                                // OnPictureListener has no error method, so a null parse result or
                                // any thrown exception never reaches the caller; the exception is
                                // only printed.
                                onPictureListener.onCompleted(picture.getData().getUrl());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
        ).executeAsync();
    }


    public interface OnCompletedListener {
        void onCompleted(GalleryResponse response);

        void onError();
    }

    public interface OnPictureListener {
        void onCompleted(String url);
    }
}
