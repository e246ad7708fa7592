/*
 * A LinearLayout whose children come from inflating the filter_view layout into itself, done the
 * same way by all three constructors so the view is filled whether it is built in code or from
 * XML.
 */
package de.dravaria.moduls.contacts.view.alphabet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import de.dravaria.R;

public class FilterView extends LinearLayout {

    private Context mContext;

    public FilterView(Context context) {
        super(context);
        this.mContext = context;
        initComponent();
    }

    public FilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initComponent();
    }

    public FilterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initComponent();
    }

    private void initComponent() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated views directly as children of this
        // layout.
        inflater.inflate(R.layout.filter_view, this);
    }
}
