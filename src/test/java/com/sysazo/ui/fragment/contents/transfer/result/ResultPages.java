package com.sysazo.ui.fragment.contents.transfer.result;

import static org.junit.Assert.assertNotNull;

import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.activity.StartFlow;
import com.sysazo.ui.activity.TransferResultActivity;
import com.sysazo.ui.fragment.contents.transfer.NodeData;
import com.sysazo.ui.fragment.contents.transfer.TransferSearchData;

/** Opens the result of a search on local lines (no Shinkansen) at 09:00 on 2026-12-16 and clicks through its pages. */
final class ResultPages {

    private ResultPages() {
    }

    static TransferResultActivity open(String startName, String startId, String goalName, String goalId) {
        return TransferResultFlowTest.openResult(new TransferSearchData(new NodeData(startName, startId),
                new NodeData(goalName, goalId), null, null, "202612160900", 0, "0", "2",
                new TransferSearchData.SearchOptions(1, 0, 1, 1, 1, 1)));
    }

    /** Clicks the view, or its nearest clickable parent. */
    static void click(View view) {
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** Clicks the view showing the text under the root (or its clickable parent). */
    static void clickIn(View root, String text) {
        View view = TransferResultFlowTest.findTextView(root, text);
        assertNotNull(text, view);
        click(view);
    }

    /** Clicks the detail's button, then the item showing the text in the dialog of the type it opens. */
    static void clickInDialog(TransferResultActivity activity, int buttonId, Class<? extends DialogFragment> type,
            String item) {
        activity.findViewById(buttonId).performClick();
        StartFlow.settle(500);
        DialogFragment dialog = TransferResultFlowTest.find(activity.getSupportFragmentManager().getFragments(), type);
        assertNotNull(dialog);
        clickIn(dialog.getDialog().getWindow().getDecorView(), item);
    }

    /** The detail's station field showing the name, or null. */
    static View stationField(View view, String name) {
        if (view.getId() == R.id.transfer_result_detail_station_name && name.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = stationField(((ViewGroup) view).getChildAt(i), name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
