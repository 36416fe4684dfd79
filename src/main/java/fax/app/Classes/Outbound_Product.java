package fax.app.Classes;

/** An outbound subscription plan from the settings reply. */
public class Outbound_Product {
    public String id;
    public String price;
    /** Months. */
    public String duration;
    /**
     * A primitive int, so a reply without credits leaves 0 rather than null.
     */
    public int credits;
}
