package fax.app

import android.content.Intent
import android.content.res.Configuration
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import fax.app.common.APITaskListener
import fax.app.function.AsyncTaskListener
import fax.app.function.CheckInternetConnection

class OutBoundWelcome : AppCompatActivity(), APITaskListener,
        AsyncTaskListener, View.OnClickListener {

    private var conec: CheckInternetConnection? = null
    private var IsLoggedin = false

    fun isTablet(): Boolean {
        // In Kotlin, `and` is an infix function and binds looser than `>=`, so this reads as
        // screenLayout and (MASK >= LARGE). The comparison yields a Boolean, which does not
        // combine with an Int, so this line does not compile until the masked size is
        // parenthesised.
        return resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK >=
                Configuration.SCREENLAYOUT_SIZE_LARGE
    }

    fun Alert_new(title: String, s: String, status: Int) {
        val adb = AlertDialog.Builder(this)
        adb.setTitle(title)
        adb.setMessage(s)
        adb.setCancelable(false)
        adb.setPositiveButton(resources.getString(R.string.ok)) { d, id -> d.dismiss() }
        val alrt = adb.create()
        alrt.setCanceledOnTouchOutside(false)

        // Once the dialog is gone, route to login, inbound welcome or home
        alrt.setOnDismissListener { dialog ->
            dialog.dismiss()
            // The login flag is read again when the dialog closes rather than when it is built, so
            // the route follows the stored state at dismissal time.
            IsLoggedin = getSp().getBoolean("faxisloggedin", false)
            if (!IsLoggedin) {
                // When ib_subscription is 0 and the user is logged out, showInbound is set before
                // Home opens, so the inbound offer can be shown later.
                if (Constant.ib_subscription == 0) {
                    Constant.showInbound = true
                }
                val intent = Intent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.setClassName("fax.app", "fax.app.Home")
                intent.putExtra("showOutbound", false)
                startActivity(intent)
                finish()
            } else {
                if (Constant.ib_subscription == 0) {

                    // Throws if conec was never assigned, because nothing in this class sets it.
                    if (conec!!.CheckInternet()) {
                        startActivity(
                            Intent(
                                this@OutBoundWelcome, InboundWelcomeNew::class.java
                            )
                        )
                        // Must follow startActivity directly so the slide animation applies to
                        // this transition.
                        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left)
                        finish()
                    } else {
                        val intent = Intent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        intent.setClassName("fax.app", "fax.app.Home")
                        intent.putExtra("showOutbound", false)
                        startActivity(intent)
                        finish()
                    }
                } else {
                    val intent = Intent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    intent.setClassName("fax.app", "fax.app.Home")
                    intent.putExtra("showOutbound", false)
                    startActivity(intent)
                    finish()
                }
            }
        }

        // A failure from show() is swallowed, so no dialog appears and no navigation happens.
        try {
            alrt.show()
        } catch (e: Exception) {
        }
    }

    fun AlertSuccess(title: String, s: String, status: Int) {

        val adb = AlertDialog.Builder(this)
        adb.setTitle(title)
        adb.setMessage(s)
        adb.setCancelable(false)
        // Unlike Alert_new, the login state is read once, before the button is chosen; a later
        // change while the dialog is open does not alter the route.
        IsLoggedin = getSp().getBoolean("faxisloggedin", false)
        if (!IsLoggedin) {
            adb.setPositiveButton(resources.getString(R.string.continue1)) { dialog, id ->

                dialog.dismiss()
                if (Constant.ib_subscription == 0) {
                    Constant.showInbound = true
                }
                // This activity is not finished here, so it stays on the back stack behind the
                // login screen.
                val intent = Intent(this@OutBoundWelcome, ForceLoginActivity::class.java)
                // isfromHome is set to false before the login screen starts.
                Constant.isfromHome = false
                startActivity(intent)
            }
        } else {
            adb.setPositiveButton(resources.getString(R.string.ok)) { dialog, id ->

                dialog.dismiss()
                if (Constant.ib_subscription == 0) {

                    if (conec!!.CheckInternet()) {
                        startActivity(
                            Intent(
                                this@OutBoundWelcome, InboundWelcomeNew::class.java
                            )
                        )
                        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left)
                        finish()
                    } else {
                        val intent = Intent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        intent.setClassName("fax.app", "fax.app.Home")
                        intent.putExtra("showOutbound", false)
                        startActivity(intent)
                        finish()
                    }
                } else {
                    val intent = Intent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    intent.setClassName("fax.app", "fax.app.Home")
                    intent.putExtra("showOutbound", false)
                    startActivity(intent)
                    finish()
                }
            }
        }

        val alrt = adb.create()
        alrt.setCanceledOnTouchOutside(false)

        try {
            alrt.show()
        } catch (e: Exception) {
        }
    }
}
