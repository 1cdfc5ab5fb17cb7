/*
 * Shows the super express legend page by setting its action bar title and inflating a fixed legend
 * layout, with no data of its own.
 */
package com.sysazo.ui.fragment.contents.timetable.superexpress;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.base.page.BasePageFragment;

/**
 * 新幹線凡例表示のフラグメントです.
 *
 */
public class SuperexpressLegendFragment extends BasePageFragment {

    /**
     * 新幹線凡例のフラグメントを生成します.
     *
     * @return フラグメント
     */
    public static SuperexpressLegendFragment newInstance() {
        return new SuperexpressLegendFragment();
    }

    /*
     * ページフラグメントのタグを取得します.
     */
    @Override
    protected String getPageFragmentTag() {
        // The fully qualified class name is used as the tag, so every instance of this page shares
        // one tag.
        return getClass().getName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setupActionBar(R.string.tmt_superexpress_legend_title);
        return inflater.inflate(R.layout.fragment_superexpress_legend, null);
    }
}
