/*
 * Draws five faces in equal-width cells, each with two eyes, a mouth curved by its index and a
 * label, and turns a tap into a selection. onMeasure asks for 56dp per face plus padding, and a
 * height of one cell plus two text lines. cellWidth and faceRadius compute the layout from the
 * actual size, so onDraw and smileyAt agree on where each face sits. A tap counts only when the
 * finger goes down and comes up on the same face. select then stores the face, redraws and calls
 * both listeners, marking a repeated pick as reselected.
 */
package fax.app.Phased_seekbar.phasedseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A row of five faces, from a frowning one (smiley 0) to a laughing one (smiley 4). A tap on a
 * face picks it and reports both the smiley and the rating level (smiley + 1, so 1 to 5).
 */
public class SmileRating extends View {

    /**
     * Sets the number of cells, the number of labels read from NAMES, and the valid index range 0
     * to 4.
     */
    private static final int SMILEY_COUNT = 5;
    private static final String[] NAMES = {"Terrible", "Bad", "Okay", "Good", "Great"};

    public interface OnSmileySelectionListener {
        void onSmileySelected(int smiley, boolean reselected);
    }

    public interface OnRatingSelectedListener {
        void onRatingSelected(int level, boolean reselected);
    }

    /**
     * -1 means nothing is picked, and every face is drawn small and grey.
     */
    private int mSelectedSmile = -1;
    /**
     * The face under the finger at ACTION_DOWN, or -1 when the touch started off the faces.
     */
    private int mDownSmile = -1;
    private OnSmileySelectionListener mSmileySelectionListener;
    private OnRatingSelectedListener mRatingSelectedListener;

    private final Paint mFacePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFeaturePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mMouth = new Path();
    private final RectF mRect = new RectF();

    public SmileRating(Context context) {
        this(context, null);
    }

    public SmileRating(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmileRating(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mFacePaint.setStyle(Paint.Style.FILL);
        mFeaturePaint.setStyle(Paint.Style.STROKE);
        mFeaturePaint.setStrokeCap(Paint.Cap.ROUND);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    public void setOnSmileySelectionListener(OnSmileySelectionListener listener) {
        mSmileySelectionListener = listener;
    }

    public void setOnRatingSelectedListener(OnRatingSelectedListener listener) {
        mRatingSelectedListener = listener;
    }

    /** Shows the given smiley as picked, without telling the listeners (a program change). */
    public void setSelectedSmile(int smiley) {
        // Out-of-range values are ignored, so this cannot clear the selection back to -1.
        if (smiley >= 0 && smiley < SMILEY_COUNT) {
            mSelectedSmile = smiley;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // At density 2 the wanted width is 5 × 56 × 2 = 560 pixels plus padding; resolveSize then
        // fits it to the parent's limits.
        int wantedWidth = (int) (SMILEY_COUNT * 56 * density) + getPaddingLeft() + getPaddingRight();
        int width = resolveSize(wantedWidth, widthMeasureSpec);
        float cell = (width - getPaddingLeft() - getPaddingRight()) / (float) SMILEY_COUNT;
        // With a resolved content width of 500, a cell is 100, and the height asks for 100 plus
        // two text sizes plus padding.
        int wantedHeight = (int) (cell + mTextPaint.getTextSize() * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(wantedHeight, heightMeasureSpec));
    }

    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) SMILEY_COUNT;
    }

    private float faceRadius() {
        float fromWidth = cellWidth() * 0.4f;
        // The radius is limited both by 40% of a cell and by half the height left after two text
        // lines, and it is never below 1 pixel. For example, with a cell of 100 and ample height,
        // it is 40.
        float fromHeight = (getHeight() - getPaddingTop() - getPaddingBottom() - mTextPaint.getTextSize() * 2) / 2f;
        return Math.max(1f, Math.min(fromWidth, fromHeight));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = cellWidth();
        float radius = faceRadius();
        // The row of faces sits just over one radius below the top padding, so the selected face's
        // full circle fits.
        float cy = getPaddingTop() + radius * 1.05f;
        for (int i = 0; i < SMILEY_COUNT; i++) {
            float cx = getPaddingLeft() + cell * (i + 0.5f);
            boolean selected = i == mSelectedSmile;
            // Unselected faces are drawn at 80% of the radius; only the picked one gets the full
            // size and the amber fill.
            float r = selected ? radius : radius * 0.8f;
            mFacePaint.setColor(selected ? Color.rgb(0xFF, 0xC1, 0x07) : Color.rgb(0xD6, 0xD6, 0xD6));
            canvas.drawCircle(cx, cy, r, mFacePaint);

            int featureColor = selected ? Color.rgb(0x5D, 0x40, 0x37) : Color.rgb(0x75, 0x75, 0x75);
            mFeaturePaint.setColor(featureColor);
            mFeaturePaint.setStrokeWidth(r * 0.1f);
            // The fill paint takes the feature colour to draw the eyes; the next face resets it at
            // the top of the loop.
            mFacePaint.setColor(featureColor);
            canvas.drawCircle(cx - r * 0.35f, cy - r * 0.25f, r * 0.1f, mFacePaint);
            canvas.drawCircle(cx + r * 0.35f, cy - r * 0.25f, r * 0.1f, mFacePaint);

            // The mouth bends from a frown (smiley 0) through a straight line (2) to a smile (4).
            float bend = (i - 2) / 2f;
            float mouthY = cy + r * 0.35f;
            mMouth.reset();
            mMouth.moveTo(cx - r * 0.45f, mouthY);
            // The control point sits bend × 0.45r below the mouth line. For smiley 0 (bend −1) it
            // is above the line, so the curve arches up into a frown; for smiley 4 (bend 1) it
            // dips into a smile; smiley 2 is straight.
            mMouth.quadTo(cx, mouthY + bend * r * 0.45f, cx + r * 0.45f, mouthY);
            canvas.drawPath(mMouth, mFeaturePaint);

            mTextPaint.setColor(selected ? Color.rgb(0x21, 0x21, 0x21) : Color.rgb(0x9E, 0x9E, 0x9E));
            mTextPaint.setFakeBoldText(selected);
            // The label's baseline uses the full radius rather than r, so every label lines up at
            // the same height whatever is picked.
            canvas.drawText(NAMES[i], cx, cy + radius + mTextPaint.getTextSize() * 1.5f, mTextPaint);
        }
    }

    private int smileyAt(float x) {
        float cell = cellWidth();
        // Before layout the width is 0, so no cell can be hit.
        if (cell <= 0) {
            return -1;
        }
        // The index is the cell count truncated toward zero. With no padding and cells 100 wide, x
        // = 250 gives face 2.
        int index = (int) ((x - getPaddingLeft()) / cell);
        return index >= 0 && index < SMILEY_COUNT ? index : -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // A disabled view leaves the touch to View's default handling and never changes the
            // selection.
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownSmile = smileyAt(event.getX());
                // Only a touch that starts on a face is claimed, so gestures starting elsewhere
                // are not followed.
                return mDownSmile >= 0;
            case MotionEvent.ACTION_UP:
                int smiley = smileyAt(event.getX());
                // Lifting over a different face than the one pressed picks nothing, so sliding
                // across the row cancels the tap.
                if (smiley >= 0 && smiley == mDownSmile) {
                    // performClick lets click listeners and accessibility services see the tap
                    // before the selection changes.
                    performClick();
                    select(smiley);
                }
                mDownSmile = -1;
                return true;
            case MotionEvent.ACTION_CANCEL:
                mDownSmile = -1;
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void select(int smiley) {
        // Tapping the picked face again still calls both listeners, with reselected true.
        boolean reselected = smiley == mSelectedSmile;
        mSelectedSmile = smiley;
        invalidate();
        if (mSmileySelectionListener != null) {
            mSmileySelectionListener.onSmileySelected(smiley, reselected);
        }
        if (mRatingSelectedListener != null) {
            // The level is one more than the face index, so "Okay" (smiley 2) reports level 3.
            mRatingSelectedListener.onRatingSelected(smiley + 1, reselected);
        }
    }
}
