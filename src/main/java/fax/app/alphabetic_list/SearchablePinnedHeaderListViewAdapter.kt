/*
 * Adds text filtering to an indexed pinned-header list adapter: subclasses supply the full list
 * and a per-item match test, and each query runs that test over the full list. While a filtered
 * copy exists, getItem and getCount read from it, otherwise from the full list. An empty query
 * returns null results, which drops the copy and restores the full list.
 */
package fax.app.alphabetic_list

import android.text.TextUtils
import android.widget.Filter
import android.widget.Filterable

abstract class SearchablePinnedHeaderListViewAdapter<T> : IndexedPinnedHeaderListViewAdapter(),
    Filterable {

    private var filterListCopy: ArrayList<T>? = null
    abstract fun getOriginalList(): ArrayList<T>

    override fun getItem(position: Int): T? {
        if (position < 0) {
            return null
        }

        if (filterListCopy != null && position < filterListCopy!!.size) {
            return filterListCopy!![position]
        } else if (filterListCopy == null && position < getOriginalList().size) {
            return getOriginalList()[position]
        }
        return null
    }

    override fun getCount(): Int {
        return filterListCopy?.size ?: getOriginalList().size
    }

    abstract fun doFilter(item: T, constraint: CharSequence?): Boolean

    private val mFilter: Filter = object : Filter() {

        var lastConstraint: CharSequence? = null

        override fun performFiltering(constraint: CharSequence): FilterResults? {
            if (constraint.isEmpty()) {
                return null
            }

            val filteredList = ArrayList<T>()
            val oFilterResults = FilterResults()

            for (unit in getOriginalList()) {
                if (doFilter(unit, constraint)) {
                    filteredList.add(unit)
                }
            }

            oFilterResults.values = filteredList
            oFilterResults.count = filteredList.size
            return oFilterResults
        }

        override fun publishResults(constraint: CharSequence, results: FilterResults?) {
            filterListCopy = if (results == null) null else results.values as ArrayList<T>

            // Notifies only when the query text differs from the last published one, so a repeated
            // query does not refresh even if the full list changed meanwhile.
            val needRefresh = !TextUtils.equals(constraint, lastConstraint)
            lastConstraint = constraint

            if (needRefresh) {
                notifyDataSetChanged()
            }
        }
    }

    override fun getFilter(): Filter {
        return mFilter
    }
}
