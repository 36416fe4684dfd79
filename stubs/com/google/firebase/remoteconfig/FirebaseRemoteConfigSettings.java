// Part of the stand-in for Firebase Remote Config (see FirebaseRemoteConfig), which no registry
// serves here: the client settings, of which the app sets none.
package com.google.firebase.remoteconfig;

public final class FirebaseRemoteConfigSettings {

    private FirebaseRemoteConfigSettings() {
    }

    public static final class Builder {
        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
