package com.scanlibrary.Seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal slider with one thumb over whole values from 0 to 200, starting at 100. The value
 * follows the finger; when the finger lifts, the final-value listener gets the value.
 */
public class CrystalSeekbar extends View {

    /** Hears of the value where the user let go of the thumb. */
    public interface OnSeekbarFinalValueListener {
        void finalValue(Number value);
    }

    private static final int MIN_VALUE = 0;
    private static final int MAX_VALUE = 200;

    /**
     * Always kept within MIN_VALUE..MAX_VALUE, because valueAt clamps every touch.
     */
    private int mValue = 100;
    private boolean mDragging;
    private OnSeekbarFinalValueListener mFinalValueListener;

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mActivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mThumbRadius;
    private final float mTrackHeight;

    public CrystalSeekbar(Context context) {
        this(context, null);
    }

    public CrystalSeekbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CrystalSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        mThumbRadius = 10 * density;
        mTrackHeight = 4 * density;
        // Fallback for a theme whose colorAccent is missing or does not resolve to a colour int.
        int accent = Color.rgb(0x21, 0x96, 0xF3);
        TypedValue value = new TypedValue();
        // References are followed (resolveRefs true). Only a plain colour int is taken as the
        // accent.
        if (context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            accent = value.data;
        }
        mTrackPaint.setColor(Color.rgb(0xC8, 0xC8, 0xC8));
        mTrackPaint.setStrokeWidth(mTrackHeight);
        mTrackPaint.setStrokeCap(Paint.Cap.ROUND);
        mActivePaint.setColor(accent);
        mActivePaint.setStrokeWidth(mTrackHeight);
        mActivePaint.setStrokeCap(Paint.Cap.ROUND);
        mThumbPaint.setColor(accent);
    }

    /**
     * The current value. It changes during a drag, before the listener has heard of it.
     */
    public Number getSelectedMinValue() {
        return mValue;
    }

    public void setOnSeekbarFinalValueListener(OnSeekbarFinalValueListener listener) {
        mFinalValueListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 20 thumb radii across and 2.4 radii of height plus padding, for example 200 x
        // 24 px at density 1. resolveSize lets the parent's spec win.
        int wantedWidth = (int) (mThumbRadius * 20) + getPaddingLeft() + getPaddingRight();
        int wantedHeight = (int) Math.ceil(mThumbRadius * 2.4f) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec), resolveSize(wantedHeight, heightMeasureSpec));
    }

    private float trackLeft() {
        // The track is inset by one thumb radius at each end, so a thumb at 0 or 200 is not
        // clipped.
        return getPaddingLeft() + mThumbRadius;
    }

    private float trackRight() {
        return getWidth() - getPaddingRight() - mThumbRadius;
    }

    private float xOf(int value) {
        // A linear map. With a track from 10 to 210 px, value 100 lands at x 110.
        return trackLeft() + (trackRight() - trackLeft()) * (value - MIN_VALUE) / (float) (MAX_VALUE - MIN_VALUE);
    }

    private int valueAt(float x) {
        float width = trackRight() - trackLeft();
        // Before layout, or when padding leaves no track, the current value is kept instead of
        // dividing by zero or a negative width.
        if (width <= 0) {
            return mValue;
        }
        // Touches beyond either end clamp to 0 or 200. On a 10..210 px track, x 61 gives fraction
        // 0.255 and value 51.
        float fraction = Math.max(0f, Math.min(1f, (x - trackLeft()) / width));
        return MIN_VALUE + Math.round(fraction * (MAX_VALUE - MIN_VALUE));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float thumbX = xOf(mValue);
        canvas.drawLine(trackLeft(), cy, trackRight(), cy, mTrackPaint);
        canvas.drawLine(trackLeft(), cy, thumbX, cy, mActivePaint);
        // The thumb is drawn full size while dragged and at 85% otherwise.
        canvas.drawCircle(thumbX, cy, mDragging ? mThumbRadius : mThumbRadius * 0.85f, mThumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While disabled, touches never change the value.
        if (!isEnabled()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDragging = true;
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking the gesture once the finger slides.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // A tap jumps the thumb to the finger, without any drag.
                mValue = valueAt(event.getX());
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDragging) {
                    mValue = valueAt(event.getX());
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    mDragging = false;
                    mValue = valueAt(event.getX());
                    invalidate();
                    // The listener hears only of the value at release, never of moves in between.
                    performClick();
                    if (mFinalValueListener != null) {
                        mFinalValueListener.finalValue(mValue);
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture keeps the last value and tells no listener.
                mDragging = false;
                invalidate();
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
