/*
 * Collects card details for a fax payment, turns them into a Stripe token and hands the token and
 * a customer id back to the calling screen through setResult before finishing. onCreate reads the
 * page count and price from the intent, wires the card widget listeners and the pay button, then
 * asks the server for a stored card; onTaskComplete with task type 101 fills the widget with that
 * card, masked. The card, month and cvv flags, filled in by the widget callbacks, decide when pay
 * is enabled. The is_store_card, flag and editable fields track whether the widget still shows the
 * stored card. That choice decides whether pay tokenizes typed input or returns the stored
 * customer id.
 */
package fax.app

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager

import com.google.android.material.snackbar.Snackbar
import com.stripe.android.Stripe
import com.stripe.android.TokenCallback
import com.stripe.android.model.Token
import com.stripe.android.view.CardInputWidget

import fax.app.Utils.Utils
import fax.app.common.APITaskListener
import fax.app.common.RequestListener

import java.util.HashMap

import org.apache.commons.lang3.StringUtils
import org.json.JSONException
import org.json.JSONObject

class CreditCard_faxpayment : AppCompatActivity(), APITaskListener {

    var cardInputWidget: CardInputWidget?=null
    var iv_back: ImageView?=null
    var btn_pay: Button?=null
    /**
     * Read from the "price_outbound" extra and shown after the currency symbol; it is not used in
     * any calculation here.
     */
    var price_outbound: String?=null
    /**
     * Read from the "pages" extra and parsed with toInt in onCreate, so it must be present and
     * numeric.
     */
    var page: String?=null
    var paypal_pay:ImageView?=null
    var forpermission_faxprice: String=""
    var amount:TextView?=null
    var Paypal: String="paypal"
    var Google: String="google"
    var Stripe: String="stripe"
    /**
     * Stays empty until a token is created and is returned under the "strip_token" extra.
     */
    var Stripe_token: String=""
    var IsLoggedin: Boolean=false
    var warning:TextView?=null
    var forpermission_desc: String=""
    var desc: String? =null
    lateinit var sp: SharedPreferences
    var text_lay: RelativeLayout?=null
    var title_credit:TextView?=null

    /**
     * Becomes true once a focus change clears the stored card; on pay with no usable card it picks
     * a warning over returning the stored customer id.
     */
    var editable: Boolean=false
     /**
      * The cvv, card and month flags are set true by the matching completion callbacks, and the
      * listeners enable pay only when all three are true.
      */
     var cvv: Boolean=false
      var card: Boolean=false
     var month: Boolean=false
    /**
     * True while the widget holds the masked stored card rather than user input.
     */
    var is_store_card: Boolean=false
    /**
     * Filled from the stored card response and set to empty when a new token is created, so the
     * caller gets either a stored customer or a fresh token.
     */
    var customer_id:String?=null
    var main_layout: LinearLayout?=null
    var requestListener: RequestListener?=null
    /**
     * Set together with is_store_card so that one focus change passes without clearing the stored
     * card; the next one clears it.
     */
    var flag: Boolean=false
    var icon: ImageView?=null
    /**
     * Used only for the stored card request; the pay click shows its own local dialog.
     */
    var progressDialog: ProgressDialog?=null
    var card_layout: LinearLayout?=null
    var title: TextView?=null
    var text: TextView?=null

    override fun onCreate(savedInstanceState: Bundle?) {
      super.onCreate(savedInstanceState)
       setContentView(R.layout.activity_credit_card___payment)

      price_outbound = intent.getStringExtra("price_outbound")

      page = intent.getStringExtra("pages")
      requestListener= RequestListener(this)
      iv_back=findViewById(R.id.card_back)
      btn_pay=findViewById(R.id.card_pay)
      btn_pay!!.setEnabled(false)
      paypal_pay=findViewById(R.id.paypal)
      paypal_pay!!.visibility = View.GONE
      warning=findViewById(R.id.waring)
      title=findViewById(R.id.title)
      text_lay=findViewById(R.id.text_lay)
      card_layout=findViewById(R.id.card_layout)
      text_lay!!.visibility = View.GONE
      main_layout=findViewById(R.id.main_layout_credit_Card)
      sp = PreferenceManager.getDefaultSharedPreferences(this)
      icon=findViewById(R.id.card_image_logo)
      title_credit=findViewById(R.id.card_credit_or_fax)
      amount=findViewById(R.id.card_amount)
      icon!!.setImageDrawable(resources.getDrawable(R.mipmap.round_logo))
      // Picks the singular or plural string by count, e.g. "1" uses page2 and "3" uses pages.
      if (page!!.toInt()<=1){
       title_credit!!.text  = "Faxx " +   page+" " + resources.getString(R.string.page2)

          }
          else{
          title_credit!!.text  = "Faxx " +   page+" " + resources.getString(R.string.pages)
              }
  IsLoggedin= sp.getBoolean("faxisloggedin",false)
      amount!!.text = resources.getString(R.string.dollar) + price_outbound
      iv_back!!.setOnClickListener {
       finish()
          }

       cardInputWidget = findViewById(R.id.card_input_widget)
     cardInputWidget!!.setCardInputListener(object : CardInputWidget.CardInputListener{
         override fun onFocusChange(focusField: String) {
        // A stored card is shown masked; touching the widget clears it for a new entry
        if(is_store_card){
        // The first focus event after prefill only resets flag; a later one wipes the masked
        // number and cvc and disables pay until new input completes.
        if (flag==false){
         btn_pay!!.setEnabled(false)
             btn_pay!!.setBackgroundColor(ContextCompat.getColor(this@CreditCard_faxpayment, R.color.grey70))
             cardInputWidget!!.setCardNumber("")
         cardInputWidget!!.setCvcCode("")
           is_store_card=false
      editable=true
           }
         else{
         flag=false
      }

          }
    warning!!.visibility = View.GONE
      // Focus changes also re-enable pay when all three parts were already completed.
      if (cvv && month&& card){
          btn_pay!!.setBackgroundColor(ContextCompat.getColor(this@CreditCard_faxpayment, R.color.faxBlue))
           btn_pay!!.setEnabled(true)
       }

           }

         override fun onCardComplete() {
             warning!!.visibility = View.GONE
           // Each completion callback sets its own flag and enables pay only if the other two are
           // already set, e.g. card and month done, then cvc completion turns pay blue.
           card=true
           if (month && cvv){
         btn_pay!!.setBackgroundColor(ContextCompat.getColor(this@CreditCard_faxpayment, R.color.faxBlue))
         btn_pay!!.setEnabled(true) }
             }

         override fun onExpirationComplete() {
              warning!!.visibility = View.GONE
             month=true
            if (card && cvv){
            btn_pay!!.setBackgroundColor(ContextCompat.getColor(this@CreditCard_faxpayment, R.color.faxBlue))
            btn_pay!!.setEnabled(true)
           }

             }

         override fun onCvcComplete() {
               warning!!.visibility = View.GONE
           cvv=true
          if (month &&card){
           btn_pay!!.setBackgroundColor(ContextCompat.getColor(this@CreditCard_faxpayment, R.color.faxBlue))
             btn_pay!!.setEnabled(true)
           }

             }

     })

         btn_pay!!.setOnClickListener {
            val view = this.currentFocus
          val imm = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

          // Hides the keyboard before the blocking dialog appears.
          if (view != null && imm.isActive(view)) {

            imm.hideSoftInputFromWindow(view.getWindowToken(), 0)
           }

           val progressDialog: ProgressDialog = ProgressDialog(this,R.style.MyTheme)
           progressDialog.setCancelable(false)
           progressDialog.setCanceledOnTouchOutside(false)

           // Errors from showing the dialog are ignored so the payment attempt still proceeds.
           try {
             progressDialog.show()
            } catch (e:Exception) {
          }

           val APIPublishKey: String= Constant.S_ID
          // The Stripe widget gives null here when its fields do not hold a complete card, which
          // includes the masked stored card.
          val card =  cardInputWidget!!.card
           if (card!=null){
           warning!!.visibility = View.GONE
           // validateCard shows its own toast when it returns false, so no token request is made
           // then.
           if (validateCard(card)){
        Stripe(this@CreditCard_faxpayment).createToken(card,
        APIPublishKey,
           object : TokenCallback{
             override fun onError(error: Exception) {
             progressDialog.dismiss()
               val mySnackbar =
                  Snackbar.make(it, resources.getString(R.string.card_waring), Snackbar.LENGTH_LONG)
               mySnackbar.show()
                Utils.Loge("Credit_card_token", "success" + error)


                }

          // A fresh token means no stored customer, so customer_id is emptied before both extras
          // are returned.
          override fun onSuccess(token: Token) {
             progressDialog.dismiss()

            Stripe_token = token.id
            val returnIntent = Intent()
            customer_id=""
            returnIntent.putExtra("strip_token", Stripe_token)
            returnIntent.putExtra("customer_id", customer_id?:"")
            setResult(AppCompatActivity.RESULT_OK, returnIntent)
             finish()
            Utils.Loge("Credit_card_token", "success")

                    }
           })

          }
         }
          else  {
           progressDialog.dismiss()

           // With no usable card, a user who cleared the stored card gets a warning, otherwise the
           // stored customer id is returned.
           if (editable){
           progressDialog.dismiss()
           warning!!.visibility = View.VISIBLE
           warning!!.text = resources.getString(R.string.card_waring)
           }
            else{
            val returnIntent = Intent()
            returnIntent.putExtra("strip_token", Stripe_token)
            returnIntent.putExtra("customer_id", customer_id?:"")
            setResult(AppCompatActivity.RESULT_OK, returnIntent)
             finish()
             }

           }

      }
      // Runs after the listeners are attached so the prefill callbacks see them in place.
      call_card_detail()


      }

   /**
    * Posts with sandbox "0" under task id 101; the reply arrives in onTaskComplete, which closes
    * this cancelable dialog.
    */
   private fun call_card_detail() {
       progressDialog = ProgressDialog(this,R.style.MyTheme)

       progressDialog!!.setCancelable(true)
       progressDialog!!.setCanceledOnTouchOutside(false)

         progressDialog!!.show()
       val hashmap= HashMap<String,String>()
                  hashmap.put("sandbox","0")

       requestListener!!.makeRequest_with_header(Constant.Post, "https://www.sendpage.example/live/api_v3/user/get_stripe_card_details", hashmap, 101)


   }

   override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
           android.R.id.home -> finish()
         }
        return super.onOptionsItemSelected(item)
    }

 /**
  * Checks the number with Stripe's validateNumber first and only then an empty cvc, showing one
  * toast for whichever check fails first; true only if both pass.
  */
 private fun validateCard(card: com.stripe.android.model.Card): Boolean {
  var isValidate = false
  if (!card.validateNumber()) {

           Toast.makeText(applicationContext, resources.getString(R.string.card_number), Toast.LENGTH_SHORT).show()
            } else if (card.cvc.equals("", ignoreCase = true)) {

          Toast.makeText(applicationContext, resources.getString(R.string.card_cvv), Toast.LENGTH_SHORT).show()
           } else {
        isValidate = true
           }
      return isValidate
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)

    }



   override fun onTaskComplete(
    response: String,
    int_task_type: Int
  ) {
     // Only the stored card request, id 101, is handled here.
     if (int_task_type==101)
    {
     if (progressDialog != null) {
         if (progressDialog!!.isShowing && !isFinishing) {
          progressDialog!!.dismiss()
             }
     }
      if(StringUtils.isNotEmpty(response)){
        try {
           val jSONObject = JSONObject(response)
          // Only status 1 is treated as success; any other status leaves the widget empty.
          if(jSONObject.getInt("status")==1){
         val jsonarray = jSONObject.getJSONArray("data")
          var lat = jsonarray.length()

          var expire_month="1"
          var expire_year="18"
          var last_4_digit=""
          var brand=""


           // Each entry overwrites the previous values, so with two cards the second one is shown.
           for (i in 0 until lat)
          {
            val jSONObject1 = jsonarray.getJSONObject(i)
            expire_month=jSONObject1.optString("expire_month")
            expire_year=jSONObject1.optString("expire_year")
            last_4_digit=jSONObject1.optString("last_4_digit")
            brand=jSONObject1.optString("brand")
             customer_id=jSONObject1.optString("customer_id")

           }


            // Prefill the widget with the stored card, masked
            if(!expire_month.equals("null",ignoreCase = true) && !expire_year.equals("null",ignoreCase = true)
                  && !last_4_digit.equals("null",ignoreCase = true)) {

               // Keeps only the last two digits of the year, e.g. "2027" gives 27 for the widget.
               val _year=expire_year.substring(2)
                 cardInputWidget!!.setCardNumber("************" + last_4_digit)
               cardInputWidget!!.setExpiryDate(expire_month.toInt(),_year.toInt())
               cardInputWidget!!.setCvcCode("***")
               // Marks the widget as holding the stored card, and flag lets the first focus change
               // through without clearing it.
               is_store_card=true
               flag=true
               cardInputWidget!!.focusableViewAvailable(cardInputWidget)
               // Pay is enabled directly because the masked values never fire the completion
               // callbacks.
               btn_pay!!.setBackgroundColor(ContextCompat.getColor(this@CreditCard_faxpayment, R.color.faxBlue))
               btn_pay!!.setEnabled(true)
             }

              }
              }
     catch (e: JSONException) {
             // A malformed response is only printed, leaving the widget empty for manual entry.
             e.printStackTrace()
                 }
               }

    }
    }
}
