/*
 * Opens the daily weather forecast page for a given forecast result and weather card condition.
 * createIntent packs both objects as extras, and onCreate reads them back under the same keys and
 * starts DailyWeatherForecastFragment as the first page. The toolbar shows no drawer indicator.
 */
package com.sysazo.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.sysazo.ui.fragment.contents.daily.DailyWeatherForecastFragment;
import com.sysazo.ui.fragment.contents.daily.model.DailyWeatherResultModel;
import com.sysazo.ui.fragment.contents.daily.model.WeatherCardCondition;

public class WeatherFunctionActivity extends BaseTransferActivity {

    /**
     * インテントを生成する。
     *
     * @param context                  コンテキスト
     * @param dailyWeatherResultModel  天気予報結果のモデル
     * @param weatherCardCondition     天気カードの条件
     * @return インテント
     */
    public static Intent createIntent(Context context, DailyWeatherResultModel dailyWeatherResultModel, WeatherCardCondition weatherCardCondition) {
        Intent intent = new Intent(context, WeatherFunctionActivity.class);
        intent.putExtra("INTENT_KEY_DAILY_WEATHER_RESULT_MODEL", dailyWeatherResultModel);
        intent.putExtra("INTENT_KEY_WEATHER_CARD_CONDITION", weatherCardCondition);

        return intent;
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getIntent() != null) {
			// 起動時は天気予報の画面を開く
			startPage(DailyWeatherForecastFragment.newInstance(
					(DailyWeatherResultModel) getIntent().getSerializableExtra("INTENT_KEY_DAILY_WEATHER_RESULT_MODEL"),
					(WeatherCardCondition) getIntent().getSerializableExtra("INTENT_KEY_WEATHER_CARD_CONDITION")
            ), true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer is closed for any item. For home, the activity finishes only when the back
        // stack holds at most one page. Unlike the transfer result screen, nothing is popped here
        // before the item goes on to the superclass.
        drawerLayout.closeDrawer(navigationView);
		switch (item.getItemId()) {
			case android.R.id.home:
				if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
					finish();
				}
				break;
		}
		return super.onOptionsItemSelected(item);
	}

    @Override
    protected void updateDrawerState() {
        // Syncing and then disabling the drawer indicator keeps the toolbar's home button from
        // showing the drawer icon on this screen.
        if (drawerToggle != null) {
            drawerToggle.syncState();
            drawerToggle.setDrawerIndicatorEnabled(false);
        }
    }
}
