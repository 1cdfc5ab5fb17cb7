/*
 * Static helpers that put BasePageFragment pages into an activity's page container through the
 * support FragmentManager. showPage replaces whatever is in the container, picks enter and pop
 * animations from its flags and the page's own preferences, can record a back-stack entry, and
 * stores the commit result on the page. getCurrentPage reads the container back and clearPages
 * empties the back stack. showPage and getCurrentPage both resolve the container through
 * getContainerId, so they agree on where pages live.
 */
package com.sysazo.ui.base.page;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.sysazo.local.nttransfer.R;

/**
 * ページ(BasePageFragment)の表示と履歴の管理.<br>
 * Pages live in the view R.id.page_container of the activity's layout (android.R.id.content when
 * the layout has none); each page shown with a back-stack entry keeps that entry's id as its
 * back-stack id.
 */
public final class PageManager {

    private PageManager() {
    }

    /**
     * The container is looked up in the view hierarchy on each call, so the result follows
     * whatever layout is in place at call time.
     */
    private static int getContainerId(FragmentActivity activity) {
        View container = activity.findViewById(R.id.page_container);
        return container != null ? R.id.page_container : android.R.id.content;
    }

    /**
     * @return 表示中のページ. ない場合はnull
     */
    public static BasePageFragment getCurrentPage(FragmentActivity activity) {
        // A null activity yields no page instead of throwing.
        if (activity == null) {
            return null;
        }
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(getContainerId(activity));
        // An empty container, or one holding a fragment that is not a page, reports as no page.
        if (fragment instanceof BasePageFragment) {
            return (BasePageFragment) fragment;
        }
        return null;
    }

    /**
     * ページ履歴をすべて取り除く.
     */
    public static void clearPages(FragmentActivity activity) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        // With no entries there is nothing to pop, and getBackStackEntryAt(0) would fail. Popping
        // the oldest entry inclusively removes it and every entry above it, and the immediate
        // variant finishes before returning.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStackImmediate(fragmentManager.getBackStackEntryAt(0).getId(),
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * ページを表示する.
     *
     * @param activity        ページを表示するActivity
     * @param page            表示するページ
     * @param addToBackStack  戻る履歴に積むかどうか
     * @param transitAnim     スライドの遷移アニメーションにするかどうか (falseはフェード)
     * @param enterAnimation  表示時にアニメーションするかどうか
     * @param popAnimation    戻る時にアニメーションするかどうか
     */
    public static void showPage(FragmentActivity activity, BasePageFragment page, boolean addToBackStack,
            boolean transitAnim, boolean enterAnimation, boolean popAnimation) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        int enter = 0;
        int exit = 0;
        // Enter and exit animations need both the caller's flag and the page's consent. For
        // example, enterAnimation true and transitAnim false give fade_in and fade_out; if either
        // check fails, both stay 0, which means no animation.
        if (enterAnimation && page.isReplaceAnimation()) {
            enter = transitAnim ? android.R.anim.slide_in_left : android.R.anim.fade_in;
            exit = transitAnim ? android.R.anim.slide_out_right : android.R.anim.fade_out;
        }
        int popEnter = 0;
        int popExit = 0;
        // Pop animations always fade, whatever transitAnim says.
        if (popAnimation && page.isPopBackAnimation()) {
            popEnter = android.R.anim.fade_in;
            popExit = android.R.anim.fade_out;
        }
        transaction.setCustomAnimations(enter, exit, popEnter, popExit);

        String tag = page.getPageFragmentTag();
        transaction.replace(getContainerId(activity), page, tag);
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        // commitAllowingStateLoss also goes through after the activity has saved its state. Its
        // result is the back-stack entry id only when addToBackStack was called, so without it the
        // page gets BACKSTACK_ID_NONE instead.
        int backStackId = transaction.commitAllowingStateLoss();
        page.setBackStackId(addToBackStack ? backStackId : BasePageFragment.BACKSTACK_ID_NONE);
    }
}
