package fax.app.Classes;

/** A row of the fax history list, read from the fax tables. */
public class Faxx {
    /**
     * Every field is text, including ids, counts and sizes, so arithmetic or sorting needs parsing
     * first.
     */
    public String db_id;
    public String To;
    public String Dates;
    public String Num;
    /** Raw status code. */
    public String db_Chk;
    public String Pages;
    public String ob_msg_id;
    public String MessageSize;
    public String chkNews;
    public String service_name;
    public String MessageId;
    public String fail_reason;
    public String file_name;
    public String is_virtual;
    /** Status label shown to the user. */
    public String Status;
    public String castdate;
    public String code;
}
