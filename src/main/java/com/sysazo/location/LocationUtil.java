/*
 * Converts Location degrees to integer milliseconds of arc and micro degrees, to Web Mercator tile
 * numbers at zoom 14, and measures metres between two points given in milliseconds.
 */
package com.sysazo.location;

import android.location.Location;

/**
 * 位置情報の単位変換.<br>
 * ミリ秒(緯度経度×3,600,000)、マイクロ度(E6)、地図タイル番号(Web Mercator, ズーム{@link #TILE_ZOOM}).
 */
public final class LocationUtil {

    /** タイル番号のズームレベル. */
    public static final int TILE_ZOOM = 14;

    private LocationUtil() {
    }

    public static int getLatitudeMillisec(Location location) {
        return toMillisec(location.getLatitude());
    }

    public static int getLongitudeMillisec(Location location) {
        return toMillisec(location.getLongitude());
    }

    public static int toMillisec(double degrees) {
        // Example: 35.0° gives 126,000,000; even 180° gives 648,000,000, which fits in an int.
        return (int) Math.round(degrees * 3600000.0);
    }

    public static int getLatitudeE6(Location location) {
        return (int) Math.round(location.getLatitude() * 1e6);
    }

    public static int getLongitudeE6(Location location) {
        return (int) Math.round(location.getLongitude() * 1e6);
    }

    /**
     * @return 経度のタイルX番号
     */
    public static int getTileX(Location location) {
        final double n = 1 << TILE_ZOOM;
        // n is 16384 tiles, so longitude 0 gives 180/360 × 16384 = 8192.
        return (int) Math.floor((location.getLongitude() + 180.0) / 360.0 * n);
    }

    /**
     * @return 緯度のタイルY番号
     */
    public static int getTileY(Location location) {
        final double n = 1 << TILE_ZOOM;
        final double lat = Math.toRadians(location.getLatitude());
        // Latitude 0 gives log(0 + 1) = 0 and so y = 8192; points further north give smaller y.
        return (int) Math.floor((1.0 - Math.log(Math.tan(lat) + 1.0 / Math.cos(lat)) / Math.PI) / 2.0 * n);
    }

    /**
     * 2点間の距離(m). 座標はミリ秒.
     */
    public static int distance(int latMs1, int lonMs1, int latMs2, int lonMs2) {
        final float[] result = new float[1];
        // Each value is divided back to degrees; the float result is rounded to whole metres.
        Location.distanceBetween(latMs1 / 3600000.0, lonMs1 / 3600000.0, latMs2 / 3600000.0, lonMs2 / 3600000.0, result);
        return Math.round(result[0]);
    }
}
