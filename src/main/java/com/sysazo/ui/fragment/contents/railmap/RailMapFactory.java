/*
 * Builds the MapDrawInfo for an installed rail map from its map id and the map.png file in the
 * map's folder. The image is measured without loading its pixels.
 */
package com.sysazo.ui.fragment.contents.railmap;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.sysazo.map.MapDrawInfo;
import com.sysazo.ui.fragment.contents.railmap.file.RailMapFiles;
import com.sysazo.ui.fragment.contents.railmap.parameter.RailMapParameter;

import java.io.File;

/**
 * 読み込み済みの路線図から表示設定(MapDrawInfo)を作る.
 */
public final class RailMapFactory {

    /** 路線図データ(zip)の中の路線図画像. */
    public static final String MAP_IMAGE_NAME = "map.png";

    private RailMapFactory() {
    }

    /**
     * @return 路線図画像とその大きさ. 画像が無ければ大きさ0
     */
    public static MapDrawInfo create(Context context, RailMapParameter param) {
        File image = getImageFile(context, param);
        int width = 0;
        int height = 0;
        if (image.isFile()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the header is read, so no bitmap is allocated. outWidth and outHeight become -1
            // when the file cannot be decoded, and Math.max turns that into 0.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(image.getPath(), options);
            width = Math.max(0, options.outWidth);
            height = Math.max(0, options.outHeight);
        }
        return new MapDrawInfo(param.getMapId(), image, width, height);
    }

    public static File getImageFile(Context context, RailMapParameter param) {
        return new File(RailMapFiles.getMapDirectory(context, param), MAP_IMAGE_NAME);
    }
}
