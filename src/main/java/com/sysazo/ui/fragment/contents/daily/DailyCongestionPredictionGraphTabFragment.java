/*
 * Shows predicted congestion as swipeable graph pages, one per calendar day found in the
 * prediction values. onCreate reads the direction, prediction, rail data, destination and up/down
 * value from the arguments that newInstance stores. It then groups the values into
 * mCongestionValuesByHour, keyed by their yyyyMMdd date parsed as an int. createPages builds one
 * GraphPage per key in insertion order, and each page later pulls its list back through
 * getValuesForHour and draws it in a DailyCongestionPredictionGraphView. A page keeps a cursor on
 * one value whose congestion level is above 1, moved by arrow buttons, and may offer a link that
 * opens the timetable for the stored rail data.
 */
package com.sysazo.ui.fragment.contents.daily;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysazo.util.DateUtil;
import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.activity.TimetableResultActivity;
import com.sysazo.ui.base.BaseDialogFragment;
import com.sysazo.ui.base.page.BasePageFragment;
import com.sysazo.ui.base.page.ContentsPage;
import com.sysazo.ui.base.page.ContentsTabHostPagerFragment;
import com.sysazo.ui.fragment.contents.daily.model.CongestionPredictionModel;
import com.sysazo.ui.fragment.contents.timetable.data.RailItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 * 混雑予測のグラフ表示用Fragment
 */
public class DailyCongestionPredictionGraphTabFragment extends ContentsTabHostPagerFragment {

    private CongestionPredictionModel congestionPrediction;
    /**
     * Keyed by the day in yyyyMMdd form parsed as an int, not by hour of day; the LinkedHashMap
     * keeps the order in which days were first seen, and createPages turns that order into the
     * page order.
     */
    private LinkedHashMap<Integer, List<CongestionPredictionModel.CongestionValueModel>> mCongestionValuesByHour = new LinkedHashMap<>();
    private Direction direction;
    //時刻表用データ
    private RailItem railData;
    /**目的地*/
    private String destination;
    /**
     * Up/down value handed to the timetable screen; the timetable link on each page is shown only
     * when this is non-empty.
     */
    private String mUpDown;


    /** Bundle key.混雑予測 */
    private static final String BUNDLE_KEY_CONGESTION_PREDICTION = "DailyCongestionPredictionGraphTabFragment.BUNDLE_KEY_CONGESTION_PREDICTION";
    /** Bundle key.進行方向 */
    private static final String BUNDLE_KEY_DIRECTION = "DailyCongestionPredictionGraphTabFragment.BUNDLE_KEY_DIRECTION";
    /** Bundle key.時刻表路線情報 */
    private static final String BUNDLE_KEY_TIME_TABLE_RAIL_DATA = "DailyCongestionPredictionGraphTabFragment.BUNDLE_KEY_TIME_TABLE_RAIL_DATA";
    /** Bundle key.目的地 */
    private static final String BUNDLE_KEY_DESTINATION = "DailyCongestionPredictionGraphTabFragment.BUNDLE_KEY_DESTINATION";
    /** Bundle key.上下り */
    private static final String BUNDLE_KEY_UP_DOWN = "DailyCongestionPredictionGraphTabFragment.BUNDLE_KEY_UP_DOWN";

    /**
     * The arguments go into a Bundle so they are restored with the fragment; onCreate reads them
     * back with the same keys, so the three objects must be Serializable.
     */
    public static DailyCongestionPredictionGraphTabFragment newInstance(Direction direction , CongestionPredictionModel congestionPrediction, RailItem railData, String destination, String upDown) {
        
        Bundle args = new Bundle();
        args.putSerializable(BUNDLE_KEY_DIRECTION, direction);
        args.putSerializable(BUNDLE_KEY_CONGESTION_PREDICTION, congestionPrediction);
        args.putSerializable(BUNDLE_KEY_TIME_TABLE_RAIL_DATA, railData);
        args.putString(BUNDLE_KEY_DESTINATION, destination);
        args.putString(BUNDLE_KEY_UP_DOWN, upDown);
        
        DailyCongestionPredictionGraphTabFragment fragment = new DailyCongestionPredictionGraphTabFragment();
        fragment.setArguments(args);
        
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must already be set, so the fragment has to be built through newInstance;
        // the casts expect the types stored there.
        direction = (Direction) getArguments().getSerializable(BUNDLE_KEY_DIRECTION);
        congestionPrediction = (CongestionPredictionModel)getArguments().getSerializable(BUNDLE_KEY_CONGESTION_PREDICTION);
        railData = (RailItem) getArguments().getSerializable(BUNDLE_KEY_TIME_TABLE_RAIL_DATA);
        destination = getArguments().getString(BUNDLE_KEY_DESTINATION);
        mUpDown = getArguments().getString(BUNDLE_KEY_UP_DOWN);

        // Grouping runs once here, before createPages reads the map; a null prediction or a null
        // item list fails at this call.
        groupValuesByHour(congestionPrediction.getCongestionItems().getCongestionValueList());
    }

    @Override
    protected ArrayList<ContentsPage> createPages() {
        ArrayList<ContentsPage> pages = new ArrayList<>();
        // Each key becomes one page, whose title is the formatted date; the same key is passed as
        // the page's hour so the page can fetch its values through getValuesForHour.
        for (Integer hour : mCongestionValuesByHour.keySet()) {
            pages.add(new GraphPage(this, formatDate(hour), hour));
        }
        return pages;
    }

    @Override
    protected void setupPage(ContentsPage page) {
    }

    @Override
    protected void onPagesReady() {
    }

    @Override
    protected String getPageFragmentTag() {
        return getClass().getName();
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         // GOING picks the departure suffix and every other direction picks the arrival suffix;
         // the title joins it with the prediction's name.
         String prefix = direction == Direction.GOING ? getString(R.string.common_depature_suffix) : getString(R.string.common_arrival_suffix);
        setupActionBar(getString(R.string.daily_cogestion_prediction_graph_title, congestionPrediction.getCongestionItems().getName(), prefix));
        return inflater.inflate(R.layout.fragment_daily_congestion_prediction_graph_tab, container, false);
    }

    /**
     * Each value's ISO 8601 time is converted to yyyyMMdd and parsed as an int, and the value is
     * appended to that day's list, which is created on first sight. Values for one day therefore
     * keep their input order, and a time that does not convert to digits makes parseInt throw.
     */
    private void groupValuesByHour(List<CongestionPredictionModel.CongestionValueModel> congestionValueModels) {
        for (CongestionPredictionModel.CongestionValueModel value : congestionValueModels) {
            int day = Integer.parseInt(DateUtil.convert(value.getTime(),
                    DateUtil.DateFormatType.DATETIME_ISO8601, DateUtil.DateFormatType.DATETIME_yyyyMMdd));
            int hour = Integer.parseInt(DateUtil.convert(value.getTime(),
                    DateUtil.DateFormatType.DATETIME_ISO8601, DateUtil.DateFormatType.DATETIME_yyyyMMdd));
            List<CongestionPredictionModel.CongestionValueModel> valuesForHour = mCongestionValuesByHour.get(day);
            if (valuesForHour == null) {
                valuesForHour = new ArrayList<>();
                mCongestionValuesByHour.put(day, valuesForHour);
            }
            valuesForHour.add(value);
        }
    }

    /**
     * Turns a yyyyMMdd key back into the page-title date form, using the device's default locale
     * for the weekday.
     */
    private String formatDate(int day) {
        return DateUtil.convert(Integer.toString(day), DateUtil.DateFormatType.DATETIME_yyyyMMdd, DateUtil.DateFormatType.DATETIME_slash_M_d_brackets_E, Locale.getDefault());
    }

    /**
     * The argument is a day key from the map, as passed in by createPages; a key not in the map
     * returns null.
     */
    public List<CongestionPredictionModel.CongestionValueModel> getValuesForHour(int hour) {
        return  mCongestionValuesByHour.get(hour);
    }

    /**
     * 各ページ
     */
    public static class GraphPage extends ContentsPage {

        /**
         * Day key this page shows, received from createPages and used to fetch the page's values.
         */
        private int hour;

        private List<CongestionPredictionModel.CongestionValueModel> congestionValues = new ArrayList<>();

        /**
         * Current cursor target; it stays null when no value on the page has a level above 1, and
         * then no cursor or text is ever set.
         */
        private CongestionPredictionModel.CongestionValueModel selectedValue;

        private TextView timeZoneText;

        private TextView ratioText;

        public GraphPage(BasePageFragment fragment, String title, int hour) {
            super(fragment, title);
            this.hour = hour;
        }

        @Override
        protected View createPageView(LayoutInflater inflater) {

            View root = inflater.inflate(R.layout.daily_congestion_prediction_graph_page, null);

            timeZoneText = (TextView) root.findViewById(R.id.congestion_prediction_graph_time_zone);
            ratioText = (TextView) root.findViewById(R.id.congestion_prediction_graph_ratio);

            final DailyCongestionPredictionGraphView graphView = (DailyCongestionPredictionGraphView) root.findViewById(R.id.daily_congestion_prediction_graph_view);
            // Values are fetched from the owning fragment when the view is created, so onCreate
            // must already have filled the fragment's map.
            congestionValues = ((DailyCongestionPredictionGraphTabFragment) getPageFragment()).getValuesForHour(hour);
            graphView.setCongestionValueModelList(congestionValues);

            // The starting cursor is the earliest value whose congestion level is above 1; levels
            // of 1 or below are never selectable, here or through the arrows.
            for (CongestionPredictionModel.CongestionValueModel congestionValue : congestionValues) {
                if (Integer.parseInt(congestionValue.getCongestionLevel()) > 1) {
                    selectedValue = congestionValue;
                    break;
                }
            }
            // setCursor ignores null and updateCursorText skips null, so a page with no selectable
            // value shows no cursor.
            graphView.setCursor(selectedValue);
            updateCursorText();

            final View leftArrow = root.findViewById(R.id.daily_congestion_prediction_graph_arrow_left);
            final View rightArrow = root.findViewById(R.id.daily_congestion_prediction_graph_arrow_right);
            final ViewGroup ttItem = (ViewGroup)root.findViewById(R.id.congestion_prediction_graph_link_timetable);

            //-- 時刻表へのリンク --//
            //ここで利用する時刻表用のデータ
            final RailItem timeTableRailData = ((DailyCongestionPredictionGraphTabFragment)getPageFragment()).railData;
            String _destination = ((DailyCongestionPredictionGraphTabFragment)getPageFragment()).destination;
            final String upDown = ((DailyCongestionPredictionGraphTabFragment)getPageFragment()).mUpDown;
            final String destination = _destination != null ? getPageFragment().getContext().getString(R.string.tmt_rail_destination, _destination) : "";
            // The timetable link is shown only when an up/down value was supplied.
            if (ttItem != null && !TextUtils.isEmpty(upDown)) {
                ttItem.setVisibility(View.VISIBLE);
                //アイコン
                final ImageView imageView = (ImageView)ttItem.findViewById(R.id.cmn_list_item_icon);
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.drawable.vector_resultdetail_timetable_24dp);
                //テキスト
                final TextView textView = (TextView)ttItem.findViewById(R.id.cmn_list_item_text);
                textView.setText(R.string.congestion_prediction_graph_link_timetable_text);
                //タッチ
                ttItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The rail data, destination and up/down value are read again from the
                        // fragment at click time. The destination is wrapped in the destination
                        // format string, or left empty when none was given, before
                        // TimetableResultActivity starts.
                        RailItem railData = ((DailyCongestionPredictionGraphTabFragment)getPageFragment()).railData;
                        String desti = ((DailyCongestionPredictionGraphTabFragment)getPageFragment()).destination;
                        String upDown = ((DailyCongestionPredictionGraphTabFragment)getPageFragment()).mUpDown;
                        final String destination = desti != null ? getPageFragment().getContext().getString(R.string.tmt_rail_destination, desti) : "";
                        getPageFragment().startActivity(TimetableResultActivity.createResultIntent(getPageFragment().getActivity(), railData, upDown, destination, null, null, null, false, null, null, false));
                    }
                });
            } else {
                ttItem.setVisibility(View.GONE);
            }

            leftArrow.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Searches backwards from the current index for the nearest earlier value with
                    // a level above 1 and leaves the cursor in place if none is found. With no
                    // selection, indexOf gives -1 and the loop never runs.
                    int currentIndex = congestionValues.indexOf(selectedValue);
                    if (currentIndex == 0) {
                        return;
                    }

                    for (int i = currentIndex - 1; i >= 0; i--) {
                        final CongestionPredictionModel.CongestionValueModel congestionValue = congestionValues.get(i);
                        if (Integer.parseInt(congestionValue.getCongestionLevel()) > 1) {
                            selectedValue = congestionValue;
                            graphView.setCursor(selectedValue);
                            updateCursorText();
                            return;
                        }
                    }
                }
            });

            rightArrow.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Mirrors the left arrow but searches forward; for example, with levels
                    // 1,3,1,2 and the cursor on index 1, a press skips index 2 and lands on index
                    // 3. With no selection the search starts at index 0 but finds nothing, because
                    // the first scan already found no level above 1.
                    int currentIndex = congestionValues.indexOf(selectedValue);
                    if (currentIndex == congestionValues.size() - 1) {
                        return;
                    }

                    for (int i = currentIndex + 1; i < congestionValues.size(); i++) {
                        final CongestionPredictionModel.CongestionValueModel congestionValue = congestionValues.get(i);
                        if (Integer.parseInt(congestionValue.getCongestionLevel()) > 1) {
                            selectedValue = congestionValue;
                            graphView.setCursor(selectedValue);
                            updateCursorText();
                            return;
                        }
                    }

                }
            });

            return root;
        }

        /**
         * The time zone text runs from the value's time to one hour later, both as HH:mm, so 08:00
         * gives 08:00 to 09:00, and 23:00 gives 00:00 as the end because the Calendar carries the
         * hour past the day boundary. The ratio text shows the value's ratio through a format
         * string.
         */
        private void updateCursorText() {

            if (selectedValue != null) {

                String from = DateUtil.convert(selectedValue.getTime(),
                        DateUtil.DateFormatType.DATETIME_ISO8601, DateUtil.DateFormatType.DATETIME_HH_mm);
                Calendar toCal = DateUtil.parseCalendar(selectedValue.getTime(),
                        DateUtil.DateFormatType.DATETIME_ISO8601);
                toCal.add(Calendar.HOUR_OF_DAY, 1);
                String to = DateUtil.format(toCal, DateUtil.DateFormatType.DATETIME_HH_mm);

                Resources res = getPageFragment().getResources();
                timeZoneText.setText(res.getString(R.string.congestion_prediction_graph_time_zone, from, to));
                ratioText.setText(res.getString(R.string.congestion_prediction_graph_ratio, selectedValue.getRatio()));

            }

        }

        /**
         * The dialog callbacks are empty because this page takes no action on any dialog.
         */
        @Override
        public void onShowDialogFragment(BaseDialogFragment fragment, int requestId) {

        }

        @Override
        public void onClickDialogFragment(BaseDialogFragment fragment, int requestId, int clickedId) {

        }

        @Override
        public void onDismissDialogFragment(BaseDialogFragment fragment,
                int requestId) {

        }

        @Override
        public void onCancelDialogFragment(BaseDialogFragment fragment, int requestId) {

        }
    }


}
