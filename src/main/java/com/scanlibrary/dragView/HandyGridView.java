package com.scanlibrary.dragView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.scanlibrary.dragView.scrollrunner.OnItemMovedListener;

/**
 * A GridView whose items the user can drag into a new order. In {@link MODE#LONG_PRESS} a long
 * press picks an item up; in {@link MODE#TOUCH} an item is picked up as soon as the finger moves
 * on it; in {@link MODE#NONE} nothing moves. While an item is carried, a copy of it follows the
 * finger, and each time it passes over another movable item the adapter (an
 * {@link OnItemMovedListener}) is told to move it there. Near the top or bottom edge the grid
 * scrolls.
 */
public class HandyGridView extends GridView {

    public enum MODE {
        LONG_PRESS, TOUCH, NONE
    }

    private MODE mMode = MODE.LONG_PRESS;
    private OnItemMovedListener mMovedListener;
    /**
     * This is the caller's listener. The grid's own listener stays registered on the superclass so
     * that it can start drags.
     */
    private OnItemLongClickListener mUserLongClickListener;

    private final int mTouchSlop;
    private final int mEdgeSize;
    private final int mScrollStep;

    /**
     * The item under the first finger down. A long press starts a drag only on this same item.
     */
    private int mDownPosition = INVALID_POSITION;
    private float mDownX;
    private float mDownY;
    private float mLastX;
    private float mLastY;

    /** Position of the item being carried, or INVALID_POSITION. */
    private int mDragPosition = INVALID_POSITION;
    private Bitmap mDragBitmap;
    private float mDragOffsetX;
    private float mDragOffsetY;
    private final Paint mDragPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    /**
     * While an item is carried with the finger in an edge zone, this scrolls one step every 16 ms.
     * It re-targets under the finger, since items slide beneath it. It stops by itself once the
     * finger leaves the zone or the drag ends.
     */
    private final Runnable mEdgeScroller = new Runnable() {
        @Override
        public void run() {
            if (mDragPosition == INVALID_POSITION) {
                return;
            }
            int step = 0;
            if (mLastY < mEdgeSize) {
                step = -mScrollStep;
            } else if (mLastY > getHeight() - mEdgeSize) {
                step = mScrollStep;
            }
            if (step != 0) {
                smoothScrollBy(step, 16);
                moveDragTo(mLastX, mLastY);
                postDelayed(this, 16);
            }
        }
    };

    public HandyGridView(Context context) {
        this(context, null);
    }

    public HandyGridView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.gridViewStyle);
    }

    public HandyGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        float density = getResources().getDisplayMetrics().density;
        // The edge zone is 48dp and the step 8dp, for example 96 and 16 px at density 2.
        mEdgeSize = (int) (48 * density);
        mScrollStep = (int) (8 * density);
        mDragPaint.setAlpha(0xD0);
        // setOnItemLongClickListener below only stores the caller's listener, so this one is never
        // replaced.
        super.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The caller's listener always runs first. Whatever it returns, a drag may still
                // start.
                boolean handled = mUserLongClickListener != null
                        && mUserLongClickListener.onItemLongClick(parent, view, position, id);
                // In touch mode, too, a long press picks an item up, as long as nothing is carried
                // yet.
                if (mMode != MODE.NONE && mDragPosition == INVALID_POSITION && position == mDownPosition) {
                    return startDrag(position) || handled;
                }
                return handled;
            }
        });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // An adapter that is not an OnItemMovedListener makes every position unmovable.
        mMovedListener = adapter instanceof OnItemMovedListener ? (OnItemMovedListener) adapter : null;
    }

    public void setMode(MODE mode) {
        mMode = mode;
        if (mode == MODE.NONE) {
            // Switching to NONE drops any carried item at once.
            stopDrag();
        }
    }

    public boolean isTouchMode() {
        return mMode == MODE.TOUCH;
    }

    public boolean isNoneMode() {
        return mMode == MODE.NONE;
    }

    @Override
    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        mUserLongClickListener = listener;
    }

    private boolean isMovable(int position) {
        return position != INVALID_POSITION && mMovedListener != null && !mMovedListener.isFixed(position);
    }

    private boolean startDrag(int position) {
        if (!isMovable(position)) {
            return false;
        }
        // Children are indexed from the first visible position, not the adapter position.
        View child = getChildAt(position - getFirstVisiblePosition());
        if (child == null || child.getWidth() <= 0 || child.getHeight() <= 0) {
            return false;
        }
        // A snapshot drawn in the item's place while it is carried. The real view is hidden.
        mDragBitmap = Bitmap.createBitmap(child.getWidth(), child.getHeight(), Bitmap.Config.ARGB_8888);
        child.draw(new Canvas(mDragBitmap));
        // The finger's offset inside the item, so the copy does not jump to put its corner under
        // the finger.
        mDragOffsetX = mLastX - child.getLeft();
        mDragOffsetY = mLastY - child.getTop();
        mDragPosition = position;
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        hideDraggedChild();
        invalidate();
        return true;
    }

    private void moveDragTo(float x, float y) {
        int target = pointToPosition((int) x, (int) y);
        // Only another movable item can be a target. Fixed items are never one.
        if (target != INVALID_POSITION && target != mDragPosition && isMovable(target)) {
            // The adapter moves its data first, then the carried position follows the item to the
            // target.
            mMovedListener.onItemMoved(mDragPosition, target);
            mDragPosition = target;
            // A BaseAdapter rebinds its views. Any other adapter only has its current views
            // redrawn.
            if (getAdapter() instanceof BaseAdapter) {
                ((BaseAdapter) getAdapter()).notifyDataSetChanged();
            } else {
                invalidateViews();
            }
        }
        // Redrawn even without a move, so the copy follows the finger.
        invalidate();
    }

    private void stopDrag() {
        removeCallbacks(mEdgeScroller);
        if (mDragPosition != INVALID_POSITION) {
            mDragPosition = INVALID_POSITION;
            mDragBitmap = null;
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setVisibility(VISIBLE);
            }
            invalidate();
        }
    }

    private void hideDraggedChild() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(getFirstVisiblePosition() + i == mDragPosition ? INVISIBLE : VISIBLE);
        }
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        // Layout may rebind recycled views, so the hidden one is chosen again by position after
        // each layout.
        if (mDragPosition != INVALID_POSITION) {
            hideDraggedChild();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While an item is carried, every event comes to the grid, not to its children.
        if (mDragPosition != INVALID_POSITION) {
            return true;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            rememberDown(ev);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && touchModeDragStarts(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    private void rememberDown(MotionEvent ev) {
        mDownX = mLastX = ev.getX();
        mDownY = mLastY = ev.getY();
        mDownPosition = pointToPosition((int) mDownX, (int) mDownY);
    }

    /** In touch mode, a finger that moves past the slop on a movable item picks it up. */
    private boolean touchModeDragStarts(MotionEvent ev) {
        // Recorded in every mode, because a long-press drag takes its finger offset from these.
        mLastX = ev.getX();
        mLastY = ev.getY();
        if (mMode != MODE.TOUCH || mDownPosition == INVALID_POSITION) {
            return false;
        }
        // Within the slop, the gesture is still a tap or press.
        if (Math.hypot(mLastX - mDownX, mLastY - mDownY) <= mTouchSlop) {
            return false;
        }
        return startDrag(mDownPosition);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                rememberDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDragPosition == INVALID_POSITION) {
                    if (touchModeDragStarts(ev)) {
                        // The drag takes over, so the grid's own press or scroll handling of this
                        // gesture is ended.
                        cancelOwnGesture(ev);
                        return true;
                    }
                    break;
                }
                mLastX = ev.getX();
                mLastY = ev.getY();
                moveDragTo(mLastX, mLastY);
                // Restarted on every move so that only one scroller is ever queued.
                removeCallbacks(mEdgeScroller);
                post(mEdgeScroller);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cleared at the end of each gesture so that a later long press cannot match the
                // old down item.
                mDownPosition = INVALID_POSITION;
                if (mDragPosition != INVALID_POSITION) {
                    stopDrag();
                    cancelOwnGesture(ev);
                    return true;
                }
                break;
            default:
                if (mDragPosition != INVALID_POSITION) {
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /** Ends the grid's own press/scroll handling of this gesture, which the drag has taken over. */
    private void cancelOwnGesture(MotionEvent ev) {
        // A copy with its action changed, so the original event is left as it was.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mDragPosition != INVALID_POSITION && mDragBitmap != null) {
            // Drawn after the children so the carried copy lies above them, kept at the finger by
            // the remembered offset.
            canvas.drawBitmap(mDragBitmap, mLastX - mDragOffsetX, mLastY - mDragOffsetY, mDragPaint);
        }
    }
}
