// Stands in for com.google.firebase.FirebaseApp (firebase-common, which no registry here serves).
// The real default app is set up from the google-services configuration built into the app; this
// stand-in has one default app whose options carry a fixed sender id, the one the stand-in token
// providers (com.google.android.gms.iid.InstanceID, FirebaseInstanceId) issue tokens for.
package com.google.firebase;

public class FirebaseApp {

    /** The sender id of the stand-in's default app. */
    static final String SENDER_ID = "000000000000";

    private static final FirebaseApp DEFAULT_APP = new FirebaseApp(new FirebaseOptions(SENDER_ID));

    private final FirebaseOptions options;

    private FirebaseApp(FirebaseOptions options) {
        this.options = options;
    }

    public static FirebaseApp getInstance() {
        return DEFAULT_APP;
    }

    public FirebaseOptions getOptions() {
        return options;
    }
}
