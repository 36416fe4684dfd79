package fax.app.pdfview_new;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Color;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import fax.app.Classes.Faxx;
import fax.app.Constant;
import fax.app.ForceLoginActivity;
import fax.app.Item;
import fax.app.R;
import fax.app.Utils.Utils;
import fax.app.common.APITaskListener;
import fax.app.common.RequestListener;
import fax.app.databases.DBAdapter;
import fax.app.function.CreateFunction;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnPageScrollListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONObject;

public class PDFPreview extends AppCompatActivity implements OnPageScrollListener, OnErrorListener, APITaskListener {
    String MessId, MessSize;
    String faxnum,faxnumberIsnew;
    SharedPreferences sp;
    DBAdapter db;
    ArrayList<Faxx> faxes = new ArrayList<>();
    String _id = "";
    String file_name;
    int sel = 0;
    boolean IsLoggedin = false;
    String Type = "";
    int credit_status;
    File f1;
    ProgressBar mPaymentProcess;
    com.google.api.services.drive.model.File file = null;
    String message_id = "000";
    int LOGIN_REQUEST = 101, LOGIN_REQUEST1 = 102;
    CreateFunction cfun;
    RequestListener requestListener;

    /**
     * Opens the preview for the fax at index sel. It first uses a cached or bundled PDF; only when
     * neither exists does it ask the server for a signed download URL, whose reply comes back
     * through the request listener with request code 101.
     */
    private void callintent(boolean isFirstCall) {
        if (mPaymentProcess.getVisibility() == View.GONE) {
            mPaymentProcess.setVisibility(View.VISIBLE);
        }
        try {
            // On the first call the position is taken from message_id. While it stays at the
            // placeholder "000", the existing sel is kept, which starts at 0.
            if (isFirstCall) {
                if (!message_id.equalsIgnoreCase("000")) {
                    sel = getfromList(message_id);
                }
            }
            Utils.Loge("TAG ", "rewceived quick viewFax called");
            // Without external storage nothing can be cached, so the spinner is hidden and no
            // request is sent.
            if (!cfun.CheckSdcard()) {
                cfun.alert(getString(R.string.sdcard_head), getString(R.string.sdcard_error));
                if (mPaymentProcess != null)
                    mPaymentProcess.setVisibility(View.GONE);
                return;
            }
            Utils.Loge("TAG", "sel " + sel);
            // Every later step reads faxes.get(sel). An empty list or an out-of-range sel throws
            // here, and the outer catch then indexes the list again.
            _id = faxes.get(sel).db_id.toString();
            MessId = faxes.get(sel).ob_msg_id;
            Constant.pdf_messid = MessId;
            MessSize = faxes.get(sel).MessageSize;
            faxnum = faxes.get(sel).Num;
            faxnumberIsnew=faxes.get(sel).Num;
            file_name = faxes.get(sel).file_name;
            Type = "Preview";
            Utils.Loge("Activitys", "receivedQuickView");
            // One folder per message id holds both the inbound and the main PDF, so two faxes
            // never share cached files.
            f1 = new File(Constant.PdfStore1 + MessId);
            if (!f1.exists()) {
                f1.mkdirs();
            }
            File hostfile = new File(Constant.PdfStore1 + MessId + "/" + Constant.inboundpdf);
            File mainpdf = new File(Constant.PdfStore1 + MessId + "/" + Constant.pdfmain);
            // Only the two bundled sample names are served from the app assets; every other fax
            // comes from the on-disk cache or the signed-URL request further down.
            if (file_name.equalsIgnoreCase("fax_virtual_first") || file_name.equalsIgnoreCase("fax_virtual_second")) {
                // Bundled sample faxes are copied out of the assets before they are shown
                if (!(mainpdf.exists() && mainpdf.length() > 0)) {
                    AssetManager assetManager = getAssets();
                    // The output stream is opened outside the inner try, so a failure to create
                    // the file is not caught there but by the outer handler, which then falls back
                    // to the signed-URL request.
                    OutputStream myOutput = new FileOutputStream(new File(Constant.PdfStore1 + MessId + "/", Constant.pdfmain));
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
                // The same asset is also written as the inbound PDF, so both cache files exist for
                // a sample fax even though only the main PDF is opened below.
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
                UpdateNewFax(faxnumberIsnew, faxes.get(sel).ob_msg_id);
                Utils.Loge("Activitys", "received quick view: else");
                openPdf(mainpdf);
                return;

            } else if (mainpdf.exists() || mainpdf.length() > 0) {
                UpdateNewFax(faxnumberIsnew, faxes.get(sel).ob_msg_id);
                Utils.Loge("Activitys", "received quick view: mainpdf not exists");
                openPdf(mainpdf);
                return;
            } else {
                // A non-empty inbound file means a download already finished; the list adapter is
                // told so through a package-scoped broadcast before the file is shown.
                if (hostfile.exists()) {
                    if (hostfile.length() > 0) {
                        Intent mintent = new Intent();
                        mintent.setAction(Constant.notify_adapter);
                        mintent.putExtra("status", "Success");
                        sendBroadcast(mintent.setPackage(getPackageName()), null);
                        // This inner test can only pass for an empty existing main PDF, since an
                        // existing one is handled by the branch above, so in practice the inbound
                        // file is what gets opened here.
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
                    // Fax details are stored under the number with a leading "+". The prefix is
                    // added when missing so both forms find the same row.
                    if (!faxes.get(sel).Num.startsWith("+"))
                        cur = db.getFaxDetails("+" + faxes.get(sel).Num);
                    else
                        cur = db.getFaxDetails(faxes.get(sel).Num);
                    if (cur != null) {
                        // The first column of the details row decides the path. "1" or an empty or
                        // missing value goes straight to the signed-URL request; any other value
                        // depends on chkNews and on whether a file name is known.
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
                                    // The JSON parameters are AES-encrypted and then URL-encoded
                                    // into the single "data" field. An encoding failure is only
                                    // logged, so no request is sent and the spinner keeps running.
                                    data = URLEncoder.encode(Utils.aes256Encryption(jsonObject.toString()), "utf-8");
                                    Map<String, String> mapValues = new HashMap<>();
                                    mapValues.put("data", data);
                                    Utils.Log("dashboard/getS3SignedUrl", "Params", String.valueOf(mapValues));
                                    requestListener.makeRequest_with_header(Constant.Post, "https://www.docs-service.example/live/api_v3/dashboard/getS3SignedUrl", mapValues, 101);
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                if (faxes.get(sel).chkNews.equalsIgnoreCase("1")) {
                                    // A fax with no stored file name is fetched as image chunks
                                    // instead of by name. The argument is 1 for faxes flagged new
                                    // and 0 otherwise.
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
                                    // A known fax that is not flagged new goes through the credit
                                    // limit check before any download.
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
                    // The database is closed only on the normal path; an exception above skips
                    // this close and goes to the fallback request.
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
     * Returns the index of the first fax whose message id matches, ignoring case, or 0 when none
     * matches. A missing id therefore quietly selects the first fax.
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
     * Shows the credit prompt. With credit_status 1 the user can spend limitexceed credits, and
     * can log in when not logged in; otherwise the only choices are the plan view or cancel, which
     * closes the screen.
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
            // The singular label is used only for exactly one credit; any other count gets the
            // plural resource string.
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

                    // Only the first and only row gets the balance hint. The balance shown depends
                    // on whether the user is logged in.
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

            // The list click handler is empty; row 0 is checked by default, so confirming happens
            // only through the positive button.
            myAlertDiag.setSingleChoiceItems(adapter, 0, new
                    DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
        }

        if (credit_status == 1) {
            // The listener here is a placeholder. The real action is attached after show() so the
            // dialog does not close on its own before the handler runs.
            myAlertDiag.setPositiveButton(getResources().getString(R.string.continue1), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });

            // The login state is read again right before the login button is chosen, so the button
            // reflects the current preference rather than an older value.
            IsLoggedin = sp.getBoolean("faxisloggedin", false);
            if (!IsLoggedin) {
                myAlertDiag.setNegativeButton(getResources().getString(R.string.login), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The two request codes tell the result handler whether the login started
                        // from the limit check or from another action.
                        if (action.equalsIgnoreCase("check_limit")) {
                            startActivityForResult(new Intent(PDFPreview.this, ForceLoginActivity.class).putExtra("fromcredit", "yes"), LOGIN_REQUEST);
                        } else {
                            startActivityForResult(new Intent(PDFPreview.this, ForceLoginActivity.class).putExtra("fromcredit", "yes"), LOGIN_REQUEST1);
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

        final AlertDialog alert = myAlertDiag.create();
        // The prompt cannot be dismissed by touching outside it; Back closes the whole activity
        // instead, so the user never stays on a preview with no choice made.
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
        // getButton returns the dialog buttons only after show(), which is why these calls come
        // after it.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(false);
        alert.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alert.dismiss();
                if (credit_status == 1) {
                    // The fax is marked as read before the credit-spending request is sent,
                    // regardless of whether that request later succeeds.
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
                            // Request code 103 separates this paid download from the plain preview
                            // request 101 when the reply arrives.
                            requestListener.makeRequest_with_header(Constant.Post, "https://www.docs-service.example/live/api_v3/dashboard/getS3SignedUrl", mapValues, 103);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else {
                        new Update_limit("exceed", true).execute();
                    }
                } else {
                    // Without credit, choosing to view plans sets a global flag and closes this
                    // screen, so the next screen can act on the flag.
                    Constant.isGetfaxnumber = true;
                    finish();
                }
            }
        });
    }

}
