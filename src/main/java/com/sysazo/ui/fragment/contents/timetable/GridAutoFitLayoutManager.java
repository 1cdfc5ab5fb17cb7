/*
 * Grid layout manager that picks its span count from a target column width. On each layout pass
 * after the width has changed, it divides the usable width by the column width, or the usable
 * height when the orientation is horizontal, and always keeps at least one column. The constructor
 * falls back to 48 dp when the given width is not positive, and setColumnWidth marks the count for
 * recalculation.
 */
package com.sysazo.ui.fragment.contents.timetable;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;

/**
 * リストのサイズに応じて列数可変のグリッドレイアウトを表すクラス
 */
public class GridAutoFitLayoutManager extends GridLayoutManager {

    private int columnWidth;
    private boolean columnWidthChanged = true;

    public GridAutoFitLayoutManager(final Context context, final int columnWidth) {
        // Placeholder span count until the first layout pass can measure the available space.
        super(context, 1); /* Initially set spanCount to 1, will be changed automatically later. */
        setColumnWidth(getDefaultColumnWidth(context, columnWidth));
    }

    /**
     * デフォルトのカラム幅を取得する。
     *
     * @param context     コンテキスト
     * @param columnWidth カラム幅
     * @return カラム幅が指定されていない場合、デフォルトの列幅。<br>
     * 指定されている場合、指定された列幅
     */
    private int getDefaultColumnWidth(final Context context, final int columnWidth) {
        if (columnWidth <= 0) {
            // Converted from dp using the display density; at density 2.0 this gives 96 px.
            final float defaultSize = 48;
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, defaultSize, context.getResources().getDisplayMetrics());
        }
        return columnWidth;
    }

    /**
     * 列幅を設定する。
     *
     * @param columnWidth 列幅
     */
    public void setColumnWidth(final int columnWidth) {
        // Non-positive widths are ignored, so the previous width stays.
        if (columnWidth <= 0) {
            return;
        }
        if (columnWidth != this.columnWidth) {
            this.columnWidth = columnWidth;
            columnWidthChanged = true;
        }
    }

    @Override
    public void onLayoutChildren(final RecyclerView.Recycler recycler, final RecyclerView.State state) {
        if (columnWidthChanged && columnWidth > 0) {
            final int totalSpace;
            if (getOrientation() == VERTICAL) {
                totalSpace = getWidth() - getPaddingRight() - getPaddingLeft();
            } else {
                totalSpace = getHeight() - getPaddingTop() - getPaddingBottom();
            }
            // Integer division: 1080 px with no padding and 96 px columns gives 11 spans; space
            // narrower than one column still gives 1.
            final int spanCount = Math.max(1, totalSpace / columnWidth);
            setSpanCount(spanCount);
            // The count is kept until the column width changes again, so a change in view size
            // alone does not recalculate it.
            columnWidthChanged = false;
        }
        super.onLayoutChildren(recycler, state);
    }

}
