// Stand-in for com.facebook.ads.Ad of the Facebook Audience Network SDK, whose ad server this
// build never reaches. An ad that can be loaded.
package com.facebook.ads;

public interface Ad {

    void loadAd();
}
