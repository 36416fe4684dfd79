package fax.app

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.Window
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import fax.app.Classes.AreaCode
import fax.app.Classes.Country
import fax.app.Utils.NumberPickerView
import fax.app.Utils.Utils
import fax.app.function.CheckInternetConnection
import fax.app.function.CreateFunction
import java.text.DecimalFormat
import java.util.ArrayList
import java.util.HashMap

/**
 * A simple [Fragment] subclass.
 */
class Inbound_new : Fragment(), View.OnClickListener, NumberPickerView.OnScrollListener, NumberPickerView.OnValueChangeListener {
    private var cic: CheckInternetConnection? = null
    private var chkAvail: Boolean = false
    private var buy_number: TextView? = null
    private var buttons_layout: LinearLayout? = null
    private var rel_list: LinearLayout? = null

    private var spinner_state: Spinner? = null
    private var spinnerStateAdapter: SpinnerStateAdapter? = null

    private var pk_areacode1: NumberPickerView? = null
    private var pk_areacode2: NumberPickerView? = null
    private var pk_areacode3: NumberPickerView? = null
    private var pk_areaname: NumberPickerView? = null

    private var mainfaxnumberList: HashMap<String, HashMap<String, List<String>>>? = null
    private var childPosition_us: Int = 0
    private var childPosition_othere: Int = 0

    private var Price: Float = 0.toFloat()
    private var period_new: Int = 0
    private var product_name: String? = null
    private var ctx: Context? = null
    private var country_class: Country? = null
    private var fax_group: String?=null
    private var sub_fax_group: String?=null

    private var mPaymentProcess: Dialog? = null
    private var mPriceLength: Int = 0

    lateinit var pk_areacode3_array: Array<String>


    fun update_list(area: ArrayList<String>?) {
        // An adapter is built only when a context and a state list both exist.
        if ((ctx ?: activity) != null && area != null)
            spinnerStateAdapter = SpinnerStateAdapter(ctx ?: activity!!, R.layout.custom_text, R.id.text, area)
        else spinnerStateAdapter = null
        spinnerStateAdapter!!.setDropDownViewResource(R.layout.customspinner)
        spinner_state!!.adapter = spinnerStateAdapter

        // Select the first state that matches the detected state and load its numbers
        for (i in 0 until area!!.size) {
            // A match only needs to contain Constant.ip_state. The loop stops at the first match,
            // and with no match nothing is selected or loaded.
            if (area[i].contains(Constant.ip_state)) {
                spinner_state!!.setSelection(i)
                getting_fax_number(i)
                break
            }
        }
    }

    private fun callpk_areacode2(){
            try {
                // The current values of the first two pickers are the keys into mainfaxnumberList:
                // group first, then subgroup.
                fax_group=pk_areacode1!!.contentByCurrValue
                sub_fax_group=pk_areacode2!!.contentByCurrValue
                Utils.Loge("HashMap values", "key=********" + fax_group + "**** sub_fax_group" + sub_fax_group);
                // Any missing group or subgroup key throws here; the empty catch below then leaves
                // pk_areacode3 showing its previous values.
                pk_areacode3_array =  Array(mainfaxnumberList!![fax_group!!]!![sub_fax_group!!]!!.size){""}
                for (i in 0 until mainfaxnumberList!![fax_group!!]!![sub_fax_group!!]!!.size) {
                    pk_areacode3_array[i] = mainfaxnumberList!![fax_group!!]!![sub_fax_group!!]!![i]
                }
                pk_areacode3!!.refreshByNewDisplayedValues(pk_areacode3_array)
            } catch (e: Exception) {
            }
}
    private fun isUS(isNumber : Boolean) {
        rel_list!!.visibility = View.VISIBLE
        buttons_layout!!.visibility = View.VISIBLE
        rel_right.isEnabled = true
        rel_left.isEnabled = true
        spinner_state!!.isClickable = true
        // A number search shows the three code pickers, and a name search shows only pk_areaname.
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

        // The hidden pickers are read as well, so the number reflects their last values. For
        // example, code "1" with "212", "555" and "0100" gives "+12125550100" before formatting.
        val line_no_str = "+$code$areacode1$areacode2$areacode3"
        val line_no = Utils.home_formate(line_no_str, code)

        buy_number!!.text = ctx!!.resources.getString(R.string.continue_with) + " " + line_no
    }

    private fun setSubscriptionPeriod(period: Int, f: Float, product: String?) {

        // Price changes only while the fragment is attached. The second branch passes Price, so a
        // detached call reuses the earlier Price there, while the first branch passes f directly.
        if (isAdded)
            Price = f

        product_name = product

        // The flag is matched to "1" ignoring case; any other value takes the second branch.
        if (Constant.inbound_stripe.equals("1", true)) {

            getaccount(period, f, product)

        } else {
            ApplicationController.createFirebaseGenericEvents(Constant.select_fax_number_package, "View", "Inbound_new")

            period_new = period

            getaccount(period, Price, product)

        }
    }

    private fun CheckNumber(is_number_select : Boolean) {
        // chkAvail is cleared before each check so a result from an earlier run is not reused.
        chkAvail = false
        mPaymentProcess = Dialog(requireActivity(), R.style.AppTheAppBaseTheme11)
        mPaymentProcess!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mPaymentProcess!!.setContentView(R.layout.progressbar_without_toolbar)
        mPaymentProcess!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        // Back and outside taps cannot close the progress dialog while availability is being
        // checked.
        mPaymentProcess!!.setCancelable(false)
        mPaymentProcess!!.show()
       number_avaliblity(is_number_select)
    }

    fun update_product_values() {

        val areaCode : AreaCode
        // The country name is matched ignoring case; the US and every other country keep separate
        // selected positions.
        if (country_class!!.countryname.equals("United States of America", true)) {
            areaCode = country_class!!.areaCodes[childPosition_us] as AreaCode

        } else {
            areaCode = country_class!!.areaCodes[childPosition_othere] as AreaCode

        }
        // Prices always show two decimals, so 4.5 becomes "4.50".
        val df = DecimalFormat("0.00")
        df.maximumFractionDigits = 2

        // Variant "C" offers four plans. product_price indices 3, 2, 1 and 0 line up with the
        // labels annual, half-yearly, quarterly and monthly. outbound_data1, 2 and 3 must keep
        // that same order.
        if (Constant.ob_varient.equals("C", true)) {

            // The per-month figure divides the plan total by its months; for example, 59.88 / 12
            // gives "4.99".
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
                // The first character is taken as the currency symbol and the rest as the amount.
                // For example, "$4.99" gives "$", and mPriceLength is 4.
                currency_symbol = priceText.substring(0, 1)
                val price = priceText.substring(1, priceText.length)
                mPriceLength = price.length

            }

            // Store prices replace the dollar prices only when a non-empty symbol that differs
            // from the dollar string was found.
            if (!currency_symbol.equals("", true) && !currency_symbol.equals(resources.getString(R.string.dollar), true) && Constant.InboundArrayList != null && Constant.InboundArrayList!!.size > 0) {

                // Micros are millionths of a unit. Dividing by 12,000,000 turns an annual total
                // into a monthly figure; for example, 59,880,000 micros gives 4.99.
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
        // The list is rebuilt only after all three arrays have been assigned.
        update_list_new()

    }

    fun AlertShow(s: String, s1: String) {

        val inter_ctx = ctx ?: activity

        Utils.Loge("Inbound: ", "AlertShow")

        val builder = AlertDialog.Builder(inter_ctx!!)
        builder.setTitle(s)
        builder.setMessage(s1).setPositiveButton("" + CreateFunction.setText(inter_ctx, R.string.retry)) { dialog, _ ->
            dialog.dismiss()
            // When Retry is pressed while still offline, a new dialog opens, so it keeps coming
            // back until the connection returns.
            if (cic!!.CheckInternet()) {
                getinboundcountry()
            } else {
                if (isAdded)
                    AlertShow(getString(R.string.inter_head), getString(R.string.inter_detail))
            }
        }

        val alert = builder.create()
        // The dialog is shown only while the fragment is attached.
        if (isAdded)
            alert.show()
    }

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

    private fun alert(s: String,play:Boolean) {
        val builder = AlertDialog.Builder(ctx!!)
        builder.setMessage(s)

        builder.setPositiveButton(resources.getString(R.string.ok)) { _, _ ->
            if(play){

                val uri: Uri
                // If either flag is "1", the outbound_youtube link opens; otherwise the
                // inbound_how_to_use link opens.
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



}
