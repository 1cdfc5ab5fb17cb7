/*
 * Shows the search-condition settings screen and hands a result back to the activity that started
 * it. onCreate stores the "KEY_SEARCH_TYPE" extra in the public searchType field and places
 * SettingsSearchFragment with the incoming search data. That fragment adds a PrefsFragment for the
 * individual settings and a confirm button whose look depends on searchType. Pressing the button
 * finishes with RESULT_OK and, for a re-search, returns a new TransferSearchData built from the
 * original search plus the current settings. Leaving any other way calls restoreSavedValues on the
 * PrefsFragment instead. The theme follows DressUpManager's dark or light setting.
 */
package com.sysazo.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.sysazo.analytics.AnalyticsTracker;
import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.base.BaseActivity;
import com.sysazo.ui.dialog.DialogType;
import com.sysazo.ui.dialog.RecommendRouteDialogFragment;
import com.sysazo.ui.fragment.contents.dressup.manager.DressUpManager;
import com.sysazo.ui.fragment.contents.transfer.TransferSearchData;
import com.sysazo.ui.fragment.contents.transfer.result.PrefsFragment;
import com.sysazo.util.LocalSettings;
import com.sysazo.util.PreferenceHelper;

public class TransferSettingsActivity extends BaseActivity {

    /**
     * Read by SettingsSearchFragment through its activity. "RESEARCH" selects the re-search button
     * and result; any other value, including null when the extra is absent, selects the plain set
     * button.
     */
    public String searchType = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_drawer);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.set_setting_search_condition);
        }

        searchType = getIntent().getStringExtra("KEY_SEARCH_TYPE");
        // Passed unchanged into the fragment's arguments; only the re-search path reads it back.
        TransferSearchData data = (TransferSearchData) getIntent().getSerializableExtra("BUNDLE_KEY_SEARCH_PARAM");
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.page_container, SettingsSearchFragment.newInstance(data))
                .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void setupContentView() {
        // Any theme type other than LIGHT, including DARK, gets AppNoTitleTheme. The status bar is
        // updated after the theme is set.
        switch (DressUpManager.getInstance().getThemeType(this)) {
            case DARK:
                setTheme(R.style.AppNoTitleTheme);
                break;
            case LIGHT:
                setTheme(R.style.AppNoTitleTheme_Light);
                break;
            default:
                setTheme(R.style.AppNoTitleTheme);
                break;
        }
        applyStatusBarTheme();
    }

    /**
     * 検索条件設定画面の方法を格納するFragment.<br>
     */
    public static class SettingsSearchFragment extends Fragment {

        /**
         * Tag under which the PrefsFragment is added, so applyPrefsSettings can find that same
         * instance later through the activity's fragment manager.
         */
        private final String prefsFragmentTag = "tag_prefs_fragment";

        /**
         * Set when the confirm button is pressed, so that the onPause following finish skips
         * applyPrefsSettings. Reset to false in onCreate.
         */
        private boolean searchExecuted;

        public SettingsSearchFragment() {
        }

        public static SettingsSearchFragment newInstance(TransferSearchData data) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("BUNDLE_KEY_SEARCH_PARAM", data);
            SettingsSearchFragment fragment = new SettingsSearchFragment();
            fragment.setArguments(bundle);
            return fragment;
        }

        /**
         * Shows the recommended-route dialog at most once. The flag in "pref_sysazo" stays false
         * until the dialog has been shown and is then stored as true, so later visits skip it. The
         * dialog is posted 100 ms later on a Handler bound to the current thread's looper. The
         * runnable re-checks getActivity(), so nothing is shown if the fragment has been detached
         * by then.
         */
        private void showRecommendDialogIfNeeded() {
            final boolean isShownRecommendDialog =
                    PreferenceHelper.getBoolean(getActivity(), "pref_sysazo",
                            "key_is_show_recommend_route_dialog", false);

            if (!isShownRecommendDialog
                    && getActivity() instanceof TransferSettingsActivity) {
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            RecommendRouteDialogFragment dialog = RecommendRouteDialogFragment.newInstance();
                            ((TransferSettingsActivity) getActivity()).showDialogFragment(dialog,
                                    DialogType.TRANSFER_SETTINGS_RECOMMEND_ROUTE.getRequestCode());
                            PreferenceHelper.putBoolean(getActivity(), "pref_sysazo",
                                    "key_is_show_recommend_route_dialog", true);
                        }
                    }
                }, 100);
            }
        }

        /**
         * Looks the PrefsFragment up by tag in the activity's fragment manager, where onCreateView
         * added it, and calls restoreSavedValues on it.
         */
        private void applyPrefsSettings() {
            PrefsFragment fragment =
                    (PrefsFragment) getActivity().getSupportFragmentManager().findFragmentByTag(prefsFragmentTag);
            fragment.restoreSavedValues();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            searchExecuted = false;
        }

        @Override
        public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState) {
            final FragmentActivity activity = getActivity();
            // Inflated with no parent; the fragment framework attaches the returned view to its
            // container.
            View view = inflator.inflate(R.layout.activity_settings_search, null);

            // The PrefsFragment is placed in R.id.settings_search_content through the activity's
            // fragment manager rather than a child manager. Because this is a replace, a recreated
            // view swaps in a fresh PrefsFragment under the same tag.
            activity.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.settings_search_content,
                            new PrefsFragment(),
                            prefsFragmentTag)
                    .commit();

            // The button is configured, and the dialog considered, only when the host is
            // TransferSettingsActivity, because searchType lives on that activity.
            if (activity instanceof TransferSettingsActivity) {
                final String type = ((TransferSettingsActivity) activity).searchType;
                Button button = (Button) view.findViewById(R.id.settings_search_button);
                if (TextUtils.equals(type, "RESEARCH")) {
                    button.setBackgroundResource(R.drawable.btn_orange_selector);
                    button.setText(R.string.set_setting_research_button);
                } else {
                    button.setBackgroundResource(R.drawable.btn_twitter_selector);
                    button.setText(R.string.set_setting_set_button);
                }
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsTracker.sendEvent(getActivity(),
                                "\u4e57\u63db\u691c\u7d22\u7d50\u679c\u4e00\u89a7\u64cd\u4f5c",
                                "\u691c\u7d22\u6761\u4ef6\u518d\u691c\u7d22", null, 0);
                        searchExecuted = true;
                        // Recomputed from the captured type, so the button's look and the result
                        // it returns always agree.
                        boolean isResearch = TextUtils.equals(type, "RESEARCH");
                        final FragmentActivity currentActivity = getActivity();
                        String sortType = LocalSettings.getSort(currentActivity);
                        String walkSpeed = LocalSettings.getWalkSpeed(currentActivity);
                        TransferSearchData.SearchOptions searchOptions = TransferSearchData.SearchOptions.create(currentActivity);
                        TransferSearchData data = null;
                        // Only a re-search builds new data. It keeps the original start, goal,
                        // via, condition, time and basis, and takes sort type, walk speed
                        // and options from the current settings. Otherwise null data
                        // is returned with RESULT_OK.
                        if (isResearch) {
                            TransferSearchData orignalData =
                                    (TransferSearchData) getArguments().getSerializable("BUNDLE_KEY_SEARCH_PARAM");
                            data =
                                    new TransferSearchData(orignalData.getStartNode(),
                                            orignalData.getGoalNode(),
                                            orignalData.getViaNodes(),
                                            orignalData.getSearchCondition(),
                                            orignalData.getDateTime(),
                                            orignalData.getBasisType(),
                                            sortType, walkSpeed, searchOptions);
                        }
                        // The result goes to the outer activity, not the fragment. The starter
                        // receives RESULT_OK with this extra, which is null unless this was a
                        // re-search.
                        Intent finishIntent = new Intent();
                        finishIntent.putExtra("BUNDLE_KEY_SEARCH_PARAM", data);
                        activity.setResult(Activity.RESULT_OK, finishIntent);
                        activity.finish();
                    }
                });
                // レコメンデーションダイアログの表示
                showRecommendDialogIfNeeded();
            }
            return view;
        }

        @Override
        public void onPause() {
            super.onPause();
            // 検索ボタン以外でonPauseされてたら設定だけ保存
            if (!searchExecuted) {
                applyPrefsSettings();
            }
        }
    }
}
