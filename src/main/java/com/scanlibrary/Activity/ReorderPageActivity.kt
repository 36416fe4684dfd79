/*
 * Lets the user reorder the scanned pages by dragging them in a grid, working on a copy of
 * ScanConstants.linkedListOfScanData. The adapter reports each move, and the copy is replaced with
 * the new order. The grid starts in long-press mode and switches to touch mode, with the adapter
 * in edit mode, after a long press on a page that is not fixed. The shared list is overwritten
 * only when Save is chosen; the home button returns RESULT_CANCELED and leaves the shared list
 * unchanged.
 */
package com.scanlibrary.Activity

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.scanlibrary.Adapter.ReorderPageAdapter
import com.scanlibrary.Model.ScanDataModel
import com.scanlibrary.R
import com.scanlibrary.Utils.ScanConstants
import com.scanlibrary.dragView.HandyGridView

import java.util.LinkedList

class ReorderPageActivity : AppCompatActivity() {

    private lateinit var reorderPageAdapter: ReorderPageAdapter
    /**
     * Working copy, so a cancel leaves the shared list untouched.
     */
    private val reorderDataList: LinkedList<ScanDataModel> = LinkedList<ScanDataModel>()
    private lateinit var gridViewPages: HandyGridView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reorder_page)
        setSupportActionBar(findViewById<View>(R.id.toolbar) as Toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        gridViewPages = findViewById<HandyGridView>(R.id.gridViewPages)

        reorderDataList.addAll(ScanConstants.linkedListOfScanData)
        reorderPageAdapter = ReorderPageAdapter(this, reorderDataList)
        reorderPageAdapter.setOnMove {
            // Replaces the working list's contents with the order the adapter reports after a
            // drag.
            reorderDataList.clear()
            reorderDataList.addAll(it)
        }
        gridViewPages.setAdapter(reorderPageAdapter)
        setMode(HandyGridView.MODE.LONG_PRESS)
        gridViewPages.setOnItemLongClickListener { parent, view, position, id ->
            if (!gridViewPages.isTouchMode && !gridViewPages.isNoneMode && !reorderPageAdapter.isFixed(position)) {
                setMode(HandyGridView.MODE.TOUCH)
            }
            // Returning false leaves the long click unconsumed.
            false
        }
    }

    /**
     * Keeps the grid's mode and the adapter's edit flag in step, so edit mode is on only in TOUCH
     * mode.
     */
    private fun setMode(mode: HandyGridView.MODE) {
        gridViewPages.setMode(mode)
        reorderPageAdapter.setInEditMode(mode == HandyGridView.MODE.TOUCH)
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(com.scanlibrary.R.menu.menu_scan, menu)
        menu.findItem(com.scanlibrary.R.id.menuSave).isVisible = true
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_CANCELED)
            finish()
        } else if (item.getItemId() == R.id.menuSave) {

            // Rewrites the shared list in place in the new order, so any code holding
            // ScanConstants.linkedListOfScanData sees the change.
            ScanConstants.linkedListOfScanData.clear()
            ScanConstants.linkedListOfScanData.addAll(reorderDataList)
            setResult(RESULT_OK)
            finish()
        }
        return super.onOptionsItemSelected(item)
    }


}
