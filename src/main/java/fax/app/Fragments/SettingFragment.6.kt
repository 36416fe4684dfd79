package fax.app.Fragments

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import fax.app.Constant
import fax.app.ContactUsCommon
import fax.app.Inbound_new
import fax.app.R
import fax.app.common.APITaskListener
import fax.app.function.CheckInternetConnection
import java.text.DecimalFormat

public class SettingFragment : Fragment(), AdapterView.OnItemClickListener, APITaskListener {
    private var ctx: Context? = null
    private var conec: CheckInternetConnection? = null
    private var subscriptionDialog: Dialog? = null

    // from: 0 = renew on Play, 1 = show options, 2 = fix payment method, 3 = continue to inbound number
    fun cancelSubscription(from: Int, activestr: String) {

        // Falls back to the host activity when ctx is unset; throws if neither is available.
        val context = (ctx ?: activity)!!
        subscriptionDialog = Dialog(context, R.style.Theme_Dialog)

        subscriptionDialog!!.setContentView(R.layout.subscription_dialog_layout)
        // Not cancelable, so the dialog closes only through the close icon or one of the actions.
        subscriptionDialog!!.setCancelable(false)
        subscriptionDialog!!.getWindow()!!.setBackgroundDrawableResource(R.color.transparent)

        val txtCost = subscriptionDialog!!.findViewById(R.id.txtCost) as TextView
        val txtSubscriptionPlan = subscriptionDialog!!.findViewById(R.id.txtSubscriptionPlan) as TextView
        val txtSubDetail = subscriptionDialog!!.findViewById(R.id.txtSubDetail) as TextView
        val txtActive = subscriptionDialog!!.findViewById(R.id.txtActive) as TextView
        val txtFaxNumber = subscriptionDialog!!.findViewById(R.id.txtFaxNumber) as TextView

        val linearOptions = subscriptionDialog!!.findViewById(R.id.linearOptions) as LinearLayout
        val rel = subscriptionDialog!!.findViewById(R.id.relativeLayout) as RelativeLayout
        val txtOptions = subscriptionDialog!!.findViewById(R.id.txtOptions) as TextView

        val txtPaymentDetails = subscriptionDialog!!.findViewById(R.id.txtPaymentDetails) as TextView
        val txtUnsubscribe = subscriptionDialog!!.findViewById(R.id.txtUnsubscribe) as TextView
        val imgCancelDialog = subscriptionDialog!!.findViewById(R.id.imgCancelDialog) as ImageView
        val imgSubscription = subscriptionDialog!!.findViewById(R.id.img_subscription) as ImageView

        imgSubscription.setImageResource(R.mipmap.outbound_infinity)


        txtFaxNumber.setText(" ")

        txtSubDetail.setText(context.resources.getString(R.string.ifax_unlimited))
        txtActive.setText(activestr)

        val df2 = DecimalFormat("0.00")
        df2.setMaximumFractionDigits(2)
        // If Constant.duration is none of 1, 3, 6 or 12, the plan and cost fields keep their
        // layout text.
        if (Constant.duration.equals("1", ignoreCase = true)) {
            txtSubscriptionPlan.setText(resources.getString(R.string.monthly1))
            txtCost.setText(resources.getString(R.string.dollar) + Constant.price + context.resources.getString(R.string.perMonth))

        } else if (Constant.duration.equals("3", ignoreCase = true)) {
            txtSubscriptionPlan.setText(resources.getString(R.string.quaterly1))
            // Quarterly price is shown per month: for a price of 29.97 it shows 9.99, with
            // DecimalFormat("0.00") always keeping two decimals.
            txtCost.setText(resources.getString(R.string.dollar) + df2.format(Constant.price!!.toFloat() / 3) + context.resources.getString(R.string.perMonth))

        } else if (Constant.duration.equals("6", ignoreCase = true)) {
            txtSubscriptionPlan.setText(resources.getString(R.string.half_yearly1))
            // Half-yearly price is shown per month: for a price of 59.94 it shows 9.99. A null or
            // non-numeric Constant.price throws here.
            txtCost.setText(resources.getString(R.string.dollar) + df2.format(Constant.price!!.toFloat() / 6) + context.resources.getString(R.string.perMonth))


        } else if (Constant.duration.equals("12", ignoreCase = true)) {
            txtSubscriptionPlan.setText(resources.getString(R.string.yearly1))
            // Yearly and monthly plans show the stored price unchanged, with the per-year or
            // per-month suffix matching the plan.
            txtCost.setText(resources.getString(R.string.dollar) + Constant.price + context.resources.getString(R.string.perYear))
        }
        // Cases 0 and 2 share the red "fix" label; only their click targets differ. Any other
        // value of from leaves the label and its click with no effect.
        when (from) {
            1 -> txtOptions.setText(resources.getString(R.string.options))
            2 -> {
                txtOptions.setTextColor(requireContext().resources.getColor(R.color.red))
                txtOptions.setText(resources.getString(R.string.fix))
            }
            0 -> {
                txtOptions.setTextColor(requireContext().resources.getColor(R.color.red))
                txtOptions.setText(resources.getString(R.string.fix))
            }
            3 -> txtOptions.setText(resources.getString(R.string.continue1))
        }
        // Tapping the background only hides an open options panel; it never closes the dialog.
        rel.setOnClickListener(View.OnClickListener {
            if (linearOptions.getVisibility() == View.VISIBLE) {
                linearOptions.setVisibility(View.INVISIBLE)
            }
        })
        txtOptions.setOnClickListener(View.OnClickListener {


            // Only case 1 keeps the dialog open and toggles the options panel; every other case
            // dismisses first and then leaves the screen.
            when (from) {
                1 ->


                    if (linearOptions.getVisibility() == View.VISIBLE) {
                        linearOptions.setVisibility(View.INVISIBLE)
                    } else {
                        linearOptions.setVisibility(View.VISIBLE)
                    }
                0 -> {
                    subscriptionDialog!!.dismiss()
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions")))
                }
                2 -> {
                    subscriptionDialog!!.dismiss()
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://pay.google.com/payments/home#paymentMethods")))
                }
                3 -> {
                    subscriptionDialog!!.dismiss()

                    // A failed transaction, such as one after the activity has gone, is only
                    // logged so the tap cannot crash the app.
                    try {
                        // Set before the transaction so the inbound screen can tell it was opened
                        // from this dialog.
                        Constant.from_incomingnumber = true
                        val fragmentManager = requireActivity().supportFragmentManager
                        val fragmentTransaction = fragmentManager.beginTransaction()
                        val inbound = Inbound_new.newInstance()!!
                        // Added to the back stack so Back returns to this fragment instead of
                        // closing the activity.
                        fragmentTransaction.replace(R.id.main_container, inbound).addToBackStack(null).commit()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }


                }
            }


        })

        txtPaymentDetails.setOnClickListener(View.OnClickListener {

            // Checked again at tap time, since the connection may have dropped after the dialog
            // opened.
            if (conec!!.CheckInternet()) {
                subscriptionDialog!!.dismiss()
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://pay.google.com/payments/home#paymentMethods")))
            } else {
                Toast.makeText(ctx!!, resources.getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
            }

        })
        txtUnsubscribe.setOnClickListener(View.OnClickListener {

            subscriptionDialog!!.dismiss()
            Cancel_subscription_new()


        })
        imgCancelDialog.setOnClickListener(View.OnClickListener {
            if (linearOptions.getVisibility() == View.VISIBLE) {
                linearOptions.setVisibility(View.INVISIBLE)
            }
            subscriptionDialog!!.dismiss()
        })


        // The dialog is built in every case but shown only when online; conec must be set before
        // this runs.
        if (conec!!.CheckInternet()) {
            subscriptionDialog!!.show()
        } else {
            Toast.makeText(ctx!!, resources.getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Asks for confirmation; the positive action opens the contact screen for result with request
     * code 109 rather than cancelling directly.
     */
    private fun Cancel_subscription_new() {
        var dialog =
            ctx?.let {
                AlertDialog.Builder(it)
                    .setTitle(resources.getString(R.string.sure_message))
                    .setMessage(resources.getString(R.string.ob_unsubscribe_message))
                    .setNegativeButton(resources.getString(R.string.Close)) { dialog, id ->
                        dialog.dismiss()
                    }
                    .setPositiveButton(resources.getString(R.string.RequestCancellation)) { dialog, id ->
                        startActivityForResult(Intent(activity, ContactUsCommon::class.java), 109)

                    }
            }

        // Throws if ctx is null, because the builder is created only when ctx is set.
        var alertDialog: AlertDialog = dialog!!.create()
        alertDialog.show()
        // The button exists only after show(), so it is styled after the dialog is displayed.
        val yesbutton: Button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
        yesbutton.setTextColor(resources.getColor(R.color.pure_red))
    }
}
