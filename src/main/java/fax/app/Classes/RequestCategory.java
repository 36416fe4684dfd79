package fax.app.Classes;

/** A reason a user can pick on the contact screen. */
public class RequestCategory {
    /**
     * Set only in the constructor; no member of this class changes it afterwards.
     */
    private final String insusrtyName;
    private boolean selected;

    public RequestCategory(String insusrtyName, boolean selected) {
        this.insusrtyName = insusrtyName;
        this.selected = selected;
    }

    public String getInsusrtyName() {
        return insusrtyName;
    }
}
