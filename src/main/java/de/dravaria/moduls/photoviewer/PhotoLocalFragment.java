/*
 * Shows a local drawable resource full screen inside a page, with optional toolbar, background and
 * top spacer. A plain resource id shows the image alone with the toolbar hidden. An ImageConfig
 * also sets the background, scale type, title, the menu toggle on the back icon and whether the
 * spacer and toolbar show. Glide loads the resource with a signature from the default locale's
 * language, so each language gets its own cache entry.
 */
package de.dravaria.moduls.photoviewer;

import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;

import de.dravaria.FragmentTemplate;
import de.dravaria.R;
import de.dravaria.moduls.photoviewer.models.ImageConfig;
import de.dravaria.view.FrontTextView;

import java.util.Locale;

public class PhotoLocalFragment extends FragmentTemplate {
    private static final String TAG_IMAGE_RES = "tag_image_res";
    private static final String TAG_CONFIG = "tag_config";

    @BindView(R.id.photo)
    ImageView mImageView;
    @BindView(R.id.root)
    View mRoot;

    private Unbinder unbinder;

    public static PhotoLocalFragment newInstance(int imageRes) {
        Bundle args = new Bundle();
        PhotoLocalFragment fragment = new PhotoLocalFragment();
        args.putInt(TAG_IMAGE_RES, imageRes);
        fragment.setArguments(args);
        return fragment;
    }

    public static PhotoLocalFragment newInstance(ImageConfig config) {
        Bundle args = new Bundle();
        PhotoLocalFragment fragment = new PhotoLocalFragment();
        args.putSerializable(TAG_CONFIG, config);
        fragment.setArguments(args);
        return fragment;

    }

    @Override
    public int layoutId() {
        return R.layout.fragment_photo_local;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void uiInit(View root) {
        unbinder = ButterKnife.bind(this, root);
        int imageRes = getArguments().getInt(TAG_IMAGE_RES);

        // 0 means the config factory was used, since that stores no TAG_IMAGE_RES.
        if (imageRes == 0) {
            ImageConfig mConfig = (ImageConfig) getArguments().getSerializable(TAG_CONFIG);
            imageRes = mConfig != null ? mConfig.imageRes : 0;
            // The back_auth background is used only when a config asks for it; otherwise the root
            // is transparent.
            mRoot.setBackgroundResource(mConfig != null && mConfig.isShowBg ? R.mipmap.back_auth : android.R.color.transparent);

            if ((mConfig != null ? mConfig.scaleType : null) != null) {
                mImageView.setScaleType(mConfig.scaleType);
            }

            FrontTextView titleTolBar = root.findViewById(R.id.title);
            // The title is set only when the view exists and the config gives a nonzero string
            // resource.
            if (titleTolBar != null && mConfig != null && mConfig.resTitle != 0) {
                titleTolBar.setText(mConfig.resTitle);
            }

            AppCompatImageView backId = root.findViewById(R.id.back_id);
            backId.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The back icon opens the menu instead of leaving the page.
                    toggleMenu();
                }
            });

            root.findViewById(R.id.IconRight).setVisibility(View.INVISIBLE);
            root.findViewById(R.id.space_top).setVisibility(mConfig != null && mConfig.isShowSpaceTop ? View.VISIBLE : View.GONE);
            // The toolbar shows only with a config that has isShowToolBar set and a nonzero
            // resTitle, e.g. isShowToolBar true but resTitle 0 gives GONE.
            root.findViewById(R.id.rootToolBar).setVisibility(mConfig == null || !mConfig.isShowToolBar || mConfig.resTitle == 0 ? View.GONE : View.VISIBLE);
        } else {
            // A page built from a plain resource id never shows the toolbar.
            root.findViewById(R.id.rootToolBar).setVisibility(View.GONE);
        }

        Locale locale = Locale.getDefault();
        // The language signature keys Glide's cache, so a language change loads the resource
        // again.
        Glide.with(this)
                .load(imageRes)
                .signature(new StringSignature(locale.getISO3Language()))
                .into(mImageView);
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // unbinder is still null if the view goes away before uiInit ran.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }
}
