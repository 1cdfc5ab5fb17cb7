// Stand-in for com.facebook.ads.AdChoicesView of the Facebook Audience Network SDK: the
// "AdChoices" mark of a native ad. Empty here, as no ad ever has content.
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

public class AdChoicesView extends LinearLayout {

    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
    }
}
