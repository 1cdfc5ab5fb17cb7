package com.sysazo.area.property;

import com.sysazo.net.UrlBuilder;

/**
 * Settings of the area quality (CQ) sampling.
 */
public class CQNTConfig {

    /** Turns on the DebugLogger output. */
    public static boolean isDebug = false;

    private CQNTConfig() {
    }

    /**
     * The product sent in the x-up-devcap-product header of each upload.
     */
    public enum ProductType {
        NTTRANSFER("nttransfer");

        public final String product;

        ProductType(String product) {
            this.product = product;
        }
    }

    /**
     * Whether sampling runs, and the base URL of the receiving server when it does.
     */
    public enum CQEnableType {
        NONE,
        ENABLE;

        /**
         * @return the receiving server: the app's own server (UrlBuilder's base URL) when
         *         enabled, "" for NONE
         */
        public String getUrl() {
            return this == NONE ? "" : UrlBuilder.getBaseUrl();
        }
    }
}
