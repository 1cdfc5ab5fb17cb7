/*
 * Fills a layout used for a route screenshot with a summary header, a route summary, the section
 * list and a logo. The header is built with the static binders of TransferResultSummaryFragment,
 * and the route summary with TransferResultDetailFragment. bindCaptureContent stores its inputs in
 * fields and then calls the binders in that order, so the fields must be set before any of them
 * runs.
 */
package com.sysazo.ui.fragment.contents.transfer.result;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.base.page.BasePageFragment;
import com.sysazo.ui.fragment.contents.stopstation.SpecifiedTrainData;
import com.sysazo.ui.fragment.contents.transfer.TransferSearchData;
import com.sysazo.ui.fragment.contents.transfer.result.value.TransferCaptureOptions;
import com.sysazo.ui.fragment.contents.transfer.result.value.TransferResultDetailValue;
import com.sysazo.ui.fragment.contents.transfer.result.value.TransferResultSectionValue;

import java.util.ArrayList;

public class TransferResultScreenShotView extends LinearLayout{

    private BasePageFragment pageFragment;
    private TransferSearchData transferCondition;
    private SpecifiedTrainData stopStationCondition;
    private TransferResultDetailValue mDetailValue;
    private ArrayList<TransferResultSectionValue> mSectionList;
    private int mRouteIndex;
    private LinearLayout rootLayout;
    public TransferResultScreenShotView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Reuses the summary screen's static binders on the capture header, passing null in several
     * argument positions, then hides the bookmark button in that header.
     */
    private void bindSummaryHeader() {
        View transferSummaryBar = findViewById(R.id.transfer_result_capture_header);

        TransferResultSummaryFragment.bindConditionDateTime(
                null,
                transferSummaryBar,
                transferCondition,
                stopStationCondition,
                null);
        TransferResultSummaryFragment.bindStartGoal(
                null,
                transferSummaryBar,
                transferCondition,
                null);
        TransferResultSummaryFragment.bindTransferCondition(
                transferSummaryBar,
                transferCondition);
        TransferResultSummaryFragment.bindSpecifiedTrain(
                transferSummaryBar,
                stopStationCondition);
        transferSummaryBar.findViewById(R.id.transfer_result_summary_heading_button_bookmark).setVisibility(GONE);
    }

    private void bindSectionList() {
        TransferResultSectionView transferSectionListView = (TransferResultSectionView)findViewById(R.id.transfer_result_section_view);

        // A null or empty section list leaves the section view as inflated; otherwise it is set up
        // with the stored route index, detail value and weather type.
        if (mSectionList != null && mSectionList.size() > 0) {
            transferSectionListView.setup(
                    pageFragment,
                    mRouteIndex,
                    transferCondition,
                    null,
                    null,
                    mDetailValue,
                    null,
                    mSectionList,
                    mDetailValue.getWeatherType(),
                    null,
                    null,
                    true,
                    null,
                    true);
        }
    }

    /**
     * The logo fills the width and scales to fit, and because it is added last it sits below
     * everything already in rootLayout.
     */
    private void addLogoView() {
        ImageView logoView = new ImageView(getContext());
        logoView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        logoView.setImageResource(R.drawable.logo_burn);
        logoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        rootLayout.addView(logoView);
    }

    void bindCaptureContent(BasePageFragment baseFragment, int mRouteIndex,
            TransferSearchData mCondition, SpecifiedTrainData mStopCondition,
            TransferResultDetailValue mDetailValue,
            ArrayList<TransferResultSectionValue> mSectionList,
            TransferCaptureOptions options) {

        this.pageFragment = baseFragment;
        // rootLayout must be looked up before addLogoView, which appends into it.
        rootLayout = (LinearLayout) findViewById(R.id.transfer_result_screenshot_root);
        this.transferCondition = mCondition;
        this.stopStationCondition = mStopCondition;
        this.mDetailValue = mDetailValue;
        this.mSectionList = mSectionList;
        this.mRouteIndex = mRouteIndex;

        bindSummaryHeader();
        TransferResultDetailFragment.bindRouteSummary(
                null,
                rootLayout.findViewById(R.id.transfer_result_capture_summary),
                options,
                this.mDetailValue);
        bindSectionList();
        addLogoView();
    }
}
