/*
 * Lets the user type an opinion and post it to the server. The send button stays disabled until
 * the text holds something besides half-width spaces, full-width spaces and line breaks. Tapping
 * it opens a confirmation dialog, and only that dialog's positive button, handled in
 * onClickDialogFragment, posts the message through ContentsSearcher. The JSON reply then picks the
 * outcome: a non-empty message field brings up a support dialog, success equal to "1" shows a
 * toast and clears the text, and anything else, like a network or contents error, shows a failure
 * dialog. Each dialog reports back with a request code taken from DialogType.
 */
package com.sysazo.ui.fragment.contents.help;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.sysazo.commons.error.SearchFailure;
import com.sysazo.local.nttransfer.R;
import com.sysazo.net.UrlBuilder;
import com.sysazo.net.UrlBuilder.UrlKey;
import com.sysazo.net.ContentsError;
import com.sysazo.net.SearchResult;
import com.sysazo.net.search.ContentsSearcher;
import com.sysazo.net.search.SearchCallback;
import com.sysazo.property.AppProperty;
import com.sysazo.ui.base.BaseDialogFragment;
import com.sysazo.ui.base.DialogFragmentListener;
import com.sysazo.ui.base.page.BasePageFragment;
import com.sysazo.ui.dialog.AlertDialogFragment;
import com.sysazo.ui.dialog.DialogType;
import com.sysazo.ui.fragment.contents.webview.WebViewFragment;

import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * ご意見・お問い合わせのフラグメントです.
 */
public class OpinionFragment extends BasePageFragment implements DialogFragmentListener {

    /**
     * Set again on each send-button tap, and held so that onDestroyView can dismiss the
     * confirmation dialog.
     */
    private AlertDialogFragment sendDialog;

    private EditText messageText;
    private Button sendButton;

    /**
     * インスタンスを返します.
     *
     * @return インスタンス
     */
    public static BasePageFragment newInstance() {
        return new OpinionFragment();
    }

    @Override
    protected String getPageFragmentTag() {
        return getClass().getName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setupActionBar(R.string.opinion_title);
        // Inflated with a null parent, so the root element's layout params are not resolved from a
        // container.
        View rootView = inflater.inflate(R.layout.fragment_opinion, null);

        // getActivity can be null while the fragment is detached; the setting is read only when an
        // activity is present.
        if (getActivity() != null) {
            // 設定に応じて「お問い合わせ」を非表示にする
            if (AppProperty.isExtendedHelpEnabled(getActivity())) {
                rootView.findViewById(R.id.opinion_support_inquiry_layout).setVisibility(View.GONE);
            }
        }

        // コンポーネントの解析
        setupMessageText(rootView);
        // Assigns sendButton, which the text watcher set up just above uses when it fires on the
        // first edit.
        setupSendButton(rootView);

        // FAQページを開くボタンの設定
        Button faqOpenButton = (Button) rootView.findViewById(R.id.opinion_support_send_button);
        // This button opens the FAQ page in a WebView, the same action as the support dialog's
        // positive button.
        faqOpenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                openFaqPage();
            }
        });

        return rootView;
    }

    /**
     * メッセージ入力エリアを解析します.
     *
     * @param rootView ルートビュー
     */
    private void setupMessageText(View rootView) {
        messageText = (EditText) rootView.findViewById(R.id.opinion_message_text);
        // 入力フィールドのテキスト変更を検知
        messageText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Removes only half-width spaces, full-width spaces and newlines. For example, two
                // spaces and a newline become empty and disable the button, while a lone tab keeps
                // it enabled.
                final String message = s.toString().replaceAll(" ", "").replaceAll("　", "").replaceAll("\n", "");
                // Only this check uses the stripped copy; the text that gets sent is read from the
                // field unchanged.
                sendButton.setEnabled(!"".equals(message));
            }
        });
    }

    /**
     * 送信ボタンを解析します.
     *
     * @param rootView ルートビュー
     */
    private void setupSendButton(View rootView) {
        sendButton = (Button) rootView.findViewById(R.id.opinion_send_button);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm result arrives in onClickDialogFragment under OPINION_SEND_MESSAGE.
                sendDialog = AlertDialogFragment.create(null,
                        getString(R.string.opinion_dialog_message), R.string.common_ok, -1);
                showDialogFragment(sendDialog, DialogType.OPINION_SEND_MESSAGE.getRequestCode());
            }
        });
        // Starts disabled until the watcher sees text that is not blank.
        sendButton.setEnabled(false);
    }

    /**
     * ご意見を送信します.
     *
     * @param message 送信するメッセージ
     */
    private void sendOpinion(String message) {
        Map<String, String> params = new HashMap<String, String>();
        // The message is sent as typed, with any surrounding whitespace kept.
        params.put("opinion", message);
        params.put("check", "1");

        // A new searcher is created for each send, and its outcome comes back through the callback
        // built below.
        ContentsSearcher httpSp = new ContentsSearcher();
        httpSp.setCallback(createSearchCallback());
        // A MalformedURLException from building or posting the URL is caught, and nothing is shown
        // to the user from here.
        try {
            // ご意見フォーム送信
            httpSp.post(getActivity(), UrlBuilder.getOpinionUrl(), params);
        } catch (MalformedURLException e) {
        }
    }

    private SearchCallback createSearchCallback() {
        return new SearchCallback() {

            @Override
            public void onSearchFinish(SearchResult result) {
                // The fragment may be gone by the time the reply arrives; in that case the result
                // is dropped.
                if (isInvalidityFragment()) {
                    return;
                }
                final JSONObject jsonObject = result.getJson();
                // A null JSON reply produces neither a toast nor a dialog.
                if (jsonObject != null) {
                    // The message field is checked before success, so a reply with both a message
                    // and success "1" still shows the support dialog.
                    if (hasErrorMessage(jsonObject)) {
                        // サポートへ連絡を促すダイアログを表示
                        showSupportDialog();
                    } else {
                        // 成功時、失敗時の処理分岐
                        if ("1".equals(jsonObject.optString("success"))) {
                            showSuccessMessage();
                        } else {
                            handleSendFailure();
                        }
                    }
                }
            }

            @Override
            public void onSearchCancel() {
                // 何もしない
            }

            @Override
            public void onSearchFailure(SearchFailure failure) {
                // Failure and contents-error paths share handleSendFailure, which does its own
                // check that the fragment is still valid.
                handleSendFailure();
            }

            @Override
            public void onSearchStart() {
                // 何もしない
            }

            @Override
            public void onSearchContentsError(ContentsError contentsError) {
                handleSendFailure();
            }

            @Override
            public void onBackgroundParseContents(SearchResult result) {
                // 何もしない
            }
        };
    }

    /**
     * サポート連絡を依頼するダイアログを表示します.
     */
    private void showSupportDialog() {
        // The positive button opens the FAQ page and the negative one is handled as a success;
        // both are handled under OPINION in onClickDialogFragment.
        AlertDialogFragment supportDialog = AlertDialogFragment.create(
                getString(R.string.opinion_support_dialog_title),
                getString(R.string.opinion_support_dialog_message),
                R.string.opinion_support_dialog_positive,
                R.string.opinion_support_dialog_negative);
        showDialogFragment(supportDialog, DialogType.OPINION.getRequestCode());
    }

    /**
     * 成功時のメッセージを表示します.
     */
    private void showSuccessMessage() {
        Toast.makeText(getActivity(), R.string.opinion_sending_success, Toast.LENGTH_SHORT).show();
        // Clearing the text makes the watcher disable the send button again.
        messageText.setText("");
        hideKeyboard();
    }

    /**
     * 送信失敗を処理します.
     */
    private void handleSendFailure() {
        // This check is needed here because the failure and contents-error callbacks call in
        // without checking validity themselves.
        if (isInvalidityFragment()) {
            return;
        }
        hideKeyboard();
        showSendFailureDialog();
    }

    /**
     * キーボードを隠します.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // With no focused view there is no window token to pass, so the keyboard is left as it is.
        if (getActivity().getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * 送信失敗を表示します.
     */
    private void showSendFailureDialog() {
        AlertDialogFragment failureDialog = AlertDialogFragment.create(null,
                getString(R.string.opinion_sending_fail), R.string.common_ok, -1);
        showDialogFragment(failureDialog, DialogType.OPINION_FAILURE.getRequestCode());
    }

    /**
     * JSONの中身をチェックして、なにかしらのエラーメッセージが格納されていたらtrueを返します。
     *
     * @param jsonObject チェックする対象のJSONオブジェクト
     * @return messageに値が存在したらtrue、存在しなかったらfalse
     */
    private boolean hasErrorMessage(JSONObject jsonObject) {
        // optString returns an empty string for a missing key, so an absent message counts as no
        // error.
        return !TextUtils.isEmpty(jsonObject.optString("message"));
    }

    @Override
    public void onCancelDialogFragment(BaseDialogFragment fragment, int dialogId) {
    }

    @Override
    public void onClickDialogFragment(BaseDialogFragment fragment, int dialogId, int buttonId) {
        if (isInvalidityFragment()) {
            return;
        }
        // Maps the request code given to showDialogFragment back to the DialogType of the dialog
        // that was clicked.
        DialogType type = DialogType.fromRequestCode(dialogId);
        switch (type) {
            case OPINION:
                // サポートダイアログ表示：サポートへ連絡・キャンセルボタン
                if (buttonId == Dialog.BUTTON_POSITIVE) {
                    openFaqPage();
                } else if (buttonId == Dialog.BUTTON_NEGATIVE) {
                    // The negative choice ends like a success: a toast, cleared text and a hidden
                    // keyboard.
                    showSuccessMessage();
                }
                break;

            case OPINION_SEND_MESSAGE:
                // 送信確認ダイアログ：送信ボタン・キャンセルボタン
                switch (buttonId) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // The field is read at confirm time, so any edit made while the dialog was
                        // open is sent.
                        sendOpinion(messageText.getText().toString());
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        // 何もしない
                        break;
                }
                break;

            // OPINION_FAILURE and any other type need no action after their button.
            default:
                // 何もしない
                break;
        }
    }

    /**
     * FAQページを開きます
     */
    public void openFaqPage() {
        // Builds the FAQ URL from UrlKey.FAQ; this is reached from both the page button and the
        // support dialog.
        String url = UrlBuilder.buildUrl(UrlKey.FAQ, getActivity());
        // WebViewの画面
        startPage(WebViewFragment.newInstance(url, null), false);
    }

    @Override
    public void onShowDialogFragment(BaseDialogFragment fragment, int dialogContentId) {
    }

    @Override
    public void onDismissDialogFragment(BaseDialogFragment fragment, int dialogContentId) {
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard whenever the page leaves the foreground.
        hideKeyboard();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the confirmation dialog is dismissed here, because the support and failure dialogs
        // are not kept in fields.
        if (sendDialog != null) {
            sendDialog.dismiss();
        }
    }

}
