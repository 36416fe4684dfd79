package fax.app.pdfview_new;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import fax.app.ApplicationController;
import fax.app.Classes.Faxx;
import fax.app.Constant;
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
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PDFPreview extends AppCompatActivity implements OnPageScrollListener, OnErrorListener, APITaskListener {



    public static int chkstatus;
    String Type = "";
    String URL;
    String faxnumberIsnew;
    int stat;
    String MessSize;
    String faxnum;

    File f1;

    CreateFunction cfun;

    Context mContext;
    DBAdapter db;
    CheckInternetConnection cic;
    ArrayList<Faxx> faxes = new ArrayList<>();
    int sel = 0;
    Map<String, String> params;
    String _id = "";
    ProgressBar mPaymentProcess;
    boolean IsNewApi=false;
    com.google.api.services.drive.model.File file = null;


    @Override
    public void onDestroy() {
        super.onDestroy();

        int color = ContextCompat.getColor(getApplicationContext(), R.color.delivered);
        PorterDuff.Mode Mymode = PorterDuff.Mode.SRC_ATOP;
        Drawable icn_delete = getResources().getDrawable(R.mipmap.icn_topbar_done);
        icn_delete.setColorFilter(color, Mymode);

        try {
            // db may never have been opened on this screen, so it is closed only when present, and
            // any failure is ignored.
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
        // Clears the global preview flag whenever this screen leaves the foreground, not only when
        // it is destroyed.
        Constant.is_preview = 0;
        Log.e("is_preview", "is_preview: 0");
    }

    /**
     * Returns the current time formatted as "-MM-dd-yyyy", used as the mail attachment name
     * suffix. Returns null on any error. As a side effect it creates the emailstore directory when
     * it is missing.
     */
    public String changedateformat() {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(
                    "yyyyMMdd_HHmmss");
            String date = dateFormat.format(new Date());
            File storedirectory = new File(Constant.emailstore);
            if (!storedirectory.exists())
                storedirectory.mkdir();
            // The time is formatted and then parsed back, which keeps only second precision before
            // the output format is applied.
            Date d = dateFormat.parse(date);
            SimpleDateFormat output = new SimpleDateFormat("-MM-dd-yyyy");
            return output.format(d);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void SendMail(File file, String des) {
        try {
            String newName = changedateformat();
            Utils.Sendmail(PDFPreview.this, file, newName, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The progress bar is hidden before the file is handed to ProcessOpenResult2.
     */
    private void openPdf(File file) {
        if (mPaymentProcess != null)
            mPaymentProcess.setVisibility(View.GONE);
        ProcessOpenResult2(file);
    }


    public void alert(String type, String for_msg) {
        try {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(mContext);
            builder1.setMessage(for_msg)
                    .setPositiveButton(getResources().getString(R.string.yes),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    // chkstatus 5 means an inbound fax is being deleted. Any other
                                    // value deletes a local draft and its cover and template PDFs.
                                    if (chkstatus == 5) {

                                        chkstatus = 0;
                                        String msg_id = faxes.get(sel).ob_msg_id;
                                        faxnumberIsnew = faxes.get(sel).Num;
                                        Utils.Loge("delete", " faxnumberIsnew " + faxnumberIsnew);
                                        if (mContext != null)
                                            db = new DBAdapter(mContext);
                                        // The local row is updated only when there is a message
                                        // id. The folder under PdfStore1 is still removed either
                                        // way.
                                        if (!msg_id.trim().isEmpty() && !msg_id.trim().equalsIgnoreCase("")) {
                                            db.open();
                                            db.updateFaxDetailInbound1(msg_id);
                                            db.close();
                                        }
                                        File pdfDir = new File(Constant.PdfStore1 + msg_id);
                                        deletePdf(pdfDir);

                                        // These two message ids are removed locally only, with no
                                        // server call. They take the same broadcast-and-finish
                                        // path as a server success.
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

                                        // The draft branch uses db as left by earlier code. It is
                                        // not recreated here, so db must already be non-null.
                                        db.open();
                                        db.delDraft(faxes.get(sel).db_id.toString());
                                        db.close();
                                        Fax.rec_id = 0;
                                        File fileforcover = new File(Constant.PdfStore + faxes.get(sel).db_id.toString() + "_" + Constant.pdfname);
                                        File fileproper = new File(Constant.PdfStore + faxes.get(sel).db_id.toString() + "_templatez.pdf");
                                        // Files are deleted only if they exist and are non-empty.
                                        // An empty leftover file stays on disk.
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
     * Sends the delete request for one fax. sFolder selects the id key: 3 sends mid as
     * "outboundId", anything else as "inboundId". docId is always sent as "faxId". The progress
     * bar is shown here and hidden again in both response paths and in the catch below.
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
                            // The reply wraps its payload as {"data": ...}, URL-encoded and
                            // encrypted, and this reverses those steps. If JSON or decoding fails,
                            // response keeps whatever value it had reached and is still parsed
                            // below, which then fails into the JSONException handler.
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
                                // Only status 1 counts as success. The fax is then removed from
                                // the list, listeners are told through the package-scoped
                                // notify_adapter broadcast, and the screen closes.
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

                                        // Only error_code 12002 shows a dialog, using the server's
                                        // title and desc. Other failures only hide the progress
                                        // bar. This reads just the first element of the "data"
                                        // array.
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
                            // Builds "statusCode, message, toString" for the error log. Parts with
                            // no value are left out, but their leading ", " separators remain.
                            String parammsg = "";
                            if(error != null) {
                                if (error.networkResponse != null)
                                    parammsg = "" + error.networkResponse.statusCode;

                                if (error.getMessage() != null)
                                    parammsg = parammsg + ", " + error.getMessage();

                                parammsg = parammsg + ", " + error.toString();
                            }

                            Utils.makeRequestErrorLog(1,url,params,parammsg,PDFPreview.this);
                            // Connectivity is checked again after the failure so the toast can
                            // tell a server that did not answer apart from a device that is
                            // offline.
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
            // Each attempt may take up to 120000 ms. With 3 retries and the default backoff
            // multiplier, the user can wait several minutes before the error listener runs.
            // Caching is off so every delete reaches the server.
            getReq.setRetryPolicy(new DefaultRetryPolicy(120000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            ApplicationController.getInstance().addToRequestQueue(getReq);
        } catch (Exception e) {
            e.printStackTrace();
            if (mPaymentProcess != null)
                mPaymentProcess.setVisibility(View.GONE);
        }
    }


    /**
     * Children are deleted before the directory itself because File.delete fails on a directory
     * that is not empty. A plain file is deleted directly. If the path is missing, nothing
     * happens.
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
     * Writes the given status for MessageId to the local database, using a new adapter each time.
     */
    public void UpdateNewFax(String status, String MessageId) {
        db = new DBAdapter(mContext);

        db.open();

        db.updateFaxDetailInbound(status, MessageId);

        db.close();
    }


    /**
     * stat 99 prints the stored main PDF on the calling thread and needs the SD card. Every other
     * stat looks up or generates the file on a background thread.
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
                    String MessId = faxes.get(sel).ob_msg_id;
                    MessSize = faxes.get(sel).MessageSize;
                    faxnum = faxes.get(sel).Num;
                    faxnumberIsnew = faxes.get(sel).Num;
                    Type = "Preview";

                    Utils.Loge("Activitys", "receivedQuickView");

                    f1 = new File(Constant.PdfStore1 + MessId);
                    if (!f1.exists())
                        f1.mkdirs();
                    // Here nothing is generated. If the main PDF is absent, the user only sees a
                    // toast.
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

        new Thread() {
            public void run() {
                try {

                    String mesId = faxes.get(sel).MessageId;
                    // On the new API the file is named pdfname and is generated on first use. The
                    // older layout uses pdfmain and may also have a transmission PDF.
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
                        // For stat 3 the main PDF is generated when missing. Without a
                        // transmission PDF, the printed file is the one at URL, which
                        // GenerateMainPdf is expected to set.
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
                                // When the main PDF is absent for folders other than 3, the file
                                // at URL is printed as it is, and nothing is generated.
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
            // This runs as soon as the thread starts, so the progress bar is hidden before the
            // file lookup or generation on that thread has finished.
            if (mPaymentProcess != null)
                mPaymentProcess.setVisibility(View.GONE);
        }
    }

    /**
     * Hands an existing PDF file to the system print framework. The job name is the app name plus
     * " Document", and mid is used as the document name shown to the print service.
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

                // A cancelled layout must be reported with onLayoutCancelled and nothing else, so
                // this returns early.
                if (cancellationSignal.isCanceled()) {
                    callback.onLayoutCancelled();
                    return;
                }

                // The page count is not set, so the print service works it out from the PDF.
                // Passing true says the layout changed, which makes the framework ask for a write
                // again.
                PrintDocumentInfo pdi = new PrintDocumentInfo.Builder(mid).setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).build();

                callback.onLayoutFinished(pdi, true);
            }
        };


        // The print service may be unavailable. Any failure while starting the job is ignored and
        // no print dialog appears.
        if(printManager != null){
            try{
                printManager.print(jobName, pda, null);
            }catch (Exception ex){

            }

        }

    }
}
