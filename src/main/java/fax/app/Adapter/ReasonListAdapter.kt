/*
 * Lists request categories as rows with a name and a selection icon, reusing recycled row views.
 * The chosen row comes from selectedPosition(), which reads Constant.reasonrequestSelectedPosition
 * and can be overridden by subclasses. Tapping a name reports the row to the optional listener.
 */
package fax.app.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import fax.app.Classes.RequestCategory
import fax.app.Constant
import fax.app.R

open class ReasonListAdapter(
    var mContext: Context, private val requestCategory: ArrayList<RequestCategory>,
    private val listener: onReasonRequestClickListener?
) : BaseAdapter() {

    private var txtIndustryType: TextView? = null
    private var imgSelectedIndustry: ImageView? = null
    var selected = 0

    override fun getCount(): Int {
        return requestCategory.size
    }

    override fun getItem(position: Int): Any? {
        return null
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    /**
     * Views are recycled, so the selection icon is reset to hidden on every bind. Only the row
     * matching selectedPosition() shows the icon.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A row view is inflated only when no recycled one is given.
        var convertView = convertView
        if (convertView == null) {
            val inflater =
                mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            convertView = inflater.inflate(R.layout.custom_supportlist, null)
        }


        txtIndustryType = convertView!!.findViewById<View>(R.id.txtIndustryType) as TextView
        imgSelectedIndustry = convertView.findViewById<View>(R.id.imgSelectedIndustry) as ImageView



        txtIndustryType!!.text = requestCategory[position].getInsusrtyName()
        imgSelectedIndustry!!.visibility = View.GONE
        if (position == selectedPosition()) {
            imgSelectedIndustry!!.visibility = View.VISIBLE
        } else {
            imgSelectedIndustry!!.visibility = View.GONE
        }

        // The click listener is set again on each bind, so the reported position matches the row
        // now shown. Only the name text reacts, and with a null listener taps do nothing.
        txtIndustryType!!.setOnClickListener {
            listener?.onReasonRequestClick(convertView, position)
        }
        return convertView
    }

    /** The row chosen last, marked with the icon. */
    protected open fun selectedPosition(): Int = Constant.reasonrequestSelectedPosition

    /**
     * Receives the tapped row view and its position in requestCategory.
     */
    interface onReasonRequestClickListener {
        fun onReasonRequestClick(itemView: View?, position: Int)
    }

}
