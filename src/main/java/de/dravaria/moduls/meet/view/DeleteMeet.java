/*
 * Shows a user's profile picture and plays a one-time "falling" animation on it.
 * setAnimateImageById loads the picture from the server with an Authorization header and starts
 * the animation only once Glide reports the image ready. The layout's own animation callbacks are
 * passed to one optional OnAnimationListener. When the animation ends, the type icon is hidden
 * again.
 */
package de.dravaria.moduls.meet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;

import de.dravaria.R;
import de.dravaria.moduls.api.ConstantURL;
import de.dravaria.utils.SettingsHelper;

public class DeleteMeet extends LinearLayout implements Animation.AnimationListener {
    private RelativeLayout mMain;
    private ImageView mDeleteImage;
    private ImageView mNoThanksLayout;
    private Animation mAnimation;
    private OnAnimationListener mAnimationListener;
    private ImageView mTypeImage;
    private Context mContext;

    public DeleteMeet(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Kept for loading the animation, building SettingsHelper and starting Glide requests.
        mContext = context;
        initComponent();
    }

    private void initComponent() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.delete_layout, this);
        mTypeImage = findViewById(R.id.imageView5);
        mMain = findViewById(R.id.rl_delete);
        // Looked up with the same id as mTypeImage, so the visibility changes here and the icon
        // set in setType act on one view.
        mNoThanksLayout = findViewById(R.id.imageView5);
        mDeleteImage = findViewById(R.id.iv_delete);
        // Loaded once and reused on every start; registering this view as its listener routes
        // start and end into the callbacks below.
        mAnimation = AnimationUtils.loadAnimation(mContext, R.anim.falling);
        mAnimation.setAnimationListener(this);
    }

    public void setAnimateImageById(String id) {
        mNoThanksLayout.setVisibility(VISIBLE);
        try {
            // The URL is SERVER + "/api/users/" + id + "/profile-image". The header value is the
            // stored token type, a space, then the access token.
            GlideUrl mGlideUrl = new GlideUrl(ConstantURL.SERVER + "/api/users/" + id + "/profile-image", new LazyHeaders.Builder()
                    .addHeader("Authorization", new SettingsHelper(mContext).getTokenType() + " " + new SettingsHelper(mContext).getAccessToken())
                    .build());

            // Glide calls onResourceReady only after a successful load, so the animation starts
            // only once the picture can be shown.
            Glide.with(mContext).load(mGlideUrl).into(new GlideDrawableImageViewTarget(mDeleteImage) {
                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation anim) {
                    super.onResourceReady(resource, anim);
                    startAnimation();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setType(String type) {
        // Either label matches regardless of case and selects the no-thanks icon; every other
        // string, including an empty one, selects the meet icon. A null type throws a
        // NullPointerException before any icon is set.
        if (type.equalsIgnoreCase("NO THANKS") || type.equalsIgnoreCase("Später")) {
            mTypeImage.setImageResource(R.mipmap.nothanks_icon);
        }
        else {
            mTypeImage.setImageResource(R.mipmap.meet_icon);

        }
    }

    public void addAnimationListener(OnAnimationListener animationListener) {
        // Only one listener is held: a later call replaces the earlier one, and null removes it.
        mAnimationListener = animationListener;
    }

    public void startAnimation() {
        mNoThanksLayout.setVisibility(VISIBLE);
        // The animation runs on the container, so the picture and icon move together.
        mMain.startAnimation(mAnimation);
    }

    @Override
    public void onAnimationStart(Animation animation) {
        if (mAnimationListener != null) {
            mAnimationListener.onAnimationStart();
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        mNoThanksLayout.setVisibility(GONE);
        if (mAnimationListener != null) {
            mAnimationListener.onAnimationEnd();
            // This sits inside the listener check, so the picture is cleared only when a listener
            // is registered, and only after it has been told.
            mDeleteImage.setImageDrawable(null);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }



    public interface OnAnimationListener {
        void onAnimationStart();
        void onAnimationEnd();
    }
}
