package fax.app

import android.content.Context
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import fax.app.Utils.NumberPickerView
import fax.app.Utils.Utils
import java.text.DecimalFormat

/**
 * Screen for picking an inbound number area and a yearly or monthly plan; this fragment is itself
 * the click, scroll and value-change listener for its views and pickers.
 */
class Inbound_new : Fragment(), View.OnClickListener, NumberPickerView.OnScrollListener, NumberPickerView.OnValueChangeListener {

    private var pk_areaname: NumberPickerView? = null
    private var pk_areacode1: NumberPickerView? = null
    private var pk_areacode2: NumberPickerView? = null
    private var pk_areacode3: NumberPickerView? = null
    private var df: DecimalFormat? = null
    lateinit var txtBottomRight: TextView
    lateinit var txtTopRight: TextView
    lateinit var txtTopLeft: TextView
    private var txtSubscriptionDetails: TextView? = null
    lateinit var txtBottomLeft: TextView
    lateinit var txtBilledAnnualy: TextView
    lateinit var txtBilledMonthly: TextView
    lateinit var txtBestValue: TextView
    private var rel_list: LinearLayout? = null
    lateinit var rel_left: RelativeLayout
    lateinit var rel_right: RelativeLayout
    private var height = 0
    private var width = 0
    private var screen_height = 0f
    lateinit var continue_payment: RelativeLayout
    private var text_country: TextView? = null
    private var text_free_plan: TextView? = null
    private var text_state: TextView? = null
    private var select_lable: TextView? = null
    private var rel_countryname: LinearLayout? = null
    private var state_layout: LinearLayout? = null
    private var ll_selectnumber_usa : LinearLayout? = null
    private var ll_sekectnumber_usa_text : TextView? = null
    private var ll_sekectnumber_usa_text2 : TextView? = null
    private var ll_sekectnumber_usa_text3 : TextView? = null
    private var current_position = 0
    private var llSentLine1 :  LinearLayout? = null
    private var llSentLine2 :  LinearLayout? = null
    private var llSentLine3 :  LinearLayout? = null
    private var ribbon: ImageView? = null



    private var ctx: Context? = null
    private var is_free_subscribed: Int = 0
    private var buy_number: TextView? = null
    private var pager: LinearLayout? = null


    /**
     * Call only once view1 is inflated, since every lookup below dereferences it with !!.
     */
    fun init() {

        Utils.Loge("Inbound: ", "init")
        // The comparison ignores case, so "c" also selects the four-slot arrays; any other value
        // gets two slots.
        if (Constant.ob_varient.equals("C", ignoreCase = true)) {
            outbound_data2 = arrayOf("", "", "", "")
            outbound_data1 = arrayOf("", "", "", "")

        } else {
            outbound_data1 = arrayOf("", "")
            outbound_data2 = arrayOf("", "")

        }
        // The pattern forces exactly two decimals, so 5 formats as "5.00" and 12.5 as "12.50".
        df = DecimalFormat("0.00")
        df!!.maximumFractionDigits = 2

        rel_countryname = view1!!.findViewById(R.id.rel_countryname) as LinearLayout
        rel_countryname!!.setOnClickListener(this)

        rel_list = view1!!.findViewById(R.id.rel_list) as LinearLayout

        // Must run before the height check below, since it is expected to fill screen_height.
        getdevicedetails()
        val layoutParams: RelativeLayout.LayoutParams

        // The list takes 40% of the screen height
        if (screen_height == 0f) {
            // Fallback when screen_height is still 0; integer math truncates, so a height of 1918
            // gives 76720 / 100 = 767 px.
            layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (Fax.height * 40 / 100))
        } else {
            // Float math, then truncation, so 1920f gives 768 px.
            layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (screen_height * 40 / 100).toInt())
        }

        rel_list!!.layoutParams = layoutParams
        rel_list!!.visibility = View.GONE

        text_country = view1!!.findViewById(R.id.text_country) as TextView
        text_state = view1!!.findViewById(R.id.text_state) as TextView
        text_free_plan = view1!!.findViewById(R.id.text_free_plan) as TextView
        pk_areaname = view1!!.findViewById(R.id.pk_areaname) as NumberPickerView
        pk_areacode1 = view1!!.findViewById(R.id.pk_areacode1) as NumberPickerView
        pk_areacode2 = view1!!.findViewById(R.id.pk_areacode2) as NumberPickerView
        pk_areacode3 = view1!!.findViewById(R.id.pk_areacode3) as NumberPickerView
        state_layout = view1!!.findViewById(R.id.state_layout) as LinearLayout

        pager = view1!!.findViewById(R.id.outbound_viewpager) as LinearLayout


        rel_left = view1!!.findViewById(R.id.rel_left)
        txtTopLeft = view1!!.findViewById(R.id.txtTopLeft)
        txtBottomLeft = view1!!.findViewById(R.id.txtBottomLeft)
        txtBilledAnnualy = view1!!.findViewById(R.id.txtBilledAnnualy)
        txtBilledMonthly = view1!!.findViewById(R.id.txtBilledMonthly)
        txtBestValue = view1!!.findViewById(R.id.txtBestValue)
        ribbon = view1!!.findViewById(R.id.ribbon)


        rel_right = view1!!.findViewById(R.id.rel_right)
        txtTopRight = view1!!.findViewById(R.id.txtTopRight)
        txtBottomRight = view1!!.findViewById(R.id.txtBottomRight)

        pager!!.visibility = View.GONE


        // Both plan options start disabled, so taps on them do not reach the click listeners set
        // below until they are enabled.
        rel_right.isEnabled = false
        rel_left.isEnabled = false

        // With ib_subscription 0, the first line shows the free-trial text; otherwise that line is
        // hidden and the other two share the row.
        if (Constant.ib_subscription == 0) {
            llSentLine1!!.visibility = View.VISIBLE
            ll_sekectnumber_usa_text!!.visibility = View.VISIBLE
            ll_sekectnumber_usa_text!!.text = resources.getString(R.string.sevenDayFreeInbound)
        } else {
            llSentLine1!!.visibility = View.GONE
            // Width 0 with weight 1 on each of the two remaining lines, out of a weightSum of 2,
            // splits the row evenly; the 10sdp end and start margins leave a 20sdp gap between
            // them.
            ll_selectnumber_usa!!.weightSum = 2f
            var layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT)

            layoutParams.width = 0
            layoutParams.height = resources.getDimension(R.dimen._70sdp).toInt()
            layoutParams.weight = 1.0f
            layoutParams.marginEnd = resources.getDimension(R.dimen._10sdp).toInt()
            llSentLine2!!.layoutParams = layoutParams

            layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT)
            layoutParams.width = 0
            layoutParams.height = resources.getDimension(R.dimen._70sdp).toInt()
            layoutParams.weight = 1.0f
            layoutParams.marginStart = resources.getDimension(R.dimen._10sdp).toInt()

            llSentLine3!!.layoutParams = layoutParams

            ll_sekectnumber_usa_text!!.visibility = View.GONE
            ll_sekectnumber_usa_text!!.text = ""
        }


        // Position 0 is the left (yearly) option and 1 is the right (monthly) option; the alphas
        // set below match the left-selected state so the initial look agrees with this value.
        current_position = 0

        if (is_free_subscribed == 0) {
            if (isTablet) {
                txtTopLeft.textSize = 23f
                txtTopRight.textSize = 23f
                txtBottomRight.textSize = 21f
                txtBottomLeft.textSize = 21f
            }
        } else {
            if (isTablet) {
                // Extra top padding is added only on tablets when is_free_subscribed is non-zero.
                txtTopRight.setPadding(0, dentacy, 0, 0)
                txtTopLeft.setPadding(0, dentacy, 0, 0)

                txtTopLeft.textSize = 23f
                txtTopRight.textSize = 23f
                txtBottomRight.textSize = 21f
                txtBottomLeft.textSize = 21f
            }


        }

        txtBottomRight.alpha = 0.5f
        txtBottomLeft.alpha = 0.7f
        txtTopRight.alpha = 0.5f
        txtBilledAnnualy.alpha = 0.7f
        txtBilledMonthly.alpha = 0.5f
        txtTopLeft.alpha = 0.9f


        // Left option: yearly plan
        rel_left.setOnClickListener { view ->
            val animation =
                AnimationUtils.loadAnimation(ctx, R.anim.bounce_effect)
            rel_left.startAnimation(animation)


            rel_left.background = resources.getDrawable(R.drawable.bg_left_select_number)
            rel_right.background = resources.getDrawable(R.drawable.bg_right_unselect_number)

            txtBottomRight.alpha = 0.5f
            txtBottomLeft.alpha = 0.7f

            txtTopRight.alpha = 0.5f
            txtBilledAnnualy.alpha = 0.7f
            txtBilledMonthly.alpha = 0.5f
            txtTopLeft.alpha = 0.9f


            // outbound_data3 must hold at least two entries: index 0 is shown as the yearly price
            // and index 1 as the monthly price.
            current_position = 0

            // ib_subscription 0 picks the sub_details prefix; any other value picks
            // sub_details_one. The rest of the text is the same.
            if (Constant.ib_subscription == 0) {
                txtSubscriptionDetails!!.visibility = View.VISIBLE
                txtSubscriptionDetails!!.text = resources.getString(R.string.sub_details) + " " + outbound_data3[0] + "/yr " + resources.getString(R.string.sub_details_two) + " " + resources.getString(R.string.sub_details_three)

            } else {
                txtSubscriptionDetails!!.visibility = View.VISIBLE
                txtSubscriptionDetails!!.text = resources.getString(R.string.sub_details_one) + " " + outbound_data3[0] + "/yr " + resources.getString(R.string.sub_details_two) + " " + resources.getString(R.string.sub_details_three)

            }


        }

        // Right option: monthly plan
        rel_right.setOnClickListener { view ->

            val animation =
                AnimationUtils.loadAnimation(ctx, R.anim.bounce_effect)
            rel_right.startAnimation(animation)

            rel_right.background = resources.getDrawable(R.drawable.bg_right_select_number)
            rel_left.background = resources.getDrawable(R.drawable.bg_left_unselect_number)

            txtBottomRight.alpha = 0.7f
            txtBottomLeft.alpha = 0.5f

            txtTopLeft.alpha = 0.5f
            txtBilledAnnualy.alpha = 0.5f
            txtBilledMonthly.alpha = 0.7f
            txtTopRight.alpha = 0.9f
            // Keep these alphas the mirror image of the left listener's so that exactly one option
            // looks selected.
            current_position = 1

            if (Constant.ib_subscription == 0) {
                txtSubscriptionDetails!!.visibility = View.VISIBLE
                txtSubscriptionDetails!!.text = resources.getString(R.string.sub_details) + " " + outbound_data3[1] + "/mo " + resources.getString(R.string.sub_details_two) + " " + resources.getString(R.string.sub_details_three)

            } else {
                txtSubscriptionDetails!!.visibility = View.VISIBLE
                txtSubscriptionDetails!!.text = resources.getString(R.string.sub_details_one) + " " + outbound_data3[1] + "/mo " + resources.getString(R.string.sub_details_two) + " " + resources.getString(R.string.sub_details_three)
            }


        }

        // With wrapping off, each picker stops at its first and last value instead of cycling
        // around.
        pk_areaname!!.wrapSelectorWheel = false
        pk_areacode1!!.wrapSelectorWheel = false
        pk_areacode2!!.wrapSelectorWheel = false
        pk_areacode3!!.wrapSelectorWheel = false



        // All four pickers report to this fragment, so the handlers must tell the pickers apart by
        // the view they are given.
        pk_areaname!!.setOnScrollListener(this)
        pk_areaname!!.setOnValueChangedListener(this)

        pk_areacode1!!.setOnScrollListener(this)
        pk_areacode1!!.setOnValueChangedListener(this)

        pk_areacode2!!.setOnScrollListener(this)
        pk_areacode2!!.setOnValueChangedListener(this)


        pk_areacode3!!.setOnScrollListener(this)
        pk_areacode3!!.setOnValueChangedListener(this)

        select_lable = view1!!.findViewById(R.id.select_lable) as TextView

        continue_payment = view1!!.findViewById(R.id.continue_payment)

        continue_payment.setOnClickListener(this)


        // This tablet block runs after the 23f/21f sizes set earlier, so on tablets its sizes
        // replace those for the four corner texts.
        if (isTablet) {

            text_country!!.textSize = resources.getDimension(R.dimen._5ssp)
            text_state!!.textSize = resources.getDimension(R.dimen._5ssp)
            text_free_plan!!.textSize = resources.getDimension(R.dimen._5ssp)
            select_lable!!.textSize = resources.getDimension(R.dimen._5ssp)
            ll_sekectnumber_usa_text!!.textSize = resources.getDimension(R.dimen._4ssp)
            ll_sekectnumber_usa_text2!!.textSize = resources.getDimension(R.dimen._4ssp)
            ll_sekectnumber_usa_text3!!.textSize = resources.getDimension(R.dimen._4ssp)
            txtSubscriptionDetails!!.textSize = resources.getDimension(R.dimen._4ssp)


            txtTopLeft.textSize = resources.getDimension(R.dimen._5ssp)
            txtTopRight.textSize = resources.getDimension(R.dimen._5ssp)
            txtBottomLeft.textSize = resources.getDimension(R.dimen._4ssp)
            txtBottomRight.textSize = resources.getDimension(R.dimen._4ssp)
            txtBilledAnnualy.textSize = resources.getDimension(R.dimen._5ssp)
            txtBilledMonthly.textSize = resources.getDimension(R.dimen._5ssp)
            txtBestValue.textSize = resources.getDimension(R.dimen._3ssp)
            buy_number!!.textSize = resources.getDimension(R.dimen._4ssp)

        }


    }


}
