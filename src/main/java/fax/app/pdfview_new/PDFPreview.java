/*
 * Shows one fax as a PDF and offers its actions through a floating toolbar and the options menu.
 * onCreate loads stored fax rows into faxes and faxesNew, then follows the intent extras: a
 * received fax goes through receivedfax and callintent, a delivered one through a database lookup
 * and downloadPdf, and any other through the given file path. Missing files are fetched with
 * Check_limit, getImageChunk and Update_limit handling page limits and credits, stored under
 * Constant.PdfStore1 by message id, made into the main file by GenerateMainPdf and shown by
 * openPdf. The index sel, MessId and the status set by fetch_data bind the later actions to one
 * row.
 */
package fax.app.pdfview_new;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.github.rubensousa.floatingtoolbar.FloatingToolbar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;

import fax.app.ApplicationController;
import fax.app.Classes.Faxx;
import fax.app.Constant;
import fax.app.R;
import fax.app.Utils.Utils;
import fax.app.common.APITaskListener;
import fax.app.common.RequestListener;
import fax.app.databases.DBAdapter;
import fax.app.function.CheckInternetConnection;
import fax.app.function.CreateFunction;
import fax.app.inbound.GetList;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnPageScrollListener;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;
import android.content.Intent;
import android.content.res.AssetManager;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;
import fax.app.ForceLoginActivity;
import fax.app.SocialLogin;
import fax.app.Item;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.pm.ApplicationInfo;
import android.graphics.PorterDuff.Mode;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.MenuInflater;
import android.view.View.OnLongClickListener;
import com.android.volley.Response;
import fax.app.Cover_Wizard;
import fax.app.Fax;
import fax.app.Footer;
import fax.app.TransmissionNew;
import java.io.FileInputStream;
import java.io.IOException;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import android.app.NotificationManager;
import java.util.Locale;
import android.content.res.Resources;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.json.gson.GsonFactory;
import android.app.Activity;
import android.util.Log;
import com.google.api.services.drive.model.FileList;
import fax.app.Base64;
import fax.app.Base64DecoderException;
import fax.app.common.InputStreamVolleyRequest;
import fax.app.http.HttpFileHandler;
import fax.app.template.UiTemplate;
import fax.app.template.WebService;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Iterator;
import android.graphics.PorterDuff;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Date;
import static fax.app.Utils.Utils.Loge;
import android.content.ContentResolver;
import android.os.AsyncTask;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.FileContent;
import com.google.api.services.drive.model.ParentReference;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.github.barteksc.pdfviewer.util.FitPolicy;
import org.apache.pdfbox.io.MemoryUsageSetting;
import org.apache.pdfbox.multipdf.PDFMergerUtility;

/**
 * Activity that renders a fax file and runs the actions for the fax row at index sel; it is also
 * the scroll and error listener of its PDF view and the result listener for requests sent through
 * requestListener.
 */
@SuppressWarnings("IfCanBeSwitch")
public class PDFPreview extends AppCompatActivity implements OnPageScrollListener,
        OnErrorListener, APITaskListener {
    /**
     * Set to this instance in onCreate; only that assignment appears in this class.
     */
    public static PDFPreview pp;

    /**
     * The PDF view that ProcessOpenResult2 loads files into; onCreateOptionsMenu checks its page
     * count to decide whether the action button may be shown yet.
     */
    private PDFView m_reader = null;
    /**
     * Whether the floating action button should be visible once a document is loaded; fetch_data
     * and onCreateOptionsMenu set it per fax status and the load-complete callback reads it.
     */
    private boolean isFabShow = false;
    /**
     * Same value, 1, that onActivityResult treats as the result of the account chooser and that
     * UploadToDrive and the permission callback pass as a literal.
     */
    static final int REQUEST_ACCOUNT_PICKER = 1;


    Context mContext;

    RelativeLayout rel;
    /**
     * Connectivity checker; the received-fax path, email verification, delete and local download
     * all check it before sending requests.
     */
    CheckInternetConnection cic;

    SharedPreferences sp;
    FloatingToolbar mFloatingToolbar;
    FloatingActionButton fab;
    ProgressBar mPaymentProcess;
    /**
     * Sends encrypted POST requests with headers; the request codes 101, 103 and 104 passed to it
     * here are the codes onTaskComplete branches on.
     */
    RequestListener requestListener;
    /**
     * Its createFile writes decoded fax bytes into the folder of a message id, used after Base64
     * decoding in getImageChunk and Update_limit.
     */
    GetList getlist;
    /**
     * Menu item references captured in onCreateOptionsMenu so that fetch_data can show or hide
     * each action by fax status; they stay null until the menu has been built.
     */
    MenuItem option, Act_newfax, Act_edit_resend, edit_send, cancel_sending, Draft_Delete, Draft_Resend, Draft_Edit_New, Transmission_report;

    /**
     * URL is a local file path taken from the intent, opened directly and used as the fallback
     * file when the main PDF is missing; flag holds the "received" extra, and "yes" selects the
     * received-fax path.
     */
    String URL, flag;
    /**
     * Download address taken from a server response; DownloadPdf fetches whatever this holds at
     * the moment it runs.
     */
    String tempUrl = "";
    /**
     * Base64 file content from a non-success download response in getImageChunk; Update_limit
     * decodes it after the limit update succeeds.
     */
    String encoded_data;
    CreateFunction cfun;

    /**
     * Rows loaded by fillData; sel indexes this list and nearly every action reads the selected
     * row from it.
     */
    ArrayList<Faxx> faxes = new ArrayList<Faxx>();
    /**
     * Received rows loaded by fillDatanew; receivedfax only counts unread, non-virtual rows in it
     * for the email-verification check.
     */
    ArrayList<Faxx> faxesNew = new ArrayList<Faxx>();
    /**
     * MessId names the row's folder under Constant.PdfStore1; it is set from the selected row or
     * from the delivered id before any file under it is read.
     */
    String faxnum, MessId, _id = "", Type = "", MessSize, Price_outbound;
    /**
     * stat is the status code read in fetch_data (0, 1, 2, 3 or 99); print, email, Drive upload
     * and local download branch on it.
     */
    int fax_type, stat;
    /**
     * Index into faxes; starts from Constant.pdf_sel and is replaced by the matching position when
     * a message id is passed in.
     */
    int sel = 0;
    /**
     * Counts part downloads that produced a non-empty file; merging in DownloadFileAsync starts
     * when it equals the number of parts.
     */
    int countFile;
    public String sendernumber = " ";
    /**
     * Number of the selected row, passed as the first argument of UpdateNewFax whenever a fax is
     * opened.
     */
    String faxnumberIsnew;

    /**
     * IsLoggedin mirrors the "faxisloggedin" preference and picks which credit balance is shown
     * and updated; IsNewApi, set in fetch_data, chooses which file printfax prints.
     */
    boolean IsLoggedin = false, IsNewApi = false;
    /**
     * Left at its default false here, so fillData takes the getHistory_new_preview query.
     */
    boolean USER;

    /**
     * Set by the Drive upload task when the listed titles match the file's name; decides the
     * uploaded title and the toast shown afterwards.
     */
    public boolean isDuplicate = false;
    int chkBlockInt = 0;
    /**
     * Static state code shared with later actions: fetch_data sets 1, 2 or 3 from stat, 0 for
     * drafts and 5 for received faxes (status 99); newfax, downloaddesk and the delete dialog
     * branch on it.
     */
    public static int chkstatus;
    /**
     * Drive file returned by the last insert in the upload task; onPostExecute treats null as a
     * failed upload.
     */
    com.google.api.services.drive.model.File file = null;

    /**
     * Row count of the last query run by fillData or fillDatanew, reset to 0 before each query.
     */
    static int count;
    String dialog_title, btn_title;
    /**
     * Files found inside the Drive folder, filled by the upload task and turned into a list of
     * titles for the duplicate check.
     */
    private List<com.google.api.services.drive.model.File> mResultList_Sub;
    /**
     * Title and description of the last server message, kept for the credit dialogs.
     */
    String title, desc;
    String FAXID;
    ActionBar actionBar;
    String sentPrice1 = "", Status = "";
    /**
     * Drive credential; rebuilt with the Drive scope before choosing an account and again at the
     * start of every onActivityResult.
     */
    private GoogleAccountCredential mCredential;
    /**
     * These two constants carry the same folder title and folder MIME type that _createFolder and
     * _isFolderExists write as literals.
     */
    private static final String FOLDER_NAME = "fax";
    private static final String MIME_FOLDER = "application/vnd.google-apps.folder";
    /**
     * Uri of the file chosen for the Drive upload: the main PDF when it exists, otherwise the
     * intent file path.
     */
    private static Uri mFileUri;
    /**
     * Drive client built by getDriveService; it must be set in onActivityResult or
     * LoginAnotherAccount before the upload task runs.
     */
    private static Drive mService;
    /**
     * "000" is the marker for "no message id given"; receivedfax and callintent only search faxes
     * for a real id.
     */
    String message_id = "000";
    /**
     * Id of a delivered outbound fax, "000" when the intent carries no "sentID"; becomes MessId on
     * the delivered path.
     */
    String deliveredId = "000";
    /**
     * When true, the incoming message id picks the row instead of the stored position.
     */
    boolean firstShow = false;
    /**
     * Selects the delivered-fax path in onCreate, and on a 404 during part download picks
     * deleteDeliveredFax over marking the inbound row.
     */
    boolean isDelivered = false;
    /**
     * Request codes for activity results: 101 and 100 lead back to Check_limit, 102 and 103 back
     * to getImageChunk(0); the credit codes also close the screen on a cancelled result.
     */
    int CREDIT_REQUEST = 100, LOGIN_REQUEST = 101, LOGIN_REQUEST1 = 102, CREDIT_REQUEST1 = 103;
    /**
     * Request code for the Drive consent screen; a good result retries the upload, any other
     * clears the saved account and reopens the chooser.
     */
    int REQUEST_AUTHORIZATION = 105;

    /**
     * Absolute path of the file last handed to the viewer; the annotate action prefers it over the
     * main PDF path.
     */
    String Sharefile = "";
    /**
     * Numfor_chunk holds the row number in the received branch of fetch_data; extra_pages comes
     * from the server's limit response and is passed to AlertShow_new.
     */
    String Numfor_chunk, extra_pages;
    double resend_cost;
    /**
     * Row number without its first character, set in fetch_data when the number has at least two
     * characters.
     */
    private String faxnumber;


    private static final String TAG = "ActivityFaxListing";


    AccountManager accountManager;
    Account[] accounts;
    File f1;
    String accountName;
    /**
     * When false, the load-complete callback shows the email-verification dialog over the opened
     * fax.
     */
    Boolean isEmailVerifed = true;

    /**
     * File name string sent by downloadPdf; the code 104 response splits it on commas to count the
     * parts.
     */
    String fileNameOutboudList;

    /**
     * require_credit is the credit amount from the limit response, sent as deduct_credit for
     * "exceed" updates; credit_status 1 means the dialogs offer to spend credits.
     */
    String req_credit;
    int credit_status;
    String require_credit;
    DBAdapter db;
    /**
     * Shared request fields rebuilt by cancelling_service, Check_limit, getImageChunk and
     * Update_limit; their getParams read this field when Volley sends the request, so it holds
     * whichever map was assigned last.
     */
    Map<String,String> params;
    /**
     * Titles of the files in the Drive folder, compared with the local file name.
     */
    private String[] mFileArray;
    String file_name;
    Menu menu;
    /**
     * Set true once the Drive listing completes without an authorization exception; onPostExecute
     * shows result toasts only when it is true.
     */
    boolean authorization = false;

    /**
     * Static flag set true when the local web service dialog opens and cleared by its stop button.
     */
    public static boolean isRunning = true;

    /**
     * Requests download addresses for the files of an outbound or delivered fax. The fields are
     * serialized to JSON, encrypted with Utils.aes256Encryption, URL-encoded and sent as a single
     * "data" value; the reply returns under code 104, where each listed address is downloaded as
     * one part.
     */
    private void downloadPdf(String fileName) {
        // The spinner stays up until a part download finishes or fails.
        if (mPaymentProcess.getVisibility() == View.GONE)
            mPaymentProcess.setVisibility(View.VISIBLE);
        // Kept in a field because the code 104 response splits it on commas: "a.pdf,b.pdf" gives
        // two names and two part downloads.
        fileNameOutboudList = fileName;
        String name = fileName;
        Map<String, String> params = new HashMap<>();
        params.put("fileName", name);
        // The outbound id is MessId, which onCreate set to the delivered id before calling this;
        // the inbound id stays empty.
        params.put("outboundId", MessId);
        params.put("inboundId","");
        Utils.Log("dashboard/getS3SignedUrl", "Params", String.valueOf(params));
        JSONObject jsonObject = new JSONObject(params);
        try {
            // Encryption happens before URL encoding, so the encrypted text survives form
            // encoding; the catch only covers an unknown charset name.
            String encoded_data = URLEncoder.encode(Utils.aes256Encryption(jsonObject.toString()), "utf-8");
            Map<String, String> paramss = new HashMap<>();
            paramss.put("data", encoded_data);
            Utils.Log("dashboard/getS3SignedUrl", "Params", String.valueOf(paramss));
            requestListener.makeRequest_with_header(Constant.Post,
                    "https://api.example/live/api_v3/dashboard/getS3SignedUrl", paramss, 104);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds the screen, loads the stored rows and opens the fax the intent points to. fillData
     * and fillDatanew run before the extras are read because receivedfax indexes faxes and
     * faxesNew right away.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.Loge("inpdfpreview","PDFPreview on create" );

        setContentView(R.layout.pdfpreview_xml);

        // A policy with every check off means file copies, database reads and GenerateMainPdf on
        // the main thread raise no StrictMode penalty.
        final StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        actionBar = getSupportActionBar();
        // The action bar and the action button stay hidden until a document has loaded; the load
        // callback and the menu decide their state then.
        actionBar.hide();
        fab = (FloatingActionButton) findViewById(R.id.fab_main);
        fab.hide();

        mContext = this;
        // Both references point at this activity; dialogs, adapters and the web service helper
        // below are created from mContext.
        pp = this;
        requestListener = new RequestListener(this);
        getlist = new GetList(mContext);

        // ROOT is set to the app's private files folder before Constant.update() runs, so anything
        // update derives starts from that folder.
        Constant.ROOT = getFilesDir().getAbsolutePath();
        Constant.update();

        sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        rel = (RelativeLayout) findViewById(R.id.rel);
        mFloatingToolbar = (FloatingToolbar) findViewById(R.id.floatingToolbar);
        mPaymentProcess = (ProgressBar) findViewById(R.id.progressbar_preview);
        // Attaching the button lets the floating toolbar expand from it; the toolbar is hidden
        // again whenever the user scrolls a page.
        mFloatingToolbar.attachFab(fab);
        // Starting index stored by the screen that opened this one; receivedfax may replace it
        // with the position of a given message id.
        sel = Constant.pdf_sel;

        // Maps each toolbar item to its action: email, print, Drive upload or local download over
        // the web service.
        mFloatingToolbar.setClickListener(new FloatingToolbar.ItemClickListener() {
            @Override
            public void onItemClick(MenuItem item) {
                Utils.Loge("click","click");
                int id = item.getItemId();
                // Handle Toolbar item clicks
                if(id==R.id.pre_email){
                    Utils.Loge("call","email");
                    Email();
                }
                if (id == R.id.pre_print){
                    Utils.Loge("call","print");
                    printfax();
                }
                if (id == R.id.pre_google){
                    Utils.Loge("call","google");
                    // A fresh credential with the full Drive scope is made on each tap; the
                    // account is chosen or set later.
                    if (mContext != null) {
                        mCredential = GoogleAccountCredential.usingOAuth2(mContext, Arrays.asList(DriveScopes.DRIVE));
                    } else {
                        mCredential = GoogleAccountCredential.usingOAuth2(PDFPreview.this, Arrays.asList(DriveScopes.DRIVE));
                    }
                    // GET_ACCOUNTS is needed to list accounts; request code 0 makes
                    // onRequestPermissionsResult resume the upload after the user grants it.
                    if (ContextCompat.checkSelfPermission(PDFPreview.this,Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(PDFPreview.this,new String[]{Manifest.permission.GET_ACCOUNTS},0);
                    } else {
                        // A saved "driveaccount" value goes to UploadToDrive, which asks whether
                        // to keep it; an empty one opens the account chooser directly.
                        Constant.googledriveaccount = sp.getString("driveaccount", "");
                        if (Constant.googledriveaccount.trim().length() > 0 && Constant.googledriveaccount != null)
                            UploadToDrive();
                        else
                            startActivityForResult(mCredential.newChooseAccountIntent(), REQUEST_ACCOUNT_PICKER);
                    }
                }
                if(id==R.id.pre_desktop){
                    Utils.Loge("call","desktop");
                    downloaddesk();
                }
            }

            @Override
            public void onItemLongClick(MenuItem item) {

            }
        });
        cfun = new CreateFunction(mContext);

        cic = new CheckInternetConnection(mContext);
        db = new DBAdapter(mContext);
        // Shown while the stored rows load and the file is located; openPdf and ProcessOpenResult2
        // hide it.
        mPaymentProcess.setVisibility(View.VISIBLE);



        m_reader = (PDFView) findViewById(R.id.viewer);
        // Rows must be loaded before the extras are handled, because the received path reads
        // faxes.get(sel) at once.
        fillData();

        fillDatanew();

        Bundle extras = getIntent().getExtras();
        // Both branches read the same extras; when there are no extras the intent getters return
        // null, 0 or false.
        if (extras != null) {
            Type = extras.getString("Type");
            fax_type = extras.getInt("position");
            URL = extras.getString("URL");
            sendernumber = extras.getString("sendernumber");
            faxnumber = extras.getString("faxnumber");
            flag = extras.getString("received");
            isDelivered = extras.getBoolean("delivered", false);
            // A missing "sentID" falls back to the "000" marker.
            if (getIntent().getStringExtra("sentID") != null) {
                deliveredId = getIntent().getStringExtra("sentID");
            } else {
                deliveredId = "000";
            }

            if (getIntent().getStringExtra("messageID") != null) {
                message_id = getIntent().getStringExtra("messageID");
            }else {
                message_id = "000";
            }

            // Passed to receivedfax to decide whether the message id overrides sel.
            firstShow = getIntent().getBooleanExtra("firstShow", false);
        } else {
            Type = getIntent().getStringExtra("Type");
            fax_type = getIntent().getIntExtra("position", 0);
            URL = getIntent().getStringExtra("URL");
            sendernumber = getIntent().getStringExtra("sendernumber");
            faxnumber = getIntent().getStringExtra("faxnumber");
            flag = getIntent().getStringExtra("received");
            isDelivered = getIntent().getBooleanExtra("delivered", false);
            if (getIntent().getStringExtra("messageID") != null) {
                message_id = getIntent().getStringExtra("messageID");
            }else {
                message_id = "000";
            }
            if (getIntent().getStringExtra("sentID") != null) {
                deliveredId = getIntent().getStringExtra("sentID");
            } else {
                deliveredId = "000";
            }

            firstShow = getIntent().getBooleanExtra("firstShow", false);
        }

        // Chooses among three paths: "yes" opens a received fax, a delivered flag opens an
        // outbound fax by id, and anything else or no flag opens URL as a local file.
        if (flag != null) {
            if (flag.equalsIgnoreCase("yes")) {
                receivedfax(firstShow);
            }
            else if (isDelivered) {
                // Publishing the id in Constant.pdf_messid lets fetch_data, which runs when the
                // menu is built, read the same message.
                MessId = deliveredId;
                Constant.pdf_messid = MessId;
                db.open();
                String faxUrl = "";
                try {
                    // The first column is the stored file name or names; for example
                    // "[a.pdf,b.pdf]" becomes "a.pdf,b.pdf" after the bracket removal below.
                    Cursor cc = db.getFaxDetailsNew(MessId);
                    if (cc != null && cc.getCount() > 0) {
                        faxUrl = cc.getString(0);
                    }
                    // The database is closed on both the success and the exception path.
                    db.close();
                }catch (Exception e){
                    db.close();
                }
                Utils.Loge("testing","..regular.."+faxUrl+"...."+MessId);
                // A merged main file from an earlier visit is opened without any request.
                File f1 = new File(Constant.PdfStore1 + MessId + "/" + Constant.pdfmain);
                if (f1.exists() && f1.length() > 0)
                    openPdf(f1);
                else {
                    // Only a non-empty name is requested; downloadPdf's code 104 response
                    // downloads and merges the parts.
                    if (!TextUtils.isEmpty(faxUrl) && !faxUrl.equalsIgnoreCase("")) {
                        faxUrl = faxUrl.replace("[", "").replace("]", "");
                        downloadPdf(faxUrl);
                    }
                }
            } else {
                // With no URL there is nothing to open, so only the spinner is hidden.
                if (URL != null) {
                    ProcessOpenResult2(new File(URL));
                } else {
                    if (mPaymentProcess != null)
                        mPaymentProcess.setVisibility(View.GONE);
                }
            }
        } else {
            if (URL != null) {
                ProcessOpenResult2(new File(URL));
            } else {
                if (mPaymentProcess != null)
                    mPaymentProcess.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Opens a received fax: needs a connection and at least one row, resolves sel, then calls
     * callintent. Any exception, an empty list or a null file name closes the screen. When the
     * stored email flag is 0 and the user is logged in, unread non-virtual received rows set
     * isEmailVerifed false so the verification dialog appears over the fax.
     */
    private void receivedfax(boolean showWithMessageId) {
        if (cic.CheckInternet()) {
            try {
                if (faxes != null && faxes.size() > 0) {

                    // A real message id overrides the default position with that message's index
                    // in faxes, which fetch_data reads back from Constant.pdf_sel.
                    if (showWithMessageId && !message_id.equalsIgnoreCase("000")) {
                        sel = getfromList(message_id);
                        Constant.pdf_sel = sel;
                    }
                    Utils.Loge("TAG", "sel " + sel);
                    // A row without a file name cannot be opened and closes the screen.
                    if (faxes.get(sel).file_name != null) {
                        file_name = faxes.get(sel).file_name;

                        // Bundled sample faxes skip the email-verification count.
                        if (file_name.equalsIgnoreCase("fax_virtual_first")
                                || file_name.equalsIgnoreCase("fax_virtual_second")) {
                            callintent(showWithMessageId);
                        } else {
                            // A missing preference counts as verified (1), so only a stored 0
                            // triggers the check below.
                            Constant.mEmailVerified = sp.getInt("mEmailVerified", 1);
                            IsLoggedin = sp.getBoolean("faxisloggedin", false);

                            callintent(showWithMessageId);

                            if (Constant.mEmailVerified == 0 && IsLoggedin) {
                                int count = 0;
                                if (faxesNew != null && faxesNew.size() > 0) {
                                    for (int i = 0; i < faxesNew.size(); i++) {
                                        // For example, three received rows where only one has
                                        // is_virtual "0" and chkNews "1" give count 1, which hides
                                        // the spinner and marks the email unverified.
                                        if (faxesNew.get(i).is_virtual.equalsIgnoreCase("0") && faxesNew.get(i).chkNews.equalsIgnoreCase("1")) {
                                            count++;
                                        }
                                    }

                                    if (count > 0) {
                                        if (mPaymentProcess != null) {
                                            mPaymentProcess.setVisibility(View.GONE);
                                        }
                                        isEmailVerifed = false;
                                    } else {
                                        callintent(showWithMessageId);
                                    }
                                } else {
                                    callintent(showWithMessageId);
                                }
                            } else {
                                callintent(showWithMessageId);
                            }
                        }
                    } else {
                        finish();
                    }
                } else {
                    finish();
                }
            } catch (Exception e) {
                finish();
            }
        } else {
            // Without a connection only a toast is shown and the screen stays open.
            Toast.makeText(this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Full-screen, non-cancelable prompt to verify the email; "resend" sends a new verification
     * email, "close" finishes the screen.
     */
    public void AlertShowEmailVerify() {
        final Dialog dialog = new Dialog(PDFPreview.this, R.style.AppTheAppBaseTheme112);
        dialog.getWindow();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // Blurs what is behind the dialog and draws it over a semi-transparent black background.
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#99000000")));

        dialog.setContentView(R.layout.dialog_email_verification);

        final AppCompatTextView dialog_text = (AppCompatTextView) dialog.findViewById(R.id.tvMessage);
        final AppCompatTextView tvResend = (AppCompatTextView) dialog.findViewById(R.id.tvResend);
        final AppCompatTextView tvClose1 = (AppCompatTextView) dialog.findViewById(R.id.tvClose);

        // The message ends with the user's address from Constant.UserEmailAddress.
        dialog_text.setText(getResources().getString(R.string.emailverifymsgReceive)
                + " " + Constant.UserEmailAddress + ".");

        tvResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                sendEmailVerify();
            }
        });

        tvClose1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shows the server's reply after a resend request; dismissing it by OK or otherwise finishes
     * the screen through the dismiss listener.
     */
    public void AlertShowEmailVerify(String titleMessage, String desc) {

        AlertDialog.Builder dialog_builder = new AlertDialog.Builder(this);
        dialog_builder.setTitle(titleMessage);

        dialog_builder.setMessage(desc).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Creating The Dialog From Prepared Data
        AlertDialog dialog = dialog_builder.create();
        dialog.show();

        // The listener is set after show(), so it fires on any later dismissal, including the OK
        // button.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialog.dismiss();
                finish();
            }
        });
    }
    /**
     * Asks the server to send the verification email again and shows the server's title and
     * description. The reply is JSON whose "data" is URL-decoded and decrypted; if that step
     * throws, data keeps the raw reply and the parse below usually fails silently, so nothing is
     * shown.
     */
    private void sendEmailVerify() {
        if (cic.CheckInternet()) {
            if (mPaymentProcess != null)
                mPaymentProcess.setVisibility(View.VISIBLE);
            StringRequest priceAPI = new com.android.volley.toolbox.StringRequest(Constant.Post,
                    "https://api.example/live/api_v3/user/resendVerificationEmail", (new com.android.volley.Response.Listener<String>() {

                @Override
                public void onResponse(String s) {
                    Utils.Loge(TAG, s.toString());
                    String data = s;
                    if (mPaymentProcess != null)
                        mPaymentProcess.setVisibility(View.GONE);

                    try {
                        JSONObject jbooj = new JSONObject(s.trim());
                        data = URLDecoder.decode(jbooj.getString("data"), "utf-8");
                        data = Utils.aes256Decription(data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    try {
                        JSONObject objInn = new JSONObject(data);
                        JSONObject jobjMessaage = objInn.getJSONObject("message");
                        // The status value is not used, but reading it throws when the key is
                        // missing, which skips the dialog.
                        objInn.getInt("status");
                        String dialog_title = jobjMessaage.getString("title");
                        String dialog_msg = jobjMessaage.getString("desc");
                        AlertShowEmailVerify(dialog_title, dialog_msg);
                    } catch (JSONException e) {

                    }

                }
            }), (new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    if (mPaymentProcess != null)
                        mPaymentProcess.setVisibility(View.GONE);
                    VolleyLog.d(TAG, "Error: " + volleyError.getMessage());
                    // The logged text joins the HTTP status code, the message and the error's
                    // string form, each separated by ", ".
                    if (volleyError != null) {
                        String errorMess = "";
                        if (volleyError.networkResponse != null) {
                            errorMess = errorMess + volleyError.networkResponse.statusCode;
                        }
                        if (volleyError.getMessage() != null) {
                            errorMess = errorMess + ", " + volleyError.getMessage();
                        }
                        errorMess = errorMess + ", " + volleyError.toString();
                        Utils.makeRequestErrorLog(Request.Method.POST, "https://api.example/live/api_v3/user/resendVerificationEmail", null, errorMess, PDFPreview.this);
                    }
                }
            })) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return Utils.header(PDFPreview.this);
                }
            };
            priceAPI.setShouldCache(false);
            // Volley adds timeout times multiplier on each retry, so a multiplier of 1 doubles the
            // wait: 120 s, then 240 s, 480 s and 960 s over the three retries.
            priceAPI.setRetryPolicy(new DefaultRetryPolicy(120000, 3, 1.0f));
            ApplicationController.getInstance().addToRequestQueue(priceAPI);
        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the selected received fax, fetching it when no usable local copy exists. Samples are
     * copied from assets; an existing main file or non-empty inbound file is opened at once.
     * Otherwise the first column of the row's number lookup chooses between requesting a download
     * address (code 101), getImageChunk and Check_limit; any exception falls back to the address
     * request.
     */
    private void callintent(boolean isFirstCall) {
        if (mPaymentProcess.getVisibility() == View.GONE) {
            mPaymentProcess.setVisibility(View.VISIBLE);
        }
        try {
            // Only the first call may move sel to the row of the incoming message id.
            if (isFirstCall) {
                if (!message_id.equalsIgnoreCase("000")) {
                    sel = getfromList(message_id);
                }
            }
            Utils.Loge("TAG ", "rewceived quick viewFax called");
            // Without usable storage nothing can be written, so an alert is shown and the method
            // stops.
            if (!cfun.CheckSdcard()) {
                cfun.alert(getString(R.string.sdcard_head), getString(R.string.sdcard_error));
                if (mPaymentProcess != null)
                    mPaymentProcess.setVisibility(View.GONE);
                return;
            }
            Utils.Loge("TAG", "sel " + sel);
            // These fields are copied from the row so later actions and UpdateNewFax use the same
            // ids as the files written below.
            _id = faxes.get(sel).db_id.toString();
            MessId = faxes.get(sel).ob_msg_id;
            Constant.pdf_messid = MessId;
            MessSize = faxes.get(sel).MessageSize;
            faxnum = faxes.get(sel).Num;
            faxnumberIsnew=faxes.get(sel).Num;
            file_name = faxes.get(sel).file_name;
            Type = "Preview";
            Utils.Loge("Activitys", "receivedQuickView");
            // The message folder must exist before FileOutputStream can create files in it.
            f1 = new File(Constant.PdfStore1 + MessId);
            if (!f1.exists()) {
                f1.mkdirs();
            }
            // hostfile is the inbound copy as downloaded; mainpdf is the file that is displayed,
            // emailed and uploaded.
            File hostfile = new File(Constant.PdfStore1 + MessId + "/" + Constant.inboundpdf);
            File mainpdf = new File(Constant.PdfStore1 + MessId + "/" + Constant.pdfmain);
            if (file_name.equalsIgnoreCase("fax_virtual_first") || file_name.equalsIgnoreCase("fax_virtual_second")) {
                // Bundled sample faxes are copied out of the assets before they are shown
                if (!(mainpdf.exists() && mainpdf.length() > 0)) {
                    AssetManager assetManager = getAssets();
                    // The stream is opened outside the inner try, so a failure here goes to the
                    // outer catch and its download-address request.
                    OutputStream myOutput = new FileOutputStream(new File(Constant.PdfStore1 + MessId + "/", Constant.pdfmain));
                    try {
                        // The asset is named after the row's file name plus ".pdf", so
                        // "fax_virtual_first" reads "fax_virtual_first.pdf".
                        InputStream myInput = assetManager.open(file_name + ".pdf");
                        copyFile(myInput, myOutput);
                        myInput.close();
                        myOutput.flush();
                        myOutput.close();
                    } catch (Exception e) {
                        Utils.Loge("tag", e.getMessage());
                    }
                }
                // The same asset is also copied as the inbound file so later actions that look for
                // it find a copy.
                if (!hostfile.exists() || hostfile.length() <= 0) {
                    AssetManager assetManager = getAssets();
                    OutputStream myOutput = new FileOutputStream(new File(Constant.PdfStore1 + MessId + "/", Constant.inboundpdf));
                    try {
                        InputStream myInput = assetManager.open(file_name + ".pdf");
                        copyFile(myInput, myOutput);
                        myInput.close();
                        myOutput.flush();
                        myOutput.close();
                    } catch (Exception e) {
                        Utils.Loge("tag", e.getMessage());
                    }
                }
                // Marks the row through UpdateNewFax before opening, as every branch below does.
                UpdateNewFax(faxnumberIsnew, faxes.get(sel).ob_msg_id);
                Utils.Loge("Activitys", "received quick view: else");
                openPdf(mainpdf);
                return;

            } else if (mainpdf.exists() && mainpdf.length() > 0) {
                UpdateNewFax(faxnumberIsnew, faxes.get(sel).ob_msg_id);
                Utils.Loge("Activitys", "received quick view: mainpdf not exists");
                openPdf(mainpdf);
                return;
            } else {
                // A non-empty inbound file tells the list screen, through a package-restricted
                // broadcast, to refresh before it is opened.
                if (hostfile.exists()) {
                    if (hostfile.length() > 0) {
                        Intent mintent = new Intent();
                        mintent.setAction(Constant.notify_adapter);
                        mintent.putExtra("status", "Success");
                        sendBroadcast(mintent.setPackage(getPackageName()), null);
                        if (mainpdf.exists() && mainpdf.length() > 0) {
                            if (faxes.get(sel).chkNews.equalsIgnoreCase("0")) {
                                UpdateNewFax(faxnumberIsnew, faxes.get(sel).ob_msg_id);
                                Utils.Loge("Activitys", "received quick view: else");
                                openPdf(mainpdf);
                            } else {
                                UpdateNewFax(faxnumberIsnew, faxes.get(sel).ob_msg_id);
                                Utils.Loge("Activitys", "received quick view: else");
                                openPdf(hostfile);
                            }
                        } else {
                            UpdateNewFax(faxnumberIsnew, faxes.get(sel).ob_msg_id);
                            Utils.Loge("Activitys", "received quick view: else");
                            openPdf(hostfile);
                        }
                        return;
                    }
                }
                try {
                    db.open();
                    Cursor cur;
                    // Numbers are looked up with a leading "+"; "123" is queried as "+123", while
                    // "+123" stays as is.
                    if (!faxes.get(sel).Num.startsWith("+"))
                        cur = db.getFaxDetails("+" + faxes.get(sel).Num);
                    else
                        cur = db.getFaxDetails(faxes.get(sel).Num);
                    if (cur != null) {
                        // The stored value "1" requests the download address directly. Otherwise
                        // chkNews "1" fetches the file (getImageChunk(1) when the name is empty)
                        // and any other chkNews uses getImageChunk(0) or Check_limit; a null or
                        // empty value also requests the address.
                        String str = cur.getString(0);
                        if (str != null && !str.isEmpty()) {
                            if (str.equalsIgnoreCase("1")) {
                                Map<String, String> mapdata1 = new HashMap<>();
                                mapdata1.put("fileName", faxes.get(sel).file_name);
                                mapdata1.put("outboundId", "");
                                mapdata1.put("inboundId", "");
                                Utils.Log("dashboard/getS3SignedUrl", "Params", String.valueOf(mapdata1));
                                JSONObject jsonObject = new JSONObject(mapdata1);
                                String data = null;
                                try {
                                    data = URLEncoder.encode(Utils.aes256Encryption(jsonObject.toString()), "utf-8");
                                    Map<String, String> mapValues = new HashMap<>();
                                    mapValues.put("data", data);
                                    Utils.Log("dashboard/getS3SignedUrl", "Params", String.valueOf(mapValues));
                                    // Code 101 reaches onTaskComplete, which calls
                                    // DownloadPdf(true, ...) so no limit update follows the
                                    // download.
                                    requestListener.makeRequest_with_header(Constant.Post, "https://www.docs-service.example/live/api_v3/dashboard/getS3SignedUrl", mapValues, 101);
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                if (faxes.get(sel).chkNews.equalsIgnoreCase("1")) {
                                    if (file_name.isEmpty()) {
                                        getImageChunk(1);
                                    } else {
                                        Map<String, String> map = new HashMap<>();
                                        map.put("fileName", faxes.get(sel).file_name);
                                        map.put("outboundId", "");
                                        map.put("inboundId", "");
                                        Utils.Log("dashboard/getS3SignedUrl", "Params", String.valueOf(map));
                                        JSONObject jsonObject = new JSONObject(map);
                                        String data = null;
                                        try {
                                            data = URLEncoder.encode(Utils.aes256Encryption(jsonObject.toString()), "utf-8");
                                            Map<String, String> mapValues = new HashMap<>();
                                            mapValues.put("data", data);
                                            Utils.Log("dashboard/getS3SignedUrl", "Params", String.valueOf(mapValues));
                                            requestListener.makeRequest_with_header(Constant.Post, "https://www.docs-service.example/live/api_v3/dashboard/getS3SignedUrl", mapValues, 101);
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } else {
                                    String File_import = faxes.get(sel).file_name;
                                    Utils.Loge("File_name", File_import);
                                    // An empty file name means the content comes back encoded in
                                    // the download response rather than as an address.
                                    if (File_import.isEmpty())
                                        getImageChunk(0);
                                    else
                                        Check_limit();
                                }
                            }
                        } else {
                            Map<String, String> mapdata1 = new HashMap<>();
                            mapdata1.put("fileName", faxes.get(sel).file_name);
                            mapdata1.put("outboundId", "");
                            mapdata1.put("inboundId", "");
                            Utils.Log("dashboard/getS3SignedUrl", "Params", String.valueOf(mapdata1));
                            JSONObject jsonObject = new JSONObject(mapdata1);
                            String data = null;
                            try {
                                data = URLEncoder.encode(Utils.aes256Encryption(jsonObject.toString()), "utf-8");
                                Map<String, String> mapValues = new HashMap<>();
                                mapValues.put("data", data);
                                Utils.Log("dashboard/getS3SignedUrl", "Params", String.valueOf(mapValues));
                                requestListener.makeRequest_with_header(Constant.Post, "https://www.docs-service.example/live/api_v3/dashboard/getS3SignedUrl", mapValues, 101);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }

                        }
                    } else {
                        Map<String, String> mapdata1 = new HashMap<>();
                        mapdata1.put("fileName", faxes.get(sel).file_name);
                        mapdata1.put("outboundId", "");
                        mapdata1.put("inboundId", "");
                        Utils.Log("dashboard/getS3SignedUrl", "Params", String.valueOf(mapdata1));
                        JSONObject jsonObject = new JSONObject(mapdata1);
                        String data = null;
                        try {
                            data = URLEncoder.encode(Utils.aes256Encryption(jsonObject.toString()), "utf-8");
                            Map<String, String> mapValues = new HashMap<>();
                            mapValues.put("data", data);
                            Utils.Log("dashboard/getS3SignedUrl", "Params", String.valueOf(mapValues));
                            requestListener.makeRequest_with_header(Constant.Post, "https://www.docs-service.example/live/api_v3/dashboard/getS3SignedUrl", mapValues, 101);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                    }
                    db.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    Map<String, String> mapdata1 = new HashMap<>();
                    mapdata1.put("fileName", faxes.get(sel).file_name);
                    mapdata1.put("outboundId", "");
                    mapdata1.put("inboundId", "");
                    Utils.Log("dashboard/getS3SignedUrl", "Params", String.valueOf(mapdata1));
                    JSONObject jsonObject = new JSONObject(mapdata1);
                    String data = null;
                    try {
                        data = URLEncoder.encode(Utils.aes256Encryption(jsonObject.toString()), "utf-8");
                        Map<String, String> mapValues = new HashMap<>();
                        mapValues.put("data", data);
                        Utils.Log("dashboard/getS3SignedUrl", "Params", String.valueOf(mapValues));
                        requestListener.makeRequest_with_header(Constant.Post, "https://www.docs-service.example/live/api_v3/dashboard/getS3SignedUrl", mapValues, 101);
                    } catch (UnsupportedEncodingException ex) {
                        ex.printStackTrace();
                    }
                }
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Map<String, String> mapdata1 = new HashMap<>();
            mapdata1.put("fileName", faxes.get(sel).file_name);
            mapdata1.put("outboundId", "");
            mapdata1.put("inboundId", "");
            Utils.Log("dashboard/getS3SignedUrl", "Params", String.valueOf(mapdata1));
            JSONObject jsonObject = new JSONObject(mapdata1);
            String data = null;
            try {
                data = URLEncoder.encode(Utils.aes256Encryption(jsonObject.toString()), "utf-8");
                Map<String, String> mapValues = new HashMap<>();
                mapValues.put("data", data);
                Utils.Log("dashboard/getS3SignedUrl", "Params", String.valueOf(mapValues));
                requestListener.makeRequest_with_header(Constant.Post, "https://www.docs-service.example/live/api_v3/dashboard/getS3SignedUrl", mapValues, 101);
            } catch (UnsupportedEncodingException ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * Returns the position of the first row whose outbound message id equals mid, ignoring case;
     * with ids ["7", "9"], "9" gives 1 and an unknown id gives 0, the same as the first row.
     */
    private int getfromList(String mid) {
        int pos = 0;
        for (int i = 0; i < faxes.size(); i++) {
            if (faxes.get(i).ob_msg_id.equalsIgnoreCase(mid)) {
                pos = i;
                break;
            }
        }
        return pos;
    }


    /**
     * Shows the page-limit dialog with an HTML title and message. When credit_status is 1 it lists
     * one item offering to spend limitexceed credits and adds a login button for logged-out users;
     * otherwise it offers a plan view and a cancel that finishes. The positive handler is
     * installed after show() and decides what follows from credit_status and action.
     */
    private void AlertShow_new(String title, String message, final String limitexceed, String type_for, final String action) {

        AlertDialog.Builder myAlertDiag = new AlertDialog.Builder(this);
        TextView tv = new TextView(this);
        tv.setText(Html.fromHtml("<h1>" + title + "</h1>\n<big>" + message + "</big>"));
        tv.setGravity(Gravity.LEFT);
        tv.setTextColor(Color.BLACK);
        tv.setPadding(40, 60, 20, 0);
        myAlertDiag.setCustomTitle(tv);


        if (credit_status == 1) {
            final Item[] items;
            // Exactly "1" gives the singular text "Use 1 Credit"; "3" gives the localized plural
            // form.
            if (limitexceed.equalsIgnoreCase("1")) {
                items = new Item[]{
                        new Item(getResources().getString(R.string.use) + " " + limitexceed + " Credit\n", R.mipmap.icn_credit_popu)
                };
            } else {
                items = new Item[]{
                        new Item(getResources().getString(R.string.use) + " " + limitexceed + " " + getResources().getString(R.string.credits) + "\n", R.mipmap.icn_credit_popu)
                };
            }
            ListAdapter adapter = new ArrayAdapter<Item>(
                    this,
                    android.R.layout.simple_list_item_single_choice,
                    android.R.id.text1,
                    items) {

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View v = super.getView(position, convertView, parent);

                    TextView tv = (TextView) v.findViewById(android.R.id.text1);
                    //Put the image on the TextView
                    tv.setCompoundDrawablesWithIntrinsicBounds(items[position].icon, 0, 0, 0);

                    // Only the single item gets the grey subtitle with the balance that matches
                    // the login state.
                    if (position == 0) {
                        if (credit_status == 1) {
                            if (IsLoggedin)
                                tv.append(Html.fromHtml("<font color='#999999'><small> " + getResources().getString(R.string.you_have) + " " + Constant.USER_CREDIT + " " + getResources().getString(R.string.credits_small) + "</small></font>"));
                            else
                                tv.append(Html.fromHtml("<font color='#999999'><small>" + getResources().getString(R.string.you_have) + " " + Constant.USER_CREDIT_WITHOUT_LOGIN + " " + getResources().getString(R.string.credits_small) + "</small></font>"));
                        } else {
                            tv.append(Html.fromHtml("<font color='#999999'><small>" + getResources().getString(R.string.buy_credit_and_pay) + "</small></font>"));
                        }
                    }
                    //Add margin between image and text (support various screen densities)
                    int dp5 = (int) (10 * getResources().getDisplayMetrics().density + 0.5f);
                    tv.setCompoundDrawablePadding(dp5);

                    return v;
                }
            };

            // Selecting the item does nothing; it only shows the offer with its radio button
            // pre-checked.
            myAlertDiag.setSingleChoiceItems(adapter, 0, new
                    DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
        }

        if (credit_status == 1) {
            // The empty listener only creates the button; the real handler is set on the button
            // after show() below.
            myAlertDiag.setPositiveButton(getResources().getString(R.string.continue1), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });

            // Read again because the user may have logged in since the screen opened.
            IsLoggedin = sp.getBoolean("faxisloggedin", false);
            if (!IsLoggedin) {
                myAlertDiag.setNegativeButton(getResources().getString(R.string.login), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The match ignores case, so the "Check_limit" passed by Check_limit
                        // returns with LOGIN_REQUEST and later calls Check_limit, while other
                        // actions return with LOGIN_REQUEST1.
                        if (action.equalsIgnoreCase("check_limit")) {
                            startActivityForResult(new Intent(PDFPreview.this, SocialLogin.class).putExtra("fromcredit", "yes"), LOGIN_REQUEST);
                        } else {
                            startActivityForResult(new Intent(PDFPreview.this, SocialLogin.class).putExtra("fromcredit", "yes"), LOGIN_REQUEST1);
                        }
                    }
                });
            }
        } else {
            myAlertDiag.setPositiveButton(getResources().getString(R.string.viewplan), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            myAlertDiag.setNegativeButton(getResources().getString(R.string.Inbound_pkg_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        }

        // Touches outside are ignored and the back key finishes the screen, so the dialog cannot
        // be left without a choice.
        final AlertDialog alert = myAlertDiag.create();
        alert.setCanceledOnTouchOutside(false);
        alert.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    finish();
                    return true;
                } else {
                    return false;
                }
            }
        });
        alert.show();
        alert.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(false);
        // With credit_status 1 the row is marked, then "check_limit" requests the address under
        // code 103 (download, then credits deducted) and other actions run Update_limit("exceed",
        // true), which opens the saved encoded content. Without credits it sets
        // Constant.isGetfaxnumber and finishes.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alert.dismiss();
                if (credit_status == 1) {
                    UpdateNewFax(faxnumberIsnew, faxes.get(sel).ob_msg_id);
                    if (action.equalsIgnoreCase("check_limit")) {
                        Map<String, String> map = new HashMap<>();
                        map.put("fileName", faxes.get(sel).file_name);
                        map.put("outboundId", "");
                        map.put("inboundId", "");
                        Utils.Log("dashboard/getS3SignedUrl", "Params", String.valueOf(map));
                        JSONObject jsonObject = new JSONObject(map);
                        String data = null;
                        try {
                            data = URLEncoder.encode(Utils.aes256Encryption(jsonObject.toString()), "utf-8");
                            Map<String, String> mapValues = new HashMap<>();
                            mapValues.put("data", data);
                            Utils.Log("dashboard/getS3SignedUrl", "Params", String.valueOf(mapValues));
                            requestListener.makeRequest_with_header(Constant.Post, "https://www.docs-service.example/live/api_v3/dashboard/getS3SignedUrl", mapValues, 103);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else {
                        new Update_limit("exceed", true).execute();
                    }
                } else {
                    Constant.isGetfaxnumber = true;
                    finish();
                }
            }
        });
    }

    /**
     * Resumes the Drive upload after GET_ACCOUNTS is granted for request code 0, or shows a toast
     * when it is refused.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 0: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (mContext != null) {
                        sp = PreferenceManager.getDefaultSharedPreferences(mContext);
                        mCredential = GoogleAccountCredential.usingOAuth2(
                                mContext, Arrays.asList(DriveScopes.DRIVE));
                        accountManager = AccountManager.get(mContext);
                    } else {
                        sp = PreferenceManager.getDefaultSharedPreferences(this);
                        mCredential = GoogleAccountCredential.usingOAuth2(
                                this, Arrays.asList(DriveScopes.DRIVE));
                        accountManager = AccountManager.get(this);
                    }
                    Constant.googledriveaccount = sp.getString("driveaccount", "");
                    // Only "com.google" accounts count; with none, or no saved account name, the
                    // chooser opens with request code 1.
                    accounts = accountManager.getAccountsByType("com.google");
                    if (accounts.length > 0 && Constant.googledriveaccount.trim().length() > 0 && Constant.googledriveaccount != null) {
                        UploadToDrive();
                    } else {
                        startActivityForResult(
                                mCredential.newChooseAccountIntent(),
                                1);
                    }
                } else {
                    Toast.makeText(this, getResources().getString(R.string.cannotAccessGglAcoount), Toast.LENGTH_SHORT).show();
                }
                break;
            }

        }
    }

    /**
     * Builds the menu for the current state. With rows it inflates menu_view, tints the icons,
     * keeps the item references and lets fetch_data set each item's visibility; with no rows it
     * inflates menu_view_2 and keeps the action button hidden.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        if (faxes.size() > 0) {

            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_view, menu);


            /*----Set Top Done Icon --------*/
            int ColorArray = ContextCompat.getColor(
                    getApplicationContext(), R.color.delivered);
            // SRC_ATOP keeps each icon's shape and paints its opaque pixels in the "delivered"
            // color.
            Mode mMode = Mode.SRC_ATOP;
            Drawable mSend = getResources().getDrawable(R.mipmap.icn_topbar_done);
            Drawable mOption = getResources().getDrawable(R.mipmap.option);
            mSend.setColorFilter(ColorArray, mMode);
            mOption.setColorFilter(ColorArray, mMode);
            menu.findItem(R.id.done).setIcon(mSend);
            option = menu.findItem(R.id.demo).setIcon(mOption);

            this.menu = menu;

            edit_send = menu.findItem(R.id.pre_edit_send);
            option = menu.findItem(R.id.demo);
            Act_newfax = menu.findItem(R.id.pre_attach_new);
            Draft_Edit_New = menu.findItem(R.id.pre_edit_new);
            Act_edit_resend = menu.findItem(R.id.pre_edit_recipient);
            Transmission_report = menu.findItem(R.id.pre_report);
            Draft_Delete = menu.findItem(R.id.pre_delete);
            cancel_sending = menu.findItem(R.id.pre_sending);
            Draft_Resend = menu.findItem(R.id.pre_resend);


            // Constant.ishow is consumed here: the first menu build hides the options, and the
            // rebuild requested when the file loads then runs fetch_data.
            if (Constant.ishow == true) {
                Constant.ishow = false;
                this.isFabShow = false;
                option.setVisible(false);
            } else {
                this.isFabShow = true;
                option.setVisible(true);
                fetch_data();
            }
            // A document that has already loaded shows the action button as this menu leaves isFabShow.
            if (m_reader.getPageCount() > 0) {
                if (isFabShow) fab.show(); else fab.hide();
            }


            // Posting to the handler waits until the menu's views exist, so findViewById can find
            // the done item; the long-click listener returns false and leaves the event
            // unconsumed.
            new Handler().post(new Runnable() {

                @Override
                public void run() {
                    View v = findViewById(R.id.done);

                    if (v != null) {
                        v.setOnLongClickListener(new OnLongClickListener() {

                            @Override
                            public boolean onLongClick(View v) {
                                return false;
                            }
                        });
                    }

                }
            });


            return super.onCreateOptionsMenu(this.menu);

        } else {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_view_2, menu);
            int ColorArray = ContextCompat.getColor(getApplicationContext(), R.color.delivered);
            Mode mMode = Mode.SRC_ATOP;
            Drawable mSend = getResources().getDrawable(R.mipmap.icn_topbar_done);
            mSend.setColorFilter(ColorArray, mMode);
            this.menu = menu;

            // With no rows there is no action for the button to offer.
            if (fab != null) {
                isFabShow = false;
            }

            new Handler().post(new Runnable() {

                @Override
                public void run() {
                    View v = findViewById(R.id.done);

                    if (v != null) {
                        v.setOnLongClickListener(new OnLongClickListener() {

                            @Override
                            public boolean onLongClick(View v) {

                                return false;
                            }
                        });
                    }

                }
            });


            return super.onCreateOptionsMenu(this.menu);
        }


    }

    /**
     * Runs the action of the chosen menu item: delete confirmation, new fax, edit or resend in the
     * compose screen, transmission report, cancel sending, leaving the screen, or annotation in an
     * external app.
     */
    @SuppressLint("LongLogTag")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.pre_delete) {

            alert("Message\n", getResources().getString(R.string.Sure_delete));

        } else if (item.getItemId() == R.id.pre_attach_new) {
            // A new fax is only started while no load is in progress, which the hidden spinner
            // indicates.
            if (mPaymentProcess.getVisibility() == View.GONE) {
                newfax();
            }

        } else if (item.getItemId() == R.id.pre_edit_new) {

            newfax();

        } else if (item.getItemId() == R.id.pre_edit_recipient) {

            editReceiptResend();

        } else if (item.getItemId() == R.id.pre_report) {

            transportreport();

        } else if (item.getItemId() == R.id.pre_sending) {

            cancelling_service();

        } else if (item.getItemId() == R.id.pre_resend) {

            resend();

        } else if (item.getItemId() == R.id.pre_edit_send) {

            editSend();

        } else if (item.getItemId() == R.id.done) {

            // Opened from a notification, the screen returns to the main fax screen with the
            // activities above it cleared and without a transition.
            if (getIntent().hasExtra("notificationId")) {
                Intent i = new Intent(PDFPreview.this, Fax.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
                overridePendingTransition(0, 0);
            } else {
                finish();
            }

        } else if (item.getItemId() == R.id.pre_annotate) {

            // Scans the installed packages for the annotation app; when it is missing, its store
            // page opens through the market scheme, with a web address when no store app handles
            // that.
            boolean chksql = false;
            PackageManager pm = getPackageManager();
            List<ApplicationInfo> packages = pm.getInstalledApplications(0);
            for (ApplicationInfo packageInfo : packages) {

                if (packageInfo.packageName.equals("amplify.fill")) {
                    chksql = true;
                    break;

                }

            }
            if (!(chksql)) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse("market://details?id=amplify.fill")));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse("https://play.google.com/store/apps/details?id=amplify.fill")));
                }
            } else {
                // The file last shown in the viewer is preferred; otherwise the main PDF path of
                // MessId is sent, with changedateformat's suffix.
                if (!Sharefile.equals("")) {
                    Utils.SendToFill(this, new File(Sharefile + ""), changedateformat());
                } else {
                    Utils.SendToFill(this, new File(Constant.PdfStore1 + "" + MessId + "/" + Constant.pdfmain), changedateformat());
                }
            }

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * For a received fax (chkstatus 5) opens the compose screen with the file stored beside the
     * message folder attached when it is non-empty, then closes this screen.
     */
    private void newfaxRecived() {

        Constant.chkReload = 0;
        try {

            if (chkstatus == 5) {
                if (cfun.CheckSdcard()) {
                    Fax.rec_id = 0L;
                    MessSize = faxes.get(sel).MessageSize;
                    Fax.message_id = faxes.get(sel).MessageId;
                    faxnumberIsnew = faxes.get(sel).Num;
                    Type = "newfax";

                    f1 = new File(Constant.PdfStore1 + MessId);
                    if (!f1.exists()) {
                        f1.mkdirs();
                    }

                    File f = new File(Constant.PdfStore1 + MessId + "_" + Constant.pdfname);


                    Intent i = new Intent();
                    i.setClassName("fax.app", "fax.app.Cover_Wizard");
                    i.putExtra("fromWizard", true);
                    if (f.exists() && f.length() > 0) {
                        i.putExtra("attachedfile", f.toString());
                    }

                    startActivity(i);
                    finish();

                } else {
                    cfun.alert(getString(R.string.sdcard_head),
                            getString(R.string.sdcard_error));

                }
            }

        } catch (Exception aa) {
            aa.printStackTrace();
        }
    }

    /**
     * Publishes the row's database id through Fax.rec_id and Footer.bottomselected, then starts
     * the compose screen and closes this one.
     */
    private void editSend() {

        Constant.chkReload = 0;
        Fax.rec_id = Long.valueOf(faxes.get(sel).db_id.toString());
        Footer.bottomselected = 2;
        Intent i = new Intent(PDFPreview.this, Cover_Wizard.class);
        startActivity(i);
        finish();
    }


    /**
     * Plain message dialog with one OK button that only dismisses it.
     */
    public void AlertShowConneProblem(String Msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(Msg).setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Asks the server to cancel sending of the selected fax. The id travels in the shared params
     * map, which getParams encrypts into "data". Success with error_code "403" marks the row
     * "Canceled", reloads the rows and broadcasts a credit update two seconds later; other replies
     * show the server's text, and empty or "error" replies show a generic message without closing.
     */
    private void cancelling_service() {
        if (mPaymentProcess != null) {
            mPaymentProcess.setVisibility(View.VISIBLE);
        }

        /******* Servic Start *********/

        final Map<String, String> param = new HashMap<>();

        // getParams reads params when the request is sent, so this map must stay in place until
        // then.
        params = new HashMap<>();
        params.put("ob_id", faxes.get(sel).MessageId);

        Utils.Loge("params", "" + params.toString());

        StringRequest jsonObjectRequest = new StringRequest(
                Constant.Post, "https://api.service.example/live/api_v3/outbound/fax_cancel",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject json = new JSONObject(response.trim());
                            response = json.getString("data");
                            response = URLDecoder.decode(response, "utf-8");
                            // The reply's "data" is URL-decoded and decrypted; if that throws,
                            // response keeps the raw text for the checks below.
                            response = Utils.aes256Decription(response);
                        } catch (JSONException | UnsupportedEncodingException ex) {
                            ex.printStackTrace();
                        }
                        Utils.Loge("cancel_fax_Response", " " + response);

                        try {
                            if (mPaymentProcess != null) {
                                mPaymentProcess.setVisibility(View.GONE);
                            }
                        } catch (Exception aa) {
                        }

                        if (StringUtils.isNotEmpty(response)) {

                            if (response.equalsIgnoreCase("error")) {
                                alert_cancel_status(getResources().getString(R.string.something), 0);
                            } else {
                                try {
                                    JSONObject o = new JSONObject(response);
                                    JSONObject message = o.getJSONObject("message");
                                    int status = o.getInt("status");
                                    String desc = message.getString("desc");

                                    if (status == 1) {

                                        JSONArray dataAry = o.getJSONArray("data");
                                        JSONObject dataobj = dataAry.getJSONObject(0);
                                        String error_code = dataobj.getString("error_code");

                                        // Only "403" records the cancellation locally and adds a
                                        // history entry when the database check passes.
                                        if (error_code.equalsIgnoreCase("403")) {
                                            db = new DBAdapter(mContext);
                                            db.open();

                                            db.add_fail_reason(Integer.parseInt(faxes.get(sel).db_id), "Canceled");
                                            if (db.getCheck()) {
                                                try {
                                                    db.addHistory4(Integer.parseInt(faxes.get(sel).db_id));
                                                } catch (Exception cu1) {
                                                    cu1.printStackTrace();
                                                }
                                            }
                                            Utils.Loge("fax send status ", "calling....");
                                            db.close();
                                            // Reloading faxes makes the row list match the new
                                            // failure reason.
                                            fillData();
                                            final String finalDesc = desc;
                                            // The ordered, package-restricted broadcast is delayed
                                            // 2000 ms, after the alert has been shown.
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Intent CreditProgressIntent = new Intent("com.action.cut_credit");
                                                    CreditProgressIntent.putExtra("status", "Success");
                                                    sendOrderedBroadcast(CreditProgressIntent.setPackage(getPackageName()), null);
                                                }
                                            }, 2000);
                                            alert_cancel_status(finalDesc, 1);
                                        } else {
                                            alert_cancel_status(desc, 1);

                                        }

                                    } else {
                                        alert_cancel_status(desc, 1);

                                    }


                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                        } else {
                            alert_cancel_status(getResources().getString(R.string.something), 0);
                        }

                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.d("ActivityFaxListing", "Error: " + error.getMessage());

                        // The spinner and alert are skipped when the activity is already
                        // destroyed, since a dialog cannot attach to it.
                        if (!isDestroyed()) {
                            if (mPaymentProcess != null) {
                                mPaymentProcess.setVisibility(View.GONE);
                            }
                            alert_cancel_status(getResources().getString(R.string.something), 0);
                        }
                        String errorMessage = "";
                        if (error != null) {
                            if (error.networkResponse != null)
                                errorMessage += error.networkResponse.statusCode;
                            if (error.getMessage() != null)
                                errorMessage += ", " + error.getMessage();
                            errorMessage += ", " + error.toString();
                        }

                        // param is the map getParams filled with "data", so the log carries the
                        // encrypted fields when the request got that far.
                        Utils.makeRequestErrorLog(Request.Method.POST, "https://api.service.example/live/api_v3/outbound/fax_cancel", param, errorMessage, PDFPreview.this);
                    }
                }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                JSONObject object = new JSONObject(params);

                /* Encode data starts */
                String encodedData = "";
                try {
                    encodedData = URLEncoder.encode(Utils.aes256Encryption(object.toString()), "utf-8");
                } catch (UnsupportedEncodingException ex) {
                    ex.printStackTrace();
                }
                param.put("data", encodedData);
                /* Encode data ends */

                return param;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                return Utils.header(PDFPreview.this);

            }
        };
        jsonObjectRequest.setShouldCache(false);
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(120000,
                3, 1));
        ApplicationController.getInstance().addToRequestQueue(jsonObjectRequest);

        /******* Servic End ************/

    }

    /**
     * Shows a cancel result; OK finishes the screen only when chk is 1, but cancelling with back
     * always finishes it.
     */
    private void alert_cancel_status(String msg, final int chk) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg)
                .setPositiveButton(getResources().getString(R.string.ok),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0,
                                                int arg1) {
                                try {
                                    if (chk == 1) {
                                        finish();
                                    }

                                } catch (Exception c) {
                                    c.printStackTrace();
                                }
                            }
                        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface arg0) {
                finish();

            }
        });
        AlertDialog alert = builder.create();
        // show() is guarded because the window may already be gone when a late reply arrives.
        try {
            alert.show();
        } catch (Exception aa) {
            aa.printStackTrace();
        }
    }


    /**
     * Opens the transmission report for the selected row with stat, sender number and message id
     * in a bundle.
     */
    public void transportreport() {
        Intent i;
        try {

            Utils.Loge("ActivitysFaxlisting", "TransportReport:");
            Utils.Loge("message id", MessId + " sel " + sel);
            db.open();

            // With flag "yes", the report uses the outbound message id instead of MessageId.
            String id = "yes".equalsIgnoreCase(flag) ?
                    faxes.get(sel).ob_msg_id : faxes.get(sel).MessageId;
            try {
                if (mContext != null) {
                    i = new Intent(mContext, TransmissionNew.class);
                } else {
                    i = new Intent(this, TransmissionNew.class);
                }
                Bundle bundle = new Bundle();
                bundle.putInt("stat", stat);
                bundle.putString("sendernumber", sendernumber);
                bundle.putString("MessId", id);
                i.putExtras(bundle);

                startActivity(i);

            } catch (NullPointerException aa) {
                aa.printStackTrace();
            }
            db.close();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reopens the selected fax in the compose screen for editing the recipient: clears the
     * new-copy and resend flags, publishes the row id and stores the edit-resend marker "1" before
     * starting it.
     */
    public void editReceiptResend() {

        try {
            Constant.iseditAsNew = false;
            Constant.chkReload = 0;
            Constant.ResendStatus = 0;
            _id = faxes.get(sel).db_id.toString();
            Fax.rec_id = Long.valueOf(faxes.get(sel).db_id.toString());
            Footer.bottomselected = 2;
            db = new DBAdapter(this);
            db.open();
            db.updateEditResend("1");

            Intent i = new Intent();
            i.setClassName("fax.app", "fax.app.Cover_Wizard");
            startActivity(i);
            finish();

        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

    }

    /**
     * Starts the compose screen on a new draft copied from the selected one, carrying over its
     * signature image. The source path is built before copyNewRecord replaces Fax.rec_id, so id 12
     * copied to a new record 15 copies "12_Signature.png" to "15_Signature.png".
     */
    public void editAsNew() {
        try {
            Constant.chkReload = 0;
            Footer.bottomselected = 2;
            Constant.iseditAsNew = true;
            Constant.EditNew = true;
            Constant.old_edit_fax = _id = faxes.get(sel).db_id;
            Fax.rec_id = Long.valueOf(faxes.get(sel).db_id);
            File source = new File(Constant.LocalFiles + "" + Fax.rec_id
                    + "_Signature.png");
            Utils.Loge("fax res_id-2", "" + Fax.rec_id);
            copyNewRecord(Fax.rec_id);
            File target = new File(Constant.LocalFiles + "" + Fax.rec_id
                    + "_Signature.png");
            if (source.exists()) {
                try {
                    copysignature(source, target);
                } catch (Exception dd) {
                    dd.printStackTrace();
                }
            }
            Intent i = new Intent();
            i.setClassName("fax.app", "fax.app.Cover_Wizard");
            startActivity(i);
            finish();

        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

    }

    /**
     * Inserts a new draft from the first row of getDetails and stores the new record id in
     * Fax.rec_id; the page count comes from column 16 and the other fields from the listed column
     * indexes.
     */
    public void copyNewRecord(long res_id) {

        if (mContext != null) {
            db = new DBAdapter(mContext);
        } else {
            db = new DBAdapter(PDFPreview.this);
        }
        db.open();

        Cursor c = db.getDetails();
        if (c != null) {
            if (c.getCount() > 0) {

                // Reset first so a missing row leaves 0 rather than the old id.
                Fax.rec_id = 0L;
                Fax.pageCount = Integer.parseInt(c.getString(16));
                Fax.rec_id = db.addDrafts_editasnew(c.getString(1),
                        Fax.CurrentDate, c.getString(3), c.getString(6),
                        c.getString(7), c.getString(8), c.getString(9),
                        c.getString(13), c.getString(11), c.getString(10),
                        c.getString(5), Constant.CountryCode,
                        Constant.CountryName, c.getString(31));

            }
            Utils.Loge("Activity", " fax.rec_id   " + Fax.rec_id);
            c.close();
        }
        db.close();

    }

    /**
     * Copies a file or a whole folder tree: folders are created and their entries copied
     * recursively, files are copied in 1 KB chunks until read returns 0 or less.
     */
    public static void copysignature(File src, File dest) throws IOException {
        if (src.isDirectory()) {
            if (!dest.exists()) {
                dest.mkdir();
            }

            String files[] = src.list();
            int filesIndex = 0;
            while (filesIndex < src.listFiles().length) {

                copysignature(new File(src, files[filesIndex]), new File(
                        dest, files[filesIndex]));
                filesIndex++;

            }

        } else {

            InputStream in = new FileInputStream(src);
            OutputStream out = new FileOutputStream(dest);

            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }

            in.close();
            out.close();
        }

    }

    /**
     * Starts the compose screen for a new fax with this fax's file attached, after resetting the
     * country to "+1" and "United States". Received faxes (chkstatus 5) attach the inbound file,
     * sent or sending faxes (3 or 2) the pdfname file, each falling back to the main PDF; other
     * states do nothing.
     */
    private void newfax() {
        Constant.chkReload = 0;

        Constant.CountryCode = "+1";
        Constant.CountryName = "United States";

        try {
            if (chkstatus == 5) {

                if (cfun.CheckSdcard()) {
                    // Fax.rec_id 0 and Type "newfax" are set before the compose screen starts,
                    // along with the row's message id and size.
                    Fax.rec_id = 0;
                    MessSize = faxes.get(sel).MessageSize;
                    Fax.message_id = faxes.get(sel).MessageId;

                    faxnumberIsnew = faxes.get(sel).Num;
                    Type = "newfax";

                    f1 = new File(Constant.PdfStore1 + MessId);

                    if (!f1.exists()) {
                        f1.mkdirs();

                    }

                    File pdf = new File(Constant.PdfStore1 + MessId + "/" + Constant.inboundpdf);
                    File mainPdf = new File(Constant.PdfStore1 + MessId + "/" + Constant.pdfmain);
                    Intent newfaxint = new Intent();
                    newfaxint.setClassName("fax.app", "fax.app.Cover_Wizard");
                    newfaxint.putExtra("fromWizard", true);
                    if (pdf.exists() && pdf.length() > 0) {
                        newfaxint.putExtra("attachedfile", pdf.toString());
                    } else if (mainPdf.exists() && mainPdf.length() > 0) {
                        newfaxint.putExtra("attachedfile", mainPdf.toString());
                    }
                    startActivity(newfaxint);
                    finish();
                } else {
                    // Only the received branch alerts on missing storage; the sent branch silently
                    // does nothing.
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



    /**
     * Sets status fields and menu visibility for the selected row. Without an intent action it
     * reads sel and MessId from Constant and branches on Constant.faxstatus; a null status closes
     * the screen. With an action the screen came from a notification, which is cancelled and the
     * options hidden.
     */
    private void fetch_data() {

        if (getIntent().getAction() == null) {

            sel = Constant.pdf_sel;

            MessId = Constant.pdf_messid;

            if (Constant.faxstatus != null) {

                // For statuses 1 to 3 the row is read back from the database to get stat, the
                // country and whether it used the new API.
                if (Constant.faxstatus.equalsIgnoreCase("1") || Constant.faxstatus.equalsIgnoreCase("2") || Constant.faxstatus.equalsIgnoreCase("3")) {

                    db.open();
                    FAXID = faxes.get(sel).db_id;
                    Cursor cursor_Chk = db.getEditResend(Integer.parseInt(FAXID));
                    // A first column of 0 keeps resend visible for status 1; any other value hides
                    // it.
                    int editresend = cursor_Chk.getInt(0);

                    Utils.Loge("TAG  ", "db_id.get(sel)-  " + faxes.get(sel).db_id);

                    Cursor cursor = db.getIDNUM(Integer.parseInt(faxes.get(sel).db_id));

                    if (cursor != null) {

                        // IsNewApi is true when column 4 equals Constant.newAPI; printfax then
                        // prints the pdfname file instead of the main one.
                        IsNewApi = cursor.getString(4).toString().equalsIgnoreCase(Constant.newAPI);
                        stat = cursor.getInt(0);

                        String cc = cursor.getString(2);
                        String cn = cursor.getString(3);

                        // The country is taken only when a name is stored, keeping the current one
                        // otherwise.
                        if (cn != null) {

                            Constant.CountryCode = cc;
                            Constant.CountryName = cn;

                        }

                        cursor.close();
                    }

                    db.close();

                    // Status 1 shows edit-recipient and delete, stat 2 shows edit-as-new and maybe
                    // cancel, stat 3 adds the transmission report and the action button.
                    if (stat == 1) {

                        chkstatus = 1;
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
                        Cursor curCancel = db.getcancelable_status(faxes.get(sel).db_id);

                        // The cancel item is only visible when the stored cancelable flag is
                        // exactly "1"; a missing row or null value hides it.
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
                    IsLoggedin = sp.getBoolean("faxisloggedin", false);

                    db.open();

                    Utils.Loge("TAG  ", "sel" + sel + "db_id.get(sel)" + faxes.get(sel).db_id);
                    Cursor cursor = db.getIDNUM(Integer.parseInt(faxes.get(sel).db_id));

                    if (cursor != null) {

                        String messageid = faxes.get(sel).MessageId;
                        Utils.Loge("TAG  ", "JobId" + messageid);

                        Cursor json = db.getServicename(messageid);
                        // New-API means the message id has a service name row.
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
                    if (Locale.getDefault().toString().contains("ar")) {
                        arabic_page = arabic_page.replace("لصفحات", "Pages:");
                    }

                    chkstatus = 5;

                    if (cic.CheckInternet()) {

                        // Drops the first character of the number: "+123" becomes "123"; shorter
                        // values leave faxnumber unchanged.
                        if (num != null && num.length() >= 2) {
                            faxnumber = num.substring(1, num.length());
                            Utils.Loge("faxnumber1", faxnumber);
                        }

                        try {

                            // Bundled sample faxes hide the transmission report; real ones show
                            // it, and both show new fax, delete and the action button.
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
            // The notification id defaults to 0 when the extra is missing.
            int notificationId = getIntent().getIntExtra("notificationId", 0);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(notificationId); // Cancel the notification
            isFabShow = false;
            option.setVisible(false);
        }
    }


    /**
     * Rebuilds faxes from the preview history query, mapping cursor columns by index into each
     * row. Column 4 holds the status code: "0", "1", "2" and "3" map to localized status texts,
     * "99" to an empty string and anything else to null. Nothing is read when the database check
     * fails.
     */
    public void fillData() {
        Utils.Loge("filldata", "filldata");
        IsLoggedin = sp.getBoolean("faxisloggedin", false);

        // A new list replaces the old one, so rows are never duplicated across reloads.
        faxes = new ArrayList<Faxx>(); // list should be cleared every time before adding data

        Utils.Loge("TAG  ", "sel--------------  " + sel);

        Cursor cursor = null;

        try {
            db = new DBAdapter(mContext);
            db.open();
            boolean strchk = db.getCheck();
            // count is reset before the query and then set to its row count.
            count = 0;
            if (strchk) {

                if (USER) {

                    cursor = db.getHistory_old_new_preview(IsLoggedin);
                } else {
                    cursor = db.getHistory_new_preview(IsLoggedin);
                }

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
            // The finally block closes cursor and database on every path, including failures after
            // opening.
            if (cursor != null)
                cursor.close();
            if (db != null)
                db.close();
        }
    }

    /**
     * Same column mapping as fillData, but fills faxesNew from the received-history query.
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

    /**
     * Decides how to upload to Drive once GET_ACCOUNTS is granted: with a Google account on the
     * device and a saved account name it asks whether to keep that account, otherwise it opens the
     * account chooser with request code 1.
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

	/**
	 * Handles results of the account chooser, login, credit purchase and Drive consent screens.
	 * The credential is rebuilt on each call, so branches that upload set its account or use the
	 * Drive client already built.
	 */
	@SuppressWarnings({ "unchecked", "unused" })
	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		mCredential = GoogleAccountCredential.usingOAuth2(
				mContext, Arrays.asList("https://www.googleapis.com/auth/drive"));

		// Result of the Google account chooser
		if (requestCode == 1) {
			Utils.Loge("here resultcode", " " + resultCode);
			Utils.Loge("here resultok", " " + RESULT_OK);
			Utils.Loge("here data", " " + data);
			// A chosen account is saved under "driveaccount", set on the credential and used to
			// build the Drive client before uploading; a result without a name offers to add an
			// account.
			if (resultCode == RESULT_OK && data != null
					&& data.getExtras() != null) {
				accountName = data
						.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);

				SharedPreferences.Editor editor = sp.edit();
				editor.putString("driveaccount", accountName);
				// commit writes the preference synchronously, so the next UploadToDrive reads the
				// new name.
				editor.commit();

				Utils.Loge("accountname", accountName+mCredential);

				if (accountName != null) {
					mCredential.setSelectedAccountName(accountName);
					mService = getDriveService(mCredential);
					saveFileToDrive();
				} else {
					alert(getResources().getString(R.string.no_account));
				}
			}

		} else if (requestCode == LOGIN_REQUEST) {

			// After a login started by the limit dialog, the limit is checked again.
			if (resultCode == RESULT_OK) {
				Check_limit();
			}
		}else if (requestCode == CREDIT_REQUEST) {

			// A completed purchase checks the limit again; a cancelled one closes the screen.
			if (resultCode == RESULT_OK) {
				Check_limit();

			} else {
				finish();
			}
		}else if (requestCode == LOGIN_REQUEST1) {

			// These two paths retry the download with is_show 0, which also updates the usage
			// limit.
			if (resultCode == RESULT_OK) {
				getImageChunk(0);
			}
		}else if (requestCode == CREDIT_REQUEST1) {

			if (resultCode == RESULT_OK) {

				getImageChunk(0);

			} else {
				finish();
			}
		}
		else if(requestCode == REQUEST_AUTHORIZATION){
			// After consent the upload is retried; refusal clears the saved account and reopens
			// the chooser.
			if(resultCode==RESULT_OK){
				saveFileToDrive();
			}else{
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("driveaccount", "");
				editor.commit();

				startActivityForResult(mCredential.newChooseAccountIntent(), 1);
			}

		}
	}

	/**
	 * Offers to add a Google account through AccountManager, which shows the system sign-in
	 * screen; both buttons close this screen.
	 */
	private void alert(String message) {

		final PDFPreview activity = this;

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(message)
				.setPositiveButton(getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								try {
									dialog.dismiss();

									if (mContext != null)
										accountManager = AccountManager.get(mContext);
									else
										accountManager = AccountManager
												.get(activity);

									accountManager.addAccount("com.google",
											null, null, null, activity, null,
											null);

									finish();

								} catch (ActivityNotFoundException e) {
									e.printStackTrace();
								}

							}
						})
				.setNegativeButton(getResources().getString(R.string.Inbound_pkg_cancel),
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						finish();
					}
				});
		// Create the AlertDialog object and show it
		builder.create().show();
	}

	/**
	 * Asks whether to upload with the saved Drive account or unlink it. Back dismisses without
	 * action; unlink clears the saved name and opens the chooser; the positive button builds the
	 * Drive client with the saved name and uploads.
	 */
	private void LoginAnotherAccount() {


		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(getString(R.string.googledriveheading));
		builder.setCancelable(false);
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
					return true;
				}
				return false;
			}
		});
		builder.setMessage(getString(R.string.driveact));

		builder.setNegativeButton(getResources().getString(R.string.unlink),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("driveaccount", "");
						editor.commit();

						startActivityForResult(mCredential.newChooseAccountIntent(), 1);
					}
				});

		builder.setPositiveButton(getResources().getString(R.string.documents),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						mCredential
								.setSelectedAccountName(Constant.googledriveaccount);
						mService = getDriveService(mCredential);
						saveFileToDrive();
					}
				});

		builder.create().show();
	}

	/**
	 * Drive client using the Android HTTP transport, Gson JSON parsing and the given credential
	 * for authorization.
	 */
	private Drive getDriveService(GoogleAccountCredential credential) {
		return new Drive.Builder(AndroidHttp.newCompatibleTransport(),
				new GsonFactory(), credential).build();
	}

	/**
	 * Uploads the main PDF of MessId; when it is missing or empty, GenerateMainPdf first makes it
	 * from the inbound file, then the same upload task runs.
	 */
	private void saveFileToDrive() {

		try {

			File pdf = new File(Constant.PdfStore1 + MessId + "/"
					+ Constant.inboundpdf);
			File pdf1 = new File(Constant.PdfStore1 + MessId + "/"
					+ Constant.pdfmain);

			if(stat==3){
				if (pdf1.exists() && pdf1.length()>0) {

					Utils.Loge("Activitys",
							"received quick view: else");

					try {
						new saveFileToDrive123(this).execute();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}else {
					GenerateMainPdf(MessId, Constant.inboundpdf);
					new saveFileToDrive123(this).execute();
				}
			} else {
				if (pdf1.exists() && pdf1.length()>0) {

					Utils.Loge("Activitys",
							"received quick view: else");

					try {
						new saveFileToDrive123(this).execute();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				else {
					Utils.Loge("Activitys",
							"received quick view: mainpdf not exists");
					GenerateMainPdf(MessId, Constant.inboundpdf);
					new saveFileToDrive123(this).execute();
				}
			}

		} catch (Exception e3) {
			e3.printStackTrace();
		}
	}

	/**
	 * Any page scroll hides the floating toolbar so it does not cover the document.
	 */
	@Override
	public void onPageScrolled(int page, float positionOffset) {
		mFloatingToolbar.hide();
	}

	/**
	 * Receives replies sent through requestListener. The "data" field is URL-decoded and
	 * decrypted; the text "error" shows a toast. Code 101 downloads the first address without a
	 * limit update, 103 downloads it and deducts credits, and 104 downloads every listed part for
	 * merging.
	 */
	@Override
	public void onTaskComplete(String response, int request_code) {

		try {
			JSONObject innerresponse = new JSONObject(response.trim());
			String resp = URLDecoder.decode(innerresponse.getString("data"), "utf-8");
			// If decoding or decryption throws, response keeps the raw reply and the parse below
			// usually fails into its catch.
			response = Utils.aes256Decription(resp);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		Utils.Log("dashboard/getS3SignedUrl", "Response:",response);

		if (!response.equalsIgnoreCase("error")) {

			if(request_code==101) {
				try {
					JSONObject responses = new JSONObject(response);

					JSONObject data = responses.getJSONObject("data");
					JSONArray arr = data.getJSONArray("fileUrl");
					tempUrl = arr.getString(0);


					// true means the file is already paid for, so DownloadPdf skips Update_limit.
					DownloadPdf(true, "exceed");

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			else if(request_code ==103) {
				try {
					JSONObject responses = new JSONObject(response);

					JSONObject data = responses.getJSONObject("data");
					JSONArray arr = data.getJSONArray("fileUrl");
					tempUrl = arr.getString(0);


					// false makes DownloadPdf run Update_limit("exceed"), which deducts
					// require_credit.
					DownloadPdf(false, "exceed");

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(PDFPreview.this, getResources().getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
				}
			}else if(request_code ==104) {
				try {
					JSONObject responses = new JSONObject(response);

					// Status "0" shows the server's description and leaves the screen.
					if(responses.getString("status").equals("0")){
						JSONObject message=responses.getJSONObject("message");
						Toast.makeText(PDFPreview.this, message.getString("desc"), Toast.LENGTH_SHORT).show();
						onBackPressed();
					}
					else {
						JSONObject data = responses.getJSONObject("data");
						JSONArray arr = data.getJSONArray("fileUrl");
						String durl[] = new String[arr.length()];
						String separator = ",";
						for (int i = 0; i < arr.length(); i++) {
							durl[i] = arr.getString(i);
						}

						// A name list without commas keeps the single name; "a.pdf,b.pdf" gives
						// two names, and the task downloads one address per name in order.
						String[] fileNameNew = {fileNameOutboudList};

						if (fileNameOutboudList.contains(separator))
							fileNameNew = fileNameOutboudList.split("\\,");

						// Addresses go to doInBackground as its parameters; the name list only
						// sets how many are fetched.
						new DownloadFileAsync(fileNameNew).execute(durl);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {

			Toast.makeText(PDFPreview.this, getResources().getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Checks the page limit for the selected received fax. Status 1 returns one address,
	 * downloaded with the "Allow" action so no credits are deducted. Otherwise the server's
	 * message and first data item set the credit fields: credit_status 1 shows AlertShow, anything
	 * else shows AlertShow_new.
	 */
	public void Check_limit() throws IndexOutOfBoundsException{
		if(mPaymentProcess != null)
			mPaymentProcess.setVisibility(View.VISIBLE);

		Map<String, String> param = new HashMap<String, String>();

		try {
			params = new HashMap<String, String>();

			// The received fax is identified by its outbound message id, with its page count as
			// read_pages.
			params.put("ib_msg_id", faxes.get(sel).ob_msg_id);
			params.put("read_pages", faxes.get(sel).Pages);
			params.put("action", "check_limit");

			Utils.Loge("headerdata",params+"<<");


			StringRequest stringRequest = new StringRequest(Constant.Post, "https://www.sendservice.example/live/api_v3/inbound/received_fax_download",
					response -> {
						Utils.Loge("Check_limit", response);

						try {
							JSONObject innerresponse = new JSONObject(response.trim());
							String resp = URLDecoder.decode(innerresponse.getString("data"), "utf-8");
							response = Utils.aes256Decription(resp);
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}

						Utils.Loge("Check_limit", response);

						if (StringUtils.isNotEmpty(response)) {
							try {
								JSONObject jsonRootObject = new JSONObject(
										response);

								if (jsonRootObject.getInt("status") == 1) {

									JSONObject message = jsonRootObject.getJSONObject("data");
									// Here fileUrl is a single string, while the address replies
									// in onTaskComplete carry an array.
									tempUrl = message.getString("fileUrl");

									DownloadPdf(false, "Allow");

								} else {

									try {

										// Dialogs and the spinner are only touched while the
										// activity is alive.
										if (!isDestroyed()){

										    if (mPaymentProcess != null)
                                                mPaymentProcess.setVisibility(View.GONE);

											JSONObject message = jsonRootObject.getJSONObject("message");
											desc = message.getString("desc");
											title = message.getString("title");

											JSONArray dataArray = jsonRootObject.getJSONArray("data");
											JSONObject dataObj = dataArray.getJSONObject(0);
											require_credit = dataObj.getString("required_credits");
											extra_pages = dataObj.getString("extra_pages");
											credit_status = dataObj.getInt("credit_status");


											if (credit_status == 1)
												AlertShow(desc, title);
											else
												AlertShow_new(title, desc, require_credit, extra_pages,"Check_limit");
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}

							} catch (JSONException e) {
								e.printStackTrace();

								if (!isDestroyed()) {

                                    if (mPaymentProcess != null)
                                        mPaymentProcess.setVisibility(View.GONE);

									Toast.makeText(mContext, getResources().getString(R.string.not_responding), Toast.LENGTH_LONG).show();
								}

							}
						} else {

							try {

								if (!isDestroyed()) {

                                    if (mPaymentProcess != null)
                                        mPaymentProcess.setVisibility(View.GONE);

									Toast.makeText(mContext, getResources().getString(R.string.not_responding), Toast.LENGTH_LONG).show();
								}
							} catch (Resources.NotFoundException e2) {

								e2.printStackTrace();
							}
						}

					}, error -> {
				VolleyLog.d("ActivityFaxListing", "Error: " + error.getMessage());

				try {
					if (!isDestroyed()) if (mPaymentProcess != null)
						mPaymentProcess.setVisibility(View.GONE);
				} catch (Exception e2) {
				}

				String errorMsg = "";
				if (error != null) {
					if (error.networkResponse != null)
						errorMsg += error.networkResponse.statusCode;

					if (error.getMessage() != null)
						errorMsg += ", " + error.getMessage();

					errorMsg += ", " + error.toString();

				}

				// Method code 1 is Volley's POST, matching Constant.Post used for the request.
				Utils.makeRequestErrorLog(1, "https://www.sendservice.example/live/api_v3/inbound/received_fax_download", param, errorMsg, PDFPreview.this);
			}){
				@Override
				protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
					Utils.Loge("Check_limit","post"+params);

					JSONObject jsonObj = new JSONObject(params);

					String value = "";
					try {
						value = URLEncoder.encode(Utils.aes256Encryption(jsonObj.toString()), "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					param.put("data", value);
					Utils.Loge("Check_limit","post"+param);

					return param;
				}

				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					return Utils.header(PDFPreview.this);
				}
			};
			stringRequest.setShouldCache(false);
			// 2 * 60 * 1000 = 120000 ms, doubled on each of the three retries by the multiplier 1.
			stringRequest.setRetryPolicy(new DefaultRetryPolicy(2 * 60 * 1000, 3, 1.0f));
			ApplicationController.getInstance().addToRequestQueue(stringRequest);

		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	/**
	 * Offers to spend credits on the extra pages: continue requests the download address under
	 * code 103, so the file is downloaded and Update_limit("exceed") deducts require_credit;
	 * cancel closes the screen.
	 */
	private void AlertShow(String message, String title) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(title);
		builder.setMessage(message);

		builder.setPositiveButton(
				getResources().getString(
						R.string.continue1),
				new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog,
							int id) {

						Map<String, String> params = new HashMap<String, String>();
						params.put("fileName", faxes.get(sel).file_name);
						params.put("outboundId", "");
						params.put("inboundId","");

						Utils.Log("dashboard/getS3SignedUrl", "Params", String.valueOf(params));

						JSONObject jsonObj = new JSONObject(params);
						String value = "";
						try {
							value = URLEncoder.encode(Utils.aes256Encryption(jsonObj.toString()), "utf-8");
							Map<String, String> param = new HashMap<String, String>();
							param.put("data", value);
							Utils.Log("dashboard/getS3SignedUrl", "Params", String.valueOf(param));

							requestListener.makeRequest_with_header(Constant.Post,"https://www.sendservice.example/live/api_v3/dashboard/getS3SignedUrl",param,103);

						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}

					}
				}).setNegativeButton(
				getResources().getString(R.string.Inbound_pkg_cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
										int which) {
						dialog.dismiss();
						finish();
					}
				});

		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

	}

    /**
     * Downloads the selected received fax with its content Base64-encoded in the reply. Status 1
     * writes each item's content, makes the main PDF and opens it, updating the limit too when
     * is_show is 0. Otherwise the limit fields are saved; is_show 1 still opens the encoded
     * content, while is_show 0 shows AlertShow_new with the "download_file" action.
     */
    public void getImageChunk(final int is_show) throws IndexOutOfBoundsException {
        if (mPaymentProcess != null)
            mPaymentProcess.setVisibility(View.VISIBLE);

        final Map<String, String> param = new HashMap<String, String>();

        try {
            params = new HashMap<>();
            params.put("ib_msg_id", faxes.get(sel).ob_msg_id);
            params.put("read_pages", faxes.get(sel).Pages);
            params.put("action", "download_file");
            String url = "https://www.service.example/live/api_v3/inbound/received_fax_download";

            StringRequest postRequest = new StringRequest(Constant.Post,
                    url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    String ob_msg_id;
                    try {
                        Utils.Loge("Check_limit--getImageChunk", response);
                        JSONObject jdata = new JSONObject(response.trim());
                        response = URLDecoder.decode(jdata.getString("data"), "utf-8");
                        response = Utils.aes256Decription(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    Utils.Loge("Download_limit", response);
                    if (StringUtils.isNotEmpty(response)) {

                        try {
                            // Captured before parsing, so every file below goes to the folder of
                            // the row that was selected when the reply arrived.
                            ob_msg_id = faxes.get(sel).ob_msg_id;
                            JSONObject jobj = new JSONObject(response);
                            if (jobj.getInt("status") == 1) {
                                final JSONArray jsonArray1 = jobj.getJSONArray("data");

                                for (int i = 0; i < jsonArray1.length(); i++) {
                                    JSONObject obj = jsonArray1.getJSONObject(i);
                                    String faxImage = obj.getString("encoded_data");

                                    try {
                                        // The decoded bytes are written by createFile, then
                                        // GenerateMainPdf turns the inbound file into the main
                                        // file that is opened.
                                        byte[] decodedBytes = Base64.decode(faxImage.getBytes());
                                        byte[] decodedBytes_new = decodedBytes;
                                        getlist.createFile(decodedBytes_new, ob_msg_id);

                                        f1 = new File(Constant.PdfStore1 + ob_msg_id);
                                        File actualFile = new File(f1, Constant.pdfmain);

                                        try {

                                            File imagePdf = new File(Constant.PdfStore1 + ob_msg_id + "/" + Constant.pdftransmission);
                                            GenerateMainPdf(ob_msg_id, Constant.inboundpdf);
                                            // is_show 0: the usage limit is updated too; the file is opened either way
                                            if (is_show == 0) {
                                                new Update_limit("Allow", false).execute();
                                            }
                                            UpdateNewFax(faxnumberIsnew, faxes.get(sel).ob_msg_id);
                                            openPdf(actualFile);

                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                        if (mPaymentProcess != null)
                                            mPaymentProcess.setVisibility(View.GONE);

                                    } catch (Base64DecoderException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            else {
                                try {
                                    if (!isDestroyed()) {
                                        if (mPaymentProcess != null)
                                            mPaymentProcess.setVisibility(View.GONE);
                                        JSONObject prefObj;
                                        prefObj = jobj.getJSONObject("message");
                                        desc = prefObj.getString("desc");
                                        title = prefObj.getString("title");
                                        JSONObject jsonObject = jobj.getJSONArray("data").getJSONObject(0);
                                        require_credit = jsonObject.getString("required_credits");
                                        extra_pages = jsonObject.getString("extra_pages");
                                        credit_status = jsonObject.getInt("credit_status");
                                        encoded_data = jsonObject.getString("encoded_data");

                                        // With is_show 1 the content in the limit reply is written
                                        // and opened without asking.
                                        if (is_show == 1) {
                                            File actualFile = null;
                                            try {
                                                byte[] decodedBytes = Base64.decode(encoded_data.getBytes());

                                                byte[] decodedBytes_new = decodedBytes;
                                                getlist.createFile(decodedBytes_new, ob_msg_id);

                                                f1 = new File(Constant.PdfStore1 + ob_msg_id);
                                                actualFile = new File(f1, Constant.pdfmain);

                                                try {
                                                    File imagePdf = new File(Constant.PdfStore1 + ob_msg_id + "/" + Constant.pdftransmission);
                                                    GenerateMainPdf(ob_msg_id, Constant.inboundpdf);

                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                                if (mPaymentProcess != null)
                                                    mPaymentProcess.setVisibility(View.GONE);

                                            } catch (Base64DecoderException e) {
                                                e.printStackTrace();
                                            }
                                            UpdateNewFax(faxnumberIsnew, faxes.get(sel).ob_msg_id);
                                            if (actualFile != null)
                                                openPdf(actualFile);
                                        } else {
                                            // The dialog's continue path runs
                                            // Update_limit("exceed", true), which decodes the
                                            // encoded_data kept above.
                                            AlertShow_new(title, desc, require_credit, extra_pages, "download_file");
                                        }
                                    }
                                }
                                catch (Exception e) {

                                }

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        try {
                            if (!isDestroyed()) {
                                if (mPaymentProcess != null)
                                    mPaymentProcess.setVisibility(View.GONE);
                                Toast.makeText(mContext, getResources().getString(R.string.not_responding), Toast.LENGTH_LONG).show();
                            }
                        } catch (Resources.NotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("ActivityFaxListing", "Error: " + error.getMessage());

                    try {
                        if (!isDestroyed()) {
                            if (mPaymentProcess != null)
                                mPaymentProcess.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {

                    }
                    String error_msg = "";

                    if (error != null) {
                        if (error.networkResponse != null)
                            error_msg += (error.networkResponse.statusCode);
                        if (error.getMessage() != null)
                            error_msg += ", " + error.getMessage();
                        error_msg += ", " + error.toString();
                    }

                    Utils.makeRequestErrorLog(1, url, param, error_msg, PDFPreview.this);
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    JSONObject jsonObject = new JSONObject(params);
                    String encrypted = "";
                    try {
                        encrypted = URLEncoder.encode(Utils.aes256Encryption(jsonObject.toString()), "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    param.put("data", encrypted);
                    Utils.Loge("Download_file", param.toString());
                    return param;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return Utils.header(PDFPreview.this);
                }
            };
            postRequest.setShouldCache(false);
            postRequest.setRetryPolicy(new DefaultRetryPolicy(
                    120000,
                    3,
                    1.0f));
            ApplicationController.getInstance().addToRequestQueue(postRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Fetches the bytes at tempUrl into the inbound file of the selected row's folder. On a
     * non-empty file it marks the row, runs Update_limit unless is_purchasedVal is true, makes the
     * main PDF from the inbound file under MessId and opens it. The folder comes from the row and
     * the later files from MessId, which callintent set from the same row.
     */
    private void DownloadPdf(boolean is_purchasedVal, String action_new) {
        if (mPaymentProcess.getVisibility() == View.GONE)
            mPaymentProcess.setVisibility(View.VISIBLE);

        try {
            File _folder = new File(Constant.PdfStore1 + faxes.get(sel).ob_msg_id);
            if (!_folder.exists()) {
                _folder.mkdirs();
            }

            final File file_to_store = new File(_folder, Constant.inboundpdf);

            InputStreamVolleyRequest request = new InputStreamVolleyRequest(Constant.Get, tempUrl,
                    new Response.Listener<byte[]>() {
                        @Override
                        public void onResponse(byte[] response) {
                            try {
                                if (response != null) {
                                    FileOutputStream outputStream;
                                    // A null body writes nothing, and the length check below then
                                    // depends on any file already there.
                                    outputStream = new FileOutputStream(file_to_store);
                                    outputStream.write(response);
                                    outputStream.close();
                                }

                                if (file_to_store.length() > 0) {
                                    UpdateNewFax(faxnumberIsnew, faxes.get(sel).ob_msg_id);
                                    f1 = new File(Constant.PdfStore1 + MessId);
                                    File actualFile = new File(f1, Constant.pdfmain);
                                    try {
                                        if (!is_purchasedVal) {
                                            new Update_limit(action_new, false).execute();
                                        }

                                        GenerateMainPdf(MessId, Constant.inboundpdf);

                                        openPdf(actualFile);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    if (mPaymentProcess != null)
                                        mPaymentProcess.setVisibility(View.GONE);
                                }
                            } catch (Exception e) {
                                Utils.Loge("KEY_ERROR", "UNABLE TO DOWNLOAD FILE");
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        if (!isFinishing()) {
                            if (mPaymentProcess != null)
                                mPaymentProcess.setVisibility(View.GONE);
                        }
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.invalid_data), Toast.LENGTH_SHORT)
                                .show();
                    } catch (Exception e) {

                    }

                }
            }, null);


            request.setShouldCache(false);
            // 1200000 ms is 20 minutes per attempt, doubled on each of the three retries by the
            // multiplier 1.
            request.setRetryPolicy(new DefaultRetryPolicy(1200000,
                    3,
                    1.0f));
            ApplicationController.getInstance().addToRequestQueue(request);
        } catch (Exception e) {
            Toast.makeText(mContext, getResources().getString(R.string.not_responding), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Returns the Drive folder titled "fax", creating it at the root only when the search finds
     * none.
     */
    private com.google.api.services.drive.model.File _createFolder() throws IOException {
        com.google.api.services.drive.model.File existing = _isFolderExists();
        if (existing != null) {
            return existing;
        }
        com.google.api.services.drive.model.File folder = new com.google.api.services.drive.model.File();
        folder.setTitle("fax");
        folder.setMimeType("application/vnd.google-apps.folder");
        return mService.files().insert(folder).execute();
    }

    /**
     * Searches Drive for a folder, not trashed, titled "fax", and returns the first match or null.
     */
    private com.google.api.services.drive.model.File _isFolderExists() throws IOException {
        FileList list = mService.files().list()
                .setQ("mimeType = 'application/vnd.google-apps.folder' and trashed=false and title = 'fax' ").execute();
        if (list != null) {
            Iterator<com.google.api.services.drive.model.File> iterator = list.getItems().iterator();
            if (iterator.hasNext()) {
                return iterator.next();
            }
        }
        return null;
    }

    /**
     * Posts the toast through runOnUiThread so it works from any thread, including the upload
     * task's background work.
     */
    public void showToast_drive(final String toast, final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, toast, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Copies column 1 of the country rows for name into Constant.countryId; with several rows the
     * last one's value remains.
     */
    public void getId(String name) {
        db = new DBAdapter(mContext);
        db.open();
        Cursor cursor = db.getId(name);
        if (cursor.moveToFirst()) {
            do {
                Constant.countryId = cursor.getString(1).toString();
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
    }

    /**
     * Emails the fax file: the main PDF of MessId, or the intent file when it is missing. Status 3
     * sends it straight away; a missing file is first made by GenerateMainPdf from the inbound
     * file.
     */
    public void Email() {
        try {
            if (cfun.CheckSdcard()) {
                _id = faxes.get(sel).db_id.toString();
                MessSize = faxes.get(sel).MessageSize;
                faxnumberIsnew = faxes.get(sel).Num;
                Type = "Mail";
                f1 = new File(Constant.PdfStore1 + MessId);
                if (!f1.exists()) {
                    f1.mkdirs();
                }
                new File(Constant.PdfStore1 + MessId + "/" + Constant.inboundpdf);
                File mainPdf = new File(Constant.PdfStore1 + MessId + "/" + Constant.pdfmain);
                if (!mainPdf.exists()) {
                    mainPdf = new File(URL);
                }
                if (stat == 3) {
                    SendMail(mainPdf, faxes.get(sel).MessageId);
                } else if (!mainPdf.exists()) {
                    GenerateMainPdf(MessId, Constant.inboundpdf);
                    SendMail(mainPdf, MessId);
                } else {
                    SendMail(mainPdf, MessId);
                }
            } else {
                cfun.alert(getString(R.string.sdcard_head), getString(R.string.sdcard_error));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the local download service for received, sending or sent faxes (chkstatus 5, 2 or 3)
     * and shows a toast for any other state. Status 3 opens the dialog at once; a missing main
     * file is only generated; otherwise a connection is required.
     */
    private void downloaddesk() {
        try {
            if (chkstatus != 5 && chkstatus != 2 && chkstatus != 3) {
                Toast.makeText(this, getResources().getString(R.string.something), Toast.LENGTH_SHORT).show();
            } else {
                Utils.Loge("true", "trueeeee");
                if (cfun.CheckSdcard()) {
                    // Publishes the message id in Constant.mesgIDDownload before the web service
                    // starts.
                    Constant.mesgIDDownload = MessId;
                    faxnumberIsnew = faxes.get(sel).Num;
                    MessSize = faxes.get(sel).MessageSize;
                    Type = "Desktop";
                    f1 = new File(Constant.PdfStore1 + MessId);
                    if (!f1.exists()) {
                        f1.mkdirs();
                    }
                    new File(Constant.PdfStore1 + MessId + "/" + Constant.inboundpdf);
                    File mainPdf = new File(Constant.PdfStore1 + MessId + "/" + Constant.pdfmain);
                    if (!mainPdf.exists()) {
                        mainPdf = new File(URL);
                    }
                    if (stat == 3) {
                        // false selects the download texts in uploadDialog.
                        Constant.UploadORDownload = false;
                        uploadDialog();
                    } else if (!mainPdf.exists()) {
                        GenerateMainPdf(MessId, Constant.inboundpdf);
                    } else if (cic.CheckInternet()) {
                        Constant.UploadORDownload = false;
                        uploadDialog();
                    } else {
                        Toast.makeText(mContext, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                    }
                } else {
                    cfun.alert(getString(R.string.sdcard_head), getString(R.string.sdcard_error));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void uploadDialog() {
        Utils.Loge("fax_transmission", "uploadDialog");
        isRunning = true;
        HttpFileHandler.File_upload_name = "";
        UiTemplate.uiTemplate = null;
        new UiTemplate((Activity) mContext);
        String message;
        if (Constant.UploadORDownload) {
            dialog_title = mContext.getString(R.string.TextUploadHeading);
            message = mContext.getString(R.string.TextUpload);
            btn_title = mContext.getString(R.string.Stopservice_up);
        } else {
            dialog_title = mContext.getString(R.string.TextDownloadHeading);
            message = mContext.getString(R.string.TextDownload);
            btn_title = mContext.getString(R.string.Stopservice_up);
        }
        boolean hasAddress = false;
        try {
            try {
                // list the local network addresses the web service can be reached on
                Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
                while (networkInterfaces.hasMoreElements()) {
                    Enumeration<InetAddress> inetAddresses = networkInterfaces.nextElement().getInetAddresses();
                    while (inetAddresses.hasMoreElements()) {
                        InetAddress address = inetAddresses.nextElement();
                        if (!address.isLoopbackAddress() && !address.isLinkLocalAddress()
                                && address.isSiteLocalAddress()) {
                            message = message + "\n\nhttp://" + address.getHostAddress().toString() + ":8888";
                            hasAddress = true;
                        }
                    }
                }
            } catch (SocketException e) {
                Utils.Loge("LOG_TAG", e.toString());
            }
            // The service is started whether or not an address was found.
            mContext.startService(new Intent(mContext, WebService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String dialogMessage = !hasAddress ? "\n" + getResources().getString(R.string.no_network) : message;
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(dialog_title);
        builder.setMessage(dialogMessage);
        builder.setPositiveButton(btn_title, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                PDFPreview.isRunning = false;
                if (mContext != null) {
                    Intent intent = new Intent(mContext, WebService.class);
                    mContext.stopService(intent);
                }
            }
        });
        builder.create().show();
    }

    /**
     * Constant.is_preview is 1 while this screen is in the foreground and reset to 0 in onStop.
     */
    @Override
    public void onResume() {
        super.onResume();
        Utils.Loge("on Cycle", "onresume");
        Constant.is_preview = 1;
        Log.e("is_preview", "is_preview: 1");
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Message dialog whose OK button also closes the screen.
     */
    public void AlertShowBlockUser(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(message)
                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
        builder.create().show();
    }


    /**
     * Makes the main PDF of message_id from convertedpdf. When a non-empty transmission file
     * exists, convertedpdf is copied over the main file; otherwise it is renamed to the main file
     * when longer than 1 byte, so after a rename the source name no longer exists. Errors are
     * logged, not thrown.
     */
    public void GenerateMainPdf(String message_id, String convertedpdf) throws IOException {
        Utils.Loge("Activitys ", "GenerateMainPdf");

        File fileTrancmition = new File(Constant.PdfStore1 + message_id + "/" + Constant.pdftransmission);
        Utils.Loge("GenerateMainPdf ", fileTrancmition + " length" + fileTrancmition.length());
        try {
            if (fileTrancmition.exists() && fileTrancmition.length() > 0) {
                Utils.Loge("if   ", "file exist" + fileTrancmition.exists());

                new File(Constant.PdfStore1 + message_id + "/" + Constant.pdfmain);

                InputStream ins = null;
                OutputStream out = null;
                File mainPdf_new = new File(Constant.PdfStore1 + message_id + "/" + Constant.pdfmain);

                //this file use for reading convertedpdf
                File file_new = new File(Constant.PdfStore1 + message_id + "/" + convertedpdf);
                out = new FileOutputStream(mainPdf_new);
                ins = new FileInputStream(file_new);

                try {
                    // copyFile does not close the streams, so they are closed here after the copy.
                    copyFile(ins, out);
                    ins.close();
                    out.flush();
                    out.close();
                } catch (Exception e) {
                    Utils.Loge("tag", e.getMessage());
                }

            } else {
                Utils.Loge("else  ", "file exist" + fileTrancmition.exists());

                File tempPdf_new = new File(Constant.PdfStore1 + message_id + "/" + convertedpdf);
                Utils.Loge("Activitys", "Generate main pdf: prv length : " + tempPdf_new.length());

                File mainPdf_new = new File(Constant.PdfStore1 + message_id + "/" + Constant.pdfmain);
                Utils.Loge("Activitys", "Generate main pdf: prv length : " + tempPdf_new.length() + ", main length: " + mainPdf_new.length());

                // The rename moves the file, so later checks for convertedpdf find it missing
                // while the main file exists.
                if (tempPdf_new.exists() && tempPdf_new.length() > 1)
                    tempPdf_new.renameTo(mainPdf_new);

                Utils.Loge("Activitys", "Generate main pdf:after prv length : " + tempPdf_new.length() + ", main length: " + mainPdf_new.length());

                Utils.Loge("TAG", "FILE " + tempPdf_new + " " + mainPdf_new.isFile());
            }
        } catch (Exception e) {

            e.printStackTrace();


        }
    }
    /**
     * Closes the shared database adapter if one is open and asks the runtime for a garbage
     * collection.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        int color = ContextCompat.getColor(getApplicationContext(), R.color.delivered);
        PorterDuff.Mode Mymode = PorterDuff.Mode.SRC_ATOP;
        Drawable icn_delete = getResources().getDrawable(R.mipmap.icn_topbar_done);
        icn_delete.setColorFilter(color, Mymode);

        try {
            if (db != null) {
                db.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.gc();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Constant.is_preview = 0;
        Log.e("is_preview", "is_preview: 0");
    }

    /**
     * Returns the current time as a file-name suffix: it formats now as "yyyyMMdd_HHmmss", parses
     * it back and formats it as a hyphen followed by month, day and four-digit year. It also
     * creates Constant.emailstore when missing and returns null on any failure.
     */
    public String changedateformat() {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(
                    "yyyyMMdd_HHmmss");
            String date = dateFormat.format(new Date());
            File storedirectory = new File(Constant.emailstore);
            if (!storedirectory.exists())
                storedirectory.mkdir();
            Date d = dateFormat.parse(date);
            SimpleDateFormat output = new SimpleDateFormat("-MM-dd-yyyy");
            return output.format(d);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Hands the file to Utils.Sendmail with changedateformat's suffix; failures are only logged.
     */
    private void SendMail(File file, String des) {
        try {
            String newName = changedateformat();
            Utils.Sendmail(PDFPreview.this, file, newName, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the spinner, then loads the file into the viewer.
     */
    private void openPdf(File file) {
        if (mPaymentProcess != null)
            mPaymentProcess.setVisibility(View.GONE);
        ProcessOpenResult2(file);
    }


    /**
     * Confirms deletion of the selected fax. For a received fax (chkstatus 5) the row is marked,
     * its folder deleted, and the sample ids "11111" and "22222" are removed locally while others
     * are deleted on the server. Other states delete the draft row and its cover and template
     * files, then close.
     */
    public void alert(String type, String for_msg) {
        try {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(mContext);
            builder1.setMessage(for_msg)
                    .setPositiveButton(getResources().getString(R.string.yes),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    if (chkstatus == 5) {

                                        // chkstatus is reset first so a repeated tap is handled as
                                        // a non-received fax.
                                        chkstatus = 0;
                                        String msg_id = faxes.get(sel).ob_msg_id;
                                        faxnumberIsnew = faxes.get(sel).Num;
                                        Utils.Loge("delete", " faxnumberIsnew " + faxnumberIsnew);
                                        if (mContext != null)
                                            db = new DBAdapter(mContext);
                                        // The row is only marked when the id is not blank.
                                        if (!msg_id.trim().isEmpty() && !msg_id.trim().equalsIgnoreCase("")) {
                                            db.open();
                                            db.updateFaxDetailInbound1(msg_id);
                                            db.close();
                                        }
                                        File pdfDir = new File(Constant.PdfStore1 + msg_id);
                                        deletePdf(pdfDir);

                                        // The sample rows are never sent to the server; the list
                                        // screen is told through a package-restricted broadcast.
                                        if (msg_id.equalsIgnoreCase("11111") || msg_id.equalsIgnoreCase("22222")) {
                                            Utils.Loge("test", "MEssage Id"+msg_id);
                                            faxes.remove(sel);
                                            Intent intent = new Intent();
                                            intent.setAction(Constant.notify_adapter);
                                            intent.putExtra("status", "Success");
                                            sendBroadcast(intent.setPackage(getPackageName()), null);
                                            finish();
                                        } else if (cic.CheckInternet()) {


                                            callWebServiceDelete(msg_id, stat,faxes.get(sel).MessageId);
                                        } else
                                            Toast.makeText(mContext, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();


                                    } else {

                                        db.open();
                                        db.delDraft(faxes.get(sel).db_id.toString());
                                        db.close();
                                        Fax.rec_id = 0;
                                        // Draft files sit under Constant.PdfStore, not PdfStore1,
                                        // and are named after the database id; only non-empty ones
                                        // are deleted.
                                        File fileforcover = new File(Constant.PdfStore + faxes.get(sel).db_id.toString() + "_" + Constant.pdfname);
                                        File fileproper = new File(Constant.PdfStore + faxes.get(sel).db_id.toString() + "_templatez.pdf");
                                        if (fileforcover.exists()) {
                                            if (fileforcover.length() > 0) {
                                                Boolean isDeleted = fileforcover.delete();
                                            }
                                        }
                                        if (fileproper.exists()) {
                                            if (fileproper.length() > 0) {
                                                Boolean isDeleted = fileproper.delete();
                                            }
                                        }
                                        faxes.remove(sel);
                                        finish();

                                    }
                                    dialog.dismiss();
                                }
                            })
                    .setNegativeButton(getResources().getString(R.string.no),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    dialog.dismiss();
                                }
                            });
            AlertDialog alert11 = builder1.create();
            alert11.show();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the fax on the server, sending the encrypted fields as one "data" parameter. The id
     * goes as outboundId when sFolder is 3 and as inboundId otherwise. Status 1 removes the row,
     * notifies the list screen and closes; error code "12002" shows the server's title and
     * description.
     */
    public void callWebServiceDelete(final String mid, final int sFolder,String docId) {
        try {
            if (mPaymentProcess != null && mPaymentProcess.getVisibility() == View.GONE)
                mPaymentProcess.setVisibility(View.VISIBLE);
            Map<String, String> params = new HashMap<String, String>();
            String url = "https://www.service.example/live/api_v3/dashboard/delete";

            Utils.Loge("url", "url:" + url);


            StringRequest getReq = new StringRequest(Constant.Post,
                    url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                response = new JSONObject(response.trim()).getString("data");
                                response =  URLDecoder.decode(response,"utf-8");
                                response =  Utils.aes256Decription(response);

                            }catch (JSONException | UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            Utils.Loge("delete_fax", "response:" + response);
                            try {
                                JSONObject obj = new JSONObject(response);
                                if (obj.getInt("status") == 1) {
                                    JSONObject message = obj.getJSONObject("message");
                                    String title = message.getString("title");
                                    String desc = message.getString("desc");

                                    try {
                                        faxes.remove(sel);
                                        Intent intent = new Intent();
                                        intent.setAction(Constant.notify_adapter);
                                        intent.putExtra("status", "Success");
                                        sendBroadcast(intent.setPackage(getPackageName()), null);
                                        finish();
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }

                                } else {
                                    JSONObject message = obj.getJSONObject("message");
                                    String title = message.getString("title");
                                    String desc = message.getString("desc");
                                    if (obj.has("data")) {
                                        JSONArray dataArray = obj.getJSONArray("data");
                                        JSONObject dataObj = dataArray.getJSONObject(0);

                                        if (dataObj.has("error_code")) {
                                            String errorCode = dataObj.getString("error_code");
                                            if (errorCode.equalsIgnoreCase("12002")) {
                                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PDFPreview.this);
                                                alertDialogBuilder.setTitle(title);
                                                alertDialogBuilder.setMessage(desc).setPositiveButton(getResources().getString(R.string.Okay), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                                AlertDialog alertDialog = alertDialogBuilder.create();
                                                alertDialog.show();
                                            }
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (mPaymentProcess != null)
                                mPaymentProcess.setVisibility(View.GONE);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            VolleyLog.d("ActivityFaxListing", "Error: " + error.getMessage());
                            Toast.makeText(mContext, getResources().getString(R.string.something), Toast.LENGTH_SHORT).show();
                            if (mPaymentProcess != null)
                                mPaymentProcess.setVisibility(View.GONE);
                            String parammsg = "";
                            if(error != null) {
                                if (error.networkResponse != null)
                                    parammsg = "" + error.networkResponse.statusCode;

                                if (error.getMessage() != null)
                                    parammsg = parammsg + ", " + error.getMessage();

                                parammsg = parammsg + ", " + error.toString();
                            }

                            Utils.makeRequestErrorLog(1,url,params,parammsg,PDFPreview.this);
                            if (cic.CheckInternet())
                                Toast.makeText(PDFPreview.this, getResources().getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                            else
                                Toast.makeText(PDFPreview.this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        }
                    }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {

                    return Utils.header(PDFPreview.this);
                }

                // The fields are encrypted and sent as a single "data" parameter
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // getParams builds the fields when Volley sends the request and stores the
                    // encrypted result in params, which the error log also receives.
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("faxId", docId);
                    if (sFolder == 3)
                        map.put("outboundId", mid);
                    else
                        map.put("inboundId", mid);
                    Utils.Loge("delete_fax", "param:" + map);

                    JSONObject postparams = new JSONObject(map);

                    String data = "";
                    try {
                        data = URLEncoder.encode(Utils.aes256Encryption(postparams.toString()),"utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    params.put("data", data);

                    return params;
                }
            };


            // Adding request to request queue
            getReq.setShouldCache(false);
            // 120 s per attempt with the default backoff multiplier; the spinner is hidden on any
            // reply.
            getReq.setRetryPolicy(new DefaultRetryPolicy(120000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            ApplicationController.getInstance().addToRequestQueue(getReq);
        } catch (Exception e) {
            e.printStackTrace();
            if (mPaymentProcess != null)
                mPaymentProcess.setVisibility(View.GONE);
        }
    }


    /**
     * Deletes a file, or a folder after all its children, since a folder can only be deleted once
     * empty.
     */
    public void deletePdf(File file) {
        if (file.isDirectory()) {
            String[] children = file.list();
            for (int i = 0; i < children.length; i++) {
                File temp = new File(file, children[i]);
                deletePdf(temp);
            }
        }
        file.delete();
    }

    /**
     * Updates the stored row for MessageId with status through a new adapter, closing it
     * afterwards; the shared db field now points at this adapter.
     */
    public void UpdateNewFax(String status, String MessageId) {
        db = new DBAdapter(mContext);

        db.open();

        db.updateFaxDetailInbound(status, MessageId);

        db.close();
    }


    /**
     * Prints the selected fax. Status 99 prints the main PDF of the row's outbound id when it
     * exists. Other states pick the file on a background thread: the pdfname file for new-API
     * rows, the transmission-based or main file for status 3, and otherwise the main file or the
     * intent file.
     */
    private void printfax() {
        Utils.Loge("state_in_print",String.valueOf(stat));
        if(stat == 99){
            try {



                Utils.Loge("TAG ", "rewceived quick viewFax called");

                if (cfun.CheckSdcard()) {

                    Utils.Loge("TAG", "sel " + sel);
                    _id = faxes.get(sel).db_id.toString();
                    Utils.Loge("_id", _id);
                    // This local MessId shadows the field, so the field keeps its value.
                    String MessId = faxes.get(sel).ob_msg_id;
                    MessSize = faxes.get(sel).MessageSize;
                    faxnum = faxes.get(sel).Num;
                    faxnumberIsnew = faxes.get(sel).Num;
                    Type = "Preview";

                    Utils.Loge("Activitys", "receivedQuickView");

                    f1 = new File(Constant.PdfStore1 + MessId);
                    if (!f1.exists())
                        f1.mkdirs();
                    final File finalMain = new File(Constant.PdfStore1 + MessId + "/" + Constant.pdfmain);
                    if (finalMain.exists()) {
                        PrintPreview(finalMain,MessId);
                    } else {
                        Toast.makeText(PDFPreview.this, getString(R.string.Fax_not_found), Toast.LENGTH_SHORT).show();
                    }


                } else
                    cfun.alert(getString(R.string.sdcard_head), getString(R.string.sdcard_error));


            }catch (Exception e){
                e.printStackTrace();
            }
        }else {


        if (mPaymentProcess != null && mPaymentProcess.getVisibility() == View.GONE)
            mPaymentProcess.setVisibility(View.VISIBLE);

        // The file choice and PrintPreview run off the main thread; the spinner is hidden right
        // after the thread starts.
        new Thread() {
            public void run() {
                try {

                    String mesId = faxes.get(sel).MessageId;
                    if (IsNewApi) {
                        final File finalFile = new File(Constant.PdfStore1 + mesId + "/" + Constant.pdfname);
                        if (!finalFile.exists()) {
                            GenerateMainPdf(mesId,  Constant.pdfname);
                            PrintPreview(finalFile,mesId);
                        } else {
                            PrintPreview(finalFile,mesId);
                        }
                    } else {

                        Utils.Loge("Activity", "MessId" + mesId);
                        final File fTrans = new File(Constant.PdfStore1 + mesId + "/" + Constant.pdftransmission);
                        Utils.Loge("Activity", stat + "fMain" + fTrans);
                        final File finalMain = new File(Constant.PdfStore1 + mesId + "/" + Constant.pdfmain);
                        if (stat == 3) {
                            if (!fTrans.exists()) {
                                String outboundid = faxes.get(sel).ob_msg_id;
                                if (finalMain.exists()) {
                                    PrintPreview(finalMain,mesId);
                                } else {
                                    GenerateMainPdf(mesId,  Constant.pdfname);
                                    PrintPreview(new File(URL),mesId);
                                }
                            } else if (fTrans.exists()) {
                                if (!finalMain.exists()) {
                                    GenerateMainPdf(mesId,  Constant.pdfname);
                                }
                                PrintPreview(finalMain,mesId);
                            }
                        } else {
                            final File finalMain2 = new File(Constant.PdfStore1 + mesId + "/" + Constant.pdfmain);
                            Utils.Loge("Activity", "f" + finalMain2);
                            if (finalMain2.exists()) {
                                PrintPreview(finalMain2,mesId);
                            } else {
                                PrintPreview(new File(URL),mesId);
                            }
                            Utils.Loge("PDF View", "OF Main PDF");
                        }
                    }
                } catch (Exception e) {
                    Utils.Loge("Activitys", "QuickView: exception: " + e.getMessage());
                }
            }
        }.start();
            if (mPaymentProcess != null)
                mPaymentProcess.setVisibility(View.GONE);
        }
    }

    /**
     * Prints file through the system print manager. onWrite copies its bytes to the destination in
     * 1 KB chunks and reports all pages; onLayout stops when cancelled and otherwise reports a
     * document named after mid.
     */
    public void PrintPreview(final File file, final String mid){
        PrintManager printManager = (PrintManager) mContext.getSystemService(Context.PRINT_SERVICE);
        String jobName = mContext.getString(R.string.app_name) + " Document";

        PrintDocumentAdapter pda = new PrintDocumentAdapter() {

            @Override
            public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal, WriteResultCallback callback) {
                InputStream input = null;
                OutputStream output = null;

                try {

                    input = new FileInputStream(file);
                    output = new FileOutputStream(destination.getFileDescriptor());

                    byte[] buf = new byte[1024];
                    int bytesRead;

                    while ((bytesRead = input.read(buf)) > 0) {
                        output.write(buf, 0, bytesRead);
                    }

                    callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});

                } catch (FileNotFoundException ee) {
                    ee.printStackTrace();
                } catch (Exception e) {

                }finally {
                    try {
                        if (input != null)
                            input.close();
                        if (output != null)
                            output.close();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle extras) {

                if (cancellationSignal.isCanceled()) {
                    callback.onLayoutCancelled();
                    return;
                }

                PrintDocumentInfo pdi = new PrintDocumentInfo.Builder(mid).setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).build();

                // true reports the layout as changed, so the print system asks for the content
                // through onWrite.
                callback.onLayoutFinished(pdi, true);
            }
        };


        // Failures to start the print job are ignored.
        if(printManager != null){
            try{
                printManager.print(jobName, pda, null);
            }catch (Exception ex){

            }

        }

    }
    /**
     * Returns true without calling super, so the menu stays as fetch_data configured it.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Opens the selected fax in the compose screen for resending: the resend flags are set in
     * Constant, the row id goes into Fax.rec_id and this screen closes.
     */
    public void resend() {
        Constant.is_resend_open = true;
        Constant.ResendStatus = 1;
        Constant.chkReload = 0;
        Footer.bottomselected = 2;
        Fax.rec_id = Long.valueOf(faxes.get(sel).db_id);
        Intent i = new Intent();
        i.setClassName("fax.app", "fax.app.Cover_Wizard");
        startActivity(i);
        finish();
    }

    /**
     * Downloads the parts of a multi-part fax and merges them into the main PDF. doInBackground
     * only queues one Volley request per name, reading the matching address from params; the
     * responses arrive on the main thread, so countFile is only changed there. A 404 clears the
     * stored row and folder; any failure closes the screen.
     */
    private class DownloadFileAsync extends AsyncTask<String, String, String> {
        String[] ssList;

        public DownloadFileAsync(String[] list) {
            ssList = list;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            for (int i = 0; i < ssList.length; i++) {
                String url = params[i];

                try {
                    File root = new File(Constant.PdfStore1 + MessId);
                    if (!root.exists()) {
                        root.mkdirs();
                    }

                    // Part i is stored as i followed by Constant.pdfmain inside the message
                    // folder.
                    final File outFile = new File(root, i + Constant.pdfmain);
                    InputStreamVolleyRequest request = new InputStreamVolleyRequest(Constant.Get, url, new Response.Listener<byte[]>() {

                        @Override
                        public void onResponse(byte[] response) {
                            try {
                                if (response != null) {
                                    FileOutputStream outputStream = new FileOutputStream(outFile);
                                    outputStream.write(response);
                                    outputStream.close();
                                }
                                if (outFile.length() > 0) {
                                    countFile = countFile + 1;
                                    // Merging starts once every part has a non-empty file.
                                    if (countFile == ssList.length) {

                                        // All parts are downloaded: merge them one by one into the main PDF
                                        File file = new File(Constant.PdfStore1 + MessId + "/" + Constant.pdfmain);
                                        // The parts are merged in order into the main file: pass 0
                                        // copies part 0 while the main file does not exist yet,
                                        // and each later pass merges the current main file with
                                        // the next part. With three parts the main file ends as
                                        // part 0, part 1 and part 2.
                                        for (int i1 = 0; i1 < ssList.length; i1++) {
                                            try {
                                                File file1 = new File(Constant.PdfStore1 + MessId + "/" + i1 + Constant.pdfmain);
                                                PDFMergerUtility PDFmerger = new PDFMergerUtility();
                                                PDFmerger.setDestinationFileName(Constant.PdfStore1 + MessId + "/" + Constant.pdfmain);
                                                if (file.exists() && file.length() > 0) {
                                                    PDFmerger.addSource(file);
                                                }
                                                if (file1.exists() && file1.length() > 0) {
                                                    PDFmerger.addSource(file1);
                                                }
                                                PDFmerger.mergeDocuments(MemoryUsageSetting.setupMainMemoryOnly());
                                                // The part file is deleted on every pass, once merged,
                                                // so once the loop ends only the merged main file is
                                                // left of the downloaded parts.
                                                file1.delete();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        File file1 = new File(Constant.PdfStore1 + MessId);
                                        File file2 = new File(file1, Constant.pdfmain);
                                        try {
                                            if (file2.exists() && file2.length() > 0) {
                                                // The merged file is opened; if it is missing,
                                                // GenerateMainPdf is tried from the pdfname file
                                                // first.
                                                openPdf(file2);

                                            } else {
                                                try {
                                                    GenerateMainPdf(MessId, Constant.pdfname);
                                                    openPdf(file2);

                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        if (mPaymentProcess != null) {
                                            mPaymentProcess.setVisibility(View.GONE);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                Loge("KEY_ERROR", "UNABLE TO DOWNLOAD FILE");
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            try {
                                if (!isFinishing() && mPaymentProcess != null) {
                                    mPaymentProcess.setVisibility(View.GONE);
                                }
                                try {
                                    // A 404 removes the delivered row or marks the inbound row,
                                    // then deletes the folder; a null networkResponse throws into
                                    // the inner catch, and finish() still runs.
                                    if (error.networkResponse.statusCode == 404) {
                                        if (!MessId.isEmpty()) {
                                            db.open();
                                            if (isDelivered)
                                                db.deleteDeliveredFax(MessId);
                                            else
                                                db.updateFaxDetailInbound1(MessId);
                                            db.close();
                                        }
                                        File Dir = new File(Constant.PdfStore1 + MessId);
                                        deletePdf(Dir);
                                    }
                                    faxes.remove(sel);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                finish();
                            } catch (Exception e) {

                            }
                        }
                    }, null);

                    request.setShouldCache(false);
                    request.setRetryPolicy(new DefaultRetryPolicy(1200000, 3, (float) 1));
                    ApplicationController.getInstance().addToRequestQueue(request);
                } catch (Exception e) {
                    Toast.makeText(mContext, getResources().getString(R.string.not_responding), Toast.LENGTH_LONG).show();
                }
            }
            return null;
        }
    }

    /**
     * Reports pages read to the server and, when is_show is true, opens the content kept in
     * encoded_data. "exceed" sends require_credit as deduct_credit and any other action sends "0".
     * doInBackground only queues the request, so onPostExecute hides the spinner before the reply.
     */
    private class Update_limit extends AsyncTask<Void, Void, Void> {
        String action;
        boolean is_show;

        public Update_limit(String update_limit, boolean show) {
            action = update_limit;
            is_show = show;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            try {
                params = new HashMap<>();
                final Map<String, String> postParams = new HashMap<>();
                params.put("ib_msg_id", faxes.get(sel).ob_msg_id);
                params.put("read_pages", faxes.get(sel).Pages);
                params.put("action", "update_limit");

                if (action.equalsIgnoreCase("exceed")) {
                    params.put("deduct_credit", require_credit);
                } else {
                    params.put("deduct_credit", "0");
                }

                StringRequest sr = new StringRequest(Constant.Post, "https://www.app-backend.example/live/api_v3/inbound/received_fax_download", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            String st = new JSONObject(response.trim()).getString("data");
                            response = URLDecoder.decode(st, "utf-8");
                            try {
                                response = Utils.aes256Decription(response);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        Loge("Update_limit", "response " + response);
                        Loge("Check_limit--Update_limit", response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getInt("status") == 1) {
                                JSONArray jsonarray = jsonObject.getJSONArray("data");
                                JSONObject obj = jsonarray.getJSONObject(0);
                                // optInt yields 0 when the server omits the rating flag.
                                Constant.showReceiveRatingPopup = obj.optInt("showReceiveRatingPopup");
                                IsLoggedin = sp.getBoolean("faxisloggedin", false);
                                // The new balance replaces the logged-in or the logged-out credit
                                // count, whichever matches the login state.
                                if (IsLoggedin) {
                                    Constant.USER_CREDIT = obj.getString("credits");
                                } else
                                    Constant.USER_CREDIT_WITHOUT_LOGIN = obj.getString("credits");

                                // A successful update with is_show false ends here; non-success
                                // replies and parse failures also stop without opening anything.
                                if (!is_show) {
                                    return;
                                }
                            } else {
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        }
                        File file = null;
                        try {
                            // The content saved by getImageChunk is written under MessId and
                            // turned into the main file before it is opened.
                            byte[] decodedString = Base64.decode(encoded_data.getBytes());
                            getlist.createFile(decodedString, MessId);
                            f1 = new File(Constant.PdfStore1 + MessId);
                            file = new File(f1, Constant.pdfmain);
                            try {
                                File file2 = new File(Constant.PdfStore1 + MessId + "/" + Constant.pdftransmission);
                                GenerateMainPdf(MessId, Constant.inboundpdf);

                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            if (mPaymentProcess != null) {
                                mPaymentProcess.setVisibility(View.GONE);
                            }
                        } catch (Base64DecoderException e) {
                            e.printStackTrace();
                        }
                        UpdateNewFax(faxnumberIsnew, faxes.get(sel).ob_msg_id);
                        openPdf(file);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String str_error = "";
                        if (error != null) {
                            if (error.networkResponse != null)
                                str_error = "" + error.networkResponse.statusCode;
                            if (error.getMessage() != null)
                                str_error = str_error + ", " + error.getMessage();
                            str_error = str_error + ", " + error.toString();
                        }
                        // postParams holds the encrypted "data" once getParams has run, so the log
                        // shows what was sent.
                        Utils.makeRequestErrorLog(Request.Method.POST, "https://www.app-backend.example/live/api_v3/inbound/received_fax_download", postParams, str_error, PDFPreview.this);
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Loge("Update_limit", "post " + params);

                        String str_param = "";
                        JSONObject jsonObject = new JSONObject(params);
                        try {
                            str_param = URLEncoder.encode(Utils.aes256Encryption(jsonObject.toString()), "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        postParams.put("data", str_param);

                        Loge("Update_limit", "post " + postParams);
                        return postParams;
                    }

                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        return Utils.header(PDFPreview.this);
                    }
                };
                sr.setShouldCache(false);
                sr.setRetryPolicy(new DefaultRetryPolicy(120000, 3, (float) 1));
                ApplicationController.getInstance().addToRequestQueue(sr);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (mPaymentProcess != null) {
                mPaymentProcess.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Loads result into the viewer from page 0 with the library's lower-quality bitmaps, 5 dp
     * between pages, each page fitted to both width and height, annotations drawn and a scroll
     * handle. Scrolls go to onPageScrolled and errors to onError; the load callback shows the
     * action bar, rebuilds the menu, shows the verification dialog when needed and sets the action
     * button.
     */
    private final void ProcessOpenResult2(File result) {
        // The absolute path is kept so the annotate action can send the same file.
        Sharefile = result.getAbsolutePath();
        if (mPaymentProcess != null) {
            mPaymentProcess.setVisibility(View.GONE);
        }
        Log.e("SharefilePAth", "" + Sharefile);
        m_reader.useBestQuality(false);
        m_reader.fromFile(result)
                .defaultPage(0)
                .onPageScroll(this)
                .spacing(5) // in dp
                .pageFitPolicy(FitPolicy.BOTH)
                .enableAnnotationRendering(true)
                .scrollHandle(new DefaultScrollHandle(this, false))
                .onError(this)
                .onLoad(new OnLoadCompleteListener() {

                    @Override
                    public void loadComplete(int nbPages) {
                        actionBar.show();
                        // The menu is built again now that the file shows, so a fax opened with its
                        // options hidden once (Constant.ishow) gets them and its action button.
                        invalidateOptionsMenu();
                        if (!isEmailVerifed) {
                            AlertShowEmailVerify();
                        }
                        Log.e("nbPages", "" + nbPages);
                        // The action button is only set when the document has pages, following
                        // isFabShow as fetch_data left it.
                        if (nbPages > 0) {
                            if (isFabShow == false) {
                                fab.hide();

                            } else {
                                fab.show();
                            }
                        }
                    }

                }).load();
    }

    /**
     * Load errors are ignored; the spinner was already hidden before loading began.
     */
    @Override
    public void onError(Throwable t) {

    }

    /**
     * Shows message as a short toast and closes the screen.
     */
    private void onFail2(String message) {
        Toast.makeText(PDFPreview.this, message,
                Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Copies in 1 KB chunks until read returns -1; the caller closes both streams.
     */
    private void copyFile(InputStream in, OutputStream out)
            throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Uploads the main PDF, or the intent file when it is missing, into the Drive folder "fax". It
     * finds or creates the folder, lists the files in it and compares their titles with the local
     * name to choose the uploaded title. A consent exception starts the consent screen with
     * REQUEST_AUTHORIZATION, and onActivityResult retries after consent.
     */
    private class saveFileToDrive123 extends AsyncTask<Void, Void, Void> {
        com.google.api.services.drive.model.File folder = null;
        Drive.Files filesRef;
        Drive.Files.Insert insertRequest;
        String filename;

        Activity activity;

        public saveFileToDrive123(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            if (mPaymentProcess != null && mPaymentProcess.getVisibility() == View.GONE)
                mPaymentProcess.setVisibility(View.VISIBLE);

            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            File file1 = new File(Constant.PdfStore1 + MessId + "/" + Constant.inboundpdf);

            File file = new File(Constant.PdfStore1 + MessId + "/" + Constant.pdfmain);
            if (file.exists()) {
                mFileUri = Uri.fromFile(file);
            } else {
                mFileUri = Uri.fromFile(new File(URL));
            }


            ContentResolver cR = mContext.getContentResolver();

            java.io.File file12 = new java.io.File(mFileUri.getPath());
            // The MIME type comes from the content resolver for the file's Uri.
            FileContent mediaContent = new FileContent(cR.getType(mFileUri), file12);
            try {
                folder = _createFolder();
            } catch (IOException e) {
                e.printStackTrace();
            }

            com.google.api.services.drive.model.File body = new com.google.api.services.drive.model.File();
            try {
                mResultList_Sub = new ArrayList<>();
                try {
                    // A listing of all non-trashed files runs first; an authorization exception
                    // from it goes to the consent branch below.
                    Drive.Files.List dd = mService.files().list();
                    dd.setQ("trashed=false");
                    FileList afg = dd.execute();
                    List<com.google.api.services.drive.model.File> ata = afg.getItems();
                    Drive.Files.List request = null;

                    // With a folder only the first page of its children is read before breaking
                    // out; without one the null token ends the loop.
                    do {
                        List<com.google.api.services.drive.model.File> mDataList = new ArrayList<>();
                        try {

                            request = mService.files().list();
                            Loge("folder", "folder " + folder);
                            if (folder != null) {
                                FileList files = request.setQ("'" + folder.getId() + "' in parents and trashed=false").execute();
                                mDataList.addAll(files.getItems());
                                request.setPageToken(files.getNextPageToken());
                                mResultList_Sub.addAll(mDataList);
                                break;
                            } else {
                                request.setPageToken(null);
                            }

                        } catch (UserRecoverableAuthIOException e) {
                            e.printStackTrace();

                            startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION);

                        } catch (IOException e) {
                            System.out.println("An error occurred: " + e);
                            request.setPageToken(null);
                        } catch (IndexOutOfBoundsException e) {
                            e.printStackTrace();
                            request.setPageToken(null);
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                            request.setPageToken(null);
                        }
                    } while (request.getPageToken() != null &&
                            request.getPageToken().length() > 0);
                    mFileArray = new String[mResultList_Sub.size()];//TO match the file name and the file that is already on the drive.

                    int i = 0;
                    for (com.google.api.services.drive.model.File fa : mResultList_Sub) {
                        mFileArray[i] = fa.getTitle();
                        i++;
                    }
                    // Reached only when the listing finished without a consent exception, which
                    // lets onPostExecute show result toasts.
                    authorization = true;
                    for (int k = 0; k < mFileArray.length; k++) {
                        isDuplicate = mFileArray[k].toString().equalsIgnoreCase(file12.getName().toString());
                    }
                    this.filename = file12.getName().toString();
                    if (isDuplicate) {

                        // The extension is cut at the last dot: "scan.v2.pdf" becomes "scan.v2"
                        // and is uploaded as "scan.v2-1.pdf".
                        if (filename != null && filename.contains("."))
                            filename = filename.substring(0, filename.lastIndexOf("."));

                        body.setTitle(filename + "-1.pdf");
                        body.setMimeType(cR.getType(mFileUri));

                        body.setParents(Arrays.asList(new ParentReference().setId(folder.getId())));
                        Drive.Files.Insert request_drive = insertRequest = mService.files().insert(body, mediaContent);
                        PDFPreview.this.file = request_drive.execute();

                    } else {
                        // A name not found in the folder is uploaded with the "ActivityFaxListing"
                        // prefix, so "x.pdf" becomes "ActivityFaxListingx.pdf".
                        body.setTitle("ActivityFaxListing" + file12.getName());
                        body.setMimeType(cR.getType(mFileUri));

                        body.setParents(Arrays.asList(new ParentReference().setId(folder.getId())));
                        Drive.Files.Insert request_drive = insertRequest = mService.files().insert(body, mediaContent);
                        PDFPreview.this.file = request_drive.execute();

                    }
                } catch (UserRecoverableAuthIOException e) {
                    e.printStackTrace();
                    authorization = false;
                    startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION);
                }
            } catch (Exception e) {
                Log.e("TAG", "Error in upload", e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (mPaymentProcess != null)
                mPaymentProcess.setVisibility(View.GONE);
            if (authorization) {
                if (file != null) {
                    Loge("title", file.getTitle());

                    if (isDuplicate) {
                        showToast_drive("ActivityFaxListing" + filename + " " + activity.getResources().getString(R.string.already_exist), activity);
                    }
                } else {
                    showToast_drive(activity.getResources().getString(R.string.something), activity);
                }
                if (file != null)
                    showToast_drive(activity.getResources().getString(R.string.sucess1), activity);

            }
        }
    }

}
