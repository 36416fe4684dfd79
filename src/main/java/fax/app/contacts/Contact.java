package fax.app.contacts;

/** A row of the recent numbers / address book list; HeaderText is set only on section headers. */
public class Contact {
    public String ID;
    public String ContactName;
    public String ContactNumber;
    public String ContactImageUri;
    /** Epoch milliseconds of the last use. */
    public String TimeStamp;
    /**
     * This is null on ordinary rows; only section header rows set it.
     */
    public String HeaderText;
}
