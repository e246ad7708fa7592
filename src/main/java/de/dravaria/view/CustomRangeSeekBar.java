/*
 * Draws a two-thumb range selector and maps touches to whole values between an absolute minimum
 * and maximum. setRangeValues sets both bounds and resets the selection to them. The two setters
 * clamp, so the min thumb stays between the lower bound and the max thumb, and the max thumb
 * between the min thumb and the upper bound. onTouchEvent turns the finger's x into a value, picks
 * a thumb on ACTION_DOWN, moves it on down and move, and then reports both values to the listener.
 */
package de.dravaria.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Seek bar with two thumbs that select a whole-number range between a minimum and a maximum. The
 * listener hears every change the user makes by dragging a thumb.
 */
public class CustomRangeSeekBar extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mThumbRadius;
    private int mAbsoluteMin = 0;
    private int mAbsoluteMax = 100;
    private int mSelectedMin = 0;
    private int mSelectedMax = 100;
    /**
     * Chosen on ACTION_DOWN and kept for the later moves, so a drag stays on one thumb even when
     * it reaches the other's value.
     */
    private boolean mDraggingMin;
    private OnRangeSeekBarChangeListener<Integer> mListener;

    public CustomRangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 12 dp in pixels; it also insets both track ends and sets the view's height to three
        // radii.
        mThumbRadius = 12 * getResources().getDisplayMetrics().density;
    }

    public void setRangeValues(int min, int max) {
        mAbsoluteMin = min;
        mAbsoluteMax = max;
        mSelectedMin = min;
        mSelectedMax = max;
        invalidate();
    }

    public Integer getSelectedMinValue() {
        return mSelectedMin;
    }

    public Integer getSelectedMaxValue() {
        return mSelectedMax;
    }

    public void setSelectedMinValue(int value) {
        // Clamped to [absolute min, selected max]: with range 0..100 and the max at 40, a value of
        // 70 becomes 40.
        mSelectedMin = Math.max(mAbsoluteMin, Math.min(value, mSelectedMax));
        invalidate();
    }

    public void setSelectedMaxValue(int value) {
        mSelectedMax = Math.min(mAbsoluteMax, Math.max(value, mSelectedMin));
        invalidate();
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<Integer> listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), (int) (mThumbRadius * 3));
    }

    private float valueToX(int value) {
        float width = getWidth() - 2 * mThumbRadius;
        // The track spans the width less one radius at each end, and Math.max(1, ...) avoids
        // dividing by zero when min equals max. Example: width 224 px, radius 12, range 0..100,
        // value 50 gives 12 + 200*50/100 = 112.
        return mThumbRadius + width * (value - mAbsoluteMin) / Math.max(1, mAbsoluteMax - mAbsoluteMin);
    }

    private int xToValue(float x) {
        float width = Math.max(1, getWidth() - 2 * mThumbRadius);
        // The fraction is clamped to 0..1, so touches beyond the track ends give the bounds; the
        // result is then rounded to a whole value.
        float fraction = Math.max(0, Math.min(1, (x - mThumbRadius) / width));
        return mAbsoluteMin + Math.round(fraction * (mAbsoluteMax - mAbsoluteMin));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        mPaint.setStrokeWidth(mThumbRadius / 3);
        mPaint.setColor(Color.LTGRAY);
        canvas.drawLine(mThumbRadius, y, getWidth() - mThumbRadius, y, mPaint);
        mPaint.setColor(Color.parseColor("#D32F2F"));
        canvas.drawLine(valueToX(mSelectedMin), y, valueToX(mSelectedMax), y, mPaint);
        canvas.drawCircle(valueToX(mSelectedMin), y, mThumbRadius, mPaint);
        canvas.drawCircle(valueToX(mSelectedMax), y, mThumbRadius, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        int value = xToValue(event.getX());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The thumb nearer to the touch is dragged; between equal thumbs the side decides.
                mDraggingMin = Math.abs(value - mSelectedMin) < Math.abs(value - mSelectedMax)
                        || (mSelectedMin == mSelectedMax && value < mSelectedMin);
                // Keeps a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through: a tap moves the thumb too
            case MotionEvent.ACTION_MOVE:
                if (mDraggingMin) {
                    setSelectedMinValue(value);
                } else {
                    setSelectedMaxValue(value);
                }
                if (mListener != null) {
                    mListener.onRangeSeekBarValuesChanged(this, mSelectedMin, mSelectedMax);
                }
                return true;
            default:
                return true;
        }
    }

    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(CustomRangeSeekBar bar, T minValue, T maxValue);
    }
}
