package com.sysazo.area.provider;

import android.net.Uri;

/**
 * Uris of CQNTProvider, whose authority is the package name plus ".CQNTProvider".
 */
public class CQNTContract {

    public static final String AUTHORITY = "com.sysazo.local.nttransfer.CQNTProvider";

    private CQNTContract() {
    }

    public static class Cqnts {

        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/cqnts");

        private Cqnts() {
        }

        /** The row id of content://.../cqnts/ID. */
        public static String getItemId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        public static Uri buildItemUri(String itemId) {
            return CONTENT_URI.buildUpon().appendPath(itemId).build();
        }
    }
}
