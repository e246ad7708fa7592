/*
 * RelativeLayout whose child with id contentPanel slides vertically under the child with id
 * header, between hidden (y at minus its own height) and open (y at the header height). Dragging
 * either child moves the panel. On release it snaps open or closed depending on whether its top
 * passed a third of the header height, and a touch that moved at most 200 px on each axis also
 * toggles it. Snap animations report through DragLayoutListener and update isOpen. Sizes are read
 * 100 ms after inflation, because view heights are only known once layout has run.
 */
package de.dravaria.view;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import de.dravaria.R;

/**
 * This is for create and manage drag layouts
 */
public class DragLayout extends RelativeLayout {

    //Value for set the interval time for the animation
    private int durationAnimation = 100;

    /**
     * Called without null checks during drags and at the end of every snap animation, so it must
     * be set first.
     */
    private DragLayoutListener mDragLayoutListener;
    /**
     * Changes only when a snap animation ends, not while the panel is being dragged.
     */
    private boolean isOpen = false;

    private View mHeader;

    private View mContent;

    /**
     * Open position of the panel, captured from the header height after the delayed post; it is 0
     * until then.
     */
    private int mHeaderSize;

    public boolean isOpen() {
        return isOpen;
    }

    public DragLayout(Context context) {
        this(context, null);
    }

    public DragLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Deprecated
    public DragLayoutListener getDragLayoutListener() {
        return mDragLayoutListener;
    }

    public void setDragLayoutListener(DragLayoutListener mDragLayoutListener) {
        this.mDragLayoutListener = mDragLayoutListener;
    }

    /**
     * Needs both the header and contentPanel children, or the posts and initView throw. Both
     * delayed posts hide the panel above its own height once layout has measured it.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mHeader = findViewById(R.id.header);
        mContent = findViewById(R.id.contentPanel);
        mHeader.postDelayed(new Runnable() {
            @Override
            public void run() {
                mHeaderSize = mHeader.getHeight();
                mContent.setY(-mContent.getHeight());
            }
        }, 100);
        mContent.postDelayed(new Runnable() {
            @Override
            public void run() {
                mContent.setY(-mContent.getHeight());
            }
        }, 100);
        initView();
    }

    /**
     * Offsets between the dragged view's position and the touch point,
     * taken when a drag starts on the header (y1) or on the content (y2)
     */
    float y1Delta = 0;
    float y2Delta = 0;

    private void initView() {
        mContent.setOnTouchListener(new OnTouchListener() {
            private float startX;
            private float startY;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        // Keeps the finger-to-panel offset: panel y 100 and touch rawY 300 give
                        // -200, so a move to rawY 350 places the panel at 150.
                        y2Delta = view.getY() - event.getRawY();
                        startX = event.getRawX();
                        startY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                        // Integer division: a header 90 px high gives a threshold of 30, so a
                        // panel top below 30 snaps closed and anything else snaps open.
                        if (view.getY() < mHeader.getHeight() / 3) {
                            view.animate().y(-mContent.getHeight()).setDuration(durationAnimation).setListener(listenerClose).start();
                        } else {
                            view.animate().y(mHeaderSize).setDuration(durationAnimation).setListener(listenerOpen).start();
                        }

                        //Detection of the gesture
                        float endX = event.getRawX();
                        float endY = event.getRawY();
                        if (isAClick(startX, endX, startY, endY)) {
                            clickView();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Clamps only downward, at the open position; upward the panel can go past
                        // fully hidden. Values below the limit are truncated to whole pixels.
                        float newY = event.getRawY() + y2Delta;
                        if (newY > mHeaderSize) {
                            newY = mHeaderSize;
                        } else {
                            newY = (int) newY;
                        }
                        view.animate().y(newY).setDuration(0).setListener(null).start();
                        // Fires the listener during the drag as soon as a bound is reached,
                        // without changing isOpen.
                        if (newY == mHeaderSize) {
                            mDragLayoutListener.openedPanel();
                        } else if (newY <= -mContent.getHeight()) {
                            mDragLayoutListener.closedPanel();
                        }
                        break;
                }
                return true;
            }
        });
        mHeader.setOnTouchListener(new OnTouchListener() {
            private float startX;
            private float startY;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        y1Delta = mContent.getY() - event.getRawY();
                        // Click detection here uses view-local coordinates, while the content
                        // listener uses raw screen coordinates; dragging by the header never
                        // notifies the listener mid-move.
                        startX = event.getX();
                        startY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        if (mContent.getY() < mHeader.getHeight() / 3) {
                            mContent.animate().y(-mContent.getHeight()).setListener(listenerClose).setDuration(durationAnimation).start();
                        } else {
                            mContent.animate().y(mHeaderSize).setListener(listenerOpen).setDuration(durationAnimation).start();
                        }
                        //Detection of the gesture
                        float endX = event.getX();
                        float endY = event.getY();
                        if (isAClick(startX, endX, startY, endY)) {
                            clickView();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float newY = event.getRawY() + y1Delta;
                        if (newY > mHeaderSize) {
                            newY = mHeaderSize;
                        } else {
                            newY = (int) newY;
                        }
                        mContent.animate().y(newY).setDuration(0).setListener(null).start();
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Shared by openPanel and both touch handlers; marks the panel open only once the animation
     * finishes.
     */
    Animator.AnimatorListener listenerOpen = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            mDragLayoutListener.openedPanel();
            isOpen = true;
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };
    /**
     * Counterpart of listenerOpen: reports closed and clears isOpen when the close animation ends.
     */
    Animator.AnimatorListener listenerClose = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            mDragLayoutListener.closedPanel();
            isOpen = false;
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    @Deprecated
    public void detectCloseOrOpen() {
        // Exact float comparison, so it reports open only when the panel sits exactly at the
        // header height.
        if (mContent.getY() == mHeaderSize) {
            mDragLayoutListener.openedPanel();
        } else if (mContent.getY() <= -mContent.getHeight()) {
            mDragLayoutListener.closedPanel();
        }
    }

    /**
     * Open panel
     */
    public void openPanel() {
        // Uses a fixed 100 ms, which matches the default durationAnimation.
        mContent.animate().y(mHeaderSize).setDuration(100).setListener(listenerOpen).start();
    }

    /**
     * Close panel
     */
    public void closePanel() {
        mContent.animate().y(-mContent.getHeight()).setListener(listenerClose).setDuration(100).start();
    }

    /**
     * Function for detect the click mode
     * @param startX is the position x where the finger touch the screen
     * @param endX where the finger lift
     * @param startY is the position y where the finger touch the screen
     * @param endY where the finger lift
     * @return true if is a click else false
     */
    private boolean isAClick(float startX, float endX, float startY, float endY) {
        // Moving up to 200 px along each axis still counts as a click, so short drags also toggle
        // the panel.
        float differenceX = Math.abs(startX - endX);
        float differenceY = Math.abs(startY - endY);
        int CLICK_ACTION_THRESHHOLD = 200;
        // For example, a start of (10, 10) and an end of (150, 250) give a vertical difference of
        // 240, so this is not a click.
        if (differenceX > CLICK_ACTION_THRESHHOLD || differenceY > CLICK_ACTION_THRESHHOLD) {
            return false;
        }
        return true;
    }

    /**
     * Function for handle the click
     */
    private void clickView() {
        // Relies on isOpen, which reflects the last finished snap animation rather than the
        // panel's current position.
        if (isOpen) {
            closePanel();
        } else {
            openPanel();
        }
    }

    /**
     * This is for the interface we use
     * We can use listener for open or close panel
     */
    public interface DragLayoutListener {
        void openedPanel();

        void closedPanel();
    }
}
