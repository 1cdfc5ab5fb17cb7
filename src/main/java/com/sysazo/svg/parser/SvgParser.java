/*
 * Turns an SVG document string into an Android Picture by reading XML pull events and recording
 * drawing calls. parse opens a recording Canvas on the first svg start tag, sized from its width
 * and height. Each later path element is drawn through drawPath, which builds the geometry with
 * toPath and the paints with toColor. An XML, read, number or color error discards the picture, so
 * callers get an Svg whose getPicture is null rather than an exception.
 */
package com.sysazo.svg.parser;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Picture;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;

/**
 * SVG文字列を描画用のPictureにする.<br>
 * 路線図の運行情報の線(RailInfoSvgLoader)が使う範囲を扱う: ルートの width/height と、path 要素
 * (d の M/L/H/V/Z とその小文字、stroke, stroke-opacity, stroke-width, stroke-linecap,
 * stroke-linejoin, fill, fill-opacity). それ以外の要素は描かない.
 */
public final class SvgParser {

    /**
     * 解析結果.
     */
    public static final class Svg {
        /**
         * Stays null when the document has no svg element or fails to parse.
         */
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
        // A null document gives an empty result instead of a parser error.
        if (svg == null) {
            return new Svg(null);
        }
        Picture picture = null;
        Canvas canvas = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(svg));
            int event;
            while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                // Only the first svg element starts a recording; a later svg tag is ignored, and
                // its paths go to the same canvas.
                if ("svg".equals(parser.getName()) && picture == null) {
                    picture = new Picture();
                    // A missing width or height becomes 0, and values such as "320px" or "12.6"
                    // become 320 and 13.
                    canvas = picture.beginRecording(toInt(parser.getAttributeValue(null, "width")),
                            toInt(parser.getAttributeValue(null, "height")));
                } else if ("path".equals(parser.getName()) && canvas != null) {
                    // A path that comes before the svg element has no canvas yet and is skipped.
                    drawPath(canvas, parser);
                }
            }
        } catch (XmlPullParserException e) {
            // Any failure drops the whole picture, so no partly drawn result is returned.
            picture = null;
        } catch (IOException e) {
            picture = null;
        } catch (IllegalArgumentException e) {
            // 数値や色が読めない
            picture = null;
        } finally {
            // A Picture has to end recording before it is drawn, so this runs whenever a picture
            // survived.
            if (picture != null && canvas != null) {
                picture.endRecording();
            }
        }
        return new Svg(picture);
    }

    private static void drawPath(Canvas canvas, XmlPullParser parser) {
        // The geometry is built once and used by both the fill pass and the stroke pass.
        Path path = toPath(parser.getAttributeValue(null, "d"));
        String fill = parser.getAttributeValue(null, "fill");
        // Fill is painted before stroke so the outline lies on top; a missing fill or "none" draws
        // no fill.
        if (fill != null && !"none".equals(fill)) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            // Opacity replaces the color's alpha; for example, fill "#FF0000" with fill-opacity
            // 0.5 gives 0x80FF0000.
            paint.setColor(toColor(fill, parser.getAttributeValue(null, "fill-opacity")));
            canvas.drawPath(path, paint);
        }
        String stroke = parser.getAttributeValue(null, "stroke");
        if (stroke != null && !"none".equals(stroke)) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(toColor(stroke, parser.getAttributeValue(null, "stroke-opacity")));
            String width = parser.getAttributeValue(null, "stroke-width");
            // The stroke width defaults to 1; a non-numeric width throws, and parse then fails as
            // a whole.
            paint.setStrokeWidth(width != null ? Float.parseFloat(width) : 1f);
            String cap = parser.getAttributeValue(null, "stroke-linecap");
            // A missing or unknown cap gives BUTT, and in the same way a join below gives MITER.
            paint.setStrokeCap("round".equals(cap) ? Paint.Cap.ROUND : "square".equals(cap) ? Paint.Cap.SQUARE : Paint.Cap.BUTT);
            String join = parser.getAttributeValue(null, "stroke-linejoin");
            paint.setStrokeJoin("round".equals(join) ? Paint.Join.ROUND : "bevel".equals(join) ? Paint.Join.BEVEL : Paint.Join.MITER);
            canvas.drawPath(path, paint);
        }
    }

    /**
     * パスデータ(M/L/H/V/Z、小文字は相対)をPathにする.
     */
    static Path toPath(String data) {
        Path path = new Path();
        // A path with no d attribute gives an empty Path.
        if (data == null) {
            return path;
        }
        // Spaces go around every command letter and commas become spaces, so "M10,20l5 0z" splits
        // into M, 10, 20, l, 5, 0, z.
        String[] tokens = data.replaceAll("([MmLlHhVvZz])", " $1 ").replace(',', ' ').trim().split("\\s+");
        // Numbers that come before any command letter are read as an absolute moveto.
        char command = 'M';
        float x = 0;
        float y = 0;
        float startX = 0;
        float startY = 0;
        int i = 0;
        while (i < tokens.length) {
            String token = tokens[i];
            if (token.isEmpty()) {
                i++;
                continue;
            }
            char c = token.charAt(0);
            // A letter only switches the current command, and later iterations read its numbers,
            // so extra pairs after L keep drawing lines.
            if (Character.isLetter(c)) {
                command = c;
                i++;
                // Closing puts the pen back at the subpath start, so a later relative command is
                // measured from there.
                if (c == 'Z' || c == 'z') {
                    path.close();
                    x = startX;
                    y = startY;
                }
                continue;
            }
            // Lower-case commands add their numbers to the current pen position.
            boolean relative = Character.isLowerCase(command);
            switch (Character.toUpperCase(command)) {
                case 'M':
                case 'L':
                    // A trailing number without a partner cannot form a pair, and it fails the
                    // parse.
                    if (i + 1 >= tokens.length) {
                        throw new IllegalArgumentException("座標の組が足りない");
                    }
                    float nx = Float.parseFloat(tokens[i]);
                    float ny = Float.parseFloat(tokens[i + 1]);
                    i += 2;
                    x = relative ? x + nx : nx;
                    y = relative ? y + ny : ny;
                    // Tracing "M10,20l5 0z": M moves to (10,20) and records that point as the
                    // start, the command becomes L for further pairs, l draws to (15,20), and z
                    // closes back to (10,20).
                    if (Character.toUpperCase(command) == 'M') {
                        path.moveTo(x, y);
                        startX = x;
                        startY = y;
                        // 続く座標は線
                        command = relative ? 'l' : 'L';
                    } else {
                        path.lineTo(x, y);
                    }
                    break;
                case 'H':
                    // H changes only x and V changes only y; each reads one number.
                    float hx = Float.parseFloat(tokens[i++]);
                    x = relative ? x + hx : hx;
                    path.lineTo(x, y);
                    break;
                case 'V':
                    float vy = Float.parseFloat(tokens[i++]);
                    y = relative ? y + vy : vy;
                    path.lineTo(x, y);
                    break;
                // Numbers of commands that are not drawn are consumed one at a time so the loop
                // still moves forward.
                default:
                    // 扱わないコマンドの数値は読み飛ばす
                    i++;
                    break;
            }
        }
        return path;
    }

    private static int toColor(String color, String opacity) {
        // Color.parseColor accepts forms such as #RRGGBB or color names and throws
        // IllegalArgumentException for others, which parse turns into a null picture.
        int value = Color.parseColor(color);
        if (opacity != null) {
            // Opacity is clamped to 0..1, so 1.7 gives full alpha and -1 gives full transparency.
            float alpha = Math.max(0f, Math.min(1f, Float.parseFloat(opacity)));
            // Keeps the RGB bits and replaces the alpha byte: 0.5 gives round(127.5) = 128, which
            // is 0x80.
            value = (value & 0x00FFFFFF) | (Math.round(alpha * 255) << 24);
        }
        return value;
    }

    private static int toInt(String value) {
        if (value == null) {
            return 0;
        }
        // Strips the px suffix and rounds, so "99.5px" becomes 100.
        return Math.round(Float.parseFloat(value.replace("px", "").trim()));
    }
}
