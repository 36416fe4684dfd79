/*
 * Shows a three-button rating dialog over an otherwise empty activity, then finishes once a button
 * is chosen. Before showing it, onCreate reads "RateCount" and "fromHome" from default shared
 * preferences. Every button writes RateCount back with a synchronous commit. The value only
 * changes when fromHome is true: "positive" and "negative" set it to 5, and "neutral" adds one.
 * The positive button also opens the store listing, negative sets Constant.isRate true, and
 * neutral sets it false.
 */
package fax.app

import android.content.SharedPreferences
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager

class Ratefax : AppCompatActivity() {
    lateinit var sp: SharedPreferences
    lateinit var editor: SharedPreferences.Editor
    var rateCount: Int = 0;
    var fromHome: Boolean = false;
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sp = PreferenceManager.getDefaultSharedPreferences(this)
        editor = sp.edit();
        // This value is written back unchanged by any button when fromHome is false.
        rateCount = sp.getInt("RateCount", 0)
        fromHome = sp.getBoolean("fromHome", false);
        val dialogBuilder = AlertDialog.Builder(this)
        dialogBuilder.setTitle(resources.getString(R.string.rate_us))
        dialogBuilder.setMessage(resources.getString(R.string.rate_msg))
        dialogBuilder.setPositiveButton(resources.getString(R.string.rate_positive)) { dialog, whichButton ->
            dialog.dismiss()
            // Example: with fromHome true and a stored RateCount of 2, this button stores 5.
            if (fromHome == true) {
                rateCount = 5;
            }
            editor.putInt("RateCount", rateCount)
            editor.commit()
            // A market: URI is used, so the store page opens only if some installed app handles
            // that scheme.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "fax.app")))
            finish()
        }
        dialogBuilder.setNegativeButton(resources.getString(R.string.rate_negative)) { dialog, whichButton ->
            dialog.dismiss()
            Constant.isRate = true;
            if (fromHome == true) {
                rateCount = 5;
            }
            editor.putInt("RateCount", rateCount)
            editor.commit()
            finish()
        }


        dialogBuilder.setNeutralButton(resources.getString(R.string.rate_neutral)) { dialog, whichButton ->
            dialog.dismiss()
            if (fromHome == true) {
                // Example: with fromHome true and RateCount 2, the neutral button stores 3. It
                // stays 2 when fromHome is false.
                rateCount = rateCount + 1
            }
            editor.putInt("RateCount", rateCount)
            editor.commit()
            Constant.isRate = false;

            finish()
        }
        val b = dialogBuilder.create()
        b.show()


    }

}
