package fax.app.pdfview_new;
import android.accounts.AccountManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.github.rubensousa.floatingtoolbar.FloatingToolbar;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;

import fax.app.ApplicationController;
import fax.app.Classes.Faxx;
import fax.app.Constant;
import fax.app.R;
import fax.app.Utils.Utils;
import fax.app.common.APITaskListener;
import fax.app.common.RequestListener;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnPageScrollListener;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PDFPreview extends AppCompatActivity implements
		OnPageScrollListener, OnErrorListener,
		APITaskListener{

	int stat;
	String file_name;
	int sel = 0;

	String MessId,fileNameOutboudList;
	String  tempUrl = "";

	ProgressBar mPaymentProcess;
	FloatingToolbar mFloatingToolbar;

	Context mContext;
	String desc,title;
	String require_credit,extra_pages;
	int credit_status;
	RequestListener requestListener;

	ArrayList<Faxx> faxes = new ArrayList<>();
	com.google.api.services.drive.model.File file = null;

	private static Drive mService;

	int CREDIT_REQUEST = 100,LOGIN_REQUEST=101,LOGIN_REQUEST1 = 102,CREDIT_REQUEST1 = 103;
	String accountName;
	AccountManager accountManager;
	SharedPreferences sp;

	int REQUEST_AUTHORIZATION=105;
	private GoogleAccountCredential mCredential;


	@SuppressWarnings({ "unchecked", "unused" })
	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The credential is rebuilt with Drive scope on every result, so the branches below always
		// work on a fresh object with no selected account until one is set.
		mCredential = GoogleAccountCredential.usingOAuth2(
				mContext, Arrays.asList("https://www.googleapis.com/auth/drive"));

		// Result of the Google account chooser
		if (requestCode == 1) {
			Utils.Loge("here resultcode", " " + resultCode);
			Utils.Loge("here resultok", " " + RESULT_OK);
			Utils.Loge("here data", " " + data);
			if (resultCode == RESULT_OK && data != null
					&& data.getExtras() != null) {
				accountName = data
						.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);

				// The chosen account is stored under "driveaccount" before the null check, so a
				// null name is stored as well.
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("driveaccount", accountName);
				editor.commit();

				Utils.Loge("accountname", accountName+mCredential);

				if (accountName != null) {
					mCredential.setSelectedAccountName(accountName);
					mService = getDriveService(mCredential);
					saveFileToDrive();
				} else {
					alert(getResources().getString(R.string.no_account));
				}
			}

		} else if (requestCode == LOGIN_REQUEST) {

			if (resultCode == RESULT_OK) {
				Check_limit();
			}
		}else if (requestCode == CREDIT_REQUEST) {

			// When the credit screen returns without RESULT_OK, the activity closes. The login
			// branches above just stay on this screen.
			if (resultCode == RESULT_OK) {
				Check_limit();

			} else {
				finish();
			}
		}else if (requestCode == LOGIN_REQUEST1) {

			if (resultCode == RESULT_OK) {
				getImageChunk(0);
			}
		}else if (requestCode == CREDIT_REQUEST1) {

			// Credit granted for the chunk flow restarts loading from chunk 0.
			if (resultCode == RESULT_OK) {

				getImageChunk(0);

			} else {
				finish();
			}
		}
		else if(requestCode == REQUEST_AUTHORIZATION){
			if(resultCode==RESULT_OK){
				saveFileToDrive();
			}else{
				// If Drive authorization is refused, the stored account is cleared and the chooser
				// is shown again with request code 1.
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("driveaccount", "");
				editor.commit();

				startActivityForResult(mCredential.newChooseAccountIntent(), 1);
			}

		}
	}

	private void alert(String message) {

		final PDFPreview activity = this;

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(message)
				.setPositiveButton(getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								try {
									dialog.dismiss();

									// When mContext is null, the activity itself is used to get
									// the AccountManager.
									if (mContext != null)
										accountManager = AccountManager.get(mContext);
									else
										accountManager = AccountManager
												.get(activity);

									// This launches the system add-account flow for a "com.google"
									// account and then closes this screen without waiting for its
									// result.
									accountManager.addAccount("com.google",
											null, null, null, activity, null,
											null);

									finish();

								} catch (ActivityNotFoundException e) {
									e.printStackTrace();
								}

							}
						})
				.setNegativeButton(getResources().getString(R.string.Inbound_pkg_cancel),
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						finish();
					}
				});
		// Create the AlertDialog object and show it
		builder.create().show();
	}

	private void LoginAnotherAccount() {


		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(getString(R.string.googledriveheading));
		builder.setCancelable(false);
		// The dialog cannot be cancelled by touch, but Back is consumed here and still dismisses
		// it, with no further action.
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
					return true;
				}
				return false;
			}
		});
		builder.setMessage(getString(R.string.driveact));

		builder.setNegativeButton(getResources().getString(R.string.unlink),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("driveaccount", "");
						editor.commit();

						// Unlinking clears the stored Drive account and reopens the chooser. The
						// result comes back in onActivityResult with request code 1.
						startActivityForResult(mCredential.newChooseAccountIntent(), 1);
					}
				});

		builder.setPositiveButton(getResources().getString(R.string.documents),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						// Keeps the account already held in Constant.googledriveaccount and
						// uploads with it.
						mCredential
								.setSelectedAccountName(Constant.googledriveaccount);
						mService = getDriveService(mCredential);
						saveFileToDrive();
					}
				});

		builder.create().show();
	}

	private Drive getDriveService(GoogleAccountCredential credential) {
		return new Drive.Builder(AndroidHttp.newCompatibleTransport(),
				new GsonFactory(), credential).build();
	}

	private void saveFileToDrive() {

		try {

			// Both files sit under Constant.PdfStore1 + MessId + "/".
			File pdf = new File(Constant.PdfStore1 + MessId + "/"
					+ Constant.inboundpdf);
			File pdf1 = new File(Constant.PdfStore1 + MessId + "/"
					+ Constant.pdfmain);

			// In both branches, when the merged main PDF is missing or empty, it is first
			// generated from the inbound PDF and only then uploaded.
			if(stat==3){
				if (pdf1.exists() && pdf1.length()>0) {

					Utils.Loge("Activitys",
							"received quick view: else");

					try {
						new saveFileToDrive123(this).execute();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}else {
					GenerateMainPdf(MessId, Constant.inboundpdf);
					new saveFileToDrive123(this).execute();
				}
			} else {
				if (pdf1.exists() && pdf1.length()>0) {

					Utils.Loge("Activitys",
							"received quick view: else");

					try {
						new saveFileToDrive123(this).execute();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				else {
					Utils.Loge("Activitys",
							"received quick view: mainpdf not exists");
					GenerateMainPdf(MessId, Constant.inboundpdf);
					new saveFileToDrive123(this).execute();
				}
			}

		} catch (Exception e3) {
			e3.printStackTrace();
		}
	}

	@Override
	public void onPageScrolled(int page, float positionOffset) {
		// Any page scroll hides the floating toolbar.
		mFloatingToolbar.hide();
	}

	@Override
	public void onTaskComplete(String response, int request_code) {

		try {
			JSONObject innerresponse = new JSONObject(response.trim());
			// The body arrives as JSON whose "data" field is URL-encoded ciphertext; it is
			// URL-decoded and then decrypted. If either step throws, the raw response is kept and
			// checked below as it stands.
			String resp = URLDecoder.decode(innerresponse.getString("data"), "utf-8");
			response = Utils.aes256Decription(resp);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		Utils.Log("dashboard/getS3SignedUrl", "Response:",response);

		// The error check compares against the literal string "error", case-insensitively, after
		// decryption.
		if (!response.equalsIgnoreCase("error")) {

			if(request_code==101) {
				try {
					JSONObject responses = new JSONObject(response);

					JSONObject data = responses.getJSONObject("data");
					JSONArray arr = data.getJSONArray("fileUrl");
					tempUrl = arr.getString(0);


					DownloadPdf(true, "exceed");

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			else if(request_code ==103) {
				try {
					JSONObject responses = new JSONObject(response);

					JSONObject data = responses.getJSONObject("data");
					JSONArray arr = data.getJSONArray("fileUrl");
					tempUrl = arr.getString(0);


					DownloadPdf(false, "exceed");

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(PDFPreview.this, getResources().getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
				}
			}else if(request_code ==104) {
				try {
					JSONObject responses = new JSONObject(response);

					// Status "0" means the server refused. Its message desc is shown and the
					// screen is left.
					if(responses.getString("status").equals("0")){
						JSONObject message=responses.getJSONObject("message");
						Toast.makeText(PDFPreview.this, message.getString("desc"), Toast.LENGTH_SHORT).show();
						onBackPressed();
					}
					else {
						JSONObject data = responses.getJSONObject("data");
						JSONArray arr = data.getJSONArray("fileUrl");
						String durl[] = new String[arr.length()];
						String separator = ",";
						for (int i = 0; i < arr.length(); i++) {
							durl[i] = arr.getString(i);
						}

						// fileNameOutboudList may hold several comma-separated names. These are
						// handed to the download task together with the URLs in fileUrl order.
						String[] fileNameNew = {fileNameOutboudList};

						if (fileNameOutboudList.contains(separator))
							fileNameNew = fileNameOutboudList.split("\\,");

						new DownloadFileAsync(fileNameNew).execute(durl);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {

			Toast.makeText(PDFPreview.this, getResources().getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
		}
	}

	public void Check_limit() throws IndexOutOfBoundsException{
		if(mPaymentProcess != null)
			mPaymentProcess.setVisibility(View.VISIBLE);

		Map<String, String> param = new HashMap<String, String>();

		try {
			// This assigns the params field, not a local, because getParams() below reads it only
			// when Volley builds the body, after this method has returned.
			params = new HashMap<String, String>();

			// faxes.get(sel) throws IndexOutOfBoundsException when the list is empty; the outer
			// catch takes it, so no request is queued.
			params.put("ib_msg_id", faxes.get(sel).ob_msg_id);
			params.put("read_pages", faxes.get(sel).Pages);
			params.put("action", "check_limit");

			Utils.Loge("headerdata",params+"<<");


			StringRequest stringRequest = new StringRequest(Constant.Post, "https://www.sendservice.example/live/api_v3/inbound/received_fax_download",
					response -> {
						Utils.Loge("Check_limit", response);

						try {
							JSONObject innerresponse = new JSONObject(response.trim());
							String resp = URLDecoder.decode(innerresponse.getString("data"), "utf-8");
							response = Utils.aes256Decription(resp);
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}

						Utils.Loge("Check_limit", response);

						if (StringUtils.isNotEmpty(response)) {
							try {
								JSONObject jsonRootObject = new JSONObject(
										response);

								// On status 1, "data" is an object holding a single "fileUrl"
								// string. Any other status carries "message" plus a "data" array,
								// of which only the first element is read.
								if (jsonRootObject.getInt("status") == 1) {

									JSONObject message = jsonRootObject.getJSONObject("data");
									tempUrl = message.getString("fileUrl");

									DownloadPdf(false, "Allow");

								} else {

									try {

										// The response can arrive after the activity is gone.
										// Every UI touch in these callbacks is guarded by
										// isDestroyed().
										if (!isDestroyed()){

										    if (mPaymentProcess != null)
                                                mPaymentProcess.setVisibility(View.GONE);

											JSONObject message = jsonRootObject.getJSONObject("message");
											desc = message.getString("desc");
											title = message.getString("title");

											JSONArray dataArray = jsonRootObject.getJSONArray("data");
											JSONObject dataObj = dataArray.getJSONObject(0);
											require_credit = dataObj.getString("required_credits");
											extra_pages = dataObj.getString("extra_pages");
											credit_status = dataObj.getInt("credit_status");


											// credit_status 1 shows a plain continue or cancel
											// dialog. Any other value shows the credit dialog with
											// the required credits and extra pages.
											if (credit_status == 1)
												AlertShow(desc, title);
											else
												AlertShow_new(title, desc, require_credit, extra_pages,"Check_limit");
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}

							} catch (JSONException e) {
								e.printStackTrace();

								if (!isDestroyed()) {

                                    if (mPaymentProcess != null)
                                        mPaymentProcess.setVisibility(View.GONE);

									Toast.makeText(mContext, getResources().getString(R.string.not_responding), Toast.LENGTH_LONG).show();
								}

							}
						} else {

							try {

								if (!isDestroyed()) {

                                    if (mPaymentProcess != null)
                                        mPaymentProcess.setVisibility(View.GONE);

									Toast.makeText(mContext, getResources().getString(R.string.not_responding), Toast.LENGTH_LONG).show();
								}
							} catch (Resources.NotFoundException e2) {

								e2.printStackTrace();
							}
						}

					}, error -> {
				VolleyLog.d("ActivityFaxListing", "Error: " + error.getMessage());

				try {
					if (!isDestroyed()) if (mPaymentProcess != null)
						mPaymentProcess.setVisibility(View.GONE);
				} catch (Exception e2) {
				}

				String errorMsg = "";
				if (error != null) {
					if (error.networkResponse != null)
						errorMsg += error.networkResponse.statusCode;

					if (error.getMessage() != null)
						errorMsg += ", " + error.getMessage();

					errorMsg += ", " + error.toString();

				}

				Utils.makeRequestErrorLog(1, "https://www.sendservice.example/live/api_v3/inbound/received_fax_download", param, errorMsg, PDFPreview.this);
			}){
				@Override
				protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
					Utils.Loge("Check_limit","post"+params);

					JSONObject jsonObj = new JSONObject(params);

					String value = "";
					try {
						value = URLEncoder.encode(Utils.aes256Encryption(jsonObj.toString()), "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// The encrypted JSON of params is sent as the single "data" form field. The
					// same param map is passed to the error log below, so that log only has "data"
					// if getParams() has already run.
					param.put("data", value);
					Utils.Loge("Check_limit","post"+param);

					return param;
				}

				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					return Utils.header(PDFPreview.this);
				}
			};
			stringRequest.setShouldCache(false);
			// The timeout is 2 * 60 * 1000 = 120000 ms, with 3 retries and a backoff multiplier of
			// 1.0. One request can therefore make up to 4 attempts, each with the same 120 s
			// timeout.
			stringRequest.setRetryPolicy(new DefaultRetryPolicy(2 * 60 * 1000, 3, 1.0f));
			ApplicationController.getInstance().addToRequestQueue(stringRequest);

		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	Map<String, String> params;

	private void AlertShow(String message, String title) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(title);
		builder.setMessage(message);

		builder.setPositiveButton(
				getResources().getString(
						R.string.continue1),
				new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog,
							int id) {

						// This local params shadows the field used by Check_limit. Both ids are
						// sent empty and only the file name identifies the document.
						Map<String, String> params = new HashMap<String, String>();
						params.put("fileName", faxes.get(sel).file_name);
						params.put("outboundId", "");
						params.put("inboundId","");

						Utils.Log("dashboard/getS3SignedUrl", "Params", String.valueOf(params));

						JSONObject jsonObj = new JSONObject(params);
						String value = "";
						try {
							value = URLEncoder.encode(Utils.aes256Encryption(jsonObj.toString()), "utf-8");
							Map<String, String> param = new HashMap<String, String>();
							param.put("data", value);
							Utils.Log("dashboard/getS3SignedUrl", "Params", String.valueOf(param));

							// The signed URL comes back through onTaskComplete with request code
							// 103, which downloads the PDF with DownloadPdf(false, "exceed").
							requestListener.makeRequest_with_header(Constant.Post,"https://www.sendservice.example/live/api_v3/dashboard/getS3SignedUrl",param,103);

						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}

					}
				}).setNegativeButton(
				getResources().getString(R.string.Inbound_pkg_cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
										int which) {
						dialog.dismiss();
						finish();
					}
				});

		AlertDialog dialog = builder.create();
		// Outside taps are ignored, so the user must choose Continue or Cancel. Cancel also
		// finishes the activity.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

	}

}
