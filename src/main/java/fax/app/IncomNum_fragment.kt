package fax.app

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import fax.app.Utils.Utils
import fax.app.inbound.IncomingFax
import java.util.LinkedList

/**
 * "My fax numbers": the user's purchased numbers from the last inbound sync
 * (Constant.incomingFaxeslist), each with its country, status and expiry, and a way to get
 * another number (Inbound_new). While it is shown the background message fetch pauses
 * (Constant.isFromIncoming).
 */
class IncomNum_fragment : Fragment() {

    private var mContext: Context? = null
    private var listView: ListView? = null
    private var emptyText: TextView? = null
    private val rows = ArrayList<IncomingFax>()
    private var adapter: ArrayAdapter<IncomingFax>? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_incom_num, container, false)
        Home.settitle(resources.getString(R.string.myfax_number1))
        listView = view.findViewById(R.id.incom_num_list)
        emptyText = view.findViewById(R.id.incom_num_empty)
        val getNumber = view.findViewById<Button>(R.id.incom_num_get)
        getNumber.setOnClickListener {
            Constant.from_setting = true
            requireActivity().supportFragmentManager.beginTransaction()
                .replace(R.id.main_container, Inbound_new.newInstance()!!)
                .addToBackStack(null)
                .commit()
        }

        adapter = object : ArrayAdapter<IncomingFax>(requireContext(), R.layout.incom_num_row, rows) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                // Reuses the recycled row when the list supplies one, and inflates only when it
                // doesn't.
                val row = convertView ?: LayoutInflater.from(context).inflate(R.layout.incom_num_row, parent, false)
                val fax = rows[position]
                var number = fax.getfaxNumber() ?: ""
                // Stored numbers may lack the leading "+", so every row shows one form; for
                // example "15551234" becomes "+15551234".
                if (!number.startsWith("+")) {
                    number = "+$number"
                }
                row.findViewById<TextView>(R.id.incom_num_number).text = Utils.formate_number(number)
                row.findViewById<TextView>(R.id.incom_num_details).text = getString(
                    R.string.home_number_details, fax.getcountry() ?: "", fax.number_status ?: "",
                    fax.getexpiryDate() ?: "", fax.getRemainingDays() ?: "")
                return row
            }
        }
        listView!!.adapter = adapter
        // Positions line up with rows because the adapter is backed by that same list.
        listView!!.setOnItemClickListener { _, _, position, _ -> upgrade(rows[position]) }
        return view
    }

    override fun onResume() {
        super.onResume()
        Home.settitle(resources.getString(R.string.myfax_number1))
        // Set on every resume and cleared on pause, so the flag is true only while this list is in
        // front.
        Constant.isFromIncoming = true
        refresh()
    }

    override fun onPause() {
        super.onPause()
        Constant.isFromIncoming = false
    }

    /**
     * Upgrades (renews) a number's plan to the longest plan the store priced (the last of
     * Constant.InboundArrayList, as Inbound_new orders them): InboundAlertPayment's update branch
     * takes the Play payment and UpdateSubscription has it verified for this number's ib_id.
     */
    private fun upgrade(fax: IncomingFax) {
        val plans = Constant.InboundArrayList
        // Without store prices there is no plan to offer, so a toast shows and nothing starts.
        if (plans == null || plans.isEmpty()) {
            Toast.makeText(mContext, R.string.not_responding, Toast.LENGTH_SHORT).show()
            return
        }
        val plan = plans[plans.size - 1]
        val intent = Intent().setClassName("fax.app", "fax.app.InboundAlertPayment")
        intent.putExtra("Classname", "IncomSubUpdate")
        intent.putExtra("ib_id", fax.getIb_id())
        intent.putExtra("faxnumber", fax.getfaxNumber())
        intent.putExtra("ProductValue", plan.sku)
        // Store prices are in micros, so 4990000 is sent as "4.99".
        intent.putExtra("new_paypal_price", (plan.priceAmountMicros / 1000000.0).toString())
        intent.putExtra("duration", "12")
        startActivity(intent)
    }

    /** Shows the numbers of the last sync again; Home calls it when a sync has finished. */
    fun refresh() {
        // rows is the adapter's own backing list, so it is cleared and refilled in place rather
        // than replaced.
        rows.clear()
        // Iterates a snapshot of the shared list instead of the list itself.
        for (fax in LinkedList(Constant.incomingFaxeslist)) {
            // Entries whose is_virtual is "1" (any case) are left out. Any other value, null
            // included, is listed.
            if (!"1".equals(fax.is_virtual, ignoreCase = true)) {
                rows.add(fax)
            }
        }
        adapter?.notifyDataSetChanged()
        // The empty text shows only when no row is left after filtering.
        emptyText?.visibility = if (rows.isEmpty()) View.VISIBLE else View.GONE
    }

    companion object {
        @JvmStatic
        fun newInstance(): Fragment? {
            return IncomNum_fragment()
        }
    }
}
