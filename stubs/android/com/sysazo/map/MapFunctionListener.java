// Stand-in for the rail map renderer's event listener (com.sysazo.map.MapFunctionListener),
// which no registry serves. Map points are in map coordinates (image pixels), screen points in
// view pixels.
package com.sysazo.map;

public interface MapFunctionListener {

    /** Any other event of the renderer (eventType, with its parameters). */
    void onMapEvent(MapFunction mapFunction, int eventType, int param1, MapFunction.MapFunctionEvent param2);

    /**
     * After a tap has settled the view: the map point (x, y) and the screen point (x, y) that
     * were touched.
     */
    void onMapViewUpdated(MapFunction mapFunction, int mapX, int mapY, int screenX, int screenY);

    /** A new map was set. */
    void onMapDrawInfoChanged(MapFunction mapFunction, MapDrawInfo mapDrawInfo);

    void onMapTap(MapFunction mapFunction, int x, int y);

    void onMapDoubleTap(MapFunction mapFunction, int x, int y);

    void onMapLongPress(MapFunction mapFunction, int x, int y);

    void onMapScrollStart(MapFunction mapFunction, int x, int y);

    void onMapScrollEnd(MapFunction mapFunction, int x, int y);

    void onMapZoomChanged(MapFunction mapFunction, int x, int y);
}
