/*
 * The constructor adds three children in order: the counter, the "All" text and a horizontal
 * scroll holding 26 letter TextViews. All of them share one ColorStateList. A click first updates
 * which letter is selected and then calls the listener if one is set. setCounter and
 * setEmptyCounter only rewrite the counter's text.
 */
package de.dravaria.moduls.contacts.view.alphabet;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.dravaria.R;

/**
 * A row with the page counter ("2/7"), an "All" button that clears the filter, and the letters
 * A-Z. The tapped letter stays marked until another letter or "All" is tapped.
 */
public class AlphabetView extends LinearLayout {

    private TextView mCounter;
    /**
     * Holds only the 26 letters, and select walks only these children, so the counter and "All"
     * are never marked selected.
     */
    private LinearLayout mLetters;
    /**
     * May stay null; taps then still move the selection but notify nobody.
     */
    private OnCharClickListener mListener;

    public interface OnCharClickListener {
        void onClick(int index, String character);

        void onFilterClick();
    }

    public AlphabetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The first matching state set wins: a selected view gets colorAccent, and the empty set
        // matches every other view, which gets cText.
        ColorStateList colors = new ColorStateList(
                new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{ContextCompat.getColor(context, R.color.colorAccent), ContextCompat.getColor(context, R.color.cText)});
        mCounter = addText(this, "", colors);
        setEmptyCounter();
        addText(this, context.getString(R.string.alphabet_all), colors).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null equals no letter, so this clears the mark from all 26 letters.
                select(null);
                if (mListener != null) {
                    mListener.onFilterClick();
                }
            }
        });
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        mLetters = new LinearLayout(context);
        scroll.addView(mLetters);
        addView(scroll);
        for (char c = 'A'; c <= 'Z'; c++) {
            // A gives 0 and Z gives 25; for example, 'D' - 'A' is 3.
            final int index = c - 'A';
            final String character = String.valueOf(c);
            addText(mLetters, character, colors).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(v);
                    if (mListener != null) {
                        mListener.onClick(index, character);
                    }
                }
            });
        }
    }

    private TextView addText(LinearLayout parent, String text, ColorStateList colors) {
        TextView view = new TextView(getContext());
        // Turns 8 dp into pixels, truncated by the cast; at density 2.0 this is 16 px on each
        // side.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setText(text);
        view.setTextColor(colors);
        parent.addView(view);
        return view;
    }

    private void select(View letter) {
        for (int i = 0; i < mLetters.getChildCount(); i++) {
            mLetters.getChildAt(i).setSelected(mLetters.getChildAt(i) == letter);
        }
    }

    /**
     * This overloads View.setOnClickListener with another parameter type, so it does not replace
     * the click handling of the row itself.
     */
    public void setOnClickListener(OnCharClickListener listener) {
        mListener = listener;
    }

    /**
     * Shows the current page as "index + 1 / count".
     */
    public void setCounter(int index, int count) {
        // For example, index 1 and count 7 show "2/7".
        mCounter.setText(String.format("%s/%s", index + 1, count));
    }

    public void setEmptyCounter() {
        mCounter.setText("0/0");
    }
}
