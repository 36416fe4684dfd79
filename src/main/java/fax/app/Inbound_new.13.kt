package fax.app

import android.app.Dialog
import android.content.Context
import android.net.Uri
import android.os.Handler
import android.util.DisplayMetrics
import android.view.View
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.PagerAdapter
import com.android.volley.RequestQueue
import fax.app.Classes.AreaCode
import fax.app.Classes.Country
import fax.app.Utils.NumberPickerView
import fax.app.function.CheckInternetConnection
import fax.app.function.CreateFunction
import java.text.DecimalFormat
import java.util.Collections
import kotlin.jvm.JvmStatic

class Inbound_new : Fragment(), View.OnClickListener,
    NumberPickerView.OnScrollListener, NumberPickerView.OnValueChangeListener {

    /**
     * Null until assigned, so every use needs a null check.
     */
    var ctx: Context? = null
    var chkAvail: Boolean = false
    var width: Int = 0
    var height: Int = 0
    var screen_width: Float = 0f
    var screen_height: Float = 0f

    var display: TextView? = null
    /**
     * lateinit fields throw UninitializedPropertyAccessException if read before they are assigned,
     * so they must be set before any use.
     */
    lateinit var outbound_data1: Array<String>
    lateinit var outbound_data2: Array<String>
    lateinit var outbound_data3: Array<String>

    private var mListener: OnFragmentInteractionListener? = null

    var rel_list: LinearLayout? = null
    var rel: LinearLayout? = null
    lateinit var importPanel: View
    lateinit var stub_import2: View

    var TAG = "Inbound"
    var mRequestQueue: RequestQueue? = null

    var areaCode: AreaCode? = null
    var mPaymentProcess: Dialog? = null
    var linearLayout: LinearLayout? = null
    var is_number_select = false
    var message_exceed: String? = null
    var status: String? = null
    var required_setup: String? = null

    var Password: String? = null
    var ID: String? = null

    var is_in_list = false

    var buttons_layout: LinearLayout? = null
    var rel_countryname: LinearLayout? = null
    var context_activity: Context? = null
    var select_lable: TextView? = null
    var text_country: TextView? = null
    var text_state: TextView? = null
    var text_progress: TextView? = null
    lateinit var rel_left: RelativeLayout
    lateinit var rel_right: RelativeLayout
    lateinit var txtBilledMonthly: TextView
    lateinit var txtBilledAnnualy: TextView
    lateinit var txtBestValue: TextView
    lateinit var txtBottomLeft: TextView
    var adapter: PagerAdapter? = null
    var state_layout: LinearLayout? = null
    var ribbon: ImageView? = null
    var product_name: String? = null
    var text_free_plan: TextView? = null
    var is_free_subscribed: Int = 0
    var set_up_price: Float = 0.toFloat()
    /**
     * Two-level lookup: the outer key selects an inner map, and the inner key selects a list of
     * strings.
     */
    var mainfaxnumberList: HashMap<String, HashMap<String, List<String>>>? = null
    var faxnumberList: HashMap<String, List<String>>? = null
    var grouparrayList: ArrayList<String>? = null
    var subgrouparrayList: ArrayList<String>? = null
    var grouparrayList2: ArrayList<String>? = null
    var grouparrayList3: ArrayList<String>? = null
    var list: ExpandableListView? = null

    var cfn: CreateFunction? = null
    var Price: Float = 0.toFloat()
    var country_name: Spinner? = null
    var country_class: Country? = null
    var df: DecimalFormat? = null
    var spinner_state: Spinner? = null
    var pager: LinearLayout? = null
    var cic: CheckInternetConnection? = null
    var spinnerAdapter: SpinnerAdapter? = null
    var spinnerStateAdapter: SpinnerStateAdapter? = null
    lateinit var continue_payment: RelativeLayout
    var density: Int = 0

    /**
     * Only exact bucket values are matched. Any densityDpi between or beyond the named buckets
     * falls through to "unknown".
     */
    private fun getDensityName(): String {
        val densityDpi = resources.displayMetrics.densityDpi
        return when (densityDpi) {
            DisplayMetrics.DENSITY_LOW -> "ldpi"
            DisplayMetrics.DENSITY_MEDIUM -> "mdpi"
            DisplayMetrics.DENSITY_TV -> "tvdpi"
            DisplayMetrics.DENSITY_HIGH -> "hdpi"
            DisplayMetrics.DENSITY_XHIGH -> "xhdpi"
            DisplayMetrics.DENSITY_XXHIGH -> "xxhdpi"
            DisplayMetrics.DENSITY_XXXHIGH -> "xxxhdpi"
            else -> "unknown"
        }
    }
    companion object {
        @JvmStatic
        fun newInstance(): Inbound_new {
            val fragment = Inbound_new()
            return fragment
        }
    }
    /**
     * Returns a new list of the entries ordered by value, smallest first; the map itself is not
     * reordered. Collections.sort is stable, so entries with equal values keep the map's iteration
     * order. An empty map gives an empty list.
     */
    fun <K, V : Comparable<V>> entriesSortedByValues(map: Map<K, V>): List<Map.Entry<K, V>> {

        val sortedEntries = ArrayList(map.entries)

        Collections.sort<Map.Entry<K, V>>(
            sortedEntries
        ) { e1, e2 ->
            e1.value.compareTo(
                e2.value
            )
        }

        return sortedEntries
    }
    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }
    /**
     * Does nothing when no listener is attached, so callers cannot tell whether the event was
     * delivered.
     */
    fun onButtonPressed(uri: Uri) {
        if (mListener != null) {
            mListener!!.onFragmentInteraction(uri)
        }
    }

    var states: ArrayList<String> = ArrayList()
    var country = ""
    var state_id: String = ""
    var country_id: String = ""

    /**
     * Must be assigned before it is read, like the other lateinit fields.
     */
    lateinit var countries: ArrayList<fax.app.Classes.Country>

    lateinit var areacode: ArrayList<fax.app.Classes.AreaCode>
    lateinit var fax_group: String
    lateinit var sub_fax_group: String

    var pk_areaname: NumberPickerView? = null
    var pk_areacode1: NumberPickerView? = null
    var pk_areacode2: NumberPickerView? = null
    var pk_areacode3: NumberPickerView? = null
    lateinit var pk_areaname_array:Array<String>
    lateinit var pk_areacode1_array:Array<String>
    lateinit var pk_areacode2_array:Array<String>
    lateinit var pk_areacode3_array:Array<String>
    lateinit var details_spinner_state: ArrayList<String>
    lateinit var details_spinner_code: ArrayList<String>
    var mPriceLength = 0
    lateinit var priceText: String

    var limit_exceed = 0
    lateinit var InternetHandler: Handler

    var current_position = 0
    /**
     * Held as a String, not an Int, so comparisons must use the string "0".
     */
    var block = "0"
    var childPosition_us = 0
    var childPosition_othere = 0

}
