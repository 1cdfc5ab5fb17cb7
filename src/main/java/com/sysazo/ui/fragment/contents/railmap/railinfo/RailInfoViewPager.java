package com.sysazo.ui.fragment.contents.railmap.railinfo;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * ViewPager that takes its height from the content of its first page rather than from the layout.
 */
public class RailInfoViewPager extends ViewPager {

    public RailInfoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The normal measure runs first, so the page children already have measured sizes to add
        // up.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // pagerAdapter#instantiateItemで生成されたページは子要素として持つ.
        if (getChildCount() > 0) {
            // Pages created by the adapter are children of the pager, and each page is expected to
            // be a LinearLayout.
            LinearLayout pageView = (LinearLayout) getChildAt(0);
            int width = Math.max(0, getChildAt(0).getMeasuredWidth());
            int height = 0;
            int childCount = pageView.getChildCount();
            // Only visible rows count; for example, visible rows of 40 and 60 pixels with one row
            // hidden give a height of 100.
            for (int i = 0; i < childCount; i++) {
                if (pageView.getChildAt(i).getVisibility() == VISIBLE) {
                    height += pageView.getChildAt(i).getMeasuredHeight();
                }
            }
            // resolveSize keeps the result within the parent's constraints; with no child page,
            // the size from super.onMeasure stays.
            setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
        }
    }
}
