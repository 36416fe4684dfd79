// Part of the stand-in for Firebase Authentication (see FirebaseAuth), which no registry serves
// here: turns a Google sign-in ID token into a credential. Signing in with it accepts any token
// and takes the user's e-mail and picture from the token's claims where it is a readable JWT.
package com.google.firebase.auth;

import android.net.Uri;
import android.util.Base64;

import com.google.firebase.FirebaseException;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public final class GoogleAuthProvider {

    private GoogleAuthProvider() {
    }

    public static AuthCredential getCredential(String idToken, String accessToken) {
        if (isEmpty(idToken) && isEmpty(accessToken)) {
            throw new IllegalArgumentException("Must specify an idToken or an accessToken.");
        }
        return new AuthCredential() {
            @Override
            FirebaseUser signIn() throws FirebaseException {
                JSONObject claims = claimsOf(idToken);
                // A token without readable claims still signs in, with no e-mail or photo; the
                // real service rejects such a token.
                String email = claims.optString("email", null);
                String picture = claims.optString("picture", null);
                return new FirebaseUser(email, picture == null ? null : Uri.parse(picture));
            }
        };
    }

    // The payload (second part) of a JWT; an empty object when the token is not one.
    private static JSONObject claimsOf(String idToken) {
        if (idToken != null) {
            String[] parts = idToken.split("\\.");
            if (parts.length >= 2) {
                try {
                    byte[] json = Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
                    return new JSONObject(new String(json, StandardCharsets.UTF_8));
                } catch (IllegalArgumentException | JSONException notAJwt) {
                    // fall through
                }
            }
        }
        return new JSONObject();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
