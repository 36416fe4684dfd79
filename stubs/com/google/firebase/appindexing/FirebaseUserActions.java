// Stand-in for Firebase App Indexing, which no registry serves here: there is no Google index to
// report to, so the ended user actions are recorded in memory, where a test can read them.
package com.google.firebase.appindexing;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseUserActions {

    private static FirebaseUserActions instance;

    private final List<Action> ended = new ArrayList<>();

    private FirebaseUserActions() {
    }

    public static synchronized FirebaseUserActions getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseUserActions();
        }
        return instance;
    }

    public Task<Void> end(Action action) {
        synchronized (ended) {
            ended.add(action);
        }
        return Tasks.forResult(null);
    }

    /** Stand-in only: the actions ended so far, oldest first. */
    public static List<Action> endedActions() {
        FirebaseUserActions actions = instance;
        if (actions == null) {
            return new ArrayList<>();
        }
        synchronized (actions.ended) {
            return new ArrayList<>(actions.ended);
        }
    }
}
