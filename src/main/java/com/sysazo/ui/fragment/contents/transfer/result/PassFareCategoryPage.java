/*
 * Builds one tab page of commuter-pass fares. The constructor resolves the tab title from a string
 * resource through the page fragment. createPageView inflates the page layout and fills its three
 * period texts from the given PassFare. Each amount goes through FareUtil.formatFare and the
 * common_yen format string. The dialog callbacks that ContentsPage requires are left empty.
 */
package com.sysazo.ui.fragment.contents.transfer.result;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.base.BaseDialogFragment;
import com.sysazo.ui.base.page.BasePageFragment;
import com.sysazo.ui.base.page.ContentsPage;
import com.sysazo.ui.fragment.contents.transfer.result.value.PassFareValue;
import com.sysazo.util.FareUtil;

/**
 * 定期代の種別（通勤・通学）1つのタブ: 1・3・6か月の金額.
 */
class PassFareCategoryPage extends ContentsPage {

    private final PassFareValue.PassFare fare;

    PassFareCategoryPage(BasePageFragment pageFragment, int titleResId, PassFareValue.PassFare fare) {
        // The title string is resolved once here, so the page keeps the text it had when it was
        // built.
        super(pageFragment, pageFragment.getString(titleResId));
        this.fare = fare;
    }

    @Override
    protected View createPageView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.trn_pass_fare_category_page, null);
        setFare(view, R.id.trn_pass_fare_month1, fare.getMonth1());
        setFare(view, R.id.trn_pass_fare_month3, fare.getMonth3());
        setFare(view, R.id.trn_pass_fare_month6, fare.getMonth6());
        return view;
    }

    /**
     * Finds the TextView by id in the inflated page and sets the value, formatted by
     * FareUtil.formatFare inside the common_yen string, so all three periods share one format.
     */
    private void setFare(View view, int textId, String value) {
        ((TextView) view.findViewById(textId)).setText(
                view.getContext().getString(R.string.common_yen, FareUtil.formatFare(value)));
    }

    @Override
    public void onShowDialogFragment(BaseDialogFragment baseDialogFragment, int targetRequestCode) {
    }

    @Override
    public void onCancelDialogFragment(BaseDialogFragment baseDialogFragment, int targetRequestCode) {
    }

    @Override
    public void onDismissDialogFragment(BaseDialogFragment baseDialogFragment, int targetRequestCode) {
    }

    @Override
    public void onClickDialogFragment(BaseDialogFragment baseDialogFragment, int targetRequestCode, int clickedWhich) {
    }
}
