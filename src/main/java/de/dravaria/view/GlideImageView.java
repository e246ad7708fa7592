/*
 * Wraps Glide loads for one ImageView. Each public method starts a request tied to this view's
 * context and puts the result into the view itself. The round variants work in one of two ways:
 * some decode a bitmap, center-crop it and wrap it in a circular RoundedBitmapDrawable inside a
 * custom target, and one applies CropCircleTransformation instead. The blur variants decode the
 * source at a tiny size and darken it with a multiply filter. Glide ties each request to this
 * view, so a newer load into it replaces an earlier one.
 */
package de.dravaria.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.renderscript.RenderScript;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.signature.StringSignature;

import java.util.Date;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

@SuppressLint("AppCompatCustomView")
public class GlideImageView extends ImageView {

    /**
     * Used as both width and height for override(), so the blur methods decode the source at 5 by
     * 5 pixels. The view then stretches that tiny bitmap to its own size, which is what makes it
     * look blurred. A larger value gives a sharper result.
     */
    private static int blurRadius = 5;
    RenderScript rs = RenderScript.create(getContext());
    /**
     * Context given to the constructor. The CropCircleTransformation and the three
     * setImageFromUrl-style loaders use it, while the other methods use getContext().
     */
    private Context mContext;

    public GlideImageView(Context context) {
        super(context);
        mContext = context;
    }

    public GlideImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public GlideImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    /**
     * asBitmap makes setResource receive a Bitmap, which is center-cropped to the view bounds. The
     * target then replaces Glide's default bitmap handling with a circular RoundedBitmapDrawable.
     */
    public void setRoundImage(String url) {
        Glide.with(getContext())
                .load(url)
                .asBitmap()
                .centerCrop()
                .into(new BitmapImageViewTarget(GlideImageView.this) {
                    @Override
                    protected void setResource(final Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(getContext().getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        setImageDrawable(circularBitmapDrawable);
                    }
                });
    }

    /**
     * Same circular path as the String overload, with a resource id as the source.
     */
    public void setRoundImage(int res) {
        Glide.with(getContext())
                .load(res)
                .asBitmap()
                .centerCrop()
                .into(new BitmapImageViewTarget(GlideImageView.this) {
                    @Override
                    protected void setResource(final Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(getContext().getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        setImageDrawable(circularBitmapDrawable);
                    }
                });
    }

    /**
     * Unlike the other round loaders, here a Glide bitmap transformation cuts the circle before
     * delivery, so the default target sets an image that is already round.
     */
    public void setRoundImage(GlideUrl url) {
        Glide.with(getContext()).load(url).bitmapTransform(new CropCircleTransformation(mContext)).into(this);
    }

    public void setImageFromRes(int res) {
        Glide.with(getContext()).load(res).into(this);
    }

    /**
     * CACHE
     */
    public void setRoundImage(GlideUrl url, final String key) {
        // SOURCE keeps the original download on disk, and key becomes part of the cache identity.
        // The same URL with a new key is fetched again, while a repeated key reuses the cached
        // copy. A null key becomes the signature "null".
        Glide.with(getContext())
                .load(url)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .signature(new StringSignature(String.valueOf(key)))
                .centerCrop()
                .into(new BitmapImageViewTarget(GlideImageView.this) {
                    @Override
                    protected void setResource(final Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(getContext().getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        setImageDrawable(circularBitmapDrawable);
                    }

                    // Any failure falls back to the circular user icon through the resource
                    // overload, which starts a new request on this view.
                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        setRoundImage(de.dravaria.R.mipmap.user_icon);
                    }

                    @Override
                    public void setRequest(Request request) {
                        super.setRequest(request);
                    }
                });
    }

    public void setImageFromUrl(GlideUrl url) {
        Glide.with(mContext).load(url).into(this);
    }

    /**
     * Date.toString() has one-second resolution. Each call in a new second gets a new signature
     * and misses the cache, while two calls within the same second share one cache entry.
     */
    public void setImageFromUrlClearCache(GlideUrl url) {
        Glide.with(mContext)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .signature(new StringSignature(new Date().toString()))
                .into(this);
    }

    /**
     * placeholder is only the error drawable; nothing is shown in its place while the load is
     * still running.
     */
    public void setImageFromUrl(GlideUrl url, int placeholder) {
        Glide.with(mContext).load(url).error(placeholder).into(this);
    }

    public void setBlurImageFromUrl(final GlideUrl url) {
        Glide.with(getContext())
                .load(url).override(blurRadius, blurRadius).into(new ViewTarget<ImageView, GlideDrawable>(this) {

            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation anim) {
                // MULTIPLY scales each colour channel by 0x88/0xff, about 0.53, so a white pixel
                // (255) becomes 136 and the image is darkened as well as blurred.
                resource.setColorFilter(0xff888888, PorterDuff.Mode.MULTIPLY);
                // This custom target has no default handling, so the drawable must be set on the
                // view here.
                setImageDrawable(resource);
            }
        });

    }

    /**
     * Same 5x5 and multiply path as the URL version, with a white image as the source (a colour
     * resource has no image for Glide to decode).
     */
    public void setBlurImageFromUrl() {
        Glide.with(getContext())
                .load(de.dravaria.R.drawable.white).override(blurRadius, blurRadius).into(new ViewTarget<ImageView, GlideDrawable>(this) {

            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation anim) {
                resource.setColorFilter(0xff888888, PorterDuff.Mode.MULTIPLY);
                setImageDrawable(resource);
            }
        });
    }
}
