// Stand-in for the Firebase Analytics SDK, which no registry serves here: it sends nothing and
// records the logged events and user properties in memory, where a test can read them.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseAnalytics {

    /** Names of the standard event parameters the app uses. */
    public static final class Param {
        public static final String CURRENCY = "currency";
        public static final String VALUE = "value";
        public static final String COUPON = "coupon";
        public static final String ORIGIN = "origin";

        private Param() {
        }
    }

    /** Names of the standard events the app uses. */
    public static final class Event {
        public static final String PURCHASE = "purchase";

        private Event() {
        }
    }

    /** One logged event: its name and a copy of its parameters. */
    public static final class LoggedEvent {
        public final String name;
        public final Bundle params;

        LoggedEvent(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }

    private static FirebaseAnalytics instance;

    private final List<LoggedEvent> events = new ArrayList<>();
    private final Map<String, String> userProperties = new LinkedHashMap<>();

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        synchronized (events) {
            // Any event name is recorded; the real SDK drops events with invalid or reserved names
            // instead of sending them.
            events.add(new LoggedEvent(name, params == null ? null : new Bundle(params)));
        }
    }

    public void setUserProperty(String name, String value) {
        synchronized (userProperties) {
            if (value == null) {
                userProperties.remove(name);
            } else {
                userProperties.put(name, value);
            }
        }
    }

    /** Stand-in only: the events logged so far, oldest first. */
    public static List<LoggedEvent> loggedEvents() {
        FirebaseAnalytics analytics = instance;
        if (analytics == null) {
            return Collections.emptyList();
        }
        synchronized (analytics.events) {
            return new ArrayList<>(analytics.events);
        }
    }

    /** Stand-in only: the user properties set so far. */
    public static Map<String, String> userProperties() {
        FirebaseAnalytics analytics = instance;
        if (analytics == null) {
            return Collections.emptyMap();
        }
        synchronized (analytics.userProperties) {
            return new LinkedHashMap<>(analytics.userProperties);
        }
    }
}
