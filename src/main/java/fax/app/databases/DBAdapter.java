/*
 * Keeps one SQLite file, fax.db, behind a single adapter that the app's screens call to store and
 * query fax records, inbound numbers, country price lists, payment records and per-message
 * details. Callers build it, call open() to get the writable handle held in db, run queries or
 * updates, then call close(). Most methods use db without a null check, so they throw if open()
 * was skipped or failed. Rows in faxDetails move through numeric status codes written by the add*
 * and addHistory* methods, and many writers target the row whose _id is the static Fax.rec_id,
 * which addDrafts fills in on the first insert. Most queries return a Cursor already moved to its
 * first row, and the inner helper builds or extends the schema when the database version rises.
 */
package fax.app.databases;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.util.Log;

import fax.app.Constant;
import fax.app.Fax;
import fax.app.Fragments.Activitys;
import fax.app.Utils.Utils;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

/**
 * One instance owns one db handle, but several values it reads live in static fields elsewhere:
 * Fax.rec_id, Fax.pageCount, Fax.sortBy, Activitys.Sortby and Constant.GUID. Their values at call
 * time decide which row is written, who owns it and how results are ordered.
 */
public class DBAdapter {
    /**
     * Column names used by the queries below. Some constants carry the same text and so name the
     * same column: TBLUSER_DEVICEID and TRANS_D_ID are both DeviceId, FAX_ISDEL and
     * MDEATIL_ISDELETED are both isDeleted, and FAX_RTIME and MDETAIL_RTIME are both rec_time.
     */
    public static final String CCP_CODE = "code";
    public static final String COUNTRY_INTCODE = "internationalCode";
    public static final String FAX_COVER_ONOFF = "CoverOnOff";
    /**
     * Flag column written as text. The draft writers and addDelivered store 0,
     * updateFaxDetailInbound stores 1, and addMessages, addMessagesNew and updatefirst store
     * whatever the caller passes.
     */
    public static final String FAX_ISNEW = "isNew";
    public static final String FAX_RTIME = "rec_time";
    public static final String FAX_TEMPLATE_SELECTED = "templateSelected";
    public static final String LAST_MESSAGE_ID = "lastMessageId";
    public static final String RC_FAX_FILE_NAME = "file_name";
    public static final String TBLUSER_DEVICEID = "DeviceId";
    public static final String COUNTRYLIST_COUNTRYID = "CountryId";
    public static final String COUNTRYLIST_PREFIX = "Prefix";
    public static final String COUNTRYLIST_NAME = "Name";
    public static final String COUNTRYLIST_CODE = "Code";
    public static final String COUNTRYLIST_UNITPRICE = "UnitPrice";
    public static final String COUNTRYLIST_ISACTIVE = "IsActive";
    public static final String COUNTRYLIST_PRICE = "Price";    
    public static final String TBLUSER_FAXNUMBER = "FaxNumber";    
    public static final String TBLUSER_TOKEN = "Token";
    public static final String TBLUSER_USER = "User";
    public static final String TBLUSER_PASSWORD = "Password";
    public static final String TBLUSER_TOTPAGES = "TotalPages";
    public static final String TBLUSER_DAYS = "Days";
    public static final String TBLUSER_FAMILYNAME = "FamilyName";
    public static final String TRANS_P_ID = "parentID";
    public static final String TRANS_D_ID = "DeviceId";    
    public static final String TRANS_P_TYPE = "payment_type";
    public static final String TRANS_FAXNUMBER = "faxnumber";
    public static final String TRANS_STATUS = "status";
    public static final String TRANS_PAYMENT_SIGNATURE = "paymentsignature";
    public static final String TRANS_SIGNEDDATA = "signed_data";
    public static final String TRANS_RECEIPT = "receipt_data";    
    /**
     * _id is the key that db.insert returns and that Fax.rec_id holds for the row being composed;
     * most single-row updates match on it.
     */
    public static final String FAX_ID = "_id";
    public static final String FAX_DATE = "sentDate";
    public static final String FAX_SUBJECT = "detailsSubject";
    public static final String FAX_FROM = "sentFromName";
    public static final String FAX_FROMPHONE = "sentFromPhone";
    public static final String FAX_FROMEMAIL = "sentFromEmail";
    public static final String FAX_NOTE = "selectNote";
    public static final String FAX_COMMENTS = "viewComments";
    public static final String FAX_CONTENTS = "letterContents";
    public static final String inbound_id = "ib_id";
    /**
     * Used as a column name in both addFaxDetails and faxDetails; getFaxDetails reads it from
     * addFaxDetails.
     */
    public static final String is_virtual = "is_virtual";
    public static final String FAX_REC_GUID = "fax_guid";
    public static final String FAX_REC_COST = "fax_cost";
    public static final String AFax_ID = "id";
    public static final String AFax_Faxnum = "faxnumber";
    public static final String AFax_Device = "deviceId";
    public static final String AFax_ExpiryDate = "expiryDate";
    public static final String AFax_Usernm = "username";
    public static final String AFax_Passwd = "password";
    public static final String ATOTALPAGE = "totalpage";
    public static final String ATOTALPAGEALLOWED = "totalpageallowed";
    public static final String AISAUTORENEW = "isautorenew";
    public static final String AFax_Service = "faxservice";
    public static final String FAX_TIMES = "times";
    public static final String FAX_TO = "sentTo";
    public static final String LAST_MESSAGE_FAXNUMBER = "faxnumber";
    public static final String FAX_ISDEL = "isDeleted";
    public static final String FAX_FILES = "files";
    public static final String FAX_FILES_PAGES = "files_pages";
    public static final String FAX_FAIL_REASON = "fail_reason";
    public static final String FAX_REQUIRE_CREDIT = "require_credit";
    public static final String FAX_PAGECOUNT = "pageCount";
    public static final String FAX_FILE_NAME = "file_name";
    public static final String FAX_EDIT_RESEND = "editResend";
    public static final String FAX_NO = "faxNo";
    public static final String FAX_SENT_ID = "sentId";
    public static final String FAX_SERVICE = "faxService";
    public static final String FAX_PAGENO = "pageNumber";
    public static final String FAX_SENT_PRICE = "sentPrice";
    /**
     * Holds the row's stage as a numeric string. addDrafts and addHistory0 write 0; addHistory4,
     * addHistory2, addHistory_invalid and addHistory4_V write 1; addHistory_V and addTransID2
     * write 2; addHistory1 writes 11; addSendFaxHistory and addDelivered write 3; addMessages and
     * addMessagesNew write 99. Every history and delete filter below keys on these values.
     */
    public static final String FAX_STAT = "status";
    public static final String FAX_DOCID = "docId";
    public static final String FAX_TRANSACTION_TYPE = "transaction_type";
    public static final String FAX_REC_CANCELABLE = "cancelable";
    public static final String LAST_MESSAGE_DOCID = "docId ";
    public static final String MDEATIL_FAXNUMBER = "faxNumber";
    public static final String MDETAIL_RTIME = "rec_time";
    public static final String MDETAIL_SERVICE = "service";
    public static final String FAX_RECIPIENT_EMAIL = "recipientemail";
    public static final String FAX_COUNTRYNAME = "countryname";
    public static final String FAX_COUNTRYCODE = "countrycode";
    public static final String MDEATIL_COMPLETION_TIME = "completionTime";
    public static final String MDEATIL_SUBMIT_TIME = "submitTime";
    public static final String MDEATIL_MSG_STATUS = "msgStatus";
    public static final String MDEATIL_MSGID = "msgid";
    public static final String MDEATIL_MR_DURATION = "mrDuration";
    public static final String MDEATIL_SUBJECT = "Subject";
    public static final String MDEATIL_PAGES = "pages";
    public static final String GT_MINPRICE = "minprice";
    public static final String GT_MAXPRICE = "maxprice";
    public static final String MDEATIL_PAGES_SUBMITED = "pages_submited";
    public static final String MDEATIL_PAGE_SENT = "pageSent";
    public static final String MDEATIL_RECEIVE_TIME = "receiveTime";
    public static final String MDEATIL_SENDER = "sender";
    public static final String MDEATIL_ISDELETED = "isDeleted";
    public static final String MDEATIL_REMOTE_CSID = "rCSID";
    public static final String MDEATIL_MSG_TYPE = "msgType";
    public static final String MDEATIL_ID = "mdId";
    public static final String MDEATIL_MSG_SIZE = "msgSize";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open. That re-runs
     * every create and ALTER step, and steps that already took effect throw and are only logged.
     */
    private static final int DATABASE_VERSION = 29;
    private static final String DATABASE_TABLE_COUNTRYCODE = "countryCode";
    /**
     * Default shared preferences. The inbound and delivered inserters read the guid key from it,
     * and onUpgrade writes the olduser key through e.
     */
    SharedPreferences sp;
    private static final String DATABASE_NAME = "fax.db";
    private static final String DATABASE_TABLE_FAXDETAILS = "faxDetails";
    /**
     * Only the table name; every countries query concatenates it into its SQL.
     */
    private static String DATABASE_TABLE_NEWCOUNTRYLIST = "countries";
    private static final String DATABASE_TABLE_ADDFAXNUMBERS = "addFaxDetails";    
    private static final String DATABASE_TABLE_LASTMESSAGE = "tblLastMessageId";
    private static final String DATABASE_TABLE_MESSAGEDETAIL = "messageDetail";
    private static final String DATABASE_TABLE_COUNTRYCODEPRICE = "countryCodePrice ";
    /**
     * Starts as the table name and is overwritten with the full CREATE statement by
     * createCountryDataNew and onUpgrade before it is executed.
     */
    private static String CREATE_TABLE_NEWCOUNTRYLIST = "countries";
    private static final String DATABASE_TABLE_GROUPTABLE = "groupTable ";
    /**
     * Editor taken once in the constructor and reused; onUpgrade commits through it, so writes
     * queued by other code on the same editor would be committed with it.
     */
    SharedPreferences.Editor e;
    private final Context context;
    private DatabaseHelper DBHelper;
    /**
     * Null until open(), isTableExists with openDb true, or addCountry assigns it. Most methods
     * dereference it directly, so they throw NullPointerException before any of those has run.
     */
    private SQLiteDatabase db;
    
    /**
     * Creates the helper and the preference editor but opens no database; call open() before any
     * query or update.
     */
    public DBAdapter(Context ctx) {
        this.context = ctx;
        DBHelper = new DatabaseHelper(context);
        sp = PreferenceManager.getDefaultSharedPreferences(context);
        e = sp.edit();
    }
    
    /**
     * Returns true only when db has been opened and is not locked by another thread. A null db
     * yields false rather than throwing.
     */
    public boolean getCheck() {
        if (db != null) {
            if (db.isDbLockedByOtherThreads()) return false;
            else return true;
        } else return false;
    }
    
    /**
     * MAX is an aggregate, so the cursor always has exactly one row, and its single column is null
     * when no row matches the status and Constant.GUID. String.valueOf turns a null argument into
     * the text null instead of throwing.
     */
    public Cursor checkDeliveredMax(String status_value) {
        Cursor mCursor = db.rawQuery("SELECT MAX(sentId) FROM faxDetails where status = ? AND fax_guid = ?", new String[]{String.valueOf(status_value), String.valueOf(Constant.GUID)});
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }
    
    /**
     * Looks up by docId; getFaxDetailsNew below selects the same five columns by sentId instead.
     * Both return the cursor on the first match, or with no row to read when nothing matches, so
     * callers should check getCount.
     */
    public Cursor getFaxDetailsReceive(String getid) throws SQLException {
        Cursor mCursor = db.rawQuery("select file_name,faxNo,docId,pageCount,sentId  FROM faxDetails where docId = ?", new String[]{String.valueOf(getid)});
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }
    
    public Cursor getFaxDetailsNew(String getid) throws SQLException {
        Cursor mCursor = db.rawQuery("select file_name,faxNo,docId,pageCount,sentId  FROM faxDetails where sentId = ?", new String[]{String.valueOf(getid)});
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }
    
    /**
     * Clears every row of messageDetail; faxDetails is untouched.
     */
    public void deleteAllDeliveredFaxf() {
        db.delete(DATABASE_TABLE_MESSAGEDETAIL, null, null);
    }
    
    public void deleteAllDeliveredFaxNew()
    {
        // Removes faxDetails rows with status 3, the same effect as deleteAllDeliveredFax.
        db.delete(DATABASE_TABLE_FAXDETAILS, FAX_STAT + "==" + "3", null);
    }
    /**
     * Any exception from getWritableDatabase is swallowed. A failed open still returns this with
     * db at its previous value, which is null on first use, and later calls that use db then throw
     * NullPointerException.
     */
    public DBAdapter open() throws SQLException {
        try {
            db = DBHelper.getWritableDatabase();
            
        } catch (Exception e) {
        }
        return this;
    }
    
    /**
     * With openDb true, the adapter's shared db field is replaced. It is fetched through
     * getReadableDatabase if closed, and if that handle is writable it is closed and fetched
     * again. With openDb false, db must already be open. The cursor is closed on both result
     * paths.
     */
    public boolean isTableExists(String tableName, boolean openDb) {
        if (openDb) {
            if (db == null || !db.isOpen()) {
                db = DBHelper.getReadableDatabase();
            }
            if (!db.isReadOnly()) {
                db.close();
                db = DBHelper.getReadableDatabase();
            }
        }
        
        Cursor cursor = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[]{String.valueOf(tableName)});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }
    
    /**
     * Closes the helper first, then the handle, skipping either one if it is null. After this the
     * instance needs open() again before any query.
     */
    public void close() {
        if (DBHelper != null) DBHelper.close();
        if(db!=null)db.close();
    }
    
    /**
     * Saves the compose screen as a status-0 row, choosing insert or update from the static
     * Fax.rec_id. When it is 0 there is no row yet, so the new _id from insert is stored there and
     * returned; any other value updates that row in place. Example: the first save inserts and
     * sets rec_id to 12, and the next save updates _id 12. insert returns -1 on failure, and that
     * -1 is then kept in Fax.rec_id. With db null nothing is written and 0 is returned.
     */
    public long addDrafts(String sentTo, String sentDate, String faxNo, String sentFromName, String sentFromPhone, String sentFromEmail, String detailsSubject, String letterContents, String viewComments, String selectNote, String file, String countryCode,
                          String countryName, String recipientEmail, String rtime) {
        if (db != null) {
            ContentValues initialValues = new ContentValues();
            initialValues.put(FAX_TO, sentTo);
            initialValues.put(FAX_DATE, sentDate);
            initialValues.put(FAX_NO, faxNo);
            initialValues.put(FAX_STAT, Integer.toString(0));
            initialValues.put(FAX_FILES, file);
            initialValues.put(FAX_FROM, sentFromName);
            initialValues.put(FAX_FROMPHONE, sentFromPhone);
            initialValues.put(FAX_FROMEMAIL, sentFromEmail);
            initialValues.put(FAX_SUBJECT, detailsSubject);
            initialValues.put(FAX_NOTE, selectNote);
            initialValues.put(FAX_COMMENTS, viewComments);
            initialValues.put(FAX_CONTENTS, letterContents);
            // These three columns get the four-letter text NULL, not SQL NULL, so an IS NULL test
            // does not match them.
            initialValues.put(FAX_DOCID, "NULL");
            initialValues.put(FAX_PAGENO, "NULL");
            initialValues.put(FAX_TIMES, "NULL");
            // The page count comes from the static Fax.pageCount, not from a parameter, so it must
            // be set before saving.
            initialValues.put(FAX_PAGECOUNT, Fax.pageCount);
            initialValues.put(FAX_ISNEW, Integer.toString(0));
            initialValues.put(FAX_RECIPIENT_EMAIL, recipientEmail);
            initialValues.put(FAX_COUNTRYCODE, countryCode);
            initialValues.put(FAX_COUNTRYNAME, countryName);
            
            // countryName must be non-null. A case-insensitive match on United States or Canada
            // writes one fixed service label, and any other name writes the second label, the
            // non-US/Canada one. addDrafts_editasnew and updateDrafts repeat this rule.
            if (countryName.equalsIgnoreCase("United States") || countryName.equalsIgnoreCase("Canada")) {
                initialValues.put(FAX_SERVICE, "VITELITY");
            } else {
                initialValues.put(FAX_SERVICE, "INTERFAX");
            }
            initialValues.put(FAX_RTIME, rtime);
            
            if (Fax.rec_id == 0) {
                Fax.rec_id = db.insert(DATABASE_TABLE_FAXDETAILS, null, initialValues);
                Utils.Loge("addd draft after", "DBAdapter  " + Fax.rec_id);
            } else {
                // The _id is concatenated into the WHERE clause. If no row has it, the update
                // changes nothing and Fax.rec_id is still returned as though saved.
                db.update(DATABASE_TABLE_FAXDETAILS, initialValues, FAX_ID + "=" + Fax.rec_id, null);
            }
            return Fax.rec_id;
        }
        return 0;
    }
    
    /**
     * Writes the isNew flag on the row whose _id equals rec_id, bound as an argument; unlike most
     * writers here it does not use Fax.rec_id.
     */
    public void updatefirst(String isNew, String rec_id) {
        Utils.Loge("DBAdapter", "updateOpentime..............." + rec_id);
        ContentValues cv = new ContentValues();
        cv.put(FAX_ISNEW, isNew);
        db.update(DATABASE_TABLE_FAXDETAILS, cv, FAX_ID + "=?", new String[]{String.valueOf(rec_id)});
    }
    
    /**
     * Same insert-or-update on Fax.rec_id as addDrafts, with these differences: no db null check,
     * no rtime, pageNumber set to the page count instead of the text NULL, the cover flag set to 1
     * and the template selection set to 0.
     */
    public long addDrafts_editasnew(String sentTo, String sentDate, String faxNo, String sentFromName, String sentFromPhone, String sentFromEmail, String detailsSubject, String letterContents, String viewComments, String selectNote, String file, String countryCode,
                                    String countryName, String recipientEmail) {
        Utils.Loge("addd draft after ", "rec_id " + Fax.rec_id);
        Utils.Loge("addd draft after ", "files " + file);
        ContentValues initialValues = new ContentValues();
        initialValues.put(FAX_TO, sentTo);
        initialValues.put(FAX_DATE, sentDate);
        initialValues.put(FAX_NO, faxNo);
        initialValues.put(FAX_STAT, Integer.toString(0));
        initialValues.put(FAX_FILES, file);
        initialValues.put(FAX_FROM, sentFromName);
        initialValues.put(FAX_FROMPHONE, sentFromPhone);
        initialValues.put(FAX_FROMEMAIL, sentFromEmail);
        initialValues.put(FAX_SUBJECT, detailsSubject);
        initialValues.put(FAX_NOTE, selectNote);
        initialValues.put(FAX_COMMENTS, viewComments);
        initialValues.put(FAX_CONTENTS, letterContents);
        initialValues.put(FAX_DOCID, "NULL");
        initialValues.put(FAX_PAGENO, Fax.pageCount);
        initialValues.put(FAX_TIMES, "NULL");
        initialValues.put(FAX_PAGECOUNT, Fax.pageCount);
        initialValues.put(FAX_ISNEW, Integer.toString(0));
        initialValues.put(FAX_RECIPIENT_EMAIL, recipientEmail);
        initialValues.put(FAX_COUNTRYCODE, countryCode);
        initialValues.put(FAX_COUNTRYNAME, countryName);
        initialValues.put(FAX_COVER_ONOFF, "1");
        initialValues.put(FAX_TEMPLATE_SELECTED, "0");
        
        if (countryName.equalsIgnoreCase("United States") || countryName.equalsIgnoreCase("Canada")) {
            initialValues.put(FAX_SERVICE, "VITELITY");
        } else {
            initialValues.put(FAX_SERVICE, "INTERFAX");
        }
        if (Fax.rec_id == 0) {
            Fax.rec_id = db.insert(DATABASE_TABLE_FAXDETAILS, null, initialValues);
            Utils.Loge("addd draft after", "DBAdapter  " + Fax.rec_id);
        } else {
            db.update(DATABASE_TABLE_FAXDETAILS, initialValues, FAX_ID + "=" + Fax.rec_id, null);
        }
        
        return Fax.rec_id;
    }
    
    
    /**
     * Updates only the Fax.rec_id row and leaves status, files, contents and page number as they
     * are. If Fax.rec_id matches no row, nothing changes and nothing reports it.
     */
    public void updateDrafts(final String sentTo, String sentDate, String faxNo, String sentFromName, String sentFromPhone, String sentFromEmail,
                             String detailsSubject, String viewComments, String selectNote, String countryCode, String countryName, String recipientEmail, String rtime) {
        Utils.Loge("app.rec_id : ", "" + Fax.rec_id);
        ContentValues initialValues = new ContentValues();
        initialValues.put(FAX_TO, sentTo);
        initialValues.put(FAX_DATE, sentDate);
        initialValues.put(FAX_NO, faxNo);
        initialValues.put(FAX_FROM, sentFromName);
        initialValues.put(FAX_FROMPHONE, sentFromPhone);
        initialValues.put(FAX_FROMEMAIL, sentFromEmail);
        initialValues.put(FAX_SUBJECT, detailsSubject);
        initialValues.put(FAX_NOTE, selectNote);
        initialValues.put(FAX_COMMENTS, viewComments);
        initialValues.put(FAX_PAGECOUNT, Fax.pageCount);
        initialValues.put(FAX_COUNTRYCODE, countryCode);
        initialValues.put(FAX_COUNTRYNAME, countryName);
        initialValues.put(FAX_RECIPIENT_EMAIL, recipientEmail);
        
        if (countryName.equalsIgnoreCase("United States") || countryName.equalsIgnoreCase("Canada")) {
            initialValues.put(FAX_SERVICE, "VITELITY");
        } else {
            initialValues.put(FAX_SERVICE, "INTERFAX");
        }
        initialValues.put(FAX_RTIME, rtime);
        db.update(DATABASE_TABLE_FAXDETAILS, initialValues, FAX_ID + "=" + Fax.rec_id, null);
    }
    
    /**
     * Stores both the static page count and the given page number on the current row.
     */
    public void updatePages(String PageNo) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(FAX_PAGECOUNT, Fax.pageCount);
        initialValues.put(FAX_PAGENO, PageNo);
        db.update(DATABASE_TABLE_FAXDETAILS, initialValues, FAX_ID + "=" + Fax.rec_id, null);
        
    }
    
    /**
     * The int id is concatenated into the SQL. The single column read back is the editResend value
     * written by updateEditResend.
     */
    public Cursor getEditResend(int id) throws SQLException {
        Utils.Loge("DBAdapter", "getEditResend...............");
        Cursor mCursor = db.rawQuery("select " + FAX_EDIT_RESEND + " from " + DATABASE_TABLE_FAXDETAILS + " where " + FAX_ID + "=" + id,
                null);
        if (mCursor != null) mCursor.moveToFirst();
        return mCursor;
    }
    
    /**
     * Writes the argument, named OpenTime, into editResend of the current Fax.rec_id row.
     */
    public void updateEditResend(String OpenTime) {
        Utils.Loge("DBAdapter", "updateEditResend...............");
        ContentValues cv = new ContentValues();
        cv.put(FAX_EDIT_RESEND, OpenTime);
        db.update(DATABASE_TABLE_FAXDETAILS, cv, FAX_ID + "=" + Fax.rec_id, null);
    }
    
    /**
     * Returns the faxNo of row _id only if its status is 1 and isDeleted is 0. An empty cursor
     * means the row is missing or in another state.
     */
    public Cursor check_paidunsent(String _id) throws SQLException {
        Cursor mCursor = db.query(false, DATABASE_TABLE_FAXDETAILS, new String[]{FAX_NO}, FAX_ID + "==? AND " + FAX_STAT + "==" + 1
                + " AND " + FAX_ISDEL + "==" + 0, new String[]{String.valueOf(_id)}, null, null, null, null);
        if (mCursor != null) mCursor.moveToFirst();
        return mCursor;
        
    }
    
    /**
     * Same test for status 3. A null id or any query exception returns null instead of a cursor,
     * so callers must check for null as well as for an empty result.
     */
    public Cursor check_sent(String _id) throws SQLException {
        if (_id != null) {
            try {
                Cursor mCursor = db.query(false, DATABASE_TABLE_FAXDETAILS, new String[]{FAX_NO}, FAX_ID + "==? AND " + FAX_STAT + "==" + 3 + " AND " + FAX_ISDEL
                        + "==" + 0, new String[]{_id}, null, null, null, null);
                if (mCursor != null) {
                    mCursor.moveToFirst();
                }
                return mCursor;
            } catch (Exception ex) {
                
            }
        }
        
        return null;
    }
    
    /**
     * Returns sentId and docId of a non-deleted row, or null for a null id or a failed query.
     */
    public Cursor getmessageId(String _id) throws SQLException {
        if (_id != null) {
            try {
                Cursor mCursor = db.query(false, DATABASE_TABLE_FAXDETAILS, new String[]{FAX_SENT_ID, FAX_DOCID}, FAX_ID + "==? AND" + " " + FAX_ISDEL + "==" + 0, new String[]{_id}, null,
                        null, null, null);
                if (mCursor != null) {
                    mCursor.moveToFirst();
                }
                return mCursor;
            } catch (Exception ex) {
                return null;
            }
        }
        return null;
    }
    
    /**
     * Saves body text, file list, page number and per-file page data on the current row. A
     * SQLiteException is swallowed and leaves the row unchanged.
     */
    public void updateDraft_new(String letterContents, String file, String pageNumber, String files_pages) {
        
        try {
            ContentValues initialValues = new ContentValues();
            initialValues.put(FAX_CONTENTS, letterContents);
            initialValues.put(FAX_FILES, file);
            initialValues.put(FAX_PAGENO, pageNumber);
            initialValues.put(FAX_FILES_PAGES, files_pages);
            
            // update returns the number of rows changed, not an id, so the logged value is 1 on
            // success and 0 when Fax.rec_id matched nothing.
            long id = db.update(DATABASE_TABLE_FAXDETAILS, initialValues, FAX_ID + "=" + Fax.rec_id, null);
            Utils.Loge("DBAdapter", "updateDraft done...." + "_id" + id);
        } catch (SQLiteException e) {
        }
    }
    
    /**
     * Replaces only the file list of the current row, and does nothing when db is null.
     */
    public void updateDraft_fail(String files) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(FAX_FILES, files);
        if (db != null) {
            db.update(DATABASE_TABLE_FAXDETAILS, initialValues, FAX_ID + "=" + Fax.rec_id, null);
        }
    }
    
    /**
     * Replaces only the page number of the current row; db must be open.
     */
    public void updateDraft1(String page) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(FAX_PAGENO, page);
        
        db.update(DATABASE_TABLE_FAXDETAILS, initialValues, FAX_ID + "=" + Fax.rec_id, null);
    }
    
    /**
     * Moves the row with this _id to status 1 and records price, transaction type and required
     * credit. The one-argument overload below changes only the status.
     */
    public void addHistory4(int id, String sentPrice, String transaction_type, String reqiredCredit) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(FAX_STAT, "1");
        initialValues.put(FAX_SENT_PRICE, sentPrice);
        initialValues.put(FAX_TRANSACTION_TYPE, transaction_type);
        initialValues.put(FAX_REQUIRE_CREDIT, reqiredCredit);
        db.update(DATABASE_TABLE_FAXDETAILS, initialValues, FAX_ID + "=" + id, null);
    }
    
    public void addHistory4(int id) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(FAX_STAT, "1");
        db.update(DATABASE_TABLE_FAXDETAILS, initialValues, FAX_ID + "=" + id, null);
    }
    
    /**
     * Returns every column of the row with this _id. checkSentPayment and getDetails1 run the same
     * query.
     */
    public Cursor getId(int id) throws SQLException {
        Cursor mCursor = db.query(false, DATABASE_TABLE_FAXDETAILS, null, FAX_ID + "=" + id, null, null, null, null, null);
        if (mCursor != null) mCursor.moveToFirst();
        return mCursor;
    }
    
    /**
     * Puts row id back to status 0 and stores the price. The log prints Fax.rec_id, but the update
     * targets the id argument.
     */
    public void addHistory0(int id, String sentPrice) {
        Utils.Loge("addHistory0", "id--" + Fax.rec_id);
        ContentValues initialValues = new ContentValues();
        initialValues.put(FAX_STAT, "0");
        initialValues.put(FAX_SENT_PRICE, sentPrice);
        db.update(DATABASE_TABLE_FAXDETAILS, initialValues, FAX_ID + "=" + id, null);
    }
    
    /**
     * When coverString contains a space, the passed flags are overridden with cover 1 and template
     * 0 before saving to the current row. A null coverString throws inside the try and is
     * swallowed, so nothing is written.
     */
    public void addcvrOnOFNtempSelect(int coveronoff, int templateselected, String coverString) {
        try {
            if (coverString.contains(" ")) {
                coverString.replaceAll(" ", "");
                coveronoff = 1;
                templateselected = 0;
            }
            
            ContentValues initialValues = new ContentValues();
            initialValues.put(FAX_COVER_ONOFF, coveronoff);
            initialValues.put(FAX_TEMPLATE_SELECTED, templateselected);
            
            db.update(DATABASE_TABLE_FAXDETAILS, initialValues, FAX_ID + "=" + Fax.rec_id, null);
            
        } catch (Exception e) {
            
        }
    }
    
    /**
     * Rewrites recipient, sender, subject, note, comment and time fields of row rec_id, bound as
     * an argument.
     */
    public void addNumberName(String rec_id, String contactNumber, String name, String countrycode, String countryname, String fromname, String frmMobilenum, String frompEmail, String subjecttexxt, String notetext, String comments, String recipientEmail, String rtime) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(FAX_NO, contactNumber);
        initialValues.put(FAX_TO, name);
        initialValues.put(FAX_COUNTRYCODE, countrycode);
        initialValues.put(FAX_COUNTRYNAME, countryname);
        initialValues.put(FAX_FROM, fromname);
        initialValues.put(FAX_FROMPHONE, frmMobilenum);
        initialValues.put(FAX_FROMEMAIL, frompEmail);
        initialValues.put(FAX_SUBJECT, subjecttexxt);
        initialValues.put(FAX_COMMENTS, comments);
        initialValues.put(FAX_NOTE, notetext);
        initialValues.put(FAX_RECIPIENT_EMAIL, recipientEmail);
        initialValues.put(FAX_RTIME, rtime);
        
        db.update(DATABASE_TABLE_FAXDETAILS, initialValues, FAX_ID + "=?", new String[]{String.valueOf(rec_id)});
        
    }
    
    /**
     * Narrow overload: changes only number, name and recipient email of row rec_id.
     */
    public void addNumberName(String rec_id, String contactNumber, String name, String recipientEmail) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(FAX_NO, contactNumber);
        initialValues.put(FAX_TO, name);
        initialValues.put(FAX_RECIPIENT_EMAIL, recipientEmail);
        db.update(DATABASE_TABLE_FAXDETAILS, initialValues, FAX_ID + "=?", new String[]{String.valueOf(rec_id)});
    }
    
    /**
     * Sets rec_time on one row chosen by rec_id, not by Fax.rec_id.
     */
    public void update_time(String rec_id, String rtime) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(FAX_RTIME, rtime);
        db.update(DATABASE_TABLE_FAXDETAILS, initialValues, FAX_ID + "=?", new String[]{String.valueOf(rec_id)});
    }
    
    //fetching id in local db
    public Cursor checkSentPayment(int id) {
        // Same query as getId(int). The cursor has no row when the id is unknown.
        Cursor mCursor = db.query(false, DATABASE_TABLE_FAXDETAILS, null, FAX_ID + "=" + id, null, null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        
        return mCursor;
    }
    
    /**
     * Stores an integer docId on the current row and always writes the non-US/Canada service
     * label, whatever the country.
     */
    public void addTransID(int docId) {
        Utils.Loge("DBAdapter", "addTransID");
        ContentValues initialValues = new ContentValues();
        initialValues.put(FAX_DOCID, docId);
        initialValues.put(FAX_SERVICE, "INTERFAX");
        db.update(DATABASE_TABLE_FAXDETAILS, initialValues, FAX_ID + "=" + Fax.rec_id, null);
    }
    
    /**
     * Returns rows with status 0 or 1, deleted or not. The static Fax.sortBy string is used as the
     * ORDER BY clause, and a null value leaves the order to SQLite.
     */
    public Cursor getDrafts() throws SQLException {
        Cursor mCursor = db.query(false, DATABASE_TABLE_FAXDETAILS,
                        null, FAX_STAT + "==" + 0 + " OR " + FAX_STAT + "==" + 1, null, null, null, Fax.sortBy,
                        null);
        Utils.Loge("draftsort", Fax.sortBy);
        if (mCursor != null) mCursor.moveToFirst();
        return mCursor;
    }
    
    /**
     * Reads every column of the Fax.rec_id row. On SQLiteException it runs
     * DataBaseHelper.createDataBase and returns null. An IOException there is rethrown as an
     * Error, which passes by handlers that only catch Exception.
     */
    public Cursor getDetails() throws SQLException {
        Cursor mCursor = null;
        try {
            Log.v("app res_id", "cntrycode" + Fax.rec_id);
            mCursor = db.query(false, DATABASE_TABLE_FAXDETAILS, null, FAX_ID + "==" + Fax.rec_id, null, null, null, null, null);
            if (mCursor != null) mCursor.moveToFirst();
        } catch (SQLiteException s) {
            s.printStackTrace();
            DataBaseHelper myDbHelper = new DataBaseHelper(context);
            
            try {
                myDbHelper.createDataBase();
            } catch (IOException ioe) {
                throw new Error("Unable to create database");
            }
        }
        
        return mCursor;
    }
    
    /**
     * Returns templateSelected for row rec_id. On SQLiteException the cursor stays null and null
     * is returned.
     */
    public Cursor get_template(String rec_id) throws SQLException {
        Cursor mCursor = null;
        try {
            Utils.Loge("selected_template_id", "" + rec_id);
            mCursor = db.query(false, DATABASE_TABLE_FAXDETAILS, new String[]{FAX_TEMPLATE_SELECTED}, FAX_ID + "==?", new String[]{String.valueOf(rec_id)}, null, null, null, null);
            if (mCursor != null) mCursor.moveToFirst();
        } catch (SQLiteException s) {
        }
        
        return mCursor;
    }
    
    /**
     * Same result as getId(int); SQLite treats == as =.
     */
    public Cursor getDetails1(int id) throws SQLException {
        Cursor mCursor = db.query(false, DATABASE_TABLE_FAXDETAILS, null, FAX_ID + "==" + id, null, null, null, null, null);
        if (mCursor != null) mCursor.moveToFirst();
        return mCursor;
    }
    
    /**
     * Returns faxNo, docId, pageCount and sentId of one row, selected by the int id concatenated
     * into the SQL.
     */
    public Cursor getTransidNum(int id) throws SQLException {
        Cursor mCursor = db.rawQuery("select faxNo,docId,pageCount,sentId from faxDetails where _id=" + id, null);
        
        if (mCursor != null) mCursor.moveToFirst();
        return mCursor;
    }
    
    /**
     * Returns all rows in statuses 0, 1, 2, 3, 99 or 11 that are not deleted, whatever their
     * fax_guid, ordered by Activitys.Sortby, with no limit.
     */
    public Cursor getHistory_old_new_preview(boolean newFirst) throws SQLException
    {
        Cursor mCursor = db.query(false, DATABASE_TABLE_FAXDETAILS,
                null, "(" + FAX_STAT + "==0 OR " + FAX_STAT + "==1 OR " + FAX_STAT + "==2 OR " + FAX_STAT + "==3 OR " + FAX_STAT + "==99 OR " + FAX_STAT + "==11) AND " + FAX_ISDEL + "==0", null,
                null, null, Activitys.Sortby, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }
    
    /**
     * Same filter as the preview variant but only the first page: LIMIT 0,20 skips nothing and
     * returns at most 20 rows.
     */
    public Cursor getHistory_old_new(boolean newFirst) throws SQLException
    {
        Cursor mCursor = db.query(false, DATABASE_TABLE_FAXDETAILS,
                null, "(" + FAX_STAT + "==0 OR " + FAX_STAT + "==1 OR " + FAX_STAT + "==2 OR " + FAX_STAT + "==3 OR " + FAX_STAT + "==99 OR " + FAX_STAT + "==11) AND " + FAX_ISDEL + "==0", null,
                null, null, Activitys.Sortby, "0,20");
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }
    
    /**
     * l is a 1-based page number and noOfRec the page size, turned into SQLite's offset,count
     * form. Example: l = 3 with noOfRec = 20 gives 40,20, which is rows 41 to 60, and l = 1 gives
     * 0,20, the same as getHistory_old_new. l = 0 gives offset -20, which SQLite treats as 0.
     */
    public Cursor getHistory_old_new_pagination(int l, int noOfRec) throws SQLException
    {
        Cursor mCursor = db.query(false, DATABASE_TABLE_FAXDETAILS, null, "(" + FAX_STAT + "==0 OR " + FAX_STAT + "==1 OR " + FAX_STAT + "==2 OR " + FAX_STAT + "==3 OR " + FAX_STAT + "==99 OR " + FAX_STAT + "==11) AND " + FAX_ISDEL + "==0", null, null, null, Activitys.Sortby, ((l - 1) * noOfRec) + "," + noOfRec);
        if (mCursor != null) {
            
            mCursor.moveToFirst();
        }
        return mCursor;
    }
    
    /**
     * Same rows as getHistory_old_new_preview, without a limit.
     */
    public Cursor get_all_record() throws SQLException
    {
        Cursor mCursor = db.query(false, DATABASE_TABLE_FAXDETAILS, null, "(" + FAX_STAT + "==0 OR " + FAX_STAT + "==1 OR " + FAX_STAT + "==2 OR " + FAX_STAT + "==3 OR " + FAX_STAT + "==99 OR " + FAX_STAT + "==11) AND " + FAX_ISDEL + "==0", null, null, null, Activitys.Sortby, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }
    
    /**
     * Same filter with status 99 left out, so rows inserted by addMessages and addMessagesNew
     * never appear. Callers can check getCount to see whether any such row exists.
     */
    public Cursor has_outgoing() throws SQLException {
        
        Cursor mCursor = db.query(false, DATABASE_TABLE_FAXDETAILS, null, "(" + FAX_STAT + "==0 OR " + FAX_STAT + "==1 OR " + FAX_STAT + "==2 OR " + FAX_STAT + "==3 OR " + FAX_STAT + "==11) AND " + FAX_ISDEL + "==0", null,
                null, null, Activitys.Sortby, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }
    
    /**
     * Adds an ownership test for status 99 only: such rows count when fax_guid equals
     * Constant.GUID or Constant.secure_id. Because AND binds tighter than OR in SQL, the trailing
     * isDeleted test applies only to that 99 branch. Rows in statuses 0, 1, 2, 3 and 11 are listed
     * whatever their isDeleted value. Constant.GUID must be non-null, because toString is called
     * on it.
     */
    public Cursor getHistory_new_preview(boolean newFirst) throws SQLException {
        
        Cursor mCursor = db.query(false, DATABASE_TABLE_FAXDETAILS, null, "(" + FAX_STAT + "==0 OR " + FAX_STAT + "==1 OR " + FAX_STAT + "==2 OR " + FAX_STAT + "==11 OR " + FAX_STAT + "==3 OR (" + FAX_STAT + "==99 AND (" + FAX_REC_GUID + "== ? OR " + FAX_REC_GUID + "== ?)) AND " + FAX_ISDEL + "==0)", new String[]{Constant.GUID.toString(), String.valueOf(Constant.secure_id)}, null, null, Activitys.Sortby, null);
        
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }
    
    /**
     * Same filter as getHistory_new_preview, first 20 rows only.
     */
    public Cursor getHistory_new(boolean newFirst) throws SQLException {
        
        Cursor mCursor = db.query(false, DATABASE_TABLE_FAXDETAILS, null, "(" + FAX_STAT + "==0 OR " + FAX_STAT + "==1 OR " + FAX_STAT + "==2 OR " + FAX_STAT + "==11 OR " + FAX_STAT + "==3 OR (" + FAX_STAT + "==99 AND (" + FAX_REC_GUID + "== ? OR " + FAX_REC_GUID + "== ?)) AND " + FAX_ISDEL + "==0)", new String[]{Constant.GUID.toString(), String.valueOf(Constant.secure_id)}, null, null, Activitys.Sortby, "0,20");
        
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }
    
    /**
     * Same filter, paged like getHistory_old_new_pagination: page l of size noOfRec starts at
     * offset (l - 1) * noOfRec, so l = 2 with 20 gives 20,20.
     */
    public Cursor getHistory_new_next(int l, int noOfRec) throws SQLException
    {
        
        Cursor mCursor = db.query(false, DATABASE_TABLE_FAXDETAILS, null, "(" + FAX_STAT + "==0 OR " + FAX_STAT + "==1 OR " + FAX_STAT + "==2 OR " + FAX_STAT + "==11 OR " + FAX_STAT + "==3 OR (" + FAX_STAT + "==99 AND (" + FAX_REC_GUID + "== ? OR " + FAX_REC_GUID + "== ?)) AND " + FAX_ISDEL + "==0)", new String[]{Constant.GUID.toString(), String.valueOf(Constant.secure_id)}, null, null, Activitys.Sortby, ((l - 1) * noOfRec) + "," + noOfRec);
        
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }
    
    /**
     * Returns only status-99 rows owned by Constant.GUID or Constant.secure_id, with no isDeleted
     * test and no limit.
     */
    public Cursor getHistoryReceived(boolean newFirst) throws SQLException {
        
        Cursor mCursor = db.query(false, DATABASE_TABLE_FAXDETAILS, null, "(" + FAX_STAT + "==99 AND (" + FAX_REC_GUID + "== ? OR " + FAX_REC_GUID + "== ?))", new String[]{Constant.GUID.toString(), String.valueOf(Constant.secure_id)}, null, null, Activitys.Sortby, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }
    
    /**
     * Stamps the current Constant.GUID onto rows whose fax_guid is null, so the owner-filtered
     * history queries above include them.
     */
    public void add_guid(){
		if(Constant.GUID.equalsIgnoreCase("0000000000")){
			Constant.GUID="";
		}
        ContentValues initialValues = new ContentValues();
        initialValues.put(FAX_REC_GUID, Constant.GUID);
        db.update(DATABASE_TABLE_FAXDETAILS, initialValues, FAX_REC_GUID + " is null or " + FAX_REC_GUID + " = ?", null);
    }
    
    /**
     * Finds the highest docId among status-99 rows whose faxNo ends with frmNum, because the %
     * sits only in front. Example: frmNum 2345 matches both +12345 and 2345. LIMIT 1 leaves at
     * most one row, and the cursor is empty when nothing matches.
     */
    public Cursor getMessageId(String frmNum) throws SQLException {
        db.isOpen();
        Cursor cursor = db.rawQuery("select " + FAX_DOCID + " FROM " + DATABASE_TABLE_FAXDETAILS + " where " + FAX_NO + " like ? AND " + FAX_STAT + "==99 ORDER BY " + FAX_DOCID + " DESC LIMIT 1", new String[]{"%" + frmNum});
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }
    
    /**
     * Deletes every status-99 row, whatever its owner or isDeleted value.
     */
    public void deleteAllReceivedFax() {
        db.delete(DATABASE_TABLE_FAXDETAILS, FAX_STAT + "==" + 99, null);
    }
    
    /**
     * Deletes every status-3 row, whatever its owner.
     */
    public void deleteAllDeliveredFax()
    {
        db.delete(DATABASE_TABLE_FAXDETAILS, FAX_STAT + "==" + 3, null);
    }
    
    /**
     * Both LIKE patterns have no wildcards, so they act as case-insensitive equality for ASCII
     * text unless the arguments contain % or _. Returns the highest docId for that number on the
     * service named by Constant.newAPI.
     */
    public Cursor getMessageId2(String frmNum) throws SQLException {
        Cursor cursor = db.rawQuery(
                "select " + FAX_DOCID + " FROM " + DATABASE_TABLE_FAXDETAILS + " where " + FAX_NO + " like ? AND " + FAX_SERVICE + " like ? ORDER BY " + FAX_DOCID + " DESC LIMIT 1",
                new String[]{String.valueOf(frmNum), String.valueOf(Constant.newAPI)});
        if (cursor != null)
            cursor.moveToFirst();
        return cursor;
    }
    
    /**
     * Returns id, docId, number, service, sentId and status for rows in status 2 or 11, ordered by
     * Fax.sortBy. getHistory3 below narrows this to status 2.
     */
    public Cursor getHistory2() throws SQLException {
        
        Cursor mCursor = db.query(false, DATABASE_TABLE_FAXDETAILS,
                new String[]{FAX_ID, FAX_DOCID, FAX_NO, FAX_SERVICE, FAX_SENT_ID, FAX_STAT}, FAX_STAT + "==" + 2 + " OR " + FAX_STAT + "==" + 11, null, null, null, Fax.sortBy,
                null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }
    
    public Cursor getHistory3() throws SQLException {
        
        Cursor mCursor = db.query(false, DATABASE_TABLE_FAXDETAILS,
                new String[]{FAX_ID, FAX_DOCID, FAX_NO, FAX_SERVICE, FAX_SENT_ID, FAX_STAT}, FAX_STAT + "==" + 2, null, null, null, Fax.sortBy,
                null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }
    
    /**
     * Returns all columns of every status-99 row, deleted or not, with no ORDER BY.
     */
    public Cursor getHistory99() throws SQLException {
        Cursor mCursor = db.query(true, DATABASE_TABLE_FAXDETAILS,
                null, FAX_STAT + "==" + 99, null, null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }
    
    /**
     * Returns status-0 rows only, with the columns a list needs. It is ordered by
     * Activitys.Sortby, whereas getDrafts uses Fax.sortBy.
     */
    public Cursor getDraftsOnly() throws SQLException {
        Utils.Loge("Dbadpater", " GET DRAFTS ONLY================");
        Cursor mCursor = db.query(false, DATABASE_TABLE_FAXDETAILS,
                new String[]{FAX_ID, FAX_DOCID, FAX_NO, FAX_SERVICE, FAX_DATE, FAX_TO}, FAX_STAT + "==" + 0, null, null, null, Activitys.Sortby,
                null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }
    
    /**
     * Looks up number, subject, page count and sentId by docId. The cursor sits on the first
     * matching row.
     */
    public Cursor getFaxSendNumber(String id) throws SQLException {
        Cursor mCursor = db.query(false, DATABASE_TABLE_FAXDETAILS,
                new String[]{FAX_NO, FAX_SUBJECT, FAX_PAGECOUNT, FAX_SENT_ID}, FAX_DOCID + "==?", new String[]{String.valueOf(id)}, null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }
    
    /**
     * Deletes the row with this _id, whatever its status.
     */
    public void delDraft(String detailId) {
        db.delete(DATABASE_TABLE_FAXDETAILS, FAX_ID + "=?", new String[]{String.valueOf(detailId)});
    }
    
    /**
     * Reads status, cover flag, country, service, docId, page fields, number, date and file name
     * of one row. Any exception is printed and null is returned.
     */
    public Cursor getIDNUM(int id) throws SQLException {
        try {
            Cursor mCursor = db.query(true, DATABASE_TABLE_FAXDETAILS, new String[]{FAX_STAT, FAX_COVER_ONOFF, FAX_COUNTRYCODE, FAX_COUNTRYNAME, FAX_SERVICE, FAX_DOCID, FAX_PAGENO, FAX_NO, FAX_DATE, FAX_PAGECOUNT, RC_FAX_FILE_NAME}, FAX_ID + "==" + id, null, null, null,
                    null, null);
            if (mCursor != null) {
                mCursor.moveToFirst();
            }
            return mCursor;
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return null;
    }
    
    public Cursor getStat(int id) throws SQLException {
        Cursor mCursor = db.query(true, DATABASE_TABLE_FAXDETAILS, new String[]{FAX_DOCID, FAX_NO, FAX_FROMEMAIL, FAX_SERVICE, FAX_COUNTRYNAME, FAX_TRANSACTION_TYPE, FAX_REQUIRE_CREDIT}, FAX_ID + "==" + id, null, null, null, null, null);
        if (mCursor != null) mCursor.moveToFirst();
        return mCursor;
    }
    
    /**
     * Adds + in front of code before matching internationalCode, so callers pass digits only: 1 is
     * looked up as +1. A SQLiteException, such as a missing countryCode table, returns null.
     */
    public Cursor getFlag(String code) throws SQLException {
        Cursor mCursor = null;
        try {
            mCursor = db.query(false, DATABASE_TABLE_COUNTRYCODE, null, COUNTRY_INTCODE + "==?", new String[]{"+" + code}, null, null, null, null);
            if (mCursor != null) {
                mCursor.moveToFirst();
            }
        } catch (SQLiteException s) {
            s.printStackTrace();
            return null;
        }
        return mCursor;
    }
    
    /**
     * Returns internationalCode for an exact country name. The cursor has no row for an unknown
     * name.
     */
    public Cursor getFlagcode(String countryname) throws SQLException {
        // bound as an argument so names containing quotes (e.g. "Cote d'Ivoire") work
        Cursor mCursor = db.rawQuery("select internationalCode from " + "countryCode" + " where countryname = ?", new String[]{String.valueOf(countryname)});
        if (mCursor != null) mCursor.moveToFirst();
        return mCursor;
    }
    
    /**
     * Matches code exactly, without adding +, unlike getPrice1_new and getFlag.
     */
    public Cursor getPrice1(String getcode) throws SQLException {
        Cursor mCursor = db.query(false, DATABASE_TABLE_COUNTRYCODEPRICE, null, CCP_CODE + "==?", new String[]{String.valueOf(getcode)}, null, null, null, null);
        Utils.Loge("price1code", getcode);
        if (mCursor != null) mCursor.moveToFirst();
        return mCursor;
    }
    
    /**
     * Adds + in front before matching Prefix in countries, so 44 becomes +44. Every column of each
     * matching row is returned, and the cursor starts at the first.
     */
    public Cursor getPrice1_new(String getcode) throws SQLException {
        getcode = "+" + getcode;
        Cursor mCursor = db.query(false, DATABASE_TABLE_NEWCOUNTRYLIST, null, COUNTRYLIST_PREFIX + "==?", new String[]{getcode}, null, null, null, null);
        Utils.Loge("price1code", getcode);
        if (mCursor != null) mCursor.moveToFirst();
        return mCursor;
    }
    
    /**
     * getreceivedata and getsentdata below run the same messageDetail lookup by msgid.
     */
    public Cursor getreceivedata(String getcode) throws SQLException {
        Cursor mCursor = db.query(false, DATABASE_TABLE_MESSAGEDETAIL, null, MDEATIL_MSGID + "==?", new String[]{String.valueOf(getcode)}, null, null, null, null);
        if (mCursor != null) mCursor.moveToFirst();
        
        return mCursor;
    }
    
    public Cursor getsentdata(String getcode) {
        
        Cursor mCursor = db.query(false, DATABASE_TABLE_MESSAGEDETAIL, null, MDEATIL_MSGID + "==?", new String[]{String.valueOf(getcode)}, null, null, null, null);
        
        if (mCursor != null) mCursor.moveToFirst();
        
        return mCursor;
    }
    
    /**
     * Fetches the writable database again and stores it in db before inserting, so it works
     * without a prior open() and replaces whatever handle db held.
     */
    public void addCountry(String countryId, String prefix, String name, String code, String unitPrice, String isActive, String price) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(COUNTRYLIST_COUNTRYID, countryId);
        initialValues.put(COUNTRYLIST_PREFIX, prefix);
        initialValues.put(COUNTRYLIST_NAME, name);
        initialValues.put(COUNTRYLIST_CODE, code);
        initialValues.put(COUNTRYLIST_UNITPRICE, unitPrice);
        initialValues.put(COUNTRYLIST_ISACTIVE, "");
        initialValues.put(COUNTRYLIST_PRICE, price);
        db = DBHelper.getWritableDatabase();
        if (db != null)
            db.insert(DATABASE_TABLE_NEWCOUNTRYLIST, null, initialValues);
    }
    
    /**
     * Empties countries with a raw DELETE; the table and its schema remain. deleteCountry and
     * deleteTable have the same effect.
     */
    public void deleteCountryData() {
        String updateQuery = "delete from " + DATABASE_TABLE_NEWCOUNTRYLIST;
        db.execSQL(updateQuery);
    }

    public void deleteCountry() {
        deleteCountryData();
    }

    /** Every row of the outbound country price list. */
    public Cursor getCountryOutbound() throws SQLException {
        // Unlike the other queries, this cursor is returned before its first row, so the caller
        // must move it before reading.
        return db.rawQuery("select * from " + DATABASE_TABLE_NEWCOUNTRYLIST, null);
    }
    
    /**
     * Inserts into tbl_transaction, which onUpgrade creates. The device id comes from
     * Fax.deviceIMEI and parentID from Constant.GUID, not from parameters.
     */
    public void addTransaction(String paymentType, String faxno, String status, String receiptData, String signedData, String paymentSignature) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(TBLUSER_DEVICEID, Fax.deviceIMEI);
        initialValues.put(TRANS_P_ID, Constant.GUID);
        initialValues.put(TRANS_P_TYPE, paymentType);
        initialValues.put(TRANS_FAXNUMBER, faxno);
        initialValues.put(TRANS_STATUS, status);
        initialValues.put(TRANS_RECEIPT, receiptData);
        initialValues.put(TRANS_SIGNEDDATA, signedData);
        initialValues.put(TRANS_PAYMENT_SIGNATURE, paymentSignature);
        db.insert("tbl_transaction", null, initialValues);
        Utils.Loge("ids", "Insert successfully in addTransaction");
    }
    
    /**
     * Inserts one messageDetail row. Service code 2 maps to Constant.newAPI and any other value to
     * the non-US/Canada label; service must be non-null.
     */
    public void addreceivedetail(String mdid, String faxNumber, String mgsid, String rcsid, String msgstatus, String msgtype, String mrduration, String pages, String msgsize, String receivetime, String sender, String is_deleted, String service, String rec_time,
                                 String file_name) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(MDEATIL_ID, mdid);
        initialValues.put(MDEATIL_FAXNUMBER, faxNumber);
        initialValues.put(MDEATIL_MSGID, mgsid);
        initialValues.put(MDEATIL_REMOTE_CSID, rcsid);
        initialValues.put(MDEATIL_MSG_STATUS, msgstatus);
        initialValues.put(MDEATIL_MSG_TYPE, msgtype);
        initialValues.put(MDEATIL_MR_DURATION, mrduration);
        initialValues.put(MDEATIL_PAGES, pages);
        initialValues.put(MDEATIL_MSG_SIZE, msgsize);
        initialValues.put(MDEATIL_RECEIVE_TIME, receivetime);
        initialValues.put(MDEATIL_SENDER, sender);
        initialValues.put(MDEATIL_ISDELETED, is_deleted);
        if (service.equalsIgnoreCase("2")) initialValues.put(MDETAIL_SERVICE, Constant.newAPI);
        else initialValues.put(MDETAIL_SERVICE, "INTERFAX");
        initialValues.put(MDETAIL_RTIME, rec_time);
        initialValues.put(RC_FAX_FILE_NAME, file_name);
        
        db.insert(DATABASE_TABLE_MESSAGEDETAIL, null, initialValues);
    }
    
    
    /**
     * Inserts an inbound row with status 99, isDeleted 0 and the current owner GUID. It does not
     * look for an existing row itself; checkaddMessages counts matches by number and docId and can
     * be called first.
     */
    public void addMessages(String detailid, String contactNumber, String messageId, String pageCount, String pageNumber, String sentDate, String sentTo, String faxType, String recTime, String isNewMessage, String file_name, String isVirtual) {
        // For any non-null Constant.GUID this condition holds: a non-empty value passes the first
        // test and an empty one the second. So GUID is re-read from the guid preference,
        // defaulting to empty, on every call. A null GUID throws at equalsIgnoreCase.
        if (StringUtils.isNotEmpty(Constant.GUID) || Constant.GUID.equalsIgnoreCase("")) {
           
            Constant.GUID = sp.getString("guid", "");
        }
        if (Constant.GUID.equalsIgnoreCase("0000000000")) {
            Constant.GUID = "";
        }
        
        ContentValues initialValues = new ContentValues();
        initialValues.put(FAX_NO, contactNumber);
        initialValues.put(FAX_DOCID, messageId);
        initialValues.put(FAX_PAGECOUNT, pageCount);
        initialValues.put(FAX_STAT, "99");
        initialValues.put(FAX_PAGENO, pageNumber);
        initialValues.put(FAX_DATE, sentDate);
        initialValues.put(FAX_TO, sentTo);
        initialValues.put(FAX_ISNEW, isNewMessage);
        initialValues.put(FAX_ISDEL, "0");
        initialValues.put(is_virtual, isVirtual);
        initialValues.put(FAX_REC_GUID, Constant.GUID);
        // faxType 2 selects Constant.newAPI as the service and any other value the non-US/Canada
        // label. faxType must be non-null.
        if (faxType.equalsIgnoreCase("2"))
            initialValues.put(FAX_SERVICE, Constant.newAPI);
        else
            initialValues.put(FAX_SERVICE, "INTERFAX");
        
        initialValues.put(FAX_RTIME, recTime);
        initialValues.put(RC_FAX_FILE_NAME, file_name);
        db.insert(DATABASE_TABLE_FAXDETAILS, null, initialValues);
        Utils.Loge("addMessages", "Insert successfully......." + Constant.GUID);
    }
    
    /**
     * Inserts a status-99 row with most optional text columns set to empty strings rather than
     * left null. Page number and file list are copied from pageCount and file_name, and the
     * service is always the non-US/Canada label. Nothing is written if db is null.
     */
    public void addMessagesNew(String contactNumber, String messageId, String pageCount, String sentDate, String sentTo, String rec_time, String isnew, String file_name, String isVirtual, String sender, String sentId) {
        if (StringUtils.isNotEmpty(Constant.GUID) || Constant.GUID.equalsIgnoreCase("")) {
            Constant.GUID = sp.getString("guid", "");
        }
        if (Constant.GUID.equalsIgnoreCase("0000000000")) {
            Constant.GUID = "";
        }
        if (db != null) {
            ContentValues initialValues = new ContentValues();
            initialValues.put(FAX_FAIL_REASON, "");
            initialValues.put(FAX_REQUIRE_CREDIT, "");
            initialValues.put(FAX_FILES_PAGES, "");
            initialValues.put(FAX_RECIPIENT_EMAIL, "");
            initialValues.put(FAX_TRANSACTION_TYPE, "");
            initialValues.put(FAX_REC_CANCELABLE, "");
            initialValues.put(FAX_REC_COST, "");
            initialValues.put(FAX_EDIT_RESEND, "");
            initialValues.put(FAX_SENT_PRICE, "");
            initialValues.put(FAX_TEMPLATE_SELECTED, "");
            initialValues.put(FAX_COVER_ONOFF, "");
            initialValues.put(FAX_ISDEL, "0");
            initialValues.put(FAX_CONTENTS, "");
            initialValues.put(FAX_COMMENTS, "");
            initialValues.put(FAX_NOTE, "");
            initialValues.put(FAX_SUBJECT, "");
            initialValues.put(FAX_FROMEMAIL, "");
            initialValues.put(FAX_FROMPHONE, "");
            initialValues.put(FAX_NO, contactNumber);
            initialValues.put(FAX_DOCID, messageId);
            initialValues.put(FAX_PAGECOUNT, pageCount);
            initialValues.put(FAX_STAT, "99");
            initialValues.put(FAX_PAGENO, pageCount);
            initialValues.put(FAX_DATE, sentDate);
            initialValues.put(FAX_TO, sentTo);
            initialValues.put(FAX_ISNEW, isnew);
            initialValues.put(FAX_ISDEL, "0");
            initialValues.put(is_virtual, isVirtual);
            initialValues.put(FAX_FILES, file_name);
            initialValues.put(FAX_REC_GUID, Constant.GUID);
            initialValues.put(FAX_SERVICE, "INTERFAX");
            initialValues.put(FAX_RTIME, rec_time);
            initialValues.put(FAX_FROM, sender);
            initialValues.put(RC_FAX_FILE_NAME, file_name);
            initialValues.put(FAX_SENT_ID, sentId);
            db.insert(DATABASE_TABLE_FAXDETAILS, null, initialValues);
        }
    }
    
    /**
     * Inserts an already-sent row with status 3 and isNew 0. The arguments map across columns:
     * contactNumber goes to sentTo, faxNumber to faxNo and contactname to the sender name, and
     * files fills both files and file_name. isExists on messageId tells callers whether such a row
     * is already stored.
     */
    public void addDelivered(String contactname, String faxdate, String faxNumber, String contactNumber, String receivedTime, String messageId, String docid, String pcount, String files, String rec_time) {
        if (StringUtils.isNotEmpty(Constant.GUID) || Constant.GUID.equalsIgnoreCase("")) {
            Constant.GUID = sp.getString("guid", "");
        }
        if (Constant.GUID.equalsIgnoreCase("0000000000")) {
            Constant.GUID = "";
        }
        if (db != null) {
            ContentValues initialValues = new ContentValues();
            initialValues.put(FAX_FAIL_REASON, "");
            initialValues.put(FAX_REQUIRE_CREDIT, "");
            initialValues.put(FAX_FILES_PAGES, "");
            initialValues.put(FAX_RECIPIENT_EMAIL, "");
            initialValues.put(FAX_TRANSACTION_TYPE, "");
            initialValues.put(FAX_REC_CANCELABLE, "");
            initialValues.put(FAX_REC_COST, "");
            initialValues.put(FAX_EDIT_RESEND, "");
            initialValues.put(FAX_SENT_PRICE, "");
            initialValues.put(FAX_TEMPLATE_SELECTED, "");
            initialValues.put(FAX_COVER_ONOFF, "");
            initialValues.put(FAX_ISDEL, "0");
            initialValues.put(FAX_CONTENTS, "");
            initialValues.put(FAX_COMMENTS, "");
            initialValues.put(FAX_NOTE, "");
            initialValues.put(FAX_SUBJECT, "");
            initialValues.put(FAX_FROMEMAIL, "");
            initialValues.put(FAX_FROMPHONE, "");
            initialValues.put(FAX_TO, contactNumber);
            initialValues.put(FAX_DATE, faxdate);
            initialValues.put(FAX_NO, faxNumber);
            initialValues.put(FAX_STAT, "3");
            initialValues.put(FAX_FILES, files);
            initialValues.put(FAX_FROM, contactname);
            initialValues.put(FAX_DOCID, docid);
            initialValues.put(FAX_SENT_ID, messageId);
            initialValues.put(FAX_PAGENO, pcount);
            initialValues.put(FAX_TIMES, "");
            initialValues.put(FAX_PAGECOUNT, pcount);
            initialValues.put(FAX_ISNEW, "0");
            initialValues.put(FAX_RECIPIENT_EMAIL, "");
            initialValues.put(FAX_COUNTRYCODE, "");
            initialValues.put(FAX_COUNTRYNAME, "");
            initialValues.put(FAX_SERVICE, "INTERFAX");
            initialValues.put(FAX_RTIME, rec_time);
            initialValues.put(FAX_REC_GUID, Constant.GUID);
            initialValues.put(RC_FAX_FILE_NAME, files);
            initialValues.put(is_virtual, "0");
            db.insert(DATABASE_TABLE_FAXDETAILS, null, initialValues);
        }
    }
    
    /**
     * Returns a one-row cursor whose first column counts rows whose sentId matches messageId. LIKE
     * without wildcards compares case-insensitively, and any % or _ inside messageId widens the
     * match.
     */
    public Cursor isExists(String messageId) {
        Cursor exists = db.rawQuery("select count(*) FROM " + DATABASE_TABLE_FAXDETAILS + " where " + FAX_SENT_ID + " like ?", new String[]{String.valueOf(messageId)});
        
        if (exists != null) {
            exists.moveToFirst();
        }
        return exists;
    }
    
    /**
     * Deletes by sentId whatever the status; deleteDeliveredFax limits the same delete to status
     * 3.
     */
    public void deleteDeliveredFaxnee(String messageId)
    {
        db.delete(DATABASE_TABLE_FAXDETAILS, FAX_SENT_ID + "==?", new String[]{String.valueOf(messageId)});
    }
    
    /**
     * Counts rows matching both number and docId through LIKE. A 0 in the first column means that
     * pair has not been stored.
     */
    public Cursor checkaddMessages(String contactNumber, String messageId) {
        Cursor exists = db.rawQuery("select count(*) FROM " + DATABASE_TABLE_FAXDETAILS + " where " + FAX_NO + " like ? AND " + FAX_DOCID + " like ?", new String[]{String.valueOf(contactNumber), String.valueOf(messageId)});
        
        if (exists != null) {
            exists.moveToFirst();
        }
        return exists;
    }
    
    /**
     * Same count test against tblLastMessageId, the table LastMessages inserts into.
     */
    public Cursor checkLastMessages(String faxNumber, String lastMessageId) {
        Cursor exists = db.rawQuery("select count(*) FROM " + DATABASE_TABLE_LASTMESSAGE + " where " + LAST_MESSAGE_FAXNUMBER + " like ? AND " + LAST_MESSAGE_ID + " like ?", new String[]{String.valueOf(faxNumber), String.valueOf(lastMessageId)});
        if (exists != null) {
            exists.moveToFirst();
        }
        
        return exists;
    }
    
    /**
     * Marks every row with this docId as isNew 1; faxNumber only appears in the log. Exceptions
     * are printed, not thrown.
     */
    public void updateFaxDetailInbound(String faxNumber, String docId) {
        long updated = 0;
        try {
            ContentValues initialValues = new ContentValues();
            initialValues.put(FAX_ISNEW, "1");
            updated = db.update(DATABASE_TABLE_FAXDETAILS, initialValues, FAX_DOCID + "==?", new String[]{String.valueOf(docId)});
            
            Utils.Loge(" received fax updated", " faxnumber " + faxNumber + " doc id " + docId + "hello" + updated);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Returns how many rows got the new file_name, or 0 when none matched or the update threw.
     */
    public int Update_file_name(String docId, String fname) {
        int updated = 0;
        try {
            ContentValues initialValues = new ContentValues();
            initialValues.put(RC_FAX_FILE_NAME, fname);
            updated = db.update(DATABASE_TABLE_FAXDETAILS, initialValues, FAX_DOCID + "==?", new String[]{String.valueOf(docId)});
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        return updated;
    }
    
    /**
     * Deletes every row with this docId, whatever its status. Failures are printed, not thrown.
     */
    public void updateFaxDetailInbound1(String docId) {
        try {
            db.delete(DATABASE_TABLE_FAXDETAILS, FAX_DOCID + "==?", new String[]{String.valueOf(docId)});
        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void deleteDeliveredFax(String messageId)
    {
        db.delete(DATABASE_TABLE_FAXDETAILS, FAX_STAT + "==" + 3 + " AND " + FAX_SENT_ID + "==?", new String[]{String.valueOf(messageId)});
    }
    
    /**
     * Sets fail_reason on row id without touching its status; addHistory4_V changes both.
     */
    public void add_fail_reason(int id, String reason) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(FAX_FAIL_REASON, reason);
        db.update(DATABASE_TABLE_FAXDETAILS, initialValues, FAX_ID + "==" + id, null);
    }
    
    /**
     * Counts rows whose faxNo ends with faxnum and whose fax_guid is Constant.GUID or
     * Constant.secure_id. Example: faxnum 2345 counts a row holding +12345. The count is column 0
     * of the only row.
     */
    public Cursor getFaxCount(String faxnum) throws SQLException {
        Utils.Loge("faxnum", "faxnum" + faxnum);
        Cursor mCursor;
        String sql = "";
        sql = "select count(*) FROM " + DATABASE_TABLE_FAXDETAILS + " where " + FAX_NO + " like ? AND (" + FAX_REC_GUID + "== ? OR " + FAX_REC_GUID + "== ?)";
        mCursor = db.rawQuery(sql, new String[]{"%" + faxnum, Constant.GUID.toString(), String.valueOf(Constant.secure_id)});
        
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }
    
    /**
     * Inserts a number and message-id pair with no existence check; checkLastMessages returns the
     * count for a pair.
     */
    public void LastMessages(String faxNumber, String lastMessageId) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(LAST_MESSAGE_FAXNUMBER, faxNumber);
        initialValues.put(LAST_MESSAGE_ID, lastMessageId);
        db.insert(DATABASE_TABLE_LASTMESSAGE, null, initialValues);
    }
    
    /**
     * Stores the number as + followed by faxNumber, so callers pass it without +, and
     * getFaxDetails must be given the + form to match. userName goes into the deviceId column.
     * Service 2 maps to Constant.newAPI and anything else to the non-US/Canada label.
     */
    public void addFaxDetails(String faxNumber, String userName, String faxExpiryDate, String randomUserName, String randomPassword, String totalpage, String allowedtotalpage, String isAutoRecuring, String service, String id, String isvitual) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(AFax_Faxnum, "+" + faxNumber);
        initialValues.put(AFax_Device, userName);
        initialValues.put(AFax_ExpiryDate, faxExpiryDate);
        initialValues.put(AFax_Usernm, randomUserName);
        initialValues.put(AFax_Passwd, randomPassword);
        initialValues.put(ATOTALPAGE, totalpage);
        initialValues.put(ATOTALPAGEALLOWED, allowedtotalpage);
        initialValues.put(AISAUTORENEW, isAutoRecuring);
        initialValues.put(inbound_id, id);
        initialValues.put(is_virtual, isvitual);
        if (service.equalsIgnoreCase("2"))
            initialValues.put(AFax_Service, Constant.newAPI);
        else
            initialValues.put(AFax_Service, "INTERFAX");
        db.insert(DATABASE_TABLE_ADDFAXNUMBERS, null, initialValues);
    }
    
    /**
     * Left join: one row for each faxDetails row whose faxNo equals the number, or a single row
     * when none does. Each row carries the same A1.is_virtual, and an empty cursor means the
     * number is not in addFaxDetails.
     */
    public Cursor getFaxDetails(String tonumber) throws SQLException {
        Cursor mCursor = null;
        String sql = "";
        
        sql = "select A1." + is_virtual + " FROM " + DATABASE_TABLE_ADDFAXNUMBERS + " as A1" + " left join " + DATABASE_TABLE_FAXDETAILS + " as F1" + " on " + "A1."
                + AFax_Faxnum + " = " + "F1." + FAX_NO + " where " + "A1." + AFax_Faxnum + " = ?";
        mCursor = db.rawQuery(sql, new String[]{String.valueOf(tonumber)});
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }
    
    /**
     * Returns username for stored numbers that contain tonumber anywhere, because of the % on both
     * sides.
     */
    public Cursor imagechunk_v(String tonumber) throws SQLException {
        Cursor mCursor = db.rawQuery("select " + AFax_Usernm + " FROM " + DATABASE_TABLE_ADDFAXNUMBERS + " where " + AFax_Faxnum + " like ?", new String[]{"%" + tonumber + "%"});
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }
    
    /**
     * Empties addFaxDetails when db is open. On SQLiteException it runs
     * DataBaseHelper.createDataBase, and an IOException from that becomes an Error.
     */
    public void DeletFaxNum() {
        try {
            if (db != null)
                db.delete(DATABASE_TABLE_ADDFAXNUMBERS, null, null);
        } catch (SQLiteException e) {
            e.printStackTrace();
            DataBaseHelper myDbHelper = new DataBaseHelper(context);
            
            try {
                myDbHelper.createDataBase();
            } catch (IOException ioe) {
                throw new Error("Unable to create database");
            }
        }
    }
    
    /**
     * Returns distinct name and prefix pairs, A to Z by name, so a name listed under two prefixes
     * gives two rows.
     */
    public Cursor getCountryDataNew() throws SQLException {
        String selectQuery = "select distinct " + COUNTRYLIST_NAME + ", " + COUNTRYLIST_PREFIX + " from " + DATABASE_TABLE_NEWCOUNTRYLIST + " order by " + COUNTRYLIST_NAME + " ASC";
        Cursor mCursor = db.rawQuery(selectQuery, null);
        if (mCursor != null) mCursor.moveToFirst();
        return mCursor;
    }
    
    /**
     * Same pairs in reverse name order; any exception returns null.
     */
    public Cursor getCountryDataNew_forcover() throws SQLException {
        Cursor mCursor = null;
        try {
            String selectQuery = "select distinct " + COUNTRYLIST_NAME + ", " + COUNTRYLIST_PREFIX + " from " + DATABASE_TABLE_NEWCOUNTRYLIST + " order by " + COUNTRYLIST_NAME + " DESC";
            mCursor = db.rawQuery(selectQuery, null);
            if (mCursor != null) mCursor.moveToFirst();
        } catch (Exception s) {
            return null;
        }
        return mCursor;
    }
    
    /**
     * Orders by prefix as a number: replace drops the + and CAST makes it an integer. So +1, +7,
     * +44 sort in that order instead of the text order +1, +44, +7. An exception leaves the cursor
     * null, and null is returned.
     */
    public Cursor getCountryDataNew_search() throws SQLException {
        Cursor mCursor = null;
        try {
            mCursor = db.rawQuery("select distinct " +
                    COUNTRYLIST_NAME + ", " +
                    COUNTRYLIST_PREFIX + "" +
                    " from " +
                    DATABASE_TABLE_NEWCOUNTRYLIST + " order by CAST(replace(Prefix,'+','') AS INTEGER) ASC", null);
            
        } catch (Exception e) {
            
        }
        
        if (mCursor != null) mCursor.moveToFirst();
        
        return mCursor;
    }
    
    /**
     * Returns distinct name and prefix pairs for one exact prefix, including its +, sorted by
     * name.
     */
    public Cursor getCountryNameNew(String prefix) throws SQLException {
        Cursor mCursor = db.rawQuery("select distinct " +
                COUNTRYLIST_NAME + ", " +
                COUNTRYLIST_PREFIX + "" +
                " from " +
                DATABASE_TABLE_NEWCOUNTRYLIST + " where " +
                COUNTRYLIST_PREFIX + " = ?" + " order by " +
                COUNTRYLIST_NAME + " ASC", new String[]{String.valueOf(prefix)});
        
        if (mCursor != null) mCursor.moveToFirst();
        return mCursor;
    }
    
    /**
     * Same CREATE as in onUpgrade and guarded by if not exists, so a repeat call leaves an
     * existing table and its rows alone.
     */
    public void createCountryDataNew() throws SQLException {
        CREATE_TABLE_NEWCOUNTRYLIST = "create table if not exists "
                + DATABASE_TABLE_NEWCOUNTRYLIST + " (_id integer primary key autoincrement,"
                + COUNTRYLIST_COUNTRYID + " varchar,"
                + COUNTRYLIST_PREFIX + " varchar,"
                + COUNTRYLIST_NAME + " varchar,"
                + COUNTRYLIST_CODE + " varchar,"
                + COUNTRYLIST_UNITPRICE + " varchar," + COUNTRYLIST_ISACTIVE
                + " varchar," + COUNTRYLIST_PRICE + " varchar)";
        db.execSQL(CREATE_TABLE_NEWCOUNTRYLIST);
    }
    
    /**
     * Same DELETE as deleteCountryData.
     */
    public void deleteTable() {
        String deleteTable = "DELETE FROM " + DATABASE_TABLE_NEWCOUNTRYLIST;
        db.execSQL(deleteTable);
    }
    
    /**
     * Returns every column of countries for an exact name match, which is case-sensitive under
     * SQLite's default collation.
     */
    public Cursor getUnitPrice(String countryName) throws SQLException {
        Cursor mCursor = db.query(false, DATABASE_TABLE_NEWCOUNTRYLIST,
                null, COUNTRYLIST_NAME + "==?", new String[]{String.valueOf(countryName)},
                null, null, null, null);
        if (mCursor != null) mCursor.moveToFirst();
        return mCursor;
    }
    
    /**
     * United States, in any case, is rewritten to United States of America before the exact match
     * against countries. countryname must be non-null, and a SQLiteException returns null.
     */
    public Cursor getId(String countryname) throws SQLException {
        Cursor mCursor = null;
        try {
            if (countryname.equalsIgnoreCase("United States"))
                countryname = "United States of America";
            Utils.Loge("TAG  Constant.countryId", " Constant.CountryName " + countryname);
            
            mCursor = db.query(false, DATABASE_TABLE_NEWCOUNTRYLIST, null, COUNTRYLIST_NAME + "==?", new String[]{countryname},
                    null, null, null, null);
            if (mCursor != null) mCursor.moveToFirst();
            
        } catch (SQLiteException e) {
            e.printStackTrace();
            return null;
        }
        return mCursor;
    }
    
    /**
     * Returns the docId of every status-99 row, compared against the quoted value '99', with no
     * ORDER BY.
     */
    public Cursor getDocId() throws SQLException {
        Cursor mCursor = db.query(false, DATABASE_TABLE_FAXDETAILS,
                new String[]{FAX_DOCID}, FAX_STAT + "=='99'", null,
                null, null, null, null);
        if (mCursor != null) mCursor.moveToFirst();
        return mCursor;
        
    }
    
    /**
     * Moves row id to status 2 and stores sentId, docId, the cancelable flag and the owner GUID.
     * Service code 2 or 3 maps to Constant.newAPI and anything else to the non-US/Canada label;
     * service must be non-null.
     */
    public void addHistory_V(int docid, String sentid, String service, String id, String cancelable) {
        Utils.Loge("DBAdapter", "addHistory_V");
        if (Constant.GUID.equalsIgnoreCase("0000000000")) {
            Constant.GUID = "";
        }
        ContentValues initialValues = new ContentValues();
        initialValues.put(FAX_STAT, "2");
        if (service.equalsIgnoreCase("2") || service.equalsIgnoreCase("3"))
            initialValues.put(FAX_SERVICE, Constant.newAPI);
        else
            initialValues.put(FAX_SERVICE, "INTERFAX");
        initialValues.put(FAX_REC_CANCELABLE, cancelable);
        initialValues.put(FAX_REC_GUID, Constant.GUID);
        initialValues.put(FAX_SENT_ID, sentid);
        initialValues.put(FAX_DOCID, docid);
        db.update(DATABASE_TABLE_FAXDETAILS, initialValues, FAX_ID + "=?", new String[]{String.valueOf(id)});
    }
    
    /**
     * Sets status 11 and sentId on the current Fax.rec_id row; getHistory2 picks such rows up
     * together with status 2.
     */
    public void addHistory1(String sentid) {
        Utils.Loge("DBAdapter", "addHistory_V");
        ContentValues initialValues = new ContentValues();
        initialValues.put(FAX_STAT, "11");
        initialValues.put(FAX_SENT_ID, sentid);
        db.update(DATABASE_TABLE_FAXDETAILS, initialValues, FAX_ID + "=" + Fax.rec_id, null);
    }
    
    /**
     * Puts row id back to status 1 and changes nothing else.
     */
    public void addHistory2(String id) {
        Utils.Loge("DBAdapter", "addHistory_V");
        ContentValues initialValues = new ContentValues();
        initialValues.put(FAX_STAT, "1");
        db.update(DATABASE_TABLE_FAXDETAILS, initialValues, FAX_ID + "=?", new String[]{String.valueOf(id)});
    }
    
    /**
     * Like addHistory_V but sets status 1 and leaves docId and cancelable as they were.
     */
    public void addHistory_invalid(String sentid, String service, String id) {
        if (Constant.GUID.equalsIgnoreCase("0000000000")) {
            Constant.GUID = "";
        }
        ContentValues initialValues = new ContentValues();
        initialValues.put(FAX_STAT, "1");
        if (service.equalsIgnoreCase("2") || service.equalsIgnoreCase("3"))
            initialValues.put(FAX_SERVICE, Constant.newAPI);
        else
            initialValues.put(FAX_SERVICE, "INTERFAX");
        initialValues.put(FAX_SENT_ID, sentid);
        initialValues.put(FAX_REC_GUID, Constant.GUID);
        db.update(DATABASE_TABLE_FAXDETAILS, initialValues, FAX_ID + "=?", new String[]{String.valueOf(id)});
    }
    
    /**
     * Stores docId as given and sets status 2 on row id. addTransID instead writes an int docId to
     * the current row without changing status.
     */
    public void addTransID2(String docid, int id) {
        Utils.Loge("DBAdapter", "addTransID2");
        ContentValues initialValues = new ContentValues();
        initialValues.put(FAX_DOCID, docid);
        initialValues.put(FAX_STAT, "2");
        db.update(DATABASE_TABLE_FAXDETAILS, initialValues, FAX_ID + "=" + id, null);
    }
    
    /**
     * Records a server id in sentId and a cost in fax_cost on the current row; status is
     * unchanged.
     */
    public void addserverid(String serverId, String serverCost) {
        Utils.Loge("DBAdapter", "addTransID2");
        ContentValues initialValues = new ContentValues();
        initialValues.put(FAX_SENT_ID, serverId);
        initialValues.put(FAX_REC_COST, serverCost);
        db.update(DATABASE_TABLE_FAXDETAILS, initialValues, FAX_ID + "=" + Fax.rec_id, null);
    }
    
    /**
     * Marks a sent fax as status 3 and stamps sentId, date and owner GUID. With a non-empty docId
     * it first updates every row carrying that docId, and only when none matches, so update
     * returns 0, does it fall back to the row with _id id. An empty or null docId goes straight to
     * the _id update.
     */
    public void addSendFaxHistory(String docId, int id, String sentId, String sentDate) {
        if (Constant.GUID.equalsIgnoreCase("0000000000")) {
            Constant.GUID = "";
        }
        ContentValues initialValues = new ContentValues();
        initialValues.put(FAX_STAT, "3");
        initialValues.put(FAX_REC_GUID, Constant.GUID);
        initialValues.put(FAX_SENT_ID, sentId);
        initialValues.put(FAX_DATE, sentDate);
        Utils.Loge(" addHistory2_V", "addeded for sent status...");
        if (StringUtils.isNotEmpty(docId)) {
            if (db.update(DATABASE_TABLE_FAXDETAILS, initialValues, FAX_DOCID + "==?", new String[]{docId}) == 0)
                db.update(DATABASE_TABLE_FAXDETAILS, initialValues, FAX_ID + "==" + id, null);
        } else {
            db.update(DATABASE_TABLE_FAXDETAILS, initialValues, FAX_ID + "==" + id, null);
        }
    }
    
    /**
     * Sends a row back to status 1 with a failure reason, using the same docId-then-_id fallback
     * as addSendFaxHistory. An empty reason is stored as Busy, and reason must be non-null.
     */
    public void addHistory4_V(String docId, int id, String reason) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(FAX_STAT, "1");
        if (reason.isEmpty()) reason = "Busy";
        initialValues.put(FAX_FAIL_REASON, reason);
        if (StringUtils.isNotEmpty(docId)) {
            if (db.update(DATABASE_TABLE_FAXDETAILS, initialValues, FAX_DOCID + "==?", new String[]{docId}) == 0L)
                db.update(DATABASE_TABLE_FAXDETAILS, initialValues, FAX_ID + "==" + id, null);
        } else {
            db.update(DATABASE_TABLE_FAXDETAILS, initialValues, FAX_ID + "==" + id, null);
        }
    }
    
    /**
     * Inserts a messageDetail row for an outgoing message. The service is stored as given, without
     * the code mapping addreceivedetail applies.
     */
    public void addsentdetail(String msgid, String msgStatus, String faxnumber, String stime, String ctime, String mrduration, String pagsentsm, String service, String pagesSubmited, String faxsubject) {
        Utils.Loge("ids", msgid + "--" + msgStatus + "--" + msgStatus + "--" + stime + "--" + ctime + "--" + mrduration);
        ContentValues initialValues = new ContentValues();
        initialValues.put(MDEATIL_MSGID, msgid);
        initialValues.put(MDEATIL_MSG_STATUS, msgStatus);
        initialValues.put(MDEATIL_FAXNUMBER, faxnumber);
        initialValues.put(MDEATIL_SUBMIT_TIME, stime);
        initialValues.put(MDEATIL_COMPLETION_TIME, ctime);
        initialValues.put(MDEATIL_MR_DURATION, mrduration);
        initialValues.put(MDEATIL_SUBJECT, faxsubject);
        initialValues.put(MDEATIL_PAGES_SUBMITED, pagesSubmited);
        initialValues.put(MDEATIL_PAGE_SENT, pagsentsm);
        initialValues.put(MDETAIL_SERVICE, service);
        db.insert(DATABASE_TABLE_MESSAGEDETAIL, null, initialValues);
        Utils.Loge("ids", "Insert successfully11 in msgdetail");
        
    }
    
    /**
     * Returns a row only when the docId's service equals Constant.newAPI, so a non-empty cursor
     * means that service is set for it.
     */
    public Cursor getServicename(String docId) {
        Cursor mCursor = db.query(false, DATABASE_TABLE_FAXDETAILS,
                new String[]{FAX_SERVICE}, FAX_DOCID + "==? AND " + FAX_SERVICE + " == ?", new String[]{String.valueOf(docId), String.valueOf(Constant.newAPI)},
                null, null, null, null);
        if (mCursor != null) mCursor.moveToFirst();
        return mCursor;
    }
    
    public Cursor getfaxnum(int id) {
        Cursor mCursor = db.query(false, DATABASE_TABLE_FAXDETAILS, new String[]{FAX_NO}, FAX_ID + "==" + id, null, null, null, null, null);
        
        if (mCursor != null) mCursor.moveToFirst();
        
        return mCursor;
    }
    
    /**
     * Returns the sentId of the current Fax.rec_id row, or null if the query throws.
     */
    public Cursor getserver_id() {
        Cursor mCursor = null;
        try {
            mCursor = db.query(false, DATABASE_TABLE_FAXDETAILS, new String[]{FAX_SENT_ID}, FAX_ID + "==" + Fax.rec_id, null, null, null, null, null);
            
            if (mCursor != null) mCursor.moveToFirst();
        } catch (Exception e) {
            return null;
        }
        
        return mCursor;
    }
    
    /**
     * Returns the cancelable flag of row id as stored by addHistory_V, or null if the query
     * throws.
     */
    public Cursor getcancelable_status(String id) {
        Cursor mCursor = null;
        try {
            
            mCursor = db.query(false, DATABASE_TABLE_FAXDETAILS, new String[]{FAX_REC_CANCELABLE}, FAX_ID + "==?", new String[]{String.valueOf(id)}, null, null, null, null);
            
            if (mCursor != null) mCursor.moveToFirst();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        
        return mCursor;
    }
    
    /**
     * Returns non-deleted status-2 rows ordered by Activitys.Sortby. On SQLiteException it calls
     * DataBaseHelper.createDataBase and returns null.
     */
    public Cursor getFaxStatusValue() throws SQLException {
        Cursor mCursor = null;
        try {
            mCursor = db.query(false, DATABASE_TABLE_FAXDETAILS, null,
                    FAX_STAT + "==" + 2 + " AND " + FAX_ISDEL + "==" + 0, null, null, null, Activitys.Sortby, null);
            if (mCursor != null) mCursor.moveToFirst();
            
        } catch (SQLiteException s) {
            s.printStackTrace();
            DataBaseHelper myDbHelper = new DataBaseHelper(context);
            try {
                myDbHelper.createDataBase();
            } catch (IOException ioe) {
                throw new Error("Unable to create database");
            }
            
        }
        return mCursor;
    }
    
    /**
     * Inner and non-static, so it reaches the adapter's sp and e. onCreate only logs, so the
     * tables and columns below are made only when onUpgrade runs, that is, when an existing file
     * has a version below DATABASE_VERSION.
     */
    private class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }
        
        @Override
        public void onCreate(SQLiteDatabase db) {
            Utils.Loge("Dtabase verssion OLD", "onCreate....");
            
        }
        
        /**
         * Turns off write-ahead logging on every open, so the file stays in rollback-journal mode.
         */
        @Override
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);
            db.disableWriteAheadLogging();
        }
        
        /**
         * Each step is meant to be re-runnable: tables use create if not exists, and each ALTER
         * TABLE ADD COLUMN sits in a try that logs the SQLException raised when the column already
         * exists or the table is absent. No step is chosen by version number, so every step runs
         * for any older version.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) throws SQLException {
            
            Utils.Loge("Dtabase verssion OLD", oldVersion + "And New" + newVersion);
            
            if (newVersion > oldVersion) {
                // Only an upgrade from version 1 keeps the stored olduser flag; any other old
                // version resets it to false and commits at once.
                if (oldVersion == 1) {
                    
                    Utils.Loge("And New", "And New" + sp.getBoolean("olduser", false));
                } else {
                    e.putBoolean("olduser", false);
                    e.commit();
                    
                }
                Utils.Loge("Getuser", "Getuser=" + sp.getBoolean("olduser", false));
                // messageDetail is created with its base columns; its service, rec_time and
                // file_name columns are added by the ALTERs further down.
                db.execSQL("create table if not exists " + DATABASE_TABLE_MESSAGEDETAIL + " (_id integer primary key autoincrement, "
                        + MDEATIL_ID + " varchar, "
                        + MDEATIL_FAXNUMBER + " varchar, "
                        + MDEATIL_MSGID + " varchar, "
                        + MDEATIL_REMOTE_CSID + " varchar, "
                        + MDEATIL_MSG_STATUS + " varchar, "
                        + MDEATIL_MSG_TYPE + " varchar, "
                        + MDEATIL_MR_DURATION + " varchar,"
                        + MDEATIL_PAGES + " varchar,"
                        + MDEATIL_MSG_SIZE + " varchar,"
                        + MDEATIL_RECEIVE_TIME + " varchar,"
                        + MDEATIL_SENDER + " varchar,"
                        + MDEATIL_ISDELETED + " varchar,"
                        + MDEATIL_SUBJECT + " varchar,"
                        + MDEATIL_PAGES_SUBMITED + " varchar,"
                        + MDEATIL_PAGE_SENT + " varchar,"
                        + MDEATIL_COMPLETION_TIME + " varchar,"
                        + MDEATIL_SUBMIT_TIME + " varchar)");
                
                // Both ALTERs share one try, so if the first throws, the second is not attempted.
                try {
                    db.execSQL("ALTER TABLE " + DATABASE_TABLE_FAXDETAILS + " ADD COLUMN " + FAX_COVER_ONOFF + " integer");
                    db.execSQL("ALTER TABLE " + DATABASE_TABLE_FAXDETAILS + " ADD COLUMN " + FAX_TEMPLATE_SELECTED + " integer");
                } catch (SQLException s) {
                    Log.i("COVER_ONOFF", "FAX_COVER_ONOFF already exists");
                }
                // Five ALTERs share one try; the first one that throws skips the rest of this
                // group.
                try {
                    
                    db.execSQL("ALTER TABLE " + DATABASE_TABLE_ADDFAXNUMBERS + " ADD COLUMN " + AFax_Service + " varchar");
                    db.execSQL("ALTER TABLE " + DATABASE_TABLE_ADDFAXNUMBERS + " ADD COLUMN " + ATOTALPAGE + " integer");
                    db.execSQL("ALTER TABLE " + DATABASE_TABLE_ADDFAXNUMBERS + " ADD COLUMN " + ATOTALPAGEALLOWED + " integer");
                    db.execSQL("ALTER TABLE " + DATABASE_TABLE_ADDFAXNUMBERS + " ADD COLUMN " + AISAUTORENEW + " integer");
                    db.execSQL("ALTER TABLE " + DATABASE_TABLE_ADDFAXNUMBERS + " ADD COLUMN " + inbound_id + " varchar");
                    
                    Utils.Loge("DBAdater", DATABASE_TABLE_ADDFAXNUMBERS + " is Created");
                } catch (SQLException s) {
                    
                    Log.i("ADDFAXNUMBERS", "DATABASE_TABLE_ADDFAXNUMBERS already exists");
                }
                
                try {
                    db.execSQL("ALTER TABLE " + DATABASE_TABLE_ADDFAXNUMBERS + " ADD COLUMN " + is_virtual + " varchar");
                    
                } catch (SQLException s) {
                    
                }
                
                // The two ALTERs share a try, so if faxDetails already has faxService, the
                // messageDetail service column is not added here.
                try {
                    db.execSQL("ALTER TABLE " + DATABASE_TABLE_FAXDETAILS + " ADD COLUMN " + FAX_SERVICE + " varchar");
                    db.execSQL("ALTER TABLE " + DATABASE_TABLE_MESSAGEDETAIL + " ADD COLUMN " + MDETAIL_SERVICE + " varchar");
                } catch (SQLException s) {
                    
                }
                
                db.execSQL("create table if not exists tblUser (_id integer primary key autoincrement," +
                        "DeviceId varchar," +
                        "FaxNumber varchar," +
                        "Token varchar," + "User varchar," +
                        "Password varchar," +
                        "TotalPages varchar," +
                        "Days varchar," +
                        "FamilyName varchar)");
                try {
                    db.execSQL("ALTER TABLE " + DATABASE_TABLE_FAXDETAILS + " ADD COLUMN " + FAX_COUNTRYNAME + " varchar");
                    db.execSQL("ALTER TABLE " + DATABASE_TABLE_FAXDETAILS + " ADD COLUMN " + FAX_COUNTRYCODE + " integer");
                } catch (SQLException s) {
                    Log.i("FFAX_COUNTRYNAME", "FAX_COUNTRYCODE already exists");
                    
                }
                
                // Assigns the full statement to the static field; it is the same text
                // createCountryDataNew builds.
                CREATE_TABLE_NEWCOUNTRYLIST = "create table if not exists "
                        + DATABASE_TABLE_NEWCOUNTRYLIST + " (_id integer primary key autoincrement,"
                        + COUNTRYLIST_COUNTRYID + " varchar,"
                        + COUNTRYLIST_PREFIX + " varchar,"
                        + COUNTRYLIST_NAME + " varchar,"
                        + COUNTRYLIST_CODE + " varchar,"
                        + COUNTRYLIST_UNITPRICE + " varchar," + COUNTRYLIST_ISACTIVE
                        + " varchar," + COUNTRYLIST_PRICE + " varchar)";
                db.execSQL(CREATE_TABLE_NEWCOUNTRYLIST);
                try {
                    db.execSQL("ALTER TABLE " + DATABASE_TABLE_FAXDETAILS + " ADD COLUMN " + FAX_SENT_ID + " varchar");
                    Utils.Loge("COLUMN", DATABASE_TABLE_FAXDETAILS + " is Created");
                    
                } catch (SQLException s) {
                    Log.i("ADD COLUMN ", "DATABASE_TABLE_FAXDETAILS already exists");
                    
                }
                try {
                    db.execSQL("ALTER TABLE " + DATABASE_TABLE_FAXDETAILS + " ADD COLUMN " + FAX_SENT_PRICE + " varchar");
                    Utils.Loge("COLUMN", DATABASE_TABLE_FAXDETAILS + " is Created");
                    
                } catch (SQLException s) {
                    Log.i("ADD COLUMN ", "DATABASE_TABLE_FAXDETAILS already exists");
                    
                }
                
                try {
                    
                    db.execSQL("ALTER TABLE " + DATABASE_TABLE_FAXDETAILS + " ADD COLUMN " + FAX_EDIT_RESEND + " varchar");
                } catch (SQLException s) {
                    Log.i("ADD COLUMN ", "DATABASE_TABLE_FAXDETAILS already exists");
                    
                }
                
                try {
                    
                    db.execSQL("ALTER TABLE " + DATABASE_TABLE_FAXDETAILS + " ADD COLUMN " + FAX_REC_GUID + " varchar");
                } catch (SQLException s) {
                    Log.i("ADD COLUMN ", "DATABASE_TABLE_FAXDETAILS already exists");
                    
                }
                
                // Creates tbl_transaction, the table addTransaction writes into.
                db.execSQL("create table if not exists tbl_transaction " +
                        "(_id integer primary key autoincrement," +
                        "parentID varchar," + "DeviceId varchar," +
                        "payment_type varchar," +
                        "faxnumber varchar," + "status varchar," +
                        "paymentsignature varchar," + "signed_data varchar," +
                        "receipt_data varchar)");
                try {
                    
                    db.execSQL("ALTER TABLE " + DATABASE_TABLE_FAXDETAILS + " ADD COLUMN " + FAX_TRANSACTION_TYPE + " varchar");
                    Utils.Loge("COLUMN", DATABASE_TABLE_FAXDETAILS + " is Created");
                    
                } catch (SQLException s) {
                    Log.i("ADD COLUMN ", "DATABASE_TABLE_FAXDETAILS already exists");
                    
                }
                
                try {
                    db.execSQL("ALTER TABLE " + DATABASE_TABLE_FAXDETAILS + " ADD COLUMN " + FAX_RECIPIENT_EMAIL + " varchar");
                } catch (SQLException s) {
                    Log.i("ADD COLUMN ", "DATABASE_TABLE_FAXDETAILS already exists");
                    
                }
                
                try {
                    db.execSQL("ALTER TABLE " + DATABASE_TABLE_FAXDETAILS + " ADD COLUMN " + FAX_FILES_PAGES + " varchar");
                } catch (SQLException s) {
                    Log.i("ADD COLUMN ", "DATABASE_TABLE_FAXDETAILS already exists");
                    
                }
                try {
                    db.execSQL("ALTER TABLE " + DATABASE_TABLE_FAXDETAILS + " ADD COLUMN " + FAX_REQUIRE_CREDIT + " integer");
                } catch (SQLException s) {
                    Log.i("ADD COLUMN ", "DATABASE_TABLE_FAXDETAILS already exists");
                    
                }
                
                try {
                    
                    db.execSQL("ALTER TABLE " + DATABASE_TABLE_FAXDETAILS + " ADD COLUMN " + FAX_RTIME + " varchar");
                } catch (SQLException s) {
                    Log.i("ADD COLUMN ", "DATABASE_TABLE_FAXDETAILS already exists");
                    
                }
                
                try {
                    
                    db.execSQL("ALTER TABLE " + DATABASE_TABLE_MESSAGEDETAIL + " ADD COLUMN " + MDETAIL_RTIME + " varchar");
                } catch (SQLException s) {
                    Log.i("ADD COLUMN ", "DATABASE_TABLE_FAXDETAILS already exists");
                    
                }
                
                
                try {
                    db.execSQL("ALTER TABLE " + DATABASE_TABLE_FAXDETAILS + " ADD COLUMN " + FAX_FAIL_REASON + " varchar");
                } catch (SQLException s) {
                    Log.i("ADD COLUMN ", "DATABASE_TABLE_FAXDETAILS already exists");
                    
                }
                
                try {
                    db.execSQL("ALTER TABLE " + DATABASE_TABLE_FAXDETAILS + " ADD COLUMN " + FAX_REC_COST + " varchar");
                } catch (SQLException s) {
                    Log.i("ADD COLUMN ", "DATABASE_TABLE_FAXDETAILS already exists");
                    
                }
                
                try {
                    db.execSQL("ALTER TABLE " + DATABASE_TABLE_FAXDETAILS + " ADD COLUMN " + FAX_REC_CANCELABLE + " varchar");
                } catch (SQLException s) {
                    Log.i("ADD COLUMN ", "DATABASE_TABLE_FAXDETAILS already exists");
                    
                }
                
                try {
                    db.execSQL("ALTER TABLE " + DATABASE_TABLE_FAXDETAILS + " ADD COLUMN " + RC_FAX_FILE_NAME + " varchar");
                } catch (SQLException s) {
                    Log.i("ADD COLUMN ", "DATABASE_TABLE_FAXDETAILS already exists");
                    
                }
                
                try {
                    
                    db.execSQL("ALTER TABLE " + DATABASE_TABLE_MESSAGEDETAIL + " ADD COLUMN " + RC_FAX_FILE_NAME + " varchar");
                } catch (SQLException s) {
                    Log.i("ADD COLUMN ", "DATABASE_TABLE_FAXDETAILS already exists");
                    
                }
                
                try {
                    
                    db.execSQL("ALTER TABLE " + DATABASE_TABLE_FAXDETAILS + " ADD COLUMN " + is_virtual + " varchar");
                } catch (SQLException s) {
                    Log.i("ADD COLUMN ", "DATABASE_TABLE_FAXDETAILS already exists");
                    
                }
            }
            
        }
    }

}
