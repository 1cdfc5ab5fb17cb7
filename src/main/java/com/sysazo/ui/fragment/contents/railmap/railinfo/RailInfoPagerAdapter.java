/*
 * ViewPager adapter that keeps its own list of rail-info details and inflates one page per entry.
 * Each page always shows the name and condition, and hides section, time and detail when they are
 * empty. setRailInfoData does not notify the pager, so callers follow it with
 * notifyDataSetChanged. Because getItemPosition returns POSITION_NONE, each notification rebuilds
 * every page. Page clicks go to whichever listener is set at click time, so release() both empties
 * the pager and silences pages still on screen.
 */
package com.sysazo.ui.fragment.contents.railmap.railinfo;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.fragment.contents.railInfo.value.RailInfoDetailData;

import java.util.ArrayList;
import java.util.List;

/**
 * 路線図の運行情報パネルのページ: 運行情報1件ごとに路線名・状況・区間・時刻・詳細. ページをタップすると
 * 運行情報詳細を開く.
 */
public class RailInfoPagerAdapter extends PagerAdapter {

    /** ページの操作を受けるリスナー. */
    public interface RailInfoListener {
        void openRailInfoDetail(RailInfoDetailData data);
    }

    private final Context context;
    private final int layoutRes;
    /**
     * The pager owns this list: entries are copied in, so later changes to the caller's list do
     * not reach the pager until setRailInfoData is called again.
     */
    private final List<RailInfoDetailData> details = new ArrayList<RailInfoDetailData>();
    private RailInfoListener listener;

    /**
     * @param layoutRes ページのレイアウト(ルートはLinearLayout)
     */
    public RailInfoPagerAdapter(Context context, int layoutRes) {
        this.context = context;
        this.layoutRes = layoutRes;
    }

    /** ページとリスナーを手放す. */
    public void release() {
        details.clear();
        listener = null;
        notifyDataSetChanged();
    }

    /**
     * Replaces the whole contents; null leaves the pager empty.
     */
    public void setRailInfoData(List<RailInfoDetailData> list) {
        details.clear();
        if (list != null) {
            details.addAll(list);
        }
    }

    public void setRailInfoPagerAdapterListener(RailInfoListener railInfoListener) {
        listener = railInfoListener;
    }

    /**
     * @return ページの運行情報ID、範囲外ならnull
     */
    public String getRailInfoId(int position) {
        // Out-of-range positions, including the -1 from getPosition, return null instead of
        // throwing.
        return position >= 0 && position < details.size() ? details.get(position).getRailInfoId() : null;
    }

    /**
     * @return 運行情報IDのページ位置、無ければ-1
     */
    public int getPosition(String railInfoId) {
        if (railInfoId == null) {
            return -1;
        }
        // A linear scan returns the first page whose id matches, so a later duplicate id is never
        // found.
        for (int i = 0; i < details.size(); i++) {
            if (railInfoId.equals(details.get(i).getRailInfoId())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return details.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Makes the ViewPager destroy and recreate all pages on every notifyDataSetChanged, so a
        // replaced list never leaves stale pages.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key object that instantiateItem returns is the page view itself.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final RailInfoDetailData data = details.get(position);
        View page = LayoutInflater.from(context).inflate(layoutRes, container, false);
        ((TextView) page.findViewById(R.id.rm_rail_info_page_rail_name)).setText(data.getRailName());
        ((TextView) page.findViewById(R.id.rm_rail_info_page_condition)).setText(data.getCondition());
        setOptionalText((TextView) page.findViewById(R.id.rm_rail_info_page_section), data.getSectionName());
        setOptionalText((TextView) page.findViewById(R.id.rm_rail_info_page_time), data.getTime());
        setOptionalText((TextView) page.findViewById(R.id.rm_rail_info_page_detail), data.getDetail());
        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read at click time, so clicks that arrive after release() are
                // ignored.
                if (listener != null) {
                    listener.openRailInfoDetail(data);
                }
            }
        });
        container.addView(page);
        return page;
    }

    /**
     * Null or empty text collapses the view with GONE, so the page has no blank row.
     */
    private static void setOptionalText(TextView view, String text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
