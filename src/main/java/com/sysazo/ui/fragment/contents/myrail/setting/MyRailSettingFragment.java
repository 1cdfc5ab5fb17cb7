/*
 * Shows and saves the user's rail-information and weather notification settings as one or two
 * pages of a tab host, chosen by the information type passed in the arguments and by the app's
 * push mode. On start a ContentsSearcher fetches the current settings from a URL built with the
 * stored token; the callback parses them in the background, keeps the result in the Serializable
 * value held in the arguments, and binds it to the pages once contents are ready. Leaving with
 * unsaved edits opens a save dialog whose buttons route through onClickDialogFragment. Saving
 * hands page data to MyRailSettingKind, whose onSaveFinished callback clears the change flags and
 * fetches the settings again.
 */
package com.sysazo.ui.fragment.contents.myrail.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabWidget;
import android.widget.Toast;

import com.sysazo.commons.error.SearchFailure;
import com.sysazo.util.PreferenceHelper;
import com.sysazo.local.nttransfer.R;
import com.sysazo.net.ContentsError;
import com.sysazo.net.SearchResult;
import com.sysazo.net.UrlBuilder;
import com.sysazo.net.search.ContentsSearcher;
import com.sysazo.net.search.SearchCallback;
import com.sysazo.property.AppProperty;
import com.sysazo.ui.base.BaseDialogFragment;
import com.sysazo.ui.base.page.BasePageFragment;
import com.sysazo.ui.base.page.ContentsPage;
import com.sysazo.ui.base.page.ContentsTabHostPagerFragment;
import com.sysazo.ui.base.page.PageLayoutSwitcher;
import com.sysazo.ui.dialog.AlertDialogFragment;
import com.sysazo.ui.dialog.DialogType;
import com.sysazo.ui.fragment.contents.myrail.setting.data.MyRailSettingCallback;
import com.sysazo.ui.fragment.contents.myrail.setting.data.MyRailSettingItem;
import com.sysazo.ui.fragment.contents.myrail.setting.data.SettingParser;
import com.sysazo.ui.fragment.contents.myrail.setting.data.SettingResult;
import com.sysazo.ui.fragment.contents.webview.WebViewFragment;
import com.sysazo.ui.widget.LoadStateHolder;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

/**
 * マイ路線設定用Fragment.
 */
public class MyRailSettingFragment extends ContentsTabHostPagerFragment implements MyRailEveryPushSettingDetailDialogFragment.DetailSettingListener, MyRailSettingKind.SettingCallback {
    /**
     * Argument key for the SettingValue holder that newInstance stores and getSettingValue reads
     * back.
     */
    public static final String BUNDLE_KEY_VALUE = "MyRailSettingFragment.BUNDLE_KEY_VALUE";
    /**
     * Argument key for the requested MyRailSettingType; a null value means that both pages are
     * decided by the app's push mode.
     */
    public static final String BUNDLE_KEY_INFORMATION_TYPE = "MyRailSettingFragment.BUNDLE_KEY_INFORMATION_TYPE";

    private ContentsSearcher mSearcher;
    /**
     * Null when no type was requested; createPages, bindSettings, saveSettings, hasUnsavedChanges
     * and hideTabWidget all branch on it in the same way.
     */
    private MyRailSettingKind.MyRailSettingType mInformationType;
    private MyRailSettingFragment.SettingValue mSettingValue;
    private RailInformationPage mRailInfoPage;
    private WeatherPage mWeatherPage;
    private Context mContext;
    private PageLayoutSwitcher mLayoutSwitcher;
    private MyRailSettingDetailDialogFragment mDetailDialogFragment;
    /**
     * Last fetched settings; saveSettings draws from it the items of the category this screen does
     * not edit, so they are sent back unchanged.
     */
    private SettingResult mSettingData;
    private MyRailSettingKind mSettingSaver;
    /**
     * Setting item from the last fetch, replaced by the detail dialog's data when that dialog is
     * confirmed, and passed to every save call.
     */
    private MyRailSettingCallback mSettingItem;
    /**
     * Set only in onContentsReady; until then a finished search stores its result but does not
     * bind it or leave the progress layout.
     */
    private boolean mShouldRefresh = false;
    /**
     * Starts true and is overwritten by the background parse of each result; while true, every
     * finished search shows the token update dialog.
     */
    private boolean mHasToken = true;
    /**
     * Change flag for the detail dialog, kept apart from the pages' own change flags.
     */
    private boolean mHasSettingChanged = false;

    /**
     * コンストラクタ
     *
     * @deprecated 代わりに {@link #newInstance(MyRailSettingKind.MyRailSettingType)} を使用してください。
     */
    @Deprecated
    public MyRailSettingFragment() {
    }

    @Override
    public void onAttach(Context context) {
        // The stored context is what createPages hands to each page and what the search-disabled
        // checks read.
        super.onAttach(context);
        mContext = context;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read first, because the action bar title, hideTabWidget and createPages all depend on
        // it.
        mInformationType = (MyRailSettingKind.MyRailSettingType) getArguments().getSerializable(BUNDLE_KEY_INFORMATION_TYPE);

        if (mInformationType == MyRailSettingKind.MyRailSettingType.RailInformationPush) {
            setupActionBar(R.string.my_rail_push_setting_title);
        } else {
            setupActionBar(R.string.my_rail_setting_title);
        }
        View rootView = inflater.inflate(R.layout.fragment_my_rail_setting_layout, container, false);
        mLayoutSwitcher = new PageLayoutSwitcher(this, rootView, null);
        hideTabWidget(rootView);
        // The saver is created once and kept across view recreation; its callback is set again on
        // each call so save results reach this fragment.
        if (mSettingSaver == null) {
            mSettingSaver = new MyRailSettingKind(this);
        }
        mSettingSaver.setCallback(this);
        return rootView;
    }

    @Override
    protected ArrayList<ContentsPage> createPages() {
        ArrayList<ContentsPage> pages = new ArrayList<>();
        // With no requested type, push-only mode gives only the rail page in push form, push mode
        // gives the push rail page plus weather, and any other mode gives the plain rail page plus
        // weather.
        if (mInformationType == null) {
            if (AppProperty.isPushOnlyMode(getActivity())) {
                pages.add(mRailInfoPage = new RailInformationPage(this, mContext, true));
            } else if (AppProperty.isPushMode(getActivity())) {
                pages.add(mRailInfoPage = new RailInformationPage(this, mContext, true));
                pages.add(mWeatherPage = new WeatherPage(this, mContext));
            } else {
                pages.add(mRailInfoPage = new RailInformationPage(this, mContext, false));
                pages.add(mWeatherPage = new WeatherPage(this, mContext));
            }
        } else {
            // Exactly one page is built for each listed type, which is why hideTabWidget hides the
            // tabs whenever a type is given.
            switch (mInformationType) {
                case RailInformation:
                    pages.add(mRailInfoPage = new RailInformationPage(this, mContext, false));
                    break;
                case RailInformationPush:
                    pages.add(mRailInfoPage = new RailInformationPage(this, mContext, true));
                    break;
                case Weather:
                    pages.add(mWeatherPage = new WeatherPage(this, mContext));
                    break;
            }
        }

        return pages;
    }

    @Override
    protected void onPageSelected(ContentsPage currentPage) {
    }

    @Override
    protected void onStartSearch() {
        // The searcher and its callback are kept even when searching is disabled, so that
        // onContentsReady and onSaveFinished can retry with it later.
        mSearcher = createContentsSearcher(true);
        mSearcher.setCallback(createSearchListener());
        if (!AppProperty.isSearchDisabled(mContext)) {
            sendSaveRequest(mSearcher);
        }
    }

    @Override
    protected void onRetrySearch(ContentsSearcher searcher) {
        if (!AppProperty.isSearchDisabled(mContext)) {
            sendSaveRequest(searcher);
        }
    }

    @Override
    protected void onContentsReady() {
        // Set before the retry so that the result of this search is bound to the pages.
        mShouldRefresh = true;
        if (mSearcher != null) {
            onRetrySearch(mSearcher);
        }
    }

    @Override
    protected String getPageFragmentTag() {
        return this.getClass().getName();
    }

    private SearchCallback createSearchListener() {
        return new SearchCallback() {
            @Override
            public void onSearchStart() {
                mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.PROGRESS);
            }

            @Override
            public void onSearchFinish(SearchResult result) {
                // Stops here if the fragment is no longer usable, before any view state changes.
                if (isInvalidityFragment()) {
                    return;
                }

                setSearchCreated(false);

                // An empty result, or one whose value is not a SettingResult while no earlier
                // result is stored, shows the error layout.
                if (result.isEmpty()) {
                    mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.ERROR);
                } else {
                    Object value = result.getValue();
                    if (value != null && value instanceof SettingResult) {
                        // Stored in the holder taken from the arguments, so hasSettingValue and
                        // later searches see it.
                        getSettingValue().result = (SettingResult) value;
                    }
                    if (hasSettingValue()) {
                        mSettingData = getSettingValue().result;
                        mSettingItem = mSettingData.getSettingItem();
                        if (mHasToken) {
                            // The token dialog's OK button is routed through onClickDialogFragment
                            // to showTokenUpdatePage.
                            showTokenUpdateDialog();
                        }
                        if (mShouldRefresh) {
                            bindSettings();
                        }
                    } else {
                        mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.ERROR);
                    }
                }
            }

            @Override
            public void onSearchCancel() {
            }

            @Override
            public void onSearchFailure(SearchFailure error) {
                // A search failure carries no contents error, so null is passed to show the
                // generic error state.
                mLayoutSwitcher.showContentsError((ContentsError) null);
            }

            @Override
            public void onSearchContentsError(ContentsError error) {
                mLayoutSwitcher.showContentsError(error);
            }

            @Override
            public void onBackgroundParseContents(SearchResult result) {
                // Runs off the UI thread before onSearchFinish, which is why mHasToken is already
                // set when the finish callback checks it.
                mHasToken = SettingParser.parseTokenFlag(result);
                SettingParser.parseSettings(result);
            }
        };
    }

    @Override
    public void onClickDialogFragment(BaseDialogFragment dialogFragment, int dialogId, int which) {
        // Dialogs are told apart first by fragment class and then by request code; codes not
        // listed here are ignored.
        if (dialogFragment instanceof AlertDialogFragment) {
            switch (DialogType.fromRequestCode(dialogId)) {
                case MY_RAIL_SETTING_SAVE_FROM_MENU:
                    clickSaveMenu(which);
                    break;
                case MY_RAIL_SETTING_SAVE_FROM_BACK:
                    clickSaveBack(which);
                    break;
                case MAIL_ADDRESS_REGISTER:
                    showMailRegisterPage(which);
                    break;
                case TOKEN_UPDATE:
                    showTokenUpdatePage(which);
                    break;
                default:
                    break;
            }
        } else if (dialogFragment instanceof MyRailSettingDetailDialogFragment) {
            switch (DialogType.fromRequestCode(dialogId)) {
                case MY_RAIL_SETTING_DETAIL:
                    // The dialog instance is passed along so its data and change flag can be read
                    // and its reference kept for clearChanges.
                    clickDetailSetting(which, (MyRailSettingDetailDialogFragment) dialogFragment);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onDetailSettingChanged(String pushMode, String pushOffsetTime, String pushDepartureTime) {
        // Forwarded only when the rail page exists; in the weather-only layout the detail change
        // is dropped.
        if (mRailInfoPage != null) {
            mRailInfoPage.updatePushDetail(pushMode, pushOffsetTime, pushDepartureTime);
        }
    }

    /**
     * 要求された表示モードに従って設定画面を初期化
     */
    private void bindSettings() {
        // Filters the fetched data into each page that createPages built for the same type and
        // mode, then leaves the progress layout.
        if (mInformationType == null) {
            if (AppProperty.isPushOnlyMode(getActivity())) {
                mRailInfoPage.filterByTypeTarget(mSettingData);
            } else {
                mRailInfoPage.filterByTypeTarget(mSettingData);
                mWeatherPage.filterByTypeTarget(mSettingData);
            }
        } else {
            switch (mInformationType) {
                case RailInformation:
                    mRailInfoPage.filterByTypeTarget(mSettingData);
                    break;
                case Weather:
                    mWeatherPage.filterByTypeTarget(mSettingData);
                    break;
                case RailInformationPush:
                    mRailInfoPage.filterByTypeTarget(mSettingData);
                    break;
                default:
                    break;
            }
        }
        mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.NORMAL);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home button asks for confirmation in the same way as the back key instead of
                // leaving at once.
                if (hasUnsavedChanges()) {
                    showSaveDialog(DialogType.MY_RAIL_SETTING_SAVE_FROM_BACK);
                } else {
                    backPage();
                }
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public BasePageFragment.BackKeyAction onBackKeyPressed() {
        if (hasUnsavedChanges()) {
            showSaveDialog(DialogType.MY_RAIL_SETTING_SAVE_FROM_BACK);
            // STACK_SAVE keeps the page while the save dialog waits for an answer; the dialog's
            // buttons then decide between saving and going back.
            return BasePageFragment.BackKeyAction.STACK_SAVE;
        } else {
            return super.onBackKeyPressed();
        }
    }

    private void showTokenUpdateDialog() {
        showDialogFragment(
                AlertDialogFragment.create(
                        getString(R.string.setting_update_token_dialog_title),
                        getString(R.string.setting_update_token_dialog_message),
                        R.string.common_ok,
                        -1
                ),
                DialogType.TOKEN_UPDATE.getRequestCode()
        );
    }

    /**
     * 設定を保存します。
     */
    private void saveSettings() {
        // The progress layout stays until onSaveFinished sets the normal layout again.
        mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.PROGRESS);
        if (mInformationType == null) {
            if (AppProperty.isPushOnlyMode(getActivity())) {
                // Push-only mode has no weather page, so null is passed for the weather data.
                mSettingSaver.save(mRailInfoPage.buildSettingData(), null, mSettingItem, true);
            } else {
                if (AppProperty.isPushMode(getActivity())) {
                    mSettingSaver.save(mRailInfoPage.buildSettingData(), mWeatherPage.buildSettingData(), mSettingItem, true);
                } else {
                    mSettingSaver.save(mRailInfoPage.buildSettingData(), mWeatherPage.buildSettingData(), mSettingItem, false);
                }
            }
        } else {
            switch (mInformationType) {
                case RailInformation:
                    // Only rail settings are edited here, so the fetched weather items are resent
                    // as they are; the final flag is true only for push layouts.
                    mSettingSaver.save(mRailInfoPage.buildSettingData(), filterByType(mSettingData.getItems(),
                            MyRailSettingKind.MyRailSettingType.Weather), mSettingItem, false);
                    break;
                case Weather:
                    if (AppProperty.isNoPushMode(getActivity())) {
                        // filterByType treats RailInformationPush like RailInformation, so every
                        // fetched rail item is resent along with the edited weather data.
                        mSettingSaver.save(filterByType(mSettingData.getItems(),
                                MyRailSettingKind.MyRailSettingType.RailInformationPush), mWeatherPage.buildSettingData(), mSettingItem, false);
                    } else {
                        if (AppProperty.isPushMode(getActivity())) {
                            mSettingSaver.save(filterByType(mSettingData.getItems(),
                                    MyRailSettingKind.MyRailSettingType.RailInformationPush), mWeatherPage.buildSettingData(), mSettingItem, true);
                        }
                    }
                    break;
                case RailInformationPush:
                    mSettingSaver.save(mRailInfoPage.buildSettingData(), filterByType(mSettingData.getItems(),
                            MyRailSettingKind.MyRailSettingType.Weather), mSettingItem, true);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Stores a fresh empty SettingValue beside the type, so getSettingValue always finds a holder
     * and hasSettingValue stays false until the first result arrives.
     */
    public static BasePageFragment newInstance(MyRailSettingKind.MyRailSettingType informationType) {
        Bundle args = new Bundle();
        args.putSerializable(BUNDLE_KEY_VALUE, new MyRailSettingFragment.SettingValue());
        args.putSerializable(BUNDLE_KEY_INFORMATION_TYPE, informationType);

        MyRailSettingFragment fragment = new MyRailSettingFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Keeps input order; for example, items [rail A, weather B, rail C] with RailInformation give
     * [A, C], with Weather give [B], and an empty list gives an empty list.
     */
    private List<MyRailSettingItem> filterByType(List<MyRailSettingItem> items, MyRailSettingKind.MyRailSettingType informationType) {
        List<MyRailSettingItem> result = new ArrayList<>();
        for (MyRailSettingItem item : items) {
            switch (informationType) {
                case RailInformationPush:
                case RailInformation:
                    if (item.isRailInformation()) {
                        result.add(item);
                    }
                    break;
                case Weather:
                    if (item.isWeather()) {
                        result.add(item);
                    }
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    /**
     * 保存ダイアログを表示
     */
    private void showSaveDialog(DialogType dialogType) {
        showDialogFragment(
                AlertDialogFragment.create(
                        getString(R.string.setting_save_dialog_title),
                        getString(R.string.setting_save_dialog_message),
                        R.string.setting_save_dialog_save,
                        R.string.setting_save_dialog_cansel
                ),
                dialogType.getRequestCode()
        );
    }

    /**
     * Positive saves and stays until the save finishes; negative drops every change flag before
     * going back, so hasUnsavedChanges does not ask again; other buttons do nothing.
     */
    private void clickSaveMenu(int clickButton) {
        switch (clickButton) {
            case DialogInterface.BUTTON_POSITIVE:
                saveSettings();
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                clearChanges();
                backPage();
                break;
            default:
        }
    }

    /**
     * Handles the dialog raised from the home button and the back key, with the same outcomes as
     * the menu variant.
     */
    private void clickSaveBack(int clickButton) {
        switch (clickButton) {
            case DialogInterface.BUTTON_POSITIVE:
                saveSettings();
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                clearChanges();
                backPage();
                break;
            default:
        }
    }

    private void clickDetailSetting(int clickButton, MyRailSettingDetailDialogFragment fragment) {
        switch (clickButton) {
            case DialogInterface.BUTTON_POSITIVE:
                // The dialog is remembered so clearChanges can reset its flag later; the cancel
                // button leaves the earlier data and flag as they were.
                mDetailDialogFragment = fragment;
                mSettingItem = mDetailDialogFragment.buildSettingData();
                mHasSettingChanged = mDetailDialogFragment.isSettingChanged();
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                break;
            default:
        }
    }

    private void showTokenUpdatePage(int clickButton) {
        switch (clickButton) {
            case DialogInterface.BUTTON_POSITIVE:
                // Uses a fresh searcher rather than mSearcher, with the same stored token that the
                // settings request uses.
                sendUpdateRequest(new ContentsSearcher());
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                break;
            default:
        }
    }

    private void showMailRegisterPage(int clickButton) {
        switch (clickButton) {
            case DialogInterface.BUTTON_POSITIVE:
                // The mail address page opens in a WebViewFragment; cancelling instead restores
                // the normal layout and leaves this screen.
                startPage(WebViewFragment.newInstanceWithOptions(
                        UrlBuilder.buildUrl(UrlBuilder.UrlKey.MAIL_ADDRESS_REGISTER, getActivity()), null, true), false);
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.NORMAL);
                backPage();
                break;
            default:
        }
    }

    /**
     * 設定情報を取得.
     */
    private void sendSaveRequest(ContentsSearcher searcher) {
        try {
            // Builds the settings URL from the token saved in preferences; a malformed URL shows
            // the error layout instead of throwing.
            searcher.search(getActivity(), UrlBuilder.buildSettingUrl(PreferenceHelper.getString(getActivity(), "pref_sysazo", "gcm_token", "")));
        } catch (MalformedURLException e) {
            mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.ERROR);
        }
    }

    /**
     * GCMトークン更新.
     */
    private void sendUpdateRequest(ContentsSearcher searcher) {
        try {
            searcher.search(getActivity(), UrlBuilder.buildTokenUpdateUrl(PreferenceHelper.getString(getActivity(), "pref_sysazo", "gcm_token", "")));
        } catch (MalformedURLException e) {
            mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.ERROR);
        }
    }

    private MyRailSettingFragment.SettingValue getSettingValue() {
        // Read lazily from the arguments and cached, so the result stored in it is visible to
        // later calls.
        if (mSettingValue == null) {
            mSettingValue = (MyRailSettingFragment.SettingValue) getArguments().getSerializable(BUNDLE_KEY_VALUE);
        }
        return mSettingValue;
    }

    private boolean hasSettingValue() {
        // True once any search has stored a SettingResult in the argument holder.
        return getSettingValue().result != null;
    }

    /**
     * Combines the change flags of the pages built for the current type and mode with the detail
     * dialog flag; a type outside the listed cases gives false.
     */
    private boolean hasUnsavedChanges() {
        boolean result = false;
        if (mInformationType == null) {
            if (AppProperty.isPushOnlyMode(getActivity())) {
                result = mRailInfoPage.isSettingChanged() || mHasSettingChanged;
            } else {
                result = mRailInfoPage.isSettingChanged() || mWeatherPage.isSettingChanged() || mHasSettingChanged;
            }
        } else {
            switch (mInformationType) {
                case RailInformation:
                    result = mRailInfoPage.isSettingChanged() || mHasSettingChanged;
                    break;
                case Weather:
                    result = mWeatherPage.isSettingChanged() || mHasSettingChanged;
                    break;
                case RailInformationPush:
                    result = mRailInfoPage.isSettingChanged() || mHasSettingChanged;
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    /**
     * Each target is null-checked because only some pages exist and the detail dialog may never
     * have been confirmed.
     */
    private void clearChanges() {
        mHasSettingChanged = false;
        if (mRailInfoPage != null) {
            mRailInfoPage.clearSettingChanged();
        }
        if (mWeatherPage != null) {
            mWeatherPage.clearSettingChanged();
        }
        if (mDetailDialogFragment != null) {
            mDetailDialogFragment.clearSettingChanged();
        }
    }

    private void hideTabWidget(View view) {
        TabWidget tabWidget = (TabWidget) view.findViewById(android.R.id.tabs);
        // Tabs are hidden whenever a type is given or push-only mode is on, which are the cases
        // where a single page is created.
        if (mInformationType != null || (mInformationType == null && AppProperty.isPushOnlyMode(getActivity()))) {
            tabWidget.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSaveFinished(int statusCode) {
        mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.NORMAL);
        // A status of -1 only leaves the progress layout; any other value is shown as a string
        // resource, and only the success message clears the changes and fetches the settings
        // again.
        if (statusCode != -1) {
            Toast.makeText(getActivity(), statusCode, Toast.LENGTH_LONG).show();
            if (statusCode == R.string.setting_save_success) {
                clearChanges();
                if (mSearcher != null) {
                    onRetrySearch(mSearcher);
                } else {
                    onStartSearch();
                }
            }
        }
    }

    /**
     * Serializable so it can live in the fragment arguments, which is how the fetched result
     * survives this instance.
     */
    private static final class SettingValue implements Serializable {
        private SettingResult result;
    }
}
