package fax.app.services

import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper

import fax.app.Ratingscreen
import fax.app.Utils.Utils

/**
 * Started by ShowFaxStatus after the first sent fax and after every fifth one: once the sent
 * screen has had time to show, it opens the rating screen, then stops itself.
 */
class StartRating : Service() {
    private val handler = Handler(Looper.getMainLooper())
    private val openRating = Runnable {
        Utils.Loge("StartRating", "opening the rating screen")
        val rating = Intent(this, Ratingscreen::class.java)
        // An activity started from a service context needs a new task.
        rating.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(rating)
        stopSelf()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Dropping the pending run first means starts within 8 s of each other open the rating
        // screen once, 8 s after the last start.
        handler.removeCallbacks(openRating)
        handler.postDelayed(openRating, RATING_DELAY_MS)
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        // A destroyed service must not open the rating screen later.
        handler.removeCallbacks(openRating)
        super.onDestroy()
    }

    companion object {
        /** Time the sent-fax screen stays alone before the rating screen opens. */
        const val RATING_DELAY_MS = 8000L
    }
}
