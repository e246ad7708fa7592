// Stand-in for the SlidingMenu library's SlidingMenu (com.jeremyfeinstein.slidingmenu.lib): a side
// menu lying under the activity's content. Opening it slides the content aside (animated) and shows
// the menu; a swipe on the content opens or closes it, a tap on the moved content closes it.
// setSlidingEnabled(false) stops swipes from opening it, while toggle()/showMenu() still work.
//
// Set-up in an activity, after setContentView:
//   SlidingMenu menu = new SlidingMenu(this);
//   menu.setMode(SlidingMenu.LEFT);
//   menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
//   menu.setBehindOffset(px);   // or setBehindWidth(px)
//   menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
//   menu.setMenu(R.layout.menu);
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    /** attachToActivity: slide the content below the action bar, or the whole window. */
    public static final int SLIDING_WINDOW = 0;
    public static final int SLIDING_CONTENT = 1;
    /** setTouchModeAbove: where on the content a swipe may open the menu. */
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;

    private final FrameLayout mMenu;
    private final FrameLayout mContent;
    private final int mTouchSlop;
    private final int mMargin;
    private int mMode = LEFT;
    private int mTouchMode = TOUCHMODE_MARGIN;
    private int mBehindOffset;
    private int mBehindWidth;
    private int mMenuWidth;
    private boolean mShowing;
    private boolean mSlidingEnabled = true;
    private boolean mMayDrag;
    private boolean mDragging;
    private float mDownX;
    private float mDownY;
    private float mStartOpen;

    public SlidingMenu(Context context) {
        super(context);
        mMenu = new FrameLayout(context);
        mMenu.setVisibility(INVISIBLE);
        mContent = new FrameLayout(context);
        // The content is opaque so that the menu only shows beside it, never through it.
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
        mContent.setBackground(a.getDrawable(0));
        a.recycle();
        addView(mMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mMargin = (int) (32 * getResources().getDisplayMetrics().density);
        mBehindOffset = (int) (64 * getResources().getDisplayMetrics().density);
    }

    /** Moves the activity's content (or whole window) into this view and puts this view in its place. */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup parent = slideStyle == SLIDING_WINDOW ? (ViewGroup) activity.getWindow().getDecorView()
                : (ViewGroup) activity.findViewById(android.R.id.content);
        while (parent.getChildCount() > 0) {
            View child = parent.getChildAt(0);
            parent.removeViewAt(0);
            mContent.addView(child);
        }
        parent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int layoutRes) {
        mMenu.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutRes, mMenu);
    }

    public void setMenu(View view) {
        mMenu.removeAllViews();
        mMenu.addView(view);
    }

    public void setMode(int mode) {
        mMode = mode;
        ((LayoutParams) mMenu.getLayoutParams()).gravity = mode == RIGHT ? Gravity.END : Gravity.START;
        requestLayout();
    }

    public void setTouchModeAbove(int touchMode) {
        mTouchMode = touchMode;
    }

    /** The menu leaves this many pixels of the content in view. */
    public void setBehindOffset(int px) {
        mBehindOffset = px;
        mBehindWidth = 0;
        requestLayout();
    }

    public void setBehindWidth(int px) {
        mBehindWidth = px;
        requestLayout();
    }

    public void setSlidingEnabled(boolean enabled) {
        mSlidingEnabled = enabled;
    }

    public boolean isSlidingEnabled() {
        return mSlidingEnabled;
    }

    public boolean isMenuShowing() {
        return mShowing;
    }

    public void toggle() {
        slide(!mShowing);
    }

    public void showMenu() {
        slide(true);
    }

    public void showContent() {
        slide(false);
    }

    private void slide(boolean open) {
        mShowing = open;
        if (open) mMenu.setVisibility(VISIBLE);
        mContent.animate().cancel();
        mContent.animate().translationX(direction() * (open ? mMenuWidth : 0)).setDuration(250)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        if (!mShowing) mMenu.setVisibility(INVISIBLE);
                    }
                });
    }

    private int direction() {
        return mMode == RIGHT ? -1 : 1;
    }

    /** Distance of x from the edge the menu lies at. */
    private float fromEdge(float x) {
        return mMode == RIGHT ? getWidth() - x : x;
    }

    private float open() {
        return direction() * mContent.getTranslationX();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        mMenuWidth = mBehindWidth > 0 ? Math.min(mBehindWidth, width) : Math.max(0, width - mBehindOffset);
        mMenu.getLayoutParams().width = mMenuWidth;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mContent.animate().cancel();
        mContent.setTranslationX(direction() * (mShowing ? mMenuWidth : 0));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startTouch(ev);
            return mShowing && mMayDrag;
        }
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && checkDrag(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                return mMayDrag;
            case MotionEvent.ACTION_MOVE:
                if (checkDrag(ev)) {
                    float open = Math.max(0, Math.min(mMenuWidth, mStartOpen + fromEdge(ev.getX()) - fromEdge(mDownX)));
                    mContent.setTranslationX(direction() * open);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A drag settles on the nearer side; a tap on the moved content closes the menu.
                slide(mDragging && open() > mMenuWidth / 2f);
                mDragging = false;
                return true;
        }
        return mMayDrag;
    }

    private void startTouch(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mStartOpen = open();
        mDragging = false;
        mMayDrag = mShowing ? fromEdge(mDownX) >= mStartOpen
                : mSlidingEnabled && (mTouchMode == TOUCHMODE_FULLSCREEN
                || mTouchMode == TOUCHMODE_MARGIN && fromEdge(mDownX) < mMargin);
    }

    private boolean checkDrag(MotionEvent ev) {
        float dx = ev.getX() - mDownX;
        if (!mDragging && mMayDrag && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
            mDragging = true;
            mContent.animate().cancel();
            mMenu.setVisibility(VISIBLE);
        }
        return mDragging;
    }
}
