/*
 * Inflates screen_splash and shows the stored percentage as text in its percentage view. Only
 * setPercentage pushes the value into the label, so until the first call the label shows whatever
 * the layout holds.
 */
package de.dravaria.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.dravaria.R;

public class Progress extends LinearLayout {

    private Context mContext;

    private TextView mSplesh;
    private int mPercentage = 0;

    public Progress(Context context) {
        super(context);
        initComponent();
    }

    public Progress(Context context, AttributeSet attrs) {
        super(context, attrs);
        initComponent();
    }

    public Progress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initComponent();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public Progress(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initComponent();
    }

    private void initComponent() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.screen_splash, this);
        mSplesh = findViewById(R.id.percentage);
    }

    /**
     * Appends a percent sign without clamping, so 42 shows "42%" and 150 shows "150%".
     */
    private void upDate() {
        mSplesh.setText(mPercentage + "%");

    }

    public int getPercentage() {
        return mPercentage;
    }

    /**
     * The value is stored before the label is refreshed, so getPercentage matches the text right
     * after this call.
     */
    public void setPercentage(int percentage) {
        this.mPercentage = percentage;
        upDate();
    }
}
