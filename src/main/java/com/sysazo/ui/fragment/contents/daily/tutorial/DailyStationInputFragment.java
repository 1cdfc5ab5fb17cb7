/*
 * Reuses the transfer station-entry screen for the daily tutorial, overriding only the page tag,
 * the hint text and the cooperation-app switch. The hint it shows depends on which route field the
 * screen was opened for.
 */
package com.sysazo.ui.fragment.contents.daily.tutorial;

import android.os.Bundle;

import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.fragment.contents.transfer.suggest.StationInputFragment;
import com.sysazo.ui.fragment.contents.transfer.top.TransferTopContract;

/**
 * デイリーの駅入力フラグメント.
 * ヒント文言をデイリー用に差し替え、連携アプリの表示を無効にしている。
 */
public class DailyStationInputFragment extends StationInputFragment {

    public static DailyStationInputFragment newInstance(final TransferTopContract.FieldKind field) {
        Bundle bundle = new Bundle();
        // Stores the field kind in the arguments under a fixed key, and getHintResId later
        // switches on getFieldKind().
        bundle.putSerializable("com.sysazo.local.nttransfer.BUNDLE_KEY_FIELD_KIND", field);

        DailyStationInputFragment fragment = new DailyStationInputFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String getPageFragmentTag() {
        return this.getClass().getName();
    }

    @Override
    protected int getHintResId() {
        // START gets the ride hint, the three via fields share one via hint, and GOAL gets the
        // getoff hint. Any other kind falls back to the default transfer hint.
        switch (getFieldKind()) {
            case START:
                return R.string.daily_tutorial_hint_ride;
            case VIA1:
            case VIA2:
            case VIA3:
                return R.string.daily_tutorial_hint_via;
            case GOAL:
                return R.string.daily_tutorial_hint_getoff;
            default:
                return R.string.trn_top_default_hint;
        }
    }

    @Override
    protected boolean isCooperationAppAvailable() {
        return false;
    }
}
