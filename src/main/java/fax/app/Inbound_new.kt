package fax.app

import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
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
import fax.app.shadowview.ShadowView
import java.text.DecimalFormat
import java.util.ArrayList
import java.util.HashMap
import java.util.List

 class   Inbound_new : Fragment(), View.OnClickListener, NumberPickerView.OnScrollListener, NumberPickerView.OnValueChangeListener {


    private var sp: SharedPreferences? = null
    private var TAG = "Inbound"
    lateinit var rel_left: RelativeLayout
    lateinit var rel_right: RelativeLayout
    private var pk_areaname: NumberPickerView? = null
    private var pk_areacode1: NumberPickerView? = null
    private var pk_areacode2: NumberPickerView? = null
    private var pk_areacode3: NumberPickerView? = null
    private var buy_number: TextView? = null
    private var pager: LinearLayout? = null
    private var ll_selectnumber_usa: LinearLayout? = null
    private var llSentLine1: LinearLayout? = null
    private var llSentLine2: LinearLayout? = null
    private var llSentLine3: LinearLayout? = null
    private var ll_sekectnumber_usa_text: TextView? = null
    private var ll_sekectnumber_usa_text2: TextView? = null
    private var ll_sekectnumber_usa_text3: TextView? = null
    private var position_local = 0
    private var current_position = 0
    internal var position_nonUS_local = 0
    private var childPosition_us = 0
    private var childPosition_othere = 0
    private var width: Int = 0
    private var height: Int = 0
    private var density: Int = 0

    private var df: DecimalFormat? = null
    private var screen_width = 0f
    private var screen_height = 0f
    private var countries = ArrayList<Country>()
    private var fax_group = ""
    private var sub_fax_group = ""
    private var rel_selectnumber: ShadowView? = null
    private var areacode = ArrayList<AreaCode>()
    private var grouparrayList: ArrayList<String>? = null
    private var grouparrayList2: ArrayList<String>? = null
    private var grouparrayList3: ArrayList<String>? = null
    private var linearLayout: LinearLayout? = null
    private var subgrouparrayList: ArrayList<String>? = null
    lateinit var outbound_data1: Array<String>
    lateinit var outbound_data2: Array<String>
    lateinit var outbound_data3: Array<String>
    lateinit var pk_areacode1_array: Array<String>
    lateinit var pk_areacode2_array: Array<String>
    lateinit var pk_areacode3_array: Array<String>
    lateinit var pk_areaname_array: Array<String>
    private var details_spinner_state = ArrayList<String>()
    private var details_spinner_code = ArrayList<String>()

    private var is_in_list = false
    private var list: ExpandableListView? = null
    /**
     * Two-level lookup: an outer key gives a map whose keys each give a list of strings.
     */
    private var mainfaxnumberList: HashMap<String, HashMap<String, List<String>>>? = null
    private var faxnumberList: HashMap<String, List<String>>? = null
    private var mRequestQueue: RequestQueue? = null

    private var message_exceed: String? = null
    private var Price = 0f
    private var limit_exceed = 0
    private var buttons_layout: LinearLayout? = null
    private var chkAvail: Boolean = false
    private var status: String? = null
    private var period_new: Int = 0
    private var is_number_select = false
    private var mPriceLength = 5
    private var priceText: String? = "$169.99"
    private var spinner_state: Spinner? = null
    private var text_state: TextView? = null
    private var country_name: Spinner? = null
    private var rel: LinearLayout? = null
    private var state_layout: LinearLayout? = null
    private var rel_countryname: LinearLayout? = null
    private var rel_list: LinearLayout? = null
    private var text_country: TextView? = null
    private var txtSubscriptionDetails: TextView? = null
    private var ribbon: ImageView? = null
    private var select_lable: TextView? = null
    private var set_up_price: Float = 0.toFloat()


    private var adapter: PagerAdapter? = null

    private var ctx: Context? = null
    private var context_activity: Context? = null

    /**
     * internet connection checker
     */
    private var cic: CheckInternetConnection? = null

    /**
     * objects of other clases
     */
    private var cfn: CreateFunction? = null

    private var ID: String? = null
    private var Password: String? = null

    private var mListener: OnFragmentInteractionListener? = null

    private val INBOUND_COUNTRY = 108

    lateinit var txtBilledAnnualy: TextView
    lateinit var txtBilledMonthly: TextView
    lateinit var txtTopLeft: TextView
    lateinit var txtTopRight: TextView

    lateinit var txtBestValue: TextView
    lateinit var txtBottomLeft: TextView
    lateinit var txtBottomRight: TextView

    private var text_progress: TextView? = null

    private var text_free_plan: TextView? = null
    private var display: TextView? = null
    lateinit var view1: View

    lateinit var continue_payment: RelativeLayout
    private var is_free_subscribed = 0
    private var required_setup: String?=null
    private var product_name: String? = null

    private var mPaymentProcess: Dialog? = null


    /**
     * api Handler*/

    private var InternetHandler: Handler? = null


    private var areaCode: AreaCode? = null
    private var country_class: Country? = null
    lateinit var importPanel: View
    lateinit var stub_import2: View

    /**
     * Runs at construction, before any view exists, so the handler is ready before a request can
     * report back.
     */
    init{
                // Bound to the main looper so the view changes below run on the UI thread,
                // whichever thread posts the message.
                InternetHandler = object : Handler(Looper.getMainLooper()){
        override fun handleMessage(msg: Message) {
          // A message can arrive after the fragment is detached, when getString would throw, so
          // the whole body is skipped then.
          if (isAdded) {
              // Both lateinit panels must be assigned before any message is sent, or this line
              // throws UninitializedPropertyAccessException.
              stub_import2.visibility = View.GONE

              importPanel.visibility = View.GONE

              // The state spinner is made clickable again whatever the message code is.
              getSpinner_state()!!.isClickable = true
              // A what of 0 shows the two-part alert with the Oops title, and 1 shows the
              // single-text variant. Any other value only hides the panels and re-enables the
              // spinner.
              if (msg.what == 0) {

                  AlertShow( getString(R.string.Oops),
                      getString(R.string.inter_detail) )
              } else if (msg.what == 1) {
                  AlertShow_new(
                      getString(R.string.inter_detail)
                  )
              }
          }
      }
  }

    }


 /**
  * Whoever implements this receives a Uri from the fragment through onFragmentInteraction.
  */
 interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }



    companion object {

        private val ARG_PARAM1 = "param1"
        private val ARG_PARAM2 = "param2"
        private val PICK_COUNTRY_NEW = 3
       private var Status: String? = null
        private var fragment: Inbound_new? = null


        /**
         * Held in the companion, so these collections outlive any single view and are shared
         * across calls to newInstance.
         */
        lateinit var infoname: ArrayList<*>
        lateinit var imgname: ArrayList<String>
        lateinit var  bmpImg: Array<Bitmap>


        // Reuses a single cached fragment instance
        fun newInstance(): Inbound_new? {
            // Only one instance is ever created. Later calls return the same object held in the
            // companion.
            if (fragment == null)
                fragment = Inbound_new()
            // Every call replaces the arguments with a fresh, empty bundle. The framework refuses
            // setArguments once the fragment's state is saved, so this must run before the cached
            // instance is added again.
            val args = Bundle()
            fragment!!.setArguments(args)
            return fragment
        }


    }

    private var state_id = ""
    private var block = "0"
    private var country_id = ""
    private val states = ArrayList<String>()
    private var spinnerAdapter: SpinnerAdapter? = null
    private var spinnerStateAdapter: SpinnerStateAdapter? = null
    private var country = ""

}
