package fax.app.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.FileProvider;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.StringRequest;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.i18n.phonenumbers.AsYouTypeFormatter;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import fax.app.ApplicationController;
import fax.app.Constant;
import fax.app.Fax;
import fax.app.databases.DBAdapter;
import fax.app.function.CheckInternetConnection;

/** Logging, the request envelope and headers, phone number formatting and other shared helpers. */
public class Utils {

    /** Preference key of the API user name sent as "Authorization" by the inbound number list. */
    public static final String USER_API_USERNAME = "user_api_username";

    // The request envelope shared with the server: AES-256/CBC/PKCS5, Base64 without line breaks.
    private static final byte[] KEY = "faxapp-envelope-key-0123456789ab".getBytes(StandardCharsets.US_ASCII);
    /**
     * KEY is 32 ASCII bytes, which makes an AES-256 key. IV is 16 bytes, one AES block, and is the
     * same for every message. The server must use the same values, or no request or reply can be
     * read.
     */
    private static final byte[] IV = "faxapp-iv-012345".getBytes(StandardCharsets.US_ASCII);

    private static final String SIGN_IN_URL = "https://api.sample-host.example/live/api_v3/user/sign_in";
    private static final String ERROR_LOG_URL = "https://api.service.example/live/api_v3/user/errorLog";
    private static final String PRICE_LIST_URL = "https://www.service.example/live/api_v3/outbound/price_list";

    public static void Loge(String tag, String msg) {
        android.util.Log.e(String.valueOf(tag), String.valueOf(msg));
    }

    /** Logs a request or reply, e.g. Log("user/sign_in", "Params", params.toString()). */
    public static void Log(String endpoint, String label, String msg) {
        android.util.Log.d(String.valueOf(endpoint), label + ": " + msg);
    }

    public static String aes256Encryption(String plain) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
            // The basic Base64 encoder adds no line breaks but does produce '+', '/' and '='. Any
            // failure returns "", which is then sent as the data.
            return java.util.Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /** Text that is not a valid envelope is returned as it is, so callers keep the raw reply. */
    public static String aes256Decription(String cipherText) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
            // The input is trimmed first, since the reply text may end with whitespace.
            return new String(cipher.doFinal(java.util.Base64.getDecoder().decode(cipherText.trim())), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Loge("aes256Decription", String.valueOf(e));
            return cipherText;
        }
    }

    /** Headers of every signed-in request: the session and this device. */
    public static Map<String, String> header(Context ctx) {
        // Starts from the sign-in headers and adds the current session.
        Map<String, String> headers = login_header();
        headers.put("guid", value(Constant.GUID));
        headers.put("auth_key", value(Constant.auth_key));
        return headers;
    }

    /** Headers of user/sign_in: only this device. */
    public static Map<String, String> login_header() {
        Map<String, String> headers = new HashMap<>();
        headers.put("device_id", value(Constant.secure_id));
        headers.put("app_version", value(Fax.versionName1));
        return headers;
    }

    /** Headers of user/device_unlink: the account the sign-in refused for too many devices. */
    public static Map<String, String> Unlink_header() {
        Map<String, String> headers = login_header();
        headers.put("guid", value(Constant.unlink_user_id));
        headers.put("auth_key", value(Constant.unlink_auth_key));
        return headers;
    }

    private static String value(String s) {
        // null becomes "", so header maps never hold a null value.
        return s == null ? "" : s;
    }

    /**
     * Signs in again in the background: with the stored email when "faxisloggedin" is set,
     * otherwise as a guest. The new user id and auth key replace the session and are saved.
     */
    public static void auto_login(Context ctx, String from) {
        // Falls back to the application context when no context is given.
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx != null ? ctx : ApplicationController.getInstance());
        // No login_by is sent: the server takes a sign-in without one as the app's own login
        // type (only "Google" differs).
        Map<String, String> params1 = new HashMap<>();
        if (sp.getBoolean("faxisloggedin", false)) {
            Constant.UserEmailAddress = sp.getString("Fax_Email", "");
            params1.put("email", Constant.UserEmailAddress);
            // force_login is "1" only for a stored email. A guest sign-in sends "0" with an empty
            // email.
            params1.put("force_login", "1");
        } else {
            params1.put("email", "");
            params1.put("force_login", "0");
        }
        Log("user/sign_in", "Params-auto-login " + from, params1.toString());
        final Map<String, String> params = new HashMap<>();
        params.put("data", encode(new JSONObject(params1).toString()));
        StringRequest request = new StringRequest(Constant.Post, SIGN_IN_URL, response -> {
            response = decode(response);
            Log("user/sign_in", "Response-auto-login", response);
            try {
                JSONArray data = new JSONObject(response).getJSONArray("data");
                // If the array holds several entries, the last one wins. If it is empty, the
                // current values are saved again unchanged.
                for (int i = 0; i < data.length(); i++) {
                    Constant.GUID = data.getJSONObject(i).getString("user_id");
                    Constant.auth_key = data.getJSONObject(i).getString("auth_key");
                }
                // apply() writes the preferences in the background.
                sp.edit().putString("auth_key", Constant.auth_key).putString("guid", Constant.GUID).apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> makeRequestErrorLogLogin(Constant.Post, SIGN_IN_URL, params, String.valueOf(error), from, ctx)) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                return login_header();
            }
        };
        request.setShouldCache(false);
        // Volley adds timeout * multiplier on each retry, so with 1.0 the timeout doubles: 200,
        // 400, 800, then 1600 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(200 * 1000, 3, 1.0f));
        ApplicationController.getInstance().addToRequestQueue(request);
    }

    /** The "data" form field: the JSON encrypted and URL-encoded. */
    private static String encode(String json) {
        try {
            // The Base64 text is URL-encoded once here. decode() undoes this with URLDecoder on
            // replies.
            return URLEncoder.encode(aes256Encryption(json), "utf-8");
        } catch (Exception e) {
            return "";
        }
    }

    /** Unwraps a reply {"data": "<envelope>"}; a reply that is not one is returned as it is. */
    private static String decode(String response) {
        try {
            // Any failure, such as a reply that is not JSON, has no "data" or will not decrypt,
            // gives back the raw reply.
            return aes256Decription(URLDecoder.decode(new JSONObject(response.trim()).getString("data"), "utf-8"));
        } catch (Exception e) {
            return response;
        }
    }

    /** Reports a failed request to user/errorLog, when a network is available. */
    public static void makeRequestErrorLog(int method, String url, Map<String, String> requestData, String logData, Context ctx) {
        sendErrorLog(method, url, requestData, logData, header(ctx));
    }

    public static void makeRequestErrorLogLogin(int method, String url, Map<String, String> requestData, String logData, String screen, Context ctx) {
        // The screen name is put before the error text so the report shows where the sign-in came
        // from.
        sendErrorLog(method, url, requestData, screen + ": " + logData, login_header());
    }

    private static void sendErrorLog(int method, String url, Map<String, String> requestData, String logData, final Map<String, String> headers) {
        // The error is always logged locally, even when nothing can be sent.
        Loge("user/errorLog", url + " " + logData);
        ApplicationController app = ApplicationController.getInstance();
        // Nothing is sent when the application instance does not exist yet or there is no network.
        if (app == null || !CheckInternetConnection.isNetAvailable(app)) {
            return;
        }
        Map<String, String> log = new HashMap<>();
        log.put("apiUrl", url);
        log.put("headerData", String.valueOf(headers));
        log.put("requestData", String.valueOf(requestData));
        log.put("logData", logData);
        final Map<String, String> params = new HashMap<>();
        params.put("data", encode(new JSONObject(log).toString()));
        StringRequest request = new StringRequest(method, ERROR_LOG_URL,
                response -> Loge("user/errorLog", decode(response)),
                error -> Loge("user/errorLog", String.valueOf(error))) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                return headers;
            }
        };
        request.setShouldCache(false);
        // 120 s doubling per retry: 120, 240, 480, then 960 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(120000, 3, 1.0f));
        app.addToRequestQueue(request);
    }

    /**
     * Reloads the outbound country price list into the local table when the settings reply said it
     * changed (Constant.isCountryListUpdate).
     */
    public static void getCountryPrice(final Context ctx) {
        // The flag is cleared only after the table is rebuilt. If the status is not 1 or parsing
        // fails, the next call tries again.
        if (!Constant.isCountryListUpdate) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("package_list", "0");
        Log("outbound/price_list", "Params", map.toString());
        final Map<String, String> params = new HashMap<>();
        params.put("data", encode(new JSONObject(map).toString()));
        // Volley calls this on the main thread, so the parsing and database writes run on a new
        // thread.
        StringRequest request = new StringRequest(Constant.Post, PRICE_LIST_URL, response -> new Thread(() -> {
            try {
                JSONObject reply = new JSONObject(decode(response));
                if (reply.getInt("status") != 1) {
                    return;
                }
                JSONArray data = reply.getJSONArray("data");
                DBAdapter db = new DBAdapter(ctx);
                db.open();
                // The old rows are deleted before the new ones are added, so the table holds only
                // this reply's countries.
                db.deleteCountryData();
                for (int i = 0; i < data.length(); i++) {
                    JSONObject c = data.getJSONObject(i);
                    // The prefix is stored with "+", e.g. "44" becomes "+44".
                    db.addCountry(c.getString("country_id"), "+" + c.getString("country_prefix"), c.getString("country_name"),
                            c.getString("country_abbreviation"), c.getString("unit_price"), "", c.getString("price"));
                }
                db.close();
                Constant.isCountryListUpdate = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start(), error -> makeRequestErrorLog(Constant.Post, PRICE_LIST_URL, params, String.valueOf(error), ctx)) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                return header(ctx);
            }
        };
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(120000, 3, 1.0f));
        ApplicationController.getInstance().addToRequestQueue(request);
    }

    /** The device's time zone (sent as "location") and country, used to preselect a country. */
    public static void getCountryState() {
        // A time zone ID such as "Europe/London". The country comes from the device locale, in
        // English, not from the network.
        Constant.countrytimezone = TimeZone.getDefault().getID();
        Constant.ip_country = Locale.getDefault().getDisplayCountry(Locale.ENGLISH);
    }

    // ---- phone numbers ----

    /** An international number, e.g. "+12125550100" becomes "+1 212-555-0100". */
    public static String formate_number(String num) {
        try {
            PhoneNumberUtil util = PhoneNumberUtil.getInstance();
            // With an empty default region, only numbers that start with "+" parse. Any other
            // input is returned as it is.
            Phonenumber.PhoneNumber number = util.parse(num, "");
            return util.format(number, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
        } catch (Exception e) {
            return num;
        }
    }

    public static String formate_numberTemp(String num) {
        return formate_number(num);
    }

    public static String numformate(String num) {
        return formate_number(num);
    }

    public static String NumberFormate(String num) {
        return formate_number(num);
    }

    /**
     * Formats a number as it is typed for the country of countryCode ("+1" or "1"), e.g.
     * "5551234" becomes "555-1234" and "+12125550100" becomes "+1 212-555-0100".
     */
    public static String home_formate(String number, String countryCode) {
        // Each call uses a new formatter, so the whole number is typed again from the start.
        AsYouTypeFormatter formatter = PhoneNumberUtil.getInstance().getAsYouTypeFormatter(region(countryCode));
        String out = number;
        // Spaces, dashes and brackets are skipped. Input with no digits or '+' is returned
        // unchanged.
        for (char c : number.toCharArray()) {
            if (Character.isDigit(c) || c == '+') {
                out = formatter.inputDigit(c);
            }
        }
        return out;
    }

    /** The region ("US") of a dialling code ("+1" or "1"). */
    private static String region(String countryCode) {
        try {
            // A code that is not a number, or that the library does not know, gives "ZZ", the
            // library's unknown region.
            return PhoneNumberUtil.getInstance().getRegionCodeForCountryCode(Integer.parseInt(countryCode.replace("+", "").trim()));
        } catch (Exception e) {
            return "ZZ";
        }
    }

    /** The English country name of a dialling code, e.g. "+44" gives "United Kingdom". */
    public static String getCountryNameFromInternationalCode(String code) {
        return new Locale("", region(code)).getDisplayCountry(Locale.ENGLISH);
    }

    /** The dialling code with "+" of a country given by its ISO code ("US" gives "+1") or its code. */
    public static String getCountryZipCode(String countryCode) {
        String code = countryCode.trim();
        // Numeric codes are normalised: "44" and "+44" both give "+44".
        if (code.startsWith("+") || code.matches("\\d+")) {
            return "+" + code.replace("+", "");
        }
        // An ISO code such as "GB" gives "+44". A region the library does not know gives 0, so
        // "+0".
        return "+" + PhoneNumberUtil.getInstance().getCountryCodeForRegion(code.toUpperCase(Locale.ROOT));
    }

    // ---- views ----

    public static void setMargins(View v, int l, int t, int r, int b) {
        // Views whose layout params have no margins are left unchanged.
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) v.getLayoutParams()).setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    /** Text size (sp) for long prices, smaller on denser screens. */
    public static float getDensityName(Context ctx) {
        int dpi = ctx.getResources().getDisplayMetrics().densityDpi;
        // Examples: 160 dpi (mdpi) gives 12, 320 dpi (xhdpi) gives 11, and 480 dpi (xxhdpi) gives
        // 10.
        if (dpi <= DisplayMetrics.DENSITY_MEDIUM) {
            return 12f;
        } else if (dpi <= DisplayMetrics.DENSITY_XHIGH) {
            return 11f;
        }
        return 10f;
    }

    /** A random request code for activity results. */
    public static int Getrandom() {
        // The range is 1000 to 60999, which stays below 65536, as activity request codes must fit
        // in 16 bits.
        return new Random().nextInt(60000) + 1000;
    }

    /** Asks Google Play to show its in-app review dialog. */
    public static void RequestReview(final Activity activity) {
        final ReviewManager manager = ReviewManagerFactory.create(activity);
        manager.requestReviewFlow().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                manager.launchReviewFlow(activity, task.getResult());
            } else {
                Loge("RequestReview", String.valueOf(task.getException()));
            }
        });
    }

    // ---- sharing a fax PDF ----

    /** Opens the mail apps with a copy of file named "Fax" + name + ".pdf" attached. */
    public static void Sendmail(Activity ctx, File file, String name, int type) {
        // Type 0 shares a PDF; any other type shares an image.
        Intent intent = shareIntent(ctx, file, "Fax" + name, type == 0 ? "application/pdf" : "image/*");
        if (intent != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, "Fax" + name);
            ctx.startActivity(Intent.createChooser(intent, "Email"));
        }
    }

    /** Hands a copy of the PDF to the annotation app "amplify.fill". */
    public static void SendToFill(Activity ctx, File file, String date) {
        Intent intent = shareIntent(ctx, file, "Fax" + date, "application/pdf");
        if (intent != null) {
            intent.setPackage("amplify.fill");
            ctx.startActivity(intent);
        }
    }

    private static Intent shareIntent(Context ctx, File file, String name, String type) {
        try {
            File dir = new File(Constant.emailstore);
            dir.mkdirs();
            // Keeps the source file's extension, dot included: "scan.jpg" gives ".jpg". A name
            // without a dot gives ".pdf".
            String ext = file.getName().contains(".") ? file.getName().substring(file.getName().lastIndexOf('.')) : ".pdf";
            // A copy with the same name replaces the previous one.
            File copy = new File(dir, name + ext);
            try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(copy)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
            // The authority must match the FileProvider declared by the app, and the folder must
            // be among its paths. Otherwise this throws and null is returned.
            Uri uri = FileProvider.getUriForFile(ctx, "fax.app.fileprovider", copy);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType(type);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // The receiving app gets read access to this one URI only.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            return intent;
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the callers start nothing.
            return null;
        }
    }
}
