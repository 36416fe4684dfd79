package fax.app

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import fax.app.Classes.AreaCode
import fax.app.Utils.NumberPickerView
import fax.app.Utils.Utils
import java.text.DecimalFormat

class Inbound_new : Fragment(), View.OnClickListener, NumberPickerView.OnScrollListener,
    NumberPickerView.OnValueChangeListener {
    private var screen_width = 0f
    private var screen_height = 0f

    private lateinit var ll_selectnumber_usa: LinearLayout
    private lateinit var state_layout: LinearLayout
    private lateinit var select_lable: TextView
    private lateinit var pk_areaname: NumberPickerView
    private lateinit var txtSubscriptionDetails: TextView
    private var mPriceLength = 0
    private var areaCode: AreaCode? = null

    private var details_spinner_state: ArrayList<String>? = null


    private var product_name: String? = null
    private var Price = 0f
    private var period_new = 0

    private lateinit var df: DecimalFormat


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only this request code is handled; results for any other request are ignored.
        if (requestCode == 1111) {

            getImportPanel()?.visibility = View.GONE

            // "0.00" always prints at least one integer digit and two decimals, so 0.5 shows as
            // "0.50" and 9.999 as "10.00".
            df = DecimalFormat("0.00")
            df.maximumFractionDigits = 2

            var item_price: Array<String>
            var item_details1: Array<String>
            var item_details2: Array<String>


            // Variant "C" offers four plans, the others two. In both, product_price is read from
            // index 3 (annual) down to index 0 (monthly), so every array lists the longest period
            // first.
            if (Constant.ob_varient.equals("C", ignoreCase = true)) {
                item_details1 = arrayOf("", "", "", "")
                // The annual price over 12 gives the monthly figure; for example, "119.88" shows
                // as 9.99 per month plus 119.88 per year.
                item_details1[0] =
                    resources.getString(R.string.dollar) + df.format(areaCode!!.product_price[3].toFloat() / 12) + resources.getString(
                        R.string.perMonth
                    ) + " (" + resources.getString(R.string.dollar) + df.format(
                        areaCode!!.product_price[3].toFloat()
                    ) + resources.getString(R.string.perYear) + ")"
                // The six-month price is divided by 6, and the three-month price below by 3, to
                // give a monthly figure.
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

                setOutbound_data2(item_details1)

                item_price = arrayOf("", "", "", "")
                // The annual entry shows the bare total, with no per-period suffix.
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

                setOutbound_data3(item_price)

                item_details2 = arrayOf("", "", "", "")
                item_details2[0] = resources.getString(R.string.annual)
                item_details2[1] = resources.getString(R.string.half_yearly_unlimited1)
                item_details2[2] = resources.getString(R.string.quaterly_unlimited1)
                item_details2[3] = resources.getString(R.string.monthly_t)

                setOutbound_data1(item_details2)
            } else {
                item_details1 = arrayOf("", "")
                item_details1[0] =
                    resources.getString(R.string.dollar) + df.format(areaCode!!.product_price[3].toFloat() / 12) + resources.getString(
                        R.string.perMonth
                    )
                item_details1[1] =
                    resources.getString(R.string.dollar) + df.format(areaCode!!.product_price[0].toFloat()) + resources.getString(
                        R.string.perMonth
                    )
                setOutbound_data2(item_details1)


                item_price = arrayOf("", "")
                item_price[0] =
                    resources.getString(R.string.dollar) + df.format(areaCode!!.product_price[3].toFloat())
                item_price[1] =
                    resources.getString(R.string.dollar) + df.format(areaCode!!.product_price[0].toFloat())
                setOutbound_data3(item_price)

                var currency_symbol = resources.getString(R.string.dollar)

                // The store price string starts with its currency symbol
                if (Constant.InboundArrayList != null && Constant.InboundArrayList.size > 0) {
                    // This throws if the price string is empty, because substring(0, 1) needs at
                    // least one character.
                    val ff = Constant.InboundArrayList.get(0).price
                    currency_symbol =
                        Constant.InboundArrayList.get(0).price.substring(0, 1)

                    // mPriceLength counts the characters after the one-character symbol.
                    val mPriceString: String = ff.substring(1, ff.length)
                    mPriceLength = mPriceString.length

                }

                // Store prices replace the resource-based figures only when the store symbol is
                // non-empty and differs from the dollar resource. Entries 0 and 3 are then read.
                if (!currency_symbol.equals(
                        "", ignoreCase = true
                    ) && !currency_symbol.equals(
                        resources.getString(R.string.dollar), ignoreCase = true
                    ) && Constant.InboundArrayList != null && Constant.InboundArrayList.size > 0
                ) {

                    item_details2 = arrayOf("", "")
                    // Micros are millionths of the currency unit. Dividing by 12,000,000 converts
                    // to units and spreads the total over 12 months, so 119990000 becomes 119.99,
                    // shown as "10.00" per month.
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

                    setOutbound_data2(item_details2)

                    setOutbound_data3(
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
                // The period labels are set on every path, whichever prices were used above.
                item_details2 = arrayOf("", "")
                item_details2[0] = resources.getString(R.string.annual)
                item_details2[1] = resources.getString(R.string.monthly_t)

                setOutbound_data1(item_details2)
            }
            // The lists are refreshed before the number-selection views are shown. The area picker
            // is hidden and the state layout is shown.
            update_list_new()

            ll_selectnumber_usa.visibility = View.VISIBLE
            txtSubscriptionDetails.visibility = View.VISIBLE
            update_list(details_spinner_state)
            pk_areaname.visibility = View.GONE
            select_lable.text = resources.getString(R.string.selectnumber)
            state_layout.visibility = View.VISIBLE
        }
    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        if (requestCode == 10) {
            // grantResults is empty when the permission request is interrupted, so it is checked
            // before indexing.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The call repeats with the period, price and product stored before the request,
                // so they must be set before asking.
                getaccount(period_new, Price, product_name)
            } else {
                alert(
                    resources.getString(R.string.play_store_warning),
                    true
                )
            }
        }
    }


    @Suppress("DEPRECATION")
    @SuppressLint("NewApi")
    private fun getdevicedetails() {
        // This runs only while attached to an activity; otherwise the stored size keeps its
        // previous value.
        if (activity != null) {

            Utils.Loge("into", "into")
            val display = requireActivity().windowManager.defaultDisplay
            // The sizes are raw pixels from the deprecated Display getters.
            screen_width = display.width.toFloat()
            screen_height = display.height.toFloat()
        }
    }

    /**
     * The size constants are ordered, so this is true for both large and xlarge screens and false
     * when the size is undefined.
     */
    val isTablet: Boolean
        get() = (resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE
}
