// Stands in for com.google.android.gms.iid.InstanceID (play-services-iid, which no registry here
// serves). There is no registration service here: getToken fails with SERVICE_NOT_AVAILABLE, as
// the real one does without Google Play services; deleteToken has no token to delete.
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

public class InstanceID {

    private static InstanceID instance;

    private InstanceID() {
    }

    public static synchronized InstanceID getInstance(Context context) {
        if (instance == null) {
            instance = new InstanceID();
        }
        return instance;
    }

    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        throw new IOException("SERVICE_NOT_AVAILABLE");
    }

    public void deleteToken(String authorizedEntity, String scope) throws IOException {
    }
}
