/*
 * Holds one rail information mark for the rail map: its pixel position on the map image, its rail
 * information id, and a decoded icon with its bounds. All of these are prepared once, when the
 * mark is made.
 */
package com.sysazo.ui.fragment.contents.railmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import com.sysazo.ui.fragment.contents.railmap.railinfo.RailInfoItem;

/**
 * 路線図に描く運行情報マーク: 位置(路線図画像のピクセル)とアイコン.
 */
public class RailInfoMark {

    private final int mapX;
    private final int mapY;
    private final String railInfoId;
    private final Bitmap bitmap;
    private final Rect bitmapRect;

    public RailInfoMark(Context context, RailInfoItem item) {
        mapX = item.getX();
        mapY = item.getY();
        railInfoId = item.getRailInfoId();
        // An item without an icon type is drawn with the INFO icon.
        RailInfoItem.IconType type = item.getIconType() != null ? item.getIconType() : RailInfoItem.IconType.INFO;
        bitmap = BitmapFactory.decodeResource(context.getResources(), type.drawableRes);
        // When decoding fails, the bitmap is null and the bounds are an empty Rect, so
        // getBitmapRect never returns null.
        bitmapRect = bitmap != null ? new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()) : new Rect();
    }

    public int getMapX() {
        return mapX;
    }

    public int getMapY() {
        return mapY;
    }

    /** アイコン、読めなければnull. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /** アイコンの大きさ(原点0, 0). */
    public Rect getBitmapRect() {
        return bitmapRect;
    }

    public String getRailInfoId() {
        return railInfoId;
    }
}
