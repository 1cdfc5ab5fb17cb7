/*
 * Runs the goal-station step of the daily tutorial. The station info passed in is kept in a
 * StationInfoHolder, which newInstance stores in the arguments and getStationInfoHolder fetches
 * lazily; onCreate puts the info into it. Tapping the input area opens DailyStationInputFragment
 * for GOAL with request code 0, and onPageResult stores the chosen NodeData as the goal. The back
 * key and the back button both clear the goal. The next button validates the input and either
 * opens route selection with a search built from it or shows a toast.
 */
package com.sysazo.ui.fragment.contents.daily.tutorial;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.sysazo.util.DateUtil;
import com.sysazo.util.LocalSettings;
import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.base.page.BasePageFragment;
import com.sysazo.ui.fragment.contents.daily.model.DailyStationInfo;
import com.sysazo.ui.fragment.contents.transfer.NodeData;
import com.sysazo.ui.fragment.contents.transfer.TransferSearchData;
import com.sysazo.ui.fragment.contents.transfer.top.TransferTopContract;

import java.io.Serializable;

/**
 * デイリーチュートリアルの目的地入力フラグメント.
 */
public class DailyTutorialGoalStationInputFragment extends BasePageFragment {

    private static final String BUNDLE_KEY_VALUE = "DailyTutorialGoalStationInputFragment.BUNDLE_KEY_VALUE";
    private static final String BUNDLE_KEY_DAILY_STATION_INFO = "DailyTutorialGoalStationInputFragment.BUNDLE_KEY_DAILY_STATION_INFO";

    /**
     * Cached by getStationInfoHolder and null until that method is first called.
     */
    private DailyTutorialGoalStationInputFragment.StationInfoHolder stationInfoHolder;

    public static DailyTutorialGoalStationInputFragment newInstance(DailyStationInfo info) {
        Bundle bundle = new Bundle();
        // An empty holder goes into the arguments, and its stationInfo is only filled in onCreate,
        // so the holder's info must not be read before onCreate.
        bundle.putSerializable(BUNDLE_KEY_VALUE, new DailyTutorialGoalStationInputFragment.StationInfoHolder());
        bundle.putSerializable(BUNDLE_KEY_DAILY_STATION_INFO, info);

        DailyTutorialGoalStationInputFragment fragment = new DailyTutorialGoalStationInputFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String getPageFragmentTag() {
        return this.getClass().getName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every onCreate and replaces the holder's info with the one stored in the
        // arguments.
        getStationInfoHolder().stationInfo = (DailyStationInfo) getArguments().getSerializable(BUNDLE_KEY_DAILY_STATION_INFO);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setupActionBar(R.string.navigation_item_daily);
        View rootView = inflater.inflate(R.layout.fragment_daily_tutorial_station_input, container, false);
        initView(rootView);
        return rootView;
    }

    @Override
    public BasePageFragment.BackKeyAction onBackKeyPressed() {
        // Clears the goal before leaving, just as the on-screen back button does, so no goal from
        // this step stays in stationInfo.
        getStationInfoHolder().stationInfo.setGoalStation(null);
        return super.onBackKeyPressed();
    }

    @Override
    protected void onPageResult(Object data, int resultCode, int requestCode) {
        super.onPageResult(data, resultCode, requestCode);
        // Only a result for request code 0 carrying NodeData sets the goal. Any other result leaves
        // the current goal unchanged.
        if (requestCode == 0 && data instanceof NodeData) {
            getStationInfoHolder().stationInfo.setGoalStation((NodeData) data);
        }
    }

    private void initView(View rootView) {
        // 駅入力欄
        TextView stationInputBoxView = (TextView) rootView.findViewById(R.id.daily_tutorial_station_input_box);
        // The hint is set first and is replaced below by the goal's name when a goal with a
        // non-empty name is already known; otherwise the hint stays and the text colour is left as
        // it is.
        stationInputBoxView.setHint(getResources().getString(R.string.daily_tutorial_hint_getoff));

        rootView.findViewById(R.id.daily_tutorial_station_input_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 0 here is the value onPageResult checks for.
                startPageForResult(DailyStationInputFragment.newInstance(TransferTopContract.FieldKind.GOAL), 0);
            }
        });

        // 一度駅選択後に戻ってきても駅名が表示されてるようにする
        if (getStationInfoHolder().stationInfo.getGoalStation() != null && !TextUtils.isEmpty(getStationInfoHolder().stationInfo.getGoalStation().getName())) {
            stationInputBoxView.setText(getStationInfoHolder().stationInfo.getGoalStation().getName());
            stationInputBoxView.setTextColor(getResources().getColor(R.color.common_black));
        }

        // タイトル
        TextView stationInputTitle = (TextView) rootView.findViewById(R.id.daily_tutorial_station_input_title);
        stationInputTitle.setText(getResources().getString(R.string.daily_tutorial_station_input_title_getoff));

        // インジゲーター
        ((TextView) rootView.findViewById(R.id.daily_tutorial_indicator_goal)).setTextColor(getResources().getColor(R.color.common_orange));

        // ボタン
        Button nextPageButton = (Button) rootView.findViewById(R.id.daily_tutorial_next_button);
        nextPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNextPressed();
            }
        });

        // 戻るボタン
        Button backPageButton = (Button) rootView.findViewById(R.id.daily_tutorial_back_button);
        backPageButton.setVisibility(View.VISIBLE);
        backPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getStationInfoHolder().stationInfo.setGoalStation(null);
                backPage();
            }
        });
    }

    private void onNextPressed() {
        DailyStationInfo stationInfo = getStationInfoHolder().stationInfo;
        DailyStationInfo.InputError inputError = stationInfo.checkInputName();

        // Only NO_ERROR moves on to route selection. Each listed error shows its message id as a
        // toast, and a value not listed here does nothing.
        switch (inputError) {
            case NO_ERROR:
                // Sends both the built search and the same stationInfo to the route-selection
                // page.
                startPage(DailyTutorialSelectRouteFragment.newInstance(buildSearchCondition(), stationInfo), false);
                break;

            case NO_INPUT_ERROR:
            case START_INPUT_ERROR:
            case GOAL_INPUT_ERROR:
            case VIA1_NODE_ERROR:
            case VIA2_NODE_ERROR:
            case VIA3_NODE_ERROR:
            case SAME_INPUT_ERROR:
            case START_NODE_ERROR:
            case GOAL_NODE_ERROR:
            case SERIES_INPUT_ERROR:
                Toast.makeText(getActivity(), inputError.getMsgId(), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Builds a search from the holder's start and goal stations with no via stations, using the
     * current time formatted as yyyyMMddHHmm and the sort and walk speed from LocalSettings. The
     * options and the count argument are fixed values.
     */
    private TransferSearchData buildSearchCondition() {
        String sort = LocalSettings.getSort(getActivity());
        String walkSpeed = LocalSettings.getWalkSpeed(getActivity());

        TransferSearchData.SearchOptions options = new TransferSearchData.SearchOptions(0, 1, 0, 0, 0, 0);
        return new TransferSearchData(
                getStationInfoHolder().stationInfo.getStartStation(),
                getStationInfoHolder().stationInfo.getGoalStation(),
                null, null,
                DateUtil.format(DateUtil.DateFormatType.DATETIME_yyyyMMddHHmm),
                1,
                sort, walkSpeed, options);
    }

    /**
     * Reads the holder from the arguments once and then returns the cached field, so every caller
     * in this fragment shares the same holder and its stationInfo.
     */
    protected DailyTutorialGoalStationInputFragment.StationInfoHolder getStationInfoHolder() {
        if (stationInfoHolder == null) {
            stationInfoHolder = (DailyTutorialGoalStationInputFragment.StationInfoHolder) getArguments().getSerializable(BUNDLE_KEY_VALUE);
        }

        return stationInfoHolder;
    }

    /**
     * Serializable so it can be put into the arguments bundle next to the station info.
     */
    static final class StationInfoHolder implements Serializable {
        protected DailyStationInfo stationInfo;
    }
}
