/*
 * Dialog that shows one server image of a user, either an album image or the profile image, at 90%
 * of the screen. The type, user id and image id come in through the arguments. onCreateView copies
 * them into fields and picks the loader by type, and both loaders send the stored access token
 * with the request. The same three fields are written to and read from the saved instance state
 * through the keys of PhotoFragmentTags. Tapping the image closes the dialog.
 */
package de.dravaria.moduls.photoviewer;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;

import de.dravaria.R;
import de.dravaria.moduls.api.ConstantURL;
import de.dravaria.utils.SettingsHelper;

public class PhotoFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Index 0 selects the album loader and index 1 the profile loader; onCreateView compares the
     * type against them ignoring case.
     */
    public static String[] IMAGE_TYPE = { "MY_GALLERY", "PROFILE_IMAGE" };
    private ImageView mPhoto;
    private SettingsHelper mSettingsHelper;

    private String mType;
    private String mImageId;
    private String mUserId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate so the style is in place before the dialog is built.
        setStyle(STYLE_NO_TITLE, R.style.CustomDialog);
    }

    @Override
    public void onStart() {
        // The size is set in onStart because the dialog window exists by then.
        super.onStart();
        Resources resources = getContext().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        int dialogWidth;
        int dialogHight;
        Dialog curDialog = getDialog();
        // getDialog returns null when the fragment is shown as a plain embedded fragment, and then
        // the window is left alone.
        if (curDialog != null) {
            // The product is truncated by the int cast, e.g. 1080 x 1920 pixels gives a 972 x 1728
            // dialog.
            dialogWidth = (int) (metrics.widthPixels * 0.90f);
            dialogHight = (int) (metrics.heightPixels * 0.90f);
            curDialog.getWindow().setLayout(dialogWidth, dialogHight);
        }
    }

    /**
     * Used for album images; the two-argument form stores no image id, so the image id stays null.
     */
    public static PhotoFragment newInstance(String type, String userId, String imageId) {
        PhotoFragment fragment = new PhotoFragment();
        Bundle args = new Bundle();
        args.putString(PhotoFragmentTags.type.toString(), type);
        args.putString(PhotoFragmentTags.userId.toString(), userId);
        args.putString(PhotoFragmentTags.imageId.toString(), imageId);
        fragment.setArguments(args);
        return fragment;
    }

    public static PhotoFragment newInstance(String type, String userId) {
        PhotoFragment fragment = new PhotoFragment();
        Bundle args = new Bundle();
        args.putString(PhotoFragmentTags.type.toString(), type);
        args.putString(PhotoFragmentTags.userId.toString(), userId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shared by onCreateView, which passes the arguments, and onViewStateRestored, which passes
     * the saved state.
     */
    private void setImageProperties(String type, String userId, String imageId) {
        mType = type;
        mImageId = imageId;
        mUserId = userId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.photo_loyaut, container,false);
        Bundle bundle = this.getArguments();
        // Without arguments all three fields stay null, and no image is loaded because mType is
        // null.
        if (bundle != null) {
         setImageProperties(bundle.getString(PhotoFragmentTags.type.toString()),
                 bundle.getString(PhotoFragmentTags.userId.toString()),
                 bundle.getString(PhotoFragmentTags.imageId.toString()));
        }
        mPhoto = root.findViewById(R.id.loadimage);
        mPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses only while the fragment is attached, so a tap after detaching does
                // nothing.
                if(isAdded()){
                    dismiss();
                }
            }
        });
        mSettingsHelper = new SettingsHelper(getContext());
        // A null type or one that matches neither IMAGE_TYPE entry loads no image and leaves the
        // view empty.
        if (mType != null) {
            if (mType.equalsIgnoreCase(IMAGE_TYPE[0])) {
                showGalleryImage();
            } else if (mType.equalsIgnoreCase(IMAGE_TYPE[1])) {
                showProfileImage();
            }
        }
        return root;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    private void showGalleryImage() {
        // E.g. user "7" and image "42" give SERVER + "/api/users/7/album-image/42", with the
        // header "tokenType accessToken" from settings.
        GlideUrl glideUrl = new GlideUrl(ConstantURL.SERVER + "/api/users/" + mUserId + "/album-image/" + mImageId,
                new LazyHeaders.Builder()
                        .addHeader("Authorization", mSettingsHelper.getTokenType() + " " + mSettingsHelper.getAccessToken())
                        .build()
        );
        Glide.with(getContext())
                .load(glideUrl)
                .into(mPhoto);

    }

    private void showProfileImage() {
        // Same header as the album loader, but the URL uses only the user id, e.g. SERVER +
        // "/api/users/7/profile-image".
        GlideUrl glideUrl = new GlideUrl(ConstantURL.SERVER + "/api/users/" + mUserId + "/profile-image",
                new LazyHeaders.Builder()
                        .addHeader("Authorization", mSettingsHelper.getTokenType() + " " + mSettingsHelper.getAccessToken())
                        .build()
        );
        Glide.with(getContext())
                .load(glideUrl)
                .into(mPhoto);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        // This runs after onCreateView, which already loaded the image from the arguments, so
        // restored values only replace the fields for later use and the next save.
        if (savedInstanceState !=null) {
            setImageProperties(savedInstanceState.getString(PhotoFragmentTags.type.toString()),
                    savedInstanceState.getString(PhotoFragmentTags.userId.toString()),
                    savedInstanceState.getString(PhotoFragmentTags.imageId.toString()));
        }
        super.onViewStateRestored(savedInstanceState);
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // A profile view has no image id, so a null value is stored under imageId.
        outState.putString(PhotoFragmentTags.type.toString(), mType);
        outState.putString(PhotoFragmentTags.userId.toString(), mUserId);
        outState.putString(PhotoFragmentTags.imageId.toString(), mImageId);
        super.onSaveInstanceState(outState);
    }

    /**
     * Supplies the Bundle keys used for both arguments and saved state; toString returns the text,
     * which here matches each constant's name.
     */
    enum PhotoFragmentTags {
        type("type"),
        userId("userId"),
        imageId("imageId");

        private final String text;

        PhotoFragmentTags(final String text) {
            this.text = text;
        }

        // To get String value for Enum
        @Override
        public String toString() {
            return text;
        }
    }
}
