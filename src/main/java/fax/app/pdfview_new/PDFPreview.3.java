package fax.app.pdfview_new;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.PorterDuff.Mode;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.widget.ProgressBar;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.services.drive.DriveScopes;

import fax.app.ApplicationController;
import fax.app.Classes.Faxx;
import fax.app.Constant;
import fax.app.Cover_Wizard;
import fax.app.Fax;
import fax.app.Footer;
import fax.app.R;
import fax.app.TransmissionNew;
import fax.app.Utils.Utils;
import fax.app.common.APITaskListener;
import fax.app.databases.DBAdapter;
import fax.app.function.CreateFunction;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnPageScrollListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("IfCanBeSwitch")
public class PDFPreview extends AppCompatActivity implements OnPageScrollListener, OnErrorListener, APITaskListener {
    private GoogleAccountCredential mCredential;
    public static int chkstatus;
    private boolean isFabShow = false;
    Menu menu;
    FloatingActionButton fab;
    DBAdapter db;
    ArrayList<Faxx> faxes = new ArrayList<>();
    String faxnumberIsnew, MessId;
    String _id = "";
    String MessSize;

    int sel = 0;

    File f1;

    public String sendernumber = " ";
    CreateFunction cfun;
    int stat;
    String flag;
    SharedPreferences sp;
    String Type = "";
    Context mContext;

    ProgressBar mPaymentProcess;
    MenuItem option, edit_send, Act_newfax, Act_edit_resend, Transmission_report, Draft_Delete, Draft_Edit_New, cancel_sending, Draft_Resend;
    com.google.api.services.drive.model.File file = null;
    String Sharefile = "";
    // For  ACCount Manager
    AccountManager accountManager;
    Account[] accounts;
    Map<String, String> params;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Request code 0 is the permission request that comes before the Drive upload. Only
            // the first grant result is looked at.
            case 0: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // mContext is preferred when set, otherwise the activity itself supplies the
                    // preferences, the credential and the account manager.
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
                    // Only accounts of type "com.google" count. If none exist or no drive account
                    // is saved, the account chooser opens instead of the upload.
                    accounts = accountManager.getAccountsByType("com.google");
                    // The trim() check runs before the null check, so a null value would throw
                    // before the later test is reached. The saved preference defaults to "" and is
                    // never null from this read.
                    if (accounts.length > 0 && Constant.googledriveaccount.trim().length() > 0 && Constant.googledriveaccount != null) {
                        UploadToDrive();
                    } else {
                        // Request code 1 ties the chosen account back to this screen's result
                        // handling. Keep it in step with whatever reads the result.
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // A non-empty fax list gets the full action menu. An empty list gets the reduced
        // menu_view_2 with only the done item tinted.
        if (faxes.size() > 0) {

            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_view, menu);


            /*----Set Top Done Icon --------*/
            int ColorArray = ContextCompat.getColor(
                    getApplicationContext(), R.color.delivered);
            Mode mMode = Mode.SRC_ATOP;
            Drawable mSend = getResources().getDrawable(R.mipmap.icn_topbar_done);
            Drawable mOption = getResources().getDrawable(R.mipmap.option);
            mSend.setColorFilter(ColorArray, mMode);
            mOption.setColorFilter(ColorArray, mMode);
            menu.findItem(R.id.done).setIcon(mSend);
            // The option item is looked up again below. This first lookup is only there to set its
            // tinted icon.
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


            // Constant.ishow is a one-shot flag: it hides the option menu once and is cleared
            // here, so the next menu creation shows the options and fetches data again.
            if (Constant.ishow == true) {
                Constant.ishow = false;
                this.isFabShow = false;
                option.setVisible(false);
            } else {
                this.isFabShow = true;
                option.setVisible(true);
                fetch_data();
            }


            // Posted so it runs after the toolbar has created the action view for R.id.done.
            // Before that, findViewById would return null.
            new Handler().post(new Runnable() {

                @Override
                public void run() {
                    View v = findViewById(R.id.done);

                    if (v != null) {
                        v.setOnLongClickListener(new OnLongClickListener() {

                            @Override
                            public boolean onLongClick(View v) {
                                // Returning false leaves the default long-press handling in place.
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

    @SuppressLint("LongLogTag")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.pre_delete) {

            alert("Message\n", getResources().getString(R.string.Sure_delete));

        } else if (item.getItemId() == R.id.pre_attach_new) {
            // A new fax is not started while the progress bar is showing, for example during a
            // cancel request.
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

            // When opened from a notification there may be no Fax screen beneath this one. It is
            // started with CLEAR_TOP so that done returns to the list rather than leaving the app.
            if (getIntent().hasExtra("notificationId")) {
                Intent i = new Intent(PDFPreview.this, Fax.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
                // Zero animations, so the switch back to the list is not animated.
                overridePendingTransition(0, 0);
            } else {
                finish();
            }

        } else if (item.getItemId() == R.id.pre_annotate) {

            boolean chksql = false;
            PackageManager pm = getPackageManager();
            // The annotate action needs the "amplify.fill" package. If it is missing, the store
            // page opens; the market scheme is tried first and the web URL is the fallback when no
            // store app handles it.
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
                // A shared file path takes priority. Otherwise the main PDF stored under the
                // message's folder is used.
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
     * Only acts when chkstatus is 5. Any exception, including an empty fax list at sel, is logged
     * and swallowed.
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

                    // The per-message folder is created before the wizard opens so later writes
                    // into it have a parent directory.
                    f1 = new File(Constant.PdfStore1 + MessId);
                    if (!f1.exists()) {
                        f1.mkdirs();
                    }

                    File f = new File(Constant.PdfStore1 + MessId + "_" + Constant.pdfname);


                    Intent i = new Intent();
                    i.setClassName("fax.app", "fax.app.Cover_Wizard");
                    i.putExtra("fromWizard", true);
                    // A zero-length file is not attached. Only a non-empty existing file is passed
                    // to the wizard.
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

    private void editSend() {

        Constant.chkReload = 0;
        // db_id must parse as a long, or this throws NumberFormatException.
        Fax.rec_id = Long.valueOf(faxes.get(sel).db_id.toString());
        Footer.bottomselected = 2;
        Intent i = new Intent(PDFPreview.this, Cover_Wizard.class);
        startActivity(i);
        finish();
    }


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

    private void cancelling_service() {
        if (mPaymentProcess != null) {
            mPaymentProcess.setVisibility(View.VISIBLE);
        }

        /******* Servic Start *********/

        final Map<String, String> param = new HashMap<>();

        // The cancel request sends only the selected fax's MessageId, under "ob_id".
        params = new HashMap<>();
        params.put("ob_id", faxes.get(sel).MessageId);

        Utils.Loge("params", "" + params.toString());

        StringRequest jsonObjectRequest = new StringRequest(
                Constant.Post, "https://api.service.example/live/api_v3/outbound/fax_cancel",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        // The reply is JSON whose "data" field is URL-encoded AES text. Decoding
                        // reverses the order used in getParams. On a parse failure, the raw
                        // response text is used for the checks below.
                        try {
                            JSONObject json = new JSONObject(response.trim());
                            response = json.getString("data");
                            response = URLDecoder.decode(response, "utf-8");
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

                            // A literal "error" body from the decryption step means failure. It is
                            // shown with chk 0, so the screen stays open.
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

                                        // Error code "403" inside a status 1 reply is treated as a
                                        // confirmed cancel: the local record is marked "Canceled"
                                        // and the list is refreshed.
                                        if (error_code.equalsIgnoreCase("403")) {
                                            db = new DBAdapter(mContext);
                                            db.open();

                                            db.add_fail_reason(Integer.parseInt(faxes.get(sel).db_id), "Canceled");
                                            // History is written only when getCheck allows it. A
                                            // failure there does not stop the cancel flow.
                                            if (db.getCheck()) {
                                                try {
                                                    db.addHistory4(Integer.parseInt(faxes.get(sel).db_id));
                                                } catch (Exception cu1) {
                                                    cu1.printStackTrace();
                                                }
                                            }
                                            Utils.Loge("fax send status ", "calling....");
                                            db.close();
                                            fillData();
                                            final String finalDesc = desc;
                                            // The credit broadcast is delayed by 2000 ms and
                                            // limited to this app's package. As an ordered
                                            // broadcast, the receivers run in priority order.
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Intent CreditProgressIntent = new Intent("com.action.cut_credit");
                                                    CreditProgressIntent.putExtra("status", "Success");
                                                    sendOrderedBroadcast(CreditProgressIntent.setPackage(getPackageName()), null);
                                                }
                                            }, 2000);
                                            // chk 1 closes this screen once the user dismisses the
                                            // dialog.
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

                        // No dialog is shown once the activity is destroyed, because showing one
                        // then would fail.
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

                        // param is only filled inside getParams. If the request fails before the
                        // body is built, the logged map is empty.
                        Utils.makeRequestErrorLog(Request.Method.POST, "https://api.service.example/live/api_v3/outbound/fax_cancel", param, errorMessage, PDFPreview.this);
                    }
                }) {

            // Volley calls this when building the body. The whole params map is sent as one field,
            // "data", which is AES-encrypted and then URL-encoded. On an encoding failure an empty
            // string is sent.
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
        // Caching is turned off so a cancel request is never answered from a stored reply.
        jsonObjectRequest.setShouldCache(false);
        // 120000 ms initial timeout, 3 retries, backoff multiplier 1. Each retry adds one multiple
        // of the timeout, so the waits are about 120 s, 240 s, 360 s and 480 s.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(120000,
                3, 1));
        ApplicationController.getInstance().addToRequestQueue(jsonObjectRequest);

        /******* Servic End ************/

    }

    /**
     * chk 1 closes the activity on OK. Cancelling the dialog, for example with back, always closes
     * it, whatever chk is.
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
        // show() can throw if the activity window is gone. That exception is caught so a late
        // reply cannot crash the app.
        try {
            alert.show();
        } catch (Exception aa) {
            aa.printStackTrace();
        }
    }


    public void transportreport() {
        Intent i;
        try {

            Utils.Loge("ActivitysFaxlisting", "TransportReport:");
            Utils.Loge("message id", MessId + " sel " + sel);
            // db must already exist here. A closed database surfaces as IllegalStateException,
            // which is caught below.
            db.open();

            // With flag "yes", the report uses the outbound message id instead of MessageId. flag
            // must be set before this runs, or this throws a null exception.
            String id = flag.equalsIgnoreCase("yes") ?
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
            // The resend-edit marker is written before the wizard opens, so the wizard sees it on
            // start. db is left open.
            db.updateEditResend("1");

            Intent i = new Intent();
            i.setClassName("fax.app", "fax.app.Cover_Wizard");
            startActivity(i);
            finish();

        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

    }

    public void editAsNew() {
        try {
            Constant.chkReload = 0;
            Footer.bottomselected = 2;
            Constant.iseditAsNew = true;
            Constant.EditNew = true;
            // The old record id is kept in Constant.old_edit_fax before copyNewRecord replaces
            // Fax.rec_id with the new draft's id.
            Constant.old_edit_fax = _id = faxes.get(sel).db_id;
            Fax.rec_id = Long.valueOf(faxes.get(sel).db_id);
            // Source is built from the old id, and target from the new id after the copy.
            // Reordering these lines would make source and target the same file.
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
     * res_id is not used; the row comes from db.getDetails(). The column indexes, for example 16
     * for the page count and 31 for the last field, must match that query's column order.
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

                // Reset first, so if addDrafts_editasnew throws, Fax.rec_id does not keep the old
                // id.
                Fax.rec_id = 0L;
                // Reads from the cursor's current position without moving it first. This relies on
                // getDetails returning a cursor already on a row.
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
     * Directories are copied recursively and a missing target directory is created. Plain files
     * are copied in 1024-byte chunks.
     */
    public static void copysignature(File src, File dest) throws IOException {
        if (src.isDirectory()) {
            if (!dest.exists()) {
                dest.mkdir();
            }

            String files[] = src.list();
            int filesIndex = 0;
            // Uses listFiles().length while indexing into the earlier list() result. Both must
            // list the same entries in the same order.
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
            // read returns -1 at end of stream, which ends the loop. A return of 0 also ends it.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }

            // The streams are closed only on success. An IOException during the copy leaves them
            // open and propagates to the caller.
            in.close();
            out.close();
        }

    }

}
