/*
 * Creates fare memos from a route search result and saves, updates and deletes them in the device
 * database. Each database operation opens its own FareMemoDatabase on the fragment's activity and
 * closes it in finally, so the fragment must be attached when these calls run. The listener hears
 * onRegistered after a successful insert or an update that changed a row, and onDeleted when a
 * delete removed at least one row. Other outcomes show up only in return values, and saveMemo has
 * none.
 */
package com.sysazo.ui.fragment.contents.farememo;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.sysazo.ui.fragment.contents.transfer.result.value.TransferResultDetailValue;
import com.sysazo.ui.fragment.contents.transfer.result.value.TransferResultSectionValue;

import java.util.ArrayList;
import java.util.List;

/**
 * 運賃メモの作成・保存・削除.<br>
 * Saving or updating reports onRegistered, deleting at least one memo reports onDeleted.
 */
public class FareMemoManager {

    public interface FareMemoManagerListener {
        void onRegistered();

        void onDeleted();
    }

    private final Fragment fragment;
    private FareMemoManagerListener listener;

    public FareMemoManager(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setListener(FareMemoManagerListener listener) {
        this.listener = listener;
    }

    /**
     * 経路の検索結果から未保存のメモを作る. Start and goal are the first section's start and the
     * last section's goal; the stations in between are the transfers.
     *
     * @param routeUrl 経路のURL
     */
    public FareMemo createMemo(TransferResultDetailValue detailValue, String routeUrl) {
        FareMemo memo = new FareMemo();
        // Index 0 marks the memo as unsaved until saveMemo assigns the row id.
        memo.index = 0;
        // Normalizes the start date to the 14-digit form the database sorts on.
        memo.date = toDateTime(detailValue.getStartDate());
        memo.ticketFare = String.valueOf(detailValue.getTotalFare());
        memo.icFare = String.valueOf(detailValue.getIcTotalFare());
        memo.routeUrl = routeUrl;
        memo.memo = "";
        List<TransferResultSectionValue> sections = detailValue.getSectionList();
        // With a null or empty section list, start, goal and transfer all stay null.
        if (sections != null && !sections.isEmpty()) {
            memo.startName = sections.get(0).getStartNodeName();
            memo.goalName = sections.get(sections.size() - 1).getGoalNodeName();
            ArrayList<String> transfers = new ArrayList<String>();
            // Only the goals of sections before the last are candidates. For sections A→B, B→C,
            // C→D the transfers are B and C, joined as B、C. Empty names, repeats, and names equal
            // to the start or goal are dropped.
            for (int i = 0; i < sections.size() - 1; i++) {
                String name = sections.get(i).getGoalNodeName();
                if (!TextUtils.isEmpty(name) && !transfers.contains(name)
                        && !name.equals(memo.startName) && !name.equals(memo.goalName)) {
                    transfers.add(name);
                }
            }
            memo.transfer = TextUtils.join("、", transfers);
        }
        return memo;
    }

    public void saveMemo(FareMemo memo) {
        FareMemoDatabase database = new FareMemoDatabase(fragment.getActivity());
        long id;
        try {
            id = database.insert(memo);
        } finally {
            database.close();
        }
        // On failure the memo keeps index 0 and no callback fires.
        if (id != -1) {
            // Narrowed to int because FareMemo keeps its index as an int.
            memo.index = (int) id;
            if (listener != null) {
                listener.onRegistered();
            }
        }
    }

    public void updateMemo(FareMemo memo) {
        FareMemoDatabase database = new FareMemoDatabase(fragment.getActivity());
        int count;
        try {
            count = database.update(memo);
        } finally {
            database.close();
        }
        if (count > 0 && listener != null) {
            listener.onRegistered();
        }
    }

    /**
     * @return 削除した件数
     */
    public int deleteMemo(int index) {
        FareMemoDatabase database = new FareMemoDatabase(fragment.getActivity());
        try {
            return notifyDeleted(database.delete(index));
        } finally {
            database.close();
        }
    }

    /**
     * @param date 日付の先頭(yyyyMMdd または yyyyMM). その日・月に乗車したメモを消す
     * @return 削除した件数
     */
    public int deleteMemosByDate(String date) {
        FareMemoDatabase database = new FareMemoDatabase(fragment.getActivity());
        try {
            return notifyDeleted(database.deleteByDatePrefix(date));
        } finally {
            database.close();
        }
    }

    private int notifyDeleted(int count) {
        if (count > 0 && listener != null) {
            listener.onDeleted();
        }
        return count;
    }

    /**
     * 検索結果の日時(yyyyMMdd[HHmm[ss]])を yyyyMMddHHmmss にする.
     */
    private static String toDateTime(String value) {
        // Keeps digits only, then cuts the result to 14 digits or pads it with zeros. For example,
        // a 12-digit yyyyMMddHHmm value gains two zeros for the seconds; null yields fourteen
        // zeros.
        String digits = value == null ? "" : value.replaceAll("[^0-9]", "");
        StringBuilder builder = new StringBuilder(digits.length() > 14 ? digits.substring(0, 14) : digits);
        while (builder.length() < 14) {
            builder.append('0');
        }
        return builder.toString();
    }
}
