// Stands in for com.google.firebase.iid.FirebaseInstanceId (firebase-iid, which no registry here
// serves). There is no Firebase connection here, so no token is ever issued: getToken() answers
// null, as the real one does before a token is available.
package com.google.firebase.iid;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return null;
    }
}
