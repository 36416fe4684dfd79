package fax.app

import android.accounts.AccountManager
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import fax.app.Classes.Country
import fax.app.Utils.NumberPickerView
import java.util.Collections

class Inbound_new : Fragment(), View.OnClickListener,
    NumberPickerView.OnScrollListener, NumberPickerView.OnValueChangeListener {
    private var pager: LinearLayout? = null
    private var ctx: Context? = null
    private var current_position = 0
    private var state_id: String = ""
    private var country_id: String = ""
    lateinit var view1: View

    private var country_class: Country? = null
    private var Price = 0f
    private var is_number_select = false
    private var mPaymentProcess: Dialog? = null
    private var llSentLine1: LinearLayout? = null
    private var llSentLine2: LinearLayout? = null
    private var llSentLine3: LinearLayout? = null
    private var ll_sekectnumber_usa_text: TextView? = null
    private var ll_selectnumber_usa: LinearLayout? = null
    private var ribbon: ImageView? = null
    private var txtSubscriptionDetails: TextView? = null

    fun getaccount(period: Int, new_paypal_price: Float, productValue: String?) {
        // Both branches build two intents: one for the payment screen and one for GetUniquenum
        // with the same number choice. Only one is started, depending on Constant.payment_made.
        if (Constant.inbound_stripe.equals("1", ignoreCase = true)) {
            val intent = Intent()
            intent.setClassName("fax.app", "fax.app.Inbound_Stripe_Subscription")
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            val bundle = Bundle()
            bundle.putString("new_paypal_price", new_paypal_price.toString())
            bundle.putString("duration", period.toString())
            bundle.putString("state_id", this.state_id)
            bundle.putString("country_id", this.country_id)
            bundle.putString("ProductValue", productValue)

            // When is_number_select is true, all three area-code pickers must already be set;
            // otherwise the !! throws. The fax number is their three current values joined with no
            // separator.
            if (is_number_select) {
                val pk1: String? = pk_areacode1!!.contentByCurrValue
                val pk2: String? = pk_areacode2!!.contentByCurrValue
                val pk3: String? = pk_areacode3!!.contentByCurrValue
                bundle.putString("faxnumber", pk1+pk2+pk3)
                bundle.putString("ischoice", "1")
            } else {
                bundle.putString("ischoice", "0")
            }

            // free_trial goes only to the Stripe screen; the InboundAlertPayment bundle has no
            // such key.
            bundle.putInt("free_trial", is_free_subscribed)
            intent.putExtras(bundle)

            // Get UNIQUE NUMBER
            val bundleUnique = Bundle()

            if (is_number_select) {
                val pk1: String? = pk_areacode1!!.contentByCurrValue
                val pk2: String? = pk_areacode2!!.contentByCurrValue
                val pk3: String? = pk_areacode3!!.contentByCurrValue

                bundleUnique.putString("faxnumber", pk1+pk2+pk3)
                bundleUnique.putString("ischoice", "1")
            } else {
                bundleUnique.putString("ischoice", "0")
            }

            bundleUnique.putString("country_id", this.country_id)
            bundleUnique.putString("state_id", this.state_id)
            bundleUnique.putString("whichclass", "inboundpayment")
            // Only the first ib_id is forwarded. When the list is empty, the key is left out
            // rather than sent empty.
            if (Constant.ib_id.size > 0) {
                bundleUnique.putString("ib_id", Constant.ib_id.get(0))
            }
            val unique = Intent()
            unique.setClassName("fax.app", "fax.app.GetUniquenum")
            unique.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            unique.putExtras(bundleUnique)

            // A new subscription is started only when the price exceeds the highest payment made so far
            if (Constant.payment_made.size > 0) {
                // Sorting is in place on the shared Constant.payment_made list, so every later
                // reader sees it in ascending order; after sorting, the last element is the
                // highest payment. The !! at 98 throws if that element is null.
                Collections.sort(Constant.payment_made)
                // This compares the Price field, not the new_paypal_price argument. For example,
                // with payments [4.99, 9.99] and Price 12.0, 12.0 > 9.99 opens the subscription
                // screen; Price 9.99 is not greater and opens GetUniquenum.
                val a = Price.toDouble()
                val b =
                    Constant.payment_made.get((Constant.payment_made.size - 1))!!.toDouble()
                if (a > b) startActivity(intent) else startActivity(unique)
            } else startActivity(intent)
            // The progress dialog is dismissed only in the Stripe branch, after the next screen
            // has been started.
            if (mPaymentProcess != null) {
                if (mPaymentProcess!!.isShowing) mPaymentProcess!!.dismiss()
            }
        } else {
            Constant.fromInboundWelcome = false
            val intent = Intent()
            intent.setClassName("fax.app", "fax.app.InboundAlertPayment")
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            val bundle = Bundle()
            bundle.putString("Classname", "IncomSub")
            bundle.putString("duration", period.toString())
            bundle.putString("state_id", this.state_id)
            bundle.putString("ProductValue", productValue)
            bundle.putString("new_paypal_price", new_paypal_price.toString())
            bundle.putString("country_id", this.country_id)

            if (is_number_select) {
                val pk1: String? = pk_areacode1!!.contentByCurrValue
                val pk2: String? = pk_areacode2!!.contentByCurrValue
                val pk3: String? = pk_areacode3!!.contentByCurrValue
                bundle.putString("faxnumber", pk1+pk2+pk3)
                bundle.putString("ischoice", "1")
            } else {
                bundle.putString("ischoice", "0")
            }
            intent.putExtras(bundle)

            // Get UNIQUE NUMBER
            val bundleUnique = Bundle()

            if (is_number_select) {
                val pk1: String? = pk_areacode1!!.contentByCurrValue
                val pk2: String? = pk_areacode2!!.contentByCurrValue
                val pk3: String? = pk_areacode3!!.contentByCurrValue
                bundleUnique.putString("faxnumber", pk1+pk2+pk3)
                bundleUnique.putString("ischoice", "1")
            } else {
                bundleUnique.putString("ischoice", "0")
            }

            bundleUnique.putString("country_id", this.country_id)
            bundleUnique.putString("state_id", this.state_id)
            bundleUnique.putString("whichclass", "inboundpayment")
            if (Constant.ib_id.size > 0) {
                bundleUnique.putString("ib_id", Constant.ib_id.get(0))
            }
            val unique = Intent()
            unique.setClassName("fax.app", "fax.app.GetUniquenum")
            unique.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            unique.putExtras(bundleUnique)
            // Unlike the Stripe branch, there is no price comparison here: any earlier payment
            // sends the user to GetUniquenum. The sort only reorders the shared list.
            if (Constant.payment_made.size > 0) {
                Collections.sort(Constant.payment_made)
                startActivity(unique)
            } else startActivity(intent)
        }
    }

    /**
     * Returns a size value chosen from the density bucket name. Tablets use only mdpi (20) or 43.
     * Any bucket not listed below, including ldpi, hdpi and mdpi on phones, falls through to 20.
     */
    fun getDentacy(): Int {
        if (isTablet) {
            return if (densityName.equals("mdpi", ignoreCase = true)) 20 else 43
        } else {
            var dentacy = 0
            try {
                val metrics = DisplayMetrics()
                val display = requireActivity().getSystemService(Context.WINDOW_SERVICE) as WindowManager

                display.defaultDisplay.getMetrics(metrics)

                val logicalDensity = metrics.density
                // Converts the density scale to dpi, e.g. 2.625 × 160 = 420. This value is used
                // only by the "unknown" bucket; if reading it fails, it stays 0 and that bucket
                // returns 0.
                dentacy = (logicalDensity * 160f).toInt()
            } catch (ignored: Exception) {
                ignored.printStackTrace()
                dentacy = 0
            }
            when {
                densityName.equals("xhdpi", ignoreCase = true) -> {
                    return 20
                }
                densityName.equals("xxxhdpi", ignoreCase = true) -> {
                    return 25
                }
                densityName.equals("xxhdpi", ignoreCase = true) -> {
                    return try {
                        val metrics = DisplayMetrics()
                        requireActivity().windowManager.defaultDisplay.getMetrics(metrics)
                        // Splits xxhdpi phones by physical height: more than 1900 px gives 30,
                        // otherwise 28. If the metrics cannot be read, 37 is returned.
                        if (metrics.heightPixels > 1900) 30 else 28
                    } catch (ignored: Exception) {
                        37
                    }
                }
                densityName.equals("unknown", ignoreCase = true) -> {
                    // Only the exact dpi values 320, 420 and 560 are mapped; any other dpi,
                    // including 0, returns 0.
                    return when (dentacy) {
                        320 -> 25
                        420 -> 33
                        560 -> 40
                        else -> 0
                    }
                }
            }
        }
        return 20
    }

    private var is_free_subscribed = 0
    private var pk_areacode1: NumberPickerView? = null
    private var pk_areacode2: NumberPickerView? = null
    private var pk_areacode3: NumberPickerView? = null

    /**
     * Styles the two-card plan picker. It does nothing until the fragment is attached and the
     * country has at least one area code with prices. Index 0 of each outbound_data array is the
     * left, yearly card; index 1 is the right, monthly card.
     */
    fun update_list_new() {
        if (isAdded) {
            pager!!.visibility = View.VISIBLE
            if (country_class?.areaCodes != null && country_class!!.areaCodes.size > 0) {
                if (country_class!!.areaCodes[0].product_price.size > 0) {
                    txtTopLeft.setText(outbound_data1[0])
                    txtTopRight.setText(outbound_data1[1])
                    txtBottomLeft.setText(outbound_data2[0])
                    txtBottomRight.setText(outbound_data2[1])
                    txtBilledAnnualy.setText("${outbound_data3[0]} ${resources.getString(R.string.billed_yearly)}")
                    txtBilledMonthly.setText("${outbound_data3[1]} ${resources.getString(R.string.billed_monthly)}")
                    // A value of 0 shows the seven-day free-trial line. Any other value hides it
                    // and gives the two remaining cards equal width.
                    if (is_free_subscribed == 0) {
                        llSentLine1!!.visibility = View.VISIBLE
                        ll_sekectnumber_usa_text!!.visibility = View.VISIBLE
                        ll_sekectnumber_usa_text!!.text =
                            resources.getString(R.string.sevenDayFreeInbound)
                    } else {
                        llSentLine1!!.visibility = View.GONE

                        // A width of 0 with weight 1 on each of two children, against a weightSum
                        // of 2, splits the row in half. The end and start margins together leave
                        // 20sdp between the cards.
                        ll_selectnumber_usa!!.weightSum = 2f
                        val params =
                            LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.MATCH_PARENT
                            )
                        params.width = 0
                        params.height = resources.getDimension(R.dimen._70sdp).toInt()
                        params.weight = 1.0f
                        params.marginEnd = resources.getDimension(R.dimen._10sdp).toInt()

                        llSentLine2!!.layoutParams = params
                        val params1 =
                            LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.MATCH_PARENT
                            )
                        params1.width = 0
                        params1.height = resources.getDimension(R.dimen._70sdp).toInt()
                        params1.weight = 1.0f
                        params1.marginStart = resources.getDimension(R.dimen._10sdp).toInt()

                        llSentLine3!!.layoutParams = params1
                        ll_sekectnumber_usa_text!!.visibility = View.GONE
                        ll_sekectnumber_usa_text!!.text = ""
                        txtSubscriptionDetails!!.visibility = View.GONE
                    }
                    // Both branches make txtSubscriptionDetails visible, so it ends up shown
                    // whatever is_free_subscribed is. Only the leading string depends on
                    // ib_subscription; the price quoted is always the yearly one.
                    if (Constant.ib_subscription == 0) {
                        txtSubscriptionDetails!!.visibility = View.VISIBLE
                        txtSubscriptionDetails!!.text = "${resources.getString(
                            R.string.sub_details
                        )} ${outbound_data3[0]}/yr ${resources.getString(
                            R.string.sub_details_two
                        )} ${resources.getString(
                            R.string.sub_details_three
                        )}"
                    } else {
                        txtSubscriptionDetails!!.visibility = View.VISIBLE
                        txtSubscriptionDetails!!.text = "${resources.getString(
                            R.string.sub_details_one
                        )} ${outbound_data3[0]}/yr ${resources.getString(
                            R.string.sub_details_two
                        )} ${resources.getString(
                            R.string.sub_details_three
                        )}"
                    }
                    // 0 highlights the left card and 1 the right. Any other position leaves the
                    // previous styling in place.
                    when (current_position) {
                        0-> {
                            ribbon!!.setImageDrawable(resources.getDrawable(R.mipmap.ribbon_grey_new))
                            rel_left.background = resources.getDrawable(R.drawable.bg_left_select_number)
                            rel_right.background = resources.getDrawable(R.drawable.bg_right_unselect_number)
                            txtTopLeft.alpha = 0.9f
                            txtBottomLeft.alpha = 0.7f
                            txtBilledAnnualy.alpha = 0.7f
                            txtTopRight.alpha = 0.5f
                            txtBottomRight.alpha = 0.5f
                            txtBilledMonthly.alpha = 0.5f
                        }
                        1-> {
                            ribbon!!.setImageDrawable(resources.getDrawable(R.mipmap.ribbon_grey_new))
                            rel_right.background = resources.getDrawable(R.drawable.bg_right_select)
                            rel_left.background = resources.getDrawable(R.drawable.bg_left_unselect)
                            txtBottomRight.alpha = 0.7f
                            txtTopRight.alpha = 0.9f
                            txtBilledMonthly.alpha = 0.7f
                            txtBottomLeft.alpha = 0.5f
                            txtTopLeft.alpha = 0.5f
                            txtBilledAnnualy.alpha = 0.5f
                        }
                    }
                }
            }
        }
    }

    /**
     * Cards are found by Int tags 0 to 3, and the ribbon by the String tag "ribbon".
     * findViewWithTag matches with equals, so the tags must be set with those exact types. When
     * the needed cards are not inflated yet, nothing is changed.
     */
    fun update_list() {
        if (isAdded) {
            if (country_class?.areaCodes != null && country_class!!.areaCodes.size > 0) {
                if (country_class!!.areaCodes[0].product_price.size > 0) {
                    val view_Left = pager!!.findViewWithTag<View>(0)
                    val view_Rigth = pager!!.findViewWithTag<View>(1)
                    val view_third = pager!!.findViewWithTag<View>(2)
                    val view_fourth = pager!!.findViewWithTag<View>(3)
                    val ribbon = pager!!.findViewWithTag<ImageView>("ribbon")
                    // Variant "C" has four cards, and only position 0 gets the blue ribbon. Every
                    // other variant uses two cards with the grey ribbon.
                    if (Constant.ob_varient.equals("C", ignoreCase = true)) {
                        if (view_Left != null && view_Rigth != null && view_third != null && view_fourth != null) {
                            when (current_position) {
                                0-> {
                                    ribbon.setImageDrawable(resources.getDrawable(R.mipmap.ribbon_blue))
                                    view_Left.background = resources.getDrawable(R.drawable.border_blue)
                                    view_Rigth.background = resources.getDrawable(R.drawable.border_grey)
                                    view_third.background = resources.getDrawable(R.drawable.border_grey)
                                    view_fourth.background = resources.getDrawable(R.drawable.border_grey)
                                }
                                1-> {
                                    ribbon.setImageDrawable(resources.getDrawable(R.mipmap.ribbon_grey))
                                    view_Left.background = resources.getDrawable(R.drawable.border_grey)
                                    view_Rigth.background = resources.getDrawable(R.drawable.border_blue)
                                    view_third.background = resources.getDrawable(R.drawable.border_grey)
                                    view_fourth.background = resources.getDrawable(R.drawable.border_grey)
                                }
                                2-> {
                                    ribbon.setImageDrawable(resources.getDrawable(R.mipmap.ribbon_grey))
                                    view_Left.background = resources.getDrawable(R.drawable.border_grey)
                                    view_Rigth.background = resources.getDrawable(R.drawable.border_grey)
                                    view_third.background = resources.getDrawable(R.drawable.border_blue)
                                    view_fourth.background = resources.getDrawable(R.drawable.border_grey)
                                }
                                3-> {
                                    ribbon.setImageDrawable(resources.getDrawable(R.mipmap.ribbon_grey))
                                    view_Left.background = resources.getDrawable(R.drawable.border_grey)
                                    view_Rigth.background = resources.getDrawable(R.drawable.border_grey)
                                    view_third.background = resources.getDrawable(R.drawable.border_grey)
                                    view_fourth.background = resources.getDrawable(R.drawable.border_blue)
                                }
                            }
                        }
                    } else {
                        // In the two-card layout, only the selected card's top text is fully
                        // opaque. Both bottom texts stay at 0.5 whichever card is selected.
                        if (view_Left != null && view_Rigth != null) {
                            val txtLeftTop = view_Left.findViewById<TextView>(R.id.top)
                            val txtRigthTop = view_Rigth.findViewById<TextView>(R.id.top)
                            val txtLeftBottom = view_Left.findViewById<TextView>(R.id.bottom)
                            val txtRigthBottom = view_Rigth.findViewById<TextView>(R.id.bottom)
                            when (current_position) {
                                0-> {
                                    ribbon.setImageDrawable(resources.getDrawable(R.mipmap.ribbon_grey_new))
                                    view_Left.background =
                                        resources.getDrawable(R.drawable.border_left_black_number)
                                    view_Rigth.background =
                                        resources.getDrawable(R.drawable.border_right_grey_number)
                                    txtRigthBottom.alpha = 0.5f
                                    txtLeftBottom.alpha = 0.5f
                                    txtRigthTop.alpha = 0.5f
                                    txtLeftTop.alpha = 1.0f
                                }
                                1-> {
                                    ribbon.setImageDrawable(resources.getDrawable(R.mipmap.ribbon_grey_new))
                                    view_Left.background =
                                        resources.getDrawable(R.drawable.border_left_grey_number)
                                    view_Rigth.background =
                                        resources.getDrawable(R.drawable.border_right_black_number)
                                    txtLeftTop.alpha = 0.5f
                                    txtRigthTop.alpha = 1.0f
                                    txtLeftBottom.alpha = 0.5f
                                    txtRigthBottom.alpha = 0.5f
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The dialog shows the message with a single "ok" button. When cancel is true, pressing "ok"
     * also starts adding a Google account.
     */
    private fun alert(
        context: Context,
        message: String,
        cancel: Boolean
    ) {
        val alertDialog = AlertDialog.Builder(context, R.style.AlertDialogTheme)
            .setMessage(message)
            .setPositiveButton(
                "ok"
            ) { di, i ->
                di.dismiss()
                if (cancel) {
                    // Passing the activity lets the system show its own add-account screen. The
                    // result and all callbacks are ignored, so nothing here learns whether an
                    // account was added.
                    val am = AccountManager.get(ctx)
                    am.addAccount(
                        "com.google",
                        null,
                        null,
                        null,
                        activity,
                        null,
                        null
                    )
                }
            }
        alertDialog.show()
    }
}
