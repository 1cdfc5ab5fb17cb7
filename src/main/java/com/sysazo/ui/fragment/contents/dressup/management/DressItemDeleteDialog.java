/*
 * Shows a confirmation dialog that, once OK is pressed, deletes one dress-up item through
 * DressUpManager and clears the current selection if that item was the selected one. The product
 * id travels in the fragment arguments, so it is still there when the framework re-creates the
 * dialog.
 */
package com.sysazo.ui.fragment.contents.dressup.management;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.base.BaseDialogFragment;
import com.sysazo.ui.fragment.contents.dressup.manager.DressUpManager;

public class DressItemDeleteDialog extends BaseDialogFragment {

    private static final String BUNDLE_KEY_PRODUCT_ID = "bundle_key_product_id";

    /**
     * The id goes into the arguments bundle rather than a field, because arguments are restored
     * after the fragment is re-created and fields are not.
     */
    public static DressItemDeleteDialog newInstance(@NonNull final String productId) {
        final Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_KEY_PRODUCT_ID, productId);
        final DressItemDeleteDialog fragment = new DressItemDeleteDialog();
        fragment.setArguments(bundle);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Reads the id that newInstance stored; the OK handler below captures it.
        final String productId = getArguments().getString(BUNDLE_KEY_PRODUCT_ID);

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.common_confirm)
                .setMessage(R.string.dressup_delete_by_expiration_message)
                .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The item is deleted before the selection is read, and the check that
                        // follows only clears the selection when it names this product.
                        DressUpManager.getInstance().deleteItem(getActivity(), productId);
                        final String selectedProductId = DressUpManager.getInstance().getSelectedProductId(getActivity());
                        // TextUtils.equals is null-aware, so a null selection never matches a
                        // non-null id.
                        if (TextUtils.equals(selectedProductId, productId)) {
                            // 選択中の場合は選択解除。
                            DressUpManager.getInstance().clearSelectedItem(getActivity());
                        }
                    }
                })
                .create();
    }

    @Override
    public String getDialogTag() {
        // The tag is the class name, so every instance of this dialog shares the same tag.
        return getClass().getName();
    }
}
