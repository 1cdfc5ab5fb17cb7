package com.sysazo.ui.fragment.contents.timetable;

import com.sysazo.ui.fragment.contents.timetable.data.TimetableItem;

import java.util.List;

/**
 * 時刻表の一覧を扱うユーティリティ.
 */
public final class TimetableUtil {

    private TimetableUtil() {
    }

    /**
     * 表示を合わせる位置を探す.<br>
     * 列車IDが指定されていればその列車の位置、なければ時刻キー(HHmm)以降に出る最初の列車の位置.
     *
     * @return 位置. 該当する列車がなければ-1（一覧の末尾）
     */
    public static int findCurrentPosition(List<TimetableItem> items, String timeKey, String trainId) {
        if (items == null) {
            return -1;
        }
        if (trainId != null && trainId.length() > 0) {
            for (int i = 0; i < items.size(); i++) {
                TimetableItem item = items.get(i);
                if (!item.isHeader() && trainId.equals(item.getTrainId())) {
                    return i;
                }
            }
        }
        if (timeKey == null) {
            return -1;
        }
        for (int i = 0; i < items.size(); i++) {
            TimetableItem item = items.get(i);
            if (!item.isHeader() && item.getTimeKey().compareTo(timeKey) >= 0) {
                return i;
            }
        }
        return -1;
    }
}
