/*
 * Builds standard alert dialogs from serialized DialogArguments and reports their show, click,
 * cancel and dismiss events to listeners. Each event goes first to the target fragment, if it
 * implements DialogFragmentListener, then to the hosting BaseActivity, with the target request
 * code set by setRequestCode or setTarget. Showing goes through show(FragmentManager, String),
 * which skips a dialog whose tag is already on screen and records the outcome in getShowsDialog.
 * The transaction overload of show does nothing. Subclasses supply the tag and may change the
 * style or adjust the builder.
 */
package com.sysazo.ui.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 標準ダイアログの基底クラス.
 */
public abstract class BaseDialogFragment extends DialogFragment implements DialogFragmentListener {

    /**
     * 重複チェックを行い同じダイアログが表示済みか確認
     *
     * @param fragmentManager {@link FragmentManager} FragmentManager
     * @param tag             ダイアログタグ
     * @return true:表示済み false:未表示
     */
    public static boolean isDialogShowing(@NonNull FragmentManager fragmentManager, @Nullable String tag) {
        // A null tag counts as not showing.
        boolean alreadyShowing = false;
        if (tag != null) {
            DialogFragment fragment = (DialogFragment) fragmentManager.findFragmentByTag(tag);
            // A fragment with the tag counts only while its dialog exists and is visible, so one
            // whose dialog has closed does not block a new one.
            alreadyShowing = fragment != null && fragment.getDialog() != null && fragment.getDialog().isShowing();
        }
        return alreadyShowing;
    }

    /**
     * ダイアログ重複チェック用の同じタグ名でダイアログを閉じる
     *
     * @param fragmentManager {@link FragmentManager} FragmentManager
     * @param tag             ダイアログタグ
     */
    public static void dismissDialog(@NonNull FragmentManager fragmentManager, @Nullable String tag) {
        // A null tag, or no fragment under that tag, does nothing.
        if (tag != null) {
            DialogFragment fragment = (DialogFragment) fragmentManager.findFragmentByTag(tag);
            if (fragment != null) {
                fragment.dismiss();
            }
        }
    }

    /**
     * ダイアログ表示.
     *
     * @return true:ダイアログを表示 false:ダイアログ表示しない
     */
    public boolean showInActivity(@NonNull BaseActivity baseActivity) {
        // The tag from getDialogTag is the one the duplicate check uses, so this path never puts
        // two dialogs with the same tag on screen at once.
        show(baseActivity.getSupportFragmentManager(), getDialogTag());
        return getShowsDialog();
    }

    /**
     * ダイアログ重複チェックを含む、ダイアログ表示
     *
     * @param fragmentManager {@link FragmentManager} FragmentManager
     */
    @Deprecated
    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        if (isDialogShowing(fragmentManager, tag)) {
            // A duplicate is not added, and setShowsDialog(false) makes showInActivity report
            // false.
            setShowsDialog(false);
        } else {
            setShowsDialog(true);
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(this, tag);
            // commitAllowingStateLoss lets the add run even after the activity has saved its
            // state, but then the add is not part of that saved state.
            fragmentTransaction.commitAllowingStateLoss();
            try {
                // Runs the add at once, so the dialog is attached before this method returns.
                fragmentManager.executePendingTransactions();
            } catch (IllegalStateException e) {
                // Called from a fragment callback while the manager runs transactions; the add runs when it is done.
            }
        }
    }

    /**
     * 使用しない. 常に-1を返す
     *
     * @param fragmentTransaction {@link FragmentTransaction} FragmentTransaction
     * @param tag                 ダイアログのタグ名
     */
    @Deprecated
    @Override
    public int show(FragmentTransaction fragmentTransaction, String tag) {
        // Returns -1 without committing anything, so this overload never shows the dialog.
        return -1;
    }

    /**
     * ダイアログ表示のタグを返却.
     *
     * @return ダイアログ表示のタグ
     */
    @NonNull
    public abstract String getDialogTag();

    @CallSuper
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Each listener gets the cancel with the request code; a dialog with neither a target nor
        // an activity gets null and notifies nobody.
        List<DialogFragmentListener> listeners = getListeners();
        if (listeners != null && !listeners.isEmpty()) {
            for (DialogFragmentListener onDialogListener : listeners) {
                onDialogListener.onCancelDialogFragment(BaseDialogFragment.this, getTargetRequestCode());
            }
        }
    }

    /**
     * キャンセルボタンやバックキーを押して、ダイアログをキャンセルしたときに呼び出される.
     *
     * @param baseDialogFragment ダイアログフラグメント
     * @param targetRequestCode  DialogFragmentListenerから呼び出し元を区別できるようにするためのリクエストコード
     */
    @Override
    public void onCancelDialogFragment(@NonNull BaseDialogFragment baseDialogFragment, int targetRequestCode) {
    }

    @CallSuper
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Dismissal is relayed the same way as cancel, to the target listener first and then the
        // activity.
        List<DialogFragmentListener> listeners = getListeners();
        if (listeners != null && !listeners.isEmpty()) {
            for (DialogFragmentListener onDialogListener : listeners) {
                onDialogListener.onDismissDialogFragment(BaseDialogFragment.this, getTargetRequestCode());
            }
        }
    }

    /**
     * ダイアログが閉じられたときに呼び出される.
     *
     * @param baseDialogFragment ダイアログフラグメント
     * @param targetRequestCode  DialogFragmentListenerから呼び出し元を区別できるようにするためのリクエストコード
     */
    @Override
    public void onDismissDialogFragment(@NonNull BaseDialogFragment baseDialogFragment, int targetRequestCode) {
    }

    @CallSuper
    protected void onShow(DialogInterface dialogInterface) {
        // Called from the show listener set in onCreateDialog, so listeners learn when the dialog
        // actually appears.
        List<DialogFragmentListener> listeners = getListeners();
        if (listeners != null && !listeners.isEmpty()) {
            for (DialogFragmentListener onDialogListener : listeners) {
                onDialogListener.onShowDialogFragment(BaseDialogFragment.this, getTargetRequestCode());
            }
        }
    }

    /**
     * ダイアログが表示されたときに呼び出される.
     *
     * @param baseDialogFragment ダイアログフラグメント
     * @param targetRequestCode  DialogFragmentListenerから呼び出し元を区別できるようにするためのリクエストコード
     */
    @Override
    public void onShowDialogFragment(@NonNull BaseDialogFragment baseDialogFragment, int targetRequestCode) {
    }

    /**
     * Empty default: the dialog itself ignores clicks unless a subclass overrides this.
     */
    @Override
    public void onClickDialogFragment(@NonNull BaseDialogFragment baseDialogFragment, int targetRequestCode, int clickedWhich) {
    }

    @Deprecated
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        // Expects the arguments that BaseDialogFragmentFactory stores under DIALOG_ARGUMENTS_KEY;
        // they must be present when the dialog is created.
        DialogArguments dialogArguments = (DialogArguments) arguments.getSerializable(BaseDialogFragmentFactory.DIALOG_ARGUMENTS_KEY);
        AlertDialog.Builder builder;
        // A style of 0 uses the activity's default dialog theme; any other value is passed to the
        // builder as the theme.
        if (getStyle() == 0) {
            builder = new AlertDialog.Builder(getActivity());
        } else {
            builder = new AlertDialog.Builder(getActivity(), getStyle());
        }

        // ダイアログ作成
        //　アイコン設定
        if (dialogArguments.iconResId != -1) {
            // -1 in a resource id field means unset; for title and message the text field is then
            // used, even if it is null.
            builder.setIcon(dialogArguments.iconResId);
        }
        // タイトル設定
        if (dialogArguments.titleResId != -1) {
            builder.setTitle(dialogArguments.titleResId);
        } else {
            builder.setTitle(dialogArguments.title);
        }
        // メッセージ設定
        if (dialogArguments.messageResId != -1) {
            builder.setMessage(dialogArguments.messageResId);
        } else {
            builder.setMessage(dialogArguments.message);
        }

        // Runs after title and message and before buttons, so a button set here is replaced when
        // the arguments define the same button.
        customizeBuilder(builder);

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The which value of each standard button is forwarded unchanged as clickedWhich;
                // any other value is ignored.
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        notifyClickListeners(DialogInterface.BUTTON_POSITIVE);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        notifyClickListeners(DialogInterface.BUTTON_NEGATIVE);
                        break;
                    case DialogInterface.BUTTON_NEUTRAL:
                        notifyClickListeners(DialogInterface.BUTTON_NEUTRAL);
                        break;
                }
            }
        };

        // A resource id takes precedence over text, and a button with neither is not added; the
        // neutral and negative buttons follow the same rule.
        if (dialogArguments.positiveButtonResId != -1) {
            builder.setPositiveButton(dialogArguments.positiveButtonResId, listener);
        } else if (!TextUtils.isEmpty(dialogArguments.positiveButtonText)) {
            builder.setPositiveButton(dialogArguments.positiveButtonText, listener);
        }

        if (dialogArguments.neutralButtonResId != -1) {
            builder.setNeutralButton(dialogArguments.neutralButtonResId, listener);
        } else if (!TextUtils.isEmpty(dialogArguments.neutralButtonText)) {
            builder.setNeutralButton(dialogArguments.neutralButtonText, listener);
        }

        if (dialogArguments.negativeButtonResId != -1) {
            builder.setNegativeButton(dialogArguments.negativeButtonResId, listener);
        } else if (!TextUtils.isEmpty(dialogArguments.negativeButtonText)) {
            builder.setNegativeButton(dialogArguments.negativeButtonText, listener);
        }

        // show時の処理を設定.
        AlertDialog dialog = builder.create();
        // Routes the dialog's appearance through onShow, so listeners receive
        // onShowDialogFragment.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                BaseDialogFragment.this.onShow(dialogInterface);
            }
        });
        // Only turns cancelling off; a true argument leaves the fragment's current setting as it
        // is.
        if (!dialogArguments.cancelable) {
            setCancelable(false);
        }
        dialog.setCanceledOnTouchOutside(dialogArguments.canceledOnTouchOutside);
        return dialog;
    }

    /**
     * DialogFragment のスタイルを変更する
     * AlertDialog.Builder.Builder(Context)を用いない場合に利用
     */
    protected int getStyle() {
        return STYLE_NORMAL;
    }

    /**
     * ユーザ指定のコードでリクエストコードを上書きする.
     *
     * @param requestCode リクエストコード
     * @return DialogFragment
     */
    @CheckResult
    public BaseDialogFragment setRequestCode(int requestCode) {
        // Keeps the current target fragment, which may be null, and replaces only the request
        // code.
        setTargetFragment(getTargetFragment(), requestCode);
        return this;
    }

    /**
     * ダイアログビルダーに独自のカスタマイズを行う
     *
     * @param builder ダイアログビルダー
     */
    protected void customizeBuilder(AlertDialog.Builder builder) {
    }

    /**
     * @return ダイアログを表示しようとしたActivity
     */
    public BaseActivity getBaseActivity() {
        // The cast expects the host activity to be a BaseActivity.
        return (BaseActivity) getActivity();
    }

    /**
     * TargetFragment と BaseActivity のうち、ダイアログで発生したイベントのリスナとなるものを返す.
     *
     * @return リスナのリスト. どちらもない場合はnull.
     */
    @CheckResult
    protected
    @Nullable
    List<DialogFragmentListener> getListeners() {
        DialogFragmentListener targetListener = getTargetListener();
        BaseActivity baseActivity = getBaseActivity();

        List<DialogFragmentListener> dialogListeners = null;

        // The target listener comes first, then the activity; null is returned only when both are
        // absent, never an empty list.
        if (targetListener != null || baseActivity != null) {
            dialogListeners = new ArrayList<>();
            if (targetListener != null) {
                dialogListeners.add(targetListener);
            }

            if (baseActivity != null) {
                dialogListeners.add(baseActivity);
            }
        }

        return dialogListeners;
    }

    /**
     * ダイアログ用の状態チェック
     *
     * @return true if {@link Fragment#getActivity()} == null or {@link Fragment#isRemoving()} == true
     */
    @CheckResult
    public boolean isInvalidityFragment() {
        return getActivity() == null || isRemoving();
    }

    @Override
    public void dismiss() {
        // With no FragmentManager, meaning the fragment is not attached, nothing happens;
        // otherwise the current dialog is passed to the superclass onDismiss.
        if (getFragmentManager() != null) {
            super.onDismiss(getDialog());
        }
    }

    @Nullable
    protected DialogFragmentListener getTargetListener() {
        Fragment targetFragment = getTargetFragment();
        DialogFragmentListener listener = null;

        // A target fragment that does not implement DialogFragmentListener receives no events.
        if (targetFragment != null && targetFragment instanceof DialogFragmentListener) {
            listener = (DialogFragmentListener) targetFragment;
        }
        return listener;
    }

    protected void notifyClickListeners(int clickedWhich) {
        List<DialogFragmentListener> listeners = getListeners();
        // Each listener gets the clicked button with the target request code.
        if (listeners != null && listeners.size() > 0) {
            for (DialogFragmentListener listener : listeners) {
                listener.onClickDialogFragment(BaseDialogFragment.this, getTargetRequestCode(), clickedWhich);
            }
        }
    }

    /**
     * DialogFragmentListener を実装するFragmentを呼び出し元として設定する.
     * どのFragmentからDialogが呼ばれたかを区別するために使う
     *
     * @param target DialogFragmentListener を実装したFragment
     * @param <T>    targetの型はDialogFragmentListenerを実装したFragment
     * @return ダイアログフラグメント
     */
    public <T extends Fragment & DialogFragmentListener> BaseDialogFragment setTarget(@NonNull T target, int requestCode) {

        // The type bound makes the target implement DialogFragmentListener, so getTargetListener
        // always returns it.
        setTargetFragment(target, requestCode);
        return this;
    }
}
