/*
 * Draws a track with two circular thumbs that select a sub-range of absoluteMin to absoluteMax.
 * Selections are kept as doubles and converted back to T by toValue, based on the runtime class of
 * absoluteMin. valueToX and xToValue map between values and pixels along a track inset by padding
 * plus the thumb radius. A touch grabs the nearer thumb, and each move rounds to a whole number
 * and is clamped against the other thumb and minDistance. The listener hears about it on release,
 * and also on every change when notifyWhileDragging is set.
 */
package com.sysazo.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * 2つのつまみで最小値と最大値の範囲を選ぶシークバー.<br>
 * 値は min から max までの整数刻み(minDistance は2つの値の最小差)で、両端の下に目盛の文字を描く.
 *
 * @param <T> 値の型(Integer, Long, Float, Double)
 */
public class RangeSeekBar<T extends Number> extends View {

    /**
     * 選択範囲の変化を受け取る.
     */
    public interface OnRangeSeekBarChangeListener<T extends Number> {
        /**
         * The values arrive already converted to T.
         */
        void onRangeSeekBarValuesChanged(RangeSeekBar bar, T minValue, T maxValue);
    }

    /**
     * These are the values of pressedThumb. Down always picks MIN_THUMB or MAX_THUMB, and NONE
     * holds only between gestures.
     */
    private static final int NONE = 0;
    private static final int MIN_THUMB = 1;
    private static final int MAX_THUMB = 2;

    private final T absoluteMin;
    private final T absoluteMax;
    /**
     * Doubles let Integer, Long, Float and Double share one code path.
     */
    private double selectedMin;
    private double selectedMax;
    /**
     * Enforced only in trackTouch; the setters below only keep min at or below max.
     */
    private double minDistance;
    private boolean notifyWhileDragging;
    private String minScaleText;
    private String maxScaleText;
    private OnRangeSeekBarChangeListener<T> listener;
    private int pressedThumb = NONE;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private final float padding;

    public RangeSeekBar(Context context, T absoluteMin, T absoluteMax) {
        super(context);
        this.absoluteMin = absoluteMin;
        this.absoluteMax = absoluteMax;
        // The full range starts selected.
        selectedMin = absoluteMin.doubleValue();
        selectedMax = absoluteMax.doubleValue();
        thumbRadius = dp(10);
        padding = dp(16);
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(dp(3));
        rangePaint.setColor(0xFF3F7FBF);
        rangePaint.setStrokeWidth(dp(3));
        thumbPaint.setColor(0xFF3F7FBF);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                context.getResources().getDisplayMetrics()));
        setFocusable(true);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setMinScaleText(String text) {
        minScaleText = text;
        invalidate();
    }

    public void setMaxScaleText(String text) {
        maxScaleText = text;
        invalidate();
    }

    public void setNotifyWhileDragging(boolean notifyWhileDragging) {
        this.notifyWhileDragging = notifyWhileDragging;
    }

    public void setMinDistance(int minDistance) {
        this.minDistance = minDistance;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    public T getSelectedMinValue() {
        return toValue(selectedMin);
    }

    public T getSelectedMaxValue() {
        return toValue(selectedMax);
    }

    /**
     * 範囲外の値は端に寄せ、最大値を超えない.
     */
    public void setSelectedMinValue(T value) {
        // Clamps into absoluteMin to selectedMax, with no rounding, no minDistance and no listener
        // call. For example, on 0..100 with max 60, setting 80 gives 60 and setting -5 gives 0.
        selectedMin = Math.max(absoluteMin.doubleValue(), Math.min(value.doubleValue(), selectedMax));
        invalidate();
    }

    /**
     * 範囲外の値は端に寄せ、最小値を下回らない.
     */
    public void setSelectedMaxValue(T value) {
        // Clamps into selectedMin to absoluteMax. For example, on 0..100 with min 20, setting 10
        // gives 20 and setting 150 gives 100.
        selectedMax = Math.min(absoluteMax.doubleValue(), Math.max(value.doubleValue(), selectedMin));
        invalidate();
    }

    @SuppressWarnings("unchecked")
    private T toValue(double value) {
        if (absoluteMin instanceof Integer) {
            // Integer and Long round through Math.round, so 2.5 becomes 3. Float narrows. Any
            // other type, Double included, comes back as Double.
            return (T) Integer.valueOf((int) Math.round(value));
        } else if (absoluteMin instanceof Long) {
            return (T) Long.valueOf(Math.round(value));
        } else if (absoluteMin instanceof Float) {
            return (T) Float.valueOf((float) value);
        }
        return (T) Double.valueOf(value);
    }

    /**
     * With padding 16dp and radius 10dp, the track starts 26dp in, so a thumb at either end is
     * drawn fully inside the view.
     */
    private float lineLeft() {
        return padding + thumbRadius;
    }

    private float lineRight() {
        return getWidth() - padding - thumbRadius;
    }

    private float valueToX(double value) {
        final double range = absoluteMax.doubleValue() - absoluteMin.doubleValue();
        // A zero range puts every value at the left end instead of dividing by zero.
        final double ratio = range == 0 ? 0 : (value - absoluteMin.doubleValue()) / range;
        return (float) (lineLeft() + ratio * (lineRight() - lineLeft()));
    }

    private double xToValue(float x) {
        final float width = lineRight() - lineLeft();
        // Touches past either end clamp to ratio 0 or 1. A view with no usable width, as before
        // layout, yields absoluteMin.
        double ratio = width <= 0 ? 0 : (x - lineLeft()) / width;
        ratio = Math.max(0, Math.min(1, ratio));
        // For example, on 0..10 with a 200 px track, a touch 150 px right of lineLeft gives ratio
        // 0.75 and value 7.5, which rounds to 8. Float and Double bars are rounded the same way.
        final double range = absoluteMax.doubleValue() - absoluteMin.doubleValue();
        // Values move in whole steps.
        return Math.round(absoluteMin.doubleValue() + ratio * range);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An UNSPECIFIED width falls back to 200dp; otherwise the offered size is used as is.
        final int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? (int) dp(200) : MeasureSpec.getSize(widthMeasureSpec);
        // Fits one thumb diameter, one line of scale text and 12dp of margin; resolveSize then
        // applies the parent's limit.
        final int height = (int) (thumbRadius * 2 + textPaint.getTextSize() + dp(12));
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final float y = thumbRadius + dp(4);
        canvas.drawLine(lineLeft(), y, lineRight(), y, linePaint);
        final float minX = valueToX(selectedMin);
        final float maxX = valueToX(selectedMax);
        final boolean enabled = isEnabled();
        // A disabled bar draws its range and thumbs at alpha 80 of 255; the track and text keep
        // their color.
        rangePaint.setAlpha(enabled ? 255 : 80);
        thumbPaint.setAlpha(enabled ? 255 : 80);
        canvas.drawLine(minX, y, maxX, y, rangePaint);
        canvas.drawCircle(minX, y, thumbRadius, thumbPaint);
        canvas.drawCircle(maxX, y, thumbRadius, thumbPaint);
        // The baseline sits 2dp plus one text size below the thumbs' bottom edge.
        final float textY = y + thumbRadius + textPaint.getTextSize() + dp(2);
        if (minScaleText != null) {
            canvas.drawText(minScaleText, padding, textY, textPaint);
        }
        if (maxScaleText != null) {
            // Subtracting the measured text width makes the max label end padding px from the
            // right edge.
            canvas.drawText(maxScaleText, getWidth() - padding - textPaint.measureText(maxScaleText), textY, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves touches on a disabled bar to other views.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressedThumb = nearestThumb(event.getX());
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                setPressed(true);
                // The chosen thumb jumps straight to the touch point on down, so a tap moves it.
                trackTouch(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moves that did not start with a down on this view are ignored.
                if (pressedThumb != NONE) {
                    trackTouch(event.getX());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pressedThumb != NONE) {
                    trackTouch(event.getX());
                    pressedThumb = NONE;
                    setPressed(false);
                    // Notifies once on release, even when the values are unchanged or were already
                    // reported while dragging.
                    notifyChanged();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private int nearestThumb(float x) {
        final float minDiff = Math.abs(x - valueToX(selectedMin));
        final float maxDiff = Math.abs(x - valueToX(selectedMax));
        // For example, with both thumbs at x=100, a touch at 90 picks the min thumb, and a touch
        // at 100 or 110 picks the max thumb.
        if (minDiff == maxDiff) {
            // Both thumbs sit together: the side of the touch decides.
            return x < valueToX(selectedMin) ? MIN_THUMB : MAX_THUMB;
        }
        return minDiff < maxDiff ? MIN_THUMB : MAX_THUMB;
    }

    private void trackTouch(float x) {
        final double value = xToValue(x);
        final double oldMin = selectedMin;
        final double oldMax = selectedMax;
        if (pressedThumb == MIN_THUMB) {
            // Clamps the min thumb into absoluteMin to selectedMax - minDistance. For example, on
            // 0..100 with max 50 and a gap of 10, dragging to 45 gives 40. If that upper bound
            // falls below absoluteMin, absoluteMin wins.
            selectedMin = Math.max(absoluteMin.doubleValue(), Math.min(value, selectedMax - minDistance));
        } else if (pressedThumb == MAX_THUMB) {
            selectedMax = Math.min(absoluteMax.doubleValue(), Math.max(value, selectedMin + minDistance));
        }
        // Redraws, and notifies while dragging, only when a value actually moved.
        if (oldMin != selectedMin || oldMax != selectedMax) {
            invalidate();
            if (notifyWhileDragging) {
                notifyChanged();
            }
        }
    }

    private void notifyChanged() {
        if (listener != null) {
            listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
        }
    }
}
