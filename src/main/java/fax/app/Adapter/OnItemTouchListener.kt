package fax.app.Adapter

import android.view.View

/**
 * Tap callback for the banner cards of CardViewAdapter; position is the card's adapter position.
 */
interface OnItemTouchListener {
    /**
     * position indexes the adapter's current data, not a stable id.
     */
    fun onCardViewTap(view: View, position: Int)
}
