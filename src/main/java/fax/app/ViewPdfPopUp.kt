/*
 * Shows the result of a fax as a dialog, or opens a received fax directly, depending on the intent
 * extras, and finishes itself once that work is done. onCreate copies the extras into fields. When
 * "open" is "popup", it shows either the delivered popup (stat 3) or a plain message dialog whose
 * View button passes the message id, db id and page details to CreateFunction.receivedQuickView.
 * Any other value cancels the given notification, opens the quick view at once and finishes
 * without showing anything. From the delivered popup, transportReport looks the message up through
 * DBAdapter and starts TransmissionNew, while the store icon runs the Play in-app review flow.
 */
package fax.app

import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewException
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory

import fax.app.Fragments.Activitys
import fax.app.Utils.Utils
import fax.app.databases.DBAdapter
import fax.app.function.CreateFunction

class ViewPdfPopUp: AppCompatActivity() {
    var header: String? = null
    var msg: String?  = null
    private var dbId: String?  = null
    var num: String?  = null
    var received: String?  = ""
    var pages: String? = null
    var fileName: String? = null
    private var sentId: String? = null
    private var msgId: String? = null
    var msgSize: String? = null
    /**
     * Status from the "stat" extra, 0 when absent. A value of 3 selects the delivered popup, and
     * the value is also passed on to the transmission report.
     */
    var stat: Int = 0
    lateinit var sp:SharedPreferences
    var manager: ReviewManager? = null
    /**
     * Sent-fax count read from preferences in onCreate; in this class it is only logged.
     */
    private var sentFAX = 0
    private var isRateShow = true
    var isNewApi = false
    /**
     * Stays "false" unless the intent carries a non-null "isInbackground" extra; nothing in this
     * class reads it afterwards.
     */
    private var isInBack: String? = "false"
    var cfn: CreateFunction? = null
    var db: DBAdapter? = null
    /**
     * The plain message dialog. It is kept so its button handlers and onDestroy can dismiss it,
     * and it stays null on the delivered-popup and direct-open paths.
     */
    var dialog1: AlertDialog? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utils.Loge("ViewPdfPopUp","show alert calling....=====================")
        cfn = CreateFunction(this)
        db = DBAdapter(this)
        sp = PreferenceManager.getDefaultSharedPreferences(this)
        manager = ReviewManagerFactory.create(this)
        sentFAX = sp.getInt("sentfaxcount", 0)
        val data: Intent = intent
        Utils.Loge("ViewPdfPopUp",sentFAX.toString() + " sentFAX isRateShow "+isRateShow)
        received = data.getStringExtra("open")
        header = data.getStringExtra("header")
        msg = data.getStringExtra("msg")
        fileName = data.getStringExtra("file_name")
        pages = data.getStringExtra("pages")
        sentId = data.getStringExtra("sentid")
        msgId = data.getStringExtra("MessId")
        msgSize = data.getStringExtra("MessSize")
        dbId = data.getStringExtra("id")
        Utils.Loge("DB_ID1N", "" + dbId)
        num = data.getStringExtra("num")
        stat = data.getIntExtra("stat", 0)
        isNewApi = data.getBooleanExtra("isNewApi", false)
        try {
            if (data.getStringExtra("isInbackground") != null) {
                isInBack = data.getStringExtra("isInbackground")
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        // A missing "open" extra leaves received null, and the nullable equals extension treats
        // that as no match, so it takes the direct-open branch.
        if (received.equals("popup", ignoreCase = true)) {
            val builder = AlertDialog.Builder(this@ViewPdfPopUp)
            if (stat == 3) {
                faxSuccessPopup(msg)
            } else {
                builder.setMessage(msg).setCancelable(true)
                builder.setNegativeButton(resources.getString(R.string.Close),
                        DialogInterface.OnClickListener { dialog, id ->
                            dialog1!!.dismiss()
                            finish()
                        })
                builder.setPositiveButton(resources.getString(R.string.Act_view),
                        DialogInterface.OnClickListener { dialog, id ->
                            dialog1!!.dismiss()
                            try {
                                // Quick view opens only when the message id is non-empty; the
                                // activity finishes either way.
                                if (!TextUtils.isEmpty(msgId) && !msgId!!.equals("", ignoreCase = true)) {
                                    cfn!!.receivedQuickView(msgId, "" + dbId, "99", isNewApi, msgSize, num, this@ViewPdfPopUp, pages, fileName, false)
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            finish()
                        })
                dialog1 = builder.create()
                // Any dismissal, whether by Close, View, back or an outside tap, ends the
                // activity, because this activity has no layout of its own to fall back on.
                dialog1!!.setOnDismissListener {
                    finish()
                }
                dialog1!!.show()
                try {
                    // -1 is DialogInterface.BUTTON_POSITIVE (View) and -2 is BUTTON_NEGATIVE
                    // (Close). getButton is called after show() because the dialog's buttons exist
                    // only from then on.
                    dialog1!!.getButton(-1)
                            .setTextColor(ContextCompat.getColor(this, R.color.faxBlue))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                try {
                    dialog1!!.getButton(-2)
                            .setTextColor(ContextCompat.getColor(this, R.color.nav_color))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } else{
            // The notification id defaults to 0 when the extra is absent, and that id is still
            // cancelled.
            val id = data.getIntExtra("notificationId", 0)
            val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            nm.cancel(id)
            if (msgId != null && !msgId!!.equals("", ignoreCase = true)) {
                cfn!!.receivedQuickView(msgId, "" + dbId, "99", isNewApi, msgSize, num, this@ViewPdfPopUp, pages, fileName, false)
            }
            finish()
        }
    }
    /**
     * Non-cancelable, so back and outside taps do nothing; only the close icon, report or review
     * action dismisses it. The close icon finishes the activity at once; report and review finish
     * it once their follow-up is done.
     */
    fun faxSuccessPopup(msg: String?) {
        val builder = AlertDialog.Builder(this, R.style.inbound_dailog)
        builder.setCancelable(false)
        // The dialog is created before its view is inflated so that the click handlers below can
        // capture and dismiss it.
        val dialog = builder.create()

        val inflater = this.layoutInflater
        val dialogView = inflater.inflate(R.layout.fax_delivered_popup, null)
        val imgclose = dialogView.findViewById<ImageView>(R.id.imgCloseDelivered)
        val message = dialogView.findViewById<TextView>(R.id.txtDelieveredMessage)
        val title =dialogView.findViewById<TextView>(R.id.txtTitle)
        title.text = resources.getString(R.string.fax_delivered)
        message.text = msg
        imgclose.setOnClickListener {
            dialog.dismiss()
        }
        val viewReport = dialogView.findViewById<TextView>(R.id.viewreport)
        viewReport.setOnClickListener {
            transportReport(msgId,sentId,num,stat)
            // Clearing the dismiss listener stops dismiss() from calling finish(). transportReport
            // instead finishes on its own or shows the not-updated alert, which must have a live
            // activity.
            dialog.setOnDismissListener(null)
            dialog.dismiss()
        }
        val playstore = dialogView.findViewById<ImageView>(R.id.playstore)
        playstore.setOnClickListener {
            dialog.setOnDismissListener(null)
            dialog.dismiss()
            // The dialog is dismissed without finishing the activity; the review flow launches on
            // this activity, which finishes once the flow completes.
            val request = manager!!.requestReviewFlow()
            request.addOnCompleteListener { task ->
                                if (task.isSuccessful) {
                                    val reviewInfo = task.result
                                    val flow =
                                        manager!!.launchReviewFlow(
                                            this@ViewPdfPopUp,
                                            reviewInfo
                                        )
                                    flow.addOnCompleteListener(object : OnCompleteListener<Void> {
                                                override fun onComplete(task: Task<Void>) {
                                                    // The flow has finished; the result is not used.
                                                    finish()
                                                }
                                            })
                                } else {
                                    // There was some problem, log the error code.
                                    val reviewErrorCode = (task.exception as ReviewException?)!!
                                            .errorCode
                                    Log.e("reviewErrorCode","" + reviewErrorCode)
                                    finish()
                                }
                            }
        }
        // Set after the handlers above are installed. The report and store handlers clear it
        // before dismissing, so only the close icon finishes the activity through here.
        dialog.setOnDismissListener {
            finish()
        }
        dialog.setView(dialogView)
        dialog .show()
    }

    /**
     * Stores fId as Fax.rec_id and sets the resend flags in shared static state. It then starts
     * Cover_Wizard by class name with the clear-top and clear-task flags and finishes this
     * activity.
     */
    fun resend(fId: Int) {
        Utils.Loge("Viewpdfpopup", "...........resend")
        Activitys.setChkstatus(1)
        Footer.bottomselected = 2
        Constant.ResendStatus = 1
        Constant.chkReload = 0
        Fax.rec_id = fId.toLong()
        Constant.is_resend_open = true
        Utils.Loge("Activitys", "resend: id value: " + Fax.rec_id)
        val ii = Intent()
        ii.setClassName("fax.app", "fax.app.Cover_Wizard")
        ii.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        ii.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(ii)
        finish()
    }

    /**
     * When the message id matches a local received or sent row, the report opens with the sender
     * number and dbId; the sent-id path opens the report only when that path has not already done so.
     */
    private fun transportReport(msgid: String?, sentId: String?, sendernumber: String?, instatus: Int) {
        try {
            Utils.Loge("ActivitysFaxlisting", "TransportReport:")
            val db = DBAdapter(this)
            db.open()
            // Both tables are queried by the message id. A row in either one opens the report with
            // the sender number, and the database row id is stored in Constant.pdf_sel.
            val c3 = db.getreceivedata(msgid)
            val ss = db.getsentdata(msgid)
            if (c3.count > 0 || ss.count > 0) {
                try {
                    val intent = Intent(this, TransmissionNew::class.java)
                    val bundle = Bundle()
                    bundle.putInt("stat", stat)
                    bundle.putString("sendernumber", sendernumber)
                    bundle.putString("MessId", sentId)
                    // dbId must be a numeric string; a null value throws NullPointerException,
                    // which the catch below handles.
                    Constant.pdf_sel = dbId!!.toInt()
                    bundle.putString("view_transmission", "yes")
                    intent.putExtras(bundle)
                    startActivity(intent)
                    finish()
                } catch (e: NullPointerException) {
                    e.printStackTrace()
                }
            }
            // An empty or missing sent id shows the not-updated alert instead of a second report.
            if (sentId == null || sentId.equals("", ignoreCase = true)) {
                alertShow()
            } else if (!isFinishing) {
                try {
                    val intent = Intent(this, TransmissionNew::class.java)
                    val bundle = Bundle()
                    bundle.putInt("stat", stat)
                    bundle.putString("MessId", sentId)
                    bundle.putString("view_transmission", "yes")
                    intent.putExtras(bundle)
                    startActivity(intent)
                    finish()
                } catch (e: NullPointerException) {
                    e.printStackTrace()
                }
            }
            // The cursors and the database are closed after any report launch, since finish()
            // takes effect only after this method returns.
            c3.close()
            ss.close()
            db.close()
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
    }

    private fun alertShow() {
        Utils.Loge("Activitys", "Alert show")
        val builder = AlertDialog.Builder(this)
        builder.setTitle(resources.getString(R.string.Oops))
        builder.setMessage(resources.getString(R.string.record_notupdate))
                .setPositiveButton(getString(R.string.ok)) { dialog, _->
                        dialog.dismiss()
                        finish()
                    }
        // Cancelling with back also finishes, so the activity is closed whichever way this alert
        // goes away.
        builder.setOnCancelListener {
            finish()
        }
        val alert: AlertDialog = builder.create()
        alert.show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only the message dialog is tracked here. Dismissing it as the activity is destroyed
        // keeps its window from outliving the activity.
        if (dialog1 != null) {
            if (dialog1!!.isShowing) {
                dialog1!!.dismiss()
            }
        }
    }

}
