/*
 * Drives a route-search start screen that shows either a station entry panel or a panel for a
 * pre-selected train, plus a date-time line, search condition icons and removable rail information
 * rows. Station inputs live in a TransferStationInfo read lazily from the fragment arguments and
 * handed to TransferTopContract. Picks come back through onPageResult and setStation, and
 * date-time picks through onDateTimeSet. The search button validates those inputs, filling a
 * missing start or goal from the selected train when there is one, then builds a
 * TransferSearchData, opens the result screen and saves history and the start and goal stations.
 * The view fields are assigned in bindViews, so it has to run before any click handler or
 * switchToStationInput reads them.
 */
package com.sysazo.ui.fragment.contents.transfer.top;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysazo.analytics.AnalyticsTracker;
import com.sysazo.prefs.StationStore;
import com.sysazo.util.DateUtil;
import com.sysazo.util.LocalSettings;
import com.sysazo.search.condition.BasisType;
import com.sysazo.local.nttransfer.R;
import com.sysazo.provider.NodeDataProvider;
import com.sysazo.ui.activity.MyRouteActivity;
import com.sysazo.ui.activity.TransferResultActivity;
import com.sysazo.ui.activity.TransferSettingsActivity;
import com.sysazo.ui.base.BaseDialogFragment;
import com.sysazo.ui.base.DialogFragmentListener;
import com.sysazo.ui.base.page.BasePageFragment;
import com.sysazo.ui.dialog.AlertDialogFragment;
import com.sysazo.ui.dialog.DialogType;
import com.sysazo.ui.dialog.ErrorDialogFragment;
import com.sysazo.ui.fragment.contents.datetime.DateTimeCondition;
import com.sysazo.ui.fragment.contents.datetime.DateTimeSettingDialogFragment;
import com.sysazo.ui.fragment.contents.railInfo.value.RailInfoDetailData;
import com.sysazo.ui.fragment.contents.stopstation.SpecifiedTrainData;
import com.sysazo.ui.fragment.contents.transfer.NodeData;
import com.sysazo.ui.fragment.contents.transfer.TransferSearchData;
import com.sysazo.ui.fragment.contents.transfer.TransferStationInfo;
import com.sysazo.ui.fragment.contents.transfer.TransferStationInfo.InputErrorType;
import com.sysazo.ui.fragment.contents.transfer.suggest.HistoryItem;
import com.sysazo.ui.fragment.contents.transfer.suggest.StationInputFragment;
import com.sysazo.ui.fragment.contents.transfer.top.TransferTopContract.FieldKind;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 乗り換え案内のトップ画面。
 * 列車指定入力と駅検索入力を切り替え更新する。
 */
public abstract class TransferTopBaseFragment extends BasePageFragment
        implements DialogFragmentListener, DateTimeSettingDialogFragment.OnDateTimeSetListener,
        TransferTopContract.TransferTopListener {

    /**
     * Serializable payload stored in the arguments under BUNDLE_KEY_VALUE and read once by
     * getArgs; being Serializable is what lets it travel through Bundle.putSerializable and
     * getSerializable.
     */
    static class TransferTopArgs implements Serializable {

        protected String key;

        /**
         * Station inputs being edited (start, goal and three via stations); setStation writes here
         * and validateAndSearch validates it, while the TransferSearchData field is only built
         * from it at search time.
         */
        protected TransferStationInfo searchData;
    }

    /**
     * Arguments key holding the TransferTopArgs read by getArgs.
     */
    private static final String BUNDLE_KEY_VALUE = "TransferTopBaseFragment.BUNDLE_KEY_VALUE";

    /**
     * Arguments key under which onFieldClick records which field the station input page was opened
     * for; onPageResult reads and removes it when request code 0 returns.
     */
    private static final String BUNDLE_KEY_FIELD_KIND = "TransferTopBaseFragment.BUNDLE_KEY_FIELD_KIND";

    /**
     * Assigned in bindStationInput; switchToStationInput shows it and rebuilds the contract on it.
     */
    private View stationInputView = null;

    /**
     * Assigned in bindStationInput; while it is null bindSpecifiedTrainView does nothing.
     */
    View specifiedTrainView = null;

    /** コントラクター */
    protected TransferTopContract contract = null;

    /** 日時 */
    protected TextView dateTimeView = null;

    /**
     * False means no explicit date-time was picked: buildSearchData then replaces
     * dateTimeCondition with a newly constructed one, and buildDateTimeText shows the initial
     * title instead of a date. onDateTimeSet sets it to the inverse of its nowTime flag.
     */
    protected boolean dateTimeSpecified = false;

    /** 日時条件 */
    protected DateTimeCondition dateTimeCondition;

    /** 遅延情報リスト */
    protected List<RailInfoDetailData> railInfoList;

    /** 検索情報 */
    protected TransferSearchData searchData;

    /** 事前選択された車両情報 */
    protected SpecifiedTrainData specifiedTrain;

    /**
     * Cache for getArgs; null until the first getArgs call.
     */
    protected TransferTopArgs args;

    /** 入力エラーの対象欄 */
    private FieldKind fieldKind;

    protected boolean searchPending = false;

    /**
     * 列車指定を解除し、駅入力表示へ切り替える
     */
    private void switchToStationInput() {
        // Clearing the train first makes isAllBlank below depend only on railInfoList, and sends
        // later searches down the station and date-time path.
        specifiedTrain = null;
        specifiedTrainView.setVisibility(View.GONE);
        stationInputView.setVisibility(View.VISIBLE);
        // specifiedTrain is already null here, so this is true exactly when railInfoList is null.
        boolean isAllBlank = railInfoList == null && specifiedTrain == null;
        // A new contract replaces the one bindStationInput built on the train panel; it is given
        // the same TransferStationInfo instance from the arguments.
        contract = new TransferTopContract(getActivity(), stationInputView, this, getArgs().searchData, isAllBlank);
        contract.setupViews();
        // bindDateTime hid the date-time line while a train was selected; it is shown again
        // because searches now take their base time from dateTimeCondition.
        dateTimeView.setVisibility(View.VISIBLE);
    }

    /**
     * 履歴を保存する
     */
    protected void saveHistory() {
        // Builds history items from the current station inputs and stores them through
        // NodeDataProvider; called only after validation returned NO_ERROR.
        ArrayList<HistoryItem> historyList = getArgs().searchData.createHistoryItems();
        NodeDataProvider.insertHistory(getActivity(), historyList);
    }

    /**
     * 駅情報を端末に保存
     */
    private void saveStationsToPrefs() {
        // Persists name, node ID, longitude and latitude of both start and goal into StationStore;
        // it runs only from the NO_ERROR branch of validateAndSearch.
        String startStation = getArgs().searchData.getStartStation().getName();
        String goalStation = getArgs().searchData.getGoalStation().getName();
        String startStationID = getArgs().searchData.getStartStation().getNodeId();
        String goalStationID = getArgs().searchData.getGoalStation().getNodeId();
        String startStationLongitude = getArgs().searchData.getStartStation().getLongitudeMillisec();
        String startStationLatitude = getArgs().searchData.getStartStation().getLatitudeMillisec();
        String goalStationLongitude = getArgs().searchData.getGoalStation().getLongitudeMillisec();
        String goalStationLatitude = getArgs().searchData.getGoalStation().getLatitudeMillisec();
        StationStore.saveStartStationName(getActivity(), startStation);
        StationStore.saveGoalStationName(getActivity(), goalStation);
        StationStore.saveStartNodeId(getActivity(), startStationID);
        StationStore.saveGoalNodeId(getActivity(), goalStationID);
        StationStore.saveStartLongitude(getActivity(), startStationLongitude);
        StationStore.saveStartLatitude(getActivity(), startStationLatitude);
        StationStore.saveGoalLongitude(getActivity(), goalStationLongitude);
        StationStore.saveGoalLatitude(getActivity(), goalStationLatitude);
    }

    /**
     * 検索
     */
    private void search() {
        // Rebuilds the search conditions from the current inputs on every search and keeps them in
        // the searchData field; this call can also replace dateTimeCondition (see
        // buildSearchData).
        searchData = buildSearchData();

        // Both branches open the result screen with the same arguments, passing specifiedTrain,
        // which is null on the route branch; only the train branch also sends an analytics event.
        // railInfoList is cast to ArrayList, so it must be an ArrayList or null.
        if (specifiedTrain != null) {
            // 列車指定の場合
            Intent intent = TransferResultActivity.createResultIntent(getActivity(), searchData, specifiedTrain,
                    (ArrayList<RailInfoDetailData>) railInfoList, false);
            startActivity(intent);
            AnalyticsTracker.sendEvent(getActivity(), "乗換検索TOP操作", "列車指定検索開始", null, 0L);
        } else {
            // 経路探索の場合
            Intent intent = TransferResultActivity.createResultIntent(getActivity(), searchData, specifiedTrain,
                    (ArrayList<RailInfoDetailData>) railInfoList, false);
            startActivity(intent);

            if (searchPending) {

            }
        }

    }

    /**
     * 更新通知
     */
    @Override
    public void onContractUpdated() {

    }

    /**
     * 引数取得。
     *
     * @return 引数
     */
    protected TransferTopArgs getArgs() {
        // Reads the payload once and caches it; the arguments bundle must carry a TransferTopArgs
        // under BUNDLE_KEY_VALUE, since callers dereference searchData on the result.
        if (args == null) {
            args = (TransferTopArgs) getArguments().getSerializable(BUNDLE_KEY_VALUE);
        }
        return args;
    }


    /**
     * 引数からUIを作成
     */
    protected void bindViews(View view) {
        //各エレメントを紐づけ
        bindStationInput(view);
        // bindStationInput runs first because it assigns stationInputView and specifiedTrainView,
        // which this call reads.
        bindSpecifiedTrainView(view);
        // Assigns dateTimeView, which onDateTimeSet and switchToStationInput use later; it reads
        // dateTimeCondition, which onCreate has already created.
        bindDateTime(view);
        bindSetCondition(view);
        bindSearchButton(view);
        bindDetourList(view);
    }

    /**
     * 遅延情報リストを表示
     */
    protected void bindDetourList(View view) {
        // Adds one row per entry in list order; nothing is added when railInfoList is null or
        // empty.
        ViewGroup container = (ViewGroup) view.findViewById(R.id.trn_top_detour_layout);
        if (railInfoList != null) {
            for (int i = 0; i < railInfoList.size(); i++) {
                // The index is passed so the row can pick its top, middle or bottom background.
                container.addView(createDetourView(railInfoList.get(i), i));
            }
        }
    }

    /**
     * 遅延情報をUIに登録
     * @param railInfo 遅延情報
     * @param index 位置
     * @return Detour view
     */
    private View createDetourView(final RailInfoDetailData railInfo, int index) {
        // Inflated without a parent; bindDetourList adds it to the container afterwards.
        final View detourView = getActivity().getLayoutInflater().inflate(R.layout.trn_top_detour_layout, null);
        TextView railNameText = (TextView) detourView.findViewById(R.id.trn_top_detour_railname_text);
        TextView sectionText = (TextView) detourView.findViewById(R.id.trn_top_detour_section_text);
        ImageButton deleteBtn = (ImageButton) detourView.findViewById(R.id.trn_top_detour_rail_delete_btn);

        // Deleting hides the row instead of detaching it and removes the entry from railInfoList
        // via List.remove(Object), so a later search passes the list to the result screen without
        // it.
        deleteBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                detourView.setVisibility(View.GONE);
                railInfoList.remove(railInfo);

            }
        });
        railNameText.setText(railInfo.getRailName());
        sectionText.setText(railInfo.getSectionName());

        int backgroundId;

        // Checked in this order: the last row gets the bottom background and loses its divider,
        // the first the top one, any other the middle one. With three rows, index 0 is top, 1
        // middle and 2 bottom; a single row is index 0 and also the last, so it gets the bottom
        // style. The size is read only when the row is created, so deleting rows later does not
        // restyle the others.
        if (index == railInfoList.size() - 1) {
            backgroundId = R.drawable.cmn_list_item_bottom_yellow_selector;
            View dividerView = detourView.findViewById(R.id.list_divider);
            dividerView.setVisibility(View.GONE);
        } else if (index == 0) {
            backgroundId = R.drawable.cmn_list_item_top_yellow_selector;
        } else {
            backgroundId = R.drawable.cmn_list_item_middle_yellow_selector;
        }

        // API level 16 and above use setBackgroundResource; older levels load the drawable
        // themselves and call setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            detourView.setBackgroundResource(backgroundId);
        } else {
            detourView.setBackgroundDrawable(getResources().getDrawable(backgroundId));
        }
        return detourView;
    }

    /**
     * 入力エラーのダイアログを表示する
     * @param transferStation エラー種別
     */
    private void showInputError(InputErrorType transferStation) {
        // Maps the error to the field it concerns. START_NODE_ERROR and every other kind,
        // including SAME_INPUT_ERROR, SERIES_INPUT_ERROR and NO_INPUT_ERROR, fall to START.
        if (transferStation == InputErrorType.GOAL_NODE_ERROR) {
            fieldKind = FieldKind.GOAL;
        } else if (transferStation == InputErrorType.VIA1_NODE_ERROR) {
            fieldKind = FieldKind.VIA1;
        } else if (transferStation == InputErrorType.VIA2_NODE_ERROR) {
            fieldKind = FieldKind.VIA2;
        } else if (transferStation == InputErrorType.VIA3_NODE_ERROR) {
            fieldKind = FieldKind.VIA3;
        } else {
            fieldKind = FieldKind.START;
        }

        // 確認ダイアログ表示
        showDialogFragment(ErrorDialogFragment.create(
                R.string.input_error_dialog_title,
                transferStation.getMsgId(),
                R.string.common_cancel,
                -1), 0);
    }

    /**
     * 指定列車の情報をエレメントに紐づけ
     * @param view view
     */
    private void bindSpecifiedTrainView(View view) {
        // Fills the train panel only when both the panel and a selected train exist; otherwise the
        // panel is left untouched.
        if (specifiedTrainView != null) {
            if (specifiedTrain != null) {
                // データあり
                TextView startStationText = (TextView) specifiedTrainView.findViewById(R.id.specified_train_start_station_text);
                TextView goalStationText = (TextView) specifiedTrainView.findViewById(R.id.specified_train_goal_station_text);
                TextView dataTimeText = (TextView) specifiedTrainView.findViewById(R.id.specified_train_date_time_text);
                TextView serviceNameText = (TextView) specifiedTrainView.findViewById(R.id.specified_train_service_name_text);
                TextView destinationText = (TextView) specifiedTrainView.findViewById(R.id.specified_train_destination_text);
                Button deleteButton = (Button) specifiedTrainView.findViewById(R.id.specified_train_delete_button);
                startStationText.setText(specifiedTrain.getStartStationName());
                goalStationText.setText(specifiedTrain.getGoalStationName());

                // The departure time is parsed with the yyyyMMddHHmm pattern, then shown as the
                // formatted date, the formatted time and the departure suffix joined without
                // separators.
                Calendar cal = DateUtil.parseCalendar(specifiedTrain.getDepartureTime(), DateUtil.DateFormatType.DATETIME_yyyyMMddHHmm.getPattern());
                dataTimeText.setText(DateUtil.formatDate(getActivity(), cal)
                        + DateUtil.formatTime(getActivity(), cal) + getString(R.string.common_depature_suffix));

                serviceNameText.setText(specifiedTrain.getServiceName());
                // common_arrival_station is a format string that takes the destination name.
                destinationText.setText(getString(R.string.common_arrival_station, specifiedTrain.getDestinationName()));

                // Tapping delete only asks for confirmation; the panel switch happens in
                // onClickDialogFragment when the SPECIFIED_TRAIN_DELETE dialog returns the
                // positive button.
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialogFragment dialog = AlertDialogFragment.create(
                                getString(R.string.dialog_specified_train_delete_title),
                                getString(R.string.dialog_specified_train_delete_message),
                                R.string.common_ok, R.string.common_cancel);
                        showDialogFragment(dialog, DialogType.SPECIFIED_TRAIN_DELETE.getRequestCode());
                    }
                });
            }
        }
    }

    /**
     * 駅入力をエレメントに紐づけ
     * @param view view
     */
    protected void bindStationInput(View view) {
        // Picks which panel the contract drives: the station panel when no train is selected,
        // otherwise the train panel, and the other one is hidden. Both views are kept in fields so
        // switchToStationInput can swap them later.
        View stationView = view.findViewById(R.id.trn_top_station_input_field);
        stationInputView = stationView;

        View specifiedTrainView_ = view.findViewById(R.id.trn_top_station_specified_train_input_field);
        specifiedTrainView = specifiedTrainView_;

        View fieldView;
        if (specifiedTrain == null) {
            fieldView = stationView;
            stationView.setVisibility(View.VISIBLE);
            specifiedTrainView_.setVisibility(View.GONE);
        } else {
            stationView.setVisibility(View.GONE);
            specifiedTrainView_.setVisibility(View.VISIBLE);
            fieldView = specifiedTrainView_;
        }

        // すべて空の場合
        boolean isAllBlank = railInfoList == null && specifiedTrain == null;

        // isAllBlank is true only when there is neither rail information nor a selected train; the
        // contract gets the same TransferStationInfo instance that setStation writes to.
        contract = new TransferTopContract(getActivity(), fieldView, this, getArgs().searchData, isAllBlank);
        contract.setupViews();
    }

    /**
     * 日付をエレメントに紐づけ
     * @param view view
     */
    protected void bindDateTime(View view) {
        dateTimeView = (TextView) view.findViewById(R.id.trn_top_datetime);
        String text = buildDateTimeText();
        dateTimeView.setText(text);

        dateTimeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog gets a new DateTimeCondition built from the current date-time and
                // basis rather than the field itself, and the field is replaced only in
                // onDateTimeSet.
                DateTimeCondition dateTimeConditionCopy = new DateTimeCondition(dateTimeCondition.getDateTime(), dateTimeCondition.getBasisType());
                DateTimeSettingDialogFragment dialogFragment
                        = DateTimeSettingDialogFragment.newInstance(dateTimeConditionCopy, false);
                // 乗り換え案内用
                int listenerId = DialogType.TRANSFER_DATETIME_SETTING.getRequestCode();
                // Registers this fragment as the dialog's target under the
                // TRANSFER_DATETIME_SETTING request code, the same code passed to
                // showDialogFragment.
                dialogFragment.setTargetFragment(TransferTopBaseFragment.this, listenerId);
                showDialogFragment(dialogFragment, listenerId);
            }
        });

        // 列車指定指定の場合は非表示
        if (specifiedTrain != null) {
            // A selected train fixes the base time to its departure time (see buildSearchData), so
            // the date-time line is hidden; switchToStationInput shows it again.
            dateTimeView.setVisibility(View.GONE);
        }

    }

    /**
     * 検索条件設定画面へのリンクを紐づけ
     * @param view view
     */
    protected void bindSetCondition(View view) {
        // The icons are drawn from settings read once here, when the view is bound.
        View setCondView = view.findViewById(R.id.trn_top_setcond);
        bindConditionIcons(setCondView);

        setCondView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the settings screen with KEY_SEARCH_TYPE set to "SEARCH", then logs the
                // tap.
                Intent intent = new Intent(getActivity(), TransferSettingsActivity.class);
                intent.putExtra("KEY_SEARCH_TYPE", "SEARCH");
                startActivity(intent);

                AnalyticsTracker.sendEvent(getActivity(),
                        "乗換検索TOP操作", "検索条件選択", null, 0L);
            }
        });
    }

    /**
     * 検索条件アイコンをエレメントに紐づけ
     * @param view view
     */
    protected void bindConditionIcons(View view) {
        // Each transport type shows an on or off icon depending on whether it is enabled in
        // LocalSettings.
        FragmentActivity context = getActivity();

        // Traffic types.
        boolean isPlane = LocalSettings.isTransportEnabled(context, LocalSettings.TransportType.AIRPLANE);
        boolean isShinkansen = LocalSettings.isTransportEnabled(context, LocalSettings.TransportType.SHINKANSEN);
        boolean isPaidTrain = LocalSettings.isTransportEnabled(context, LocalSettings.TransportType.PAYTRAIN);
        boolean isExpressBus = LocalSettings.isTransportEnabled(context, LocalSettings.TransportType.EXPRESSBUS);
        boolean isBus = LocalSettings.isTransportEnabled(context, LocalSettings.TransportType.BUS);
        boolean isShip = LocalSettings.isTransportEnabled(context, LocalSettings.TransportType.FERRY);

        // Fare type.
        LocalSettings.FareType fare = LocalSettings.getFareType(context);

        // Sort setting.
        LocalSettings.SortOrder sort = LocalSettings.getSortOrder(context);

        // 歩行時の速度
        LocalSettings.WalkSpeedType walkSpeed = LocalSettings.getWalkSpeedType(context);

        // Airplane
        ImageView airplane = (ImageView) view.findViewById(R.id.serchCondition_useAirplain);
        if (isPlane) {
            airplane.setImageResource(R.drawable.vector_choice_traffic_flight_on_24dp);
        } else {
            airplane.setImageResource(R.drawable.vector_choice_traffic_flight_off_24dp);
        }

        // Shinkansen
        ImageView shinkansen = (ImageView) view.findViewById(R.id.serchCondition_useShinkansen);
        if (isShinkansen) {
            shinkansen.setImageResource(R.drawable.vector_choice_traffic_bullettrain_on_24dp);
        } else {
            shinkansen.setImageResource(R.drawable.vector_choice_traffic_bullettrain_off_24dp);
        }

        // Paid train
        ImageView paidTrain = (ImageView) view.findViewById(R.id.serchCondition_usePaidtrain);
        if (isPaidTrain) {
            paidTrain.setImageResource(R.drawable.vector_choice_paidtrain_on_24dp);
        } else {
            paidTrain.setImageResource(R.drawable.vector_choice_paidtrain_off_24dp);
        }

        // Express bus
        ImageView expressBus = (ImageView) view.findViewById(R.id.serchCondition_useKosokubus);
        if (isExpressBus) {
            expressBus.setImageResource(R.drawable.vector_choice_transit_kosokubus_on_24dp);
        } else {
            expressBus.setImageResource(R.drawable.vector_choice_transit_kosokubus_off_24dp);
        }

        // Bus
        ImageView bus = (ImageView) view.findViewById(R.id.serchCondition_useBus);
        if (isBus) {
            bus.setImageResource(R.drawable.vector_choice_transit_bus_on_24dp);
        } else {
            bus.setImageResource(R.drawable.vector_choice_transit_bus_off_24dp);
        }

        // Ship
        ImageView ship = (ImageView) view.findViewById(R.id.serchCondition_useShip);
        if (isShip) {
            ship.setImageResource(R.drawable.vector_choice_transit_ferry_on_24dp);
        } else {
            ship.setImageResource(R.drawable.vector_choice_transit_ferry_off_24dp);
        }

        // IC
        ImageView imgFare = (ImageView) view.findViewById(R.id.serchCondition_useFareType);
        // Only the IC fare type shows the IC icon; every other fare type shows the cash icon.
        if (fare.equals(LocalSettings.FareType.IC)) {
            imgFare.setImageResource(R.drawable.use_ic);
        } else {
            imgFare.setImageResource(R.drawable.use_cash);
        }

        // 歩行速度
        TextView textWalkSpeed = (TextView) view.findViewById(R.id.serchCondition_useWalkSpeed);
        // The walk speed value supplies both the label and the left icon; the other three compound
        // drawable slots are cleared with 0.
        textWalkSpeed.setText(walkSpeed.getLabel());
        textWalkSpeed.setCompoundDrawablesWithIntrinsicBounds(walkSpeed.getIconResId(), 0, 0, 0);


        // 優先順位
        TextView sortview = (TextView) view.findViewById(R.id.serchCondition_useOrder);
        // Seven sort orders have labels; any other value hides the sort view.
        if (sort.equals(LocalSettings.SortOrder.TIME)) {
            sortview.setText(R.string.trn_cmn_condition_order_time);
        } else if (sort.equals(LocalSettings.SortOrder.MONEY)) {
            sortview.setText(R.string.trn_cmn_condition_order_money);
        } else if (sort.equals(LocalSettings.SortOrder.TRANSFER)) {
            sortview.setText(R.string.trn_cmn_condition_order_transfer);
        } else if (sort.equals(LocalSettings.SortOrder.PASS)) {
            sortview.setText(R.string.trn_cmn_condition_order_pass);
        } else if (sort.equals(LocalSettings.SortOrder.ESCALATOR)) {
            sortview.setText(R.string.trn_cmn_condition_order_escalator);
        } else if (sort.equals(LocalSettings.SortOrder.ELEVATOR)) {
            sortview.setText(R.string.trn_cmn_condition_order_elevator);
        } else if (sort.equals(LocalSettings.SortOrder.RECOMMEND)) {
            sortview.setText(R.string.trn_cmn_condition_order_recommend);
        } else {
            sortview.setVisibility(View.GONE);
        }
    }

    /**
     * 検索ボタンをエレメントに紐づけ
     * @param view view
     */
    protected void bindSearchButton(View view) {
        Button searchButton = (Button) view.findViewById(R.id.trn_top_btn_search);
        searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Every search from this button goes through validation first.
                validateAndSearch();
            }
        });
    }

    @Override
    public void onCancelDialogFragment(BaseDialogFragment dialogFragment, int listnerId) {
    }

    public void onDialogFragmentAction(int listnerId) {
    }

    @Override
    public void onClickDialogFragment(BaseDialogFragment dialogFragment, int listnerId, int buttonType) {
        // Only a positive answer on the specified-train delete dialog acts; any other dialog or
        // button is ignored.
        switch (DialogType.fromRequestCode(listnerId)) {
            case SPECIFIED_TRAIN_DELETE:
                if (buttonType == Dialog.BUTTON_POSITIVE) {
                    switchToStationInput();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPageResult(Object result, int returnCode, int requestCode) {
        super.onPageResult(result, returnCode, requestCode);
        // Request code 0 is the station input page started by onFieldClick, and the field kind it
        // stored in the arguments decides which station the NodeData result replaces. Without a
        // stored kind the result is dropped; the key is removed either way, so a later result
        // cannot reuse it.
        if (requestCode == 0) {

            Bundle bundle = getArguments();

            FieldKind fieldKind = (FieldKind) bundle.getSerializable(BUNDLE_KEY_FIELD_KIND);
            if (fieldKind != null) {
                NodeData nodeData = (NodeData) result;
                setStation(fieldKind, nodeData);
            }

            bundle.remove(BUNDLE_KEY_FIELD_KIND);
        }

        // Request code 1 delivers a whole TransferStationInfo, and all five fields are overwritten
        // in turn with whatever its getters return.
        if (requestCode == 1) {

            // 各駅の状態を更新
            TransferStationInfo station = (TransferStationInfo) result;
            setStation(FieldKind.START, station.getStartStation());
            setStation(FieldKind.GOAL, station.getGoalStation());
            setStation(FieldKind.VIA1, station.getVia1Station());
            setStation(FieldKind.VIA2, station.getVia2Station());
            setStation(FieldKind.VIA3, station.getVia3Station());
        }
    }

    /**
     * 出発地、目的地、経由地を設定する
     * @param field 設定する欄の種類
     * @param nodeData 設定する駅
     */
    public void setStation(FieldKind field, NodeData nodeData) {
        // Writes into the arguments' TransferStationInfo, the instance the contract was
        // constructed with and the one validateAndSearch checks.
        switch (field) {
            case START:
                getArgs().searchData.setStartStation(nodeData);
                break;
            case GOAL:
                getArgs().searchData.setGoalStation(nodeData);
                break;
            case VIA1:
                getArgs().searchData.setVia1Station(nodeData);
                break;
            case VIA2:
                getArgs().searchData.setVia2Station(nodeData);
                break;
            case VIA3:
                getArgs().searchData.setVia3Station(nodeData);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before the views are bound, because bindDateTime and buildDateTimeText
        // read it right away.
        dateTimeCondition = new DateTimeCondition();
    }

    @Override
    public void onDismissDialogFragment(BaseDialogFragment dialogFragment, int listnerId) {
    }

    @Override
    public void onShowDialogFragment(BaseDialogFragment fragment, int dialogId) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // 乗換案内用
        switch (item.getItemId()) {
            // Both menu entries start an activity and then still go to the superclass handler,
            // whose return value is passed back.
            case R.id.menu_transfer_bookmark_hisotry:
                Intent historyIntent = TransferResultActivity.createBookmarkHistoryIntent(getActivity());
                startActivity(historyIntent);
                break;
            case R.id.menu_transfer_myroute:
                Intent myrouteIntent = new Intent(getActivity(), MyRouteActivity.class);
                startActivity(myrouteIntent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * 検索のインテントを作成、遷移する。
     * 駅情報の設定が正しくない場合エラーダイアログを表示する。
     */
    private void validateAndSearch() {
        // 入力チェック
        InputErrorType result = getArgs().searchData.validate();
        // Only a valid input is searched and saved to the history and station store.
        switch (result) {
            // A valid input is searched first, then the history and the start and goal stations
            // are saved.
            case NO_ERROR:
                search();
                // 入力情報履歴を保存
                saveHistory();
                // 駅情報を保存
                saveStationsToPrefs();
                break;
            // With a selected train, the blank start and goal are filled from the train and
            // validation runs again. With no train, control falls through the next two cases to
            // showInputError with NO_INPUT_ERROR, which is reported against the START field.
            case NO_INPUT_ERROR:
                if (specifiedTrain != null) {
                    // 列車指定の場合、詳細情報から出発駅と目的駅を生成する
                    getArgs().searchData.setStartStation(new NodeData(specifiedTrain.getStartStationName(), specifiedTrain.getStartNodeId()));
                    getArgs().searchData.setGoalStation(new NodeData(specifiedTrain.getGoalStationName(), specifiedTrain.getGoalNodeId()));
                    // Re-checks the filled inputs: if they now pass, the NO_ERROR branch searches
                    // and saves; if another error remains, this same switch handles it.
                    validateAndSearch();
                    break;
                }
            // Same pattern for a missing start only: it is filled from the train when there is
            // one, otherwise control falls through to the error dialog.
            case START_INPUT_ERROR:
                if (specifiedTrain != null) {
                    // 列車指定の場合、詳細情報から出発駅のみを値をセットする
                    getArgs().searchData.setStartStation(new NodeData(specifiedTrain.getStartStationName(), specifiedTrain.getStartNodeId()));
                    validateAndSearch();
                    break;
                }
            // Same pattern for a missing goal only.
            case GOAL_INPUT_ERROR:
                if (specifiedTrain != null) {
                    // 列車指定の場合、詳細情報から目的駅のみを値をセットする
                    getArgs().searchData.setGoalStation(new NodeData(specifiedTrain.getGoalStationName(), specifiedTrain.getGoalNodeId()));
                    validateAndSearch();
                    break;
                }
            // The remaining errors show the dialog; showInputError maps the node errors to their
            // fields.
            case SAME_INPUT_ERROR:
            case SERIES_INPUT_ERROR:
            case START_NODE_ERROR:
            case GOAL_NODE_ERROR:
            case VIA1_NODE_ERROR:
            case VIA2_NODE_ERROR:
            case VIA3_NODE_ERROR:
                showInputError(result);
                break;
            // Any other result does nothing.
            default:
                break;
        }
    }

    /**
     * 入力内容から検索条件を生成する。日時が未指定の場合は日時条件を作り直す。
     * @return 検索条件
     */
    protected TransferSearchData buildSearchData() {
        // Start and goal are taken as they are, while via stations are packed in order and nulls
        // are skipped. For example, via1 null, via2 A and via3 B give [A, B].
        NodeData startNode = getArgs().searchData.getStartStation();
        NodeData goalNode = getArgs().searchData.getGoalStation();
        List<NodeData> viaNode = new ArrayList<NodeData>();

        NodeData via1 = getArgs().searchData.getVia1Station();
        NodeData via2 = getArgs().searchData.getVia2Station();
        NodeData via3 = getArgs().searchData.getVia3Station();
        if (via1 != null) {
            viaNode.add(via1);
        }
        if (via2 != null) {
            viaNode.add(via2);
        }
        if (via3 != null) {
            viaNode.add(via3);
        }

        // No pass node is ever set here.
        String passNode = null;

        // 基準
        int baseType = BasisType.DEPARTURE.getValue();

        // 基準時間（列車指定ありの場合は列車指定の時刻）
        String baseTime = null;
        // A selected train gives its departure time with a departure basis. Otherwise the
        // date-time condition decides; when none was picked explicitly it is first replaced by a
        // newly constructed one, which also replaces the field that the date-time dialog copies.
        if (specifiedTrain != null) {
            baseTime = specifiedTrain.getDepartureTime();
            baseType = BasisType.DEPARTURE.getValue();
        } else {
            if (!dateTimeSpecified) {
                // 暗黙の日付指定の場合
                dateTimeCondition = new DateTimeCondition();
            }
            baseTime = dateTimeCondition.getDateTime();
            baseType = dateTimeCondition.getBasisType().getValue();
        }

        // Sort order, walk speed and search options are read from settings on each call, so
        // changes made on the settings screen apply to the next search.
        FragmentActivity context = getActivity();

        // 並び順をとる
        String sort = LocalSettings.getSort(context);

        // 歩行速度
        String walkSpeed = LocalSettings.getWalkSpeed(context);

        // Option
        TransferSearchData.SearchOptions options = TransferSearchData.SearchOptions.create(context);

        TransferSearchData searchData = new TransferSearchData(startNode, goalNode, viaNode, passNode, baseTime,
                baseType, sort, walkSpeed, options);

        return searchData;
    }

    /**
     * 日付条件情報を表示用の文字列に変換する
     * @return 日付文字列
     */
    protected String buildDateTimeText() {
        // Has three shapes. When no date-time was picked it gives the initial title and the basis
        // label. When one was picked it gives the date, then the time unless the basis is FIRST or
        // LAST, then the label, each part followed by a space. A DEPARTURE basis gives "<date>
        // <time> <label>" and FIRST gives "<date> <label>".
        StringBuilder builder = new StringBuilder();
        if (!dateTimeSpecified) {
            builder.append(getResources().getString(R.string.trn_top_datetime_init_title) + " ");
        } else {
            // When no activity is attached, the date and time are left out and only the basis
            // label is added.
            if (getActivity() != null) {
                builder.append(dateTimeCondition.getDateText(getActivity()) + " ");
                if (dateTimeCondition.getBasisType() != BasisType.FIRST && dateTimeCondition.getBasisType() != BasisType.LAST) {
                    builder.append(dateTimeCondition.getTimeText(getActivity()) + " ");
                }
            }
        }
        builder.append(getResources().getString(dateTimeCondition.getBasisLabelResId()));
        return builder.toString();
    }

    @Override
    public void onDateTimeSet(DateTimeCondition dateTimeCondition, boolean nowTime) {
        // 現在時刻が指定された場合は、暗黙の現在時刻と解釈して現在時刻判定
        this.dateTimeCondition = dateTimeCondition;
        // Picking "now" clears dateTimeSpecified, so the line shows the initial title again and
        // buildSearchData rebuilds the condition at search time; any other pick is kept as given.
        dateTimeSpecified = !nowTime;
        String dateTimeText = buildDateTimeText();
        dateTimeView.setText(dateTimeText);
    }

    @Override
    public void onFieldClick(FieldKind fieldKind) {
        // Opens the station input page with request code 0; the field kind is stored in the
        // arguments so onPageResult knows which field the returned NodeData belongs to.
        StationInputFragment fragment = StationInputFragment.newInstance(fieldKind);
        startPageForResult(fragment, 0);
        getArguments().putSerializable(BUNDLE_KEY_FIELD_KIND, fieldKind);
    }
}
