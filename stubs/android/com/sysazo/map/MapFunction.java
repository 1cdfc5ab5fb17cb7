// Stand-in for the rail map renderer's control interface (com.sysazo.map.MapFunction), which no
// registry serves: the current map, the view position and the listeners of one NavMapView.
package com.sysazo.map;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

public class MapFunction {

    /** An event passed to MapFunctionListener.onMapEvent. */
    public static class MapFunctionEvent {
        private final int type;

        public MapFunctionEvent(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    private final NavMapView navMapView;
    private final List<MapFunctionListener> listeners = new ArrayList<MapFunctionListener>();
    private MapDrawInfo mapDrawInfo;
    private boolean railInfoVisible = false;

    MapFunction(NavMapView navMapView) {
        this.navMapView = navMapView;
    }

    /**
     * @return the view drawing the map, or null before a map is set (the callers wait for it)
     */
    public NavMapView getNavMapView() {
        return mapDrawInfo == null ? null : navMapView;
    }

    /**
     * @return the map shown, or null before a map is set
     */
    public MapDrawInfo getMapDrawInfo() {
        return mapDrawInfo;
    }

    /**
     * @return the state of the map shown (its id), or null before a map is set
     */
    public MapDrawInfo getMapState() {
        return mapDrawInfo;
    }

    void setMapDrawInfo(MapDrawInfo info) {
        mapDrawInfo = info;
        if (info != null) {
            for (MapFunctionListener listener : getListeners()) {
                listener.onMapDrawInfoChanged(this, info);
            }
        }
    }

    public void addListener(MapFunctionListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(MapFunctionListener listener) {
        listeners.remove(listener);
    }

    List<MapFunctionListener> getListeners() {
        return new ArrayList<MapFunctionListener>(listeners);
    }

    /** The map point at the centre of the view. */
    public Point getCenter() {
        return navMapView.getController().getCenter();
    }

    /** The stand-in draws north up: always 0. */
    public double getRotation() {
        return 0;
    }

    public double getZoom() {
        return navMapView.getController().getZoom();
    }

    /**
     * Centres the view on a map point at once.
     *
     * @param onMoved run after the move, may be null
     */
    public void setCenter(Point point, Runnable onMoved) {
        navMapView.getController().setCenter(point.x, point.y);
        navMapView.requestRedraw();
        if (onMoved != null) {
            onMoved.run();
        }
    }

    /**
     * Moves the view to a map point (the stand-in does not animate).
     *
     * @param onMoved run after the move, may be null
     */
    public void moveTo(Point point, Runnable onMoved) {
        setCenter(point, onMoved);
    }

    /** Drops a route drawn over the map; the stand-in draws none, so it only redraws. */
    public void resetRoute() {
        navMapView.requestRedraw();
    }

    /**
     * Shows or hides the information layer over the map (rail info). Markers drawn in
     * NavMapView.onDrawOverlay are not affected.
     */
    public void setLayerVisible(boolean visible) {
        railInfoVisible = visible;
    }

    /** Shows or hides the rail info layer. */
    public void setRailInfoVisible(boolean visible) {
        railInfoVisible = visible;
    }

    public boolean isRailInfoVisible() {
        return railInfoVisible;
    }
}
