/*
 * Configuration screen shown when a bottom-navigation widget is added. It reads the widget id,
 * pre-sets a cancelled result and shows the theme choice dialog. When that dialog is dismissed it
 * saves the chosen theme, draws the widget and closes.
 */
package com.sysazo.appwidget.bottomnavigation;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.sysazo.ui.base.BaseActivity;
import com.sysazo.ui.base.BaseDialogFragment;

/**
 * ボトムナビ検索ウィジェットの設定画面. テーマ選択ダイアログで選ばれたテーマを保存してウィジェットを描き, 終了する.
 */
public class BottomNavigationWidgetConfigureActivity extends BaseActivity {

    /** テーマ選択ダイアログのリクエストコード */
    private static final int REQUEST_THEME_CHOICE = 1000;

    private int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    @Override
    protected void setupContentView() {
        // 画面はダイアログのみ
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        // The cancelled result is set first so that leaving the screen any other way reports
        // failure to the widget host, which then does not add the widget.
        setResult(RESULT_CANCELED, createResultIntent());
        if (savedInstanceState == null) {
            showDialogFragment(BottomNavigationWidgetThemeChoiceDialog.newInstance(), REQUEST_THEME_CHOICE);
        }
    }

    /**
     * The result intent carries the widget id, which the host expects back.
     */
    private Intent createResultIntent() {
        return new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
    }

    @Override
    public void onDismissDialogFragment(@NonNull BaseDialogFragment dialogFragment, int targetRequestCode) {
        super.onDismissDialogFragment(dialogFragment, targetRequestCode);
        if (targetRequestCode == REQUEST_THEME_CHOICE && dialogFragment instanceof BottomNavigationWidgetThemeChoiceDialog) {
            int theme = ((BottomNavigationWidgetThemeChoiceDialog) dialogFragment).getSelectedTheme();
            // A selected theme of 0 means nothing was chosen; the activity still finishes, leaving
            // the cancelled result in place.
            if (theme != 0) {
                BottomNavigationWidgetProvider.saveTheme(this, appWidgetId, theme);
                BottomNavigationWidgetProvider.updateWidget(this, appWidgetId);
                setResult(RESULT_OK, createResultIntent());
            }
            finish();
        }
    }
}
