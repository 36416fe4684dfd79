/*
 * Closes the Logo_new screen without an exit animation 550 ms after the zoom-out it listens to
 * starts; the other callbacks do nothing.
 */
package fax.app

import android.animation.Animator
import android.os.Handler
import android.os.Looper

internal class ZoomOutAnimationListener(
        private val logoNew: Logo_new) : Animator.AnimatorListener {


    override fun onAnimationStart(animation: Animator) {
        // Close the logo screen shortly after the zoom-out starts.
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed({
            logoNew.finish()
            // Passing 0 for both animations removes the exit transition.
            logoNew.overridePendingTransition(0, 0)
        }, 550)
    }

    override fun onAnimationCancel(animation: Animator) {

    }

    override fun onAnimationEnd(animation: Animator) {

    }

    override fun onAnimationRepeat(animation: Animator) {

    }
}
