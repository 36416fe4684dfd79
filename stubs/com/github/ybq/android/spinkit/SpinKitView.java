// Stand-in for the SpinKit loading-indicator library, which no registry serves here: a
// ProgressBar whose indeterminate drawable is a ring of twelve dots fading in turn, in the
// theme's accent colour. ProgressBar starts and stops it as the view shows and hides.
package com.github.ybq.android.spinkit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

import com.github.ybq.android.spinkit.sprite.Sprite;

public class SpinKitView extends ProgressBar {

    public SpinKitView(Context context) {
        this(context, null);
    }

    public SpinKitView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.progressBarStyle);
    }

    public SpinKitView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // This is always a fading circle in the accent colour. The SpinKit_Style and SpinKit_Color
        // attributes that the library reads are ignored here.
        Sprite sprite = new FadingCircle();
        sprite.setColor(accentColor(context));
        setIndeterminateDrawable(sprite);
        setIndeterminate(true);
    }

    private static int accentColor(Context context) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        return Color.GRAY;
    }

    /** Twelve dots on a circle; the lit dot goes round once a cycle and the others fade behind it. */
    private static final class FadingCircle extends Sprite {
        private static final int DOTS = 12;

        FadingCircle() {
            super(1200);
        }

        @Override
        protected void drawFrame(Canvas canvas, Rect bounds, float fraction) {
            float size = Math.min(bounds.width(), bounds.height());
            float dot = size / 12f;
            float ring = size / 2f - dot;
            int baseAlpha = paint.getAlpha();
            for (int i = 0; i < DOTS; i++) {
                float behind = (fraction * DOTS - i + DOTS) % DOTS / DOTS;
                paint.setAlpha((int) (baseAlpha * (1f - 0.85f * behind)));
                double angle = 2 * Math.PI * i / DOTS - Math.PI / 2;
                canvas.drawCircle(bounds.exactCenterX() + (float) (ring * Math.cos(angle)),
                        bounds.exactCenterY() + (float) (ring * Math.sin(angle)), dot, paint);
            }
            paint.setAlpha(baseAlpha);
        }
    }
}
