/*
 * Subclasses pick the concrete dialog in createDialogFragment. The chained setters record the
 * title, message, buttons and cancel behavior. create puts that record into the new fragment's
 * arguments and sets whether the fragment is kept across configuration changes.
 */
package com.sysazo.ui.base;

import android.os.Bundle;

/**
 * BaseDialogFragmentを生成するファクトリの基底クラス.<br>
 * The setters fill a {@link DialogArguments}; create puts it into the new fragment's arguments
 * under {@link #DIALOG_ARGUMENTS_KEY}, where BaseDialogFragment reads it back.
 */
public abstract class BaseDialogFragmentFactory {
    /** 引数Bundle内のDialogArgumentsのキー. */
    public static final String DIALOG_ARGUMENTS_KEY = "BaseDialogFragmentFactory.DIALOG_ARGUMENTS_KEY";

    /**
     * The one record that every setter writes and that each create call stores in the new
     * fragment's arguments.
     */
    private final DialogArguments dialogArguments = new DialogArguments();

    /**
     * 生成するダイアログフラグメントのインスタンスを返す.
     */
    protected abstract BaseDialogFragment createDialogFragment();

    /**
     * Sets only the resource id; a text title set earlier stays in the record.
     */
    public BaseDialogFragmentFactory setTitle(int titleResId) {
        dialogArguments.titleResId = titleResId;
        return this;
    }

    public BaseDialogFragmentFactory setTitle(String title) {
        // -1 marks that there is no resource, so the text title is the one used.
        dialogArguments.titleResId = -1;
        dialogArguments.title = title;
        return this;
    }

    public BaseDialogFragmentFactory setMessage(int messageResId) {
        dialogArguments.messageResId = messageResId;
        return this;
    }

    public BaseDialogFragmentFactory setMessage(String message) {
        // Same rule as for the title: -1 makes the text message the one used.
        dialogArguments.messageResId = -1;
        dialogArguments.message = message;
        return this;
    }

    public BaseDialogFragmentFactory setPositiveButton(int textResId) {
        dialogArguments.positiveButtonResId = textResId;
        return this;
    }

    public BaseDialogFragmentFactory setNegativeButton(int textResId) {
        dialogArguments.negativeButtonResId = textResId;
        return this;
    }

    public BaseDialogFragmentFactory setCancelable(boolean cancelable) {
        dialogArguments.cancelable = cancelable;
        return this;
    }

    public BaseDialogFragmentFactory setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        dialogArguments.canceledOnTouchOutside = canceledOnTouchOutside;
        return this;
    }

    /**
     * ダイアログフラグメントを生成する.
     */
    public BaseDialogFragment create() {
        // The fragment is not kept across configuration changes.
        return create(false);
    }

    /**
     * ダイアログフラグメントを生成する.
     *
     * @param retainInstance 構成変更時にインスタンスを保持するか
     */
    public BaseDialogFragment create(boolean retainInstance) {
        final BaseDialogFragment fragment = createDialogFragment();
        final Bundle arguments = new Bundle();
        arguments.putSerializable(DIALOG_ARGUMENTS_KEY, dialogArguments);
        // The arguments are attached before the fragment is returned, so they are in place before
        // it is shown.
        fragment.setArguments(arguments);
        fragment.setRetainInstance(retainInstance);
        return fragment;
    }
}
