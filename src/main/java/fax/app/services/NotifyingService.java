/*
 * Runs a background polling thread that, while the service lives, asks the outbound fax API for
 * the status of faxes still recorded as pending and reminds the user about unsent drafts. The
 * worker loop calls FaxStatus, which reads pending rows from the local database and queues one
 * encrypted Volley request per row through NewFaxStatus. The response handler writes the outcome
 * back to the database, broadcasts a status string to the app and shows a delivery notification or
 * a popup. A draft counter kept in default shared preferences advances once per status check and
 * drives reminder notifications at fixed counts while the app is in the background. onDestroy
 * stops the worker through a volatile flag and a condition variable.
 */
package fax.app.services;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.os.Binder;
import android.os.Build;
import android.os.ConditionVariable;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import fax.app.ApplicationController;
import fax.app.Constant;
import fax.app.Fax;
import fax.app.R;
import fax.app.Ratingscreen;
import fax.app.TransmissionNew;
import fax.app.Utils.Utils;
import fax.app.ViewPdfPopUp;
import fax.app.databases.DBAdapter;
import fax.app.function.CreateFunction;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All periodic work runs on one thread created in onCreate, while NewFaxStatus responses arrive on
 * the request queue's callback thread, so fields such as db and intent are touched from both.
 */
public class NotifyingService extends Service {

    /**
     * Action of the status broadcast sent by displayfaxstatus; receivers in this package get
     * "Success" or "Failed" in the "status" extra.
     */
    public static final String BROADCAST_ACTION = "fax.app.displaystatus";
    DBAdapter db;
    Context context;
    public CreateFunction cfn;
    /**
     * Seconds the worker waits between passes; with checks every third and fifth pass, fax status
     * is polled about every 90 s and linked devices about every 150 s.
     */
    int sec = 30;
    /**
     * In-memory copy of the "draft_count" preference, reread at the start of every pass, so writes
     * elsewhere, such as the reset in isAppIsInBackground, take effect on the next pass.
     */
    int draft_count = 1;
    /**
     * Pass counters for the worker loop; i wraps at 3 and j at 5.
     */
    int i = 0, j = 0;
    /**
     * Single broadcast intent created in onCreate and reused by every displayfaxstatus call, which
     * overwrites its "status" extra each time.
     */
    Intent intent;
    /**
     * Cached "PushNotification" preference; reminders are posted only when it is 1, which is also
     * the default when the preference is unset.
     */
    int Notification_Push = 1;
    private NotificationManager mNM;
    RequestQueue mRequestQueue;
    SharedPreferences sp;
    /**
     * Start time in milliseconds of the last pass that did work; -1 until the first pass.
     */
    long last_call = -1;
    /**
     * Channel shared by reminder and delivery notifications; both builders re-create it on Android
     * O and later before posting, which does not add a duplicate channel.
     */
    String CHANNEL_ID = "fax_channel_1";
    String channelName = "Notification";
    NotificationManager mNotificationManager;
    /**
     * Must exist before the worker thread starts, because run blocks on it during its first pass.
     */
    private ConditionVariable mCondition;
    /**
     * Written by onDestroy on the main thread and read by the worker, hence volatile so the loop
     * sees the change.
     */
    private volatile boolean mStopped;
    private Runnable mTask = new Runnable() {
        public void run() {
            // Polling loop: fax status is checked every third pass, linked devices every fifth.
            do {
                // Keeps working passes at least 10 s apart; normally the 30 s block below already
                // spaces them out, so this only waits when a block returned early. The continue
                // jumps to the loop test, so a stop request still ends the loop here.
                if (last_call != -1 && last_call + 10000 >= System.currentTimeMillis()) {
                    mCondition.block(10000);
                    continue;
                } else
                    last_call = System.currentTimeMillis();

                // mCondition is created closed and is only opened in onDestroy, so this is
                // normally a plain 30 s sleep (sec = 30); once opened, every block returns at once
                // and the loop ends at its next check.
                mCondition.block(sec * 1000);
                draft_count = sp.getInt("draft_count", 0);
                Utils.Loge("Notifyingservice", "Draft... " + draft_count);
                i++;
                j++;
                if (i == 3) {

                    // The stored counter goes up by one per status pass, and the in-memory value
                    // gets a second increment below. Example: stored 38 becomes 39 in the
                    // preferences while draft_count reaches 40, which is the value checkDraftnmbr
                    // compares.
                    draft_count = draft_count + 1;
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putInt("draft_count", draft_count);
                    editor.apply();

                    Utils.Loge("Notifyingservice", "Notification Service called run " + Constant.isReceiveFax + " " + Constant.NotiCall);
                    draft_count = draft_count + 1;
                    // Runs synchronously on the worker thread but only queues network requests;
                    // their results arrive later in the Volley callbacks.
                    FaxStatus();
                    i = 0;
                }
                if (j == 5) {
                    cfn.checkLinkedDeviceService();
                    j = 0;
                }

                // The flag is cleared before broadcasting, so one setting of it produces exactly
                // one "Success" broadcast.
                if (Constant.isReceiveFax == true) {
                    Constant.isReceiveFax = false;
                    displayfaxstatus("Success");
                }

                // The loop ends once onDestroy has marked the service as stopped.
                System.gc();
            } while (!mStopped);

        }
    };

    @Override
    public void onCreate() {

        // Built once here and reused by displayfaxstatus.
        intent = new Intent(BROADCAST_ACTION);

        mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        cfn = new CreateFunction(this);
        context = this;
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        Utils.Loge("Notifyingservice", "Notification Service called");
        Thread thread = new Thread(null, mTask, "NotifyingService");
        mCondition = new ConditionVariable(false);
        // The thread is started only after mCondition, sp and cfn are set, because its first pass
        // uses all three.
        thread.start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns a plain Binder whose onTransact only delegates to the default, so bound clients
        // get no custom calls.
        return mBinder;
    }

    @Override
    public void onDestroy() {

        try {
            // Cancels a notification posted under the app-name resource id; reminders (id 9999)
            // and delivery notifications (random ids) use other ids and stay visible.
            mNM.cancel(R.string.app_name);
            // Opening the condition wakes the worker right away so it sees the stop flag.
            mStopped = true;
            mCondition.open();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private final IBinder mBinder = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply,
                                     int flags) throws RemoteException {
            return super.onTransact(code, data, reply, flags);
        }
    };

//================ For Generate Notification ============================
    private boolean isAppIsInBackground(Context context) {
        // Starts as background and flips to foreground if any foreground-importance process lists
        // this package. As a side effect the "draft_count" preference is then reset to 0, so
        // reminders count only checks made while in the background.
        boolean isInBackground = true;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
        if (runningProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                if (processInfo != null) {
                    if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        for (String activeProcess : processInfo.pkgList) {

                            if (activeProcess.equals(context.getPackageName())) {
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putInt("draft_count", 0);
                                editor.apply();
                                isInBackground = false;
                            }
                        }
                    }
                }
            }
        }


        return isInBackground;
    }

    /**
     * Posts the reminder under the fixed id 9999, so each new reminder replaces the previous one
     * instead of stacking.
     */
    private void generateNotification(Context context, String message, String draftNum) {
        Utils.Loge("call", "sent notification");

        Utils.Loge("mark", "mark");
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            @SuppressLint("WrongConstant") NotificationChannel mChannel = new NotificationChannel(
                    CHANNEL_ID, channelName, importance);
            mNotificationManager.createNotificationChannel(mChannel);
        }

        NotificationCompat.Builder notification =
                new NotificationCompat.Builder(this, CHANNEL_ID)
                        .setAutoCancel(true)
                        .setContentTitle(getResources().getString(R.string.app_name))
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                        .setContentText(message);
        notification.setSmallIcon(R.mipmap.icn_fax);
        notification.setColor(getResources().getColor(R.color.colorPrimary));

        // When the message equals the plain reminder text and also contains the named-reminder
        // prefix, the rating screen opens if a process with the given name is running and the main
        // Fax screen otherwise; any other message opens the rating screen.
        if (message.equalsIgnoreCase(getResources().getString(R.string.dont_forget_tosend)) && message.contains(getResources().getString(R.string.dont_forget_tosendnew))) {

            if (isProcessRunning("fax.app")) {
                PendingIntent pendingIntent3 = PendingIntent.getActivity(this, 0, new Intent(this, Ratingscreen.class), PendingIntent.FLAG_IMMUTABLE);
                notification.setContentIntent(pendingIntent3);
            } else {
                Intent notificationIntent = new Intent(this, Fax.class);
                PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
                notification.setContentIntent(contentIntent);

            }


        } else {

            PendingIntent pendingIntent3 = PendingIntent.getActivity(this, 0, new Intent(this, Ratingscreen.class), PendingIntent.FLAG_IMMUTABLE);
            notification.setContentIntent(pendingIntent3);

        }
        mNotificationManager.notify(9999, notification.build());
    }

    /**
     * Exact, case-sensitive match on process names; returns false when none matches.
     */
    public boolean isProcessRunning(String totalProcess) {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procList = manager.getRunningAppProcesses();
        for (int i = 0; i < procList.size(); i++) {
            String procEntry = procList.get(i).processName;
            if (procEntry.equals(totalProcess)) {
                return true;
            }
        }
        return false;
    }

//================ For fax status in this service ============================

    public void FaxStatus() {
        Utils.Loge("Notifyingservice", "FaxStatus called");
        Cursor c1 = null, c2;
        // c1 holds history rows whose column 4 is sent to the server as ob_id, and c2 holds
        // drafts; both are read only when db.getCheck() is true, otherwise nothing is queried.
        try {
            db = new DBAdapter(this);
            db.open();
            if (db.getCheck()) {
                c1 = db.getHistory3();
                c2 = db.getDraftsOnly();

                Utils.Loge(" Notification", "Cursor length" + c1.getCount());

                if (c1 != null && c1.moveToFirst()) {
                    do {

                        Utils.Loge("Notifyingservice faxstatus2", "Current API " + c1.getString(3).toString() + "........Constnt.newapi: " + Constant.newAPI);
                        // Rows with an empty column 4 or the literal text "NULL" are skipped and
                        // get no request.
                        if (StringUtils.isNotEmpty(c1.getString(4)) && !c1.getString(4).equalsIgnoreCase("NULL")) {
                            Utils.Loge("Notifyingservice Fax_status2", "id_server_id" + c1.getInt(0) + " " + c1.getString(4));
                            // When the main Fax screen is not among running tasks, the stored guid
                            // and auth key, the device ANDROID_ID and the package version are
                            // copied into the shared static fields before the request is queued.
                            if (!isMainActivityRunning("fax.app")) {

                                ComponentName componentName = new ComponentName(getApplicationContext(), Fax.class);
                                PackageInfo pinfo = getApplicationContext().getPackageManager().getPackageInfo(componentName.getPackageName(), 0);

                                Constant.GUID = sp.getString("guid", "");
                                Constant.auth_key = sp.getString("auth_key", "");
                                Constant.secure_id = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

                                Fax.versionName1 = pinfo.versionName.trim();
                                Fax.versionCode = pinfo.versionCode;

                            }
                            // Passes column 0 as the local row id, columns 1 and 2, and column 4
                            // as the id the server looks up.
                            NewFaxStatus(c1.getInt(0), c1.getString(1), c1.getString(2), c1.getString(4));
                        }

                    } while (c1.moveToNext());

                }
                c1.close();

                // Called on every run that reaches here, not only when drafts exist, so the
                // counter reset inside it happens whenever the app is in the foreground.
                boolean isBackground = isAppIsInBackground(context);

                Utils.Loge("checking draft=======", isBackground + " isBackground " + draft_count);
                String first_date = "";
                String faxName = "", draft_nmbr = "";
                ArrayList<String> arrayList = new ArrayList<String>();
                ArrayList<String> arrayList2 = new ArrayList<String>();
                // Draft reminders are considered only in the background; draft_nmbr comes from
                // column 2 of the first draft row.
                if (c2 != null && c2.moveToFirst() && isBackground) {
                    draft_nmbr = c2.getString(2).toString();
                    first_date = c2.getString(5) != null ? c2.getString(5) : "";

                    do {

                        if (c2.getString(5) != null && !c2.getString(5).equalsIgnoreCase("")) {
                            Utils.Loge("faxName", " Faxx Name" + c2.getString(5) + "...." + c2.getString(2));
                            arrayList.add(c2.getString(5));
                        }
                    } while (c2.moveToNext());
                    Utils.Loge("faxName list", " Faxx list" + arrayList);

                    Utils.Loge("faxName list", " Faxx list new" + arrayList2 + "....." + (arrayList.size() > 0 ? arrayList.get(0) : ""));

                    // faxName is the first non-empty column 5 value among the drafts; when there
                    // is none, first_date is empty too, which leads to the generic reminder text.
                    // Example: column 5 values null, "", "Invoice" give "Invoice".
                    faxName = (arrayList.size() > 0) ? arrayList.get(0) : first_date;

                    Utils.Loge("mNotifyingservice", " Faxx status: for drafts: current date: "
                            + Fax.CurrentDate + ", from db first date: "
                    );
                    checkDraftnmbr(draft_nmbr, faxName);
                }
                c2.close();
            }

            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c1 != null) {
                c1.close();
            }
            if (db != null) {
                db.close();
            }
        }
    }
    /**
     * Reminders fire only when the current draft number equals the one saved on the previous call;
     * the preference default is the current number, so the very first call also matches. Each call
     * then saves draftNum, so a new draft number skips reminders for one check.
     */
    private void checkDraftnmbr(String draftNum, String faxName) {
        Utils.Loge("checking draft=======", "checking draftNum" + draftNum.equalsIgnoreCase(sp.getString("draftNum", draftNum)));
        if (draftNum.equalsIgnoreCase(sp.getString("draftNum", draftNum))) {
            // Counts are tested in this order: 4000 or more resets the stored counter to 0 and
            // posts a reminder; exactly 1120, 160 or 40 each post one without a reset; other
            // counts post nothing. At about 90 s per check, 40 is roughly an hour and 160 roughly
            // four hours.
            if (draft_count >= 4000) {
                draft_count = 0;

                SharedPreferences.Editor editor = sp.edit();
                editor.putInt("draft_count", draft_count);
                editor.apply();

                // Preferences are re-fetched before reading "PushNotification"; a value other than
                // 1 suppresses the reminder, but the counter reset above still happens.
                sp = PreferenceManager.getDefaultSharedPreferences(this);
                Notification_Push = sp.getInt("PushNotification", 1);
                if (Notification_Push == 1) {
                    Utils.Loge("NotifyingService", "N" + draft_count);
                    // A non-empty fax name gives the named reminder ending in "!", otherwise the
                    // generic text; generateNotification chooses the tap target from that text.
                    if (faxName != null && !faxName.equalsIgnoreCase(""))
                        generateNotification(getApplicationContext(), getResources().getString(R.string.dont_forget_tosendnew) + " " + faxName + "!", draftNum);
                    else
                        generateNotification(getApplicationContext(), getResources().getString(R.string.dont_forget_tosend), draftNum);
                }
            } else if (draft_count == 1120) {


                sp = PreferenceManager.getDefaultSharedPreferences(this);
                Notification_Push = sp.getInt("PushNotification", 1);
                if (Notification_Push == 1) {
                    Utils.Loge("NotifyingService", "Notification Service called run " + draft_count);
                    if (faxName != null && !faxName.equalsIgnoreCase(""))
                        generateNotification(getApplicationContext(), getResources().getString(R.string.dont_forget_tosendnew) + " " + faxName + "!", draftNum);
                    else
                        generateNotification(getApplicationContext(), getResources().getString(R.string.dont_forget_tosend), draftNum);
                }

            } else if (draft_count == 160) {


                sp = PreferenceManager.getDefaultSharedPreferences(this);
                Notification_Push = sp.getInt("PushNotification", 1);
                if (Notification_Push == 1) {
                    Utils.Loge("NotifyingService", "Notification Service called run " + draft_count);
                    if (faxName != null && !faxName.equalsIgnoreCase(""))
                        generateNotification(getApplicationContext(), getResources().getString(R.string.dont_forget_tosendnew) + " " + faxName + "!", draftNum);
                    else
                        generateNotification(getApplicationContext(), getResources().getString(R.string.dont_forget_tosend), draftNum);
                }
            } else if (draft_count == 40) {
                sp = PreferenceManager.getDefaultSharedPreferences(this);
                Notification_Push = sp.getInt("PushNotification", 1);
                if (Notification_Push == 1) {
                    if (faxName != null && !faxName.equalsIgnoreCase(""))
                        generateNotification(getApplicationContext(), getResources().getString(R.string.dont_forget_tosendnew) + " " + faxName + "!", draftNum);
                    else
                        generateNotification(getApplicationContext(), getResources().getString(R.string.dont_forget_tosend), draftNum);
                }

            }
        }
        // Saved with commit, which writes synchronously on the worker thread, unlike the apply
        // calls used for the counter.
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("draftNum", draftNum);
        editor.commit();
    }

    /**
     * Unlike isAppIsInBackground, this matches the process name exactly and has no preference side
     * effect; it gates whether popups are started.
     */
    private boolean isAppOnForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        final String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Queues one status request for a single history row; all database updates, broadcasts and
     * popups happen later in the response callback, not in this call.
     */
    public void NewFaxStatus(final int id, String server_id, final String SEL, final String sent_id) {
        Utils.Loge("TAG FaxStatus2 ", sent_id + " server_id jobId " + server_id + "SEL" + id);

        // map_params holds the plain request fields; encParam receives their encrypted form in
        // getParams and is reused by the error listener for logging.
        final Map<String, String> map_params = new HashMap<>();
        final Map<String, String> encParam = new HashMap<>();
        String url = "https://www.sendservice.example/live/api_v3/outbound/fax_status_get";

        map_params.put("ob_id", sent_id);
        Utils.Loge("TAG FaxStatus2 url", url + " valuePairs " + map_params.toString());
        StringRequest strreq = new StringRequest(Constant.Post, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    // Unwraps the envelope: the "data" string is URL-decoded, then decrypted by
                    // Utils; if the JSON parse fails, response keeps the raw body and the parsing
                    // below works on that.
                    JSONObject jsonObject = new JSONObject(response.trim());
                    String encryptedValue = jsonObject.getString("data");
                    encryptedValue = URLDecoder.decode(encryptedValue, "utf-8");
                    encryptedValue = Utils.aes256Decription(encryptedValue);
                    response = encryptedValue;
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }


                Utils.Loge("Notifyingservice FaxStatus2", response);

                // status stays null until a data element is read, and message stays null unless an
                // element carries a "message" object.
                String status = null, faxid = "", transaction_id = "", failed_reason = "", pages = "", to = "", completion_time = "", submit_time = "", duration = "", pages2 = "", fax_api = "", error_code2 = "",obid="",subject="",contact="",message=null;


                try {
                    if (StringUtils.isNotEmpty(response)) {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jArray = jsonObject.getJSONArray("data");

                        JSONObject json_data;
                        int size = jArray.length();
                        // Every field is overwritten per element, so with several elements the
                        // last one decides the outcome handled below.
                        for (int i = 0; i < size; i++) {
                            json_data = jArray.getJSONObject(i);

                            status = String.valueOf(json_data.getInt("status"));
                            if (json_data.has("message")) {
                                JSONObject jsonObjectMSG = json_data.getJSONObject("message");
                                message = jsonObjectMSG.getString("desc");

                            }



                            if (response.toString().contains("api_fax_id")) {
                                faxid = json_data.getString("api_fax_id");
                            } else {
                                faxid = json_data.getString("api_fax_id");
                            }

                            // A non-empty api_fax_id is stored against the local row id at once,
                            // whatever the status.
                            if (StringUtils.isNotEmpty(faxid) && faxid != null) {
                                db = new DBAdapter(context);
                                db.open();
                                db.addTransID2(faxid, id);
                                db.close();
                            }


                            // Sent for every element before the outcome is known; a failure adds a
                            // "Failed" broadcast later.
                            displayfaxstatus("Success");

                            pages2 = json_data.getString("pages");
                            fax_api = json_data.getString("fax_api");
                            error_code2 = json_data.getString("error_code");


                            // failed_reason is read only for status 0 and only when the body
                            // mentions it; otherwise addHistory4_V gets an empty string.
                            if (status.equalsIgnoreCase("0")) {
                                if (response.contains("failed_reason")) {
                                    failed_reason = json_data.getString("failed_reason");

                                }
                            }

                            to = json_data.getString("to");
                            completion_time = json_data.getString("completion_time");
                            submit_time = json_data.getString("submit_time");
                            duration = json_data.getString("duration");
                            pages = json_data.getString("pages");
                            obid = json_data.getString("ob_id");
                            if(json_data.has("contact")){
                                contact = json_data.getString("contact");
                            }
                            if(json_data.has("subject")){
                                subject = json_data.getString("subject");
                            }

                        }
                    }


                    // Status "1" means delivered, "-3" means still processing and is left for the
                    // next poll, and any other value is handled as a failure.
                    if (status.equalsIgnoreCase("1")) {
                        ApplicationController.createFirebaseGenericEvents(Constant.fax_sent, "View", "NotifyingService");
                        try {
                            db = new DBAdapter(context);
                            db.open();
                            db.addSendFaxHistory(faxid, id,obid, completion_time);
                            // Delivered rows pass "3" as the second argument; the failure path
                            // below passes "1".
                            db.addsentdetail(faxid, "3", to, submit_time, completion_time, duration, pages, fax_api, pages, subject);

                            db.close();
                            Utils.Loge("Notifyingservice", "fax send status: success");

                            displayfaxstatus("Success");
                            // new_api is true when the response's fax_api equals Constant.newAPI,
                            // ignoring case.
                            showAlert2(id, Constant.newAPI.equalsIgnoreCase(fax_api), to);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (status.equalsIgnoreCase("-3")) {
                        Utils.Loge("Notifyingservice", "fax send status: Processing");
                    } else {

                        try {
                            db = new DBAdapter(context);
                            db.open();

                            db.addHistory4_V(faxid, id, failed_reason);
                            db.close();

                            // The "isInbackground" extra is "true" when the main Fax screen is not
                            // among running tasks.
                            String notification = isMainActivityRunning("fax.app") ? "false" : "true";
                            Utils.Loge("Notifyingservice", "fax send status: paid and unsent");
                            displayfaxstatus("Failed");
                            Intent in = new Intent();
                            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            in.putExtra("Status", "1");
                            in.putExtra("_id", id);
                            in.putExtra("error_message", message);
                            in.putExtra("isInbackground", notification);
                            Utils.Loge("Notifyingservice", "fax status 2: call popup: paid and unsend");
                            in.setClassName("fax.app", "fax.app.NotificationPopup");
                            // The failure popup starts only while this app's process is in the
                            // foreground; otherwise only the database and the broadcast record the
                            // failure.
                            if (isAppOnForeground(context)) {
                                startActivity(in);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // For failures the detail row is written with "1" after the history update, in
                    // a separate database session that runs even if the popup step above threw.
                    if (!status.equalsIgnoreCase("-3") && !status.equalsIgnoreCase("1")) {

                        db = new DBAdapter(context);
                        db.open();

                        db.addsentdetail(faxid, "1", to, submit_time, completion_time, duration, pages, fax_api, pages, subject);
                        db.close();
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("FaxStatus2", "Error: " + error.getMessage());
                String err = "";
                // Builds a one-line summary from the HTTP status code if present, the message and
                // the error's string form; encParam is empty in the log if getParams never ran.
                if (error != null) {
                    if (error.networkResponse != null)
                        err = err + error.networkResponse.statusCode;
                    if (error.getMessage() != null)
                        err = err + ", " + error.getMessage();
                    err = err + ", " + error.toString();
                }

                Utils.makeRequestErrorLog(1, url, encParam, err, context);

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The plain fields are serialized to JSON, encrypted by Utils and URL-encoded into
                // a single "data" field; if encoding fails an empty string is sent.
                JSONObject mainObj = new JSONObject(map_params);
                String secureKey = mainObj.toString();
                String enc_data = null;
                try {
                    enc_data = Utils.aes256Encryption(secureKey);
                    enc_data = URLEncoder.encode(enc_data, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    enc_data = "";
                }
                encParam.put("data", enc_data);
                return encParam;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return Utils.header(context);
            }

        };

        // Caching is off so every poll reaches the server.
        strreq.setShouldCache(false);
        // Allows 3 retries starting at a 120 s timeout; with backoff multiplier 1.0 Volley doubles
        // the timeout on each retry, giving 120, 240, 480 and 960 s.
        strreq.setRetryPolicy(new DefaultRetryPolicy(120 * 1000, 3, 1.0f));
        ApplicationController.getInstance().addToRequestQueue(strreq);


    }

    /**
     * Ordered broadcast limited to this package, so only this app's receivers get it; because the
     * intent is shared, the latest value wins.
     */
    private void displayfaxstatus(String value) {
        intent.putExtra("status", value);
        sendOrderedBroadcast(intent.setPackage(context.getPackageName()), null);
    }

    /**
     * On delivery it asks screens to reload via a broadcast, posts a delivery notification, then
     * opens the delivery popup only if the app is in the foreground.
     */
    public void showAlert2(int id, boolean new_api, String to) {
        Intent intent = new Intent("fax.app.loaddata");
        intent.putExtra("status", "loadnow");
        intent.putExtra("4m_activity", "4m_activity");
        sendOrderedBroadcast(intent.setPackage(this.getPackageName()), null);

        // Random id from 10000 to 99999, so several delivery notifications can coexist; the same
        // id serves as the PendingIntent request code in notification.
        int notificationId = (int) (Math.random() * 90000) + 10000;

        // notification reopens the db field left by the caller, so db must already hold an adapter
        // here; showAlert2 replaces db only afterwards.
        notification(id, notificationId, to);


        db = new DBAdapter((Context) this);
        db.open();
        // The getTransidNum row supplies column 0 (shown with a leading "+" in the message), the
        // message id, the page count and the sent id passed to the popup.
        Cursor c = db.getTransidNum(id);
        String id1 = c.getString(0);

        String mess_id = c.getString(1);
        String pages = c.getString(2);
        String sent_id = c.getString(3);

        Intent intent2 = new Intent(this, ViewPdfPopUp.class);
        intent2.putExtra("header", "Update");
        intent2.putExtra("msg", getResources().getString(R.string.delivery_details) + " " + Utils.formate_number("+" + id1));
        intent2.putExtra("MessId", mess_id);
        intent2.putExtra("id", "" + id);
        Utils.Loge("DB_ID", "" + id);
        intent2.putExtra("stat", 3);
        intent2.putExtra("file_name", "");
        intent2.putExtra("open", "popup");
        intent2.putExtra("pages", pages);
        intent2.putExtra("sentid", sent_id);
        intent2.putExtra("isNewApi", new_api);
        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        c.close();
        db.close();
        if (isAppOnForeground(context))
            startActivity(intent2);

    }

    /**
     * Checks the base activity package of each running task, and any exception yields false; on
     * recent Android versions getRunningTasks lists only the caller's own tasks.
     */
    private boolean isMainActivityRunning(String MainActivityName) {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        try {
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(Integer.MAX_VALUE);

            for (int i = 0; i < tasks.size(); i++) {
                if (tasks.get(i).baseActivity.getPackageName().equals(MainActivityName)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    /**
     * Builds the delivery notification with two actions: View report opens TransmissionNew with
     * the row id and sent id, and Close sends a broadcast carrying the notification id.
     */
    private void notification(int id, int notificationId, String to) {

        Intent intent = new Intent("com.example.cancel");
        intent.putExtra("notificationId", notificationId);

        // Using notificationId as the request code with FLAG_CANCEL_CURRENT gives each
        // notification its own Close intent instead of one shared PendingIntent.
        PendingIntent dismissIntent = PendingIntent.getBroadcast(this,
                notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);


        db.open();
        Cursor c = db.getTransidNum(id);
        String id1 = c.getString(0);

        String mess_id = c.getString(1);
        String pages = c.getString(2);
        String sent_id = c.getString(3);
        c.close();
        db.close();

        Intent dismissIntent2 = new Intent(this, TransmissionNew.class);

        dismissIntent2.setAction("noti");
        dismissIntent2.putExtra("notificationId", notificationId);

        dismissIntent2.putExtra("t_id", "" + id);
        dismissIntent2.putExtra("MessId", sent_id);


        // FLAG_ONE_SHOT lets this View report action fire only once.
        PendingIntent pendingIntent2 = PendingIntent.getActivity(this, notificationId, dismissIntent2,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // The body's content intent wraps an empty Intent with request code 0; the two actions
        // carry the real targets.
        PendingIntent dummyIntent2 = PendingIntent.getActivity(getApplicationContext(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            @SuppressLint("WrongConstant") NotificationChannel mChannel = new NotificationChannel(
                    CHANNEL_ID, channelName, importance);
            mNotificationManager.createNotificationChannel(mChannel);
        }

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.icn_fax)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(getResources().getString(R.string.delivery_details) + " +" + to)
                .setColor(getResources().getColor(R.color.colorPrimary))
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true)
                .setContentIntent(dummyIntent2)
                .setPriority(NotificationCompat.PRIORITY_HIGH)

                .addAction(0, getString(R.string.view_report),
                        pendingIntent2)
                .addAction(0, getString(R.string.Close),
                        dismissIntent);

        Notification notification = mBuilder.build();
        // Posting under the random id means a later delivery adds a notification rather than
        // replacing this one.
        mNotificationManager.notify(notificationId, notification);

    }

}
