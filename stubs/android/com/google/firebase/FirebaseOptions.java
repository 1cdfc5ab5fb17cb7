// Stands in for com.google.firebase.FirebaseOptions (firebase-common, which no registry here
// serves): the settings of a FirebaseApp.
package com.google.firebase;

public final class FirebaseOptions {

    private final String gcmSenderId;

    public FirebaseOptions(String gcmSenderId) {
        this.gcmSenderId = gcmSenderId;
    }

    public String getGcmSenderId() {
        return gcmSenderId;
    }
}
