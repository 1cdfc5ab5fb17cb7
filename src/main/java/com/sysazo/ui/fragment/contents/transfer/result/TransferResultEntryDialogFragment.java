/*
 * Builds a registration menu dialog with one row per EntryItem, hiding rows according to the
 * caller's parent type and the pass-register setting. newInstance stores the parent type in the
 * arguments, onCreate reads it into parentType, and onCreateDialog inflates the visible rows. A
 * row click reports a fixed index to the target listener under the RESULT_ENTRY request code,
 * dismisses the dialog, then sends an analytics event named after the item.
 */
package com.sysazo.ui.fragment.contents.transfer.result;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sysazo.analytics.AnalyticsTracker;
import com.sysazo.local.nttransfer.R;
import com.sysazo.property.AppProperty;
import com.sysazo.ui.base.BaseDialogFragment;
import com.sysazo.ui.base.DialogFragmentListener;
import com.sysazo.ui.dialog.DialogType;

public class TransferResultEntryDialogFragment extends BaseDialogFragment {

    private static final String BUNDLE_KEY_PARENT_TYPE = "TransferResultEntryDialogFragment.BUNDLE_KEY_PARENT_TYPE";

    /**
     * Callers pass these as ordinals, so reordering the constants changes the meaning of every int
     * already handed to newInstance.
     */
    public enum ParentType {
        /** 通常 */
        NORMAL,
        /** 前後の経路からの遷移 */
        BEFORE_AFTER,
        /** マイルートからの遷移 */
        MYROUTE,
    }

    /**
     * Declaration order is the row order in the dialog and matches the result indexes 0 to 3
     * reported on click.
     */
    enum EntryItem {
        MYROUTE(R.string.transfer_result_detail_entry_my_route),
        SHORTCUT(R.string.transfer_result_detail_entry_shortcut),
        PASS_REGISTER(R.string.transfer_result_detail_entry_pass_register),
        FARE_MEMO(R.string.transfer_result_detail_entry_fare_memo);

        private int labelRes;

        EntryItem(final int labelRes) {
            this.labelRes = labelRes;
        }

        int getLabelRes() {
            return labelRes;
        }
    }

    /**
     * Holds a ParentType ordinal; a value matching no constant hides nothing, so it behaves like
     * NORMAL.
     */
    public int parentType;

    /**
     * Pass ParentType.X.ordinal(); onCreate depends on the argument this stores.
     */
    public static TransferResultEntryDialogFragment newInstance(final int parentType) {
        TransferResultEntryDialogFragment f = new TransferResultEntryDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putInt(BUNDLE_KEY_PARENT_TYPE, parentType);
        f.setArguments(bundle);

        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is dereferenced directly, so the fragment must be created through
        // newInstance or this throws.
        parentType = getArguments().getInt(BUNDLE_KEY_PARENT_TYPE);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable final Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        @SuppressLint("InflateParams")
        View view = inflater.inflate(R.layout.trn_result_detail_entry_share_dialog_layout, null);
        ViewGroup container = (ViewGroup) view.findViewById(R.id.trn_result_detail_entry_share_list);

        // Example: with parentType MYROUTE and pass register enabled, MYROUTE and SHORTCUT are
        // skipped, leaving PASS_REGISTER then FARE_MEMO.
        for (final EntryItem item : EntryItem.values()) {
            @SuppressLint("InflateParams")
            View itemView = inflater.inflate(R.layout.dialog_list_item_single_line, null);
            // 定期区間登録が無効な場合は、定期区間登録のリストを非表示にする
            if (item == EntryItem.PASS_REGISTER && AppProperty.isPassRegisterDisabled(getActivity())) {
                continue;
            }
            // マイルート、前後の経路より遷移してきた場合は、ショートカット登録を非表示にする
            if (item == EntryItem.SHORTCUT
                    && (parentType == ParentType.MYROUTE.ordinal() || parentType == ParentType.BEFORE_AFTER.ordinal())) {
                continue;
            }
            // マイルートから遷移してきた場合、マイルート登録は非表示にする
            if (item == EntryItem.MYROUTE && parentType == ParentType.MYROUTE.ordinal()) {
                continue;
            }

            TextView nameTxt = (TextView) itemView.findViewById(R.id.cmn_list_item_text);
            nameTxt.setText(item.getLabelRes());

            itemView.setTag(item);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    EntryItem item = (EntryItem) v.getTag();

                    DialogFragmentListener listener = getTargetListener();
                    // Every EntryItem matches one branch below, so -1 stays only if no label
                    // resource matches.
                    int resultIndex = -1;

                    // Indexes follow declaration order, not row position: coming from
                    // BEFORE_AFTER, FARE_MEMO is the third row yet still reports 3.
                    if (item.getLabelRes() == EntryItem.MYROUTE.getLabelRes()) {
                        resultIndex = 0;

                    } else if (item.getLabelRes() == EntryItem.SHORTCUT.getLabelRes()) {
                        resultIndex = 1;

                    } else if (item.getLabelRes() == EntryItem.PASS_REGISTER.getLabelRes()) {
                        resultIndex = 2;

                    } else if (item.getLabelRes() == EntryItem.FARE_MEMO.getLabelRes()) {
                        resultIndex = 3;
                    }

                    // Without a target listener the click is not reported, but the dialog still
                    // closes and the event is still sent.
                    if (listener != null) {
                        listener.onClickDialogFragment(TransferResultEntryDialogFragment.this, DialogType.RESULT_ENTRY.getRequestCode(), resultIndex);
                    }

                    dismiss();

                    // The action is the constant name from toString, such as FARE_MEMO, so
                    // renaming a constant changes the tracked value.
                    AnalyticsTracker.sendEvent(getActivity(),
                            "\u30eb\u30fc\u30c8\u767b\u9332\u30c0\u30a4\u30a2\u30ed\u30b0",
                            item.toString(), null, 0L);
                }
            });

            container.addView(itemView);
        }

        builder.setTitle(R.string.transfer_result_detail_entry);
        // No click listener is set, so Cancel only closes the dialog and sends nothing to the
        // target listener.
        builder.setNegativeButton(R.string.common_cancel, null);
        builder.setView(view);

        return builder.create();
    }

    @Override
    public String getDialogTag() {
        // Every instance shares this tag because it is the class name.
        return getClass().getName();
    }
}
