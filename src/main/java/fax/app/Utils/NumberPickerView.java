/*
 * Turns drags, flings and taps on a custom View into a picked index of a string list. The wheel
 * position is one pixel offset, mCurrY. onDraw maps it to rows, onTouchEvent moves it or starts
 * the Scroller, and computeScroll advances the Scroller, snaps to the nearest row and then calls
 * settle to record the value. The scroll state goes from IDLE to TOUCH_SCROLL or FLING and back to
 * IDLE, and setScrollState reports each change once. Row height is known only after onSizeChanged.
 * mWrapSelectorWheel decides whether row numbers are taken modulo the count or clamped to it.
 */
package fax.app.Utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

/**
 * A vertical wheel of strings. The row in the middle is the picked one; the user drags or flings
 * the wheel, and when it comes to rest on another row the value-change listener hears of it.
 * Values are the indexes 0 .. n-1 of the displayed strings.
 */
public class NumberPickerView extends View {

    /**
     * setScrollState is the only caller, and it reports a state only when it differs from the
     * current one.
     */
    public interface OnScrollListener {
        int SCROLL_STATE_IDLE = 0;
        int SCROLL_STATE_TOUCH_SCROLL = 1;
        int SCROLL_STATE_FLING = 2;

        void onScrollStateChange(NumberPickerView view, int scrollState);
    }

    /**
     * Called only from settle, and only when the resting index differs from the old one; setValue
     * and refreshByNewDisplayedValues never call it.
     */
    public interface OnValueChangeListener {
        void onValueChange(NumberPickerView picker, int oldVal, int newVal);
    }

    /** Rows shown at once; the middle one is the picked row. */
    private static final int SHOWN_COUNT = 3;
    /**
     * Length of a snap animation in milliseconds.
     */
    private static final int SNAP_DURATION = 250;

    private String[] mDisplayedValues = new String[0];
    private int mValue = 0;
    /**
     * When true, row numbers are taken modulo the count, so scrolling past the last string reaches
     * the first.
     */
    private boolean mWrapSelectorWheel = true;

    /** Scroll position in pixels: row i is centred when mCurrY == i * mItemHeight. */
    private int mCurrY = 0;
    /**
     * A third of the padded height in pixels. It stays 0 until the first onSizeChanged, and until
     * then drawing and touch handling do nothing.
     */
    private int mItemHeight = 0;

    private final Paint mSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mNormalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Scroller mScroller;
    /**
     * Obtained on the first handled touch event and recycled on up or cancel.
     */
    private VelocityTracker mVelocityTracker;
    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;
    /**
     * mDownY is the touch-down point used for the slop test; mLastY is the last y that was applied
     * to mCurrY.
     */
    private float mDownY;
    private float mLastY;
    private boolean mDragged;
    /**
     * mTouching stops computeScroll from snapping while the finger is down. mSnapping marks that
     * the Scroller is running a snap, so the next finished scroll settles instead of snapping
     * again.
     */
    private boolean mTouching;
    private boolean mSnapping;

    private int mScrollState = OnScrollListener.SCROLL_STATE_IDLE;
    private OnScrollListener mOnScrollListener;
    private OnValueChangeListener mOnValueChangeListener;

    public NumberPickerView(Context context) {
        this(context, null);
    }

    public NumberPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mScroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        // The touch slop and fling thresholds are in pixels, scaled to the screen density.
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();

        mSelectedPaint.setTextAlign(Paint.Align.CENTER);
        mSelectedPaint.setColor(Color.rgb(0x22, 0x22, 0x22));
        mSelectedPaint.setTextSize(sp(18));
        mSelectedPaint.setFakeBoldText(true);
        mNormalPaint.setTextAlign(Paint.Align.CENTER);
        mNormalPaint.setColor(Color.rgb(0x99, 0x99, 0x99));
        mNormalPaint.setTextSize(sp(15));
        mDividerPaint.setColor(Color.rgb(0xCC, 0xCC, 0xCC));
        mDividerPaint.setStrokeWidth(Math.max(1f, dp(1)));
    }

    /** Shows a new list of strings and picks its first row. */
    public void refreshByNewDisplayedValues(String[] displayedValues) {
        // Stops any running fling or snap so it cannot settle on the new list.
        mScroller.forceFinished(true);
        mSnapping = false;
        // The array is cloned, so later changes to the caller's array do not show; null becomes an
        // empty list.
        mDisplayedValues = displayedValues == null ? new String[0] : displayedValues.clone();
        mValue = 0;
        mCurrY = 0;
        // Layout is requested because the widest string, and with it the measured width, may
        // change.
        requestLayout();
        invalidate();
    }

    /** The string in the picked row, or "" when the list is empty. */
    public String getContentByCurrValue() {
        if (mValue < 0 || mValue >= mDisplayedValues.length || mDisplayedValues[mValue] == null) {
            return "";
        }
        return mDisplayedValues[mValue];
    }

    public int getValue() {
        return mValue;
    }

    /** Picks a row without telling the value-change listener (as a program change, not a user's). */
    public void setValue(int value) {
        int count = mDisplayedValues.length;
        if (count == 0) {
            mValue = 0;
        } else if (mWrapSelectorWheel) {
            // With wrapping, (value % count + count) % count maps any integer into range: for
            // count 5, -1 gives 4 and 7 gives 2. Without wrapping the value is clamped, so -1
            // gives 0 and 7 gives 4.
            mValue = ((value % count) + count) % count;
        } else {
            mValue = Math.max(0, Math.min(count - 1, value));
        }
        mScroller.forceFinished(true);
        mSnapping = false;
        // Before the first layout mItemHeight is 0, so this gives 0; onSizeChanged recomputes
        // mCurrY from mValue.
        mCurrY = mValue * mItemHeight;
        invalidate();
    }

    public boolean getWrapSelectorWheel() {
        return mWrapSelectorWheel;
    }

    public void setWrapSelectorWheel(boolean wrapSelectorWheel) {
        // mCurrY and mValue are not re-clamped, so switching wrapping off takes effect on the next
        // drag or settle.
        mWrapSelectorWheel = wrapSelectorWheel;
        invalidate();
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    public void setOnValueChangedListener(OnValueChangeListener listener) {
        mOnValueChangeListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics fm = mSelectedPaint.getFontMetrics();
        // A row is twice the selected text's height: for example, ascent -17 and descent 5 give 44
        // px, and three rows give 132 px plus padding.
        int rowHeight = (int) Math.ceil((fm.descent - fm.ascent) * 2);
        float widest = 0;
        for (String s : mDisplayedValues) {
            if (s != null) {
                widest = Math.max(widest, mSelectedPaint.measureText(s));
            }
        }
        // Adds 32 dp of horizontal room to the widest string.
        int wantedWidth = (int) widest + (int) dp(32) + getPaddingLeft() + getPaddingRight();
        int wantedHeight = rowHeight * SHOWN_COUNT + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec), resolveSize(wantedHeight, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Integer division of the padded height; the minimum of 1 keeps the later divisions by
        // mItemHeight from dividing by zero. For example, h 200 with 10 px padding top and bottom
        // gives 60.
        mItemHeight = Math.max(1, (h - getPaddingTop() - getPaddingBottom()) / SHOWN_COUNT);
        mScroller.forceFinished(true);
        mSnapping = false;
        // Keeps the picked row centred after a resize; any running animation is dropped.
        mCurrY = mValue * mItemHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = mDisplayedValues.length;
        if (mItemHeight <= 0) {
            return;
        }
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float halfRow = mItemHeight / 2f;
        // The two dividers bound the middle row and are drawn even when the list is empty.
        canvas.drawLine(getPaddingLeft(), centerY - halfRow, getWidth() - getPaddingRight(), centerY - halfRow, mDividerPaint);
        canvas.drawLine(getPaddingLeft(), centerY + halfRow, getWidth() - getPaddingRight(), centerY + halfRow, mDividerPaint);
        if (count == 0) {
            return;
        }
        // Covers the visible rows plus one spare on each side: for mCurrY 130 and rows of 60,
        // floor(2.17) = 2, so first is 2 - 1 - 1 = 0 and last is 5.
        int first = (int) Math.floor((double) mCurrY / mItemHeight) - SHOWN_COUNT / 2 - 1;
        int last = first + SHOWN_COUNT + 2;
        for (int row = first; row <= last; row++) {
            int index = row;
            if (mWrapSelectorWheel) {
                // Negative rows wrap too: row -1 with 4 strings shows index 3.
                index = ((row % count) + count) % count;
            } else if (row < 0 || row >= count) {
                continue;
            }
            String text = mDisplayedValues[index];
            if (text == null) {
                continue;
            }
            // A row's centre moves up as mCurrY grows: row 2, rows of 60 and mCurrY 130 put it 10
            // px above the middle.
            float rowCenter = centerY + row * mItemHeight - mCurrY;
            float distance = Math.abs(rowCenter - centerY);
            // The bold selected paint is used only within half a row of the centre.
            Paint paint = distance < halfRow ? mSelectedPaint : mNormalPaint;
            // Opacity falls linearly to 0 at two rows from the centre, with a floor of 0.25. At
            // one row away it is 1 - 0.5, giving alpha 127; at 1.5 rows it is 63.
            int alpha = (int) (255 * Math.max(0.25f, 1f - distance / (mItemHeight * (SHOWN_COUNT / 2f + 0.5f))));
            paint.setAlpha(alpha);
            Paint.FontMetrics fm = paint.getFontMetrics();
            // Subtracting the average of ascent and descent centres the glyphs vertically on
            // rowCenter.
            canvas.drawText(text, centerX, rowCenter - (fm.ascent + fm.descent) / 2f, paint);
        }
        // The paints are shared between rows, so they are reset to opaque after the loop.
        mSelectedPaint.setAlpha(255);
        mNormalPaint.setAlpha(255);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled, empty or not-yet-sized wheel leaves the event to the base View.
        if (!isEnabled() || mDisplayedValues.length == 0 || mItemHeight <= 0) {
            return super.onTouchEvent(event);
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        // Every event, including the down, is added so the velocity covers the whole gesture.
        mVelocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch-down stops a fling or snap where it is. Clearing mSnapping makes the
                // next idle computeScroll snap again rather than settle between rows.
                mScroller.forceFinished(true);
                mSnapping = false;
                mDownY = mLastY = event.getY();
                mDragged = false;
                mTouching = true;
                if (mScrollState != OnScrollListener.SCROLL_STATE_IDLE) {
                    // The finger stopped a moving wheel: it is held now.
                    setScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
                }
                // Keeps a scrolling parent from taking the gesture away from the wheel.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE: {
                float y = event.getY();
                // Dragging starts only beyond the slop. mLastY is still the down point then, so
                // the first step also applies the distance moved inside the slop.
                if (!mDragged && Math.abs(y - mDownY) > mTouchSlop) {
                    mDragged = true;
                    setScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
                }
                if (mDragged) {
                    // Moving the finger down lowers mCurrY, which brings earlier rows to the
                    // middle; without wrapping, clampY keeps it between the first and last row.
                    mCurrY = clampY(mCurrY - (int) (y - mLastY));
                    mLastY = y;
                    invalidate();
                }
                return true;
            }
            case MotionEvent.ACTION_UP: {
                mTouching = false;
                if (mDragged) {
                    // Velocity in pixels per second, capped at the system maximum.
                    mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                    int velocity = (int) mVelocityTracker.getYVelocity();
                    if (Math.abs(velocity) > mMinFlingVelocity) {
                        setScrollState(OnScrollListener.SCROLL_STATE_FLING);
                        // With wrapping the bounds are half the int range, which leaves the fling
                        // practically unbounded.
                        int minY = mWrapSelectorWheel ? Integer.MIN_VALUE / 2 : 0;
                        int maxY = mWrapSelectorWheel ? Integer.MAX_VALUE / 2 : (mDisplayedValues.length - 1) * mItemHeight;
                        // The velocity is negated because mCurrY grows as the finger moves up.
                        mScroller.fling(0, mCurrY, 0, -velocity, 0, 0, minY, maxY);
                        invalidate();
                    } else {
                        // A slow release snaps to the nearest row without a fling.
                        snapToNearest();
                    }
                } else {
                    // A tap above or below the middle row moves the wheel by that many rows.
                    float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
                    // Converts the tap's offset from the centre into whole rows: with the centre
                    // at 90 and rows of 60, a tap at y 160 gives round(1.17) = 1, the row below.
                    int rows = Math.round((event.getY() - centerY) / mItemHeight);
                    if (rows != 0) {
                        performClick();
                        // The target is clamped and then rounded to a row boundary, so a
                        // non-wrapping wheel stops at its ends.
                        snapTo(Math.round((float) clampY(mCurrY + rows * mItemHeight) / mItemHeight) * mItemHeight);
                    } else if (mScrollState != OnScrollListener.SCROLL_STATE_IDLE) {
                        snapToNearest();
                    }
                }
                recycleVelocityTracker();
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture also ends on a whole row.
                mTouching = false;
                recycleVelocityTracker();
                snapToNearest();
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public void computeScroll() {
        // While the Scroller runs, its position is copied in (clamped) and invalidate brings
        // another computeScroll on the next frame.
        if (mScroller.computeScrollOffset()) {
            mCurrY = clampY(mScroller.getCurrY());
            invalidate();
            return;
        }
        // Nothing is left to do when idle, and nothing is snapped under the finger.
        if (mScrollState == OnScrollListener.SCROLL_STATE_IDLE || mTouching) {
            return;
        }
        // A finished fling leads to a snap; a finished snap leads to settle.
        if (!mSnapping) {
            snapToNearest();
        } else {
            mSnapping = false;
            settle();
        }
    }

    private void snapToNearest() {
        // Rounds to the nearest row: mCurrY 100 with rows of 60 gives round(1.67) = 2, so the
        // target is 120.
        int row = Math.round((float) mCurrY / mItemHeight);
        snapTo(row * mItemHeight);
    }

    private void snapTo(int targetY) {
        mSnapping = true;
        // A tap can start a snap from IDLE. Reporting FLING stops computeScroll's idle check from
        // skipping the settle at the end.
        if (mScrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            setScrollState(OnScrollListener.SCROLL_STATE_FLING);
        }
        mScroller.startScroll(0, mCurrY, 0, targetY - mCurrY, SNAP_DURATION);
        invalidate();
    }

    /** The wheel has come to rest on a row: record it and tell the listeners. */
    private void settle() {
        int count = mDisplayedValues.length;
        // With wrapping the row can lie outside 0..count-1 after several turns. It is reduced
        // modulo count and mCurrY is reset to match: for 4 strings and rows of 60, mCurrY -60 is
        // row -1, which becomes value 3 and mCurrY 180.
        int row = Math.round((float) mCurrY / mItemHeight);
        int newValue = mWrapSelectorWheel ? ((row % count) + count) % count : Math.max(0, Math.min(count - 1, row));
        mCurrY = newValue * mItemHeight;
        int oldValue = mValue;
        mValue = newValue;
        invalidate();
        // The value listener hears of the change before the scroll state returns to IDLE.
        if (oldValue != newValue && mOnValueChangeListener != null) {
            mOnValueChangeListener.onValueChange(this, oldValue, newValue);
        }
        setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
    }

    private int clampY(int y) {
        if (mWrapSelectorWheel) {
            return y;
        }
        // Without wrapping, the offset stays between row 0 and the last row's position.
        return Math.max(0, Math.min((mDisplayedValues.length - 1) * mItemHeight, y));
    }

    private void setScrollState(int state) {
        if (mScrollState != state) {
            mScrollState = state;
            if (mOnScrollListener != null) {
                mOnScrollListener.onScrollStateChange(this, state);
            }
        }
    }

    private void recycleVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
        // mDragged is reset here too, so every gesture after up or cancel starts undragged.
        mDragged = false;
    }

    /**
     * SP units also follow the user's font-size setting, unlike the dp used for spacing.
     */
    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
