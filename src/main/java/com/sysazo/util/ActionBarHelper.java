/*
 * Manages the support action bar of one AppCompatActivity. It shows the up button, sets titles,
 * and turns a press of the home item into a back press. Each method looks up the action bar when
 * called and does nothing without one. The exception is setTitle, which falls back to the
 * activity's own title.
 */
package com.sysazo.util;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * アクションバー(戻るボタンとタイトル).
 */
public class ActionBarHelper {

    private final AppCompatActivity activity;

    /**
     * Activityの生成時に作ってよい(アクションバーはsetupまで触らない).
     */
    public ActionBarHelper(AppCompatActivity activity) {
        this.activity = activity;
    }

    /**
     * 戻るボタンを表示する(setContentViewの後に呼ぶ).
     */
    public void setup() {
        // getSupportActionBar returns null when the activity has no action bar, so every call here
        // checks.
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * 戻るボタンとタイトルの表示を既定(setup直後)に戻す.
     */
    public void reset() {
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * 戻るボタンの表示を切り替える.
     */
    public void setHomeAsUpEnabled(boolean enabled) {
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(enabled);
        }
    }

    public void setTitle(CharSequence title) {
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        } else {
            activity.setTitle(title);
        }
    }

    /**
     * 戻るボタンを戻る操作として処理する.
     *
     * @return 処理した場合true
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the item the up button sends. Passing it to onBackPressed makes up
        // behave exactly like the back key.
        if (item.getItemId() == android.R.id.home) {
            activity.onBackPressed();
            return true;
        }
        return false;
    }
}
