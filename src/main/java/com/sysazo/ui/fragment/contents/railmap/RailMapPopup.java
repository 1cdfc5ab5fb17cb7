/*
 * Draws a rounded popup above or below the selected station and handles touches on its buttons.
 * draw must run before touches mean anything: it records the station and lays out one Rect per
 * PopupType, and onTouch hit-tests those Rects. pressedIndex tracks a press from ACTION_DOWN to
 * ACTION_UP, and draw reads it to tint the pressed button; redraws are requested through the map
 * view. The listener is called only when the finger goes up on the same button it went down on,
 * and only while this popup is still the map view's current popup.
 */
package com.sysazo.ui.fragment.contents.railmap;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.base.page.BasePageFragment;

/**
 * 路線図で選択した駅の上に出すポップアップ. 駅名と操作ボタン(出発・到着・経由・時刻表・周辺)を並べ、
 * タップされたボタンをリスナーに知らせる.
 */
public class RailMapPopup implements View.OnTouchListener {

    /** ポップアップの操作. */
    public enum PopupType {
        FROM(R.string.rm_popup_from),
        TO(R.string.rm_popup_to),
        VIA(R.string.rm_popup_via),
        TIMETABLE(R.string.rm_popup_timetable),
        MAP(R.string.rm_popup_map);

        /** ボタンの文言. */
        public final int labelRes;

        PopupType(int labelRes) {
            this.labelRes = labelRes;
        }
    }

    /** 指定が無い場合の操作(路線図トップ). */
    public static final PopupType[] DEFAULT_TYPES = {PopupType.FROM, PopupType.TO, PopupType.TIMETABLE, PopupType.MAP};

    /** ポップアップを描く位置(駅の画面座標)と駅. */
    public static class PopupDrawInfo {
        public final int x;
        public final int y;
        public final RailMapStation station;

        public PopupDrawInfo(int x, int y, RailMapStation station) {
            this.x = x;
            this.y = y;
            this.station = station;
        }
    }

    /** 操作が選ばれたときのリスナー. */
    public interface PopupListener {
        void onPopupSelected(PopupType type, RailMapStation station);
    }

    private final BasePageFragment fragment;
    private final RailMapSurfaceView mapView;
    private final PopupListener listener;
    private final PopupType[] types;
    /**
     * One Rect per type, in canvas pixels; each is null until the first draw, and findButton skips
     * nulls.
     */
    private final Rect[] buttonRects;
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint buttonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pressedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Turns dp sizes into pixels; for example, 14 dp text at density 2 is 28 px.
     */
    private final float density;
    /**
     * Set by draw; onTouch ignores events while it is null.
     */
    private RailMapStation station;
    /**
     * Index into types of the button being held down, or -1 when none is.
     */
    private int pressedIndex = -1;

    public RailMapPopup(BasePageFragment fragment, RailMapSurfaceView mapView, PopupListener listener, PopupType[] types) {
        this.fragment = fragment;
        this.mapView = mapView;
        this.listener = listener;
        // A null or empty array falls back to DEFAULT_TYPES, so there is always at least one
        // button and the division by types.length in draw is never by zero.
        this.types = types != null && types.length > 0 ? types : DEFAULT_TYPES;
        this.buttonRects = new Rect[this.types.length];
        Resources resources = mapView.getResources();
        density = resources.getDisplayMetrics().density;
        backgroundPaint.setColor(resources.getColor(R.color.rm_popup_background_color));
        buttonPaint.setColor(resources.getColor(R.color.rm_popup_button_color));
        pressedPaint.setColor(resources.getColor(R.color.rm_popup_button_pressed_color));
        textPaint.setColor(resources.getColor(R.color.rm_popup_text_color));
        textPaint.setTextSize(14 * density);
        // Centered text lets drawText take the middle x of the popup or of a button.
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public PopupType[] getTypes() {
        return types;
    }

    /**
     * 駅の上にポップアップを描く. ボタンの位置はタッチの判定に使う.
     */
    public void draw(Canvas canvas, PopupDrawInfo info) {
        station = info.station;
        final float padding = 6 * density;
        final float buttonHeight = 36 * density;
        // Height of the station name row, which is the text size plus one padding.
        final float lineHeight = textPaint.getTextSize() + padding;
        float buttonWidth = 0;
        final String[] labels = new String[types.length];
        for (int i = 0; i < types.length; i++) {
            labels[i] = mapView.getResources().getString(types[i].labelRes);
            // The widest label plus two paddings on each side sets one common button width; for
            // example, a 60 px label with 12 px padding gives 108.
            buttonWidth = Math.max(buttonWidth, textPaint.measureText(labels[i]) + padding * 4);
        }
        final String name = station.getName() != null ? station.getName() : "";
        // Wide enough for all buttons at that width with padding around and between them, or for
        // the name, whichever is larger; for example, 4 buttons of 108 with 12 padding gives 432 +
        // 60 = 492.
        final float width = Math.max(buttonWidth * types.length + padding * (types.length + 1),
                textPaint.measureText(name) + padding * 4);
        final float height = lineHeight + buttonHeight + padding * 2;
        // 駅の円の上、画面からはみ出さない位置
        float left = info.x - width / 2;
        // Keeps the popup inside the canvas horizontally; when the popup is wider than the canvas,
        // min gives a negative value and max pins left to 0.
        left = Math.max(0, Math.min(left, canvas.getWidth() - width));
        // Above the station circle, with one padding of gap.
        float top = info.y - station.getRadius() - padding - height;
        // When there is no room above, the popup goes below the circle instead.
        if (top < 0) {
            top = info.y + station.getRadius() + padding;
        }
        canvas.drawRoundRect(new RectF(left, top, left + width, top + height), padding, padding, backgroundPaint);
        canvas.drawText(name, left + width / 2, top + padding + textPaint.getTextSize(), textPaint);
        float buttonLeft = left + padding;
        final float buttonTop = top + padding + lineHeight;
        // The buttons share the inner width equally, so each can be wider than buttonWidth when
        // the station name is what set the width.
        final float each = (width - padding * (types.length + 1)) / types.length;
        for (int i = 0; i < types.length; i++) {
            // Rounded because Rect holds ints; findButton tests these same Rects.
            Rect rect = new Rect(Math.round(buttonLeft), Math.round(buttonTop), Math.round(buttonLeft + each),
                    Math.round(buttonTop + buttonHeight));
            buttonRects[i] = rect;
            canvas.drawRoundRect(new RectF(rect), padding, padding, i == pressedIndex ? pressedPaint : buttonPaint);
            // Moving the baseline down by a third of the text size roughly centers the label
            // vertically.
            canvas.drawText(labels[i], rect.exactCenterX(), rect.exactCenterY() + textPaint.getTextSize() / 3, textPaint);
            buttonLeft += each + padding;
        }
    }

    /**
     * ボタンの上のタッチだけを受け取る. 指を離した位置が押したボタンの上なら操作を知らせる.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A stale touch is passed on with false when the map view has switched popups, nothing has
        // been drawn yet, or the fragment can no longer be used.
        if (mapView.getPopup() != this || station == null || fragment.isInvalidityFragment()) {
            return false;
        }
        final int index = findButton((int) event.getX(), (int) event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A down outside every button still resets pressedIndex to -1 and returns false,
                // so the map view can take the gesture.
                pressedIndex = index;
                if (index >= 0) {
                    mapView.requestRedraw();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                // Moves stay consumed while a press is tracked, even after the finger leaves the
                // button.
                return pressedIndex >= 0;
            case MotionEvent.ACTION_UP:
                final int pressed = pressedIndex;
                pressedIndex = -1;
                if (pressed >= 0) {
                    mapView.requestRedraw();
                    // Releasing over another button or outside any button gives no callback but is
                    // still consumed; for example, down on index 1 and up on index 2.
                    if (pressed == index) {
                        listener.onPopupSelected(types[pressed], station);
                    }
                    return true;
                }
                return false;
            // Clears the press and reports whether one was being tracked.
            case MotionEvent.ACTION_CANCEL:
                final boolean handled = pressedIndex >= 0;
                pressedIndex = -1;
                return handled;
            default:
                return false;
        }
    }

    /**
     * Returns the first Rect that contains the point, or -1.
     */
    private int findButton(int x, int y) {
        for (int i = 0; i < buttonRects.length; i++) {
            if (buttonRects[i] != null && buttonRects[i].contains(x, y)) {
                return i;
            }
        }
        return -1;
    }
}
