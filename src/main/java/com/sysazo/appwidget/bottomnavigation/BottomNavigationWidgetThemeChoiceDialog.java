/*
 * Shows a dialog with a light theme view and a dark theme view, and records which one the user
 * tapped. A tap on either view stores that view's ID and dismisses the dialog, so the caller reads
 * getSelectedTheme after dismissal. Until a view is tapped the stored value stays 0.
 */
package com.sysazo.appwidget.bottomnavigation;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.base.BaseDialogFragment;
import com.sysazo.ui.base.BaseDialogFragmentFactory;

/**
 * ボトムナビ検索ウィジェット用のテーマ選択ダイアログ.
 */
public class BottomNavigationWidgetThemeChoiceDialog extends BaseDialogFragment {

    /**
     * Lives only in this instance and is not written to the arguments.
     */
    private int selectedTheme;

    public static BaseDialogFragment newInstance() {
        final ThemeChoiceDialogFactory factory = new ThemeChoiceDialogFactory();
        factory.setTitle(R.string.wdg_bottom_navigation_setting_dialog_title);
        final BaseDialogFragment dialog = factory.create();
        // Not cancelable, so back or an outside touch cannot close the dialog.
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    protected void customizeBuilder(AlertDialog.Builder builder) {
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_btm_navi_theme_choice, null);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view ID itself is the result, so callers compare it with
                // wdt_btm_navi_theme_light or wdt_btm_navi_theme_dark.
                selectedTheme = v.getId();
                dismiss();
            }
        };
        (contentView.findViewById(R.id.wdt_btm_navi_theme_light)).setOnClickListener(clickListener);
        (contentView.findViewById(R.id.wdt_btm_navi_theme_dark)).setOnClickListener(clickListener);
        builder.setView(contentView);
    }

    /**
     * 選択されたテーマを取得する.
     *
     * @return 選択されたテーマのビューID
     */
    public int getSelectedTheme() {
        return selectedTheme;
    }

    /**
     * Makes the base factory's create() build this dialog class.
     */
    private static class ThemeChoiceDialogFactory extends BaseDialogFragmentFactory {
        @Override
        protected BaseDialogFragment createDialogFragment() {
            return new BottomNavigationWidgetThemeChoiceDialog();
        }
    }

    /**
     * Uses the class name as the tag, so every instance of this dialog shares one tag.
     */
    @Override
    public String getDialogTag() {
        return this.getClass().getName();
    }

}
