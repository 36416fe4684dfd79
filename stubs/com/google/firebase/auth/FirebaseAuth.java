// Stand-in for Firebase Authentication, which no registry serves here: a sign-in service kept in
// memory. A Google credential signs in when it carries an ID token; a phone credential signs in
// when its SMS code is the one the stand-in "sent" (see PhoneAuthProvider and PhoneAuthStandIn).
// Listeners hear of the signed-in user on the main thread, as with the real service.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FirebaseAuth {

    /** Told of the current user when it is registered and whenever a user signs in or out. */
    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private static FirebaseAuth instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<AuthStateListener> listeners = new CopyOnWriteArrayList<>();
    private volatile FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        tell(listener);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        FirebaseUser user;
        try {
            // Signs in at once and returns an already completed task; the real call checks with
            // the server and completes later.
            user = credential.signIn();
        } catch (FirebaseException e) {
            return Tasks.forException(e);
        }
        currentUser = user;
        tellAll();
        return Tasks.forResult(new AuthResult(user));
    }

    public void signOut() {
        if (currentUser != null) {
            currentUser = null;
            tellAll();
        }
    }

    private void tellAll() {
        for (AuthStateListener listener : listeners) {
            tell(listener);
        }
    }

    // A listener removed before the message arrives is not told.
    private void tell(AuthStateListener listener) {
        mainHandler.post(() -> {
            if (listeners.contains(listener)) {
                listener.onAuthStateChanged(this);
            }
        });
    }
}
