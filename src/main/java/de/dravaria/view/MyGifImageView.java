package de.dravaria.view;

import android.content.Context;
import android.util.AttributeSet;

import pl.droidsonroids.gif.GifImageView;

/**
 * Shows a smiley from a resource id; GIF resources play, other images are shown still.
 */
public class MyGifImageView extends GifImageView {

    public MyGifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageDrawable(int resId) {
        setImageResource(resId);
    }
}
