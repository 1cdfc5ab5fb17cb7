package com.sysazo.local.nttransfer;

/**
 * Styleable arrays read by custom views, taken from the aapt-made R.
 */
public final class StyleResources {

    private StyleResources() {
    }

    public static final class Styleable {

        /** CrowdedGraph: index 0 is the number of scale segments. */
        public static final int[] CrowdedGraph = R.styleable.CrowdedGraph;

        private Styleable() {
        }
    }
}
