// Part of the stand-in for Firebase App Indexing (see FirebaseUserActions), which no registry
// serves here: builds the standard actions.
package com.google.firebase.appindexing.builders;

import com.google.firebase.appindexing.Action;

public final class Actions {

    private Actions() {
    }

    /** The user viewing the content with this name at this URL. */
    public static Action newView(String name, String url) {
        return new Action("ViewAction", name, url);
    }
}
