/*
 * Lists one month's fare memos. Each row shows the boarding date and time, the start and goal
 * names, and the ticket fare in yen, plus a delete button. Rows come from a copy of the source
 * list, so changes to that list stay invisible until refreshIndexes copies it again. A delete
 * button only reports its row position to the listener; removing the memo and refreshing the rows
 * are up to the listener.
 */
package com.sysazo.ui.fragment.contents.farememo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sysazo.local.nttransfer.R;
import com.sysazo.util.DateUtil;
import com.sysazo.util.FareUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 運賃メモの一覧(1か月分).<br>
 * The rows are a snapshot of the given list; after the list changes, refreshIndexes() takes a new
 * snapshot so that row positions, and the positions the delete buttons report, match it again.
 */
public class FareMemoListAdapter extends BaseAdapter {

    public interface FareMemoDeleteListener {
        /**
         * @param index 削除するメモの位置
         */
        void onDeleteRequested(int index);
    }

    private final Context context;
    private final List<FareMemo> source;
    private final FareMemoDeleteListener deleteListener;
    /**
     * The snapshot that getCount, getItem and getItemId read. refreshIndexes replaces it and never
     * changes it in place.
     */
    private List<FareMemo> rows;

    public FareMemoListAdapter(Context context, List<FareMemo> memoList, FareMemoDeleteListener deleteListener) {
        this.context = context;
        this.source = memoList;
        this.deleteListener = deleteListener;
        refreshIndexes();
    }

    /**
     * 元のリストから行の位置を取り直す.
     */
    public void refreshIndexes() {
        rows = new ArrayList<FareMemo>(source);
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public FareMemo getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the memo's database row id, so a memo that was never stored reports 0.
        return rows.get(position).getIndex();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.fare_memo_list_item, parent, false);
        }
        FareMemo memo = getItem(position);
        // When parseCalendar returns null, the date field is left blank instead of being
        // formatted.
        Calendar calendar = DateUtil.parseCalendar(memo.getDate(), DateUtil.DateFormatType.DATETIME_yyyyMMddHHmmss);
        ((TextView) view.findViewById(R.id.fare_memo_item_date)).setText(calendar == null ? ""
                : DateUtil.formatDate(context, calendar) + " " + DateUtil.formatTime(context, calendar));
        ((TextView) view.findViewById(R.id.fare_memo_item_route)).setText(
                memo.getStartName() + context.getString(R.string.common_from_to_arrow) + memo.getGoalName());
        ((TextView) view.findViewById(R.id.fare_memo_item_fare)).setText(
                context.getString(R.string.common_yen, FareUtil.formatFare(memo.getTicketFare())));
        // A new listener is set on every bind, so a recycled row reports its current position
        // rather than the one it was first built for.
        view.findViewById(R.id.fare_memo_item_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, tapping delete does nothing.
                if (deleteListener != null) {
                    deleteListener.onDeleteRequested(position);
                }
            }
        });
        return view;
    }
}
