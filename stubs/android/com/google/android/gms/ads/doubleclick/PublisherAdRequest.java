// Stand-in for com.google.android.gms.ads.doubleclick.PublisherAdRequest of the Google Mobile Ads
// SDK (play-services-ads), which no registry reachable here serves. Holds the request's targeting.
package com.google.android.gms.ads.doubleclick;

import android.location.Location;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the custom targeting and location only while building; unlike the SDK's request, nothing
 * here sends them or reads them back.
 */
public final class PublisherAdRequest {

    private final Map<String, String> customTargeting;
    private final Location location;

    private PublisherAdRequest(Builder builder) {
        this.customTargeting = new LinkedHashMap<>(builder.customTargeting);
        this.location = builder.location;
    }

    public static final class Builder {
        private final Map<String, String> customTargeting = new LinkedHashMap<>();
        private Location location;

        public Builder addCustomTargeting(String key, String value) {
            customTargeting.put(key, value);
            return this;
        }

        public Builder setLocation(Location location) {
            this.location = location;
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(this);
        }
    }
}
