/*
 * Backs a GridView of scanned pages that the user can drag to reorder. The adapter keeps its own
 * list of pages and builds each cell from the page's cropped bitmap and a 1-based page number. On
 * each drag move it rearranges that list and hands it to the OnPageMoved listener.
 */
package com.scanlibrary.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.scanlibrary.Model.ScanDataModel;
import com.scanlibrary.R;
import com.scanlibrary.dragView.scrollrunner.OnItemMovedListener;

import java.util.LinkedList;

public class ReorderPageAdapter extends BaseAdapter implements OnItemMovedListener {

    public ReorderPageAdapter(Context context, LinkedList<ScanDataModel> mDatas) {
        this.context = context;
        // The pages are copied into the adapter's own list, so reordering here does not change the
        // order of the caller's list.
        this.mDatas.addAll(mDatas);
    }

    private Context context;
    private LinkedList<ScanDataModel> mDatas = new LinkedList<>();
    private boolean inEditMode = false;


    public void setInEditMode(boolean inEditMode) {
        this.inEditMode = inEditMode;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so a page's id changes when it is moved.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        if (mGridView == null)
            mGridView = (GridView) parent;


        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View itemView = inflater.inflate(R.layout.adapter_page_reorder, null);
        pageImage = (ImageView) itemView.findViewById(R.id.pageImage);
        textViewPageIndex = (TextView) itemView.findViewById(R.id.textViewPageIndex);

        pageImage.setImageBitmap(mDatas.get(position).getCroppedBitmap());
        // Shows the 1-based page number, so position 0 is labelled "1".
        textViewPageIndex.setText("" + (position + 1));

        return itemView;
    }

    private ImageView pageImage;
    private GridView mGridView;
    private TextView textViewPageIndex;


    @Override
    public void onItemMoved(int from, int to) {
        // Example: with [A,B,C,D], moving 0 to 2 removes A to give [B,C,D], then inserts it at 2
        // to give [B,C,A,D].
        ScanDataModel fromData = mDatas.remove(from);
        mDatas.add(to, fromData);
        // setOnMove must be called before any drag reaches this line.
        onPageMoved.isMoved(mDatas);
    }

    @Override
    public boolean isFixed(int position) {
        // No page is pinned, so every position can be dragged.
        return false;
    }

    private OnPageMoved onPageMoved;

    public interface OnPageMoved {
        void isMoved(LinkedList<ScanDataModel> linkedList);
    }

    public void setOnMove(OnPageMoved onPageMoved) {
        this.onPageMoved = onPageMoved;
    }


}
