/*
 * Shows a full-page date-time picker for a DateTimeSetting, with OK and cancel buttons.
 * newInstance stores the setting in the arguments under "datetime". onCreate reads it back, and
 * onCreateView passes it, with the target request code, to DateTimePickerView. Pressing back
 * reports a null result before the default handling, and pausing closes any open soft keyboard.
 * SettingResult pairs a setting with an enabled flag.
 */
package com.sysazo.ui.fragment.contents.datetime;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.base.page.BasePageFragment;

/**
 * 日時選択画面.
 */
public class DateTimeSettingFragment extends BasePageFragment {

    /**
     * Assigned in initView, so it stays null until onCreateView has run.
     */
    DateTimePickerView pickerView = null;

    /**
     * Filled in onCreate from the "datetime" argument that newInstance writes.
     */
    DateTimeSetting setting;

    /**
     * 日時選択結果.
     */
    public class SettingResult {
        private DateTimeSetting setting;

        private boolean enabled = false;

        public SettingResult(DateTimeSetting setting, boolean enabled) {
            this.setting = setting;
            this.enabled = enabled;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public DateTimeSetting getSetting() {
            return setting;
        }
    }

    /**
     * 初期化.
     */
    public static DateTimeSettingFragment newInstance(final DateTimeSetting setting) {
        final Bundle args = new Bundle();
        args.putSerializable("datetime", setting);

        DateTimeSettingFragment dialog = new DateTimeSettingFragment();
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    protected String getPageFragmentTag() {
        return getClass().getName();
    }

    @Override
    public BackKeyResult onBackKeyPressed() {
        // Reports a null setting with code -1, then lets the base class handle the back key.
        setResult(null, -1);

        return super.onBackKeyPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // getArguments is null for an instance not made by newInstance, which would throw here.
        setting = (DateTimeSetting) args.getSerializable("datetime");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setupActionBar(R.string.trn_datetime_settime);

        final View rootView = inflater.inflate(R.layout.fragment_datetime_picker, container, false);
        initView(rootView);

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        hideKeyboard();
    }

    /**
     * viewの初期化.
     */
    private void initView(View rootView) {
        pickerView = (DateTimePickerView) rootView.findViewById(R.id.date_time_picker_view);
        // The setting from onCreate must be loaded before this call. The picker also receives the
        // target request code set by whoever opened this page.
        pickerView.initialize(setting, getTargetRequestCode());

        Button btnOk = (Button) rootView.findViewById(R.id.date_time_btn_positive);
        // Both button helpers receive this fragment.
        btnOk.setOnClickListener(new PositiveClickListener(this));

        Button btnCancel = (Button) rootView.findViewById(R.id.date_time_btn_negative);
        btnCancel.setOnClickListener(new NegativeClickListener(this));
    }

    // onPause時にkeyboardが開かれていたら強制的に閉じる.
    private void hideKeyboard() {
        // Each guard returns quietly: when detached from an activity, when there is no input
        // service, or when no focused view has a window token.
        if (getActivity() == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        if (getActivity().getCurrentFocus() == null || getActivity().getCurrentFocus().getWindowToken() == null) {
            return;
        }
        // Flags of 0 hide the keyboard with no extra conditions.
        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
    }
}
