// Stands in for com.google.android.gms.iid.InstanceID (play-services-iid, which no registry here
// serves): a token provider for this device. getToken hands out a token per sender and scope,
// the same one until deleteToken drops it; the next getToken then issues a new one.
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class InstanceID {

    private static InstanceID instance;

    private final Map<String, String> tokens = new HashMap<String, String>();

    private InstanceID() {
    }

    public static synchronized InstanceID getInstance(Context context) {
        if (instance == null) {
            instance = new InstanceID();
        }
        return instance;
    }

    public synchronized String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        String key = authorizedEntity + "/" + scope;
        if (!tokens.containsKey(key)) {
            tokens.put(key, authorizedEntity + ":" + UUID.randomUUID().toString().replace("-", ""));
        }
        return tokens.get(key);
    }

    public synchronized void deleteToken(String authorizedEntity, String scope) throws IOException {
        tokens.remove(authorizedEntity + "/" + scope);
    }
}
