// Stand-in for the Adjust attribution SDK, which no registry serves here: it sends nothing. Once
// started with onCreate it records the tracked events and third-party sharing settings in memory
// (where a test can read them), skips an event whose order id was already tracked, and logs what
// it does at the configured log level.
package com.adjust.sdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class Adjust {
    private static final String TAG = "Adjust";

    private static AdjustConfig config;
    private static boolean resumed;
    private static final List<AdjustEvent> events = new ArrayList<>();
    private static final Set<String> orderIds = new HashSet<>();
    private static final List<AdjustThirdPartySharing> sharing = new ArrayList<>();

    private Adjust() {
    }

    public static synchronized void onCreate(AdjustConfig adjustConfig) {
        if (config != null) {
            log(LogLevel.WARN, "Adjust already initialized");
            return;
        }
        config = adjustConfig;
        log(LogLevel.INFO, "Started in " + adjustConfig.environment + " with app token " + adjustConfig.appToken);
    }

    public static synchronized void trackEvent(AdjustEvent event) {
        if (!started("track event")) {
            return;
        }
        if (event.orderId != null && !orderIds.add(event.orderId)) {
            log(LogLevel.INFO, "Skipping duplicated order ID '" + event.orderId + "'");
            return;
        }
        events.add(event);
        log(LogLevel.DEBUG, "Event tracked: " + event.eventToken + " " + event.callbackParameters);
    }

    public static synchronized void trackThirdPartySharing(AdjustThirdPartySharing thirdPartySharing) {
        if (!started("track third party sharing")) {
            return;
        }
        sharing.add(thirdPartySharing);
        log(LogLevel.DEBUG, "Third party sharing: " + thirdPartySharing.isEnabled + " " + thirdPartySharing.partnerSharingSettings);
    }

    public static synchronized void onResume() {
        if (started("resume")) {
            resumed = true;
            log(LogLevel.VERBOSE, "Subsession start");
        }
    }

    public static synchronized void onPause() {
        if (started("pause")) {
            resumed = false;
            log(LogLevel.VERBOSE, "Subsession end");
        }
    }

    /** Stand-in only: the events tracked so far, oldest first. */
    public static synchronized List<AdjustEvent> trackedEvents() {
        return new ArrayList<>(events);
    }

    /** Stand-in only: the third-party sharing settings tracked so far, oldest first. */
    public static synchronized List<AdjustThirdPartySharing> trackedThirdPartySharing() {
        return new ArrayList<>(sharing);
    }

    /** Stand-in only: whether an activity is in the foreground (last onResume not yet paused). */
    public static synchronized boolean isResumed() {
        return resumed;
    }

    private static boolean started(String what) {
        if (config == null) {
            Log.e(TAG, "Adjust not initialized, can't " + what);
            return false;
        }
        return true;
    }

    private static void log(LogLevel level, String message) {
        LogLevel threshold = config == null || config.logLevel == null ? LogLevel.INFO : config.logLevel;
        if (level.ordinal() >= threshold.ordinal()) {
            Log.println(level.priority, TAG, message);
        }
    }
}
