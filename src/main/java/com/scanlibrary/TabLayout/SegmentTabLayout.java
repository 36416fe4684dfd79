package com.scanlibrary.TabLayout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scanlibrary.TabLayout.listener.OnTabSelectListener;

/**
 * A segmented control: a rounded outline split into one segment per tab title. The current
 * segment is filled with the theme's accent colour; tapping another makes it current.
 */
public class SegmentTabLayout extends LinearLayout {

    private int mCurrentTab = 0;
    private OnTabSelectListener mListener;
    private final int mAccentColor;
    private final float mCornerRadius;
    private final int mStrokeWidth;

    public SegmentTabLayout(Context context) {
        this(context, null);
    }

    public SegmentTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        float density = getResources().getDisplayMetrics().density;
        mCornerRadius = 6 * density;
        // At least 1 px, so the outline shows at low density. Density 2.75 truncates to 2 px.
        mStrokeWidth = Math.max(1, (int) density);
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            mAccentColor = value.data;
        } else {
            mAccentColor = Color.rgb(0x21, 0x96, 0xF3);
        }
        GradientDrawable outline = new GradientDrawable();
        outline.setCornerRadius(mCornerRadius);
        outline.setStroke(mStrokeWidth, mAccentColor);
        outline.setColor(Color.TRANSPARENT);
        setBackground(outline);
        // Padding by the stroke width keeps the tabs' fill inside the outline.
        setPadding(mStrokeWidth, mStrokeWidth, mStrokeWidth, mStrokeWidth);
    }

    /** Replaces the tabs with one per title. */
    public void setTabData(String[] titles) {
        removeAllViews();
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < titles.length; i++) {
            TextView tab = new TextView(getContext());
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, padding / 2, padding, padding / 2);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            final int position = i;
            tab.setOnClickListener(v -> onTabClicked(position));
            // Width 0 with weight 1 gives every tab an equal share of the width.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        // Keeps the current index within the new titles. With no titles it becomes 0 and no tab is
        // marked.
        if (mCurrentTab >= titles.length) {
            mCurrentTab = 0;
        }
        updateTabs();
    }

    public int getCurrentTab() {
        return mCurrentTab;
    }

    /** Makes the tab current without telling the listener. */
    public void setCurrentTab(int currentTab) {
        // There is no range check. An index outside the tabs marks none as current, and
        // getCurrentTab still returns it.
        mCurrentTab = currentTab;
        updateTabs();
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        mListener = listener;
    }

    private void onTabClicked(int position) {
        // Tapping the current tab only reports a reselect and changes nothing.
        if (position == mCurrentTab) {
            if (mListener != null) {
                mListener.onTabReselect(position);
            }
            return;
        }
        // The state changes before the listener runs, so getCurrentTab already returns the new tab
        // inside it.
        setCurrentTab(position);
        if (mListener != null) {
            mListener.onTabSelect(position);
        }
    }

    private void updateTabs() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            TextView tab = (TextView) getChildAt(i);
            boolean selected = i == mCurrentTab;
            tab.setSelected(selected);
            tab.setTextColor(selected ? Color.WHITE : mAccentColor);
            if (selected) {
                // Only the outer corners of the first and last tab are rounded, so the fill
                // follows the outline. A lone tab gets all four.
                float left = i == 0 ? mCornerRadius : 0;
                float right = i == count - 1 ? mCornerRadius : 0;
                GradientDrawable fill = new GradientDrawable();
                fill.setColor(mAccentColor);
                // The radii are x,y pairs for the top-left, top-right, bottom-right and
                // bottom-left corners, in that order.
                fill.setCornerRadii(new float[]{left, left, right, right, right, right, left, left});
                tab.setBackground(fill);
            } else {
                tab.setBackground(null);
            }
        }
    }
}
