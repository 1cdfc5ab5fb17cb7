/*
 * Panel that pages through rail information details in a ViewPager and shows an "n of total"
 * counter. The adapter is created in the constructor, but the pager, counter and listener exist
 * only after bindListener runs. The other public methods need bindListener to have been called
 * first. Each time the page changes, through a swipe or through setRailInfoData, the listener gets
 * the current rail info id and the counter is refreshed.
 */
package com.sysazo.ui.fragment.contents.railmap.railinfo;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.fragment.contents.railInfo.value.RailInfoDetailData;

import java.util.ArrayList;

public class RailInfoView extends LinearLayout {

    private ViewPager mViewPager;

    /**
     * Shows the page counter; it is null until bindListener finds it in the layout.
     */
    private TextView countText;

    /**
     * ページャアダプタ.
     */
    private RailInfoPagerAdapter adapter;

    /**
     * ページ切り替え時のリスナー.
     */
    private RailInfoListener listener;

    public RailInfoView(Context context, AttributeSet attr) {
        super(context, attr);
        adapter = new RailInfoPagerAdapter(context, R.layout.rail_map_rail_info_page);
    }

    /**
     * Refreshes the adapter and then writes the 1-based page number with the page total; for
     * example, position 0 of 3 pages is formatted with the arguments 1 and 3.
     */
    private void updateCount(int position) {
        adapter.notifyDataSetChanged();
        int count = adapter.getCount();
        String format = getResources().getString(R.string.rm_map_rail_info_count, position + 1, count);
        countText.setText(format);
    }

    /**
     * Makes the panel clickable and focusable in touch mode, then shows the pager.
     */
    void showPager() {
        setClickable(true);
        setFocusable(false);
        setFocusableInTouchMode(true);
        mViewPager.setVisibility(View.VISIBLE);
    }

    /**
     * Releases any earlier adapter data before wiring the pager, so binding again starts empty; it
     * must run before any other public method because it sets mViewPager, countText and listener.
     */
    public void bindListener(RailInfoListener stateListener) {
        adapter.release();
        listener = stateListener;
        mViewPager = (ViewPager) findViewById(R.id.rm_transfer_rail_info_pager);
        mViewPager.setAdapter(adapter);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The listener is told first, then the counter is updated for the new position.
                listener.onRailInfoChanged(adapter.getRailInfoId(position));
                updateCount(position);
            }
        });
        countText = (TextView) findViewById(R.id.rm_transfer_rail_info_count);
        showPager();
    }

    public void setCurrentPage(int datePosition) {
        mViewPager.setCurrentItem(datePosition);
    }

    public void setCurrentPage(String key) {
        // A key not found in the adapter gives a negative position, and then the current page is
        // left as it is.
        int position = adapter.getPosition(key);
        if (position >= 0) {
            mViewPager.setCurrentItem(position);
        }
    }

    /**
     * Replaces the pages, moves to the first page and reports its id, so the list must hold at
     * least one element.
     */
    public void setRailInfoData(ArrayList<RailInfoDetailData> detailDataList) {
        adapter.setRailInfoData(detailDataList);
        adapter.notifyDataSetChanged();
        setCurrentPage(0);
        updateCount(0);
        listener.onRailInfoChanged(detailDataList.get(0).getRailInfoId());
    }

    public void setRailInfoPagerAdapterListener(RailInfoPagerAdapter.RailInfoListener railInfoListener) {
        adapter.setRailInfoPagerAdapterListener(railInfoListener);
    }

    public interface RailInfoListener {
        void onRailInfoChanged(String railInfoId);
    }
}
