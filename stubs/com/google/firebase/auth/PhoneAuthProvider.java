// Part of the stand-in for Firebase Authentication (see FirebaseAuth), which no registry serves
// here: phone number verification. verifyPhoneNumber "sends" a fresh six-digit code, which the
// stand-in keeps (a test reads it from PhoneAuthStandIn), and reports onCodeSent on the main
// thread; a number not in international form (+ and 8 to 15 digits) gets onVerificationFailed.
// A credential from getCredential(verificationId, code) signs in only when the code matches.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseException;

import java.util.concurrent.TimeUnit;

public final class PhoneAuthProvider {

    /** How a verification goes: code sent, verified without typing it, or failed. */
    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }

    /** Handed out with a sent code; passing it back asks for the code to be sent again. */
    public static final class ForceResendingToken {
        final String phoneNumber;

        ForceResendingToken(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }
    }

    private static PhoneAuthProvider instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private PhoneAuthProvider() {
    }

    public static synchronized PhoneAuthProvider getInstance() {
        if (instance == null) {
            instance = new PhoneAuthProvider();
        }
        return instance;
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks) {
        verifyPhoneNumber(phoneNumber, timeout, unit, activity, callbacks, null);
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks,
                                  ForceResendingToken forceResendingToken) {
        // timeout, unit, activity and the resend token are ignored, so no timeout or instant
        // verification is ever reported, unlike the real provider.
        String number = phoneNumber == null ? "" : phoneNumber.replaceAll("[\\s()\\-.]", "");
        if (!number.matches("\\+[0-9]{8,15}")) {
            // The real provider fails here with FirebaseAuthInvalidCredentialsException.
            mainHandler.post(() -> callbacks.onVerificationFailed(
                    new FirebaseException("The format of the phone number provided is incorrect.")));
            return;
        }
        String verificationId = PhoneAuthStandIn.sendCode(number);
        ForceResendingToken token = new ForceResendingToken(number);
        mainHandler.post(() -> callbacks.onCodeSent(verificationId, token));
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }
}
