/*
 * Supplies a fixed number of pages to a ViewPager, each a centred TextView showing one date, where
 * page n is minDate plus n days. Pages are built on demand in instantiateItem and removed in
 * destroyItem, and the view itself serves as the page key.
 */
package com.sysazo.ui.fragment.contents.datetime;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sysazo.util.DateUtil;

import java.util.Calendar;

/**
 * 日付ページャ用Adapter. 1ページ1日で, position 0 が minDate の日.
 */
public class DateTimePagerAdapter extends PagerAdapter {

    private final Context context;

    private final long minDate;

    private final int pages;

    private final View.OnClickListener clickListener;

    public DateTimePagerAdapter(Context context, long minDate, int pages, View.OnClickListener clickListener) {
        this.context = context;
        this.minDate = minDate;
        this.pages = pages;
        this.clickListener = clickListener;
    }

    @Override
    public int getCount() {
        return pages;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(minDate);
        // Calendar carries over month and year ends, e.g. position 3 from the 30th of a 31-day
        // month gives the 2nd of the next month.
        calendar.add(Calendar.DAY_OF_MONTH, position);

        TextView dateView = new TextView(context);
        dateView.setGravity(Gravity.CENTER);
        dateView.setText(DateUtil.formatDate(context, calendar));
        // Every page shares the one listener passed in, which receives the TextView that was
        // clicked.
        dateView.setOnClickListener(clickListener);
        container.addView(dateView);
        return dateView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
