/*
 * Loads a user's profile thumbnail into one ImageView and shows it as a circle. The constructor
 * keeps the view and its context. Each load builds a URL that carries the stored token, decodes
 * the image as a center-cropped bitmap, and wraps it in a circular RoundedBitmapDrawable.
 */
package de.dravaria.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.signature.StringSignature;

import de.dravaria.moduls.api.ConstantURL;

public class GlideUtils {

    private ImageView mImageView;
    private Context mContext;

    public GlideUtils(ImageView imageView) {
         mImageView=imageView;
         mContext = mImageView.getContext();
    }

    public void loadRoundedBitmapDrawableByUserId(String userId) {
        SettingsHelper _settingsHelper = new SettingsHelper(mContext);
        GlideUrl glideUrl = new GlideUrl(ConstantURL.SERVER + "/api/users/"
                + userId + "/profile-image-thumbnail", new LazyHeaders.Builder()
                .addHeader("Authorization", _settingsHelper.getTokenType() + " " + _settingsHelper.getAccessToken())
                .build());

        // The signature is the current time in milliseconds, so every call gets a new cache key
        // and Glide fetches the image again instead of reusing a cached copy.
        Glide.with(mContext).load(glideUrl).asBitmap().centerCrop().signature(new StringSignature(String.valueOf(System.currentTimeMillis()))).into(new BitmapImageViewTarget(mImageView) {
            @Override
            protected void setResource(Bitmap resource) {
                RoundedBitmapDrawable circularBitmapDrawable =
                        RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                // The circle replaces the plain bitmap that BitmapImageViewTarget would otherwise
                // set.
                circularBitmapDrawable.setCircular(true);
                mImageView.setImageDrawable(circularBitmapDrawable);
            }
        });
    }
}
