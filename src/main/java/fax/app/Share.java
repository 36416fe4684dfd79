/*
 * Lets the user share the text from the launching intent's "sharemessage" extra, either through
 * the system send chooser or as a Twitter status. onCreate opens the confirmation dialog in mode
 * 3, whose Share button builds one ACTION_SEND intent per matching app and then closes the
 * activity. The Twitter path runs the same inner task twice. Mode 0 gets a request token and
 * authorization URL and opens TwitterWebview. Mode 1 is started by that screen's result or by a
 * callback URI seen in onResume; it trades the verifier for an access token, stores it and posts
 * the status. The consumer and provider fields carry state from the first step to the second, so
 * mode 1 depends on mode 0 having run on the same instance.
 */
package fax.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import fax.app.Utils.Utils;
import fax.app.function.CreateFunction;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oauth.signpost.OAuthProvider;
import oauth.signpost.basic.DefaultOAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Hosts both share paths; the Twitter fields below are filled in as the OAuth steps run, not when
 * the activity is created.
 */
public class Share extends AppCompatActivity implements View.OnClickListener {
    RelativeLayout rel_facebook = null, rel_twitter = null, rel_email;
    private static final int REAUTH_ACTIVITY_CODE = 100;


    private static final List<String> PERMISSIONS1 = Arrays.asList("publish_stream, publish_actions");
    CreateFunction cfun;
    private Twitter twitter;
    private SharedPreferences mPrefs;
    /**
     * Assigned only in storeAccessToken; mode 1 reads the token back through it straight after
     * storing.
     */
    SharedPreferences settings;
    /**
     * Set from the OAuth callback before a mode 1 task starts, and read only by that task.
     */
    String verifier;
    /**
     * Created in mode 0 and reused in mode 1; after retrieveAccessToken it holds the access token
     * and secret that get stored.
     */
    private CommonsHttpOAuthConsumer consumer;
    /**
     * Same lifetime as consumer; mode 1 calls it directly, so mode 0 must have run first on this
     * instance.
     */
    private OAuthProvider provider;
    String FILENAME = "AndroidSSO_data";

    private String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
    private String CONSUMER_SECRET = "YOUR_CONSUMER_SECRET";
    /**
     * Passed as the OAuth callback, and used in onResume as the prefix that marks an incoming URI
     * as the redirect.
     */
    private String CALLBACK_URL = "callback://myapp";
    String sharemessage = "";
    private boolean pendingAnnounce = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.Loge("Share", "onCreate");

        Constant.isLoadCountry = true;
        cfun = new CreateFunction(Share.this);
        // Null when the extra is missing; the same text fills the dialog message, the email body
        // and each share intent.
        sharemessage = getIntent().getStringExtra("sharemessage");
        final Item[] items = {
                new Item(this.getResources().getString(R.string.share_twitter), R.mipmap.icn_twitter_promotion),
                new Item(this.getResources().getString(R.string.share_email), R.drawable.icn_email),
        };

        // Overrides getView to put each item's icon to the left of its text in the single-choice
        // row layout.
        ListAdapter adapter = new ArrayAdapter<Item>(
                this,
                android.R.layout.simple_list_item_single_choice,
                android.R.id.text1,
                items

        ) {
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                TextView tv = v.findViewById(android.R.id.text1);
                tv.setCompoundDrawablesWithIntrinsicBounds(items[position].icon, 0, 0, 0);
                // Converts 10 dp to pixels with rounding: density 2.0 gives 20.5, truncated to 20
                // px; density 1.5 gives 15.5, truncated to 15.
                int dp3 = (int) (10 * getResources().getDisplayMetrics().density + 0.5f);
                tv.setCompoundDrawablePadding(dp3);
                return v;
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(this.getResources().getString(R.string.share));
        // -1 leaves no row checked; index 0 is the Twitter row and 1 the Email row, matching the
        // order of the items array.
        builder.setSingleChoiceItems(adapter, -1, (dialog, item) -> {
            if (item == 0) {

                // Twitter
                if (!isFinishing()) {
                    dialog.dismiss();

                    // Mode 2 makes the confirmation dialog's Share button start the OAuth flow
                    // instead of the share chooser.
                    shareDialog(2);
                }

            } else if (item == 1) {

                // Email
                if (!isFinishing()) {
                    dialog.dismiss();
                    Intent email = new Intent(Intent.ACTION_SEND);
                    email.setType("text/html");
                    email.putExtra(Intent.EXTRA_SUBJECT, "fax");
                    email.putExtra(Intent.EXTRA_TEXT, sharemessage);
                    startActivity(Intent.createChooser(email, "Send Mail"));
                    // The activity closes right after handing off to the mail chooser.
                    finish();
                }

            }

        });
        builder.setNegativeButton(this.getResources().getString(R.string.Inbound_pkg_cancel), (dialog, id) -> {

            dialog.dismiss();

            // Only the value yes, in any letter case, sends the user back to Home; any other
            // value, or none, just closes this screen.
            if (Share.this.getIntent().getStringExtra("from_number") != null) {
                String fromNumber = Share.this.getIntent().getStringExtra("from_number");
                if (fromNumber.equalsIgnoreCase("yes")) {
                    Intent share_url = new Intent(Share.this, Home.class);
                    // CLEAR_TOP reuses an existing Home in the task and removes the activities
                    // above it.
                    share_url.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(share_url);
                }

            }

            finish();
        });
        // Mode 3 makes the dialog's Share button open the system share chooser.
        shareDialog(3);

        // Log the hash of the app's signing key
        try {
            // Takes a SHA digest of each signing certificate and logs it Base64-encoded; lookup or
            // digest failures are ignored and do not stop the screen.
            PackageInfo info = getPackageManager().getPackageInfo(
                    "fax.app",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Utils.Loge("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
                }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }
    }

    /**
     * Builds a non-cancelable dialog showing sharemessage. pos decides what Share does: 2 starts
     * Twitter OAuth, 3 opens the chooser and finishes, and any other value only dismisses the
     * dialog.
     */
    private void shareDialog(final int pos) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(sharemessage);
        alertDialogBuilder.setTitle(getResources().getString(R.string.amazing));
        Typeface tf = Typeface.createFromAsset(getAssets(), "sans.ttf");
        alertDialogBuilder.setCancelable(false);

        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.share), (dialog, id) -> {

            dialog.dismiss();
            if (pos == 2) {
                askTwitterOAuth();
            } else if (pos == 3) {
                sharewithdirect();
                finish();

            }

        });

        alertDialogBuilder.setNegativeButton(getResources().getString(R.string.Inbound_pkg_cancel), (dialog, id) -> {

            dialog.dismiss();
            if (Share.this.getIntent().getStringExtra("from_number") != null) {
                String fromNumber = Share.this.getIntent().getStringExtra("from_number");
                if (fromNumber.equalsIgnoreCase("yes")) {
                    Intent share_url = new Intent(Share.this, Home.class);
                    share_url.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(share_url);
                }

            }
            // Whatever the extra holds, cancel always closes this activity.
            finish();
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        // getButton returns null until the dialog is shown, so the styling below has to come after
        // show.
        alertDialog.show();

        // Going by the code, the negative (cancel) button gets nav_color and the positive (share)
        // button gets green, both in the asset font.
        Button Ybutton = (Button) alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        Button Nbutton = (Button) alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (Ybutton != null) {
            Ybutton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.nav_color));
            Ybutton.setTypeface(tf);
        }
        if (Nbutton != null) {
            Nbutton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.green));
            Nbutton.setTypeface(tf);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utils.Loge("Share", "onResume");
        try {
            // Handles an activity opened by the OAuth callback URI: its verifier query parameter
            // becomes verifier and mode 1 runs. Any exception here is swallowed.
            if (getIntent() != null && getIntent().getData() != null) {
                Utils.Loge("Share", "onResume: if");
                Uri uri = getIntent().getData();
                if (uri != null && uri.toString().startsWith(CALLBACK_URL)) {
                    verifier = uri.getQueryParameter(oauth.signpost.OAuth.OAUTH_VERIFIER);
                    new Asynctask(1).execute();
                }
            }
        } catch (Exception e) {

        }
    }

    // Twitter
    public void TwitterInit() {
        Utils.Loge("Share", "TwitterInit");
        checkForSavedLogin();
    }

    /**
     * Builds the twitter field from a stored access token; when none is stored it returns early
     * and leaves twitter unchanged.
     */
    public void checkForSavedLogin() {
        Utils.Loge("Share", "checkForSavedLogin");
        AccessToken accessToken = getAccessToken();
        if (accessToken == null) {
            return;
        }
        // A default-configured factory instance gets the consumer pair and the stored token set on
        // it directly.
        twitter = new TwitterFactory().getInstance();
        twitter.setOAuthConsumer(CONSUMER_KEY, CONSUMER_SECRET);
        twitter.setOAuthAccessToken(accessToken);
    }

    /**
     * Returns null unless both saved strings are non-empty; missing keys fall back to the empty
     * default and so also give null.
     */
    private AccessToken getAccessToken() {
        Utils.Loge("Share", "getAccessToken");
        SharedPreferences prefs = getSharedPreferences(
                "TwitterLogin", 0);
        String accessTokenToken = prefs.getString("accessTokenToken", "");
        String accessTokenSecret = prefs.getString("accessTokenSecret", "");
        if ((accessTokenToken != null) && (accessTokenSecret != null)
                && (!"".equals(accessTokenSecret))
                && (!"".equals(accessTokenToken))) {
            return new AccessToken(accessTokenToken, accessTokenSecret);
        } else {
            return null;
        }
    }

    // Mode 0 fetches a request token and the authorization URL;
    // any other mode exchanges the verifier for an access token and posts the status.
    private class Asynctask extends AsyncTask<Void, Void, Void> {
        Dialog dialog;
        String authUrl, message;
        /**
         * failed records any exception from doInBackground so mode 1 can skip the success toast;
         * authUrl is set only in mode 0.
         */
        boolean failed;
        private int mode;

        public Asynctask(int mode) {
            this.mode = mode;
        }

        /**
         * Shows a transparent, undimmed dialog (dim amount 0.0) while the network work runs;
         * errors while showing it are ignored.
         */
        protected void onPreExecute() {
            dialog = new Dialog(Share.this);
            try {
                if (!isFinishing())
                    displayDialogProgress(dialog, 0.0f);
            } catch (Exception e) {
            }

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                if (mode == 0) {
                    Utils.Loge("Share", "Asynctask: inBackground: if");
                    consumer = new CommonsHttpOAuthConsumer(CONSUMER_KEY,
                            CONSUMER_SECRET);
                    provider = new DefaultOAuthProvider(
                            "https://twitter.com/oauth/request_token",
                            "https://twitter.com/oauth/access_token",
                            "https://twitter.com/oauth/authorize");
                    // Fetches a request token into consumer and returns the authorization URL that
                    // TwitterWebview will load.
                    authUrl = provider.retrieveRequestToken(consumer,
                            CALLBACK_URL);
                    Utils.Loge("Share", "Asynctask: inBackground: if: authUrl: " + authUrl);



                } else {
                    Utils.Loge("Share", "Asynctask: inBackground: else");
                    // Exchanges the verifier; on success consumer now holds the access token and
                    // secret used below.
                    provider.retrieveAccessToken(consumer, verifier);

                    AccessToken a = new AccessToken(consumer.getToken(),
                            consumer.getTokenSecret());
                    // Must run before the reads below, because it is what assigns settings.
                    storeAccessToken(a);
                    ConfigurationBuilder builder = new ConfigurationBuilder();
                    builder.setOAuthConsumerKey(CONSUMER_KEY);
                    builder.setOAuthConsumerSecret(CONSUMER_SECRET);

                    // Reads back the pair just committed, so the status is posted with the same
                    // token that was stored.
                    SharedPreferences prefs = settings;
                    String accessTokenToken = prefs.getString("accessTokenToken", "");
                    String accessTokenSecret = prefs.getString("accessTokenSecret", "");
                    AccessToken _accessToken = new AccessToken(accessTokenToken, accessTokenSecret);
                    AccessToken accessToken = _accessToken;
                    TwitterFactory factory = new TwitterFactory(builder.build());
                    Twitter twitter = factory.getInstance(accessToken);
                    // Any exception from the exchange, the storage or the post lands in the catch
                    // and marks failed.
                    twitter.updateStatus(sharemessage);
                }
            } catch (Exception e) {
                failed = true;
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                // Dismisses the progress dialog only while the activity is still alive.
                if (!isFinishing()) {
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();
                    Utils.Loge("Share", "Asynctask: post xecute: if act");
                }
                // Mode 0 opens the web view with authUrl, and the flow continues in
                // resultLauncher400.
                if (mode == 0) {
                    Utils.Loge("Share", "Asynctask: post xecute: if 0");
                    Intent intent = new Intent(Share.this, TwitterWebview.class);
                    intent.putExtra("url", authUrl);

                    resultLauncher400.launch(intent);


                } else {
                    // Mode 1 closes the activity whether or not the tweet went out; only success
                    // shows the toast.
                    if (!failed)
                        Toast.makeText(getApplicationContext(),
                                getResources().getString(R.string.tweeted),
                                Toast.LENGTH_SHORT).show();
                    finish();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

    }

    /**
     * Registered in a field initializer, before onCreate, since registerForActivityResult must be
     * called before the activity starts. Non-OK results do nothing and leave the activity open.
     */
    ActivityResultLauncher resultLauncher400 = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Utils.Loge("here", "here2");
                        // The verifier is the whole data URI string returned by TwitterWebview,
                        // not a query parameter as in onResume.
                        verifier = result.getData().getData().toString();
                        Utils.Loge("very " + verifier, " " + result.getData().getData().getPath());
                        new Asynctask(1).execute();
                    }

                }
            });


    private void askTwitterOAuth() {
        Utils.Loge("Share", "askTwitterOAuth");

        new Asynctask(0).execute();
    }

    /**
     * requestWindowFeature has to come before setContentView, because Android throws if the order
     * is reversed. amount sets how much the window behind dims; the only caller passes 0.0.
     */
    private void displayDialogProgress(Dialog mProgressDialog, float amount) {
        Utils.Loge("Share", "displayDialogProgress");
        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mProgressDialog.setContentView(R.layout.alert_dialog_transperant);
        mProgressDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));
        WindowManager.LayoutParams lp = mProgressDialog.getWindow()
                .getAttributes();
        lp.dimAmount = amount;
        mProgressDialog.getWindow().setAttributes(lp);
        mProgressDialog.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        try {
            mProgressDialog.show();
        } catch (Exception e) {
        }

    }

    /**
     * Saves the pair under the same keys getAccessToken reads. commit writes synchronously, so the
     * readback right after sees the values; it runs on mode 1's background thread.
     */
    private void storeAccessToken(AccessToken a) {
        Utils.Loge("Share", "storeAccessToken");
        settings = getSharedPreferences("TwitterLogin", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("accessTokenToken", a.getToken());
        editor.putString("accessTokenSecret", a.getTokenSecret());
        editor.commit();
    }

    /**
     * Hands off to share; the caller finishes the activity right after.
     */
    private void sharewithdirect() {
        PackageManager pm = getPackageManager();
        List<ApplicationInfo> lst_app = pm.getInstalledApplications(0);
        ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
        share();

    }

    /**
     * Builds one ACTION_SEND text intent per resolved activity, leaving out packages whose names
     * contain fax.app. Each intent is pinned with setPackage so the chooser lists those apps.
     */
    private void share() {


        List<Intent> targetedShareIntents = new ArrayList<>();

        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");


        List<ResolveInfo> resInfos = getPackageManager().queryIntentActivities(shareIntent, 0);
        // Any from_number extra, whatever its value, adds the subject line, unlike the cancel
        // handlers, which need yes.
        Boolean fromNumber = false;
        try {
            if (getIntent().getStringExtra("from_number") != null) {
                fromNumber = true;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        for(ResolveInfo res : resInfos ){

            String packageName = res.activityInfo.packageName;


            // Package names containing fax.app are skipped so that this app is left out of the
            // targets.
            if (!packageName.contains("fax.app")) {
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                if (fromNumber) {
                    intent.putExtra(Intent.EXTRA_SUBJECT, "My Fax Number");
                }
                intent.putExtra(android.content.Intent.EXTRA_TEXT, sharemessage);



                intent.setPackage(packageName);



                targetedShareIntents.add(intent);

            }


        }


        // With three targets, the first becomes the chooser's main intent and the other two are
        // added as initial intents; with none, nothing opens and the caller still finishes.
        if (targetedShareIntents.size() > 0) {
            Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), getString(R.string.send_intent_title));
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
            startActivity(chooserIntent);

        }

    }


    /**
     * No body: clicks routed here do nothing.
     */
    @Override
    public void onClick(View arg0) {
    }

    /**
     * Empty; calling it has no effect.
     */
    public void init() {

    }
}
