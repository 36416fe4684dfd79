/*
 * Shows a popup for a push notification and picks its behavior from the launching intent's extras.
 * When "open" equals "popup" (any case), it copies the received-fax extras into fields. It then
 * shows an email-verification dialog if msg contains "verified", or a received-fax dialog that can
 * open a quick view. Any other "open" value takes the sent-fax path: Status "0" shows a success
 * alert, "1" opens ShowFaxFailedStatus for a result, and either way it sends a credit-refresh
 * broadcast. That result (code 636) leads to resend, edit-and-resend or a snackbar, and
 * onTaskComplete stores credit values for task type 109.
 */
package fax.app

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager

import com.google.android.material.snackbar.Snackbar

import fax.app.Fragments.Activitys
import fax.app.Utils.Utils
import fax.app.common.APITaskListener
import fax.app.databases.DBAdapter
import fax.app.function.CreateFunction

import org.apache.commons.lang3.StringUtils
import org.json.JSONException
import org.json.JSONObject

@Suppress("MoveVariableDeclarationIntoWhen", "REDUNDANT_ELSE_IN_WHEN")
class NotificationPopup : Activity(), APITaskListener {
    /**
     * Sent-fax record id from the "_id" extra, 1 when the extra is missing; onActivityResult
     * passes it to resend or editReceiptResend.
     */
    var _id: Int = 0
    var msg: String? = null
    var header: String? = null
    var file_name: String? = null
    var pages: String? = null
    var sentid: String? = null
    var db_id: String? = null
    /**
     * The empty default is replaced by the intent extra, which may be null; the view button calls
     * receivedQuickView only when it is non-null and non-empty.
     */
    var MessId: String? = ""
    var MessSize: String? = null
    var num: String? = null
    var isNewApi: Boolean = false
    var received: String? = ""
    var Status: String? = null
    var db: DBAdapter? = null
    var sp: SharedPreferences? = null
    var cfun: CreateFunction? = null
    var stat: Int = 0
    /**
     * Stays "false" unless the "isInbackground" extra is present; only "true" (any case) makes
     * editReceiptResend open Fax instead of Cover_Wizard.
     */
    var isInback: String? = "false"
    /**
     * Holds the dialog from ReceivePopUp or EmailVerifyPopUp so that button handlers and onDestroy
     * can dismiss it; AlertShow's dialog is not kept here.
     */
    var dialog1: AlertDialog? = null
    var Error_message: String? = null
    var lineaMain: LinearLayout? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_billing_common)
        lineaMain = findViewById<View>(R.id.lineaMain) as LinearLayout
        sp = PreferenceManager.getDefaultSharedPreferences(this@NotificationPopup)
        cfun = CreateFunction(this@NotificationPopup)
        val intent = intent
        try {
            // Overwrites the "false" default only when the extra exists.
            if (intent.getStringExtra("isInbackground") != null) {
                isInback = getIntent()?.getStringExtra("isInbackground")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        received = intent.getStringExtra("open")

        // The popup branch needs received to be non-null, non-empty and equal to "popup" ignoring
        // case; null or any other value takes the sent-status branch.
        if (received != null && received?.let { StringUtils.isEmpty(it) } == false && received?.equals("popup", ignoreCase = true) == true) {
            header = intent.getStringExtra("header")
            msg = intent.getStringExtra("msg")
            file_name = intent.getStringExtra("file_name")
            pages = intent.getStringExtra("pages")
            sentid = intent.getStringExtra("sentid")
            MessId = intent.getStringExtra("MessId")
            MessSize = intent.getStringExtra("MessSize")
            db_id = intent.getStringExtra("id")
            Utils.Loge("DB_ID1N", "" + db_id)
            num = intent.getStringExtra("num")

            stat = intent.getIntExtra("stat", 0)
            isNewApi = intent.getBooleanExtra("isNewApi", false)

            // A popup intent must carry "msg", because a null msg throws on the !! here.
            if (msg!!.contains("verified")) {
                EmailVerifyPopUp()
            } else {
                ReceivePopUp()
            }
        } else {
            Status = intent.getStringExtra("Status")
            _id = intent.getIntExtra("_id", 1)
            Error_message = intent.getStringExtra("error_message")

            // A Status other than "0" or "1", or a null Status, shows no dialog, but the credit
            // refresh below still runs.
            if (Status?.equals("0", ignoreCase = true) == true) {
                ApplicationController.adjustSDKTrackEvent(Constant.fax_sent_successfully)

                val msg = getString(R.string.Notify_Fax_successfully)
                AlertShow(msg)
            } else if (Status?.equals("1", ignoreCase = true) == true) {
                AlertShowReportNew(_id)
            }

            //Update fax credit
            get_user_credit()
        }
    }

    /**
     * Reads the fax number of record f_id from the database, makes sure it has a "+" prefix and
     * formats it. It then opens ShowFaxFailedStatus with request code 636, so the user's choice
     * comes back through onActivityResult.
     */
    private fun AlertShowReportNew(f_id: Int) {

        db = DBAdapter(this@NotificationPopup)
        db?.open()

        var faxnumber = ""
        //get fax number from DB
        val cur = db?.getfaxnum(f_id)
        // With a null or empty cursor the number stays "" and becomes "+" before formatting.
        if (cur != null) {
            if (cur.count > 0) {
                faxnumber = cur.getString(0)
            } else {
                faxnumber = ""
            }
        }

        if (!faxnumber.startsWith("+"))
            faxnumber = "+$faxnumber"

        // The formatted result gets its "+" prefix checked again below, ignoring leading and
        // trailing characters with codes up to 32.
        faxnumber = Utils.NumberFormate(faxnumber)


        // trim control and space characters from both ends before checking the prefix
        var first = 0
        var last = faxnumber.length - 1
        var mark = false
        // first moves past leading blanks; after the first non-blank, mark switches to moving last
        // backwards. Example: "  +1 " ends with first 2 and last 3, so the check sees "+1". An
        // all-blank string leaves the range empty, so "+" is added.
        while (first <= last) {
            val c = (if (mark) faxnumber[last] else faxnumber[first]).code
            val isWhiteSpace = c <= 32
            if (!mark) {
                if (!isWhiteSpace) mark = true else first++
            } else {
                if (!isWhiteSpace) break
                last--
            }
        }
        if (!faxnumber.subSequence(first, last + 1).toString().startsWith("+")) {
            // The "+" goes in front of the untrimmed string, so any leading blanks stay after it.
            faxnumber = "+$faxnumber"
        }

        // Closes the cursor and the database only after the number has been read.
        cur?.close()
        db?.close()

        Utils.Loge("NotificationPopup", "AlertShowReport")

        val msgc: String

        if (StringUtils.isNotEmpty(Error_message)) {
            msgc = """
     $Error_message
     
     ${resources.getString(R.string.got_free_credits)}
     """.trimIndent()
        } else {
            msgc = resources.getString(R.string.fax_failed) + "\n" + resources.getString(R.string.got_free_credits)
        }

        val intent =
            Intent(this@NotificationPopup, ShowFaxFailedStatus::class.java)
                .putExtra("faxNumber", faxnumber)
                .putExtra("faxStatus", "failed")
                .putExtra("isFrom", "notification")

        // 636 is the request code that onActivityResult matches.
        startActivityForResult(intent, 636)
    }

    /**
     * Broadcasts Constant.notify_adapter, limited to this package, before showing the dialog; a
     * failure to send is only logged.
     */
    private fun ReceivePopUp() {
        try {
            val intent = Intent()
            intent.action = Constant.notify_adapter
            intent.putExtra("status", "Success")
            intent.setPackage(packageName)
            sendBroadcast(intent, null)
        } catch (ex: Exception) {
            Utils.Loge("test", "" + ex)
        }

        val alertDialogBuilder = AlertDialog.Builder(this@NotificationPopup)
        alertDialogBuilder.setMessage(msg).setCancelable(true).setNegativeButton(
            resources.getString(R.string.Close)
        ) { _, _ ->
            dialog1?.dismiss()
            finish()
        }.setPositiveButton(resources.getString(R.string.Act_view)) { _, _ ->
            dialog1?.dismiss()

            // The quick view opens only when a message id is present; without one the view button
            // just finishes.
            if (MessId != null && !MessId?.equals("", ignoreCase = true)!!) {
                cfun?.receivedQuickView(
                    MessId,
                    "" + db_id,
                    "99",
                    isNewApi,
                    MessSize,
                    num,
                    this@NotificationPopup,
                    pages,
                    file_name,
                    false
                )
            }
            finish()
        }
        dialog1 = alertDialogBuilder.create()
        // setCancelable(true) lets back or an outside touch dismiss the dialog, and this listener
        // finishes the activity in those cases as well.
        dialog1?.setOnDismissListener { finish() }
        dialog1?.show()
        // Button coloring is wrapped in try so that a failure only prints and the dialog stays up.
        try {
            dialog1?.getButton(AlertDialog.BUTTON_POSITIVE)
                ?.setTextColor(resources.getColor(R.color.faxBlue))
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            dialog1?.getButton(AlertDialog.BUTTON_NEGATIVE)
                ?.setTextColor(resources.getColor(R.color.nav_color))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * OK sets Constant.is_from_email_notification to 1 and finishes. No dismiss listener is set,
     * so only the OK button calls finish().
     */
    private fun EmailVerifyPopUp() {
        val alertDialogBuilder = AlertDialog.Builder(this@NotificationPopup)
        alertDialogBuilder.setMessage(msg).setCancelable(true)
            .setPositiveButton(resources.getString(R.string.ok)) { _, _ ->
                dialog1?.dismiss()
                Constant.is_from_email_notification = 1
                finish()
            }
        dialog1 = alertDialogBuilder.create()
        // Outside touches can't close this dialog, but back can still cancel it because it is
        // cancelable.
        dialog1?.setCanceledOnTouchOutside(false)
        dialog1?.show()
        try {
            dialog1?.getButton(AlertDialog.BUTTON_POSITIVE)
                ?.setTextColor(resources.getColor(R.color.faxBlue))
        } catch (ex: Exception) {
            ex.message
        }
    }

    /**
     * Asks the app's own receivers for action com.action.cut_credit to refresh the credit.
     * sendOrderedBroadcast returns at once, without waiting for them.
     */
    private fun get_user_credit() {
        val intent = Intent("com.action.cut_credit")
        intent.putExtra("status", "Success")
        Utils.Loge("fax send status ", "calling....")
        sendOrderedBroadcast(intent.setPackage(packageName), null)
    }

    /**
     * The builder uses the themed context from cfun, which must be set by onCreate first; OK
     * dismisses and finishes.
     */
    private fun AlertShow(msg: String) {
        val alertDialog = AlertDialog.Builder(
            cfun!!.ContextTheme(this@NotificationPopup)
        )
        alertDialog.setMessage(msg).setPositiveButton(getString(R.string.ok)) { dialog, _ ->
            dialog.dismiss()
            finish()
        }

        val alert = alertDialog.create()
        alert.show()
    }

    /**
     * Sets shared flags in Constant, Activitys, Footer and Fax so that the compose flow opens in
     * resend mode for f_id. It then starts Cover_Wizard in a cleared task and finishes.
     */
    fun resend(f_id: Int) {

        Utils.Loge("Activitys", "...........resend")

        Constant.is_resend_open = true
        Activitys.setChkstatus(1)
        Footer.bottomselected = 2
        Constant.ResendStatus = 1
        Constant.chkReload = 0

        // Fax.rec_id holds the record id as a Long for the compose screens.
        Fax.rec_id = f_id.toLong()
        Utils.Loge("Activitys", "resend: id value: " + Fax.rec_id)

        val intent = Intent()
        intent.setClassName("fax.app", "fax.app.Cover_Wizard")
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)

        intent.putExtra("_id", "" + f_id)
        startActivity(intent)
        finish()
    }

    /**
     * Only task type 109 is handled; other types do nothing.
     */
    override fun onTaskComplete(response: String, int_task_type: Int) {
        when (int_task_type) {

            // process to refresh a credit
            109 -> {
                Utils.Loge("111Post:", "109 response $response")
                if (!StringUtils.isEmpty(response)) {
                    // The run block lets return@run skip parsing of an "error" response while
                    // staying inside this branch, so the log below still runs.
                    run {
                        try {
                            if (response.equals(
                                    "error",
                                    ignoreCase = true
                                )
                            ) return@run

                            val jobj_main = JSONObject(response)

                            val response_status = jobj_main.getString("status")
                            // Credits are read only when status is "1"; any other status leaves
                            // them unchanged.
                            if (response_status.equals("1", ignoreCase = true)) {
                                val arry_Jsonarr = jobj_main.getJSONArray("data")
                                val len = arry_Jsonarr.length()
                                // Each element overwrites the same values, so the last element in
                                // "data" wins.
                                for (i in 0 until len) {
                                    val insideObj = arry_Jsonarr.getJSONObject(i)

                                    // add validation and check if user is loggedin/not
                                    if (sp!!.getBoolean("faxisloggedin", false)) {
                                        Constant.USER_CREDIT = insideObj.getString("credit")
                                    } else {
                                        Constant.USER_CREDIT_WITHOUT_LOGIN = insideObj.getString("credit")
                                    }
                                    val editor = sp!!.edit()
                                    editor.putString(
                                        "fax_total_credit",
                                        Constant.USER_CREDIT
                                    )
                                    editor.commit()
                                }
                            }
                        } catch (e: JSONException) {
                            // A missing "status", "data" or "credit" key also raises
                            // JSONException, which stops the loop at that element.
                            e.printStackTrace()
                        }
                    }
                }

                Utils.Loge("Refund_task_HomeMenu:", "109 Constant.USER_CREDIT " + Constant.USER_CREDIT)
            }
        }
    }

    @Deprecated("Deprecated in Java")
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            636 -> {
                if (resultCode == RESULT_OK) {
                    // A missing "selected_position" defaults to 0 and so triggers a resend; data
                    // must not be null when resultCode is RESULT_OK.
                    val selectedPosition = data!!.getIntExtra("selected_position", 0)
                    when (selectedPosition) {
                        0 -> {
                            resend(_id)
                        }
                        1 -> {
                            editReceiptResend(_id)
                        }
                        2 -> {
                            val desc = data.getStringExtra("desc")
                            val title = data.getStringExtra("title")

                            // Needs a non-null "desc"; finishing is delayed 2000 ms so the
                            // snackbar is visible first.
                            Snackbar.make(lineaMain!!, desc!!, Snackbar.LENGTH_LONG).show()
                            Handler(Looper.getMainLooper()).postDelayed({
                                finish()
                            }, 2000)
                        }
                    }
                } else {
                    finish()
                }
            }
        }
    }

    /**
     * Flags the record for edit-resend and opens Fax (background launch) or Cover_Wizard. It
     * finishes even after a caught IllegalStateException.
     */
    private fun editReceiptResend(f_id: Int) {

        try {
            Constant.iseditAsNew = false
            //set edit as new value as false


            Constant.chkReload = 0
            Activitys.setChkstatus(1)
            Constant.ResendStatus = 0

            // Stores f_id in _id as well as in Fax.rec_id.
            _id = f_id

            Fax.rec_id = f_id.toLong()

            db = DBAdapter(this@NotificationPopup)
            db!!.open()

            //set is_fax_resend 1
            db!!.updateEditResend("1")

            // The database is closed before the next activity starts.
            db!!.close()


            val intent = Intent()
            // A null isInback and any value other than "true" both open Cover_Wizard without the
            // "_id" extra.
            if (isInback != null) {
                if (isInback.equals("true", ignoreCase = true)) {
                    intent.putExtra("_id", "" + f_id)
                    Constant.is_edit_resend_open = true

                    intent.setClassName("fax.app", "fax.app.Fax")
                    startActivity(intent)
                } else {


                    intent.setClassName("fax.app", "fax.app.Cover_Wizard")
                    startActivity(intent)
                }
            } else {
                intent.setClassName("fax.app", "fax.app.Cover_Wizard")
                startActivity(intent)
            }
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses a dialog that is still showing, so its window isn't left attached to the
        // destroyed activity.
        dialog1?.let { dialog ->
            if (dialog.isShowing) {
                dialog.dismiss()
            }
        }
    }
}
