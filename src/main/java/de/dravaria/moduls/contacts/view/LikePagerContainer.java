package de.dravaria.moduls.contacts.view;

import android.content.Context;
import android.util.AttributeSet;

import de.dravaria.view.NonShippableViewPager;

/**
 * PagerContainer around a pager the user cannot swipe; it follows the gallery pager from code.
 */
public class LikePagerContainer extends PagerContainer {

    public LikePagerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public NonShippableViewPager getViewPager() {
        return (NonShippableViewPager) super.getViewPager();
    }
}
