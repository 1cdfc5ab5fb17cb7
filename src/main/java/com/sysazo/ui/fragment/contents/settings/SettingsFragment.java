/*
 * Builds the settings screen from a fixed table of setting rows. Each row's visibility and texts
 * are chosen from three account flags read once per view creation. Each row also gets a click
 * handler that opens a screen, launches an activity or toggles news push. Screens chosen through
 * the handler's nextStartPage are replaced by a member-inducement page when the row has a member
 * type and the user is not a member. Scroll position is saved in onPause and restored in onResume.
 */
package com.sysazo.ui.fragment.contents.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sysazo.analytics.AnalyticsTracker;
import com.sysazo.gcm.PushManager;
import com.sysazo.local.nttransfer.R;
import com.sysazo.net.UrlBuilder;
import com.sysazo.net.UrlBuilder.AccountPage.ClientType;
import com.sysazo.net.UrlBuilder.UrlKey;
import com.sysazo.property.AppProperty;
import com.sysazo.ui.activity.TransferSettingsActivity;
import com.sysazo.ui.base.page.BasePageFragment;
import com.sysazo.ui.fragment.contents.account.MemberInducementFragment;
import com.sysazo.ui.fragment.contents.alarn.TransferAlarmEditFragment;
import com.sysazo.ui.fragment.contents.farememo.FareMemoAllListFragment;
import com.sysazo.ui.fragment.contents.myrail.MyRailEditFragment;
import com.sysazo.ui.fragment.contents.myrail.setting.MyRailSettingFragment;
import com.sysazo.ui.fragment.contents.myrail.setting.MyRailSettingKind;
import com.sysazo.ui.fragment.contents.webview.CommuterWebViewFragment;
import com.sysazo.ui.fragment.contents.webview.WebViewFragment;
import com.sysazo.util.PreferenceHelper;

/**
 * 設定フラグメント
 *
 */
public class SettingsFragment extends BasePageFragment {

    /**
     * Kept so onPause can read the scroll offset and onResume can restore it on the same view.
     */
    private View rootView;
    /** スクロール位置 */
    private int scrollPosition = 0;

    /** 設定項目種別 */
    private enum SettingItem {
        /**
         * Columns are: the row's view id in fragment_settings, its title string, its subtitle
         * string (-1 means none), and the ClientType used to redirect non-members (null means the
         * row is never gated).
         */
        CONDITION(            R.id.settings_search_condition,         R.string.set_setting_search_condition,        -1,                                               null),
        ABOUT_CONDITION(      R.id.settings_about_condition,          R.string.set_setting_about_condition,         -1,                                               null),
        PASS(                 R.id.settings_add_pass_route,           R.string.set_setting_add_pass_route,          -1,                                               ClientType.PASS_ROUTE),
        MY_RAIL(              R.id.settings_edit_my_rail,             R.string.set_setting_edit_my_rail,            -1,                                               ClientType.MY_RAIL),
        RAIL_INFO_MAIL(       R.id.settings_rail_info_mail,           R.string.set_setting_rail_info_mail,          R.string.set_setting_rail_info_mail_sub,          ClientType.RAIL_INFO_MAIL),
        RAIL_INFO_PUSH(       R.id.settings_rail_info_push,           R.string.set_setting_rail_info_push,          R.string.set_setting_rail_info_push_sub,          ClientType.RAIL_INFO_MAIL),
        WEATHER_NOTIFICATION( R.id.settings_weather_notification,     R.string.set_setting_weather_notification,    R.string.set_setting_weather_notification_sub,    ClientType.WEATHER_ALERT),
        ALARM(                R.id.settings_alarm,                    R.string.set_setting_alarm,                   -1,                                               null),
        FARE_MEMO(            R.id.settings_fare_memo,                R.string.set_setting_fare_memo,                -1,                                               null),
        NEWS_NOTIFICATION(    R.id.settings_news_notification,        R.string.set_setting_news_notification,        R.string.set_setting_news_notification_sub,      null);

        /**
         * The view id is looked up under the root view in initView, so every constant needs a
         * matching view in the layout.
         */
        private int viewId;
        private int titleResId;
        private int subTitleResId;
        private ClientType memberType;

        private SettingItem(int viewId, int titleResId, int subTitleResId, ClientType memberType) {
            this.viewId = viewId;
            this.titleResId = titleResId;
            this.subTitleResId = subTitleResId;
            this.memberType = memberType;
        }

        private int getViewId() {
            return viewId;
        }

        private int getTitleResId() {
            return titleResId;
        }

        private int getSubTitleResId() {
            return subTitleResId;
        }

        private ClientType getMemberType() {
            return memberType;
        }
    }

    /** コンストラクタ */
    @Deprecated
    public SettingsFragment() {}

    /**
     * フラグメントを生成して返す.
     * @return 生成したフラグメント.
     */
    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    protected String getPageFragmentTag() {
        // The full class name serves as the page tag, so all instances of this fragment share one
        // tag.
        return this.getClass().getName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.setupActionBar(R.string.actionbar_button_settings);

        // initView runs on every onCreateView, so the account flags and checkbox state are re-read
        // each time the view is rebuilt.
        rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        initView(rootView);

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The root view is the scrolling container, so its scrollY is the offset to restore later.
        scrollPosition = rootView.getScrollY();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (rootView != null) {
            // The scroll is posted rather than applied directly, so it runs after the current
            // message, typically once the view has been laid out with content to scroll.
            rootView.post(new Runnable() {

                @Override
                public void run() {
                    rootView.scrollTo(0, scrollPosition);
                }
            });
    }

    }

    /**
     * @param view ルートView
     */
    private void initView(View view) {

        // These flags are read once here and captured by the click listeners. A change in account
        // state shows up only after the view is recreated.
        boolean hasRailInfo = AppProperty.hasRailInfo(getActivity());
        boolean isPassMember = AppProperty.isPassMember(getActivity());
        boolean isCommuter = AppProperty.isCommuter(getActivity());

        // Every constant is visited. The switch only adjusts visibility and texts for some rows,
        // while title, subtitle and click handling below apply to all of them.
        for (final SettingItem item : SettingItem.values()) {

            View itemView = view.findViewById(item.getViewId());
            int titleResId = item.getTitleResId();
            int subTitleResId = item.getSubTitleResId();

            switch (item) {
                // パスルート追加
                case PASS:
                    if (isPassMember) {
                        itemView.setVisibility(View.GONE);
                    }
                    break;

                case RAIL_INFO_MAIL:
                    // The mail row shows only when all three flags are false, the exact opposite
                    // of the push row's condition below.
                    if (hasRailInfo || isPassMember || isCommuter) {
                        itemView.setVisibility(View.GONE);
                    }
                    break;

                // 天気通知リストを削除する
                case WEATHER_NOTIFICATION:
                    if (hasRailInfo || isPassMember) {
                        // For rail-info or pass users, the whole weather section and its base view
                        // are hidden rather than just the item. The item still gets its text and
                        // listener.
                        view.findViewById(R.id.settings_weather_alert_section).setVisibility(View.GONE);
                        view.findViewById(R.id.settings_weather_alert_notification_base).setVisibility(View.GONE);
                    }
                    break;

                // ニュース通知のチェックボックス設定
                case NEWS_NOTIFICATION:
                    // With no stored value, news notifications count as enabled.
                    boolean isNewsEnable = PreferenceHelper.getBoolean(getActivity(), "pref_sysazo", "is_notification_enable", true);
                    CheckBox checkBox = (CheckBox)itemView.findViewById(R.id.cmn_list_item_checkbox);
                    checkBox.setChecked(isNewsEnable);
                    // サブタイトル消す
                    if (!(isPassMember || !hasRailInfo)) {
                        // Clears the subtitle for this view only.
                        subTitleResId = -1;
                    }
                    break;

                case RAIL_INFO_PUSH:
                    // Any one flag is enough to show this row. Only rail-info users get the
                    // replacement "remind" title and subtitle, so a commuter who has neither other
                    // flag keeps the default texts.
                    if (hasRailInfo || isPassMember|| isCommuter) {
                        itemView.setVisibility(View.VISIBLE);
                        if (hasRailInfo) {
                            // テキストを置き換える
                            titleResId = R.string.set_setting_rail_info_push_remind;
                            subTitleResId = R.string.set_setting_rail_info_push_remind_sub;
                        }
                    } else {
                        itemView.setVisibility(View.GONE);
                    }
                    break;
            }

            ((TextView)itemView.findViewById(R.id.cmn_list_item_text)).setText(titleResId);
            // With -1 the subtitle view is left untouched, keeping whatever visibility the layout
            // gives it.
            if (subTitleResId != -1) {
                TextView subTitle = ((TextView)itemView.findViewById(R.id.cmn_list_item_sub_text));
                subTitle.setText(subTitleResId);
                subTitle.setVisibility(View.VISIBLE);
            }
            // The listener captures item and the flags, so each row handles its own click with the
            // values from view creation.
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Only cases that set nextStartPage pass through the member check at the end.
                    // CONDITION, ABOUT_CONDITION, FARE_MEMO and the pass-member browser path act
                    // directly and are never redirected.
                    BasePageFragment nextStartPage = null;
                    switch (item) {
                    // 検索設定
                    case CONDITION:
                        Intent intent = new Intent(getActivity(), TransferSettingsActivity.class);
                        startActivity(intent);
                        break;

                        // 検索条件について
                    case ABOUT_CONDITION:
                        WebViewFragment amcond = WebViewFragment.newInstance(UrlBuilder.buildUrl(UrlKey.COND, getActivity()), null);
                        startPage(amcond, false);
                        break;

                    // パスルート追加
                    case PASS:
                        String url = UrlBuilder.getPassRouteUrl(getActivity());
                        if (!TextUtils.isEmpty(url)) {
                            // Pass members get the route URL in an external browser through a
                            // chooser. Others get an in-app web view that is still subject to
                            // member gating. An empty URL does nothing.
                            if (isPassMember) {
                                Intent passIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                passIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                                startActivity(Intent.createChooser(passIntent, null));
                            } else {
                                nextStartPage = CommuterWebViewFragment.newInstance(url, null);
                            }
                        }
                        break;

                        // 経路登録・編集
                    case MY_RAIL:
                        nextStartPage = MyRailEditFragment.newInstance();
                        break;

                        // 乗り換えアラーム設定
                    case ALARM:
                        nextStartPage = TransferAlarmEditFragment.newInstance();
                        break;

                    // 運賃メモ
                    case FARE_MEMO:
                        FareMemoAllListFragment fragment = FareMemoAllListFragment.newInstance();
                        startPage(fragment, false);
                        break;

                        // 線区運行情報メール設定
                    case RAIL_INFO_MAIL:
                        nextStartPage = MyRailSettingFragment.newInstance(MyRailSettingKind.MyRailSettingType.RailInformation);
                        break;
                        // 線区運行情報プッシュ設定
                    case RAIL_INFO_PUSH:
                        nextStartPage = MyRailSettingFragment.newInstance(MyRailSettingKind.MyRailSettingType.RailInformationPush);
                        break;

                        // 天気通知設定
                    case WEATHER_NOTIFICATION:
                        nextStartPage = MyRailSettingFragment.newInstance(MyRailSettingKind.MyRailSettingType.Weather);
                        break;

                    // ニュースチェックボックス切替
                    case NEWS_NOTIFICATION:
                        // v is the row view itself, so the checkbox is found inside the clicked
                        // row and toggled in code. Its new state decides whether news push is
                        // turned on or off.
                        CheckBox checkBox = (CheckBox)v.findViewById(R.id.cmn_list_item_checkbox);
                        checkBox.toggle();
                        if (checkBox.isChecked()) {
                            // ニュースのPUSH通知有効
                            PushManager.register(getActivity());
                            PreferenceHelper.putBoolean(getActivity(), "pref_sysazo", "is_notification_enable", true);
                            AnalyticsTracker.sendEvent(getActivity(), "PUSH通知画面", "お知らせPUSH通知切り替え", String.valueOf(!checkBox.isChecked()), 0L);
                        } else {
                            // ニュースのPUSH通知無効
                            if (isPassMember || hasRailInfo) {
                                PushManager.unregister(getActivity());
                            }
                            PreferenceHelper.putBoolean(getActivity(), "pref_sysazo", "is_notification_enable", false);
                            AnalyticsTracker.sendEvent(getActivity(), "PUSH通知画面", "お知らせPUSH通知切り替え", String.valueOf(!checkBox.isChecked()), 0L);
                        }
                        break;

                    }
                    if (nextStartPage != null) {
                        // 会員誘導対象であり未加入
                        if (item.getMemberType() != null && !AppProperty.isMember(getActivity())) {
                            startPage(MemberInducementFragment.newInstanceForPageType(item.getMemberType()), false);
                        } else {
                            startPage(nextStartPage, false);
                        }
                    }
                }
            });
        }
    }

}
