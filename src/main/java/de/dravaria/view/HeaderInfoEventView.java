/*
 * Inflates the screen_default_login layout into this LinearLayout so it can be placed as one view
 * from XML or code; it has no behaviour beyond that.
 */
package de.dravaria.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import de.dravaria.R;

public class HeaderInfoEventView extends LinearLayout {

    public HeaderInfoEventView(Context context) {
        super(context);
        initComponent();
    }

    public HeaderInfoEventView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initComponent();
    }

    public HeaderInfoEventView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initComponent();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public HeaderInfoEventView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initComponent();
    }

    /**
     * Every constructor calls this after super. Passing this as root attaches the inflated
     * children to this layout, so their ids can be found through findViewById on this view.
     */
    private void initComponent() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.screen_default_login, this);


    }
}
