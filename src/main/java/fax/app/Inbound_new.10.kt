/*
 * A fragment that shows countries on a wheel picker, fetches the states and subscription products
 * for the chosen country from a remote endpoint, and turns them into a second list of names plus
 * parallel price and plan-title arrays. Picker callbacks move the wheel to the chosen slot, then
 * checkAndClick waits 500 ms, reduces the value modulo countries.size and calls call_state_list.
 * The response is unwrapped, decrypted and parsed, which fills countries, pk_areaname_array,
 * details_spinner_state and the outbound_data arrays and then swaps the visible layout. countries,
 * position_nonUS_local and the outbound arrays are shared between these steps, and the arrows that
 * checkAndClick disables are enabled again only by the success path.
 */
package fax.app

import android.content.Context
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.ExpandableListView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

import fax.app.Classes.AreaCode
import fax.app.Classes.Country
import fax.app.Utils.NumberPickerView
import fax.app.Utils.Utils
import fax.app.function.CheckInternetConnection
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.text.DecimalFormat
import org.json.JSONException
import org.json.JSONObject

class Inbound_new : Fragment(), View.OnClickListener, NumberPickerView.OnScrollListener,
    NumberPickerView.OnValueChangeListener {


    /**
     * Context for dialogs when set; AlertShowBlockUser falls back to the host activity when this
     * is null.
     */
    private var ctx: Context? = null
    private var list: ExpandableListView? = null
    private lateinit var select_DID: Button
    /**
     * Index into countries of the country whose states were last requested; checkAndClick sets it
     * before the request and call_state_list sets it again on success.
     */
    internal var position_nonUS_local = 0
    /**
     * Length of the store price text after its first character, taken from the first
     * InboundArrayList entry in call_state_list.
     */
    private var mPriceLength = 0
    private var buttons_layout: LinearLayout? = null
    private var select_lable: TextView? = null
    private var state_layout: LinearLayout? = null
    private var fax_sender_id_separator: View? = null
    private var txtSubscriptionDetails: TextView? = null
    /**
     * Receives empty message 0 from the request error path when CheckInternet reports no
     * connection.
     */
    lateinit private var InternetHandler: Handler

    private var country = ""

    private var ll_selectnumber_usa: LinearLayout? = null
    private var country_class: Country? = null
    /**
     * Country list the picker indexes with modulo arithmetic; each successful call_state_list
     * appends the selected country again, so its size, and every modulus taken from it, grows by
     * one per success.
     */
    private lateinit var countries: ArrayList<Country>
    private var pk_areaname: NumberPickerView? = null
    /**
     * State names for the picker, resized to the state_list length and filled index for index on
     * each successful response.
     */
    var pk_areaname_array: Array<String?> = arrayOfNulls(0)
    /**
     * Collects every state name received; entries are only appended here, and checkAndClick passes
     * a copy of it to settitleArray.
     */
    private lateinit var details_spinner_state: ArrayList<String>
    private var product_name: String? = null
    /**
     * outbound_data1, outbound_data2 and outbound_data3 are parallel: the same index holds a plan
     * title, its per-month display text and its price text, and all three are rebuilt together
     * with two or four entries.
     */
    var outbound_data2: Array<String?> = arrayOfNulls(0)
    var outbound_data3: Array<String?> = arrayOfNulls(0)
    var outbound_data1: Array<String?> = arrayOfNulls(0)
    internal var index: Int = -1
    /**
     * Connectivity checker, consulted only by the request error listener.
     */
    private var cic: CheckInternetConnection? = null

    /**
     * Keeps the wheel on its current cycle of countries.size while moving to the chosen slot.
     * Example with 5 countries and value 12: j = 2, so newValue 3 sets the value to 13 and
     * newValue 0 sets it to 10; a newValue equal to the current value does nothing. With no
     * countries the division throws and the catch only logs it.
     */
    override fun onValueChange(picker: NumberPickerView, oldVal: Int, newValue: Int) {
        try {
            if (newValue > 0 && newValue != pk_areaname!!.value) {
                val j = picker.value / countries.size
                picker.value = newValue + (countries.size * j)
                checkAndClick(picker)
            } else if (newValue == 0 && newValue != pk_areaname!!.value) {
                val j = pk_areaname!!.value / countries.size
                picker.value = (countries.size * j)
                checkAndClick(picker)
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Posts the selection 500 ms later through a new Handler on the calling thread's looper;
     * earlier posts are not cancelled, so rapid changes each run their own delayed selection and
     * request.
     */
    private fun checkAndClick(picker: NumberPickerView?) {
        val handler = Handler()
        val r = Runnable {
            val selectedItem: Int
            // Without a picker the value still comes from pk_areaname, and only when countries is
            // non-empty, so the modulus never divides by zero.
            if (picker == null) {
                if (countries.size > 0) {
                    // Example: value 13 with 5 countries selects item 3.
                    selectedItem = pk_areaname!!.value % countries.size
                    Utils.Loge("selectedItem", "" + selectedItem)
                    // Both arrows stay disabled until call_state_list's success path enables them;
                    // a failed request or a status other than 1 leaves them disabled.
                    rel_right.isEnabled = false
                    rel_left.isEnabled = false

                    lastFragmentArray?.add(2)
                    // settitleArray gets a new list built from a copy of details_spinner_state, so
                    // later appends to the field do not reach it.
                    val copiedState = details_spinner_state?.clone() as ArrayList<String>
                    if (copiedState == null) {
                        settitleArray(ArrayList())
                    } else {
                        copiedState.filter { !it.isNullOrEmpty() }
                        settitleArray(ArrayList(copiedState))
                    }

                    position_nonUS_local = selectedItem

                    call_state_list(position_nonUS_local)
                }
            } else if (pk_areaname!!.value % countries.size < countries.size) {
                selectedItem = pk_areaname!!.value % countries.size
                Utils.Loge("selectedItem", "" + selectedItem)
                rel_right.isEnabled = false
                rel_left.isEnabled = false

                lastFragmentArray?.add(2)
                val copiedState = details_spinner_state?.clone() as ArrayList<String>
                if (copiedState == null) {
                    settitleArray(ArrayList())
                } else {
                    copiedState.filter { !it.isNullOrEmpty() }
                    settitleArray(ArrayList(copiedState))
                }
                position_nonUS_local = selectedItem
                call_state_list(position_nonUS_local)
            } else {
                position_nonUS_local = pk_areaname!!.value
                call_state_list(position_nonUS_local)
            }

        }
        handler.postDelayed(r, 500)
    }

    /**
     * Once scrolling stops only the reduced index is logged; no request starts from here.
     */
    override fun onScrollStateChange(view: NumberPickerView, scrollState: Int) {
        if (scrollState == NumberPickerView.OnScrollListener.SCROLL_STATE_IDLE) {
            val index = pk_areaname!!.value % countries.size
            Utils.Loge("maintitleselectedItem", "" + index)

        }
    }

    /**
     * Fills the three parallel outbound arrays with fixed amounts: four entries titled by the
     * free_trial_signle, half_yearly_t, yearly_unlimited and monthly_t strings when isListIntilize
     * is set, otherwise two titled free_trial_signle and monthly_t, with isNumber choosing between
     * two sets of amounts.
     */
    private fun isUS(isNumber: Boolean) {
        if (isNumber) {
            if (isListIntilize) {
                outbound_data2 = arrayOfNulls(4)
                outbound_data2[0] = resources.getString(R.string.dollar) + "4.38" + resources.getString(R.string.perMonth)
                outbound_data2[1] = resources.getString(R.string.dollar) + "8.75" + resources.getString(R.string.perMonth)
                outbound_data2[2] = resources.getString(R.string.dollar) + "17.50" + resources.getString(R.string.perMonth)
                outbound_data2[3] = resources.getString(R.string.dollar) + "35.00" + resources.getString(R.string.perMonth)
                outbound_data3 = arrayOfNulls(4)
                outbound_data3[0] = resources.getString(R.string.dollar) + "4.38"
                outbound_data3[1] = resources.getString(R.string.dollar) + "26.25" + resources.getString(R.string.halfyear)
                outbound_data3[2] = resources.getString(R.string.dollar) + "52.50" + resources.getString(R.string.yearly)
                outbound_data3[3] = resources.getString(R.string.dollar) + "4.38"
                outbound_data1 = arrayOfNulls(4)
                outbound_data1[0] = resources.getString(R.string.free_trial_signle)
                outbound_data1[1] = resources.getString(R.string.half_yearly_t)
                outbound_data1[2] = resources.getString(R.string.yearly_unlimited)
                outbound_data1[3] = resources.getString(R.string.monthly_t)
            } else {
                outbound_data2 = arrayOfNulls(2)
                outbound_data2[0] = resources.getString(R.string.dollar) + "6" + resources.getString(R.string.perMonth)
                outbound_data2[1] = resources.getString(R.string.dollar) + "4.38" + resources.getString(R.string.perMonth)
                outbound_data3 = arrayOfNulls(2)
                outbound_data3[0] = resources.getString(R.string.dollar) + "6"
                outbound_data3[1] = resources.getString(R.string.dollar) + "203"

                outbound_data1 = arrayOfNulls(2)
                outbound_data1[0] = resources.getString(R.string.free_trial_signle)
                outbound_data1[1] = resources.getString(R.string.monthly_t)
            }
        } else {
            // The only call shown, isUS(false) after a state list loads, takes this branch and
            // replaces whatever call_state_list built per state.
            if (isListIntilize) {
                outbound_data2 = arrayOfNulls(4)
                outbound_data2[0] = resources.getString(R.string.dollar) + "6" + resources.getString(R.string.perMonth)
                outbound_data2[1] = resources.getString(R.string.dollar) + "12" + resources.getString(R.string.perMonth)
                outbound_data2[2] = resources.getString(R.string.dollar) + "24" + resources.getString(R.string.perMonth)
                outbound_data2[3] = resources.getString(R.string.dollar) + "45" + resources.getString(R.string.perMonth)
                outbound_data3 = arrayOfNulls(4)
                outbound_data3[0] = resources.getString(R.string.dollar) + "6"
                outbound_data3[1] = resources.getString(R.string.dollar) + "36" + resources.getString(R.string.halfyear)
                outbound_data3[2] = resources.getString(R.string.dollar) + "70" + resources.getString(R.string.yearly)
                outbound_data3[3] = resources.getString(R.string.dollar) + "45"
                outbound_data1 = arrayOfNulls(4)
                outbound_data1[0] = resources.getString(R.string.free_trial_signle)
                outbound_data1[1] = resources.getString(R.string.half_yearly_t)
                outbound_data1[2] = resources.getString(R.string.yearly_unlimited)
                outbound_data1[3] = resources.getString(R.string.monthly_t)
            } else {
                outbound_data2 = arrayOfNulls(2)
                outbound_data2[0] = resources.getString(R.string.dollar) + "6" + resources.getString(R.string.perMonth)
                outbound_data2[1] = resources.getString(R.string.dollar) + "6" + resources.getString(R.string.perMonth)
                outbound_data3 = arrayOfNulls(2)
                outbound_data3[0] = resources.getString(R.string.dollar) + "6"
                outbound_data3[1] = resources.getString(R.string.dollar) + "6"
                outbound_data1 = arrayOfNulls(2)
                outbound_data1[0] = resources.getString(R.string.free_trial_signle)
                outbound_data1[1] = resources.getString(R.string.monthly_t)
            }
        }
    }


    /**
     * Subclasses must implement both onSingleClick and View.OnClickListener.onClick, since this
     * abstract class defines neither.
     */
    abstract inner class OnClickListener : View.OnClickListener {
        abstract fun onSingleClick(v: View)
    }

    /**
     * Shows the message with one OK button that only dismisses the dialog; uses ctx when set,
     * otherwise the host activity, which must be attached or the !! throws.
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
     * Posts to the state-list endpoint with no form parameters and an Authorization header; on
     * success it rebuilds state names and price arrays for countries[position] and shows the
     * area-code picker. position must be a valid index into countries, or countries[position]
     * throws while parsing.
     */
    private fun call_state_list(position: Int) {

        // Stays empty, both as the form body and in the error log.
        val params = HashMap<String, String>()
        val url = "https://api.service-host.example/live/api_v3/inbound/faxnumber_buy/1"
        val stringRequest = object : StringRequest(
            Constant.Post,
            url,
            Response.Listener<String> { responses ->
                if (isAdded) {

                    // Starts as the raw body; if unwrapping fails at any step, response keeps the
                    // last value assigned and that text is parsed below.
                    var response = responses

                    try {

                        // The envelope is a JSON object whose data string is URL-decoded as UTF-8
                        // and then passed through Utils.aes256Decription; the trim drops leading
                        // and trailing spaces and control characters first.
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
                        // Only status 1 changes any state; other values leave the loading panel
                        // shown and the arrows disabled.
                        if (status == 1) {
                            // The two global lists are cleared together and refilled in step, so
                            // index k of payment_made and ib_id describe the same unfinished
                            // transaction.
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
                            pk_areaname_array = arrayOfNulls(jsonArry.length())
                            // The new Country is replaced at once by countries[position], so
                            // resetting areaCodes below changes that existing entry.
                            country_class = Country()
                            country_class = countries[position]
                            country_class!!.areaCodes = ArrayList()
                            val areaCodes = ArrayList<AreaCode>()
                            // One AreaCode per state; the outbound arrays are recomputed and
                            // update_list_new runs on every pass, so after the loop they hold the
                            // last state's prices until isUS(false) overwrites them.
                            for (i in 0 until jsonArry.length()) {
                                val json = jsonArry.getJSONObject(i)
                                val areaCode = AreaCode()
                                //getting values from json array
                                areaCode.area_id = json.getString("id")
                                areaCode.description = json.getString("name")
                                // optString yields an empty string when prefix is missing, where
                                // getString would throw.
                                areaCode.prefix = json.optString("prefix")
                                // Four slots per state: fewer product_details leave trailing
                                // nulls, which the price formatting below dereferences with !!,
                                // and a fifth entry would index past the arrays.
                                var productDetails = arrayOfNulls<String>(4)
                                var price = arrayOfNulls<String>(4)
                                var duration = arrayOfNulls<String>(4)
                                val json2 = json.getJSONArray("product_details")
                                // This i shadows the state index only inside the inner loop;
                                // pk_areaname_array[i] below still uses the state index.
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

                                // Variant C builds four plans from product_price indices 3, 2, 1
                                // and 0, dividing by 12, 6, 3 and 1 for the per-month figure; all
                                // four prices must be present and numeric. Example: price[3] = 120
                                // gives the dollar string, 10.00 and perMonth, then (dollar
                                // string, 120.00, perYear); the 0.00 pattern always prints two
                                // decimals.
                                if (Constant.ob_varient.equals("C", ignoreCase = true)) {
                                    val decimalFormat = DecimalFormat("0.00")
                                    decimalFormat.maximumFractionDigits = 2
                                    outbound_data2 = arrayOfNulls(4)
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

                                    outbound_data3 = arrayOfNulls(4)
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

                                    // Titles come from the annual, half_yearly_unlimited1,
                                    // quaterly_unlimited1 and monthly_t strings, in the same order
                                    // as the prices above.
                                    outbound_data1 = arrayOfNulls(4)
                                    outbound_data1!![0] = resources.getString(R.string.annual)
                                    outbound_data1!![1] = resources.getString(R.string.half_yearly_unlimited1)
                                    outbound_data1!![2] = resources.getString(R.string.quaterly_unlimited1)
                                    outbound_data1!![3] = resources.getString(R.string.monthly_t)
                                } else {
                                    // Other variants keep two plans: index 3 shown per month after
                                    // dividing by 12, and index 0 as the monthly price. Example:
                                    // price[3] = 48 and price[0] = 5 give 4.00 and 5.00 per month.
                                    val decimalFormat = DecimalFormat("0.00")
                                    decimalFormat.maximumFractionDigits = 2
                                    outbound_data2 = arrayOfNulls(2)
                                    outbound_data2!![0] = resources.getString(R.string.dollar) + decimalFormat.format((areaCode.product_price[3]!!.toFloat()) / 12) + resources.getString(R.string.perMonth)
                                    outbound_data2!![1] = resources.getString(R.string.dollar) + decimalFormat.format(areaCode.product_price[0]!!.toFloat()) + resources.getString(R.string.perMonth)

                                    outbound_data3 = arrayOfNulls(2)
                                    outbound_data3!![0] = resources.getString(R.string.dollar) + decimalFormat.format((areaCode.product_price[3]!!.toFloat()))
                                    outbound_data3!![1] = resources.getString(R.string.dollar) + decimalFormat.format(areaCode.product_price[0]!!.toFloat())

                                    // Currency symbol taken from the first store product's formatted price
                                    var currencySymbol = resources.getString(R.string.dollar)

                                    // The first character of the first store price is taken as the
                                    // currency symbol and the length of the rest is kept; example:
                                    // a five-character price text leaves mPriceLength at 4.
                                    if (Constant.InboundArrayList != null && Constant.InboundArrayList.size > 0) {
                                        val productPrice = Constant.InboundArrayList[0].price
                                        currencySymbol = productPrice.substring(0, 1)
                                        val prices = productPrice.substring(1, productPrice.length)
                                        mPriceLength = prices.length
                                    }

                                    // Store prices replace the server ones only when that symbol
                                    // differs from the dollar string. They come from
                                    // priceAmountMicros of items 3 and 0, divided by 1,000,000 for
                                    // the full amount or 12,000,000 for a month of the yearly one;
                                    // example: 59,990,000 gives 59.99 and 5.00. Only size > 0 is
                                    // checked, yet item 3 is read, so the list must hold at least
                                    // four entries.
                                    if (!currencySymbol.equals("", ignoreCase = true) && !currencySymbol.equals(resources.getString(R.string.dollar), ignoreCase = true)) {
                                        if (Constant.InboundArrayList != null && Constant.InboundArrayList.size > 0) {

                                            outbound_data2 = arrayOfNulls(2)
                                            outbound_data2!![0] = currencySymbol + decimalFormat.format(Constant.InboundArrayList[3].priceAmountMicros.toString().toFloat() / 12000000) + resources.getString(R.string.perMonth)
                                            outbound_data2!![1] = currencySymbol + decimalFormat.format(Constant.InboundArrayList[0].priceAmountMicros.toString().toFloat() / 1000000) + resources.getString(R.string.perMonth)

                                            outbound_data3 = arrayOfNulls(2)
                                            outbound_data3!![0] = currencySymbol + decimalFormat.format(Constant.InboundArrayList[3].priceAmountMicros.toString().toFloat() / 1000000)
                                            outbound_data3!![1] = currencySymbol + decimalFormat.format(Constant.InboundArrayList[0].priceAmountMicros.toString().toFloat() / 1000000)
                                        }
                                    }

                                    outbound_data1 = arrayOfNulls(2)
                                    outbound_data1!![0] = resources.getString(R.string.annual)
                                    outbound_data1!![1] = resources.getString(R.string.monthly_t)
                                }

                                // Runs once per state with the arrays just built, before the
                                // state's name goes into the picker arrays.
                                update_list_new()
                                pk_areaname_array[i] = areaCode.description
                                details_spinner_state.add(areaCode.description)

                                ll_selectnumber_usa!!.visibility = View.VISIBLE
                                txtSubscriptionDetails!!.visibility = View.VISIBLE

                            }
                            // countries[position] is appended again with its new area codes, so
                            // the list now holds that same Country object twice.
                            position_nonUS_local = position
                            country_class!!.areaCodes = areaCodes
                            countries.add(country_class!!)
                            importPanel.visibility = View.GONE
                            select_lable!!.text = resources.getString(R.string.selectareacode)
                            state_layout!!.visibility = View.INVISIBLE
                            pk_areaname!!.visibility = View.VISIBLE
                            buttons_layout!!.visibility = View.VISIBLE
                            // Enables the arrows checkAndClick disabled before this request.
                            rel_right.isEnabled = true
                            rel_left.isEnabled = true
                            // Whenever at least one state arrived, isUS(false) replaces the three
                            // outbound arrays with its fixed entries, then the picker redraws with
                            // the new names.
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
                    // Errors hide the loading panel; with a connection a toast is shown, without
                    // one InternetHandler gets message 0.
                    importPanel.visibility = View.GONE
                    if (cic!!.CheckInternet()) {
                        Toast.makeText(activity, getString(R.string.not_responding), Toast.LENGTH_SHORT).show()
                    } else {
                        InternetHandler.sendEmptyMessage(0)
                    }


                    // Joins status code, message and toString with commas; example: status 500
                    // with message timeout gives "500, timeout, " followed by the error's
                    // toString. Without a network response the text starts with a comma.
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
        ) {
            override fun getParams(): Map<String, String> {
                return params
            }

            // Authorization carries the stored USER_API_USERNAME preference, or an empty string
            // when it is unset.
            @Throws(com.android.volley.AuthFailureError::class)
            override fun getHeaders(): Map<String, String> {
                val newmap = HashMap<String, String>()
                newmap["Authorization"] =
                    ApplicationController.getInstance(activity)!!.getPrefs().getString(Utils.USER_API_USERNAME, "")!!
                return newmap
            }
        }


        // The reply is neither stored in nor served from Volley's cache, so every selection
        // fetches again.
        stringRequest.setShouldCache(false)
        val socketTimeout = 120000// 120 seconds
        // Volley adds timeout × multiplier after each failure, so with 1.0 the timeout doubles:
        // 120 s, 240 s, 480 s and 960 s over up to four attempts.
        val retryPolicy = DefaultRetryPolicy(socketTimeout, 3, 1.0f)
        stringRequest.retryPolicy = retryPolicy
        // If getInstance() returns null the safe call skips queueing and no request is sent.
        ApplicationController.getInstance()?.addToRequestQueue(stringRequest)

    }


}
