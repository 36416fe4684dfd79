/*
 * Sets up the app-wide Application object and a set of static analytics helpers. At creation it
 * stores itself and a FirebaseAnalytics instance in companion fields, starts the Adjust SDK in
 * production mode with partner sharing settings and an activity lifecycle hook, and then
 * initializes and starts AppsFlyer with a listener that only logs attribution data. The
 * companion's static helpers read those shared fields, so they depend on onCreate having run
 * first. Before that, firebaseAnalytics is null, and the resulting `!!` failure is caught inside
 * each Firebase helper's try block. Network requests go through one lazily created Volley queue,
 * and each request is tagged with TAG.
 */
package fax.app

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.os.Bundle
import android.util.Log
import androidx.multidex.MultiDex
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.AdjustEvent
import com.adjust.sdk.AdjustThirdPartySharing
import com.adjust.sdk.LogLevel
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley
import com.appsflyer.AFInAppEventParameterName
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import com.google.firebase.analytics.FirebaseAnalytics
import fax.app.Utils.Utils
import java.util.HashMap
import kotlin.jvm.JvmStatic

class ApplicationController : Application() {

    /**
     * Stays null until the first read of requestQueue creates it, and is reused after that.
     */
    private var mRequestQueue: RequestQueue? = null

    override fun onCreate() {
        super.onCreate()
        Utils.Loge("Sign_APK", "Sign_APK")

        // Stored in the companion before anything else so the static event helpers below can log
        // through it.
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)


        // getInstance() returns null until this assignment runs.
        instance = this
        // The token comes from Constant, and ENVIRONMENT_PRODUCTION marks this traffic as
        // production rather than sandbox.
        val config = AdjustConfig(this, Constant.Adjust_Token, AdjustConfig.ENVIRONMENT_PRODUCTION);
        config.setLogLevel(LogLevel.VERBOSE);
        Adjust.onCreate(config);
        // Passing true enables sharing; the three settings below use the same partner key, each
        // with a different kind of data.
        val partnerSharing = AdjustThirdPartySharing(true);
        partnerSharing.addPartnerSharingSetting("adwords", "install", true);
        partnerSharing.addPartnerSharingSetting("adwords", "events", true);
        partnerSharing.addPartnerSharingSetting("adwords", "sessions", true);
        Adjust.trackThirdPartySharing(partnerSharing);
        // Adjust needs onResume and onPause calls for every activity, and these callbacks forward
        // exactly those two events.
        this.registerActivityLifecycleCallbacks(AdjustLifecycleCallbacks());

        // Every callback only logs; none of them stores attribution data or changes what the app
        // does.
        val conversionListener: AppsFlyerConversionListener = object : AppsFlyerConversionListener {
            override fun onConversionDataSuccess(conversionData: Map<String, Any?>) {

                // Writes one log line per key, so a map with three entries produces three lines.
                for (attrName in conversionData.keys) Utils.Loge("LOG_TAG", "attribute: " + attrName + " = " + conversionData[attrName])
            }

            override fun onConversionDataFail(errorMessage: String) {
                Utils.Loge("LOG_TAG", "error getting conversion data: " + errorMessage)
            }

            override fun onAppOpenAttribution(conversionData: Map<String, String>) {
                for (attrName in conversionData.keys) Utils.Loge("LOG_TAG", "attribute: " + attrName + " = " + conversionData[attrName])

            }

            override fun onAttributionFailure(errorMessage: String) {
                Utils.Loge("LOG_TAG", "error onAttributionFailure : " + errorMessage)
            }
        }

        // init registers the dev key and listener and must come before start, which begins
        // tracking for this process.
        AppsFlyerLib.getInstance().init(AF_DEV_KEY, conversionListener, applicationContext)
        AppsFlyerLib.getInstance().start(this)
    }

    /**
     * Builds the queue on applicationContext so it does not hold an activity; the first read
     * creates it and later reads return the same queue.
     */
    val requestQueue: RequestQueue?
        get() {
            if (mRequestQueue == null) {
                mRequestQueue = Volley.newRequestQueue(applicationContext)
            }
            return mRequestQueue
        }

    fun getPrefs(): SharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)

    fun <T> addToRequestQueue(req: Request<T>) {
        // Tagging every request with TAG lets callers cancel all of them at once with
        // RequestQueue.cancelAll(TAG).
        req.tag = TAG
        // The getter assigns the queue on first access before returning it, so `!!` holds here.
        requestQueue!!.add(req)
    }


    /**
     * MultiDex.install has to run in attachBaseContext, before onCreate, so that classes in
     * secondary dex files can load on older platforms.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }

    companion object {
        val TAG = "ApplicationController"
        var firebaseAnalytics: FirebaseAnalytics? = null
        const val CLIENT_ID = "YOUR_CLIENT_ID"
        const val CLIENT_ID1 = "YOUR_CLIENT_ID_PART1"
        const val CLIENT_ID2 = "YOUR_CLIENT_ID_PART2"
        const val CLIENT_SECRET = "YOUR_CLIENT_SECRET"
        const val CLIENT_SECRET1 = "YOUR_CLIENT_SECRET_PART1"
        const val CLIENT_SECRET2 = "YOUR_CLIENT_SECRET_PART2"
        const val AF_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY"

        /**
         * Only onCreate assigns this field, because the setter is private; reads go through a
         * synchronized getter.
         */
        @JvmStatic
        @get:Synchronized
        @get:JvmName("instance")
        var instance: ApplicationController? = null
            private set

        @JvmStatic
        fun getInstance(): ApplicationController? = instance

        /**
         * The context argument is ignored; this returns the same field as the overload without
         * arguments.
         */
        @JvmStatic
        fun getInstance(context: Context?): ApplicationController? = instance

        @JvmStatic
        fun createFirebaseGenericEvents(
            event_name: String?,
            category: String?,
            screen: String?
        ) {
            // If any of the three arguments is null, nothing is logged and no error is raised.
            if (event_name != null && category != null && screen != null) {
                try {
                    val bundle = Bundle()

                    bundle.putString("Category", category)
                    bundle.putString("Screen", screen)
                    // For example, ("open", "Home", "Main") logs the event "open" with
                    // Category=Home and Screen=Main.
                    firebaseAnalytics!!.logEvent(event_name, bundle)

                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }

        }

        //Firebase Base Value Event
        fun createFirebaseValueEvent(
            event_name: String?,
            category: String?,
            screen: String?,
            price: String
        ) {
            // Follows the same null rule as above, and price must also parse as a double. "4.99"
            // becomes value 4.99, while "abc" throws a NumberFormatException that is swallowed, so
            // no event is sent.
            if (event_name != null && category != null && screen != null) {
                try {
                    val bundle = Bundle()

                    bundle.putString("Category", category)
                    bundle.putString("Screen", screen)
                    bundle.putDouble("value", java.lang.Double.parseDouble(price))
                    firebaseAnalytics!!.logEvent(event_name, bundle)

                } catch (ex: Exception) {
                }
            }

        }

        /**
         * Has no null checks: a null price or event_name fails at `!!` inside the try, so the
         * event is dropped silently. A null category or currency is simply stored as a null
         * string.
         */
        fun createFirebaseEcommerceEvents(event_name: String?, category: String?, price: String?, currency: String?) {
            try {
                val bundle = Bundle()
                bundle.putString("Category", category)
                bundle.putString(FirebaseAnalytics.Param.CURRENCY, currency)
                bundle.putDouble(FirebaseAnalytics.Param.VALUE, java.lang.Double.parseDouble(price!!))
                firebaseAnalytics!!.logEvent(event_name!!, bundle)
            } catch (ex: Exception) {
            }
        }

        /**
         * Logs a PURCHASE event in USD with a fixed coupon and origin set to method_pay, then sets
         * the PayPal user property. If price does not parse, neither step happens.
         */
        fun createEcommerceEnhanceTrackFirebase(price: String, method_pay: String?) {

            try {
                val bundle = Bundle()
                bundle.putString(FirebaseAnalytics.Param.CURRENCY, "USD")
                bundle.putDouble(FirebaseAnalytics.Param.VALUE, java.lang.Double.parseDouble(price))
                bundle.putString(FirebaseAnalytics.Param.COUPON, "PayPal_Payment")
                bundle.putString(FirebaseAnalytics.Param.ORIGIN, method_pay)
                firebaseAnalytics!!.logEvent(FirebaseAnalytics.Event.PURCHASE, bundle)
                Log.i("fax_firebase_ecommerce", "Desc: ")

                firebaseAnalytics!!.setUserProperty("PayPal", "PayPal_Payment")
            } catch (ex: Exception) {
            }


        }

        // Builds the purchase event values; they are not sent anywhere
        @JvmStatic
        fun appsFlyerEvent(
            context: Context?,
            price: String?,
            product: String?,
            transcationID: String
        ) {
            try {
                val eventValue: MutableMap<String, Any> = HashMap()
                eventValue[AFInAppEventParameterName.QUANTITY] = 1
                if (product != null) {
                    // A product name containing "trial" forces price and revenue to 0.0 whatever
                    // price holds. Otherwise price is stored as a Float and revenue as the raw
                    // string, so "9.99" gives 9.99f and "9.99".
                    if (product.contains("trial")) {
                        eventValue[AFInAppEventParameterName.PRICE] = 0.0
                        eventValue[AFInAppEventParameterName.REVENUE] = 0.0
                    } else if (price != null) {
                        eventValue[AFInAppEventParameterName.PRICE] = java.lang.Float.parseFloat(
                            price
                        )
                        eventValue[AFInAppEventParameterName.REVENUE] = price
                    }
                }
                eventValue[AFInAppEventParameterName.CURRENCY] = "USD"
                eventValue[AFInAppEventParameterName.CONTENT_ID] = product!!
                eventValue[AFInAppEventParameterName.RECEIPT_ID] = transcationID
            } catch (ex: Exception) {
            }

        }

        @JvmStatic
        fun adjustSDKTrackEvent(event: String) {
            // Sends an event that carries only its token, with no parameters or revenue.
            Adjust.trackEvent(AdjustEvent(event))
        }

        fun adjustSDKEventWithCallBackParams(
            event: String,
            key: String,
            foo: String
        ) {
            val adjustEvent = AdjustEvent(event)
            // The parameter names are the literal strings "key" and "foo", and the arguments
            // become their values.
            adjustEvent.addCallbackParameter("key", key)
            adjustEvent.addCallbackParameter("foo", foo)
            Adjust.trackEvent(adjustEvent)
        }

        fun adjustSDKRevenueTrackingEvent(event: String, OrderId: String) {
            val adjustEvent = AdjustEvent(event)
            // No revenue amount is set; only the order ID is attached to the event.
            adjustEvent.setOrderId(OrderId)
            Adjust.trackEvent(adjustEvent)
        }

        /**
         * Only resume and pause are forwarded to Adjust; the other callbacks do nothing.
         */
        private class AdjustLifecycleCallbacks : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityDestroyed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {
                Adjust.onPause()
            }

            override fun onActivityResumed(activity: Activity) {
                Adjust.onResume()
            }

            override fun onActivityStarted(activity: Activity) {}
            override fun onActivitySaveInstanceState(
                activity: Activity,
                outState: Bundle
            ) {
            }

            override fun onActivityStopped(activity: Activity) {}

        }
    }
}
