package com.sysazo.ui.base.page;

import android.view.LayoutInflater;
import android.view.View;

import com.sysazo.ui.base.DialogFragmentListener;

/**
 * One page (tab) of a {@link BaseTabPagerFragment}. The pager fragment forwards the dialog
 * events it receives to the page that is selected.
 */
public abstract class ContentsPage implements DialogFragmentListener {

    private final BasePageFragment pageFragment;

    private final String title;

    private View pageView;

    public ContentsPage(BasePageFragment pageFragment, String title) {
        this.pageFragment = pageFragment;
        this.title = title;
    }

    /**
     * ページの View を生成する.
     */
    protected abstract View createPageView(LayoutInflater inflater);

    public BasePageFragment getPageFragment() {
        return pageFragment;
    }

    public String getTitle() {
        return title;
    }

    /**
     * 生成済みの View を返す. 未生成なら生成する.
     */
    View getPageView(LayoutInflater inflater) {
        if (pageView == null) {
            pageView = createPageView(inflater);
        }
        return pageView;
    }
}
