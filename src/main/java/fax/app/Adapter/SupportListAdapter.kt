package fax.app.Adapter

import android.content.Context
import android.view.View

import fax.app.Classes.RequestCategory
import fax.app.Constant

/**
 * The subject list of the support form: the same rows as ReasonListAdapter, with the subject's own
 * selection (Constant.requestSelectedPosition) and click listener.
 */
class SupportListAdapter(
    mContext: Context, requestCategory: ArrayList<RequestCategory>,
    listener: onRequestClickListener?
) : ReasonListAdapter(mContext, requestCategory, listener?.let { requestListener ->
    object : ReasonListAdapter.onReasonRequestClickListener {
        // Forwards each row click unchanged, with the same view and position. A null listener
        // passes null to ReasonListAdapter.
        override fun onReasonRequestClick(itemView: View?, position: Int) {
            requestListener.onRequestClick(itemView, position)
        }
    }
}) {

    // Replaces the selection ReasonListAdapter uses, so the reason and subject lists keep separate
    // selections.
    override fun selectedPosition(): Int = Constant.requestSelectedPosition

    interface onRequestClickListener {
        fun onRequestClick(itemView: View?, position: Int)
    }
}
