/*
 * A LinearLayout subclass whose constructors only pass their arguments to the superclass, so it
 * behaves as a plain LinearLayout under its own type name.
 */
package de.dravaria.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class Registration extends LinearLayout {

    public Registration(Context context) {
        super(context);
    }

    public Registration(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Registration(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public Registration(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

}
