/*
 * Builds one credit-package card per entry of the given list for an AdapterView, showing credits,
 * total cost and per-page price, and highlighting the card whose index equals the constructor's
 * position. getView reads the Product_list at the requested index and fills text from it. It reads
 * the global Constant price list and currency settings to decide between dollar text, micro-unit
 * prices from creditPriceArrayList, or a rate-converted per-page price. The view fields are
 * reassigned on every getView call, so they only ever refer to the card built last.
 */
package fax.app.Adapter

import android.annotation.SuppressLint
import android.app.Service
import android.content.Context
import android.content.res.Configuration
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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

class NewAddCreditPackageAdapter(
    context: Context,
    lists: ArrayList<Product_list>,
    position: Int,
    creditPriceArrayList: ArrayList<String>?
) : BaseAdapter() {

    private val mValues: MutableList<Product_list>
    var mContext: Context

    private var txtCredit: TextView? = null
    var txtCost: TextView? = null
    private var txtPerPage: TextView? = null
    private var onlyText: TextView? = null
    private lateinit var creditBg: RelativeLayout
    private var mCardMain: CardView? = null
    private var mItem: Product_list? = null
    /**
     * Index of the highlighted card, taken from the constructor; getView compares each row index
     * against it to pick colours and background.
     */
    private var selectedPosition = position

    private var normalPack: LinearLayout? = null

    var txt: TextView? = null

    /**
     * Price strings in micro-units, read by row index, so when non-empty it needs an entry for
     * every position of mValues.
     */
    private var creditPriceArrayList: ArrayList<String>? = null

    init {
        mValues = lists
        mContext = context
        this.creditPriceArrayList = creditPriceArrayList
    }

    override fun getCount(): Int {
        return mValues.size
    }

    /**
     * Every row reports a null item and id 0; the package data is only read from mValues inside
     * getView.
     */
    override fun getItem(i: Int): Any? {
        return null
    }

    override fun getItemId(i: Int): Long {
        return 0
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val inflater =
            mContext.getSystemService(Service.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // A new card is inflated on every call and convertView is ignored; with a null root the
        // layout params of the XML root are not applied.
        @SuppressLint("ViewHolder") val gridView: View =
            inflater.inflate(R.layout.newaddcreditchart, null)
        txtCredit = gridView.findViewById<View>(R.id.txt_credit) as TextView
        txtPerPage = gridView.findViewById<View>(R.id.txt_perpage) as TextView
        txtCost = gridView.findViewById<View>(R.id.txt_cost) as TextView
        onlyText = gridView.findViewById<View>(R.id.onlytext_credit) as TextView
        creditBg = gridView.findViewById(R.id.creditbg)
        mCardMain = gridView.findViewById(R.id.mainLayout)
        normalPack = gridView.findViewById<View>(R.id.normal_pack) as LinearLayout

        txt = gridView.findViewById<View>(R.id.txt) as TextView


        mItem = mValues[position]

        var decimalFormat: DecimalFormat
        normalPack!!.visibility = View.VISIBLE
        txt!!.visibility = View.GONE

        txtCredit!!.text = mValues[position].credit
        txtCost!!.text = mContext.resources.getString(R.string.dollar) + mValues[position].amount
        // Provisional background; the selection branch below always replaces it.
        creditBg!!.setBackgroundResource(R.drawable.creditselectedbg)

        // The "0.00" pattern keeps two decimals, so 4.9 becomes "4.90" for both converted cost and
        // per-page text.
        decimalFormat = DecimalFormat("0.00")
        decimalFormat.maximumFractionDigits = 2

        var cur = mContext.resources.getString(R.string.dollar)
        // The currency symbol is the first character of the first global price string, e.g.
        // "€4.99" gives "€"; with no global prices it stays the dollar string.
        if (Constant.CreditPriceArrayList != null && Constant.CreditPriceArrayList.size > 0) {
            val pricecur = Constant.CreditPriceArrayList[0].price
            cur = pricecur.substring(0, 1)
        }


        // Only a non-dollar symbol switches cost to the store price, e.g. "4990000" / 1000000 =
        // 4.99 shown as "€4.99"; an empty or null list keeps the dollar amount.
        if (!cur.equals(mContext.resources.getString(R.string.dollar), ignoreCase = true)) {
            if (this.creditPriceArrayList != null) {
                if (this.creditPriceArrayList!!.size > 0) {
                    // prices in this list are in micro-units
                    txtCost!!.text = cur + decimalFormat.format(
                        this.creditPriceArrayList!![position].toFloat() / 1000000f
                    )
                }
            }
        }

        val price = mValues[position].price_perpage
        if (price != null) {
            // Prices of one or more show the dollar string plus the raw text, e.g. "1.5" becomes
            // the dollar sign, "1.5/" and the page word.
            if (price.toFloat() >= 1.0) {
                txtPerPage!!.text =
                    mContext.resources.getString(R.string.dollar) + mValues[position].price_perpage + "/" + mContext.resources.getString(
                        R.string.page2
                    )
                // For a non-USD country with a known rate the text is replaced by price times
                // rate, e.g. 0.22 × 1.5 = 0.33 shown as cur + "0.33/".
                if (!Constant.CountryCurrency.equals("USD", ignoreCase = true)) {
                    if (Constant.CountryCurrencyRate != null) {
                        val format2 = decimalFormat.format(price.toFloat() * Constant.CountryCurrencyRate!!)
                        txtPerPage!!.text = cur + format2 + "/" + mContext.resources.getString(R.string.page2)
                    }
                }

            } else {
                // below one dollar: show the digits after the decimal point as cents
                var all = price.substring(price.indexOf('.') + 1, price.length)
                // For "0.22" the digits after the point are "22", parsed to 22 and shown as "22¢/"
                // plus the page word.
                var all1 = all.toInt()
                txtPerPage!!.text =
                    all1.toString() + "¢/" + mContext.resources.getString(R.string.page2)
                if (!Constant.CountryCurrency.equals("USD", ignoreCase = true)) {
                    if (Constant.CountryCurrencyRate != null) {
                        val format2 = decimalFormat.format(price.toFloat() * Constant.CountryCurrencyRate!!)
                        txtPerPage!!.text = cur + format2 + "/" + mContext.resources.getString(R.string.page2)
                    }
                }
            }
        } else {
            // With no per-page price a fixed 0.22 is used; substring(2, 4) gives "22", shown as
            // "22¢/" with no currency conversion.
            val all = "0.22".substring("0.22".indexOf('.') + 1, 4)
            val all1 = all.toInt()
            txtPerPage!!.text = all1.toString() + "¢/" + mContext.resources.getString(R.string.page2)
        }


        // The selected card gets white price text, blue credit text and the selected background;
        // every other card gets the text1/text2 colours and the unselected background.
        if (position == selectedPosition) {
            txtPerPage!!.setTextColor(ContextCompat.getColor(mContext, R.color.white))
            txtCost!!.setTextColor(ContextCompat.getColor(mContext, R.color.white))

            onlyText!!.setTextColor(ContextCompat.getColor(mContext, R.color.faxBlue))
            txtCredit!!.setTextColor(ContextCompat.getColor(mContext, R.color.faxBlue))

            creditBg.background = ContextCompat.getDrawable(mContext, R.drawable.creditselectedbg)
        } else {
            txtPerPage!!.setTextColor(ContextCompat.getColor(mContext, R.color.text1))
            txtCost!!.setTextColor(ContextCompat.getColor(mContext, R.color.text1))

            onlyText!!.setTextColor(ContextCompat.getColor(mContext, R.color.text2))
            txtCredit!!.setTextColor(ContextCompat.getColor(mContext, R.color.text2))

            creditBg.background = ContextCompat.getDrawable(mContext, R.drawable.creditunselectedbg)
        }

        // On tablets all five text views switch to one pixel size read from the _4ssp dimension.
        if (isTablet) {
            txtCredit!!.setTextSize(
                TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen._4ssp)
            );

            onlyText!!.setTextSize(
                TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen._4ssp)
            );

            txtPerPage!!.setTextSize(
                TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen._4ssp)
            );

            txt!!.setTextSize(
                TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen._4ssp)
            );

            txtCost!!.setTextSize(
                TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen._4ssp)
            );
        }

        return gridView
    }

    /**
     * Infix and binds tighter than >=, so the masked screen-size class is compared, making large
     * and xlarge screens count as tablets.
     */
    val isTablet: Boolean
        get() = mContext.getResources()
            .getConfiguration().screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK >= Configuration.SCREENLAYOUT_SIZE_LARGE

}
