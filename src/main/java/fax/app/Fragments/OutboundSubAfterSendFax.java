/*
 * Presents the outbound subscription plans once a fax has been sent and runs the purchase of the
 * chosen plan. onCreateView turns the prices in Constant.outbound_products into parallel label and
 * price arrays, fills lists with qualifying plans, and wires two tiles that set selected_position.
 * A continue click calls purchase_outbound_sub, which launches BillingCommon. onActivityResult
 * then starts Subscription_Purchase, which posts the encrypted receipt with request code 12345.
 * onTaskComplete handles that reply and, on status 1, runs PayWallPurchaseTracking (code 1234567),
 * whose success marks the Constant subscription flags and finishes the host activity. Progress
 * dialog mPaymentProcess, the Pending_Payment preferences and Constant static fields are shared
 * across these steps, so the calls must run in this order.
 */
package fax.app.Fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;

import fax.app.ApplicationController;
import fax.app.BillingCommon;
import fax.app.Classes.Product_list;
import fax.app.Constant;
import fax.app.Home;
import fax.app.R;
import fax.app.Utils.Utils;
import fax.app.common.APITaskListener;
import fax.app.common.RequestListener;
import fax.app.function.CheckInternetConnection;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class OutboundSubAfterSendFax extends Fragment implements APITaskListener, View.OnClickListener {

    /**
     * Log tag used by the tracking step and its response handling; it holds the fully qualified
     * class name.
     */
    private String TAG = OutboundSubAfterSendFax.class.getName();
    View view;
    Context context;
    private OnFragmentInteractionListener mListener;
    /**
     * Static reference set by newInstance; used as the callback target when requestListener is
     * null at request time.
     */
    static OutboundSubAfterSendFax fragment;

    LinearLayout pager;
    PagerAdapter pagerAdapter;
    RelativeLayout bottom_continue;
    TextView credit_continue;
    RelativeLayout continue_rel;
    TextView txtSevenDayFree;
    /**
     * Qualifying plans, filled in reverse product order so index 0 holds the last product. The
     * continue button and the offer dialog index into this list with selected_position or 1.
     */
    ArrayList<Product_list> lists = new ArrayList<>();
    RelativeLayout rel_left, rel_right;
    TextView txtTopLeft, txtTopRight;
    TextView txtBottomLeft, txtBottomRight;
    TextView txtBestValue;
    ImageView ribbon;
    /**
     * 0 for the left tile and 1 for the right tile in the two-tile layout; update_list can also
     * set 2 or 3 when four products exist.
     */
    int selected_position = 0;
    /**
     * Display size in pixels, captured in onCreateView and used to size the full-screen offer
     * dialog.
     */
    int height, width;
    LinearLayout mainView;
    Dialog offer_sub_dialog;


    //******PURCHASE*********//
    String mProductPrice;
    /**
     * Lowercased id of the plan being bought, possibly swapped for Constant.dVarientProduct. It is
     * sent in every transaction log, compared with the SKU returned by billing, and posted with
     * the receipt and tracking requests.
     */
    String outboundProductValue;
    /**
     * Signature returned by BillingCommon in the mSignature extra; posted as the signature field
     * in Subscription_Purchase.
     */
    String paymentsignature;
    /**
     * Original purchase JSON from BillingCommon (mOriginalJson); Subscription_Purchase encodes it
     * as UTF-8 Base64 for signed_data.
     */
    String confirmresult;
    /**
     * Order id from BillingCommon (mOrderId); sent as transaction_id and passed to the analytics
     * event.
     */
    String orderId;
    /**
     * One progress dialog shared by the purchase launch, both AsyncTasks and the response handler.
     * Every result branch and server reply dismisses it, so it must not be replaced while shown
     * without dismissing the old one.
     */
    Dialog mPaymentProcess;
    /**
     * Request code that ties the BillingCommon result back to onActivityResult.
     */
    int SUB_REQUEST_CODE = 12344;
    /**
     * Plan title strings, ordered longest term first: yearly, half-yearly, quarterly, monthly for
     * four products, or yearly, monthly for two.
     */
    String[] outbound_data1;
    /**
     * Price strings parallel to outbound_data1. Index 0 is the yearly total; the other entries are
     * per-month amounts.
     */
    String[] outbound_data2;
    /**
     * Tile position last tapped in MyPagerAdapter, read by update_list to choose which tile to
     * highlight.
     */
    private int current_position = 0;

    CheckInternetConnection connection;
    /**
     * Created with this fragment as the APITaskListener, so server replies come back to
     * onTaskComplete with the request code that was passed in.
     */
    RequestListener requestListener;

    public OutboundSubAfterSendFax() {

    }

    /**
     * Stores the new instance in the static fragment field as well as returning it, so request
     * fallbacks can reach it later.
     */
    public static OutboundSubAfterSendFax newInstance() {
        fragment = new OutboundSubAfterSendFax();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_outbound_sub_after_send_fax, container, false);

        try {
            if (isAdded()) {
                // Created only while the fragment is attached; if it is not, requestListener stays
                // null and the request methods fall back to the static fragment.
                requestListener = new RequestListener(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        connection = new CheckInternetConnection(getActivity());

        // With no outbound products, lists stays empty, the tiles keep their layout text, and
        // continue shows the generic something-went-wrong alert.
        if (Constant.outbound_products.size() > 0) {

            // The 0.00 pattern always prints two decimals, so a price of 59.9 becomes 59.90 and
            // 4.989 rounds to 4.99.
            DecimalFormat precision = new DecimalFormat("0.00");
            precision.setMaximumFractionDigits(2);

            // In the four-product case, indices 0 to 3 are treated as monthly, quarterly,
            // half-yearly and yearly. Products 1 and 2 are divided by 3 and 6 to show a monthly
            // rate; for example, 29.94 for the half year gives 4.99 per month. The results are
            // stored yearly first.
            if (Constant.outbound_products.size() == 4) {


                outbound_data2 = new String[]{getResources().getString(R.string.dollar) + precision.format(Float.parseFloat(Constant.outbound_products.get(3).price)) + getResources().getString(R.string.perYear), getResources().getString(R.string.dollar) + precision.format(((Float.parseFloat(Constant.outbound_products.get(2).price)) / 6)) + getResources().getString(R.string.perMonth), getResources().getString(R.string.dollar) + precision.format(((Float.parseFloat(Constant.outbound_products.get(1).price)) / 3)) + getResources().getString(R.string.perMonth), getResources().getString(R.string.dollar) + precision.format(Float.parseFloat(Constant.outbound_products.get(0).price)) + getResources().getString(R.string.perMonth)};
                outbound_data1 = new String[]{getResources().getString(R.string.yearly_unlimited1), getResources().getString(R.string.half_yearly_unlimited1), getResources().getString(R.string.quaterly_unlimited1), getResources().getString(R.string.monthly_unlimited1)};

            } else {

                // In the two-product case, index 1 is shown as a yearly total and index 0 as a
                // monthly price, both prefixed with the dollar string resource.
                outbound_data2 = new String[]{getResources().getString(R.string.dollar) + precision.format(Float.parseFloat(Constant.outbound_products.get(1).price)) + getResources().getString(R.string.perYear), getResources().getString(R.string.dollar) + precision.format(Float.parseFloat(Constant.outbound_products.get(0).price)) + getResources().getString(R.string.perMonth)};

                // The currency starts as the dollar resource and becomes the first character of
                // the first store price. For example, a store price of £4.99 gives the currency £
                // and a remaining length of 4 in mPriceLength, which later decides whether the
                // price text is shrunk.
                String oCurrency = getResources().getString(R.string.dollar);
                if (Constant.OutboundArrayList != null && Constant.OutboundArrayList.size() > 0) {
                    String price = Constant.OutboundArrayList.get(0).getPrice();
                    oCurrency = price.substring(0, 1);
                    String oPrice = price.substring(1, price.length());
                    mPriceLength = oPrice.length();
                }

                // When the store currency differs from the dollar resource, the two price strings
                // are rebuilt from micro amounts. For example, 4990000 micros divided by 1000000
                // gives 4.99, shown with the store currency symbol. Store entry 1 is the yearly
                // plan and entry 0 the monthly plan.
                if (!oCurrency.equalsIgnoreCase("") && !oCurrency.equalsIgnoreCase(getResources().getString(R.string.dollar))) {

                    if (Constant.OutboundArrayList != null && Constant.OutboundArrayList.size() > 0) {
                        outbound_data2 = new String[]{oCurrency + precision.format((Float.parseFloat(String.valueOf(Constant.OutboundArrayList.get(1).getPriceAmountMicros()))) / 1000000) + getResources().getString(R.string.perYear), oCurrency + precision.format((Float.parseFloat(String.valueOf(Constant.OutboundArrayList.get(0).getPriceAmountMicros()))) / 1000000) + getResources().getString(R.string.perMonth)};
                    }

                }
                outbound_data1 = new String[]{getResources().getString(R.string.yearly_unlimited1), getResources().getString(R.string.monthly_unlimited1)};
            }

            // Walks from the last product to the first so the yearly plan lands at index 0,
            // matching the label order. A product is kept only if its credits meet
            // Constant.requiredcredit_newflow; that value must parse as an int, or
            // Integer.parseInt throws. Each kept item gets the whole title array as its price
            // field.
            for (int i = Constant.outbound_products.size() - 1; i >= 0; i--) {

                if (Constant.outbound_products.get(i).credits >= Integer.parseInt(Constant.requiredcredit_newflow)) {
                    Product_list item = new Product_list();
                    item.product_name = "subscrib";
                    item.amount = Constant.outbound_products.get(i).price;
                    item.price = outbound_data1;
                    item.outbound_product_name = Constant.outbound_products.get(i).id;
                    lists.add(item);
                }
            }
        }

        // The context from the inflated view replaces the one saved in onAttach; both refer to the
        // host.
        context = view.getContext();

        pager = view.findViewById(R.id.list);
        mainView = view.findViewById(R.id.mainView);
        bottom_continue = view.findViewById(R.id.bottom_continue);
        credit_continue = view.findViewById(R.id.credit_continue);
        continue_rel = view.findViewById(R.id.continue_rel);
        txtSevenDayFree = view.findViewById(R.id.txtSevenDayFree);
        rel_left = view.findViewById(R.id.rel_left);
        txtTopLeft = view.findViewById(R.id.txtTopLeft);
        txtBottomLeft = view.findViewById(R.id.txtBottomLeft);
        txtBestValue = view.findViewById(R.id.txtBestValue);
        ribbon = view.findViewById(R.id.ribbon);
        rel_right = view.findViewById(R.id.rel_right);
        txtTopRight = view.findViewById(R.id.txtTopRight);
        txtBottomRight = view.findViewById(R.id.txtBottomRight);
        continue_rel.setOnClickListener(this);
        credit_continue.setOnClickListener(this);

        // The window's display metrics are read here so the offer dialog can later cover the full
        // screen.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        height = displayMetrics.heightPixels;
        width = displayMetrics.widthPixels;

        // This listener runs on every layout pass and pads the bottom of mainView by the continue
        // bar's current height, so the scrolling content ends above the bar even if the bar's
        // height changes.
        ViewTreeObserver observer = bottom_continue.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mainView.setPadding(0, 0, 0, bottom_continue.getHeight());
            }
        });
        // Each new view starts with the left (yearly) tile selected, which matches the tile whose
        // text is drawn at full opacity.
        selected_position = 0;

        // Reads index 0 and index 1 of both arrays; both branches above create at least two
        // entries, so this is only reached with those arrays filled.
        if (lists.size() > 0) {

            // Longer store prices, for example 1,234.56 with a length of 8, get the smaller text
            // size that Utils.getDensityName returns for the screen density.
            if (mPriceLength > 6) {
                txtBottomRight.setTextSize(Utils.getDensityName(context));
                txtBottomLeft.setTextSize(Utils.getDensityName(context));
            }
            txtTopLeft.setText(outbound_data1[0]);
            txtTopRight.setText(outbound_data1[1]);
            txtBottomLeft.setText(outbound_data2[0]);
            txtBottomRight.setText(outbound_data2[1]);

            txtSevenDayFree.setVisibility(View.VISIBLE);
            // An is_free_subscribe value of 0 means the user has not had a free trial, so the
            // seven-day-free text is joined to the cancel-anytime text with a middle dot (U+00B7).
            if (Constant.is_free_subscribe.equalsIgnoreCase("0")) {
                txtSevenDayFree.setText(getResources().getString(R.string.sevenDayFree) + " " + "\u00B7" + " " + getResources().getString(R.string.cancel_sub));
            } else {
                txtSevenDayFree.setText(getResources().getString(R.string.cancel_sub));
            }
        }
        // The left tile selects plan 0. It swaps both tile backgrounds and dims the right tile's
        // texts to half opacity, so only one tile looks active.
        rel_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.bounce_effect);
                rel_left.startAnimation(animation);
                rel_left.setBackground(getResources().getDrawable(R.drawable.bg_left_select));
                rel_right.setBackground(getResources().getDrawable(R.drawable.bg_right_unselect));
                selected_position = 0;
                txtBottomRight.setAlpha(0.5f);
                txtBottomLeft.setAlpha(1f);
                txtTopRight.setAlpha(0.5f);
                txtTopLeft.setAlpha(1f);
                if (Constant.is_free_subscribe.equalsIgnoreCase("0")) {
                    txtSevenDayFree.setText(getResources().getString(R.string.sevenDayFree) + " " + "\u00B7" + " " + getResources().getString(R.string.cancel_sub));
                } else {
                    txtSevenDayFree.setText(getResources().getString(R.string.cancel_sub));
                }
            }
        });
        // The right tile selects plan 1 and mirrors the left handler: the right tile becomes
        // active and the left texts drop to half opacity.
        rel_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.bounce_effect);
                rel_right.startAnimation(animation);
                rel_right.setBackground(getResources().getDrawable(R.drawable.bg_right_select));
                rel_left.setBackground(getResources().getDrawable(R.drawable.bg_left_unselect));
                selected_position = 1;
                txtBottomRight.setAlpha(1f);
                txtBottomLeft.setAlpha(0.5f);
                txtTopLeft.setAlpha(0.5f);
                txtTopRight.setAlpha(1f);
                if (Constant.is_free_subscribe.equalsIgnoreCase("0")) {
                    txtSevenDayFree.setText(getResources().getString(R.string.sevenDayFree) + " " + "\u00B7" + " " + getResources().getString(R.string.cancel_sub));
                } else {
                    txtSevenDayFree.setText(getResources().getString(R.string.cancel_sub));
                }
            }
        });

        return view;
    }

    /**
     * Forwards a Uri to the host activity, but only if the host implemented
     * OnFragmentInteractionListener when this fragment was attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Hosts that do not implement the interface are accepted; mListener then stays null and
        // onButtonPressed does nothing.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }

        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference so a detached fragment does not keep the activity alive.
        mListener = null;
    }

    @Override
    public void onClick(View view) {

        // Both the continue container and its text start the same purchase. The bounce animation
        // always plays on the container, whichever of the two was tapped.
        if (view == continue_rel || view == credit_continue) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.bounce_effect);
            continue_rel.startAnimation(animation);
            if (lists.size() > 0) {
                // Buys lists[selected_position]. If lists has fewer entries than that index, the
                // lookup throws inside the try block of purchase_outbound_sub, and the exception
                // is only printed.
                purchase_outbound_sub(selected_position);
            } else {
                AlertShow(getResources().getString(R.string.something));
            }
        }
    }

    private void purchase_outbound_sub(int outbound_position) {

        // Without a connection, only the not-responding alert is shown and no billing flow starts.
        if (connection.isOnline()) {

            try {

                // Saves the product id and price in fields because onActivityResult and
                // Subscription_Purchase read them after the billing activity returns.
                outboundProductValue = lists.get(outbound_position).outbound_product_name.toLowerCase();
                mProductPrice = lists.get(outbound_position).amount;

                //Progress Bar should be shown here
                mPaymentProcess = new Dialog(getActivity(), R.style.AppTheAppBaseTheme11);
                // The progress dialog has no title, a transparent background and cannot be
                // cancelled. It stays up until a result branch or server reply dismisses it.
                mPaymentProcess.requestWindowFeature(Window.FEATURE_NO_TITLE);
                mPaymentProcess.setContentView(R.layout.progressbar_without_toolbar);
                mPaymentProcess.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                mPaymentProcess.setCancelable(false);
                mPaymentProcess.show();

                // When the chosen id equals Constant.eVarientProduct, Constant.dVarientProduct is
                // bought and reported instead. The returned SKU is compared against this replaced
                // value.
                if (outboundProductValue.equalsIgnoreCase(Constant.eVarientProduct)) {
                    outboundProductValue = Constant.dVarientProduct;
                }

                Utils.Loge("Outbound_Product", ": " + lists.get(outbound_position).outbound_product_name);

                if (isAdded()) {
                    if (requestListener != null) {
                        // Records the start of the purchase with the server before billing is
                        // launched; it uses the same product and price fields as the success log.
                        requestListener.makeRequest_payment_transactionLog(outboundProductValue, Constant.startPurchase, Constant.PaybyGoogle, Constant.PaybySubscription, Constant.ob_price);
                    }
                }

                // BillingCommon receives the product id and the purchase type subs. Because the
                // fragment calls startActivityForResult itself, the result is delivered to this
                // fragment's onActivityResult under SUB_REQUEST_CODE.
                Intent purchase = new Intent(context, BillingCommon.class);
                purchase.putExtra("purchaseItem", outboundProductValue);
                purchase.putExtra("purchaseType", "subs");
                startActivityForResult(purchase, SUB_REQUEST_CODE);

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            AlertShow(getResources().getString(R.string.not_responding));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {

        // Every branch dismisses mPaymentProcess, except the success path, which keeps it up for
        // Subscription_Purchase and the later server reply.
        if (requestCode == SUB_REQUEST_CODE) {

            if (resultCode == Activity.RESULT_OK) {

                if (data != null) {

                    // The billing result carries the signature, order id, original purchase JSON
                    // and purchased SKU as string extras.
                    paymentsignature = data.getStringExtra("mSignature");
                    orderId = data.getStringExtra("mOrderId");
                    confirmresult = data.getStringExtra("mOriginalJson");
                    String mSKU = data.getStringExtra("mSku");

                    // Sends an analytics purchase event with the saved price, product id and the
                    // new order id.
                    ApplicationController.appsFlyerEvent(getActivity(), mProductPrice, outboundProductValue, orderId);

                    if (isAdded()) {
                        if (requestListener != null) {
                            // Logs the successful purchase with the server before the receipt
                            // itself is verified.
                            requestListener.makeRequest_payment_transactionLog(outboundProductValue, Constant.successPurchse, Constant.PaybyGoogle, Constant.PaybySubscription, Constant.ob_price);
                        }
                    }

                    // The receipt is posted only when the SKU returned by billing matches the
                    // requested product, ignoring case; on a mismatch the progress dialog is
                    // simply closed.
                    if (mSKU.equalsIgnoreCase(outboundProductValue)) {

                        new Subscription_Purchase().execute();

                    } else {

                        if (mPaymentProcess != null)
                            mPaymentProcess.dismiss();
                    }

                } else {
                    if (mPaymentProcess != null)
                        mPaymentProcess.dismiss();
                }

            } else if (resultCode == 1) {

                // Result code 1 shows the offer banner once, and only for users who have not had a
                // free trial, as tracked by the outbound_offer flag. Otherwise it logs a cancel to
                // the server.
                if (isAdded()) {
                    if (!context.getSharedPreferences("outbound_offer_banner", Context.MODE_PRIVATE).getBoolean("outbound_offer", false) && Constant.is_free_subscribe.equalsIgnoreCase("0")) {
                        outbound_offer_banner();
                    } else {
                        sendpurchaselog("Cancel button press");
                    }
                }

                if (mPaymentProcess != null)
                    mPaymentProcess.dismiss();

            } else if (resultCode == 7) {
                // Result code 7 is logged to the server as an item that is already owned.
                sendpurchaselog("Item Already Owned");

                if (mPaymentProcess != null)
                    mPaymentProcess.dismiss();

            } else if (resultCode == 3) {
                if (mPaymentProcess != null)
                    mPaymentProcess.dismiss();
                // Result code 3 closes the progress dialog and asks the user to add an account to
                // the device.
                AlertGoogleAccount(getResources().getString(R.string.Oops), getResources().getString(R.string.addgoogleaccount));

            } else {
                // Any other result code is logged and reported to the server as a cancel.
                Utils.Loge("TAG ", "purchase failed");
                sendpurchaselog("Cancel button press");

                if (mPaymentProcess != null)
                    mPaymentProcess.dismiss();
            }

        }


    }

    /**
     * Plain title-and-message alert whose only button closes it; it is built on the saved context.
     */
    private void AlertGoogleAccount(String title, String text) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(text);
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing but close the dialog
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }


    /**
     * doInBackground does nothing, so all the work runs on the main thread: onPreExecute ensures
     * the progress dialog is showing, and onPostExecute builds and sends the receipt request.
     */
    public class Subscription_Purchase extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Reuses the dialog from purchase_outbound_sub when one exists and only reshows it if
            // hidden, so a second overlay is not stacked.
            if (mPaymentProcess == null) {
                mPaymentProcess = new Dialog(getActivity(), R.style.AppTheAppBaseTheme11);
                mPaymentProcess.requestWindowFeature(Window.FEATURE_NO_TITLE);
                mPaymentProcess.setContentView(R.layout.progressbar_without_toolbar);
                mPaymentProcess.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                mPaymentProcess.setCancelable(false);
                mPaymentProcess.show();

            } else if (!mPaymentProcess.isShowing()) {
                mPaymentProcess.show();
            }
            Utils.Loge("GooglePurchase: ", "-------------------\n onPreExecute");
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            Utils.Loge("GooglePurchase: ", "-------------------\n onPostExecute");

            HashMap<String, String> params = new HashMap<String, String>();

            // The empty array is a fallback only for the UnsupportedEncodingException branch;
            // UTF-8 is a charset every Java platform must support.
            byte[] data = new byte[0];
            try {
                data = confirmresult.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // URL_SAFE uses - and _ in place of + and /. Without NO_WRAP, Android's Base64 also
            // inserts line breaks into long output.
            String base64 = Base64.encodeToString(data, Base64.URL_SAFE);

            // The receipt fields are signed data, signature, order id as transaction_id and
            // product name; the sandbox field is always 0 from this code.
            params.put("signed_data", base64);
            params.put("signature", paymentsignature);
            params.put("payment_by", Constant.PaybyGoogle);
            params.put("product_name", outboundProductValue);
            params.put("payment_for", Constant.PaybySubscription);
            params.put("transaction_id", orderId);
            params.put("sandbox", "0");
            Utils.Loge("Subscription_params", "" + params.toString());

            JSONObject jsonObject = new JSONObject(params);

            //******Shared PREF - SUBSCRIPTION - START*********//
            SharedPreferences sharedPreferences_subscriprion = context.getSharedPreferences("Pending_Payment", Context.MODE_PRIVATE);
            // Saves the unencrypted receipt JSON under Request_Params_OB before sending it, so a
            // copy survives if no reply arrives. onTaskComplete clears it once the server answers
            // with anything other than error.
            SharedPreferences.Editor editor = sharedPreferences_subscriprion.edit();
            editor.putString("Request_Params_OB", String.valueOf(jsonObject));
            editor.commit();
            //******Shared PREF - SUBSCRIPTION - END*********//

            try {
                // The JSON is AES-encrypted through Utils and then URL-encoded as UTF-8, and it
                // travels as the single data form field; onTaskComplete reverses the same steps on
                // the reply.
                String data_encode = URLEncoder.encode(Utils.aes256Encryption(jsonObject.toString()), "utf-8");
                Map<String, String> params1 = new HashMap<String, String>();
                params1.put("data", data_encode);

                Utils.Loge("Subscription_params", "" + params1.toString());

                if (connection.CheckInternet()) {
                    // Nothing is sent and the dialog stays up if the fragment is no longer
                    // attached when this runs.
                    if (isAdded()) {
                        if (requestListener != null) {
                            // Request code 12345 routes the reply to the receipt branch of
                            // onTaskComplete.
                            requestListener.makeRequest_with_header(Constant.Post, "https://www.billing-host.example/live/api_v3/outbound/purchase_subscription", params1, 12345);
                        } else if (fragment != null) {
                            requestListener = new RequestListener(fragment);
                            requestListener.makeRequest_with_header(Constant.Post, "https://www.billing-host.example/live/api_v3/outbound/purchase_subscription", params1, 12345);
                        } else {
                            fragment = new OutboundSubAfterSendFax();
                            requestListener = new RequestListener(fragment);
                            requestListener.makeRequest_with_header(Constant.Post, "https://www.billing-host.example/live/api_v3/outbound/purchase_subscription", params1, 12345);
                        }

                    }
                } else {
                    // Offline at this point: a toast is shown and the progress dialog is closed.
                    // The receipt copy remains in Pending_Payment.
                    Toast.makeText(context, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    try {
                        if (mPaymentProcess != null && mPaymentProcess.isShowing()) {
                            mPaymentProcess.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets the outbound_offer flag before building the dialog, so the condition in
     * onActivityResult shows the banner at most once per preferences store.
     */
    private void outbound_offer_banner() {
        //**** SAVED OUTBOUND OFFER BANNER********//
        SharedPreferences preferences = context.getSharedPreferences("outbound_offer_banner", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("outbound_offer", true);
        editor.commit();
        //**** SAVED OUTBOUND OFFER BANNER*********//

        offer_sub_dialog = new Dialog(getActivity(), R.style.mynew);
        offer_sub_dialog.setCancelable(false);
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.offer_layout, null);
        ImageView btnCancelDialog = (ImageView) layout.findViewById(R.id.btnCancelDialog);
        TextView txtfreeDay = (TextView) layout.findViewById(R.id.txtfreeDay);
        TextView txtgetdayfree = (TextView) layout.findViewById(R.id.txtgetdayfree);
        TextView txtOfferprice = (TextView) layout.findViewById(R.id.txtOfferprice);
        TextView txtofferprice = (TextView) layout.findViewById(R.id.txtofferprice);
        ImageView imgstarOffer = (ImageView) layout.findViewById(R.id.imgstarOffer);
        TextView btnGetOffer = (TextView) layout.findViewById(R.id.btnGetOffer);
        RelativeLayout getofferRelative = (RelativeLayout) layout.findViewById(R.id.getofferRelative);

        txtgetdayfree.setText(getResources().getString(R.string.getsevendayfree));
        txtfreeDay.setText(getResources().getString(R.string.sevendayfree));
        imgstarOffer.setImageResource(R.drawable.star);

        // The dollar-based text set here is replaced right after by the monthly price string built
        // in onCreateView.
        txtofferprice.setText(getResources().getString(R.string.dollar) + Constant.ob_price + getResources().getString(R.string.perMonth));
        txtOfferprice.setText(getResources().getString(R.string.dollar) + Constant.ob_price + getResources().getString(R.string.perMonth));

        // Shows the last price entry, which is the monthly price: index 3 when there are four
        // products and index 1 otherwise.
        if (Constant.outbound_products.size() == 4) {
            txtofferprice.setText(outbound_data2[3]);
            txtOfferprice.setText(outbound_data2[3]);
        } else {
            txtofferprice.setText(outbound_data2[1]);
            txtOfferprice.setText(outbound_data2[1]);
        }

        // The close icon only dismisses the dialog; no purchase log is sent from here.
        btnCancelDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                offer_sub_dialog.dismiss();
            }
        });
        // The offer area and the offer button both start a purchase of lists index 1, the entry
        // after the yearly plan.
        getofferRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.bounce_effect);
                getofferRelative.startAnimation(animation);
                purchase_outbound_sub(1);
            }
        });
        btnGetOffer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.bounce_effect);
                getofferRelative.startAnimation(animation);
                purchase_outbound_sub(1);
            }
        });
        // Copies the current window attributes and sets them to the display size; setLayout then
        // makes the dialog match its parent in both directions.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = offer_sub_dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = width;
        lp.height = height;
        offer_sub_dialog.getWindow().setAttributes(lp);
        offer_sub_dialog.setContentView(layout);
        offer_sub_dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        try {
            // Shows the dialog only while the fragment is attached; any exception from show is
            // ignored.
            if (isAdded()) {
                offer_sub_dialog.show();
            }
        } catch (Exception ee) {
        }
    }

    /**
     * Each reply is expected to be JSON with a data field that is URL-encoded and AES-encrypted.
     * If parsing or decoding throws, result keeps the raw reply text. Request code 123456 from
     * sendpurchaselog has no branch here, so its reply is ignored.
     */
    @Override
    public void onTaskComplete(String data, int requestcode) {

        String result = data;
        String result1 = "";

        try {
            JSONObject Main_object = new JSONObject(data.trim());

            result1 = Main_object.getString("data");
            result = URLDecoder.decode(result1, "utf-8");
            result = Utils.aes256Decription(result);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (requestcode == 12345) {

            try {
                // Closes the progress dialog unless the activity is finishing. A null activity
                // throws inside this try block, and the exception is only printed.
                if (mPaymentProcess != null) {
                    if (mPaymentProcess.isShowing() && !getActivity().isFinishing()) {
                        mPaymentProcess.dismiss();
                    }
                }
            } catch (Exception ee) {
                ee.printStackTrace();
            }
            try {
                Utils.Loge("ription", "response " + result);
                // An empty reply shows the technical-problem alert, and the literal text error
                // shows the not-responding alert; only other replies are parsed.
                if (StringUtils.isNotEmpty(result)) {

                    //****CHECK IF ERROR OCCOURED ON SERVER SIDE*********//
                    if (!result.equalsIgnoreCase("error")) {

                        //**** VERIFICATION - DELETE PENDING PAYMENT *********//
                        SharedPreferences sharedPreferences_subscriprion = context.getSharedPreferences("Pending_Payment", Context.MODE_PRIVATE);
                        // Any non-error reply clears the saved receipt JSON, whatever its status
                        // turns out to be.
                        SharedPreferences.Editor editor1 = sharedPreferences_subscriprion.edit();
                        editor1.putString("Request_Params_OB", "");
                        editor1.commit();

                        JSONObject jsonObject = new JSONObject(result);
                        // getInt throws JSONException when status is missing or not numeric. The
                        // catch below only prints it, so no alert appears in that case.
                        int status = jsonObject.getInt("status");

                        if (status == 1) {

                            //**** SEND ANOTHER REQUEST TO VERIFY THE PAYMENT******//
                            Constant.outPayWallObject = jsonObject;
                            // Keeps the whole receipt reply in Constant.outPayWallObject, because
                            // the tracking branch later reads receipt_response from it.
                            new PayWallPurchaseTracking(outboundProductValue, "outbound").execute();
                        } else {

                            // A status other than 1 must carry a message object with title and
                            // desc, which are shown to the user.
                            JSONObject messageObject = jsonObject.getJSONObject("message");
                            String desc = messageObject.getString("desc");
                            String title = messageObject.getString("title");
                            Alert_new(title, desc);
                        }

                    } else {

                        AlertShow(getResources().getString(R.string.not_responding));
                    }

                } else {

                    AlertShow(getResources().getString(R.string.technical_problem));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (requestcode == 1234567) {

            try {
                // Same dismissal rule as the receipt branch: the dialog closes unless the activity
                // is finishing.
                if (mPaymentProcess != null) {
                    if (mPaymentProcess.isShowing() && !getActivity().isFinishing()) {
                        mPaymentProcess.dismiss();
                    }
                }
            } catch (Exception ee) {
                ee.printStackTrace();
            }
            try {
                Log.e(TAG, "PayWallPurchaseTracking response " + result);
                if (StringUtils.isNotEmpty(result)) {

                    //****CHECK IF ERROR OCCOURED ON SERVER SIDE*********//
                    if (!result.equalsIgnoreCase("error")) {

                        //**** VERIFICATION - DELETE PENDING PAYMENT *********//
                        SharedPreferences sharedPreferences_subscriprion = context.getSharedPreferences("Pending_Payment", Context.MODE_PRIVATE);
                        // Clears Request_Params_OB again on any non-error tracking reply; the
                        // Request_Params_tracking entry saved by PayWallPurchaseTracking is not
                        // touched here.
                        SharedPreferences.Editor editor1 = sharedPreferences_subscriprion.edit();
                        editor1.putString("Request_Params_OB", "");
                        editor1.commit();

                        JSONObject jsonObject = new JSONObject(result);
                        int status = jsonObject.getInt("status");

                        if (status == 1) {

                            JSONObject outbound_response = Constant.outPayWallObject;
                            // Success is decided by the stored receipt reply, not the tracking
                            // reply: its data array's first object must hold receipt_response,
                            // compared to YES ignoring case.
                            String receipt_response = outbound_response.getJSONArray("data").getJSONObject(0).getString("receipt_response");
                            // The return value is discarded, but getJSONObject throws when message
                            // is absent, which skips the success handling below.
                            outbound_response.getJSONObject("message");

                            if (receipt_response.equalsIgnoreCase("YES")) {

                                // Marks the user as subscribed with an active outbound plan and a
                                // used free trial, so the free-trial text is hidden from then on.
                                Constant.is_subscribed = "1";
                                Constant.sub_cancelled = "0";
                                Constant.ob_status = "Active";
                                Constant.is_free_subscribe = "1";

                                // Fires the app's subscription-purchased event with outbound as
                                // the type.
                                ApplicationController.createFirebaseGenericEvents(Constant.subscription_purchased, "outbound", "OutboundSendFax");

                                // Returns RESULT_OK with bought_subscription set to true and
                                // closes the host activity; nothing happens if the fragment has
                                // already lost its activity.
                                Intent upgrade_credit = new Intent();
                                upgrade_credit.putExtra("bought_subscription", true);
                                if (getActivity() != null) {
                                    getActivity().setResult(Activity.RESULT_OK, upgrade_credit);
                                    getActivity().finish();
                                }
                            }

                        } else {

                            JSONObject messageObject = jsonObject.getJSONObject("message");
                            String desc = messageObject.getString("desc");
                            String title = messageObject.getString("title");
                            Alert_new(title, desc);
                        }

                    } else {

                        AlertShow(getResources().getString(R.string.not_responding));
                    }

                } else {

                    AlertShow(getResources().getString(R.string.technical_problem));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts an encrypted local receipt status, such as a cancel or item-already-owned message, as
     * a transaction log marked free_subscription. It uses request code 123456 and the same
     * requestListener fallbacks as the receipt request.
     */
    private void sendpurchaselog(final String msg) {

        Map<String, String> params = new HashMap<String, String>();
        params.put("local_receipt_status", msg);
        params.put("payment_by", Constant.PaybyGoogle);
        params.put("payment_for", "free_subscription");
        params.put("sandbox", "0");
        params.put("product_name", outboundProductValue);
        params.put("transaction_log", "1");

        JSONObject jsonObject = new JSONObject(params);

        try {
            String data_encode = URLEncoder.encode(Utils.aes256Encryption(jsonObject.toString()), "utf-8");
            Map<String, String> params1 = new HashMap<String, String>();
            params1.put("data", data_encode);

            // Nothing is sent when the fragment is detached.
            if (isAdded()) {
                if (requestListener != null) {
                    requestListener.makeRequest_with_header(Constant.Post, "https://www.billing-host.example/live/api_v3/user/verify_payment", params1, 123456);
                } else if (fragment != null) {
                    requestListener = new RequestListener(fragment);
                    requestListener.makeRequest_with_header(Constant.Post, "https://www.billing-host.example/live/api_v3/user/verify_payment", params1, 123456);
                } else {
                    fragment = new OutboundSubAfterSendFax();
                    requestListener = new RequestListener(fragment);
                    requestListener.makeRequest_with_header(Constant.Post, "https://www.billing-host.example/live/api_v3/user/verify_payment", params1, 123456);
                }
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


    /*****************INTERFACE OF FRAGMENT TO COMMUNICATION*********************/
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    private void AlertShow(String text) {

        // Message-only alert built on getActivity, so it needs the fragment to be attached when
        // called.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(text)
                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * Title-and-message alert for server-supplied errors; any exception from showing it is
     * ignored.
     */
    public void Alert_new(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing but close the dialog
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        try {
            dialog.show();
        } catch (Exception ex) {
        }
    }


    /**
     * The OK button also opens Home with FLAG_ACTIVITY_CLEAR_TOP, which clears any activities
     * above an existing Home.
     */
    public void Alert_Sub_new(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Close the dialog and return to the home screen
                dialog.dismiss();
                Intent home = new Intent(getActivity(), Home.class);
                home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(home);
            }
        });

        AlertDialog dialog = builder.create();
        try {
            dialog.show();
        } catch (Exception ex) {
        }
    }

    /**
     * Defaults to 5, so the price text is shrunk only when onCreateView measures a store price
     * longer than 6 characters.
     */
    int mPriceLength = 5;

    /**
     * Builds one tile per outbound product and tags each tile with its Integer position, so
     * update_list can find them with findViewWithTag.
     */
    private class MyPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return Constant.outbound_products.size();
        }

        @Override
        public float getPageWidth(int position) {
            // A width of 0.43 of the pager per page lets a little more than two of the four tiles
            // show at once; with any other count, each page takes half the width.
            if (Constant.outbound_products.size() == 4) {
                return 0.43f;
            } else {
                return 0.5f;
            }
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {

            LayoutInflater inflater = getLayoutInflater();
            View alertLayout = inflater.inflate(R.layout.outbound_item_sub, null);
            RelativeLayout lay2 = (RelativeLayout) alertLayout.findViewById(R.id.lay2);
            // The tile and its texts are tagged with the boxed position; findViewWithTag compares
            // tags with equals, so update_list finds them with plain int literals.
            lay2.setTag(position);
            TextView top = (TextView) alertLayout.findViewById(R.id.top);
            TextView bottom = alertLayout.findViewById(R.id.bottom);
            ImageView ribbon = alertLayout.findViewById(R.id.ribbon);
            RelativeLayout ribbon_layout = alertLayout.findViewById(R.id.ribbon_layout);
            TextView txtBestValue = alertLayout.findViewById(R.id.txtBestValue);

            // Only the first tile shows the ribbon, and its views get the string tags that
            // update_list uses to recolour it.
            if (position == 0) {
                ribbon_layout.setVisibility(View.VISIBLE);
                ribbon.setTag("ribbon");
                txtBestValue.setTag("BestValue");
            }

            // Refreshes the shared trial text on every page build, using the same
            // is_free_subscribe rule as the two fixed tiles.
            txtSevenDayFree.setVisibility(View.VISIBLE);
            if (Constant.is_free_subscribe.equalsIgnoreCase("0")) {
                txtSevenDayFree.setText(context.getResources().getString(R.string.sevenDayFree) + " " + "\u00B7" + " " + context.getResources().getString(R.string.cancel_sub));
            } else {
                txtSevenDayFree.setText(context.getResources().getString(R.string.cancel_sub));
            }
            top.setTag(position);
            bottom.setTag(position);
            lay2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Animation animation = AnimationUtils.loadAnimation(context, R.anim.bounce_effect);
                    alertLayout.startAnimation(animation);
                    // The tag set during creation gives the tapped position, and update_list then
                    // redraws the highlight for it.
                    current_position = (int) v.getTag();
                    update_list();
                }
            });
            top.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Animation animation = AnimationUtils.loadAnimation(context, R.anim.bounce_effect);
                    alertLayout.startAnimation(animation);
                    current_position = (int) v.getTag();
                    update_list();
                }
            });
            bottom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Animation animation = AnimationUtils.loadAnimation(context, R.anim.bounce_effect);
                    alertLayout.startAnimation(animation);
                    current_position = (int) v.getTag();
                    update_list();
                }
            });

            if (mPriceLength > 6) {
                bottom.setTextSize(Utils.getDensityName(context));
            }
            // Labels are taken by page position, so each array needs at least getCount entries:
            // four when there are four products, and two in the other branch.
            bottom.setText(outbound_data2[position]);
            top.setText(outbound_data1[position]);
            container.addView(alertLayout);
            return (alertLayout);
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes the page view added in instantiateItem.
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes the pager rebuild every page after notifyDataSetChanged, which
            // refreshes labels and tags.
            return POSITION_NONE;
        }
    }

    /**
     * Finds up to four tiles in the pager by their Integer tags plus the tagged ribbon. It redraws
     * only when every tile needed for the current layout is found, and it copies current_position
     * into selected_position.
     */
    public void update_list() {

        View selectedview_check = pager.findViewWithTag(0);
        View selectedview_check1 = pager.findViewWithTag(1);
        View selectedview_check2 = pager.findViewWithTag(2);
        View selectedview_check3 = pager.findViewWithTag(3);
        ImageView ribbon = pager.findViewWithTag("ribbon");

        // With four products, the chosen tile gets the blue border and the rest grey; the ribbon
        // is green only while the first tile is chosen.
        if (Constant.outbound_products.size() == 4) {

            if (selectedview_check != null && selectedview_check1 != null && selectedview_check2 != null && selectedview_check3 != null) {

                switch (current_position) {
                    case 0:
                        ribbon.setImageDrawable(getResources().getDrawable(R.mipmap.ribbon_green));
                        selectedview_check.setBackground(getResources().getDrawable(R.drawable.border_blue));
                        selectedview_check1.setBackground(getResources().getDrawable(R.drawable.border_grey));
                        selectedview_check2.setBackground(getResources().getDrawable(R.drawable.border_grey));
                        selectedview_check3.setBackground(getResources().getDrawable(R.drawable.border_grey));
                        selected_position = 0;
                        break;
                    case 1:
                        ribbon.setImageDrawable(getResources().getDrawable(R.mipmap.ribbon_grey));
                        selectedview_check.setBackground(getResources().getDrawable(R.drawable.border_grey));
                        selectedview_check1.setBackground(getResources().getDrawable(R.drawable.border_blue));
                        selectedview_check2.setBackground(getResources().getDrawable(R.drawable.border_grey));
                        selectedview_check3.setBackground(getResources().getDrawable(R.drawable.border_grey));
                        selected_position = 1;
                        break;
                    case 2:
                        ribbon.setImageDrawable(getResources().getDrawable(R.mipmap.ribbon_grey));
                        selectedview_check.setBackground(getResources().getDrawable(R.drawable.border_grey));
                        selectedview_check1.setBackground(getResources().getDrawable(R.drawable.border_grey));
                        selectedview_check2.setBackground(getResources().getDrawable(R.drawable.border_blue));
                        selectedview_check3.setBackground(getResources().getDrawable(R.drawable.border_grey));
                        selected_position = 2;
                        break;
                    case 3:
                        ribbon.setImageDrawable(getResources().getDrawable(R.mipmap.ribbon_grey));
                        selectedview_check.setBackground(getResources().getDrawable(R.drawable.border_grey));
                        selectedview_check1.setBackground(getResources().getDrawable(R.drawable.border_grey));
                        selectedview_check2.setBackground(getResources().getDrawable(R.drawable.border_grey));
                        selectedview_check3.setBackground(getResources().getDrawable(R.drawable.border_blue));
                        selected_position = 3;
                        break;
                }
            }

        } else {

            // With two products, the chosen tile gets a black border and its top text full
            // opacity; both bottom texts stay at half opacity in either case.
            if (selectedview_check != null && selectedview_check1 != null) {
                TextView top_left = (TextView) selectedview_check.findViewById(R.id.top);
                TextView top_right = (TextView) selectedview_check1.findViewById(R.id.top);
                TextView bottom_left = (TextView) selectedview_check.findViewById(R.id.bottom);
                TextView bottom_right = (TextView) selectedview_check1.findViewById(R.id.bottom);

                switch (current_position) {
                    case 0:
                        ribbon.setImageDrawable(getResources().getDrawable(R.mipmap.ribbon_grey_new));
                        selectedview_check.setBackground(getResources().getDrawable(R.drawable.border_left_black));
                        selectedview_check1.setBackground(getResources().getDrawable(R.drawable.border_right_grey));
                        bottom_right.setAlpha(0.5f);
                        bottom_left.setAlpha(0.5f);
                        top_right.setAlpha(0.5f);
                        top_left.setAlpha(1f);
                        selected_position = 0;
                        break;
                    case 1:
                        ribbon.setImageDrawable(getResources().getDrawable(R.mipmap.ribbon_grey_new));
                        selectedview_check.setBackground(getResources().getDrawable(R.drawable.border_left_grey));
                        selectedview_check1.setBackground(getResources().getDrawable(R.drawable.border_right_black));
                        top_left.setAlpha(0.5f);
                        top_right.setAlpha(1f);
                        bottom_left.setAlpha(0.5f);
                        bottom_right.setAlpha(0.5f);
                        selected_position = 1;
                        break;
                }
            }
        }
    }

    //***** SUBMITTED PAYMENT RECORDS TO THE SERVER*********//
    public class PayWallPurchaseTracking extends AsyncTask<Void, Void, Void> {

        /**
         * Product id and purchase source, which are the only two fields of the tracking request.
         */
        private String productName;
        private String purchaseFrom;

        /**
         * Logs its arguments at construction, before execute is called.
         */
        public PayWallPurchaseTracking(final String productName, String purchaseFrom) {
            this.productName = productName;
            this.purchaseFrom = purchaseFrom;
            Log.e(TAG, "PayWallPurchaseTracking: productName " + productName + ", purchaseFrom " + purchaseFrom);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            Log.e(TAG, "PayWallPurchaseTracking: onPreExecute: ");

            // Builds a fresh progress dialog only when none is showing, so the dialog kept from
            // the receipt step is reused.
            if (mPaymentProcess == null || !mPaymentProcess.isShowing()) {
                mPaymentProcess = new Dialog(getActivity(), R.style.AppTheAppBaseTheme11);
                mPaymentProcess.requestWindowFeature(Window.FEATURE_NO_TITLE);
                mPaymentProcess.setContentView(R.layout.progressbar_without_toolbar);
                mPaymentProcess.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                mPaymentProcess.setCancelable(false);
                mPaymentProcess.show();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            Log.e(TAG, "PayWallPurchaseTracking: onPostExecute: ");
            Log.e(TAG, "PayWallPurchaseTracking: url https://www.billing-host.example/live/api_v3/paywall_purchase_tracking");

            // The tracking body sends productName and purchaseFrom unencrypted inside the JSON,
            // which is then encrypted as a whole below.
            Map<String, String> params1 = new HashMap<String, String>();
            params1.put("productName", productName);
            params1.put("purchaseFrom", purchaseFrom);
            Log.e(TAG, "PayWallPurchaseTracking params" + params1);

            JSONObject jsonObject = new JSONObject(params1);

            //******Shared PREF - SUBSCRIPTION - START*********//
            SharedPreferences sharedPreferences_subscriprion = context.getSharedPreferences("Pending_Payment", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences_subscriprion.edit();
            // Saves the tracking JSON under Request_Params_tracking before sending it, next to the
            // receipt copy in Pending_Payment.
            editor.putString("Request_Params_tracking", String.valueOf(jsonObject));
            editor.commit();
            //******Shared PREF - SUBSCRIPTION - END*********//

            try {
                // Uses the same encrypt-then-URL-encode wrapping as the receipt request, sent as
                // the single data form field.
                String data_encode = URLEncoder.encode(Utils.aes256Encryption(jsonObject.toString()), "utf-8");
                Map<String, String> params2 = new HashMap<String, String>();
                params2.put("data", data_encode);
                Log.e(TAG, "PayWallPurchaseTracking params " + params2);

                if (connection.CheckInternet()) {
                    // Sends directly through requestListener with code 1234567, whose reply
                    // completes the purchase in onTaskComplete; unlike the receipt request, there
                    // is no fallback listener here.
                    requestListener.makeRequest_with_header(Constant.Post, "https://www.billing-host.example/live/api_v3/paywall_purchase_tracking", params2, 1234567);
                } else {
                    // Offline: a toast is shown and the dialog is closed, so the subscription
                    // flags are not set in this run.
                    Toast.makeText(context, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    try {
                        if (mPaymentProcess != null && mPaymentProcess.isShowing()) {
                            mPaymentProcess.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }
}
