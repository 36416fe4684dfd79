package fax.app.alphabetic_list;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that keeps the title of the section at the top pinned above the rows. When the last
 * row of a section scrolls up, the next section's title pushes the pinned one out. The adapter
 * says what the pinned header shows ({@link PinnedHeaderAdapter}); it must also be set as the
 * list's scroll listener, which moves the header as the list scrolls.
 */
public class PinnedHeaderListView extends ListView {

    /** Supplies the state and content of the pinned header for the first visible position. */
    public interface PinnedHeaderAdapter {
        /**
         * Any other state value falls to the default branch and leaves the header's visibility as
         * it was.
         */
        int PINNED_HEADER_GONE = 0;
        int PINNED_HEADER_VISIBLE = 1;
        int PINNED_HEADER_PUSHED_UP = 2;

        int getPinnedHeaderState(int position);

        void configurePinnedHeader(View header, int position, int alpha);
    }

    private PinnedHeaderAdapter mAdapter;
    private View mHeaderView;
    private boolean mHeaderViewVisible;
    private int mHeaderViewWidth;
    private int mHeaderViewHeight;
    private boolean mEnableHeaderTransparencyChanges = true;

    public PinnedHeaderListView(Context context) {
        super(context);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPinnedHeaderView(View view) {
        mHeaderView = view;
        // The header is drawn over the rows, so it must not let the list's fading edge show through.
        if (mHeaderView != null) {
            setFadingEdgeLength(0);
        }
        // Triggers onMeasure and onLayout, which size and place the new header.
        requestLayout();
    }

    /** True: the pinned header fades while it is pushed out; false: it stays opaque. */
    public void setEnableHeaderTransparencyChanges(boolean enable) {
        mEnableHeaderTransparencyChanges = enable;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // An adapter that is not a PinnedHeaderAdapter leaves mAdapter null, and the header is
        // then never shown.
        mAdapter = adapter instanceof PinnedHeaderAdapter ? (PinnedHeaderAdapter) adapter : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHeaderView != null) {
            // The header is not a child of the list; it is measured here with the list's specs and
            // drawn by hand in dispatchDraw.
            measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
            mHeaderViewWidth = mHeaderView.getMeasuredWidth();
            mHeaderViewHeight = mHeaderView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mHeaderView != null) {
            mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
            // Re-syncs the header with the rows after every layout, including data changes that
            // fire no scroll.
            configureHeaderView(getFirstVisiblePosition());
        }
    }

    /** Places the pinned header for the given first visible position. */
    public void configureHeaderView(int position) {
        if (mHeaderView == null || mAdapter == null) {
            mHeaderViewVisible = false;
            return;
        }
        int state = mAdapter.getPinnedHeaderState(position);
        switch (state) {
            case PinnedHeaderAdapter.PINNED_HEADER_GONE:
                mHeaderViewVisible = false;
                break;
            case PinnedHeaderAdapter.PINNED_HEADER_VISIBLE:
                mAdapter.configurePinnedHeader(mHeaderView, position, 255);
                // The header is only laid out again when a push has moved it off the top.
                if (mHeaderView.getTop() != 0) {
                    mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
                }
                mHeaderViewVisible = true;
                break;
            case PinnedHeaderAdapter.PINNED_HEADER_PUSHED_UP: {
                View firstView = getChildAt(0);
                // With no row on screen the header stays at y 0 and fully opaque.
                int bottom = firstView != null ? firstView.getBottom() : mHeaderViewHeight;
                int y = 0;
                int alpha = 255;
                if (bottom < mHeaderViewHeight) {
                    // Example: header 40 px high, first row bottom at 30 gives y = -10 and alpha =
                    // 255 * 30 / 40 = 191.
                    y = bottom - mHeaderViewHeight;
                    if (mEnableHeaderTransparencyChanges) {
                        alpha = 255 * (mHeaderViewHeight + y) / mHeaderViewHeight;
                    }
                }
                mAdapter.configurePinnedHeader(mHeaderView, position, alpha);
                if (mHeaderView.getTop() != y) {
                    mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
                }
                mHeaderViewVisible = true;
                break;
            }
            default:
                break;
        }
        // The header is drawn in dispatchDraw, so every state change needs a redraw.
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mHeaderViewVisible) {
            // Drawn after the rows so it covers them. This flag is only set true when mHeaderView
            // is non-null.
            drawChild(canvas, mHeaderView, getDrawingTime());
        }
    }
}
