// Stands in for com.google.firebase.FirebaseApp (firebase-common, which no registry here serves).
// No Firebase configuration (google-services) is built into this app, so, as the real class does
// without one, getInstance() refuses with IllegalStateException.
package com.google.firebase;

public class FirebaseApp {

    private final FirebaseOptions options;

    private FirebaseApp(FirebaseOptions options) {
        this.options = options;
    }

    public static FirebaseApp getInstance() {
        throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
    }

    public FirebaseOptions getOptions() {
        return options;
    }
}
