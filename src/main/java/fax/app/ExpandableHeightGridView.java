package fax.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/** A GridView that, when expanded, is as tall as all its rows, so it can sit in a ScrollView. */
public class ExpandableHeightGridView extends GridView {
    /**
     * Only setExpanded changes this; until it is called the grid measures like a normal GridView.
     */
    private boolean expanded = false;

    public ExpandableHeightGridView(Context context) {
        super(context);
    }

    public ExpandableHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableHeightGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Takes effect at the next measure pass.
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (isExpanded()) {
            // The largest height a measure spec can carry, so every row is laid out.
            int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);
            // The measured full height is written into the layout params so the parent keeps it
            // when it lays the grid out. This needs layout params, so the grid must already sit in
            // a parent when it is measured.
            getLayoutParams().height = getMeasuredHeight();
        } else {
            // Not expanded: the height the parent offers, with the rows scrolling inside it.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
