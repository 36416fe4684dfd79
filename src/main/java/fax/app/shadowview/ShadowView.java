package fax.app.shadowview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A container that lays out its children like a FrameLayout on a white rounded card and paints a
 * soft shadow around that card. The shadow lies in an inset kept on every side, so children never
 * cover it.
 */
public class ShadowView extends FrameLayout {

    private final Paint mCardPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mCard = new RectF();
    private final float mShadowRadius;
    private final float mCornerRadius;

    public ShadowView(Context context) {
        this(context, null);
    }

    public ShadowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShadowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        // Both radii are 6 dp. At density 2 that is 12 px each.
        mShadowRadius = 6 * density;
        mCornerRadius = 6 * density;
        mCardPaint.setColor(Color.WHITE);
        // The shadow is shifted 2 dp down, so below the card it reaches 6 + 2 = 8 dp.
        mCardPaint.setShadowLayer(mShadowRadius, 0, 2 * density, Color.argb(0x50, 0, 0, 0));
        // Shadow layers are drawn in software only.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        // FrameLayout skips onDraw by default; without this the card is never painted.
        setWillNotDraw(false);
        // ceil(6 dp + 2 dp) is added to any padding from XML. At density 2 that is 16 px on every
        // side.
        int inset = (int) Math.ceil(mShadowRadius + 2 * density);
        setPadding(getPaddingLeft() + inset, getPaddingTop() + inset,
                getPaddingRight() + inset, getPaddingBottom() + inset);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The card edge sits at the blur radius, so children, placed a further 2 dp in, lie inside
        // the card.
        float inset = mShadowRadius;
        // The rectangle is rebuilt on each draw, so it follows size changes.
        mCard.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawRoundRect(mCard, mCornerRadius, mCornerRadius, mCardPaint);
        super.onDraw(canvas);
    }
}
