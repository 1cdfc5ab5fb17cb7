package com.sysazo.ui.base.page;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of a {@link BaseTabPagerFragment} in tab order: tab i is pager item i.
 */
public class TabProvider {

    private final List<ContentsPage> pages;

    TabProvider(List<ContentsPage> pages) {
        this.pages = pages != null ? pages : new ArrayList<ContentsPage>();
    }

    public List<ContentsPage> getPages() {
        return pages;
    }

    public ContentsPage getPage(int position) {
        return pages.get(position);
    }

    public int getCount() {
        return pages.size();
    }
}
