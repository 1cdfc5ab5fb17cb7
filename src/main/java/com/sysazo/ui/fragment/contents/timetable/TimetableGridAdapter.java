/*
 * Lays out a timetable grid in a RecyclerView. getItemViewType classifies each position as footer
 * (past the end of items), header, or train, and splits trains by first-stop mark and by whether
 * the position equals currentPosition. onCreateViewHolder applies the styling for each type once,
 * and onBindViewHolder only fills in the text, the click handling and the footer content. The
 * footer list comes from TimeTableRecyclerView when the adapter is attached. setCurrentPosition
 * redraws everything so the highlighted train moves.
 */
package com.sysazo.ui.fragment.contents.timetable;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.fragment.contents.timetable.data.TimetableItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 時刻表のグリッド表示用アダプタ.<br>
 * 時の見出しと{@link TimeTableRecyclerView}のフッタは1行を占め、列車は1マスに表示する.
 */
public class TimetableGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** 列車のクリックを受けるリスナ */
    public interface OnTrainClickListener {
        /**
         * Receives the adapter, the position captured when the cell was last bound, and the item
         * at that position.
         */
        void onTrainClick(TimetableGridAdapter adapter, int position, TimetableItem item);
    }

    /** 時の見出し（1行） */
    private static final int VIEW_TYPE_HEADER = 0;
    /** フッタ（1行） */
    private static final int VIEW_TYPE_FOOTER = 1;
    /** 列車（1マス） */
    private static final int VIEW_TYPE_TRAIN = 2;
    /** 当駅始発の列車（1マス） */
    private static final int VIEW_TYPE_FIRST_STOP_TRAIN = 3;
    /** 現在位置の列車（1マス） */
    private static final int VIEW_TYPE_CURRENT_TRAIN = 4;
    /** 現在位置の当駅始発の列車（1マス） */
    private static final int VIEW_TYPE_CURRENT_FIRST_STOP_TRAIN = 5;

    private final Context context;
    private final List<TimetableItem> items;
    private final String lineColor;
    /**
     * -1 matches no position, so no train is highlighted until setCurrentPosition is called.
     */
    private int currentPosition = -1;
    /**
     * May be null; it is read at click time, so a listener set after binding still receives
     * clicks.
     */
    private OnTrainClickListener listener;
    /**
     * Empty until the adapter is attached to a TimeTableRecyclerView, so before that getItemCount
     * counts only items.
     */
    private List<View> footerViews = new ArrayList<View>();

    /**
     * @param nodeId 時刻表の駅（表示には使わない）
     */
    public TimetableGridAdapter(Context context, List<TimetableItem> items, String nodeId, String lineColor) {
        this.context = context;
        // A null list becomes an empty one, so later calls need no null check and the grid shows
        // nothing.
        this.items = items != null ? items : new ArrayList<TimetableItem>();
        this.lineColor = lineColor;
    }

    public void setCurrentPosition(int position) {
        this.currentPosition = position;
        // A full refresh is needed because the highlight is chosen by view type; rows whose type
        // changes are re-created with the right background.
        notifyDataSetChanged();
    }

    public void setOnTrainClickListener(OnTrainClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (recyclerView instanceof TimeTableRecyclerView) {
            // Only a TimeTableRecyclerView supplies footers; any other RecyclerView leaves the
            // list empty.
            footerViews = ((TimeTableRecyclerView) recyclerView).getFooterViewList();
        }
    }

    @Override
    public int getItemCount() {
        // 列車が無ければフッタも出さない（空表示にする）
        return items.isEmpty() ? 0 : items.size() + footerViews.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Positions after the last item index the footers; with 40 items, position 41 is the
        // second footer.
        if (position >= items.size()) {
            return VIEW_TYPE_FOOTER;
        }
        TimetableItem item = items.get(position);
        if (item.isHeader()) {
            return VIEW_TYPE_HEADER;
        }
        boolean firstStop = !TextUtils.isEmpty(item.getFirstStopMark());
        // This check comes after the header test, so a header at currentPosition is never
        // highlighted.
        if (position == currentPosition) {
            return firstStop ? VIEW_TYPE_CURRENT_FIRST_STOP_TRAIN : VIEW_TYPE_CURRENT_TRAIN;
        }
        return firstStop ? VIEW_TYPE_FIRST_STOP_TRAIN : VIEW_TYPE_TRAIN;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_FOOTER) {
            FrameLayout frame = new FrameLayout(context);
            frame.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // A bare FrameLayout wrapper; the footer view itself is inserted at bind time.
            return new RecyclerView.ViewHolder(frame) {
            };
        }
        TextView text = new TextView(context);
        text.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Headers are start-aligned across the row, while train cells center their text.
        text.setGravity(viewType == VIEW_TYPE_HEADER ? Gravity.START : Gravity.CENTER);
        // 8dp in pixels, truncated: density 1.5 gives 12px and density 3.0 gives 24px.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        if (viewType == VIEW_TYPE_HEADER) {
            if (!TextUtils.isEmpty(lineColor)) {
                // Color.parseColor reads the header's #RRGGBB line colour; an empty value keeps
                // the default background.
                text.setBackgroundColor(Color.parseColor(lineColor));
            }
            text.setTextColor(Color.WHITE);
        } else if (viewType == VIEW_TYPE_CURRENT_TRAIN || viewType == VIEW_TYPE_CURRENT_FIRST_STOP_TRAIN) {
            // Styling is fixed per holder here, which is why current and non-current trains need
            // distinct view types.
            text.setBackgroundColor(Color.LTGRAY);
        }
        return new RecyclerView.ViewHolder(text) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (position >= items.size()) {
            FrameLayout frame = (FrameLayout) holder.itemView;
            // A recycled wrapper may still hold another footer, since wrappers are reused for any
            // footer index.
            frame.removeAllViews();
            View footer = footerViews.get(position - items.size());
            // A View can have only one parent, so the footer is detached from its previous wrapper
            // before addView, which would otherwise throw.
            if (footer.getParent() instanceof ViewGroup) {
                ((ViewGroup) footer.getParent()).removeView(footer);
            }
            frame.addView(footer);
            return;
        }
        final TimetableItem item = items.get(position);
        TextView text = (TextView) holder.itemView;
        if (item.isHeader()) {
            text.setText(context.getString(R.string.tmt_result_hour, item.getHour()));
            // Header rows never open a train, so any click listener is removed.
            text.setOnClickListener(null);
            return;
        }
        String label = context.getString(R.string.tmt_result_time, item.getHour(), item.getMinute());
        if (!TextUtils.isEmpty(item.getFirstStopMark())) {
            // With a mark "A", the label becomes "A" followed by the formatted time; an arrival
            // station name then goes on a second line.
            label = item.getFirstStopMark() + label;
        }
        if (!TextUtils.isEmpty(item.getArrivalStationName())) {
            label = label + "\n" + item.getArrivalStationName();
        }
        text.setText(label);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Passes the position captured when this cell was bound.
                    listener.onTrainClick(TimetableGridAdapter.this, position, item);
                }
            }
        });
    }
}
