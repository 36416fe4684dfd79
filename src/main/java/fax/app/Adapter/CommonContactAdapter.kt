/*
 * Shows a list of contact rows and section header rows, and filters them by the digits of each
 * phone number. The constructor keeps the incoming list as allContacts, the full data that every
 * filter pass searches. It also keeps it as contactList, the list that getCount and getView read.
 * A filter pass builds a new list and publishes it into contactList, while allContacts keeps the
 * full set. Rows with no image get a coloured circle bitmap showing the first letter of the
 * contact name, and tapping a contact row hands that contact to the hosting Cover_Wizard.
 */
package fax.app.Adapter

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView

import de.hdodenhof.circleimageview.CircleImageView

import fax.app.Cover_Wizard
import fax.app.R
import fax.app.Utils.Utils
import fax.app.contacts.Contact

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * The same data is cast and handed to ArrayAdapter, but row counting and binding here go through
 * contactList instead of the superclass list.
 */
class CommonContactAdapter (
    var ctx: Context, resource: Int,
    data: ArrayList<out Contact?>?
) : ArrayAdapter<Contact>(ctx, resource, data as List<Contact?>), Filterable {
    var contactList: ArrayList<Contact?>? = ArrayList<Contact?>()
    /**
     * This is the same list object as data, so the search base for filtering is whatever the
     * caller's list holds.
     */
    private val allContacts: ArrayList<Contact?>? = data as ArrayList<Contact?>?
    private val mInflater: LayoutInflater

    init {
        // Until a filter result is published, contactList and allContacts refer to one list
        // instance.
        contactList = data as ArrayList<Contact?>?
        mInflater = LayoutInflater.from(ctx)
    }

    /**
     * The count follows the current filtered list, so it shrinks after a filter narrows the rows.
     */
    override fun getCount(): Int {
        return contactList!!.size
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // This local hides the convertView parameter, so the check below is always true and every
        // call inflates a new row.
        var convertView: View? = null
        val holder: ViewHolder
        if (contactList != null) {
            if (contactList!!.size > 0) {
                // Each row is inflated and bound afresh, so a recycled view never keeps the
                // contact that was bound to that position earlier.
                if (convertView == null) {
                    holder = ViewHolder()
                    val inflater =
                        ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                    val contact = contactList!![position]!!
                    Utils.Loge("testcontact", contact.TimeStamp + "......" + contact.ContactName + "......" + contact.HeaderText)
                    // A row is a header only when HeaderText is "CONTACTS" or "recent" in any
                    // case. The filter below uses the same test, so headers are always kept there.
                    if (contact!!.HeaderText != null && (contact.HeaderText.equals("CONTACTS", ignoreCase = true) || contact.HeaderText.equals("recent", ignoreCase = true))) { // Header
                        convertView = inflater.inflate(R.layout.addressbook_row_header, parent, false)
                        if (convertView != null) {
                            holder.tvHeader = convertView.findViewById<View>(R.id.tvHeader) as TextView
                            holder.tvHeader!!.text = contact.HeaderText
                            holder.tvHeader!!.setTextColor(ctx.getResources().getColor(R.color.inactivegrey))
                        }
                    } else { // Contact
                        convertView = inflater.inflate(R.layout.addressbook_row_new, parent, false)
                        if (convertView != null) {
                            holder.tvCName = convertView.findViewById<View>(R.id.tvCName) as TextView
                            holder.tvCTime = convertView.findViewById<View>(R.id.tvCTime) as TextView
                            holder.tvCNumber = convertView.findViewById<View>(R.id.tvCNumber) as TextView
                            holder.ivContactImage = convertView.findViewById<View>(R.id.ivContactImage) as CircleImageView
                            holder.tvCName!!.text = contact.ContactName
                            // A blank or missing TimeStamp leaves the time view as inflated.
                            // Otherwise the string must parse as a Long of epoch milliseconds, or
                            // toLong throws.
                            if (contact.TimeStamp != null && !contact.TimeStamp
                                    .equals("", ignoreCase = true)
                            ) {
                                val date = getDateTimeFromTimeStamp(
                                    contact.TimeStamp.toLong()
                                )
                                holder.tvCTime!!.text = date
                            }
                            holder.tvCNumber!!.text = contact.ContactNumber
                            // A stored image URI wins over the generated bitmap. With neither a
                            // URI nor a name, the image view keeps its layout default.
                            if (contact.ContactImageUri != null) {
                                holder.ivContactImage!!.setImageURI(Uri.parse(contact.ContactImageUri))
                            } else {
                                if (contact.ContactName != null) {
                                    holder.ivContactImage!!
                                        .setImageBitmap(
                                            generateCircleBitmap(
                                                ctx, AddressBookAdapter.getMaterialColor(
                                                    contact.ContactName!!
                                                ), 50f, contact.ContactName!!
                                            )
                                        )
                                }
                            }
                            // The cast assumes the adapter was built with a Cover_Wizard context.
                            // Any other context fails with ClassCastException on the first tap.
                            convertView.setOnClickListener(View.OnClickListener {
                                (ctx as Cover_Wizard)
                                    .setContactData(contact, false)
                            })
                        }
                    }
                }
            }
        }
        // Throws when the list is empty or null; getCount and
        // isEmpty never report an empty list, so an empty list with a shown row reaches this.
        return convertView!!
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            /**
             * The pass always scans allContacts, not the previous result, so narrowing and
             * widening the query both work from the full set.
             */
            override fun performFiltering(
                constraint: CharSequence
            ): FilterResults? {
                var isfound = false
                val results = FilterResults()
                val filteredlist = ArrayList<Contact?>()
                for (contact in allContacts!!) {
                    // Spaces, parentheses and hyphens are stripped from both sides, so "(12)
                    // 34-56" becomes "123456" and the query "34-5" becomes "345", which matches.
                    val strContactNumber = contact!!.ContactNumber!!.replace(" ".toRegex(), "").replace("[()-]".toRegex(), "")
                    val strConstrant = constraint.toString().replace(" ".toRegex(), "").replace("[()-]".toRegex(), "")
                    // Header rows are kept whatever the query is, so a non-empty result still
                    // includes its section headings.
                    if (contact.HeaderText != null) {
                        if (contact.HeaderText.equals("CONTACTS", ignoreCase = true) || contact.HeaderText.equals("recent", ignoreCase = true)) {
                            filteredlist.add(contact)
                        }
                    } else {
                        // An empty query is contained in every number, so it matches all contacts.
                        if (strContactNumber.contains(strConstrant)) {
                            filteredlist.add(contact)
                            isfound = true
                        }
                    }
                }
                // If no contact matched, count stays 0 and values stays null, even though headers
                // were collected. publishResults then only invalidates and leaves contactList
                // unchanged.
                if (isfound) {
                    results.values = filteredlist
                    results.count = filteredlist.size
                }
                return results
            }

            override fun publishResults(
                constraint: CharSequence?,
                results: FilterResults
            ) {
                if (results.count > 0) {
                    // The filtered list replaces contactList; later filtering still runs against
                    // the original data.
                    contactList = results.values as ArrayList<Contact?>
                    // With more than one row, the number of the second row decides the outcome. An
                    // empty number invalidates the list instead of refreshing it. With a single
                    // row, that row's number is used.
                    if (contactList!!.size > 1) {
                        if (!contactList!![1]!!.ContactNumber
                                .equals("", ignoreCase = true)
                        ) {
                            notifyDataSetChanged()
                        } else {
                            notifyDataSetInvalidated()
                        }
                    } else if (contactList!!.size > 0) {
                        if (!contactList!![0]!!.ContactNumber
                                .equals("", ignoreCase = true)
                        ) {
                            notifyDataSetChanged()
                        } else {
                            notifyDataSetInvalidated()
                        }
                    }
                } else {
                    // Reached when no contact matched, so the previously shown rows stay in
                    // contactList.
                    notifyDataSetInvalidated()
                }
            }
        }
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * One view type per row makes getItemViewType(position) unique per row, so a recycled
     * convertView only ever comes back to the same position; getView inflates and binds a new
     * row in every case.
     */
    override fun getViewTypeCount(): Int {
        // A filtered list holds only entries from allContacts, so its positions stay below this
        // count.
        return if (allContacts!!.size >= 1) allContacts!!.size else 1
    }

    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun hasStableIds(): Boolean {
        return false
    }

    /**
     * Reporting never-empty stops the list from switching to an empty view, even when contactList
     * has no rows.
     */
    override fun isEmpty(): Boolean {
        return false
    }

    override fun areAllItemsEnabled(): Boolean {
        return false
    }

    /**
     * Every row is disabled for the list's own item click and selection. Taps reach contacts only
     * through the listener set on each row view in getView.
     */
    override fun isEnabled(position: Int): Boolean {
        return false
    }

    inner class ViewHolder {
        var tvHeader: TextView? = null
        var tvCName: TextView? = null
        var tvCTime: TextView? = null
        var tvCNumber: TextView? = null
        var ivContactImage: CircleImageView? = null
    }

    companion object {
        /**
         * The format is always UTC with the default locale's AM/PM markers. For example, 0 gives
         * "01-01-1970 | 12:00 AM" in an English locale. A null time throws.
         */
        fun getDateTimeFromTimeStamp(time: Long?): String {
            return SimpleDateFormat("dd-MM-yyyy | hh:mm a").apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(time!!))
        }

        fun generateCircleBitmap(context: Context?, circleColor: Int, diameterDP: Float, text: String?): Bitmap {
            var text = text
            // Only the first character is kept and upper-cased with the root locale. An empty name
            // leaves text empty, so just the circle is drawn.
            if (text!!.length > 1) text = text.substring(0, 1)
            text = text.toString().uppercase(Locale.ROOT)
            val metrics = Resources.getSystem().displayMetrics
            // The size is scaled by the system display density against the 160 dpi baseline. At
            // 480 dpi, 50dp gives 150 px, a radius of 75, and a text size of 75.
            val pixel = diameterDP * (metrics.densityDpi / 160f)
            val radius = pixel / 2
            val output = Bitmap.createBitmap(pixel.toInt(), pixel.toInt(), Bitmap.Config.ARGB_8888)
            val canvas = Canvas(output)
            // The bitmap is cleared to fully transparent, so the corners outside the circle stay
            // see-through.
            canvas.drawARGB(0, 0, 0, 0)
            val paint = Paint()
            paint.isAntiAlias = true
            paint.setColor(circleColor)
            canvas.drawCircle(radius, radius, radius, paint)
            if (text.length > 0) {
                val paintText = Paint()
                paintText.setColor(-1)
                paintText.setAntiAlias(true)
                paintText.setTextSize(radius)
                val rectText = Rect()
                paintText.getTextBounds(text, 0, text.length, rectText)
                // The text bounds are measured from the baseline origin. Subtracting their exact
                // centre from the radius places the glyph's visual centre at the circle centre.
                val x = radius - rectText.exactCenterX()
                val y = radius - rectText.exactCenterY()
                canvas.drawText(text, x, y, paintText)
            }
            return output
        }
    }
}
