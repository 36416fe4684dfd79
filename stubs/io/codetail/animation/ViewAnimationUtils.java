// Stand-in for the CircularReveal library's ViewAnimationUtils, which no registry serves here:
// the library backports the circular reveal to old Android versions; from API 21 (this app's
// minimum) it is the platform's own animation, which this hands the call to.
package io.codetail.animation;

import android.animation.Animator;
import android.view.View;

public final class ViewAnimationUtils {

    private ViewAnimationUtils() {
    }

    public static Animator createCircularReveal(View view, int centerX, int centerY,
                                                float startRadius, float endRadius) {
        return android.view.ViewAnimationUtils.createCircularReveal(view, centerX, centerY, startRadius, endRadius);
    }
}
