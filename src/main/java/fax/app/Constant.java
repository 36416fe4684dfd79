/*
 * Holds process-wide state as public static fields that any class reads and writes directly.
 * Nothing here locks or saves them, so values last only while the process lives and then return to
 * these defaults. The static block runs update once at class load with the default ROOT; a screen
 * that reassigns ROOT must call update again, or every derived folder keeps the old root. Apart
 * from update and Log the class has no behavior, and fields without an initializer start as null,
 * 0 or false.
 */
package fax.app;

import android.os.Build;

import com.android.billingclient.api.SkuDetails;
import com.android.volley.Request;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import fax.app.Classes.FaxNumbersData;
import fax.app.Classes.Outbound_Product;
import fax.app.function.template;
import fax.app.inbound.IncomingFax;

/**
 * Global state shared by every screen: the session (GUID, auth_key), the settings the server sends
 * (user/settings), flags passed between screens, file locations under ROOT, and the names of the
 * analytics events, preference keys and payment values the screens send.
 */
public class Constant {

    // Volley request methods, passed as the first argument of every request.
    public static final int Post = Request.Method.POST;
    public static final int Get = Request.Method.GET;

    // ---- file locations: ROOT is set to getFilesDir() by the screens, then update() runs ----
    public static String ROOT = "/data/data/fax.app/files";
    /**
     * Written by update, which the static block calls at class load, so they hold paths before any
     * other code can read them.
     */
    public static String ROOT_DIRMain, ROOT_DIR, ROOT_DIR1, LocalFiles, PdfStore, PdfStore1, sign_path,
            DrivePath, DropPath, path, emailstore;

    static {
        // Java runs static initializers in text order, so ROOT already holds its default here when
        // the folders are derived.
        update();
    }

    /** Recomputes every folder below ROOT. Each one ends with "/" so a file name can follow. */
    public static void update() {
        // Example: with the default ROOT, ROOT_DIRMain is "/data/data/fax.app/files/app/" and
        // ROOT_DIR is "/data/data/fax.app/files/app/LocalFiles/"; a ROOT ending in "/" would give
        // "files//app/".
        ROOT_DIRMain = ROOT + "/app/";
        ROOT_DIR = ROOT_DIRMain + "LocalFiles/";
        ROOT_DIR1 = ROOT_DIRMain + "LocalFile1/";
        // LocalFiles gets a copy of the reference in ROOT_DIR at each update, so reassigning one
        // field later leaves the other unchanged.
        LocalFiles = ROOT_DIR;
        PdfStore = ROOT_DIRMain + "PdfFile/";
        PdfStore1 = ROOT_DIRMain + "PdfFile1/";
        sign_path = ROOT_DIRMain + "Signature/";
        DrivePath = ROOT_DIRMain + "Drive/";
        DropPath = ROOT_DIRMain + "Dropbox/";
        path = ROOT_DIRMain + "Images/";
        emailstore = ROOT_DIRMain + "Email/";
    }

    public static void Log(String tag, String msg) {
        // Joining with "" turns a null msg into the text "null" instead of handing null to Log.d;
        // the output is at debug level.
        android.util.Log.d(tag, "" + msg);
    }

    // file names inside those folders
    public static final String pdfname = "fax.pdf";
    /**
     * Static final String and primitive fields set from literals, like this one and those below,
     * are compile-time constants that javac copies into each class that reads them, so a changed
     * value takes effect only in classes compiled again.
     */
    public static final String pdfmain = "main.pdf";
    public static final String inboundpdf = "inbound.pdf";
    public static final String pdftransmission = "transmission.pdf";
    public static final String pdfnameAttach = "attach.pdf";
    public static final String pdfnameAttachTemp = "attach_temp.pdf";
    public static final String pdfnameCover = "cover.pdf";
    public static final String pdfImageTemp = "image_temp.png";

    // ---- keys, actions, request codes ----
    public static final String PREFS_GCM_TOKEN = "gcm_token";
    public static final String pref_name = "fax_prefs";
    public static final String isDialogShown = "isDialogShown";
    /**
     * A receiver gets this broadcast only if it registers for exactly this action text; the
     * fax.app prefix keeps it apart from the actions of other apps.
     */
    public static final String BROADCAST_ACTION = "fax.app.logout";
    public static final String notify_adapter = "fax.app.notify_adapter";
    public static final int SUB_REQUEST_CODE = 12344;
    public static final String Adjust_Token = "YOUR_ADJUST_APP_TOKEN";
    public static final boolean IsFortesting = false;
    /**
     * Evaluated once at class load from the device's API level, for example 33 on Android 13;
     * unlike IsFortesting above it, this is not a compile-time constant.
     */
    public static final int app_ver = Build.VERSION.SDK_INT;
    public static boolean appload = false;

    // ---- session ----
    public static String GUID = "";
    /**
     * Session strings start empty, and with no persistence here they fall back to these defaults
     * whenever the process starts again.
     */
    public static String auth_key = "";
    public static String secure_id = "";
    public static String DeviceID = "";
    public static String new_deviceId = "";
    public static String REGISTRATION_KEY = "";
    public static String referrer = "";
    public static String LoginEmail = "";
    public static String UserEmailAddress = "";
    public static String useremailll = "";
    public static String mEmail = "";
    /**
     * Kept as the text "0", not as an int, so readers compare or parse a String.
     */
    public static String loginDeviceCount = "0";
    public static String unlink_user_id = "";
    public static String unlink_auth_key = "";
    /**
     * One shared list object: every holder of the reference sees adds and clears made through any
     * other holder.
     */
    public static ArrayList<String> unlink_device_list = new ArrayList<>();
    /**
     * Starts at 1 while mEmailNotVerified starts false; the two are separate fields, and nothing
     * here keeps them in step.
     */
    public static int mEmailVerified = 1;
    public static boolean mEmailNotVerified;
    public static int mIsSocial;
    public static int mForceLogin;
    public static boolean CallHomeServices;
    /**
     * Credit balances are Strings defaulting to "0", not numbers.
     */
    public static String USER_CREDIT = "0";
    public static String USER_CREDIT_WITHOUT_LOGIN = "0";

    // ---- settings from user/settings ----
    public static String S_ID = "";
    public static String caller_id = "";
    public static String allow_to_cancel_subs = "0";
    /**
     * The three notification switches default to 1 until settings assign them; the int and boolean
     * settings with no initializer below start at 0 and false.
     */
    public static int Notification_Push = 1;
    public static int Notification_Email = 1;
    public static int Notification_AttachFax = 1;
    public static int OutboundCountrylistUpdate;
    public static int CreditListUpdate;
    public static boolean isCountryListUpdate;
    public static int fax_pages;
    public static long fax_size;
    public static int isFreeTrial;
    public static int isPaywallShow;
    public static int isNumberPaywallShow;
    public static int showReviewPopUp;
    public static int showSentRatingPopup;
    public static int showReceiveRatingPopup;
    public static String mShowPercentage = "";
    /**
     * These payment fields default to the text "0" and stay Strings, so any numeric use needs the
     * reader to parse them.
     */
    public static String credit_google = "0";
    public static String credit_paypal = "0";
    public static String credit_stripe = "0";
    public static String inbound_google = "0";
    public static String inbound_stripe = "0";
    public static String outbound_google = "0";
    public static String outbound_stripe = "0";
    public static String ob_varient = "A";
    public static String faxinbound_use_new_page = "0";
    public static String faxinbound_use_translation = "0";
    public static String countrytimezone = "";
    public static String ip_country = "";
    public static String ip_state = "";
    public static String CountryCurrency = "USD";
    /**
     * A boxed Double with no initializer: it is null until assigned, and unboxing it before then
     * throws NullPointerException.
     */
    public static Double CountryCurrencyRate;

    // outbound subscription
    public static String is_subscribed = "0";
    public static String is_free_subscribe = "0";
    public static String sub_cancelled = "0";
    public static String ob_status = "";
    /**
     * A text default used until settings assign a price; because it is a String, arithmetic on it
     * needs a parse first.
     */
    public static String ob_price = "24.99";
    public static String ob_sub_message = "";
    public static String ob_sub_platform = "";
    public static String ob_sub_reaming_days = "";
    public static String ob_trial = "";
    public static String stripe_subscr_id = "";
    public static String sub_id = "";
    public static String price = "";
    public static String duration = "";
    public static String plan_duration = "";
    public static String planname = "";
    public static String title = "";
    public static String desc = "";
    public static String requiredcredit_newflow = "0";
    /**
     * Starts as an empty list, not null, so it can be iterated before settings arrive.
     */
    public static ArrayList<Outbound_Product> outbound_products = new ArrayList<>();
    /**
     * Both paywall objects are null until assigned.
     */
    public static JSONObject outPayWallObject;
    public static JSONObject inPayWallObject;
    public static int ib_subscription;

    // store products (filled by GetProductPrice / GetProductPriceListArray)
    public static ArrayList<SkuDetails> OutboundArrayList;
    /**
     * These SkuDetails lists have no initializer, so all three are null until filled, unlike the
     * empty lists elsewhere in this class.
     */
    public static ArrayList<SkuDetails> InboundArrayList;
    public static ArrayList<SkuDetails> CreditPriceArrayList;
    public static final String dVarientProduct = "outbound_variant_d";
    public static final String eVarientProduct = "outbound_variant_e";
    // the plan a card subscription buys: the monthly one, whose price (ob_price) the card screen shows
    public static final String is_subscribed_productvalue = "ob_monthly";

    // payment values sent to the server
    public static final String PaybyGoogle = "Google";
    public static final String PaybyPayPal = "PayPal";
    public static final String PaybyCard = "Stripe";
    public static final String PaybySubscription = "subscription";
    public static final String startPurchase = "start_purchase";
    public static final String successPurchse = "success_purchase";
    /**
     * Matches the "Status" extra that BillingCommon puts on a completed purchase. Its other
     * results carry the numeric answer code as text, for example "1" for a cancel, so comparing
     * with this value tells success apart.
     */
    public static final String STATUS_PURCHASE = "purchased";
    public static String Payment_type = "";
    /**
     * Null until a purchase sets it, unlike the empty-string defaults around it.
     */
    public static String purchase_amount;
    public static boolean IsPurchasefailed;
    public static boolean IsSubscriptionPurchased;
    public static boolean IsSubscriptionWait;

    // ---- countries ----
    public static String CountryCode = "+1";
    public static String CountryName = "United States";
    public static String CountryCode_GPS = "+1";
    public static String CountryName_GPS = "United States";
    /**
     * CountryCode and CountryCode_GPS carry the "+" sign, while CountryCode_new holds the bare
     * digits "1" and, being final, never changes.
     */
    public static final String CountryCode_new = "1";
    public static String countryId = "";
    /**
     * Starts at -1, which equals no list index, while countrynamelist starts empty.
     */
    public static int country_pos = -1;
    public static ArrayList<String> countrynamelist = new ArrayList<>();
    public static boolean isLoadCountry;
    public static boolean LoadCoutry;
    public static boolean fromGetCountry;

    // ---- inbound numbers ----
    public static String DrawerFaxNumber = "";
    public static String DrawerFaxNumber_Status = "";
    public static String purchasedNumber = "";
    public static ArrayList<FaxNumbersData> mFaxNumberList = new ArrayList<>();
    public static LinkedList<IncomingFax> incomingFaxeslist = new LinkedList<>();
    /**
     * The Rec lists are separate LinkedLists, and nothing here ties their lengths or order
     * together. Index i describes one number across them only if every writer adds to all of them
     * in the same order.
     */
    public static LinkedList<String> RecFaxNumber = new LinkedList<>();
    public static LinkedList<String> RecNumberStatus = new LinkedList<>();
    public static LinkedList<String> Rec_ib_id = new LinkedList<>();
    public static LinkedList<String> RecCountry = new LinkedList<>();
    public static LinkedList<String> RecFaxNumberExpiryDate = new LinkedList<>();
    public static LinkedList<String> RecFaxRemaindays = new LinkedList<>();
    public static LinkedList<String> RecUserName = new LinkedList<>();
    public static LinkedList<String> totalPages = new LinkedList<>();
    public static ArrayList<String> ib_id = new ArrayList<>();
    public static ArrayList<Double> payment_made = new ArrayList<>();
    public static boolean ReceiveFax;
    public static boolean isReceiveFax;
    public static boolean NotiCall;
    public static String RemainDays = "";
    /**
     * One StringBuilder shared by all callers; it is not synchronized and keeps growing until
     * something clears it.
     */
    public static StringBuilder DebugReport = new StringBuilder();
    public static final String newAPI = "NEWAPI";
    /**
     * INBOUNDSERVICE and OUTBOUNDSERVICE both hold the same "NEWAPI" text as newAPI, so a
     * comparison with any of the three gives the same answer.
     */
    public static final String INBOUNDSERVICE = newAPI;
    public static final String OUTBOUNDSERVICE = newAPI;

    // ---- faxes, preview, cover page ----
    public static template item = new template();
    public static int SelectedTemplate;
    public static int coverOnOFF;
    /**
     * A HashMap keeps no order, and putting an existing key replaces its value, so it holds one
     * value per key.
     */
    public static HashMap<String, String> number_recents = new HashMap<>();
    public static String faxstatus = "";
    public static String pdf_messid = "";
    public static int pdf_sel;
    public static int is_preview;
    public static boolean isNewApi;
    public static String MessSize = "";
    public static String num = "";
    public static String mesgIDDownload = "";
    public static String old_edit_fax = "";
    public static int ResendStatus;
    public static int chkReload;
    public static boolean is_attachment;
    public static boolean is_logo;
    public static boolean ishow;
    public static boolean EditNew;
    public static boolean iseditAsNew;
    public static boolean is_resend_open;
    public static boolean is_edit_resend_open;
    public static boolean OpenView;
    public static boolean UploadORDownload;
    public static boolean animation;
    public static String googledriveaccount = "";
    public static String mailSubject = "";
    public static String mailType = "";

    // ---- flags passed between screens ----
    public static boolean FirstTime;
    /**
     * Screen flags are plain booleans starting false; a flag set by one screen stays set until
     * some code resets it, even after that screen closes.
     */
    public static boolean isFromIncoming;
    public static boolean isFromOtherApp;
    public static boolean isGetfaxnumber;
    public static boolean isSendfax;
    public static boolean isShowShimmer;
    public static boolean isbackpressed;
    public static boolean isPerSetDialog;
    public static boolean isRate;
    public static boolean isfromHome;
    public static boolean fromalert;
    public static boolean fromInboundWelcome;
    public static boolean fromOffer;
    public static boolean fromWelcome;
    public static boolean from_getinboundoffer;
    public static boolean from_incomingnumber;
    public static boolean from_notification;
    public static boolean from_setting;
    public static boolean showInbound;
    public static boolean mShowAlert;
    public static boolean switch_to_InboundFromOutbound;
    public static boolean outboundNewUserJourney;
    public static int is_free_trial_purchased;
    public static int is_from_email_notification;
    public static int is_from_forcelogin;
    /**
     * Starts at 0, which is also a valid first list index, unlike country_pos at -1 and the two
     * positions below at 10.
     */
    public static int selection_position;
    /**
     * SupportListAdapter.selectedPosition returns this field directly, so the subject list reads
     * whatever a screen last stored here; it starts at 10.
     */
    public static int requestSelectedPosition = 10;
    /**
     * A separate field with the same default of 10; changing one leaves the other as it was.
     */
    public static int reasonrequestSelectedPosition = 10;

    // ---- inbound / outbound links ----
    public static final String inbound_how_to_use = "https://www.service.example/how-to-use-fax-number";
    public static final String outbound_youtube = "https://www.service.example/how-to-send-fax";

    // ---- Firebase Analytics event names and screen labels ----
    public static final String addAttachment = "addAttachment";
    public static final String choose_credit_package = "choose_credit_package";
    public static final String cover_wizard = "cover_wizard";
    public static final String credit_added = "credit_added";
    public static final String engage = "engage_";
    public static final String eventJourney = "eventJourney";
    public static final String fax_number_purchased = "fax_number_purchased";
    public static final String fax_sent = "fax_sent";
    public static final String ib_fax_continue = "ib_fax_continue";
    public static final String ib_fax_payment_done = "ib_fax_payment_done";
    public static final String ib_fax_purchasing = "ib_fax_purchasing";
    public static final String ib_free_trial_screen_payment_done = "ib_free_trial_screen_payment_done";
    public static final String ib_free_trial_taken = "ib_free_trial_taken";
    public static final String ib_subsc_activated = "ib_subsc_activated";
    public static final String ib_subsc_screen = "ib_subsc_screen";
    public static final String ib_subsc_screen_continue = "ib_subsc_screen_continue";
    public static final String ib_subsc_screen_payment_done = "ib_subsc_screen_payment_done";
    public static final String import_from_computer = "import_from_computer";
    public static final String import_from_local_files = "import_from_local_files";
    public static final String import_from_url = "import_from_url";
    public static final String import_with_camera = "import_with_camera";
    public static final String import_with_dropbox = "import_with_dropbox";
    public static final String import_with_google_drive = "import_with_google_drive";
    public static final String import_with_photo_library = "import_with_photo_library";
    public static final String import_with_write_text = "import_with_write_text";
    public static final String inbound_plan_purchased_monthly = "inbound_plan_purchased_monthly";
    public static final String inbound_plan_purchased_yearly = "inbound_plan_purchased_yearly";
    public static final String monthly_fee_payment_done = "monthly_fee_payment_done";
    public static final String ob_continue = "ob_continue";
    public static final String ob_fax_sending_done = "ob_fax_sending_done";
    public static final String ob_fax_sending_start = "ob_fax_sending_start";
    public static final String ob_free_trial_screen = "ob_free_trial_screen";
    public static final String ob_free_trial_screen_continue = "ob_free_trial_screen_continue";
    public static final String ob_free_trial_screen_payment_done = "ob_free_trial_screen_payment_done";
    public static final String ob_free_trial_taken = "ob_free_trial_taken";
    public static final String ob_payment_done = "ob_payment_done";
    public static final String ob_purchasing = "ob_purchasing";
    public static final String ob_screen = "ob_screen";
    public static final String ob_subsc_screen = "ob_subsc_screen";
    public static final String ob_subsc_screen_continue = "ob_subsc_screen_continue";
    public static final String ob_subsc_screen_payment_done = "ob_subsc_screen_payment_done";
    public static final String open_get_fax_number_screen = "open_get_fax_number_screen";
    public static final String outbound_plan_paywall_screen = "outbound_plan_paywall_screen";
    public static final String outbound_plan_purchased_monthly = "outbound_plan_purchased_monthly";
    public static final String outbound_plan_purchased_yearly = "outbound_plan_purchased_yearly";
    public static final String Payment_canceled = "Payment_canceled";
    public static final String payment_done = "payment_done";
    public static final String Payment_failed = "Payment_failed";
    public static final String Payment_Success = "Payment_Success";
    public static final String Purchase_Finish = "Purchase_Finish";
    public static final String select_fax_number_package = "select_fax_number_package";
    public static final String select_next_button = "select_next_button";
    public static final String send_fax = "send_fax";
    public static final String send_payment_data_to_server = "send_payment_data_to_server";
    public static final String sending_done = "sending_done";
    public static final String sending_start = "sending_start";
    public static final String setup_fee_payment_done = "setup_fee_payment_done";
    public static final String subscription_purchased = "subscription_purchased";

    // ---- Adjust event tokens ----
    public static final String adds_fax_number_from_contacts = "adds_fax_number_from_contacts";
    public static final String click_on_continue = "click_on_continue";
    public static final String Clicks_on_start_now_from_the_pricing_page = "Clicks_on_start_now_from_the_pricing_page";
    public static final String enters_subject = "enters_subject";
    public static final String exits_1st_onboarding_screen = "exits_1st_onboarding_screen";
    public static final String fax_sent_successfully = "fax_sent_successfully";
    public static final String first_open = "first_open";
    public static final String manually_enters_the_fax_number = "manually_enters_the_fax_number";
    public static final String presses_cross_on_1_onboarding = "presses_cross_on_1_onboarding";
    public static final String Selects_plan = "Selects_plan";
}
