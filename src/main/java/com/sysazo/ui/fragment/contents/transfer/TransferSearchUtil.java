/*
 * Builds the arrow-joined node summary from a TransferResultValue: the start name, each non-empty
 * via name in the order 1 to 3, then the goal name, separated by a string-resource arrow.
 */
package com.sysazo.ui.fragment.contents.transfer;

import android.content.Context;
import android.text.TextUtils;

import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.fragment.contents.transfer.result.value.TransferResultValue;

/**
 * 検索結果から作る表示用の値.
 */
public final class TransferSearchUtil {

    private TransferSearchUtil() {
    }

    /**
     * 出発・経由・到着の駅名を矢印でつないだもの（ブックマークの題名）. 例: "東京 → 品川 → 横浜"
     */
    public static String createNodeParameter(Context context, TransferResultValue result) {
        String arrow = context.getString(R.string.transfer_result_summary_via_arrow);
        StringBuilder builder = new StringBuilder();
        builder.append(result.getStartName());
        for (String via : new String[] {result.getVia1Name(), result.getVia2Name(), result.getVia3Name()}) {
            // Null or empty vias are skipped, so no double arrows appear; via1 empty and via2 "B"
            // gives start, arrow, B, arrow, goal. The start and goal are appended unchecked, and
            // StringBuilder writes a null String as "null".
            if (!TextUtils.isEmpty(via)) {
                builder.append(arrow).append(via);
            }
        }
        builder.append(arrow).append(result.getGoalName());
        return builder.toString();
    }
}
