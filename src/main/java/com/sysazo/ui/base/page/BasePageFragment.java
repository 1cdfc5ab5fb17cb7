/*
 * Base class for pages shown inside a BasePageActivity. It passes navigation (start, back, back to
 * top) to the host activity. It keeps its back-stack ids and top-page flag in the fragment's
 * arguments Bundle rather than in fields. A page opened with startPageForResult returns its result
 * straight to the page that opened it, through the target fragment. Each instance sends one
 * analytics page view when its view is first created, and the menu key opens its menu. Pages can
 * also use a scratch directory named after their class; the other hooks do nothing unless a
 * subclass overrides them.
 */
package com.sysazo.ui.base.page;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;

import com.sysazo.analytics.AnalyticsTracker;
import com.sysazo.app.launch.AppLaunchAction;
import com.sysazo.commons.io.FileUtils;
import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.base.BaseFragment;
import com.sysazo.ui.widget.AdBannerBaseFrameLayout;
import com.sysazo.ui.widget.AdBannerLayout;

import java.io.File;

public abstract class BasePageFragment extends BaseFragment {

    private static final String BUNDLE_KEY_BACKSTACK_ID = "BUNDLE_KEY_BACKSTACK_ID";
    private static final String BUNDLE_KEY_IS_TOP_FRAGMENT = "BUNDLE_KEY_IS_TOP_FRAGMENT";
    private static final String BUNDLE_KEY_SPECIFY_BACKSTACK_ID = "BUNDLE_KEY_SPECIFY_BACKSTACK_ID";
    /**
     * Returned by the back-stack getters when nothing was stored under their key or the fragment
     * has no arguments Bundle.
     */
    public static final int BACKSTACK_ID_NONE = -1;

    public enum BackKeyAction {
        INVALIDITY,
        STACK_REMOVE,
        STACK_SAVE,
    }

    public static final int RESULT_CODE_SUCCESS = 0;
    public static final int RESULT_CODE_ERROR = -1;

    /**
     * Set on the first onViewCreated, so a view rebuilt later for the same instance does not send
     * a second page view.
     */
    boolean mIsCreatedPage = false;

    protected boolean isReplaceAnimation() {
        return true;
    }

    protected boolean isPopBackAnimation() {
        return true;
    }

    public boolean isEnableBackPage() {
        return true;
    }

    public String getPageName() {
        return getClass().getSimpleName();
    }

    public void onIntentAppLaunchAction(AppLaunchAction action) {
    }

    public void onBaseActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onWillStartPage() {
    }

    public void onWillPopbackPage() {
    }

    /**
     * The default asks for this page to be removed from the stack; subclasses return another
     * BackKeyAction to change how the back key is handled.
     */
    public BackKeyAction onBackKeyPressed() {
        return BackKeyAction.STACK_REMOVE;
    }

    public void backPage() {
        // Does nothing when isInvalidityFragment is true. Otherwise it pops this page when
        // hasMultipleBackStack is true, or finishes the activity when it is false.
        if (!isInvalidityFragment()) {
            final BasePageActivity pageActivity = getPageActivity();
            if (pageActivity.hasMultipleBackStack()) {
                pageActivity.popBackStackPage();
            } else {
                pageActivity.finish();
            }
        }
    }

    public void backPageTop() {
        if (!isInvalidityFragment()) {
            getPageActivity().popToPreviousPage();
        }
    }

    public void startPage(BasePageFragment pageFragment, boolean isMultiple) {
        final BasePageActivity pageActivity = getPageActivity();
        // Quietly does nothing while the fragment is detached and getActivity returns null.
        if (pageActivity != null) {
            pageActivity.startPage(pageFragment, isMultiple);
        }
    }

    protected void startPageForResult(BasePageFragment pageFragment, int requestCode) {
        final BasePageActivity pageActivity = getPageActivity();
        if (pageActivity != null) {
            // Making this page the target lets the started page's setResult call onPageResult here
            // with requestCode; such pages are always started with isMultiple false.
            pageFragment.setTargetFragment(this, requestCode);
            pageActivity.startPage(pageFragment, false);
        }
    }

    protected void onPageResult(Object result, int resultCode, int requestCode) {
    }

    protected void setResult(Object result, int resultCode) {
        final Fragment targetFragment = getTargetFragment();
        // The result is delivered by a direct, synchronous call. It is dropped without notice if
        // there is no target or the target is not a BasePageFragment.
        if (targetFragment != null && targetFragment instanceof BasePageFragment) {
            ((BasePageFragment) targetFragment).onPageResult(result, resultCode,
                    getTargetRequestCode());
        }
    }

    /**
     * Read from a key separate from the one getBackStackId uses, so the two ids never overwrite
     * each other.
     */
    protected int getSpecifyBackStackId() {
        final Bundle args = getArguments();
        if (args != null) {
            return args.getInt(BUNDLE_KEY_SPECIFY_BACKSTACK_ID, BACKSTACK_ID_NONE);
        }
        return BACKSTACK_ID_NONE;
    }

    protected void setSpecifyBackStackId(int backStackId) {
        Bundle args = getArguments();
        // A Bundle is created only when none exists. setArguments is allowed only before the
        // fragment is added, so a fragment without arguments must get this call before it is
        // shown.
        if (args == null) {
            args = new Bundle();
            setArguments(args);
        }
        args.putInt(BUNDLE_KEY_SPECIFY_BACKSTACK_ID, backStackId);
    }

    /**
     * Package-private, so only code in this package can assign the back-stack id.
     */
    void setBackStackId(int backStackId) {
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
            setArguments(args);
        }
        args.putInt(BUNDLE_KEY_BACKSTACK_ID, backStackId);
    }

    public int getBackStackId() {
        final Bundle args = getArguments();
        if (args != null) {
            return args.getInt(BUNDLE_KEY_BACKSTACK_ID, BACKSTACK_ID_NONE);
        }
        return BACKSTACK_ID_NONE;
    }

    void setIsTopFragment(boolean isTopFragment) {
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
            setArguments(args);
        }
        args.putBoolean(BUNDLE_KEY_IS_TOP_FRAGMENT, isTopFragment);
    }

    /**
     * 表示前の初期化. 前のページがない(null)場合は先頭ページになる.
     */
    void initializePage(BasePageFragment previousPage) {
        // For example, the first page shown gets null and is flagged as top; every later page gets
        // its predecessor and is flagged false.
        setIsTopFragment(previousPage == null);
    }

    boolean isTopFragment() {
        final Bundle args = getArguments();
        if (args != null) {
            // Defaults to false, so a page that never passed through initializePage does not count
            // as the top page.
            return args.getBoolean(BUNDLE_KEY_IS_TOP_FRAGMENT, false);
        }
        return false;
    }

    public BasePageActivity getPageActivity() {
        // Assumes the host is a BasePageActivity; the cast fails for any other activity, and null
        // is returned while detached.
        return (BasePageActivity) getActivity();
    }

    protected void setupActionBar(String title) {
        final FragmentActivity activity = getActivity();
        // Unlike getPageActivity, this checks the type first, so outside a BasePageActivity the
        // title is just ignored.
        if (activity != null && activity instanceof BasePageActivity) {
            ((BasePageActivity) activity).setupActionBar(title);
        }
    }

    protected void setupActionBar(int resId) {
        setupActionBar(getString(resId));
    }

    protected abstract String getPageFragmentTag();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the host call this fragment's options-menu callbacks.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!mIsCreatedPage) {
            mIsCreatedPage = true;
            AnalyticsTracker.sendPageView(getActivity(), getPageName());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes any menu opened by showMenu, so it does not outlive the view it belongs to.
        dismissMenu();
    }

    public void onDispatchKeyEvent(KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_MENU:
                // Acts only on key release, so one press, which sends both a down and an up event,
                // opens the menu once.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    showMenu();
                }
                break;
        }
    }

    public void showMenu() {
    }

    public void dismissMenu() {
    }

    public static AdBannerLayout createAdBannerLayout(View rootView,
            AdBannerBaseFrameLayout.AdBannerHost host) {
        // Only an AdBannerBaseFrameLayout root gets the touch listener. The banner is found by id,
        // and the result is null when the layout has no ad_banner_layout.
        if (rootView instanceof AdBannerBaseFrameLayout) {
            ((AdBannerBaseFrameLayout) rootView).setOnDispatchTouchListener(host);
        }
        return (AdBannerLayout) rootView.findViewById(R.id.ad_banner_layout);
    }

    File getPageDirectory() {
        // The path is the parent of the files directory, then "page", then the simple class name,
        // e.g. <data dir>/page/SearchFragment; every instance of one class shares it.
        File rootDir = new File(getActivity().getFilesDir().getParentFile(), "page");
        return new File(rootDir, getClass().getSimpleName());
    }

    protected File createPageDirectory() {
        File dir = getPageDirectory();
        if (!dir.exists()) {
            // The result of mkdirs is ignored, so the returned directory may not exist if it could
            // not be created.
            dir.mkdirs();
        }
        return dir;
    }

    protected boolean deletePageDirectory() {
        File pageDir = getPageDirectory();
        return FileUtils.delete(pageDir);
    }

    protected static boolean deleteAllPageDirectory(Context context) {
        // Deletes the shared "page" root, and with it every page class's directory at once; it is
        // static so it can run without a page instance.
        File rootDir = new File(context.getFilesDir().getParentFile(), "page");
        return FileUtils.delete(rootDir);
    }
}
