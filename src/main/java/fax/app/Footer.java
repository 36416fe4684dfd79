package fax.app;

/** Which bottom tab is selected: 1 = send, 2 = the fax list. */
public class Footer {
    /**
     * Static, so it is shared by every screen for the whole process.
     */
    public static int bottomselected = 1;
}
