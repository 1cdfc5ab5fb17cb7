/*
 * Shows a share-target chooser dialog for one transfer result and hands the chosen target back to
 * the detail screen that opened it. The result and detail values travel in the fragment arguments
 * and are restored in onCreate. A short URL may be injected later through setShortUrl. Each list
 * item is built from RouteShareTarget, and a tap on an item picks one of two paths. With a short
 * URL, forwardToDetail shares the full result. Without one, forwardToDetailWithUrl passes the
 * detail's original SNS URL so the short URL can be created. Both paths reach the parent only when
 * the target listener is a TransferResultDetailFragment.
 */
package com.sysazo.ui.fragment.contents.transfer.result;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.sysazo.analytics.AnalyticsTracker;
import com.sysazo.local.nttransfer.R;
import com.sysazo.property.AppProperty;
import com.sysazo.ui.base.BaseDialogFragment;
import com.sysazo.ui.base.page.BasePageFragment;
import com.sysazo.ui.fragment.contents.transfer.result.value.TransferResultDetailValue;
import com.sysazo.ui.fragment.contents.transfer.result.value.TransferResultValue;
import com.sysazo.util.AppInstallChecker;

/**
 * 共有対象選択ダイアログ。
 */
public class TransferResultShareDialogFragment extends BaseDialogFragment {

    /**
     * Argument keys are prefixed with the class name so they cannot clash with keys the base
     * fragment may put in the same bundle.
     */
    private static final String BUNDLE_KEY_RESULT_VALUE = "TransferResultShareDialogFragment.BUNDLE_KEY_RESULT_VALUE";
    private static final String BUNDLE_KEY_RESULT_DETAIL_VALUE = "TransferResultShareDialogFragment.BUNDLE_KEY_RESULT_DETAIL_VALUE";

    /**
     * Restored from the arguments in onCreate, so both are set before onCreateDialog builds the
     * item listeners that read them.
     */
    private TransferResultValue mResultValue;
    private TransferResultDetailValue mDetailValue;
    /**
     * Not part of the arguments, so it starts null after creation or re-creation and is only
     * non-null once setShortUrl has been called.
     */
    private String mShortUrl;

    /**
     * Both values must be Serializable because they are stored with putSerializable and cast back
     * to their types in onCreate.
     */
    public static TransferResultShareDialogFragment newInstance(TransferResultValue value, TransferResultDetailValue detailValue) {
        Bundle args = new Bundle();
        args.putSerializable(BUNDLE_KEY_RESULT_VALUE, value);
        args.putSerializable(BUNDLE_KEY_RESULT_DETAIL_VALUE, detailValue);
        TransferResultShareDialogFragment fragment = new TransferResultShareDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 共有対象を選択後の処理。
     */
    private void forwardToDetail(RouteShareTarget target) {
        // The target listener is cast to BasePageFragment, so a listener of another type fails
        // here with a ClassCastException. A page fragment that is not a detail screen is simply
        // ignored.
        BasePageFragment parent = (BasePageFragment) getTargetListener();
        if (parent instanceof TransferResultDetailFragment) {
            ((TransferResultDetailFragment) parent).shareTransferResult(target, mResultValue, mDetailValue, mShortUrl);
        }
        // Dismisses even when no parent received the share, so the dialog always closes after this
        // path.
        dismiss();
    }

    /**
     * 共有対象を選択後に短縮URLがnullだった時の処理。
     */
    public void forwardToDetailWithUrl(RouteShareTarget target, String shortUrl, Context context) {
        // Unlike forwardToDetail this does not dismiss the dialog, and it passes only the detail
        // value, the URL and the context, not the result value.
        BasePageFragment parent = (BasePageFragment) getTargetListener();
        if (parent instanceof TransferResultDetailFragment) {
            ((TransferResultDetailFragment) parent).shareTransferUrl(target, mDetailValue, shortUrl, context);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must be non-null, which holds when the fragment was made through
        // newInstance.
        Bundle args = getArguments();
        mResultValue = (TransferResultValue) args.getSerializable(BUNDLE_KEY_RESULT_VALUE);
        mDetailValue = (TransferResultDetailValue) args.getSerializable(BUNDLE_KEY_RESULT_DETAIL_VALUE);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses the hosting activity for both the builder and the inflaters, so this runs only
        // while the fragment is attached.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);

        //  ダイアログのレイアウトを作成.
        View view = LayoutInflater.from(getActivity()).inflate(
                R.layout.trn_result_detail_entry_share_dialog_layout, null);
        final ViewGroup itemRoot = (ViewGroup) view.findViewById(R.id.trn_result_detail_entry_share_list);
        // Items follow the declaration order of RouteShareTarget; LINE is left out when disabled and
        // NONE is never shown.
        for (final RouteShareTarget shareTarget : RouteShareTarget.values()) {
            // The property is read again for every target, but it only affects the LINE entry.
            if (AppProperty.isLineShareDisabled(getActivity()) && shareTarget == RouteShareTarget.LINE) {
                //  LINE共有が無効な場合はアイテムに表示しない.
                continue;
            }
            if (shareTarget == RouteShareTarget.NONE) {
                //  NONEは表示しない.
                continue;
            }
            View item = LayoutInflater.from(getActivity()).inflate(
                    R.layout.dialog_list_item_single_line, null);
            ((TextView) item.findViewById(R.id.cmn_list_item_text)).setText(shareTarget.getLabel());
            // Each listener captures its own shareTarget through the final loop variable, so a tap
            // reports the entry that was tapped.
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The install check runs only when an activity is present. With no activity, a
                    // LINE tap falls through to the sharing branch below.
                    if (shareTarget == RouteShareTarget.LINE
                            && getActivity() != null
                            && !AppInstallChecker.isLineInstalled(getActivity())) {
                        //  LINEがインストールされていなかった場合はアプリ外に遷移させない.
                        Toast.makeText(getActivity(), getString(R.string.transfer_result_detail_share_line_not_installed), Toast.LENGTH_SHORT).show();
                        // Closes the dialog after the toast so the user is not left on the
                        // chooser.
                        dismiss();
                    } else {
                        // Which path runs depends on whether setShortUrl was called before the
                        // tap. The check happens at tap time, not when the dialog is built.
                        if (mShortUrl != null) {
                            //  アイテムを選択時、連携アプリ起動.
                            forwardToDetail(shareTarget);
                            // The event is sent after forwardToDetail has already dismissed the
                            // dialog, which is why it reads getActivity again.
                            AnalyticsTracker.sendEvent(getActivity(),
                                    "共有ダイアログ", shareTarget.toString(), "連携アプリ起動", 0L);
                        } else {
                            //  短縮URLがnullの場合、短縮URLを作成して連携アプリ起動.
                            forwardToDetailWithUrl(shareTarget, mDetailValue.getSNSInfoValue().getOriginalUrl(), getActivity());
                            // The forward call needs mDetailValue.getSNSInfoValue() to be
                            // non-null, because the original URL is read from it.
                            AnalyticsTracker.sendEvent(getActivity(),
                                    "共有ダイアログ", shareTarget.toString(), "URL作成", 0L);
                        }
                    }
                }
            });
            // Items are appended in loop order, so the on-screen order matches the enum order
            // minus the skipped entries.
            itemRoot.addView(item);
        }

        //  ダイアログを構築.
        builder.setTitle(R.string.transfer_result_detail_share);
        // A null listener leaves the cancel button with the dialog's default behaviour of closing
        // it without a callback.
        builder.setNegativeButton(R.string.common_cancel, null);
        builder.setView(view);

        return builder.create();
    }

    @Override
    public String getDialogTag() {
        // The tag is the fully qualified class name, so all instances of this dialog share one
        // tag.
        return getClass().getName();
    }

    /**
     * Set this before the user taps an item so the direct share path is taken instead of URL
     * creation.
     */
    public void setShortUrl(String url) {
        mShortUrl = url;
    }
}
