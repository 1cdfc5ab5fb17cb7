/*
 * Builds the station-details dialog for one section of a transfer route result: a list of actions
 * (re-search, timetable, alarm, congestion report, exit information, taxi, walking map and route,
 * gourmet, hotel, Plat) filtered by the section's position, the travel methods around it and the
 * app mode. newInstance packs the sections, flags and around-station info into the argument
 * bundle, and onCreate copies them into fields. onCreateDialog inflates one row per
 * StationDetailType in declaration order and passes each row to setupListItem, which sets its
 * text, icon and visibility. Each row's view ID is its enum ordinal; onClick maps that ID back to
 * the type, reports a fixed value to the target listener and dismisses.
 */
package com.sysazo.ui.fragment.contents.transfer.result;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sysazo.local.nttransfer.R;
import com.sysazo.property.AppProperty;
import com.sysazo.ui.base.BaseDialogFragment;
import com.sysazo.ui.base.DialogFragmentListener;
import com.sysazo.ui.dialog.DialogType;
import com.sysazo.ui.fragment.contents.transfer.result.value.DetailRouteInfo;
import com.sysazo.ui.fragment.contents.transfer.result.value.MoveValue;
import com.sysazo.ui.fragment.contents.transfer.result.value.TransferResultSectionValue;

/**
 * 乗換詳細の結果画面の駅詳細ダイアログ.
 */
public class StationDetailsDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    /**
     * セクション情報.
     */
    private static final String BUNDLE_KEY_SECTION_VALUE = "StationDetailsDialogFragment.BUNDLE_KEY_SECTION_VALUE";

    /**
     * 前のセクション情報.
     */
    private static final String BUNDLE_KEY_PRE_METHOD_VALUE = "StationDetailsDialogFragment.BUNDLE_KEY_PRE_METHOD_VALUE";

    /**
     * 経路詳細から遷移しているか.
     */
    private static final String BUNDLE_KEY_IS_RESEARCH = "StationDetailsDialogFragment.BUNDLE_KEY_IS_RESEARCH";

    /**
     * 周辺情報.
     */
    private static final String BUNDLE_KEY_AROUND_STATION_VALUE = "StationDetailsDialogFragment.BUNDLE_KEY_AROUND_STATION_VALUE";

    /**
     * 現在のルートインデックス
     */
    private static final String BUNDLE_KEY_ROUTE_INDEX = "StationDetailsDialogFragment.BUNDLE_KEY_ROUTE_INDEX";

    /**
     * タクシー配車エリアかどうか.
     */
    private static final String BUNDLE_KEY_IS_TAXI_ALLOCATION_AREA = "StationDetailsDialogFragment.BUNDLE_KEY_IS_TAXI_ALLOCATION_AREA";

    /**
     * ダイアログに表示する項目の種別.
     */
    enum StationDetailType {

        /**
         * Declaration order matters in three ways: ordinals become row view IDs that onClick
         * decodes, rows are added in this order, and onCreateDialog stops at WalkMap in web or
         * transit-only mode, so WalkMap and every constant after it are then skipped. The
         * arguments are the exit-icon flag, the icon, the title and whether the row belongs to the
         * around-information section.
         */
        Research(false, R.drawable.vector_resultdetail_search_24dp, R.string.transfer_result_detail_dialog_research, false),
        TimeTable(false, R.drawable.vector_timetable_24dp, R.string.transfer_result_detail_dialog_timetable, false),
        Alarm(false, R.drawable.vector_resultdetail_alarm_24dp, R.string.transfer_result_detail_dialog_alarm, false),
        Congestion(false, R.drawable.vector_komirepo_icon_24dp, R.string.rail_contribution_title, false),
        ExitInformation(false, R.drawable.vector_resultdetail_exit_24dp, R.string.transfer_result_detail_dialog_exit_information, false),
        Taxi(true, R.drawable.vector_resultdetail_taxi_24dp, R.string.tmt_footer_taxi_link_text, false),

        /**
         * Every constant from here on has isAroundInfo true, so onCreateDialog places it in the
         * around-information group instead of the main details group.
         */
        WalkMap(true, R.drawable.icon_sysazo, R.string.transfer_result_detail_dialog_walk_map, true),
        WalkRoute(true, R.drawable.icon_sysazo, R.string.transfer_result_detail_dialog_walk_route, true),
        Gourmet(true, R.drawable.vector_resultdetail_gourmet_24dp, R.string.transfer_result_detail_dialog_gourmet, true),
        Hotel(true, R.drawable.vector_resultdetail_hotel_24dp, R.string.transfer_result_detail_dialog_hotel, true),
        Plat(true, R.drawable.app_icon_plat, R.string.transfer_result_detail_dialog_plat, true);

        /**
         * 出口アイコンを表示するかどうか.
         */
        private boolean hasExitIcon;

        /**
         * Drawable for the row's left icon and string for its title; for Research and WalkRoute
         * the title is a format string that setupListItem fills with the section's start node
         * name.
         */
        private int iconResId;
        private int titleResId;

        /**
         * 周辺情報かどうか.
         */
        private boolean isAroundInfo;

        StationDetailType(boolean isHasExitIcon, int iconResId, int titleResId, boolean isAroundInfo) {
            this.hasExitIcon = isHasExitIcon;
            this.iconResId = iconResId;
            this.titleResId = titleResId;
            this.isAroundInfo = isAroundInfo;
        }

        int getTitleResId() {
            return titleResId;
        }

        boolean hasExitIcon() { return hasExitIcon; }

        boolean isAroundInfo() { return isAroundInfo; }

        int getIconResId() { return iconResId; }

    }

    /**
     * Filled from the arguments in onCreate. sectionValue is this station's section and must be
     * non-null for setupListItem; preSectionValue is the section before it and may be null, which
     * the visibility rules handle; aroundStationValue supplies the gourmet and hotel URLs.
     */
    private TransferResultSectionValue sectionValue;
    private TransferResultSectionValue preSectionValue;
    private DetailRouteInfo aroundStationValue;
    /**
     * Taxi-area flag from the arguments, checked only by the Taxi row.
     */
    private boolean isTaxiAllocationArea;

    /**
     * Configures one inflated row and returns the same view. It sets the ID to the type's ordinal,
     * fills the icon and title, shows the exit arrow when hasExitIcon is true, and sets visibility
     * using the per-type rules below. WalkMap is only ever hidden here; otherwise it keeps the
     * layout's default visibility.
     */
    private View setupListItem(StationDetailType type, View view) {
        view.setId(type.ordinal());
        ImageView imageView = (ImageView) view.findViewById(R.id.cmn_list_item_icon);
        imageView.setVisibility(View.VISIBLE);
        TextView textView = (TextView) view.findViewById(R.id.cmn_list_item_text);

        boolean isCarMode = AppProperty.isCarMode(getActivity());
        boolean isWebMode = AppProperty.isWebMode(getActivity());
        boolean isTransitOnlyMode = AppProperty.isTransitOnlyMode(getActivity());
        // Holds the standard-mode flag, not the taxi-area flag; the area flag comes from the field
        // isTaxiAllocationArea.
        boolean isTaxiAllocation = AppProperty.isStandardMode(getActivity());

        imageView.setImageResource(type.getIconResId());

        if (type != StationDetailType.Research && type != StationDetailType.WalkRoute) {
            textView.setText(type.getTitleResId());
        } else {
            textView.setText(getString(type.getTitleResId(), sectionValue.getStartNodeName()));
        }

        if (type.hasExitIcon()) {
            ImageView arrowIcon = (ImageView) view.findViewById(R.id.cmn_list_item_icon_right);
            arrowIcon.setImageResource(R.drawable.vector_exit_to_app_24dp);
            arrowIcon.setVisibility(View.VISIBLE);
        }

        MoveValue.MethodValue methodValue = null;
        MoveValue.MethodValue preMethodValue = null;

        // methodValue is the method of this section's move and preMethodValue that of the previous
        // section's move. Either stays null when its section or move is missing, and the cases
        // below treat null as "no method".
        if (sectionValue.getMoveValue() != null) {
            methodValue = sectionValue.getMoveValue().getMethodValue();
        }
        if (preSectionValue != null && preSectionValue.getMoveValue() != null) {
            preMethodValue = preSectionValue.getMoveValue().getMethodValue();
        }
        switch (type) {
            case Research:
                // ゴールの場合、または経路詳細からの再検索で出発地点の場合は表示しない
                boolean isResearch = getArguments().getBoolean(BUNDLE_KEY_IS_RESEARCH);
                // For example, a start section opened through the route-details re-search path
                // (isResearch true) hides the row, while the same section opened with isResearch
                // false shows it.
                if (sectionValue.isGoal() || (isResearch && sectionValue.isStart())) {
                    view.setVisibility(View.GONE);
                } else {
                    view.setVisibility(View.VISIBLE);
                }
                break;
            case TimeTable:
                // ゴールの場合、運賃が無い場合、移動手段が無い場合、車か徒歩の場合、概算時刻の場合は表示しない。
                view.setVisibility(View.GONE);
                if (!sectionValue.isGoal()) {
                    if (sectionValue.getFare() == null) {
                        break;
                    }
                    if (methodValue != null && !methodValue.isCar() && !methodValue.isWalk()) {
                        if (!sectionValue.isRoughTime()) {
                            view.setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;
            case Alarm:
                // 前が車か徒歩の場合、または通過駅の場合は表示しない。
                view.setVisibility(View.GONE);
                // A null previous method counts as allowed, so a section with no preceding move
                // shows the alarm unless it is a passthrough.
                if ((preMethodValue == null || (!preMethodValue.isCar() && !preMethodValue.isWalk())) && !sectionValue.isPassthrough()) {
                    view.setVisibility(View.VISIBLE);
                }
                break;
            case Congestion:
                // ゴールの場合はコントリビューションを追加しない。次の移動手段が無い場合、バス、車、フェリー、飛行機、徒歩の場合は追加しない。
                if (getSectionValue().isGoal() || sectionValue.getMoveValue() == null) {
                    view.setVisibility(View.GONE);
                } else {
                    MoveValue moveValue = sectionValue.getMoveValue();
                    MoveValue.MethodValue nextMethodValue = moveValue.getMethodValue();
                    if (nextMethodValue == null || nextMethodValue.isBus() || nextMethodValue.isCar()
                            || nextMethodValue.isFerry() || nextMethodValue.isFlight() || nextMethodValue.isWalk()) {
                        view.setVisibility(View.GONE);
                    } else {
                        view.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case ExitInformation:
                // ゴールで、前が電車のときのみ出口案内を追加する
                view.setVisibility(View.GONE);
                if (getSectionValue().isGoal()) {
                    // A non-null preMethodValue can only come from a non-null preSectionValue, so
                    // the rough-time check below cannot hit a null.
                    if (preMethodValue != null && preMethodValue.isTrain()) {
                        if (!preSectionValue.isRoughTime()) {
                            view.setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;
            case Taxi:
                // タクシー配車リンクは経路の出発地点かつタクシー配車エリアの場合のみ表示する
                view.setVisibility(View.GONE);
                // Needs standard or car mode, a start section and the taxi-area flag. When all
                // three hold, the row also shows its secondary text line from the layout that
                // onCreateDialog inflates for Taxi.
                if (isTaxiAllocation || isCarMode) {
                    if (getSectionValue().isStart()) {
                        if (isTaxiAllocationArea) {
                            TextView subTextView = (TextView) view.findViewById(R.id.cmn_list_item_sub_text);
                            subTextView.setText(R.string.transfer_result_detail_taxi_link_sub_text);
                            subTextView.setVisibility(View.VISIBLE);
                            view.setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;
            case WalkMap:
                // Web版、乗換オンリーモードでは表示しない。
                if (isWebMode || isTransitOnlyMode) {
                    view.setVisibility(View.GONE);
                }
                break;
            case Plat:
                // 車モード、Web版では表示しない。
                if (!isCarMode && !isWebMode) {
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.GONE);
                }
                break;
            case Gourmet:
            case Hotel:
                // 車モード、Web版、乗換オンリーモードでは表示しない
                view.setVisibility(View.GONE);
                // Each row is shown only when its own URL in aroundStationValue is non-empty; a
                // null aroundStationValue hides both rows.
                if (!isCarMode && !isWebMode && !isTransitOnlyMode && aroundStationValue != null) {
                    if(type == StationDetailType.Hotel) {
                        if (!TextUtils.isEmpty(aroundStationValue.getHotelUrl())) {
                            view.setVisibility(View.VISIBLE);
                        }
                    } else if(type == StationDetailType.Gourmet) {
                        if (!TextUtils.isEmpty(aroundStationValue.getGourmetUrl())) {
                            view.setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;
            case WalkRoute:
                // Visible by default, so start and middle sections always show it; in car mode the
                // goal section hides it.
                view.setVisibility(View.VISIBLE);
                // 車モードの場合で、着地点の場合は表示しない。
                if (isCarMode && sectionValue.isGoal()) {
                    view.setVisibility(View.GONE);
                }
                break;
        }

        // Every row gets this fragment as its click listener, whether it is visible or not; a GONE
        // row receives no taps.
        view.setOnClickListener(this);

        return view;
    }

    /**
     * インスタンスを生成します.
     *
     * @param sectionValue          セクション情報
     * @param preSectionValue       前のセクション情報
     * @param isResearch            経路詳細経由かどうか
     * @param aroundStationValue    周辺情報.
     * @param routeIndex            ルートインデックス
     * @param isTaxiAllocationArea  タクシー配車エリアかどうか
     * @return インスタンス
     */
    public static StationDetailsDialogFragment newInstance(
            TransferResultSectionValue sectionValue,
            TransferResultSectionValue preSectionValue,
            boolean isResearch,
            DetailRouteInfo aroundStationValue,
            int routeIndex,
            boolean isTaxiAllocationArea
    ) {
        // A null sectionValue is not stored, so both the field and getSectionValue read back null.
        // The other values are stored even when they are null. routeIndex is read only through
        // getRouteIndex.
        Bundle args = new Bundle();
        if (sectionValue != null) {
            args.putSerializable(BUNDLE_KEY_SECTION_VALUE, sectionValue);
        }
        args.putSerializable(BUNDLE_KEY_PRE_METHOD_VALUE, preSectionValue);
        args.putBoolean(BUNDLE_KEY_IS_RESEARCH, isResearch);
        args.putSerializable(BUNDLE_KEY_AROUND_STATION_VALUE, aroundStationValue);
        args.putInt(BUNDLE_KEY_ROUTE_INDEX, routeIndex);
        args.putBoolean(BUNDLE_KEY_IS_TAXI_ALLOCATION_AREA, isTaxiAllocationArea);
        StationDetailsDialogFragment fragment = new StationDetailsDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Maps a row view ID back to its type by ordinal. An ID outside 0 to values().length - 1 makes
     * the array access throw, and the method returns null.
     */
    private StationDetailType getDetailType(int position) {
        StationDetailType[] types = StationDetailType.values();
        StationDetailType type = null;
        try {
            type = types[position];
        } catch (Exception e) {
            type = null;
        }
        return type;
    }

    /**
     * Sends the chosen value under the STATION_DETAILS request code; does nothing when no target
     * listener is set.
     */
    private void notifyDetailSelected(int detailType) {
        DialogFragmentListener listener = getTargetListener();
        if (listener != null) {
            listener.onClickDialogFragment(this, DialogType.STATION_DETAILS.getRequestCode(), detailType);
        }
    }

    /**
     * Returns true as soon as one direct child is VISIBLE. A null or empty group counts as having
     * no visible child.
     */
    private boolean hasVisibleChild(ViewGroup viewGroup) {
        if (viewGroup == null || viewGroup.getChildCount() == 0) {
            return false;
        }
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View view = viewGroup.getChildAt(i);
            if (view.getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }

    /**
     * These getters read straight from the arguments rather than from the fields, so they return
     * the values passed to newInstance.
     */
    public DetailRouteInfo getAroundStationValue() {
        return (DetailRouteInfo) getArguments().getSerializable(BUNDLE_KEY_AROUND_STATION_VALUE);
    }

    public TransferResultSectionValue getSectionValue() {
        return (TransferResultSectionValue) getArguments().getSerializable(BUNDLE_KEY_SECTION_VALUE);
    }

    public int getRouteIndex() {
        return getArguments().getInt(BUNDLE_KEY_ROUTE_INDEX);
    }

    /* ========== Override methods. ========== */

    @Override
    public void onClick(View v) {
        // IDs set by setupListItem always decode to a type; any other ID yields null, and the
        // click is ignored.
        StationDetailType detailType = getDetailType(v.getId());
        if (detailType == null) {
            return;
        }

        // The value sent to the listener is fixed for each type and does not match its ordinal
        // (Taxi has ordinal 5 but sends 11), so the receiver must follow this table, not the enum
        // order.
        switch (detailType) {
            case WalkMap:
                notifyDetailSelected(3);
                dismiss();
                break;
            case Gourmet:
                notifyDetailSelected(6);
                dismiss();
                break;
            case Hotel:
                notifyDetailSelected(7);
                dismiss();
                break;
            case TimeTable:
                notifyDetailSelected(2);
                dismiss();
                break;
            case Research:
                notifyDetailSelected(0);
                // Research is the only item that shows a toast; it does so after notifying the
                // listener and before dismissing.
                Toast.makeText(getActivity(), getString(R.string.transfer_result_detail_research), Toast.LENGTH_SHORT).show();
                dismiss();
                break;
            case Alarm:
                notifyDetailSelected(5);
                dismiss();
                break;
            case WalkRoute:
                notifyDetailSelected(4);
                dismiss();
                break;
            case Plat:
                notifyDetailSelected(9);
                dismiss();
                break;
            case Congestion:
                notifyDetailSelected(8);
                dismiss();
                break;
            case Taxi:
                notifyDetailSelected(11);
                dismiss();
                break;
            case ExitInformation:
                notifyDetailSelected(10);
                dismiss();
                break;
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the arguments into fields before onCreateDialog and setupListItem read them.
        // The previous section is stored under the PRE_METHOD key.
        this.sectionValue = (TransferResultSectionValue) getArguments().getSerializable(BUNDLE_KEY_SECTION_VALUE);
        this.preSectionValue = (TransferResultSectionValue) getArguments().getSerializable(BUNDLE_KEY_PRE_METHOD_VALUE);
        this.aroundStationValue = (DetailRouteInfo) getArguments().getSerializable(BUNDLE_KEY_AROUND_STATION_VALUE);
        this.isTaxiAllocationArea = getArguments().getBoolean(BUNDLE_KEY_IS_TAXI_ALLOCATION_AREA);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Building dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View rootView = inflater.inflate(R.layout.trn_result_detail_details_dialog, null);
        ViewGroup detailsViewGroup = (ViewGroup) rootView.findViewById(R.id.trn_resultdetail_details_view);
        View subheader = rootView.findViewById(R.id.trn_resultdetail_subheader);
        ViewGroup aroundInformationView = (ViewGroup) rootView.findViewById(R.id.trn_resultdetail_around_info_view);
        // In web or transit-only mode the around-information header and group are hidden as a
        // whole.
        if (AppProperty.isWebMode(getActivity()) || AppProperty.isTransitOnlyMode(getActivity())) {
            subheader.setVisibility(View.GONE);
            aroundInformationView.setVisibility(View.GONE);
        }
        for (StationDetailType detailType : StationDetailType.values()) {
            boolean addDetail = true;
            View child = inflater.inflate(R.layout.dialog_list_item_single_line, null);
            // Web版、乗換オンリーモードでは歩き地図以降の項目を表示しない
            if (detailType == StationDetailType.WalkMap
                    && (AppProperty.isWebMode(getActivity())
                    || AppProperty.isTransitOnlyMode(getActivity()))) {
                // Uses break, not continue, so in these modes the loop ends here and WalkMap and
                // every type declared after it are never added.
                break;
            }

            // Congestion and Plat rows are added only in standard mode.
            if (detailType == StationDetailType.Congestion || detailType == StationDetailType.Plat) {
                if (!AppProperty.isStandardMode(getActivity())) {
                    addDetail = false;
                }
            }
            // Taxi gets a two-line row in standard mode and a three-line row in car mode; in any
            // other mode it is not added at all.
            if (detailType == StationDetailType.Taxi) {
                // タクシー配車リンク（車モードは3行表示）
                if (AppProperty.isStandardMode(getActivity())) {
                    addDetail = true;
                    // ２行表示
                    child = inflater.inflate(R.layout.station_details_dialog_list_item_two_line, null);
                } else if (AppProperty.isCarMode(getActivity())) {
                    // 3行表示
                    child = inflater.inflate(R.layout.station_details_dialog_list_item_three_line, null);
                } else {
                    addDetail = false;
                }
            }

            // Rows are sorted by isAroundInfo into one of the two groups; a row added here may
            // still be GONE after setupListItem.
            if (addDetail) {
                setupListItem(detailType, child);
                if (detailType.isAroundInfo()) {
                    aroundInformationView.addView(child);
                } else {
                    detailsViewGroup.addView(child);
                }
            }
        }

        if (sectionValue != null) {
            // The start node name becomes the dialog title only when a section was passed;
            // otherwise the dialog has no title.
            builder.setTitle(sectionValue.getStartNodeName());
        }
        builder.setNegativeButton(R.string.common_cancel, null);
        builder.setView(rootView);
        // In web or transit-only mode the around group is hidden, so dismissal is requested when
        // no row in the details group is visible.
        if (AppProperty.isWebMode(getActivity()) || AppProperty.isTransitOnlyMode(getActivity())) {
            if (!hasVisibleChild(detailsViewGroup)) {
                this.dismiss();
            }
        }
        return builder.create();
    }

    @Override
    public String getDialogTag() {
        // The class name serves as the dialog tag.
        return getClass().getName();
    }
}
