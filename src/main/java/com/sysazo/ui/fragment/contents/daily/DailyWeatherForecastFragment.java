/*
 * Shows detailed weather for the start and goal of a daily card, using the result model and card
 * condition passed in the arguments. onCreateView inflates one forecast item for each place that
 * has data. bindPlace fills that item's icon, name and hourly rows, takes the time and current
 * temperature from the first hourly forecast, and then hands the day summary to
 * bindWeatherForecast. addHourlyItems adds one row for each non-null hourly forecast and marks the
 * first row with a stroke.
 */
package com.sysazo.ui.fragment.contents.daily;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysazo.util.DateUtil;
import com.sysazo.util.WeatherIconResolver;
import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.base.page.BasePageFragment;
import com.sysazo.ui.fragment.contents.daily.model.DailyWeatherOnePlaceModel;
import com.sysazo.ui.fragment.contents.daily.model.DailyWeatherResultModel;
import com.sysazo.ui.fragment.contents.daily.model.WeatherCardCondition;
import com.sysazo.ui.fragment.contents.daily.model.WeatherForecastModel;

import java.util.Calendar;
import java.util.List;

/**
 * 天気詳細画面
 */
public class DailyWeatherForecastFragment extends BasePageFragment {

    /**
     * Appended to precipitation and humidity values; windSpeedUnit is appended to wind speed
     * values.
     */
    private final String percentSuffix = "%";
    private final String windSpeedUnit = "m";

    private final static String BUNDLE_KEY_WEATHER_DATA = "DailyWeatherForecastFragment.BUNDLE_KEY_WEATHER_DATA";
    private final static String BUNDLE_KEY_WEATHER_CARD_CONDITION = "DailyWeatherForecastFragment.BUNDLE_KEY_WEATHER_CARD_CONDITION";

    private DailyWeatherResultModel resultModel;
    private WeatherCardCondition condition;

    public static DailyWeatherForecastFragment newInstance(DailyWeatherResultModel resultModel, WeatherCardCondition condition) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_KEY_WEATHER_DATA, resultModel);
        bundle.putSerializable(BUNDLE_KEY_WEATHER_CARD_CONDITION, condition);

        DailyWeatherForecastFragment fragment = new DailyWeatherForecastFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String getPageFragmentTag() {
        return getClass().getName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both values come from the arguments set in newInstance. A fragment created any other way
        // has null arguments and fails here.
        resultModel = (DailyWeatherResultModel) getArguments().getSerializable(BUNDLE_KEY_WEATHER_DATA);
        condition = (WeatherCardCondition) getArguments().getSerializable(BUNDLE_KEY_WEATHER_CARD_CONDITION);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setupActionBar(R.string.weather_forecast_actionbar_title);
        View rootView = inflater.inflate(R.layout.daily_weather_forecast, container, false);

        ViewGroup weatherForecastContent = (ViewGroup) rootView.findViewById(R.id.weather_forecast_content);

        // Each place gets its own copy of the item layout, inflated without a parent and attached
        // only through addView. A place without weather is left out, and otherwise start appears
        // above goal.
        View startWeatherView = inflater.inflate(R.layout.daily_weather_forecast_item, null);
        if (resultModel.startWeather != null) {
            bindPlace(startWeatherView, condition.getStartName(), resultModel.startWeather, true);
            weatherForecastContent.addView(startWeatherView);
        }

        View goalWeatherView = inflater.inflate(R.layout.daily_weather_forecast_item, null);
        if (resultModel.goalWeather != null) {
            bindPlace(goalWeatherView, condition.getGoalName(), resultModel.goalWeather, false);
            weatherForecastContent.addView(goalWeatherView);
        }
        return rootView;
    }

    private void bindPlace(View rootView, String condName, DailyWeatherOnePlaceModel model, boolean isStart) {
        ImageView startGoalIcon = (ImageView) rootView.findViewById(R.id.icon_start_goal);
        if (isStart) {
            startGoalIcon.setImageResource(R.drawable.trn_inputbox_icon_start);
        } else {
            startGoalIcon.setImageResource(R.drawable.trn_inputbox_icon_goal);
        }

        TextView placeNameTextView = (TextView) rootView.findViewById(R.id.weather_forecast_point_name);
        placeNameTextView.setText(condName);

        // A dash is shown when there is no hourly data; otherwise the first hourly entry is taken
        // as the current reading.
        String currentTemperature = "-";
        if (null != model.hourForecast) {
            List<WeatherForecastModel> forecastList = model.hourForecast.forecasts;
            if (forecastList != null && !forecastList.isEmpty()) {
                // 時刻
                if (!TextUtils.isEmpty(forecastList.get(0).date)) {
                    // The first entry's ISO 8601 timestamp is cut down to the hour, to show when
                    // the data applies.
                    String dateStr = DateUtil.convert(forecastList.get(0).date,
                            DateUtil.DateFormatType.DATETIME_ISO8601,
                            DateUtil.DateFormatType.DATETIME_H);
                    TextView dateTextView = (TextView) rootView.findViewById(R.id.weather_get_time);
                    dateTextView.setText(getString(R.string.weather_forecast_get_time, dateStr));
                }
                // 1時間毎のリスト
                addHourlyItems(rootView, forecastList);

                // The cast truncates toward zero, so 18.7 becomes "18" and -0.5 becomes "0".
                currentTemperature = String.valueOf((int) forecastList.get(0).temperature);
            }
        }
        // The day summary is bound even without hourly data, so the temperature text is always
        // set, to the dash if nothing else.
        bindWeatherForecast(rootView, model.daySummary, currentTemperature);
    }

    /**
     * 天気予報に天気情報をバインドする。
     */
    private void bindWeatherForecast(View rootView, WeatherForecastModel model, String currentTemperature) {
        TextView currentTemperatureTextView = (TextView) rootView.findViewById(R.id.weather_forecast_temperature);
        currentTemperatureTextView.setText(currentTemperature);
        ImageView weatherIconImageView = (ImageView) rootView.findViewById(R.id.weather_forecast_weather_icon);
        // Without a summary only the default icon is set; high, low, precipitation and humidity
        // keep whatever the layout holds.
        if (model != null) {
            weatherIconImageView.setImageResource(WeatherIconResolver.getIconResId(model.code));
            TextView temperatureHighTextView = (TextView) rootView.findViewById(R.id.highest_temperature);
            temperatureHighTextView.setText(String.valueOf(model.highestTemperature));
            TextView temperatureLowTextView = (TextView) rootView.findViewById(R.id.lowest_temperature);
            temperatureLowTextView.setText(String.valueOf(model.lowestTemperature));
            TextView precipitationPercentageTextView = (TextView) rootView.findViewById(R.id.weather_forecast_precipitation_percentage);
            precipitationPercentageTextView.setText(model.precipitationPercentage + percentSuffix);
            TextView humidityTextView = (TextView) rootView.findViewById(R.id.weather_forecast_humidity);
            // Humidity is truncated to an int before the suffix, so 64.8 shows as "64%", while
            // precipitation is appended as stored.
            humidityTextView.setText((int) model.humidity + percentSuffix);
        } else {
            weatherIconImageView.setImageResource(R.drawable.vector_weather_default_icon);
        }
    }

    private void addHourlyItems(View rootView, List<WeatherForecastModel> forecastList) {
        ViewGroup dailyListLayout = (ViewGroup) rootView.findViewById(R.id.weather_forecast_daily_list);
        for (WeatherForecastModel hourlyItem : forecastList) {
            // 天気詳細があるとき
            if (null == hourlyItem) {
                continue;
            }
            View listItem = View.inflate(getActivity(), R.layout.daily_weather_forecast_list_item, null);

            View stroke = listItem.findViewById(R.id.weather_current_time_stroke);
            // indexOf compares with equals, so the stroke marks the entry at index 0 and any later
            // entry equal to it. If index 0 holds null, no row gets the stroke.
            if (forecastList.indexOf(hourlyItem) == 0) {
                stroke.setVisibility(View.VISIBLE);
            } else {
                stroke.setVisibility(View.GONE);
            }

            // 時刻
            if (!TextUtils.isEmpty(hourlyItem.date)) {
                TextView time = (TextView) listItem.findViewById(R.id.weather_daily_list_item_time);
                Calendar calendar = DateUtil.parseCalendar(hourlyItem.date, DateUtil.DateFormatType.DATETIME_ISO8601);
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                // Midnight rows use the day-and-hour format so that a change of date is visible:
                // hour 0 on the 15th passes 15 and 0. Other hours pass only the hour.
                if (hour != 0) {
                    time.setText(getString(R.string.weather_forecast_hour, hour));
                } else {
                    time.setText(getString(R.string.weather_forecast_day_hour, calendar.get(Calendar.DAY_OF_MONTH), hour));
                }
            }
            // 天気アイコン
            ImageView icon = (ImageView) listItem.findViewById(R.id.weather_daily_list_item_icon);
            icon.setImageResource(WeatherIconResolver.getIconResId(hourlyItem.code));
            // 気温
            TextView temp = (TextView) listItem.findViewById(R.id.weather_daily_list_item_temperature);
            // The temperature is truncated to an int, like the current reading, and shown with ℃.
            // Precipitation and wind speed are appended as stored, with % and m.
            temp.setText((int) hourlyItem.temperature + "℃");
            // 降水確率
            TextView rainPercent = (TextView) listItem.findViewById(R.id.weather_daily_list_item_precipitation_percentage);
            rainPercent.setText(hourlyItem.precipitationPercentage + percentSuffix);
            // 風速
            TextView windSpeed = (TextView) listItem.findViewById(R.id.weather_daily_list_item_wind_speed);
            windSpeed.setText(hourlyItem.windSpeed + windSpeedUnit);

            dailyListLayout.addView(listItem);
        }
    }
}
