package com.scanlibrary.Activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.scanlibrary.R
import com.scanlibrary.Utils.ScanConstants

/**
 * The pages of the scan session (ScanConstants.linkedListOfScanData) before they are handed
 * over: reorder them (ReorderPageActivity), delete one (long press), go back to the camera for
 * more, or finish with RESULT_OK; the pages then stay in the shared list for the caller.
 */
class DocumentManagerActivity : AppCompatActivity() {
    private lateinit var grid: GridView
    private lateinit var count: TextView
    private val adapter = PagesAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_document_manager)
        grid = findViewById(R.id.documentGrid)
        count = findViewById(R.id.documentCount)
        grid.adapter = adapter
        // Asks before deleting. The page number shown is one-based, so position 0 reads as page 1.
        grid.setOnItemLongClickListener { _, _, position, _ ->
            AlertDialog.Builder(this)
                .setMessage(getString(R.string.scan_delete_page, position + 1))
                .setPositiveButton(R.string.scan_delete) { dialog, _ ->
                    ScanConstants.linkedListOfScanData.removeAt(position)
                    dialog.dismiss()
                    // The shared list was changed in place, so the count, the buttons and the grid
                    // are all read again from it.
                    refresh()
                }
                .setNegativeButton(R.string.scan_keep) { dialog, _ -> dialog.dismiss() }
                .show()
            // Returning true consumes the long press, so no plain click follows it.
            true
        }
        findViewById<Button>(R.id.documentReorder).setOnClickListener {
            startActivityForResult(Intent(this, ReorderPageActivity::class.java), REQUEST_REORDER)
        }
        findViewById<Button>(R.id.documentAddMore).setOnClickListener {
            // The shared list is left as it is. The caller can tell "add more" from export only by
            // the result code.
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
        findViewById<Button>(R.id.documentExport).setOnClickListener {
            setResult(Activity.RESULT_OK)
            finish()
        }
        refresh()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_REORDER) {
            // Refreshed whatever the result code, since the grid reads the shared list directly
            // and it may have changed order.
            refresh()
        }
    }

    private fun refresh() {
        val pages = ScanConstants.linkedListOfScanData.size
        count.text = resources.getQuantityString(R.plurals.scan_pages, pages, pages)
        // Reordering needs at least two pages, and exporting needs at least one.
        findViewById<Button>(R.id.documentReorder).isEnabled = pages > 1
        findViewById<Button>(R.id.documentExport).isEnabled = pages > 0
        adapter.notifyDataSetChanged()
    }

    private inner class PagesAdapter : BaseAdapter() {
        /**
         * The adapter holds no copy. Every call reads the shared list, so notifyDataSetChanged is
         * enough to show its current state.
         */
        override fun getCount(): Int = ScanConstants.linkedListOfScanData.size

        override fun getItem(position: Int): Any = ScanConstants.linkedListOfScanData[position]

        /**
         * Ids are positions, so they are not stable across a reorder or a delete.
         */
        override fun getItemId(position: Int): Long = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // Recycled image views are reused. A new one is 160dp tall, for example 320 px at
            // density 2.
            val image = (convertView as ImageView?) ?: ImageView(this@DocumentManagerActivity).also {
                val size = (160 * resources.displayMetrics.density).toInt()
                it.layoutParams = AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size)
                it.scaleType = ImageView.ScaleType.FIT_CENTER
            }
            image.setImageBitmap(ScanConstants.linkedListOfScanData[position].croppedBitmap)
            return image
        }
    }

    companion object {
        private const val REQUEST_REORDER = 102
    }
}
