package com.sysazo.net.update;

/**
 * Told when the server requires a newer app version.
 */
public interface NetworkUpdateListener {

    void onForceUpdateRequired();
}
