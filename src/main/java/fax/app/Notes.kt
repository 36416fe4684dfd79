/*
 * Shows five fixed note labels as a checkable list and returns the ticked ones as row positions
 * held as strings. The caller's text arrives in the "passed_notes" extra, and getdata ticks every
 * label whose text appears in it, filling both shared companion lists. Taps change only
 * chkTicktemp; confirming copies it into a fresh chkTick and sets RESULT_OK, while home or back
 * leave chkTick as getdata built it. onCreate must call getdata before filldata, because the
 * adapter reads notesString and chkTicktemp when the list draws.
 */
package fax.app

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import fax.app.Utils.Utils

class Notes : AppCompatActivity(), View.OnClickListener, AdapterView.OnItemClickListener {
    var adapter: LazyAdapterAll? = null

    var cancel: ImageButton? = null
    var list: ListView? = null
    var save: ImageButton? = null
    /**
     * Must be set from the intent before getdata runs; a missing extra makes its `!!` throw.
     */
    var set_notes: String? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.notes)
        supportActionBar!!.title = resources.getString(R.string.notes)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        set_notes = intent.getStringExtra("passed_notes")
        init()
        getdata()
        filldata()
    }

    fun init() {
        list = findViewById<View>(R.id.listView1) as ListView
        // The copy from chkTick is replaced straight away, since onCreate calls getdata next and
        // it clears both lists.
        chkTicktemp.removeAll(chkTicktemp)
        chkTicktemp.addAll(chkTick)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.cover, menu)
        // Posted so it runs after the menu item's view exists; returning false leaves the long
        // click unconsumed.
        Handler(Looper.getMainLooper()).post{
            findViewById<View>(R.id.action_next)?.setOnLongClickListener { false }
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
            }
            // Commits the working selection: a new list receives every entry of chkTicktemp, so
            // later taps no longer reach chkTick.
            R.id.action_next -> {
                chkTick = ArrayList()
                chkTick.removeAll(chkTick)
                chkTick.addAll(chkTicktemp)
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
        return super.onOptionsItemSelected(item)

    }

    fun filldata() {
        // Label order sets the position strings used by getdata and onItemClick, so Urgent is "0"
        // and Please_Recyle is "4".
        notesString = ArrayList()
        notesString!!.removeAll(notesString!!)
        notesString!!.add(resources.getString(R.string.Urgent))
        notesString!!.add(resources.getString(R.string.For_Review))
        notesString!!.add(resources.getString(R.string.Please_Comment))
        notesString!!.add(resources.getString(R.string.Please_Reply))
        notesString!!.add(resources.getString(R.string.Please_Recyle))
        list!!.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        adapter = LazyAdapterAll(this)
        list!!.adapter = adapter
        list!!.onItemClickListener = this
    }

    override fun onClick(v: View) {
        if (v == cancel) {
            // Cancel leaves chkTick as getdata built it from the passed notes.
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
        if (v == save) {
            chkTick = ArrayList()
            chkTick.removeAll(chkTick)
            chkTick.addAll(chkTicktemp)
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    fun isTablet(): Boolean {
        // Masks out the screen size bits, so large and xlarge screens give true and small or
        // normal give false.
        return resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK >= Configuration.SCREENLAYOUT_SIZE_LARGE
    }

    inner class LazyAdapterAll(private val activity: Activity) : BaseAdapter() {
        var inflater: LayoutInflater?

        init {
            inflater = activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        }

        override fun getCount(): Int {
            return notesString!!.size
        }

        /**
         * Returns the position itself, not the label.
         */
        override fun getItem(position: Int): Any {
            return position
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }


        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var itemView: View? = convertView
            // A row is inflated and its views kept in the tag only when there is none to recycle.
            if (convertView == null) {
                itemView = inflater!!.inflate(R.layout.rownotes, parent, false)
                val row = ViewHolder()
                row.text1 = itemView!!.findViewById<View>(R.id.textView1) as TextView
                row.checkBox1 = itemView.findViewById<View>(R.id.checkbox1) as CheckBox
                itemView.tag = row
            }

            val holder: ViewHolder = itemView!!.tag as ViewHolder
            holder.text1!!.text = notesString!![position]
            // A row is checked only when its position string is in chkTicktemp; for example, with
            // chkTicktemp = ["1","3"], rows 1 and 3 are checked and the rest are cleared, so
            // recycled rows drop stale ticks.
            if (chkTicktemp.size > 0) {
                if (chkTicktemp.contains(position.toString())) {
                    holder.checkBox1!!.isChecked = true
                } else {
                    holder.checkBox1!!.isChecked = false
                }
            } else {
                holder.checkBox1!!.isChecked = false
            }
            return itemView
        }

        inner class ViewHolder {
            var text1: TextView? = null
            var checkBox1: CheckBox? = null

        }
    }


    // Rebuilds the checked positions from the notes text passed in by the caller.
    private fun getdata() {
        Utils.Loge("notes", set_notes)

        // Both lists are cleared so a tick shows only when the current passed text matches.
        chkTick.removeAll(chkTick)
        chkTicktemp.removeAll(chkTicktemp)

        // Uses substring matching, so labels can appear in any order or with separators; text
        // "Urgent; Please Reply" gives ["0","3"].
        if (set_notes!!.contains(resources.getString(R.string.Urgent))) {
            chkTicktemp.add("0")
            chkTick.add("0")
        }
        if (set_notes!!.contains(resources.getString(R.string.For_Review))) {
            chkTicktemp.add("1")
            chkTick.add("1")
        }
        if (set_notes!!.contains(resources.getString(R.string.Please_Comment))) {
            chkTicktemp.add("2")
            chkTick.add("2")
        }
        if (set_notes!!.contains(resources.getString(R.string.Please_Reply))) {
            chkTicktemp.add("3")
            chkTick.add("3")
        }
        if (set_notes!!.contains(resources.getString(R.string.Please_Recyle))) {
            chkTicktemp.add("4")
            chkTick.add("4")
        }
    }
    /**
     * arg2 is the row position, stored in chkTicktemp as its string form to match what getView and
     * getdata use.
     */
    override fun onItemClick(arg0: AdapterView<*>?, arg1: View, arg2: Int, arg3: Long) {


        val chk: CheckBox = arg1.findViewById<View>(R.id.checkbox1) as CheckBox
        Utils.Loge("chktemp", "size " + chkTicktemp.size)
        if (chk.isChecked) {
            // With one entry, clearing the list removes the same single position that remove
            // would.
            if (chkTicktemp.size == 1) {
                chkTicktemp.removeAll(chkTicktemp)
            } else {
                chkTicktemp.remove(arg2.toString())
            }
            // The checkbox is toggled directly in the tapped row so it changes before the adapter
            // redraws.
            chk.isChecked = false
        } else {
            chkTicktemp.add(arg2.toString())
            chk.isChecked = true
        }


    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        System.gc()
    }


    companion object {
        @JvmField
        var chkTick = ArrayList<String>()
        /**
         * Holds the working selection that taps edit until it is committed.
         */
        var chkTicktemp = ArrayList<String>()
        var notesString: ArrayList<String>? = null
    }
}
