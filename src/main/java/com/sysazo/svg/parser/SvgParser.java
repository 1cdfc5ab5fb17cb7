package com.sysazo.svg.parser;

import android.graphics.Picture;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

/**
 * SVG文字列を描画用のPictureにする(AndroidSVGで解析).
 */
public final class SvgParser {

    /**
     * 解析結果.
     */
    public static final class Svg {
        private final Picture picture;

        Svg(Picture picture) {
            this.picture = picture;
        }

        /**
         * @return 描画したPicture、解析できなかった場合はnull
         */
        public Picture getPicture() {
            return picture;
        }
    }

    private SvgParser() {
    }

    /**
     * @param svg SVG文書
     * @return 解析結果(解析できない文書ではgetPictureがnull)
     */
    public static Svg parse(String svg) {
        if (svg == null) {
            return new Svg(null);
        }
        try {
            return new Svg(SVG.getFromString(svg).renderToPicture());
        } catch (SVGParseException e) {
            return new Svg(null);
        }
    }
}
