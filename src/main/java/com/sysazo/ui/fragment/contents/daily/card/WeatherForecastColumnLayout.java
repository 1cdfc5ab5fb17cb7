/*
 * Inflates one vertical column from a layout resource and fills its four child views from one
 * WeatherForecastModel. The children are looked up once in the constructor, so setForecast can be
 * called again on the same column to rebind it.
 */
package com.sysazo.ui.fragment.contents.daily.card;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.fragment.contents.daily.model.WeatherForecastModel;
import com.sysazo.util.DateUtil;
import com.sysazo.util.WeatherIconResolver;

/**
 * 天気カードの1時間分の列: 時刻、天気アイコン、気温、降水確率.
 */
public class WeatherForecastColumnLayout extends LinearLayout {

    private final TextView mTimeText;
    private final ImageView mIcon;
    private final TextView mTemperatureText;
    private final TextView mPrecipitationText;

    public WeatherForecastColumnLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // Passing true attaches the inflated views to this layout, which is why findViewById below
        // can find them.
        LayoutInflater.from(context).inflate(R.layout.daily_weather_forecast_column, this, true);
        mTimeText = (TextView) findViewById(R.id.weather_column_time);
        mIcon = (ImageView) findViewById(R.id.weather_column_icon);
        mTemperatureText = (TextView) findViewById(R.id.weather_column_temperature);
        mPrecipitationText = (TextView) findViewById(R.id.weather_column_precipitation_percentage);
    }

    /**
     * @param first 先頭の列は時刻を「現在」と出す.
     */
    public void setForecast(WeatherForecastModel forecast, boolean first) {
        // If first is false and the date is empty, the time text is not touched, so a reused
        // column keeps its earlier time.
        if (first) {
            mTimeText.setText(R.string.daily_weather_now);
        } else if (!TextUtils.isEmpty(forecast.date)) {
            // The ISO 8601 date is cut down to its hour and placed into the weather_forecast_hour
            // string.
            mTimeText.setText(getContext().getString(R.string.weather_forecast_hour,
                    DateUtil.convert(forecast.date, DateUtil.DateFormatType.DATETIME_ISO8601, DateUtil.DateFormatType.DATETIME_H)));
        }
        mIcon.setImageResource(WeatherIconResolver.getIconResId(forecast.code));
        // The temperature is rounded to the nearest whole number before formatting, e.g. 12.5
        // shows as 13.
        mTemperatureText.setText(getContext().getString(R.string.daily_weather_temperature, Math.round(forecast.temperature)));
        mPrecipitationText.setText(getContext().getString(R.string.daily_weather_precipitation, forecast.precipitationPercentage));
    }
}
