// Part of the stand-in for Firebase App Indexing (see FirebaseUserActions), which no registry
// serves here: a user action on a piece of the app's content.
package com.google.firebase.appindexing;

public final class Action {
    final String type;
    final String name;
    final String url;

    public Action(String type, String name, String url) {
        this.type = type;
        this.name = name;
        this.url = url;
    }

    @Override
    public String toString() {
        return type + " " + name + " " + url;
    }
}
