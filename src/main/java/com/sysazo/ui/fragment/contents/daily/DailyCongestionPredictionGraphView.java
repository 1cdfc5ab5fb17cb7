/*
 * Draws a bar chart of congestion levels for one list of predicted values in 24 hour columns, with
 * a cursor marker on one column. Construction inflates the layout, collects the column views by
 * resource name and labels the axis hours. setCongestionValueModelList then sizes and colours each
 * value's column by its level, and setCursor moves the marker from column to column.
 */
package com.sysazo.ui.fragment.contents.daily;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysazo.util.CongestionUtil;
import com.sysazo.util.DateUtil;
import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.fragment.contents.daily.model.CongestionPredictionModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 混雑予測のグラフ
 */
public class DailyCongestionPredictionGraphView extends LinearLayout {

    /**
     * Hours that get an axis label and a scale tick; 24 is shown as 0.
     */
    private static final int[] xAxisHours = new int[] {
            6,
            9,
            12,
            15,
            18,
            21,
            24
    };

    private List<CongestionPredictionModel.CongestionValueModel> congestionValueList;

    private CongestionPredictionModel.CongestionValueModel cursorValue;

    /**
     * Column views keyed 1 to 24, filled by collectHourViews and looked up by findHourView.
     */
    private Map<Integer, View> hourViews = new HashMap<>();

    public DailyCongestionPredictionGraphView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DailyCongestionPredictionGraphView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflation must come before init, which finds the column views inside the inflated
        // layout.
        inflate(context, R.layout.daily_congestion_prediction_graph_view, this);
        init();
    }

    /**
     * Columns are keyed 1 to 24; midnight (hour 0) is column 24, which is labelled 0.
     */
    private View findHourView(CongestionPredictionModel.CongestionValueModel congestionValue) {
        // The value's hour of day as an int; hour 0 is mapped to key 24 below.
        int h = Integer.parseInt(DateUtil.convert(congestionValue.getTime(),
                DateUtil.DateFormatType.DATETIME_ISO8601, DateUtil.DateFormatType.DATETIME_H));
        return hourViews.get(h == 0 ? 24 : h);
    }

    private void setXValue(int[] xAxisHours) {
        for (int hour : xAxisHours) {
            View hourView = hourViews.get(hour);

            TextView xValue = (TextView) hourView.findViewById(R.id.congestion_prediction_graph_x_value_text);
            xValue.setVisibility(VISIBLE);
            xValue.setText(Integer.toString(hour >= 24 ? hour - 24 : hour));

            hourView.findViewById(R.id.congestion_prediction_graph_scale).setVisibility(VISIBLE);
        }
    }

    private void init() {
        // Columns must be collected before setXValue reads them from hourViews.
        collectHourViews();
        setXValue(xAxisHours);
    }

    private void collectHourViews() {
        // Ids are resolved by name, so the layout must define congestion_prediction_graph_hour_1
        // through congestion_prediction_graph_hour_24.
        for (int i = 1; i <= 24; i++) {
            String hourViewName = "congestion_prediction_graph_hour_" + i;
            int id = getResources().getIdentifier(hourViewName, "id", getContext().getPackageName());
            hourViews.put(i, findViewById(id));
        }
    }

    /**
     * Each column is split between an empty margin weighted 6 minus the level and a coloured bar
     * weighted by the level, so the two weights always sum to 6; level 4 gives a margin of 2 and a
     * bar of 4. Values whose hour has no column are skipped.
     */
    public void setCongestionValueModelList(List<CongestionPredictionModel.CongestionValueModel> congestionValueList) {
        this.congestionValueList = congestionValueList;

        for (CongestionPredictionModel.CongestionValueModel congestionValue : congestionValueList) {
            View hourView = findHourView(congestionValue);
            if (hourView != null) {
                int congestionLevel = Integer.parseInt(congestionValue.getCongestionLevel());

                LinearLayout.LayoutParams params = (LayoutParams) hourView.findViewById(R.id.congestion_prediction_graph_margin).getLayoutParams();
                params.weight = 6 - congestionLevel;

                View bar = hourView.findViewById(R.id.congestion_prediction_graph_bar);
                bar.setBackgroundResource(CongestionUtil.getCongestionBarResource(getContext(), congestionValue.getCongestionLevel()));
                params = (LayoutParams) bar.getLayoutParams();
                params.weight = congestionLevel;
            }
        }
    }

    /**
     * A null argument is ignored and leaves any current marker shown. Otherwise the previous
     * marker is hidden before the new one is shown, so only one marker is visible at a time.
     */
    public void setCursor(CongestionPredictionModel.CongestionValueModel cursorValue) {
        if (cursorValue != null) {
            if (this.cursorValue != null) {
                findHourView(this.cursorValue).findViewById(R.id.congestion_prediction_graph_cursor).setVisibility(INVISIBLE);
            }

            findHourView(cursorValue).findViewById(R.id.congestion_prediction_graph_cursor).setVisibility(VISIBLE);

            this.cursorValue = cursorValue;
        }

    }

}
