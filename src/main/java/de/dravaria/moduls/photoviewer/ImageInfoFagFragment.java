/*
 * Shows one image, given as a drawable resource id, in a dialog that has a back button to close
 * it. Each factory stores either a plain resource id or an ImageConfig in the arguments, and
 * uiInit reads them back: the id is used first, and the config is the fallback, which also sets
 * the scale type and whether the back button shows. Glide loads the resource with a signature
 * built from the default locale's language, so a cached copy from another language is not reused.
 * The back button and the toolbar's bt_back both dismiss the dialog.
 */
package de.dravaria.moduls.photoviewer;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;

import de.dravaria.FragmentDialogTemplate;
import de.dravaria.R;
import de.dravaria.moduls.photoviewer.models.ImageConfig;

import java.util.Locale;

public class ImageInfoFagFragment extends FragmentDialogTemplate {
    private static final String TAG_IMAGE_RES = "tag_image_res";
    private static final String TAG_CONFIG = "tag_config";

    @BindView(R.id.photo)
    ImageView mImageView;
    @BindView(R.id.infoBackButton)
    View mInfoBackButton;

    private Unbinder unbinder;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Gives the dialog window its enter and exit animations from a style resource before the
        // dialog is returned for display.
        dialog.getWindow().getAttributes().windowAnimations = R.style.MyCustomThemeForDialog;
        return dialog;
    }

    @OnClick(R.id.infoBackButton)
    void clickOnInfoBackButton() {
        dismiss();
    }

    /**
     * Stores only the resource id, so uiInit skips the config branch and leaves scale type and
     * back button as the layout defines them.
     */
    public static ImageInfoFagFragment newInstance(int imageRes) {
        Bundle args = new Bundle();
        ImageInfoFagFragment fragment = new ImageInfoFagFragment();
        args.putInt(TAG_IMAGE_RES, imageRes);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * No TAG_IMAGE_RES is stored here, so getInt in uiInit returns 0 and the config branch runs.
     */
    public static ImageInfoFagFragment newInstance(ImageConfig config) {
        Bundle args = new Bundle();
        ImageInfoFagFragment fragment = new ImageInfoFagFragment();
        args.putSerializable(TAG_CONFIG, config);
        fragment.setArguments(args);
        return fragment;

    }

    @Override
    public int layoutId() {
        return R.layout.fragment_club_info_fag;
    }

    @Override
    public void onClick(View v) {
        // bt_back is the toolbar button that toolBarInited routes to this listener.
        switch (v.getId()) {
            case R.id.bt_back: {
                dismiss();
                break;
            }
        }
    }

    @Override
    public void uiInit(View root) {
        unbinder = ButterKnife.bind(this, root);
        int imageRes = getArguments().getInt(TAG_IMAGE_RES);

        // getInt returns 0 when no id was stored, which is the config factory's case; an explicit
        // id of 0 also takes this branch.
        if (imageRes == 0) {
            ImageConfig mConfig = (ImageConfig) getArguments().getSerializable(TAG_CONFIG);
            imageRes = mConfig != null ? mConfig.imageRes : 0;

            if ((mConfig != null ? mConfig.scaleType : null) != null) {
                mImageView.setScaleType(mConfig.scaleType);
            }

            // The button is hidden only when a config exists and its flag is false; a null config
            // leaves it visible.
            mInfoBackButton.setVisibility(mConfig != null && !mConfig.isShowInfoBackButton ? View.GONE : View.VISIBLE);

        }

        Locale locale = Locale.getDefault();
        // The signature is part of Glide's cache key, e.g. "eng" vs "deu", so switching language
        // loads the resource again instead of serving the old cached image.
        Glide.with(this)
                .load(imageRes)
                .signature(new StringSignature(locale.getISO3Language()))
                .into(mImageView);

    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void toolBarInited(View root) {
        super.toolBarInited(root);

        // INVISIBLE hides the title and right icon but keeps their space in the toolbar layout.
        root.findViewById(R.id.title).setVisibility(View.INVISIBLE);
        root.findViewById(R.id.IconRight).setVisibility(View.INVISIBLE);
        root.findViewById(R.id.bt_back).setOnClickListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // unbinder is still null if the view is destroyed before uiInit ran.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }
}
