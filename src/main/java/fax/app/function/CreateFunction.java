/*
 * Groups helpers that screens call through one object: copying, decoding and scaling images,
 * simple dialogs, opening fax PDFs, writing support mails and storing login state in preferences.
 * To open a PDF, QuickView or receivedQuickView sets Constant's fax fields and picks a file under
 * Constant.PdfStore1 by status. openPdf or openPdf1 then dismisses the shared progress dialog and
 * calls OPENPDF to start PDFPreview, or restarts Fax when the app is in the background. SendMail
 * and SendMailType read device details through chkinfo, resolve the country through the
 * countryCode table and collect number states from Constant.incomingFaxeslist before offering an
 * email chooser. Much of the state is static Constant fields that these methods both read and
 * overwrite.
 */
package fax.app.function;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.gson.Gson;

import fax.app.Constant;
import fax.app.Fax;
import fax.app.Home;
import fax.app.R;
import fax.app.Utils.Utils;
import fax.app.databases.DBAdapter;
import fax.app.inbound.GetList;
import fax.app.inbound.Getfaxmessage;
import fax.app.inbound.InboundXmlHelper;
import fax.app.inbound.IncomingFax;
import fax.app.pdfview_new.PDFPreview;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Instance methods share context. Those that read sp, or call chkinfo, need the Context
 * constructor. The static helpers need no instance.
 */
public class CreateFunction {
    /**
     * Name of the last crop image written by onActivityResult. It is static, so every instance
     * shares it and it holds only the most recent name.
     */
    public static String filename;
    /**
     * Request code that onActivityResult treats as the result of an image crop.
     */
    static final int CROP_IMAGE = 1;
    static boolean Isfaxdetails = true;
    public static boolean IsLoggedin;
    public static boolean retn;
    static int count;

    Map<String, String> params;

    public static InboundXmlHelper inboundXmlHelper;
    Long version_code;
    String versionName;
    String version_os;
    String Model_name;
    String device_name;
    String device_id;
    String name;
    /**
     * Default shared preferences. Only the Context constructor sets this, so chkinfo, SendMail and
     * SendMailType need an instance built that way.
     */
    SharedPreferences sp;
    /**
     * Context used for dialogs, assets, resources and starting activities; showFragment casts it
     * to FragmentActivity.
     */
    public Context context;
    DBAdapter db;
    /**
     * Progress dialog shown by receivedQuickView and closed by openPdf, openPdf1 or its own
     * fallback branches. QuickView uses a separate local dialog, so the dismiss calls on this
     * field do not close that one.
     */
    ProgressDialog dialog;
    public String getsendernumber = "";
    int intTransID = 0;
    String sent_id = "";
    GetList getList;

    /**
     * Loads the default preferences that chkinfo and the mail methods read. SendMail and
     * SendMailType replace db with a fresh adapter before they use it.
     */
    public CreateFunction(Context context) {
        this.context = context;
        this.db = new DBAdapter(this.context);
        this.sp = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** The activity a CreateFunction built without a context works for; see intialize. */
    static Activity activity;

    /**
     * Stores the activity that the no-argument constructor adopts. Call it before new
     * CreateFunction(): instances built earlier keep the context they already copied.
     */
    public static void intialize(Activity mActivity) {
        activity = mActivity;
    }

    /**
     * Copies the activity stored by intialize, or null if intialize was never called. db and sp
     * stay null, so methods that read them need the other constructor.
     */
    public CreateFunction() {
        this.context = activity;
    }

    /** Shows fragment in the main container of the activity this was created with. */
    public void showFragment(Fragment fragment) {
        ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_container, fragment).addToBackStack(null).commitAllowingStateLoss();
    }

    // function used to get the values defined in xml file
    public static String setText(Context target, int ResID) {
        // Looks up a string resource through the given context; an unknown id throws
        // Resources.NotFoundException.
        return target.getResources().getString(ResID);
    }

    /**
     * Multiplies the value by the display density and adds 0.5 before truncating, which rounds
     * positive results to the nearest whole number. For example, 7 at density 1.5 gives 10.5 + 0.5
     * = 11.
     */
    public static int getDipsFromPixel(Activity context, float pixels) {
        // Get the screen's density scale
        final float scale = context.getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        return (int) (pixels * scale + 0.5f);
    }

    /**
     * Only result code -1, which is Activity.RESULT_OK, goes further. Cancelled results return
     * before data is read, because data may then be null.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != -1) {
            return;
        }

        // The crop screen returns the bitmap as the parcelable extra named data, so the result
        // must carry extras.
        if (requestCode == CROP_IMAGE) {
            Bundle bundle = data.getExtras();
            Bitmap bmp = (Bitmap) bundle.getParcelable("data");
            Date date = new Date();
            // The millisecond timestamp gives each crop a distinct name. The name stays in the
            // static filename after this method returns.
            filename = "CropGallary" + date.getTime() + ".jpg";
            writeImage(Constant.path, filename, bmp);
        }

    }

    /**
     * mkdir creates only the last folder level. The file path joins folder and fileName without a
     * separator, so folder must end with one. Returns false when the file cannot be opened or
     * written, true otherwise.
     */
    public boolean writeImage(String folder, String fileName, Bitmap image) {
        try {
            File filepath = new File(folder);
            // Create the new folder in the above path
            filepath.mkdir();
            // Create the name of the new file
            File file = new File(folder + fileName);
            // Compress the file and store it
            FileOutputStream fos = new FileOutputStream(file);
            // PNG is lossless, so the quality value 90 does not change the output.
            image.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.flush();
            return true;

        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Decodes the image at path s at full size. After an OutOfMemoryError it retries at 1/2 and
     * then 1/8 of each side; inSampleSize divides each dimension, so 4000x3000 becomes 2000x1500
     * and then 500x375. Returns null when the file is missing or no attempt completes, and prints
     * errors instead of throwing them.
     */
    public Bitmap DisplayImage(String s) {
        BufferedInputStream bis = null;
        FileInputStream fis = null;
        Bitmap b = null;

        try {
            try {
                fis = new FileInputStream(s);
                bis = new BufferedInputStream(fis);
                b = BitmapFactory.decodeStream(bis);
                int h = b.getHeight();
                int w = b.getWidth();
                fis.close();
                bis.close();
            } catch (OutOfMemoryError ex) {
                // retry with a smaller sample size
                try {
                    // A new stream is opened for the second attempt because the failed decode
                    // already consumed the first one.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 2;
                    fis = new FileInputStream(s);
                    bis = new BufferedInputStream(fis);
                    b = BitmapFactory.decodeStream(bis, null, options);
                    fis.close();
                    bis.close();
                } catch (OutOfMemoryError e) {
                    try {
                        // Last attempt, at one eighth of each side. If this fails too, b is still
                        // null from the failed attempts, and null is returned.
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = 8;
                        fis = new FileInputStream(s);
                        bis = new BufferedInputStream(fis);
                        b = BitmapFactory.decodeStream(bis, null, options);
                        fis.close();
                        bis.close();
                    } catch (Exception ex1) {
                        ex1.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        } catch (IOException ie) {
            ie.printStackTrace();
        }

        return b;

    }

    /**
     * Works like DisplayImage but always subsamples: first at 1/2 of each side, then at 1/4 after
     * an OutOfMemoryError. Returns null if neither decode completes or the file cannot be read.
     */
    public Bitmap DisplayImage1(String s) {
        Bitmap b = null;
        BufferedInputStream bis = null;
        FileInputStream fis = null;

        Utils.Loge("DisplayImage1:", "file " + s);

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 2;
            fis = new FileInputStream(s);
            bis = new BufferedInputStream(fis);
            b = BitmapFactory.decodeStream(bis, null, options);
            fis.close();
            bis.close();
        } catch (OutOfMemoryError ex) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 4;
                fis = new FileInputStream(s);
                bis = new BufferedInputStream(fis);
                b = BitmapFactory.decodeStream(bis, null, options);
                fis.close();
                bis.close();
            } catch (Exception ex1) {
                ex.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();

        }

        return b;

    }

    /**
     * Copies the file at path s into Constant.LocalFiles under the name f, 1 KB at a time,
     * replacing any file already there. Failures are only printed, so the caller gets no sign of
     * them.
     */
    public void WriteImageInData(String s, String f) {
        FileOutputStream fileOutput;
        BufferedInputStream buffInput = null;
        FileInputStream fileInput = null;

        File file = new File(Constant.LocalFiles, f);
        try {
            fileInput = new FileInputStream(s);
            buffInput = new BufferedInputStream(fileInput);
            fileOutput = new FileOutputStream(file);
            byte b[] = new byte[1024];
            int len;
            // read returns -1 at end of stream, which ends the loop. With a 1024-byte buffer it
            // does not return 0 before that.
            while ((len = buffInput.read(b)) > 0) {
                fileOutput.write(b, 0, len);
            }
            fileOutput.close();
            fileInput.close();
            buffInput.close();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Copies s to directoryname/f the same way WriteImageInData does. When s does not exist,
     * nothing is written and false is returned.
     */
    public boolean WriteImageInData1(String s, String f, String directoryname) {
        boolean is_copied = false;
        FileOutputStream fileOutput;
        BufferedInputStream buffInput = null;
        FileInputStream fileInput = null;
        File file_s = new File(s);
        if (file_s.exists()) {
            File file = new File(directoryname, f);
            // is_copied becomes true as soon as s is found, before any byte is copied. The result
            // therefore reports the existence check, not whether the copy finished.
            is_copied = true;
            try {
                fileInput = new FileInputStream(s);
                buffInput = new BufferedInputStream(fileInput);
                fileOutput = new FileOutputStream(file);
                byte b[] = new byte[1024];
                int len;
                while ((len = buffInput.read(b)) > 0) {
                    fileOutput.write(b, 0, len);
                }
                fileOutput.close();
                fileInput.close();
                buffInput.close();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return is_copied;

    }

    /**
     * Writes the bundled asset logo.png into Directory under the name fName, whatever fName is. An
     * IOException is printed and can leave a partly written file behind.
     */
    public void FromAssestsToData(String fName, String Directory) {
        AssetManager assetManager = context.getAssets();
        InputStream inputStream = null;
        FileOutputStream outputStream = null;

        File file = new File(Directory, fName);
        byte[] buffer = new byte[1024];

        try {
            // The asset name is fixed here; fName sets only the name of the output file.
            inputStream = assetManager.open("logo.png");
            outputStream = new FileOutputStream(file);

            int length = 0;
            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }

            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    /**
     * Shows a dialog with one OK button, titled and worded by the arguments. context must be an
     * activity that still has a window.
     */
    public void alert(String alertTitle, String alertMsg) {
        Utils.Loge("Create Function", "alert called");
        AlertDialog.Builder alert = new AlertDialog.Builder(context);

        if (!alertTitle.equalsIgnoreCase("Alert") || !alertTitle.equalsIgnoreCase("Message")) {
            alert.setTitle(alertTitle);
        }


        // The OK button only dismisses the dialog; nothing is reported back to the caller.
        alert.setMessage(alertMsg).setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dlg = alert.create();
        // show throws BadTokenException when the activity's window is gone, for example after the
        // activity has finished. The exception is caught, so the caller carries on and no dialog
        // appears.
        try {
            dlg.show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * Shows a spinner, then a worker thread decides which stored PDF of fax MessId to open, based
     * on the API flag and stat, and dismisses the spinner at the end. Constant.faxstatus,
     * pdf_messid and ishow are set first, so the screen that opens can read them. Exceptions
     * inside the thread are logged and not rethrown.
     */
    public void QuickView(final String MessId, final String db_id, final int stat, final boolean isNewApi, final Activity mActivity) {

        // Sets Constant.ROOT to this activity's private files directory and calls Constant.update
        // before the thread builds any path from Constant.PdfStore1.
        Constant.ROOT = mActivity.getFilesDir().getAbsolutePath();
        Constant.update();
        // A local dialog, not the dialog field, so only the last step of this thread closes it.
        // Touching outside the dialog also closes it.
        final ProgressDialog dialog = new ProgressDialog(context, R.style.MyTheme);
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        // File checks and activity starts run on this thread. Only AlertShow, which builds a
        // dialog, is posted back to the UI thread.
        Thread t = new Thread() {
            public void run() {
                try {
                    Constant.faxstatus = String.valueOf(stat);
                    Constant.pdf_messid = MessId;
                    Constant.ishow = true;
                    // For the new API, the stored pdfname file is opened if it exists. Otherwise
                    // the draft is rendered through Preview_template using db_id.
                    if (isNewApi) {
                        File fMain = new File(Constant.PdfStore1 + MessId + "/" + Constant.pdfname);
                        Utils.Loge("Activity", "if fMain" + fMain.exists());
                        if (!fMain.exists()) {
                            Intent i = new Intent();
                            i.setClassName("fax.app", "fax.app.Preview_template").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            i.putExtra("draft_id", db_id);
                            i.putExtra("for_draft_view", true);
                            context.startActivity(i);
                        } else {
                            openPdf(fMain, mActivity, 3, "000");
                        }
                    } else {
                        Utils.Loge("Activity", "MessId" + MessId);
                        // The transmission file is only logged; the opening decisions below use
                        // pdfmain or pdfname.
                        File f11 = new File(Constant.PdfStore1 + MessId + "/" + Constant.pdftransmission);
                        Utils.Loge("Activity", stat + "fMain" + f11);
                        File fMain = new File(Constant.PdfStore1 + MessId + "/" + Constant.pdfmain);

                        // Status 3 opens pdfmain whether or not the transmission file exists. If
                        // pdfmain is missing, openPdf passes code 3, and OPENPDF then asks
                        // PDFPreview to download the file for Constant.pdf_messid.
                        if (stat == 3) {
                            if (!f11.exists()) {
                                openPdf(fMain, mActivity, 3, "000");
                            } else {
                                if (f11.exists()) {
                                    openPdf(fMain, mActivity, 3, "000");
                                }
                            }
                        } else if (stat == 1) {
                            Utils.Loge("Activity", "stat == 1");
                            File fName = new File(Constant.PdfStore1 + MessId + "/" + Constant.pdfname);
                            // Status 1 opens pdfmain only when it exists and is not empty. A
                            // non-empty pdfname is only logged. If neither file qualifies, nothing
                            // opens and the spinner is simply dismissed.
                            if (fMain.exists() && fMain.length() > 0) {
                                Utils.Loge("Activity", "MainPdf called");
                                openPdf(fMain, mActivity, 1, "000");
                            } else if (fName.exists() && fName.length() > 0) {
                                Utils.Loge("Activity", "faxPdf called");
                            }
                        } else if (stat == 2) {
                            // Status 2 reads pdfname. When that file is missing, the user gets the
                            // record_notupdate alert instead.
                            File f = new File(Constant.PdfStore1 + MessId + "/" + Constant.pdfname);
                            Utils.Loge("Activity", "f" + f);
                            if (!f.exists()) {
                                // AlertShow builds and shows a dialog, so it runs on the UI thread.
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        AlertShow();
                                    }
                                });
                            } else {
                                openPdf(f, mActivity, 2, "000");
                            }
                        } else {
                            // Any status other than 1, 2 or 3 opens pdfmain with code 3, which
                            // behaves like status 3 when the file is missing.
                            File f = new File(Constant.PdfStore1 + MessId + "/" + Constant.pdfmain);
                            Utils.Loge("Activity", "f" + f);
                            openPdf(f, mActivity, 3, "000");
                            Utils.Loge("PDF View", "OF Main PDF");
                        }
                    }
                } catch (Exception e) {
                    Utils.Loge("Activitys", "QuickView: exception: " + e.getMessage());
                }
                // Runs after both success and a caught exception, so the spinner is dismissed on
                // every path through the thread.
                try {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        t.start();
    }


    /**
     * Opens a received fax. It shows the shared progress dialog, copies the fax details into
     * Constant for PDFPreview and, when external storage is mounted, opens pdfmain under
     * Constant.PdfStore1/pdf_messid. With is_ok_clicked, the PDF opens over mActivity without the
     * background check; otherwise a backgrounded app is sent to Fax instead. A null or empty
     * pdf_messid shows the received_fax toast and finishes mActivity.
     */
    public void receivedQuickView(String pdf_messid, String from_number, String fax_status, boolean isNewApi, String mess, String num,
                                  Activity mActivity, String msg_id, String sender, boolean is_ok_clicked) {
        try {
            // Kept in the field so that openPdf and openPdf1 can dismiss it later. A
            // BadTokenException from show is swallowed, and the flow continues without a visible
            // spinner.
            dialog = new ProgressDialog(mActivity);
            try {
                dialog.show();
            } catch (WindowManager.BadTokenException e) {
            }
            // Back cannot cancel the dialog; only the dismiss calls in this class close it.
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // ProgressDialog builds its own content the first time it is shown, so the transparent
            // background and the custom layout are applied after show to replace that content.
            dialog.setContentView(R.layout.progressdialog);
            Constant.ROOT = mActivity.getFilesDir().getAbsolutePath();
            Constant.update();

            Constant.faxstatus = fax_status;
            Constant.pdf_messid = pdf_messid;
            Constant.isNewApi = isNewApi;
            Constant.MessSize = mess;
            Constant.num = num;
            Constant.ishow = true;
            Utils.Loge("TAG ", "rewceived quick viewFax called");
            // Without external storage mounted read-write, the method only dismisses the dialog
            // and opens nothing.
            boolean SdCard = CheckSdcard();
            if (SdCard) {
                Utils.Loge("Activitys", "receivedQuickView");
                if (is_ok_clicked) {
                    if (pdf_messid != null && !pdf_messid.isEmpty()) {
                        File fIn = null;
                        File fMain;
                        File f = new File(Constant.PdfStore1 + pdf_messid);
                        // mkdirs creates the per-fax folder and any missing parent folders before
                        // the paths inside it are used.
                        if (!f.exists()) {
                            f.mkdirs();
                        }
                        fIn = new File(Constant.PdfStore1 + pdf_messid + "/" + Constant.inboundpdf);
                        fMain = new File(Constant.PdfStore1 + pdf_messid + "/" + Constant.pdfmain);

                        // Code 99 marks a received fax in OPENPDF. openPdf1 passes is_fade true,
                        // so mActivity is not finished.
                        openPdf1(fMain, mActivity, 99, pdf_messid);
                    } else {
                        try {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        } catch (Exception e3) {
                        }
                        // Reached when is_ok_clicked is set but there is no message id: the dialog
                        // is closed, the toast shown and mActivity finished.
                        Toast.makeText(mActivity, mActivity.getResources().getString(R.string.received_fax), Toast.LENGTH_SHORT).show();
                        mActivity.finish();
                    }
                } else {
                    // When no foreground process lists this package, Fax is started with
                    // Constant.OpenView set, and mActivity is finished instead of showing the PDF.
                    if (isAppIsInBackground(mActivity)) {
                        try {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        } catch (Exception e2) {
                        }
                        Constant.OpenView = true;
                        Intent i = new Intent(mActivity, Fax.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        mActivity.startActivity(i);
                        mActivity.finish();
                    } else {
                        if (pdf_messid != null && !pdf_messid.isEmpty()) {
                            File fIn = null;
                            File fMain;
                            File f = new File(Constant.PdfStore1 + pdf_messid);
                            if (!f.exists()) {
                                f.mkdirs();
                            }
                            fIn = new File(Constant.PdfStore1 + pdf_messid + "/" + Constant.inboundpdf);
                            fMain = new File(Constant.PdfStore1 + pdf_messid + "/" + Constant.pdfmain);
                            Utils.Loge("Activitys", "received quick view: else");
                            // openPdf repeats the background check, then finishes mActivity after
                            // PDFPreview has been started.
                            openPdf(fMain, mActivity, 99, pdf_messid);
                        } else {
                            try {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            } catch (Exception e) {
                            }
                            Toast.makeText(mActivity, mActivity.getResources().getString(R.string.received_fax), Toast.LENGTH_SHORT).show();
                            mActivity.finish();
                        }
                    }
                }

            } else {
                try {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (Exception e) {
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Tells the user that the fax record was not updated; the OK button only dismisses. It builds
     * a dialog, so it must run on the UI thread with an activity context.
     */
    public void AlertShow() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(context.getResources().getString(R.string.Oops));
        builder.setMessage(context.getResources().getString(R.string.record_notupdate))
                .setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }


    /**
     * If the file pdfName under Constant.PdfStore1/MessageId holds more than one byte, renames it
     * to Constant.pdfmain in the same folder. A missing file, or one of a single byte or none, is
     * left alone.
     */
    public void GenerateMainPdf(String MessageId, String pdfName)

            throws IOException {
        Utils.Loge("Activitys ", "GenerateMainPdf");
        File f = new File(context.getFilesDir().getAbsolutePath() + "//app/PdfFile1/" + MessageId + "/" + Constant.pdftransmission);
        File MainPdf = new File(Constant.PdfStore1 + MessageId + "/" + pdfName);

        try {

            if (MainPdf.exists() && MainPdf.length() > 1) {
                File TransPdf = new File(Constant.PdfStore1 + MessageId + "/" + Constant.pdfmain);
                // The boolean returned by renameTo is not checked, so a failed rename leaves the
                // files as they were and reports nothing.
                MainPdf.renameTo(TransPdf);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false only when some running process with foreground importance lists this app's
     * package. A null process list counts as background.
     */
    private boolean isAppIsInBackground(final Context context) {
        boolean isInBackground = true;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
        if (runningProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                if (processInfo != null && processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (String activeProcess : processInfo.pkgList) {
                        if (activeProcess.equals(context.getPackageName())) {
                            isInBackground = false;
                        }
                    }
                }
            }
        }

        return isInBackground;
    }
    /**
     * Dismisses the shared dialog on both paths. In the background it restarts Fax with
     * Constant.OpenView set instead of showing the PDF. In the foreground it calls OPENPDF with
     * is_fade false, so mActivity finishes once PDFPreview has started.
     */
    private void openPdf(File f, Activity mActivity, int received, String pdfname) {
        if (isAppIsInBackground(mActivity)) {
            try {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception e2) {
            }
            Constant.OpenView = true;
            Intent i = new Intent(mActivity, Fax.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mActivity.startActivity(i);
            mActivity.finish();
        } else {
            try {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception e2) {
            }
            OPENPDF(mActivity, f, "", "View1", received, pdfname, false);
        }
    }

    /**
     * Skips the background check, dismisses the shared dialog and opens the PDF with is_fade true,
     * so mActivity stays on the back stack under PDFPreview.
     */
    private void openPdf1(File f, Activity mActivity, int received, String pdfname) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e2) {
        }
        OPENPDF(mActivity, f, "", "View1", received, pdfname, true);
    }

    /**
     * Fills the device fields from stored preferences. When a key is absent, it uses the running
     * app's version and the Build values instead. It needs sp, so the instance must come from the
     * Context constructor.
     */
    private void chkinfo(){
        // The key for the version code contains a space, unlike the other keys read here.
        version_code = sp.getLong("version code", Fax.versionCode);
        versionName = sp.getString("versionName", Fax.versionName1);
        version_os = sp.getString("versionOs", android.os.Build.VERSION.RELEASE);
        Model_name = sp.getString("Model_name", android.os.Build.MANUFACTURER);
        device_name = sp.getString("device_name", android.os.Build.MODEL);
        device_id = sp.getString("deviceID", android.os.Build.ID);
        name = sp.getString("name", android.os.Build.USER);
    }

    /**
     * Opens an email chooser addressed to support. The subject is name plus the app version, and
     * the body lists version, device, credits, plan, fax numbers and country. As a side effect,
     * Constant.CountryName and CountryCode are overwritten with the locale's country, with United
     * States and +1 as the fallback.
     */
    public void SendMail(Context context, String name) {

        chkinfo();
        // This flag decides both which body is sent and which credit value below goes into it.
        boolean isloggedin = sp.getBoolean("faxisloggedin", false);
        String credits = "0";
        if (sp.getBoolean("faxisloggedin", false)) {
            credits = Constant.USER_CREDIT;
        } else {
            credits = Constant.USER_CREDIT_WITHOUT_LOGIN;
        }

        String domains = "0";
        String plan = "0";
        // activation status
        if (Constant.ob_status.equals("Active") || Constant.ob_status.equals("Expiring") || Constant.ob_status.equals("Suspended") || Constant.ob_status.equals("Expired")) {
            // The plan line is the infinity sign followed by the status in brackets, with Expiring
            // shown as Cancelled. A status outside the four listed, which are matched
            // case-sensitively, keeps the value 0.
            plan = "\u221e (" + Constant.ob_status + ")";
            if (Constant.ob_status.equalsIgnoreCase("expiring"))
                plan = ("\u221e (Cancelled)");
        }

        String new_Country_Name = "";

        try {
            Configuration config = context.getResources().getConfiguration();
            // getDisplayCountry with Locale.US gives the English name of the configured locale's
            // country. A locale with no country gives an empty string, which leads to the United
            // States default below.
            new_Country_Name = config.locale.getDisplayCountry(Locale.US);
            Utils.Loge("location", "country_name " + new_Country_Name);

        } catch (Exception e) {
            e.printStackTrace();
            Utils.Loge("location", "Unabletofind");
            Constant.CountryName_GPS = "United States";
            Constant.CountryCode_GPS = "+1";
        }

        if (StringUtils.isNotEmpty(new_Country_Name)) {
            Constant.CountryName_GPS = new_Country_Name;
            db = new DBAdapter(context);
            db.open();
            try {

                // The code comes from the countryCode table only if the table exists and
                // getFlagcode returns rows; column 0 of the cursor is taken as the code. A missing
                // table, no rows or an exception resets the pair to United States and +1.
                if (db.isTableExists("countryCode", true)) {
                    Cursor c = db.getFlagcode(Constant.CountryName_GPS);
                    if ((c != null) && (c.getCount() > 0))
                    {
                        Constant.CountryCode_GPS = c.getString(0);
                        Constant.CountryName = Constant.CountryName_GPS;
                        Constant.CountryCode = Constant.CountryCode_GPS;
                        Utils.Loge("location", "new " + Constant.CountryName + " " + Constant.CountryCode);
                    } else {
                        Constant.CountryName_GPS = "United States";
                        Constant.CountryCode_GPS = "+1";
                    }
                    if (c != null) {
                        c.close();
                    }
                } else {
                    Constant.CountryName_GPS = "United States";
                    Constant.CountryCode_GPS = "+1";
                }

                db.close();

            } catch (Exception e) {
                Constant.CountryName_GPS = "United States";
                Constant.CountryCode_GPS = "+1";
                db.close();
            }


        } else {

            Constant.CountryName_GPS = "United States";
            Constant.CountryCode_GPS = "+1";

        }

        // Both assignments run on every path, so CountryName and CountryCode always end up equal
        // to the pair chosen above.
        Constant.CountryName = Constant.CountryName_GPS;
        Constant.CountryCode = Constant.CountryCode_GPS;

        StringBuilder stringBuilder = new StringBuilder();
        // Iterates over a copy of Constant.incomingFaxeslist, so changes made to the shared list
        // meanwhile do not affect this loop.
        LinkedList<IncomingFax> list = new LinkedList<>(Constant.incomingFaxeslist);
        HashSet<String> hs = new HashSet<>();
        // The j == 0 pass already adds entry i when it is not virtual. The j > 0 passes can only
        // add the same string again, and the HashSet drops the repeat. The result is the set of
        // distinct non-virtual numbers, each given a leading plus if it lacks one and followed by
        // its status, with Expiring shown as Cancelled.
        for (int i = 0; i < list.size(); i++) {

            for (int j = 0; j < list.size(); j++) {
                if (j == 0) {
                    if (list.get(i).getIs_virtual().equalsIgnoreCase("0")) {
                        if (list.get(i).getfaxNumber().startsWith("+")) {
                            if (list.get(i).getNumber_status().equalsIgnoreCase("expiring"))
                                hs.add(Utils.formate_number(list.get(i).getfaxNumber()) + " (Cancelled)");
                            else
                                hs.add(Utils.formate_number(list.get(i).getfaxNumber()) + " (" + list.get(i).getNumber_status() + ")");
                        } else {
                            if (list.get(i).getNumber_status().equalsIgnoreCase("expiring"))
                                hs.add(Utils.formate_number("+" + list.get(i).getfaxNumber()) + " (Cancelled)");
                            else
                                hs.add(Utils.formate_number("+" + list.get(i).getfaxNumber()) + " (" + list.get(i).getNumber_status() + ")");


                        }

                    }

                } else {
                    if (!list.get(i).getfaxNumber().equals(list.get(j).getfaxNumber())) {
                        if (list.get(i).getIs_virtual().equalsIgnoreCase("0")) {
                            if (list.get(i).getfaxNumber().startsWith("+")) {
                                if (list.get(i).getNumber_status().equalsIgnoreCase("expiring"))
                                    hs.add(Utils.formate_number(list.get(i).getfaxNumber()) + " (Cancelled)");
                                else
                                    hs.add(Utils.formate_number(list.get(i).getfaxNumber()) + " (" + list.get(i).getNumber_status() + ")");
                            } else {
                                if (list.get(i).getNumber_status().equalsIgnoreCase("expiring"))
                                    hs.add(Utils.formate_number("+" + list.get(i).getfaxNumber()) + " (Cancelled)");
                                else
                                    hs.add(Utils.formate_number("+" + list.get(i).getfaxNumber()) + " (" + list.get(i).getNumber_status() + ")");


                            }
                        }
                    }
                }
            }

        }
        // HashSet.toString gives a bracketed, comma-separated list such as [a, b] in no fixed
        // order. An empty set gives [], whose length is 2, so domains keeps the value 0.
        stringBuilder.append(hs.toString());
        // strip the surrounding brackets of the set's string form
        if (stringBuilder.length() > 2) {
            domains = stringBuilder.substring(1, stringBuilder.length() - 1);
        }


        // ACTION_SENDTO with a bare mailto: URI limits the chooser to apps that handle email.
        Intent i = new Intent(Intent.ACTION_SENDTO);
        i.setData(Uri.parse("mailto:"));

        String to = "support@helpdesk.example";
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{to});// default email id

        // Colons are dropped from name so that it adds none of its own to the subject, whose
        // separator is " : ".
        if (name.contains(":"))
            name = name.replace(":", "");
        i.putExtra(Intent.EXTRA_SUBJECT, name + " : " + "Fax Android " + versionName + "(" + version_code + ")");

        // A logged-in user's body also carries the login email and GUID lines. Everything else
        // matches the other body, which also ends with name.
        if (isloggedin) {
            i.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.m_e20) + " \n \n \n " +
                    context.getResources().getString(R.string.m_e1) + "\n" + context.getResources().getString(R.string.m_e21) + " " + versionName + "(" + version_code + ")\n \n"
                    + context.getResources().getString(R.string.m_e4) + " " + Constant.DeviceID + "\n" +
                    context.getResources().getString(R.string.m_e8) + " " + Constant.LoginEmail + "\n" + context.getResources().getString(R.string.m_e19) + " " + Constant.GUID + "\n" +
                    context.getResources().getString(R.string.m_e2) + " " + context.getApplicationContext().getPackageName() + "\n" +
                    context.getResources().getString(R.string.m_e5) + " " + device_name + "\n" + context.getResources().getString(R.string.m_e18) + " " + version_os + "\n \n" +
                    context.getResources().getString(R.string.credits) + ": " + credits + "\n" +
                    context.getResources().getString(R.string.m_e17) + " " + plan + "\n" + context.getResources().getString(R.string.m_e16) + " " + domains + "\n \n" +
                    context.getResources().getString(R.string.m_e15) + " " + Constant.CountryName + "\n" + context.getResources().getString(R.string.m_e14) + " Production\n" +
                    context.getResources().getString(R.string.m_e11) + " " + Constant.REGISTRATION_KEY + "\n" + context.getResources().getString(R.string.m_e13) + " " + name + "\n\n");
        } else {

            i.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.m_e20) + " \n \n \n " + context.getResources().getString(R.string.m_e1) + "\n"
                    + context.getResources().getString(R.string.m_e21) + " " + versionName + "(" + version_code + ")\n \n" + context.getResources().getString(R.string.m_e4) + " " + Constant.DeviceID + "\n" +
                    context.getResources().getString(R.string.m_e2) + " " + context.getApplicationContext().getPackageName() + "\n" + context.getResources().getString(R.string.m_e5) + " " + device_name + "\n" +
                    context.getResources().getString(R.string.m_e18) + " " + version_os + "\n \n" +
                    context.getResources().getString(R.string.credits) + ": " + credits + "\n" + context.getResources().getString(R.string.m_e17) + " " + plan + "\n" +
                    context.getResources().getString(R.string.m_e16) + " " + domains + "\n \n" + context.getResources().getString(R.string.m_e15) + " " + Constant.CountryName + "\n" +
                    context.getResources().getString(R.string.m_e14) + " Production" + "\n" + context.getResources().getString(R.string.m_e11) + " " + Constant.REGISTRATION_KEY + "\n" +
                    context.getResources().getString(R.string.m_e13) + " " + name + "\n\n");

        }
        context.startActivity(Intent.createChooser(i, "Send Mail"));

    }

    /**
     * Same flow and side effects as SendMail, including the country reset in Constant. Only the
     * last line of the body differs: it carries the App_iFax_Android string followed by type,
     * instead of name. The subject still uses name.
     */
    public void SendMailType(Context context, String name, String type) {


        String app_iFax_Android = context.getResources().getString(R.string.App_iFax_Android) + " ";
        String app_iFax_Android_type = app_iFax_Android + type;
        // chkinfo runs after the label is built and needs sp from the Context constructor.
        chkinfo();
        boolean isloggedin = sp.getBoolean("faxisloggedin", false);
        String credits = "0";
        if (sp.getBoolean("faxisloggedin", false)) {
            credits = Constant.USER_CREDIT;
        } else {
            credits = Constant.USER_CREDIT_WITHOUT_LOGIN;
        }

        String domains = "0";
        String plan = "0";
        // activation status
        if (Constant.ob_status.equals("Active") || Constant.ob_status.equals("Expiring") || Constant.ob_status.equals("Suspended") || Constant.ob_status.equals("Expired")) {
            plan = "\u221e (" + Constant.ob_status + ")";
            if (Constant.ob_status.equalsIgnoreCase("expiring"))
                plan = ("\u221e (Cancelled)");
        }

        String new_Country_Name = "";

        try {
            Configuration config = context.getResources().getConfiguration();
            new_Country_Name = config.locale.getDisplayCountry(Locale.US);
            Utils.Loge("location", "country_name " + new_Country_Name);

        } catch (Exception e) {
            e.printStackTrace();
            Utils.Loge("location", "Unabletofind");
            Constant.CountryName_GPS = "United States";
            Constant.CountryCode_GPS = "+1";
        }

        if (StringUtils.isNotEmpty(new_Country_Name)) {
            Constant.CountryName_GPS = new_Country_Name;
            db = new DBAdapter(context);
            db.open();
            try {

                if (db.isTableExists("countryCode", true)) {
                    Cursor c = db.getFlagcode(Constant.CountryName_GPS);
                    if ((c != null) && (c.getCount() > 0))
                    {
                        Constant.CountryCode_GPS = c.getString(0);
                        Constant.CountryName = Constant.CountryName_GPS;
                        Constant.CountryCode = Constant.CountryCode_GPS;
                        Utils.Loge("location", "new " + Constant.CountryName + " " + Constant.CountryCode);
                    } else {
                        Constant.CountryName_GPS = "United States";
                        Constant.CountryCode_GPS = "+1";
                    }
                    if (c != null) {
                        c.close();
                    }
                } else {
                    Constant.CountryName_GPS = "United States";
                    Constant.CountryCode_GPS = "+1";
                }

                db.close();

            } catch (Exception e) {
                Constant.CountryName_GPS = "United States";
                Constant.CountryCode_GPS = "+1";
                db.close();
            }


        } else {

            Constant.CountryName_GPS = "United States";
            Constant.CountryCode_GPS = "+1";

        }

        Constant.CountryName = Constant.CountryName_GPS;
        Constant.CountryCode = Constant.CountryCode_GPS;

        StringBuilder stringBuilder = new StringBuilder();
        LinkedList<IncomingFax> list = new LinkedList<>(Constant.incomingFaxeslist);
        HashSet<String> hs = new HashSet<>();
        for (int i = 0; i < list.size(); i++) {

            for (int j = 0; j < list.size(); j++) {
                if (j == 0) {
                    if (list.get(i).getIs_virtual().equalsIgnoreCase("0")) {
                        if (list.get(i).getfaxNumber().startsWith("+")) {
                            if (list.get(i).getNumber_status().equalsIgnoreCase("expiring"))
                                hs.add(Utils.formate_number(list.get(i).getfaxNumber()) + " (Cancelled)");
                            else
                                hs.add(Utils.formate_number(list.get(i).getfaxNumber()) + " (" + list.get(i).getNumber_status() + ")");
                        } else {
                            if (list.get(i).getNumber_status().equalsIgnoreCase("expiring"))
                                hs.add(Utils.formate_number("+" + list.get(i).getfaxNumber()) + " (Cancelled)");
                            else
                                hs.add(Utils.formate_number("+" + list.get(i).getfaxNumber()) + " (" + list.get(i).getNumber_status() + ")");


                        }

                    }

                } else {
                    if (!list.get(i).getfaxNumber().equals(list.get(j).getfaxNumber())) {
                        if (list.get(i).getIs_virtual().equalsIgnoreCase("0")) {
                            if (list.get(i).getfaxNumber().startsWith("+")) {
                                if (list.get(i).getNumber_status().equalsIgnoreCase("expiring"))
                                    hs.add(Utils.formate_number(list.get(i).getfaxNumber()) + " (Cancelled)");
                                else
                                    hs.add(Utils.formate_number(list.get(i).getfaxNumber()) + " (" + list.get(i).getNumber_status() + ")");
                            } else {
                                if (list.get(i).getNumber_status().equalsIgnoreCase("expiring"))
                                    hs.add(Utils.formate_number("+" + list.get(i).getfaxNumber()) + " (Cancelled)");
                                else
                                    hs.add(Utils.formate_number("+" + list.get(i).getfaxNumber()) + " (" + list.get(i).getNumber_status() + ")");


                            }
                        }
                    }
                }
            }

        }
        stringBuilder.append(hs.toString());
        // strip the surrounding brackets of the set's string form
        if (stringBuilder.length() > 2) {
            domains = stringBuilder.substring(1, stringBuilder.length() - 1);
        }

        Intent i = new Intent(Intent.ACTION_SENDTO);
        i.setData(Uri.parse("mailto:"));

        final String to = "support@helpdesk.example";
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{to});// default email id

        if (name.contains(":"))
            name = name.replace(":", "");
        i.putExtra(Intent.EXTRA_SUBJECT, name + " : " + "Fax Android " + versionName + "(" + version_code + ")");

        if (isloggedin) {
            i.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.m_e20) + " \n \n \n " +
                    context.getResources().getString(R.string.m_e1) + "\n" + context.getResources().getString(R.string.m_e21) + " " + versionName + "(" + version_code + ")\n \n"
                    + context.getResources().getString(R.string.m_e4) + " " + Constant.DeviceID + "\n" +
                    context.getResources().getString(R.string.m_e8) + " " + Constant.LoginEmail + "\n" + context.getResources().getString(R.string.m_e19) + " " + Constant.GUID + "\n" +
                    context.getResources().getString(R.string.m_e2) + " " + context.getApplicationContext().getPackageName() + "\n" +
                    context.getResources().getString(R.string.m_e5) + " " + device_name + "\n" + context.getResources().getString(R.string.m_e18) + " " + version_os + "\n \n" +
                    context.getResources().getString(R.string.credits) + ": " + credits + "\n" +
                    context.getResources().getString(R.string.m_e17) + " " + plan + "\n" + context.getResources().getString(R.string.m_e16) + " " + domains + "\n \n" +
                    context.getResources().getString(R.string.m_e15) + " " + Constant.CountryName + "\n" + context.getResources().getString(R.string.m_e14) + " Production\n" +
                    context.getResources().getString(R.string.m_e11) + " " + Constant.REGISTRATION_KEY + "\n" + context.getResources().getString(R.string.m_e13) + " " + app_iFax_Android_type + "\n\n");
        } else {
            i.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.m_e20) + " \n \n \n " + context.getResources().getString(R.string.m_e1) + "\n"
                    + context.getResources().getString(R.string.m_e21) + " " + versionName + "(" + version_code + ")\n \n" + context.getResources().getString(R.string.m_e4) + " " + Constant.DeviceID + "\n" +
                    context.getResources().getString(R.string.m_e2) + " " + context.getApplicationContext().getPackageName() + "\n" + context.getResources().getString(R.string.m_e5) + " " + device_name + "\n" +
                    context.getResources().getString(R.string.m_e18) + " " + version_os + "\n \n" +
                    context.getResources().getString(R.string.credits) + ": " + credits + "\n" + context.getResources().getString(R.string.m_e17) + " " + plan + "\n" +
                    context.getResources().getString(R.string.m_e16) + " " + domains + "\n \n" + context.getResources().getString(R.string.m_e15) + " " + Constant.CountryName + "\n" +
                    context.getResources().getString(R.string.m_e14) + " Production" + "\n" + context.getResources().getString(R.string.m_e11) + " " + Constant.REGISTRATION_KEY + "\n" +
                    context.getResources().getString(R.string.m_e13) + " " + app_iFax_Android_type + "\n\n");

        }
        context.startActivity(Intent.createChooser(i, "Send Mail"));
    }

    /**
     * Reads the stream line by line with the platform default charset and appends a newline after
     * every line, the last one included, so the text ends with a newline unless the stream is
     * empty. A read error keeps whatever was read so far. The stream is closed in every case.
     */
    public static String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Scales image so that its longer side becomes maxSize, keeping the aspect ratio; smaller
     * images are enlarged too. 800x400 with maxSize 200 has ratio 2, giving width 200 and height
     * 100. 400x800 takes the else branch, giving height 200 and width 100. A square also takes the
     * else branch and becomes maxSize on each side.
     */
    public Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        int width = image.getWidth();
        int height = image.getHeight();

        float bitmapRatio = (float) width / (float) height;
        if (bitmapRatio > 1) {
            width = maxSize;
            height = (int) (width / bitmapRatio);
        } else {
            height = maxSize;
            width = (int) (height * bitmapRatio);
        }
        // Filtering true smooths the scaled pixels. A very wide image, such as 2000x1 at maxSize
        // 200, gets a height of (int)(200 / 2000) = 0, and createScaledBitmap then throws
        // IllegalArgumentException.
        return Bitmap.createScaledBitmap(image, width, height, true);
    }


    /**
     * Caps the bitmap's height at w and its width at h, each separately, so the aspect ratio
     * changes when only one side is capped. For example, an image 1000 wide and 500 high, with h
     * 300 and w 400, becomes 300 wide and 400 high. Any error, including OutOfMemoryError, is
     * printed and null is returned.
     */
    public Bitmap resizeImage(Bitmap image, int h, int w) {

        Bitmap out = null;
        try {

            int input_height = image.getHeight();
            if (input_height > w)
                input_height = w;
            int input_width = image.getWidth();
            if (input_width > h)
                input_width = h;
            out = Bitmap.createScaledBitmap(image, input_width, input_height, true);

        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return out;
    }

    /**
     * Re-encodes the image at path as JPEG at quality 70, overwriting the same file, and returns
     * its absolute path. If either side is larger than 412, the longer side is scaled to 412 and
     * the other side in proportion; otherwise the size stays the same. A PNG input is therefore
     * also rewritten as JPEG data.
     */
    public static String resizeImage(String path) {
        String newpath = path;

        Utils.Loge("TAG ", "before Path " + path);
        // A file that cannot be decoded (decodeFile gives null) is left as it is.
        Bitmap decodedImg = BitmapFactory.decodeFile(path);
        if (decodedImg == null) return newpath;
        Utils.Loge("TAG ", "before w " + decodedImg.getWidth() + "Height() " + decodedImg.getHeight());
        if (decodedImg.getHeight() > 412 || decodedImg.getWidth() > 412) {
            int ConScale = 0;
            int ConScaleWidth = 0;
            // For a landscape image, ConScale is the new width and ConScaleWidth the new height.
            // 1000x500 gives 412 and 500 * 412 / 1000 = 206. Integer division truncates, so
            // 999x500 also gives 206. Portrait images and squares take the else branch, and
            // squares become 412x412.
            if (decodedImg.getWidth() > decodedImg.getHeight()) {
                ConScale = 412;
                ConScaleWidth = decodedImg.getHeight() * ConScale / decodedImg.getWidth();
            } else {
                ConScaleWidth = 412;
                ConScale = decodedImg.getWidth() * ConScaleWidth / decodedImg.getHeight();
            }
            Utils.Loge("TAG ", " Bitmap scale " + ConScale + " height  " + ConScaleWidth);
            // Filter false scales without smoothing between pixels.
            Bitmap scaled = Bitmap.createScaledBitmap(decodedImg, ConScale, ConScaleWidth, false);
            File file = new File(path);
            newpath = file.getAbsolutePath();
            try {
                // Writing over the source path replaces the original pixels once the write
                // succeeds. If an exception is swallowed here, the bitmaps are not recycled and
                // newpath is still returned.
                FileOutputStream out = new FileOutputStream(file);
                scaled.compress(Bitmap.CompressFormat.JPEG, 70, out);
                out.flush();
                out.close();
                decodedImg.recycle();
                scaled.recycle();
            } catch (Exception e) {
                e.toString();
            }
            Utils.Loge("TAG ", "After  Path " + newpath);
            Utils.Loge("TAG ", " Bitmap " + scaled.getWidth() + " Height " + scaled.getHeight());

        } else {
            // Smaller images go through a same-size copy and the same JPEG re-encode, so every
            // image that decodes ends up as a JPEG at quality 70.
            Bitmap scaled = Bitmap.createScaledBitmap(decodedImg, decodedImg.getWidth(), decodedImg.getHeight(), false);
            File file = new File(path);
            newpath = file.getAbsolutePath();
            try {
                FileOutputStream out = new FileOutputStream(file);
                scaled.compress(Bitmap.CompressFormat.JPEG, 70, out);
                out.flush();
                out.close();
                decodedImg.recycle();
                scaled.recycle();
            } catch (Exception e) {
                e.toString();
            }
            Utils.Loge("TAG ", "After  Path " + newpath);
            Utils.Loge("TAG ", " Bitmap " + scaled.getWidth() + " Height " + scaled.getHeight());
        }
        return newpath;
    }

    /**
     * Shrinks image only when one of its sides is larger than maxSize, keeping the aspect ratio;
     * otherwise it returns a copy at the same size. 300x1200 with maxSize 600 has ratio 0.25,
     * giving height 600 and width 150. Errors are printed and null is returned.
     */
    public Bitmap resizeImageNew(Bitmap image, int maxSize) {
        Bitmap out = null;
        Utils.Loge("CreateFunction", "resizeImageNew:");
        try {
            int width = image.getWidth();
            int height = image.getHeight();
            if (width > maxSize || height > maxSize) {
                float bitmapRatio = (float) width / (float) height;
                if (bitmapRatio > 1) {
                    width = maxSize;
                    height = (int) (width / bitmapRatio);
                } else {
                    height = maxSize;
                    width = (int) (height * bitmapRatio);
                }
            }
            out = Bitmap.createScaledBitmap(image, width, height, true);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return out;
    }


    /**
     * True only when external storage is mounted read-write. MEDIA_MOUNTED_READ_ONLY and every
     * other state return false.
     */
    public boolean CheckSdcard() {
        boolean SDcard = false;
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            SDcard = true;
            // We can read and write the media
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the media
        } else {
            SDcard = false;
            // Something else is wrong. It may be one of many other states, but
            // all we need to know is we can neither read nor write
        }
        return SDcard;
    }

    // Get Byte[]
    public static byte[] readFully(InputStream in) throws IOException {
        // Reads in 8 KB chunks until read returns -1 and returns every byte read; an empty stream
        // gives an empty array. The stream is left open for the caller to close, and an
        // IOException is passed on to the caller.
        byte[] buffer = new byte[8192];
        int bytesRead;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        while ((bytesRead = in.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
        return output.toByteArray();
    }

    /**
     * Converts a yyyy-MM-dd'T'HH:mm:ss timestamp into day, short month name, year and time when
     * the status is 99 or 3, and gives an empty string for any other status. Input longer than 27
     * characters, or input that does not parse, is returned unchanged. string_date must not be
     * null.
     */
    public String dateformat(String string_date, int intP_status) {
        if (string_date.length() > 27) {
            return string_date;
        }
        Date parsed = null;
        String outputDate = string_date;

        // Locale.ENGLISH makes parsing, and the month names in the output, independent of the
        // device language.
        SimpleDateFormat df_input = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);

        try {
            Utils.Loge("dateformat", "--------" + string_date);
            // parse reads from the start of the string and ignores trailing text, so a suffix
            // after the seconds field, such as fractional seconds or a zone, still parses.
            parsed = df_input.parse(string_date);
            Utils.Loge("dateformat", "parsed  ---------" + parsed);

            // The output pattern is day, short month name, year, then hour, minute and the AM/PM
            // marker.
            SimpleDateFormat df_output = new SimpleDateFormat("dd MMM yyyy, HH:mm aa", Locale.ENGLISH);
            if (intP_status == 99) {
                outputDate = df_output.format(parsed).toString();
            } else if (intP_status == 3) {
                outputDate = df_output.format(parsed).toString();
            } else {/// all others
                outputDate = "";
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        return outputDate;
    }

    /**
     * Creates a Getfaxmessage for this context unless Constant.isFromIncoming is set, in which
     * case it only logs. A SecurityException thrown from that work is printed and dropped.
     */
    public void checkLinkedDeviceService() {
        try
        {
            if (!Constant.isFromIncoming) {
                new Getfaxmessage(context);
            } else {
                Utils.Loge("Create function", " Get fax messages working with incoming number screen");
            }
        } catch (SecurityException se) {
            se.printStackTrace();
        }


    }


    /**
     * Wraps mActivity in the platform's light Holo dialog theme without an action bar, for dialogs
     * that should use that style.
     */
    public ContextThemeWrapper ContextTheme(Activity mActivity) {
        int theme;
        theme = android.R.style.Theme_Holo_Light_Dialog_NoActionBar;
        ContextThemeWrapper themedContext = new ContextThemeWrapper(mActivity, theme);
        return themedContext;
    }

    /**
     * Logs the user out both in memory and in preferences. The email fields are cleared in
     * Constant and stored as empty strings, Home.IsLoggedin and faxisloggedin become false, and
     * the current Constant.GUID is written back unchanged. commit writes synchronously.
     */
    public static void StoreEmail(Activity mActivity) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mActivity);
        Constant.LoginEmail = "";
        Constant.UserEmailAddress = "";
        Home.IsLoggedin = false;
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(mActivity).edit();
        edit.putString("Fax_Email", Constant.UserEmailAddress);
        edit.putString("LoginEmail", Constant.LoginEmail);
        edit.putString("guid", Constant.GUID);
        edit.putBoolean("faxisloggedin", false);
        edit.commit();
    }

    /**
     * Clears the three received-number lists in Constant, sets RemainDays to -1 and faxisloggedin
     * to false, then stores the lists as JSON.
     */
    public static void DeleteRecords(Activity mActivity) {

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mActivity);
        Constant.RemainDays = "-1";
        Constant.RecFaxNumber.clear();
        Constant.RecNumberStatus.clear();
        Constant.Rec_ib_id.clear();

        SharedPreferences sp1 = PreferenceManager.getDefaultSharedPreferences(mActivity);
        SharedPreferences.Editor edit = sp1.edit();
        edit.putBoolean("faxisloggedin", false);
        edit.commit();

        ArrayList<String> recfaxlist = new ArrayList<String>();
        ArrayList<String> recfaxstatus = new ArrayList<String>();
        ArrayList<String> recibid = new ArrayList<String>();
        recfaxlist.addAll(Constant.RecFaxNumber);
        recibid.addAll(Constant.Rec_ib_id);
        recfaxstatus.addAll(Constant.RecNumberStatus);

        Gson gson = new Gson();
        String json_faxnumber = gson.toJson(recfaxlist);
        String json_faxstatus = gson.toJson(recfaxstatus);
        String json_ibid = gson.toJson(recibid);

        // The lists were emptied just above, so Gson writes each of the three keys as [].
        SharedPreferences.Editor editor = sp1.edit();
        editor.putString("RecFaxNumber", json_faxnumber);
        editor.putString("RecNumberStatus", json_faxstatus);
        editor.putString("Rec_ib_id", json_ibid);
        editor.commit();


    }


    /**
     * Records a login. email goes into both Constant email fields and into preferences, along with
     * the current Constant.GUID and auth_key, and faxisloggedin becomes true. commit writes
     * synchronously.
     */
    public void StoreEmail(String email, String pwd, Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        Constant.LoginEmail = email;
        Constant.UserEmailAddress = email;


        SharedPreferences.Editor edit = sp.edit();
        edit.putString("LoginEmail", Constant.LoginEmail);
        edit.putString("Fax_Email", Constant.UserEmailAddress);
        edit.putString("guid", Constant.GUID);
        edit.putString("auth_key", Constant.auth_key);
        edit.putBoolean("faxisloggedin", true);

        edit.commit();
    }


    /**
     * Starts PDFPreview for f1, passing its path, type, number and message id as extras, without a
     * transition animation. When Constant.is_preview is 1, the preview held in PDFPreview.pp is
     * finished first, so only the new one remains. With is_fade false, mActivity also finishes, so
     * Back does not return to it.
     */
    public static void OPENPDF(final Activity mActivity, final File f1, final String tofaxnumber,
                               final String DocumentName, final int received, String messageid, boolean is_fade) {
        Utils.Loge("OPENPDF " + f1.getAbsolutePath(), " ToNum " + tofaxnumber + "which " + DocumentName);
        final Intent intentOpenPDF = new Intent(mActivity, PDFPreview.class);
        // If a PDFPreview is already in the task, the activities above it are cleared and that
        // instance receives the intent.
        intentOpenPDF.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The received code 99 marks the intent as a received fax, and 3 without the file here a
        // delivered fax, which PDFPreview downloads by the file its row (Constant.pdf_messid)
        // names. Other codes only pass through as the messageID extra.
        if (received == 99) {
            intentOpenPDF.putExtra("received", "yes");
        } else if (received == 3 && !f1.exists()) {
            intentOpenPDF.putExtra("received", "no");
            intentOpenPDF.putExtra("delivered", true);
            intentOpenPDF.putExtra("sentID", Constant.pdf_messid);
        }
        intentOpenPDF.putExtra("Type", DocumentName);
        intentOpenPDF.putExtra("faxnumber", tofaxnumber);
        intentOpenPDF.putExtra("URL", f1.getAbsolutePath().toString());
        intentOpenPDF.putExtra("messageID", messageid);
        intentOpenPDF.putExtra("firstShow", true);

        if(Constant.is_preview == 1) {
            Log.e("is_preview", "is_preview: 1");
            PDFPreview.pp.finish();
            mActivity.overridePendingTransition(0,0);
        }

        mActivity.startActivity(intentOpenPDF);
        mActivity.overridePendingTransition(0,0);
        // Callers that pass is_fade true keep mActivity below the preview.
        if (!is_fade) {
            mActivity.finish();
        }
    }

    /**
     * Returns the MD5 digest of s, with s encoded in the platform default charset, as lowercase
     * hex, or null if MD5 is unavailable.
     */
    public static String md5(String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest
                    .getInstance("MD5");
            digest.reset();
            digest.update(s.getBytes());
            // MD5 gives 16 bytes, so the builder below is sized 16 << 1 = 32 characters, two hex
            // digits per byte.
            byte[] messageDigest = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder((messageDigest.length << 1));
            for (int i = 0,
                 len = messageDigest.length;
                 i < len; i++) {
                // Each byte gives two digits, high nibble first. Masking before the shift avoids
                // sign extension: byte 0x3a gives 3 then a, and byte -1 gives 0xf0 >> 4 = 15 and
                // then 15, so f and f.
                hexString.append(Character.forDigit(
                        (messageDigest[i] & 0xf0) >> 4, 16));
                hexString.append(Character.forDigit(
                        messageDigest[i] & 0xf, 16));
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Maps Arabic-Indic digits (U+0660 to U+0669) and Extended Arabic-Indic digits (U+06F0 to
     * U+06F9) to ASCII digits. Commas and the Arabic decimal separator U+066B become periods.
     * Other characters pass through unchanged, so Extended Arabic-Indic one and two, then a comma,
     * then Arabic-Indic five, give 12.5.
     */
    public static String convertToEnglishDigits(String strToConvert) {

        strToConvert = strToConvert.replace("\u0661", "1");
        strToConvert = strToConvert.replace("\u0662", "2");
        strToConvert = strToConvert.replace("\u0663", "3");
        strToConvert = strToConvert.replace("\u0664", "4");
        strToConvert = strToConvert.replace("\u0665", "5");
        strToConvert = strToConvert.replace("\u0666", "6");
        strToConvert = strToConvert.replace("\u0667", "7");
        strToConvert = strToConvert.replace("\u0668", "8");
        strToConvert = strToConvert.replace("\u0669", "9");
        strToConvert = strToConvert.replace("\u0660", "0");

        strToConvert = strToConvert.replace("\u06f1", "1");
        strToConvert = strToConvert.replace("\u06f2", "2");
        strToConvert = strToConvert.replace("\u06f3", "3");
        strToConvert = strToConvert.replace("\u06f4", "4");
        strToConvert = strToConvert.replace("\u06f5", "5");
        strToConvert = strToConvert.replace("\u06f6", "6");
        strToConvert = strToConvert.replace("\u06f7", "7");
        strToConvert = strToConvert.replace("\u06f8", "8");
        strToConvert = strToConvert.replace("\u06f9", "9");
        strToConvert = strToConvert.replace("\u06f0", "0");

        strToConvert = strToConvert.replace(",", ".");
        strToConvert = strToConvert.replace("\u066b", ".");

        return strToConvert;
    }

    /**
     * True when a non-null access-token is stored in the preferences file named in the call; mode
     * 0 is Context.MODE_PRIVATE. An empty stored string still counts as a token.
     */
    public boolean hasToken(Activity mActivity) {
        SharedPreferences prefs = mActivity.getSharedPreferences("dropbox-sample",
                0);
        String key = prefs.getString("access-token", null);
        if (key != null) {
            return true;
        }
        return false;
    }

    /**
     * Same check as hasToken, but on the boxtoken key in its own preferences file; any non-null
     * value, including an empty string, returns true.
     */
    public boolean hasToken_box(Activity mActivity) {
        SharedPreferences prefs1 = mActivity.getSharedPreferences("box-sample",
                0);
        String key = prefs1.getString("boxtoken", null);
        if (key != null) {
            return true;
        }
        return false;
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS. Any other status is logged, and the Play
     * services error dialog is shown on context with request code 1 before false is returned.
     */
    public static boolean checkGooglePlayServices(Activity context) {
        int statusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (statusCode != ConnectionResult.SUCCESS) {
            Utils.Loge("checkGooglePlayServices", GooglePlayServicesUtil.getErrorString(statusCode));
            GooglePlayServicesUtil.getErrorDialog(statusCode, context, 1).show();
            return false;
        } else {
            Log.i("checkGooglePlayServices", GooglePlayServicesUtil.getErrorString(statusCode));
            return true;
        }
    }

}
