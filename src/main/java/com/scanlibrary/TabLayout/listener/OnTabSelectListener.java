package com.scanlibrary.TabLayout.listener;

/**
 * Hears of taps on the tabs of a {@link com.scanlibrary.TabLayout.SegmentTabLayout}.
 */
public interface OnTabSelectListener {

    /** Another tab was tapped and is now the current one. */
    void onTabSelect(int position);

    /** The current tab was tapped again. */
    void onTabReselect(int position);
}
