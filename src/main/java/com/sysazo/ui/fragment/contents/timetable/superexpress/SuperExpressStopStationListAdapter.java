/*
 * Renders each station row of a super express stop list, with one stop-status icon per train
 * followed by the station name. The constructor indexes every train's status list into a map from
 * node ID to status code, keyed by train identifier, so rows can look up each train's code for
 * their station. getView builds or recycles a row, then setStatusIcon asks getStatusIconId for
 * each train's icon. That choice depends on the status code and on whether the neighbouring rows
 * have a negative status, which isFirstStation and isLastStation check by row position.
 */
package com.sysazo.ui.fragment.contents.timetable.superexpress;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.fragment.contents.timetable.superexpress.SuperExpressDataModel.StopStatus;
import com.sysazo.ui.fragment.contents.timetable.superexpress.SuperExpressDataModel.SuperExpressStationData;
import com.sysazo.ui.fragment.contents.timetable.superexpress.SuperExpressDataModel.SuperExpressTrainData;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * 新幹線停車駅一覧(車種列の種別情報)のアダプタです.
 *
 */
public class SuperExpressStopStationListAdapter extends ArrayAdapter<SuperExpressStationData> {

    /**
     * Same list handed to ArrayAdapter; the neighbour checks index it by row position, so its
     * order must match the display order.
     */
    private List<SuperExpressStationData> mStationList;
    private LayoutInflater mInflater;
    /**
     * Train identifier to (node ID to status code); trains sharing an identifier keep only the
     * last one's map, and a node repeated in one status list keeps its last status.
     */
    private LinkedHashMap<String, LinkedHashMap<String, Integer>> mTrainStopStatusMap;
    /**
     * Its order fixes which icon slot each train uses, and its size fixes how many icon slots a
     * row gets when it is first inflated.
     */
    private List<SuperExpressTrainData> mTrainList;

    /**
     * コンストラクタ.
     *
     * @param context     コンテキスト
     * @param stationList 駅一覧
     * @param trainList   車種一覧
     */
    public SuperExpressStopStationListAdapter(Context context, List<SuperExpressStationData> stationList, List<SuperExpressTrainData> trainList) {
        super(context, 0, stationList);
        mInflater = LayoutInflater.from(context);
        mStationList = stationList;
        mTrainList = trainList;

        // Built once here, so later changes to a train's status list do not reach the rows.
        mTrainStopStatusMap = new LinkedHashMap<String, LinkedHashMap<String, Integer>>();
        for (SuperExpressTrainData trainData : mTrainList) {
            LinkedHashMap<String, Integer> stopStatusMap = new LinkedHashMap<String, Integer>();
            for (StopStatus stopStatus : trainData.statuslist) {
                stopStatusMap.put(stopStatus.nodeId, stopStatus.status);
            }
            mTrainStopStatusMap.put(trainData.identifier, stopStatusMap);
        }
    }

    /**
     * Status 2 picks from indexes 0 to 2 and status 1 from indexes 3 to 5 (first, middle, last); 0
     * picks index 6 and any other code index 7. For example, status 1 in a middle row gives
     * stopIcons[4], and -1 gives stopIcons[7], so the array needs at least eight entries.
     */
    private int getStatusIconId(int position, LinkedHashMap<String, Integer> stopStatusMap, Integer status, int[] stopIcons) {
        int resId;
        if (status == 2) {
            if (isFirstStation(position, stopStatusMap)) {
                resId = stopIcons[0];
            } else if (isLastStation(position, stopStatusMap)) {
                resId = stopIcons[2];
            } else {
                resId = stopIcons[1];
            }
        } else if (status == 1) {
            if (isFirstStation(position, stopStatusMap)) {
                resId = stopIcons[3];
            } else if (isLastStation(position, stopStatusMap)) {
                resId = stopIcons[5];
            } else {
                resId = stopIcons[4];
            }
        } else if (status == 0) {
            resId = stopIcons[6];
        } else {
            resId = stopIcons[7];
        }
        return resId;
    }

    /**
     * The top row always counts as first; otherwise the row is first when the previous station's
     * status for this train is negative.
     */
    private boolean isFirstStation(int position, LinkedHashMap<String, Integer> stopStatusMap) {
        boolean isFirstStation = true;
        int prevPos = position - 1;
        if (prevPos >= 0) {
            try {
                // A previous station missing from this train's map cannot be unboxed for the
                // comparison, and the catch then treats the row as not first.
                isFirstStation = stopStatusMap.get(mStationList.get(prevPos).nodeId) < 0;
            } catch (Exception e) {
                isFirstStation = false;
            }
        }

        return isFirstStation;
    }

    /**
     * A row counts as last by default, and when a next station is checked, it is last if that
     * station's status is negative; a failed lookup keeps the default.
     */
    private boolean isLastStation(int position, LinkedHashMap<String, Integer> stopStatusMap) {
        boolean isLastStation = true;
        int nextPos = position + 1;
        // The bound is this train's map size, not the station count: with 5 map entries, row 4
        // gives nextPos 5, the check is skipped and the row counts as last.
        if (stopStatusMap.size() > nextPos) {
            try {
                isLastStation = stopStatusMap.get(mStationList.get(nextPos).nodeId) < 0;
            } catch (Exception e) {
                // 判定できない場合は最終駅として扱う
            }
        }

        return isLastStation;
    }

    /**
     * Assumes the holder has one icon per train in mTrainList order.
     */
    private void setStatusIcon(SuperExpressStationData stationData, int position, ViewHolder holder) {
        for (int i = 0; i < mTrainList.size(); i++) {
            SuperExpressTrainData trainData = mTrainList.get(i);
            LinkedHashMap<String, Integer> stopStatusMap = mTrainStopStatusMap.get(trainData.identifier);
            int[] stopIcons = trainData.resource.getStopIcons();

            int iconId = getStatusIconId(position, stopStatusMap, stopStatusMap.get(stationData.nodeId), stopIcons);
            holder.mStatusIcon[i].setBackgroundResource(iconId);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;

        SuperExpressStationData stationData = getItem(position);
        if (view == null) {
            // Icons are created only here, so a recycled row keeps the icon count of the train
            // list it was inflated with.
            view = mInflater.inflate(R.layout.superexpress_stop_station_list_item, null);
            holder = new ViewHolder();

            holder.mStatusIcon = new ImageView[mTrainList.size()];
            LinearLayout parentLayout = (LinearLayout) view.findViewById(R.id.superexpress_stop_status);
            for (int i = 0; i < mTrainList.size(); i++) {
                ImageView icon = new ImageView(getContext());
                icon.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                parentLayout.addView(icon);
                holder.mStatusIcon[i] = icon;
            }
            holder.mStationName = (TextView) view.findViewById(R.id.superexpress_stataion_name);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The first row takes the top background even when it is also the last one, so a one-row
        // list gets the top selector.
        if (position == 0) {
            view.setBackgroundResource(R.drawable.cmn_list_item_top_selector);
        } else if (position == getCount() - 1) {
            view.setBackgroundResource(R.drawable.cmn_list_item_bottom_selector);
        } else {
            view.setBackgroundResource(R.drawable.cmn_list_item_selector);
        }

        setStatusIcon(stationData, position, holder);
        holder.mStationName.setText(stationData.name);

        return view;
    }

    /**
     * Caches the row's icon array and name view in the row tag, so recycled rows skip the lookups.
     */
    class ViewHolder {
        ImageView[] mStatusIcon;
        TextView mStationName;
    }
}
