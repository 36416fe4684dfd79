// Part of the stand-in for Firebase Authentication (see FirebaseAuth), which no registry serves
// here: the stand-in's SMS side. It keeps the codes PhoneAuthProvider "sends"; a test reads the
// code sent to a number with lastCodeSentTo, as a user would read the SMS.
package com.google.firebase.auth;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class PhoneAuthStandIn {

    private static final SecureRandom random = new SecureRandom();
    // verification id -> {phone number, code}
    private static final Map<String, String[]> pending = new HashMap<>();
    private static final Map<String, String> lastCodeByNumber = new HashMap<>();

    private PhoneAuthStandIn() {
    }

    /** The code last sent to this number (as verifyPhoneNumber was given it), or null. */
    public static synchronized String lastCodeSentTo(String phoneNumber) {
        String number = phoneNumber == null ? "" : phoneNumber.replaceAll("[\\s()\\-.]", "");
        return lastCodeByNumber.get(number);
    }

    /** Forgets every code sent. */
    public static synchronized void reset() {
        pending.clear();
        lastCodeByNumber.clear();
    }

    static synchronized String sendCode(String phoneNumber) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        String verificationId = UUID.randomUUID().toString();
        pending.put(verificationId, new String[] {phoneNumber, code});
        lastCodeByNumber.put(phoneNumber, code);
        return verificationId;
    }

    /** The verified phone number when the code matches (the code is then used up), else null. */
    static synchronized String redeem(String verificationId, String code) {
        String[] sent = pending.get(verificationId);
        if (sent == null || !sent[1].equals(code)) {
            return null;
        }
        pending.remove(verificationId);
        return sent[0];
    }
}
