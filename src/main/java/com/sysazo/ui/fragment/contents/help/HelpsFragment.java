/*
 * Builds the help menu page. Each HelpItem constant is bound to a row view that already exists in
 * the inflated layout, and each row gets its title, a click handler and, for some rows, a
 * visibility rule. A click goes one of three ways: to a WebView page built from a URL, to an
 * external browser through an ACTION_VIEW intent, or to the about or opinion fragment. The
 * extended-help setting in AppProperty decides which mapping applies, and it is read again on each
 * click. The vertical scroll offset is saved in onPause and restored after onResume, so returning
 * to the list keeps its position.
 */
package com.sysazo.ui.fragment.contents.help;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sysazo.local.nttransfer.R;
import com.sysazo.net.UrlBuilder;
import com.sysazo.net.UrlBuilder.AppPageType;
import com.sysazo.net.UrlBuilder.UrlKey;
import com.sysazo.property.AppProperty;
import com.sysazo.ui.base.page.BasePageFragment;
import com.sysazo.ui.fragment.contents.webview.WebViewFragment;

/**
 * ヘルプメニュー一覧のページフラグメントです.
 */
public class HelpsFragment extends BasePageFragment {

    /**
     * Scroll offset captured in onPause; it starts at 0, so the first resume scrolls to the top.
     */
    private int savedScrollY = 0;
    /**
     * Kept from onCreateView so that the pause and resume hooks can read and set its scroll
     * position.
     */
    private View rootView;

    public static HelpsFragment newInstance() {
        return new HelpsFragment();
    }

    @Override
    protected String getPageFragmentTag() {
        return getClass().getName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setupActionBar(R.string.actionbar_button_helps);
        // Inflated against the container without attaching, so the root element's layout params
        // are resolved from it.
        rootView = inflater.inflate(R.layout.fragment_helps, container, false);
        initView(rootView);

        return rootView;
    }

    private void initView(View view) {
        // Every constant needs a row with its view id in fragment_helps; otherwise findViewById
        // returns null and the next line throws.
        for (final HelpItem item : HelpItem.values()) {
            View menuListItem = view.findViewById(item.getViewId());
            ((TextView) menuListItem.findViewById(R.id.cmn_list_item_text)).setText(item.getTitleId());

            // 各項目をタップした時の処理を実装
            menuListItem.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // 設定に応じて遷移先を切り替える
                    if (AppProperty.isExtendedHelpEnabled(getActivity())) {
                        switch (item) {
                            // Opens the AppPageType URL inside the app in a WebView; this item has
                            // no UrlKey.
                            case APPLICATION_PRIVACY:
                                // アプリ側のプライバシーポリシー画面
                                if (item.getAppPageType() != null) {
                                    String url = item.getAppPageType().getURL();
                                    // WebViewの画面
                                    startPage(WebViewFragment.newInstance(url, null), false);
                                }
                                break;

                            // These three have both keys, but with extended help on they open
                            // their AppPageType URI in an external browser.
                            case PRIVACY_INFO:
                            case TERMS:
                            case SERVICE_INFO:
                                // 外部ブラウザで開く
                                if (item.getAppPageType() != null) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW,
                                            UrlBuilder.buildUri(item.getAppPageType()));
                                    // The NEW_TASK flag starts the browser activity in its own
                                    // task.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    getActivity().startActivity(intent);
                                }
                                break;

                            case OPINION:
                                // ご意見・お問い合わせ
                                startPage(OpinionFragment.newInstance(), false);
                                break;

                            case ABOUT:
                                // アバウトアプリ
                                startPage(AboutApplicationFragment.newInstance(), false);
                                break;

                            // Covers the remaining items. FAQ, ENABLED_DEVICES and REPRESENTATION
                            // have an AppPageType and go to the browser. INFO_TO_SEND, HOW_TO,
                            // TRANSACTION and TRADEMARK have none and load their UrlKey page in a
                            // WebView.
                            default:
                                if (item.getAppPageType() != null) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW,
                                            UrlBuilder.buildUri(item.getAppPageType()));
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    getActivity().startActivity(intent);
                                } else {
                                    String url = UrlBuilder.buildUrl(item.getPageType(), getActivity());
                                    startPage(WebViewFragment.newInstance(url, null), false);
                                }
                                break;
                        }
                    } else {
                        // With extended help off, AppPageType is ignored, and every item except
                        // ABOUT and OPINION opens its UrlKey URL in a WebView.
                        switch (item) {
                            case ABOUT:
                                // アバウトアプリ
                                startPage(AboutApplicationFragment.newInstance(), false);
                                break;

                            case OPINION:
                                // ご意見・お問い合わせ
                                startPage(OpinionFragment.newInstance(), false);
                                break;

                            default:
                                // Items with a null UrlKey (APPLICATION_PRIVACY, ENABLED_DEVICES,
                                // REPRESENTATION) pass null here; the visibility switch below
                                // makes those rows visible only when extended help is on.
                                String url = UrlBuilder.buildUrl(item.getPageType(), getActivity());
                                startPage(WebViewFragment.newInstance(url, null), false);
                                break;
                        }
                    }
                }
            });

            // 設定に応じて項目の表示・非表示を切り替える
            switch (item) {
                // INFO_TO_SEND is only ever made visible here, never hidden; when its setting is
                // off, the row keeps whatever visibility the layout gives it.
                case INFO_TO_SEND:
                    if (AppProperty.isInfoToSendEnabled(getActivity())) {
                        menuListItem.setVisibility(View.VISIBLE);
                    }
                    break;

                // These rows are shown only under extended help, and the same setting routes their
                // clicks through the extended branch.
                case HOW_TO:
                case APPLICATION_PRIVACY:
                case ENABLED_DEVICES:
                case REPRESENTATION:
                    if (AppProperty.isExtendedHelpEnabled(getActivity())) {
                        menuListItem.setVisibility(View.VISIBLE);
                    }
                    break;

                // TRANSACTION works the other way round: it is hidden when extended help is on or
                // when its own hide setting is set. For example, extended help off with hide set
                // still gives GONE.
                case TRANSACTION:
                    if (AppProperty.isExtendedHelpEnabled(getActivity())
                            || AppProperty.isTransactionHidden(getActivity())) {
                        menuListItem.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    }

    @Override
    public void onPause() {
        // onCreateView runs before onPause in the fragment lifecycle, so rootView is set when its
        // own scroll offset is read just below.
        super.onPause();
        // スクロール場所の保持を行う
        savedScrollY = rootView.getScrollY();
    }

    @Override
    public void onResume() {
        super.onResume();
        // スクロール場所の復元を行う
        if (rootView != null) {
            // Posted so the scroll runs after the view's queued work, once the restored view has
            // been laid out.
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    rootView.scrollTo(0, savedScrollY);
                }
            });
        }
    }

    /**
     * Each constant ties together a row view id, a title string, an optional UrlKey for WebView
     * pages and an optional AppPageType for app or browser pages. Declaration order is the order
     * in which rows are set up.
     */
    private enum HelpItem {
        FAQ(R.id.helps_faq, R.string.set_help_faq, UrlKey.FAQ, AppPageType.FAQ),
        OPINION(R.id.helps_opinion, R.string.set_help_opinion, null, null),
        APPLICATION_PRIVACY(R.id.helps_application_privacy, R.string.set_help_application_privacy, null, AppPageType.APPLICATION_PRIVACY),
        PRIVACY_INFO(R.id.helps_privacy_info, R.string.set_help_personal_information, UrlKey.PRIVACY, AppPageType.PRIVACY_INFO),
        INFO_TO_SEND(R.id.helps_info_to_send, R.string.set_help_info_to_send, UrlKey.INFO_TO_SEND, null),
        HOW_TO(R.id.helps_howto, R.string.set_help_how_to_use, UrlKey.HOW_TO, null),
        ENABLED_DEVICES(R.id.helps_devices, R.string.set_help_enabled_device, null, AppPageType.DEVICE),
        REPRESENTATION(R.id.helps_representation, R.string.set_help_representation, null, AppPageType.REPRESENTATION),
        TERMS(R.id.helps_terms, R.string.set_help_terms, UrlKey.TERMS, AppPageType.TERMS),
        SERVICE_INFO(R.id.helps_info, R.string.set_help_provide_information, UrlKey.SERVICE_INFO, AppPageType.SERVICE_INFO),
        TRANSACTION(R.id.helps_transactions, R.string.set_help_transactions, UrlKey.TRANSACTION, null),
        TRADEMARK(R.id.helps_trademark, R.string.set_help_tradematk, UrlKey.TRADEMARK, null),
        ABOUT(R.id.helps_about, R.string.set_help_about, UrlKey.ABOUT_APPLICATION, null),
        ;

        private int viewId;
        private int titleId;
        /**
         * Holds a UrlKey passed to UrlBuilder.buildUrl; it is null for OPINION,
         * APPLICATION_PRIVACY, ENABLED_DEVICES and REPRESENTATION.
         */
        private UrlKey pageType;
        /**
         * Null for OPINION, INFO_TO_SEND, HOW_TO, TRANSACTION, TRADEMARK and ABOUT; a non-null
         * value is what sends an extended-help click to the browser in the default branch.
         */
        private AppPageType appPageType;

        private HelpItem(int viewId, int titleId, UrlKey pageType, AppPageType appPageType) {
            this.viewId = viewId;
            this.titleId = titleId;
            this.pageType = pageType;
            this.appPageType = appPageType;
        }

        public UrlKey getPageType() {
            return pageType;
        }

        public AppPageType getAppPageType() {
            return appPageType;
        }

        public int getViewId() {
            return viewId;
        }

        public int getTitleId() {
            return titleId;
        }

    }

}
