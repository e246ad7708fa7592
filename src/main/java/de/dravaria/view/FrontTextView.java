/*
 * TextView that sets its typeface from an asset under fonts, named by index 0 of the TextViewFont
 * styleable attributes; views built from a context alone keep the default typeface.
 */
package de.dravaria.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import de.dravaria.R;

public class FrontTextView extends TextView {
    public FrontTextView(Context context) {
        super(context);
    }

    public FrontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTextFont(attrs);
    }

    public FrontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTextFont(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FrontTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initTextFont(attrs);
    }

    /**
     * Resolves the font attribute against the theme, applies it, and recycles the TypedArray in
     * finally whether or not setFont succeeds.
     */
    private void initTextFont(AttributeSet attrs) {
        TypedArray array = getContext().getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.TextViewFont,
                0,
                0
        );

        try {

            setFont(array.getString(0));
        } finally {
            array.recycle();
        }
    }

    /**
     * Failures are ignored, leaving the existing typeface. A null name becomes the path
     * "fonts/null" and is silently skipped in the same way.
     */
    public void setFont(String fNameFont) {
        try {
            setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fNameFont));
        } catch (Exception e) {
        }
    }
}
