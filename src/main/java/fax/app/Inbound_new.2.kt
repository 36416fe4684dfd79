/*
 * Runs the screen for choosing an inbound fax number, with a country spinner, a dependent state
 * spinner and a loading panel. onCreateView inflates the layout and two view stubs and hides the
 * content row. It may start a one-time background CSV load, then either requests the country list
 * or, when offline, posts message 0 to InternetHandler. Picking a country finds its entry and
 * calls call_state_list_US or call_state_list; picking a state clears both fax groups, stores the
 * position and calls getting_fax_number. InternetHandler replays these requests by message code,
 * and spinner_state is made unclickable when a pick starts and clickable again on the offline
 * paths.
 */
package fax.app

import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.media.MediaPlayer
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.StrictMode
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import fax.app.Classes.Country
import fax.app.Utils.NumberPickerView
import fax.app.function.CheckInternetConnection
import fax.app.function.CreateFunction
import fax.app.shadowview.ShadowView
import java.text.DecimalFormat

/**
 * A Fragment that also takes click, scroll and value-change callbacks from NumberPickerView. All
 * of its views are looked up once in onCreateView and kept in the fields below, so they are null
 * or uninitialised until that method has run.
 */
class Inbound_new : Fragment(), View.OnClickListener, NumberPickerView.OnScrollListener, NumberPickerView.OnValueChangeListener {

    /**
     * Set in onCreateView to the host activity, or to context_activity when the fragment has no
     * activity. InternetHandler does nothing while this is still null.
     */
    private var ctx: Context? = null
    var country_name: Spinner? = null
    var spinner_state: Spinner? = null
    /**
     * height, width and density are copied from the default display in onCreateView.
     */
    var height: Int = 0
    var width: Int = 0
    var density: Int = 0
    var spinnerAdapter: SpinnerAdapter? = null
    var spinnerStateAdapter: SpinnerStateAdapter? = null
    var cfn: CreateFunction? = null
    var ll_selectnumber_usa: LinearLayout? = null
    var rel_selectnumber: ShadowView? = null
    var rel_list: LinearLayout? = null
    var ll_sekectnumber_usa_text: TextView? = null
    var llSentLine1: LinearLayout? = null
    var llSentLine2: LinearLayout? = null
    var llSentLine3: LinearLayout? = null

    var ll_sekectnumber_usa_text2: TextView? = null
    var ll_sekectnumber_usa_text3: TextView? = null
    var buy_number: TextView? = null
    /**
     * fax_group and sub_fax_group are both reset to empty on every state pick, before the number
     * request for that pick starts.
     */
    var fax_group: String = ""
    private var context_activity: Context? = null

    var txtSubscriptionDetails: TextView? = null

    var cic: CheckInternetConnection? = null
    var country_class: Country? = null

    /**
     * Formats amounts with exactly two decimals, so 3.5 prints as "3.50" and 2.456 prints as
     * "2.46".
     */
    var df: DecimalFormat? = null

    var buttons_layout: LinearLayout? = null
    /**
     * The last position picked in spinner_state. Message 1 of InternetHandler passes it to
     * getting_fax_number, so a retry asks for the same state.
     */
    var childPosition_us: Int = 0
    /**
     * A non-cancelable progress dialog that is created only when the import panel is already
     * hidden. It is dismissed on the offline path of a state pick.
     */
    var mPaymentProcess: Dialog? = null
    var sub_fax_group: String = ""

    internal var rel: LinearLayout? = null
    lateinit var view1: View

    lateinit var stub_import2: View
    /**
     * importPanel holds text_progress and acts as the loading overlay. It is made visible whenever
     * a request starts or the device is offline.
     */
    lateinit var importPanel: View
    lateinit var sp: SharedPreferences
    var text_progress: TextView? = null
    lateinit var linearLayout: LinearLayout
    
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        ApplicationController.createFirebaseGenericEvents(Constant.open_get_fax_number_screen, "View", "Inbound_new")
        ApplicationController.createFirebaseGenericEvents(Constant.ib_subsc_screen, "View", "Inbound_new")

        val policy = StrictMode.ThreadPolicy.Builder().permitAll().build()
        StrictMode.setThreadPolicy(policy)

        Constant.isLoadCountry = false
        Constant.from_getinboundoffer = true

        view1 = inflater.inflate(R.layout.new_inbound_new, container, false)

        df = DecimalFormat("0.00")
        df!!.maximumFractionDigits = 2

        // ViewStub.inflate replaces each stub with its layout and returns the new view, and a stub
        // can be inflated only once. The inflated views must therefore be kept in these fields
        // rather than looked up again by the stub ids.
        importPanel = (view1.findViewById<View>(R.id.stub_import) as ViewStub).inflate()
        stub_import2 = (view1.findViewById<View>(R.id.stub_import1) as ViewStub).inflate()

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

        // The main content row stays hidden until data arrives, and only the second stub panel
        // shows at first.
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
        ll_selectnumber_usa!!.visibility = View.GONE
        buttons_layout!!.visibility = View.GONE
        txtSubscriptionDetails!!.visibility = View.GONE

        country_name = view1.findViewById<View>(R.id.country_name) as Spinner

        density = outMetrics.densityDpi
        height = display.height
        width = display.width

        // A one-shot flag. The flag is cleared right after execute returns, not when loading ends,
        // because execute only schedules doInBackground; later creations of this screen skip the
        // CSV load.
        if (Constant.LoadCoutry) {

            AsyncLoadXML().execute()
            Constant.LoadCoutry = false
        }

        Constant.fromalert = false
        init()

        cic = CheckInternetConnection(ctx)
        // When offline, message 0 is posted instead of loading directly. The handler checks the
        // connection again and shows the alert if it is still down.
        if (cic!!.CheckInternet()) {

            getinboundcountry()

        } else {
            rel!!.visibility = View.GONE
            importPanel.visibility = View.VISIBLE
            InternetHandler.sendEmptyMessage(0)
        }

        linearLayout = view1.findViewById<View>(R.id.layout) as LinearLayout
        spinner_state = view1.findViewById<View>(R.id.spinne2) as Spinner

        // Country picks block state picks until a request finishes. If the device is offline, the
        // state spinner is made clickable again and an alert is shown instead.
        country_name!!.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, i: Int, l: Long) {
                spinner_state!!.isClickable = false
                if (cic!!.CheckInternet()) {

                    importPanel.visibility = View.VISIBLE

                    // Spinner positions are used as direct indexes into countries, so the adapter
                    // must list countries in the same order.
                    country_class = countries[i]

                    spinnerAdapter!!.notifyDataSetChanged()

                    val countryname = country_class!!.countryname
                    // When fromGetCountry is set, this pick loads no state list. The flag is then
                    // cleared, so the next pick is handled normally.
                    if (!Constant.fromGetCountry) {
                        rel_list!!.visibility = View.INVISIBLE
                        val size = countries.size
                        var i2 = 0
                        // The scan stops at the entry whose name equals the selected one; the
                        // United States always loads the US state list. If nothing matches,
                        // neither state list is loaded.
                        while (i2 < size) {
                            if (countries[i2].countryname.contains("United States of America") && countries[i2].countryname == countryname) {

                                call_state_list_US(i2)
                                break
                            } else if (countries[i2].countryname == countryname) {
                                // A matched country whose is_number_selection equals "1", in any
                                // case, takes the same US-style state flow as the United States.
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
                    spinner_state!!.isClickable = true
                    AlertShow(getString(R.string.inter_head), getString(R.string.inter_detail))
                }
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {

            }
        }

        // Each state pick records its position and clears both fax groups. It requests numbers
        // only when the current country has at least one area code; otherwise nothing more
        // happens.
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

                            // Shows the dialog only when the import panel is hidden, so that two
                            // loading indicators never appear at once.
                            if (importPanel.visibility == View.GONE) {
                                mPaymentProcess = Dialog(activity!!, R.style.AppTheAppBaseTheme11)
                                mPaymentProcess!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
                                mPaymentProcess!!.setContentView(R.layout.progressbar_without_toolbar)
                                mPaymentProcess!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
                                mPaymentProcess!!.setCancelable(false)
                                mPaymentProcess!!.show()
                            }

                            if (cic!!.CheckInternet()) {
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
     * Dispatches by message.what. 0 retries the country load, 1 retries the number request for
     * childPosition_us, and 99 opens Two_step_authentication1 through cfn. Each case returns early
     * when it succeeds. An exception in case 1 falls through to make the state spinner clickable
     * and show the connection alert; any other code does nothing.
     */
    var InternetHandler: Handler = object : Handler() {
        override fun handleMessage(message: Message) {
            if (ctx != null) {
                if (message.what == 0) {
                    try {
                        if (cd!!.isConnectingToInternet) {
                            getinboundcountry()
                        } else {
                            importPanel.visibility = View.VISIBLE
                            AlertShow(ctx!!.getString(R.string.inter_head), ctx!!.getString(R.string.inter_detail))
                        }
                        return
                    } catch (e2: Exception) {
                        e2.printStackTrace()
                        return
                    }

                } else if (message.what == 1) {
                    try {
                        if (cd!!.isConnectingToInternet) {
                            spinner_state!!.isClickable = true
                            getting_fax_number(childPosition_us)
                        } else {
                            spinner_state!!.isClickable = true
                            importPanel.visibility = View.VISIBLE
                            showToast(getString(R.string.internet))
                        }
                        return
                    } catch (e22: Exception) {
                        e22.printStackTrace()
                    }
                    spinner_state!!.isClickable = true
                    AlertShow(getString(R.string.inter_head), getString(R.string.inter_detail))
                } else {
                    if (message.what == 99) {
                        try {
                            cfn!!.showFragment(Two_step_authentication1())

                            return
                        } catch (e22: Exception) {
                            e22.printStackTrace()
                        }

                    }
                }
            }
        }
    }


    /**
     * These values live on the class, so every instance of this fragment shares them and they
     * outlive any single view.
     */
    companion object {
        var country: List<Country>? = null
        var mediaPlayer: MediaPlayer? = null
    }
    
    /**
     * Refills Look_up_number.select_areaCountry from readCSV off the main thread, but only when
     * Look_up_number.csvdata is non-null and non-empty. The list is cleared before addAll, so
     * repeated runs do not duplicate entries. With no onPostExecute, the UI is not told when the
     * load finishes.
     */
    private inner class AsyncLoadXML : AsyncTask<Void, Void, Void>() {


        override fun doInBackground(vararg voids: Void?): Void? {
            if (Look_up_number.csvdata != null && Look_up_number.csvdata.size > 0) {
                Look_up_number.select_areaCountry.clear()
                Look_up_number.select_areaCountry.addAll(readCSV())
            }
            return null
        }
    }
}
