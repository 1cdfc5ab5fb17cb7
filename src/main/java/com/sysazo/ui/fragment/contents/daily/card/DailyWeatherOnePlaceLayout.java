/*
 * Shows the weather for one place as a horizontal row: a summary icon, the day's high and low
 * temperature, and four equal-width columns of time-slot forecasts. The constructor inflates the
 * layout and builds the columns once. setData then fills them from a DailyWeatherOnePlaceModel, or
 * switches to the no-data view when the model is null.
 */
package com.sysazo.ui.fragment.contents.daily.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysazo.util.WeatherIconResolver;
import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.fragment.contents.daily.model.DailyWeatherOnePlaceModel;
import com.sysazo.ui.fragment.contents.daily.model.WeatherForecastModel;

import java.util.ArrayList;
import java.util.List;

public class DailyWeatherOnePlaceLayout extends LinearLayout {

    private ImageView weatherSummaryImage;

    private TextView highestTemperatureText;
    private TextView lowestTemperatureText;

    private LinearLayout columnArea;
    /**
     * Keeps the four columns in display order so that setData can address them by forecast index.
     */
    private List<WeatherForecastColumnLayout> columnLayouts = new ArrayList<>();

    private View noDataView;

    /**
     * コンストラクタ.
     *
     * @param context コンテキスト
     */
    public DailyWeatherOnePlaceLayout(Context context) {
        this(context, null);
    }

    /**
     * コンストラクタ.
     *
     * @param context コンテキスト
     * @param attrs   属性セット
     */
    public DailyWeatherOnePlaceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);

        inflate(context, R.layout.daily_card_weather_one_place, this);

        // 天気アイコン.
        weatherSummaryImage = (ImageView) findViewById(R.id.weather_summary);

        // 最高/最低気温.
        highestTemperatureText = (TextView) findViewById(R.id.temperature_highest);
        lowestTemperatureText = (TextView) findViewById(R.id.temperature_lowest);

        // 時間帯毎の予報の列.
        columnArea = (LinearLayout) findViewById(R.id.column_area);
        // 4列追加.
        for (int i = 0; i < 4; i++) {
            WeatherForecastColumnLayout columnLayout = new WeatherForecastColumnLayout(context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // Equal weights split the column area into four equal parts.
            lp.weight = 1;
            columnArea.addView(columnLayout, lp);
            columnLayouts.add(columnLayout);
        }

        noDataView = findViewById(R.id.weather_daily_no_data);
    }

    /**
     * Truncates toward zero rather than rounding: 23.7 becomes "23" and -0.5 becomes "0".
     */
    private String formatTemperature(float temperature) {
        return String.valueOf((int) temperature);
    }

    /**
     * データセットする.
     *
     * @param data データ
     */
    public void setData(DailyWeatherOnePlaceModel data) {
        if (data != null) {
            WeatherForecastModel daySummary = data.daySummary;
            if (daySummary != null) {
                weatherSummaryImage.setImageResource(WeatherIconResolver.getIconResId(daySummary.code));
                highestTemperatureText.setText(formatTemperature(daySummary.highestTemperature));
                lowestTemperatureText.setText(formatTemperature(daySummary.lowestTemperature));
            }

            if (data.hourForecast != null && data.hourForecast.forecasts != null && !data.hourForecast.forecasts.isEmpty()) {
                // 1~4個のデータを想定.
                List<WeatherForecastModel> forecastList = data.hourForecast.forecasts;
                for (int i = 0; i < forecastList.size(); i++) {
                    WeatherForecastModel forecast = forecastList.get(i);
                    // Only the first column gets true as its second argument. Columns past the end
                    // of the list are not touched.
                    columnLayouts.get(i).setForecast(forecast, i == 0);
                }
            } else {
                // INVISIBLE rather than GONE keeps the space of the empty column area, so the rest
                // of the row keeps its width.
                columnArea.setVisibility(INVISIBLE);
            }
        } else {
            // A null model hides the icon and the columns and shows the placeholder. The
            // temperature texts are left as they are.
            noDataView.setVisibility(View.VISIBLE);
            weatherSummaryImage.setVisibility(View.GONE);
            columnArea.setVisibility(View.GONE);
        }
    }
}
