/*
 * Binds a RecyclerView list of credit packages, showing credits, package cost and per-page price
 * for each Product_list. The symbol comes from the first character of the first price in
 * Constant.CreditPriceArrayList. The cost is swapped for the local price only when that symbol is
 * not the dollar string and Constant.CountryCurrency isn't USD. Row clicks go through a listener
 * kept in the companion object, so every instance shares the one set last. Tablet text styling is
 * applied once per view holder, when it is created.
 */
package fax.app.Adapter

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import fax.app.Classes.Product_list
import fax.app.Constant
import fax.app.R

import java.text.DecimalFormat

class OutboundCountryPriceListAdapter(
    context: Context,
    countryList: ArrayList<Product_list>,
    creditPriceArrayList: ArrayList<String>?
) :
    RecyclerView.Adapter<OutboundCountryPriceListAdapter.ViewHolder>() {
    private val countryList: ArrayList<Product_list>
    var context: Context
    private var parrent: ViewGroup? = null

    private var creditPriceArrayList: ArrayList<String>? = null


    init {
        this.context = context
        this.countryList = countryList
        this.creditPriceArrayList = creditPriceArrayList
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layoutview = LayoutInflater.from(parent.context)
            .inflate(R.layout.outbound_country_list_item, parent, false)
        parrent = parent
        return ViewHolder(layoutview)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // Formats to exactly two decimals, so 0.1 becomes 0.10.
        val formatter = DecimalFormat("0.00")
        formatter.maximumFractionDigits = 2

        var symbol: String? = context.resources.getString(R.string.dollar)
        if (Constant.CreditPriceArrayList != null && Constant.CreditPriceArrayList.size > 0) {
            val modelNew = Constant.CreditPriceArrayList.get(0)
            val price: String? = modelNew.price
            symbol = price!!.substring(0, 1)

        }

        holder.txtCredits.text = countryList[position].credit
        holder.txtCost.text =
            context.resources.getString(R.string.dollar) + countryList[position].amount
        // Both the symbol and the currency must differ from dollars; a dollar symbol with a
        // non-USD currency keeps the dollar cost.
        if (!symbol.equals(
                context.resources.getString(R.string.dollar),
                ignoreCase = true
            ) && !Constant.CountryCurrency.equals("USD", ignoreCase = true)
        ) {
            // Entries are indexed by position and divided by 1,000,000, so 12990000 shows as 12.99
            // after the symbol. A null or empty list leaves the dollar cost.
            if (creditPriceArrayList != null) {
                if (creditPriceArrayList!!.size > 0) {
                    holder.txtCost.text =
                        symbol + formatter.format(
                            creditPriceArrayList!![position].toFloat() / 1000000
                        )
                }
            }
        }



        holder.txtPricesPage.text =
            context.resources.getString(R.string.dollar) + countryList[position].price_perpage

        // With a rate and a per-page price, the dollar text is replaced by the converted value,
        // with no per-page suffix. For example, 0.20 at a rate of 1.5 gives the symbol plus 0.30.
        if (!Constant.CountryCurrency.equals("USD", ignoreCase = true)) {
            if (Constant.CountryCurrencyRate != null && countryList[position].price_perpage != null) {
                val convertedAmount: String = formatter.format(
                    countryList[position].price_perpage!!.toFloat().toDouble() *
                            Constant.CountryCurrencyRate!!
                )
                holder.txtPricesPage.text = symbol + convertedAmount
            }
        }

    }

    override fun getItemCount(): Int {
        return countryList.size
    }

    /**
     * True when the screen size class is large or bigger; each ViewHolder reads it at creation.
     */
    val isTablet: Boolean
        get() = (context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE

    /**
     * Before API 23, the context-taking setTextAppearance and Resources.getColor are used; from
     * API 23 on, the newer overloads are. Passing 1 as color keeps the colour the appearance sets.
     */
    fun forATablet(tv: TextView, color: Int, appearence: Int) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

            tv.setTextAppearance(context, appearence)
            if (color != 1) tv.setTextColor(context.resources.getColor(color))

        } else {
            tv.setTextAppearance(appearence)
            if (color != 1) tv.setTextColor(ContextCompat.getColor(context, color))
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var txtCredits: TextView = itemView.findViewById<View>(R.id.txt_credits) as TextView
        var txtCost: TextView =
            itemView.findViewById<View>(R.id.txt_cost) as TextView
        var txtPricesPage: TextView = itemView.findViewById<View>(R.id.txt_prices) as TextView

        init {

            // Tablet styling is applied once when the holder is made, not on each bind.
            if (isTablet) {
                forATablet(txtCost, R.color.half_black, android.R.style.TextAppearance_Medium)
                forATablet(txtCredits, R.color.half_black, android.R.style.TextAppearance_Medium)
                forATablet(txtPricesPage, R.color.half_black, android.R.style.TextAppearance_Medium)
            }

            // layoutPosition is read at click time, so the reported position matches the row's
            // current layout. Without a listener the click does nothing.
            itemView.setOnClickListener {
                if (listener1 != null) {
                    listener1!!.onItemClick(itemView, layoutPosition)
                }
            }
        }
    }

    interface OnItemClickListener {
        fun onItemClick(itemView: View?, position: Int)
    }

    companion object {
        /**
         * Kept in the companion object, this listener is shared by every instance of the adapter.
         * Each setOnItemClickListener call replaces it for all of them.
         */
        private var listener1: OnItemClickListener? = null
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {

        listener1 = listener
    }
}
