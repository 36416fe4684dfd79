/*
 * Renders an array of email strings as rows inflated from email_addressbook, one row per entry. A
 * click on a row reports the row view, its position and its string to an onEmailClickListener.
 * That listener lives in the companion object, so every instance shares the most recently supplied
 * one, and the three-argument constructor leaves it unchanged. getItem returns null and getItemId
 * returns 0, so callers get the address from the callback.
 */
package fax.app

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

class CommonAdapterEmail(
    var ctx: Context,
    resource: Int,
    objects: Array<String>,
) :
    ArrayAdapter<String>(ctx, resource, objects) {
    /**
     * The same array passed to the superclass; getCount and getView read it.
     */
    var contact_list: Array<String>?

    init {
        contact_list = objects
    }

    constructor(
        ctx: Context,
        resource: Int,
        objects: Array<String>,
        listener: onEmailClickListener,
    ) : this(ctx, resource, objects) {
        Companion.listener = listener
    }

    override fun getCount(): Int {
        return contact_list!!.size
    }

    override fun getItem(position: Int): String? {
        return null
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getView(
        position: Int,
        convertView: View?,
        parent: ViewGroup,
    ): View {
        // A new row is inflated on every call; convertView is never reused.
        val inflater = ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.email_addressbook, parent, false)
        val str = contact_list!![position]

        val textView = view.findViewById<TextView>(R.id.txtemailAddress)
        textView.text = str

        // The shared listener is read at click time, so the latest one set receives the click.
        view.setOnClickListener {
            if (listener != null) {
                listener!!.onEmailClick(view, position, str)
            }
        }
        return view
    }

    interface onEmailClickListener {
        fun onEmailClick(
            itemView: View?,
            position: Int,
            selected_email: String?,
        )
    }

    companion object {
        private var listener: onEmailClickListener? = null
    }
}
