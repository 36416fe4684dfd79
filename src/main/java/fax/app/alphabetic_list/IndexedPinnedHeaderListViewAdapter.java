package fax.app.alphabetic_list;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * Base adapter for a {@link PinnedHeaderListView} whose rows are grouped into sections by a
 * {@link SectionIndexer}. Rows show their section title only when they open a section
 * ({@link #bindSectionHeader}); the list pins the title of the section at the top. Set the
 * adapter as the list's scroll listener so the pinned title follows the scrolling.
 */
public abstract class IndexedPinnedHeaderListViewAdapter extends BaseAdapter
        implements SectionIndexer, AbsListView.OnScrollListener, PinnedHeaderListView.PinnedHeaderAdapter {

    /**
     * Without an indexer there are no sections: the lookups below answer -1 and the pinned header
     * stays gone.
     */
    private SectionIndexer mSectionIndexer;
    private int mPinnedHeaderBackgroundColor = Color.WHITE;
    private int mPinnedHeaderTextColor = Color.BLACK;
    private boolean mHeaderViewVisible = true;

    public abstract CharSequence getSectionTitle(int sectionIndex);

    public void setSectionIndexer(SectionIndexer sectionIndexer) {
        mSectionIndexer = sectionIndexer;
    }

    public void setPinnedHeaderBackgroundColor(int color) {
        mPinnedHeaderBackgroundColor = color;
    }

    public void setPinnedHeaderTextColor(int color) {
        mPinnedHeaderTextColor = color;
    }

    /** Shows or hides the pinned section header (hidden, for instance, while a search filters the list). */
    public void setHeaderViewVisible(boolean visible) {
        mHeaderViewVisible = visible;
        // Refreshing the data makes the list lay out again, and its onLayout then re-asks
        // getPinnedHeaderState, so the change shows at once.
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object[] getSections() {
        return mSectionIndexer == null ? new Object[0] : mSectionIndexer.getSections();
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        return mSectionIndexer == null ? -1 : mSectionIndexer.getPositionForSection(sectionIndex);
    }

    @Override
    public int getSectionForPosition(int position) {
        return mSectionIndexer == null ? -1 : mSectionIndexer.getSectionForPosition(position);
    }

    /**
     * Shows the section title in the row's header view when the row is the first of its section
     * and hides it otherwise. The divider, if given, is hidden on the last row of a section.
     */
    protected void bindSectionHeader(TextView headerView, View dividerView, int position) {
        int section = getSectionForPosition(position);
        if (headerView != null) {
            // The section must map back to this very position, so only the first row of a section
            // shows the title; -1 (no indexer) never does.
            if (section >= 0 && getPositionForSection(section) == position) {
                headerView.setText(getSectionTitle(section));
                headerView.setVisibility(View.VISIBLE);
            } else {
                headerView.setVisibility(View.GONE);
            }
        }
        if (dividerView != null) {
            // The last row of the whole list fails the bounds check and keeps its divider; only a
            // row followed by another section loses it.
            boolean lastInSection = position + 1 < getCount()
                    && getSectionForPosition(position + 1) != section;
            dividerView.setVisibility(lastInSection ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public int getPinnedHeaderState(int position) {
        // Checked before any lookup, so a hidden header, missing indexer, negative position or
        // empty list never reaches the indexer.
        if (!mHeaderViewVisible || mSectionIndexer == null || position < 0 || getCount() == 0) {
            return PINNED_HEADER_GONE;
        }
        int section = getSectionForPosition(position);
        if (section < 0) {
            return PINNED_HEADER_GONE;
        }
        // The first visible row is the last of its section, so the next title is about to push the
        // pinned one up.
        if (position + 1 < getCount() && getSectionForPosition(position + 1) != section) {
            return PINNED_HEADER_PUSHED_UP;
        }
        return PINNED_HEADER_VISIBLE;
    }

    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
        int section = getSectionForPosition(position);
        TextView title = findTextView(header);
        if (title != null && section >= 0) {
            title.setText(getSectionTitle(section));
            // The given alpha replaces the colour's own alpha channel; for example, alpha 128
            // draws the text at about half opacity whatever the colour's alpha was.
            title.setTextColor(Color.argb(alpha, Color.red(mPinnedHeaderTextColor),
                    Color.green(mPinnedHeaderTextColor), Color.blue(mPinnedHeaderTextColor)));
        }
        // The background fades even when the header holds no TextView or no section is found.
        header.setBackgroundColor(Color.argb(alpha, Color.red(mPinnedHeaderBackgroundColor),
                Color.green(mPinnedHeaderBackgroundColor), Color.blue(mPinnedHeaderBackgroundColor)));
    }

    /**
     * Depth-first: the first TextView in child order wins, so the header layout should hold
     * exactly one title view.
     */
    private static TextView findTextView(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findTextView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Scrolls of any other list are ignored, so the adapter has no effect as a listener
        // elsewhere.
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
