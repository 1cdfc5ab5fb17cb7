/*
 * Shows a detail-settings dialog for one my-rail setting, where the user picks a time band,
 * weekday or every day, and a weather alert level. onCreateDialog unpacks a MyRailSettingCallback
 * and the setting type from the arguments and copies the three stored button ids into static
 * fields. It then checks those buttons and binds group listeners that overwrite the fields and
 * raise a static settingChanged flag. The weather level row is interactive only for the
 * RailInformation and Weather types, and the mail-address link shows only for RailInformation.
 * Callers read the result through buildSettingData, isSettingChanged and clearSettingChanged.
 */
package com.sysazo.ui.fragment.contents.myrail.setting;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sysazo.local.nttransfer.R;
import com.sysazo.net.UrlBuilder;
import com.sysazo.ui.base.BaseDialogFragment;
import com.sysazo.ui.base.page.BasePageActivity;
import com.sysazo.ui.fragment.contents.myrail.setting.model.MyRailSettingAccessor;
import com.sysazo.ui.fragment.contents.myrail.setting.data.MyRailSettingCallback;
import com.sysazo.ui.fragment.contents.webview.WebViewFragment;

/**
 * OK clicks are passed to the inherited notifyClickListeners, which this class does not override.
 */
public class MyRailSettingDetailDialogFragment extends BaseDialogFragment {

    /**
     * Both argument keys are prefixed with the class name so they stay distinct inside the
     * arguments bundle.
     */
    private static final String BUNDLE_KEY_MY_RAIL_SETTING_DATA = "MyRailSettingDetailDialogFragment.BUNDLE_KEY_MY_RAIL_SETTING_DATA";
    private static final String BUNDLE_KEY_INFORMATION_TYPE = "MyRailSettingDetailDialogFragment.BUNDLE_KEY_INFORMATION_TYPE";

    /**
     * 選択された設定の時刻を格納.
     **/
    private static int selectedTimeButtonId;

    /**
     * 選択された設定の曜日を格納.
     **/
    private static int selectedDayButtonId;

    /**
     * 選択された設定の天気警報レベルを格納.
     **/
    private static int selectedWeatherButtonId;

    /**
     * 設定内容に変化があるかを保存.
     */
    private static boolean settingChanged = false;

    /**
     * 設定データ.
     */
    private MyRailSettingCallback settingData = null;

    /**
     * @param settingData 設定データ
     * @return new instance
     */
    public static MyRailSettingDetailDialogFragment newInstance(
            final MyRailSettingCallback settingData,
            MyRailSettingKind.MyRailSettingType informationType) {
        // Both values are stored with putSerializable and read back later by onCreateDialog,
        // bindWeatherRadioButtons and setupMailAddressLink.
        final Bundle args = new Bundle();
        args.putSerializable(BUNDLE_KEY_MY_RAIL_SETTING_DATA, settingData);
        args.putSerializable(BUNDLE_KEY_INFORMATION_TYPE, informationType);

        final MyRailSettingDetailDialogFragment fragment = new MyRailSettingDetailDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 時間のRadioButton処理
     */
    private static void bindTimeRadioButtons(View view, RadioGroup timeGroup) {
        // All four calls set a listener on the same group, and each one replaces the one before
        // it; because it listens at group level, the remaining listener still reacts to any of the
        // four buttons.
        RadioButton sevenOrTwentyTwoRadioButton = (RadioButton) view.findViewById(R.id.messaging_time_7_22_radiobutton);
        bindTimeRadioButton(sevenOrTwentyTwoRadioButton, timeGroup);
        RadioButton sevenOrLastRadioButton = (RadioButton) view.findViewById(R.id.messaging_time_7_last_radiobutton);
        bindTimeRadioButton(sevenOrLastRadioButton, timeGroup);
        RadioButton firstOrTwentyTwoRadioButton = (RadioButton) view.findViewById(R.id.messaging_time_first_22_radiobutton);
        bindTimeRadioButton(firstOrTwentyTwoRadioButton, timeGroup);
        RadioButton firstOrLastRadioButton = (RadioButton) view.findViewById(R.id.messaging_time_first_last_radiobutton);
        bindTimeRadioButton(firstOrLastRadioButton, timeGroup);
    }

    /**
     * Stores the group's checked id, which is -1 if none is checked, and marks the settings as
     * changed.
     */
    private static void bindTimeRadioButton(RadioButton radioButton, RadioGroup timeGroup) {
        timeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                selectedTimeButtonId = group.getCheckedRadioButtonId();
                settingChanged = true;
            }
        });
    }

    /**
     * 曜日Radioボタン処理
     */
    private static void bindDayRadioButtons(View view, RadioGroup dayGroup) {
        // Same pattern as the time buttons: both calls target the day group, and the last listener
        // set stays active.
        RadioButton weekdayRadioButton = (RadioButton) view.findViewById(R.id.messaging_day_weekday_radiobutton);
        bindDayRadioButton(weekdayRadioButton, dayGroup);
        RadioButton everyDayRadioButton = (RadioButton) view.findViewById(R.id.messaging_day_everyday_radiobutton);
        bindDayRadioButton(everyDayRadioButton, dayGroup);
    }

    /**
     * Any change in the day group updates selectedDayButtonId and sets settingChanged.
     */
    private static void bindDayRadioButton(RadioButton button, RadioGroup group) {
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                selectedDayButtonId = group.getCheckedRadioButtonId();
                settingChanged = true;
            }
        });
    }

    /**
     * 警報レベルRadioボタン処理
     */
    private void bindWeatherRadioButtons(View view, RadioGroup weatherLevelGroup) {

        // 運行情報と天気以外では以下非表示
        MyRailSettingKind.MyRailSettingType type = (MyRailSettingKind.MyRailSettingType) getArguments().getSerializable(BUNDLE_KEY_INFORMATION_TYPE);

        // For other types the title and group are hidden and no listener is attached, so
        // selectedWeatherButtonId keeps the value loaded from the setting data.
        if (type == MyRailSettingKind.MyRailSettingType.RailInformation  || type == MyRailSettingKind.MyRailSettingType.Weather) {
            RadioButton warningsRadioButton = (RadioButton) view.findViewById(R.id.weather_level_warnings_radiobutton);
            bindWeatherRadioButton(warningsRadioButton, weatherLevelGroup);
            RadioButton advisoriesRadioButton = (RadioButton) view.findViewById(R.id.weather_level_advisories_radiobutton);
            bindWeatherRadioButton(advisoriesRadioButton, weatherLevelGroup);
            RadioButton allRadioButton = (RadioButton) view.findViewById(R.id.weather_level_all_radiobutton);
            bindWeatherRadioButton(allRadioButton, weatherLevelGroup);
        } else {
            view.findViewById(R.id.messaging_settings_weather_level_title).setVisibility(View.GONE);
            weatherLevelGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the checked weather level id, or -1 if none is checked, and marks the settings as
     * changed.
     */
    private static void bindWeatherRadioButton(RadioButton radioButton, RadioGroup weatherLevelGroup) {
        weatherLevelGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                selectedWeatherButtonId = group.getCheckedRadioButtonId();
                settingChanged = true;
            }
        });
    }

    /**
     * The link is shown only for RailInformation. Tapping it opens the mail-address registration
     * page in a WebViewFragment through the host activity, which must be a BasePageActivity for
     * the cast to work, and then closes the dialog.
     */
    private void setupMailAddressLink(View view) {
        final TextView mailAddressTextView = (TextView) view.findViewById(R.id.setting_mail_address);
        MyRailSettingKind.MyRailSettingType type = (MyRailSettingKind.MyRailSettingType) getArguments().getSerializable(BUNDLE_KEY_INFORMATION_TYPE);
        if (type == MyRailSettingKind.MyRailSettingType.RailInformation) {
            mailAddressTextView.setVisibility(View.VISIBLE);
            mailAddressTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = UrlBuilder.buildUrl(UrlBuilder.UrlKey.MAIL_ADDRESS_REGISTER, getActivity());
                    ((BasePageActivity)getBaseActivity()).startPage(WebViewFragment.newInstanceWithOptions(url, null, true), false);
                    dismiss();
                }
            });
        } else {
            mailAddressTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Writes the three current static selections into settingData, which is the object read from
     * the arguments in onCreateDialog or a new one if that was null, and returns it.
     */
    MyRailSettingCallback buildSettingData() {
        if (settingData == null) {
            settingData = new MyRailSettingCallback();
        }
        MyRailSettingAccessor.setTimeButtonId(settingData, selectedTimeButtonId);
        MyRailSettingAccessor.setDayButtonId(settingData, selectedDayButtonId);
        MyRailSettingAccessor.setWeatherButtonId(settingData, selectedWeatherButtonId);
        return settingData;
    }

    /**
     * The flag is static, so it reflects changes made through any instance since the last
     * clearSettingChanged; onCreateDialog does not reset it.
     */
    boolean isSettingChanged() {
        return settingChanged;
    }

    void clearSettingChanged() {
        settingChanged = false;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The stored buttons are checked before the listeners are bound, so preselecting them does
        // not set settingChanged.
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
        final LayoutInflater inflater = LayoutInflater.from(getActivity());

        // 表示のビルド
        View view = inflater.inflate(R.layout.messaging_detail_settings_dialog, null);

        // 通知時刻・曜日・警報 設定 取得・デフォルト処理
        settingData = (MyRailSettingCallback) getArguments().getSerializable(BUNDLE_KEY_MY_RAIL_SETTING_DATA);

        // These replace whatever an earlier dialog left in the static fields with the ids from
        // this setting's data.
        selectedTimeButtonId = MyRailSettingAccessor.getTimeButtonId(settingData);
        selectedDayButtonId = MyRailSettingAccessor.getDayButtonId(settingData);
        selectedWeatherButtonId = MyRailSettingAccessor.getWeatherButtonId(settingData);

        // グループ
        RadioGroup timeGroup = (RadioGroup) view.findViewById(R.id.messaging_settings_time_group);
        RadioGroup dayGroup = (RadioGroup) view.findViewById(R.id.messaging_settings_day_group);
        RadioGroup weatherGroup = (RadioGroup) view.findViewById(R.id.messaging_settings_weather_level_group);
        // 時刻デフォルト選択
        timeGroup.check(selectedTimeButtonId);
        // 時刻本体クリックリスナ
        bindTimeRadioButtons(view, timeGroup);
        // 曜日デフォルト選択
        dayGroup.check(selectedDayButtonId);
        // 曜日本体クリックリスナ
        bindDayRadioButtons(view, dayGroup);
        // 警報レベル設定
        weatherGroup.check(selectedWeatherButtonId);
        // 警報レベル設定
        bindWeatherRadioButtons(view, weatherGroup);
        // メールアドレス登録
        setupMailAddressLink(view);

        // The dialog has only a positive button; it can still be dismissed without saving through
        // the back key or the link.
        builder.setTitle(R.string.setting_detail_dialog_title);
        builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Forwards the OK click to the inherited notifyClickListeners; the caller then
                // reads the choices through buildSettingData.
                notifyClickListeners(which);
            }
        });
        builder.setView(view);
        return builder.create();
    }

    /* (non-Javadoc)
     * @see com.sysazo.ui.base.BaseDialogFragment#getDialogTag()
     */
    @Override
    public String getDialogTag() {
        // The class name is the tag, so every instance of this dialog shares the same tag.
        return getClass().getName();
    }

}
