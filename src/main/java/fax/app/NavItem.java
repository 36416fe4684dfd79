package fax.app;

/** A row of the settings list: title, subtitle, icon, whether it shows a count badge and a divider. */
public class NavItem {
    public String mTitle;
    public String mSubtitle;
    /**
     * The field is a boxed Integer, but the constructor takes an int, so it starts non-null.
     */
    public Integer mIcon;
    public boolean mshow_badge;
    public boolean mshow_divider;
    public String mcount_value;

    public NavItem(String mTitle, String mSubtitle, int mIcon, boolean mshow_badge, boolean mshow_divider, String mcount_value) {
        this.mTitle = mTitle;
        this.mSubtitle = mSubtitle;
        this.mIcon = mIcon;
        this.mshow_badge = mshow_badge;
        this.mshow_divider = mshow_divider;
        this.mcount_value = mcount_value;
    }
}
