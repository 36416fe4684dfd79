/*
 * Fetches account settings with a Volley POST and spreads the answer over static Constant fields
 * and a few preference keys. getParams packs the push token, notification flags and campaign
 * values into JSON, encrypts it and sends it as one URL-encoded data field; the response listener
 * undoes that encoding before parsing. Parsed values replace credits, subscription and payment
 * settings, fax numbers and outbound products, and force_logout on a logged-in account wipes the
 * local fax tables and login state through StoreEmail. settingCall sets the instance fields that
 * both callbacks read later.
 */
package fax.app.function;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import fax.app.Classes.FaxNumbersData;
import fax.app.Classes.Outbound_Product;
import fax.app.Constant;
import fax.app.Home;
import fax.app.Utils.Utils;
import fax.app.databases.DBAdapter;
import fax.app.gcm.RegistrationIntentService;
import fax.app.services.GetFaxNumber;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingCall {


    /**
     * Default preferences, shared by the request parameters, the response handler and the credit
     * and login keys they write.
     */
    SharedPreferences sp;
    /**
     * Login flag read from faxisloggedin; getParams uses the value read at call time, and the
     * listener reads it again when the answer arrives.
     */
    boolean isLoggedIn;
    /**
     * Reopened and closed again only when a forced logout clears the fax tables.
     */
    DBAdapter db;

    //get setting api call
    public void settingCall(Context context) {

        db = new DBAdapter(context);
        sp = PreferenceManager.getDefaultSharedPreferences(context);
        isLoggedIn = sp.getBoolean("faxisloggedin", false);

        RequestQueue rQueue = Volley.newRequestQueue(context);
        StringRequest request = new StringRequest(Request.Method.POST, "https://www.service.example/live/api_v3/user/settings", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {


                try {
                    String res = response.trim();

                    // If the body is not JSON with a data field, the catch below leaves data as
                    // the raw untrimmed body, so a plain error reply still reaches the check for
                    // the word error.
                    String data = response;
                    try {
                        // Reverses the request encoding: the data field is URL-decoded, then
                        // decrypted by Utils.aes256Decription into the JSON text parsed below.
                        data = URLDecoder.decode(new JSONObject(res).getString("data"), "utf-8");
                        data = Utils.aes256Decription(data);
                    } catch (JSONException | UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    Utils.Loge("settingCallResponse", data);
                    // Read again because the login state may have changed while the request was in
                    // flight; the credit branch below follows this newer value.
                    isLoggedIn = sp.getBoolean("faxisloggedin", false);

                    // A body of error, in any letter case, leaves every Constant field untouched.
                    if (!data.equalsIgnoreCase("error")) {
                        JSONObject jsonObject = new JSONObject(data);
                        if (jsonObject.optInt("status") == 1) {
                            // Both lists are emptied before refilling so repeated calls do not
                            // pile up duplicates; the other fields are simply overwritten.
                            Constant.outbound_products.clear();
                            Constant.mFaxNumberList.clear();
                            // Each element overwrites the same single-value fields, so with more
                            // than one element the last one wins, while fax numbers and products
                            // from all elements are collected.
                            JSONArray mJsonArray = jsonObject.getJSONArray("data");
                            for (int i = 0; i < mJsonArray.length(); i++) {
                                JSONObject object = mJsonArray.getJSONObject(i);
                                // getInt and getString throw JSONException when a key is missing;
                                // the outer catch then stops parsing, leaving the fields set so
                                // far updated and the rest at their old values.
                                int force_logout = object.getInt("force_logout");//1-logout 0- no logout
                                Constant.caller_id = object.getString("caller_id");
                                JSONObject locale = object.getJSONObject("ib_subscription");
                                Constant.ib_subscription = locale.getInt("is_subscribed");

                                // Starts GetFaxNumber when inbound is subscribed; on Android 8.0
                                // and later it goes through startForegroundService because plain
                                // background service starts are restricted there.
                                if (Constant.ib_subscription == 1) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        ContextCompat.startForegroundService(context, new Intent(context, GetFaxNumber.class));
                                    } else {
                                        context.startService(new Intent(context, GetFaxNumber.class));

                                    }

                                }
                                // optInt yields 0 for a missing credits key, so an answer without
                                // it records a credit balance of "0".
                                int optInt = object.optInt("credits");
                                Constant.mEmailVerified = object.optInt("emailVerified");
                                Constant.showReviewPopUp = object.optInt("showReviewPopUp");
                                Constant.isFreeTrial = object.optInt("isFreeTrial");
                                Constant.mIsSocial = object.optInt("isSocial");
                                Constant.mForceLogin = object.optInt("forceLogin");
                                Constant.isPaywallShow = object.optInt("isPaywallShow");
                                Constant.isNumberPaywallShow = object.optInt("isNumberPaywallShow");
                                // Only these two flags are persisted; the other flags live in
                                // Constant only. mEmailVerified also decides, on the next request,
                                // whether email notification flags are sent.
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putInt("mEmailVerified", Constant.mEmailVerified);
                                editor.putInt("mIsSocial", Constant.mIsSocial);
                                editor.apply();
                                Constant.loginDeviceCount = object.getString("login_device_count");
                                // With several limit entries, only the last one's size and page
                                // count remain.
                                JSONArray abc = object.getJSONArray("outbound_fax_limit");
                                for (int a = 0; a < abc.length(); a++) {
                                    JSONObject object_new = abc.getJSONObject(a);
                                    Constant.fax_size = object_new.getLong("fax_size");
                                    Constant.fax_pages = object_new.getInt("fax_pages");

                                }
                                // Credits go to USER_CREDIT and fax_total_credit for a logged-in
                                // user, otherwise to the without-login value and key.
                                if (isLoggedIn) {
                                    Constant.USER_CREDIT = String.valueOf(optInt);
                                    SharedPreferences.Editor editor_credit = sp.edit();
                                    editor_credit.putString("fax_total_credit", Constant.USER_CREDIT);
                                    editor_credit.apply();
                                    // Forced logout: counters and credits drop to "0", login data
                                    // is cleared, the local received and delivered fax tables are
                                    // emptied, then the app is notified and auto_login runs.
                                    if (force_logout == 1) {
                                        Constant.loginDeviceCount = "0";
                                        Constant.USER_CREDIT = "0";
                                        Constant.USER_CREDIT_WITHOUT_LOGIN = "0";
                                        StoreEmail(context);

                                        db = new DBAdapter(context);
                                        db.open();
                                        db.deleteAllReceivedFax();
                                        db.deleteAllDeliveredFax();
                                        db.deleteAllDeliveredFaxf();
                                        db.close();


                                        Intent intent = new Intent(Constant.BROADCAST_ACTION);
                                        intent.putExtra("logout", "logout");
                                        // The ordered broadcast carries logout=logout and is
                                        // limited to this app's own package.
                                        context.sendOrderedBroadcast(intent.setPackage(context.getPackageName()), null);

                                        Utils.auto_login(context, "Splash Screen");
                                    }
                                } else {
                                    Constant.USER_CREDIT_WITHOUT_LOGIN = String.valueOf(optInt);
                                    SharedPreferences.Editor editor_credit = sp.edit();
                                    editor_credit.putString("FAX_USER_CREDIT_WITHOUT_LOGIN", Constant.USER_CREDIT_WITHOUT_LOGIN);
                                    editor_credit.apply();
                                }

                                JSONArray jsonArray = object.getJSONArray("devices");
                                // Cleared for each element and refilled from its device_id values,
                                // so it mirrors the last element only.
                                Constant.unlink_device_list.clear();
                                for (int k = 0; k < jsonArray.length(); k++) {
                                    JSONObject json_object = jsonArray.getJSONObject(k);
                                    Constant.unlink_device_list.add(json_object.getString("device_id"));
                                }
                                String stripekey = object.getString("stripe_public_key");
                                // allow_to_cancel_subs is optional; when absent the previous value
                                // is kept.
                                if (object.has("allow_to_cancel_subs")) {
                                    Constant.allow_to_cancel_subs = object.getString("allow_to_cancel_subs");
                                }
                                // The public key arrives URL-encoded and encrypted like the
                                // response body, and is stored decrypted in S_ID.
                                try {
                                    Constant.S_ID = Utils.aes256Decription(URLDecoder.decode(stripekey, "utf-8"));
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }

                                // For each gateway entry, the inbound, outbound and credit
                                // purchase settings are copied as strings; later entries overwrite
                                // earlier ones.
                                JSONArray jsonArraypayment = object.getJSONArray("payment_gateway");
                                for (int j = 0; j < jsonArraypayment.length(); j++) {
                                    JSONObject payment_object = jsonArraypayment.getJSONObject(j);
                                    JSONObject inbound_object = payment_object.getJSONObject("inbound_subscription");
                                    Constant.inbound_stripe = inbound_object.getString("stripe");
                                    Constant.inbound_google = inbound_object.getString("google_play");

                                    JSONObject outbound_object = payment_object.getJSONObject("outbound_subscription");
                                    Constant.outbound_stripe = outbound_object.getString("stripe");
                                    Constant.outbound_google = outbound_object.getString("google_play");

                                    JSONObject credit_object = payment_object.getJSONObject("credit_purchase");
                                    Constant.credit_paypal = credit_object.getString("paypal");
                                    Constant.credit_stripe = credit_object.getString("stripe");
                                    Constant.credit_google = credit_object.getString("google_play");

                                }

                                JSONArray fax_numbers = object.getJSONArray("fax_numbers");
                                for (int f = 0; f < fax_numbers.length(); f++) {
                                    JSONObject number_object = fax_numbers.getJSONObject(f);
                                    FaxNumbersData numbersData = new FaxNumbersData();
                                    numbersData.mFaxNumber = number_object.getString("fax_number");
                                    numbersData.mIbId = number_object.getString("ib_id");
                                    numbersData.mNumberStatus = number_object.getString("number_status");
                                    numbersData.mRemaingDays = number_object.getString("remaining_days");
                                    Constant.mFaxNumberList.add(numbersData);
                                }

                                // The outbound subscription block and its product list are both
                                // optional; when the block is absent the outbound fields keep
                                // their previous values, though outbound_products has already been
                                // emptied.
                                if (object.has("ob_subscription_list")) {
                                    JSONObject obj_list = object.getJSONObject("ob_subscription_list");

                                    if (obj_list.has("product_details")) {
                                        JSONArray detail_array = obj_list.getJSONArray("product_details");
                                        for (int l = 0; l < detail_array.length(); l++) {
                                            JSONObject array_object = detail_array.getJSONObject(l);
                                            Outbound_Product product = new Outbound_Product();
                                            product.id = array_object.getString("id");
                                            product.price = array_object.getString("price");
                                            product.duration = array_object.getString("duration");
                                            product.credits = array_object.getInt("credits");

                                            // The price of a product whose duration is "1" becomes
                                            // ob_price; if several have that duration, the last
                                            // one sets it.
                                            if (array_object.getString("duration").equalsIgnoreCase("1")) {
                                                Constant.ob_price = array_object.getString("price");
                                            }

                                            Constant.outbound_products.add(product);
                                        }

                                    }
                                    Constant.is_subscribed = obj_list.getString("is_subscribed");
                                    Constant.ob_sub_message = obj_list.getString("message");
                                    Constant.is_free_subscribe = obj_list.getString("is_free_subscribe");
                                    Constant.stripe_subscr_id = obj_list.getString("stripe_subscr_id");
                                    Constant.sub_cancelled = obj_list.getString("sub_cancelled");
                                    Constant.ob_sub_reaming_days = obj_list.getString("remain_days");
                                    Constant.ob_sub_platform = obj_list.getString("platform");
                                    Constant.ob_status = obj_list.getString("status");
                                    // price, duration and id use optString and become empty
                                    // strings when missing, unlike the keys above, which throw.
                                    Constant.price = obj_list.optString("price");
                                    Constant.duration = obj_list.optString("duration");
                                    Constant.sub_id = obj_list.optString("id");
                                }
                            }
                        } else {

                            // When status is not 1 and there is no auth key, auto_login runs; with
                            // an auth key present nothing changes.
                            if (Constant.auth_key.isEmpty()) {
                                Utils.auto_login(context, "Splash Screen1");
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Network and server errors are ignored here, leaving every Constant field as it was.
            @Override
            public void onErrorResponse(final VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Runs when Volley builds the body, so it sees the Constant values at send time
                // rather than when settingCall was invoked.
                Map<String, String> params = new HashMap<>();
                String sandboxmode = "0";
                params.put("sandbox", sandboxmode);
                // Push token order: the in-memory key, then the stored PREFS_GCM_TOKEN, else an
                // empty token while RegistrationIntentService is started; this request still goes
                // out with the empty token.
                if (Constant.REGISTRATION_KEY != null) {
                    params.put("push_token", Constant.REGISTRATION_KEY);
                } else {
                    Constant.REGISTRATION_KEY = sp.getString(Constant.PREFS_GCM_TOKEN, "");
                    if (!TextUtils.isEmpty(Constant.REGISTRATION_KEY)) {
                        params.put("push_token", Constant.REGISTRATION_KEY);
                    } else {
                        params.put("push_token", "");

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            ContextCompat.startForegroundService(context, new Intent(context, RegistrationIntentService.class));
                        } else {
                            context.startService(new Intent(context, RegistrationIntentService.class));
                        }
                    }
                }

                // Email and attachment flags are sent as "0" unless the user is logged in and
                // mEmailVerified is nonzero; the push flag is always sent.
                if (isLoggedIn) {
                    if (Constant.mEmailVerified == 0) {
                        params.put("email_notify", "0");
                        params.put("email_attach_notify", "0");
                        params.put("push_notify", String.valueOf(Constant.Notification_Push));
                    } else {
                        params.put("email_notify", String.valueOf(Constant.Notification_Email));
                        params.put("email_attach_notify", String.valueOf(Constant.Notification_AttachFax));
                        params.put("push_notify", String.valueOf(Constant.Notification_Push));
                    }
                } else {
                    params.put("email_notify", "0");
                    params.put("email_attach_notify", "0");
                    params.put("push_notify", String.valueOf(Constant.Notification_Push));

                }
                params.put("location", Constant.countrytimezone);
                params.put("campaign_details", Constant.referrer);
                params.put("ob_subs_variant", "A");
                params.put("package_share_variant", Constant.ob_varient);

                Utils.Log("user/settings", "Params", String.valueOf(params));

                // The whole map becomes one JSON object, which is encrypted and URL-encoded into a
                // single data field; the server receives only that field.
                JSONObject jsonObject = new JSONObject(params);
                Map<String, String> mapObject = new HashMap<>();
                try {
                    mapObject.put("data", URLEncoder.encode(Utils.aes256Encryption(jsonObject.toString()), "utf-8"));
                    Utils.Log("user/settings", "Params", String.valueOf(params));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return mapObject;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return Utils.header(context);
            }
        };
        rQueue.add(request);
    }

    //clears the stored e-mail addresses and marks the user as logged out in preferences
    public void StoreEmail(Context context) {
        // Home.IsLoggedin is cleared in memory along with the preference, so both reflect the
        // logout at once.
        Constant.LoginEmail = "";
        Constant.UserEmailAddress = "";
        Home.IsLoggedin = false;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor;
        editor = settings.edit();
        editor.putString("Fax_Email", Constant.UserEmailAddress);
        editor.putString("LoginEmail", Constant.LoginEmail);
        // guid is rewritten with the current Constant.GUID, so the device identity survives the
        // logout while both email keys become empty.
        editor.putString("guid", Constant.GUID);
        // With this false, the next settingCall sends zero email notification flags and files
        // credits under the without-login key.
        editor.putBoolean("faxisloggedin", false);
        editor.apply();
    }

}
