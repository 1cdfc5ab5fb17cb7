// Stand-in for the rail map renderer's view state (com.sysazo.map), which no registry serves:
// the centre (map coordinates), the zoom (screen pixels per map pixel) and the conversions
// between map and screen points.
package com.sysazo.map;

import android.graphics.Point;

public class MapController {

    public static final float MIN_ZOOM = 0.25f;
    public static final float MAX_ZOOM = 4f;

    private int scrollMargin;
    private boolean scrollEnabled = true;
    private boolean zoomEnabled = true;
    private float centerX;
    private float centerY;
    private float zoom = 1f;
    private int mapWidth;
    private int mapHeight;
    private int screenWidth;
    private int screenHeight;
    private Point lastTouchPoint;

    public void setScrollMargin(int margin) {
        scrollMargin = margin;
    }

    public void setScrollEnabled(boolean enabled) {
        scrollEnabled = enabled;
    }

    public boolean isScrollEnabled() {
        return scrollEnabled;
    }

    public void setZoomEnabled(boolean enabled) {
        zoomEnabled = enabled;
    }

    public boolean isZoomEnabled() {
        return zoomEnabled;
    }

    /** A new map: its size, centred, zoom 1. */
    void setMap(int width, int height) {
        mapWidth = width;
        mapHeight = height;
        zoom = 1f;
        centerX = width / 2f;
        centerY = height / 2f;
    }

    void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    /** Width of the map on screen, in pixels. */
    public int getMapWidth() {
        return Math.round(mapWidth * zoom);
    }

    /** Height of the map on screen, in pixels. */
    public int getMapHeight() {
        return Math.round(mapHeight * zoom);
    }

    public Point getCenter() {
        return new Point(Math.round(centerX), Math.round(centerY));
    }

    /** Centres the view on a map point, kept within the map plus the scroll margin. */
    public void setCenter(float x, float y) {
        final float margin = scrollMargin / zoom;
        centerX = Math.max(-margin, Math.min(mapWidth + margin, x));
        centerY = Math.max(-margin, Math.min(mapHeight + margin, y));
    }

    /** Moves the view by a distance in screen pixels. */
    public void scrollBy(float dx, float dy) {
        if (scrollEnabled) {
            setCenter(centerX + dx / zoom, centerY + dy / zoom);
        }
    }

    public float getZoom() {
        return zoom;
    }

    public void setZoom(float newZoom) {
        if (zoomEnabled) {
            zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, newZoom));
        }
    }

    /** Screen x of the map point (0, 0). */
    public int getOriginX() {
        return Math.round(screenWidth / 2f - centerX * zoom);
    }

    /** Screen y of the map point (0, 0). */
    public int getOriginY() {
        return Math.round(screenHeight / 2f - centerY * zoom);
    }

    /** The screen point of a map point, given the screen point (originX, originY) of map (0, 0). */
    public Point toScreenPoint(int mapX, int mapY, int screenW, int screenH, int originX, int originY) {
        return new Point(Math.round(originX + mapX * zoom), Math.round(originY + mapY * zoom));
    }

    /** The screen point of a map point in the current view. */
    public Point toPixelPoint(int mapX, int mapY) {
        return toScreenPoint(mapX, mapY, screenWidth, screenHeight, getOriginX(), getOriginY());
    }

    /** The map point under a screen point in the current view. */
    public Point toMapPoint(int screenX, int screenY) {
        return new Point(Math.round((screenX - getOriginX()) / zoom), Math.round((screenY - getOriginY()) / zoom));
    }

    public Point getLastTouchPoint() {
        return lastTouchPoint;
    }

    void setLastTouchPoint(int x, int y) {
        lastTouchPoint = new Point(x, y);
    }
}
