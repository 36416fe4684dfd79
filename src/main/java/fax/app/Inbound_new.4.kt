package fax.app

import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import fax.app.Classes.Country
import fax.app.Utils.NumberPickerView
import fax.app.Utils.Utils
import fax.app.function.CheckInternetConnection
import java.util.Arrays
import java.util.HashMap

class Inbound_new : Fragment(), View.OnClickListener, NumberPickerView.OnScrollListener,
    NumberPickerView.OnValueChangeListener {
    private var context_activity: Context? = null
    var continue_payment: RelativeLayout? = null
    private var ctx: Context? = null
    private lateinit var pk_areacode1: NumberPickerView
    private lateinit var pk_areacode2: NumberPickerView
    private lateinit var pk_areacode3: NumberPickerView
    private var pk_areaname: NumberPickerView? = null
    private var childPosition_us = 0
    private var childPosition_othere = 0
    private lateinit var buy_number: TextView
    private var state_id = ""
    private var country_id = ""
    private lateinit var rel: LinearLayout
    private lateinit var rel_list: LinearLayout
    private lateinit var mainfaxnumberList: HashMap<String, HashMap<String, List<String>>>
    private var is_number_select = false
    private lateinit var ll_selectnumber_usa: LinearLayout
    private var mListener: OnFragmentInteractionListener? = null
    private lateinit var InternetHandler: Handler
    private lateinit var cic: CheckInternetConnection
    private var country_class: Country? = null
    private lateinit var buttons_layout: LinearLayout
    private lateinit var message_exceed: String
    private var limit_exceed = 0
    private lateinit var txtSubscriptionDetails: TextView
    private var mPaymentProcess: Dialog? = null
    private lateinit var fax_group: String
    override fun onResume() {
        super.onResume()
        // The flag is cleared before loading so the country list reloads only once each time it is
        // set, not on every resume.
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
        // Returning with this flag set dismisses any open payment dialog, then clears the flag so
        // a later resume leaves the dialog alone.
        if (Constant.fromalert) {
            Constant.fromalert = false
            if (mPaymentProcess != null) {
                mPaymentProcess!!.dismiss()
            }
        }
    }

    override fun onAttach(activity: Context) {
        super.onAttach(activity)
        // A fresh attach starts with the flag cleared, so a stale value cannot dismiss a dialog on
        // the first resume.
        Constant.fromalert = false
        context_activity = activity
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }


    override fun onScrollStateChange(view: NumberPickerView, scrollState: Int) {
        // Scroll callbacks can arrive after the fragment is detached, and requireActivity() would
        // then throw.
        if (!isAdded || activity == null) {
            return
        }
        requireActivity().runOnUiThread {
            val code: String = country_class!!.code
            var f_number = ""
            // The number is "+", the country code and the three picker values joined; for example,
            // code "1" with "212", "555" and "0100" gives "+12125550100" before formatting.
            f_number = Utils.home_formate(
                "+" + code + pk_areacode1.contentByCurrValue + pk_areacode2.contentByCurrValue + pk_areacode3.contentByCurrValue,
                code
            )
            buy_number.text = ctx!!.resources.getString(R.string.continue_with) + " " + f_number
        }
    }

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
            // A value of 1 blocks the purchase and shows the stored limit message instead.
            if (limit_exceed == 1) {
                Alert_new(resources.getString(R.string.Oops), message_exceed, false)
            } else {
                // While the loading panel is visible the pickers are not ready, so taps are
                // ignored.
                if (importPanel.visibility != View.VISIBLE) {
                    if (country_class != null) {
                        // An area-code position outside areaCodes throws here; the exception is
                        // only printed, so the tap does nothing.
                        try {
                            // A value of "1", in any case, means the three-part number pickers are
                            // in use, so the position saved for them is used. Otherwise the
                            // area-name picker's position is used.
                            if (country_class!!.is_number_selection.equals("1", true)) {
                                state_id = country_class!!.areaCodes[childPosition_us].area_id
                                is_number_select = true
                            } else {
                                state_id =
                                    country_class!!.areaCodes[childPosition_othere].area_id
                                is_number_select = false
                            }
                            country_id = country_class!!.id
                            // Connectivity is checked at tap time, so losing the network after
                            // loading shows a toast instead of calling CheckNumber.
                            if (cic.CheckInternet()) {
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

    override fun onValueChange(picker: NumberPickerView, oldVal: Int, newVal: Int) {
        if (picker === pk_areaname) {
            childPosition_othere = newVal
            update_product_values()
        } else {
            if (picker === pk_areacode1) {
                fax_group = pk_areacode1.contentByCurrValue
                // An empty prefix leaves the second picker and the label unchanged.
                if (fax_group.isNotEmpty()) {
                    // Rebuild the second area-code picker from the groups under the chosen prefix
                    val mainnormalList = mainfaxnumberList[fax_group]
                    Utils.Loge("HashMap values", "key=-----------" + fax_group)
                    if (mainnormalList != null) {
                        // The array holds exactly one slot per key, so no null remains to be
                        // sorted.
                        pk_areacode2_array = arrayOfNulls(mainnormalList.size)
                        var i_normal = 0
                        for (key in mainnormalList.keys) {
                            pk_areacode2_array[i_normal] = key
                            val value = mainnormalList[key]!!
                            Utils.Loge("HashMap values", "key=********$key ,value=$value")
                            i_normal++
                        }
                        // HashMap key order is not fixed, so the keys are sorted as strings; "10"
                        // comes before "9".
                        Arrays.sort(pk_areacode2_array)
                        pk_areacode2.refreshByNewDisplayedValues(pk_areacode2_array)
                        // This runs after the refresh, so it sees the new second-picker values.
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
}
