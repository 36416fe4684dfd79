package fax.app.pdfview_new;
import static fax.app.Utils.Utils.Loge;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.FileContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.ParentReference;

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
import fax.app.inbound.GetList;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageScrollListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.github.barteksc.pdfviewer.util.FitPolicy;

import java.io.File;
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
import org.apache.pdfbox.io.MemoryUsageSetting;
import org.apache.pdfbox.multipdf.PDFMergerUtility;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PDFPreview extends AppCompatActivity implements OnPageScrollListener, OnErrorListener, APITaskListener {
    private static Drive mService;

    private PDFView m_reader = null;
    private boolean isFabShow = false;
    ProgressBar mPaymentProcess;
    Context mContext;
    Map<String, String> params;
    ActionBar actionBar;
    String encoded_data;
    int countFile,
            sel = 0;
    ArrayList<Faxx> faxes = new ArrayList<>();
    String URL, faxnumberIsnew, require_credit;
    GetList getlist;
    private static Uri mFileUri;
    File f1;
    DBAdapter db;
    private String[] mFileArray;

    FloatingActionButton fab;


    public boolean isDuplicate = false;
    com.google.api.services.drive.model.File file = null;
    boolean authorization = false;
    boolean isDelivered = false;
    boolean IsLoggedin = false;
    private List<com.google.api.services.drive.model.File> mResultList_Sub;

    int REQUEST_AUTHORIZATION = 105;

    String MessId;
    String Sharefile = "";

    SharedPreferences sp;


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }

    public void resend() {
    }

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
                // The URL for part i comes from the execute() arguments, but the loop runs over
                // the constructor's list. Both arrays must therefore be the same length and in the
                // same order.
                String url = params[i];

                try {
                    File root = new File(Constant.PdfStore1 + MessId);
                    if (!root.exists()) {
                        root.mkdirs();
                    }

                    // Each part is saved in the message folder under its index followed by the
                    // main PDF name. Part 2, for example, becomes "2" + Constant.pdfmain. The
                    // merge loop below rebuilds these same names.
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
                                    // Volley delivers these callbacks on the main thread, so this
                                    // counter only grows one response at a time. Merging starts
                                    // only when the count equals the number of requested parts. A
                                    // part that arrives with an empty body is never counted.
                                    countFile = countFile + 1;
                                    if (countFile == ssList.length) {

                                        // All parts are downloaded: merge them one by one into the main PDF
                                        File file = new File(Constant.PdfStore1 + MessId + "/" + Constant.pdfmain);
                                        // Each pass merges the current main file with one part and
                                        // writes the result back to the main file. Parts are
                                        // therefore appended in index order: after pass 0 the main
                                        // file holds part 0, and after pass 1 it holds parts 0 and
                                        // 1. A missing or empty input is left out of that pass.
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
                                                // The part file is deleted on every pass, so once
                                                // the loop ends only the merged main file is left of
                                                // the downloaded parts.
                                                file1.delete();
                                                // The whole merge is kept in main memory, so memory
                                                // use grows with the total size of the fax.
                                                PDFmerger.mergeDocuments(MemoryUsageSetting.setupMainMemoryOnly());
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        File file1 = new File(Constant.PdfStore1 + MessId);
                                        File file2 = new File(file1, Constant.pdfmain);
                                        try {
                                            // If merging left no usable main file, one is
                                            // generated from Constant.pdfname and then opened from
                                            // the same path.
                                            if (file2.exists() && file2.length() > 0) {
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
                                    // For a timeout or a lost connection, networkResponse carries
                                    // no status. The exception that follows is caught below, and
                                    // the screen still finishes.
                                    if (error.networkResponse.statusCode == 404) {
                                        // A 404 means the server no longer has this fax. The local
                                        // record is then removed if delivered or updated if
                                        // inbound, and the message folder is deleted.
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
                                    // The selected entry is dropped from the in-memory list
                                    // whatever the status code was.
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
                    // The timeout is 1,200,000 ms, which is 20 minutes per attempt. There are 3
                    // retries with a backoff multiplier of 1, so every retry keeps the same
                    // 20-minute timeout.
                    request.setRetryPolicy(new DefaultRetryPolicy(1200000, 3, (float) 1));
                    ApplicationController.getInstance().addToRequestQueue(request);
                } catch (Exception e) {
                    Toast.makeText(mContext, getResources().getString(R.string.not_responding), Toast.LENGTH_LONG).show();
                }
            }
            return null;
        }
    }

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
                // The request fields come from the fax at index sel, so the list must still hold
                // that index when this task runs.
                params.put("ib_msg_id", faxes.get(sel).ob_msg_id);
                params.put("read_pages", faxes.get(sel).Pages);
                params.put("action", "update_limit");

                // Only the "exceed" action charges require_credit; every other action sends "0".
                if (action.equalsIgnoreCase("exceed")) {
                    params.put("deduct_credit", require_credit);
                } else {
                    params.put("deduct_credit", "0");
                }

                StringRequest sr = new StringRequest(Constant.Post, "https://www.app-backend.example/live/api_v3/inbound/received_fax_download", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The body is JSON whose "data" field is an encrypted, URL-encoded
                            // string. The URL encoding is decoded first, then the text is
                            // decrypted. If either step throws, the raw or partly decoded text
                            // goes on to the JSON parse below.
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
                            // Status 1 is the only success value. Any other status, or a parse
                            // error, returns before the fax is built or shown.
                            if (jsonObject.getInt("status") == 1) {
                                JSONArray jsonarray = jsonObject.getJSONArray("data");
                                JSONObject obj = jsonarray.getJSONObject(0);
                                Constant.showReceiveRatingPopup = obj.optInt("showReceiveRatingPopup");
                                IsLoggedin = sp.getBoolean("faxisloggedin", false);
                                if (IsLoggedin) {
                                    // The returned balance is stored in one of two constants,
                                    // depending on the saved login flag.
                                    Constant.USER_CREDIT = obj.getString("credits");
                                } else
                                    Constant.USER_CREDIT_WITHOUT_LOGIN = obj.getString("credits");

                                // When is_show is false, only the credit balance and the rating
                                // flag are refreshed, and the fax is not opened.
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
                            // encoded_data holds the Base64 fax body. It is written into the
                            // message folder before the main PDF is generated from
                            // Constant.inboundpdf.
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
                        // This runs after the decode step whether or not that step succeeded.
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
                // The timeout is 120,000 ms, which is 2 minutes per attempt. There are 3 retries,
                // and the timeout stays the same because the multiplier is 1.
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
     * Shows the given PDF in the viewer and keeps its absolute path as the file to share. It opens
     * on page 0 with a 5 dp gap between pages and fits each page to both width and height.
     */
    private final void ProcessOpenResult2(File result) {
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
                        // The email prompt is shown once the document has loaded, and only while
                        // the email is not verified.
                        if (!isEmailVerifed) {
                            AlertShowEmailVerify();
                        }
                        Log.e("nbPages", "" + nbPages);
                        // The action button follows isFabShow only when the document has at least
                        // one page.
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

    Boolean isEmailVerifed = true;

    @Override
    public void onError(Throwable t) {

    }

    private void onFail2(String message) {
        Toast.makeText(PDFPreview.this, message,
                Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Copies in 1 KB chunks until read returns -1 at the end of the stream. Neither stream is
     * closed here, so the caller owns both.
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
     * Uploads the merged PDF to a Drive folder and reports the outcome through toasts. If no
     * merged PDF exists, it uploads the file at URL instead.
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
            // The merged main file takes priority, and the path in URL is used only when the main
            // file does not exist.
            if (file.exists()) {
                mFileUri = Uri.fromFile(file);
            } else {
                mFileUri = Uri.fromFile(new File(URL));
            }


            ContentResolver cR = mContext.getContentResolver();

            java.io.File file12 = new java.io.File(mFileUri.getPath());
            FileContent mediaContent = new FileContent(cR.getType(mFileUri), file12);
            try {
                // If creating the folder fails, folder stays null. The listing loop then clears
                // its page token and ends, and the insert step throws into the outer catch.
                folder = _createFolder();
            } catch (IOException e) {
                e.printStackTrace();
            }

            com.google.api.services.drive.model.File body = new com.google.api.services.drive.model.File();
            try {
                mResultList_Sub = new ArrayList<>();
                try {
                    Drive.Files.List dd = mService.files().list();
                    dd.setQ("trashed=false");
                    FileList afg = dd.execute();
                    List<com.google.api.services.drive.model.File> ata = afg.getItems();
                    Drive.Files.List request = null;

                    do {
                        List<com.google.api.services.drive.model.File> mDataList = new ArrayList<>();
                        try {

                            request = mService.files().list();
                            Loge("folder", "folder " + folder);
                            if (folder != null) {
                                // Only the first page of the folder's children is read, after
                                // which the loop breaks. The page token stored here is therefore
                                // never followed.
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

                            // Asks the user to grant Drive access. The result comes back to the
                            // activity with the REQUEST_AUTHORIZATION code.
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
                    // Titles already in the folder are collected so they can be compared with the
                    // name of the file being uploaded.
                    mFileArray = new String[mResultList_Sub.size()];//TO match the file name and the file that is already on the drive.

                    int i = 0;
                    for (com.google.api.services.drive.model.File fa : mResultList_Sub) {
                        mFileArray[i] = fa.getTitle();
                        i++;
                    }
                    authorization = true;
                    for (int k = 0; k < mFileArray.length; k++) {
                        isDuplicate = mFileArray[k].toString().equalsIgnoreCase(file12.getName().toString());
                    }
                    this.filename = file12.getName().toString();
                    if (isDuplicate) {

                        // For a duplicate, the last extension is stripped and "-1.pdf" is
                        // appended, so "fax.pdf" becomes "fax-1.pdf". A name without a dot is kept
                        // whole before the suffix is added.
                        if (filename != null && filename.contains("."))
                            filename = filename.substring(0, filename.lastIndexOf("."));

                        body.setTitle(filename + "-1.pdf");
                        body.setMimeType(cR.getType(mFileUri));

                        body.setParents(Arrays.asList(new ParentReference().setId(folder.getId())));
                        Drive.Files.Insert request_drive = insertRequest = mService.files().insert(body, mediaContent);
                        PDFPreview.this.file = request_drive.execute();

                    } else {
                        // A non-duplicate keeps its full file name behind the fixed title prefix.
                        body.setTitle("ActivityFaxListing" + file12.getName());
                        body.setMimeType(cR.getType(mFileUri));

                        body.setParents(Arrays.asList(new ParentReference().setId(folder.getId())));
                        Drive.Files.Insert request_drive = insertRequest = mService.files().insert(body, mediaContent);
                        PDFPreview.this.file = request_drive.execute();

                    }
                } catch (UserRecoverableAuthIOException e) {
                    e.printStackTrace();
                    authorization = false;
                    // Clearing authorization stops onPostExecute from showing any result toast
                    // while the user is being asked for access.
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
            // Result toasts appear only after the listing step has run. A missing result gives the
            // generic error message, and an uploaded file gives the success message, preceded by
            // the already-exists notice for a duplicate.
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
