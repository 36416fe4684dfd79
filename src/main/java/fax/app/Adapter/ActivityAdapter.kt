/*
 * Turns a list of Faxx records into rows of a RecyclerView, all built from the one fragment_item
 * layout. For each row, onBindViewHolder maps the record's db_Chk string to a numeric status code,
 * a label and an icon, and hands them to setData, which sets fonts, colours and the visibility of
 * the status views. The bind then picks how the recipient is shown (txtTo alone, or the rl3
 * group), fills in the date and page count, and wires click and long-click handlers to the
 * listeners set through the two setters. On large screens a fixed text size is applied on top.
 */
package fax.app.Adapter

import android.content.Context
import android.content.res.Configuration
import android.graphics.Typeface
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.NonNull
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.wang.avi.AVLoadingIndicatorView
import fax.app.Classes.Faxx
import fax.app.R
import fax.app.Utils.Utils
import org.apache.commons.lang3.StringUtils

/**
 * Keeps the context for resources, assets and colours. The row count and every bound row are read
 * straight from mFaxes by position.
 */
class ActivityAdapter(private val context: Context, private val mFaxes: List<Faxx>) :
    RecyclerView.Adapter<ActivityAdapter.ViewHolder>() {

    @NonNull
    override fun onCreateViewHolder(@NonNull parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView adds the row itself. viewType is ignored, so
        // every row uses fragment_item.
        val v = LayoutInflater.from(parent.context).inflate(R.layout.fragment_item, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(@NonNull holder: ViewHolder, position: Int) {
        // The record is stored on the holder first, because the rest of the bind reads its fields
        // through holder.mItem.
        holder.mItem = mFaxes[position]
        // status
        if (mFaxes[position].db_Chk
                .equals("99", ignoreCase = true)
        ) {   //received
            // When chkNews is "0" the received fax is unread and is bound as 992. Any other
            // value, including null, is bound as 99.
            if (mFaxes[position].chkNews != null) {
                if (mFaxes[position].chkNews.equals("0", ignoreCase = true)) {
                    setData(
                        holder, 992,
                        context.resources.getString(R.string.Status_Received_unread),
                        R.mipmap.icn_send, false, false, false
                    )
                } else {
                    setData(
                        holder, 99,
                        context.resources.getString(R.string.Status_Received),
                        R.drawable.inbound, false, false, false
                    )
                }
            } else {
                setData(
                    holder, 99,
                    context.resources.getString(R.string.Status_Received),
                    R.drawable.inbound, false, false, false
                )
            }
        } else if (mFaxes[position].db_Chk
                .equals("1", ignoreCase = true)
        ) {   //Error
            // Error rows show fail_reason when it is non-empty. StringUtils.isNotEmpty is false
            // for both null and "", and then the generic check_number string is shown instead.
            if (StringUtils.isNotEmpty(mFaxes[position].fail_reason)) {
                setData(
                    holder, 1, mFaxes[position].fail_reason,
                    R.drawable.outbound, false, false, false
                )
            } else {
                setData(
                    holder, 1,
                    context.resources.getString(R.string.check_number),
                    R.drawable.outbound, false, false, false
                )
            }
        } else if (mFaxes[position].db_Chk
                .equals("2", ignoreCase = true)
        ) {   //Sent
            // Sent is the only status that passes Sending = true, which makes setData show
            // sendingB.
            setData(
                holder, 2,
                context.resources.getString(R.string.Status_Sent),
                R.drawable.outbound, false, true, false
            )
        } else if (mFaxes[position].db_Chk
                .equals("0", ignoreCase = true)
        ) {   //draft
            setData(
                holder, 0,
                context.resources.getString(R.string.Status_draft),
                R.drawable.outbound, false, false, false
            )
        } else if (mFaxes[position].db_Chk
                .equals("3", ignoreCase = true)
        ) {   //delivered
            // Delivered (code 3) reuses the Status_Received label. It is the only case that passes
            // sendFax = true, so the sentFax image is shown tinted with the delivered colour.
            setData(
                holder, 3,
                context.resources.getString(R.string.Status_Received),
                R.drawable.outbound, true, false, false
            )
        } else if (mFaxes[position].db_Chk
                .equals("11", ignoreCase = true)
        ) {   //sending
            // Sending (code 11) is the only case that passes isSending = true, which shows
            // progressBar1. A db_Chk value other than 99, 1, 2, 0, 3 or 11 matches no branch, so
            // setData is not called for that row.
            setData(
                holder, 11,
                context.resources.getString(R.string.Status_Sending),
                R.drawable.outbound, false, false, true
            )
        }
        if (StringUtils.isNotEmpty(holder.mItem.To)) {
            if (holder.mItem.To.length == 0) {
                if (holder.mItem.Num.contains("anonymous")) {
                    holder.txtTo.setText(holder.mItem.Num)
                } else {
                    holder.txtTo.setText("+" + holder.mItem.Num)
                }
                holder.txtTo.setVisibility(View.VISIBLE)
                holder.rl3.setVisibility(View.GONE)
            } else if (!holder.mItem.To.startsWith("+") && mFaxes[position].db_Chk
                    .equals("99", ignoreCase = true)
            ) {
                // A received row whose To lacks a leading "+" uses the rl3 group, with txtTo
                // hidden. Values containing "anonymous" pass through unchanged. Otherwise "+" is
                // prefixed before Utils.formate_number, so To "4412345" is passed as "+4412345".
                if (holder.mItem.To.contains("anonymous")) {
                    holder.txtTo.setText(holder.mItem.To)
                } else {
                    holder.txtTo.setText(Utils.formate_number("+" + holder.mItem.To))
                }
                holder.txtTo.setVisibility(View.GONE)
                holder.rl3.setVisibility(View.VISIBLE)
                if (holder.mItem.To.contains("anonymous")) {
                    holder.txtToCenter.setText(holder.mItem.To)
                } else if (holder.mItem.To.contains("+")) {
                    // A To that contains "+" somewhere after its first character is shown as is in
                    // the centre view.
                    holder.txtToCenter.setText(holder.mItem.To)
                } else {
                    holder.txtToCenter.setText(Utils.formate_number("+" + holder.mItem.To))
                }
            } else {
                // Any other non-empty To is shown verbatim in txtTo. That covers a To that already
                // starts with "+" and every row that is not received.
                holder.txtTo.setText(holder.mItem.To)
                holder.txtTo.setVisibility(View.VISIBLE)
                holder.rl3.setVisibility(View.GONE)
            }
        } else {
            // With no To, the fax number Num is formatted together with the record's code through
            // Utils.home_formate, after prefixing "+" when Num has none.
            if (holder.mItem.Num.contains("+")) {
                holder.txtTo.setText(Utils.home_formate(holder.mItem.Num, holder.mItem.code))
            } else {
                holder.txtTo.setText(Utils.home_formate("+" + holder.mItem.Num, holder.mItem.code))
            }
            holder.txtTo.setVisibility(View.VISIBLE)
            holder.rl3.setVisibility(View.GONE)
        }
        // Both date views receive castdate, whichever recipient layout was made visible above.
        holder.txtDate.setText(holder.mItem.castdate)
        holder.txtDateCenter.setText(holder.mItem.castdate)
        // Only "1", compared case-insensitively, selects the singular label. Any other Pages
        // value, such as "0" or "12", selects R.string.pages.
        if (!holder.mItem.Pages.equals("1", ignoreCase = true)) {
            holder.pageText.setText(context.resources.getString(R.string.pages))
        } else {
            holder.pageText.setText(context.resources.getString(R.string.page2))
        }
        holder.txtPages.setText(holder.mItem.Pages)
        holder.txtNum.setText("+" + holder.mItem.Num)
        // Each handler captures the position given to this bind and forwards it along with the
        // tapped view. Nothing happens when no listener is set.
        holder.imgFaxStatus.setOnClickListener { view ->
            if (listener != null) {
                listener!!.onItemClick(view, position)
            }
        }
        // Returning true marks the long press on the status icon as handled.
        holder.imgFaxStatus.setOnLongClickListener { view ->
            if (longClickListener != null) {
                longClickListener!!.onItemLongClick(view, position)
            }
            true
        }
        // The row's long-click handler returns false, so the long press on the row itself is
        // reported as not handled.
        holder.itemView.setOnLongClickListener { view ->
            if (longClickListener != null) {
                longClickListener!!.onItemLongClick(view,position)
            }
            false
        }
        holder.itemView.setOnClickListener { view -> if (listener != null) listener!!.onItemClick(view, position) }
        // getDimension already returns pixels, so COMPLEX_UNIT_PX applies the size without scaling
        // it again. txtNum and txtDateCenter are not resized.
        if (isTablet) {
            holder.txtDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen._4ssp))
            holder.txtPages.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen._4ssp))
            holder.pageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen._4ssp))
            holder.txtTo.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen._4ssp))
            holder.status.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen._4ssp))
            holder.txtToCenter.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen._4ssp))
        }
    }

    /**
     * Applies one status to a row: icon, label, fonts, label colour, and which status views are
     * visible. onBindViewHolder passes the codes 0, 1, 2, 3, 11, 99 and 992. Both sides of each
     * toggle are set, so a reused holder does not keep the previous row's look.
     */
    private fun setData(
        @NonNull holder: ViewHolder, statusNumber: Int, status: String, icon: Int,
        sendFax: Boolean, Sending: Boolean, isSending: Boolean
    ) {
        try {
            holder.imgFaxStatus.setImageResource(icon)
            holder.status.setText(status)
            // Only 992, an unread received fax, gets bold text. The centre, date and pages views
            // take the asset sans_bold.ttf, and the rest take DEFAULT_BOLD. Every other code
            // resets to sans.ttf and the default typeface; here txtTo switches from DEFAULT_BOLD
            // to the asset font.
            if (statusNumber == 992) {
                val typeface: Typeface = Typeface.createFromAsset(context.assets, "sans_bold.ttf")
                holder.txtToCenter.setTypeface(typeface)
                holder.txtDate.setTypeface(typeface)
                holder.txtPages.setTypeface(typeface)
                holder.txtTo.setTypeface(Typeface.DEFAULT_BOLD)
                holder.txtNum.setTypeface(Typeface.DEFAULT_BOLD)
                holder.status.setTypeface(Typeface.DEFAULT_BOLD)
                holder.pageText.setTypeface(Typeface.DEFAULT_BOLD)
            } else {
                val typeface: Typeface = Typeface.createFromAsset(context.assets, "sans.ttf")
                holder.txtToCenter.typeface = typeface
                holder.txtTo.typeface = typeface
                holder.txtDate.typeface = typeface
                holder.txtPages.typeface = typeface
                holder.txtNum.typeface = Typeface.DEFAULT
                holder.status.typeface = Typeface.DEFAULT
                holder.pageText.typeface = Typeface.DEFAULT
            }
            // Only drafts (code 0) colour the label warningRed. All other codes use pure_gray.
            if (statusNumber == 0) {
                holder.status.setTextColor(ContextCompat.getColor(context, R.color.warningRed))
            } else {
                holder.status.setTextColor(ContextCompat.getColor(context, R.color.pure_gray))
            }
            if (sendFax) {
                holder.sentFax.setVisibility(View.VISIBLE)
                holder.sentFax.setColorFilter(ContextCompat.getColor(context, R.color.delivered))
            } else {
                holder.sentFax.setVisibility(View.GONE)
            }
            // Besides showing sendingB, this also retints sentFax with the sent1 colour.
            if (Sending) {
                holder.sendingB.setVisibility(View.VISIBLE)
                holder.sentFax.setColorFilter(ContextCompat.getColor(context, R.color.sent1))
            } else {
                holder.sendingB.setVisibility(View.GONE)
            }
            // The indicator is made visible and then started with show(). The else branch relies
            // on hide() alone.
            if (isSending) {
                holder.progressBar1.setVisibility(View.VISIBLE)
                holder.progressBar1.show()
            } else {
                holder.progressBar1.hide()
            }
            // Code 1 shows the label plus the p_u image, and code 2 shows only the label. Code 99
            // hides both, and code 992 hides the label but shows seek_on. Codes 0, 3 and 11 show
            // the label only. INVISIBLE keeps the image's space in the layout, while GONE removes
            // the label's space.
            when (statusNumber) {
                1 -> {
                    holder.status.setVisibility(View.VISIBLE)
                    holder.statusImage.setVisibility(View.VISIBLE)
                    holder.statusImage.background = ContextCompat.getDrawable(context, R.drawable.p_u)
                }
                2 -> {
                    holder.status.setVisibility(View.VISIBLE)
                    holder.statusImage.setVisibility(View.INVISIBLE)
                }
                99 -> {
                    holder.status.setVisibility(View.GONE)
                    holder.statusImage.setVisibility(View.INVISIBLE)
                }
                992 -> {
                    holder.status.setVisibility(View.GONE)
                    holder.statusImage.setVisibility(View.VISIBLE)
                    holder.statusImage.background = ContextCompat.getDrawable(context, R.drawable.seek_on)
                }
                else -> {
                    holder.status.setVisibility(View.VISIBLE)
                    holder.statusImage.setVisibility(View.INVISIBLE)
                }
            }
        } catch (e: Exception) {
            // If any step throws, the exception is printed and the remaining styling steps for
            // that row are skipped.
            e.printStackTrace()
        }
    }

    /**
     * The count follows the size of the list given to the constructor.
     */
    override fun getItemCount(): Int {
        return mFaxes.size
    }

    /**
     * Looks up every child view once in init, so each bind reuses the same references. As an inner
     * class it can reach the adapter's members.
     */
    inner class ViewHolder(private val mView: View) :
        RecyclerView.ViewHolder(mView) {
        /**
         * Set at the start of every onBindViewHolder. Reading it before the first bind throws
         * UninitializedPropertyAccessException.
         */
        lateinit var mItem: Faxx
        val txtTo: TextView
        val txtDate: TextView
        val txtPages: TextView
        val txtNum: TextView
        val status: TextView
        val pageText: TextView
        val txtToCenter: TextView
        val txtDateCenter: TextView
        val rl3: RelativeLayout
        val imgFaxStatus: ImageView
        val sentFax: ImageView
        val statusImage: ImageView
        var sendingB: ImageView
        var progressBar1: AVLoadingIndicatorView

        init {
            txtTo = mView.findViewById(R.id.txt_senderNo)
            txtDate = mView.findViewById(R.id.fax_date)
            txtPages = mView.findViewById(R.id.txt_faxPages)
            pageText = mView.findViewById(R.id.page_text)
            txtNum = mView.findViewById(R.id.txt_faxNumber)
            status = mView.findViewById(R.id.txt_status)
            txtToCenter = mView.findViewById(R.id.txt_senderNo_center)
            txtDateCenter = mView.findViewById(R.id.fax_date_ceter)
            rl3 = mView.findViewById(R.id.r3)
            imgFaxStatus = mView.findViewById(R.id.img_fax_status)
            sentFax = mView.findViewById(R.id.sent)
            statusImage = mView.findViewById(R.id.status_image)
            sendingB = mView.findViewById(R.id.progressBar2)
            progressBar1 = mView.findViewById(R.id.progressBar1)
        }
    }

    // Each adapter holds the listeners of its own screen
    private var listener: OnItemClickListener? = null
    /**
     * Both listeners stay null until a setter is called. The handlers read these fields when an
     * event fires, not at bind time, so listeners set or cleared later still apply to rows already
     * bound.
     */
    private var longClickListener: OnItemLongClickListener? = null

    /**
     * The masked screen-size bucket is compared with LARGE, so large and xlarge screens both
     * count. The value is read again from the current configuration on every access.
     */
    val isTablet: Boolean
        get() = context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK >= Configuration.SCREENLAYOUT_SIZE_LARGE

    /**
     * Receives the tapped view and the adapter position captured when the row was bound.
     */
    interface OnItemClickListener {
        fun onItemClick(itemView: View?, position: Int)
    }

    /**
     * Passing null turns off click forwarding for every row.
     */
    fun setOnItemClickListener(listener: OnItemClickListener?) {
        this.listener = listener
    }

    /**
     * Receives the long-pressed view, either the status icon or the whole row, with the bound
     * position.
     */
    interface OnItemLongClickListener {
        fun onItemLongClick(itemView: View?, position: Int)
    }


    /**
     * Passing null turns off long-click forwarding, but the handlers still return their fixed true
     * or false results.
     */
    fun setOnItemLongClickListener(longClickListener: OnItemLongClickListener?) {
        this.longClickListener = longClickListener
    }
}
