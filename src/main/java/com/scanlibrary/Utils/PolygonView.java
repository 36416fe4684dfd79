package com.scanlibrary.Utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.scanlibrary.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The crop frame drawn over a picture: four corner handles joined by lines, each handle dragged
 * by the finger. Corners are keyed 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right, in the
 * picture's pixels. The view is laid out as the picture plus {@code R.dimen.scanPadding1} on every
 * side, so the handles at the picture's edges stay reachable; that margin is where the picture's
 * (0,0) lies.
 */
public class PolygonView extends FrameLayout {

    /**
     * Kept in picture pixels without the margin. Drawing adds mInset and touch handling takes it
     * away.
     */
    private final PointF[] mCorners = {new PointF(), new PointF(), new PointF(), new PointF()};
    /**
     * Until setPoints succeeds, nothing is drawn and touches are not taken.
     */
    private boolean mHasCorners;
    private int mDragIndex = -1;

    private final float mInset;
    private final float mHandleRadius;
    private final float mTouchRadius;
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mHandleFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mHandleStroke = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PolygonView(Context context) {
        this(context, null);
    }

    public PolygonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PolygonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        mInset = getResources().getDimension(R.dimen.scanPadding1);
        // Follows the margin but stays between 4dp and 12dp.
        mHandleRadius = Math.max(4 * density, Math.min(mInset, 12 * density));
        // The touch target is at least 28dp, or the margin if that is larger.
        mTouchRadius = Math.max(mInset, 28 * density);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(2 * density);
        mHandleFill.setStyle(Paint.Style.FILL);
        mHandleFill.setColor(Color.argb(0x80, 0xFF, 0xFF, 0xFF));
        mHandleStroke.setStyle(Paint.Style.STROKE);
        mHandleStroke.setStrokeWidth(2 * density);
        setWillNotDraw(false);
    }

    /** Places the four corners (keys 0 to 3); a map without four corners is ignored. */
    public void setPoints(Map<Integer, PointF> pointFMap) {
        if (pointFMap == null || pointFMap.size() != 4) {
            return;
        }
        // Every key is checked before any corner changes, so a map missing one leaves the current
        // frame as it was.
        for (int i = 0; i < 4; i++) {
            PointF p = pointFMap.get(i);
            if (p == null) {
                return;
            }
        }
        for (int i = 0; i < 4; i++) {
            // Values are copied, so later changes to the caller's points do not move the frame.
            mCorners[i].set(pointFMap.get(i));
        }
        mHasCorners = true;
        invalidate();
    }

    /** The corners as they stand now, keyed by where they lie (see {@link #getOrderedPoints}). */
    public Map<Integer, PointF> getPoints() {
        if (!mHasCorners) {
            return new HashMap<>();
        }
        // Copies, so callers cannot move the handles through the returned points.
        List<PointF> points = new ArrayList<>();
        for (PointF corner : mCorners) {
            points.add(new PointF(corner.x, corner.y));
        }
        // Keyed again by position, because a drag may have carried one handle past another.
        return getOrderedPoints(points);
    }

    /**
     * Keys four points by where they lie: 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right.
     * Any other number of points is keyed by list order.
     */
    public Map<Integer, PointF> getOrderedPoints(List<PointF> points) {
        Map<Integer, PointF> ordered = new HashMap<>();
        // Any count other than four is keyed 0, 1, ... in list order, with no geometry.
        if (points.size() != 4) {
            for (int i = 0; i < points.size(); i++) {
                ordered.put(i, points.get(i));
            }
            return ordered;
        }
        float cx = 0;
        float cy = 0;
        for (PointF p : points) {
            // The centre is the mean of the four points.
            cx += p.x / 4f;
            cy += p.y / 4f;
        }
        for (PointF p : points) {
            // Quadrant around the centre: above gives 0, below 2, plus 1 when right of centre.
            // With centre (50,50), the point (10,90) gets key 2.
            int key = (p.y < cy ? 0 : 2) + (p.x < cx ? 0 : 1);
            ordered.put(key, p);
        }
        // There are four keys only when each quadrant holds exactly one point. Otherwise a key was
        // overwritten.
        if (ordered.size() == 4) {
            return ordered;
        }
        // Two points fell on the same side of the centre (a tilted shape): take the two highest
        // as the top edge instead, each edge ordered left to right.
        List<PointF> byY = new ArrayList<>(points);
        Collections.sort(byY, (a, b) -> Float.compare(a.y, b.y));
        // Points level in y keep their list order, since Collections.sort is stable.
        List<PointF> top = new ArrayList<>(byY.subList(0, 2));
        List<PointF> bottom = new ArrayList<>(byY.subList(2, 4));
        Collections.sort(top, (a, b) -> Float.compare(a.x, b.x));
        Collections.sort(bottom, (a, b) -> Float.compare(a.x, b.x));
        ordered.clear();
        ordered.put(0, top.get(0));
        ordered.put(1, top.get(1));
        ordered.put(2, bottom.get(0));
        ordered.put(3, bottom.get(1));
        return ordered;
    }

    /**
     * True when the map holds four corners that make a convex shape with an area, going round
     * top-left, top-right, bottom-right, bottom-left.
     */
    public boolean isValidShape(Map<Integer, PointF> pointFMap) {
        if (pointFMap == null || pointFMap.size() != 4) {
            return false;
        }
        // Keys 3 and 2 are taken in that order so the walk goes round the outline instead of
        // crossing it.
        PointF[] ring = {pointFMap.get(0), pointFMap.get(1), pointFMap.get(3), pointFMap.get(2)};
        for (PointF p : ring) {
            if (p == null) {
                return false;
            }
        }
        int sign = 0;
        for (int i = 0; i < 4; i++) {
            PointF a = ring[i];
            PointF b = ring[(i + 1) % 4];
            PointF c = ring[(i + 2) % 4];
            // This is the turn at b, as the z of the cross product of a→b and b→c. A convex shape
            // turns the same way at all four corners, in either direction.
            float cross = (b.x - a.x) * (c.y - b.y) - (b.y - a.y) * (c.x - b.x);
            // A zero turn means two corners coincide or three lie on a line, so there is no proper
            // area there.
            if (cross == 0) {
                return false;
            }
            int s = cross > 0 ? 1 : -1;
            if (sign != 0 && s != sign) {
                return false;
            }
            sign = s;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mHasCorners) {
            return;
        }
        Map<Integer, PointF> current = new HashMap<>();
        for (int i = 0; i < 4; i++) {
            current.put(i, mCorners[i]);
        }
        // Checked on every draw, so the frame turns red while a drag makes it unusable.
        int color = isValidShape(current) ? Color.rgb(0x21, 0x96, 0xF3) : Color.rgb(0xF4, 0x43, 0x36);
        mLinePaint.setColor(color);
        mHandleStroke.setColor(color);
        int[][] edges = {{0, 1}, {1, 3}, {3, 2}, {2, 0}};
        for (int[] edge : edges) {
            PointF a = mCorners[edge[0]];
            PointF b = mCorners[edge[1]];
            // Corners are in picture pixels, so every point is shifted by the margin to reach view
            // coordinates.
            canvas.drawLine(a.x + mInset, a.y + mInset, b.x + mInset, b.y + mInset, mLinePaint);
        }
        for (PointF p : mCorners) {
            canvas.drawCircle(p.x + mInset, p.y + mInset, mHandleRadius, mHandleFill);
            canvas.drawCircle(p.x + mInset, p.y + mInset, mHandleRadius, mHandleStroke);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mHasCorners) {
            return super.onTouchEvent(event);
        }
        // Converts the touch into picture pixels to compare it with the corners.
        float x = event.getX() - mInset;
        float y = event.getY() - mInset;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                mDragIndex = -1;
                // The nearest handle within the touch radius wins. With none, false is returned
                // and this view gets no more of the gesture.
                float best = mTouchRadius;
                for (int i = 0; i < 4; i++) {
                    float d = (float) Math.hypot(mCorners[i].x - x, mCorners[i].y - y);
                    // With <=, a later corner wins a tie.
                    if (d <= best) {
                        best = d;
                        mDragIndex = i;
                    }
                }
                if (mDragIndex >= 0 && getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return mDragIndex >= 0;
            }
            case MotionEvent.ACTION_MOVE:
                if (mDragIndex >= 0) {
                    // Clamped to the picture's area. A view 540 wide with a 20 margin allows x
                    // from 0 to 500.
                    float maxX = Math.max(0, getWidth() - 2 * mInset);
                    float maxY = Math.max(0, getHeight() - 2 * mInset);
                    mCorners[mDragIndex].set(Math.max(0, Math.min(maxX, x)), Math.max(0, Math.min(maxY, y)));
                    invalidate();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean wasDragging = mDragIndex >= 0;
                mDragIndex = -1;
                return wasDragging;
            default:
                return mDragIndex >= 0;
        }
    }
}
