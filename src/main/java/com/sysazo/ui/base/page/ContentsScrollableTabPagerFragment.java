/*
 * Abstract BaseTabPagerFragment subtype that adds no members of its own.
 */
package com.sysazo.ui.base.page;

public abstract class ContentsScrollableTabPagerFragment extends BaseTabPagerFragment {
}
