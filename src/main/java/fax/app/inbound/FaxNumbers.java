/*
 * Refreshes the signed-in user's inbound fax numbers, dashboard fax history and account settings
 * from the server, and mirrors them into the shared Constant lists, SharedPreferences and the
 * local database through DBAdapter. getFaxNumbers is the entry point. It clears the Constant lists
 * and, only when an app task is found, posts the dashboard request and then the purchased-numbers
 * request. That second response is decrypted, parsed into IncomingFax objects and handed to
 * background_operation, after which for_force_logout posts the settings request. Every request
 * body and response passes through Utils' AES helpers with URL encoding, and failed calls are
 * reported through makeRequestErrorLog. The db field is opened in the constructor and closed by a
 * delayed handler in background_operation, so the order of these calls matters for code that uses
 * it later.
 */
package fax.app.inbound;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

import fax.app.ApplicationController;
import fax.app.Classes.FaxNumbersData;
import fax.app.Classes.Outbound_Product;
import fax.app.Constant;
import fax.app.Fax;
import fax.app.Home;
import fax.app.Logout_activity;
import fax.app.R;
import fax.app.Ratingscreen;
import fax.app.Utils.Utils;
import fax.app.common.GetProductPriceListArray;
import fax.app.databases.DBAdapter;
import fax.app.function.CheckInternetConnection;
import fax.app.function.CreateFunction;
import fax.app.gcm.RegistrationIntentService;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaxNumbers {

	/**
	 * The default SharedPreferences, assigned in the constructor; the forced-logout path reassigns
	 * it to the same default preferences.
	 */
	private SharedPreferences sp;
	/**
	 * Reset to true on each getFaxNumbers call and set false for every entry in the numbers
	 * response; background_operation.onPreExecute deletes the stored fax numbers only while it is
	 * still true.
	 */
	private boolean Isfaxdetails = true;
	/**
	 * Reset to 0 per getFaxNumbers call and set to 1 for each parsed entry; background_operation
	 * calls DeletFaxNum only while it is 0 and then raises it, so that delete runs at most once
	 * per pass.
	 */
	private int count = 0;
	/**
	 * Opened in the constructor and shared by getData, the 13-argument storemessage and
	 * background_operation; a handler closes it 20 seconds after background_operation starts, and
	 * a forced logout replaces it with a new adapter.
	 */
	private DBAdapter db;
	/**
	 * Holds the country code prefix matched by getData; it keeps its value between calls, so a
	 * number that matches no prefix is split using the previous match.
	 */
	private String countrycodeLenl;
	/**
	 * Snapshot of the "faxisloggedin" preference, read again in several places before it is used.
	 */
	private Boolean IsLoggedin;
	public Context context = null;
	/**
	 * Action sent, with status "loadnow", 3 seconds after background_operation starts, but only if
	 * a dashboard response with status 1 has arrived by then.
	 */
	public final String BROADCAST_LOAD = "fax.app.loaddata";
	/**
	 * Set true when a dashboard response with status 1 is parsed; checked by
	 * background_operation's delayed broadcast.
	 */
	private Boolean Isreceived_fax = false;
	public InboundXmlHelper inboundXmlHelper;
	private CreateFunction cfun;
	/**
	 * Channel id and name used by notify_unlink; a channel is created only on Android O and later.
	 */
	String CHANNEL_ID = "fax_channel_1";
	String channelName = "Notification";
	/**
	 * Counts getFaxNumbers calls on this instance and is never reset after construction. First
	 * call: callAPI becomes 1, a failure re-calls getFaxNumbers, callAPI becomes 2, and a second
	 * failure is logged instead of retried. Any later failure on the same instance is logged at
	 * once.
	 */
	int callAPI=0;

	/**
	 * Package-private; opens the db field right away, so the instance holds an open database from
	 * creation until background_operation's delayed close.
	 */
	FaxNumbers(Context context) {

		this.context = context;
		cfun = new CreateFunction(this.context);
		db = new DBAdapter(this.context);

		db.open();
		callAPI=0;
		sp = PreferenceManager.getDefaultSharedPreferences(this.context);
	}

	/**
	 * Clears the shared inbound state and posts the dashboard and purchased-numbers requests. It
	 * returns at once and all results arrive in Volley callbacks. It is also called again from its
	 * own error listener as the single retry.
	 */
	void getFaxNumbers() {
		callAPI = callAPI+1;
		System.gc();
		cfun = new CreateFunction(context);
		count = 0;
		Isfaxdetails = true;
		// The lists are emptied before the request is sent, so readers see no numbers until the
		// response has been processed.
		try {

			Constant.RecFaxNumber.clear();
			Constant.DrawerFaxNumber = "";
			Constant.DrawerFaxNumber_Status = "";
			Constant.RecNumberStatus.clear();
			Constant.RecFaxNumberExpiryDate.clear();
			Constant.RecUserName.clear();
			Constant.RecFaxRemaindays.clear();
			Constant.totalPages.clear();
			Constant.RecCountry.clear();
			Constant.Rec_ib_id.clear();
			Constant.incomingFaxeslist.clear();

		} catch (ConcurrentModificationException e) {
			e.printStackTrace();
			Constant.RecFaxNumber = new LinkedList<String>();
			Constant.RecFaxNumberExpiryDate = new LinkedList<String>();
			Constant.RecUserName = new LinkedList<String>();
			Constant.RecFaxRemaindays = new LinkedList<String>();
			Constant.totalPages = new LinkedList<String>();
			Constant.RecCountry = new LinkedList<String>();
			Constant.incomingFaxeslist = new LinkedList<IncomingFax>();

		}

		// Read here so that for_force_logout, started from the response, chooses its notification
		// flags from the current login state.
		IsLoggedin = sp.getBoolean("faxisloggedin", false);

		try {
			// No request is sent unless a task whose base activity is in this app's package is
			// found.
			if(isMainActivityRunning(context)) {
				try {
					// Posted before the numbers request, and its response is handled separately.
					// Its failures, including out-of-memory errors, are caught here so that the
					// numbers request is still sent.
					callDashboard();
				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
				} catch (OutOfMemoryError E) {
					E.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {

					Utils.Loge("inbound/purchased_fax_numbers_list", "linkhttps://api.service.example/live/api_v3/inbound/purchased_fax_numbers_list");
					// POST without a getParams override, so only the headers from Utils.header are
					// sent.
					StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
							"https://api.service.example/live/api_v3/inbound/purchased_fax_numbers_list",
							new Response.Listener<String>() {

								// The response is an envelope whose "data" field holds URL-encoded
								// ciphertext. If the envelope cannot be parsed, the raw text is
								// left in response and parsed directly below.
								@Override
								public void onResponse(String response) {
									JSONObject jObj;
									JSONArray dataArray;
									try {
										jObj = new JSONObject(response.trim());
										response = URLDecoder.decode(jObj.getString("data"), "utf-8");
										response = Utils.aes256Decription(response);
									} catch (JSONException e) {
										e.printStackTrace();
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}


									Utils.Loge("PN_purchased_fax_numbers_list", "response" + response);
									try {
										jObj = new JSONObject(response);
										// Status 0 wipes the whole preference file named by
										// Constant.GUID, which is where background_operation saves
										// the drawer number and its status.
										if (jObj.getInt("status") == 0) {

											SharedPreferences sp =
													context.getSharedPreferences(Constant.GUID, Context.MODE_PRIVATE);
											SharedPreferences.Editor editor = sp.edit();
											editor.clear();
											editor.commit();

										} else {
											// Cleared again so that entries added between the
											// first clear and this response are dropped.
											Constant.incomingFaxeslist.clear();
											dataArray = jObj.getJSONArray("data");

											for (int i = 0; i < dataArray.length(); i++) {

												Isfaxdetails = false;
												count = 1;
												IncomingFax incomingFax = new IncomingFax();
												// Each entry needs every key read below; a missing
												// key throws JSONException, which ends the loop and
												// skips the background_operation call, leaving only
												// the entries added so far.
												JSONObject c = dataArray.getJSONObject(i);
												incomingFax.setfaxNumber(c.getString("fax_number"));
												incomingFax.setRemainingDays(c.getString("remaining_days"));

												incomingFax.setisautorenew(c.getString("is_autorenew"));
												incomingFax.setexpiryDate(c.getString("expiry_date"));
												incomingFax.setcountry(c.getString("country"));
												incomingFax.setIb_id(c.getString("ib_id"));
												incomingFax.setState_id(c.getString("state_id"));
												incomingFax.setIs_suspended(c.getString("is_suspended"));

												incomingFax.setIs_virtual(c.getString("is_virtual"));
												incomingFax.setNumber_status(c.getString("number_status"));
												Constant.incomingFaxeslist.add(incomingFax);
											}

											// The task gets a copy of the list, so its loop
											// iterates a snapshot while the shared list can
											// change.
											if (Constant.incomingFaxeslist.size() > 0) {
												new background_operation().execute
														(new ArrayList<IncomingFax>(Constant.incomingFaxeslist));
											} else {
												// With no numbers, the three lists are cleared and
												// then copied, so each preference is written as the
												// empty JSON array "[]", replacing any numbers saved
												// earlier.
												Constant.RecFaxNumber.clear();
												Constant.RecNumberStatus.clear();
												Constant.Rec_ib_id.clear();
												ArrayList<String> uniqueList1 = new ArrayList<String>();
												ArrayList<String> uniqueList = new ArrayList<String>();

												ArrayList<String> uniqueList2 = new ArrayList<String>();
												uniqueList.addAll(Constant.RecFaxNumber);
												uniqueList2.addAll(Constant.Rec_ib_id);
												uniqueList1.addAll(Constant.RecNumberStatus);
												Gson gson = new Gson();
												String uniqueListNew;
												String uniqueListNew1;
												String uniqueListNew2;
												uniqueListNew = gson.toJson(uniqueList);
												uniqueListNew1 = gson.toJson(uniqueList1);
												uniqueListNew2 = gson.toJson(uniqueList2);
												SharedPreferences.Editor myEdit = sp.edit();
												myEdit.putString("RecFaxNumber", uniqueListNew);
												myEdit.putString("RecNumberStatus", uniqueListNew1);
												myEdit.putString("Rec_ib_id", uniqueListNew2);

												myEdit.commit();
											}

										}


									} catch (JSONException e) {
										e.printStackTrace();
									}
									// Runs after every response, including status 0 and
									// unparseable ones, as long as an app task still exists; any
									// exception from starting the task is discarded.
									boolean isTaskRoot = isMainActivityRunning(context);

									if (isTaskRoot) {
										try {
											new for_force_logout().execute();
										} catch (Exception e) {
										}
									}

								}
							}, new Response.ErrorListener() {

						// Volley calls this only after its own retries, set by the retry policy
						// below, have failed; the callAPI check adds one more full attempt.
						@Override
						public void onErrorResponse(VolleyError error) {
							VolleyLog.e("PN_TAG", "Error: " + error.getMessage());
							// The first failure is retried once; later failures are reported
							if(callAPI >1){
								// For example, a 500 reply with no message gives "500, " followed
								// by the error's toString, which is the class name when the
								// message is null.
								String newMsg = "";
								if (error != null) {
									if (error.networkResponse != null) {
										newMsg += error.networkResponse.statusCode;
									}
									if (error.getMessage() != null) {
										newMsg += ", " + error.getMessage();
									}
									newMsg += ", " + error.toString();
								}
								// No request data is passed because this request has no body
								// parameters.
								makeRequestErrorLog(Request.Method.POST, "https://api.service.example/live/api_v3/inbound/purchased_fax_numbers_list", null, newMsg);
							}else{
								// The retry repeats the whole method, including clearing the lists
								// and posting a new dashboard request.
								getFaxNumbers();
							}

						}
					}) {

						@Override
						public java.util.Map<String, String> getHeaders() throws AuthFailureError {

							return Utils.header(context);

						}
					};


					// Caching is off so each call reaches the server.
					jsonObjReq.setShouldCache(false);

					// 30 second first timeout and 3 retries; with a backoff multiplier of 1.0,
					// Volley's DefaultRetryPolicy doubles the timeout on each retry: 30, 60, 120,
					// then 240 seconds.
					jsonObjReq.setRetryPolicy(
							new DefaultRetryPolicy(30000,3,1.0f));


					ApplicationController.getInstance().addToRequestQueue(jsonObjReq);
				} catch (IllegalStateException elb) {
					elb.printStackTrace();

				} catch (OutOfMemoryError elb) {
					elb.printStackTrace();

				}
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns true if any task returned by getRunningTasks has a base activity in the "fax.app"
	 * package. A null list or any exception gives false. On recent Android versions the call
	 * returns at least the caller's own tasks.
	 */
	private boolean isMainActivityRunning(Context mContext) {

		ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		try {
			// Integer.MAX_VALUE asks for every task the system will report.
			List<ActivityManager.RunningTaskInfo> runningTaskInfo = activityManager.getRunningTasks(Integer.MAX_VALUE);

			if (runningTaskInfo != null) {
				for (int i = 0; i < runningTaskInfo.size(); i++) {
					if (runningTaskInfo.get(i).baseActivity.getPackageName().equals("fax.app")) {
						return true;
					}
				}
			}
			return false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;

	}



	/**
	 * Builds the user settings request and enqueues it. The response updates credits, device and
	 * email flags, fax limits, payment options, fax numbers and outbound products. When the server
	 * sets force_logout for a logged-in user, it also runs the local logout.
	 */
	private class for_force_logout extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {
			// params holds the plain fields; params2 receives the single encrypted "data" field
			// when Volley calls getParams and is also passed to the error log.
			Map<String, String> params = new HashMap<>();
			Map<String, String> params2 = new HashMap<String, String>();
			// Defaults to 1, so an account with no stored value is treated as verified when
			// choosing the email flags.
			Constant.mEmailVerified = sp.getInt("mEmailVerified", 1);
			Utils.Loge("PN_setting_url1", "https://api.service.example/live/api_v3/user/settings");
			params.put("sandbox", "0");
			params.put("campaign_details", Constant.referrer);
			// The push token comes from the static value, then from the stored preference; the
			// registration service is started only when both are null, and an empty token is sent
			// in that case.
			if (Constant.REGISTRATION_KEY != null) {
				params.put("push_token", Constant.REGISTRATION_KEY);
			} else {
				Constant.REGISTRATION_KEY = sp.getString(Constant.PREFS_GCM_TOKEN, "");
				if (Constant.REGISTRATION_KEY != null) {

					params.put("push_token", Constant.REGISTRATION_KEY);
				} else {
					params.put("push_token", "");

					// From Android O a service started from the background has to be started as a
					// foreground service.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

						ContextCompat.startForegroundService(context, new Intent(context, RegistrationIntentService.class));
					} else {
						context.startService(new Intent(context, RegistrationIntentService.class));

					}
				}
			}
			// Email and attachment notifications are sent as 0 when logged out or when the email
			// is unverified (0); push notify always comes from Constant.Notification_Push.
			if (IsLoggedin) {
				if (Constant.mEmailVerified == 0) {
					params.put("email_notify", String.valueOf(0));
					params.put("email_attach_notify", String.valueOf(0));
					params.put("push_notify", String.valueOf(Constant.Notification_Push));
				} else {
					params.put("email_notify", String.valueOf(Constant.Notification_Email));
					params.put("email_attach_notify", String.valueOf(Constant.Notification_AttachFax));
					params.put("push_notify", String.valueOf(Constant.Notification_Push));
				}
			} else {
				params.put("email_notify", String.valueOf(0));
				params.put("email_attach_notify", String.valueOf(0));
				params.put("push_notify", String.valueOf(Constant.Notification_Push));
			}

			params.put("location", Constant.countrytimezone);
			params.put("ob_subs_variant", "A");

			params.put("package_share_variant", Constant.ob_varient);

			Utils.Log("user/settings", "Background_Params", String.valueOf(params));
			StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
					"https://api.service.example/live/api_v3/user/settings",
					new Response.Listener<String>() {

						// The same envelope handling as the numbers response: parse, URL-decode
						// "data", decrypt, and fall back to the raw text if the envelope fails.
						@Override
						public void onResponse(String response) {

							try {
								JSONObject jObj = new JSONObject(response.trim());
								response = URLDecoder.decode(jObj.getString("data"), "utf-8");
								response = Utils.aes256Decription(response);
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							Utils.Log("user/settings", "Response", String.valueOf(response));
							try {
								JSONObject jObj = new JSONObject(response);
								// optInt gives 0 when status is missing, so a missing status goes
								// to the else branch, which starts auto login only when auth_key
								// is empty.
								if (jObj.optInt("status") == 1) {
									// The product list is cleared once, before the loop, so
									// products from every data entry are added together.
									Constant.outbound_products.clear();
									final JSONArray dataArray = jObj.getJSONArray("data");
									for (int i = 0; i < dataArray.length(); i++) {

										JSONObject c = dataArray.getJSONObject(i);
										// A missing required key throws JSONException and stops
										// all parsing below; statics already set by earlier lines
										// keep their new values.
										int payload = c.getInt("credits");
										Constant.loginDeviceCount = c.getString("login_device_count");
										int mforce_logout = c.getInt("force_logout");
										Constant.caller_id = c.getString("caller_id");
										Constant.mEmailVerified =c.optInt("emailVerified");
										Constant.mIsSocial =c.optInt("isSocial");
										Constant.mForceLogin =c.optInt("forceLogin");
										// The verified and social flags are saved so the next
										// settings request can read mEmailVerified from
										// preferences.
										SharedPreferences.Editor myEdit = sp.edit();
										myEdit.putInt("mEmailVerified", Constant.mEmailVerified);
										myEdit.putInt("mIsSocial", Constant.mIsSocial);
										myEdit.commit();
										final JSONArray fax_limit = c.getJSONArray("outbound_fax_limit");
										// Each entry overwrites the two limits, so the last entry
										// in outbound_fax_limit wins.
										for (int j = 0; j < fax_limit.length(); j++) {
											JSONObject fax_size = fax_limit.getJSONObject(j);
											Constant.fax_size = fax_size.getLong("fax_size");
											Constant.fax_pages = fax_size.getInt("fax_pages");
										}
										// Read again because the login state may have changed
										// since the request was built.
										IsLoggedin = sp.getBoolean("faxisloggedin", false);
										if (IsLoggedin == true) {
											Constant.USER_CREDIT = String.valueOf(payload);
											SharedPreferences.Editor creditEdit = sp.edit();
											creditEdit.putString("fax_total_credit", Constant.USER_CREDIT);
											creditEdit.commit();
											// Forced logout: clears credits and login data,
											// deletes the local received and delivered faxes, and
											// broadcasts the logout. It then shows a notice on
											// Android M and later, opens Logout_activity, and
											// signs in again through Utils.auto_login.
											if (mforce_logout == 1) {

												Constant.loginDeviceCount = "0";
												Constant.USER_CREDIT = "0";
												Constant.USER_CREDIT_WITHOUT_LOGIN = "0";
												StoreEmail(context);
												// The field is replaced with a new adapter that is
												// opened only for the three deletes and then closed.
												db = new DBAdapter(context);
												db.open();
												db.deleteAllReceivedFax();
												db.deleteAllDeliveredFax();

												db.deleteAllDeliveredFaxf();
												db.close();

												final Intent mIntent = new Intent(Constant.BROADCAST_ACTION);
												mIntent.putExtra("logout", "logout");
												// setPackage limits the ordered broadcast to
												// receivers in this app.
												context.sendOrderedBroadcast(mIntent.setPackage(context.getPackageName()), null);
												if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
													notify_unlink();
												}
												Intent in = new Intent(context, Logout_activity.class);
												// FLAG_ACTIVITY_NEW_TASK is needed because the
												// context here is not necessarily an Activity.
												in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												context.startActivity(in);
												sp = PreferenceManager.getDefaultSharedPreferences(context);
												SharedPreferences.Editor logoutEdit = sp.edit();

												logoutEdit.putBoolean("faxisloggedin", false);

												logoutEdit.commit();
												final Intent mIntent1 = new Intent("acc_logout");
												mIntent1.putExtra("status", "Success");

												context.sendOrderedBroadcast(mIntent1.setPackage(context.getPackageName()), null);
												Utils.auto_login(context, "FaxNumbers");


											}

										} else {
											// Logged-out credits are kept in a separate static and
											// preference key, so they never overwrite the
											// logged-in balance.
											Constant.USER_CREDIT_WITHOUT_LOGIN = String.valueOf(payload);
											SharedPreferences.Editor creditEdit = sp.edit();
											creditEdit.putString("FAX_USER_CREDIT_WITHOUT_LOGIN", Constant.USER_CREDIT_WITHOUT_LOGIN);
											creditEdit.commit();
										}

										final JSONArray getlinkarray = c.getJSONArray("devices");
										// Rebuilt from scratch, so only the device ids in this
										// response remain.
										Constant.unlink_device_list.clear();

										for (int l = 0; l < getlinkarray.length(); l++) {
											JSONObject link = getlinkarray.getJSONObject(l);
											Constant.unlink_device_list.add(link.getString("device_id"));
										}

										// The public key field arrives URL-encoded and encrypted;
										// it is decoded and decrypted into Constant.S_ID, and an
										// encoding failure leaves S_ID as it was.
										String strdcountrycode = c.getString("stripe_public_key");
										try {
											Constant.S_ID = Utils.aes256Decription(URLDecoder.decode(strdcountrycode, "utf-8"));
										} catch (UnsupportedEncodingException e) {
											e.printStackTrace();
										}
										final JSONArray subscription = c.getJSONArray("payment_gateway");
										// Optional key: when absent, the value from an earlier
										// response is kept.
										if (c.has("allow_to_cancel_subs")) {
											Constant.allow_to_cancel_subs = c.getString("allow_to_cancel_subs");

										}
										// Each payment_gateway entry overwrites the inbound,
										// outbound and credit purchase options, so the last entry
										// decides them.
										for (int k = 0; k < subscription.length(); k++) {

											JSONObject p = subscription.getJSONObject(k);
											JSONObject a = p.getJSONObject("inbound_subscription");
											Constant.inbound_stripe = a.getString("stripe");
											Constant.inbound_google = a.getString("google_play");

											JSONObject c_outbound_subscription = p.getJSONObject("outbound_subscription");
											Constant.outbound_stripe = c_outbound_subscription.getString("stripe");
											Constant.outbound_google = c_outbound_subscription.getString("google_play");

											JSONObject c_credit_purchase = p.getJSONObject("credit_purchase");
											Constant.credit_paypal = c_credit_purchase.getString("paypal");
											Constant.credit_stripe = c_credit_purchase.getString("stripe");
											Constant.credit_google = c_credit_purchase.getString("google_play");

										}

										final JSONArray fax_no = c.getJSONArray("fax_numbers");
										// The list is replaced on each response and then filled
										// with the numbers the server sends.
										{

											Constant.mFaxNumberList = new ArrayList<FaxNumbersData>();
										}
										for (int l = 0; l < fax_no.length(); l++) {
											JSONObject fno = fax_no.getJSONObject(l);
											FaxNumbersData obj = new FaxNumbersData();
											obj.mFaxNumber = fno.getString("fax_number");
											obj.mIbId = fno.getString("ib_id");
											obj.mNumberStatus = fno.getString("number_status");
											obj.mRemaingDays = fno.getString("remaining_days");
											Constant.mFaxNumberList.add(obj);
										}
										// Optional block; when ob_subscription_list is absent,
										// every outbound subscription static keeps its earlier
										// value.
										if (c.has("ob_subscription_list")) {
											JSONObject c_outbound_subscription = c.getJSONObject("ob_subscription_list");
											if (c_outbound_subscription.has("product_details")) {
												JSONArray obproduct_details = c_outbound_subscription.getJSONArray("product_details");
												for (int k = 0; k < obproduct_details.length(); k++) {
													JSONObject p = obproduct_details.getJSONObject(k);
													Outbound_Product obj = new Outbound_Product();
													obj.id = p.getString("id");
													obj.price = p.getString("price");
													obj.duration = p.getString("duration");
													obj.credits = p.getInt("credits");
													// The product whose duration is "1" sets ob_price;
													// if several match, the last one wins.
													if (p.getString("duration").equalsIgnoreCase("1")) {
														Constant.ob_price = p.getString("price");
													}
													Constant.outbound_products.add(obj);

												}
											}

											Constant.is_subscribed = c_outbound_subscription.getString("is_subscribed");
											Constant.ob_sub_message = c_outbound_subscription.getString("message");
											Constant.is_free_subscribe = c_outbound_subscription.getString("is_free_subscribe");
											Constant.stripe_subscr_id = c_outbound_subscription.getString("stripe_subscr_id");
											Constant.sub_cancelled = c_outbound_subscription.getString("sub_cancelled");
											Constant.ob_sub_reaming_days = c_outbound_subscription.getString("remain_days");
											Constant.ob_sub_platform = c_outbound_subscription.getString("platform");
											Constant.ob_status = c_outbound_subscription.getString("status");

											// optString returns "" for a missing key, so these
											// three fields are cleared rather than causing a parse
											// failure.
											Constant.price = c_outbound_subscription.optString("price");
											Constant.duration = c_outbound_subscription.optString("duration");
											Constant.sub_id = c_outbound_subscription.optString("id");

										}


									}


									// Refresh store prices when the server's product list no longer matches the cached one
									if (Constant.outbound_products != null && Constant.outbound_products.size() > 0 && Constant.OutboundArrayList != null && Constant.OutboundArrayList.size() > 0 && !Constant.outbound_products.get(0).id.equalsIgnoreCase(Constant.OutboundArrayList.get(0).getSku())) {
										// Only the first server id is compared with the first
										// cached SKU; when they differ, all server ids are sent
										// for a price lookup under the "OutBound" tag.
										ArrayList<String> mOutboundIn = new ArrayList<>();
										for (int i = 0; i < Constant.outbound_products.size(); i++) {
											mOutboundIn.add(Constant.outbound_products.get(i).id);
										}
										new GetProductPriceListArray().getMSkuDetails(mOutboundIn, context, "OutBound");
									}
								} else {
									if (Constant.auth_key.isEmpty()) {
										Utils.auto_login(context, "FaxNumbers1");
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {

					// Unlike the numbers request there is no extra retry here; the failure is
					// logged once.
					VolleyLog.e("PN_TAG", "Error: " + error.getMessage());
					String newMsg = "";
					if (error != null) {
						if (error.networkResponse != null) {
							newMsg += error.networkResponse.statusCode;
						}
						if (error.getMessage() != null) {
							newMsg += ", " + error.getMessage();
						}
						newMsg += ", " + error.toString();
					}
					// params2 holds the encrypted "data" field only if getParams ran before the
					// failure; otherwise an empty map is logged.
					makeRequestErrorLog(Request.Method.POST, "https://api.service.example/live/api_v3/user/settings", params2, newMsg);
				}
			}) {

				@Override
				protected java.util.Map<String, String> getParams() throws AuthFailureError {
					JSONObject jsonObject = new JSONObject(params);
					String putdata = "";
					try {
						String encryptedtext = Utils.aes256Encryption(jsonObject.toString());

						putdata = URLEncoder.encode(encryptedtext, "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					params2.put("data", putdata);

					return params2;
				}

				@Override
				public java.util.Map<String, String> getHeaders() throws AuthFailureError {
					return Utils.header(context);
				}

			};

			jsonObjReq.setShouldCache(false);
			jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0f));
			ApplicationController.getInstance().addToRequestQueue(jsonObjReq);

			return null;
		}

	}
	/**
	 * Reads the stored values for types "3" and "99" with checkDeliveredMax and posts them as
	 * outboundId and faxId. Each returned entry is then stored by faxStatus: "Sent" through
	 * StoreDeliveredDetails, "Received" through the 10-argument storemessage.
	 */
	private void callDashboard() {
		String outboundId="", faxId ="";
		// A local adapter that shadows the field, so closing it here leaves the field's connection
		// open.
		DBAdapter db = new DBAdapter(context);
		db.open();

		try{

			Cursor curs_outboundId = db.checkDeliveredMax("3");
			Cursor curs_faxId= db.checkDeliveredMax("99");
			// A null or empty cursor leaves the id as "".
			if (curs_outboundId != null && curs_outboundId.getCount() > 0) {
				try {
					Utils.Loge("dashboard", "....." + curs_outboundId.getString(0));
					outboundId = curs_outboundId.getString(0);
				}catch
						(NullPointerException e)
				{
					e.printStackTrace();
				}
			}
			if (curs_faxId != null && curs_faxId.getCount() > 0) {
				try {
					Utils.Loge("dashboard", "....." + curs_faxId.getString(0));
					faxId = curs_faxId.getString(0);

				}catch
						(NullPointerException e){
					e.printStackTrace();
				}
			}
			// A null cursor throws here; the catch below then closes the adapter and sends both
			// ids as empty strings.
			curs_outboundId.close();
			curs_faxId.close();

			db.close();

		} catch (Exception e) {
			db.close();
			outboundId = "";
			faxId = "";
		}





		// Cursor.getString can return null for a NULL column, so both ids are normalised to ""
		// before they are captured for getParams.
		if(outboundId ==null){
			outboundId ="";
		}
		if(faxId ==null){
			faxId ="";
		}
		try{
				final Map<String, String> params2 = new HashMap<String, String>();
			Utils.Loge("dashboard", "https://api.service.example/live/api_v3/dashboard");
			final String finalOutboundId = outboundId;
			final String finalFaxId = faxId;
			StringRequest jsonObjReq = new StringRequest(Constant.Post,
					"https://api.service.example/live/api_v3/dashboard",
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							try {
								JSONObject jObj = new JSONObject(response.trim());
								response = URLDecoder.decode(jObj.getString("data"), "utf-8");
								response = Utils.aes256Decription(response);
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							Utils.Loge("dashboard", "" + response);
							try {
								JSONObject jObj = new JSONObject(response);
								// Only status 1 is processed; the flag set here is what lets
								// background_operation send the load broadcast.
								if (jObj.getInt("status") == 1) {
									Isreceived_fax = true;
									final JSONArray dataArray = jObj.getJSONArray("data");
									for (int i = 0; i < dataArray.length(); i++) {
										JSONObject c = dataArray.getJSONObject(i);
										String faxStatus = c.getString("faxStatus");
										// Entries whose faxStatus is neither "Sent" nor "Received"
										// are skipped.
										if (faxStatus.equalsIgnoreCase("Sent")) {

											String faxNumber = c.getString("fromNumber");
											// Results of these reads are discarded, but a missing
											// key still throws and stops the loop, so they act as
											// presence checks.
											c.getString("os");
											String senderName = c.getString("recepientName");
											String recipient = c.getString("senderName");
											String faxPages = c.getString("faxPages");
											String faxId = c.getString("faxId");
											String outId = c.getString("outboundId");
											String id = c.getString("transactionId");
											String faxTimeStamp = c.getString("faxTimeStamp");
											c.getString("sentFrom");
											c.getString("faxStatus");
											String sentFaxNumber = c.getString("faxNumber");
											// The file list is stored as one string in
											// List.toString form; for example files a.pdf and
											// b.pdf give "[a.pdf, b.pdf]".
											ArrayList<String> f = new ArrayList<String>();
											JSONArray arr = c.getJSONArray("files");
											for (int j = 0; j < arr.length(); j++) {

												String url = arr.get(j).toString();
												f.add(url);
											}
											// Only the first 10 entries are logged.
											if (i < 10) {
												Utils.Loge("dashboard", "...sent..." + outId + "...." + f);
											}
											StoreDeliveredDetails(recipient, sentFaxNumber, senderName, faxNumber, outId, faxId, faxPages, String.valueOf(f), faxTimeStamp, id);
										} else if (faxStatus.equalsIgnoreCase("Received")) {
											String faxPages = c.getString("faxPages");
											String faxId = c.getString("faxId");
											String outId = c.getString("inboundId");
											String isVirtual = c.getString("isVirtual");
											String fileName = c.getString("fileName");
											c.getString("isNotify");
											String faxTimeStamp = c.getString("faxTimeStamp");
											c.getString("unreadFaxes");
											c.getString("receivedStatus");

											c.getString("faxStatus");
											String sentFrom = c.getString("sentFrom");
											String isRead = c.getString("isRead");
											String faxNumber = c.getString("faxNumber");
											String recipient = c.getString("fromNumber");
											if (i < 10) {
												Utils.Loge("dashboard", "...received..." + outId + "...." + fileName);
											}
											// Arguments go in by position: the server's fromNumber
											// is passed as receivedStatus, isRead (parsed as an
											// int) as notification, faxId as user_id, isVirtual as
											// user_name and sentFrom as id.
											storemessage(outId, faxNumber, faxPages, faxTimeStamp, recipient, Integer.parseInt(isRead),
													faxId, fileName, isVirtual, sentFrom);
										}

									}

								}

							} catch (org.json.JSONException e) {
								e.printStackTrace();
							}

						}
					}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					// Built the same way as the other error listeners and sent with the encrypted
					// request data.
					String newMsg = "";
					if (error != null) {
						if (error.networkResponse != null) {
							newMsg += error.networkResponse.statusCode;
						}
						if (error.getMessage() != null) {
							newMsg += ", " + error.getMessage();
						}
						newMsg += ", " + error.toString();
					}
					makeRequestErrorLog(Request.Method.POST, "https://api.service.example/live/api_v3/dashboard", params2, newMsg);
				}
			}) {

				@Override
				public java.util.Map<String, String> getHeaders() throws AuthFailureError {
					return Utils.header(context);
				}

				@Override
				protected java.util.Map<String, String> getParams() throws AuthFailureError {
					java.util.Map<String, String> idParams = new HashMap<String, String>();
					idParams.put("outboundId", finalOutboundId);
					idParams.put("faxId", finalFaxId);
					Utils.Loge("PN_Received_fax_param", "" + idParams);
					JSONObject jsonObject = new JSONObject(idParams);
					String putdata = null;
					try {
						String encryptedtext = Utils.aes256Encryption(jsonObject.toString());

						putdata = URLEncoder.encode(encryptedtext, "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					params2.put("data", putdata);
					Utils.Loge("PN_Received_fax_param", "" + String.valueOf(params2));

					return params2;
				}

			};

			jsonObjReq.setShouldCache(false);
			jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0f));
			ApplicationController.getInstance().addToRequestQueue(jsonObjReq);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

	}
	/**
	 * Posts a high-importance notification with the unlink success text that opens Ratingscreen
	 * when tapped; on Android O and later the channel is created first, which has no effect if it
	 * already exists.
	 */
	private void notify_unlink() {

		String mesage = context.getResources().getString(R.string.unlink_sucess);


		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH);
			nm.createNotificationChannel(mChannel);
		}
		// FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,

				new Intent(context, Ratingscreen.class),

				PendingIntent.FLAG_IMMUTABLE);
		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(context, CHANNEL_ID)
						.setAutoCancel(true)
						.setContentTitle(context.getResources().getString(R.string.app_name)).setStyle(new NotificationCompat.BigTextStyle().bigText(mesage))
						.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)).setVibrate(new long[]{100, 100, 100, 100, 100}).setDefaults(Notification.FLAG_AUTO_CANCEL | Notification.DEFAULT_ALL)
						.setContentText(mesage);
		// The icon is the same on every version; the accent colour is applied only from Lollipop.
		if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.LOLLIPOP){
			mBuilder.setSmallIcon(R.mipmap.icn_fax);
			mBuilder.setColor(context.getResources().getColor(R.color.colorPrimary));
		}else{
			mBuilder.setSmallIcon(R.mipmap.icn_fax);
		}
		mBuilder.setContentIntent(contentIntent);
		// Fax.notCount is the notification id, so a later notify with the same id replaces this
		// one.
		nm.notify(Fax.notCount, mBuilder.build());


	}

	/**
	 * Returns column 0 of the message lookup for a number, or "0" when nothing matches or any step
	 * throws. isIncoming 1 uses getMessageId; any other value uses getMessageId2.
	 */
	public String getData(String phoneNumber, int isIncoming) {
		String tempInt;
		String niceName = "0";

		Cursor cursor;
		try {
			// Country code prefix: the first 1-4 digits found in the flag table
			for (int i = 4; i > 0; i--) {
				// Prefixes of length 4, 3, 2 and 1 are tried in that order, and each match
				// overwrites the last, so the shortest matching prefix is kept. For 4412345678, if
				// both "44" and "4" are in the table, "4" is used.
				tempInt = phoneNumber.substring(0, i);

				Cursor cur = db.getFlag(tempInt);
				if (cur.moveToFirst()) {
					do {

						countrycodeLenl = tempInt;

					} while (cur.moveToNext());

				}
				cur.close();

			}
			// The part after the prefix is the lookup key; with prefix "44", 4412345678 becomes
			// 12345678. A null prefix throws and "0" is returned.
			String secNo = phoneNumber.substring(countrycodeLenl.length(),
					phoneNumber.length());

			if (isIncoming == 1) {
				cursor = db.getMessageId(secNo);
			} else {
				cursor = db.getMessageId2(secNo);
			}

			if (cursor.getCount() > 0) {

				niceName = cursor.getString(0);
				// Also sets Constant.ReceiveFax to true as a side effect of a successful lookup.
				Constant.ReceiveFax = true;

			}

			cursor.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return niceName;

	}

	/**
	 * Stores one sent fax. If db.isExists reports a row for outId, that row is deleted and
	 * inserted again with the new values; otherwise the fax is inserted. Uses its own adapter,
	 * closed at the end.
	 */
	private void StoreDeliveredDetails(String recipientName, String faxNumber, String senderName, String fromNumber, String outId, String faxId,
									   String pages, String fileName, String faxTimeStamp,
									   String transactionId) {
		int isExists = 0;
		final DBAdapter db = new DBAdapter(context);
		db.open();
		try {
			Cursor curs = db.isExists(outId);
			if (curs.moveToFirst()) {
				do {
					// The last row's first column decides the branch; an empty cursor leaves
					// isExists at 0.
					isExists = curs.getInt(0);
				} while (curs.moveToNext());
			}
			curs.close();
			if (isExists < 1) {
				// datecastingNew returns "yyyy-MM-dd HH:mm:ss" in local time: characters 0-9 are
				// the date and everything from index 11 is the time, stored as date, "T" and time.
				// An unparseable timestamp is returned unchanged; if it is too short, substring
				// throws and nothing is stored.
				String time = datecastingNew(faxTimeStamp);
				String date = time.substring(0, 10);
				time = time.substring(11);
				db.addDelivered(recipientName, date + "T" + time, faxNumber,
						senderName, fromNumber, outId, faxId, pages, fileName,
						time);
			} else {
				// Replace the existing row for this outbound id
				try {
					db.deleteDeliveredFaxnee(outId);
					Utils.Loge("dashboard", "....222..." + isExists + "..delete.." + outId);
				}catch(Exception e){

					Utils.Loge("dashboard", "....222..." + isExists + "..delete.." + outId+".........."+e);
				}

				String time1 = datecastingNew(faxTimeStamp);
				String date1 = time1.substring(0, 10);
				time1 = time1.substring(11);
				Utils.Loge("dashboard", "....222..." + isExists + "..insert.." + outId);
				db.addDelivered(recipientName, date1 + "T" + time1, faxNumber,
						senderName, fromNumber, outId, faxId, pages, fileName,
						time1);

			}
		}
		catch(Exception e){

			Utils.Loge("test","exception........."+e);
		}

		db.close();

	}


	/**
	 * Stores one received fax by position: parentheses, hyphens and spaces are removed from the
	 * number, a message row is added only when checkaddMessages reports none, and the receive
	 * detail is added every time. Uses its own adapter.
	 */
	private void storemessage(String outId, String faxNumber, String faxPages,
							  String faxTimeStamp, String receivedStatus,
							  int notification, String user_id, String file_name, String user_name, String id) {
		final DBAdapter db = new DBAdapter(context);
		try {
			String fax =
					faxNumber.replaceAll("[()-]+", "");
			fax = fax.replaceAll(" ", "");
			String date;

			String time;

			String time1 = datecastingNew(faxTimeStamp);

			date = time1.substring(0, 10);
			time = time1.substring(11);

			int namae = 0;
			db.open();

			Cursor cursss = db
					.checkaddMessages(fax,
							outId);
			if (cursss.moveToFirst()) {
				do {
					namae = cursss.getInt(0);
				} while (cursss.moveToNext());
			}
			cursss.close();

			IsLoggedin = sp.getBoolean("faxisloggedin", false);
			// 0 or less means no existing row for this number and id, so the message is added;
			// otherwise only the detail row below is written.
			if (namae < 1) {
				db.addMessagesNew(fax, outId, faxPages, date + "T" + time,
						receivedStatus, time, String.valueOf(notification), file_name
						, user_name, id, user_id);
			}
			// Set even when the message already existed.
			Constant.isReceiveFax = true;

			db.addreceivedetail(user_id, fax, outId, "", "", "", "",
					faxPages, "", faxTimeStamp, receivedStatus, "", "", time, file_name);

			Cursor curs = db
					.checkLastMessages(fax, outId);
			// LastMessages runs only when the last row's first column is negative.
			if (curs.moveToFirst()) {
				do {
					namae = curs.getInt(0);
				} while (curs.moveToNext());
				if (namae < 0) {
					db.LastMessages(fax, outId);
				}
			}

			curs.close();

			db.close();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
			db.close();
		}
	}

	// Converts a unix timestamp in seconds to "yyyy-MM-dd HH:mm:ss" in the device time zone
	private String datecastingNew(String time) {

		// The seconds value is multiplied by 1000 in getDate and formatted with the device's
		// default zone. A non-numeric input throws and is returned unchanged.
		String result;

		try {
			SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			utcFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
			long timest = Long.parseLong(time);
			Date testDate = getDate(timest);
			TimeZone timeZone = TimeZone.getDefault();
			String pattern = new SimpleDateFormat().toLocalizedPattern();
			SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			df2.setTimeZone(timeZone);
			String localTime = df2.format(testDate);
			result = localTime;
		} catch (Exception e) {
			e.printStackTrace();
			return time;
		}
		return result;
	}

	/**
	 * Formats the instant and parses it back in the same zone, which gives the same moment with
	 * milliseconds dropped; if parsing fails, the current time is returned.
	 */
	private Date getDate(long timest) {
		Date date;

		Calendar cal = Calendar.getInstance();
		TimeZone tz = cal.getTimeZone();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdf.setTimeZone(tz);

		String localTime = sdf.format(new Date(timest * 1000));

		date = new Date();
		try {
			date = sdf.parse(localTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return date;
	}


	/**
	 * Takes the timestamp as "yyyy-MM-dd HH:mm:ss" in GMT and uses the db field, which has to be
	 * open. An existing row with isNotify 0 gets its file name updated and sets the
	 * "file_name_update" preference; a new one is added with addMessages.
	 */
	private void storemessage(String transactionId, String faxNumber, String faxPages,
							  String faxStatus, String fromNumber, String fileName,
							  String faxTimeStamp, String receivedStatus, int notification, String isVirtual, String id, int isNotify, String statusType) {
		try {
			String fax =
					faxNumber.replaceAll("[()-]+", "");
			fax = fax.replaceAll(" ", "");
			String date;
			String time;
			// Characters 0-9 are taken as the date and 11 onward as the time; a timestamp shorter
			// than 11 characters throws and nothing is stored.
			String time1 = datecasting(faxTimeStamp.substring(0, 10),
					faxTimeStamp.substring(11, faxTimeStamp.length()), 99);
			date = time1.substring(0, 10);
			time = time1.substring(11, time1.length());
			int namae = 0;
			Cursor cursss = db
					.checkaddMessages(fax,
							transactionId);
			if (cursss.moveToFirst()) {
				do {
					namae = cursss.getInt(0);
				} while (cursss.moveToNext());
			}
			cursss.close();

			IsLoggedin = sp.getBoolean("faxisloggedin", false);

			if (namae > 0) {
				if (isNotify == 0) {
					db.Update_file_name(transactionId, id);
					sp = PreferenceManager.getDefaultSharedPreferences(context);
					SharedPreferences.Editor myEdit = sp.edit();

					myEdit.putString("file_name_update", "true");
					myEdit.commit();
				}

			} else {
				db.addMessages(isVirtual, fax, transactionId, fromNumber, fileName, date, receivedStatus, "", time, String.valueOf(notification), id, statusType);

			}
			Constant.isReceiveFax = true;

			db.addreceivedetail(isVirtual, fax, transactionId, faxPages, "", "", faxStatus, fromNumber, fileName,
					faxTimeStamp, receivedStatus, "", "", time, id);
			Cursor curs = db
					.checkLastMessages(fax, transactionId);
			if (curs.moveToFirst()) {
				do {
					namae = curs.getInt(0);
				} while (curs.moveToNext());
				if (namae < 0) {
					db.LastMessages(fax, transactionId);
				}
			}

			curs.close();

		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses "date time" and formats it again. With CHeck 99 the input is read as GMT and written
	 * in the device zone; with any other value both steps use the default zone, so the text is
	 * only normalised. On failure only the date part is returned.
	 */
	private String datecasting(String date, String time, int CHeck) {
		String time1 = date + " " + time;
		String result;
		String MyPatternFormatter = "yyyy-MM-dd HH:mm:ss";
		try {
			SimpleDateFormat df = new SimpleDateFormat(MyPatternFormatter);
			// 99: the input is GMT and is converted to the device time zone
			if (CHeck == 99) {
				df.setTimeZone(TimeZone.getTimeZone("GMT"));
			}
			Date testDate = df.parse(time1);
			TimeZone timeZone = TimeZone.getDefault();
			String pattern = new SimpleDateFormat().toLocalizedPattern();
			SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			if (CHeck == 99) {
				df2.setTimeZone(timeZone);
			}

			String localTime = df2.format(testDate);
			result = localTime;
		} catch (Exception e) {
			e.printStackTrace();
			return date;
		}
		return result;
	}

	/**
	 * Clears the login email statics and the three inbound number lists, marks Home and the
	 * "faxisloggedin" preference as logged out, and saves the current GUID. The lists are then
	 * saved as "[]", because they were just cleared.
	 */
	public static void StoreEmail(Context context){

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Constant.LoginEmail = "";
		Constant.UserEmailAddress="";
		Constant.RecFaxNumber.clear();
		Constant.RecNumberStatus.clear();
		Constant.Rec_ib_id.clear();
		Home.IsLoggedin=false;
		SharedPreferences.Editor myEdit = sp.edit();
		myEdit.putString("Fax_Email", Constant.UserEmailAddress);
		myEdit.putString("LoginEmail", Constant.LoginEmail);
		myEdit.putString("guid", Constant.GUID);

		myEdit.putBoolean("faxisloggedin", false);
		myEdit.commit();

		ArrayList<String> uniqueList1 = new ArrayList<String>();
		ArrayList<String> uniqueList = new ArrayList<String>();

		ArrayList<String> uniqueList2 = new ArrayList<String>();
		uniqueList.addAll(Constant.RecFaxNumber);
		uniqueList2.addAll(Constant.Rec_ib_id);
		uniqueList1.addAll(Constant.RecNumberStatus);
		Gson gson = new Gson();
		String uniqueListNew;
		String uniqueListNew1;
		String uniqueListNew2;
		uniqueListNew = gson.toJson(uniqueList);
		uniqueListNew1 = gson.toJson(uniqueList1);
		uniqueListNew2 = gson.toJson(uniqueList2);
		SharedPreferences.Editor myEdit1 = sp.edit();
		myEdit1.putString("RecFaxNumber", uniqueListNew);
		myEdit1.putString("RecNumberStatus", uniqueListNew1);
		myEdit1.putString("Rec_ib_id", uniqueListNew2);

		myEdit1.commit();
	}

	/**
	 * Runs after a non-empty numbers response. onPreExecute runs on the calling thread, here the
	 * Volley callback, and schedules the load broadcast and the database close. doInBackground
	 * fills the shared lists and the fax number table from the snapshot and saves the drawer
	 * number and the lists to preferences.
	 */
	public class background_operation extends
			AsyncTask<ArrayList<IncomingFax>, Void, String> {


		@SafeVarargs
		@Override
		protected final String doInBackground(ArrayList<IncomingFax>... params) {

			try {
				// Copied again so the loop is not affected if the caller's list changes.
				ArrayList<IncomingFax> mAllList = new ArrayList<IncomingFax>(params[0]);
				boolean mIsDefaultSet = false;
				if (mAllList.size() > 0) {

					for (int i = 0; i < mAllList.size(); i++) {
						if (mAllList.size() > i) {

							IncomingFax in_data = mAllList.get(i);


							Constant.RecFaxNumber.add(in_data.getfaxNumber());
							Constant.RecNumberStatus.add(in_data
									.getNumber_status());
							Constant.RecFaxRemaindays.add(in_data
									.getRemainingDays());
							Constant.RecFaxNumberExpiryDate.add(in_data.getexpiryDate());
							Constant.Rec_ib_id.add(in_data.getIb_id());
							Constant.RecCountry.add(in_data.getcountry());
							// Clears the stored numbers once before the first insert in this pass;
							// with count already 1 from the response loop, the rows are not
							// cleared here.
							if (count == 0 && db != null) {
								db.DeletFaxNum();

								count = count + 1;
							}
							// The number's row (with is_virtual) is what the fax preview reads to
							// decide whether a received fax on it is checked against the page limit.
							if (db != null) {
								// Each number is saved with the value "2" and its ib_id and
								// is_virtual.
								db.addFaxDetails(in_data.getfaxNumber(), "", in_data.getexpiryDate(), "", "", "", "", "",
										"2", in_data.getIb_id(), in_data.getIs_virtual());
							}


							// The first non-virtual number becomes the drawer number, saved in preferences
							if (Constant.incomingFaxeslist.get(i).getIs_virtual().equalsIgnoreCase("0")) {
								if (!mIsDefaultSet) {
									Constant.DrawerFaxNumber = in_data
											.getfaxNumber();
									SharedPreferences sp =
											context.getSharedPreferences(Constant.GUID, Context.MODE_PRIVATE);
									SharedPreferences.Editor editor = sp.edit();
									editor.putString(Constant.GUID, in_data
											.getfaxNumber());
									editor.putString(Constant.GUID + "Drawer_Number_Status", in_data
											.getNumber_status());
									editor.commit();
									Constant.DrawerFaxNumber_Status =
											in_data.getNumber_status();
									mIsDefaultSet = true;
								}

							}

							// When exactly one number exists and it is virtual, the GUID
							// preference file is wiped, removing any saved drawer number.
							if (Constant.incomingFaxeslist.size() == 1) {
								if (Constant.incomingFaxeslist.get(0).getIs_virtual().equalsIgnoreCase("1")) {
									SharedPreferences sp =
											context.getSharedPreferences(Constant.GUID, Context.MODE_PRIVATE);
									SharedPreferences.Editor editor = sp.edit();
									editor.clear();
									editor.commit();

								}
							}


						}
					}
					// Gson writes each list as a JSON array of strings; numbers a and b become
					// ["a","b"], saved under the same keys that StoreEmail and the empty-response
					// branch write.
					ArrayList<String> uniqueList1 = new ArrayList<String>();
					ArrayList<String> uniqueList = new ArrayList<String>();

					ArrayList<String> uniqueList2 = new ArrayList<String>();
					uniqueList.addAll(Constant.RecFaxNumber);
					uniqueList2.addAll(Constant.Rec_ib_id);
					uniqueList1.addAll(Constant.RecNumberStatus);
					Gson gson = new Gson();
					String uniqueListNew;
					String uniqueListNew1;
					String uniqueListNew2;
					uniqueListNew = gson.toJson(uniqueList);
					uniqueListNew1 = gson.toJson(uniqueList1);
					uniqueListNew2 = gson.toJson(uniqueList2);

					SharedPreferences.Editor myEdit = sp.edit();
					myEdit.putString("RecFaxNumber", uniqueListNew);
					myEdit.putString("RecNumberStatus", uniqueListNew1);
					myEdit.putString("Rec_ib_id", uniqueListNew2);
					myEdit.commit();
				}
			}  catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			// Deletes the stored numbers only while the response loop has not cleared the flag.
			if (Isfaxdetails) {
				try {
					db.DeletFaxNum();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			// After 3 seconds the load broadcast is sent only if a dashboard response with status
			// 1 has been parsed.
			long delayMillis = 3000;

			// The no-argument Handler uses the current thread's Looper, the main one when execute
			// is called from a Volley callback.
			Handler handler = new Handler();


			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!Isreceived_fax) {


					} else {
						final Intent mIntent = new Intent(BROADCAST_LOAD);
						mIntent.putExtra("status", "loadnow");
						mIntent.putExtra("4m_activity", "4m_activity");
						context.sendOrderedBroadcast(mIntent.setPackage(context.getPackageName()), null);
					}
				}

			}, delayMillis);

			// After 20 seconds the shared adapter is closed, so getData and the 13-argument
			// storemessage need a new open connection after that.
			long delayMillis_db = 20000;

			Handler handler_db = new Handler();


			handler_db.postDelayed(new Runnable() {
				@Override
				public void run() {

					if (db != null) {
						Utils.Loge("PN_Background_DB_Close", "DB_Close");
						db.close();
					}
				}

			}, delayMillis_db);


		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}


	}

	/**
	 * Sends apiUrl, the string form of the headers, the request data and logData as one encrypted
	 * "data" field. The request is queued only when CheckInternetConnection reports a network, and
	 * the reply is only logged.
	 */
	public void makeRequestErrorLog(int method, String apiUrl, Map<String, String> requestData, final String logData) {

		Map<String, String> params = new HashMap<>();
		final Map<String, Object> jsonObject = new HashMap<>();

		Utils.Loge("user/errorLog", logData + "      " + CheckInternetConnection.isNetAvailable(context));

		jsonObject.put("apiUrl", apiUrl);
		jsonObject.put("headerData", String.valueOf(Utils.header(context)));
		// A null requestData is sent as the text "null".
		jsonObject.put("requestData", String.valueOf(requestData));
		jsonObject.put("logData", logData);

		JSONObject jsonObject2 = new JSONObject(jsonObject);
		try {
			String encryptedtext = Utils.aes256Encryption(jsonObject2.toString());
			String putdata = URLEncoder.encode(encryptedtext, "utf-8");
			params.put("data", putdata);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		StringRequest request = new StringRequest(method, "https://api.service.example/live/api_v3/user/errorLog", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jObj = new JSONObject(response.trim());
					response = URLDecoder.decode(jObj.getString("data"), "utf-8");
					response = Utils.aes256Decription(response);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				Utils.Loge("user/errorLog", "" + response);

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

				Utils.Loge("user/errorLog", error.toString() + "\n" + error.getMessage());
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {

				Map<String, String> prm = new HashMap<>();
				// The map is copied so that each getParams call returns a new map.
				prm.putAll(params);
				return prm;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {

				return Utils.header(context);

			}
		};

		request.setShouldCache(false);

		// 120 second first timeout with 3 retries, doubling each time under DefaultRetryPolicy's
		// 1.0 multiplier.
		request.setRetryPolicy(new DefaultRetryPolicy(120000, 3, 1.0f));

		if (CheckInternetConnection.isNetAvailable(context)) {
			ApplicationController.getInstance().addToRequestQueue(request);
		}
	}

}
