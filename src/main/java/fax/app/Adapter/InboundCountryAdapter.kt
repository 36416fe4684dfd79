/*
 * Feeds an expandable list where each group row is a country and each child row is one of that
 * country's area codes. Group and child lookups index straight into mCountries and each country's
 * areaCodes, so positions passed in by the list must be in range. getGroupView inflates or reuses
 * a header view, writes the name and dialing code, and loads a flag from the app assets, trying a
 * fallback file when the exact name is missing. Both view builders enlarge text on large screens
 * through the shared isTablet check.
 */
package fax.app.Adapter

import android.content.Context
import android.content.res.Configuration
import android.graphics.BitmapFactory
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ImageView
import android.widget.TextView

import fax.app.Classes.AreaCode
import fax.app.Classes.Country
import fax.app.R
import fax.app.Utils.Utils

import java.io.IOException

/**
 * The adapter keeps no copy of its data: counts and rows are read from mCountries each time the
 * list asks for them.
 */
class InboundCountryAdapter(var mContext: Context, var mCountries: ArrayList<Country>) : BaseExpandableListAdapter() {

    override fun getGroupCount(): Int {
        return mCountries.size
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        return mCountries[groupPosition].areaCodes.size
    }

    override fun getGroup(groupPosition: Int): Any {
        return mCountries[groupPosition]
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Any {
        return mCountries[groupPosition].areaCodes[childPosition]
    }

    /**
     * Ids are plain positions, and a child id is unique only within its group; hasStableIds below
     * reports false to match.
     */
    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun hasStableIds(): Boolean {
        return false
    }

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View? {
        var view: View? = convertView
        val assetManager = mContext.assets
        // getGroup returns Any, so this cast relies on mCountries holding Country objects.
        val headerTitle = getGroup(groupPosition) as Country

        Utils.Loge("pos", headerTitle.countryname + "getGroupView " + groupPosition)

        if (view == null) {
            val inflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            view = inflater.inflate(R.layout.inbound_country_list_header, null)
        }
        val my_title = view!!.findViewById(R.id.header_title) as TextView
        val my_img = view.findViewById(R.id.img_country_flag) as ImageView
        // For a country named Spain with code 34 the header reads "Spain (+34)".
        my_title.text = headerTitle.countryname + " (+" + headerTitle.code + ")"

        try {
            // The asset path is built from the raw country name, e.g. "county_large/Spain.png"; a
            // missing file raises IOException and moves on to the fallback chain.
            my_img.setImageBitmap(BitmapFactory.decodeStream(assetManager.open("county_large/" + headerTitle.countryname + ".png")))
        } catch (e: IOException) {

            // No flag asset under the exact name: fall back to a related or default flag
            try {
                // These name checks ignore case, while the two startsWith checks below are
                // case-sensitive and catch any name that begins with that country, such as a
                // region name starting with "United Kingdom".
                if (headerTitle.countryname.equals("Sao Tome and Príncipe", true)){
                    my_img.setImageBitmap(BitmapFactory.decodeStream(assetManager.open("county_large/" +"Sao Tome and Principe" + ".png")))
                }else  if (headerTitle.countryname.equals("Spain - Cellular", true)
                        || headerTitle.countryname.equals("Spanish Non-Geographical Number", true)
                        || headerTitle.countryname.equals("Spanish Shared Cost Number", true)) {
                    my_img.setImageBitmap(BitmapFactory.decodeStream(assetManager.open("county_large/" +"Spain" + ".png")))
                } else if(headerTitle.countryname.equals("US Minor Outlying Islands", true)){
                    my_img.setImageBitmap(BitmapFactory.decodeStream(assetManager.open("county_large/" +"United States" + ".png")))
                } else if(headerTitle.countryname.startsWith("United Kingdom")){
                    my_img.setImageBitmap(BitmapFactory.decodeStream(assetManager.open("county_large/" +"United Kingdom" + ".png")))
                } else if (headerTitle.countryname.startsWith("Germany")){
                    my_img.setImageBitmap(BitmapFactory.decodeStream(assetManager.open("county_large/" +"Germany" + ".png")))
                }  else {
                    // Any other name gets the no_flag image; if even that asset cannot be opened,
                    // the exception is printed and the image view keeps whatever bitmap it already
                    // had.
                    my_img.setImageBitmap(BitmapFactory.decodeStream(assetManager.open("county_large/" + "no_flag"+ ".png")))
                }
            } catch (e1: Exception) {
                e1.printStackTrace()
            }

        }

        if (isTablet)
            my_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.resources.getDimension(R.dimen._4ssp))

        return view
    }

    /**
     * Masks out the size bits of screenLayout and compares them, so large and xlarge screens both
     * count as tablets. Kotlin's infix and binds tighter than >=, so the mask is applied before
     * the comparison.
     */
    val isTablet: Boolean
        get() = mContext.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK >= Configuration.SCREENLAYOUT_SIZE_LARGE

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup?): View? {
        var view: View? = convertView
        // Only the area code's description is shown, with the same large-screen text size as the
        // header.
        val item = getChild(groupPosition, childPosition) as AreaCode
        if (view == null) {
            val inflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            view = inflater.inflate(R.layout.state_item_list, null)
        }
        val my_title = view!!.findViewById(R.id.txt_city) as TextView
        my_title.text = item.description
        if (isTablet)
            my_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.resources.getDimension(R.dimen._4ssp))
        return view

    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }
}
