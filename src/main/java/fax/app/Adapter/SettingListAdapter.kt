/*
 * Builds the rows of a navigation drawer from a list of NavItem entries, choosing fonts,
 * visibility and badges per row. The styling depends on shared state read at bind time:
 * Constant.is_subscribed decides which top positions get the bold face and which may show the
 * shimmering title, the "from_purchase" flag in the preferences file named by Constant.GUID
 * decides whether that shimmer runs, and Constant.selection_position picks the highlighted row.
 * Each row layout holds two title views, a shimmer-capable one and a plain one, and most branches
 * show exactly one of them. Large screens get taller rows and bigger text through isTablet and
 * m_height.
 */
package fax.app.Adapter

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.Typeface
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.romainpiel.shimmer.Shimmer
import com.romainpiel.shimmer.ShimmerTextView

import fax.app.Constant
import fax.app.NavItem
import fax.app.R
import fax.app.Utils.Utils

import org.apache.commons.lang3.StringUtils

class SettingListAdapter(var mContext: Context, private var mNavItems: java.util.ArrayList<NavItem>) : BaseAdapter() {

    /**
     * One Shimmer instance is shared by all rows; start and cancel calls made while binding
     * different rows act on this same object.
     */
    private var shimmer = Shimmer()
    var sharedpreferences: SharedPreferences = mContext.getSharedPreferences(Constant.GUID, Context.MODE_PRIVATE)

    override fun getCount(): Int {
        return mNavItems.size
    }

    override fun getItem(position: Int): Any {
        return mNavItems[position]
    }

    /**
     * Every row reports id 0, so ids cannot tell rows apart.
     */
    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
        var view: View?
        if (convertView == null) {
            val inflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            view = inflater.inflate(R.layout.drawer_item, null)
        } else {
            view = convertView
        }

        // Both typefaces are created from assets on each bind; light holds the face from
        // sans_bold.ttf and regular the one from sans.ttf.
        val light = Typeface.createFromAsset(mContext.assets, "sans_bold.ttf")
        val regular = Typeface.createFromAsset(mContext.assets, "sans.ttf")

        val titleView = view!!.findViewById(R.id.title) as ShimmerTextView
        val subTitle = view.findViewById(R.id.subTitle) as TextView
        val title_one = view.findViewById(R.id.title_one) as TextView
        val counterView = view.findViewById(R.id.counter) as TextView

        val iconView = view.findViewById(R.id.icon) as ImageView

        val divider = view.findViewById(R.id.divider) as ImageView

        val main = view.findViewById(R.id.main) as LinearLayout
        val sub = view.findViewById(R.id.sub) as RelativeLayout

        // The same title goes into both title views, so whichever one the branches below make
        // visible shows it.
        titleView.setText(mNavItems[position].mTitle)
        title_one.setText(mNavItems[position].mTitle)
        // mIcon must be non-null for every item, or the !! throws.
        iconView.setImageResource(mNavItems[position].mIcon!!)
        counterView.setText(mNavItems[position].mcount_value.toString())

        // Subscription state "1": positions 0 and 1 are bold, and either of them whose title
        // contains one of the two unlimited-fax strings uses the shimmer title.
        if (Constant.is_subscribed.equals("1", true)) {

            if (position == 0 || position == 1) {

                if (mNavItems[position].mTitle.contains(mContext.resources.getString(R.string.unlimited_faxdrawer2)) ||
                        mNavItems[position].mTitle.contains(mContext.resources.getString(R.string.unlimited_faxdrawer24))) {

                    titleView.visibility = View.VISIBLE
                    title_one.visibility = View.GONE

                    titleView.typeface = light

                    // The shimmer runs only while the "from_purchase" preference is true;
                    // otherwise the shared animation is cancelled.
                    if (sharedpreferences.getBoolean("from_purchase", false))
                        shimmer.start(titleView)
                    else
                        shimmer.cancel()


                } else {
                    titleView.visibility = View.GONE
                    title_one.visibility = View.VISIBLE

                    titleView.typeface = light
                    title_one.typeface = light
                }

                titleView.isSelected = false
                title_one.isSelected = false

            } else {
                // Rows from position 2 on use the regular face and the plain title.
                titleView.typeface = regular
                titleView.visibility = View.GONE;
                title_one.visibility = View.VISIBLE
                title_one.typeface = regular
                subTitle.isSelected = false

            }

        } else if (Constant.is_subscribed.equals("2", true)) {

            // Subscription state "2": only position 0 may get the shimmer title; position 1 always
            // uses the plain title in bold.
            if (position == 0 || position == 1) {

                if (position == 0) {
                    if (mNavItems[position].mTitle.contains(mContext.resources.getString(R.string.unlimited_faxdrawer2)) ||
                            mNavItems[position].mTitle.contains(mContext.resources.getString(R.string.unlimited_faxdrawer24))) {
                        titleView.visibility = View.VISIBLE
                        title_one.visibility = View.GONE

                        titleView.typeface = light

                        if (sharedpreferences.getBoolean("from_purchase", false))
                            shimmer.start(titleView)
                        else
                            shimmer.cancel()

                    } else {
                        titleView.visibility = View.GONE
                        title_one.visibility = View.VISIBLE

                        titleView.typeface = light
                        title_one.typeface = light

                    }
                    titleView.isSelected = false
                    title_one.isSelected = false
                } else {

                    titleView.visibility = View.GONE
                    title_one.visibility = View.VISIBLE
                    titleView.typeface = light
                    title_one.typeface = light

                    titleView.isSelected = false
                    title_one.isSelected = false
                }
                subTitle.isSelected = false

            } else {
                // Rows from position 2 on only switch to the regular face here.
                titleView.typeface = regular
                title_one.typeface = regular

                subTitle.isSelected = false
            }
        } else {
            // Any other subscription value: positions 0 to 2 are bold, and position 1 is the one
            // checked for the unlimited-fax title.
            if (position == 0 || position == 1 || position == 2) {

                if (position == 1) {

                    if (mNavItems[position].mTitle.contains(mContext.resources.getString(R.string.unlimited_faxdrawer2)) ||
                            mNavItems[position].mTitle.contains(mContext.resources.getString(R.string.unlimited_faxdrawer24))) {
                        titleView.visibility = View.VISIBLE
                        title_one.visibility = View.GONE

                        titleView.typeface = light
                        title_one.typeface = light

                        if (sharedpreferences.getBoolean("from_purchase", false))
                            shimmer.start(titleView)
                        else
                            shimmer.cancel()

                    } else {
                        titleView.typeface = light
                        title_one.typeface = light

                        titleView.visibility = View.GONE
                        title_one.visibility = View.VISIBLE
                    }
                    titleView.isSelected = false
                    title_one.isSelected = false

                } else {

                    titleView.typeface = light
                    titleView.isSelected = false

                    titleView.visibility = View.GONE
                    title_one.visibility = View.VISIBLE

                    // At positions 0 and 2, a title containing the prices_topbar string keeps the
                    // regular face; all others there are bold.
                    if (!mNavItems[position].mTitle.contains(mContext.resources.getString(R.string.prices_topbar))) {
                        title_one.typeface = light
                    } else {
                        title_one.typeface = regular
                    }
                    title_one.isSelected = false
                }
                subTitle.isSelected = false
            } else {
                titleView.visibility = View.GONE
                title_one.visibility = View.VISIBLE

                titleView.typeface = regular
                title_one.typeface = regular
                subTitle.isSelected = false
            }
        }
        // On large screens and up, rows get at least the theme's preferred list item height, and
        // text sizes come from dimension resources. getDimension returns pixels, and the sizes
        // are set in pixels so they are not scaled again.
        if (isTablet) {

            // The preferred height is resolved on each call and truncated to whole pixels, e.g.
            // 64.75 becomes 64.
            main.minimumHeight = (m_height()).toInt()
            sub.minimumHeight = (m_height()).toInt()

            title_one.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.resources.getDimension(R.dimen._4ssp))
            subTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.resources.getDimension(R.dimen._3ssp))
            counterView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.resources.getDimension(R.dimen._4ssp))
        }

        // A null or empty subtitle hides the subtitle view.
        if (StringUtils.isNotEmpty(mNavItems[position].mSubtitle)) {
            subTitle.visibility = View.VISIBLE
            subTitle.text = mNavItems[position].mSubtitle
            // A status of "expiring", in any letter case, is displayed as "Cancelled" but is still
            // coloured red below together with "suspended" and "expired"; every other subtitle is
            // grey.
            if (mNavItems[position].mSubtitle.equals("expiring", true)) {
                subTitle.text = "Cancelled"
            }

            if (mNavItems[position].mSubtitle.equals("expiring", true) || mNavItems[position].mSubtitle.equals("suspended", true) || mNavItems[position].mSubtitle.equals("expired", true)) {
                subTitle.setTextColor(mContext.resources.getColor(R.color.pure_red))
            } else {
                subTitle.setTextColor(mContext.resources.getColor(R.color.inactivegrey))

            }

        } else {
            subTitle.visibility = View.GONE
        }

        // Badge rows show the count in white text on the credit_shape chip.
        if (mNavItems[position].mshow_badge) {

            counterView.visibility = View.VISIBLE
            counterView.background = ContextCompat.getDrawable(mContext, R.drawable.credit_shape)
            counterView.setTextColor(ContextCompat.getColor(mContext, R.color.white))

            // For caller ID and the unlimited-fax titles the count is shown as a number instead:
            // grey text with a "+" added when missing before Utils.formate_number is applied, e.g.
            // 15551234567 becomes "+15551234567". The final background = null removes the white
            // background set just before, leaving no chip at all.
            if (mNavItems[position].mTitle.equals(mContext.resources.getString(R.string.caller_id), true) ||
                    mNavItems[position].mTitle.equals(mContext.resources.getString(R.string.unlimited_faxdrawer2), true) ||
                    mNavItems[position].mTitle.equals(mContext.resources.getString(R.string.unlimited_faxdrawer24), true)) {
                counterView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white))
                counterView.setTextColor(ContextCompat.getColor(mContext, R.color.inactivegrey))

                if (mNavItems[position].mcount_value.toString().startsWith("+")) {
                    counterView.text = Utils.formate_number(mNavItems[position].mcount_value.toString())
                } else {
                    counterView.text = Utils.formate_number("+" + mNavItems[position].mcount_value.toString())
                }

                counterView.background = null
            }
        } else {
            counterView.visibility = View.GONE
        }

        if (mNavItems[position].mshow_divider) {
            divider.visibility = View.VISIBLE
        } else {
            divider.visibility = View.GONE
        }

        // selection_position is one-based: a value of 3 highlights position 2, and 0 or less
        // leaves every row with the theme's selectable background.
        if (Constant.selection_position > 0) {
            if (Constant.selection_position - 1 == position) {
                main.setBackgroundColor(mContext.resources.getColor(R.color.list_selection));
            } else {
                val outValue = TypedValue()
                // Resolving the theme attribute to a resource id gives rows that are not
                // highlighted the theme's standard touch feedback.
                mContext.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
                main.setBackgroundResource(outValue.resourceId)
            }
        } else {

            val outValue = TypedValue()
            mContext.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
            main.setBackgroundResource(outValue.resourceId)
        }
        return view

    }

    /**
     * Same size-bit test as in the inbound country list: large and xlarge screen layouts count as
     * tablets.
     */
    val isTablet: Boolean
        get() = mContext.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK >= Configuration.SCREENLAYOUT_SIZE_LARGE

    // Preferred list item height from the theme
    fun m_height(): Float {
        val tv = TypedValue()
        // Resolving with resolveRefs true follows references to the final dimension, and
        // getDimension converts it to pixels using the current display metrics.
        mContext.theme.resolveAttribute(android.R.attr.listPreferredItemHeight, tv, true)
        return tv.getDimension(mContext.resources.displayMetrics)
    }
}
