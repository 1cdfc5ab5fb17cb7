// Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfig (firebase-config, which no
// registry reachable here serves), with the old API the app calls. No Firebase project is built
// into this app, so a fetch never succeeds and every value stays at the type's default ("",
// false), which is what the real class answers for a key with no value.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    private FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().build();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.configSettings = settings;
    }

    /**
     * This stand-in has no context to read the defaults resource with, so the defaults are the
     * type defaults.
     */
    public void setDefaults(int resourceId) {
    }

    public FirebaseRemoteConfigInfo getInfo() {
        return new FirebaseRemoteConfigInfo(configSettings);
    }

    /**
     * Always fails: there is no Remote Config server to fetch from.
     */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        return Tasks.forException(new Exception("Remote Config fetch is not available"));
    }

    /**
     * @return false: nothing was ever fetched
     */
    public boolean activateFetched() {
        return false;
    }

    public String getString(String key) {
        return "";
    }

    public boolean getBoolean(String key) {
        return false;
    }
}
