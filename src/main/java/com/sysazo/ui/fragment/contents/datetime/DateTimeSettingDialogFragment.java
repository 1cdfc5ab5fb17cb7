/*
 * Shows DateTimePickerView in an AlertDialog and reports the chosen value to the target fragment.
 * newInstance puts the condition and a research flag into the arguments. onAttach requires the
 * target fragment to implement OnDateTimeSetListener and throws otherwise. onCreateDialog passes
 * the condition and the target request code to the picker and labels the positive button from the
 * research flag. Confirming writes the picker's value into that same condition object and hands it
 * to the listener together with the current-time flag.
 */
package com.sysazo.ui.fragment.contents.datetime;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.base.BaseDialogFragment;

/**
 * 日時設定ダイアログ.<br>
 */
public class DateTimeSettingDialogFragment extends BaseDialogFragment {
    // 日時情報.
    private DateTimeCondition dateTimeCondition;

    // 日時選択 View.
    private DateTimePickerView pickerView = null;

    // 日時コントロール用引数.
    private static final String BUNDLE_KEY_DATETIME = "DateTimeSettingDialogFragment.BUNDLE_KEY_DATETIME";

    // 再検索時かどうかを判定する用引数.
    private static final String BUNDLE_KEY_IS_RESEARCH = "DateTimeSettingDialogFragment.BUNDLE_KEY_IS_RESEARCH";

    // ダイアログの呼び出し元用リスナー.
    private OnDateTimeSetListener listener;

    // 日時コントロール用のコールバッククラス.
    public interface OnDateTimeSetListener {
        void onDateTimeSet(DateTimeCondition condition, boolean isCurrentTime);
    }

    /**
     * isResearch only changes the positive button's label, to common_research instead of
     * trn_datetime_setting.
     */
    public static DateTimeSettingDialogFragment newInstance(final DateTimeCondition dateTimeCondition, final boolean isResearch) {
        Bundle args = new Bundle();
        args.putSerializable(BUNDLE_KEY_DATETIME, dateTimeCondition);
        args.putBoolean(BUNDLE_KEY_IS_RESEARCH, isResearch);
        DateTimeSettingDialogFragment fragment = new DateTimeSettingDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getDialogTag() {
        // The class name is the tag, so all instances of this dialog share one tag.
        return getClass().getName();
    }

    @Override
    protected void notifyClickListeners(final int which) {
        // The positive button confirms here instead of going to the base class; negative and any
        // other button fall through to the base handling.
        switch (which) {
            case Dialog.BUTTON_POSITIVE:
                confirmDateTime();
                break;
            case Dialog.BUTTON_NEGATIVE:
            default:
                super.notifyClickListeners(which);
                break;
        }
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);

        Fragment fragment = getTargetFragment();
        // setTargetFragment must be called before attaching; without a target that implements the
        // listener, attaching fails with IllegalArgumentException.
        if (fragment != null && fragment instanceof OnDateTimeSetListener) {
            listener = (OnDateTimeSetListener) fragment;
        } else {
            throw new IllegalArgumentException();
        }
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final AlertDialog.Builder mAlertBuilder = new AlertDialog.Builder(getActivity(),
                R.style.AppCompatAlertDialogStyle);

        View content = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_datetime_picker, null);
        pickerView = (DateTimePickerView) content.findViewById(R.id.date_time_picker_view);
        dateTimeCondition = (DateTimeCondition) getArguments().getSerializable(BUNDLE_KEY_DATETIME);
        // The target request code becomes the picker's dialogType, so a timetable request hides
        // the basis group.
        pickerView.setCondition(dateTimeCondition, getTargetRequestCode());

        boolean isResearch = getArguments().getBoolean(BUNDLE_KEY_IS_RESEARCH);

        mAlertBuilder.setTitle(R.string.trn_datetime_settime);
        // A null listener means Cancel only dismisses the dialog and does not notify anyone.
        mAlertBuilder.setNegativeButton(R.string.common_cancel, null);
        mAlertBuilder.setPositiveButton(isResearch ? R.string.common_research : R.string.trn_datetime_setting, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                confirmDateTime();
            }
        });
        mAlertBuilder.setView(content);
        return mAlertBuilder.create();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the soft keyboard whenever the dialog pauses, so it does not stay open after the
        // dialog leaves the screen.
        hideKeyboard();
    }

    /**
     * Applies the picked date and time and notifies the listener. <br>
     */
    private void confirmDateTime() {
        // Copies the picker's date and time into dateTimeCondition before the listener receives
        // that object.
        pickerView.updateCondition();
        if (listener != null && dateTimeCondition != null) {
            listener.onDateTimeSet(dateTimeCondition, pickerView.isCurrentTimeSelected());
        }
    }

    private void hideKeyboard() {
        if (getActivity() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the keyboard only when there is a focused view with a window token to hide it
            // from.
            if (inputMethodManager != null && getActivity().getCurrentFocus() != null
                    && getActivity().getCurrentFocus().getWindowToken() != null) {
                inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
            }
        }
    }
}
