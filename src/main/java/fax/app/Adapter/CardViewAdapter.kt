/*
 * Shows a list of header_card entries as tappable banner cards, each filled with the entry's
 * image, title, text and type label. Each holder enlarges its text and arrow on large or
 * extra-large screens when it is created, and forwards taps on its card to the supplied
 * OnItemTouchListener together with the holder's current layout position. getType lets a caller
 * turn that position back into the card's type string. A SharedPreferences file keyed by
 * Constant.GUID is opened when the adapter is built, and its editor is exposed through
 * epForBanner.
 */
package fax.app.Adapter

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import fax.app.Classes.header_card
import fax.app.Constant
import fax.app.R

class CardViewAdapter(
    private val card: List<header_card>?, private val onItemTouchListener: OnItemTouchListener,
    private  val ctx: Context
) : RecyclerView.Adapter<CardViewAdapter.ViewHolder>() {

    /**
     * The preferences and their editor are created once in init, so epForBanner is ready as soon
     * as the adapter exists; changes made through it take effect only after the caller applies or
     * commits them.
     */
    private var spForBanner: SharedPreferences
    var epForBanner: SharedPreferences.Editor


    init {
        spForBanner = ctx.getSharedPreferences(Constant.GUID, Context.MODE_PRIVATE)
        epForBanner = spForBanner.edit()
    }

    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        i: Int
    ): ViewHolder {
        val view: View =
            LayoutInflater.from(viewGroup.context).inflate(R.layout.card_view_layout, viewGroup, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(
        viewHolder: ViewHolder,
        i: Int
    ) {
        // card must be non-null here and in getItemCount, or the !! throws NullPointerException;
        // the type string doubles as the button label.
        viewHolder.titleImage.setImageResource(card!![i].image)
        viewHolder.titleText.text = card[i].title
        viewHolder.firstText.text = card[i].firstText
        viewHolder.action.text = card[i].type
    }

    override fun getItemCount(): Int {
        return card!!.size
    }

    inner class ViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        // Create all the view holder objects for cardview card
        val titleImage: ImageView
        val firstText : TextView
        val  titleText: TextView
        val action: TextView
        private val ivRightArrow: ImageView
        private val addCard: CardView

        init {
            titleImage= itemView.findViewById(R.id.card_image)
            firstText = itemView.findViewById(R.id.bannerfirstText)
            titleText = itemView.findViewById(R.id.bannerTitle)
            action = itemView.findViewById(R.id.bannerButtonText)
            ivRightArrow = itemView.findViewById(R.id.ivRightArrow)
            addCard = itemView.findViewById(R.id.ad_card)
            // On large or bigger screens text sizes and the arrow size are overridden from dimen
            // resources; getDimension returns pixels, and the sizes are set in pixels.
            if (isTablet()) {
                firstText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ctx.resources.getDimension(R.dimen._4ssp))
                titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ctx.resources.getDimension(R.dimen._7ssp))
                action.setTextSize(TypedValue.COMPLEX_UNIT_PX, ctx.resources.getDimension(R.dimen._4ssp))
                var params = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                // The MATCH_PARENT and WRAP_CONTENT values are overwritten, making the arrow a
                // square of _6sdp pixels on each side.
                params.height = ctx.resources.getDimension(R.dimen._6sdp).toInt()
                params.width = ctx.resources.getDimension(R.dimen._6sdp).toInt()
                ivRightArrow.layoutParams = params
            }

            // Set action listener for the card
            addCard.setOnClickListener { view -> onItemTouchListener.onCardViewTap(view,layoutPosition) }
        }
    }

    fun getType(position: Int): String? {
        // Returns null when card is null or position is outside the list; a List index out of
        // range throws IndexOutOfBoundsException, which the general Exception branch catches.
        try {
            if (card != null)
                return card[position].type
            return null
        } catch (ie: ArrayIndexOutOfBoundsException) {
            ie.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    fun isTablet(): Boolean {
        // Masking leaves only the size bits, and the >= comparison counts both
        // SCREENLAYOUT_SIZE_LARGE and SCREENLAYOUT_SIZE_XLARGE as tablets; small, normal and
        // undefined sizes return false.
        return (ctx.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE
    }
}
