// Part of the stand-in for Firebase Authentication (see FirebaseAuth), which no registry serves
// here: proof of identity handed to FirebaseAuth.signInWithCredential.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public abstract class AuthCredential {

    AuthCredential() {
    }

    /** Checks the credential and returns the user it signs in, or throws why it can't. */
    abstract FirebaseUser signIn() throws FirebaseException;
}
