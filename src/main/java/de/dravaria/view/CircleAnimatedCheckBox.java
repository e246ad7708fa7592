package de.dravaria.view;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;

/**
 * Round check box of the single-choice lists and the settings screen.
 */
public class CircleAnimatedCheckBox extends AppCompatCheckBox {

    public CircleAnimatedCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
