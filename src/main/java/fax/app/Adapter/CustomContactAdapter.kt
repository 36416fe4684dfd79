/*
 * Serves rows from the caller's ArrayList, which filter clears and refills from a private snapshot
 * taken at construction. Because the caller holds that same list object, an index the ListView
 * reports picks the same contact in the caller's list. After each pass, filter switches the list
 * and no-result views, and notifyDataSetChanged redraws the rows.
 */
package fax.app.Adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView

import fax.app.R
import fax.app.contacts.ContactModel

import java.util.Locale

/**
 * The phone contacts offered in a cover template's contact picker. filter(text) narrows the
 * caller's own list in place (the templates index that list by the clicked position), matching
 * the name or the number; with no match the list is hidden and noResultFound shown.
 */
class CustomContactAdapter(
    activity: Activity,
    private val list: ArrayList<ContactModel>,
    private val listView: ListView?,
    private val noResultFound: AppCompatTextView?
) : BaseAdapter() {
    private val inflater: LayoutInflater = LayoutInflater.from(activity)
    /**
     * Taken once, so contacts added to list later vanish at the next filter call.
     */
    private val all = ArrayList<ContactModel>(list)

    override fun getCount(): Int = list.size

    override fun getItem(position: Int): Any = list[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Reuses the recycled row, or else inflates one without attaching it, since the ListView
        // attaches it.
        val view = convertView ?: inflater.inflate(R.layout.custom_contact_row, parent, false)
        val contact = list[position]
        view.findViewById<TextView>(R.id.contact_row_name).text = contact.name
        view.findViewById<TextView>(R.id.contact_row_number).text = contact.number
        return view
    }

    fun filter(text: String) {
        val query = text.lowercase(Locale.getDefault())
        list.clear()
        if (query.isEmpty()) {
            list.addAll(all)
        } else {
            // Numbers match on digits only: the query "(555) 12" gives "55512", which is found in
            // "+1 555-1234" as "15551234". A query with no digits, such as "ann", never matches by
            // number.
            val digits = query.filter { it.isDigit() }
            for (contact in all) {
                val name = contact.name?.lowercase(Locale.getDefault()) ?: ""
                val number = contact.number?.filter { it.isDigit() } ?: ""
                if (name.contains(query) || (digits.isNotEmpty() && number.contains(digits))) {
                    list.add(contact)
                }
            }
        }
        if (list.isEmpty()) {
            listView?.visibility = View.GONE
            noResultFound?.visibility = View.VISIBLE
        } else {
            listView?.visibility = View.VISIBLE
            noResultFound?.visibility = View.GONE
        }
        notifyDataSetChanged()
    }
}
