/*
 * Drives the screen for choosing and buying an inbound fax number. It loads the country list, then
 * a state or area list for the chosen country, then (for countries that allow number choice) the
 * available numbers, and finally hands the chosen plan to a payment or unique-number activity. The
 * path is getinboundcountry, then either call_state_list_US (through LoadBackgroundData,
 * GetProductPrice, onActivityResult with code 1111, update_list and getting_fax_number) or
 * call_state_list, and on Continue CheckNumber, number_avaliblity, setSubscriptionPeriod and
 * getaccount. Each response carries a URL-encoded "data" field that is decrypted with
 * Utils.aes256Decription before parsing, and results reach the views only while the fragment is
 * added. Shared fields and Constant flags link these steps: countries, country_class, the picker
 * arrays, mainfaxnumberList, the outbound_data price texts and current_position; a visible
 * importPanel or mPaymentProcess marks that a load is running.
 */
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
import android.media.MediaPlayer
import android.os.AsyncTask
import android.os.StrictMode
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.ViewStub
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import androidx.preference.PreferenceManager
import android.view.animation.AnimationUtils
import fax.app.Utils.Utils
import android.widget.Toast
import java.util.Arrays
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.BitmapFactory
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.android.volley.VolleyLog
import com.android.volley.toolbox.StringRequest
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import org.apache.commons.lang3.StringUtils
import org.json.JSONException
import org.json.JSONObject
import com.android.volley.Request
import com.android.volley.RetryPolicy
import java.util.Collections
import java.util.HashSet
import org.json.JSONArray
import androidx.appcompat.app.AlertDialog
import com.android.volley.Response.ErrorListener
import com.android.volley.Response.Listener
import android.widget.Button
import android.accounts.AccountManager
import android.util.TypedValue
import kotlin.jvm.JvmStatic
import android.widget.ArrayAdapter
import fax.app.common.GetProductPrice
import fax.app.xmlparse.ExampleHandler

/**
 * Acts as the click listener for the Continue tile and the country row, and as both
 * NumberPickerView listeners for all four pickers. init registers this fragment on each of them,
 * so the callbacks below tell their sources apart by reference.
 */
class Inbound_new : Fragment(), View.OnClickListener, NumberPickerView.OnScrollListener, NumberPickerView.OnValueChangeListener {


    private var sp: SharedPreferences? = null
    private var TAG = "Inbound"
    /**
     * Plan tiles. The left tile is the annual plan (current_position 0) and the right tile the
     * monthly plan (1). Both start disabled and are enabled by isUS or call_state_list once prices
     * have been loaded.
     */
    lateinit var rel_left: RelativeLayout
    lateinit var rel_right: RelativeLayout
    /**
     * Area-name picker for countries without number choice. Its value is stored in
     * childPosition_othere, which indexes country_class.areaCodes.
     */
    private lateinit var pk_areaname: NumberPickerView
    /**
     * These three number pickers form a cascade. The first shows group keys of mainfaxnumberList,
     * the second the sub keys under the chosen group, and the third the numbers under the chosen
     * sub key. Joined, their values make the fax number shown on Continue and sent to the payment
     * screens.
     */
    lateinit var pk_areacode1: NumberPickerView
    lateinit var pk_areacode2: NumberPickerView
    lateinit var pk_areacode3: NumberPickerView
    private lateinit var buy_number: TextView
    private var pager: LinearLayout? = null
    private lateinit var ll_selectnumber_usa: LinearLayout
    private var llSentLine1: LinearLayout? = null
    private var llSentLine2: LinearLayout? = null
    private var llSentLine3: LinearLayout? = null
    private var ll_sekectnumber_usa_text: TextView? = null
    private var ll_sekectnumber_usa_text2: TextView? = null
    private var ll_sekectnumber_usa_text3: TextView? = null
    /**
     * Index in countries of the last entry whose name contains "United States of America". It
     * stays 0 when no name matches, and it is the fallback selection when the IP country is not
     * found in the list.
     */
    private var position_local = 0
    /**
     * Chosen plan tile: 0 for annual (left), 1 for monthly (right). It is reset to 0 in init, and
     * number_avaliblity maps it to a period in months and to a product index.
     */
    private var current_position = 0
    /**
     * Index in countries of the country whose state list was loaded last, by either state-list
     * call.
     */
    internal var position_nonUS_local = 0
    /**
     * Row chosen in the state spinner. For countries with number choice it indexes
     * country_class.areaCodes, because the spinner rows and the area codes are filled in the same
     * order.
     */
    private var childPosition_us = 0
    /**
     * Value of the area-name picker. For countries without number choice it indexes
     * country_class.areaCodes.
     */
    private var childPosition_othere = 0
    /**
     * Display size and densityDpi, read once in onCreateView from the default display.
     */
    private var width: Int = 0
    private var height: Int = 0
    private var density: Int = 0

    /**
     * Two-decimal price format. For example, an annual price of 119.88 divided by 12 is shown as
     * 9.99, and a whole 15 is shown as 15.00.
     */
    private lateinit var df: DecimalFormat
    /**
     * Screen size in pixels from getdevicedetails. It stays 0 when no activity is attached, and
     * init then falls back to Fax.height.
     */
    private var screen_width = 0f
    private var screen_height = 0f
    /**
     * Countries parsed from the country list, in server order. Spinner positions index this list
     * directly, and both state-list handlers append the updated Country to its end.
     */
    var countries = ArrayList<Country>()
    /**
     * Current first and second picker keys, used by callpk_areacode2 to find the numbers. Both are
     * cleared whenever a new state is chosen.
     */
    private var fax_group = ""
    private var sub_fax_group = ""
    private var rel_selectnumber: ShadowView? = null
    private var areacode = ArrayList<AreaCode>()
    /**
     * Working lists rebuilt by each number-list response. The first holds the group keys,
     * deduplicated and sorted; the second holds every sub key in the order met.
     */
    private var grouparrayList: ArrayList<String>? = null
    private var grouparrayList2: ArrayList<String>? = null
    private var grouparrayList3: ArrayList<String>? = null
    private var linearLayout: LinearLayout? = null
    /**
     * Numbers of the sub key parsed last. Each sub key gets a fresh list, so the lists stored in
     * mainfaxnumberList are never shared.
     */
    private var subgrouparrayList: ArrayList<String>? = null
    /**
     * Plan tile texts built from area-code or store prices. data1 holds plan labels, data2
     * per-month texts and data3 billed amounts. With two plans, index 0 is annual and index 1
     * monthly; under variant C the four entries run annual, half-yearly, quarterly, monthly.
     */
    lateinit var outbound_data1: Array<String>
    lateinit var outbound_data2: Array<String>
    lateinit var outbound_data3: Array<String>
    /**
     * Values last handed to the three number pickers, always rebuilt from mainfaxnumberList.
     */
    lateinit var pk_areacode1_array: Array<String>
    lateinit var pk_areacode2_array: Array<String>
    lateinit var pk_areacode3_array: Array<String>
    /**
     * Area names for the area-name picker, one per state_list entry. The array starts empty.
     */
    var pk_areaname_array: Array<String?> = arrayOfNulls(0)
    /**
     * Area descriptions and ids collected by LoadBackgroundData in server order. The state spinner
     * shows the descriptions, so a spinner row is also an index into country_class.areaCodes.
     */
    private var details_spinner_state = ArrayList<String>()
    var details_spinner_code = ArrayList<String>()

    /**
     * Set once the country spinner has been moved to the IP country by a name match.
     */
    private var is_in_list = false
    private var list: ExpandableListView? = null
    /**
     * Numbers grouped first by group key, then by sub key, for example {"212": {"555": ["1234",
     * "5678"]}}. If a group key appears in two elements of one response, only the map parsed last
     * is kept.
     */
    private var mainfaxnumberList: HashMap<String, HashMap<String, List<String>>>? = null
    /**
     * Sub-key map of the group parsed last. A new map is started for each group key before it is
     * stored in mainfaxnumberList.
     */
    private var faxnumberList: HashMap<String, List<String>>? = null
    private var mRequestQueue: RequestQueue? = null

    /**
     * Values from the number-choice state list. When limit_exceed is 1, Continue shows
     * message_exceed instead of checking availability.
     */
    private var message_exceed: String? = null
    /**
     * Price of the chosen plan. setSubscriptionPeriod stores it, and getaccount compares it with
     * the highest unfinished payment.
     */
    private var Price = 0f
    private var limit_exceed = 0
    private lateinit var buttons_layout: LinearLayout
    private var chkAvail: Boolean = false
    private var status: String? = null
    /**
     * Months of the chosen plan, kept so that getaccount can run again after the permission result
     * with request code 10.
     */
    private var period_new: Int = 0
    /**
     * True when the country lets the user pick an exact number. getaccount then adds the joined
     * picker values as "faxnumber" and sets "ischoice" to "1".
     */
    private var is_number_select = false
    /**
     * Length of the first store price after its one-character currency symbol. For example, a
     * symbol followed by 169.99 gives 6.
     */
    private var mPriceLength = 5
    private var priceText: String? = "$169.99"
    var spinner_state: Spinner? = null
    private var text_state: TextView? = null
    private var country_name: Spinner? = null
    private lateinit var rel: LinearLayout
    private lateinit var state_layout: LinearLayout
    private var rel_countryname: LinearLayout? = null
    lateinit var rel_list: LinearLayout
    private var text_country: TextView? = null
    private lateinit var txtSubscriptionDetails: TextView
    private var ribbon: ImageView? = null
    private lateinit var select_lable: TextView
    private var set_up_price: Float = 0.toFloat()


    private var adapter: PagerAdapter? = null

    /**
     * Context used for resources and dialogs. It is the activity when onCreateView runs, otherwise
     * the context saved in onAttach.
     */
    var ctx: Context? = null
    private var context_activity: Context? = null

    /**
     * internet connection checker
     */
    lateinit var cic: CheckInternetConnection

    /**
     * objects of other clases
     */
    private var cfn: CreateFunction? = null

    private var ID: String? = null
    private var Password: String? = null

    /**
     * Host callback. onDetach clears it, and onButtonPressed calls it only while it is set.
     */
    private var mListener: OnFragmentInteractionListener? = null

    /**
     * Number written at the start of the country-list log line.
     */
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
    /**
     * Read with optInt "is_free_subscribed" from the country list, so it is 0 when the key is
     * absent. Value 0 shows the seven-day free line; other values hide that line and split the row
     * between the other two. It is also passed on as "free_trial" to the card payment screen.
     */
    private var is_free_subscribed = 0
    private var required_setup: String?=null
    private var product_name: String? = null

    /**
     * Non-cancelable progress dialog shared by the state spinner, refresh_fax_number and
     * CheckNumber. Each response or error path dismisses it, and onResume also dismisses it when
     * Constant.fromalert is set.
     */
    private var mPaymentProcess: Dialog? = null


    /**
     * api Handler*/

    private lateinit var InternetHandler: Handler


    /**
     * Last AreaCode parsed by LoadBackgroundData. onActivityResult builds the plan prices from it,
     * so those prices follow the final state_list entry.
     */
    private var areaCode: AreaCode? = null
    /**
     * Country currently shown. The country spinner sets it from countries, and the state-list
     * handlers replace it with the entry they parsed.
     */
    var country_class: Country? = null
    /**
     * Progress overlays inflated from view stubs. A visible importPanel means a load is running,
     * and several handlers act only once it is gone. stub_import2 covers the first load until the
     * country list arrives.
     */
    lateinit var importPanel: View
    lateinit var stub_import2: View

    /**
     * Creates the handler that reports connectivity failures on the main looper. The fragment
     * posts what 0 for a retry alert that reloads the country list, and what 1 for a plain notice.
     */
    init{
                InternetHandler = object : Handler(Looper.getMainLooper()){
        override fun handleMessage(msg: Message) {
          // A message can arrive after the fragment has left its activity, so the views are
          // touched only while it is added. Both overlays are hidden and the state spinner is
          // re-enabled before the alert appears.
          if (isAdded) {
              stub_import2.visibility = View.GONE

              importPanel.visibility = View.GONE

              spinner_state!!.isClickable = true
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
  * Host callback contract. onButtonPressed forwards a Uri through it.
  */
 interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }



    companion object {

        private val ARG_PARAM1 = "param1"
        private val ARG_PARAM2 = "param2"
        private val PICK_COUNTRY_NEW = 3
       private var Status: String? = null
        /**
         * Single instance handed out by the parameterless newInstance.
         */
        private var fragment: Inbound_new? = null


        /**
         * Country names, flag file names and decoded flag bitmaps filled by AsyncLoadXML.
         * bmpImg[i] belongs to imgname[i], and entries whose asset cannot be opened stay null.
         */
        lateinit var infoname: ArrayList<*>
        lateinit var imgname: ArrayList<String>
        lateinit var  bmpImg: Array<Bitmap?>


        // Reuses a single cached fragment instance
        @JvmStatic
        fun newInstance(): Inbound_new? {
            // Each call replaces the arguments with a new empty Bundle, so arguments given to the
            // cached instance earlier are lost.
            if (fragment == null)
                fragment = Inbound_new()
            val args = Bundle()
            fragment!!.setArguments(args)
            return fragment
        }

        // TODO: Rename parameter arguments, choose names that match
        // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
        fun newInstance(param1: String?, param2: String?): Inbound_new {
            // Unlike the parameterless version, this creates a new fragment on every call and
            // stores the two strings under "param1" and "param2".
            val f = Inbound_new()
            val b = Bundle()
            b.putString("param1", param1)
            b.putString("param2", param2)
            f.arguments = b
            return f
        }

        var country: List<Country>? = null
        var mediaPlayer: MediaPlayer? = null


    }

    /**
     * Ids sent to the payment screens. state_id is the chosen AreaCode.area_id and country_id is
     * Country.id; onClick sets both just before the availability check.
     */
    var state_id = ""
    private var block = "0"
    var country_id = ""
    private val states = ArrayList<String>()
    /**
     * Adapter for the country spinner, rebuilt on each country-list response.
     */
    var spinnerAdapter: SpinnerAdapter? = null
    private var spinnerStateAdapter: SpinnerStateAdapter? = null
    private var country = ""

    /**
     * Inflates the layout, finds the views and starts the country load, or the offline alert when
     * there is no connection. It then wires the two spinners. init must run after view1 is
     * inflated and before cic is created, because the spinner listeners rely on both.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        ApplicationController.createFirebaseGenericEvents(Constant.open_get_fax_number_screen, "View", "Inbound_new")
        ApplicationController.createFirebaseGenericEvents(Constant.ib_subsc_screen, "View", "Inbound_new")

        // A permit-all thread policy stops StrictMode from flagging disk or network work on this
        // thread from here on.
        val policy = StrictMode.ThreadPolicy.Builder().permitAll().build()
        StrictMode.setThreadPolicy(policy)

        // Clearing isLoadCountry keeps onResume from starting a second country load right after
        // this one.
        Constant.isLoadCountry = false
        Constant.from_getinboundoffer = true

        view1 = inflater.inflate(R.layout.new_inbound_new, container, false)

        df = DecimalFormat("0.00")
        df!!.maximumFractionDigits = 2

        // Both stubs are inflated once here. importPanel is the in-screen loading panel that
        // contains text_progress. stub_import2 is the first-load overlay that the country response
        // hides.
        importPanel = (view1.findViewById<View>(R.id.stub_import) as ViewStub).inflate()
        stub_import2 = (view1.findViewById<View>(R.id.stub_import1) as ViewStub).inflate()

        // Falls back to the context saved in onAttach when no activity is returned.
        ctx = if (activity != null) {
            activity

        } else {
            context_activity

        }

        Home.settitle(ctx!!.resources.getString(R.string.inbound))

        val display = (ctx!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)


        sp = PreferenceManager.getDefaultSharedPreferences(requireActivity())

        cfn = CreateFunction(ctx)
        rel = view1.findViewById<View>(R.id.relativeLayout1) as LinearLayout
        text_progress = importPanel.findViewById<View>(R.id.text_progress) as TextView
        text_progress!!.setTextColor(resources.getColor(R.color.white))

        // Starts with the first-load overlay showing and the content hidden. The country-list
        // response reverses this.
        stub_import2.visibility = View.VISIBLE
        rel!!.visibility = View.GONE

        ll_selectnumber_usa = view1.findViewById<View>(R.id.rel_selectnumber_usa) as LinearLayout
        rel_selectnumber = view1.findViewById<View>(R.id.rel_selectnumber) as ShadowView

        ll_selectnumber_usa!!.bringToFront()
        ll_sekectnumber_usa_text = view1.findViewById<View>(R.id.display_sent_line1) as TextView
        llSentLine1 = view1.findViewById<View>(R.id.llSentLine1) as LinearLayout
        llSentLine2 = view1.findViewById<View>(R.id.llSentLine2) as LinearLayout
        llSentLine3 = view1.findViewById<View>(R.id.llSentLine3) as LinearLayout
        ll_sekectnumber_usa_text2 = view1.findViewById<View>(R.id.display_sent_line2) as TextView
        ll_sekectnumber_usa_text3 = view1.findViewById<View>(R.id.display_sent_line3) as TextView
        txtSubscriptionDetails = view1.findViewById<View>(R.id.txtSubscriptionDetails) as TextView
        buy_number = view1.findViewById<View>(R.id.buy_number) as TextView

        buttons_layout = view1.findViewById<View>(R.id.buttons) as LinearLayout
        // The plan area, the buttons and the subscription text stay hidden until a state or area
        // list has loaded.
        ll_selectnumber_usa!!.visibility = View.GONE
        buttons_layout!!.visibility = View.GONE
        txtSubscriptionDetails!!.visibility = View.GONE

        country_name = view1.findViewById<View>(R.id.country_name) as Spinner

        density = outMetrics.densityDpi
        height = display.height
        width = display.width

        // Flag images are decoded at most once per Constant.LoadCoutry cycle, because the flag is
        // cleared as soon as the task has started.
        if (Constant.LoadCoutry) {

            AsyncLoadXML().execute()
            Constant.LoadCoutry = false
        }

        Constant.fromalert = false
        init()

        cic = CheckInternetConnection(ctx!!)
        // When offline, the loading panel stays up and what 0 is posted. That message shows the
        // retry alert, which calls getinboundcountry again.
        if (cic!!.CheckInternet()) {

            getinboundcountry()

        } else {
            rel!!.visibility = View.GONE
            importPanel.visibility = View.VISIBLE
            InternetHandler.sendEmptyMessage(0)
        }

        linearLayout = view1.findViewById<View>(R.id.layout) as LinearLayout
        spinner_state = view1.findViewById<View>(R.id.spinne2) as Spinner

        // Runs on every selection, including selections made in code. It blocks the state spinner
        // while a new state list is requested.
        country_name!!.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, i: Int, l: Long) {
                spinner_state!!.isClickable = false
                if (cic!!.CheckInternet()) {

                    importPanel.visibility = View.VISIBLE

                    // The spinner adapter was built from countries in the same order, so position
                    // i is the selected Country.
                    country_class = countries[i]

                    spinnerAdapter!!.notifyDataSetChanged()

                    val countryname = country_class!!.countryname
                    // getinboundcountry sets fromGetCountry after it has already requested the
                    // state list for its own selection. This check stops that selection from
                    // requesting the list again. The flag is cleared below in every online case.
                    if (!Constant.fromGetCountry) {
                        rel_list!!.visibility = View.INVISIBLE
                        val size = countries.size
                        var i2 = 0
                        // The US list is loaded first only when the selected name is the United
                        // States of America; otherwise the scan stops at the entry with the same
                        // name. If nothing matches, neither state list is loaded.
                        while (i2 < size) {
                            if (countryname!!.contains("United States of America") && countries[i2].countryname.contains("United States of America")) {

                                call_state_list_US(i2)
                                break
                            } else if (countries[i2].countryname == countryname) {
                                if (countries[i2].is_number_selection.equals("1", ignoreCase = true)) {

                                    call_state_list_US(i2)
                                    break
                                } else {

                                    call_state_list(i2)
                                    break
                                }

                            } else {
                                i2++
                            }
                        }
                    }
                    Constant.fromGetCountry = false
                } else {
                    // When offline, the state spinner is re-enabled and the retry alert is shown.
                    spinner_state!!.isClickable = true
                    AlertShow(getString(R.string.inter_head), getString(R.string.inter_detail))
                }
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {

            }
        }

        // Choosing a state clears both group keys and records the row. If the country has area
        // codes, it then requests that state's numbers.
        spinner_state!!.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, i: Int, j: Long) {

                spinner_state!!.isClickable = false
                sub_fax_group = ""
                fax_group = ""
                spinnerStateAdapter!!.notifyDataSetChanged()
                childPosition_us = i


                if (country_class != null) {
                    if (country_class!!.areaCodes != null) {
                        if (country_class!!.areaCodes.size > 0) {

                            // When importPanel is already visible it serves as the progress
                            // indicator, so the dialog appears only when the panel is gone.
                            if (importPanel.visibility == View.GONE) {
                                mPaymentProcess = Dialog(activity!!, R.style.AppTheAppBaseTheme11)
                                mPaymentProcess!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
                                mPaymentProcess!!.setContentView(R.layout.progressbar_without_toolbar)
                                mPaymentProcess!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
                                mPaymentProcess!!.setCancelable(false)
                                mPaymentProcess!!.show()
                            }

                            if (cic!!.CheckInternet()) {
                                // The row is passed as the request position, and the response
                                // rebuilds all three number pickers.
                                getting_fax_number(i)
                            } else {
                                try {
                                    if (mPaymentProcess != null) {
                                        if (mPaymentProcess!!.isShowing) {
                                            mPaymentProcess!!.dismiss()
                                        }
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                                spinner_state!!.isClickable = true
                                // Offline: the dialog is closed and what 1 posts a plain
                                // connectivity notice, with no retry.
                                InternetHandler.sendEmptyMessage(1)
                            }

                        }
                    }
                }
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {

            }
        }

        return view1
    }

    /**
     * Decodes the flag image for every name in ExampleHandler.CouID. The name lists are built on
     * the main thread in onPreExecute, and the bitmaps are decoded in doInBackground.
     */
    private inner class AsyncLoadXML : AsyncTask<Void, Void, Void>() {

        override fun onPreExecute() {

            // Fresh lists are assigned before removeAll, so removeAll works on empty lists.
            infoname = ArrayList<String>()
            (infoname as MutableCollection<Any?>).removeAll(infoname)

            imgname = ArrayList<String>()
            imgname.removeAll(imgname)

            for (i in ExampleHandler.CouID.indices) {
                var name = ExampleHandler.CouID[i]
                (infoname as ArrayList<String>).add(name)
                Collections.sort(infoname as ArrayList<String>)

                // Flag files use "United States" for the United States of America entry.
                if (name.equals("United States of America", true)) {
                    name = "United States"
                }
                imgname.add(name + ".png")
                Collections.sort(imgname)
            }
            // One null slot per name; doInBackground fills the slots by index.
            bmpImg = arrayOfNulls(infoname.size)
        }

        override fun doInBackground(vararg params: Void): Void? {

            Utils.Loge("Inbound: ", "AsyncLoadXML: in background")

            val asset = ctx!!.assets

            // A missing asset leaves only its own slot null, and the loop goes on with the next
            // name.
            for (i in infoname.indices) {
                try {
                    val `is` = asset.open("county_large/" + imgname[i])
                    bmpImg[i] = BitmapFactory.decodeStream(`is`)
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
            return null
        }

        override fun onPostExecute(avoid: Void?) {

        }
    }

    /**
     * Finds the plan tiles and pickers, sizes the list area, sets the default plan styling and
     * registers this fragment as picker and click listener. It reads view1, so it must run after
     * the layout has been inflated.
     */
    fun init() {

        Utils.Loge("Inbound: ", "init")
        // Variant C shows four plans and the other variants two. These empty arrays keep the tile
        // text lookups in bounds until prices arrive.
        if (Constant.ob_varient.equals("C", ignoreCase = true)) {
            outbound_data2 = arrayOf("", "", "", "")
            outbound_data1 = arrayOf("", "", "", "")

        } else {
            outbound_data1 = arrayOf("", "")
            outbound_data2 = arrayOf("", "")

        }
        df = DecimalFormat("0.00")
        df!!.maximumFractionDigits = 2

        rel_countryname = view1!!.findViewById(R.id.rel_countryname) as LinearLayout
        rel_countryname!!.setOnClickListener(this)

        rel_list = view1!!.findViewById(R.id.rel_list) as LinearLayout

        getdevicedetails()
        val layoutParams: RelativeLayout.LayoutParams

        // The list takes 40% of the screen height
        if (screen_height == 0f) {
            // For example, a screen 1920 px tall gives a list height of 1920 × 40 / 100 = 768 px.
            // Fax.height is used when getdevicedetails found no activity.
            layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (Fax.height * 40 / 100))
        } else {
            layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (screen_height * 40 / 100).toInt())
        }

        rel_list!!.layoutParams = layoutParams
        rel_list!!.visibility = View.GONE

        text_country = view1!!.findViewById(R.id.text_country) as TextView
        text_state = view1!!.findViewById(R.id.text_state) as TextView
        text_free_plan = view1!!.findViewById(R.id.text_free_plan) as TextView
        pk_areaname = view1!!.findViewById(R.id.pk_areaname) as NumberPickerView
        pk_areacode1 = view1!!.findViewById(R.id.pk_areacode1) as NumberPickerView
        pk_areacode2 = view1!!.findViewById(R.id.pk_areacode2) as NumberPickerView
        pk_areacode3 = view1!!.findViewById(R.id.pk_areacode3) as NumberPickerView
        state_layout = view1!!.findViewById(R.id.state_layout) as LinearLayout

        pager = view1!!.findViewById(R.id.outbound_viewpager) as LinearLayout


        rel_left = view1!!.findViewById(R.id.rel_left)
        txtTopLeft = view1!!.findViewById(R.id.txtTopLeft)
        txtBottomLeft = view1!!.findViewById(R.id.txtBottomLeft)
        txtBilledAnnualy = view1!!.findViewById(R.id.txtBilledAnnualy)
        txtBilledMonthly = view1!!.findViewById(R.id.txtBilledMonthly)
        txtBestValue = view1!!.findViewById(R.id.txtBestValue)
        ribbon = view1!!.findViewById(R.id.ribbon)


        rel_right = view1!!.findViewById(R.id.rel_right)
        txtTopRight = view1!!.findViewById(R.id.txtTopRight)
        txtBottomRight = view1!!.findViewById(R.id.txtBottomRight)

        pager!!.visibility = View.GONE


        // The plan tiles stay disabled until isUS or call_state_list has prices to show.
        rel_right.isEnabled = false
        rel_left.isEnabled = false

        // Constant.ib_subscription 0 shows the free-trial line. Otherwise that line is hidden, and
        // the other two lines share the row equally (weight 1 each out of a weightSum of 2) with a
        // 10sdp gap between them.
        if (Constant.ib_subscription == 0) {
            llSentLine1!!.visibility = View.VISIBLE
            ll_sekectnumber_usa_text!!.visibility = View.VISIBLE
            ll_sekectnumber_usa_text!!.text = resources.getString(R.string.sevenDayFreeInbound)
        } else {
            llSentLine1!!.visibility = View.GONE
            ll_selectnumber_usa!!.weightSum = 2f
            var layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT)

            layoutParams.width = 0
            layoutParams.height = resources.getDimension(R.dimen._70sdp).toInt()
            layoutParams.weight = 1.0f
            layoutParams.marginEnd = resources.getDimension(R.dimen._10sdp).toInt()
            llSentLine2!!.layoutParams = layoutParams

            layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT)
            layoutParams.width = 0
            layoutParams.height = resources.getDimension(R.dimen._70sdp).toInt()
            layoutParams.weight = 1.0f
            layoutParams.marginStart = resources.getDimension(R.dimen._10sdp).toInt()

            llSentLine3!!.layoutParams = layoutParams

            ll_sekectnumber_usa_text!!.visibility = View.GONE
            ll_sekectnumber_usa_text!!.text = ""
        }


        current_position = 0

        // Both branches set the same tablet text sizes. A free subscription only adds top padding,
        // taken from getDentacy.
        if (is_free_subscribed == 0) {
            if (isTablet) {
                txtTopLeft.textSize = 23f
                txtTopRight.textSize = 23f
                txtBottomRight.textSize = 21f
                txtBottomLeft.textSize = 21f
            }
        } else {
            if (isTablet) {
                txtTopRight.setPadding(0, getDentacy(), 0, 0)
                txtTopLeft.setPadding(0, getDentacy(), 0, 0)

                txtTopLeft.textSize = 23f
                txtTopRight.textSize = 23f
                txtBottomRight.textSize = 21f
                txtBottomLeft.textSize = 21f
            }


        }

        // These default alphas mark the left (annual) tile as chosen, which matches
        // current_position 0.
        txtBottomRight.alpha = 0.5f
        txtBottomLeft.alpha = 0.7f
        txtTopRight.alpha = 0.5f
        txtBilledAnnualy.alpha = 0.7f
        txtBilledMonthly.alpha = 0.5f
        txtTopLeft.alpha = 0.9f


        // Left option: yearly plan
        rel_left.setOnClickListener { view ->
            val animation =
                AnimationUtils.loadAnimation(ctx, R.anim.bounce_effect)
            // Tapping the annual tile sets current_position 0 and puts the yearly amount from
            // outbound_data3[0] into the subscription details. The wording is sub_details when
            // ib_subscription is 0, otherwise sub_details_one.
            rel_left.startAnimation(animation)


            rel_left.background = resources.getDrawable(R.drawable.bg_left_select_number)
            rel_right.background = resources.getDrawable(R.drawable.bg_right_unselect_number)

            txtBottomRight.alpha = 0.5f
            txtBottomLeft.alpha = 0.7f

            txtTopRight.alpha = 0.5f
            txtBilledAnnualy.alpha = 0.7f
            txtBilledMonthly.alpha = 0.5f
            txtTopLeft.alpha = 0.9f


            current_position = 0

            if (Constant.ib_subscription == 0) {
                txtSubscriptionDetails!!.visibility = View.VISIBLE
                txtSubscriptionDetails!!.text = resources.getString(R.string.sub_details) + " " + outbound_data3[0] + "/yr " + resources.getString(R.string.sub_details_two) + " " + resources.getString(R.string.sub_details_three)

            } else {
                txtSubscriptionDetails!!.visibility = View.VISIBLE
                txtSubscriptionDetails!!.text = resources.getString(R.string.sub_details_one) + " " + outbound_data3[0] + "/yr " + resources.getString(R.string.sub_details_two) + " " + resources.getString(R.string.sub_details_three)

            }


        }

        // Right option: monthly plan
        rel_right.setOnClickListener { view ->

            val animation =
                AnimationUtils.loadAnimation(ctx, R.anim.bounce_effect)
            // The monthly tile mirrors the annual one: it sets current_position 1 and shows
            // outbound_data3[1] per month.
            rel_right.startAnimation(animation)

            rel_right.background = resources.getDrawable(R.drawable.bg_right_select_number)
            rel_left.background = resources.getDrawable(R.drawable.bg_left_unselect_number)

            txtBottomRight.alpha = 0.7f
            txtBottomLeft.alpha = 0.5f

            txtTopLeft.alpha = 0.5f
            txtBilledAnnualy.alpha = 0.5f
            txtBilledMonthly.alpha = 0.7f
            txtTopRight.alpha = 0.9f
            current_position = 1

            if (Constant.ib_subscription == 0) {
                txtSubscriptionDetails!!.visibility = View.VISIBLE
                txtSubscriptionDetails!!.text = resources.getString(R.string.sub_details) + " " + outbound_data3[1] + "/mo " + resources.getString(R.string.sub_details_two) + " " + resources.getString(R.string.sub_details_three)

            } else {
                txtSubscriptionDetails!!.visibility = View.VISIBLE
                txtSubscriptionDetails!!.text = resources.getString(R.string.sub_details_one) + " " + outbound_data3[1] + "/mo " + resources.getString(R.string.sub_details_two) + " " + resources.getString(R.string.sub_details_three)
            }


        }

        // Wrap-around is turned off, so scrolling stops at the first and last values.
        pk_areaname!!.wrapSelectorWheel = false
        pk_areacode1!!.wrapSelectorWheel = false
        pk_areacode2!!.wrapSelectorWheel = false
        pk_areacode3!!.wrapSelectorWheel = false



        // This fragment receives scroll and value changes from all four pickers. onValueChange
        // tells them apart by reference.
        pk_areaname!!.setOnScrollListener(this)
        pk_areaname!!.setOnValueChangedListener(this)

        pk_areacode1!!.setOnScrollListener(this)
        pk_areacode1!!.setOnValueChangedListener(this)

        pk_areacode2!!.setOnScrollListener(this)
        pk_areacode2!!.setOnValueChangedListener(this)


        pk_areacode3!!.setOnScrollListener(this)
        pk_areacode3!!.setOnValueChangedListener(this)

        select_lable = view1!!.findViewById(R.id.select_lable) as TextView

        continue_payment = view1!!.findViewById(R.id.continue_payment)

        continue_payment.setOnClickListener(this)


        if (isTablet) {

            text_country!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen._5ssp))
            text_state!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen._5ssp))
            text_free_plan!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen._5ssp))
            select_lable!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen._5ssp))
            ll_sekectnumber_usa_text!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen._4ssp))
            ll_sekectnumber_usa_text2!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen._4ssp))
            ll_sekectnumber_usa_text3!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen._4ssp))
            txtSubscriptionDetails!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen._4ssp))


            txtTopLeft.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen._5ssp))
            txtTopRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen._5ssp))
            txtBottomLeft.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen._4ssp))
            txtBottomRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen._4ssp))
            txtBilledAnnualy.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen._5ssp))
            txtBilledMonthly.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen._5ssp))
            txtBestValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen._3ssp))
            buy_number!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen._4ssp))

        }


    }


    override fun onResume() {
        super.onResume()
        if (Constant.isLoadCountry) {
            Constant.isLoadCountry = false
            if (cic.CheckInternet()) {
                importPanel.visibility = View.VISIBLE
                rel_list.visibility = View.GONE
                ll_selectnumber_usa.visibility = View.GONE
                txtSubscriptionDetails.visibility = View.GONE
                buttons_layout.visibility = View.GONE
                getinboundcountry()
            } else {
                rel.visibility = View.GONE
                importPanel.visibility = View.VISIBLE
                InternetHandler.sendEmptyMessage(0)
            }
        }
        if (Constant.fromalert) {
            Constant.fromalert = false
            if (mPaymentProcess != null) {
                mPaymentProcess!!.dismiss()
            }
        }
    }

    override fun onAttach(activity: Context) {
        super.onAttach(activity)
        Constant.fromalert = false
        context_activity = activity
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }


    /**
     * Updates the Continue text on every scroll-state change of any picker, so the number shown
     * follows the wheels even without a value change. It needs country_class to be set.
     */
    override fun onScrollStateChange(view: NumberPickerView, scrollState: Int) {
        if (!isAdded || activity == null) {
            return
        }
        requireActivity().runOnUiThread {
            val code: String = country_class!!.code
            var f_number = ""
            // Example: country code 1 with picker values 212, 555 and 1234 gives "+12125551234",
            // which Utils.home_formate then formats for code 1.
            f_number = Utils.home_formate(
                "+" + code + pk_areacode1.contentByCurrValue + pk_areacode2.contentByCurrValue + pk_areacode3.contentByCurrValue,
                code
            )
            buy_number.text = ctx!!.resources.getString(R.string.continue_with) + " " + f_number
        }
    }

    /**
     * Only the Continue tile has an action here. The country row is registered as well, but no
     * branch handles it.
     */
    override fun onClick(view: View) {
        var ctx: Context? = this.ctx
        if (ctx == null) ctx = activity

        if (view === continue_payment) {
            val animBounce = AnimationUtils.loadAnimation(this.ctx, R.anim.bounce_effect)
            continue_payment!!.startAnimation(animBounce)
            ApplicationController.createFirebaseGenericEvents(
                Constant.select_next_button,
                "View",
                "Inbound_new"
            )
            ApplicationController.createFirebaseGenericEvents(
                Constant.ib_fax_continue,
                "View",
                "Inbound_new"
            )
            ApplicationController.createFirebaseGenericEvents(
                Constant.ib_subsc_screen_continue,
                "View",
                "Inbound_new"
            )
            // The limit message is shown with is_load false, so dismissing it does not reload the
            // numbers.
            if (limit_exceed == 1) {
                Alert_new(resources.getString(R.string.Oops), message_exceed, false)
            } else {
                // Taps are ignored while importPanel is visible, so a tap during a load does
                // nothing.
                if (importPanel.visibility != View.VISIBLE) {
                    if (country_class != null) {
                        try {
                            // Countries with number choice use the state spinner row; other
                            // countries use the area-name picker value. An index outside areaCodes
                            // throws and is caught below, and then nothing is sent.
                            if (country_class!!.is_number_selection.equals("1", true)) {
                                state_id = country_class!!.areaCodes[childPosition_us].area_id
                                is_number_select = true
                            } else {
                                state_id =
                                    country_class!!.areaCodes[childPosition_othere].area_id
                                is_number_select = false
                            }
                            country_id = country_class!!.id
                            if (cic.CheckInternet()) {
                                // Shows the progress dialog and asks the server about the number.
                                // A positive answer leads to setSubscriptionPeriod.
                                CheckNumber(is_number_select)
                            } else {
                                Toast.makeText(ctx, getString(R.string.no_internet), Toast.LENGTH_LONG).show()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }
    }

    /**
     * Changes cascade downward. The area-name picker reprices the plans, the first number picker
     * rebuilds the second and third, and the second rebuilds the third. A change on the third
     * picker is reflected only through onScrollStateChange.
     */
    override fun onValueChange(picker: NumberPickerView, oldVal: Int, newVal: Int) {
        if (picker === pk_areaname) {
            childPosition_othere = newVal
            update_product_values()
        } else {
            if (picker === pk_areacode1) {
                fax_group = pk_areacode1.contentByCurrValue
                if (fax_group.isNotEmpty()) {
                    // Rebuild the second area-code picker from the groups under the chosen prefix
                    val mainnormalList = mainfaxnumberList!![fax_group]
                    Utils.Loge("HashMap values", "key=-----------" + fax_group)
                    if (mainnormalList != null) {
                        // Sub keys come out of the HashMap in no fixed order, so they are sorted
                        // before display; for example {"555", "123"} is shown as 123, 555.
                        pk_areacode2_array = Array(mainnormalList.size) { "" }
                        var i_normal = 0
                        for (key in mainnormalList.keys) {
                            pk_areacode2_array[i_normal] = key
                            val value = mainnormalList[key]!!
                            Utils.Loge("HashMap values", "key=********$key ,value=$value")
                            i_normal++
                        }
                        Arrays.sort(pk_areacode2_array)
                        pk_areacode2.refreshByNewDisplayedValues(pk_areacode2_array)
                        // The third picker is then rebuilt from the current first and second
                        // values.
                        callpk_areacode2()
                    }
                    val code: String = country_class!!.code
                    var f_number = ""
                    f_number = Utils.home_formate(
                        "+" + code + pk_areacode1.contentByCurrValue + pk_areacode2.contentByCurrValue + pk_areacode3.contentByCurrValue,
                        code
                    )
                    buy_number.setText(
                        ctx!!.resources.getString(R.string.continue_with) + " " + f_number
                    )
                }
            } else if (picker === pk_areacode2) {
                callpk_areacode2()
                val code: String = country_class!!.code
                var f_number = ""
                f_number = Utils.home_formate(
                    "+" + code + pk_areacode1.contentByCurrValue + pk_areacode2.contentByCurrValue + pk_areacode3.contentByCurrValue,
                    code
                )
                buy_number.setText(
                    ctx!!.resources.getString(R.string.continue_with) + " " + f_number
                )
            }
        }
    }
    /**
     * Handles the store-price lookup started by LoadBackgroundData with code 1111. It builds the
     * plan texts from areaCode and shows the plan area. Through update_list, it fills the state
     * spinner and loads the numbers for the state that matches the IP state.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 1111) {

            importPanel?.visibility = View.GONE

            df = DecimalFormat("0.00")
            df.maximumFractionDigits = 2

            var item_price: Array<String>
            var item_details1: Array<String>
            var item_details2: Array<String>


            // Variant C. Index 3 is annual (per month = price / 12), 2 is half-yearly (/ 6), 1 is
            // quarterly (/ 3) and 0 is monthly. For example, an annual price of 119.88 shows 9.99
            // per month and 119.88 per year, and a half-yearly 59.94 shows 9.99 per month.
            if (Constant.ob_varient.equals("C", ignoreCase = true)) {
                item_details1 = arrayOf("", "", "", "")
                item_details1[0] =
                    resources.getString(R.string.dollar) + df.format(areaCode!!.product_price[3].toFloat() / 12) + resources.getString(
                        R.string.perMonth
                    ) + " (" + resources.getString(R.string.dollar) + df.format(
                        areaCode!!.product_price[3].toFloat()
                    ) + resources.getString(R.string.perYear) + ")"
                item_details1[1] =
                    resources.getString(R.string.dollar) + df.format(areaCode!!.product_price[2].toFloat() / 6) + resources.getString(
                        R.string.perMonth
                    ) + " (" + resources.getString(R.string.dollar) + df.format(
                        areaCode!!.product_price[2].toFloat()
                    ) + resources.getString(R.string.perYear) + ")"
                item_details1[2] =
                    resources.getString(R.string.dollar) + df.format(areaCode!!.product_price[1].toFloat() / 3) + resources.getString(
                        R.string.perMonth
                    ) + " (" + resources.getString(R.string.dollar) + df.format(
                        areaCode!!.product_price[1].toFloat()
                    ) + resources.getString(R.string.perYear) + ")"
                item_details1[3] =
                    resources.getString(R.string.dollar) + df.format(areaCode!!.product_price[0].toFloat()) + resources.getString(
                        R.string.perMonth
                    )

                outbound_data2 = (item_details1)

                item_price = arrayOf("", "", "", "")
                item_price[0] =
                    resources.getString(R.string.dollar) + df.format(areaCode!!.product_price[3].toFloat())
                item_price[1] =
                    resources.getString(R.string.dollar) + df.format(areaCode!!.product_price[2].toFloat() / 6) + resources.getString(
                        R.string.perMonth
                    ) + " (" + resources.getString(R.string.dollar) + df.format(
                        areaCode!!.product_price[2].toFloat()
                    ) + resources.getString(R.string.perYear) + ")"
                item_price[2] =
                    resources.getString(R.string.dollar) + df.format(areaCode!!.product_price[1].toFloat() / 3) + resources.getString(
                        R.string.perMonth
                    ) + " (" + resources.getString(R.string.dollar) + df.format(
                        areaCode!!.product_price[1].toFloat()
                    ) + resources.getString(R.string.perYear) + ")"
                item_price[3] =
                    resources.getString(R.string.dollar) + df.format(areaCode!!.product_price[0].toFloat())

                outbound_data3 = (item_price)

                item_details2 = arrayOf("", "", "", "")
                item_details2[0] = resources.getString(R.string.annual)
                item_details2[1] = resources.getString(R.string.half_yearly_unlimited1)
                item_details2[2] = resources.getString(R.string.quaterly_unlimited1)
                item_details2[3] = resources.getString(R.string.monthly_t)

                outbound_data1 = (item_details2)
            } else {
                // Two-plan variant. The annual per-month text is product_price[3] / 12 and the
                // monthly text is product_price[0] as given; for example, 119.88 gives 9.99 and
                // 14.99 stays 14.99.
                item_details1 = arrayOf("", "")
                item_details1[0] =
                    resources.getString(R.string.dollar) + df.format(areaCode!!.product_price[3].toFloat() / 12) + resources.getString(
                        R.string.perMonth
                    )
                item_details1[1] =
                    resources.getString(R.string.dollar) + df.format(areaCode!!.product_price[0].toFloat()) + resources.getString(
                        R.string.perMonth
                    )
                outbound_data2 = (item_details1)


                item_price = arrayOf("", "")
                item_price[0] =
                    resources.getString(R.string.dollar) + df.format(areaCode!!.product_price[3].toFloat())
                item_price[1] =
                    resources.getString(R.string.dollar) + df.format(areaCode!!.product_price[0].toFloat())
                outbound_data3 = (item_price)

                var currency_symbol = resources.getString(R.string.dollar)

                // The store price string starts with its currency symbol
                if (Constant.InboundArrayList != null && Constant.InboundArrayList.size > 0) {
                    // With a store price text such as "£169.99", the first character "£" becomes
                    // the symbol and the remaining "169.99" makes mPriceLength 6.
                    val ff = Constant.InboundArrayList.get(0).price
                    currency_symbol =
                        Constant.InboundArrayList.get(0).price.substring(0, 1)

                    val mPriceString: String = ff.substring(1, ff.length)
                    mPriceLength = mPriceString.length

                }

                // Store prices replace the server prices only when the symbol is not the dollar
                // string and there are at least four store products. priceAmountMicros / 1000000
                // gives the amount, and / 12000000 gives the per-month share of the annual
                // product; for example, 119880000 micros gives 119.88 and 9.99.
                if (!currency_symbol.equals(
                        "", ignoreCase = true
                    ) && !currency_symbol.equals(
                        resources.getString(R.string.dollar), ignoreCase = true
                    ) && Constant.InboundArrayList != null && Constant.InboundArrayList.size > 3
                ) {

                    item_details2 = arrayOf("", "")
                    item_details2[0] =
                        currency_symbol + df.format(
                            Constant.InboundArrayList.get(3).priceAmountMicros
                                .toString().toFloat() / 12000000
                        ) + resources.getString(R.string.perMonth)
                    item_details2[1] =
                        currency_symbol + df.format(
                            Constant.InboundArrayList.get(0).priceAmountMicros
                                .toString().toFloat() / 1000000
                        ) + resources.getString(R.string.perMonth)

                    outbound_data2 = (item_details2)

                    outbound_data3 = (
                        arrayOf(
                            currency_symbol + df.format(
                                Constant.InboundArrayList.get(3)
                                    .priceAmountMicros.toString().toFloat() / 1000000
                            ),
                            currency_symbol + df.format(
                                Constant.InboundArrayList.get(
                                    0
                                ).priceAmountMicros.toString().toFloat() / 1000000
                            )
                        )
                    )
                }
                item_details2 = arrayOf("", "")
                item_details2[0] = resources.getString(R.string.annual)
                item_details2[1] = resources.getString(R.string.monthly_t)

                outbound_data1 = (item_details2)
            }
            // The plan tiles are filled before the area list is shown.
            update_list_new()

            ll_selectnumber_usa.visibility = View.VISIBLE
            txtSubscriptionDetails.visibility = View.VISIBLE
            // Fills the state spinner from the names that LoadBackgroundData collected, then loads
            // the numbers for the matching state.
            update_list(details_spinner_state)
            pk_areaname.visibility = View.GONE
            select_lable.text = resources.getString(R.string.selectnumber)
            state_layout.visibility = View.VISIBLE
        }
    }


    /**
     * Request code 10. If granted, getaccount runs again with the stored period, price and
     * product. If denied, the store warning is shown with play set, so its OK opens the how-to
     * link.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        if (requestCode == 10) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getaccount(period_new, Price, product_name)
            } else {
                alert(
                    resources.getString(R.string.play_store_warning),
                    true
                )
            }
        }
    }


    /**
     * Stores the default display size in pixels when an activity is attached. Otherwise both
     * values keep what they had.
     */
    @Suppress("DEPRECATION")
    @SuppressLint("NewApi")
    private fun getdevicedetails() {
        if (activity != null) {

            Utils.Loge("into", "into")
            val display = requireActivity().windowManager.defaultDisplay
            screen_width = display.width.toFloat()
            screen_height = display.height.toFloat()
        }
    }

    /**
     * True for screen layouts of size class large or larger.
     */
    val isTablet: Boolean
        get() = (resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE
    /**
     * Requests the country list, rebuilds countries and the country spinner, picks the country
     * from Constant.ip_country and requests that country's state list.
     */
    private fun getinboundcountry() {
        Utils.Loge("result", "url=https://www.sendservice.example/live/api_v3/inbound/country_list")
        val context = if (ctx == null) activity else ctx
        val request = object : StringRequest(Constant.Post, "https://www.sendservice.example/live/api_v3/inbound/country_list",
                Response.Listener { s ->
                    if (isAdded) {
                        countries.clear()
                        // The payload sits URL-encoded and encrypted under "data"
                        var url = s
                        // If the body is not JSON or has no "data" field, the exception is only
                        // logged and the raw body is parsed below instead.
                        try {
                            url = URLDecoder.decode(JSONObject(s.trim { it <= ' ' }).getString("data"), "utf-8")
                            try {
                                url = Utils.aes256Decription(url)
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            } catch (e: UnsupportedEncodingException) {
                                e.printStackTrace()
                            }

                        } catch (e: JSONException) {
                            e.printStackTrace()
                        } catch (e: UnsupportedEncodingException) {
                            e.printStackTrace()
                        }

                        Utils.Loge("result", INBOUND_COUNTRY.toString() + "---- url=" + url)
                        // The first-load overlay gives way to the content, while importPanel stays
                        // up until a state list arrives.
                        stub_import2!!.visibility = View.GONE
                        importPanel!!.visibility = View.VISIBLE
                        rel!!.visibility = View.VISIBLE
                        rel_selectnumber!!.visibility = View.VISIBLE

                        if (StringUtils.isNotEmpty(url)) {
                            try {
                                // A decrypted body of "error" is passed over without a message,
                                // and importPanel stays visible.
                                if (!url.equals("error", ignoreCase = true)) {
                                    val respobj = JSONObject(url)
                                    val status = respobj.getInt("status")
                                    is_free_subscribed = respobj.optInt("is_free_subscribed")

                                    if (status == 1) {
                                        val jarray = respobj.getJSONArray("data")
                                        val count = jarray.length()
                                        for (i in 0 until count) {
                                            val country = Country()
                                            val jobj = jarray.getJSONObject(i)
                                            country.id = jobj.getString("id")
                                            country.code = jobj.getString("code")
                                            country.country_isocode = jobj.getString("abbreviation")
                                            country.countryname = jobj.getString("name")
                                            country.require_setup_fee = jobj.getString("required_setup_fee")
                                            country.is_number_selection = jobj.getString("is_number_selection")
                                            // Each match overwrites position_local, so the last
                                            // United States of America entry wins.
                                            if (country.countryname!!.contains("United States of America")) {
                                                position_local = i
                                            }
                                            countries.add(country)
                                        }
                                        val arrayList = ArrayList<ItemData>()
                                        val cn = countries.size
                                        for (i in 0 until cn) {
                                            // Each row shows a flag from addflag, which is null
                                            // when no image could be loaded.
                                            arrayList.add(ItemData(countries[i].countryname, addflag(countries[i].countryname!!)))
                                        }
                                        spinnerAdapter = if (context != null) SpinnerAdapter(context, R.layout.custom_image_text, R.id.text, arrayList) else null
                                        spinnerAdapter!!.setDropDownViewResource(R.layout.spinner_dropdown_item)
                                        country_name!!.adapter = spinnerAdapter

                                        if (countries.size > 0) {
                                            Utils.Loge("countries.countryname", countries[0].countryname)
                                            val ctxx = if (ctx == null) activity else ctx
                                            // Select the country matching the user's IP country, else the United States entry
                                            val ip_country = Constant.ip_country
                                            val count1 = spinnerAdapter!!.count
                                            for (i in 0 until count1) {
                                                val lvalues = arrayList[i].text
                                                // Matching is by substring, so the first name in
                                                // list order that contains the IP country text is
                                                // selected.
                                                if (lvalues.contains(ip_country!!)) {
                                                    is_in_list = true
                                                    country_name!!.setSelection(i)
                                                    break
                                                }
                                            }
                                            if (!is_in_list) {
                                                country_name!!.setSelection(position_local)
                                            }
                                            // For a United States IP, the state list comes from
                                            // position_local. Otherwise the first name containing
                                            // the IP country is loaded, with position_local as the
                                            // fallback. Countries with number choice use
                                            // call_state_list_US and the rest use call_state_list.
                                            if (ip_country!!.contains("United States")) {
                                                if (countries[position_local].is_number_selection.equals("1", ignoreCase = true)) {
                                                    call_state_list_US(position_local)
                                                } else {
                                                    call_state_list(position_local)
                                                }
                                                // Marks that this handler has already requested the
                                                // state list, so the spinner's listener will not
                                                // request it again.
                                                Constant.fromGetCountry = true
                                            } else {
                                                Constant.fromGetCountry = true
                                                val s = countries.size
                                                for (i in 0 until s) {
                                                    Utils.Loge("countries.countryname", countries[i].countryname)
                                                    if (countries[i].countryname!!.contains(ip_country)) {
                                                        Utils.Loge("countries122", countries.toString())
                                                        if (countries[i].is_number_selection.equals("1", ignoreCase = true)) {
                                                            call_state_list_US(i)
                                                        } else {
                                                            call_state_list(i)
                                                        }
                                                        // Leaves the response listener once the matching
                                                        // country's list has been requested, which skips the
                                                        // fallback below.
                                                        return@Listener
                                                    }
                                                }
                                                if (countries[position_local].is_number_selection.equals("1", ignoreCase = true)) {
                                                    call_state_list_US(position_local)
                                                } else {
                                                    call_state_list(position_local)
                                                }
                                            }
                                        }
                                    } else {
                                        // A status other than 1 sets Constant.IsPurchasefailed and
                                        // shows a notice that the server is being updated.
                                        val ctx = if (ctx == null) activity else ctx
                                        Constant.IsPurchasefailed = true
                                        AlertShowBlockUser(ctx!!.resources.getString(R.string.updating_server))
                                    }
                                }
                            } catch (e: JSONException) {
                                // Unparseable data hides importPanel. It then reports a slow
                                // server when online, or posts the connectivity notice when
                                // offline.
                                e.printStackTrace()
                                importPanel!!.visibility = View.GONE
                                if (cic!!.CheckInternet()) {
                                    Toast.makeText(activity, resources.getString(R.string.not_responding), Toast.LENGTH_SHORT)
                                            .show()
                                } else {
                                    InternetHandler.sendEmptyMessage(1)
                                }
                            }

                        }
                    }
                }, Response.ErrorListener { error ->
            if (isAdded) {
                // A network failure hides the content and both overlays, tells the user, and logs
                // the status code, message and error text through Utils.makeRequestErrorLog.
                VolleyLog.d(TAG, "Error: " + error.message)
                rel!!.visibility = View.GONE
                stub_import2!!.visibility = View.GONE
                importPanel!!.visibility = View.GONE
                if (cic!!.CheckInternet()) {
                    Toast.makeText(activity, resources.getString(R.string.not_responding), Toast.LENGTH_SHORT)
                            .show()
                } else {
                    InternetHandler.sendEmptyMessage(1)
                }

                val errorMsg = StringBuilder()
                if (error != null) {
                    if (error.networkResponse != null)
                        errorMsg.append(error.networkResponse.statusCode).append("")
                    if (error.message != null)
                        errorMsg.append(", ").append(error.message)
                    errorMsg.append(", ").append(error.toString())
                }
                Utils.makeRequestErrorLog(1, "https://www.sendservice.example/live/api_v3/inbound/country_list", null, errorMsg.toString(), ctx)
            }
        }) {}
        request.setShouldCache(false)
        // Volley adds currentTimeout × multiplier to the timeout on each retry. With 120000 ms,
        // three retries and multiplier 1, the attempts wait 120 s, 240 s, 480 s and 960 s.
        request.setRetryPolicy(DefaultRetryPolicy(120000, 3, 1f))
        ApplicationController.getInstance()?.addToRequestQueue(request)
    }


    /**
     * Loads the flag for a country name from county_large/<name>.png. If that file is missing, a
     * few variant names are mapped to a shared flag, and any other name tries a fallback file.
     * Returns null when no image loads or no context is available.
     */
    fun addflag(countryname: String): Bitmap? {
        var icon: Bitmap? = null
        try {
            val context: Context? = if (ctx == null) activity else ctx
            val assetManager = context!!.assets
            try {
                icon = BitmapFactory.decodeStream(assetManager.open("county_large/$countryname.png"))
            } catch (e: IOException) {
                // No flag under the exact name: fall back to a shared or default flag
                try {
                    // For example, "Spain - Cellular" uses Spain.png, and any name that starts
                    // with "United Kingdom" uses United Kingdom.png.
                    if (countryname.equals("Sao Tome and Príncipe", ignoreCase = true))
                        icon = BitmapFactory.decodeStream(assetManager.open("county_large/Sao Tome and Principe.png"))
                    else if (countryname.equals("Spain - Cellular", ignoreCase = true) || countryname.equals("Spanish Non-Geographical Number", ignoreCase = true) || countryname.equals("Spanish Shared Cost Number", ignoreCase = true))
                        icon = BitmapFactory.decodeStream(assetManager.open("county_large/Spain.png"))
                    else if (countryname.equals("US Minor Outlying Islands", ignoreCase = true))
                        icon = BitmapFactory.decodeStream(assetManager.open("county_large/United States.png"))
                    else if (countryname.startsWith("United Kingdom"))
                        icon = BitmapFactory.decodeStream(assetManager.open("county_large/United Kingdom.png"))
                    else if (countryname.startsWith("Germany"))
                        icon = BitmapFactory.decodeStream(assetManager.open("county_large/Germany.png"))
                    else
                        icon = BitmapFactory.decodeStream(assetManager.open("county_large/no_flag.png.png"))
                } catch (e1: Exception) {
                    e1.printStackTrace()
                }
            }

            return icon
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    // Requests the inbound fax-number list and fills the area-code pickers from it.
    private fun getting_fax_number(position: Int) {
        val url = "https://www.inbound-service.example/live/api_v3/inbound/fax_number_list"
        val params = HashMap<String, String>()

        val method = Constant.Post
            // The position goes to GettingFaxNumberStringRequest, which builds the request. The
            // response handler decrypts the body first, then dismisses the progress dialog.
            val jsonObjReq: StringRequest = GettingFaxNumberStringRequest(
                url, this, position,params,
                method, Response.Listener { response ->
                    var resp = response
                    try {
                        // If decoding fails, the exception is only logged and the raw body is
                        // parsed below.
                        val jsonObject = JSONObject(resp.trim { it <= ' ' })
                        resp = URLDecoder.decode(jsonObject.getString("data"), "utf-8")
                        try {
                            resp = Utils.aes256Decription(resp)
                        } catch (e1: JSONException) {
                            e1.printStackTrace()
                        } catch (e1: UnsupportedEncodingException) {
                            e1.printStackTrace()
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    } catch (e: UnsupportedEncodingException) {
                        e.printStackTrace()
                    }

                    Utils.Loge("state_list", "response$resp")

                    if (isAdded) {
                        try {
                            if (mPaymentProcess != null) {
                                if (mPaymentProcess!!.isShowing) {
                                    mPaymentProcess!!.dismiss()
                                }
                            }
                        } catch (e: Exception) {
                        }
                        // The working lists are reset for every response, even one that turns out
                        // to be an error.
                        grouparrayList = ArrayList()
                        grouparrayList2 = ArrayList()
                        grouparrayList3 = ArrayList()
                        if (StringUtils.isNotEmpty(resp)) {
                            // A decrypted body of "error" only shows a slow-server toast and
                            // leaves the pickers as they were.
                            if (resp.equals("error", ignoreCase = true)) {
                                if (context_activity != null) {
                                    Toast.makeText(
                                        context_activity,
                                        context_activity!!.resources.getString(R.string.not_responding),
                                        Toast.LENGTH_SHORT
                                    )
                                        .show()
                                } else {
                                    Toast.makeText(
                                        activity,
                                        resources.getString(R.string.not_responding),
                                        Toast.LENGTH_SHORT
                                    )
                                        .show()
                                }
                            } else {
                                try {
                                    val datajsonobj = JSONObject(resp)

                                    faxnumberList = HashMap()
                                    mainfaxnumberList = HashMap()
                                    // "message" with both "desc" and "title" must be present even
                                    // on success; otherwise the JSON error path below hides all
                                    // the pickers.
                                    val status = datajsonobj.getInt("status")

                                    val jsonObject = datajsonobj.getJSONObject("message")
                                    val message = jsonObject.getString("desc")
                                    val titl = jsonObject.getString("title")

                                    if (status == 1) {
                                        val data_json = datajsonobj.getJSONArray("data")
                                        val len = data_json.length()
                                        // Each element of "data" maps group keys to objects, and
                                        // each object maps sub keys to arrays of numbers. For
                                        // example, {"212": {"555": ["1234"]}} stores
                                        // mainfaxnumberList["212"]["555"] = ["1234"].
                                        for (j in 0 until len) {
                                            val dd_data = data_json.getJSONObject(j)
                                            val iterator: Iterator<String> = dd_data.keys()
                                            var data_dd_json_len: JSONObject
                                            while (iterator.hasNext()) {

                                                val dd1_data = iterator.next()
                                                grouparrayList!!.add(dd1_data)

                                                data_dd_json_len = dd_data.getJSONObject(dd1_data)
                                                val iterator_sub: Iterator<String> = data_dd_json_len.keys()

                                                // A new map is started for each group key, so groups
                                                // never share sub-key maps.
                                                faxnumberList = HashMap()
                                                while (iterator_sub.hasNext()) {
                                                    val subNum = iterator_sub.next()
                                                    grouparrayList2!!.add(subNum)
                                                    Utils.Loge("sub_num", "" + subNum)
                                                    val data_dd_json_sub: JSONArray =
                                                        data_dd_json_len.getJSONArray(subNum)

                                                    subgrouparrayList = ArrayList()
                                                    val len_sub = data_dd_json_sub.length()
                                                    for (i in 0 until len_sub) {
                                                        val sub_array_num =
                                                            data_dd_json_sub.getString(i)
                                                        subgrouparrayList!!.add(sub_array_num)
                                                    }
                                                    Utils.Loge(
                                                        "arraylistofnumber",
                                                        "" + subgrouparrayList
                                                    )
                                                    faxnumberList!!.put(subNum, subgrouparrayList!!)
                                                }
                                                mainfaxnumberList!!.put(dd1_data, faxnumberList!!)
                                            }
                                            // The first key of each element is added a second
                                            // time; the set below removes the duplicate.
                                            val main_data_json_len = dd_data.keys()
                                            val main_num = main_data_json_len.next()
                                            Utils.Loge("main_num", "" + main_num)
                                            grouparrayList!!.add(main_num)
                                        }

                                        // Drop duplicate area codes before sorting
                                        val hashSet: MutableSet<String> = HashSet()
                                        hashSet.addAll(grouparrayList!!)
                                        grouparrayList!!.clear()
                                        grouparrayList!!.addAll(hashSet)
                                        // Group keys are sorted as strings, so "305" comes before
                                        // "41".
                                        Collections.sort(grouparrayList)

                                        Utils.Loge("number_listing", "" + grouparrayList)
                                        Utils.Loge("number_listing1", "" + grouparrayList2)
                                        Utils.Loge("number_listing2", "" + subgrouparrayList)
                                        Utils.Loge("number_listing3", ""+faxnumberList);
                                        Utils.Loge("number_listing4", "" + mainfaxnumberList)

                                        pk_areacode1_array =
                                            Array(grouparrayList!!.size) { "" }
                                        for (i in 0 until grouparrayList!!.size) {
                                            pk_areacode1_array[i] = grouparrayList!!.get(i)
                                        }

                                        // The second and third pickers start from the first sorted
                                        // group and its first sorted sub key.
                                        val arrayfaxnumberList: HashMap<String,List<String>> = mainfaxnumberList!!.get(grouparrayList!![0])!!
                                        Utils.Loge("HashMap values", "key=-----------" + grouparrayList!![0])

                                        pk_areacode2_array= Array(arrayfaxnumberList!!.size){""}
                                        var p_j=0;
                                        for (key in arrayfaxnumberList.keys) {
                                            pk_areacode2_array[p_j]=key;
                                            Utils.Loge("HashMap values", "key=********$key")
                                            p_j++;
                                        }
                                        Arrays.sort(pk_areacode2_array)

                                        pk_areacode3_array= Array(mainfaxnumberList!!.get(grouparrayList!![0])!!.get(pk_areacode2_array!![0])!!.size){""}
                                        for (j in 0 until mainfaxnumberList!!.get(grouparrayList!![0])!!.get(pk_areacode2_array!![0])!!.size) {
                                             pk_areacode3_array[j] =  mainfaxnumberList!!.get(grouparrayList!![0])!!.get(pk_areacode2_array!![0])!!.get(j);
                                        }

                                         // The pickers are refreshed only when all three arrays
                                         // have entries. isUS(true) then shows them and writes the
                                         // number into the Continue text.
                                         if(pk_areacode1_array.isNotEmpty() && pk_areacode2_array.isNotEmpty() && pk_areacode3_array.isNotEmpty()) {

                                             pk_areacode1!!.refreshByNewDisplayedValues(pk_areacode1_array)
                                             pk_areacode2!!.refreshByNewDisplayedValues(pk_areacode2_array)
                                             pk_areacode3!!.refreshByNewDisplayedValues(pk_areacode3_array)
                                             pk_areaname!!.visibility = View.VISIBLE

                                            isUS(true);

                                         }
                                    }
                                    else{
                                        // A status other than 1 shows the server's desc, without
                                        // the how-to link.
                                        alert(message, false);

                                    }
                                } catch (e: JSONException) {
                                    // Unexpected JSON hides the area-name picker and all three
                                    // number pickers.
                                    e.printStackTrace()
                                    pk_areaname!!.visibility = View.GONE
                                    pk_areacode1!!.visibility = View.GONE
                                    pk_areacode2!!.visibility = View.GONE
                                    pk_areacode3!!.visibility = View.GONE
                                }
                            }
                        }
                        // Whatever the outcome, the loading panel goes away and the state spinner
                        // is usable again.
                        importPanel.visibility = View.GONE
                        spinner_state!!.setClickable(true)
                    }
                }, Response.ErrorListener { error ->
                    if (isAdded) {
                        // On failure, the dialog is closed, a timeout toast is shown when online
                        // or the connectivity notice is posted when offline, and the status code,
                        // message and error text are logged with the request parameters.
                        importPanel.visibility = View.GONE
                        try {
                            if (mPaymentProcess != null) {
                                if (mPaymentProcess!!.isShowing) {
                                    mPaymentProcess!!.dismiss()
                                }
                            }
                            if (cic!!.CheckInternet()) {
                                Toast.makeText(
                                    activity,
                                    resources.getString(R.string.timeout),
                                    Toast.LENGTH_SHORT
                                ).show()
                            } else {
                                InternetHandler!!.sendEmptyMessage(1)
                            }
                        } catch (e: Exception) {
                        }
                        var errormsg = ""
                        if (error != null) {
                            val networkResponse = error.networkResponse
                            if (networkResponse != null) errormsg = "" + networkResponse.statusCode
                            if (error.message != null) errormsg += ", " + error.message
                            errormsg += ", $error"
                        }
                        Utils.makeRequestErrorLog(
                            1,
                            url,
                            params,
                            errormsg,
                            ctx
                        )
                    }
                })

            // Same retry policy as the country list: 120 s first, doubling on each of up to three
            // retries.
            val socketTimeout = 120000
            val retryPolicy: RetryPolicy = DefaultRetryPolicy(
                socketTimeout, 3,
                1f
            )
            jsonObjReq.setShouldCache(false)
            jsonObjReq.retryPolicy = retryPolicy
            ApplicationController.getInstance()?.addToRequestQueue(jsonObjReq as Request<String?>)
    }

    // Shows a progress dialog, requests the fax number list and fills the area code pickers from the response.
    private fun refresh_fax_number() {
        // Called after a failed availability check, through Alert_new. Unlike getting_fax_number,
        // it creates its own progress dialog and sends no position.
        mPaymentProcess = Dialog(requireActivity(), R.style.AppTheAppBaseTheme11)
        mPaymentProcess!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mPaymentProcess!!.setContentView(R.layout.progressbar_without_toolbar)
        mPaymentProcess!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        mPaymentProcess!!.setCancelable(false)
        mPaymentProcess!!.show()
        val url = "https://www.appserver.example/live/api_v3/inbound/fax_number_list"
        val params: MutableMap<String, String> = HashMap()
        val postRequest: StringRequest = RefreshFaxNumberStringRequest(
            url, this, params, Constant.Post,
                { response ->
                    var response = response
                    try {
                        val data = JSONObject(response.trim { it <= ' ' }).getString("data")
                        response = URLDecoder.decode(data, "utf-8")
                        try {
                            response = Utils.aes256Decription(response)
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        } catch (e: UnsupportedEncodingException) {
                            e.printStackTrace()
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    } catch (e: UnsupportedEncodingException) {
                        e.printStackTrace()
                    }
                    Utils.Loge("state_list", "response$response")
                    if (isAdded) {
                        try {
                            if (mPaymentProcess != null && mPaymentProcess!!.isShowing) {
                                mPaymentProcess!!.dismiss()
                            }
                        } catch (e: Exception) {
                        }
                        grouparrayList = ArrayList()
                        grouparrayList2 = ArrayList()
                        grouparrayList3 = ArrayList()

                        if (StringUtils.isNotEmpty(response)) {
                            if (response.equals("error", ignoreCase = true)) {
                                if (context_activity != null) {
                                    Toast.makeText(
                                        context_activity,
                                        context_activity!!.resources.getString(R.string.not_responding),
                                        Toast.LENGTH_SHORT
                                    ).show()
                                } else {
                                    Toast.makeText(
                                        activity,
                                        resources.getString(R.string.not_responding),
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                            } else {
                                try {
                                    // Parses the same structure as getting_fax_number, with the
                                    // same duplicate first key that the set removes, and the same
                                    // rebuild of the three pickers.
                                    val root = JSONObject(response)
                                    faxnumberList = HashMap()
                                    mainfaxnumberList = HashMap()
                                    val status = root.getInt("status")
                                    val messageObj = root.getJSONObject("message")
                                    val desc = messageObj.getString("desc")
                                    messageObj.getString("title")
                                    if (status == 1) {
                                        //******Extract Data
                                        val dataArray = root.getJSONArray("data")
                                        // Each element's keys are group keys, each maps to sub
                                        // keys, and each sub key maps to a list of numbers.
                                        for (m in 0 until dataArray.length()) {
                                            val arrayelements = dataArray.getJSONObject(m)
                                            val iterators: Iterator<*> = arrayelements.keys()
                                            while (iterators.hasNext()) {
                                                val key = iterators.next() as String     //get key i.e main number
                                                grouparrayList!!.add(key)               //add main number to grouparrayList
                                                val getnumsets = arrayelements.getJSONObject(key)
                                                val iterator2: Iterator<*> = getnumsets.keys()
                                                faxnumberList = HashMap()
                                                while (iterator2.hasNext()) {
                                                    val key22 = iterator2.next() as String   //get key i.e sub number
                                                    grouparrayList2!!.add(key22)      //add sub number to grouparrayList2
                                                    Utils.Loge("sub_num", "$key22")
                                                    val nummm = getnumsets.getJSONArray(key22)
                                                    subgrouparrayList = ArrayList()
                                                    for (k in 0 until nummm.length()) {
                                                        val number = nummm.getString(k)
                                                        Utils.Loge("number", "$number $k")
                                                        subgrouparrayList!!.add(number)
                                                    }
                                                    Utils.Loge("arraylistofnumber", "$subgrouparrayList")

                                                    faxnumberList!![key22] = subgrouparrayList!!
                                                }
                                                mainfaxnumberList!![key] = faxnumberList!!
                                            }

                                            //get key i.e main number
                                            val key12 = arrayelements.keys().next()
                                            Utils.Loge("main_num", "$key12")
                                            grouparrayList!!.add(key12)               //add main number to grouparrayList
                                        }

                                        // Drop duplicate main numbers before sorting
                                        val set: MutableSet<String> = HashSet()
                                        set.addAll(grouparrayList!!)
                                        grouparrayList!!.clear()
                                        grouparrayList!!.addAll(set)
                                        Collections.sort(grouparrayList)
                                        Utils.Loge("number_listing", "$grouparrayList")
                                        Utils.Loge("number_listing1", "$grouparrayList2")
                                        Utils.Loge("number_listing2", "$subgrouparrayList")
                                        Utils.Loge("number_listing3", "$faxnumberList")
                                        Utils.Loge("number_listing4", "$mainfaxnumberList")

                                        pk_areacode1_array = Array(grouparrayList!!.size) { "" }
                                        for (i in grouparrayList!!.indices) {
                                            pk_areacode1_array[i] = grouparrayList!![i]
                                        }

                                        val firstGroup = mainfaxnumberList!![grouparrayList!![0]]!!
                                        Utils.Loge("HashMap values", "key=-----------" + grouparrayList!![0])
                                        pk_areacode2_array = Array(firstGroup.size) { "" }
                                        var index = 0
                                        for (key2 in firstGroup.keys) {
                                            pk_areacode2_array[index] = key2
                                            Utils.Loge("HashMap values", "key=********$key2")
                                            index++
                                        }
                                        Arrays.sort(pk_areacode2_array)

                                        pk_areacode3_array = Array(
                                            mainfaxnumberList!![grouparrayList!![0]]!![pk_areacode2_array[0]]!!.size
                                        ) { "" }
                                        for (i in 0 until mainfaxnumberList!![grouparrayList!![0]]!![pk_areacode2_array[0]]!!.size) {
                                            pk_areacode3_array[i] =
                                                mainfaxnumberList!![grouparrayList!![0]]!![pk_areacode2_array[0]]!![i]
                                        }

                                        if (pk_areacode1_array.isNotEmpty() && pk_areacode2_array.isNotEmpty() && pk_areacode3_array.isNotEmpty()) {
                                            pk_areacode1!!.refreshByNewDisplayedValues(pk_areacode1_array)
                                            pk_areacode2!!.refreshByNewDisplayedValues(pk_areacode2_array)
                                            pk_areacode3!!.refreshByNewDisplayedValues(pk_areacode3_array)
                                            pk_areaname!!.visibility = View.VISIBLE
                                            isUS(true)
                                        }
                                    } else {
                                        //if Status is Not one
                                        alert(desc, false)
                                    }
                                } catch (e: JSONException) {
                                    e.printStackTrace()
                                    pk_areaname!!.visibility = View.GONE
                                    pk_areacode1!!.visibility = View.GONE
                                    pk_areacode2!!.visibility = View.GONE
                                    pk_areacode3!!.visibility = View.GONE
                                }
                            }
                        }
                        // As in getting_fax_number, the panel is hidden and the state spinner is
                        // re-enabled on every path except a failed request.
                        importPanel.visibility = View.GONE
                        spinner_state!!.isClickable = true
                    }
                },
                { volleyError ->
                    if (isAdded) {
                        // On a failed request, the panel and dialog are cleared, the user gets a
                        // timeout toast or the connectivity notice, and the error is logged with
                        // the request parameters.
                        importPanel.visibility = View.GONE
                        try {
                            if (mPaymentProcess != null && mPaymentProcess!!.isShowing) {
                                mPaymentProcess!!.dismiss()
                            }
                            if (cic!!.CheckInternet()) {
                                Toast.makeText(
                                    activity,
                                    resources.getString(R.string.timeout),
                                    Toast.LENGTH_SHORT
                                ).show()
                            } else {
                                InternetHandler.sendEmptyMessage(1)
                            }
                        } catch (e: Exception) {
                        }
                        var responseString = ""
                        if (volleyError != null) {
                            if (volleyError.networkResponse != null) {
                                responseString =
                                    responseString + volleyError.networkResponse.statusCode
                            }
                            if (volleyError.message != null) responseString =
                                responseString + ", " + volleyError.message
                            responseString = responseString + ", " + volleyError
                        }
                        Utils.makeRequestErrorLog(1, url, params, responseString, ctx)
                    }
                })
        postRequest.setShouldCache(false)
        postRequest.setRetryPolicy(
            DefaultRetryPolicy(
                120000,
                3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            )
        )
        val requestQueue = ApplicationController.getInstance()
        requestQueue?.addToRequestQueue(postRequest)
    }
    /**
     * Asks the server whether the chosen number or area can be bought. On status 1 it picks the
     * plan from current_position and continues to setSubscriptionPeriod. Otherwise it shows the
     * server's title and desc and reloads the numbers once the alert is closed.
     */
    fun number_avaliblity(is_number_select: Boolean) {
        val params = HashMap<String, String>()
        val request: StringRequest = NumberAvailabilityStringRequest(
            "https://www.service-host.example/live/api_v3/inbound/faxnumber_buy/2", this, is_number_select, params, Constant.Post,
            Listener { response ->
                var reps = response
                try {
                    // The body is JSON whose "data" field is URL-encoded and AES-encrypted
                    reps = JSONObject(response!!.trim { it <= ' ' })
                        .getString("data")
                    reps = URLDecoder.decode(reps, "utf-8")
                    reps = Utils.aes256Decription(reps)
                } catch (e1: JSONException) {
                    e1.printStackTrace()
                } catch (exception: UnsupportedEncodingException) {
                    exception.printStackTrace()
                }
                Utils.Loge("params_country_id us ", reps)
                if (isAdded) {
                    // A decrypted body of "error" only closes the progress dialog.
                    if (!reps.equals("error", ignoreCase = true)) {
                        try {
                            val job = JSONObject(reps)
                            if (job.getInt("status") == 1) {
                                val price: Array<String>
                                val product_name: Array<String>
                                // Price and product arrays come from the same area code that
                                // onClick used for state_id.
                                if (is_number_select) {
                                    price =
                                        country_class!!.areaCodes[childPosition_us].product_price
                                    product_name =
                                        country_class!!.areaCodes[childPosition_us].product_name
                                } else {
                                    price =
                                        country_class!!.areaCodes[childPosition_othere].product_price
                                    product_name =
                                        country_class!!.areaCodes[childPosition_othere].product_name
                                }
                                // Variant C: positions 0, 1, 2 and 3 buy 12, 6, 3 and 1 months,
                                // using product index 3, 2, 1 and 0. Any other value buys the
                                // monthly plan.
                                if (Constant.ob_varient.equals("C", ignoreCase = true)) {
                                    if (current_position == 0) {
                                        setSubscriptionPeriod(
                                            12,
                                            price[3].toFloat(),
                                            product_name[3]
                                        )
                                    } else if (current_position == 1) {
                                        setSubscriptionPeriod(
                                            6,
                                            price[2].toFloat(),
                                            product_name[2]
                                        )
                                    } else if (current_position == 2) {
                                        setSubscriptionPeriod(
                                            3,
                                            price[1].toFloat(),
                                            product_name[1]
                                        )
                                    } else if (current_position == 3) {
                                        setSubscriptionPeriod(
                                            1,
                                            price[0].toFloat(),
                                            product_name[0]
                                        )
                                    } else {
                                        setSubscriptionPeriod(1, price[0].toFloat(), product_name[0])
                                    }
                                } else {
                                    // Two plans: 0 buys 12 months at product_price[3], for example
                                    // 119.88. Position 1 and any other value buy one month at
                                    // product_price[0].
                                    if (current_position == 0) {
                                        setSubscriptionPeriod(
                                            12,
                                            price[3].toFloat(),
                                            product_name[3]
                                        )
                                    } else if (current_position == 1) {
                                        setSubscriptionPeriod(
                                            1,
                                            price[0].toFloat(),
                                            product_name[0]
                                        )
                                    } else {
                                        setSubscriptionPeriod(1, price[0].toFloat(), product_name[0])
                                    }
                                }
                            } else {
                                // On refusal, the dialog is closed and Alert_new is called with
                                // is_load true, so closing the alert calls refresh_fax_number.
                                if (mPaymentProcess != null && mPaymentProcess!!.isShowing) {
                                    mPaymentProcess!!.dismiss()
                                }
                                val message = job.getJSONObject("message")
                                Alert_new(
                                    message.getString("title"),
                                    message.getString("desc"),
                                    true
                                )
                            }
                        } catch (exception: Exception) {
                            // A parse or index failure only closes the progress dialog.
                            exception.printStackTrace()
                            if (mPaymentProcess != null && mPaymentProcess!!.isShowing) {
                                mPaymentProcess!!.dismiss()
                            }
                        }
                    } else {
                        if (mPaymentProcess != null && mPaymentProcess!!.isShowing) {
                            mPaymentProcess!!.dismiss()
                        }
                    }
                }
            }, ErrorListener { error ->
            if (isAdded) {
                try {
                    if (mPaymentProcess != null && mPaymentProcess!!.isShowing) {
                        mPaymentProcess!!.dismiss()
                    }
                    if (cic!!.CheckInternet()) {
                        Toast.makeText(
                            activity,
                            resources.getString(R.string.not_responding),
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        InternetHandler!!.sendEmptyMessage(1)
                    }
                } catch (exception: Exception) {
                }

                var errorString = ""
                if (error != null) {
                    if (error.networkResponse != null) {
                        errorString += error.networkResponse.statusCode.toString() + ""
                    }
                    if (error.message != null) {
                        errorString += ", " + error.message
                    }
                    errorString += ", " + error.toString()
                }

                Utils.makeRequestErrorLog(
                    1,
                    "https://www.service-host.example/live/api_v3/inbound/faxnumber_buy/2",
                    params,
                    errorString,
                    ctx
                )
            }
        })

        request.setShouldCache(false)
        request.setRetryPolicy(
            DefaultRetryPolicy(
                (1000 * 120),
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            )
        )
        ApplicationController.getInstance()?.addToRequestQueue(request)
    }

    /**
     * Shows a titled alert. With is_load true, both OK and cancel call refresh_fax_number.
     * Exceptions thrown by show are swallowed.
     */
    fun Alert_new(title: String?, alert: String?, is_load: Boolean) {
        val builder = AlertDialog.Builder(
            requireActivity()
        )
        builder.setTitle(title)
        builder.setMessage(alert)
        builder.setPositiveButton(
            resources.getString(R.string.ok)
        ) { dialog, which ->
            dialog.dismiss()
            if (is_load) {
                refresh_fax_number()
            }
        }

        val alertDialog = builder.create()
        alertDialog.setOnCancelListener { dialog ->
            if (is_load) {
                refresh_fax_number()
            }
        }
        try {
            alertDialog.show()
        } catch (exception: Exception) {
        }
    }

    /**
     * For countries with number choice. On status 1 it clears the state, code and
     * unfinished-payment lists, records the position and passes the decrypted body to
     * LoadBackgroundData, which parses it and then starts the store-price lookup.
     */
    fun call_state_list_US(position: Int) {
        val params = HashMap<String, String>()

        val request: StringRequest = CallStateListUsStringRequest(
            "https://www.service-host.example/live/api_v3/inbound/faxnumber_buy/1", this, position, params, Constant.Post,
            Listener { response ->
                if (isAdded) {
                    var reps = response
                    try {
                        reps = JSONObject(reps!!.trim { it <= ' ' })
                            .getString("data")
                        reps = URLDecoder.decode(reps, "utf-8")
                        reps = Utils.aes256Decription(reps)
                    } catch (e1: JSONException) {
                        e1.printStackTrace()
                    } catch (exception: UnsupportedEncodingException) {
                        exception.printStackTrace()
                    }

                    try {
                        Utils.Loge("params_country_id us ", reps)
                        val job = JSONObject(reps)

                        // A status other than 1 leaves importPanel visible; only the error
                        // listener hides it.
                        if (job.getInt("status") == 1) {
                            details_spinner_state.clear()
                            details_spinner_code.clear()
                            Constant.payment_made.clear()
                            Constant.ib_id.clear()
                            position_nonUS_local = position
                            val obj = LoadBackgroundData(position)
                            obj.execute(reps)
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }, ErrorListener { error ->
            if (isAdded) {
                // On failure, the panel is hidden. Offline, what 0 offers the retry alert, which
                // reloads the country list.
                importPanel.visibility = View.GONE

                if (cic!!.CheckInternet()) {
                    Toast.makeText(
                        activity,
                        resources.getString(R.string.not_responding),
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    InternetHandler!!.sendEmptyMessage(0)
                }

                var errorString = ""
                if (error != null) {
                    if (error.networkResponse != null) {
                        errorString += error.networkResponse.statusCode.toString() + ""
                    }
                    if (error.message != null) {
                        errorString += ", " + error.message
                    }
                    errorString += ", " + error.toString()
                }

                Utils.makeRequestErrorLog(
                    1,
                    "https://www.service-host.example/live/api_v3/inbound/faxnumber_buy/1",
                    params,
                    errorString,
                    ctx
                )
            }
        })

        request.setShouldCache(false)
        request.setRetryPolicy(
            DefaultRetryPolicy(
                (1000 * 120),
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            )
        )
        ApplicationController.getInstance()?.addToRequestQueue(request)
    }
    private lateinit var select_DID: Button
    private var fax_sender_id_separator: View? = null
    internal var index: Int = -1
    /**
     * Shows the list and plan area, and enables the plan tiles and the state spinner. It shows
     * either the three number pickers (isNumber true) or the area-name picker. It writes the
     * number formed by the three pickers into the Continue text, so country_class must be set.
     */
    private fun isUS(isNumber : Boolean) {
        rel_list!!.visibility = View.VISIBLE
        buttons_layout!!.visibility = View.VISIBLE
        rel_right.isEnabled = true
        rel_left.isEnabled = true
        spinner_state!!.isClickable = true
        if (isNumber){
            pk_areaname!!.visibility = View.GONE
            pk_areacode1!!.visibility = View.VISIBLE
            pk_areacode2!!.visibility = View.VISIBLE
            pk_areacode3!!.visibility = View.VISIBLE
        }else{
            pk_areaname!!.visibility = View.VISIBLE
            pk_areacode1!!.visibility = View.GONE
            pk_areacode2!!.visibility = View.GONE
            pk_areacode3!!.visibility = View.GONE
        }

        val code = country_class!!.code

        val areacode1 = pk_areacode1!!.contentByCurrValue
        val areacode2 = pk_areacode2!!.contentByCurrValue
        val areacode3 = pk_areacode3!!.contentByCurrValue

        // For example, code 44 with picker values 20, 7946 and 0000 gives "+442079460000" before
        // formatting.
        val line_no_str = "+$code$areacode1$areacode2$areacode3"
        val line_no = Utils.home_formate(line_no_str, code)

        buy_number!!.text = ctx!!.resources.getString(R.string.continue_with) + " " + line_no
    }

    /**
     * Declares a single-click callback. It extends View.OnClickListener without implementing
     * onClick, so a subclass must supply both methods.
     */
    abstract inner class OnClickListener : View.OnClickListener {
        abstract fun onSingleClick(v: View)
    }

    /**
     * Plain message whose OK button only dismisses it. It is used when the country list returns a
     * status other than 1.
     */
    fun AlertShowBlockUser(content: String?) {
        val builder = AlertDialog.Builder(if (ctx != null) ctx!! else activity!!)
        builder.setMessage(content).setPositiveButton(
            if (ctx != null)
                ctx!!.resources.getString(R.string.ok)
            else
                activity!!.resources.getString(R.string.ok)
        ) { dialog, which -> dialog.dismiss() }
        val alert = builder.create()
        alert.show()
    }

    var productCodes = ArrayList<String>()


    private val mMonthlyOutDas = "comfaxmontly"

    private val mHalfOutDas = "comfaxbiannual"

    private val mYearlyOutDas = "comfaxannual"

    /**
     * POSTs the country id and, on status 1, rebuilds the area-code picker for
     * countries[position]. position must be a valid index into countries.
     */
    fun call_state_list(position: Int) {

        // Parses "data" as an object holding "state_list" and, optionally,
        // "unfinished_transaction".
        val params = HashMap<String, String>()
        val url = "https://api.service-host.example/live/api_v3/inbound/faxnumber_buy/1"
        val stringRequest = CallStateListStringRequest(
            url, this, position, params,
            Constant.Post,
            Response.Listener<String> { responses ->
                if (isAdded) {

                    var response = responses

                    // If decoding fails, the exception is logged and the raw body is parsed below.
                    try {

                        val jsonObject = JSONObject(responses.trim { it <= ' ' })
                        val temp = jsonObject.getString("data")
                        response = URLDecoder.decode(temp, "utf-8")
                        try {
                            response = Utils.aes256Decription(response)
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    } catch (e: UnsupportedEncodingException) {
                        e.printStackTrace()
                    }

                    try {
                        Utils.Loge("country_id responce", response)
                        val jsonObj = JSONObject(response)
                        val status = jsonObj.getInt("status")
                        if (status == 1) {
                            // The unfinished-payment lists are rebuilt from this response.
                            // getaccount compares Price with the largest amount and passes on the
                            // first ib_id.
                            Constant.payment_made.clear()
                            Constant.ib_id.clear()

                            val jsonObject = jsonObj.getJSONObject("data")
                            if (jsonObject.has("unfinished_transaction")) {
                                val mtransactionarry = jsonObject.getJSONArray("unfinished_transaction")
                                for (i in 0 until mtransactionarry.length()) {
                                    val unfinishedTransaction = mtransactionarry.getJSONObject(i)
                                    val ibId = unfinishedTransaction.getString("ib_id")
                                    val amount = unfinishedTransaction.getDouble("amount")
                                    Constant.payment_made.add(amount.toDouble())
                                    Constant.ib_id.add(ibId)
                                }
                            }
                            val jsonArry = jsonObject.getJSONArray("state_list")
                            // One name slot per state; any slot not filled stays null.
                            pk_areaname_array = arrayOfNulls(jsonArry.length())
                            country_class = Country()
                            // country_class becomes countries[position]. Its area list is emptied
                            // here and replaced with the parsed list after the loop.
                            country_class = countries[position]
                            country_class!!.areaCodes = ArrayList()
                            val areaCodes = ArrayList<AreaCode>()
                            for (i in 0 until jsonArry.length()) {
                                val json = jsonArry.getJSONObject(i)
                                val areaCode = AreaCode()
                                //getting values from json array
                                areaCode.area_id = json.getString("id")
                                areaCode.description = json.getString("name")
                                areaCode.prefix = json.optString("prefix")
                                // Four slots per array; products beyond the server's count stay
                                // null. The price code reads index 0 as monthly and index 3 as
                                // annual.
                                var productDetails = arrayOfNulls<String>(4)
                                var price = arrayOfNulls<String>(4)
                                var duration = arrayOfNulls<String>(4)
                                val json2 = json.getJSONArray("product_details")
                                for (i in 0 until json2.length()) {
                                    val json1 = json2.getJSONObject(i)
                                    productDetails[i] = json1.getString("name")
                                    price[i] = json1.getString("price")
                                    duration[i] = json1.getString("duration")
                                }


                                areaCode.product_name = productDetails
                                areaCode.product_price = price
                                areaCode.product_duration = duration
                                areaCodes.add(areaCode)

                                // The price texts are rebuilt on every pass, so after the loop
                                // they describe the last state in the list.
                                if (Constant.ob_varient.equals("C", ignoreCase = true)) {
                                    val decimalFormat = DecimalFormat("0.00")
                                    decimalFormat.maximumFractionDigits = 2
                                    outbound_data2 = Array(4) { "" }
                                    outbound_data2!![0] = resources.getString(R.string.dollar) + decimalFormat.format((areaCode.product_price[3]!!.toFloat()) / 12) + resources.getString(R.string.perMonth) + " (" + resources.getString(
                                        R.string.dollar
                                    ) + decimalFormat.format((areaCode.product_price[3]!!.toFloat())) + resources.getString(
                                        R.string.perYear
                                    ) + ")"
                                    outbound_data2!![1] = resources.getString(R.string.dollar) + decimalFormat.format((areaCode.product_price[2]!!.toFloat()) / 6) + resources.getString(R.string.perMonth) + " (" + resources.getString(
                                        R.string.dollar
                                    ) + decimalFormat.format((areaCode.product_price[2]!!.toFloat())) + resources.getString(
                                        R.string.perYear
                                    ) + ")"
                                    outbound_data2!![2] = resources.getString(R.string.dollar) + decimalFormat.format((areaCode.product_price[1]!!.toFloat()) / 3) + resources.getString(R.string.perMonth) + " (" + resources.getString(
                                        R.string.dollar
                                    ) + decimalFormat.format((areaCode.product_price[1]!!.toFloat())) + resources.getString(
                                        R.string.perYear
                                    ) + ")"
                                    outbound_data2!![3] =
                                        resources.getString(R.string.dollar) + decimalFormat.format(areaCode.product_price[0]!!.toFloat()) + resources.getString(R.string.perMonth)

                                    outbound_data3 = Array(4) { "" }
                                    outbound_data3!![0] = resources.getString(R.string.dollar) + decimalFormat.format((areaCode.product_price[3]!!.toFloat()))
                                    outbound_data3!![1] = resources.getString(R.string.dollar) + decimalFormat.format((areaCode.product_price[2]!!.toFloat()) / 6) + resources.getString(R.string.perMonth) + " (" + resources.getString(
                                        R.string.dollar
                                    ) + decimalFormat.format((areaCode.product_price[2]!!.toFloat())) + resources.getString(
                                        R.string.perYear
                                    ) + ")"
                                    outbound_data3!![2] = resources.getString(R.string.dollar) + decimalFormat.format((areaCode.product_price[1]!!.toFloat()) / 3) + resources.getString(R.string.perMonth) + " (" + resources.getString(
                                        R.string.dollar
                                    ) + decimalFormat.format((areaCode.product_price[1]!!.toFloat())) + resources.getString(
                                        R.string.perYear
                                    ) + ")"
                                    outbound_data3!![3] =
                                        resources.getString(R.string.dollar) + decimalFormat.format(areaCode.product_price[0]!!.toFloat())

                                    outbound_data1 = Array(4) { "" }
                                    outbound_data1!![0] = resources.getString(R.string.annual)
                                    outbound_data1!![1] = resources.getString(R.string.half_yearly_unlimited1)
                                    outbound_data1!![2] = resources.getString(R.string.quaterly_unlimited1)
                                    outbound_data1!![3] = resources.getString(R.string.monthly_t)
                                } else {
                                    val decimalFormat = DecimalFormat("0.00")
                                    decimalFormat.maximumFractionDigits = 2
                                    outbound_data2 = Array(2) { "" }
                                    outbound_data2!![0] = resources.getString(R.string.dollar) + decimalFormat.format((areaCode.product_price[3]!!.toFloat()) / 12) + resources.getString(R.string.perMonth)
                                    outbound_data2!![1] = resources.getString(R.string.dollar) + decimalFormat.format(areaCode.product_price[0]!!.toFloat()) + resources.getString(R.string.perMonth)

                                    outbound_data3 = Array(2) { "" }
                                    outbound_data3!![0] = resources.getString(R.string.dollar) + decimalFormat.format((areaCode.product_price[3]!!.toFloat()))
                                    outbound_data3!![1] = resources.getString(R.string.dollar) + decimalFormat.format(areaCode.product_price[0]!!.toFloat())

                                    // Currency symbol taken from the first store product's formatted price
                                    var currencySymbol = resources.getString(R.string.dollar)

                                    if (Constant.InboundArrayList != null && Constant.InboundArrayList.size > 0) {
                                        val productPrice = Constant.InboundArrayList[0].price
                                        currencySymbol = productPrice.substring(0, 1)
                                        val prices = productPrice.substring(1, productPrice.length)
                                        mPriceLength = prices.length
                                    }

                                    // Store prices override the server prices only for a symbol
                                    // other than the dollar string and at least four store
                                    // products. For example, 119880000 micros gives 119.88 billed
                                    // and 9.99 per month.
                                    if (!currencySymbol.equals("", ignoreCase = true) && !currencySymbol.equals(resources.getString(R.string.dollar), ignoreCase = true)) {
                                        if (Constant.InboundArrayList != null && Constant.InboundArrayList.size > 3) {

                                            outbound_data2 = Array(2) { "" }
                                            outbound_data2!![0] = currencySymbol + decimalFormat.format(Constant.InboundArrayList[3].priceAmountMicros.toString().toFloat() / 12000000) + resources.getString(R.string.perMonth)
                                            outbound_data2!![1] = currencySymbol + decimalFormat.format(Constant.InboundArrayList[0].priceAmountMicros.toString().toFloat() / 1000000) + resources.getString(R.string.perMonth)

                                            outbound_data3 = Array(2) { "" }
                                            outbound_data3!![0] = currencySymbol + decimalFormat.format(Constant.InboundArrayList[3].priceAmountMicros.toString().toFloat() / 1000000)
                                            outbound_data3!![1] = currencySymbol + decimalFormat.format(Constant.InboundArrayList[0].priceAmountMicros.toString().toFloat() / 1000000)
                                        }
                                    }

                                    outbound_data1 = Array(2) { "" }
                                    outbound_data1!![0] = resources.getString(R.string.annual)
                                    outbound_data1!![1] = resources.getString(R.string.monthly_t)
                                }

                                // While areaCodes is still the empty list set above,
                                // update_list_new only makes the plan pager visible.
                                update_list_new()
                                pk_areaname_array[i] = areaCode.description
                                details_spinner_state.add(areaCode.description)

                                ll_selectnumber_usa!!.visibility = View.VISIBLE
                                txtSubscriptionDetails!!.visibility = View.VISIBLE

                            }
                            // After the loop, the parsed list is attached and the Country is
                            // appended to countries. The area-name picker is then shown with the
                            // names, and isUS(false) hides the number pickers.
                            position_nonUS_local = position
                            country_class!!.areaCodes = areaCodes
                            countries.add(country_class!!)
                            importPanel.visibility = View.GONE
                            select_lable!!.text = resources.getString(R.string.selectareacode)
                            state_layout!!.visibility = View.INVISIBLE
                            pk_areaname!!.visibility = View.VISIBLE
                            buttons_layout!!.visibility = View.VISIBLE
                            rel_right.isEnabled = true
                            rel_left.isEnabled = true
                            // With an empty state list, isUS is not called and the area-name
                            // picker keeps its old values.
                            if (pk_areaname_array.size > 0) {
                                isUS(false)
                                pk_areaname!!.visibility = View.VISIBLE
                                pk_areaname!!.refreshByNewDisplayedValues(pk_areaname_array)
                            }
                        }

                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            },
            Response.ErrorListener { error ->

                if (isAdded) {
                    // On failure, the panel is hidden. Offline, the retry alert is offered, which
                    // reloads the country list. The error is logged with Request.Method.POST as
                    // the method number.
                    importPanel.visibility = View.GONE
                    if (cic!!.CheckInternet()) {
                        Toast.makeText(activity, getString(R.string.not_responding), Toast.LENGTH_SHORT).show()
                    } else {
                        InternetHandler.sendEmptyMessage(0)
                    }


                    var details = ""
                    if (error != null) {
                        if (error.networkResponse != null) {
                            details += "" + error.networkResponse.statusCode
                        }
                        if (error.message != null) {
                            details += ", " + error.message
                        }

                        details += ", " + error.toString()
                    }
                    Utils.makeRequestErrorLog(
                        Request.Method.POST,
                        url,
                        params,
                        details, ctx
                    )
                }
            }
        )


        stringRequest.setShouldCache(false)
        val socketTimeout = 120000// 120 seconds
        // Multiplier 1 doubles the timeout on each retry: 120 s, 240 s, 480 s, 960 s.
        val retryPolicy = DefaultRetryPolicy(socketTimeout, 3, 1.0f)
        stringRequest.retryPolicy = retryPolicy
        ApplicationController.getInstance()?.addToRequestQueue(stringRequest)

    }


    /**
     * Builds the state spinner adapter from area, then selects the first entry that contains
     * Constant.ip_state and requests that state's numbers. With no match, no number request starts
     * here.
     */
    fun update_list(area: ArrayList<String>?) {
        if ((ctx ?: activity) != null && area != null)
            spinnerStateAdapter = SpinnerStateAdapter(ctx ?: activity!!, R.layout.custom_text, R.id.text, area)
        else spinnerStateAdapter = null
        spinnerStateAdapter!!.setDropDownViewResource(R.layout.customspinner)
        spinner_state!!.adapter = spinnerStateAdapter

        // Select the first state that matches the detected state and load its numbers
        for (i in 0 until area!!.size) {
            // Substring match: an entry counts if its text contains the IP state anywhere, and the
            // first such entry wins.
            if (area[i].contains(Constant.ip_state)) {
                spinner_state!!.setSelection(i)
                getting_fax_number(i)
                break
            }
        }
    }

    /**
     * Rebuilds the third picker from mainfaxnumberList[first][second]. A missing key makes the
     * lookup throw; the exception is swallowed, and the third picker keeps its old values.
     */
    private fun callpk_areacode2(){
            try {
                fax_group=pk_areacode1!!.contentByCurrValue
                sub_fax_group=pk_areacode2!!.contentByCurrValue
                Utils.Loge("HashMap values", "key=********" + fax_group + "**** sub_fax_group" + sub_fax_group);
                pk_areacode3_array =  Array(mainfaxnumberList!![fax_group!!]!![sub_fax_group!!]!!.size){""}
                for (i in 0 until mainfaxnumberList!![fax_group!!]!![sub_fax_group!!]!!.size) {
                    pk_areacode3_array[i] = mainfaxnumberList!![fax_group!!]!![sub_fax_group!!]!![i]
                }
                pk_areacode3!!.refreshByNewDisplayedValues(pk_areacode3_array)
            } catch (e: Exception) {
            }
}
    private fun setSubscriptionPeriod(period: Int, f: Float, product: String?) {

        // Price is stored only while the fragment is added; product_name is always stored.
        if (isAdded)
            Price = f

        product_name = product

        // When Constant.inbound_stripe is "1", getaccount runs at once with the given price.
        // Otherwise an analytics event is logged and the period is kept for the permission replay.
        if (Constant.inbound_stripe.equals("1", true)) {

            getaccount(period, f, product)

        } else {
            ApplicationController.createFirebaseGenericEvents(Constant.select_fax_number_package, "View", "Inbound_new")

            period_new = period

            getaccount(period, Price, product)

        }
    }

    /**
     * Shows the blocking progress dialog before the availability request; the request's handlers
     * dismiss it.
     */
    private fun CheckNumber(is_number_select : Boolean) {
        chkAvail = false
        mPaymentProcess = Dialog(requireActivity(), R.style.AppTheAppBaseTheme11)
        mPaymentProcess!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mPaymentProcess!!.setContentView(R.layout.progressbar_without_toolbar)
        mPaymentProcess!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        mPaymentProcess!!.setCancelable(false)
        mPaymentProcess!!.show()
       number_avaliblity(is_number_select)
    }

    /**
     * Reprices the plan tiles for the chosen area, then redraws them through update_list_new.
     */
    fun update_product_values() {

        val areaCode : AreaCode
        // Only the exact name "United States of America" (ignoring case) uses the state spinner
        // row; every other country uses the area-name picker value.
        if (country_class!!.countryname.equals("United States of America", true)) {
            areaCode = country_class!!.areaCodes[childPosition_us] as AreaCode

        } else {
            areaCode = country_class!!.areaCodes[childPosition_othere] as AreaCode

        }
        val df = DecimalFormat("0.00")
        df.maximumFractionDigits = 2

        if (Constant.ob_varient.equals("C", true)) {

            // Example: prices [14.99, 44.97, 59.94, 119.88] give per-month texts of 9.99 (119.88 /
            // 12), 9.99 (59.94 / 6), 14.99 (44.97 / 3) and 14.99.
            val level_price1 = arrayOf(resources.getString(R.string.dollar) + "" + df.format(areaCode.product_price[3].toFloat() / 12) + "" + resources.getString(R.string.perMonth) + " (" + resources.getString(R.string.dollar) + df.format(areaCode.product_price[3].toFloat()) + "" + resources.getString(R.string.perYear) + ")",
                    resources.getString(R.string.dollar) + "" + df.format(areaCode.product_price[2].toFloat() / 6) + "" + resources.getString(R.string.perMonth) + " (" + resources.getString(R.string.dollar) + df.format(areaCode.product_price[2].toFloat()) + "" + resources.getString(R.string.perYear) + ")",
                    resources.getString(R.string.dollar) + "" + df.format(areaCode.product_price[1].toFloat() / 3) + "" + resources.getString(R.string.perMonth) + " (" + resources.getString(R.string.dollar) + df.format(areaCode.product_price[1].toFloat()) + "" + resources.getString(R.string.perYear) + ")",
                    resources.getString(R.string.dollar) + "" + df.format(areaCode.product_price[0].toFloat()) + "" + resources.getString(R.string.perMonth))

            outbound_data2 = level_price1

            val level_price2 = arrayOf(resources.getString(R.string.dollar) + "" + df.format(areaCode.product_price[3].toFloat()),
                    resources.getString(R.string.dollar) + "" + df.format(areaCode.product_price[2].toFloat() / 6) + "" + resources.getString(R.string.perMonth) + " (" + resources.getString(R.string.dollar) + df.format(areaCode.product_price[2].toFloat()) + "" + resources.getString(R.string.perYear) + ")",
                    resources.getString(R.string.dollar) + "" + df.format(areaCode.product_price[1].toFloat() / 3) + "" + resources.getString(R.string.perMonth) + " (" + resources.getString(R.string.dollar) + df.format(areaCode.product_price[1].toFloat()) + "" + resources.getString(R.string.perYear) + ")",
                    resources.getString(R.string.dollar) + "" + df.format(areaCode.product_price[0].toFloat()))

            outbound_data3 = level_price2

            val local_No_Desc2 = arrayOf(resources.getString(R.string.annual),
                    resources.getString(R.string.half_yearly_unlimited1),
                    resources.getString(R.string.quaterly_unlimited1),
                    resources.getString(R.string.monthly_t))

            outbound_data1 = local_No_Desc2

        } else {

            // Two plans: annual per month is price[3] / 12 and monthly is price[0]; billed amounts
            // are price[3] and price[0].
            val level_price1 = arrayOf(resources.getString(R.string.dollar) + "" + df.format(areaCode.product_price[3].toFloat() / 12) + "" + resources.getString(R.string.perMonth),
                    resources.getString(R.string.dollar) + "" + df.format(areaCode.product_price[0].toFloat()) + "" + resources.getString(R.string.perMonth))
            outbound_data2 = level_price1


            val level_price2 = arrayOf(resources.getString(R.string.dollar) + "" + df.format(areaCode.product_price[3].toFloat()),
                    resources.getString(R.string.dollar) + "" + df.format(areaCode.product_price[0].toFloat()))

            outbound_data3 = level_price2

            // Use the store's local currency symbol when product details are available
            var currency_symbol = resources.getString(R.string.dollar)
            if (Constant.InboundArrayList != null && Constant.InboundArrayList!!.size > 0) {
                val priceText = Constant.InboundArrayList!![0].price
                currency_symbol = priceText.substring(0, 1)
                val price = priceText.substring(1, priceText.length)
                mPriceLength = price.length

            }

            // Store prices win only when the symbol is not the dollar string and there are more
            // than three store products; the annual product is read at index 3 and the monthly at
            // index 0.
            if (!currency_symbol.equals("", true) && !currency_symbol.equals(resources.getString(R.string.dollar), true) && Constant.InboundArrayList != null && Constant.InboundArrayList!!.size > 3) {

                val level_price1 = arrayOf(currency_symbol + "" + df.format((Constant.InboundArrayList!![3].getPriceAmountMicros().toString().toFloat() / 12000000)) + "" + resources.getString(R.string.perMonth),
                        currency_symbol + "" + df.format(Constant.InboundArrayList!![0].getPriceAmountMicros().toString().toFloat() / 1000000) + "" + resources.getString(R.string.perMonth))

                outbound_data2 = level_price1


                val level_price2 = arrayOf(currency_symbol + "" + df.format(Constant.InboundArrayList!![3].getPriceAmountMicros().toString().toFloat() / 1000000),
                        currency_symbol + "" + df.format(Constant.InboundArrayList!![0].getPriceAmountMicros().toString().toFloat() / 1000000))

                outbound_data3 = level_price2

            }

            val local_No_Desc2 = arrayOf(resources.getString(R.string.annual),
                    resources.getString(R.string.monthly_t))

            outbound_data1 = local_No_Desc2

        }
        update_list_new()

    }

    /**
     * Retry alert. OK requests the country list again when online; when still offline it shows
     * itself again with the offline title. The dialog is shown only while the fragment is added.
     */
    fun AlertShow(s: String, s1: String) {

        val inter_ctx = ctx ?: activity

        Utils.Loge("Inbound: ", "AlertShow")

        val builder = AlertDialog.Builder(inter_ctx!!)
        builder.setTitle(s)
        builder.setMessage(s1).setPositiveButton("" + CreateFunction.setText(inter_ctx, R.string.retry)) { dialog, _ ->
            dialog.dismiss()
            if (cic!!.CheckInternet()) {
                getinboundcountry()
            } else {
                if (isAdded)
                    AlertShow(getString(R.string.inter_head), getString(R.string.inter_detail))
            }
        }

        val alert = builder.create()
        if (isAdded)
            alert.show()
    }

    /**
     * Titled "Oops" notice whose OK button only dismisses it; it is shown only while the fragment
     * is added.
     */
    fun AlertShow_new(s: String) {
        val inter_ctx = ctx ?: activity
        val builder = AlertDialog.Builder(inter_ctx!!)
        builder.setTitle(resources.getString(R.string.Oops))
        builder.setMessage(s).setPositiveButton("" + CreateFunction.setText(inter_ctx, R.string.ok)) { dialog, _ ->
            dialog.dismiss()
        }
        val alert = builder.create()
        if (isAdded)
            alert.show()
    }

    /**
     * With play true, OK opens a Constant link in a viewer: outbound_youtube when either the
     * inbound translation flag or the new-page flag is "1", otherwise inbound_how_to_use.
     */
    private fun alert(s: String,play:Boolean) {
        val builder = AlertDialog.Builder(ctx!!)
        builder.setMessage(s)

        builder.setPositiveButton(resources.getString(R.string.ok)) { _, _ ->
            if(play){

                val uri: Uri
                uri = if(Constant.faxinbound_use_translation.equals("1",true)||Constant.faxinbound_use_new_page.equals("1",true)){
                    Uri.parse(Constant.outbound_youtube)
                }else{
                    Uri.parse(Constant.inbound_how_to_use)
                }
                val intent = Intent(Intent.ACTION_VIEW, uri)
                startActivity(intent)
            }
        }

        val alert = builder.create()
        alert.show()

    }



    /**
     * Builds two intents, one for the chosen payment screen and one for GetUniquenum, each with
     * the plan, ids and number choice, then starts one of them. When Constant.inbound_stripe is
     * "1", the card subscription screen is used; otherwise InboundAlertPayment is used.
     */
    fun getaccount(period: Int, new_paypal_price: Float, productValue: String?) {
        if (Constant.inbound_stripe.equals("1", ignoreCase = true)) {
            val intent = Intent()
            intent.setClassName("fax.app", "fax.app.Inbound_Stripe_Subscription")
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            val bundle = Bundle()
            bundle.putString("new_paypal_price", new_paypal_price.toString())
            bundle.putString("duration", period.toString())
            bundle.putString("state_id", this.state_id)
            bundle.putString("country_id", this.country_id)
            bundle.putString("ProductValue", productValue)

            // "faxnumber" is the three picker values joined without a country code; for example,
            // 212, 555 and 1234 give "2125551234".
            if (is_number_select) {
                val pk1: String? = pk_areacode1!!.contentByCurrValue
                val pk2: String? = pk_areacode2!!.contentByCurrValue
                val pk3: String? = pk_areacode3!!.contentByCurrValue
                bundle.putString("faxnumber", pk1+pk2+pk3)
                bundle.putString("ischoice", "1")
            } else {
                bundle.putString("ischoice", "0")
            }

            // 0 means the country list reported no free subscription.
            bundle.putInt("free_trial", is_free_subscribed)
            intent.putExtras(bundle)

            // Get UNIQUE NUMBER
            val bundleUnique = Bundle()

            if (is_number_select) {
                val pk1: String? = pk_areacode1!!.contentByCurrValue
                val pk2: String? = pk_areacode2!!.contentByCurrValue
                val pk3: String? = pk_areacode3!!.contentByCurrValue

                bundleUnique.putString("faxnumber", pk1+pk2+pk3)
                bundleUnique.putString("ischoice", "1")
            } else {
                bundleUnique.putString("ischoice", "0")
            }

            bundleUnique.putString("country_id", this.country_id)
            bundleUnique.putString("state_id", this.state_id)
            bundleUnique.putString("whichclass", "inboundpayment")
            // Only the first unfinished payment id is passed on.
            if (Constant.ib_id.size > 0) {
                bundleUnique.putString("ib_id", Constant.ib_id.get(0))
            }
            val unique = Intent()
            unique.setClassName("fax.app", "fax.app.GetUniquenum")
            unique.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            unique.putExtras(bundleUnique)

            // A new subscription is started only when the price exceeds the highest payment made so far
            if (Constant.payment_made.size > 0) {
                Collections.sort(Constant.payment_made)
                val a = Price.toDouble()
                val b =
                    Constant.payment_made.get((Constant.payment_made.size - 1))!!.toDouble()
                // Example: unfinished payments [4.99, 9.99] sort to a maximum of 9.99. A Price of
                // 119.88 opens the subscription screen, while 9.99 (not greater) opens
                // GetUniquenum.
                if (a > b) startActivity(intent) else startActivity(unique)
            } else startActivity(intent)
            if (mPaymentProcess != null) {
                if (mPaymentProcess!!.isShowing) mPaymentProcess!!.dismiss()
            }
        } else {
            // In this branch, any unfinished payment at all leads to GetUniquenum, whatever the
            // price; the sort does not affect that choice.
            Constant.fromInboundWelcome = false
            val intent = Intent()
            intent.setClassName("fax.app", "fax.app.InboundAlertPayment")
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            val bundle = Bundle()
            bundle.putString("Classname", "IncomSub")
            bundle.putString("duration", period.toString())
            bundle.putString("state_id", this.state_id)
            bundle.putString("ProductValue", productValue)
            bundle.putString("new_paypal_price", new_paypal_price.toString())
            bundle.putString("country_id", this.country_id)

            if (is_number_select) {
                val pk1: String? = pk_areacode1!!.contentByCurrValue
                val pk2: String? = pk_areacode2!!.contentByCurrValue
                val pk3: String? = pk_areacode3!!.contentByCurrValue
                bundle.putString("faxnumber", pk1+pk2+pk3)
                bundle.putString("ischoice", "1")
            } else {
                bundle.putString("ischoice", "0")
            }
            intent.putExtras(bundle)

            // Get UNIQUE NUMBER
            val bundleUnique = Bundle()

            if (is_number_select) {
                val pk1: String? = pk_areacode1!!.contentByCurrValue
                val pk2: String? = pk_areacode2!!.contentByCurrValue
                val pk3: String? = pk_areacode3!!.contentByCurrValue
                bundleUnique.putString("faxnumber", pk1+pk2+pk3)
                bundleUnique.putString("ischoice", "1")
            } else {
                bundleUnique.putString("ischoice", "0")
            }

            bundleUnique.putString("country_id", this.country_id)
            bundleUnique.putString("state_id", this.state_id)
            bundleUnique.putString("whichclass", "inboundpayment")
            if (Constant.ib_id.size > 0) {
                bundleUnique.putString("ib_id", Constant.ib_id.get(0))
            }
            val unique = Intent()
            unique.setClassName("fax.app", "fax.app.GetUniquenum")
            unique.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            unique.putExtras(bundleUnique)
            if (Constant.payment_made.size > 0) {
                Collections.sort(Constant.payment_made)
                startActivity(unique)
            } else startActivity(intent)
        }
    }

    /**
     * Returns top padding for the plan tiles. On tablets it is 20 at mdpi and 43 otherwise. On
     * phones it is 20 for xhdpi, 25 for xxxhdpi, 30 or 28 for xxhdpi depending on screen height, a
     * table value for unlisted densities, and 20 for every other named bucket.
     */
    fun getDentacy(): Int {
        if (isTablet) {
            return if (getDensityName().equals("mdpi", ignoreCase = true)) 20 else 43
        } else {
            // density × 160 recovers the dpi. For example, 2.625 gives 420, which the table below
            // maps to 33.
            var dentacy = 0
            try {
                val metrics = DisplayMetrics()
                val display = requireActivity().getSystemService(Context.WINDOW_SERVICE) as WindowManager

                display.defaultDisplay.getMetrics(metrics)

                val logicalDensity = metrics.density
                dentacy = (logicalDensity * 160f).toInt()
            } catch (ignored: Exception) {
                ignored.printStackTrace()
                dentacy = 0
            }
            when {
                getDensityName().equals("xhdpi", ignoreCase = true) -> {
                    return 20
                }
                getDensityName().equals("xxxhdpi", ignoreCase = true) -> {
                    return 25
                }
                // xxhdpi screens taller than 1900 px get 30 and shorter ones 28; 37 is used if the
                // metrics cannot be read.
                getDensityName().equals("xxhdpi", ignoreCase = true) -> {
                    return try {
                        val metrics = DisplayMetrics()
                        requireActivity().windowManager.defaultDisplay.getMetrics(metrics)
                        if (metrics.heightPixels > 1900) 30 else 28
                    } catch (ignored: Exception) {
                        37
                    }
                }
                // Only dpi values of 320, 420 and 560 have entries here; any other unlisted
                // density gets 0.
                getDensityName().equals("unknown", ignoreCase = true) -> {
                    return when (dentacy) {
                        320 -> 25
                        420 -> 33
                        560 -> 40
                        else -> 0
                    }
                }
            }
        }
        return 20
    }

    /**
     * Fills the two plan tiles from index 0 and index 1 of outbound_data1, outbound_data2 and
     * outbound_data3, sets the trial layout and the subscription details, and styles the tile
     * chosen by current_position. It needs country_class with at least one area code. Under
     * variant C, the right tile shows index 1, the half-yearly entry.
     */
    fun update_list_new() {
        if (isAdded) {
            pager!!.visibility = View.VISIBLE
            if (country_class?.areaCodes != null && country_class!!.areaCodes.size > 0) {
                if (country_class!!.areaCodes[0].product_price.size > 0) {
                    txtTopLeft.setText(outbound_data1[0])
                    txtTopRight.setText(outbound_data1[1])
                    txtBottomLeft.setText(outbound_data2[0])
                    txtBottomRight.setText(outbound_data2[1])
                    txtBilledAnnualy.setText("${outbound_data3[0]} ${resources.getString(R.string.billed_yearly)}")
                    txtBilledMonthly.setText("${outbound_data3[1]} ${resources.getString(R.string.billed_monthly)}")
                    // A value of 0 shows the free-trial line. Otherwise the row is split between
                    // the second and third lines, and the details text is hidden, only to be shown
                    // again just below.
                    if (is_free_subscribed == 0) {
                        llSentLine1!!.visibility = View.VISIBLE
                        ll_sekectnumber_usa_text!!.visibility = View.VISIBLE
                        ll_sekectnumber_usa_text!!.text =
                            resources.getString(R.string.sevenDayFreeInbound)
                    } else {
                        llSentLine1!!.visibility = View.GONE

                        ll_selectnumber_usa!!.weightSum = 2f
                        val params =
                            LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.MATCH_PARENT
                            )
                        params.width = 0
                        params.height = resources.getDimension(R.dimen._70sdp).toInt()
                        params.weight = 1.0f
                        params.marginEnd = resources.getDimension(R.dimen._10sdp).toInt()

                        llSentLine2!!.layoutParams = params
                        val params1 =
                            LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.MATCH_PARENT
                            )
                        params1.width = 0
                        params1.height = resources.getDimension(R.dimen._70sdp).toInt()
                        params1.weight = 1.0f
                        params1.marginStart = resources.getDimension(R.dimen._10sdp).toInt()

                        llSentLine3!!.layoutParams = params1
                        ll_sekectnumber_usa_text!!.visibility = View.GONE
                        ll_sekectnumber_usa_text!!.text = ""
                        txtSubscriptionDetails!!.visibility = View.GONE
                    }
                    // The details always end up visible, quoting the yearly amount from
                    // outbound_data3[0]; ib_subscription only selects the opening wording.
                    if (Constant.ib_subscription == 0) {
                        txtSubscriptionDetails!!.visibility = View.VISIBLE
                        txtSubscriptionDetails!!.text = "${resources.getString(
                            R.string.sub_details
                        )} ${outbound_data3[0]}/yr ${resources.getString(
                            R.string.sub_details_two
                        )} ${resources.getString(
                            R.string.sub_details_three
                        )}"
                    } else {
                        txtSubscriptionDetails!!.visibility = View.VISIBLE
                        txtSubscriptionDetails!!.text = "${resources.getString(
                            R.string.sub_details_one
                        )} ${outbound_data3[0]}/yr ${resources.getString(
                            R.string.sub_details_two
                        )} ${resources.getString(
                            R.string.sub_details_three
                        )}"
                    }
                    // current_position values other than 0 and 1 leave the tile styling unchanged.
                    when (current_position) {
                        0-> {
                            ribbon!!.setImageDrawable(resources.getDrawable(R.mipmap.ribbon_grey_new))
                            rel_left.background = resources.getDrawable(R.drawable.bg_left_select_number)
                            rel_right.background = resources.getDrawable(R.drawable.bg_right_unselect_number)
                            txtTopLeft.alpha = 0.9f
                            txtBottomLeft.alpha = 0.7f
                            txtBilledAnnualy.alpha = 0.7f
                            txtTopRight.alpha = 0.5f
                            txtBottomRight.alpha = 0.5f
                            txtBilledMonthly.alpha = 0.5f
                        }
                        1-> {
                            ribbon!!.setImageDrawable(resources.getDrawable(R.mipmap.ribbon_grey_new))
                            rel_right.background = resources.getDrawable(R.drawable.bg_right_select)
                            rel_left.background = resources.getDrawable(R.drawable.bg_left_unselect)
                            txtBottomRight.alpha = 0.7f
                            txtTopRight.alpha = 0.9f
                            txtBilledMonthly.alpha = 0.7f
                            txtBottomLeft.alpha = 0.5f
                            txtTopLeft.alpha = 0.5f
                            txtBilledAnnualy.alpha = 0.5f
                        }
                    }
                }
            }
        }
    }

    /**
     * Styles the plan views found in pager by tags 0 to 3 and by the tag "ribbon". Under variant
     * C, the tile at current_position gets the blue border; otherwise the left and right views and
     * their text alphas are styled. Nothing changes when the tagged views are not found.
     */
    fun update_list() {
        if (isAdded) {
            if (country_class?.areaCodes != null && country_class!!.areaCodes.size > 0) {
                if (country_class!!.areaCodes[0].product_price.size > 0) {
                    val view_Left = pager!!.findViewWithTag<View>(0)
                    val view_Rigth = pager!!.findViewWithTag<View>(1)
                    val view_third = pager!!.findViewWithTag<View>(2)
                    val view_fourth = pager!!.findViewWithTag<View>(3)
                    val ribbon = pager!!.findViewWithTag<ImageView>("ribbon")
                    if (Constant.ob_varient.equals("C", ignoreCase = true)) {
                        if (view_Left != null && view_Rigth != null && view_third != null && view_fourth != null) {
                            when (current_position) {
                                0-> {
                                    ribbon.setImageDrawable(resources.getDrawable(R.mipmap.ribbon_blue))
                                    view_Left.background = resources.getDrawable(R.drawable.border_blue)
                                    view_Rigth.background = resources.getDrawable(R.drawable.border_grey)
                                    view_third.background = resources.getDrawable(R.drawable.border_grey)
                                    view_fourth.background = resources.getDrawable(R.drawable.border_grey)
                                }
                                1-> {
                                    ribbon.setImageDrawable(resources.getDrawable(R.mipmap.ribbon_grey))
                                    view_Left.background = resources.getDrawable(R.drawable.border_grey)
                                    view_Rigth.background = resources.getDrawable(R.drawable.border_blue)
                                    view_third.background = resources.getDrawable(R.drawable.border_grey)
                                    view_fourth.background = resources.getDrawable(R.drawable.border_grey)
                                }
                                2-> {
                                    ribbon.setImageDrawable(resources.getDrawable(R.mipmap.ribbon_grey))
                                    view_Left.background = resources.getDrawable(R.drawable.border_grey)
                                    view_Rigth.background = resources.getDrawable(R.drawable.border_grey)
                                    view_third.background = resources.getDrawable(R.drawable.border_blue)
                                    view_fourth.background = resources.getDrawable(R.drawable.border_grey)
                                }
                                3-> {
                                    ribbon.setImageDrawable(resources.getDrawable(R.mipmap.ribbon_grey))
                                    view_Left.background = resources.getDrawable(R.drawable.border_grey)
                                    view_Rigth.background = resources.getDrawable(R.drawable.border_grey)
                                    view_third.background = resources.getDrawable(R.drawable.border_grey)
                                    view_fourth.background = resources.getDrawable(R.drawable.border_blue)
                                }
                            }
                        }
                    } else {
                        // Two-plan mode needs only the views tagged 0 and 1; the chosen tile's top
                        // text gets full alpha and the other texts 0.5.
                        if (view_Left != null && view_Rigth != null) {
                            val txtLeftTop = view_Left.findViewById<TextView>(R.id.top)
                            val txtRigthTop = view_Rigth.findViewById<TextView>(R.id.top)
                            val txtLeftBottom = view_Left.findViewById<TextView>(R.id.bottom)
                            val txtRigthBottom = view_Rigth.findViewById<TextView>(R.id.bottom)
                            when (current_position) {
                                0-> {
                                    ribbon.setImageDrawable(resources.getDrawable(R.mipmap.ribbon_grey_new))
                                    view_Left.background =
                                        resources.getDrawable(R.drawable.border_left_black_number)
                                    view_Rigth.background =
                                        resources.getDrawable(R.drawable.border_right_grey_number)
                                    txtRigthBottom.alpha = 0.5f
                                    txtLeftBottom.alpha = 0.5f
                                    txtRigthTop.alpha = 0.5f
                                    txtLeftTop.alpha = 1.0f
                                }
                                1-> {
                                    ribbon.setImageDrawable(resources.getDrawable(R.mipmap.ribbon_grey_new))
                                    view_Left.background =
                                        resources.getDrawable(R.drawable.border_left_grey_number)
                                    view_Rigth.background =
                                        resources.getDrawable(R.drawable.border_right_black_number)
                                    txtLeftTop.alpha = 0.5f
                                    txtRigthTop.alpha = 1.0f
                                    txtLeftBottom.alpha = 0.5f
                                    txtRigthBottom.alpha = 0.5f
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Themed alert with an "ok" button. With cancel true, OK starts AccountManager's add-account
     * flow for the account type given in the call, from this fragment's activity.
     */
    private fun alert(
        context: Context,
        message: String,
        cancel: Boolean
    ) {
        val alertDialog = AlertDialog.Builder(context, R.style.AlertDialogTheme)
            .setMessage(message)
            .setPositiveButton(
                "ok"
            ) { di, i ->
                di.dismiss()
                if (cancel) {
                    val am = AccountManager.get(ctx)
                    am.addAccount(
                        "com.google",
                        null,
                        null,
                        null,
                        activity,
                        null,
                        null
                    )
                }
            }
        alertDialog.show()
    }
    /**
     * Maps densityDpi to its bucket name. Values outside the seven listed constants, such as 420
     * or 560, give "unknown".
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
    /**
     * Returns the map's entries sorted by value in ascending order, for example {a=3, b=1} gives
     * [b=1, a=3]. Collections.sort is stable, so equal values keep the map's iteration order.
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
    /**
     * Forwards the Uri to the host only while a listener is set.
     */
    fun onButtonPressed(uri: Uri) {
        if (mListener != null) {
            mListener!!.onFragmentInteraction(uri)
        }
    }

    /**
     * Country spinner adapter that shows a flag and a name on each row. getView inflates a new row
     * each time instead of reusing convertView; the closed view uses groupid's layout with white
     * text at half alpha. The dropdown uses spinner_dropdown_item with black text. "United States
     * of America" is displayed as "United States".
     */
    inner class SpinnerAdapter(context: Context, groupid: Int, id: Int, var list: ArrayList<ItemData>) : ArrayAdapter<ItemData>(context, id, list) {
        var inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        var groupid: Int = groupid
        var context1: Context = context

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val holder: ViewHolder
            val itemView = inflater.inflate(groupid, parent, false)
            holder = ViewHolder()
            holder.image = itemView.findViewById<View>(R.id.image) as ImageView
            holder.text = itemView.findViewById<View>(R.id.text) as TextView

            // Positions past the end of the list keep the layout's default image and text.
            if (list.size > position) {
                var cName = list[position].text
                holder.image!!.setImageBitmap(list[position].imageId)
                if (cName.equals("United States of America", true)) {
                    cName = "United States"
                }
                holder.text!!.text = cName
            }
            holder.text!!.setTextColor(context1.resources.getColor(R.color.white))
            holder.text!!.alpha = 0.5f
            return itemView
        }

        override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
            val holder: ViewHolder
            val itemView = inflater.inflate(R.layout.spinner_dropdown_item, parent, false)
            holder = ViewHolder()
            holder.image = itemView.findViewById<View>(R.id.image) as ImageView
            holder.text = itemView.findViewById<View>(R.id.text) as TextView

            if (list.size > position) {
                holder.image!!.setImageBitmap(list[position].imageId)
                var cName = list[position].text

                if (cName.equals("United States of America", true)) {
                    cName = "United States"
                }
                holder.text!!.text = cName
            }
            holder.text!!.setTextColor(context1.resources.getColor(R.color.black))
            return itemView
        }
    }

    /**
     * Text-only state spinner adapter, built the same way as the country adapter. The closed row
     * uses groupid's layout with white text at half alpha, and the dropdown uses customspinner
     * with black text.
     */
    inner class SpinnerStateAdapter(context: Context, groupid: Int, id: Int, var list: ArrayList<String>) : ArrayAdapter<String>(context, id, list) {
        var inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        var groupid: Int = groupid
        private var ctx: Context = context

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val holder: ViewHolder
            val itemView = inflater.inflate(groupid, parent, false)
            holder = ViewHolder()
            holder.text = itemView.findViewById<View>(R.id.text) as TextView

            if (list.size > position) {
                var cName = list[position]
                if (cName.equals("United States of America", true)) {
                    cName = "United States"
                }
                holder.text!!.text = cName
            }
            holder.text!!.setTextColor(ctx.resources.getColor(R.color.white))
            holder.text!!.alpha = 0.5f
            return itemView
        }

        override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
            val holder: ViewHolder
            // The dropdown text view has the id spinnerstate, not text.
            val itemView = inflater.inflate(R.layout.customspinner, parent, false)
            holder = ViewHolder()
            holder.text = itemView.findViewById<View>(R.id.spinnerstate) as TextView

            if (list.size > position) {
                var cName = list[position]
                if (cName.equals("United States of America", true)) {
                    cName = "United States"
                }
                holder.text!!.text = cName
            }
            holder.text!!.setTextColor(ctx.resources.getColor(R.color.black))
            return itemView
        }
    }

    /**
     * Parses the number-choice state list off the main thread, then launches GetProductPrice for
     * the first area code's product names. The price result returns with request code 1111 and is
     * handled by onActivityResult.
     */
    private inner class LoadBackgroundData(var position: Int) : AsyncTask<String, Void, Void>() {

        override fun onPostExecute(aVoid: Void?) {
            super.onPostExecute(aVoid)
            // Shows the loading panel while the store prices are looked up.
            if (isAdded) {
                val array = ArrayList<String>()
                importPanel.visibility = View.VISIBLE

                // The product name array always has four slots, so null slots are added too when
                // the server sends fewer products, and the list is never empty while an area code
                // exists.
                val product_name = country_class!!.areaCodes.get(0).product_name
                Collections.addAll(array, *product_name)
                if (array.size > 0) {
                    val intent = Intent(activity, GetProductPrice::class.java)
                    intent.putStringArrayListExtra("Array", array)
                    intent.putExtra("ProductType", "InBoundProduct")

                    if (activity != null)
                        // Started from the activity, so the result is delivered to the activity's
                        // onActivityResult.
                        activity!!.startActivityForResult(intent, 1111)
                }
            }
        }

        /**
         * params[0] is the decrypted body from call_state_list_US.
         */
        override fun doInBackground(vararg params: String): Void? {
            try {
                val json = JSONObject(params[0])

                val jsonObj_first = json.getJSONObject("data")
                // Continue shows message_exceed when limit_exceed is 1.
                if (jsonObj_first.has("message")) {
                    message_exceed = jsonObj_first.getString("message")
                }

                if (jsonObj_first.has("limit_exceed")) {
                    limit_exceed = jsonObj_first.getInt("limit_exceed")
                }

                // Appends to the unfinished-payment lists that call_state_list_US cleared just
                // before starting this task.
                if (jsonObj_first.has("unfinished_transaction")) {
                    val jsonArray_unfinished = jsonObj_first.getJSONArray("unfinished_transaction")
                    for (i in 0 until jsonArray_unfinished.length()) {
                        val jsonObject_unfinished = jsonArray_unfinished.getJSONObject(i)
                        val ib_id = jsonObject_unfinished.getString("ib_id")
                        val amount = jsonObject_unfinished.getDouble("amount")

                        Constant.payment_made.add(amount)
                        Constant.ib_id.add(ib_id)
                    }
                }

                val jsonArray = jsonObj_first.getJSONArray("state_list")
                // country_class becomes countries[position] and receives the parsed area codes at
                // the end of the loop.
                country_class = Country()
                country_class = countries[position]
                val areacode_list = ArrayList<AreaCode>()
                for (state_ind in 0 until jsonArray.length()) {
                    val js = jsonArray.getJSONObject(state_ind)
                    //call areacode setter and getter class-----
                    areaCode = AreaCode()
                    areaCode!!.area_id = js.getString("id")
                    areaCode!!.description = js.getString("name")
                    areaCode!!.prefix = js.optString("prefix")

                    //to get product name,price,and duration
                    val jsonArray_prod = js.getJSONArray("product_details")
                    // Four slots each; indices beyond the server's product count stay null.
                    val prod_name = arrayOfNulls<String>(4)
                    val prod_price = arrayOfNulls<String>(4)
                    val prod_duration = arrayOfNulls<String>(4)
                    for (i in 0 until jsonArray_prod.length()) {
                        val jso = jsonArray_prod.getJSONObject(i)
                        prod_name[i] = jso.getString("name")
                        prod_price[i] = jso.getString("price")
                        prod_duration[i] = jso.getString("duration")
                    }
                    areaCode!!.product_name = prod_name
                    areaCode!!.product_price = prod_price
                    areaCode!!.product_duration = prod_duration
                    // The spinner lists are filled in the same order as areacode_list, so a
                    // spinner row indexes the area codes.
                    details_spinner_state.add(areaCode!!.description)
                    details_spinner_code.add(areaCode!!.area_id)

                    areacode_list.add(areaCode!!)
                }
                country_class!!.areaCodes = areacode_list

                // The updated Country is appended to countries after being replaced in place.
                countries.add(country_class!!)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return null
        }
    }

    /**
     * Holds a row's image and text views for the duration of one getView or getDropDownView call.
     */
    private class ViewHolder {
        var image: ImageView? = null
        var text: TextView? = null
    }

}
