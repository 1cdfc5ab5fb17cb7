/*
 * Displays an account web page in a WebView. The URL comes either from a page type turned into a
 * URL by UrlBuilder or from a direct URL, and the two factory methods pass each in through the
 * arguments Bundle. onCreateView reads those arguments, fills the inherited mUrl, webView and
 * statusView fields, and sets the action bar title. When the back key is pressed on a normally
 * loaded account page, a pass-through app dialog may be shown. That dialog is throttled by a
 * persisted visit counter and by a preference flag that this class both reads and clears.
 */
package com.sysazo.ui.fragment.contents.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sysazo.preference.AppPreferences;
import com.sysazo.util.CarrierUtils;
import com.sysazo.util.CarrierUtils.Carrier;
import com.sysazo.util.PreferenceHelper;
import com.sysazo.local.nttransfer.R;
import com.sysazo.net.UrlBuilder;
import com.sysazo.net.UrlBuilder.AccountPage.ClientType;
import com.sysazo.property.AppProperty;
import com.sysazo.ui.base.page.BasePageActivity;
import com.sysazo.ui.base.page.BasePageFragment.BackKeyAction;
import com.sysazo.ui.dialog.PassAppliInductionDialogFragmentForMemberInducement;
import com.sysazo.ui.widget.CustomWebView;
import com.sysazo.ui.widget.LoadStateHolder.LayoutState;
import com.sysazo.ui.widget.ProgressOverlay;

/**
 * 会員誘導ページ用Fragment。<br>
 * プレミアム&共通ログイン要求コースのWebページを表示する。
 */
public class MemberInducementFragment extends AccountInfoFragment {

    /** 引数. 会員誘導ページ種別キー. */
    private static final String KEY_PAGE_TYPE = "MemberInducementFragment.KEY_PAGE_TYPE";
    /** 引数. 会員誘導ページURLキー. */
    private static final String KEY_PAGE_URL = "MemberInducementFragment.KEY_PAGE_URL";

    /**
     * Deprecated. newInstanceForPageType()またはnewInstanceForUrl()で作成して使用すること
     */
    @Deprecated
    public MemberInducementFragment() {}

    /**
     * インスタンスを生成する。<br>
     * 会員誘導ページ種別に応じてURLを生成し、WebViewで表示する。
     * 
     * @param pageType 表示する会員誘導ページ種別
     */
    public static MemberInducementFragment newInstanceForPageType(ClientType pageType) {
        // 引数の設定
        Bundle args = new Bundle();
        // Stored as a Serializable and read back in onCreateView with get() and a cast to
        // ClientType; a non-null type takes precedence over any URL argument.
        args.putSerializable(KEY_PAGE_TYPE, pageType);
        // フラグメントの生成
        MemberInducementFragment fragment = new MemberInducementFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * インスタンスを生成する。<br>
     * 会員誘導の直リンクページのURLからWebViewでページを表示する。
     * 
     * @param url 表示する会員誘導ページURL
     */
    public static MemberInducementFragment newInstanceForUrl(String url) {
        // 引数の設定
        Bundle args = new Bundle();
        // Only used when no page type is set; onCreateView treats an empty string like a missing
        // URL.
        args.putString(KEY_PAGE_URL, url);
        // フラグメントの生成
        MemberInducementFragment fragment = new MemberInducementFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * パススルーアプリ付与関連のダイアログを表示する。
     */
    private void showPassAppliInductionDialog() {

        if (isPassAppliInductionNeeded()) {

            // The stored count is checked before it is incremented below, so for stored values 0,
            // 1, 2 and 3 the dialog appears at 0 and 3.
            int enterAccountPageCount = AppPreferences.getEnterAccountPageCount(getActivity());

            // アカウントページに来るたびにインクリメントしているので、3回に1回表示する。
            if (enterAccountPageCount % 3 == 0) {
                // ダイアログを表示
                PassAppliInductionDialogFragmentForMemberInducement.newInstance(false).showInActivity(getBaseActivity());

                // 閾値に達した場合は、回数カウントを行わないようにする。
                if (enterAccountPageCount == 30) {
                    // At a count of 30 the dialog is shown one last time and the flag read by
                    // isPassAppliInductionNeeded is set to false. For the carriers checked there,
                    // later back presses then skip both the dialog and the increment.
                    PreferenceHelper.putBoolean(getActivity(),
                            "pref_sysazo",
                            "is_show_pass_appli_induction_dialog_for_member_inducement",
                            false);
                }
            }

            // Runs on every call where the dialog is needed, whether shown or not, so the counter
            // tracks qualifying visits rather than dialog displays.
            AppPreferences.incrementEnterAccountPageCount(getActivity());
        }
    }

    /**
     * パススルーアプリ付与ダイアログの表示が必要かどうかを判断する。<br/>
     * 繋がっているネットワークの接続キャリアに応じて判断を変える。
     * 
     * @return true:必要、false:不要
     */
    private boolean isPassAppliInductionNeeded() {

        // Stays false when the pass-through preconditions fail or the carrier is not one of those
        // listed below.
        boolean result = false;

        // パススルーアプリ付与処理の必須要件は満たしているか
        if (AppProperty.isPassThroughApp(getActivity()) && !AppProperty.hasPassThroughType(getActivity())) {
            // 繋がっているネットワークの接続キャリアに応じて判断を変える
            Carrier carrier = CarrierUtils.getCarrier(getActivity());
            // Both branches read the same preference with a default of true, so the dialog stays
            // eligible until that flag is written false. The SOFTBANK branch also requires the
            // package named by intent_package_name_market_apppass to be installed.
            if (carrier == Carrier.NTTDOCOMO || carrier == Carrier.KDDI || carrier == Carrier.KDDI_LTE || carrier == Carrier.KDDI_OTHER) {
                // docomo,auの場合、[今後表示しない]がチェックされていなければよしとする。
                result = PreferenceHelper.getBoolean(getActivity(),
                        "pref_sysazo",
                        "is_show_pass_appli_induction_dialog_for_member_inducement",
                        true);
            } else if (carrier == Carrier.SOFTBANK) {
                // softbank の場合、さらにインストール済みどうかをチェック
                result = PreferenceHelper.getBoolean(getActivity(),
                        "pref_sysazo",
                        "is_show_pass_appli_induction_dialog_for_member_inducement",
                        true)
                        && CarrierUtils.isPackageInstalled(getActivity(), getString(R.string.intent_package_name_market_apppass));
            }

        }
        return result;
    }

    /**
     * Always returns STACK_REMOVE. The dialog check runs only in the NORMAL load state, when the
     * current URL starts with the base page URL but is not the COMMON page, so loading or error
     * screens and the common page never trigger it.
     */
    @Override
    public BackKeyAction onBackKeyPressed() {
        if (statusView.getLayoutState() == LayoutState.NORMAL) {
            String url = webView.getUrl();
            if (getActivity() != null && getActivity() instanceof BasePageActivity
                    && url != null
                    && url.startsWith(UrlBuilder.getPageUrl(null))
                    && !TextUtils.equals(url, UrlBuilder.getPageUrl(ClientType.COMMON))) {
                showPassAppliInductionDialog();
            }
        }
        return BackKeyAction.STACK_REMOVE;
    }

    @Override
    protected String getPageFragmentTag() {
        return toString();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_contents_webview_layout, container, false);
        // URL取得
        ClientType type = (ClientType) getArguments().get(KEY_PAGE_TYPE);
        String pageUrl = getArguments().getString(KEY_PAGE_URL);
        // With neither a type nor a non-empty URL, mUrl keeps whatever value it already has.
        if (type != null) {
            mUrl = UrlBuilder.getPageUrl(type);
        } else if (!TextUtils.isEmpty(pageUrl)) {
            mUrl = pageUrl;
            if (pageUrl.startsWith(UrlBuilder.getAccountUrlPrefix())) {
                // For URLs under the account prefix, the stored argument is replaced with the
                // inherited accountUrl field, so a recreated view reads that value instead of the
                // original URL.
                getArguments().putString(KEY_PAGE_URL, accountUrl);
            }
        }

        // WebViewの登録
        webView = (CustomWebView) root.findViewById(R.id.contents_webview);
        webView.setWebViewClient(webViewClient);
        // StatusViewの登録
        statusView = new ProgressOverlay(root, webView);

        initBilling();

        // ActionBar
        if (type != null) {
            // Only COMMON and PREMIUM_COURSE set a title; other types and URL-only instances leave
            // the action bar as it is.
            if (type == ClientType.COMMON) {
                setupActionBar(getString(R.string.actionbar_title_common));
            } else if (type == ClientType.PREMIUM_COURSE) {
                setupActionBar(getString(R.string.actionbar_title_premium_course));
            }
        }

        return root;
    }
}
