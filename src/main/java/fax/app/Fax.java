/*
 * Launch activity that prepares local storage, the bundled database, fonts and device details,
 * then walks a chain of asynchronous steps before handing off to another screen. onCreate runs
 * startApp, which restores the saved session, polls the server for the status of queued outbound
 * faxes and starts AsyncLoad. AsyncLoad makes folders, fetches Remote Config and then either signs
 * in (request code 111) or asks for account settings (request code 120). Replies arrive in
 * onTaskComplete, callSetting parses the settings into Constant, and one second later reduceLoad
 * checks whether the launch intent carries a shared file. call() copies or references that file
 * and opens Home; otherwise callHome picks the next screen from intent extras and server flags,
 * and because most state is shared through static fields here and in Constant, the order of these
 * steps matters.
 */
package fax.app;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.appindexing.Action;
import com.google.firebase.appindexing.FirebaseUserActions;
import com.google.firebase.appindexing.builders.Actions;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import fax.app.Classes.FaxNumbersData;
import fax.app.Classes.Outbound_Product;
import fax.app.Utils.Utils;
import fax.app.common.APITaskListener;
import fax.app.common.GetProductPriceListArray;
import fax.app.common.RequestListener;
import fax.app.databases.DBAdapter;
import fax.app.databases.DataBaseHelper;
import fax.app.function.CheckInternetConnection;
import fax.app.function.CreateFunction;
import fax.app.function.DateFunction;
import fax.app.gcm.RegistrationIntentService;
import fax.app.services.GetFaxNumber;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that receives request replies through onTaskComplete; onCreate creates requestListener
 * with this activity as the listener, so both the sign-in and the settings replies come back here.
 */
@SuppressWarnings("unused")
public class Fax extends Activity implements APITaskListener {

    /**
     * Shared file URI taken from the launch intent by reduceLoad; call() reads it to copy or
     * reference the file and forwards it to Home as "shre_uri".
     */
    public Uri uri;
    /**
     * Typefaces loaded from bundled asset files in startApp; being public static, any class in the
     * app can read them after this activity finishes.
     */
    public static Typeface hnb, hnr, LCD;
    /**
     * call() sets fileURL and fName to the local path and last path segment of the shared file;
     * they stay readable after this activity calls finish().
     */
    public static String name = "", fileURL = "", fName = "";
    /**
     * Extension of fileURL including the dot, for example ".pdf", set by call().
     */
    public static String fType = "";
    public static int pageCount = 1, newPageCount = 1, notCount = 0;
    /**
     * Default order written as an ORDER BY clause: newest sentDate first, and rows with the same
     * sentDate by _id descending.
     */
    public static String sortBy = "sentDate DESC,_id DESC";

    /**
     * Both are set by dateCurrent(1) in AsyncLoad.onPreExecute; CurrentDate is in year-month-day
     * order and CurrentDateTemp in month/day/year order.
     */
    public static String CurrentDate;
    public static String CurrentDateTemp;
    /**
     * Reset to 0 by startApp on every launch.
     */
    public static long rec_id;
    public static int i1;
    /**
     * Captured when the activity object is created, so dateCurrent offsets from this instant
     * rather than from the moment it runs.
     */
    Date today = new Date();
    /**
     * Space-separated tokens of the GMT string of the offset date; index 0 holds the day of month
     * and index 2 the four-digit year.
     */
    String[] dateset = null;
    String month = null, dDate = null;
    /**
     * Set to this activity in startApp; the Volley listeners and getHeaders use it for DBAdapter
     * and request headers.
     */
    public Context context = null;
    public static boolean popShow = false;
    CheckInternetConnection cic;
    private static final String TAG = "fax.app.Fax";
    /**
     * Pixel width, pixel height and dpi of the default display, filled by getDeviceDetails during
     * onCreate.
     */
    public static int width, height, density;
    public static int versionCode;
    /**
     * MIME type of the launch intent, set by reduceLoad; call() uses it together with scheme to
     * choose between copying and referencing the file.
     */
    public static String type = "";
    public static String message_id = "";
    public static String versionName = "", versionName1 = "",
            androidVersion = "", Model_name = "", device_name = "",
            deviceID = "", deviceIMEI = "";
    /**
     * URI scheme of the shared file; reduceLoad forces it to "content" when the URI string starts
     * with that, and to "" for stream extras or when reading the URI fails.
     */
    public static String scheme = "";
    /**
     * Last path segment of a VIEW deep link, set in onNewIntent; onStop ends the app-indexing
     * action only when this is non-null.
     */
    private String articleId;
    /**
     * Request code of the settings request; onTaskComplete sends replies with this code to
     * callSetting, while sign-in replies use 111.
     */
    int call_Setting = 120;
    /**
     * True when the file came from the EXTRA_STREAM extra rather than the intent data; passed to
     * Home as the "boolean" extra.
     */
    public boolean share = false;
    /**
     * Set by reduceLoad when a non-null URI, scheme and type were found; its onPostExecute uses it
     * to choose between the permission check with call() and callHome.
     */
    boolean isReduce = false;
    public static int versionOs;
    DateFunction df;

    /**
     * Last step of the startup chain, started through manageHome after the settings reply. The
     * background step reads the rate count and the URI, scheme and type of the launch intent into
     * fields; onPostExecute on the main thread then either checks storage permission and runs
     * call(), or goes straight to callHome. When call() throws, callHome runs instead, so the user
     * still reaches a screen.
     */
    private class reduceLoad extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... arg0) {
            try {
                // Re-reads the launch intent so the deep-link flags isSendfax and isGetfaxnumber
                // are set before callHome reads them.
                onNewIntent(getIntent());
                // A RateCount below 3 later adds the "showpopup" extra; getVersionDetails resets
                // the count to 0 after an upgrade.
                rate = sp.getInt("RateCount", 0);
                // CreateFiles set chkConnections in AsyncLoad, which finishes before this task is
                // started. When offline, isReduce stays false and onPostExecute goes to callHome.
                if (chkConnections) {
                    File file = new File(Constant.LocalFiles);
                    // CreateFiles creates this path as a directory earlier in the chain, so once
                    // that has succeeded this is the branch that runs.
                    if (file.exists()) {

                        Intent intent = getIntent();
                        if (intent != null) {
                            Intent iFile = getIntent();
                            uri = iFile.getData();
                            scheme = intent.getScheme();
                            // Send-style intents carry the file in EXTRA_STREAM instead of the
                            // data URI; for example, a shared image with no data gets share=true
                            // and its URI from the extra, with scheme cleared so the check below
                            // sets it.
                            if (uri == null) {

                                share = true;
                                uri = iFile.getParcelableExtra("android.intent.extra.STREAM");
                                scheme = "";

                            }
                            try {

                                // If uri is still null, toString throws and the catch leaves
                                // scheme as ""; isReduce then stays false because of the null
                                // check below.
                                if (uri.toString().startsWith("content")) {
                                    scheme = "content";
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                scheme = "";
                            }
                            type = iFile.getType();
                            if (uri != null) {
                                Constant.isFromOtherApp = true;
                                // Here scheme can be "" but not null, so a stream URI with any
                                // non-null MIME type sets isReduce; call() decides afterwards
                                // which branch applies.
                                if (scheme != null && type != null) {
                                    isReduce = true;
                                }
                            }
                        }
                    } else {

                        try {
                            // Copies the asset whose name is Constant.LocalFiles to the same path,
                            // 1024 bytes at a time.
                            InputStream myInput = context.getAssets().open(
                                    Constant.LocalFiles);
                            OutputStream myOutput = Files
                                    .newOutputStream(Paths
                                            .get(Constant.LocalFiles));

                            // transfer bytes from the input file to the output file
                            byte[] buffer = new byte[1024];
                            int length;
                            while ((length = myInput.read(buffer)) > 0) {
                                myOutput.write(buffer, 0, length);
                            }

                            // Close the streams
                            myOutput.flush();
                            myOutput.close();
                            myInput.close();
                        } catch (Exception e) {
                            // On any failure, whatever file exists at that path is deleted, so no
                            // partly written copy stays behind.
                            File fl = new File(Constant.LocalFiles);
                            if (fl.exists()) {
                                boolean del = fl.delete();
                            }

                            e.printStackTrace();
                        }

                    }
                }
            } catch (Exception e2) {

                e2.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Example: a shared image on SDK 33 without READ_MEDIA_IMAGES leads to a permission
            // request with code 8; the answer arrives in onRequestPermissionsResult, which runs
            // call() once access is granted.
            if (isReduce) {
                if( android.os .Build.VERSION.SDK_INT >= 23)
                {
                    // The permission checked depends on the SDK: media images from 33 on, external
                    // storage read below that.
                    if (ContextCompat.checkSelfPermission(Fax.this, Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        try {
                            // From SDK 34 the partial-selection permission is also requested, so a
                            // user who allows only some photos can still pass the check in case 8.
                            if( android.os .Build.VERSION.SDK_INT >= 34)
                            {
                                ActivityCompat.requestPermissions(Fax.this,
                                        new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 8);
                            }
                            else if( android.os .Build.VERSION.SDK_INT >= 33)
                            {
                                ActivityCompat.requestPermissions(Fax.this,
                                        new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 8);
                            } else {
                                ActivityCompat.requestPermissions(Fax.this,
                                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 8);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            call();
                        } catch (Exception e) {
                            callHome();

                            e.printStackTrace();
                        }
                    }
                }
                else {
                    try {
                        call();
                    } catch (Exception e) {
                        callHome();

                        e.printStackTrace();
                    }
                }
            } else {
                callHome();
            }
        }
    }

    /**
     * Handles permission answers. Codes 0, 1 and 2 only act on refusal: an empty result array or a
     * denied first entry shows a message and closes the activity. Code 8 comes from reduceLoad and
     * rechecks the actual permission state rather than grantResults, trying three tiers in turn.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 0:
            case 1:
            case 2:

                if ((grantResults.length > 0)
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {

                } else {

                    // Code 0 shows the phone-state message; codes 1 and 2 share the attachment
                    // message.
                    String msg = requestCode == 0
                            ? getResources().getString(R.string.cannot_readPhoneState)
                            : getResources().getString(R.string.cannot_readWriteAttachment);
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                    finish();
                }

                break;

            case 8: {
                // On SDK 33 and above, read access to either images or video is enough to run
                // call().
                if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                        (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) ==
                                PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this,
                                Manifest.permission.READ_MEDIA_VIDEO) == PackageManager.PERMISSION_GRANTED))
                {
                    try {
                        call();

                    } catch (Exception e) {
                        callHome();

                        e.printStackTrace();
                    }
                }else
                if(android.os.Build.VERSION.SDK_INT >= 34
                        && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED) ==
                        PackageManager.PERMISSION_GRANTED)
                {

                    try {
                        call();
                    } catch (Exception e) {
                        callHome();

                        e.printStackTrace();
                    }
                }else if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.READ_EXTERNAL_STORAGE) ==
                        PackageManager.PERMISSION_GRANTED )
                {
                    try {
                        call();

                    } catch (Exception e) {
                        callHome();

                        e.printStackTrace();
                    }
                } else {
                    // No tier passed, so the shared file cannot be read; the activity closes
                    // without going through callHome.
                    Toast.makeText(this, getResources().getString(R.string.cannotAccessPhotoLib), Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            }
        }
    }

    CreateFunction fun;
    DBAdapter db;
    public static int isResend = 0;
    /**
     * Set by CreateFiles from CheckInternet and read by reduceLoad to decide whether to look for a
     * shared file at all.
     */
    public static boolean chkConnections;
    /**
     * sp is the default preference file; sp_for_banner is a private file named after the restored
     * GUID.
     */
    SharedPreferences sp, sp_for_banner;
    SharedPreferences.Editor ep_for_banner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // permitAll lifts the StrictMode thread restrictions, so disk and network calls made on
        // the main thread during startup are not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);
        requestListener = new RequestListener(this);
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        // The login flag is read again before each request, because a force logout in callSetting
        // can change it.
        isLoggedIn = sp.getBoolean("faxisloggedin", false);
        db = new DBAdapter(this);
        ApplicationController.adjustSDKTrackEvent(Constant.first_open);
        // startApp runs synchronously and begins the asynchronous chain. callHome reads the extras
        // stored below only at the end of that chain, whose main-thread steps are posted after
        // onCreate returns.
        getDeviceDetails();

        Utils.getCountryState();
        startApp();

        // Uses Constant.GUID, which startApp restored from preferences, so this must stay after
        // startApp; mode 0 is MODE_PRIVATE.
        sp_for_banner = getSharedPreferences(Constant.GUID, 0);
        ep_for_banner = sp_for_banner.edit();
        ep_for_banner.putBoolean("for_banner", true);
        ep_for_banner.commit();

        // Notification taps launch this screen with showreceive or showPDF; callHome forwards
        // these extras to Home, except stat, which the received-fax path replaces with 99.
        Intent resendIntent = getIntent();
        isFrom = resendIntent.getStringExtra("isFrom");
        showReceive = resendIntent.getBooleanExtra("showreceive", false);
        showPDF = resendIntent.getBooleanExtra("showPDF", false);
        if (showReceive) {
            received = resendIntent.getStringExtra("open");
            header = resendIntent.getStringExtra("header");
            msg = resendIntent.getStringExtra("msg");
            file_name = resendIntent.getStringExtra("file_name");
            pages = resendIntent.getStringExtra("pages");
            sentid = resendIntent.getStringExtra("sentid");
            sendernumber = resendIntent.getStringExtra("sendernumber");
            MessId = resendIntent.getStringExtra("MessId");
            MessSize = resendIntent.getStringExtra("MessSize");
            db_id = resendIntent.getStringExtra("id");
            num1 = resendIntent.getStringExtra("num");
            stat = resendIntent.getIntExtra("stat", 0);
            notificationId = resendIntent.getIntExtra("notificationId", 0);
            isNewApi = resendIntent.getBooleanExtra("isNewApi", false);
        } else if (showPDF) {
            notificationId = resendIntent.getIntExtra("notificationId", 0);
            t_id = resendIntent.getStringExtra("t_id");
            MessId = resendIntent.getStringExtra("MessId");
            navTo = resendIntent.getStringExtra("navTo");
            stat = resendIntent.getIntExtra("stat", 0);
        }

    }

    /**
     * Points Constant.ROOT at internal storage before Constant.update() and before the four
     * folders are made; mkdirs leaves folders that already exist as they are.
     */
    private void createDirectory() {
        Constant.ROOT = getFilesDir().getAbsolutePath();
        Constant.update();
        for (String dir : new String[]{Constant.ROOT_DIR, Constant.ROOT_DIR1, Constant.sign_path, Constant.emailstore}) {
            new File(dir).mkdirs();
        }
    }

    /** Restores the signed-in email and the session (user id, auth key) saved by the last login. */
    private void getEmailAddress() {
        Constant.UserEmailAddress = sp.getString("Fax_Email", "");
        Constant.LoginEmail = sp.getString("LoginEmail", "");
        Constant.GUID = sp.getString("guid", "");
        Constant.auth_key = sp.getString("auth_key", "");
    }

    /**
     * Reads the pixel width, pixel height and density of the default display into static fields.
     */
    private void getDeviceDetails() {
        Display dpy = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        dpy.getMetrics(outMetrics);
        density = outMetrics.densityDpi;
        height = dpy.getHeight();
        width = dpy.getWidth();
    }

    /**
     * reduceLoad also calls this directly with the launch intent. For a VIEW intent, articleId
     * becomes the text after the last "/"; for example, a link ending in "/send-fax-online" gives
     * articleId "send-fax-online" and sets Constant.isSendfax, which makes callHome open Home.
     */
    @Override
    protected void onNewIntent(Intent intent) {

        String action = intent.getAction();
        String data = intent.getDataString();
        Uri uri;
        uri = intent.getData();

        if (Intent.ACTION_VIEW.equals(action) && data != null) {
            // When the data has no "/", lastIndexOf returns -1, so the whole data string is used.
            String recipeId = data.substring(data.lastIndexOf("/") + 1);
            articleId = recipeId;
        }
        if (Intent.ACTION_VIEW.equals(action) && uri != null) {
            String url = String.valueOf(uri);
            if (url.contains("send-fax-online")) {
                Constant.isSendfax = true;
            }
            if (url.contains("new-fax-number")) {
                Constant.isGetfaxnumber = true;
            }
        }

    }

    /**
     * Synchronous startup on the main thread, where the order matters. createDirectory sets ROOT
     * before createDb's getVersionDetails makes ROOT/app. getEmailAddress restores the GUID and
     * auth_key before AsyncLoad decides between sign-in and settings. createDb runs before the
     * DBAdapter opens.
     */
    public void startApp() {
        Constant.isFromIncoming = false;
        createDirectory();
        // Loads three typefaces from bundled assets into the static fields.
        hnb = Typeface.createFromAsset(getAssets(), "HelveticaNeueLTStd-Bd.otf");
        hnr = Typeface.createFromAsset(getAssets(), "HelveticaNeueLTStd-Roman.otf");
        LCD = Typeface.createFromAsset(getAssets(), "DSDIGII.TTF");
        fun = new CreateFunction(this);
        cic = new CheckInternetConnection(this);
        Fax.rec_id = 0;
        Constant.FirstTime = true;
        context = this;
        Constant.CallHomeServices = true;
        Footer.bottomselected = 1;
        getEmailAddress();   // get email address stored in shared preferences
        if (Constant.appload) {
            sp = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor ep = sp.edit();
            ep.putBoolean("False", false);
            ep.apply();
        }


        try {
            // The bundled database is copied before the first open, which would otherwise create
            // an empty one in its place.
            createDb();
            db = new DBAdapter(this);
            db.open();
            // getCheck gates the status poll; each row from getHistory2 supplies columns 0, 1, 2
            // and 4 as local id, job id, number and server id.
            if (db.getCheck()) {
                Cursor cursor = db.getHistory2();
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        // Only rows whose server id is neither empty nor the text "NULL" are
                        // polled, and each of them gets its own Background_service request.
                        if (StringUtils.isNotEmpty(cursor.getString(4
                        ))
                                && !cursor.getString(4
                        ).equalsIgnoreCase("NULL")) {
                            id = cursor.getInt(0);
                            jobId = cursor.getString(1);
                            num = cursor.getString(2);
                            server_id = cursor.getString(4
                            );
                            new Background_service(id, jobId, num, server_id)
                                    .execute();
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            db.close();
        } catch (Exception e) {

            e.printStackTrace();
        }
        // Hands off to AsyncLoad; nothing after this point waits for the status polls.
        getInitialDetails();

    }

    /**
     * Notification extras copied in onCreate and forwarded by callHome.
     */
    String db_id, header, msg, file_name, pages, sentid, num1, server_id, sendernumber, MessId, MessSize;
    String jobId, num;
    String received = "";
    /**
     * rate holds the RateCount read by reduceLoad; id, jobId and num are scratch values for the
     * history loop in startApp.
     */
    int id, rate;

    /**
     * Channel id and name used by notify_unlink on SDK 26 and above.
     */
    String CHANNEL_ID = "fax_channel_1";
    String channelName = "Notification";

    private void getInitialDetails() {
        new AsyncLoad().execute();
    }

    int mInstallCount = 0;
    boolean isFirstInstall = true;
    int mInstallCountSecond = 0;
    RequestListener requestListener;
    boolean isLoggedIn;
    FirebaseRemoteConfig mFirebaseRemoteConfig;

    /**
     * Polls the server for one queued outbound fax, identified by server_id, and stores the
     * outcome against the local row id. doInBackground only builds and queues a Volley request;
     * the actual work happens in its listeners.
     */
    private class Background_service extends AsyncTask<Void, Void, Void> {
        String jobId, num, server_id;
        int id;

        public Background_service(int pid, String pjobId, String pnum, String pserver_id) {
            id = pid;
            server_id = pserver_id;
            jobId = pjobId;
            num = pnum;

        }

        @Override
        protected Void doInBackground(Void... voids) {
            StringRequest stringRequest = null;
            // The body is {"ob_id": server_id} as JSON, encrypted with Utils.aes256Encryption,
            // URL-encoded and sent as the single form field "data".
            final String url = "https://www.appservice.example/live/api_v3/outbound/fax_status_get";
            Map<String, String> params = new HashMap<String, String>();
            Map<String, String> mParams = new HashMap<String, String>();
            mParams.put("ob_id", server_id);
            stringRequest = new StringRequest(Constant.Post, url,
                    new Response.Listener<String>() {

                        // The reply envelope is {"data": ...} holding URL-encoded ciphertext,
                        // which is decoded and decrypted into JSON with its own "data" array. If
                        // the envelope parse fails, the raw reply is parsed instead.
                        public void onResponse(String a) {
                            try {
                                if (a != null) {
                                    String data = a;
                                    try {
                                        data = new JSONObject(a.trim()).getString("data");
                                        data = URLDecoder.decode(data, "utf-8");
                                        data = Utils.aes256Decription(data);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                    String status = null, description= "", compltd_time = "", duration = "", rate = "", api_fax_id = "", to = "", pages = "", submitTime = "", subject = "", obID = "", companyName = "", faxApi="";
                                    companyName = "";
                                    JSONObject jObject = null;
                                    JSONArray jArray;
                                    try {
                                        if (StringUtils.isNotEmpty(data)) {
                                            jObject = new JSONObject(data);
                                            jArray = jObject.getJSONArray("data");
                                            // Each element overwrites the same variables, so when
                                            // there are several elements the last one decides what
                                            // is stored.
                                            for (int i = 0; i < jArray.length(); i++) {
                                                jObject = jArray.getJSONObject(i);
                                                status = String.valueOf(jObject.getInt("status"));
                                                if (jObject.has("message")) {
                                                    JSONObject text = jObject.getJSONObject("message");
                                                    text.getString("desc");
                                                }
                                                api_fax_id = data.contains("api_fax_id") ? jObject
                                                        .getString("api_fax_id") : jObject.getString("api_fax_id");
                                                pages = jObject.getString("pages");
                                                faxApi = jObject.getString("fax_api");
                                                String errorCode = jObject.getString("error_code");
                                                // A failure reason is read only when status is "0";
                                                // every other status keeps an empty description.
                                                if(status.equalsIgnoreCase("0")) {
                                                    if (data.contains("failed_reason")) {
                                                        description = jObject.getString("failed_reason");
                                                    }
                                                }
                                                to = jObject.getString("to");
                                                compltd_time = jObject.getString("completion_time");
                                                submitTime = jObject.getString("submit_time");
                                                duration = jObject.getString("duration");
                                                // This local rate shadows the activity's rate field
                                                // and holds the page count string.
                                                rate = jObject.getString("pages");
                                                obID = jObject.getString("ob_id");
                                                if (jObject.has("contact")) {
                                                    companyName = jObject.getString("contact");
                                                }
                                                if (jObject.has("subject")) {
                                                    subject = jObject.getString("subject");
                                                }
                                            }
                                        }

                                        // Routing by status: "1" stores success with
                                        // addSendFaxHistory and broadcasts "Success"; "-3" only
                                        // records api_fax_id with addTransID2 when it is
                                        // non-empty; any other value stores the failure
                                        // description with addHistory4_V and broadcasts "Failed".
                                        if (!status.equalsIgnoreCase("1")) {
                                            if (status.equalsIgnoreCase("-3")) {
                                                if (StringUtils.isNotEmpty(api_fax_id)) {
                                                    db = new DBAdapter(context);
                                                    db.open();
                                                    db.addTransID2(api_fax_id, id);
                                                    db.close();
                                                }
                                            } else {
                                                try {
                                                    db = new DBAdapter(context);
                                                    db.open();
                                                    db.addHistory4_V(api_fax_id, id, description);
                                                    db.close();
                                                    displayFaxStatus("Failed");
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        } else {

                                            try {
                                                db = new DBAdapter(context);
                                                db.open();
                                                db.addSendFaxHistory(api_fax_id, id, obID, compltd_time);
                                                db.close();
                                                displayFaxStatus("Success");
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        // Sent details are saved for every status except "-3",
                                        // with "3" for success and "1" for all other statuses.
                                        if (!status.equalsIgnoreCase("-3")) {
                                            if (status.equalsIgnoreCase("1")) {
                                                ApplicationController.createFirebaseGenericEvents(Constant.fax_sent, "View", "NotifyingService");
                                                db = new DBAdapter(context);
                                                db.open();
                                                db.addsentdetail(api_fax_id, "3", to,
                                                        submitTime, compltd_time, duration,
                                                        pages, faxApi, rate, subject);
                                                db.close();
                                            } else {
                                                db = new DBAdapter(context);
                                                db.open();
                                                db.addsentdetail(api_fax_id, "1", to,
                                                        submitTime, compltd_time, duration,
                                                        pages, faxApi, rate, subject);
                                                db.close();
                                            }

                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Logs the HTTP status code when a response exists, then the message and the
                    // error text, together with the posted params.
                    VolleyLog.d("FaxStatus2", "Error: " + error.getMessage());
                    String errorResponse = "";
                    if (error.networkResponse != null) {
                        errorResponse = String.valueOf(error.networkResponse.statusCode);
                    }
                    if (error.getMessage() != null) {
                        errorResponse = errorResponse + ", " + error.getMessage();
                    }
                    errorResponse = errorResponse + ", " + error.toString();
                    // getParams fills params when Volley builds the body, so once the body has
                    // been built the log carries the encrypted "data" field that was sent.
                    Utils.makeRequestErrorLog(1, url, params, errorResponse, Fax.this);

                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    String postData = "";
                    JSONObject json = new JSONObject(mParams);
                    try {
                        postData = Utils.aes256Encryption(json.toString());
                        postData = URLEncoder.encode(postData, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        postData = "";
                    }
                    params.put("data", postData);
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return Utils.header(context);
                }
            };
            // Caching is off, so each poll reaches the server.
            stringRequest
                    .setShouldCache(false);
            // With Volley's default backoff multiplier of 1, each retry doubles the timeout: the
            // attempts wait 120 s, 240 s, 480 s and 960 s, which is one try plus three retries.
            int socketTimeout = 120000;
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                    3,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            stringRequest.setRetryPolicy(policy);

            Objects.requireNonNull(ApplicationController.getInstance()).addToRequestQueue(
                    stringRequest);
            return null;
        }
    }

    /**
     * This function is used to display status as a Broadcast
     */
    private void displayFaxStatus(String string) {
        // Ordered broadcast limited to this package by setPackage; receivers get "status"
        // ("Success" or "Failed") and a "logout" extra whose value is "logout".
        Intent broadcastIntent = new Intent("fax.app.displaystatus");
        broadcastIntent.putExtra("status", string);
        broadcastIntent.putExtra("logout", "logout");
        sendOrderedBroadcast(broadcastIntent.setPackage(getPackageName()), null);
    }

    /**
     * Signs in when no auth key was restored. For a logged-in user, the saved email is sent with
     * force_login "1"; otherwise force_login is "0" and no email is sent. The reply comes back to
     * onTaskComplete with code 111, which stores the new session and then calls call_setting_api.
     * If URL encoding fails, no request is sent and the chain does not continue from here.
     */
    private void Auto_login() {
        Map<String, String> params = new HashMap<>();
        Map<String, String> mParams = new HashMap<>();
        final String url = "https://www.appservice.example/live/api_v3/user/sign_in";
        Utils.Log("URL", "URL", url);
        mParams.put("login_by", "iFax2");
        isLoggedIn = sp.getBoolean("faxisloggedin", false);
        if (isLoggedIn) {
            mParams.put("email", Constant.UserEmailAddress);
            mParams.put("force_login", "1");
        } else {
            mParams.put("force_login", "0");
        }
        Utils.Log("user/sign_in", "Params-auto-login", String.valueOf(mParams));
        JSONObject json = new JSONObject(mParams);
        String postData = "";
        try {
            postData = Utils.aes256Encryption(json.toString());
            postData = URLEncoder.encode(postData, "utf-8");
            params.put("data", postData);
            Utils.Log("user/sign_in", "Params-auto-login", String.valueOf(params));
            requestListener.makeRequest_with_login_header(Constant.Post, url, params, 111, "Splash screen3");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Second startup stage. onPreExecute runs on the calling thread and fills the dates and device
     * id. doInBackground makes folders, reads version details and ensures the database file
     * exists. onPostExecute fetches Remote Config and, from its completion listener, sends either
     * the sign-in request or the settings request.
     */
    private class AsyncLoad extends AsyncTask<Void, Void, Void> {

        public AsyncLoad() {

        }

        @Override
        protected void onPreExecute() {
            dateCurrent(1);
            getSecureId();
        }

        @Override
        protected Void doInBackground(Void... arg0) {


            CreateFiles();

            DataBaseHelper myDbHelper = new DataBaseHelper(Fax.this);

            try {
                getVersionDetails();
                myDbHelper.createDataBase();

            } catch (IOException ioe) {

                // Error is not an Exception, so it is not caught anywhere in this task.
                throw new Error(
                        "Unable to create database");

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            mFirebaseRemoteConfig  = FirebaseRemoteConfig.getInstance();
            // Uses default settings and the defaults from the config_defaults XML; the listener
            // below runs whether or not the fetch succeeds.
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().build();
            mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
            mFirebaseRemoteConfig.setDefaultsAsync(R.xml.config_defaults);
            mFirebaseRemoteConfig.fetchAndActivate()
                    .addOnCompleteListener(task -> {
                        // The activity may have finished while the fetch was pending; a destroyed
                        // activity skips every step below, including the next request.
                        if (!Fax.this.isDestroyed()){
                            if (task.isSuccessful()) {
                                Constant.mShowPercentage = mFirebaseRemoteConfig.getString("Android_welcome");
                            }
                            try{
                                DBAdapter adapter = new DBAdapter(Fax.this);
                                adapter.open();
                                // A country table with fewer than 264 rows is dropped; if reading
                                // it throws, createCountryDataNew builds it instead.
                                if(adapter.getCountryDataNew().getCount() < 264){
                                    adapter.deleteTable();
                                }
                                adapter.close();
                            }catch (Exception e){
                                try {
                                    DBAdapter adapter = new DBAdapter(Fax.this);
                                    adapter.open();
                                    adapter.createCountryDataNew();
                                    adapter.close();
                                } catch (Exception e2) {
                                    e.printStackTrace();
                                }
                            }
                            // With no restored auth key, the app signs in first (code 111);
                            // otherwise it requests the settings directly (code 120).
                            if (Constant.auth_key.isEmpty()) {
                                Auto_login();
                            } else {
                                call_setting_api();
                            }
                        }

                    });
        }
    }

    /**
     * Records connectivity, makes the app's working folders and then copies logo.png from the
     * assets into LocalFile1. An exception stops the remaining steps, but chkConnections is
     * already set by then.
     */
    private void CreateFiles() {
        try {
            chkConnections = cic.CheckInternet();

            File file = new File(Constant.LocalFiles);
            if (!file.exists()) {

                file.mkdirs();
            }
            File f = new File("/data/data/fax.app/LocalFile1/");
            if (!f.exists()) {

                f.mkdirs();
            }

            f = new File(Constant.DropPath);
            if (!f.exists()) {

                f.mkdirs();
            }
            f = new File("/data/data/fax.app/Camera/");
            if (!f.exists()) {

                f.mkdirs();
            }
            f = new File(Constant.PdfStore);
            if (!f.exists()) {

                f.mkdirs();
            }

            f = new File(Constant.PdfStore1);
            if (!f.exists()) {

                f.mkdirs();
            }

            f = new File(Constant.DrivePath);
            if (!f.exists()) {

                f.mkdirs();
            }

            f = new File(DataBaseHelper.FILE_PATH);
            if (!f.exists()) {

                f.mkdirs();
            }

            f = new File("/data/data/fax.app/Optimize/");
            if (!f.exists()) {

                f.mkdirs();
            }


            f = new File(Constant.path);
            if (!f.exists()) {

                f.mkdirs();
            }

            // LocalFile1 was created above, so the copy has a target folder.
            fun.FromAssestsToData("logo.png",
                    "/data/data/fax.app/LocalFile1/");
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Copies Settings.Secure.ANDROID_ID into four device-id fields.
     */
    public void getSecureId() {

        Constant.secure_id = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        Constant.DeviceID = Constant.secure_id;
        Constant.new_deviceId = Constant.secure_id;
        deviceIMEI = Constant.secure_id;

    }

    /**
     * Builds the two date strings from the Date that DateFunction.retdate returns for difference
     * and today. getMonth is zero-based, hence the +1. toGMTString yields tokens for the day,
     * month abbreviation, four-digit year, time and "GMT"; substring(2) keeps the last two digits
     * of the year, which are then prefixed with "20". The day and month parts are whatever chkDate
     * and chkMonth return.
     */
    public void dateCurrent(int difference) {
        df = new DateFunction(Fax.this);
        Date d = df.retdate(difference, today);

        int monthT = (d.getMonth()) + 1;
        month = df.chkMonth(monthT);
        dateset = d.toGMTString().split(" ");
        dDate = df.chkDate(dateset[0]);
        CurrentDate = "20" + dateset[2].substring(2) + "-" + month + "-" + dDate;
        CurrentDateTemp = month + "/" + dDate + "/20" + dateset[2].substring(2);

    }

    /**
     * Chooses the next screen, and the first match wins: received-fax extras, then PDF extras,
     * then any isFrom, then the outbound paywall (flag 1 with products loaded), the number
     * paywall, either deep-link flag, and finally plain Home. Example: a normal launch with both
     * paywall flags 0 and no deep link ends in the last branch, with "showpopup" added when rate
     * is below 3. Every path finishes this activity.
     */
    private void callHome() {
        String _id = "";
        // When is_edit_resend_open is set, an "_id" extra from the launch intent is forwarded to
        // Home in the last branch.
        if (Constant.is_edit_resend_open) {
            try {
                Intent intent = getIntent();
                if (intent != null && intent.getStringExtra("_id") != null) {
                    _id = intent.getStringExtra("_id");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // reduceLoad may have set this for a shared URI; this path opens no shared file, so it is
        // cleared.
        Constant.isFromOtherApp = false;
        if (showReceive) {
            Intent receivedIntent = new Intent()
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            receivedIntent.setClassName("fax.app", "fax.app.Home");
            receivedIntent.putExtra("MessId", MessId);
            receivedIntent.putExtra("MessSize", MessSize);
            receivedIntent.putExtra("sendernumber", sendernumber);
            receivedIntent.putExtra("num", num1);
            receivedIntent.putExtra("id", db_id);
            receivedIntent.putExtra("stat", 99);
            receivedIntent.putExtra("isNewApi", isNewApi);
            receivedIntent.putExtra("file_name", file_name);
            receivedIntent.putExtra("open", "received");
            receivedIntent.putExtra("sentid", "");
            receivedIntent.putExtra("pages", pages);
            receivedIntent.putExtra("showreceive", true);
            receivedIntent.putExtra("notificationId", notificationId);
            startActivity(receivedIntent);
            finish();
        } else if (showPDF) {
            Intent pdfIntent = new Intent()
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            pdfIntent.setClassName("fax.app", "fax.app.Home");
            pdfIntent.putExtra("notificationId", notificationId);
            pdfIntent.putExtra("t_id", t_id);
            pdfIntent.putExtra("MessId", MessId);
            pdfIntent.putExtra("navTo", navTo);
            pdfIntent.putExtra("stat", stat);
            pdfIntent.putExtra("showPDF", true);
            startActivity(pdfIntent);
            finish();
        } else {
            if (isFrom != null) {
                Intent intent = new Intent(this, Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            } else {
                // callSetting fills outbound_products; when the list is empty, the outbound
                // paywall is skipped even if its flag is 1.
                if (Constant.isPaywallShow == 1 && Constant.outbound_products.size() > 0) {
                    Constant.fromWelcome = true;
                    Intent intent = new Intent(Fax.this, OutBoundWelcome.class);
                    intent.putExtra("is_inbound", true);
                    intent.putExtra("is_home", false);
                    startActivity(intent);
                    finish();
                } else if (Constant.isNumberPaywallShow == 1) {
                    Constant.fromWelcome = true;
                    Intent intent = new Intent(Fax.this, InboundWelcomeNew.class);
                    intent.putExtra("is_home", false);
                    startActivity(intent);
                    finish();
                } else if (Constant.isGetfaxnumber) {
                    Intent intent = new Intent(this, Home.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                } else if (Constant.isSendfax) {
                    Intent intent = new Intent(this, Home.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                } else {
                    Intent callHomeScreen = new Intent()
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    callHomeScreen.setClassName("fax.app", "fax.app.Home");
                    if (_id != null && !_id.equals("")) {
                        callHomeScreen.putExtra("_id", _id);
                    }
                    if (rate < 3) {
                        callHomeScreen.putExtra("showpopup", "yes");
                    }
                    startActivity(callHomeScreen);
                    finish();
                }
            }
        }
    }


    /**
     * Passes a shared file to Home. Content URIs are copied into Constant.LocalFiles under their
     * display name; file URIs and PDF, plain text or image types are passed by path without
     * copying; anything else goes to callHome. Example: a content URI whose display name is
     * "report.pdf" gives fileURL as LocalFiles + "/report.pdf" and fType ".pdf". Exceptions that
     * escape are caught by the callers, which fall back to callHome.
     */
    private void call() throws Exception {

        File file = new File(Constant.LocalFiles);
        if (!file.exists()) {

            file.mkdirs();
        }
        file = new File(Constant.LocalFiles);
        if (!file.exists()) {

            file.mkdirs();
        }

        if (scheme != null && scheme.equals("content")) {

            FileOutputStream fOut = null;

            InputStream inputStream = null;
            try {
                inputStream = getContentResolver().openInputStream(uri);
            } catch (FileNotFoundException e2) {

                e2.printStackTrace();
            }

            // The display name is tried first; if the provider gives none, the URI path is used.
            fName = getEmailFileName(getContentResolver(), uri);
            if (fName == null) {
                fName = uri.getPath();
            }
            if (fName != null) {
                // keep only the last path segment so the copy stays inside LocalFiles
                fName = new File(fName).getName();
                File destinationFile = new File(Constant.LocalFiles,
                        fName);
                try {
                    fOut = new FileOutputStream(destinationFile);
                } catch (FileNotFoundException e) {

                    e.printStackTrace();
                }

                byte[] buffer = new byte[1024];
                int len = 0;
                try {
                    // Copies 1024 bytes at a time; a read error stops the copy, but Home is still
                    // opened with whatever was written.
                    while ((len = inputStream.read(buffer)) > 0) {
                        try {
                            fOut.write(buffer, 0, len);
                        } catch (IOException e) {

                            e.printStackTrace();
                        }
                    }

                } catch (IOException e) {

                    e.printStackTrace();
                }

                fileURL = Constant.LocalFiles + "/" + fName;

                if (fName != null && fName.trim().length() > 0) {

                    try {
                        // fType keeps the dot, for example ".pdf".
                        fType = fileURL.substring(fileURL.lastIndexOf("."));
                    } catch (ArrayIndexOutOfBoundsException e) {

                        e.printStackTrace();
                    }
                }

                Intent intent = new Intent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setClassName("fax.app", "fax.app.Home");
                if (rate < 3) {
                    intent.putExtra("showpopup", "yes");
                }
                // Home receives the original URI as "shre_uri" and, as "boolean", whether it came
                // from EXTRA_STREAM.
                intent.putExtra("shre_uri", uri);
                intent.putExtra("boolean", share);
                startActivity(intent);
                finish();

            } else {
                callHome();
            }
        } else if (scheme != null && type != null
                && (scheme.equals("file") || type.equals("application/pdf") || type.equals("text/plain") || type.contains("image/"))) {

            String scheme_path = "";

            // An empty scheme from a stream extra reaches this branch only with a PDF, plain-text
            // or image MIME type.
            scheme_path = uri.getPath();
            fileURL = scheme_path;
            // Example: the path ".../docs/scan.jpg" gives fName "scan.jpg" and fType ".jpg".
            fName = fileURL.substring(fileURL.lastIndexOf("/") + 1);
            if (fileURL != null && fileURL.trim().length() > 0) {

                fType = fileURL.substring(fileURL.lastIndexOf("."));
            }

            Intent intent = new Intent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClassName("fax.app", "fax.app.Home");
            if (rate < 3) {
                intent.putExtra("showpopup", "yes");
            }
            intent.putExtra("shre_uri", uri);
            startActivity(intent);
            finish();
        } else {
            callHome();
        }
    }

    /**
     * Returns the provider's display name for uri, or null when the query returns no cursor, the
     * column is missing or the read throws, as it does on an empty cursor.
     */
    public String getEmailFileName(ContentResolver contentResolver, Uri uri) {
        String result = null;
        Cursor returnCursor = contentResolver.query(uri, new String[]{
                OpenableColumns.DISPLAY_NAME}, null , null , null );
        // Read the display name from the first row of the cursor.
        if (returnCursor != null) {
            returnCursor.moveToFirst();
            int nameIndex = returnCursor
                    .getColumnIndex(OpenableColumns.DISPLAY_NAME);
            if (nameIndex >= 0) {
                try {
                    result = returnCursor.getString(nameIndex);
                } catch (Exception e) {

                }
            }
        }
        return result;
    }

    /**
     * Defaults used when the launch intent carries no notification extras.
     */
    int notificationId = 0;
    boolean showReceive = false;
    boolean isNewApi;
    String isFrom = "";
    String t_id = "";
    String navTo = "";
    int stat;
    Boolean showPDF = false;

    @Override
    public void onDestroy() {
        super.onDestroy();

    }


    /**
     * App-indexing view action made of the app name and its store listing link; onStop ends it.
     */
    public Action getAction() {
        return Actions.newView("Faxx",
                "https://play.google.com/store/apps/details?id=fax.app&referrer=utm_source%3Dmail");
    }

    @Override
    protected void onStop() {

        // The action is ended only when a VIEW deep link has set articleId.
        if (articleId != null) {
            FirebaseUserActions.getInstance(this).end(getAction());
        }
        super.onStop();

    }

    /**
     * Caches version and device details in static fields and in the default preferences. If the
     * installed versionCode is higher than the stored one, RateCount is reset to 0 so the rating
     * popup extra is offered again; for example, stored 40 and installed 41 resets the count and
     * stores 41. On the first run the stored default equals the current code, so no reset happens.
     * Also makes ROOT/app, which needs the ROOT set by createDirectory.
     */
    public void getVersionDetails() {
        try {

            sp = PreferenceManager.getDefaultSharedPreferences(this);
            ComponentName comp = new ComponentName(getApplicationContext(),
                    Fax.class);
            PackageInfo pinfo = getApplicationContext()
                    .getPackageManager().getPackageInfo(comp.getPackageName(), 0);
            versionCode = pinfo.versionCode;
            versionName = pinfo.versionName.trim();
            versionName1 = pinfo.versionName.trim();
            versionOs = android.os.Build.VERSION.SDK_INT;
            androidVersion = android.os.Build.VERSION.RELEASE;
            Model_name = android.os.Build.MANUFACTURER;
            device_name = android.os.Build.MODEL;
            deviceID = android.os.Build.ID;
            name = android.os.Build.USER;
            SharedPreferences.Editor ep = sp.edit();
            if (versionCode > sp.getLong("version code", versionCode)) {
                ep.putInt("RateCount", 0);
            }
            ep.putLong("version code", versionCode);
            ep.putString("versionName", versionName1);
            ep.putString("versionOs", android.os.Build.VERSION.RELEASE);
            ep.putString("Model_name", android.os.Build.MANUFACTURER);
            ep.putString("device_name", android.os.Build.MODEL);
            ep.putString("deviceID", android.os.Build.ID);
            ep.putString("name", android.os.Build.USER);
            ep.apply();
            File file = new File(Constant.ROOT + "/app");
            if (!file.exists()) {

                file.mkdir();
            }
        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    /**
     * Final step of the chain, started one second after the settings reply has been parsed.
     */
    private void manageHome() {
        new reduceLoad().execute();
    }

    /**
     * Parses the settings reply off the main thread into Constant and preferences. Then, on the
     * main thread, it starts the product price lookup and schedules manageHome after 1000 ms.
     */
    private class callSetting extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Collects the product ids from the list filled in doInBackground; an empty list skips
            // the lookup.
            if (Constant.outbound_products != null && Constant.outbound_products.size() > 0) {
                ArrayList<String> product_list = new ArrayList<>();
                for (int i = 0; i < Constant.outbound_products.size(); i++) {
                    product_list.add(Constant.outbound_products.get(i).id);
                }
                new GetProductPriceListArray().getMSkuDetails(product_list, context, "OutBound");
            }
            // The Handler posts to the main thread; manageHome and the country price lookup run
            // one second later no matter how the parsing went.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    manageHome();
                    Utils.getCountryPrice(Fax.this);
                }
            }, 1000);
        }

        @Override
        protected Void doInBackground(String... arrayList) {

            String response = arrayList[0];
            try {
                Utils.Loge("responseSSSSS", response);
                isLoggedIn = sp.getBoolean("faxisloggedin", false);
                // A reply that is literally "error" skips parsing; a status other than 1 triggers
                // a sign-in only when no auth key exists.
                if (!response.equalsIgnoreCase("error")) {
                    JSONObject json_data = new JSONObject(response);
                    int status = json_data.optInt("status");
                    if (status == 1 ) {
                        // The product list and mFaxNumberList are cleared before they are
                        // refilled, so repeated settings replies do not add the same entries twice.
                        Constant.outbound_products.clear();
                        Constant.mFaxNumberList.clear();
                        JSONArray data_json_array = json_data.getJSONArray("data");
                        // Each array element overwrites the same Constant fields, so with several
                        // elements the last one wins, while fax numbers and products accumulate.
                        for (int i = 0; i < data_json_array.length(); i++) {
                            JSONObject jObj = data_json_array.getJSONObject(i);
                            int mForceLogout  = jObj.getInt("force_logout");
                            Constant.caller_id = jObj.getString("caller_id");

                            JSONObject in_bound = jObj.getJSONObject("ib_subscription");
                            Constant.ib_subscription = in_bound.getInt("is_subscribed");
                            // A subscribed inbound user starts the GetFaxNumber service, started
                            // as a foreground service on SDK 26 and above.
                            if (Constant.ib_subscription == 1) {
                                //start the service to get the fax number
                                if (Build.VERSION.SDK_INT >= 26) {
                                    ContextCompat.startForegroundService(Fax.this, new Intent(getApplicationContext(), GetFaxNumber.class));
                                } else {
                                    startService(new Intent(Fax.this, GetFaxNumber.class));
                                }

                            }

                            int credit = jObj.optInt("credits");
                            Constant.mEmailVerified = jObj.optInt("emailVerified");
                            Constant.showReviewPopUp = jObj .optInt("showReviewPopUp");
                            Constant.isFreeTrial = jObj.optInt("isFreeTrial");
                            Constant.mIsSocial = jObj.optInt("isSocial");
                            Constant.mForceLogin = jObj.optInt("forceLogin");
                            Constant.isPaywallShow = jObj.optInt("isPaywallShow");
                            Constant.isNumberPaywallShow = jObj.optInt("isNumberPaywallShow");
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putInt("mEmailVerified", Constant.mEmailVerified);
                            editor.putInt("mIsSocial", Constant.mIsSocial);
                            editor.apply();
                            Constant.loginDeviceCount = jObj.getString("login_device_count");

                            // Only the last entry's size and page limits are kept.
                            JSONArray outgoing_custom_data_array = jObj.getJSONArray("outbound_fax_limit");
                            for (int j = 0; j < outgoing_custom_data_array.length(); j++) {
                                JSONObject custom_obj = outgoing_custom_data_array.getJSONObject(j);
                                Constant.fax_size = custom_obj.getLong("fax_size");
                                Constant.fax_pages = custom_obj.getInt("fax_pages");
                            }
                            if (isLoggedIn) {
                                Constant.USER_CREDIT = String.valueOf(credit);
                                SharedPreferences.Editor editor2 = sp.edit();
                                editor2.putString("fax_total_credit", Constant.USER_CREDIT);
                                editor2.apply();
                                // Force logout zeroes the credits and the device count, clears the
                                // session through StoreEmail and deletes the received and
                                // delivered history. It then broadcasts a logout to this package,
                                // posts a notification on SDK 23 and above, and starts a new
                                // sign-in through Utils.auto_login.
                                if (mForceLogout == 1) {
                                    Constant.loginDeviceCount = "0";
                                    Constant.USER_CREDIT = "0";
                                    Constant.USER_CREDIT_WITHOUT_LOGIN = "0";
                                    StoreEmail(getApplicationContext());
                                    db = new DBAdapter(Fax.this);
                                    db.open();
                                    db.deleteAllReceivedFax();
                                    db.deleteAllDeliveredFax();
                                    db.deleteAllDeliveredFaxf();
                                    db.close();
                                    Intent broadcastIntent = new Intent(Constant.BROADCAST_ACTION);
                                    broadcastIntent.putExtra("logout", "logout");
                                    sendOrderedBroadcast(broadcastIntent.setPackage(getPackageName()), null);
                                    if (Build.VERSION.SDK_INT >= 23) {
                                        notify_unlink();
                                    }
                                    Utils.auto_login(getApplicationContext(), "Splash Screen");
                                }
                            } else {
                                Constant.USER_CREDIT_WITHOUT_LOGIN = String.valueOf(credit);
                                SharedPreferences.Editor editor2 = sp.edit();
                                editor2.putString("FAX_USER_CREDIT_WITHOUT_LOGIN", Constant.USER_CREDIT_WITHOUT_LOGIN);
                                editor2.apply();
                            }


                            JSONArray devices_data_array = jObj.getJSONArray("devices");
                            // Cleared first, so the list holds only the devices from this reply.
                            Constant.unlink_device_list.clear();
                            for (int j = 0; j < devices_data_array.length(); j++) {
                                JSONObject devices_obj = devices_data_array.getJSONObject(j);
                                Constant.unlink_device_list.add(devices_obj.getString("device_id"));
                            }

                            String encrypted_data = jObj.getString("stripe_public_key");
                            if (jObj.has("allow_to_cancel_subs")) {
                                Constant.allow_to_cancel_subs = jObj.getString("allow_to_cancel_subs");
                            }

                            try {
                                // The key string is URL-decoded and then decrypted into
                                // Constant.S_ID; only an encoding failure is caught here, and any
                                // other failure ends the parse through the outer catch.
                                Constant.S_ID = Utils.aes256Decription(URLDecoder.decode(encrypted_data, "utf-8"));
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            // The gateway flags of the last array element win.
                            JSONArray data_array = jObj.getJSONArray("payment_gateway");
                            for (int j = 0; j < data_array.length(); j++) {
                                JSONObject payment_gatway_obj = data_array.getJSONObject(j);
                                JSONObject inbound_subscription_obj = payment_gatway_obj.getJSONObject("inbound_subscription");
                                Constant.inbound_stripe = inbound_subscription_obj.getString("stripe");
                                Constant.inbound_google = inbound_subscription_obj.getString("google_play");

                                JSONObject outbound_subscription_obj = payment_gatway_obj.getJSONObject("outbound_subscription");
                                Constant.outbound_stripe = outbound_subscription_obj.getString("stripe");
                                Constant.outbound_google = outbound_subscription_obj.getString("google_play");

                                JSONObject credit_purchase_obj = payment_gatway_obj.getJSONObject("credit_purchase");
                                Constant.credit_paypal = credit_purchase_obj.getString("paypal");
                                Constant.credit_stripe = credit_purchase_obj.getString("stripe");
                                Constant.credit_google = credit_purchase_obj.getString("google_play");
                            }

                            JSONArray fax_no_array = jObj.getJSONArray("fax_numbers");
                            for (int j = 0; j < fax_no_array.length(); j++) {
                                JSONObject fax_no_obj = fax_no_array.getJSONObject(j);
                                FaxNumbersData data = new FaxNumbersData();
                                data.mFaxNumber = fax_no_obj.getString("fax_number");
                                data.mIbId = fax_no_obj.getString("ib_id");
                                data.mNumberStatus = fax_no_obj.getString("number_status");
                                data.mRemaingDays = fax_no_obj.getString("remaining_days");
                                Constant.mFaxNumberList.add(data);
                            }
                            if (jObj.has("ob_subscription_list")) {
                                JSONObject outbound_subscription = jObj.getJSONObject("ob_subscription_list");
                                if (outbound_subscription.has("product_details")) {
                                    JSONArray product_details_array = outbound_subscription.getJSONArray("product_details");
                                    for (int j = 0; j < product_details_array.length(); j++) {
                                        JSONObject product_obj = product_details_array.getJSONObject(j);
                                        Outbound_Product product = new Outbound_Product();
                                        product.id = product_obj.getString("id");
                                        product.price = product_obj.getString("price");
                                        product.duration = product_obj.getString("duration");
                                        product.credits = product_obj.getInt("credits");
                                        // A product with duration "1" also sets Constant.ob_price.
                                        if (product_obj.getString("duration").equalsIgnoreCase("1")) {
                                            Constant.ob_price = product_obj.getString("price");
                                        }
                                        Constant.outbound_products.add(product);
                                    }
                                }
                                Constant.is_subscribed = outbound_subscription.getString("is_subscribed");
                                Constant.ob_sub_message = outbound_subscription.getString("message");
                                Constant.is_free_subscribe = outbound_subscription.getString("is_free_subscribe");
                                Constant.stripe_subscr_id = outbound_subscription.getString("stripe_subscr_id");
                                Constant.sub_cancelled = outbound_subscription.getString("sub_cancelled");
                                Constant.ob_sub_reaming_days = outbound_subscription.getString("remain_days");
                                Constant.ob_sub_platform = outbound_subscription.getString("platform");
                                Constant.ob_status = outbound_subscription.getString("status");
                                Constant.price = outbound_subscription.optString("price");
                                Constant.duration = outbound_subscription.optString("duration");
                                Constant.sub_id = outbound_subscription.optString("id");
                            }

                        }
                    } else {
                        if (Constant.auth_key.isEmpty()) {
                            Utils.auto_login(Fax.this, "Splash Screen1");
                        }
                    }
                }

            } catch (Exception e) {
                // A missing key or a parse error stops the remaining assignments, but
                // onPostExecute still runs and the app still moves on to the next screen.
                e.printStackTrace();

            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }
    }

    /**
     * Unwraps the encrypted envelope and then routes by request code; if unwrapping fails, the raw
     * response is used. Code 111 stores the last element's user_id and auth_key in Constant and
     * preferences, then requests settings even if that parse failed. Code 120 passes the reply to
     * callSetting.
     */
    @Override
    public void onTaskComplete(String response, int request_code) {
        try {
            response = new JSONObject(response.trim()).getString("data");
            response = URLDecoder.decode(response, "utf-8");
            response = Utils.aes256Decription(response);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (request_code == 111) {
            Utils.Log("user/sign_in", "Response-auto-login", response);
            try {
                JSONArray data = new JSONObject(response).getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    JSONObject jobj = data.getJSONObject(i);
                    Constant.GUID = jobj.getString("user_id");
                    Constant.auth_key =jobj.getString("auth_key");
                }
                SharedPreferences.Editor ep = sp.edit();
                ep.putString("auth_key", Constant.auth_key);
                ep.putString("guid", Constant.GUID);
                ep.apply();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            call_setting_api();

        } else if (request_code == call_Setting) {
            callSetting obj = new callSetting();  // perform the hit
            obj.execute(response);
        }
    }

    /**
     * Runs synchronously in startApp before the DBAdapter opens. An IOException becomes an Error,
     * which the catch (Exception) in startApp does not catch.
     */
    private void createDb() {
        DataBaseHelper myDbHelper = new DataBaseHelper(Fax.this);

        try {
            myDbHelper.createDataBase();
            getVersionDetails();

        } catch (IOException ioe) {

            throw new Error(
                    "Unable to create database");

        }
    }

    /**
     * Sends the account settings and the push token, and the reply comes back with code
     * call_Setting. The token comes from Constant.REGISTRATION_KEY, otherwise from the saved
     * token, otherwise "" while the registration service starts. The email notification flags are
     * sent as "0" unless the user is logged in with a verified email, and the push flag always
     * follows Constant.Notification_Push.
     */
    private void call_setting_api() {
        isLoggedIn = sp.getBoolean("faxisloggedin", false);
        final String url = "https://www.appservice.example/live/api_v3/user/settings";
        Utils.Loge("setting_url", url);
        Map<String, String> params = new HashMap<>();
        Map<String, String> mParams = new HashMap<>();
        mParams.put("sandbox", "0");
        if (Constant.REGISTRATION_KEY != null) {
            mParams.put("push_token", Constant.REGISTRATION_KEY);
        } else {
            Constant.REGISTRATION_KEY = sp.getString(Constant.PREFS_GCM_TOKEN, "");
            if (!TextUtils.isEmpty(Constant.REGISTRATION_KEY)) {
                mParams.put("push_token", Constant.REGISTRATION_KEY);
            } else {
                mParams.put("push_token","");
                // Start IntentService to register this application with GCM.
                if (Build.VERSION.SDK_INT >= 26) {
                    ContextCompat.startForegroundService(this, new Intent(this, RegistrationIntentService.class));
                } else {
                    startService(new Intent(this, RegistrationIntentService.class));
                }
            }
        }
        if (isLoggedIn) {
            if(Constant.mEmailVerified == 0) {
                mParams.put("email_notify", "0");
                mParams.put("email_attach_notify", "0");
                mParams.put("push_notify", String.valueOf(Constant.Notification_Push));
            } else {
                mParams.put("email_notify", String.valueOf(Constant.Notification_Email));
                mParams.put("email_attach_notify", String.valueOf(Constant.Notification_AttachFax));
                mParams.put("push_notify", String.valueOf(Constant.Notification_Push));
            }
        } else {
            mParams.put("email_notify", "0");
            mParams.put("email_attach_notify", "0");
            mParams.put("push_notify", String.valueOf(Constant.Notification_Push));
        }
        mParams.put("location", Constant.countrytimezone);
        mParams.put("campaign_details",Constant.referrer);
        mParams.put("ob_subs_variant", "A");
        mParams.put("package_share_variant",Constant.ob_varient);
        Utils.Log("user/settings", "Params", String.valueOf(mParams));
        JSONObject json = new JSONObject(mParams);
        String postData = "";
        try {
            postData = Utils.aes256Encryption(json.toString());
            postData = URLEncoder.encode(postData, "utf-8");
            params.put("data", postData);
            Utils.Log("user/settings", "Params", String.valueOf(mParams));
            requestListener.makeRequest_with_header(Constant.Post, url, params, call_Setting);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    /**
     * Clears the email, marks Home as logged out and persists the change; guid is written back
     * unchanged, so the user id survives the logout. The parameter shadows the context field.
     */
    public void StoreEmail(Context context) {
        Constant.LoginEmail = "";
        Constant.UserEmailAddress = "";
        Home.IsLoggedin = false;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("Fax_Email", Constant.UserEmailAddress);
        editor.putString("LoginEmail", Constant.LoginEmail);
        editor.putString("guid", Constant.GUID);
        editor.putBoolean("faxisloggedin", false);
        editor.apply();
    }


    /**
     * Posts the unlink message as a notification that opens Ratingscreen. On SDK 26 and above the
     * channel is created first, and creating a channel that already exists does not duplicate it.
     * The notification uses notCount as its id, so a later notification with the same id replaces
     * it.
     */
    private void notify_unlink() {
        String msg = getApplicationContext().getResources().getString(
                R.string.unlink_sucess);
        NotificationManager notificationManager = (NotificationManager) getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= 26) {

            NotificationChannel adminChannel = new NotificationChannel(CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(adminChannel);
        }


        Intent unlinkIntent = new Intent(getApplicationContext(), Ratingscreen.class);
        // FLAG_IMMUTABLE stops other apps from filling in the wrapped intent, and a mutability
        // flag is required when targeting SDK 31 and above.
        PendingIntent pIntent = PendingIntent
                .getActivity(
                        getApplicationContext(),
                        0,
                        unlinkIntent,
                        PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(),CHANNEL_ID)
                .setAutoCancel(true)
                .setContentTitle(
                        getApplicationContext().getResources().getString(
                                R.string.app_name))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))

                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setVibrate(new long[]{100, 100, 100, 100, 100})
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentText(
                        msg);

        builder.setSmallIcon(R.mipmap.icn_fax).setColor(
                getApplicationContext().getResources().getColor(R.color.colorPrimary));

        builder.setContentIntent(pIntent);
        notificationManager.notify(notCount, builder.build());
    }
}
