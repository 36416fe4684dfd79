/*
 * Shows a dimmed, full-screen dialog-style screen after a fax send fails, where the user can
 * resend, edit the number, close, or enter an email address to be notified about the fax. Every
 * exit returns to the caller through setResult: a "selected_position" extra (0 resend, 1 edit
 * number, 2 after a successful notify request) with RESULT_OK, or RESULT_CANCELED. The email field
 * suggests addresses saved as a comma-joined string in the shared preference "arraylist", and
 * FaxFailedApiCall adds to that string each time a valid address is submitted. Submission builds a
 * JSON body, passes it through Utils.aes256Encryption and URL encoding, and hands it to
 * RequestListener under request code fax_on_way. onTaskComplete reverses that encoding on the
 * reply and either closes with the result or shows the server's title and description in an alert.
 */
package fax.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import fax.app.Utils.Utils;
import fax.app.common.APITaskListener;
import fax.app.common.RequestListener;
import fax.app.function.CheckInternetConnection;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, focus, API-result and suggestion-click listener, so each callback
 * compares the view or the request code to decide which action is running.
 */
public class ShowFaxFailedStatus extends AppCompatActivity
        implements View.OnClickListener, APITaskListener,
        CommonAdapterEmail.onEmailClickListener , View.OnFocusChangeListener {

    /**
     * Default shared preferences, holding the saved address list under "arraylist" and the
     * "faxisloggedin" flag read in onActivityResult.
     */
    SharedPreferences sp;
    LinearLayout mainLayoutFailed;
    TextView txtFailedReason, txtNotifyFailed, txtEditNumber, txtfocus;
    /**
     * Stays empty unless the launching intent carries a non-empty "faxNumber" extra, and the
     * failure text is only rewritten when it is non-empty.
     */
    String faxNumber = "";
    AutoCompleteTextView editRecEmailFailed;
    ImageView imgCloseFailed;
    RelativeLayout ll1;
    private RequestListener requestListener;
    CheckInternetConnection connection;
    /**
     * Request code passed to makeRequest_with_header and compared again in onTaskComplete to route
     * the reply to the notify handling.
     */
    int fax_on_way = 818;
    TextView txtResend;
    ListView listEmailAddressFailed;
    CommonAdapterEmail adapterEmail;
    Boolean IsLoggedin = false;
    View imgView,imgView1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dims whatever lies behind this activity; the dimAmount of 0.5 set below controls how
        // dark it gets.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        final DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int height = dm.heightPixels;
        int width = dm.widthPixels;

        // Sizes the window to the full display in pixels at full opacity, so the layout covers the
        // screen over the half-dimmed background.
        WindowManager.LayoutParams WMLP = this.getWindow().getAttributes();
        WMLP.alpha = 1.0f;
        WMLP.dimAmount = (float) 0.5;
        WMLP.height = height;
        WMLP.width = width;

        this.getWindow().setAttributes(WMLP);
        this.getWindow().setLayout(WMLP.width, WMLP.height);

        setContentView(R.layout.dialog_failed_fax);
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        requestListener = new RequestListener(this);
        connection = new CheckInternetConnection(this);
        if (getIntent().getStringExtra("faxNumber") != null && !getIntent().getStringExtra("faxNumber").equalsIgnoreCase("")) {
            this.faxNumber = getIntent().getStringExtra("faxNumber");
        }

        mainLayoutFailed = findViewById(R.id.mainLayoutFailed);
        txtFailedReason = findViewById(R.id.txtFailedReason);
        editRecEmailFailed = findViewById(R.id.editRecEmailFailed);
        editRecEmailFailed.setThreshold(0);
        txtNotifyFailed = findViewById(R.id.txtNotifyFailed);
        imgCloseFailed = findViewById(R.id.imgCloseFailed);
        txtEditNumber = findViewById(R.id.txtEditNumber);
        ll1 = findViewById(R.id.ll1);
        txtResend = findViewById(R.id.txtResend);
        txtfocus = findViewById(R.id.txtfocus);
        imgView = findViewById(R.id.imgView);
        imgView1 = findViewById(R.id.imgView1);


        mainLayoutFailed.setVisibility(View.VISIBLE);
        // The emoji filter runs on every insertion, so a pasted chunk that holds even one rejected
        // character is dropped whole.
        editRecEmailFailed.setFilters(new InputFilter[]{filter});
        editRecEmailFailed.setOnFocusChangeListener(this);
        txtNotifyFailed.setOnClickListener(this);
        txtResend.setOnClickListener(this);
        txtEditNumber.setOnClickListener(this);
        imgCloseFailed.setOnClickListener(this);

        listEmailAddressFailed = (ListView) findViewById(R.id.listEmailAddressFailed);
        if (!faxNumber.equalsIgnoreCase("")) {
            txtFailedReason.setText(faxNumber + " " + getResources().getString(R.string.faxfailermsg));
        }

        // Attaches the TextWatcher that drives suggestions and the Notify colour; it fires only on
        // later edits, not for the initial empty text.
        faxFailedProgress();

    }

    @Override
    public void onClick(View view) {
        // Each branch ends the screen except Notify, which stays open until the request replies or
        // the input is rejected; the close branch hides the keyboard first so it does not linger
        // after finish.
        if (view == txtNotifyFailed) {
            FaxFailedApiCall();
        } else if (view == txtEditNumber) {
            Intent ob = new Intent();
            ob.putExtra("selected_position", 1);
            setResult(RESULT_OK, ob);
            finish();
        } else if (view == txtResend) {
            if (Constant.ob_status != null && !Constant.ob_status.equals("SUSPENDED")) {
                Intent ob = new Intent();
                ob.putExtra("selected_position", 0);
                setResult(RESULT_OK, ob);
                finish();
            } else {
                Intent ob = new Intent();
                ob.putExtra("selected_position", 0);
                setResult(RESULT_OK, ob);
                finish();
            }
        } else if (view == imgCloseFailed) {
            hideKeyBoard(editRecEmailFailed);
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Checks the trimmed address against its own pattern, records it in "arraylist", then sends
     * the encrypted request; an empty field only shows the e_blank toast.
     */
    private void FaxFailedApiCall() {
        final String strEmail = editRecEmailFailed.getText().toString().trim();

        if (strEmail.length() > 0) {

            // Accepts 1 to 256 local characters from letters, digits, plus, dot, underscore,
            // percent and hyphen, then "@", a label of up to 65 characters starting with a letter
            // or digit, and one or more dot-separated labels of up to 26 characters.
            if (!strEmail.matches("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+")) {
                try {
                    // Red text is only a cue; afterTextChanged sets the colour back to black on
                    // the next edit.
                    editRecEmailFailed.setTextColor(ContextCompat.getColor(this, R.color.red));
                    Toast.makeText(ShowFaxFailedStatus.this, getResources().getString(R.string.invalid_email), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {

                }
            } else {

                hideKeyBoard(editRecEmailFailed);
                editRecEmailFailed.setTextColor(ContextCompat.getColor(this, R.color.black));
                String arrlist[] = sp.getString("arraylist", "").split(",");
                StringBuilder builder = new StringBuilder();
                for (String s : arrlist) {
                    builder.append(s);
                    builder.append(",");
                }
                // The check is a substring test on the whole joined string, so an address already
                // present is not appended; the loop's trailing comma then stays, and split drops
                // it when the list is read back.
                if (!builder.toString().contains(strEmail))
                    builder.append(strEmail);
                SharedPreferences.Editor edit = sp.edit();
                edit.putString("arraylist", builder.toString());
                // commit writes synchronously, so the updated list is stored before the request is
                // issued.
                edit.commit();

                Utils.Log("URL", "URL", "https://www.service.example/live/api_v3/outbound/fax_on_way");
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", strEmail);
                params.put("faxStatus", "fail");

                Utils.Log("outbound/fax_on_way", "Params", String.valueOf(params));
                JSONObject objParams = new JSONObject(params);
                String strEncryptedDara = null;
                try {
                    strEncryptedDara = Utils.aes256Encryption(objParams.toString());
                    // The encrypted text is URL-encoded and sent as the single "data" field;
                    // onTaskComplete undoes both steps on the reply.
                    strEncryptedDara = URLEncoder.encode(strEncryptedDara, "utf-8");
                    Map<String, String> paramenc = new HashMap<String, String>();
                    paramenc.put("data", strEncryptedDara);
                    Utils.Log("outbound/fax_on_way", "Params", String.valueOf(paramenc));
                    requestListener.makeRequest_with_header(Constant.Post, "https://www.service.example/live/api_v3/outbound/fax_on_way", paramenc, fax_on_way);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                Utils.Loge("arraylist", "..." + builder.toString() + "....." + arrlist);
            }
        } else
            Toast.makeText(ShowFaxFailedStatus.this, getResources().getString(R.string.e_blank), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result for request code 2245 is handled, and it replays a Resend tap when the
        // preference now marks the user as logged in.
        if (requestCode == 2245) {
            IsLoggedin = sp.getBoolean("faxisloggedin", false);
            if (IsLoggedin) {
                txtResend.performClick();
            }
        }
    }

    /**
     * Rebuilds the suggestion dropdown and recolours the Notify action after every change to the
     * email field.
     */
    private void faxFailedProgress(){
        editRecEmailFailed.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The trimmed text feeds the Notify colour check, while the prefix match below
                // uses the untrimmed text.
                String email = editable.toString().trim();
                editRecEmailFailed.setTextColor(ContextCompat.getColor(ShowFaxFailedStatus.this, R.color.black));
                // Starts empty, so when no addresses are saved the length check below goes to the
                // branch that hides the list view.
                String[] subset = new String[0];
                List<String> list_user_list = new ArrayList<>();
                String s = sp.getString("arraylist", "");
                // An empty preference or the literal "[]" counts as no saved addresses.
                if (!s.equalsIgnoreCase("[]") && !s.equalsIgnoreCase("")) {
                    // stored list starts with a separator, so skip the first character
                    subset = s.substring(1, s.length()).split(",");
                    list_user_list.addAll(Arrays.asList(subset));
                }

                List<String> list = new ArrayList<>();

                if (subset.length > 0) {
                    for (String items : subset) {
                        // Case-insensitive prefix match, so empty text matches every saved
                        // address.
                        if (items.toLowerCase().startsWith(editable.toString().toLowerCase())) {
                            list.add(items);
                        }
                    }
                    String[] mArr = list.toArray(new String[list.size()]);

                    if (mArr.length > 0) {
                        // Dropdown height grows with the match count: one match gives 30sdp, two
                        // give 60sdp, three give 90sdp, and four or more are capped at 120sdp.
                        if (mArr.length > 3) {
                            editRecEmailFailed.setDropDownHeight((int) getResources().getDimension(R.dimen._120sdp));
                        } else if (mArr.length > 2) {
                            editRecEmailFailed.setDropDownHeight((int) getResources().getDimension(R.dimen._90sdp));
                        } else if (mArr.length > 1) {
                            editRecEmailFailed.setDropDownHeight((int) getResources().getDimension(R.dimen._60sdp));
                        } else {
                            editRecEmailFailed.setDropDownHeight((int) getResources().getDimension(R.dimen._30sdp));
                        }

                        // A new adapter holding only the matches is set on each change; when
                        // nothing matches, the earlier adapter is left in place.
                        adapterEmail = new CommonAdapterEmail(ShowFaxFailedStatus.this, R.layout.email_addressbook, mArr, ShowFaxFailedStatus.this);
                        editRecEmailFailed.setAdapter(adapterEmail);
                        adapterEmail.notifyDataSetChanged();
                    }
                } else
                    listEmailAddressFailed.setVisibility(View.GONE);

                Utils.Loge("arraylist", "...");
                // This check only colours the Notify action; FaxFailedApiCall still applies its
                // own pattern before anything is sent.
                if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    txtNotifyFailed.setTextColor(ShowFaxFailedStatus.this.getResources().getColor(R.color.inactivegrey));
                } else {
                    txtNotifyFailed.setTextColor(ShowFaxFailedStatus.this.getResources().getColor(R.color.faxBlue));
                }

            }
        });
    }

    /**
     * Rejects input containing surrogate code units or characters of type OTHER_SYMBOL, which
     * covers most emoji.
     */
    private InputFilter filter = new InputFilter() {
        public CharSequence filter(CharSequence source, int start,
                                   int end, Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; i++) {
                try {
                    if (Character.getType(source.charAt(i)) == Character.SURROGATE
                            || Character.getType(source.charAt(i)) == Character.OTHER_SYMBOL) {
                        // Returning "" discards the whole inserted range, while returning null
                        // below keeps the input as typed.
                        return "";
                    }
                } catch (Exception ignored) {
                    return "";
                }
            }
            return null;
        }
    };

    /**
     * Any failure while getting the input service or hiding the keyboard is printed and ignored,
     * so closing the screen still goes ahead.
     */
    public void hideKeyBoard(View view) {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFocusChange(View view, boolean b) {
        try {
            if (b) {
                imgView.setBackgroundColor(getResources().getColor(R.color.faxBlue));
                imgView1.setBackgroundColor(getResources().getColor(R.color.faxBlue));
                txtfocus.setTextColor(getResources().getColor(R.color.faxBlue));
                txtfocus.setAlpha(1.0f);
                imgView1.setVisibility(View.VISIBLE);
                if (editRecEmailFailed != null && !editRecEmailFailed.getText().toString().equalsIgnoreCase("")) {
                    txtfocus.setVisibility(View.VISIBLE);
                } else {
                    txtfocus.setVisibility(View.VISIBLE);
                }
                // The hint is cleared while focused so it does not show beside the txtfocus label.
                editRecEmailFailed.setHint("");
            } else {
                imgView.setBackgroundColor(getResources().getColor(R.color.inactivegrey));
                imgView1.setBackgroundColor(getResources().getColor(R.color.inactivegrey));
                txtfocus.setTextColor(getResources().getColor(R.color.inactivegrey));
                txtfocus.setAlpha(0.50f);
                imgView1.setVisibility(View.INVISIBLE);
                // When focus leaves, the label stays visible only if the field holds text;
                // otherwise the hint is restored in its place.
                if (editRecEmailFailed != null && !editRecEmailFailed.getText().toString().equalsIgnoreCase("")) {
                    txtfocus.setVisibility(View.VISIBLE);
                } else {
                    txtfocus.setVisibility(View.INVISIBLE);
                }
                editRecEmailFailed.setHint(getResources().getString(R.string.Recipient_emailnew));
            }
        }catch (Exception e){
            Utils.Loge("ttt", ""+e);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_CANCELED);
            finish();
        }
        // The superclass handler still runs after finish is requested.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onTaskComplete(String result, int methodName) {
        try {
            JSONObject jsonObject = new JSONObject(result.trim());
            result = jsonObject.getString("data");
            try {
                result = URLDecoder.decode(result, "utf-8");
                result = Utils.aes256Decription(result);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Utils.Loge("outbound/fax_on_way", "response " + result);
        if (methodName == fax_on_way) {
            if (result.equalsIgnoreCase("error")) {
                // The connectivity check only picks which toast explains the "error" result.
                if (connection.CheckInternet()) {
                    Toast.makeText(ShowFaxFailedStatus.this, getResources().getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ShowFaxFailedStatus.this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }
            } else {
                if (StringUtils.isNotEmpty(result)) {
                    try {
                        JSONObject jobj = new JSONObject(result);
                        Utils.Loge("outbound/fax_on_way", result);
                        int status = jobj.getInt("status");
                        JSONObject jobjmsg = jobj.getJSONObject("message");
                        String desc = jobjmsg.getString("desc");
                        String title = jobjmsg.getString("title");

                        // Status 1 closes the screen and hands status, desc, title and
                        // selected_position 2 to the caller; any other status keeps the screen
                        // open and shows the server message.
                        if (status == 1) {
                            Intent ob = new Intent();
                            ob.putExtra("status", status);
                            ob.putExtra("desc", desc);
                            ob.putExtra("title", title);
                            ob.putExtra("selected_position", 2);
                            setResult(RESULT_OK, ob);
                            finish();
                        } else {

                            AlertDialog.Builder builder =
                                    new AlertDialog.Builder((ShowFaxFailedStatus.this));
                            builder.setTitle(title);
                            builder.setMessage(desc);
                            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            AlertDialog alert = builder.create();
                            alert.show();
                            alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    dialogInterface.dismiss();
                                    faxFailedProgress();
                                }
                            });

                        }
                    } catch (Exception e) {
                        setResult(RESULT_CANCELED);
                        finish();
                        e.printStackTrace();
                    }
                }
            }

        }
    }

    @Override
    public void onEmailClick(View view, int position, String fav_mail_id) {
        if (editRecEmailFailed != null) {
            editRecEmailFailed.getText().clear();
            editRecEmailFailed.setText(fav_mail_id + " ");
            editRecEmailFailed.requestFocus();
            editRecEmailFailed.setSelection(editRecEmailFailed.getText().length());
            if(listEmailAddressFailed!=null) {
                listEmailAddressFailed.setVisibility(View.GONE);
            }
        }
    }
}
