/*
 * Runs a search against the URL from UrlBuilder while showing a progress overlay, then compares
 * the account-enabled flag from AccountSettings with the state given to newInstance. If they
 * differ, it shows a finish view whose button leads to finishCheck; if not, it calls finishCheck
 * at once. finishCheck refreshes the navigation menu and, only once the search has completed,
 * dismisses any cancel dialog, toasts when the state changed and pops the page. Leaving before
 * completion goes through a cancel confirmation dialog, whose negative button finishes the
 * activity. The searchCompleted and accountStatusChanged flags tie the search callbacks to the
 * back handling.
 */
package com.sysazo.ui.fragment.contents.account;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.sysazo.local.nttransfer.R;
import com.sysazo.net.ContentsError;
import com.sysazo.net.SearchResult;
import com.sysazo.net.UrlBuilder;
import com.sysazo.net.search.ContentsSearcher;
import com.sysazo.net.search.SearchCallback;
import com.sysazo.commons.error.SearchFailure;
import com.sysazo.property.AccountSettings;
import com.sysazo.ui.base.BaseDialogFragment;
import com.sysazo.ui.base.DialogFragmentListener;
import com.sysazo.ui.base.page.BasePageFragment;
import com.sysazo.ui.base.page.BasePageSearchFragment;
import com.sysazo.ui.dialog.DialogType;
import com.sysazo.ui.fragment.contents.account.dialog.AccountCheckCancelDialogFragment;
import com.sysazo.ui.widget.LoadStateHolder;
import com.sysazo.ui.widget.ProgressOverlay;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * アカウント状態チェック画面です.
 * アカウント状況チェックAPIを実行し、結果に応じて画面の表示を切り替える
 */
public class AccountCheckFragment extends BasePageSearchFragment implements DialogFragmentListener {

    /**
     * Serializable so it can be stored in the arguments Bundle. savedAccountState is the state the
     * caller recorded, compared after the search.
     */
    private static final class AccountCheckArgs implements Serializable {
        /** 登録時のアカウント状態 */
        private boolean savedAccountState = false;
    }

    /** Arguments KEY */
    private static final String BUNDLE_KEY_VALUE = "AccountCheckFragment.BUNDLE_KEY_VALUE";

    /** サーチコントローラ */
    private ProgressOverlay statusController;

    /** 現在のアカウント状態 */
    private boolean currentAccountState = false;
    /** アカウント状態変更有無 */
    private boolean accountStatusChanged = false;

    /** 検索終了状態管理 */
    private boolean searchCompleted = false;

    /** Argument cache */
    private AccountCheckArgs cachedArgs;

    /**
     * A public no-argument constructor lets the framework recreate the fragment; other callers use
     * newInstance, which supplies the arguments getArgs reads.
     */
    @Deprecated
    public AccountCheckFragment() {
    }

    /**
     * Fragmentを生成する.
     * @param savedState 登録時のステート
     * @return 生成したFragment
     */
    public static AccountCheckFragment newInstance(boolean savedState) {
        final AccountCheckArgs args = new AccountCheckArgs();
        args.savedAccountState = savedState;

        Bundle bundle = new Bundle();
        // Passing args through the arguments Bundle keeps them available after the framework
        // recreates the fragment.
        bundle.putSerializable(BUNDLE_KEY_VALUE, args);

        final AccountCheckFragment fragment = new AccountCheckFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_contents_account_check_layout, container, false);

        setupActionBar(R.string.contents_title_account_check);

        // サーチコントローラーセットアップ
        final View finishView = view.findViewById(R.id.contents_account_check_finish);
        view.findViewById(R.id.contents_account_check_finish_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishCheck();
            }
        });
        // statusController is first assigned here, so the search and its callbacks depend on the
        // view having been created.
        statusController = new ProgressOverlay(view, finishView);
        statusController.setProgressOffset(-1);
        statusController.setProgressText(R.string.contents_account_check_progress);

        // When the view is rebuilt after the search has already finished, the overlay goes
        // straight to NORMAL so the finish view shows.
        if(searchCompleted) {
            statusController.setLayoutState(LoadStateHolder.LayoutState.NORMAL);
        }

        return view;
    }

    @Override
    protected String getPageFragmentTag() {
        return this.getClass().getName();
    }

    @Override
    protected void onStartSearch() {
        // Each start builds a new searcher with this fragment's callback, while a retry reuses the
        // searcher it is handed.
        ContentsSearcher searcher = createContentsSearcher(true);
        searcher.setCallback(createSearchListener());
        startSearch(searcher);
    }

    @Override
    protected void onRetrySearch(ContentsSearcher searcher) {
        startSearch(searcher);
    }

    private void startSearch(ContentsSearcher searcher) {
        // PROGRESS is set before the request so the overlay shows progress while it runs.
        statusController.setLayoutState(LoadStateHolder.LayoutState.PROGRESS);
        try {
            searcher.search(getActivity(), new URL(UrlBuilder.buildUrl()));
        } catch (MalformedURLException e) {
            // A malformed URL is rethrown unchecked, so it surfaces as a crash rather than through
            // onSearchFailure.
            throw new RuntimeException(e.toString());
        }
    }

    /**
     * サーチリスナ
     * @return リスナ
     */
    private SearchCallback createSearchListener() {
        return new SearchCallback() {

            @Override
            public void onSearchStart() {
            }

            @Override
            public void onSearchFailure(SearchFailure failureCategory) {
                // A failure offers a recheck button that restarts through onStartSearch with a
                // fresh searcher. The restart is skipped when isInvalidityFragment() is true.
                statusController.setErrorMessage(R.string.contents_account_check_error);
                statusController.setActionButton(R.string.contents_account_check_error_action_recheck, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!isInvalidityFragment()) {
                            onStartSearch();
                        }
                    }
                });
                statusController.setLayoutState(LoadStateHolder.LayoutState.ERROR);
            }

            @Override
            public void onSearchContentsError(ContentsError contentsError) {
                // A contents error offers only an end button, which finishes the whole activity.
                statusController.setErrorMessage(R.string.contents_account_check_server_error);
                statusController.setActionButton(R.string.contents_account_check_server_error_action_end, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!isInvalidityFragment()) {
                            getActivity().finish();
                        }
                    }
                });
                statusController.setLayoutState(LoadStateHolder.LayoutState.ERROR);
            }

            @Override
            public void onSearchFinish(SearchResult response) {
                setSearchCreated(false);
                currentAccountState = AccountSettings.getInstance().isAccountEnabled();
                // For example, saved true and now false gives changed, which shows the finish
                // view. Saved false and now false gives unchanged, and finishCheck pops the page
                // right away.
                accountStatusChanged = getArgs().savedAccountState != currentAccountState;
                // Set before finishCheck below, which does nothing beyond the menu refresh unless
                // this is true.
                searchCompleted = true;
                if(accountStatusChanged){
                    //変更があった場合は完了画面を表示
                    statusController.setLayoutState(LoadStateHolder.LayoutState.NORMAL);
                } else {
                    //変更がなければメニューを更新して画面を戻す
                    finishCheck();
                }
            }

            @Override
            public void onSearchCancel() {
            }

            @Override
            public void onBackgroundParseContents(SearchResult response) {
            }
        };

    }

    /**
     * アカウント状態が変化した場合は表示する
     */
    private void finishCheck(){
        // The menu refresh runs on every call, even before the search completes.
        getPageActivity().refreshNavigationMenu();
        if (searchCompleted) {
            // Closes a cancel dialog still open from an earlier back press before the page is
            // popped.
            dismissCancelDialog();

            if (accountStatusChanged) {
                Toast.makeText(getActivity(), R.string.contents_account_status_update, Toast.LENGTH_LONG).show();
            }
            // super.backPage is called directly because this class's backPage override would lead
            // back into finishCheck.
            super.backPage();
        }
    }

    /**
     * Deserializes the arguments once and caches them. It assumes the fragment came from
     * newInstance; otherwise getArguments() is null and this throws.
     */
    private AccountCheckArgs getArgs() {
        if (cachedArgs == null) {
            cachedArgs = (AccountCheckArgs) getArguments().getSerializable(BUNDLE_KEY_VALUE);
        }
        return cachedArgs;
    }

    @Override
    public void backPage() {
        // Before completion, leaving asks for confirmation instead of popping.
        if (!searchCompleted) {
            showCancelDialog();
        } else {
            finishCheck();
        }
    }

    @Override
    public boolean isReplaceAnimation() {
        return false;
    }

    @Override
    public boolean isPopBackAnimation() {
        return false;
    }


    @Override
    public BasePageFragment.BackKeyAction onBackKeyPressed() {
        // Before completion this shows the cancel dialog, and the finishCheck that follows only
        // refreshes the menu because searchCompleted is false. After completion, finishCheck pops
        // the page. STACK_SAVE is returned either way.
        if (!searchCompleted) {
            showCancelDialog();
        }

        finishCheck();
        return BasePageFragment.BackKeyAction.STACK_SAVE;
    }

    /**
     * キャンセル確認ダイアログを表示処理.
     */
    private void showCancelDialog() {
        showDialogFragment(AccountCheckCancelDialogFragment.createCheckCancelDialog(), DialogType.ACCOUNT_CHECK_CANCEL.getRequestCode());
    }

    /**
     * キャンセルダイアログ破棄.
     */
    private void dismissCancelDialog() {
        // The dialog is looked up in the fragment manager by this literal tag string.
        BaseDialogFragment.dismissDialog(getFragmentManager(), "AccountCheckCancelDialogFragment");
    }

    @Override
    public void onShowDialogFragment(BaseDialogFragment dialog, int dialogId) {
    }

    @Override
    public void onDismissDialogFragment(BaseDialogFragment dialog, int dialogId) {
    }

    @Override
    public void onCancelDialogFragment(BaseDialogFragment dialog, int dialogId) {
    }

    @Override
    public void onClickDialogFragment(BaseDialogFragment dialog, int dialogId, int which) {
        if (!isInvalidityFragment()) {
            // The request code is mapped back to a DialogType. Only an
            // AccountCheckCancelDialogFragment under ACCOUNT_CHECK_CANCEL is handled: its negative
            // button finishes the activity, and other buttons leave the page as it is.
            switch (DialogType.fromRequestCode(dialogId)) {
                case ACCOUNT_CHECK_CANCEL:
                    if (dialog instanceof AccountCheckCancelDialogFragment) {
                        switch (which) {
                            case DialogInterface.BUTTON_NEGATIVE:
                                getActivity().finish();
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
