// Part of the stand-in for the Adjust attribution SDK (see Adjust), which no registry serves
// here: whether data may be shared with third parties, with per-partner settings.
package com.adjust.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public final class AdjustThirdPartySharing {
    final Boolean isEnabled;
    // partner name -> (setting -> value)
    final Map<String, Map<String, Boolean>> partnerSharingSettings = new LinkedHashMap<>();

    public AdjustThirdPartySharing(Boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    public void addPartnerSharingSetting(String partnerName, String key, boolean value) {
        Map<String, Boolean> settings = partnerSharingSettings.get(partnerName);
        if (settings == null) {
            settings = new LinkedHashMap<>();
            partnerSharingSettings.put(partnerName, settings);
        }
        settings.put(key, value);
    }
}
