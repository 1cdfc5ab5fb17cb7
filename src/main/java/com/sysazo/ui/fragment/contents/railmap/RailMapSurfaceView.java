/*
 * A map view that draws rail-map overlays on top of NavMapView: a parsed SVG picture, rail-info
 * icon marks, and circle markers for the start, goal, three via stations and one selected station.
 * Each frame, onDrawOverlay converts map coordinates to screen points through mapController and
 * draws these layers in stacking order. setRailInfoMark rebuilds the mark list under mLock, and
 * drawing works on a copy taken under the same lock. Tapping a mark sets focusRailInfoId, which
 * highlights every mark carrying that id. Selecting a station creates a popup; a choice in the
 * popup clears the selection and passes the station's node id to the SelectListener.
 */
package com.sysazo.ui.fragment.contents.railmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.sysazo.map.MapDrawInfo;
import com.sysazo.map.NavMapView;
import com.sysazo.local.nttransfer.R;
import com.sysazo.svg.parser.SvgParser;
import com.sysazo.ui.base.page.BasePageFragment;
import com.sysazo.ui.fragment.contents.railmap.RailMapPopup.PopupType;
import com.sysazo.ui.fragment.contents.railmap.railinfo.RailInfoItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 路線図専用の地図ビュー。
 */
public class RailMapSurfaceView extends NavMapView {

    /** 駅マーカー種別 */
    public enum MarkerType {
        /** 選択地 */
        SELECT(R.color.rm_selectst_no_color),
        /** 出発地 */
        START(R.color.rm_selectst_from_color),
        /** 目的地 */
        GOAL(R.color.rm_selectst_to_color),
        /** 経由地1 */
        VIA1(R.color.rm_selectst_via_color),
        /** 経由地2 */
        VIA2(R.color.rm_selectst_via_color),
        /** 経由地3 */
        VIA3(R.color.rm_selectst_via_color),
        /**
         * Ends the constant list before the field and constructor.
         */
        ;

        /**
         * Color resource id, turned into a color only when a marker of this type is first created.
         */
        public int colorRes;

        private MarkerType(int colorRes) {
            this.colorRes = colorRes;
        }
    }

    /** マーカー情報を保持 */
    public class MarkerPaint {

        /** 駅ノード */
        public RailMapStation node = null;
        /** 駅マークの塗りつぶし用のペイント */
        public Paint fillPaint = null;
        /** 駅マークの枠線用のペイント */
        public Paint strokePaint = null;

        /**
         * Copies the view's strokeWidth at construction; markers are created lazily after the view
         * constructor has set it.
         */
        public MarkerPaint() {
            fillPaint = new Paint();
            fillPaint.setAntiAlias(true);
            fillPaint.setStyle(Paint.Style.FILL);
            strokePaint = new Paint();
            strokePaint.setAntiAlias(true);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(strokeWidth);
        }
    }

    /** コールバック */
    public interface SelectListener {
        /**
         * nodeId is the node id of the station chosen in the popup.
         */
        void onSelected(PopupType type, String nodeId);
    }

    /** 駅マーカー：出発地 */
    private MarkerPaint startMarker = null;
    /** 駅マーカー：目的地 */
    private MarkerPaint goalMarker = null;
    /** 駅マーカー：経由地1 */
    private MarkerPaint via1Marker = null;
    /** 駅マーカー：経由地2 */
    private MarkerPaint via2Marker = null;
    /** 駅マーカー：経由地3 */
    private MarkerPaint via3Marker = null;
    /** 駅マーカー：選択地 */
    private MarkerPaint selectMarker = null;
    /** ストロークの太さ */
    private float strokeWidth = 0f;

    /** 路線情報Id */
    private String focusRailInfoId;
    /** ポップアップ */
    private RailMapPopup popup = null;
    /** 路線図イベントを受け取るリスナー */
    private SelectListener railMapListener;
    /** 路線情報のペイント情報リスト */
    private List<RailInfoMark> railInfoMarks = new ArrayList<RailInfoMark>();
    /** 描画用にコピーしたリスト */
    private List<RailInfoMark> visibleRailInfoMarks = new ArrayList<RailInfoMark>();
    /** 路線情報のSVG画像 */
    private Picture svgPicture;
    /**
     * Held by setRailInfoMark, drawRailInfoMarks and clearAll while they touch the two mark lists.
     */
    final Object mLock = new Object();
    /**
     * Passed to each RailMapPopup created in setSelectedMarker; null until setPopupTypes is
     * called.
     */
    private PopupType[] popupTypes = null;

    public RailMapSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mapController.setScrollMargin(40);
        mapController.setScrollEnabled(true);
        mapController.setZoomEnabled(true);
        // Read before any MarkerPaint exists, so every marker gets this width.
        strokeWidth = context.getResources().getDimension(R.dimen.circle_stroke_width);
    }

    /**
     * 路線情報をSVGからdrawPictureで描画。
     */
    private void drawSvgPicture(Canvas canvas, int originX, int originY, int screenW, int screenH) {
        if (svgPicture != null) {
            // 座標の算出
            Point startPix = mapController.toScreenPoint(0, 0, screenW, screenH, originX, originY);
            int width = mapController.getMapWidth();
            int height = mapController.getMapHeight();
            int left = startPix.x;
            int top = startPix.y;
            canvas.drawPicture(svgPicture, new Rect(left, top, width + left, height + top));
        }
    }

    /**
     * ポップアップを描画。
     */
    private void drawSelectedPopup(Canvas canvas, RailMapStation node, int originX, int originY, int screenW, int screenH) {
        Point selectPoint = mapController.toScreenPoint(node.getMapX(), node.getMapY(), screenW, screenH, originX, originY);
        if (popup != null) {
            // Re-registered on every draw, so touches go to the current popup while the selected
            // marker is shown.
            setOnTouchListener(popup);
            popup.draw(canvas, new RailMapPopup.PopupDrawInfo(selectPoint.x, selectPoint.y, node));
        }
    }

    /**
     * 路線情報の選択時に表示する円を描画する。
     */
    private void drawFocusCircle(Canvas canvas, RailInfoMark mark, Point pix) {
        Paint fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(getResources().getColor(R.color.rm_selectst_railinfo_circle_color));
        // Half-transparent fill, so the mark's icon stays visible under the focus circle.
        fillPaint.setAlpha(128);
        fillPaint.setStyle(Paint.Style.FILL);

        // Integer math: a 48px-wide bitmap gives radius 36 and stroke width 8. The stroke is
        // centred at 36-4=32, so its outer edge lands exactly on the fill's edge at 36.
        int radius = mark.getBitmap().getWidth() * 3 / 4;
        canvas.drawCircle(pix.x, pix.y, radius, fillPaint);

        Paint strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(getResources().getColor(R.color.rm_selectst_railinfo_border_color));
        strokePaint.setStyle(Paint.Style.STROKE);
        int width = mark.getBitmap().getWidth() / 6;
        strokePaint.setStrokeWidth(width);
        canvas.drawCircle(pix.x, pix.y, radius - width / 2, strokePaint);
    }

    /**
     * マーカーを描画。
     */
    private void drawMarker(MarkerPaint marker, Canvas canvas, int originX, int originY, int screenW, int screenH) {
        RailMapStation node = marker.node;
        Point point = mapController.toScreenPoint(node.getMapX(), node.getMapY(), screenW, screenH, originX, originY);
        canvas.drawCircle(point.x, point.y, node.getRadius(), marker.fillPaint);
        // The stroke is inset by half its width so that it stays inside the fill circle's radius.
        float radius = node.getRadius() - marker.strokePaint.getStrokeWidth() / 2;
        canvas.drawCircle(point.x, point.y, radius, marker.strokePaint);
    }

    /**
     * 路線情報を描画する。
     */
    private void drawRailInfoMarks(Canvas canvas, int originX, int originY, int screenW, int screenH) {
        // 表示対象のmarkのリストをロックしてそのスコープ内でConcurrentModificationExceptionが出なくなるようにする
        List<RailInfoMark> drawMarks;
        // Both copies are taken under the lock, so drawing iterates its own list while
        // setRailInfoMark can replace railInfoMarks at the same time.
        synchronized (mLock) {
            visibleRailInfoMarks.clear();
            visibleRailInfoMarks.addAll(railInfoMarks);
            drawMarks = new ArrayList<RailInfoMark>(visibleRailInfoMarks);
        }

        if (drawMarks.isEmpty()) {
            return;
        }
        for (RailInfoMark mark : drawMarks) {
            // 座標の算出
            Point startPix = mapController.toScreenPoint(mark.getMapX(), mark.getMapY(), screenW, screenH, originX, originY);
            Bitmap bitmap = mark.getBitmap();
            // Centres the bitmap on the mark's point; a 32x32 bitmap at (200,100) is drawn from
            // (184,84).
            int left = startPix.x - bitmap.getWidth() / 2;
            int top = startPix.y - bitmap.getHeight() / 2;
            // 描画
            canvas.drawBitmap(bitmap, left, top, null);
            // 選択されている路線情報のIdと同じなら強調する
            if (mark.getRailInfoId().equals(focusRailInfoId)) {
                drawFocusCircle(canvas, mark, startPix);
            }
        }
    }

    /**
     * 前回のタッチ位置から指定座標までの距離を算出。
     */
    private int distanceToTouch(int baseX, int baseY) {
        int distance = -1;
        Point lastTouchPix = mapController.getLastTouchPoint();
        // Returns -1 when there is no touch, or when either touch coordinate is 0. Otherwise the
        // Euclidean distance is truncated to an int; for example, touch (100,100) and base
        // (103,104) give 5.
        if (lastTouchPix != null && lastTouchPix.x != 0 && lastTouchPix.y != 0) {
            double x = Math.pow(lastTouchPix.x - baseX, 2);
            double y = Math.pow(lastTouchPix.y - baseY, 2);
            distance = (int) Math.sqrt(x + y);
        }
        return distance;
    }

    /**
     * 路線図などをすべてクリアする。
     */
    public void clearAll() {
        // Hides the layer and drops the picture and both mark lists; station markers and the
        // focused id are left unchanged.
        getMapFunction().setLayerVisible(false);
        svgPicture = null;
        synchronized (mLock) {
            railInfoMarks.clear();
            visibleRailInfoMarks.clear();
        }
    }

    /**
     * 直近のRailInfoPointを取得する。
     */
    public Point findNearestRailInfoPoint() {
        // Stays at (0,0) if no mark matches the focused id.
        Point retPoint = new Point();
        RailInfoMark retMark = null;
        int distance = -1;
        for (RailInfoMark mark : railInfoMarks) {
            if (mark.getRailInfoId().equals(focusRailInfoId)) {
                // The first matching mark is taken, and later ones replace it unless they are
                // farther away, so ties go to the later mark. With no touch every distance is -1,
                // so each match restarts the search and the last matching mark wins.
                if (distance == -1) {
                    distance = distanceToTouch(mark.getMapX(), mark.getMapY());
                    retMark = mark;
                } else {
                    if (distance < distanceToTouch(mark.getMapX(), mark.getMapY())) {
                        continue;
                    }
                    distance = distanceToTouch(mark.getMapX(), mark.getMapY());
                    retMark = mark;
                }
            }
        }

        if (retMark != null) {
            retPoint.set(retMark.getMapX(), retMark.getMapY());
        }

        return retPoint;
    }

    /**
     * 選択マーカーのクリア。
     */
    public void clearSelectedMarker() {
        // The popup field is left set, but it is not drawn, because drawSelectedPopup runs only
        // while selectMarker exists.
        selectMarker = null;
        requestRedraw();
    }

    /**
     * Draw order sets stacking: the SVG and the rail info marks first, then the station markers and
     * the popup on top of them.
     */
    @Override
    public void onDrawOverlay(final Canvas canvas, boolean zooming, MapDrawInfo info, int originX, int originY, int screenW, int screenH, int orientation, int focusX, int focusY, int screenCenterY) {
        // 描画
        drawSvgPicture(canvas, originX, originY, screenW, screenH);
        drawRailInfoMarks(canvas, originX, originY, screenW, screenH);
        // Markers are created lazily, and a marker whose station was set to null stays hidden.
        if (startMarker != null && startMarker.node != null) {
            drawMarker(startMarker, canvas, originX, originY, screenW, screenH);
        }
        if (goalMarker != null && goalMarker.node != null) {
            drawMarker(goalMarker, canvas, originX, originY, screenW, screenH);
        }
        if (via1Marker != null && via1Marker.node != null) {
            drawMarker(via1Marker, canvas, originX, originY, screenW, screenH);
        }
        if (via2Marker != null && via2Marker.node != null) {
            drawMarker(via2Marker, canvas, originX, originY, screenW, screenH);
        }
        if (via3Marker != null && via3Marker.node != null) {
            drawMarker(via3Marker, canvas, originX, originY, screenW, screenH);
        }
        if (selectMarker != null && selectMarker.node != null) {
            drawMarker(selectMarker, canvas, originX, originY, screenW, screenH);
            drawSelectedPopup(canvas, selectMarker.node, originX, originY, screenW, screenH);
        }
    }

    /**
     * マーカーの配置。
     */
    public void setMarker(BasePageFragment basePageFragment, RailMapStation station, MarkerType markerType) {
        // Each marker is built once with its type's color and reused; later calls only move it to
        // the new station, and a null station hides it.
        switch (markerType) {
            case START:
                if (startMarker == null) {
                    startMarker = new MarkerPaint();
                    int departurePinColor = getContext().getResources().getColor(MarkerType.START.colorRes);
                    startMarker.fillPaint.setColor(departurePinColor);
                    startMarker.strokePaint.setColor(departurePinColor);
                }
                startMarker.node = station;
                break;
            case GOAL:
                if (goalMarker == null) {
                    goalMarker = new MarkerPaint();
                    int destinationPinColor = getContext().getResources().getColor(MarkerType.GOAL.colorRes);
                    goalMarker.fillPaint.setColor(destinationPinColor);
                    goalMarker.strokePaint.setColor(destinationPinColor);
                }
                goalMarker.node = station;
                break;
            case VIA1:
                if (via1Marker == null) {
                    via1Marker = new MarkerPaint();
                    int viaPinColor1 = getContext().getResources().getColor(MarkerType.VIA1.colorRes);
                    via1Marker.fillPaint.setColor(viaPinColor1);
                    via1Marker.strokePaint.setColor(viaPinColor1);
                }
                via1Marker.node = station;
                break;
            case VIA2:
                if (via2Marker == null) {
                    via2Marker = new MarkerPaint();
                    int viaPinColor2 = getContext().getResources().getColor(MarkerType.VIA2.colorRes);
                    via2Marker.fillPaint.setColor(viaPinColor2);
                    via2Marker.strokePaint.setColor(viaPinColor2);
                }
                via2Marker.node = station;
                break;
            case VIA3:
                if (via3Marker == null) {
                    via3Marker = new MarkerPaint();
                    int viaPinColor3 = getContext().getResources().getColor(MarkerType.VIA3.colorRes);
                    via3Marker.fillPaint.setColor(viaPinColor3);
                    via3Marker.strokePaint.setColor(viaPinColor3);
                }
                via3Marker.node = station;
                break;
            case SELECT:
                // Falls through into default, which only breaks; setSelectedMarker ignores a null
                // station.
                setSelectedMarker(basePageFragment, station, true);
            default:
                break;
        }
        requestRedraw();
    }

    /**
     * ポップアップ表示用に選択マーカーを設定。
     */
    public void setSelectedMarker(BasePageFragment basePageFragment, RailMapStation station, final boolean showPopup) {
        // A null station changes nothing and requests no redraw.
        if (station != null) {
            if (selectMarker == null) {
                selectMarker = new MarkerPaint();
                int selectPinColor = getContext().getResources().getColor(MarkerType.SELECT.colorRes);
                selectMarker.fillPaint.setColor(selectPinColor);
                selectMarker.strokePaint.setColor(selectPinColor);
            }
            selectMarker.node = station;
            if (showPopup) {
                // A new popup is built on every call; choosing an entry clears the selection
                // before the listener gets the node id.
                popup = new RailMapPopup(basePageFragment, this, new RailMapPopup.PopupListener() {

                    @Override
                    public void onPopupSelected(PopupType type, RailMapStation station) {
                        clearSelectedMarker();
                        if (railMapListener != null) {
                            railMapListener.onSelected(type, station.getNodeId());
                        }
                    }

                }, popupTypes);
            } else {
                // With no popup, the marker is still drawn, but drawSelectedPopup has nothing to
                // draw.
                popup = null;
            }
            requestRedraw();
        }
    }

    /**
     * 選択された位置の路線情報を強調する。
     */
    public void selectRailInfoAt(int x, int y) {
        Rect bitmapRect = new Rect();
        for (RailInfoMark mark : railInfoMarks) {
            // The scan stops at the first mark without a bitmap, and later marks are not tested.
            if (mark.getBitmap() == null) {
                break;
            }
            // The mark's rect is centred on its pixel point, so x and y must use the same pixel
            // space as toPixelPoint.
            Point pix = mapController.toPixelPoint(mark.getMapX(), mark.getMapY());
            Rect ivr = mark.getBitmapRect();
            bitmapRect.left = pix.x - ivr.width() / 2;
            bitmapRect.top = pix.y - ivr.height() / 2;
            bitmapRect.right = bitmapRect.left + ivr.width();
            bitmapRect.bottom = bitmapRect.top + ivr.height();
            // The loop keeps going after a hit, so when rects overlap, the last containing mark
            // sets the focus.
            if (bitmapRect.contains(x, y)) {
                focusRailInfoId = mark.getRailInfoId();
                requestRedraw();
            }
        }
    }

    public void setFocusRailInfoId(String railInfoId) {
        // Null is ignored, so this method cannot clear the focus.
        if (railInfoId != null) {
            focusRailInfoId = railInfoId;
            requestRedraw();
        }
    }

    public String getFocusRailInfoId() {
        return focusRailInfoId;
    }

    public RailMapPopup getPopup() {
        return popup;
    }

    public void setPopup(RailMapPopup popup) {
        this.popup = popup;
    }

    public void setPopupTypes(PopupType[] popupTypes) {
        this.popupTypes = popupTypes;
    }

    /**
     * 路線情報情報から、取り扱いやすい表示情報のセット。
     */
    public void setRailInfoMark(List<RailInfoItem> list) {
        // Marks are rebuilt under the lock, and the next draw's copy picks them up; no redraw is
        // requested here.
        synchronized (mLock) {
            railInfoMarks.clear();
            for (RailInfoItem item : list) {
                railInfoMarks.add(new RailInfoMark(getContext(), item));
            }
        }
    }

    /**
     * 路線情報のSVG画像データのセット。
     */
    public void setRailInfoSvg(String svgImage) {
        // Each call parses the string again and replaces the picture; no redraw is requested.
        svgPicture = SvgParser.parse(svgImage).getPicture();
    }

    public void setRailMapListener(SelectListener listener) {
        // Receives the popup choices made in setSelectedMarker.
        railMapListener = listener;
    }

}
