package fax.app.Classes;

/** An inbound fax number of the user, from the settings reply. */
public class FaxNumbersData {
    /**
     * Every field is text as received, including the remaining days, so any comparison needs
     * parsing first.
     */
    public String mFaxNumber;
    public String mIbId;
    public String mNumberStatus;
    public String mRemaingDays;
}
