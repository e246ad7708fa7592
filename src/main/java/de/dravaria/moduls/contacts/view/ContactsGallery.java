/*
 * Shows contacts as a stacked deck in the ViewPager taken from the inflated PagerContainer.
 * setCurrent selects a page and restyles every attached child: the current page is raised,
 * unrotated and unshadowed, while the rest are tilted, pushed down and shadowed. A drag listener
 * snaps to the neighbouring page once a quarter of it shows. setItems installs a
 * ContactsGalleryAdapter and selects a page after a 100 ms delay, and OnPageListener is told after
 * each setCurrent that finishes without an exception.
 */
package de.dravaria.moduls.contacts.view;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import de.dravaria.R;
import de.dravaria.moduls.contacts.model.Friend;
import de.dravaria.moduls.meet.adapter.ContactsGalleryAdapter;

import java.util.List;

public class ContactsGallery extends LinearLayout {

    /**
     * Vertical step in pixels per level of depth for off-center pages. It is static, so every
     * instance shares the value read by the last one built.
     */
    private static int dpiStep = 0;

    private ProgressBar mProgressBar;
    private ViewPager mGalleryPager;
    private ContactsGalleryAdapter mGalleryAdapter;
    private OnPageListener mListener;
    private Context mContext;

    /**
     * While true, drag snapping and the extra handling of page 0 are switched off.
     */
    public boolean isSliderScroll = false;
    /**
     * Holds the last state from onPageScrollStateChanged; snapping acts only while it is
     * SCROLL_STATE_DRAGGING.
     */
    private int mScrollState = ViewPager.SCROLL_STATE_IDLE;

    public ContactsGallery(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        initComponent();
    }

    private void initComponent() {

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.contacts_gallery, this);

        PagerContainer mGalleryContainer = findViewById(R.id.pager_container);

        dpiStep = getResources().getDimensionPixelSize(R.dimen.gallery_step_size);
        int dpiMargin = getResources().getDimensionPixelSize(R.dimen.gallery_row_margin);

        mProgressBar = findViewById(R.id.progressBar3);
        mGalleryPager = mGalleryContainer.getViewPager();
        mGalleryPager.setPageMargin(dpiMargin);


        mGalleryPager.addOnPageChangeListener(mPageChangeListener);

    }

    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            if (!isSliderScroll && mScrollState == ViewPager.SCROLL_STATE_DRAGGING) {
                // While the user's drag shows more than a quarter of the next or the previous
                // page, jump straight to it, unless isSliderScroll is set. The jump settles the
                // pager, so it runs once per drag.
                if (position == mGalleryPager.getCurrentItem() && positionOffset > 0.25f) {
                    setCurrent(position + 1, true);
                } else if (position < mGalleryPager.getCurrentItem() && positionOffset < 0.75f) {
                    // For example, on page 2 the user drags back: position is 1, and an offset of
                    // 0.7 shows 30% of page 1, so page 1 becomes current.
                    setCurrent(position, true);
                }
            }

        }

        @Override
        public void onPageSelected(int position) {

            if (!isSliderScroll) {
                // Selecting page 0 calls setCurrent again so the deck is restyled for the first
                // page.
                if (position == 0) {
                    disableListener();
                    setCurrent(position, true);
                }
            }

        }

        @Override
        public void onPageScrollStateChanged(int state) {
            mScrollState = state;
        }
    };

    public void startViewAnimation(final int position, final boolean isSmooth) {
        // new Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one. setCurrent runs 100 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setCurrent(position, isSmooth);
            }
        }, 100);
    }

    public void setItems(List<Friend> items) {
        if (items != null) {
            mGalleryAdapter = new ContactsGalleryAdapter(mContext, items);
            mGalleryPager.setAdapter(mGalleryAdapter);
            // The offscreen limit equals the item count so every page stays attached as a child,
            // which the getChildAt loops in setCurrent rely on.
            mGalleryPager.setOffscreenPageLimit(items.size());
            // show
            startViewAnimation(0, false);
        }
    }

    /**
     * Unlike the one-argument overload, the adapter is swapped only after the 100 ms delay, and a
     * null list does nothing.
     */
    public void setItems(final List<Friend> items, final int pos) {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (items != null) {
                    mGalleryAdapter = new ContactsGalleryAdapter(mContext, items);
                    mGalleryPager.setAdapter(mGalleryAdapter);
                    mGalleryPager.setOffscreenPageLimit(items.size());
                    // show
                    setCurrent(pos, false);
                }
            }
        }, 100);

    }

    public ViewPager getViewPager() {
        return mGalleryPager;
    }

    public void disableListener() {
        mGalleryPager.addOnPageChangeListener(null);
    }

    public void setCurrent(final int position, final boolean animation) {


        // Any exception is printed and swallowed, for example from an out-of-range position or a
        // call before setItems while mGalleryAdapter is null. In that case the page may already
        // have changed, but the listener is not told.
        try {
            mProgressBar.setVisibility(GONE);

            mGalleryPager.setCurrentItem(position, animation);
            // After these two calls only the item at position stays enabled.
            disableItems();
            enableCurrentItem(position);

            // The order matters: all children are first reset, lowered and shadowed, and then the
            // current one is raised. addTransformation starts at current plus or minus one, so the
            // current page keeps its zero rotation.
            clearAnimation(mGalleryPager);
            bringToBack(mGalleryPager);
            bringToFront(mGalleryPager.getChildAt(position));
            addTransformation(mGalleryPager, position, 8, 3);

            if (mListener != null) {
                mListener.onPageSelected(position, animation);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void disableItems() {
        for (int i = 0; i < mGalleryAdapter.getCount(); i++) {
            mGalleryAdapter.getItems().get(i).setEnabled(false);
        }
    }

    private void enableCurrentItem(int position) {

        mGalleryAdapter.getItems().get(position).setEnabled(true);

    }

    private void bringToFront(View view) {

        // setZ exists only from API 21 onward, so older devices get just the shadow and rotation
        // changes. With all pages attached, a z of count plus one lies above every z that
        // addTransformation assigns.
        if (Build.VERSION.SDK_INT >= 21) {
            if (view != null) {
                view.setZ(mGalleryAdapter.getCount() + 1);
            }
        }
        clearViewShadow(view);
        addRotate(view, 0);

    }

    private void clearAnimation(ViewPager viewPager) {
        for (int i = 0; i < viewPager.getChildCount(); i++) {

            if (viewPager.getChildAt(i) != null) {
                viewPager.getChildAt(i).setTranslationY(0);
            }
        }
    }

    private void bringToBack(ViewPager viewPager) {


        for (int i = 0; i < viewPager.getChildCount(); i++) {

            if (viewPager.getChildAt(i) != null) {
                if (Build.VERSION.SDK_INT >= 21) {
                    viewPager.getChildAt(i).setZ(1);
                }
                addViewShadow(viewPager.getChildAt(i));
            }
        }
    }

    private void addViewShadow(View v) {

        if (v != null) {
            // Each page layout must contain R.id.shadow and R.id.main; otherwise findViewById
            // returns null and the exception ends setCurrent.
            v.findViewById(R.id.shadow).setVisibility(View.VISIBLE);
            v.findViewById(R.id.main).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorMeetBack));
        }
    }

    private void addRotate(View v, float degree) {

        if (v != null) {
            v.setRotation(degree);
        }
    }

    private void addTransformation(ViewPager viewPager, int current, float degree, int mul) {

        // pages after the current one
        int k = 1;
        // Example with five children, current 2, degree 8 and mul 3: child 3 gets rotation 8,
        // translationY dpiStep+1 and z 4, and child 4 gets dpiStep*2+8 and z 3. Before the current
        // page, child 1 gets rotation -8, dpiStep+1 and z 1, and child 0 gets dpiStep*2+8 and z 0.
        for (int i = current + 1; i < viewPager.getChildCount(); i++) {

            viewPager.getChildAt(i).setRotation(degree);
            viewPager.getChildAt(i).setTranslationY((float) (dpiStep * k + Math.pow(k, mul)));

            if (Build.VERSION.SDK_INT >= 21) {
                viewPager.getChildAt(i).setZ(viewPager.getChildCount() - k);
            }

            k++;
        }

        // pages before the current one
        k = 1;

        for (int i = current - 1; i >= 0; i--) {

            viewPager.getChildAt(i).setRotation(degree * -1);
            viewPager.getChildAt(i).setTranslationY((float) (dpiStep * k + Math.pow(k, mul)));

            if (Build.VERSION.SDK_INT >= 21) {
                viewPager.getChildAt(i).setZ(i);
            }
            k++;

        }
    }

    private void clearViewShadow(View v) {

        if (v != null) {
            v.findViewById(R.id.shadow).setVisibility(GONE);
            // The front page gets the colorMeetBackSelect background, while addViewShadow gives
            // the others colorMeetBack.
            v.findViewById(R.id.main).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorMeetBackSelect));
        }
    }

    public interface OnPageListener {
        void onPageSelected(int pos, boolean animation);
    }

    public void addListener(OnPageListener l) {
        // Only one listener is kept; a new one replaces the last.
        mListener = l;
    }

}
