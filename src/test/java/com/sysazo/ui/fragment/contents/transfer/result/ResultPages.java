package com.sysazo.ui.fragment.contents.transfer.result;

import com.sysazo.ui.activity.TransferResultActivity;
import com.sysazo.ui.fragment.contents.transfer.NodeData;
import com.sysazo.ui.fragment.contents.transfer.TransferSearchData;

/** Opens the result of a search on local lines (no Shinkansen) at 09:00 on 2026-12-16. */
final class ResultPages {

    private ResultPages() {
    }

    static TransferResultActivity open(String startName, String startId, String goalName, String goalId) {
        return TransferResultFlowTest.openResult(new TransferSearchData(new NodeData(startName, startId),
                new NodeData(goalName, goalId), null, null, "202612160900", 0, "0", "2",
                new TransferSearchData.SearchOptions(1, 0, 1, 1, 1, 1)));
    }
}
