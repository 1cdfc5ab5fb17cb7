/*
 * Shows a menu dialog for one timetable train: a header with line colour, line, station, time,
 * type and destination, then menu rows that appear only when their conditions hold, such as
 * congestion data, a route that is not bus or ferry, flight or affiliate data, and app property
 * flags. newInstance puts the route and train into the arguments, onCreate reads them, and
 * onCreateDialog builds the view from them. Each shown row reports its MenuAction ordinal through
 * notifyClickListeners and dismisses the dialog; getTrainData exposes the train the menu was
 * opened for.
 */
package com.sysazo.ui.fragment.contents.timetable;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysazo.local.nttransfer.R;
import com.sysazo.property.AppProperty;
import com.sysazo.ui.base.BaseDialogFragment;
import com.sysazo.ui.fragment.contents.timetable.data.RouteDetail;
import com.sysazo.ui.fragment.contents.timetable.data.TimetableItem;
import com.sysazo.util.CongestionUtil;

/**
 * 時刻表の列車メニューを表示するダイアログ.
 */
public class TimeTableTrainMenuDialogFragment extends BaseDialogFragment {

    /**
     * Value meaning that a row gets no icon; bindMenuItem compares it against the drawable id it
     * is given.
     */
    private static final int ITEM_VIEW_ICON_NONE = -1;

    /**
     * The route and train are stored only when trainData is non-null; otherwise the arguments stay
     * empty.
     */
    static TimeTableTrainMenuDialogFragment newInstance(RouteDetail result, TimetableItem trainData) {
        //データの設定.
        Bundle bundle = new Bundle();
        if(trainData != null) {
            bundle.putSerializable(BUNDLE_KEY_DETAIL_DATA, result);
            bundle.putSerializable(BUNDLE_KEY_TRAIN_DATA, trainData);
        }

        TimeTableTrainMenuDialogFragment fragment = new TimeTableTrainMenuDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private static final String BUNDLE_KEY_DETAIL_DATA = "TimetableTrainMenuDialogFragment.BUNDLE_KEY_DETAIL_DATA";
    private static final String BUNDLE_KEY_TRAIN_DATA = "TimetableTrainMenuDialogFragment.BUNDLE_KEY_TRAIN_DATA";

    private RouteDetail routeDetail;
    private TimetableItem trainData;

    /**
     * Listeners get ordinal(), so reordering or inserting constants changes the numbers they
     * receive; labelRes is the row text.
     */
    public static enum MenuAction {
        AFFI_KEISEI(R.string.tmt_dialog_affi_keisei),
        AFFI_ODAKYU(R.string.tmt_dialog_affi_odakyu),
        AFFI_JAL_ANA(R.string.tmt_dialog_affi_jalana),
        SEARCH_TIMETABLE(R.string.tmt_dialog_search_timtable),
        SEARCH_TRANSFER(R.string.tmt_dialog_specified_train),
        CROWDED_FORECAST_LEGEND(R.string.tmt_crowded_forecast_legend),
        POINT_OUT(R.string.tmt_dialog_point_out_timetable),
        POINT_OUT_CONGESTION(R.string.tmt_dialog_point_out_congestion),
        SEARCH_CROWDED_GRAPH(R.string.tmt_dialog_crowded_graph);

        private int labelRes;

        MenuAction(int labelRes) {
            this.labelRes = labelRes;
        }

        public int getLabelRes() {
            return labelRes;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //データを取得して変数に格納
        routeDetail = (RouteDetail) getArguments().getSerializable(BUNDLE_KEY_DETAIL_DATA);
        trainData = (TimetableItem) getArguments().getSerializable(BUNDLE_KEY_TRAIN_DATA);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
        final LayoutInflater inflater = LayoutInflater.from(getActivity());

        RouteDetail.RouteHeader header = routeDetail.getRouteHeader();
        final View dialogContent = inflater.inflate(R.layout.tmt_train_menu_dialog_layout, null);
        bindHeader(dialogContent, header);

        //時刻表で見る.
        View view = dialogContent.findViewById(R.id.tmt_train_menu_dialog_stop_station);
        // The timetable row is always shown.
        bindMenuItem(MenuAction.SEARCH_TIMETABLE, view, R.drawable.vector_resultdetail_stoplist_24dp);

        // The crowding graph row appears only for trains with a congestion level.
        if (!TextUtils.isEmpty(trainData.getCongestionLevel())) {
            View crowdedGraphView = dialogContent.findViewById(R.id.tmt_train_menu_dialog_crowded_graph);
            bindMenuItem(MenuAction.SEARCH_CROWDED_GRAPH, crowdedGraphView, R.drawable.vector_crowded_graph_24dp);
        }

        //電車指定.
        if (!header.isBus() && !header.isFerry() && !routeDetail.isSpecifiedTrainUnavailable()) {
            View trainAppointView = dialogContent.findViewById(R.id.tmt_train_menu_dialog_specified_train);
            bindMenuItem(MenuAction.SEARCH_TRANSFER, trainAppointView, R.drawable.vector_specified_train_24dp);
        }

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins are in pixels: 10 px above each of the flight and affiliate rows, which share
        // these params.
        layoutParams.setMargins(0, 10, 0, 0);

        // JAL/ANA提携のリンク.
        bindFlightLink(dialogContent, layoutParams);

        //小田急 or 京成 のリンク.
        bindAffiliateLink(dialogContent, layoutParams);

        //ポイントアウト.
        View pointoutView = dialogContent.findViewById(R.id.tmt_train_menu_dialog_point_out);
        // The point-out row is always shown.
        bindMenuItem(MenuAction.POINT_OUT, pointoutView, R.drawable.vector_resultdetail_timetable_24dp);

        // Both the congestion report row and the forecast legend row depend on the same congestion
        // level.
        if (!TextUtils.isEmpty(trainData.getCongestionLevel())) {
            View congestionView = dialogContent.findViewById(R.id.tmt_train_menu_dialog_point_out_congestion);
            bindMenuItem(MenuAction.POINT_OUT_CONGESTION, congestionView, R.drawable.vector_komirepo_icon_24dp);

            View crowdedForecastLegendView = dialogContent.findViewById(R.id.tmt_train_menu_dialog_crowded_forecast_legend);
            // The legend icon is picked from the congestion level at medium size.
            bindMenuItem(MenuAction.CROWDED_FORECAST_LEGEND, crowdedForecastLegendView,
                    CongestionUtil.getIconResource(getContext(), trainData.getCongestionLevel(), CongestionUtil.ForecastSize.MEDIUM));
        }

        //構築.
        builder.setNegativeButton(R.string.common_cancel, null);
        builder.setView(dialogContent);
        return builder.create();
    }

    private void bindHeader(final View dialogContent, final RouteDetail.RouteHeader header) {
        // Color.parseColor throws IllegalArgumentException when the line colour string cannot be
        // parsed.
        dialogContent.findViewById(R.id.tmt_train_menu_dialog_line_color).setBackgroundColor(Color.parseColor(header.getLineColor()));
        TextView lineNameText = (TextView) dialogContent.findViewById(R.id.tmt_train_menu_dialog_title_line_name);
        TextView titleDestinationText = (TextView) dialogContent.findViewById(R.id.tmt_train_menu_dialog_title_destination);
        TextView stationNameText = (TextView) dialogContent.findViewById(R.id.tmt_train_menu_dialog_station_name);
        TextView timeText = (TextView) dialogContent.findViewById(R.id.tmt_train_menu_dialog_time);
        TextView trainTypeText = (TextView) dialogContent.findViewById(R.id.tmt_train_menu_dialog_type);
        TextView destinationText = (TextView) dialogContent.findViewById(R.id.tmt_train_menu_dialog_destination);

        setTextOrHide(lineNameText, header.getRailName());
        setTextOrHide(titleDestinationText, getString(R.string.tmt_result_destination, header.getDestination()));
        setTextOrHide(stationNameText, header.getStationName());
        setTextOrHide(timeText, getString(R.string.tmt_result_time, trainData.getHour(), trainData.getMinute()));
        setTextOrHide(trainTypeText, trainData.getTrainType());
        setTextOrHide(destinationText, header.getDestination());
    }

    /**
     * Fills a row's icon, label and click handling, then makes it visible; rows that are never
     * bound keep their layout visibility.
     */
    private void bindMenuItem(final MenuAction action, final View itemView, int iconLayoutId) {
        ImageView iconView = (ImageView) itemView.findViewById(R.id.cmn_list_item_icon);
        if (iconLayoutId != ITEM_VIEW_ICON_NONE) {
            iconView.setImageResource(iconLayoutId);
            iconView.setVisibility(View.VISIBLE);
        }

        TextView subTextView = (TextView) itemView.findViewById(R.id.cmn_list_item_sub_text);
        // The sub text is shown only on the Keisei row when the smartpass property is on.
        if (action == MenuAction.AFFI_KEISEI && AppProperty.isSmartpass(getActivity())) {
            subTextView.setText(R.string.transfer_result_detail_smartpass_external);
            subTextView.setVisibility(View.VISIBLE);
        }

        ((TextView) itemView.findViewById(R.id.cmn_list_item_text)).setText(action.getLabelRes());

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action's ordinal is the value listeners receive.
                notifyClickListeners(action.ordinal());
                dismiss();
            }
        });
        itemView.setVisibility(View.VISIBLE);
    }

    /**
     * Null or empty text gets GONE, so the view takes no space.
     */
    private void setTextOrHide(TextView textView, String text) {
        if (!TextUtils.isEmpty(text)) {
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Lets listeners find which train was tapped, which is needed since ANA and JAL share one
     * action.
     */
    public TimetableItem getTrainData() {
        return trainData;
    }

    @Override
    public String getDialogTag() {
        return getClass().getName();
    }

    // JAL/ANA提携のリンク.
    private void bindFlightLink(final View dialogContent, LinearLayout.LayoutParams layoutParams) {
        // Flight rows are hidden unless the flight-link property is on and the train name is
        // exactly "ANA" or "JAL".
        View jalView = dialogContent.findViewById(R.id.tmt_train_menu_dialog_jal_ana_link);
        jalView.setLayoutParams(layoutParams);

        if (!AppProperty.isFlightLinkEnabled(getActivity())) {
            jalView.setVisibility(View.GONE);
        } else {
            String trainName = trainData.getTrainName();
            // Both airlines use AFFI_JAL_ANA; only the icon differs.
            if (TextUtils.equals(trainName, "ANA")) {
                bindMenuItem(MenuAction.AFFI_JAL_ANA, jalView, R.drawable.vector_flight_ana_24dp);
            } else if (TextUtils.equals(trainName, "JAL")) {
                bindMenuItem(MenuAction.AFFI_JAL_ANA, jalView, R.drawable.vector_flight_jal_24dp);
            } else {
                jalView.setVisibility(View.GONE);
            }
        }
    }

    // 小田急 or 京成 のリンク.
    private void bindAffiliateLink(final View dialogContent, LinearLayout.LayoutParams layoutParams) {
        View affiLinkView = dialogContent.findViewById(R.id.tmt_train_menu_dialog_affiliate_link);
        affiLinkView.setLayoutParams(layoutParams);
        // Either property hides the affiliate row before any train data is checked.
        if (AppProperty.isAffiliateLinkDisabled(getActivity()) || AppProperty.isAffiliateLinkRestricted(getActivity())) {
            affiLinkView.setVisibility(View.GONE);
            return;
        }

        boolean isSkyLiner = trainData.isSkyLiner();
        boolean hasAffiUrl = !TextUtils.isEmpty(trainData.getAffiliateUrl());


        // A Skyliner gets the Keisei link even when it also has an affiliate URL.
        if (isSkyLiner) {
            bindMenuItem(MenuAction.AFFI_KEISEI, affiLinkView, R.drawable.timetable_affiliateico_keisei);
        } else if (hasAffiUrl) {
            // With smartpass on, the Odakyu link is hidden even when a URL exists.
            if (AppProperty.isSmartpass(getActivity())) {
                affiLinkView.setVisibility(View.GONE);
            } else {
                bindMenuItem(MenuAction.AFFI_ODAKYU, affiLinkView, R.drawable.timetable_affiliateico_odakyu);
            }
        } else {
            affiLinkView.setVisibility(View.GONE);
        }
    }
}
