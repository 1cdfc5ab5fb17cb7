package com.sysazo.area.property;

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
        NONE(""),
        ENABLE("http://127.0.0.1:8080");

        public final String url;

        CQEnableType(String url) {
            this.url = url;
        }
    }
}
