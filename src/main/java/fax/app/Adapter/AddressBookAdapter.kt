/*
 * Feeds a RecyclerView with a mixed list of contacts in which entries carrying HeaderText become
 * section header rows and the rest become contact rows. getItemViewType picks the row kind,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it from the same
 * list position, so headers and contacts share one index space. Contact rows show the name, the
 * number, a UTC time and either the stored photo or a generated coloured letter circle whose
 * colour is fixed by the name's hash. The show flag decides whether contact rows display their
 * details or an alternative layout, and a tap hands the contact to the hosting Cover_Wizard.
 */
package fax.app.Adapter

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import de.hdodenhof.circleimageview.CircleImageView

import fax.app.Cover_Wizard
import fax.app.R
import fax.app.contacts.Contact

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * contexts must be a Cover_Wizard for row taps to work, since the click handler casts it; show
 * applies to every contact row at once.
 */
class AddressBookAdapter(
    var contexts: Context, contactList: ArrayList<Contact>,
    var show: Boolean
                        ) :
                             RecyclerView.Adapter<RecyclerView.ViewHolder>() {

     /**
      * View type codes: headers (0) marks a header row and itemViews (1) a contact row;
      * getItemViewType returns them and onCreateViewHolder only tests for headers, so any other
      * code would inflate a contact row.
      */
     var headers: Int = 0
    private var itemViews: Int = 1; private var contactList: ArrayList<Contact>

    inner class ViewHolder(var view: View) :
                                               RecyclerView.ViewHolder(view) {
         var tvCName: TextView
        var tvCNumber: TextView
        var tvCTime: TextView
        var ivContactImage: CircleImageView
        // Exactly one of showLayout and hideLayout is visible after binding, chosen by the
        // adapter's show flag.
        var showLayout: LinearLayout
        var hideLayout: LinearLayout

        init {
            tvCName=view.findViewById(R.id.tvCName)
            tvCNumber=view.findViewById(R.id.tvCNumber)
            tvCTime=view.findViewById(R.id.tvCTime)
            ivContactImage=view.findViewById(R.id.ivContactImage)
            showLayout=view.findViewById(R.id.with_text)
            hideLayout=view.findViewById(R.id.no_Text)
        }
    }

    inner class ViewHolderHeader(view: View) :
        RecyclerView.ViewHolder(view) {
        var tvHeader: TextView
        init {

            tvHeader = view.findViewById(R.id.tvHeader)
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        if (viewType == headers) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.addressbook_row_header, parent, false)

            holder = ViewHolderHeader(view)}
        else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.addressbook_row, parent, false)
            holder = ViewHolder(view)
        }
        return holder
    }

    override fun onBindViewHolder(
        viewholder: RecyclerView.ViewHolder,
        pos: Int
    ) {
         // The holder's class, not pos, decides the branch; a header row needs only HeaderText,
         // while contact rows read the other fields of the same entry.
         if(viewholder is ViewHolderHeader){
             viewholder.tvHeader.text = contactList[pos].HeaderText
         }
         else{
             val holder = viewholder as ViewHolder
             // With show false the row swaps to hideLayout and reads nothing from contactList.
             if (show) {
                 holder.showLayout.visibility = View.VISIBLE
                 holder.hideLayout.visibility = View.GONE

                 val data = contactList[pos]

                 holder.tvCName.text = data.ContactName
                 holder.tvCNumber.text = data.ContactNumber

                 // TimeStamp is read as epoch milliseconds; a blank or null value clears tvCTime.
                 if (data.TimeStamp != null && !data.TimeStamp.equals("", ignoreCase = true)) {
                     // toLong requires TimeStamp to hold only a decimal number; any other text
                     // throws NumberFormatException here.
                     val date = getDateTimeFromTimeStamp(data.TimeStamp.toLong())
                     holder.tvCTime.text = date

                 } else {
                     holder.tvCTime.text = ""
                 }
                 // A stored image URI wins over the generated avatar; if both the URI and the name
                 // are null, the image view keeps whatever it last showed.
                 if (data.ContactImageUri != null) {
                     holder.ivContactImage.setImageURI(Uri.parse(data.ContactImageUri))
                 } else if (data.ContactName != null) {
                     // Example: the avatar is 50 dp wide, so on a 320 dpi screen it becomes a 100
                     // px bitmap with a 50 px radius and a 50 px letter.
                     holder.ivContactImage.setImageBitmap(
                         generateCircleBitmap(
                            contexts,
                             getMaterialColor(data.ContactName),
                             50.0f,
                             data.ContactName
                         )
                     )
                 }

                 // The listener captures this binding's data, and the cast means a tap throws
                 // ClassCastException unless contexts is a Cover_Wizard.
                 holder.view.setOnClickListener {
                     (contexts as Cover_Wizard).setContactData(
                         data,
                         false
                     )
                 }
             } else {
                 holder.showLayout.visibility = View.GONE
                 holder.hideLayout.visibility = View.VISIBLE
             }
         }
    }

    companion object {
        /* holds some color values from the material color palette. */
        private val materialColors = listOf(-1739917,
                                            -1023342,
                                            -4560696,
                                            -6982195,
                                            -8812853,
                                            -10177034,
                                            -11549705,
                                            -11677471,
                                            -11684180,
                                            -8271996,
                                            -5319295,
                                            -30107,
                                            -2825897,
                                            -10929,
                                            -18611,
                                            -6190977,
                                            -7297874)

        /*#### get date time from time stamp (milliseconds, shown in UTC) ####*/
        fun getDateTimeFromTimeStamp(time: Long?): String {
            // hh is the 12-hour clock and a adds the AM/PM marker in the default locale; fixing
            // the zone to UTC makes the text independent of the device's own time zone.
            val sdf = SimpleDateFormat("dd-MM-yyyy | hh:mm a")
            sdf.timeZone = TimeZone.getTimeZone("UTC")
            // A null time throws NullPointerException here; the only caller in this adapter passes
            // a parsed Long, which is never null.
            val usableTimeStamp = time!!
            return sdf.format(Date(usableTimeStamp))
        }

        /*### return a material color based on the string's value.  to get always same color for specific string (name)  ###*/
        @JvmStatic
        fun getMaterialColor(key: Any): Int {
            // The absolute hash is reduced modulo the 17 colours, so equal keys always map to the
            // same entry; for example a hash of 20 gives 20 % 17 = 3, the fourth colour.
            return materialColors[Math.abs(key.hashCode()) % materialColors.size]
        }

        /* ### this method generate a bitmap has a circle shape and contain a letter in center  ###*/
        fun generateCircleBitmap(
            context: Context?,
            circleColor: Int,
            diameterDP: Float, text: String?
                                ): Bitmap {
            var text = text
            // Only the first character is kept; a null text throws here, and an empty string
            // passes through and yields a plain circle without a letter.
            if (text!!.length > 1) {
                text = text.substring(0, 1)
            }

            // to upper case
            text = text.uppercase(Locale.ROOT)

            // convert dp to pixel
            val pixel =
                diameterDP * (Resources.getSystem().displayMetrics.densityDpi / 160f)
            val pixelRadius = pixel / 2
            // densityDpi / 160 is the dp-to-pixel scale; the side length is truncated to whole
            // pixels here, while the circle is drawn with the unrounded radius.
            val bitmap = Bitmap.createBitmap(pixel.toInt(), pixel.toInt(), Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            val paint = Paint()

            //make canvas transparent
            canvas.drawARGB(0, 0, 0, 0)

            // draw his circle
            paint.isAntiAlias = true
            paint.color = circleColor
            canvas.drawCircle(pixelRadius, pixelRadius, pixelRadius, paint)

            // put a text in circle bitmap
            if (text.length > 0) {
                val p = Paint()
                p.color = Color.WHITE
                p.isAntiAlias = true
                // The font size is set to the radius, that is half the circle's diameter.
                p.textSize = pixelRadius
                val bounds = Rect()
                p.getTextBounds(text, 0, text.length, bounds)
                // Subtracting the measured glyph bounds' centre from the circle centre puts the
                // glyph's visual centre, not its baseline, in the middle; dy exceeds the radius
                // because the bounds lie above the baseline and have a negative centre Y.
                val dx = pixelRadius - bounds.exactCenterX()
                val dy = pixelRadius - bounds.exactCenterY()
                canvas.drawText(text, dx, dy, p)
            }
            return bitmap
        }
    }

    init {
        this.contactList = contactList
    }

    override fun getItemViewType(position: Int): Int {
       // A non-empty list maps each entry by its HeaderText; an empty list still reports one
       // contact-type row, matching getItemCount.
       return if(contactList.size >= 1) {
           if (contactList[position].HeaderText == null) itemViews else headers
        } else{
           itemViews
        }
    }

    override fun getItemCount(): Int {
        // An empty list yields one row instead of zero, so the RecyclerView always shows at least
        // one contact-type row.
        return if(contactList.size >= 1) contactList.size else 1
    }
}
