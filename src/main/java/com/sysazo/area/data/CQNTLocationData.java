/*
 * Copies a platform Location and adds the time the copy was made and a provider category. The
 * category is read from the provider name and the location extras, and the location manager uses
 * it and the creation time to pick a fix.
 */
package com.sysazo.area.data;

import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;

import android.support.annotation.Keep;

@Keep
public class CQNTLocationData extends Location {

    /**
     * This is when the wrapper was built, not the fix time, and freshness checks rely on it.
     */
    private final long mCreateTime = System.currentTimeMillis();
    private ProviderType mProviderType = ProviderType.CELL;

    public enum ProviderType {
        UNKNOWN(""),
        GPS("gps"),
        WiFi("wifi"),
        CELL("cell");

        public String typeName;

        ProviderType(String typeName) {
            this.typeName = typeName;
        }
    }

    public CQNTLocationData(Location location) {
        super(location);
        // The gps provider wins first. Otherwise the type becomes WiFi only when the extras say
        // so, and stays CELL in every other case, including missing extras.
        if (ProviderType.GPS.typeName.equals(location.getProvider())) {
            this.mProviderType = ProviderType.GPS;
            return;
        }
        Bundle extras = location.getExtras();
        if (extras != null && TextUtils.equals(extras.getString("networkLocationType"), ProviderType.WiFi.typeName)) {
            this.mProviderType = ProviderType.WiFi;
        }
    }

    public long getCreateTime() {
        return this.mCreateTime;
    }

    public ProviderType getProviderType() {
        return this.mProviderType;
    }
}
