/*
 * Shows a terms-of-use dialog whose body is a WebView loading the terms URL built by UrlBuilder,
 * with agree as the positive button and cancel as the negative one. customizeBuilder inflates the
 * layout and wraps the WebView in a ProgressOverlay. Its WebViewClient moves the overlay from
 * PROGRESS to NORMAL when the page finishes, or to ERROR when loading fails. onDestroy releases
 * the WebView that customizeBuilder created.
 */
package com.sysazo.ui.fragment.contents.account.dialog;

import android.app.AlertDialog;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.sysazo.local.nttransfer.R;
import com.sysazo.net.UrlBuilder;
import com.sysazo.ui.base.BaseDialogFragment;
import com.sysazo.ui.base.BaseDialogFragmentFactory;
import com.sysazo.ui.widget.LoadStateHolder;
import com.sysazo.ui.widget.ProgressOverlay;

/**
 * 利用許諾選択ダイアログ.
 */
public class AccountGooglePurchaseTermDialog extends BaseDialogFragment {

    /** Webビュー. */
    private WebView webView;

    /** 利用許諾選択ページレイアウト. */
    private ProgressOverlay contentLayout;

    /**
     * 利用選択確認ダイアログを生成する.
     *
     * @return 生成したダイアログ
     */
    public static AccountGooglePurchaseTermDialog createTermDialog() {
        Factory f = new Factory();
        f.setTitle(R.string.billing_terms_title);
        f.setPositiveButton(R.string.billing_terms_agreement);
        f.setNegativeButton(R.string.common_cancel);
        return (AccountGooglePurchaseTermDialog) f.create();
    }

    @Override
    protected void customizeBuilder(AlertDialog.Builder builder) {

        // レイアウト取得
        FrameLayout layout = (FrameLayout) LayoutInflater.from(getActivity()).inflate(R.layout.fragment_contents_webview_layout, null);
        webView = (WebView) layout.findViewById(R.id.contents_webview);
        contentLayout = new ProgressOverlay(layout, webView);
        contentLayout.setErrorMessage(R.string.dialog_account_google_purchase_terms_error_message);
        // An empty view filling the frame is added after the existing children, so it lies above
        // them; the next line does the same inside the progress view.
        layout.addView(new View(getActivity()), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ((ViewGroup) contentLayout.getView(LoadStateHolder.LayoutState.PROGRESS)).addView(new View(getActivity()), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // クライアント登録
        WebViewClient c = new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // onPageFinished also fires after a failed load, so this check keeps an ERROR
                // state set by onReceivedError from being replaced by NORMAL.
                if (contentLayout.getLayoutState() != LoadStateHolder.LayoutState.ERROR) {
                    // エラー設定されていない場合は正常終了
                    contentLayout.setLayoutState(LoadStateHolder.LayoutState.NORMAL);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                // エラー画面に遷移
                contentLayout.setLayoutState(LoadStateHolder.LayoutState.ERROR);
            }
        };
        webView.setWebViewClient(c);

        // Passing true clears disk-cached files as well as memory.
        webView.clearCache(true);

        // ステータス変更
        contentLayout.setLayoutState(LoadStateHolder.LayoutState.PROGRESS);

        // 規約文のURLを作成
        String url = UrlBuilder.buildUrl(UrlBuilder.UrlKey.GOOGLE_WALLET_TERMS, getActivity()).toString();


        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // API 17以下では、パスワード保存のダイアログを表示しないようにする。
            webView.getSettings().setSavePassword(false);
        }

        // 表示
        webView.loadUrl(url);

        builder.setView(layout);
    }

    @Override
    public void onDestroy() {
        // The null check and reset cover onDestroy running when customizeBuilder never set the
        // WebView, and prevent it from being destroyed twice.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public String getDialogTag() {
        return getClass().getName();
    }

    /**
     * ダイアログFactoryクラス.
     */
    private static class Factory extends BaseDialogFragmentFactory {

        @Override
        protected BaseDialogFragment createDialogFragment() {
            return new AccountGooglePurchaseTermDialog();
        }
    }
}
