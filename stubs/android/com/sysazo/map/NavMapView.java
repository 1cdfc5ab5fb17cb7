// Stand-in for the rail map renderer's view (com.sysazo.map.NavMapView), which no registry
// serves. It draws the map image of a MapDrawInfo, pans with a drag, zooms with a pinch or a
// double tap, reports taps to the MapFunctionListeners and lets subclasses draw over the map in
// onDrawOverlay.
package com.sysazo.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public class NavMapView extends View {

    /** The view state; subclasses convert points with it. */
    protected final MapController mapController = new MapController();

    private final MapFunction mapFunction;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private Bitmap mapBitmap;
    private boolean zooming;
    private boolean scrolling;

    public NavMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mapFunction = new MapFunction(this);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                mapController.setLastTouchPoint((int) e.getX(), (int) e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (!scrolling) {
                    scrolling = true;
                    Point map = mapController.toMapPoint((int) e2.getX(), (int) e2.getY());
                    for (MapFunctionListener listener : mapFunction.getListeners()) {
                        listener.onMapScrollStart(mapFunction, map.x, map.y);
                    }
                }
                mapController.scrollBy(distanceX, distanceY);
                invalidate();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                final int x = (int) e.getX();
                final int y = (int) e.getY();
                mapController.setLastTouchPoint(x, y);
                Point map = mapController.toMapPoint(x, y);
                for (MapFunctionListener listener : mapFunction.getListeners()) {
                    listener.onMapTap(mapFunction, map.x, map.y);
                    listener.onMapViewUpdated(mapFunction, map.x, map.y, x, y);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                Point map = mapController.toMapPoint((int) e.getX(), (int) e.getY());
                mapController.setZoom(mapController.getZoom() * 2f);
                mapController.setCenter(map.x, map.y);
                invalidate();
                for (MapFunctionListener listener : mapFunction.getListeners()) {
                    listener.onMapDoubleTap(mapFunction, map.x, map.y);
                    listener.onMapZoomChanged(mapFunction, map.x, map.y);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                Point map = mapController.toMapPoint((int) e.getX(), (int) e.getY());
                for (MapFunctionListener listener : mapFunction.getListeners()) {
                    listener.onMapLongPress(mapFunction, map.x, map.y);
                }
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                zooming = true;
                return mapController.isZoomEnabled();
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                mapController.setZoom(mapController.getZoom() * detector.getScaleFactor());
                invalidate();
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                zooming = false;
                Point center = mapController.getCenter();
                for (MapFunctionListener listener : mapFunction.getListeners()) {
                    listener.onMapZoomChanged(mapFunction, center.x, center.y);
                }
                invalidate();
            }
        });
    }

    MapController getController() {
        return mapController;
    }

    public MapFunction getMapFunction() {
        return mapFunction;
    }

    /**
     * @return the id of the map shown, -1 when none
     */
    public int getMapId() {
        MapDrawInfo info = mapFunction.getMapDrawInfo();
        return info == null ? -1 : info.getMapId();
    }

    /**
     * Shows a map: reads its image and centres it at zoom 1.
     */
    public void setParameter(MapDrawInfo info) {
        releaseBitmap();
        if (info != null && info.getImageFile() != null && info.getImageFile().isFile()) {
            mapBitmap = BitmapFactory.decodeFile(info.getImageFile().getPath());
        }
        if (info != null) {
            mapController.setMap(info.getWidth(), info.getHeight());
        }
        mapFunction.setMapDrawInfo(info);
        invalidate();
    }

    /** Redraws from any thread. */
    public void requestRedraw() {
        postInvalidate();
    }

    public void redraw() {
        postInvalidate();
    }

    public void refresh() {
        postInvalidate();
    }

    /** Drops the map shown and its image. */
    public void destroy() {
        releaseBitmap();
        mapFunction.setMapDrawInfo(null);
        postInvalidate();
    }

    private void releaseBitmap() {
        if (mapBitmap != null) {
            mapBitmap.recycle();
            mapBitmap = null;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mapController.setScreenSize(w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mapFunction.getMapDrawInfo() == null) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        final int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scrolling) {
            scrolling = false;
            Point map = mapController.toMapPoint((int) event.getX(), (int) event.getY());
            for (MapFunctionListener listener : mapFunction.getListeners()) {
                listener.onMapScrollEnd(mapFunction, map.x, map.y);
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final MapDrawInfo info = mapFunction.getMapDrawInfo();
        if (info == null) {
            return;
        }
        final int screenW = getWidth();
        final int screenH = getHeight();
        mapController.setScreenSize(screenW, screenH);
        final int originX = mapController.getOriginX();
        final int originY = mapController.getOriginY();
        if (mapBitmap != null) {
            canvas.drawBitmap(mapBitmap, null, new Rect(originX, originY,
                    originX + mapController.getMapWidth(), originY + mapController.getMapHeight()), null);
        }
        onDrawOverlay(canvas, zooming, info, originX, originY, screenW, screenH, 0, screenW / 2, screenH / 2, screenH / 2);
    }

    /**
     * Draws over the map. (originX, originY) is the screen point of the map point (0, 0);
     * orientation is the rotation (always 0 here); (focusX, focusY) the screen centre.
     */
    public void onDrawOverlay(Canvas canvas, boolean zooming, MapDrawInfo info, int originX, int originY, int screenW,
                              int screenH, int orientation, int focusX, int focusY, int screenCenterY) {
    }
}
