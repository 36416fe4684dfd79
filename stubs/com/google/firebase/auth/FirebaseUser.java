// Part of the stand-in for Firebase Authentication (see FirebaseAuth), which no registry serves
// here: the signed-in user.
package com.google.firebase.auth;

import android.net.Uri;

public final class FirebaseUser {
    private final String email;
    private final Uri photoUrl;

    FirebaseUser(String email, Uri photoUrl) {
        this.email = email;
        this.photoUrl = photoUrl;
    }

    public String getEmail() {
        return email;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }
}
