/*
 * Builds the dialog that lets the user choose how to share a fare memo. A plain-text item is
 * always shown; the external-service item is shown only when both AppProperty flags are false.
 * Each item reports its FareMemoShareType ordinal to the target listener with the target request
 * code, and Cancel only closes the dialog.
 */
package com.sysazo.ui.fragment.contents.farememo;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sysazo.local.nttransfer.R;
import com.sysazo.property.AppProperty;
import com.sysazo.ui.base.BaseDialogFragment;

/**
 * 運賃メモ共有のダイアログ。
 */
public class FareMemoShareDialogFragment extends BaseDialogFragment {

    /**
     * No arguments are set; results go to getTargetListener() together with
     * getTargetRequestCode().
     */
    public static FareMemoShareDialogFragment newInstance() {
        return new FareMemoShareDialogFragment();
    }

    @Override
    public String getDialogTag() {
        return this.getClass().getName();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // 共通ダイアログ生成
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);

        // ビューの生成とイベントの登録
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View contentView = inflater.inflate(R.layout.fare_memo_share_dialog_layout, null);
        // テキスト共有時
        View textItem = contentView.findViewById(R.id.fare_memo_share_item_text);
        ((TextView) textItem.findViewById(R.id.cmn_list_item_text)).setText(R.string.fare_memo_share_text_label);
        textItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the TEXT ordinal, which FareMemoEditFragment compares against in
                // onClickDialogFragment.
                getTargetListener().onClickDialogFragment(FareMemoShareDialogFragment.this, getTargetRequestCode(), FareMemoShareType.TEXT.ordinal());
            }
        });
        // 外部サービスでの共有時
        if(!AppProperty.isFirstFlag(getActivity()) && !AppProperty.isSecondFlag(getActivity())) {
            // When either flag is true, this item keeps its layout visibility and gets no
            // listener.
            View businessItem = contentView.findViewById(R.id.fare_memo_share_item_business_sysazo);
            businessItem.setVisibility(View.VISIBLE);
            ((TextView) businessItem.findViewById(R.id.cmn_list_item_text)).setText(R.string.fare_memo_share_biznavi_label);
            businessItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getTargetListener().onClickDialogFragment(FareMemoShareDialogFragment.this, getTargetRequestCode(), FareMemoShareType.BUSINESS_SYSAZO.ordinal());
                }
            });
        }

        builder.setNegativeButton(R.string.common_cancel, null);
        builder.setTitle(R.string.fare_memo_share_title);
        builder.setView(contentView);

        return builder.create();
    }
}
