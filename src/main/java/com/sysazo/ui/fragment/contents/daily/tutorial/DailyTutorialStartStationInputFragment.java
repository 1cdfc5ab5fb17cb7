/*
 * Runs the tutorial step where the user picks a start station, keeping its state in a serializable
 * StartStationInput that is stored in the fragment arguments and cached by getInputState. onCreate
 * gives that state a fresh DailyStationInfo. Tapping the input area opens
 * DailyStationInputFragment for a result, onPageResult stores the returned NodeData as the start
 * station, and initView shows it when the view is built again. The next button hands the same
 * DailyStationInfo to the goal station step, or shows a toast when no start station is set.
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

import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.base.page.BasePageFragment;
import com.sysazo.ui.fragment.contents.daily.model.DailyStationInfo;
import com.sysazo.ui.fragment.contents.transfer.NodeData;
import com.sysazo.ui.fragment.contents.transfer.top.TransferTopContract;

import java.io.Serializable;

/**
 * チュートリアル用 出発駅選択画面
 */
public class DailyTutorialStartStationInputFragment extends BasePageFragment {

    private StartStationInput inputState;

    /**
     * Stores a new empty StartStationInput under the same key getInputState reads, so
     * getInputState works as soon as the arguments are set.
     */
    public static DailyTutorialStartStationInputFragment newInstance() {
        Bundle args = new Bundle();
        StartStationInput input = new StartStationInput();
        args.putSerializable("DailyTutorialStartStationInputFragment.BUNDLE_KEY_VALUE", input);
        DailyTutorialStartStationInputFragment fragment = new DailyTutorialStartStationInputFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getPageFragmentTag() {
        return getClass().getName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every onCreate, so any station chosen earlier in this state is replaced by an
        // empty DailyStationInfo before the view is built.
        getInputState().stationInfo = new DailyStationInfo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setupActionBar(R.string.navigation_item_daily);

        View rootView = inflater.inflate(R.layout.fragment_daily_tutorial_station_input, container, false);

        initView(rootView);

        return rootView;
    }

    private void initView(View rootView) {
        TextView stationInputBox = (TextView) rootView.findViewById(R.id.daily_tutorial_station_input_box);
        stationInputBox.setHint(getResources().getString(R.string.daily_tutorial_hint_ride));
        View stationInputArea = rootView.findViewById(R.id.daily_tutorial_station_input_area);
        stationInputArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 0 here is the value onPageResult checks for; the result code is not
                // checked, so any page result of the accepted shape sets the start station.
                startPageForResult(DailyStationInputFragment.newInstance(TransferTopContract.FieldKind.START), 0);
            }
        });

        // With a named start station the box shows the name in black; with none, or with an empty
        // name, the hint set above stays visible.
        NodeData startStation = getInputState().stationInfo.getStartStation();
        if ((startStation != null) && !TextUtils.isEmpty(startStation.getName())) {
            stationInputBox.setText(getInputState().stationInfo.getStartStation().getName());
            stationInputBox.setTextColor(getResources().getColor(R.color.common_black));
        }

        TextView stationInputTitle = (TextView) rootView.findViewById(R.id.daily_tutorial_station_input_title);
        stationInputTitle.setText(getResources().getString(R.string.daily_tutorial_station_input_title_ride));

        TextView startIndicator = (TextView) rootView.findViewById(R.id.daily_tutorial_indicator_start);
        // Colours the start indicator orange to mark this as the current tutorial step.
        startIndicator.setTextColor(getResources().getColor(R.color.common_orange));

        Button nextButton = (Button) rootView.findViewById(R.id.daily_tutorial_next_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NodeData startStation = getInputState().stationInfo.getStartStation();

                // NodeData.isEmpty decides whether a station was chosen. Only then does the flow
                // move on, passing the same DailyStationInfo instance so the goal step adds to it.
                if (!startStation.isEmpty()) {
                    startPage(DailyTutorialGoalStationInputFragment.newInstance(getInputState().stationInfo), false);
                } else {
                    Toast.makeText(getActivity(),
                            getResources().getString(R.string.input_error_dialog_message_start_input),
                            Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
    }

    @Override
    protected void onPageResult(Object resultData, int resultCode, int requestCode) {
        super.onPageResult(resultData, resultCode, requestCode);
        // Only request code 0 carrying a NodeData is taken. The box text changes only when initView
        // runs again.
        if (requestCode == 0 && resultData instanceof NodeData) {
            getInputState().stationInfo.setStartStation((NodeData) resultData);
        }
    }


    /**
     * Reads the state lazily from the arguments and caches it in the field, so later calls share
     * one object. This depends on newInstance having stored it under this exact key.
     */
    protected StartStationInput getInputState() {
        if (inputState == null) {
            inputState = (StartStationInput) getArguments()
                    .getSerializable("DailyTutorialStartStationInputFragment.BUNDLE_KEY_VALUE");
        }
        return inputState;
    }

    /**
     * 遷移先毎に設定すべき項目を保持。
     */
    final static class StartStationInput implements Serializable {
        protected DailyStationInfo stationInfo;
    }

}
