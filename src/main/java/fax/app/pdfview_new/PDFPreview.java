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
import fax.app.pdfviewer.PDFView;
import fax.app.pdfviewer.listener.OnErrorListener;
import fax.app.pdfviewer.listener.OnPageScrollListener;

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

public class PDFPreview extends AppCompatActivity implements OnPageScrollListener,
        OnErrorListener, APITaskListener {
    public static PDFPreview pp;

    private PDFView m_reader = null;
    private boolean isFabShow = false;
    static final int REQUEST_ACCOUNT_PICKER = 1;


    Context mContext;

    RelativeLayout rel;
    CheckInternetConnection cic;

    SharedPreferences sp;
    FloatingToolbar mFloatingToolbar;
    FloatingActionButton fab;
    ProgressBar mPaymentProcess;
    RequestListener requestListener;
    GetList getlist;
    MenuItem option, Act_newfax, Act_edit_resend, edit_send, cancel_sending, Draft_Delete, Draft_Resend, Draft_Edit_New, Transmission_report;

    String URL, flag;
    String tempUrl = "";
    String encoded_data;
    CreateFunction cfun;

    ArrayList<Faxx> faxes = new ArrayList<Faxx>();
    ArrayList<Faxx> faxesNew = new ArrayList<Faxx>();
    String faxnum, MessId, _id = "", Type = "", MessSize, Price_outbound;
    int fax_type, stat;
    int sel = 0;
    int countFile;
    public String sendernumber = " ";
    String faxnumberIsnew;

    boolean IsLoggedin = false, IsNewApi = false;
    boolean USER;

    public boolean isDuplicate = false;
    int chkBlockInt = 0;
    public static int chkstatus;
    com.google.api.services.drive.model.File file = null;

    static int count;
    String dialog_title, btn_title;
    private List<com.google.api.services.drive.model.File> mResultList_Sub;
    String title, desc;
    String FAXID;
    ActionBar actionBar;
    String sentPrice1 = "", Status = "";
    private GoogleAccountCredential mCredential;
    private static final String FOLDER_NAME = "fax";
    private static final String MIME_FOLDER = "application/vnd.google-apps.folder";
    private static Uri mFileUri;
    private static Drive mService;
    String message_id = "000";
    String deliveredId = "000";
    boolean firstShow = false;
    boolean isDelivered = false;
    int CREDIT_REQUEST = 100, LOGIN_REQUEST = 101, LOGIN_REQUEST1 = 102, CREDIT_REQUEST1 = 103;
    int REQUEST_AUTHORIZATION = 105;

    String Sharefile = "";
    String Numfor_chunk, extra_pages;
    double resend_cost;
    private String faxnumber;


    private static final String TAG = "ActivityFaxListing";


    AccountManager accountManager;
    Account[] accounts;
    File f1;
    String accountName;
    Boolean isEmailVerifed = true;

    String fileNameOutboudList;

    String req_credit;
    int credit_status;
    String require_credit;
    DBAdapter db;
    Map<String,String> params;
    private String[] mFileArray;
    String file_name;
    Menu menu;
    boolean authorization = false;

    public static boolean isRunning = true;

    /**
     * Shows the spinner, then asks the server for a signed download link for an outbound fax file.
     * The JSON body is AES-encrypted and then URL-encoded, and sent as the single form field
     * "data". Request code 104 tags the reply for the listener.
     */
    private void downloadPdf(String fileName) {
        if (mPaymentProcess.getVisibility() == View.GONE)
            mPaymentProcess.setVisibility(View.VISIBLE);
        // Kept so the reply handler knows which file name this request was for.
        fileNameOutboudList = fileName;
        String name = fileName;
        Map<String, String> params = new HashMap<>();
        params.put("fileName", name);
        params.put("outboundId", MessId);
        // Only the outbound id is known here, so the inbound id is sent empty.
        params.put("inboundId","");
        Utils.Log("dashboard/getS3SignedUrl", "Params", String.valueOf(params));
        JSONObject jsonObject = new JSONObject(params);
        try {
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


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.Loge("inpdfpreview","PDFPreview on create" );

        setContentView(R.layout.pdfpreview_xml);

        // Lifts every thread-policy check, so disk or network calls made on the main thread by the
        // code below are not flagged by StrictMode.
        final StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        actionBar = getSupportActionBar();
        actionBar.hide();
        fab = (FloatingActionButton) findViewById(R.id.fab_main);
        fab.hide();

        mContext = this;
        // Static handle to the latest instance; each onCreate overwrites it.
        pp = this;
        requestListener = new RequestListener(this);
        getlist = new GetList(mContext);

        // ROOT is assigned before Constant.update() runs, so update() sees this app's private
        // files directory.
        Constant.ROOT = getFilesDir().getAbsolutePath();
        Constant.update();

        sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        rel = (RelativeLayout) findViewById(R.id.rel);
        mFloatingToolbar = (FloatingToolbar) findViewById(R.id.floatingToolbar);
        mPaymentProcess = (ProgressBar) findViewById(R.id.progressbar_preview);
        mFloatingToolbar.attachFab(fab);
        // Default list position; receivedfax may replace it when a message id is passed.
        sel = Constant.pdf_sel;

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
                    // Builds a Drive credential with the full DRIVE scope each time the button is
                    // pressed.
                    if (mContext != null) {
                        mCredential = GoogleAccountCredential.usingOAuth2(mContext, Arrays.asList(DriveScopes.DRIVE));
                    } else {
                        mCredential = GoogleAccountCredential.usingOAuth2(PDFPreview.this, Arrays.asList(DriveScopes.DRIVE));
                    }
                    // Reading device accounts needs GET_ACCOUNTS. Without it, permission is
                    // requested with code 0, and nothing is uploaded on this press.
                    if (ContextCompat.checkSelfPermission(PDFPreview.this,Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(PDFPreview.this,new String[]{Manifest.permission.GET_ACCOUNTS},0);
                    } else {
                        // A previously chosen account stored under "driveaccount" skips the
                        // account picker. An empty or blank value opens the picker with
                        // REQUEST_ACCOUNT_PICKER.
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
        mPaymentProcess.setVisibility(View.VISIBLE);



        m_reader = (PDFView) findViewById(R.id.viewer);
        // Both lists are filled before the extras are read, because receivedfax indexes into faxes
        // and scans faxesNew.
        fillData();

        fillDatanew();

        Bundle extras = getIntent().getExtras();
        // Both branches read the same keys. Missing ids fall back to the "000" sentinel, which
        // later code treats as "no id".
        if (extras != null) {
            Type = extras.getString("Type");
            fax_type = extras.getInt("position");
            URL = extras.getString("URL");
            sendernumber = extras.getString("sendernumber");
            faxnumber = extras.getString("faxnumber");
            flag = extras.getString("received");
            // A missing "delivered" flag defaults to false, so the delivered-fax path runs only
            // when it is set explicitly.
            isDelivered = extras.getBoolean("delivered", false);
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

        // Routing: "received" equal to "yes" opens an inbound fax from the list. Otherwise, a
        // delivered outbound fax opens from cache or is downloaded. Otherwise, the file at URL is
        // opened directly. With no URL, the spinner is just hidden.
        if (flag != null) {
            if (flag.equalsIgnoreCase("yes")) {
                receivedfax(firstShow);
            }
            else if (isDelivered) {
                MessId = deliveredId;
                // Stored globally as well as in the field, so other code reading
                // Constant.pdf_messid sees this fax.
                Constant.pdf_messid = MessId;
                db.open();
                String faxUrl = "";
                // The database is closed on both the success and the exception path. A missing row
                // leaves faxUrl empty.
                try {
                    Cursor cc = db.getFaxDetailsNew(MessId);
                    if (cc != null && cc.getCount() > 0) {
                        faxUrl = cc.getString(0);
                    }
                    db.close();
                }catch (Exception e){
                    db.close();
                }
                Utils.Loge("testing","..regular.."+faxUrl+"...."+MessId);
                // Cached copy lives at PdfStore1 + id + "/" + pdfmain. A zero-length file counts
                // as absent and is downloaded again.
                File f1 = new File(Constant.PdfStore1 + MessId + "/" + Constant.pdfmain);
                if (f1.exists() && f1.length() > 0)
                    openPdf(f1);
                else {
                    // With no cached file and no stored URL, nothing is opened and the spinner
                    // stays visible.
                    if (!TextUtils.isEmpty(faxUrl) && !faxUrl.equalsIgnoreCase("")) {
                        // The stored value may be wrapped in brackets. They are stripped so only
                        // the bare name is sent, for example "[a.pdf]" becomes "a.pdf".
                        faxUrl = faxUrl.replace("[", "").replace("]", "");
                        downloadPdf(faxUrl);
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
     * Without a connection, only a toast is shown and the activity stays open. An empty list, a
     * null file name, or any exception, such as sel being out of range, ends the activity.
     */
    private void receivedfax(boolean showWithMessageId) {
        if (cic.CheckInternet()) {
            try {
                if (faxes != null && faxes.size() > 0) {

                    // A real message id overrides the default position with that message's index
                    // in faxes.
                    if (showWithMessageId && !message_id.equalsIgnoreCase("000")) {
                        sel = getfromList(message_id);
                    }
                    Utils.Loge("TAG", "sel " + sel);
                    if (faxes.get(sel).file_name != null) {
                        file_name = faxes.get(sel).file_name;

                        // These two file names open directly without the email-verification check.
                        if (file_name.equalsIgnoreCase("fax_virtual_first")
                                || file_name.equalsIgnoreCase("fax_virtual_second")) {
                            callintent(showWithMessageId);
                        } else {
                            // Unverified defaults to 1, meaning verified, when the preference was
                            // never stored.
                            Constant.mEmailVerified = sp.getInt("mEmailVerified", 1);
                            IsLoggedin = sp.getBoolean("faxisloggedin", false);

                            callintent(showWithMessageId);

                            // For a logged-in, unverified user, count is the number of non-virtual
                            // entries in faxesNew whose chkNews is "1".
                            if (Constant.mEmailVerified == 0 && IsLoggedin) {
                                int count = 0;
                                if (faxesNew != null && faxesNew.size() > 0) {
                                    for (int i = 0; i < faxesNew.size(); i++) {
                                        if (faxesNew.get(i).is_virtual.equalsIgnoreCase("0") && faxesNew.get(i).chkNews.equalsIgnoreCase("1")) {
                                            count++;
                                        }
                                    }

                                    // Any such entry hides the spinner and marks the email
                                    // unverified. The else branches call callintent again.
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
            Toast.makeText(this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Full-screen, non-cancelable prompt. Close ends the activity; Resend dismisses it and calls
     * the resend endpoint.
     */
    public void AlertShowEmailVerify() {
        final Dialog dialog = new Dialog(PDFPreview.this, R.style.AppTheAppBaseTheme112);
        dialog.getWindow();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        // The colour is ARGB: 0x99 alpha over black, a translucent dim behind the dialog.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#99000000")));

        dialog.setContentView(R.layout.dialog_email_verification);

        final AppCompatTextView dialog_text = (AppCompatTextView) dialog.findViewById(R.id.tvMessage);
        final AppCompatTextView tvResend = (AppCompatTextView) dialog.findViewById(R.id.tvResend);
        final AppCompatTextView tvClose1 = (AppCompatTextView) dialog.findViewById(R.id.tvClose);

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
     * Shows the server's title and message. The dismiss listener ends the activity, so leaving
     * this dialog in any way closes the preview.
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

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialog.dismiss();
                finish();
            }
        });
    }
    /**
     * Asks the server to resend the verification email, then shows its title and description. The
     * spinner is hidden on both reply and error.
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
                    // Starts as the raw body, so if the envelope cannot be parsed or decrypted,
                    // the raw text is parsed as the message instead.
                    String data = s;
                    if (mPaymentProcess != null)
                        mPaymentProcess.setVisibility(View.GONE);

                    try {
                        JSONObject jbooj = new JSONObject(s.trim());
                        // Reply envelope is {"data": ...}. The value is URL-decoded first, then
                        // AES-decrypted, reversing the order used when sending.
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
                        // Status is read but unused. A missing status, message, title or desc
                        // throws, and the JSON catch shows no dialog.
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
                    // The logged error joins the HTTP status code when present, the message when
                    // present, and toString(), separated by ", ".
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
            // Caching is off so every press reaches the server.
            priceAPI.setShouldCache(false);
            // Volley adds the timeout times the multiplier after each failure. With 120000 ms, 3
            // retries and 1.0, the attempts wait 120, 240, 480 and 960 seconds.
            priceAPI.setRetryPolicy(new DefaultRetryPolicy(120000, 3, 1.0f));
            ApplicationController.getInstance().addToRequestQueue(priceAPI);
        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }

}
