/*
 * Builds an SVG overlay of rail-info lines at the same size as the rail map. load looks up the map
 * parameters for mapId, takes the drawn map's width and height, and passes the document from
 * buildSvg to the listener synchronously. buildSvg writes one stroked path per link. It works out
 * each line's color and opacity once with toColor and toOpacity.
 */
package com.sysazo.ui.fragment.contents.railmap.railinfo;

import android.content.Context;
import android.text.TextUtils;

import com.sysazo.map.MapDrawInfo;
import com.sysazo.ui.fragment.contents.railmap.RailMapFactory;
import com.sysazo.ui.fragment.contents.railmap.RailMapParameterLoader;
import com.sysazo.ui.fragment.contents.railmap.parameter.RailMapParameter;

import java.util.List;
import java.util.Locale;

/**
 * 運行情報の線を路線図と同じ大きさのSVGにする. 区間ごとにパスを、運行情報の色・不透明度で描く.
 */
public final class RailInfoSvgLoader {

    /** 線の太さ(路線図画像のピクセル). */
    public static final int STROKE_WIDTH = 8;

    /** 色が無い場合の線の色. */
    public static final String DEFAULT_COLOR = "#FF0000";

    public interface SvgListener {
        void onSvgLoaded(String svg);
    }

    private RailInfoSvgLoader() {
    }

    public static void load(Context context, int mapId, List<RailInfoLine> lines, SvgListener listener) {
        // Both stay 0 when no parameters exist for mapId, which gives a 0 by 0 SVG.
        int width = 0;
        int height = 0;
        RailMapParameter param = RailMapParameterLoader.getInstance(context).getParameter(mapId);
        if (param != null) {
            MapDrawInfo info = RailMapFactory.create(context, param);
            width = info.getWidth();
            height = info.getHeight();
        }
        listener.onSvgLoaded(buildSvg(width, height, lines));
    }

    /**
     * @param width  路線図の幅
     * @param height 路線図の高さ
     * @param lines  描く線
     * @return SVG文書
     */
    public static String buildSvg(int width, int height, List<RailInfoLine> lines) {
        StringBuilder svg = new StringBuilder();
        // The size and the viewBox use the same numbers, so path coordinates in map-image pixels
        // land one to one on the overlay.
        svg.append("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"").append(width).append("\" height=\"")
                .append(height).append("\" viewBox=\"0 0 ").append(width).append(' ').append(height).append("\">");
        if (lines != null) {
            for (RailInfoLine line : lines) {
                String color = toColor(line.getColor());
                // Locale.US keeps a dot as the decimal separator; in a comma locale the value
                // would read "0,50", which SVG cannot parse.
                String opacity = String.format(Locale.US, "%.2f", toOpacity(line.getOpacity()));
                for (RailInfoLink link : line.getLinks()) {
                    // A link with a null or empty path is skipped rather than written as an empty
                    // d attribute.
                    if (TextUtils.isEmpty(link.getPath())) {
                        continue;
                    }
                    svg.append("<path d=\"").append(escape(link.getPath())).append("\" fill=\"none\" stroke=\"")
                            .append(color).append("\" stroke-opacity=\"").append(opacity).append("\" stroke-width=\"")
                            .append(STROKE_WIDTH).append("\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>");
                }
            }
        }
        svg.append("</svg>");
        return svg.toString();
    }

    static String toColor(String color) {
        if (TextUtils.isEmpty(color)) {
            return DEFAULT_COLOR;
        }
        // Accepts exactly six hex digits with or without a leading '#': "ff8800" becomes
        // "#ff8800", while "#F80" or an eight-digit value falls back to DEFAULT_COLOR.
        String value = color.startsWith("#") ? color.substring(1) : color;
        if (!value.matches("[0-9A-Fa-f]{6}")) {
            return DEFAULT_COLOR;
        }
        return "#" + value;
    }

    /**
     * "0.5" は0.5、1を超える値は百分率("50"は0.5). 読めなければ1.
     */
    static float toOpacity(String opacity) {
        if (TextUtils.isEmpty(opacity)) {
            return 1f;
        }
        try {
            float value = Float.parseFloat(opacity);
            // Values above 1 are read as percentages: "50" gives 0.5, and "150" gives 1.5, which
            // is clamped to 1; "1" stays 1 and "-0.2" is clamped to 0.
            if (value > 1f) {
                value /= 100f;
            }
            return Math.max(0f, Math.min(1f, value));
        } catch (NumberFormatException e) {
            return 1f;
        }
    }

    private static String escape(String text) {
        // "&" is replaced first so that the ampersands added by the later entities are not escaped
        // a second time.
        return text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }
}
