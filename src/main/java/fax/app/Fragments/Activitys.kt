package fax.app.Fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import fax.app.Adapter.ActivityAdapter
import fax.app.Classes.Faxx
import fax.app.Constant
import fax.app.Home
import fax.app.R
import fax.app.Utils.Utils
import fax.app.databases.DBAdapter
import fax.app.function.CreateFunction
import java.io.File

/**
 * The fax list: every sent, received, draft and failed fax of this user from the faxDetails
 * table, newest first, with tabs that narrow it to one kind. A row opens the fax in PDFPreview
 * through CreateFunction.OPENPDF; the row index passed on (Constant.pdf_sel) is the index in the
 * full list, which PDFPreview rebuilds with the same query.
 */
class Activitys : Fragment(), ActivityAdapter.OnItemClickListener {

    private var mContext: Context? = null
    private var recyclerView: RecyclerView? = null
    private var emptyText: TextView? = null
    private var tabs: TabLayout? = null

    /** Every row of the query, in the order PDFPreview indexes it. */
    private val allFaxes = ArrayList<Faxx>()

    /** The rows of the selected tab. */
    private val shownFaxes = ArrayList<Faxx>()
    private var adapter: ActivityAdapter? = null
    /**
     * An index into the tabs built in onCreateView, compared with the TAB_ constants.
     */
    private var selectedTab = TAB_ALL

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_activitys, container, false)
        Home.settitle(resources.getString(R.string.app_name))
        recyclerView = view.findViewById(R.id.activitys_list)
        emptyText = view.findViewById(R.id.activitys_empty)
        tabs = view.findViewById(R.id.activitys_tabs)

        adapter = ActivityAdapter(requireContext(), shownFaxes)
        adapter!!.setOnItemClickListener(this)
        recyclerView!!.layoutManager = LinearLayoutManager(requireContext())
        recyclerView!!.adapter = adapter

        // The order of these labels must match TAB_ALL to TAB_FAILED, because tab.position is
        // compared with those constants.
        val labels = intArrayOf(R.string.home_tab_all, R.string.home_tab_sent, R.string.home_tab_received,
                R.string.home_tab_drafts, R.string.home_tab_failed)
        for (label in labels) {
            tabs!!.addTab(tabs!!.newTab().setText(label))
        }
        // The tab is selected before the listener is added, so restoring it does not run showTab;
        // onResume loads the list.
        tabs!!.getTabAt(selectedTab)?.select()
        tabs!!.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                selectedTab = tab.position
                showTab()
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}

            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        return view
    }

    override fun onResume() {
        super.onResume()
        Home.settitle(resources.getString(R.string.app_name))
        // Every return to the list reads it again, which also covers a popup that changed a fax
        // (resend, edit) and set chkstatus.
        chkstatus = 0
        loadFaxes()
    }

    /**
     * Reads the list from the database again and shows the selected tab. Home calls it when a
     * broadcast says the stored faxes changed.
     */
    fun loadFaxes() {
        // Before onAttach there is no context and nothing is read.
        val ctx = mContext ?: return
        allFaxes.clear()
        allFaxes.addAll(readFaxes(ctx))
        showTab()
    }

    private fun showTab() {
        shownFaxes.clear()
        for (fax in allFaxes) {
            // A null status is treated as "", which only the All tab shows.
            val stat = fax.db_Chk ?: ""
            val shown = when (selectedTab) {
                // Sent covers statuses 2, 3 and 11. Received is 99, drafts are 0 and failed is 1.
                // Any other status appears only under All.
                TAB_SENT -> stat == "2" || stat == "3" || stat == "11"
                TAB_RECEIVED -> stat == "99"
                TAB_DRAFTS -> stat == "0"
                TAB_FAILED -> stat == "1"
                else -> true
            }
            if (shown) shownFaxes.add(fax)
        }
        adapter?.notifyDataSetChanged()
        // The empty text shows for an empty tab even when other tabs have rows.
        emptyText?.visibility = if (shownFaxes.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun onItemClick(itemView: View?, position: Int) {
        // A click on a position that is no longer in the shown list is ignored.
        if (position < 0 || position >= shownFaxes.size) return
        val act = activity ?: return
        val fax = shownFaxes[position]
        // The position is turned into the index in the full list, because openFax and PDFPreview
        // index that list and not the tab's rows.
        openFax(act, allFaxes, allFaxes.indexOf(fax))
    }

    companion object {
        private const val TAB_ALL = 0
        private const val TAB_SENT = 1
        private const val TAB_RECEIVED = 2
        private const val TAB_DRAFTS = 3
        private const val TAB_FAILED = 4

        /** ORDER BY of every fax-list query in DBAdapter. */
        @JvmField
        var Sortby: String = "sentDate DESC,_id DESC"

        /** 1 when a popup changed a fax and the list has to be read again. */
        @JvmField
        var chkstatus: Int = 0

        /**
         * Java callers set chkstatus through this.
         */
        @JvmStatic
        fun setChkstatus(value: Int) {
            chkstatus = value
        }

        @JvmStatic
        fun newInstance(): Fragment {
            return Activitys()
        }

        /**
         * The user's faxes in the order of the query PDFPreview reads (getHistory_new_preview,
         * sorted by Sortby), with the cursor columns PDFPreview maps.
         */
        @JvmStatic
        fun readFaxes(ctx: Context): ArrayList<Faxx> {
            // The list stays empty when the database check fails or the query returns no rows.
            val faxes = ArrayList<Faxx>()
            val sp = PreferenceManager.getDefaultSharedPreferences(ctx)
            val isLoggedin = sp.getBoolean("faxisloggedin", false)
            val cfun = CreateFunction(ctx)
            val db = DBAdapter(ctx)
            var cursor: Cursor? = null
            try {
                db.open()
                // The history is read only when db.getCheck() holds.
                if (db.getCheck()) {
                    cursor = db.getHistory_new_preview(isLoggedin)
                    if (cursor != null && cursor.moveToFirst()) {
                        // Looked up by name: -1 when the query has no such column, and the code is
                        // then "".
                        val codeColumn = cursor.getColumnIndex("countrycode")
                        do {
                            val fax = Faxx()
                            // Fixed column positions of getHistory_new_preview. They must change
                            // together with that query, and PDFPreview maps the same ones.
                            fax.db_id = cursor.getString(0)
                            fax.To = cursor.getString(1)
                            fax.Dates = cursor.getString(2)
                            fax.Num = cursor.getString(3) ?: ""
                            fax.db_Chk = cursor.getString(4)
                            fax.Pages = cursor.getString(12) ?: ""
                            fax.ob_msg_id = cursor.getString(14)
                            fax.MessageSize = cursor.getString(16)
                            fax.chkNews = cursor.getString(17)
                            fax.service_name = cursor.getString(23)
                            fax.MessageId = cursor.getString(26)
                            fax.fail_reason = cursor.getString(35)
                            fax.file_name = cursor.getString(38)
                            fax.is_virtual = cursor.getString(39)
                            fax.Status = statusLabel(ctx, fax.db_Chk)
                            fax.code = if (codeColumn >= 0) cursor.getString(codeColumn) ?: "" else ""
                            fax.castdate = castDate(cfun, fax.Dates, fax.db_Chk)
                            faxes.add(fax)
                        } while (cursor.moveToNext())
                    }
                }
            } catch (e: Exception) {
                // Any failure is logged and the rows read so far are returned, so the list can be
                // shorter than the table.
                Utils.Loge("Activitys", "readFaxes: " + e)
            } finally {
                // Closed in finally, so a failed read still releases the cursor and the database.
                cursor?.close()
                db.close()
            }
            return faxes
        }

        /**
         * Opens row sel of faxes (a list from readFaxes) in PDFPreview, keeping the caller open.
         * A received fax goes through receivedQuickView, which downloads it when needed; a
         * delivered fax whose PDF is not kept here goes through QuickView, whose PDFPreview downloads
         * it (QuickView closes the caller); a draft whose PDF is not built yet is rendered by
         * Preview_template.
         */
        @JvmStatic
        fun openFax(act: Activity, faxes: List<Faxx>, sel: Int) {
            // An index outside the list opens nothing.
            if (sel < 0 || sel >= faxes.size) return
            val fax = faxes[sel]
            val cfun = CreateFunction(act)
            // The PDF paths used below are derived from the files dir, so they are refreshed
            // first.
            Constant.ROOT = act.filesDir.absolutePath
            Constant.update()
            // pdf_sel is set before any branch, so every path into PDFPreview sees the index in
            // faxes.
            Constant.pdf_sel = sel
            val messId = fax.MessageId ?: ""
            val stat = fax.db_Chk ?: ""
            val isNewApi = Constant.newAPI.equals(fax.service_name, ignoreCase = true)
            // A received fax returns before faxstatus, pdf_messid and ishow are set.
            if (stat == "99") {
                // PDFPreview finds a received fax by its docId, as the notifications name it
                cfun.receivedQuickView(fax.ob_msg_id, fax.Num, stat, isNewApi, fax.MessageSize, fax.Num, act, fax.ob_msg_id, fax.To, true)
                return
            }
            // Set for PDFPreview before it opens in the branches below.
            Constant.faxstatus = stat
            Constant.pdf_messid = messId
            Constant.ishow = true
            // New-API faxes, sending faxes and drafts keep pdfname; other faxes keep pdfmain. Both
            // sit in a folder named after the MessageId.
            val file = if (isNewApi || stat == "2" || stat == "0") {
                File(Constant.PdfStore1 + messId + "/" + Constant.pdfname)
            } else {
                File(Constant.PdfStore1 + messId + "/" + Constant.pdfmain)
            }
            // A file of length 0 counts as missing.
            if (file.exists() && file.length() > 0) {
                // An empty status is passed as 0.
                CreateFunction.OPENPDF(act, file, fax.Num, "View1", if (stat == "") 0 else Integer.parseInt(stat), "000", true)
            } else if (stat == "3") {
                cfun.QuickView(messId, fax.db_id, 3, isNewApi, act)
            } else {
                // Any other fax without a stored PDF (draft, failed, sending) is rendered from its
                // database row by db_id.
                val i = Intent()
                i.setClassName("fax.app", "fax.app.Preview_template").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                i.putExtra("draft_id", fax.db_id)
                i.putExtra("for_draft_view", true)
                act.startActivity(i)
            }
        }

        /**
         * Received faxes (99) and any other status get an empty label.
         */
        private fun statusLabel(ctx: Context, stat: String?): String {
            return when (stat) {
                "0" -> ctx.getString(R.string.Status_Unpaid_Unsent)
                "1" -> ctx.getString(R.string.Status_Paid_Unsent)
                "2" -> ctx.getString(R.string.Status_Sending)
                "3" -> ctx.getString(R.string.Status_Sent)
                else -> ""
            }
        }

        /** The list date; CreateFunction formats sent and received dates, others stay as stored. */
        private fun castDate(cfun: CreateFunction, date: String?, stat: String?): String {
            // A fax with no date shows an empty date.
            if (date == null) return ""
            var status = 0
            try {
                // A null status counts as 0, and a status that is not a number keeps 0.
                status = Integer.parseInt(stat ?: "0")
            } catch (e: NumberFormatException) {
            }
            val formatted = cfun.dateformat(date, status)
            // When CreateFunction gives nothing back, the stored text is shown as it is.
            return if (formatted.isNullOrEmpty()) date else formatted
        }
    }
}
