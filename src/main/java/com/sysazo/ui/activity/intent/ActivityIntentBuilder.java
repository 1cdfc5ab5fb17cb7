/*
 * Collects optional start data for the main screen through chained setters and turns it into one
 * Intent in createIntent. The start item is chosen there. Each value is added under its own key
 * only when it is set, and the flags are applied only when they are nonzero.
 */
package com.sysazo.ui.activity.intent;

import android.content.Context;
import android.content.Intent;

import com.sysazo.ui.activity.TopActivity;
import com.sysazo.ui.fragment.contents.railInfo.value.RailInfoDetailData;
import com.sysazo.ui.fragment.contents.stopstation.SpecifiedTrainData;
import com.sysazo.ui.fragment.contents.transfer.TransferSearchData;
import com.sysazo.ui.fragment.contents.transfer.TransferStationInfo;
import com.sysazo.util.NavigationItems;
import com.sysazo.util.NavigationItems.NavigationItem;

import java.util.ArrayList;

/**
 * メイン画面(TopActivity)を開くIntentを組み立てる.<br>
 * The start item goes in the extra ITNENT_KEY_START_TYPE: the item given, else TRANSFER when
 * transfer data is set, else the item saved as current. The extra keys are the ones TopActivity
 * reads.
 */
public class ActivityIntentBuilder {

    private final Context context;
    /**
     * Null means createIntent chooses the start item.
     */
    private NavigationItem startItem;
    /**
     * Zero leaves the Intent's default flags in place.
     */
    private int flags;
    private TransferStationInfo stationInfo;
    private TransferSearchData searchData;
    private ArrayList<RailInfoDetailData> detourRailInfoList;
    private SpecifiedTrainData specifiedTrainData;

    public ActivityIntentBuilder(Context context) {
        this.context = context;
    }

    /**
     * 保存済みの現在の項目を開くビルダー.
     */
    public static ActivityIntentBuilder create(Context context) {
        return new ActivityIntentBuilder(context);
    }

    /**
     * 指定した項目を開くビルダー.
     */
    public static ActivityIntentBuilder create(Context context, NavigationItem item) {
        ActivityIntentBuilder builder = new ActivityIntentBuilder(context);
        builder.startItem = item;
        return builder;
    }

    /**
     * Replaces any earlier value, so several flags have to be combined by the caller before this
     * call.
     */
    public ActivityIntentBuilder setFlags(int flags) {
        this.flags = flags;
        return this;
    }

    /**
     * 乗換検索の出発・到着駅.
     */
    public ActivityIntentBuilder setTransferStationInfo(TransferStationInfo stationInfo) {
        this.stationInfo = stationInfo;
        return this;
    }

    /**
     * 再検索する乗換検索条件.
     */
    public ActivityIntentBuilder setSearchData(TransferSearchData searchData) {
        this.searchData = searchData;
        return this;
    }

    /**
     * 迂回する路線の運行情報.
     */
    public ActivityIntentBuilder setDetourRailInfoList(ArrayList<RailInfoDetailData> detourRailInfoList) {
        this.detourRailInfoList = detourRailInfoList;
        return this;
    }

    /**
     * 列車指定検索の列車.
     */
    public ActivityIntentBuilder setSpecifiedTrainData(SpecifiedTrainData specifiedTrainData) {
        this.specifiedTrainData = specifiedTrainData;
        return this;
    }

    public Intent createIntent() {
        Intent intent = new Intent(context, TopActivity.class);
        NavigationItem item = startItem;
        // Example: create(context) plus setSearchData opens TRANSFER, while create(context, item)
        // with the same data opens item.
        if (item == null) {
            boolean hasTransferData = stationInfo != null || searchData != null
                    || detourRailInfoList != null || specifiedTrainData != null;
            // Any one of the four transfer values is enough to select TRANSFER.
            item = hasTransferData ? NavigationItem.TRANSFER : NavigationItems.getCurrentItem(context);
        }
        intent.putExtra("ITNENT_KEY_START_TYPE", item);
        // An unset value leaves no key in the extras instead of storing null.
        if (stationInfo != null) {
            intent.putExtra("INTENT_KEY_STATION_INFO", stationInfo);
        }
        if (searchData != null) {
            intent.putExtra("INTENT_KEY_TRANSFER_SEARCH_DATA", searchData);
        }
        if (detourRailInfoList != null) {
            intent.putExtra("INTENT_KEY_DETOUR_RAIL_LIST", detourRailInfoList);
        }
        if (specifiedTrainData != null) {
            intent.putExtra("INTENT_KEY_SPECIFIED_TRAIN_DATA", specifiedTrainData);
        }
        // setFlags replaces any flags the Intent already had.
        if (flags != 0) {
            intent.setFlags(flags);
        }
        return intent;
    }
}
