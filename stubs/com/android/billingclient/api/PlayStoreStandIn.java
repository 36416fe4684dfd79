// Part of the stand-in for the Google Play Billing library (see BillingClient), which cannot
// reach a Play Store here: the store itself, kept in memory. It sells the products of the fax
// backend stand-in's catalogue (stubs/backend/products.csv): credit packs as one-time products,
// outbound and inbound plans as subscriptions, priced in US dollars. The account owns nothing,
// and a purchase flow ends with the user cancelling (nothing is paid), unless a test's own call
// says otherwise: setNextPurchase lets the next flow for a product pay, ownPurchase gives the
// account a purchase made earlier. Both return the purchase's order id, which the test can mark
// paid on the backend stand-in.
package com.android.billingclient.api;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public final class PlayStoreStandIn {

    private static final String PACKAGE_NAME = "fax.app";

    // sku -> the store's JSON for it
    private static final Map<String, JSONObject> catalogue = new LinkedHashMap<>();
    // purchase token -> the store's JSON for the purchase
    private static final Map<String, JSONObject> owned = new LinkedHashMap<>();
    private static final Random random = new Random();
    private static String nextPurchase;
    private static String nextOrderId;
    private static boolean noAccount;

    static {
        product("credits_10", BillingClient.SkuType.INAPP, 4_990_000L, "", "10 Credits", "10 fax credits");
        product("credits_25", BillingClient.SkuType.INAPP, 9_990_000L, "", "25 Credits", "25 fax credits");
        product("credits_60", BillingClient.SkuType.INAPP, 19_990_000L, "", "60 Credits", "60 fax credits");
        product("credits_150", BillingClient.SkuType.INAPP, 39_990_000L, "", "150 Credits", "150 fax credits");
        product("ob_monthly", BillingClient.SkuType.SUBS, 14_990_000L, "P1M", "Outbound Monthly", "Send faxes, 50 pages a month");
        product("ob_yearly", BillingClient.SkuType.SUBS, 119_990_000L, "P1Y", "Outbound Yearly", "Send faxes, 600 pages a year");
        product("ib_monthly", BillingClient.SkuType.SUBS, 8_990_000L, "P1M", "Fax Number Monthly", "Your own fax number, monthly");
        product("ib_quarterly", BillingClient.SkuType.SUBS, 24_990_000L, "P3M", "Fax Number Quarterly", "Your own fax number, every 3 months");
        product("ib_half_year", BillingClient.SkuType.SUBS, 44_990_000L, "P6M", "Fax Number Half-Yearly", "Your own fax number, every 6 months");
        product("ib_yearly", BillingClient.SkuType.SUBS, 79_990_000L, "P1Y", "Fax Number Yearly", "Your own fax number, yearly");
    }

    private PlayStoreStandIn() {
    }

    /** The next purchase flow launched for this product pays (once); returns that purchase's order id. */
    public static synchronized String setNextPurchase(String sku) {
        nextPurchase = sku;
        nextOrderId = newOrderId();
        return nextOrderId;
    }

    /** The account owns this product, bought earlier and acknowledged, as a restore would find it. */
    public static synchronized String ownPurchase(String sku) {
        JSONObject product = catalogue.get(sku);
        if (product == null) {
            throw new IllegalArgumentException("Not in the store: " + sku);
        }
        JSONObject purchase = newPurchase(product, newOrderId());
        put(purchase, "acknowledged", true);
        owned.put(purchase.optString("purchaseToken"), purchase);
        return purchase.optString("orderId");
    }

    /** The device has no Google account (or not): billing answers BILLING_UNAVAILABLE while it has none. */
    public static synchronized void setNoAccount(boolean none) {
        noAccount = none;
    }

    static synchronized boolean hasAccount() {
        return !noAccount;
    }

    /** The products the account owns now. */
    public static synchronized List<String> ownedSkus() {
        List<String> skus = new ArrayList<>();
        for (JSONObject purchase : owned.values()) {
            skus.add(purchase.optString("productId"));
        }
        return skus;
    }

    /** Back to the start: nothing owned, no purchase to come. */
    public static synchronized void reset() {
        owned.clear();
        nextPurchase = null;
        nextOrderId = null;
        noAccount = false;
    }

    // --- the store, as BillingClient uses it ---

    static synchronized List<SkuDetails> skuDetails(List<String> skus, String skuType) {
        List<SkuDetails> found = new ArrayList<>();
        for (String sku : skus) {
            JSONObject product = catalogue.get(sku);
            if (product != null && product.optString("type").equals(skuType)) {
                found.add(skuDetailsOf(product));
            }
        }
        return found;
    }

    static synchronized boolean sells(String sku) {
        return catalogue.containsKey(sku);
    }

    static synchronized boolean owns(String sku) {
        for (JSONObject purchase : owned.values()) {
            if (purchase.optString("productId").equals(sku)) {
                return true;
            }
        }
        return false;
    }

    /** The purchase when a test has set one for this product (which uses it up), else null. */
    static synchronized Purchase buy(String sku) {
        if (!sku.equals(nextPurchase)) {
            return null;
        }
        nextPurchase = null;
        JSONObject purchase = newPurchase(catalogue.get(sku), nextOrderId);
        owned.put(purchase.optString("purchaseToken"), purchase);
        return purchaseOf(purchase);
    }

    /**
     * A subscription stays owned here until reset() and never renews or expires, unlike one on the
     * Play Store.
     */
    static synchronized List<Purchase> purchases(String skuType) {
        List<Purchase> list = new ArrayList<>();
        for (JSONObject purchase : owned.values()) {
            JSONObject product = catalogue.get(purchase.optString("productId"));
            if (product != null && product.optString("type").equals(skuType)) {
                list.add(purchaseOf(purchase));
            }
        }
        return list;
    }

    /** BillingResponseCode of acknowledging the purchase with this token. */
    static synchronized int acknowledge(String purchaseToken) {
        JSONObject purchase = owned.get(purchaseToken);
        if (purchase == null) {
            return BillingClient.BillingResponseCode.ITEM_NOT_OWNED;
        }
        put(purchase, "acknowledged", true);
        return BillingClient.BillingResponseCode.OK;
    }

    /** BillingResponseCode of consuming the purchase with this token; a consumed product can be bought again. */
    static synchronized int consume(String purchaseToken) {
        JSONObject purchase = owned.get(purchaseToken);
        if (purchase == null) {
            return BillingClient.BillingResponseCode.ITEM_NOT_OWNED;
        }
        JSONObject product = catalogue.get(purchase.optString("productId"));
        if (product != null && BillingClient.SkuType.SUBS.equals(product.optString("type"))) {
            return BillingClient.BillingResponseCode.DEVELOPER_ERROR;
        }
        owned.remove(purchaseToken);
        return BillingClient.BillingResponseCode.OK;
    }

    /**
     * Prices are always US dollars in the US format, whatever the device's locale; for example,
     * 4_990_000 micros gives "$4.99". The Play Store quotes the buyer's own currency.
     */
    private static void product(String sku, String type, long priceMicros, String period, String title,
                                String description) {
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
        format.setCurrency(Currency.getInstance("USD"));
        JSONObject product = new JSONObject();
        put(product, "productId", sku);
        put(product, "type", type);
        put(product, "price", format.format(priceMicros / 1_000_000.0));
        put(product, "price_amount_micros", priceMicros);
        put(product, "price_currency_code", "USD");
        put(product, "title", title);
        put(product, "description", description);
        if (!period.isEmpty()) {
            put(product, "subscriptionPeriod", period);
        }
        catalogue.put(sku, product);
    }

    private static String newOrderId() {
        return String.format(Locale.US, "GPA.%04d-%04d-%04d-%05d",
                random.nextInt(10_000), random.nextInt(10_000), random.nextInt(10_000), random.nextInt(100_000));
    }

    private static JSONObject newPurchase(JSONObject product, String orderId) {
        JSONObject purchase = new JSONObject();
        put(purchase, "orderId", orderId);
        put(purchase, "packageName", PACKAGE_NAME);
        put(purchase, "productId", product.optString("productId"));
        put(purchase, "purchaseTime", System.currentTimeMillis());
        put(purchase, "purchaseState", 0);
        put(purchase, "purchaseToken", UUID.randomUUID().toString().replace("-", ""));
        put(purchase, "quantity", 1);
        put(purchase, "autoRenewing", BillingClient.SkuType.SUBS.equals(product.optString("type")));
        // Unlike the Play Store, which refunds a purchase not acknowledged within three days, an
        // unacknowledged purchase here stays owned.
        put(purchase, "acknowledged", false);
        return purchase;
    }

    private static SkuDetails skuDetailsOf(JSONObject product) {
        try {
            return new SkuDetails(product.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // The store signs a purchase; this stand-in's "signature" is a digest of the JSON, which no
    // Google key verifies.
    private static Purchase purchaseOf(JSONObject purchase) {
        String json = purchase.toString();
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(json.getBytes(StandardCharsets.UTF_8));
            return new Purchase(json, Base64.encodeToString(digest, Base64.NO_WRAP));
        } catch (JSONException | NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void put(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
