/*
 * Builds each row of a credit-package grid as a BaseAdapter. Each row shows the number of credits,
 * a package price and a per-page price, in dollars unless a local currency applies. The currency
 * symbol is the first character of the first price in Constant.CreditPriceArrayList. When that
 * symbol is not the dollar string, the package price is replaced by the matching entry of the
 * creditPriceArrayList passed in. When Constant.CountryCurrency isn't USD, the per-page price is
 * multiplied by Constant.CountryCurrencyRate. The row at selectedPosition is highlighted and
 * bounces, and every other row is dimmed.
 */
package fax.app.Adapter

import android.content.Context
import android.content.res.Configuration
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat

import fax.app.Classes.Product_list
import fax.app.Constant
import fax.app.R

import java.text.DecimalFormat

/**
 * selectedPosition picks the highlighted row. creditPriceArrayList is read by the same index as
 * lists, so when it is non-empty it needs at least one entry per package.
 */
class NewCreditPackageAdapter(
    context: Context,
    lists: ArrayList<Product_list>,
    private var selectedPosition: Int,
    private var creditPriceArrayList: ArrayList<String>
) :
    BaseAdapter() {
    private val mValues: List<Product_list> = lists
    var mContext: Context = context

    /**
     * These view fields are overwritten on every getView call, so they refer to the views of the
     * row built most recently, not to any particular position.
     */
    private var onlyText: TextView? = null
    private var txtCredit: TextView? = null
    private var txtPerPage: TextView? = null

    private var mItem: Product_list? = null

    private var normalPack: LinearLayout? = null
    var txt: TextView? = null
    private var ribbonLayout: RelativeLayout? = null
    var mainLayout: CardView? = null


    override fun getCount(): Int {
        return mValues.size
    }

    /**
     * Returns null and 0 for every position; row data is read from mValues directly inside
     * getView.
     */
    override fun getItem(position: Int): Any? {
        return null
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val inflater =
            mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // A fresh row is inflated on each call and convertView is not reused, so no state from an
        // earlier row carries into this one.
        val view = inflater.inflate(R.layout.newbuycreditchart_item, null)
        txtCredit =
            view.findViewById<View>(R.id.txt_credit) as TextView
        txtPerPage =
            view.findViewById<View>(R.id.txt_perpage) as TextView
        onlyText = view.findViewById<View>(R.id.onlytext_credit) as TextView
        normalPack = view.findViewById<View>(R.id.normal_pack) as LinearLayout
        txt = view.findViewById<View>(R.id.txt) as TextView
        ribbonLayout = view.findViewById<View>(R.id.ribbon_layout) as RelativeLayout
        mainLayout = view.findViewById<View>(R.id.mainLayout) as CardView

        mItem = mValues[position]
        txtCredit!!.text = mValues[position].credit
        txt!!.text = mContext.resources.getString(R.string.dollar) + mValues[position].amount

        // Only the first package turns its ribbon visible; no other row changes it.
        if (position == 0) {
            ribbonLayout!!.visibility = View.VISIBLE
        }

        // The pattern 0.00 always prints two decimals, e.g. 4.5 becomes 4.50.
        val formatter = DecimalFormat("0.00")
        formatter.maximumFractionDigits = 2

        // The symbol stays the dollar string unless the price list has entries. Then it is the
        // first character of the first price, e.g. €4.99 gives €.
        var symbol: String? = mContext.resources.getString(R.string.dollar)
        if (Constant.CreditPriceArrayList != null && Constant.CreditPriceArrayList.size > 0) {
            val modelNew = Constant.CreditPriceArrayList.get(0)
            val price: String? = modelNew.price
            symbol = price!!.substring(0, 1)
        }

        if (!symbol.equals(
                mContext.resources.getString(R.string.dollar),
                ignoreCase = true
            )
        ) {
            // Entries are divided by 1,000,000 before formatting, so 4990000 shows as the symbol
            // followed by 4.99. An empty list keeps the dollar price set above.
            if (creditPriceArrayList.size > 0) {
                txt!!.text =
                    symbol + formatter.format(creditPriceArrayList[position].toFloat() / 1000000)
            }
        }

        if (mValues[position].price_perpage != null) {
            // Per-page prices of 1 or more are shown in dollars as given, smaller ones in cents.
            if (mValues[position].price_perpage!!.toFloat() >= 1) {
                txtPerPage!!.text =
                    mContext.resources.getString(R.string.dollar) + mValues[position].price_perpage + "/" + mContext.resources.getString(
                        R.string.page2
                    )
            } else {
                // The cent value is the text after the decimal point read as an integer. For
                // example, 0.05 gives 05, then 5, shown as 5¢ per page.
                val strDecimal: String = mValues[position].price_perpage!!.substring(
                    mValues[position].price_perpage!!.indexOf('.') + 1,
                    mValues[position].price_perpage!!.length
                )
                val `val`: Int = strDecimal.toInt()

                txtPerPage!!.text =
                    "" + `val` + "¢/" + mContext.resources.getString(R.string.page2)
            }


            // For a non-USD currency with a known rate, this replaces whichever per-page text was
            // set above. For example, 0.10 at a rate of 0.9 becomes the symbol plus 0.09.
            if (!Constant.CountryCurrency.equals("USD", true) && Constant.CountryCurrencyRate != null) {
                val convertedAmount: String = formatter.format(
                    mValues[position].price_perpage!!.toFloat()
                        .toDouble() * Constant.CountryCurrencyRate!!
                )
                txtPerPage!!.text =
                    symbol + convertedAmount + "/" + mContext.resources.getString(R.string.page2)
            }

        } else {
            // Without a per-page price, the row takes its cent figure from this literal: the two
            // characters after the point, 22, give 22¢ per page. The package price is also reset
            // to dollars.
            val selectedAmount = "0.22"
            val intDecimal: String
            var `val`: String = "0.22"

            intDecimal = `val`.substring(selectedAmount.indexOf('.') + 1, 4)
            val valInDecimal: Int = intDecimal.toInt()

            txt!!.text =
                mContext.resources.getString(R.string.dollar) + mValues[position].amount
            txtPerPage!!.text = "" + valInDecimal + "¢/" + mContext.resources.getString(
                R.string.page2
            )
        }

        // The selected row gets white text, the box_select background and a bounce animation each
        // time it is built. Other rows are drawn at half opacity on box_unselect.
        if (position == selectedPosition) {

            txt!!.setTextColor(ContextCompat.getColor(mContext, R.color.white))
            onlyText!!.setTextColor(ContextCompat.getColor(mContext, R.color.white))
            txtCredit!!.setTextColor(ContextCompat.getColor(mContext, R.color.white))

            txtPerPage!!.setTextColor(ContextCompat.getColor(mContext, R.color.inactivegrey))
            mainLayout!!.setCardBackgroundColor(
                ContextCompat.getColor(
                    mContext,
                    R.color.box_select
                )
            )

            val animBounce =
                AnimationUtils.loadAnimation(mContext, R.anim.bounce_effect)
            mainLayout!!.startAnimation(animBounce)

        } else {
            onlyText!!.setTextColor(ContextCompat.getColor(mContext, R.color.white))
            txtCredit!!.setTextColor(ContextCompat.getColor(mContext, R.color.white))

            normalPack!!.alpha = .5f
            txt!!.setTextColor(ContextCompat.getColor(mContext, R.color.text_color))
            txtPerPage!!.setTextColor(ContextCompat.getColor(mContext, R.color.text_color2))
            mainLayout!!.setCardBackgroundColor(
                ContextCompat.getColor(
                    mContext,
                    R.color.box_unselect
                )
            )
        }

        return view
    }

    /**
     * True when the screen size class is large or bigger.
     */
    val isTablet: Boolean
        get() = (mContext.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE
}
