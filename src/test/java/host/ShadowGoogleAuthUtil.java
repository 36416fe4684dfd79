package host;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import backend.BackendServer;

/**
 * Stands in for Google Play services' token service (GoogleAuthUtil.getToken, through which the Drive client's
 * GoogleAccountCredential signs its requests), which this host lacks: an account that the device's AccountManager
 * holds (type com.google) gets an OAuth token from the backend stand-in, which its Google Drive stand-in takes; any
 * other account fails with GoogleAuthException("BadUsername"), as Play services does.
 */
@Implements(GoogleAuthUtil.class)
public class ShadowGoogleAuthUtil {
    @Implementation
    protected static String getToken(Context context, String accountName, String scope) throws GoogleAuthException {
        // Only an account of type com.google held by the device's AccountManager, matched by exact
        // name, gets a token. The scope is not checked.
        for (Account a : AccountManager.get(context).getAccountsByType("com.google")) {
            if (a.name.equals(accountName)) return BackendServer.googleToken(accountName);
        }
        throw new GoogleAuthException("BadUsername");
    }
}
