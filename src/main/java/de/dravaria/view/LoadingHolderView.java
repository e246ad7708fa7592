/*
 * Inflates layout_loading_holder into this LinearLayout from each constructor; the view only hosts
 * that layout's children and has no logic of its own.
 */
package de.dravaria.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import de.dravaria.R;

public class LoadingHolderView extends LinearLayout {

    public LoadingHolderView(Context context) {
        super(context);
        initComponent();
    }

    public LoadingHolderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initComponent();
    }

    public LoadingHolderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initComponent();
    }

    /**
     * Passing this as root adds the inflated children directly under this layout.
     */
    private void initComponent() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_loading_holder, this);

    }
}
