package fax.app

import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager
import fax.app.Utils.Utils
import fax.app.common.APITaskListener
import fax.app.common.RequestListener
import fax.app.function.AsyncTaskListener
import fax.app.function.CheckInternetConnection
import fax.app.function.CreateFunction
import java.text.DecimalFormat

class OutBoundWelcome : AppCompatActivity(), APITaskListener, AsyncTaskListener, View.OnClickListener {

    private lateinit var tv_later: ImageView
    private lateinit var iv: ImageView
    private lateinit var btn_select_layout: LinearLayout
    private lateinit var btn_select: TextView
    
    private lateinit var cfun: CreateFunction
    private lateinit var requestListener: RequestListener
    private lateinit var conec: CheckInternetConnection
    private lateinit var outbound_data1: Array<String?>
    private lateinit var outbound_data2: Array<String?>
    private lateinit var outbound_data3: Array<String?>
    private var current_outbound_position = 0

    lateinit var rel_left: RelativeLayout
    lateinit var txtTopLeft: TextView
    lateinit var txtBottomLeft: TextView
    lateinit var txtBottomLeft2: TextView
    lateinit var txtBestValue: TextView
    lateinit var txtSendManyFax: TextView
    lateinit var txtSevenDayFree: TextView
    lateinit var txtSubscriptionDetails: TextView
    lateinit var rel_right: RelativeLayout
    lateinit var ivRightArrow: ImageView
    lateinit var txtTopRight: TextView
    lateinit var txtBottomRight: TextView

    private var IsLoggedin = false
    private var width = 0
    private var height = 0
    private var is_inbound = false
    private var is_home = false
    private var mPriceLength = 0

      lateinit var freetext: TextView

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_out_bound_welcome)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        sp =PreferenceManager.getDefaultSharedPreferences(this@OutBoundWelcome)
        cfun = CreateFunction(this@OutBoundWelcome)
        requestListener = RequestListener(this@OutBoundWelcome)
        conec = CheckInternetConnection(this@OutBoundWelcome)
        iv = findViewById<ImageView>(R.id.main_image)
        btn_select_layout= findViewById<LinearLayout>(R.id.buy_number)
        btn_select = findViewById<TextView>(R.id.buy_number1)
        freetext = findViewById<TextView>(R.id.freetext)
        tv_later =  findViewById<ImageView>(R.id.not_now)
        pager= findViewById<LinearLayout>(R.id.outbound_viewpager)
        txtSevenDayFree = findViewById<TextView>(R.id.txtSevenDayFree)
        rel_left = findViewById<RelativeLayout>(R.id.rel_left)
        txtTopLeft = findViewById<TextView>(R.id.txtTopLeft)
        txtBottomLeft = findViewById<TextView>(R.id.txtBottomLeft)
        txtBottomLeft2 = findViewById<TextView>(R.id.txtBottomLeft2)
        txtBestValue = findViewById<TextView>(R.id.txtBestValue)
        txtSendManyFax = findViewById<TextView>(R.id.txtSendManyFax)
        txtSubscriptionDetails = findViewById<TextView>(R.id.txtSubscriptionDetails)
        val ribbon = findViewById<ImageView>(R.id.ribbon)
        rel_right = findViewById<RelativeLayout>(R.id.rel_right)
        txtTopRight = findViewById<TextView>(R.id.txtTopRight)
        ivRightArrow = findViewById<ImageView>(R.id.ivRightArrow)
        txtBottomRight = findViewById<TextView>(R.id.txtBottomRight)


        rel_right = pager.findViewById<RelativeLayout>(R.id.rel_right)
        txtTopRight = pager.findViewById<TextView>(R.id.txtTopRight)
        txtBottomRight = pager.findViewById<TextView>(R.id.txtBottomRight)

        pager.visibility = View.VISIBLE
        tv_later.setOnClickListener(this)
        btn_select.setOnClickListener(this)
        btn_select_layout.setOnClickListener(this)


        if(Constant.is_free_subscribe.equals("0",true)){
            ApplicationController.createFirebaseGenericEvents(Constant.ob_free_trial_screen ,"outbound","OutboundWelcome")
        }else{
            ApplicationController.createFirebaseGenericEvents(Constant.ob_screen, "outbound", "OutboundWelcome")
            ApplicationController.createFirebaseGenericEvents(Constant.ob_subsc_screen , "outbound","OutboundWelcome")
    }
        ApplicationController.createFirebaseGenericEvents(Constant.outbound_plan_paywall_screen, "outbound", "OutboundWelcome")



        val display = (getSystemService(WINDOW_SERVICE) as WindowManager).defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)
        // Raw display height in pixels, checked against exact device heights below.
        height = display.height  // deprecated
        width = display.width

        Utils.Loge("ScreenHeight", "$height<<")
        // Scale the header image to a share of the screen height
        if (Constant.is_free_subscribe.equals("0",true)) {


            // Known heights get their own share of the screen; for example 1977 * 0.36 gives 711
            // pixels for the header image.
            when (height) {
                1977 -> if (Constant.is_free_subscribe.equals("0",true)) {
                    height = (height * 0.36).toInt()

                } else {
                    height = (height * 0.4).toInt()
                }
                2148 -> if (Constant.is_free_subscribe.equals("0",true)) {
                    height = (height * 0.42).toInt()

                } else {
                    height = (height * 0.44).toInt()
                }
                1794 -> if (Constant.is_free_subscribe.equals("0",true)) {
                    height = (height * 0.33).toInt()
                } else {
                    height = (height * 0.37).toInt()
                }
                else -> if (Constant.is_free_subscribe.equals("0",true)) {
                    height = (height * 0.38).toInt()

                } else {
                    height = (height * 0.42).toInt()
                }
            }

            // Results of 100 pixels or less keep the layout's own height.
            if (height > 100) iv.layoutParams.height = height
        }else{
            when (height) {
                1977 -> if (Constant.is_free_subscribe.equals("0",true)) {
                    height = (height * 0.36).toInt()

                } else {
                    height = (height * 0.4).toInt()
                }
                2148 -> if (Constant.is_free_subscribe.equals("0",true)) {
                    height = (height * 0.42).toInt()

                } else {
                    height = (height * 0.44).toInt()
                }
                1794 -> if (Constant.is_free_subscribe.equals("0",true)) {
                    height = (height * 0.33).toInt()
                } else {
                    height = (height * 0.37).toInt()
                }
                else -> if (Constant.is_free_subscribe.equals("0",true)) {
                    height = (height * 0.38).toInt()

                } else {
                    height = (height * 0.42).toInt()
                }
            }

            if (height > 100) iv.layoutParams.height = height

        }
        // Read after sp is set above; a missing key means logged out.
        IsLoggedin = sp.getBoolean("faxisloggedin", false)

        if(Constant.is_free_subscribe.equals("0",true)){
            btn_select.text = resources.getString(R.string.buy_faxnumber)
        }else{
            btn_select.text = resources.getString(R.string.continue1)
        }
        val intent = intent
        // With no extra the screen is treated as inbound.
        is_inbound = intent.getBooleanExtra("is_inbound", true)
        is_home = intent.getBooleanExtra("is_home", false)
        if (Constant.is_free_subscribe.equals("0",true))
        {
            txtSendManyFax.text =resources.getString(R.string.outboundwel1)
        } else{
            txtSendManyFax.text =resources.getString(R.string.outboundwelcome)
        }

        if (Constant.outbound_products != null && Constant.outbound_products.size > 0) {
            // "0.00" always prints two decimals, so 9.9 shows as 9.90.
            val df = DecimalFormat("0.00")
            df.maximumFractionDigits = 2


            if (Constant.outbound_products.size == 4) {

                // Four plans map to index 3 yearly, 2 half-yearly, 1 quarterly, 0 monthly; each
                // entry here is the per-month price for the half and quarter plans, so a 59.94
                // half-year shows as 9.99.
                outbound_data3 = arrayOf(resources.getString(R.string.dollar) + df.format(Constant.outbound_products[3].price.toFloat()), resources.getString(R.string.dollar) + df.format(Constant.outbound_products[2].price.toFloat() / 6), resources.getString(R.string.dollar) + df.format(Constant.outbound_products[1].price.toFloat() / 3), resources.getString(R.string.dollar) + df.format(Constant.outbound_products[0].price.toFloat())
                )
                outbound_data1 = arrayOf( resources.getString(R.string.yearly_unlimited1),  resources.getString(R.string.half_yearly_unlimited1),  resources.getString(R.string.quaterly_unlimited1),  resources.getString(R.string.monthly_unlimited1))

                // Per-month figures: yearly price over 12, half-yearly over 6, quarterly over 3,
                // monthly as is; for example 94.99 yearly shows as 7.92 per month with "0.00".
                outbound_data2 = arrayOf(   resources.getString(R.string.dollar) + df.format(Constant.outbound_products[3].price.toFloat() / 12) + resources.getString(R.string.perMonth),             resources.getString(R.string.dollar) + df.format(Constant.outbound_products[2].price.toFloat() / 6) + resources.getString(R.string.perMonth),
                        resources.getString(R.string.dollar) + df.format(Constant.outbound_products[1].price.toFloat() / 3) + resources.getString(R.string.perMonth),
                        resources.getString(R.string.dollar) + df.format(Constant.outbound_products[0].price.toFloat()) + resources.getString(R.string.perMonth))

            } else {
                // With any count other than four, index 1 is read as the yearly plan and index 0
                // as the monthly plan, so a one-product list throws here.
                outbound_data3 = arrayOf(resources.getString(R.string.dollar) + df.format(Constant.outbound_products[1].price.toFloat()), resources.getString(R.string.dollar) + df.format(Constant.outbound_products[0].price.toFloat()))

                outbound_data2 = arrayOf(
                    resources.getString(R.string.dollar) + df.format(Constant.outbound_products[1].price.toFloat() / 12) + resources.getString(R.string.perMonth),
                    resources.getString(R.string.dollar) + df.format(Constant.outbound_products[0].price.toFloat()) + resources.getString(R.string.perMonth)
                )

                var currency = resources.getString(R.string.dollar)

                // The first character of the first store price string is taken as the currency
                // symbol and the rest as the amount, so a price like "€9.99" gives "€" and a
                // length of 4.
                if (Constant.OutboundArrayList != null && Constant.OutboundArrayList.size > 0) {
                    val price = Constant.OutboundArrayList[0].getPrice()
                    currency = price.substring(0, 1)
                    val mprice = price.substring(1, price.length)
                    mPriceLength = mprice.length
                }

                // Store prices replace the product prices only when the symbol differs from the
                // dollar string; this reads index 1, so the store list needs at least two entries.
                if (!currency.equals("",true) && !currency.equals(resources.getString(R.string.dollar),true) && Constant.OutboundArrayList != null && Constant.OutboundArrayList.size > 0) {
                    // Store amounts are in micros: 94,990,000 micros divided by 1,000,000 gives
                    // 94.99.
                    outbound_data3 = arrayOf(
                        currency + df.format(Constant.OutboundArrayList[1].getPriceAmountMicros().toString().toFloat() / 1000000),
                        currency + df.format(Constant.OutboundArrayList[0].getPriceAmountMicros().toString().toFloat() / 1000000)
                    )
                    // Dividing micros by 12,000,000 gives the yearly price per month in one step:
                    // 94,990,000 / 12,000,000 shows as 7.92.
                    outbound_data2 = arrayOf(currency + df.format(Constant.OutboundArrayList[1].getPriceAmountMicros().toString().toFloat() / 12000000) + resources.getString(R.string.perMonth), currency + df.format(Constant.OutboundArrayList[0].getPriceAmountMicros().toString().toFloat() / 1000000) + resources.getString(R.string.perMonth))
                }

                outbound_data1 =  arrayOf(
                    resources.getString(R.string.yearly_unlimited1),
                    resources.getString(R.string.monthly_unlimited1)
                )
            }
        }



        // If no products were loaded the lateinit arrays are still unset, so reading them throws
        // and the catch leaves the default text.
        try {
            if (outbound_data3.isNotEmpty()) {
                if (Constant.is_free_subscribe.equals("1", true)) {
                    freetext.text =resources.getString(R.string.inboundwelcome_a) + " " + (outbound_data3.get(0)) +  resources.getString(R.string.perYear) + " (" + outbound_data2[0] + ")" + resources.getString(R.string.ob_sub)
                }else{
                    freetext.text =  resources.getString(R.string.outboundwel12)
                }
            } else {
                if (Constant.is_free_subscribe.equals("1", true)) {
                    // Fallback yearly price text used when the price array exists but is empty.
                    freetext.text =resources.getString(R.string.inboundwelcome_a)+" $94.99/yr"+ resources.getString(R.string.ob_sub)
                }else{
                    freetext.text =  resources.getString(R.string.outboundwel12)

                }
            }
        }catch (e:Exception){
            e.localizedMessage
        }


        // An unset or short array throws here and the catch skips the rest of the block, leaving
        // earlier labels in place.
        try {
            if (outbound_data2.isNotEmpty()){
                // Index 0 is the yearly plan on the left card and index 1 the next plan on the
                // right card; with four products the right card shows the half-yearly plan, not
                // the monthly one.
                txtTopLeft.text =  (outbound_data1[0])
                txtTopRight.text = (outbound_data1[1])
                txtBottomLeft.text =  (outbound_data2[0])
                txtBottomLeft2.text = ( " ("+outbound_data3[0] + "/yr)")
                txtBottomRight.text =  (outbound_data2[1])

                if (Constant.is_free_subscribe.equals("0",true))
                {
                    txtSubscriptionDetails.visibility = View.VISIBLE
                    txtSevenDayFree.text = resources.getString(R.string.sevenDayFree) + " · " + resources.getString(R.string.cancel_sub)

                    if(outbound_data3.isNotEmpty())
                    {
                        txtSubscriptionDetails.text =  resources.getString(R.string.sub_details)+" "+outbound_data3[0]+"/yr "+ resources.getString(R.string.sub_details_two) +" "+ resources.getString(R.string.sub_details_three)
                    }
                } else{
                    txtSevenDayFree.text = resources.getString(R.string.cancel_sub)
                    txtSubscriptionDetails.visibility = View.VISIBLE
                    txtSubscriptionDetails.text =  resources.getString(R.string.sub_details_one)+" "+outbound_data3[0]+"/yr "+ resources.getString(R.string.sub_details_two) +" "+ resources.getString(R.string.sub_details_three)



                }
                if (Constant.is_free_subscribe.equals("1", true)) {
                    if (outbound_data3.isNotEmpty()) {
                        freetext.text = resources.getString(R.string.inboundwelcome_a) + " " + (outbound_data3[0]) +  resources.getString(R.string.perYear) + " (" + outbound_data2[0] + ")" + resources.getString(R.string.ob_sub)
                    }
                }else{
                    freetext.text =  resources.getString(R.string.outboundwel12)
                }


            }else{
                // Plan cards are hidden only when the per-month array exists but is empty.
                pager.visibility = View.GONE
            }
        }catch (e:Exception){
            e.localizedMessage
        }


        txtBottomLeft.alpha = 0.7f
        txtBottomLeft2.alpha = 0.7f
        txtTopLeft.alpha = 0.7f

        // A value of "70" leaves the left yearly card selected; any other value preselects the
        // right card and switches the texts to its plan.
        if (Constant.mShowPercentage.equals("70", true)) {
            current_outbound_position = 1
        }else{
            current_outbound_position = 0
            rel_right.background = (resources.getDrawable(R.drawable.bg_right_select))
            rel_left.background= (resources.getDrawable(R.drawable.bg_left_unselect))
            if(Constant.is_free_subscribe.equals("0",true))
            {
                txtSubscriptionDetails.visibility = View.VISIBLE
                txtSevenDayFree.text = resources.getString(R.string.sevenDayFree) + " · " + resources.getString(R.string.cancel_sub)
                // This check throws if no products were loaded, since onCreate has no catch around
                // it.
                if(outbound_data3.isNotEmpty())
                {txtSubscriptionDetails.text = resources.getString(R.string.sub_details) + " " + outbound_data3[1] + "/mo " + resources.getString(R.string.sub_details_two) + " " + resources.getString(R.string.sub_details_three)
                }
            } else{
                txtSevenDayFree.text = resources.getString(R.string.cancel_sub)
                txtSubscriptionDetails.visibility = View.VISIBLE
                if(outbound_data3.isNotEmpty())
                {txtSubscriptionDetails.text = resources.getString(R.string.sub_details_one) + " " + outbound_data3[1] + "/mo " + resources.getString(R.string.sub_details_two) + " " + resources.getString(R.string.sub_details_three)
                }
            }

            if (Constant.is_free_subscribe.equals("1", true)) {
                if (outbound_data3.isNotEmpty()) {
                    freetext.text = resources.getString(R.string.inboundwelcome_a) + " " + (outbound_data3[1]) + resources.getString(R.string.perMonth) + resources.getString(R.string.ob_sub)
                }
            }else{
                freetext.text =  resources.getString(R.string.outboundwel12)
            }
        }


        // Left card selects the yearly plan: position 1, with the left texts at full 0.7 alpha and
        // the right ones dimmed to 0.5.
        rel_left.setOnClickListener {


            val animation = AnimationUtils.loadAnimation(this, R.anim.bounce_effect)

            rel_left.startAnimation(animation)
            rel_left.background= (resources.getDrawable(R.drawable.bg_left_select))
            rel_right.background =  (resources.getDrawable(R.drawable.bg_right_unselect))
            current_outbound_position = 1


            txtBottomRight.alpha = 0.5f
            txtBottomLeft.alpha = 0.7f
            txtBottomLeft2.alpha = 0.7f
            txtTopRight.alpha = 0.5f
            txtTopLeft.alpha = 0.7f

            if(Constant.is_free_subscribe.equals("0",true)) {
                txtSubscriptionDetails.visibility = View.VISIBLE
                txtSevenDayFree.text = resources.getString(R.string.sevenDayFree) + " · " + resources.getString(R.string.cancel_sub)
                if(outbound_data3.isNotEmpty())
                {
                    txtSubscriptionDetails.text = resources.getString(R.string.sub_details) + " " + outbound_data3[0] + "/yr " + resources.getString(R.string.sub_details_two) + " " + resources.getString(R.string.sub_details_three)
                }
            } else{
                txtSevenDayFree.text = resources.getString(R.string.cancel_sub)
                txtSubscriptionDetails.visibility = View.VISIBLE
                if(outbound_data3.isNotEmpty())
                {
                    txtSubscriptionDetails.text =  resources.getString(R.string.sub_details_one)+" "+outbound_data3[0]+"/yr "+ resources.getString(R.string.sub_details_two) +" "+ resources.getString(R.string.sub_details_three)
                }
            }

            if (Constant.is_free_subscribe.equals("1", true)) {
                try {
                    if (outbound_data3.isNotEmpty()) {
                        freetext.text = resources.getString(R.string.inboundwelcome_a) + " " + (outbound_data3[0]) +  resources.getString(R.string.perYear) + " (" + outbound_data2[0] + ")" + resources.getString(R.string.ob_sub)
                    }
                } catch (e1: Exception) {
                    e1.printStackTrace()
                }
            }else{
                freetext.text = resources.getString(R.string.outboundwel12)
            }
        }

        // Right card selects position 0, the reverse of the left card's alpha and background
        // settings.
        rel_right.setOnClickListener {

            val animation = AnimationUtils.loadAnimation(this, R.anim.bounce_effect)

            rel_right.startAnimation(animation)
            rel_right.background =  (resources.getDrawable(R.drawable.bg_right_select))
            rel_left.background =  (resources.getDrawable(R.drawable.bg_left_unselect))
            current_outbound_position = 0

            txtBottomRight.alpha = 0.7f
            txtBottomLeft.alpha = 0.5f
            txtBottomLeft2.alpha = 0.5f
            txtTopLeft.alpha = 0.5f
            txtTopRight.alpha = 0.7f

            if(Constant.is_free_subscribe.equals("0",true)) {
                txtSubscriptionDetails.visibility = View.VISIBLE
                txtSevenDayFree.text =  resources.getString(R.string.sevenDayFree)+ " · "+ resources.getString(R.string.cancel_sub)

                // Index 1 may be missing or the array unset, so the catch keeps the previous
                // details text.
                try {
                    txtSubscriptionDetails.text = resources.getString(R.string.sub_details) + " " + outbound_data3[1] + "/mo " + resources.getString(R.string.sub_details_two) + " " + resources.getString(R.string.sub_details_three)
                } catch (e1: Exception) {
                    e1.printStackTrace()
                }
            } else{
                txtSevenDayFree.text =  resources.getString(R.string.cancel_sub)
                txtSubscriptionDetails.visibility = View.VISIBLE
                try {txtSubscriptionDetails.text =  resources.getString(R.string.sub_details_one)+" "+outbound_data3[1]+"/mo "+ resources.getString(R.string.sub_details_two) +" "+ resources.getString(R.string.sub_details_three)
                } catch (e1: Exception) {
                    e1.printStackTrace()
                }
            }

            if (Constant.is_free_subscribe.equals("1", true)) {


                try {
                   freetext.text =  resources.getString(R.string.inboundwelcome_a) + " " + (outbound_data3[1]) + resources.getString(R.string.perMonth) + resources.getString(R.string.ob_sub)
                } catch (e1: Exception) {
                    e1.printStackTrace()
                }
            }else{
                freetext.text = resources.getString(R.string.outboundwel12)
            }
        }
        // On tablets text sizes come from scaled dimensions; setTextSize takes the pixel value as
        // sp, so sizes are scaled again by the font scale.
        if (isTablet()) {
        txtSendManyFax.setTextSize(resources.getDimension(R.dimen._8ssp));
        freetext.setTextSize(resources.getDimension(R.dimen._5ssp));
        txtTopLeft.setTextSize(resources.getDimension(R.dimen._6ssp));
        txtTopRight.setTextSize(resources.getDimension(R.dimen._6ssp));
        txtBottomRight.setTextSize(resources.getDimension(R.dimen._4ssp));
        txtBottomLeft.setTextSize(resources.getDimension(R.dimen._4ssp));
        txtBottomLeft2.setTextSize(resources.getDimension(R.dimen._4ssp));
        txtSevenDayFree.setTextSize(resources.getDimension(R.dimen._6ssp));
        txtSubscriptionDetails.setTextSize(resources.getDimension(R.dimen._4ssp));
        txtBestValue.setTextSize(resources.getDimension(R.dimen._3ssp));
        btn_select.setTextSize(resources.getDimension(R.dimen._4ssp));

            val params =
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            // The arrow is forced to a square of the same dimension for width and height.
            params.height = resources.getDimension(R.dimen._8sdp).toInt()
            params.width = resources.getDimension(R.dimen._8sdp).toInt()
            ivRightArrow.layoutParams = params}

        // The flag is cleared before the request so the review prompt shows only once per setting.
        if (Constant.showReviewPopUp == 1) {
            Constant.showReviewPopUp = 0
            Log.e("RequestReview", "showReviewPopUp")
            Utils.RequestReview(this@OutBoundWelcome)
        }
    }


    companion object{
        /**
         * Clears login state in memory and in default preferences; act must not be null or this
         * throws.
         */
        fun  StoreEmail(act: Context?) {
            /* Clear the login state in memory and in preferences */
            Constant.LoginEmail = ""
            Constant.UserEmailAddress = ""
            Home.IsLoggedin = false
            val sp =
                PreferenceManager.getDefaultSharedPreferences(act!!)
            val e = sp.edit()
            e.putString(
                "Fax_Email",
                Constant.UserEmailAddress
            )
            // Writes the same key and value again, so the stored result is unchanged.
            e.putString(
                "Fax_Email",
                Constant.UserEmailAddress
            )
            e.putString("LoginEmail", Constant.LoginEmail)
            // GUID is written as it is, unlike the emails, so it survives logout.
            e.putString("guid", Constant.GUID)
            e.putBoolean("faxisloggedin", false)
            // apply writes asynchronously; the memory values above are already cleared when this
            // returns.
            e.apply()
        }
    }

}
