/*
 * Supplies the pages of the route result pager from a TransferResultValue. Page 0 is the summary
 * list and page n (n ≥ 1) is the detail of route index n - 1. getCount is therefore one more than
 * the route count, or 0 before a result is set. setTransferResult calls notifyDataSetChanged, but
 * setSearchData and setSpecifiedTrain do not, so new pages see them only if they are set before
 * the pages are created. Each page gets a new fragment built from the adapter's current fields.
 */
package com.sysazo.ui.fragment.contents.transfer.result;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.sysazo.local.nttransfer.R;
import com.sysazo.net.UrlBuilder;
import com.sysazo.ui.fragment.contents.bookmark.Bookmark;
import com.sysazo.ui.fragment.contents.railInfo.value.RailInfoDetailData;
import com.sysazo.ui.fragment.contents.stopstation.SpecifiedTrainData;
import com.sysazo.ui.fragment.contents.transfer.TransferSearchData;
import com.sysazo.ui.fragment.contents.transfer.result.value.TransferCaptureOptions;
import com.sysazo.ui.fragment.contents.transfer.result.value.TransferResultValue;

import java.util.ArrayList;
import java.util.List;

/**
 * 経路結果のページ. 0 番目は経路一覧（TransferResultSummaryFragment）、以降は経路ごとの詳細
 * （TransferResultDetailFragment）.
 */
public class TransferResultPagerAdapter extends FragmentStatePagerAdapter {

    private final Activity activity;

    private final boolean research;

    private final Bookmark bookmark;

    private final ArrayList<RailInfoDetailData> detourRailList;

    private final UrlBuilder.SearchType searchType;

    /**
     * These mutable inputs are read when a page fragment is created; pages created earlier keep
     * the values they were built with.
     */
    private TransferSearchData searchData;

    private TransferResultValue transferResult;

    private SpecifiedTrainData specifiedTrain;

    /**
     * @param research       再検索の結果か
     * @param bookmark       ブックマークから開いた場合のブックマーク. null 可
     * @param detourRailList 迂回する路線. null 可
     */
    public TransferResultPagerAdapter(Activity activity, FragmentManager fragmentManager, boolean research,
            Bookmark bookmark, ArrayList<RailInfoDetailData> detourRailList, UrlBuilder.SearchType searchType) {
        super(fragmentManager);
        this.activity = activity;
        this.research = research;
        this.bookmark = bookmark;
        this.detourRailList = detourRailList;
        this.searchType = searchType;
    }

    public void setSearchData(TransferSearchData searchData) {
        this.searchData = searchData;
    }

    public void setTransferResult(TransferResultValue transferResult) {
        this.transferResult = transferResult;
        // Tells the pager to read getCount again, so setting a result turns an empty adapter
        // (count 0) into a summary page plus one page per route.
        notifyDataSetChanged();
    }

    /** マイルート画面での呼び名 */
    public void setResultValue(TransferResultValue transferResult) {
        setTransferResult(transferResult);
    }

    public void setSpecifiedTrain(SpecifiedTrainData specifiedTrain) {
        this.specifiedTrain = specifiedTrain;
    }

    /**
     * 経路一覧の行（詳細ページの順）.
     */
    public List<TransferCaptureOptions> getRouteCategories() {
        // Without a result, an empty new list is returned, so callers never get null.
        if (transferResult == null) {
            return new ArrayList<TransferCaptureOptions>();
        }
        return transferResult.getSummaryList().getValueList();
    }

    @Override
    public int getCount() {
        if (transferResult == null) {
            return 0;
        }
        return 1 + transferResult.getRouteList().getValueList().size();
    }

    @Override
    public Fragment getItem(int position) {
        // isBookmark is derived from whether bookmark is non-null and is passed along with it.
        boolean isBookmark = bookmark != null;
        if (position == 0) {
            // The route categories are copied into a new list, so the summary page gets its own
            // list rather than the result's.
            return TransferResultSummaryFragment.newInstance(transferResult, searchData,
                    new ArrayList<TransferCaptureOptions>(getRouteCategories()), bookmark, isBookmark, specifiedTrain,
                    // The summary shows its content (bookmark button, footers) at once only with a rail info list.
                    detourRailList, new ArrayList<RailInfoDetailData>(), searchType);
        }
        // Shifts by one for the summary page: position 3 opens route index 2, and that route's own
        // route number is passed as well.
        int routeIndex = position - 1;
        return TransferResultDetailFragment.newInstance(transferResult, routeIndex, searchData, research, bookmark,
                isBookmark, specifiedTrain, detourRailList,
                transferResult.getRouteList().getValueList().get(routeIndex).getRouteNumber(), searchType);
    }

    /**
     * 0 は「一覧」、以降は「経路1」「経路2」….
     */
    @Override
    public CharSequence getPageTitle(int position) {
        if (position == 0) {
            return activity.getString(R.string.trn_result_tab_summary);
        }
        // The position goes straight into the title, so position 2 is titled as route 2 while it
        // shows route index 1.
        return activity.getString(R.string.trn_result_tab_route, position);
    }
}
