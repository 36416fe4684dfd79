/*
 * Runs a smiley-based rating screen that routes the user to the in-app review flow or to sending
 * feedback. onSmileySelected turns the chosen smiley into rating, and onRatingSelected relabels
 * the buttons. The "later" button's handler then picks the next step. A rating of 4 starts the
 * review flow. Anything else sends mail through CreateFunction, but only if the "faxisloggedin"
 * preference is true. Otherwise it opens ForceLoginActivity with request code 2245, and
 * onActivityResult sends the mail after a successful return.
 */
package fax.app

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.preference.PreferenceManager

import com.google.android.play.core.review.ReviewException
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory

import fax.app.Phased_seekbar.phasedseekbar.SmileRating
import fax.app.function.CreateFunction

class Ratingscreen : Activity(), SmileRating.OnSmileySelectionListener, SmileRating.OnRatingSelectedListener {
/**
 * Starts at 1 and is only ever set to 2 or 4 by onSmileySelected. Only 4 leads to Review().
 */
var rating=1
    var first = true
    var IsLoggedin = false
    var reviewInfo: ReviewInfo? = null
    var manager: ReviewManager? = null

    var tv: TextView? = null
    var lable: TextView? = null
    var no_thanks: Button? = null
    var later: Button? = null
    var lay: LinearLayout? = null;
    private lateinit var mSmileRating: SmileRating
    lateinit var sp: SharedPreferences;
    var function: CreateFunction? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.rating_new_phasedseekbar)
        sp = PreferenceManager.getDefaultSharedPreferences(this)
        function= CreateFunction(this)
        manager = ReviewManagerFactory.create(this)
        lable = findViewById<View>(R.id.lable) as TextView
        no_thanks = findViewById<View>(R.id.no_thanks) as Button
        later = findViewById<View>(R.id.later) as Button
        lay = findViewById<View>(R.id.lay) as LinearLayout
        mSmileRating = findViewById<View>(R.id.psb_hor) as SmileRating
        mSmileRating.setOnSmileySelectionListener(this)
        mSmileRating.setOnRatingSelectedListener(this)
        mSmileRating.setSelectedSmile(0)
        // The first touch reveals the later button and the label. The listener returns false, so
        // SmileRating still receives every touch, including the first.
        mSmileRating.setOnTouchListener { v, event ->
            if (first) {
                later!!.setVisibility(View.VISIBLE)
                lable!!.setVisibility(View.VISIBLE)
                lable!!.setText(resources.getString(R.string.like_feedback))
                first = false
            }
            false
        }
        later!!.setOnClickListener(View.OnClickListener {
            // This compares the button's current text literally. Once onRatingSelected replaces it
            // with a string resource that differs from "LATER", taps take the feedback or review
            // branch instead of closing.
            if (later!!.getText().toString() == "LATER") {
                finish()
            } else {
                // rating only holds 1, 2 or 4, so this check always passes. The choice is made by
                // the equality test below.
                if (rating >= 0) {
                    if (rating==4) {
                        Review()
                    } else {
                        // The login flag is read at tap time, not in onCreate, so a login that
                        // happens while this screen is open is taken into account.
                        IsLoggedin = sp.getBoolean("faxisloggedin", false)
                        if (IsLoggedin) {
                            function!!.SendMail(this, getString(R.string.feedback))
                        } else {
                            // The subject is kept in Constant so that onActivityResult can still
                            // use it after ForceLoginActivity returns.
                            Constant.mailSubject = getString(R.string.feedback)
                            Constant.mailType = ""
                            startActivityForResult(Intent(this, ForceLoginActivity::class.java), 2245)
                        }
                    }
                }
            }
        })
        no_thanks!!.setOnClickListener(View.OnClickListener { finish() })
    }

   /**
    * This is asynchronous: the screen is finished once the review flow completes or the
    * request fails.
    */
   private fun Review() {
        val request = manager!!.requestReviewFlow()
        request.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                // We can get the ReviewInfo object
                val result = task.result
                // launchReviewFlow needs this activity and the ReviewInfo from the successful
                // request. Finishing waits for its completion so the screen does not close under
                // the review dialog.
                val flow = manager!!.launchReviewFlow(this@Ratingscreen, result)
                flow.addOnCompleteListener { _ ->
                    // The flow has finished. The API does not indicate whether the user
                    // reviewed or not, or even whether the review dialog was shown. Thus, no
                    // matter the result, we continue our app flow.
                    finish()
                }
            } else {
                // There was some problem, log or handle the error code.
                val reviewErrorCode = (task.exception as ReviewException).errorCode

                Log.e("reviewErrorCode", "" + reviewErrorCode)
                finish()
            }
        }
    }




    /**
     * Only level 5 switches the later button to the rate-app label. Every other level shows the
     * feedback label, and the no-thanks text is the same in both cases.
     */
    override fun onRatingSelected(level: Int, reselected: Boolean) {
        if (level == 5) {
            no_thanks!!.setText(getString(R.string.Inbound_pkg_cancel))
            later!!.setText(getString(R.string.rate_app))
            lable!!.setText(getString(R.string.like_thanks))
        } else {
            no_thanks!!.setText(getString(R.string.Inbound_pkg_cancel))
            later!!.setText(getString(R.string.sendfeedback))
            lable!!.setText(getString(R.string.like_feedback))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Mail is sent and the screen closes only on RESULT_OK. On any other result the activity
        // stays open.
        if (requestCode == 2245) {
            if (resultCode == RESULT_OK) {
                function!!.SendMail(this, Constant.mailSubject)
                finish()
            }
        }
    }

    /**
     * Smileys 0 through 3 all become 2, so each of them goes to feedback, and only smiley 4 gives
     * 4. Any other value leaves rating unchanged.
     */
    override fun onSmileySelected(smiley: Int, reselected: Boolean) {
        when (smiley) {
            0 -> rating = 2
            1 -> rating = 2
            2 -> rating = 2
            3 -> rating = 2
            4 -> rating = 4
        }
    }
}
