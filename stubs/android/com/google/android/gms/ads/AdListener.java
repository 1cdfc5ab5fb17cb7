// Stand-in for com.google.android.gms.ads.AdListener of the Google Mobile Ads SDK
// (play-services-ads), which no registry reachable here serves. Callbacks of an ad view.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
