/*
 * Plain holder for one purchased number's values, kept as the strings received with no parsing or
 * checks. Every field starts as "" rather than null, so a getter returns "" for any key never set.
 * Auto-renew, state id and suspended have setters only and cannot be read back through this class.
 */
package fax.app.inbound;

/**
 * One purchased fax number as listed by inbound/purchased_fax_numbers_list. FaxNumbers fills it
 * from the reply; the accessor names follow the reply's keys.
 */
public class IncomingFax {

    private String faxNumber = "";
    private String remainingDays = "";
    private String isautorenew = "";
    private String expiryDate = "";
    private String country = "";
    private String ib_id = "";
    private String state_id = "";
    private String is_suspended = "";
    private String is_virtual = "";
    private String number_status = "";

    /**
     * Setters store the value as given, null included, so a getter returns null if null was passed
     * in.
     */
    public void setfaxNumber(String faxNumber) {
        this.faxNumber = faxNumber;
    }

    public String getfaxNumber() {
        return faxNumber;
    }

    /**
     * Kept as text; a caller that compares days must parse it first.
     */
    public void setRemainingDays(String remainingDays) {
        this.remainingDays = remainingDays;
    }

    public String getRemainingDays() {
        return remainingDays;
    }

    public void setisautorenew(String isautorenew) {
        this.isautorenew = isautorenew;
    }

    public void setexpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public String getexpiryDate() {
        return expiryDate;
    }

    public void setcountry(String country) {
        this.country = country;
    }

    public String getcountry() {
        return country;
    }

    public void setIb_id(String ib_id) {
        this.ib_id = ib_id;
    }

    public String getIb_id() {
        return ib_id;
    }

    public void setState_id(String state_id) {
        this.state_id = state_id;
    }

    public void setIs_suspended(String is_suspended) {
        this.is_suspended = is_suspended;
    }

    public void setIs_virtual(String is_virtual) {
        this.is_virtual = is_virtual;
    }

    public String getIs_virtual() {
        return is_virtual;
    }

    public void setNumber_status(String number_status) {
        this.number_status = number_status;
    }

    public String getNumber_status() {
        return number_status;
    }
}
