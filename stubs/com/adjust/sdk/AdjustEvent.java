// Part of the stand-in for the Adjust attribution SDK (see Adjust), which no registry serves
// here: an event to track, by its event token, with callback parameters and an order id.
package com.adjust.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public final class AdjustEvent {
    public final String eventToken;
    final Map<String, String> callbackParameters = new LinkedHashMap<>();
    String orderId;

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }

    public void addCallbackParameter(String key, String value) {
        callbackParameters.put(key, value);
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /** Stand-in only: the callback parameters added, in order. */
    public Map<String, String> getCallbackParameters() {
        return new LinkedHashMap<>(callbackParameters);
    }

    /** Stand-in only: the order id set, or null. */
    public String getOrderId() {
        return orderId;
    }
}
