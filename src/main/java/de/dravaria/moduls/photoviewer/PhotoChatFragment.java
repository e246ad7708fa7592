/*
 * Shows the image attached to a chat message in a zoomable SubsamplingScaleImageView. The message
 * id travels in an ImageChatConfig through the arguments. uiInit builds an authenticated download
 * URL from it, Glide fetches the image as a Bitmap, and the bitmap is handed to the view. The
 * close button dismisses the dialog.
 */
package de.dravaria.moduls.photoviewer;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import de.dravaria.FragmentDialogTemplate;
import de.dravaria.R;
import de.dravaria.moduls.api.ConstantURL;
import de.dravaria.moduls.photoviewer.models.ImageChatConfig;
import de.dravaria.utils.SettingsHelper;

import java.util.Locale;

public class PhotoChatFragment extends FragmentDialogTemplate {
    private static final String TAG_CONFIG = "tag_config";

    @BindView(R.id.photo)
    SubsamplingScaleImageView mImageView;

    private Unbinder unbinder;
    private SettingsHelper mSettingsHelper;

    public static PhotoChatFragment newInstance(ImageChatConfig config) {
        Bundle args = new Bundle();
        PhotoChatFragment fragment = new PhotoChatFragment();
        args.putSerializable(TAG_CONFIG, config);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int layoutId() {
        return R.layout.fragment_photo_chat;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void uiInit(View root) {
        unbinder = ButterKnife.bind(this, root);
        mSettingsHelper = new SettingsHelper(getContext());
        ImageChatConfig mConfig = (ImageChatConfig) getArguments().getSerializable(TAG_CONFIG);
        Locale.getDefault();


        assert mConfig != null;
        // The message id goes in the query string, and the header joins token type and token from
        // settings with a space, e.g. "Bearer" and "abc" give "Authorization: Bearer abc".
        GlideUrl glideUrl = new GlideUrl(ConstantURL.SERVER + "/api/messages/download-message-image?messageId=" + mConfig.idMessage,
                new LazyHeaders.Builder()
                .addHeader("Authorization", mSettingsHelper.getTokenType() + " " + mSettingsHelper.getAccessToken())
                .build()
        );

        // SubsamplingScaleImageView is not an ImageView, so Glide cannot load into it directly;
        // the image is decoded to a Bitmap in a SimpleTarget and then passed on through
        // ImageSource.bitmap.
        Glide.with(this)
                .load(glideUrl)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                        mImageView.setImage(ImageSource.bitmap(resource));
                    }
                });

    }

    @OnClick(R.id.close)
    void close() {
        dismiss();
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Guards against the view being destroyed before uiInit bound anything.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }
}
