package fax.app.pdfview_new;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import fax.app.Classes.Faxx;
import fax.app.Constant;
import fax.app.Cover_Wizard;
import fax.app.Fax;
import fax.app.R;
import fax.app.Utils.Utils;
import fax.app.common.APITaskListener;
import fax.app.databases.DBAdapter;
import fax.app.function.CheckInternetConnection;
import fax.app.function.CreateFunction;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnPageScrollListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class PDFPreview extends AppCompatActivity implements OnPageScrollListener, OnErrorListener, APITaskListener {

    File f1;

    private String faxnumber;
    String faxnumberIsnew;
    boolean USER;

    CheckInternetConnection cic;
    SharedPreferences sp;
    int stat;

    Context mContext;

    CreateFunction cfun;

    public static int chkstatus;
    ActionBar actionBar;

    MenuItem Act_newfax, Draft_Edit_New, Act_edit_resend, Transmission_report, Draft_Delete, Draft_Resend, cancel_sending, option, edit_send;
    private boolean isFabShow = false;
    DBAdapter db;
    String Numfor_chunk;
    ArrayList<Faxx> faxes = new ArrayList<>();
    ArrayList<Faxx> faxesNew = new ArrayList<>();
    int sel = 0;
    static int count;
    boolean IsLoggedin = false;
    boolean IsNewApi = false;

    String Type = "";


    private void newfax() {
        // Each new fax resets the country to the United States default. fetch_data may overwrite
        // it later from the stored row.
        Constant.chkReload = 0;

        Constant.CountryCode = "+1";
        Constant.CountryName = "United States";

        try {
            // chkstatus 5 marks a received fax and uses the inbound PDF name. Statuses 2 and 3 are
            // outbound and use pdfname. For any other status this method does nothing.
            if (chkstatus == 5) {

                // Every branch needs storage. Without it an alert is shown for status 5 only,
                // while statuses 2 and 3 return silently.
                if (cfun.CheckSdcard()) {
                    Fax.rec_id = 0;
                    MessSize = faxes.get(sel).MessageSize;
                    Fax.message_id = faxes.get(sel).MessageId;

                    faxnumberIsnew = faxes.get(sel).Num;
                    Type = "newfax";

                    // MessId must already be set by fetch_data, because the folder path is built
                    // from it. With a null MessId the path ends in "null".
                    f1 = new File(Constant.PdfStore1 + MessId);

                    // mkdirs is only attempted and its result is ignored. The attachment checks
                    // below still cope with a missing folder.
                    if (!f1.exists()) {
                        f1.mkdirs();

                    }

                    File pdf = new File(Constant.PdfStore1 + MessId + "/" + Constant.inboundpdf);
                    File mainPdf = new File(Constant.PdfStore1 + MessId + "/" + Constant.pdfmain);
                    Intent newfaxint = new Intent();
                    newfaxint.setClassName("fax.app", "fax.app.Cover_Wizard");
                    newfaxint.putExtra("fromWizard", true);
                    // The preferred PDF is attached only when it is non-empty. Otherwise the main
                    // PDF is the fallback, and if both are empty the wizard starts with no
                    // attachment.
                    if (pdf.exists() && pdf.length() > 0) {
                        newfaxint.putExtra("attachedfile", pdf.toString());
                    } else if (mainPdf.exists() && mainPdf.length() > 0) {
                        newfaxint.putExtra("attachedfile", mainPdf.toString());
                    }
                    startActivity(newfaxint);
                    // This activity is closed so that back navigation from the wizard does not
                    // return to this preview.
                    finish();
                } else {
                    cfun.alert(getString(R.string.sdcard_head), getString(R.string.sdcard_error));
                }

            } else if (chkstatus == 3 || chkstatus == 2) {
                if (cfun.CheckSdcard()) {
                    Fax.rec_id = 0;
                    MessSize = faxes.get(sel).MessageSize;
                    Fax.message_id = faxes.get(sel).MessageId;
                    faxnumberIsnew = faxes.get(sel).Num;
                    Type = "newfax";
                    f1 = new File(Constant.PdfStore1 + MessId);

                    if (!f1.exists()) {
                        f1.mkdirs();
                    }

                    File pdf = new File(Constant.PdfStore1 + MessId + "/" + Constant.pdfname);
                    File mainPdf = new File(Constant.PdfStore1 + MessId + "/" + Constant.pdfmain);
                    Intent newfaxint = new Intent(this, Cover_Wizard.class);
                    newfaxint.putExtra("fromWizard", true);
                    if (pdf.exists() && pdf.length() > 0) {
                        newfaxint.putExtra("attachedfile", pdf.toString());

                    } else if (mainPdf.exists() && mainPdf.length() > 0) {
                        newfaxint.putExtra("attachedfile", mainPdf.toString());
                    }
                    startActivity(newfaxint);
                    finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    private void fetch_data() {

        if (getIntent().getAction() == null) {

            sel = Constant.pdf_sel;

            MessId = Constant.pdf_messid;

            if (Constant.faxstatus != null) {

                // Statuses 1, 2 and 3 take their real state from the local database row, not from
                // faxstatus. Status "0" is a local draft, and "99" is the received branch. Any
                // other non-null value leaves the menu untouched.
                if (Constant.faxstatus.equalsIgnoreCase("1") || Constant.faxstatus.equalsIgnoreCase("2") || Constant.faxstatus.equalsIgnoreCase("3")) {

                    db.open();
                    FAXID = faxes.get(sel).db_id;
                    // The edit/resend flag is read from column 0 of the cursor without a
                    // moveToFirst call, so it depends on getEditResend returning a cursor that is
                    // already positioned.
                    Cursor cursor_Chk = db.getEditResend(Integer.parseInt(FAXID));
                    int editresend = cursor_Chk.getInt(0);

                    Utils.Loge("TAG  ", "db_id.get(sel)-  " + faxes.get(sel).db_id);

                    Cursor cursor = db.getIDNUM(Integer.parseInt(faxes.get(sel).db_id));

                    if (cursor != null) {

                        // IsNewApi is true only when column 4 of the row equals Constant.newAPI.
                        // The compare is case-insensitive.
                        IsNewApi = cursor.getString(4).toString().equalsIgnoreCase(Constant.newAPI);
                        stat = cursor.getInt(0);

                        String cc = cursor.getString(2);
                        String cn = cursor.getString(3);

                        // The country pair is overwritten only when a country name is stored.
                        // Otherwise the previous Constant values stay in place.
                        if (cn != null) {

                            Constant.CountryCode = cc;
                            Constant.CountryName = cn;

                        }

                        cursor.close();
                    }

                    db.close();

                    // stat comes from column 0 of the row and drives chkstatus. Values 1, 2 and 3
                    // map to the draft, sending and sent menu sets, which newfax later checks.
                    if (stat == 1) {

                        chkstatus = 1;
                        // With editresend == 0, Draft_Resend is also shown. Only this branch skips
                        // invalidateOptionsMenu.
                        if (editresend == 0) {

                            Utils.Loge("callll", "1");

                            isFabShow = false;
                            edit_send.setVisible(false);
                            Act_newfax.setVisible(false);
                            Draft_Edit_New.setVisible(false);
                            Act_edit_resend.setVisible(true);
                            Transmission_report.setVisible(false);
                            cancel_sending.setVisible(false);
                            Draft_Delete.setVisible(true);
                            Draft_Resend.setVisible(true);
                        } else {
                            Utils.Loge("callll", "11");
                            isFabShow = false;
                            edit_send.setVisible(false);
                            Act_newfax.setVisible(false);
                            Draft_Edit_New.setVisible(false);
                            Act_edit_resend.setVisible(true);
                            Transmission_report.setVisible(false);
                            Draft_Delete.setVisible(true);
                            cancel_sending.setVisible(false);
                            Draft_Resend.setVisible(false);
                            actionBar.invalidateOptionsMenu();
                        }

                    } else if (stat == 2) {

                        chkstatus = 2;

                        db.open();
                        // The cancel action is shown only when a row exists and its first column
                        // equals "1". A missing cursor, an empty result or a null value all hide
                        // it.
                        Cursor curCancel = db.getcancelable_status(faxes.get(sel).db_id);

                        if (curCancel != null && curCancel.moveToFirst()) {
                            String status = curCancel.getString(0);
                            if (status != null) {
                                if (status.equalsIgnoreCase("1")) {
                                    cancel_sending.setVisible(true);
                                } else {
                                    cancel_sending.setVisible(false);
                                }
                            } else {
                                cancel_sending.setVisible(false);
                            }
                        } else {
                            cancel_sending.setVisible(false);
                        }
                        db.close();

                        // Both service branches set identical menu visibility. Only the log tag
                        // differs.
                        if (faxes.get(sel).service_name.equalsIgnoreCase("INTERFAX")) {

                            Utils.Loge("callll", "2");
                            isFabShow = false;
                            edit_send.setVisible(false);
                            Act_newfax.setVisible(false);
                            Draft_Edit_New.setVisible(true);
                            Act_edit_resend.setVisible(false);
                            Transmission_report.setVisible(false);
                            Draft_Delete.setVisible(false);
                            Draft_Resend.setVisible(false);
                            actionBar.invalidateOptionsMenu();
                        } else {
                            Utils.Loge("callll", "21");
                            isFabShow = false;
                            edit_send.setVisible(false);
                            Act_newfax.setVisible(false);
                            Draft_Edit_New.setVisible(true);
                            Act_edit_resend.setVisible(false);
                            Transmission_report.setVisible(false);
                            Draft_Delete.setVisible(false);
                            Draft_Resend.setVisible(false);
                            actionBar.invalidateOptionsMenu();
                        }
                    } else if (stat == 3) {
                        chkstatus = 3;
                        Utils.Loge("Activity", Constant.OUTBOUNDSERVICE);
                        Utils.Loge("Activity", " onitemClick: new api");
                        Utils.Loge("callll", "3");
                        isFabShow = true;
                        edit_send.setVisible(false);
                        Act_newfax.setVisible(false);
                        Draft_Edit_New.setVisible(true);
                        Act_edit_resend.setVisible(false);
                        Transmission_report.setVisible(true);
                        Draft_Delete.setVisible(true);
                        cancel_sending.setVisible(false);
                        Draft_Resend.setVisible(false);
                        actionBar.invalidateOptionsMenu();
                    }
                } else if (Constant.faxstatus.equalsIgnoreCase("0")) {

                    Utils.Loge("callll", "0");
                    chkstatus = 0;
                    stat = 0;
                    isFabShow = false;
                    edit_send.setVisible(true);
                    Act_newfax.setVisible(false);
                    Draft_Edit_New.setVisible(false);
                    Act_edit_resend.setVisible(false);
                    Transmission_report.setVisible(false);
                    Draft_Delete.setVisible(true);
                    cancel_sending.setVisible(false);
                    Draft_Resend.setVisible(false);
                    actionBar.invalidateOptionsMenu();

                } else if (Constant.faxstatus.equalsIgnoreCase("99")) {

                    Utils.Loge("Activity", " 99");
                    // Received faxes read the login flag again here. IsNewApi is set when any
                    // service-name row exists for the message id.
                    IsLoggedin = sp.getBoolean("faxisloggedin", false);

                    db.open();

                    Utils.Loge("TAG  ", "sel" + sel + "db_id.get(sel)" + faxes.get(sel).db_id);
                    Cursor cursor = db.getIDNUM(Integer.parseInt(faxes.get(sel).db_id));

                    if (cursor != null) {

                        String messageid = faxes.get(sel).MessageId;
                        Utils.Loge("TAG  ", "JobId" + messageid);

                        // This cursor is not closed in this block.
                        Cursor json = db.getServicename(messageid);
                        IsNewApi = json.getCount() > 0;
                        cursor.close();
                    }
                    db.close();


                    String num = faxes.get(sel).Num;
                    Numfor_chunk = faxes.get(sel).Num;

                    Utils.Loge("TAG", "strnumber " + num + "is NewAPi" + IsNewApi);

                    stat = 99;
                    String arabic_page = faxes.get(sel).Pages;

                    Utils.Loge("activity", "arabic_page" + arabic_page);
                    // In Arabic locales the page label is rewritten to the English "Pages:". The
                    // result is only logged here.
                    if (Locale.getDefault().toString().contains("ar")) {
                        arabic_page = arabic_page.replace("لصفحات", "Pages:");
                    }

                    // chkstatus 5 tells newfax to attach the received PDF (inboundpdf) instead of
                    // the outbound one.
                    chkstatus = 5;

                    // Without internet the menu keeps whatever visibility it had and only a toast
                    // is shown. chkstatus is still 5.
                    if (cic.CheckInternet()) {

                        // Drops the first character of the number. For example, "+15551234"
                        // becomes "15551234". Numbers shorter than 2 characters leave faxnumber
                        // unchanged.
                        if (num != null && num.length() >= 2) {
                            faxnumber = num.substring(1, num.length());
                            Utils.Loge("faxnumber1", faxnumber);
                        }

                        try {

                            // The two virtual file names hide the transmission report. Every other
                            // received fax shows it.
                            if ((faxes.get(sel).file_name.equalsIgnoreCase("fax_virtual_first")) ||
                                    (faxes.get(sel).file_name.equalsIgnoreCase("fax_virtual_second"))) {

                                edit_send.setVisible(false);
                                Act_newfax.setVisible(true);
                                Draft_Edit_New.setVisible(false);
                                Act_edit_resend.setVisible(false);
                                Transmission_report.setVisible(false);
                                Draft_Delete.setVisible(true);
                                cancel_sending.setVisible(false);
                                Draft_Resend.setVisible(false);

                                actionBar.invalidateOptionsMenu();
                                isFabShow = true;
                            } else {

                                edit_send.setVisible(false);
                                Act_newfax.setVisible(true);
                                Draft_Edit_New.setVisible(false);
                                Act_edit_resend.setVisible(false);
                                Transmission_report.setVisible(true);
                                Draft_Delete.setVisible(true);
                                cancel_sending.setVisible(false);
                                Draft_Resend.setVisible(false);

                                actionBar.invalidateOptionsMenu();
                                isFabShow = true;
                            }

                        } catch (Exception e) {

                        }

                    } else {
                        Toast.makeText(this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                finish();
            }

             /* For Notification */
        } else {
            // Opened from a notification, which carries an action. The notification is dismissed
            // and the option menu is hidden. An id of 0 is used when the extra is missing.
            int notificationId = getIntent().getIntExtra("notificationId", 0);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(notificationId); // Cancel the notification
            isFabShow = false;
            option.setVisible(false);
        }
    }


    /**
     * Rebuilds faxes from the history table. The row order must match the index in
     * Constant.pdf_sel, because sel indexes this list.
     */
    public void fillData() {
        Utils.Loge("filldata", "filldata");
        IsLoggedin = sp.getBoolean("faxisloggedin", false);

        // A fresh list is used so that repeated calls never keep stale rows.
        faxes = new ArrayList<Faxx>(); // list should be cleared every time before adding data

        Utils.Loge("TAG  ", "sel--------------  " + sel);

        Cursor cursor = null;

        try {
            db = new DBAdapter(mContext);
            db.open();
            boolean strchk = db.getCheck();
            // count is reset before the check, so it stays 0 when getCheck is false or the query
            // throws.
            count = 0;
            if (strchk) {

                if (USER) {

                    cursor = db.getHistory_old_new_preview(IsLoggedin);
                } else {
                    cursor = db.getHistory_new_preview(IsLoggedin);
                }

                // Column positions are fixed by the query and must match its projection. For
                // example, 4 is the status, 26 the message id and 38 the file name.
                if (cursor.moveToFirst()) {
                    do {
                        Faxx fax = new Faxx();

                        fax.MessageId = cursor.getString(26);
                        fax.MessageSize = cursor.getString(16);

                        fax.db_Chk = cursor.getString(4);

                        fax.To = cursor.getString(1);

                        fax.Num = cursor.getString(3);
                        fax.Dates = cursor.getString(2);

                        fax.chkNews = cursor.getString(17);
                        fax.service_name = cursor.getString(23);

                        String status = null;

                        // Column 4 is the raw status. Unknown values leave Status null, and "99",
                        // the received marker, gives an empty label.
                        if (cursor.getString(4).equalsIgnoreCase("0")) {
                            status = getString(R.string.Status_Unpaid_Unsent);
                        }
                        if (cursor.getString(4).equalsIgnoreCase("1")) {
                            status = getString(R.string.Status_Paid_Unsent);
                        }
                        if (cursor.getString(4).equalsIgnoreCase("2")) {
                            status = getString(R.string.Status_Sending);
                        }
                        if (cursor.getString(4).equalsIgnoreCase("3")) {
                            status = getString(R.string.Status_Sent);
                        }
                        if (cursor.getString(4).equalsIgnoreCase("99")) {
                            status = "";
                        }

                        fax.Status = status;

                        fax.Pages = cursor.getString(12);
                        fax.db_id = cursor.getString(0);
                        fax.fail_reason = cursor.getString(35);
                        fax.ob_msg_id = cursor.getString(14);
                        fax.file_name = cursor.getString(38);
                        fax.is_virtual = cursor.getString(39);
                        faxes.add(fax);

                    } while (cursor.moveToNext());
                }
                count = cursor.getCount();
                cursor.close();

            }

            db.close();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor and database are also closed in finally, so they are released even when
            // reading throws. The earlier closes make these repeat calls.
            if (cursor != null)
                cursor.close();
            if (db != null)
                db.close();
        }
    }

    /**
     * Same mapping as fillData but over received history, and it fills faxesNew. Note that it also
     * resets the shared count.
     */
    public void fillDatanew() {
        Utils.Loge("filldata", "filldata");
        IsLoggedin = sp.getBoolean("faxisloggedin", false);

        faxesNew = new ArrayList<Faxx>(); // list should be cleared every time before adding data

        Utils.Loge("TAG  ", "sel--------------  " + sel);
        Cursor cursor = null;

        try {
            db = new DBAdapter(mContext);
            db.open();
            boolean strchk = db.getCheck();
            count = 0;
            if (strchk) {

                cursor = db.getHistoryReceived(IsLoggedin);

                if (cursor.moveToFirst()) {
                    do {
                        Faxx fax = new Faxx();

                        fax.MessageId = cursor.getString(26);
                        fax.MessageSize = cursor.getString(16);

                        fax.db_Chk = cursor.getString(4);

                        fax.To = cursor.getString(1);

                        fax.Num = cursor.getString(3);
                        fax.Dates = cursor.getString(2);

                        fax.chkNews = cursor.getString(17);
                        fax.service_name = cursor.getString(23);

                        String status = null;

                        if (cursor.getString(4).equalsIgnoreCase("0")) {
                            status = getString(R.string.Status_Unpaid_Unsent);
                        }
                        if (cursor.getString(4).equalsIgnoreCase("1")) {
                            status = getString(R.string.Status_Paid_Unsent);
                        }
                        if (cursor.getString(4).equalsIgnoreCase("2")) {
                            status = getString(R.string.Status_Sending);
                        }
                        if (cursor.getString(4).equalsIgnoreCase("3")) {
                            status = getString(R.string.Status_Sent);
                        }
                        if (cursor.getString(4).equalsIgnoreCase("99")) {
                            status = "";
                        }

                        fax.Status = status;

                        fax.Pages = cursor.getString(12);
                        fax.db_id = cursor.getString(0);
                        fax.fail_reason = cursor.getString(35);
                        fax.ob_msg_id = cursor.getString(14);
                        fax.file_name = cursor.getString(38);
                        fax.is_virtual = cursor.getString(39);
                        faxesNew.add(fax);

                    } while (cursor.moveToNext());
                }
                count = cursor.getCount();
                cursor.close();

            }
            db.close();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                db.close();
        }
    }

    private GoogleAccountCredential mCredential;
    AccountManager accountManager;
    Account[] accounts;

    /**
     * Returns silently when GET_ACCOUNTS is not granted. Requesting the permission is left to the
     * caller.
     */
    private void UploadToDrive() {
        try {
            if (ActivityCompat.checkSelfPermission(PDFPreview.this, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            if (mContext != null) {
                accountManager = AccountManager.get(mContext);
            } else {
                accountManager = AccountManager.get(this);
            }
            accounts = accountManager.getAccountsByType("com.google");

            if (accounts.length > 0) {
                // With a stored Drive account, login goes through LoginAnotherAccount. Without
                // one, or when no Google accounts exist on the device, the account chooser is
                // opened with request code 1.
                if ((Constant.googledriveaccount.trim().length() > 0 && Constant.googledriveaccount != null)) {
                    LoginAnotherAccount();
                } else {
                    startActivityForResult(mCredential.newChooseAccountIntent(), 1);
                }
            } else {
                startActivityForResult(mCredential.newChooseAccountIntent(), 1);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    com.google.api.services.drive.model.File file = null;
    /**
     * message_id starts as "000" until a fax is selected. MessId, MessSize and FAXID stay null
     * until newfax or fetch_data assigns them.
     */
    String message_id = "000", MessId, MessSize, FAXID;
}
