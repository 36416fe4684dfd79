// Part of the stand-in for Firebase Authentication (see FirebaseAuth), which no registry serves
// here: the outcome of a successful sign-in.
package com.google.firebase.auth;

public final class AuthResult {
    private final FirebaseUser user;

    AuthResult(FirebaseUser user) {
        this.user = user;
    }

    public FirebaseUser getUser() {
        return user;
    }
}
