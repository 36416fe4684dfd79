package fax.app

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import fax.app.Fragments.Activitys
import fax.app.Utils.Utils
import fax.app.databases.DBAdapter

/**
 * The transmission report of a fax: number, status, times, duration and pages from the stored
 * message detail of "MessId" (kept by the status poll), and the fail reason of the local fax row.
 * Started from the fax preview, the delivered pop-up and the status notification (action "noti",
 * whose "notificationId" is dismissed). With the local row id "t_id" the fax can be sent again
 * from here.
 */
class TransmissionNew : AppCompatActivity() {
    private var messId: String? = null
    private var localId = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transmission_new)
        if (Constant.PdfStore == null) {
            Constant.ROOT = filesDir.absolutePath
            Constant.update()
        }
        messId = intent.getStringExtra("MessId")
        // A missing or non-numeric t_id gives 0, which skips the local row and keeps resend
        // hidden.
        localId = intent.getStringExtra("t_id")?.toIntOrNull() ?: 0
        if ("noti" == intent.action) {
            // Without the extra, id 0 is cancelled.
            val notificationId = intent.getIntExtra("notificationId", 0)
            (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(notificationId)
        }
        Utils.Loge("TransmissionNew", "MessId $messId t_id $localId stat " + intent.getIntExtra("stat", 0))

        val rows = findViewById<LinearLayout>(R.id.transmission_rows)
        val empty = findViewById<TextView>(R.id.transmission_empty)
        val resend = findViewById<Button>(R.id.transmission_resend)
        findViewById<Button>(R.id.transmission_close).setOnClickListener { finish() }

        var shown = false
        val db = DBAdapter(this)
        db.open()
        if (!messId.isNullOrEmpty()) {
            // The status poll stores the detail under the provider's fax id, which the fax row
            // keeps as docId; the preview names the fax by its sent id.
            var c = db.getsentdata(messId)
            // The second lookup runs only when the first finds nothing and the fax row has a
            // non-empty third column.
            if (c != null && c.count == 0) {
                val row = db.getFaxDetailsNew(messId)
                if (row != null && row.count > 0 && !row.getString(2).isNullOrEmpty()) {
                    c.close()
                    c = db.getsentdata(row.getString(2))
                }
                row?.close()
            }
            if (c != null) {
                if (c.count > 0) {
                    val sender = intent.getStringExtra("sendernumber")
                    // When the stored number is missing, the "sendernumber" extra is shown
                    // instead.
                    addRow(rows, R.string.compose_report_number, column(c, DBAdapter.MDEATIL_FAXNUMBER) ?: sender)
                    addRow(rows, R.string.compose_report_status, column(c, DBAdapter.MDEATIL_MSG_STATUS))
                    addRow(rows, R.string.compose_report_submitted, column(c, DBAdapter.MDEATIL_SUBMIT_TIME))
                    addRow(rows, R.string.compose_report_completed, column(c, DBAdapter.MDEATIL_COMPLETION_TIME))
                    addRow(rows, R.string.compose_report_duration, column(c, DBAdapter.MDEATIL_MR_DURATION))
                    addRow(rows, R.string.compose_report_pages, column(c, DBAdapter.MDEATIL_PAGE_SENT))
                    addRow(rows, R.string.compose_report_pages_submitted, column(c, DBAdapter.MDEATIL_PAGES_SUBMITED))
                    addRow(rows, R.string.compose_report_subject, column(c, DBAdapter.MDEATIL_SUBJECT))
                    shown = true
                }
                c.close()
            }
        }
        // The local row adds the fail reason. Its number is shown only when no message detail was
        // found.
        if (localId > 0) {
            val c = db.getDetails1(localId)
            if (c != null) {
                if (c.count > 0) {
                    if (!shown) {
                        addRow(rows, R.string.compose_report_number, column(c, DBAdapter.FAX_NO))
                    }
                    addRow(rows, R.string.compose_report_fail_reason, column(c, DBAdapter.FAX_FAIL_REASON))
                    shown = true
                    // Resend appears only when the local fax row exists.
                    resend.visibility = View.VISIBLE
                }
                c.close()
            }
        }
        db.close()
        // The empty text shows only when neither lookup added a row.
        empty.visibility = if (shown) View.GONE else View.VISIBLE

        resend.setOnClickListener { resend(localId) }
    }

    /** Opens the stored fax in the cover wizard to be sent again, as the failed-fax pop-up does. */
    private fun resend(id: Int) {
        // These globals are set before the start, so they are in place when Cover_Wizard starts.
        Constant.is_resend_open = true
        Activitys.setChkstatus(1)
        Footer.bottomselected = 2
        Constant.ResendStatus = 1
        Constant.chkReload = 0
        Fax.rec_id = id.toLong()
        val intent = Intent()
        intent.setClassName("fax.app", "fax.app.Cover_Wizard")
        // CLEAR_TOP reuses a Cover_Wizard already in the task and closes the screens above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        finish()
    }

    private fun column(c: Cursor, name: String): String? {
        val index = c.getColumnIndex(name)
        // getColumnIndex gives -1 for a missing column, which becomes null and skips the row.
        return if (index >= 0) c.getString(index) else null
    }

    private fun addRow(rows: LinearLayout, label: Int, value: String?) {
        // Empty values and the literal text "null" both count as missing, so that label is not
        // shown.
        if (value.isNullOrEmpty() || value.equals("null", ignoreCase = true)) return
        val row = LayoutInflater.from(this).inflate(R.layout.transmission_row, rows, false)
        row.findViewById<TextView>(R.id.transmission_label).setText(label)
        row.findViewById<TextView>(R.id.transmission_value).text = value
        rows.addView(row)
    }
}
