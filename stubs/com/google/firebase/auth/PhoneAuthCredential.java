// Part of the stand-in for Firebase Authentication (see FirebaseAuth), which no registry serves
// here: a verification id with the SMS code the user typed. It signs in when the code is the one
// the stand-in sent for that verification; each code works once.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public final class PhoneAuthCredential extends AuthCredential {
    private final String verificationId;
    private final String smsCode;

    PhoneAuthCredential(String verificationId, String smsCode) {
        this.verificationId = verificationId;
        this.smsCode = smsCode;
    }

    @Override
    FirebaseUser signIn() throws FirebaseException {
        if (PhoneAuthStandIn.redeem(verificationId, smsCode) == null) {
            // A plain FirebaseException here; the real service fails with
            // FirebaseAuthInvalidCredentialsException.
            throw new FirebaseException(
                    "The sms verification code used to create the phone auth credential is invalid.");
        }
        return new FirebaseUser(null, null);
    }

    @Override
    public String toString() {
        return "PhoneAuthCredential{" + verificationId + "}";
    }
}
