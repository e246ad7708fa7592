/*
 * The constructor adds two hidden ImageViews, pinned to the left and right edges and centred
 * vertically. setArrowIndicatorRes gives them their pictures. bind wires the pager listeners and
 * the taps, and then update sets the first visibility. From then on, update recomputes both arrows
 * from the adapter's count and the current item.
 */
package de.dravaria.moduls.contacts.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Left and right arrows over a pager. An arrow shows only when there is a page on its side (looked
 * at again when the page or the pager's adapter changes); a tap is handed to the OnClick given to
 * bind, which moves the pages.
 */
public class ViewPagerArrowIndicator extends RelativeLayout {

    private ImageView mLeftArrow;
    private ImageView mRightArrow;
    /**
     * Null until bind runs; update reads it, so bind must come before any page or adapter change
     * can reach update.
     */
    private ViewPager mViewPager;

    public interface OnClick {
        void onLeftArrowClick();

        void onRightArrowClick();
    }

    public ViewPagerArrowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLeftArrow = addArrow(ALIGN_PARENT_LEFT);
        mRightArrow = addArrow(ALIGN_PARENT_RIGHT);
    }

    private ImageView addArrow(int side) {
        ImageView arrow = new ImageView(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(side);
        params.addRule(CENTER_VERTICAL);
        // Hidden from the start, so no arrow can show before bind has run update against a real
        // pager.
        arrow.setVisibility(GONE);
        addView(arrow, params);
        return arrow;
    }

    public void setArrowIndicatorRes(int leftRes, int rightRes) {
        mLeftArrow.setImageResource(leftRes);
        mRightArrow.setImageResource(rightRes);
    }

    public void bind(ViewPager viewPager, final OnClick onClick) {
        mViewPager = viewPager;
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                update();
            }
        });
        mViewPager.addOnAdapterChangeListener(new ViewPager.OnAdapterChangeListener() {
            @Override
            public void onAdapterChanged(ViewPager pager, PagerAdapter oldAdapter, PagerAdapter newAdapter) {
                update();
            }
        });
        // The arrow does not change the page itself; the OnClick must do that, and the listener
        // registered above then refreshes the arrows.
        mLeftArrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onClick.onLeftArrowClick();
            }
        });
        mRightArrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onClick.onRightArrowClick();
            }
        });
        // The listeners fire only on later changes, so this call sets the arrows for the pager's
        // state at bind time.
        update();
    }

    private void update() {
        // With no adapter, count is 0 and both arrows hide. With count 3, current 0 shows only the
        // right arrow, and current 2 shows only the left, since 2 < 3 - 1 is false.
        int count = mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
        int current = mViewPager.getCurrentItem();
        mLeftArrow.setVisibility(current > 0 ? VISIBLE : GONE);
        mRightArrow.setVisibility(current < count - 1 ? VISIBLE : GONE);
    }

    /**
     * Hides both arrows until the pager moves to another page.
     */
    public void hide() {
        mLeftArrow.setVisibility(GONE);
        mRightArrow.setVisibility(GONE);
    }
}
