/*
 * Loads a user's full profile image into a GlideImageView as a round image, sending the stored
 * token type and access token from SettingsHelper as the Authorization header.
 */
package de.dravaria.utils;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;

import de.dravaria.moduls.api.ConstantURL;
import de.dravaria.view.GlideImageView;

public class AvatarHelper {

 public   static strictfp void setFriendImage(String userID, GlideImageView img) {
     GlideUrl glideUrl = new GlideUrl(ConstantURL.SERVER + "/api/users/" + userID + "/profile-image", new LazyHeaders.Builder()
             .addHeader("Authorization", new SettingsHelper(img.getContext()).getTokenType() + " " + new SettingsHelper(img.getContext()).getAccessToken())
             .build());
     img.setRoundImage(glideUrl);
    }
}
