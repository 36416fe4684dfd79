package fax.app.pdfview_new;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.FileList;

import fax.app.ApplicationController;
import fax.app.Base64;
import fax.app.Base64DecoderException;
import fax.app.Classes.Faxx;
import fax.app.Constant;
import fax.app.R;
import fax.app.Utils.Utils;
import fax.app.common.APITaskListener;
import fax.app.common.InputStreamVolleyRequest;
import fax.app.databases.DBAdapter;
import fax.app.function.CheckInternetConnection;
import fax.app.function.CreateFunction;
import fax.app.http.HttpFileHandler;
import fax.app.inbound.GetList;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnPageScrollListener;
import fax.app.template.UiTemplate;
import fax.app.template.WebService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Preview screen for one fax in the faxes list, addressed by sel. It downloads the fax, copies it
 * into the main PDF file, opens it, emails it, and serves it to a desktop over a local web
 * service.
 */
public class PDFPreview extends AppCompatActivity implements OnPageScrollListener,
        OnErrorListener, APITaskListener {

    CheckInternetConnection cic;
    CreateFunction cfun;
    /**
     * Static and shared across instances. uploadDialog sets it to true when the web service
     * starts, and the dialog's stop button sets it to false.
     */
    public static boolean isRunning = true;

    public static int chkstatus;
    Context mContext;

    int sel = 0;
    String _id = "";

    String MessId, MessSize, URL;
    com.google.api.services.drive.model.File file = null;

    int stat;
    GetList getlist;
    Map<String, String> params;

    String btn_title;
    String title, desc, require_credit, extra_pages, encoded_data, dialog_title;
    int credit_status;
    String Type = "";
    DBAdapter db;
    ProgressBar mPaymentProcess;
    File f1;

    String faxnumberIsnew, tempUrl = "";
    ArrayList<Faxx> faxes = new ArrayList<Faxx>();

    private static Drive mService;


    /**
     * Requests the fax at faxes[sel] from the inbound download endpoint. The request and the reply
     * are both AES-256 encrypted JSON, URL-encoded in a "data" field. With is_show 0 the file is
     * saved and only the usage limit is updated; with any other value the file is saved, the fax
     * is marked read and it is opened. faxes must hold an element at sel, or the call throws
     * before any request is queued.
     */
    public void getImageChunk(final int is_show) throws IndexOutOfBoundsException {
        if (mPaymentProcess != null)
            mPaymentProcess.setVisibility(View.VISIBLE);

        // Holds the outgoing form fields. It is filled in getParams and also handed to the error
        // log, so the log sees the encrypted payload once the request has been built.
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
                        // The reply body is JSON whose "data" string is URL-decoded and then
                        // decrypted. If parsing fails here, response keeps the raw body and the
                        // emptiness check below runs on that.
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
                            // The message id is read again inside the callback, so if sel changed
                            // while the request was in flight, the file is stored under the fax
                            // selected now, not the one requested.
                            ob_msg_id = faxes.get(sel).ob_msg_id;
                            JSONObject jobj = new JSONObject(response);
                            if (jobj.getInt("status") == 1) {
                                final JSONArray jsonArray1 = jobj.getJSONArray("data");

                                // Every element of "data" is decoded and written over the same
                                // folder. Each pass regenerates the main PDF and, when is_show is
                                // not 0, opens it again, so a reply with n entries opens the
                                // viewer n times.
                                for (int i = 0; i < jsonArray1.length(); i++) {
                                    JSONObject obj = jsonArray1.getJSONObject(i);
                                    String faxImage = obj.getString("encoded_data");

                                    try {
                                        // The base64 payload is the fax file itself.
                                        // getlist.createFile writes it under
                                        // PdfStore1/<ob_msg_id>, the folder that GenerateMainPdf
                                        // reads from next.
                                        byte[] decodedBytes = Base64.decode(faxImage.getBytes());
                                        byte[] decodedBytes_new = decodedBytes;
                                        getlist.createFile(decodedBytes_new, ob_msg_id);

                                        f1 = new File(Constant.PdfStore1 + ob_msg_id);
                                        File actualFile = new File(f1, Constant.pdfmain);

                                        try {

                                            File imagePdf = new File(Constant.PdfStore1 + ob_msg_id + "/" + Constant.pdftransmission);
                                            // Must run before openPdf, because actualFile
                                            // (pdfmain) is created or replaced by this call.
                                            GenerateMainPdf(ob_msg_id, Constant.inboundpdf);
                                            // is_show 0: only update the usage limit, otherwise open the file
                                            if (is_show == 0) {
                                                new Update_limit("Allow", true).execute();
                                            } else {

                                                UpdateNewFax(faxnumberIsnew, faxes.get(sel).ob_msg_id);
                                                openPdf(actualFile);
                                            }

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
                                // Any non-1 status is handled as a credit or limit refusal. Data
                                // element 0 must still carry required_credits, extra_pages,
                                // credit_status and encoded_data; if a key is missing, the broad
                                // catch below ends the handler silently and the progress bar stays
                                // visible.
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

                                        // With is_show 1 the returned encoded_data is still shown
                                        // even though the status was not 1. Otherwise the user
                                        // gets the credit dialog for action "download_file".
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
                                            // Runs even when decoding failed. The file is opened
                                            // only if actualFile was assigned, that is, only after
                                            // a successful decode.
                                            UpdateNewFax(faxnumberIsnew, faxes.get(sel).ob_msg_id);
                                            if (actualFile != null)
                                                openPdf(actualFile);
                                        } else {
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
                    // Built as "<status code>, <message>, <error.toString()>"; any part that is
                    // absent is skipped. Example: "500, null body,
                    // com.android.volley.ServerError".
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
                    // Encryption happens when Volley builds the body, so the params in place at
                    // send time are the ones used. On a retry the payload is encrypted again and
                    // written into the same map.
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
            // 120000 ms initial timeout, 3 retries, backoff multiplier 1.0, so each of up to 4
            // attempts waits 120 s.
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
     * Downloads the fax from tempUrl straight to PdfStore1/<ob_msg_id>/inboundpdf, then builds the
     * main PDF and opens it. The usage limit is charged with action_new only when is_purchasedVal
     * is false. mPaymentProcess must not be null here, because it is read without a check.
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
                                    outputStream = new FileOutputStream(file_to_store);
                                    outputStream.write(response);
                                    outputStream.close();
                                }

                                // A null or empty body leaves the file empty or absent, so nothing
                                // is opened and the progress bar stays visible.
                                if (file_to_store.length() > 0) {
                                    UpdateNewFax(faxnumberIsnew, faxes.get(sel).ob_msg_id);
                                    // From here on the paths use MessId, while the file was
                                    // written under faxes[sel].ob_msg_id. Both must name the same
                                    // fax for GenerateMainPdf to find inboundpdf.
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
            // 1200000 ms (20 minutes) per attempt, with 3 retries at multiplier 1.0.
            request.setRetryPolicy(new DefaultRetryPolicy(1200000,
                    3,
                    1.0f));
            ApplicationController.getInstance().addToRequestQueue(request);
        } catch (Exception e) {
            Toast.makeText(mContext, getResources().getString(R.string.not_responding), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Returns the Drive folder titled "fax", creating it only when _isFolderExists finds none. Two
     * calls racing can both create one. Needs mService set and must run off the main thread,
     * because execute() blocks on the network.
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
     * Returns the first non-trashed Drive folder titled "fax". When several exist, the one
     * returned is whichever the list reports first.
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

    public void showToast_drive(final String toast, final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, toast, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Looks up the row for name and stores column 1 in the global Constant.countryId. With several
     * rows the last one wins; with none the old value stays.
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
     * Emails the main PDF of the current fax. It falls back to the path in URL when pdfmain is not
     * on disk yet. For stat 3 it mails whatever file it has, under the server MessageId.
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
                    // mainPdf was chosen before generation. If it had fallen back to URL, it still
                    // points at URL after pdfmain is created.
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
     * Serves the current fax to a desktop browser through the local web service. Only chkstatus 2,
     * 3 and 5 are allowed. Constant.mesgIDDownload tells the service which message to hand out.
     */
    private void downloaddesk() {
        try {
            if (chkstatus != 5 && chkstatus != 2 && chkstatus != 3) {
                Toast.makeText(this, getResources().getString(R.string.something), Toast.LENGTH_SHORT).show();
            } else {
                Utils.Loge("true", "trueeeee");
                if (cfun.CheckSdcard()) {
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
                        Constant.UploadORDownload = false;
                        uploadDialog();
                    } else if (!mainPdf.exists()) {
                        // This branch only generates pdfmain and shows no dialog, so the user has
                        // to trigger the desktop download again.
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
        // Resets the shared upload name and UiTemplate singleton so an earlier session's state
        // does not carry over.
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
                            // The port must match the one WebService listens on.
                            message = message + "\n\nhttp://" + address.getHostAddress().toString() + ":8888";
                            hasAddress = true;
                        }
                    }
                }
            } catch (SocketException e) {
                Utils.Loge("LOG_TAG", e.toString());
            }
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
                // Set before stopService so that work checking isRunning can see the stop.
                PDFPreview.isRunning = false;
                if (mContext != null) {
                    Intent intent = new Intent(mContext, WebService.class);
                    mContext.stopService(intent);
                }
            }
        });
        builder.create().show();
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.Loge("on Cycle", "onresume");
        // A global flag that other screens read to know the preview is in front.
        Constant.is_preview = 1;
        Log.e("is_preview", "is_preview: 1");
    }

    @Override
    public void onStart() {
        super.onStart();
    }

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
     * Builds PdfStore1/<id>/pdfmain from the file named convertedpdf. When a non-empty
     * pdftransmission file exists, the converted file is copied and kept; otherwise it is renamed,
     * which moves it. After a rename, later calls that expect convertedpdf will find it gone.
     * Files at or under 1 byte are left as they are.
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
                // The output is opened before the input. If convertedpdf is missing, pdfmain has
                // already been truncated to empty when the FileNotFoundException reaches the outer
                // catch.
                out = new FileOutputStream(mainPdf_new);
                ins = new FileInputStream(file_new);

                try {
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

                if (tempPdf_new.exists() && tempPdf_new.length() > 1)
                    tempPdf_new.renameTo(mainPdf_new);

                Utils.Loge("Activitys", "Generate main pdf:after prv length : " + tempPdf_new.length() + ", main length: " + mainPdf_new.length());

                Utils.Loge("TAG", "FILE " + tempPdf_new + " " + mainPdf_new.isFile());
            }
        } catch (Exception e) {

            e.printStackTrace();


        }
    }
}
