package fax.app.Fragments

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.util.DisplayMetrics
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import fax.app.ApplicationController
import fax.app.Constant
import fax.app.Constant.is_free_subscribe
import fax.app.Outbound_Stripe_Subscription
import fax.app.R
import fax.app.Utils.Utils
import fax.app.common.APITaskListener
import java.text.DecimalFormat

class SettingFragment : Fragment(), AdapterView.OnItemClickListener, APITaskListener {
    private var ctx: Context? = null
    private var current_outbound_position = 0
    var height = 0
        private set
    private var ob_sub_dialog: Dialog? = null
    lateinit var outbound_data2: Array<String>
    lateinit var outbound_data3: Array<String>
    lateinit var txtSevenDayFree: TextView
    var width = 0
        private set
    private var mPriceLength = 0
    private val resultLauncher405: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { }

    companion object {
        private var IsLoggedin = false
    }

    /**
     * Builds and shows the outbound subscription popup with the plan prices and the purchase buttons.
     */
    private fun ob_subscription_popup() {
        ob_sub_dialog = Dialog(ctx!!, R.style.mynew_one)
        ob_sub_dialog!!.requestWindowFeature(Window.FEATURE_ACTION_BAR)
        ob_sub_dialog!!.window?.statusBarColor = Color.CYAN
        ob_sub_dialog!!.setCancelable(false)

        val inflater =
            layoutInflater
        val dialogView = inflater.inflate(R.layout.pramote_outbound_faxes_popup, null)
        val imgBanner = dialogView.findViewById<ImageView>(R.id.main_image)
        val imgRight = dialogView.findViewById<ImageView>(R.id.ivRightArrow)
        val txtDesc = dialogView.findViewById<TextView>(R.id.freetext)
        val txtBuyText = dialogView.findViewById<LinearLayout>(R.id.buy_number)
        val txtBuyNumber1 = dialogView.findViewById<TextView>(R.id.buy_number1)
        txtSevenDayFree = dialogView.findViewById(R.id.txtSevenDayFree)
        pager = dialogView.findViewById(R.id.outbound_viewpager)
        val relLeft = dialogView.findViewById<RelativeLayout>(R.id.rel_left)
        val txtTopLeft = dialogView.findViewById<TextView>(R.id.txtTopLeft)
        val txtBottomLeft = dialogView.findViewById<TextView>(R.id.txtBottomLeft)
        val txtBottomLeft2 = dialogView.findViewById<TextView>(R.id.txtBottomLeft2)
        val txtSubscriptionDetails = dialogView.findViewById<TextView>(R.id.txtSubscriptionDetails)
        val txtSendManyFax = dialogView.findViewById<TextView>(R.id.txtSendManyFax)
        val txtBestValue = dialogView.findViewById<TextView>(R.id.txtBestValue)
        val ribbon = dialogView.findViewById<ImageView>(R.id.ribbon)
        val relRight = dialogView.findViewById<RelativeLayout>(R.id.rel_right)
        val txtTopRight = dialogView.findViewById<TextView>(R.id.txtTopRight)
        val txtBottomRight = dialogView.findViewById<TextView>(R.id.txtBottomRight)
        pager.setVisibility(View.VISIBLE)

        ApplicationController.createFirebaseGenericEvents(
            Constant.ob_screen,
            "outbound",
            "SettingScreen"
        )
        ApplicationController.createFirebaseGenericEvents(
            Constant.ob_subsc_screen,
            "outbound",
            "SettingScreen"
        )
        // A value of "0" shows the buy-number label and "1" shows the continue label; this flag
        // drives every text choice below, and it is read on each use, so a change between clicks
        // is reflected in the handlers.
        if (is_free_subscribe.equals("0", ignoreCase = true)) {
            txtBuyNumber1.text = resources.getString(R.string.buy_faxnumber)
        } else {
            txtBuyNumber1.text = resources.getString(R.string.continue1)
        }
        val display = (requireActivity().getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)
        // The raw display height in pixels, not the metrics filled above, is what the scaling
        // below keys on, so the exact-match heights compare against physical pixel counts.
        height = display.height
        width = display.width
        Utils.Loge("ScreenHeight", """$height<<""")
        // Scale the banner height by a factor picked for some known screen heights.
        if (is_free_subscribe.equals("0", ignoreCase = true)) {
            // Both outer branches compute the same result, because the inner checks repeat the
            // outer one. With the flag at "0" a 1977 px screen gives 1977 * 0.36 = 711 px for the
            // banner; any unlisted height uses 0.38, so 2400 px gives 912.
            height = (height * if (height == 1977) {
                if (is_free_subscribe.equals("0", ignoreCase = true)) {
                    0.36
                } else {
                    0.4
                }
            } else if (height == 2148) {
                if (is_free_subscribe.equals("0", ignoreCase = true)) {
                    0.42
                } else {
                    0.44
                }
            } else if (height == 1794) {
                if (is_free_subscribe.equals("0", ignoreCase = true)) {
                    0.33
                } else {
                    0.37
                }
            } else {
                if (is_free_subscribe.equals("0", ignoreCase = true)) {
                    0.38
                } else {
                    0.42
                }
            }).toInt()
            // Results of 100 px or less are ignored and the banner keeps its layout height, which
            // covers a zero or tiny reported display size.
            if (height > 100) {
                imgBanner.layoutParams.height = height
            }
        } else {
            height = (height * if (height == 1977) {
                if (is_free_subscribe.equals("0", ignoreCase = true)) {
                    0.36
                } else {
                    0.4
                }
            } else if (height == 2148) {
                if (is_free_subscribe.equals("0", ignoreCase = true)) {
                    0.42
                } else {
                    0.44
                }
            } else if (height == 1794) {
                if (is_free_subscribe.equals("0", ignoreCase = true)) {
                    0.33
                } else {
                    0.37
                }
            } else {
                if (is_free_subscribe.equals("0", ignoreCase = true)) {
                    0.38
                } else {
                    0.42
                }
            }).toInt()
            if (height > 100) {
                imgBanner.layoutParams.height = height
            }
        }
        // Reads the shared preferences into the companion field, so the value is shared by every
        // instance of this fragment; sp must already be set or this line throws.
        IsLoggedin = sp!!.getBoolean("faxisloggedin", false)
        if (is_free_subscribe.equals("0", ignoreCase = true)) {
            txtSendManyFax.text = resources.getString(R.string.outboundwel1)
        } else {
            txtSendManyFax.text = resources.getString(R.string.outboundwelcome)
        }
        // When the product list is null or empty, outbound_data2 and outbound_data3 are never
        // assigned here. The size checks further down then throw an uninitialized-property error
        // unless an earlier call left values behind.
        if (Constant.outbound_products != null && Constant.outbound_products.size > 0) {
            val decimalFormat = DecimalFormat("0.00")
            decimalFormat.maximumFractionDigits = 2
            // Four products are taken as monthly, quarterly, half-yearly and yearly at indices 0
            // to 3, and the arrays list them in reverse, yearly first. A yearly price of 59.99
            // shows as 59.99 in outbound_data3 and 59.99 / 12 = 5.00 per month in outbound_data2.
            if (Constant.outbound_products.size == 4) {
                outbound_data3 = arrayOf("", "", "", "")
                outbound_data3[0] =
                    resources.getString(R.string.dollar) + decimalFormat.format(Constant.outbound_products[3].price.toFloat())
                // For the half-yearly and quarterly entries, outbound_data3 holds the per-month
                // figure rather than the full price, so it matches the matching outbound_data2
                // entry apart from the suffix.
                outbound_data3[1] =
                    resources.getString(R.string.dollar) + decimalFormat.format(Constant.outbound_products[2].price.toFloat() / 6)
                outbound_data3[2] =
                    resources.getString(R.string.dollar) + decimalFormat.format(Constant.outbound_products[1].price.toFloat() / 3)
                outbound_data3[3] =
                    resources.getString(R.string.dollar) + decimalFormat.format(Constant.outbound_products[0].price.toFloat())
                outbound_data1 = arrayOf("", "", "", "")
                outbound_data1[0] = resources.getString(R.string.yearly_unlimited1)
                outbound_data1[1] = resources.getString(R.string.half_yearly_unlimited1)
                outbound_data1[2] = resources.getString(R.string.quaterly_unlimited1)
                outbound_data1[3] = resources.getString(R.string.monthly_unlimited1)
                outbound_data2 = arrayOf("", "", "", "")
                outbound_data2[0] =
                    resources.getString(R.string.dollar) + decimalFormat.format(Constant.outbound_products[3].price.toFloat() / 12) + resources.getString(R.string.perMonth)
                outbound_data2[1] =
                    resources.getString(R.string.dollar) + decimalFormat.format(Constant.outbound_products[2].price.toFloat() / 6) + resources.getString(R.string.perMonth)
                outbound_data2[2] =
                    resources.getString(R.string.dollar) + decimalFormat.format(Constant.outbound_products[1].price.toFloat() / 3) + resources.getString(R.string.perMonth)
                outbound_data2[3] =
                    resources.getString(R.string.dollar) + decimalFormat.format(Constant.outbound_products[0].price.toFloat()) + resources.getString(R.string.perMonth);
            } else {
                // Any count other than four, including one, is read as exactly two products: index
                // 1 yearly and index 0 monthly. A single product makes index 1 out of range.
                outbound_data3 = arrayOf("", "")
                outbound_data3[0] =
                    resources.getString(R.string.dollar) + decimalFormat.format(Constant.outbound_products[1].price.toFloat())
                outbound_data3[1] =
                    resources.getString(R.string.dollar) + decimalFormat.format(Constant.outbound_products[0].price.toFloat())
                outbound_data2 = arrayOf("", "")
                outbound_data2[0] =
                    resources.getString(R.string.dollar) + decimalFormat.format(Constant.outbound_products[1].price.toFloat() / 12) + resources.getString(R.string.perMonth)
                outbound_data2[1] =
                    resources.getString(R.string.dollar) + decimalFormat.format(Constant.outbound_products[0].price.toFloat()) + resources.getString(R.string.perMonth)
                // Use the store's currency symbol when it differs from the default dollar sign.
                var tempCurrency = resources.getString(R.string.dollar)
                if (Constant.OutboundArrayList != null && Constant.OutboundArrayList.size > 0) {
                    val sup = Constant.OutboundArrayList[0].getPrice()
                    // The first character of the formatted store price is taken as the currency
                    // symbol, so a symbol longer than one character, or one placed after the
                    // number, is cut or misread. The price must not be empty here, or substring
                    // throws.
                    tempCurrency = sup.substring(0, 1)
                    mPriceLength = sup.substring(1, sup.length).length
                }
                // The store prices are used only when the symbol differs from the dollar string.
                // Prices in micros are divided by 1,000,000, and by 12,000,000 for the monthly
                // share of the yearly plan, so 47,990,000 micros shows as 47.99 and as 4.00 per
                // month. This path reads OutboundArrayList[1], which requires at least two
                // entries.
                if (!tempCurrency.equals("", ignoreCase = true) && !tempCurrency.equals(
                        resources.getString(R.string.dollar),
                        ignoreCase = true
                    ) && Constant.OutboundArrayList != null && Constant.OutboundArrayList.size > 0
                ) {
                    outbound_data3 = arrayOf("", "")
                    outbound_data3[0] =
                        tempCurrency + decimalFormat.format(Constant.OutboundArrayList[1].getPriceAmountMicros().toString().toFloat() / 1000000)
                    outbound_data3[1] = (tempCurrency + decimalFormat.format(
                        Constant.OutboundArrayList[0].getPriceAmountMicros().toString().toFloat() / 1000000
                    ))
                    outbound_data2 = arrayOf("", "")
                    outbound_data2[0] =
                        tempCurrency + decimalFormat.format(
                            Constant.OutboundArrayList[1].getPriceAmountMicros()
                                .toString().toFloat() / 12000000
                        ) + resources.getString(R.string.perMonth)
                    outbound_data2[1] =
                        tempCurrency + decimalFormat.format(Constant.OutboundArrayList[0].getPriceAmountMicros().toString().toFloat() / 1000000) + resources.getString(
                            R.string.perMonth
                        )
                }
                outbound_data1 = arrayOf("", "")
                outbound_data1[0] = resources.getString(R.string.yearly_unlimited1)
                outbound_data1[1] = resources.getString(R.string.monthly_unlimited1)
            }
        }
        // The "$99.99/yr" text below runs only when outbound_data3 was assigned but empty, which
        // the branches above never produce.
        if (outbound_data3.size > 0) {
            if (is_free_subscribe.equals("1", ignoreCase = true)) {
                txtDesc.text =
                    (resources.getString(R.string.inboundwelcome_a) + " " + outbound_data3[0] + resources.getString(
                        R.string.perYear
                    ) + " (" + outbound_data2[0] + ")" +
                            resources.getString(R.string.ob_sub))
            } else {
                txtDesc.text = resources.getString(R.string.outboundwel12)
            }
        } else {
            if (is_free_subscribe.equals("1", ignoreCase = true)) {
                txtDesc.text = (resources.getString(R.string.inboundwelcome_a) + " $99.99/yr" +
                        resources.getString(R.string.ob_sub))
            } else {
                txtDesc.text = resources.getString(R.string.outboundwel12)
            }
        }
        if (outbound_data2.size > 0) {
            txtTopLeft.text = outbound_data1[0]
            txtTopRight.text = outbound_data1[1]
            txtBottomLeft.text = outbound_data2[0]
            // In the four-product layout the two boxes show only the yearly and half-yearly
            // entries, indices 0 and 1; the quarterly and monthly entries are built but not
            // displayed.
            txtBottomLeft2.text = " (" + outbound_data3[0] + "/yr)"
            txtBottomRight.text = outbound_data2[1]

            if (is_free_subscribe.equals("0", ignoreCase = true)) {
                txtSubscriptionDetails.visibility = View.VISIBLE
                txtSevenDayFree!!.text =
                    resources.getString(R.string.sevenDayFree) + " · " + resources.getString(R.string.cancel_sub)
                txtSubscriptionDetails.text = resources.getString(R.string.sub_details) + " " +
                        outbound_data3[0] + "/yr " + resources.getString(R.string.sub_details_two) + " " + resources.getString(R.string.sub_details_three)
            } else {
                txtSevenDayFree!!.text = resources.getString(R.string.cancel_sub)
                txtSubscriptionDetails.visibility = View.VISIBLE
                try {
                    txtSubscriptionDetails.text =
                        resources.getString(R.string.sub_details_one) + " " +
                                outbound_data3[0] + "/yr " + resources.getString(R.string.sub_details_two) + " " + resources.getString(
                            R.string.sub_details_three
                        )
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
            // This repeats the description chosen at the size check above, so the yearly wording
            // is what holds on entry unless the selection block below replaces it.
            if (is_free_subscribe.equals("1", ignoreCase = true)) {
                txtDesc.text =
                    (resources.getString(R.string.inboundwelcome_a) + " " + outbound_data3[0] + resources.getString(
                        R.string.perYear
                    ) + " (" + outbound_data2[0] + ")" +
                            resources.getString(R.string.ob_sub))
            } else {
                txtDesc.text = resources.getString(R.string.outboundwel12)
            }
        } else {
            pager.visibility = View.GONE
        }
        txtTopLeft.alpha = 0.7f
        txtBottomLeft.alpha = 0.7f
        txtBottomLeft2.alpha = 0.7f
        // A value of "70" preselects the left, yearly box as position 1 and keeps the layout's
        // default backgrounds. Any other value selects the right box as position 0, and its
        // monthly texts overwrite the yearly ones set just above.
        if (Constant.mShowPercentage.equals("70", ignoreCase = true)) {
            // The position numbering is 1 for the left box and 0 for the right, the reverse of the
            // array indices each box displays.
            current_outbound_position = 1
        } else {
            current_outbound_position = 0
            val right = resources.getDrawable(R.drawable.bg_right_select)
            relRight.background = right
            val left = resources.getDrawable(R.drawable.bg_left_unselect)
            relLeft.background = left
            if (is_free_subscribe.equals("0", ignoreCase = true)) {
                txtSubscriptionDetails.visibility = View.VISIBLE
                txtSevenDayFree!!.text =
                    resources.getString(R.string.sevenDayFree) + " · " + resources.getString(R.string.cancel_sub)
                // Unlike the right-box click handler, this text has no "/mo" after the price, so
                // the first view and a later click on the right box read differently.
                txtSubscriptionDetails.text = resources.getString(R.string.sub_details) + " " +
                        outbound_data3[1] + " " + resources.getString(R.string.sub_details_two) + " " + resources.getString(
                    R.string.sub_details_three
                )
            } else {
                txtSevenDayFree!!.text = resources.getString(R.string.cancel_sub)
                txtSubscriptionDetails.visibility = View.GONE
            }

            if (is_free_subscribe.equals("1", ignoreCase = true)) {
                txtDesc.text =
                    (resources.getString(R.string.inboundwelcome_a) + " " + outbound_data3[1] + resources.getString(
                        R.string.perMonth
                    ) +
                            resources.getString(R.string.ob_sub))
            } else {
                txtDesc.text = resources.getString(R.string.outboundwel12)
            }
        }

        // Selecting a box dims the other box's texts to 0.5 alpha and sets its own to 0.7, then
        // rebuilds the detail and description texts for that plan.
        relLeft.setOnClickListener {
            relLeft.startAnimation(
                AnimationUtils.loadAnimation(
                    ctx,
                    R.anim.bounce_effect
                )
            )
            relLeft.background = resources.getDrawable(R.drawable.bg_left_select)
            relRight.background = resources.getDrawable(R.drawable.bg_right_unselect)
            current_outbound_position = 1
            txtTopRight.alpha = 0.5f
            txtTopLeft.alpha = 0.7f
            txtBottomRight.alpha = 0.5f
            txtBottomLeft2.alpha = 0.7f
            txtBottomLeft.alpha = 0.7f
            if (is_free_subscribe.equals("0", ignoreCase = true)) {
                txtSubscriptionDetails.visibility = View.VISIBLE
                txtSevenDayFree!!.text =
                    resources.getString(R.string.sevenDayFree) + " · " + resources.getString(R.string.cancel_sub)
                txtSubscriptionDetails.text = resources.getString(R.string.sub_details) + " " +
                        outbound_data3[0] + "/yr " + resources.getString(R.string.sub_details_two) + " " + resources.getString(
                    R.string.sub_details_three
                )
            } else {
                txtSevenDayFree!!.text = resources.getString(R.string.cancel_sub)
                txtSubscriptionDetails.visibility = View.VISIBLE
                // The try block catches only errors raised while building this text, such as an
                // out-of-range array index; on failure the previous text stays in place.
                try {
                    txtSubscriptionDetails.text =
                        resources.getString(R.string.sub_details_one) + " " +
                                outbound_data3[0] + "/yr " + resources.getString(R.string.sub_details_two) + " " + resources.getString(
                            R.string.sub_details_three
                        )
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
            if (is_free_subscribe.equals("1", ignoreCase = true)) {
                txtDesc.text =
                    (resources.getString(R.string.inboundwelcome_a) + " " + outbound_data3[0] + resources.getString(
                        R.string.perYear
                    ) + " (" + outbound_data2[0] + ")" +
                            resources.getString(R.string.ob_sub))
            } else {
                txtDesc.text = resources.getString(R.string.outboundwel12)
            }
        }
        relRight.setOnClickListener {
            relRight.startAnimation(
                AnimationUtils.loadAnimation(
                    ctx,
                    R.anim.bounce_effect
                )
            )
            relRight.background = resources.getDrawable(R.drawable.bg_right_select)
            relLeft.background = resources.getDrawable(R.drawable.bg_left_unselect)
            current_outbound_position = 0
            txtTopRight.alpha = 0.7f
            txtTopLeft.alpha = 0.5f
            txtBottomRight.alpha = 0.7f
            txtBottomLeft.alpha = 0.5f
            txtBottomLeft2.alpha = 0.5f
            if (is_free_subscribe.equals("0", ignoreCase = true)) {
                txtSubscriptionDetails.visibility = View.VISIBLE
                txtSevenDayFree!!.text =
                    resources.getString(R.string.sevenDayFree) + " · " + resources.getString(R.string.cancel_sub)
                txtSubscriptionDetails.text = resources.getString(R.string.sub_details) + " " +
                        outbound_data3[1] + "/mo " + resources.getString(R.string.sub_details_two) + " " + resources.getString(
                    R.string.sub_details_three
                )
            } else {
                txtSevenDayFree!!.text = resources.getString(R.string.cancel_sub)
                txtSubscriptionDetails.visibility = View.VISIBLE
                try {
                    txtSubscriptionDetails.text =
                        resources.getString(R.string.sub_details_one) + " " +
                                outbound_data3[1] + "/mo " + resources.getString(R.string.sub_details_two) + " " + resources.getString(
                            R.string.sub_details_three
                        )
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
            if (is_free_subscribe.equals("1", ignoreCase = true)) {
                txtDesc.text =
                    (resources.getString(R.string.inboundwelcome_a) + " " + outbound_data3[1] + resources.getString(
                        R.string.perMonth
                    ) +
                            resources.getString(R.string.ob_sub))
            } else {
                txtDesc.text = resources.getString(R.string.outboundwel12)
            }
        }
        imgBanner.setImageResource(R.drawable.outbound_sub)
        dialogView.findViewById<ImageView>(R.id.not_now).setOnClickListener {
            ob_sub_dialog!!.dismiss()
        }
        // Both buy views run the same flow: they log two analytics events, then either open the
        // Stripe screen or start the store purchase, depending on Constant.outbound_stripe.
        txtBuyText.setOnClickListener {
            txtBuyText.startAnimation(AnimationUtils.loadAnimation(ctx, R.anim.bounce_effect))
            ApplicationController.createFirebaseGenericEvents(
                Constant.ob_continue,
                "outbound",
                "SettingScreen"
            )
            ApplicationController.createFirebaseGenericEvents(
                Constant.ob_subsc_screen_continue,
                "outbound",
                "SettingScreen"
            )
            if (Constant.outbound_stripe.equals("1", ignoreCase = true)) {
                val intent = Intent(activity, Outbound_Stripe_Subscription::class.java)
                // The result callback is empty, so nothing in this popup refreshes after the
                // Stripe screen returns.
                resultLauncher405.launch(intent)
            } else {
                purchase_outbound_sub()
            }
        }
        // This handler animates txtBuyText rather than the view that was tapped.
        txtBuyNumber1.setOnClickListener {
            txtBuyText.startAnimation(AnimationUtils.loadAnimation(ctx, R.anim.bounce_effect))
            ApplicationController.createFirebaseGenericEvents(
                Constant.ob_continue,
                "outbound",
                "SettingScreen"
            )
            ApplicationController.createFirebaseGenericEvents(
                Constant.ob_subsc_screen_continue,
                "outbound",
                "SettingScreen"
            )
            if (Constant.outbound_stripe.equals("1", ignoreCase = true)) {
                val intent = Intent(activity, Outbound_Stripe_Subscription::class.java)
                resultLauncher405.launch(intent)
            } else {
                purchase_outbound_sub()
            }
        }
        if (isTablet()) {
            // getDimension returns pixels while the textSize setter takes scaled pixels, so these
            // sizes are scaled twice by the display density.
            txtSendManyFax.textSize = resources.getDimension(R.dimen._8ssp)
            txtDesc.textSize = resources.getDimension(R.dimen._5ssp)
            txtTopLeft.textSize = resources.getDimension(R.dimen._6ssp)
            txtTopRight.textSize = resources.getDimension(R.dimen._6ssp)
            txtBottomRight.textSize = resources.getDimension(R.dimen._4ssp)
            txtBottomLeft.textSize = resources.getDimension(R.dimen._4ssp)
            txtBottomLeft2.textSize = resources.getDimension(R.dimen._4ssp)
            txtSevenDayFree!!.textSize = resources.getDimension(R.dimen._6ssp)
            txtSubscriptionDetails!!.textSize = resources.getDimension(R.dimen._4ssp)
            txtBestValue.textSize = resources.getDimension(R.dimen._3ssp)
            txtBuyNumber1.textSize = resources.getDimension(R.dimen._4ssp)
            // These params are sized from _8sdp on both sides, which replaces the MATCH_PARENT and
            // WRAP_CONTENT values given to the constructor.
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            params.height = resources.getDimension(R.dimen._8sdp).toInt()
            params.width = resources.getDimension(R.dimen._8sdp).toInt()
            imgRight.layoutParams = params
        }
        // The window is laid out after setContentView, so the full-screen size and status bar
        // colour replace the dialog's defaults. Clearing the translucent status flag lets the
        // status bar colour set here take effect.
        ob_sub_dialog!!.setContentView(dialogView)
        val window = ob_sub_dialog!!.window!!
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.statusBarColor = resources.getColor(R.color.colorPrimaryDark)
        ob_sub_dialog!!.show()
    }

}
