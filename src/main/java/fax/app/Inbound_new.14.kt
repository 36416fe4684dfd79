package fax.app

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment

import fax.app.Classes.AreaCode
import fax.app.Classes.Country
import fax.app.Utils.NumberPickerView
import fax.app.Utils.Utils
import fax.app.common.GetProductPrice
import fax.app.xmlparse.ExampleHandler

import java.io.IOException
import java.util.ArrayList
import java.util.Collections

import kotlin.jvm.JvmStatic
import org.json.JSONException
import org.json.JSONObject

class Inbound_new : Fragment(), View.OnClickListener, NumberPickerView.OnScrollListener, NumberPickerView.OnValueChangeListener {

    lateinit var txtTopLeft: TextView
    lateinit var txtTopRight: TextView
    lateinit var txtBottomRight: TextView
    lateinit var view1: View
    var is_in_list = false
    var is_number_select = false
    var is_free_subscribed: Int = 0
    var width = 0
    var ctx: Context? = null
    private var product_name: String? = null
    var details_spinner_state: ArrayList<String> = ArrayList()   //for inner spinner
    var details_spinner_code: ArrayList<String> = ArrayList()

    var countries: ArrayList<Country> = ArrayList()
    var areaCode: AreaCode? = null
    var country_class: Country? = null
    var list: ExpandableListView? = null

    /**
     * Builds the sorted country-name and flag-file lists, then decodes each flag from assets off
     * the main thread.
     */
    private inner class AsyncLoadXML : AsyncTask<Void, Void, Void>() {

        override fun onPreExecute() {

            infoname = ArrayList<String>()
            (infoname as MutableCollection<Any?>).removeAll(infoname)

            imgname = ArrayList<String>()
            imgname.removeAll(imgname)

            // Each pass re-sorts both lists in full, so only the final order after the loop
            // matters.
            for (i in ExampleHandler.CouID.indices) {
                var name = ExampleHandler.CouID[i]
                (infoname as ArrayList<String>).add(name)
                Collections.sort(infoname as ArrayList<String>)

                // The asset file uses the shorter name, so only imgname gets the renamed entry;
                // infoname keeps the full name.
                if (name.equals("United States of America", true)) {
                    name = "United States"
                }
                imgname.add(name + ".png")
                Collections.sort(imgname)
            }
            // Sized here, on the main thread, so the background pass can fill slots by index.
            bmpImg = arrayOfNulls(infoname.size)
        }

        override fun doInBackground(vararg params: Void): Void? {

            Utils.Loge("Inbound: ", "AsyncLoadXML: in background")

            // Requires ctx to be set before execute(); a null context throws here.
            val asset = ctx!!.assets

            for (i in infoname.indices) {
                try {
                    // Bitmaps are read in imgname order and stored at the same index; a file that
                    // fails to open leaves its slot null.
                    val `is` = asset.open("county_large/" + imgname[i])
                    bmpImg[i] = BitmapFactory.decodeStream(`is`)
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
            return null
        }

        override fun onPostExecute(avoid: Void?) {

        }
    }

    interface OnFragmentInteractionListener {

        fun onFragmentInteraction(uri: Uri)
    }

    inner class SpinnerAdapter(context: Context, groupid: Int, id: Int, var list: ArrayList<ItemData>) : ArrayAdapter<ItemData>(context, id, list) {
        var inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        var groupid: Int = groupid
        var context1: Context = context

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val holder: ViewHolder
            // A new row is inflated on every call.
            val itemView = inflater.inflate(groupid, parent, false)
            holder = ViewHolder()
            holder.image = itemView.findViewById<View>(R.id.image) as ImageView
            holder.text = itemView.findViewById<View>(R.id.text) as TextView

            // A position past the list leaves the row's text empty but still styles it.
            if (list.size > position) {
                var cName = list[position].text
                holder.image!!.setImageBitmap(list[position].imageId)
                // Long country name is shortened for display only; the list keeps the original.
                if (cName.equals("United States of America", true)) {
                    cName = "United States"
                }
                holder.text!!.text = cName
            }
            // The closed spinner shows white text at half opacity; the drop-down rows use black at
            // full opacity.
            holder.text!!.setTextColor(context1.resources.getColor(R.color.white))
            holder.text!!.alpha = 0.5f
            return itemView
        }

        override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
            val holder: ViewHolder
            val itemView = inflater.inflate(R.layout.spinner_dropdown_item, parent, false)
            holder = ViewHolder()
            holder.image = itemView.findViewById<View>(R.id.image) as ImageView
            holder.text = itemView.findViewById<View>(R.id.text) as TextView

            if (list.size > position) {
                holder.image!!.setImageBitmap(list[position].imageId)
                var cName = list[position].text

                if (cName.equals("United States of America", true)) {
                    cName = "United States"
                }
                holder.text!!.text = cName
            }
            holder.text!!.setTextColor(context1.resources.getColor(R.color.black))
            return itemView
        }
    }

    inner class SpinnerStateAdapter(context: Context, groupid: Int, id: Int, var list: ArrayList<String>) : ArrayAdapter<String>(context, id, list) {
        var inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        var groupid: Int = groupid
        private var ctx: Context = context

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val holder: ViewHolder
            val itemView = inflater.inflate(groupid, parent, false)
            holder = ViewHolder()
            holder.text = itemView.findViewById<View>(R.id.text) as TextView

            if (list.size > position) {
                var cName = list[position]
                if (cName.equals("United States of America", true)) {
                    cName = "United States"
                }
                holder.text!!.text = cName
            }
            holder.text!!.setTextColor(ctx.resources.getColor(R.color.white))
            holder.text!!.alpha = 0.5f
            return itemView
        }

        override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
            val holder: ViewHolder
            // Drop-down rows use a separate layout whose text view is R.id.spinnerstate, not
            // R.id.text.
            val itemView = inflater.inflate(R.layout.customspinner, parent, false)
            holder = ViewHolder()
            holder.text = itemView.findViewById<View>(R.id.spinnerstate) as TextView

            if (list.size > position) {
                var cName = list[position]
                if (cName.equals("United States of America", true)) {
                    cName = "United States"
                }
                holder.text!!.text = cName
            }
            holder.text!!.setTextColor(ctx.resources.getColor(R.color.black))
            return itemView
        }
    }

    /**
     * Parses the state list for countries[position] and then asks GetProductPrice to price its
     * first area code.
     */
    private inner class LoadBackgroundData(var position: Int) : AsyncTask<String, Void, Void>() {

        override fun onPostExecute(aVoid: Void?) {
            super.onPostExecute(aVoid)
            // The task can finish after the fragment is detached, so views and activity are
            // touched only while it is added.
            if (isAdded) {
                val array = ArrayList<String>()
                importPanel.visibility = View.VISIBLE

                // Only the first area code's products are priced; this assumes state_list held at
                // least one state.
                val product_name = country_class!!.areaCodes.get(0).product_name
                Collections.addAll(array, *product_name)
                if (array.size > 0) {
                    val intent = Intent(activity, GetProductPrice::class.java)
                    intent.putStringArrayListExtra("Array", array)
                    intent.putExtra("ProductType", "InBoundProduct")

                    if (activity != null)
                        // Started from the activity, so the result for request 1111 arrives in the
                        // activity's onActivityResult.
                        activity!!.startActivityForResult(intent, 1111)
                }
            }
        }

        override fun doInBackground(vararg params: String): Void? {
            try {
                // params[0] is the raw JSON response body, with everything under "data".
                val json = JSONObject(params[0])

                val jsonObj_first = json.getJSONObject("data")
                if (jsonObj_first.has("message")) {
                    message_exceed = jsonObj_first.getString("message")
                }

                if (jsonObj_first.has("limit_exceed")) {
                    limit_exceed = jsonObj_first.getInt("limit_exceed")
                }

                if (jsonObj_first.has("unfinished_transaction")) {
                    val jsonArray_unfinished = jsonObj_first.getJSONArray("unfinished_transaction")
                    for (i in 0 until jsonArray_unfinished.length()) {
                        val jsonObject_unfinished = jsonArray_unfinished.getJSONObject(i)
                        val ib_id = jsonObject_unfinished.getString("ib_id")
                        val amount = jsonObject_unfinished.getDouble("amount")

                        // Amounts and ids are appended in step, so matching indices describe one
                        // unfinished transaction.
                        Constant.payment_made.add(amount)
                        Constant.ib_id.add(ib_id)
                    }
                }

                // state_list is required; without it the JSONException is caught and country_class
                // is left unset.
                val jsonArray = jsonObj_first.getJSONArray("state_list")
                country_class = Country()
                country_class = countries[position]
                val areacode_list = ArrayList<AreaCode>()
                for (state_ind in 0 until jsonArray.length()) {
                    val js = jsonArray.getJSONObject(state_ind)
                    //call areacode setter and getter class-----
                    areaCode = AreaCode()
                    areaCode!!.area_id = js.getString("id")
                    areaCode!!.description = js.getString("name")
                    // Prefix is optional; id and name throw JSONException when absent.
                    areaCode!!.prefix = js.optString("prefix")

                    //to get product name,price,and duration
                    val jsonArray_prod = js.getJSONArray("product_details")
                    // Fixed at four slots, so product_details is expected to list at most four
                    // entries; unused slots stay null.
                    val prod_name = arrayOfNulls<String>(4)
                    val prod_price = arrayOfNulls<String>(4)
                    val prod_duration = arrayOfNulls<String>(4)
                    // Name, price and duration of one product share the same index across the
                    // three arrays.
                    for (i in 0 until jsonArray_prod.length()) {
                        val jso = jsonArray_prod.getJSONObject(i)
                        prod_name[i] = jso.getString("name")
                        prod_price[i] = jso.getString("price")
                        prod_duration[i] = jso.getString("duration")
                    }
                    areaCode!!.product_name = prod_name
                    areaCode!!.product_price = prod_price
                    areaCode!!.product_duration = prod_duration
                    // State names and area ids are appended together, so index i in both lists
                    // refers to the same state.
                    details_spinner_state.add(areaCode!!.description)
                    details_spinner_code.add(areaCode!!.area_id)

                    areacode_list.add(areaCode!!)
                }
                country_class!!.areaCodes = areacode_list

                countries.add(country_class!!)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return null
        }
    }

    private class ViewHolder {
        var image: ImageView? = null
        var text: TextView? = null
    }

    companion object {
        var fragment: Inbound_new? = null

        //get from xml
        lateinit var infoname: ArrayList<*>
        lateinit var imgname: ArrayList<String>
        lateinit var bmpImg: Array<Bitmap?>
        var Status: String? = null

        // TODO: Rename parameter arguments, choose names that match
        // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
        fun newInstance(param1: String?, param2: String?): Inbound_new {
            val f = Inbound_new()
            val b = Bundle()
            b.putString("param1", param1)
            b.putString("param2", param2)
            f.arguments = b
            return f
        }

        @JvmStatic
        fun newInstance(): Inbound_new? {
            // Unlike the two-argument version, this one also keeps the new instance in the shared
            // fragment field.
            fragment = Inbound_new()
            return fragment
        }
    }
}
