/*
 * Backs a RecyclerView that shows header views first, then one row per route option, then footer
 * views, all in one position space. Headers and footers are plain views held in lists and shown
 * inside a FrameLayout container holder. Route rows are inflated from the given layout and bound
 * from TransferCaptureOptions. Adding or removing a header or footer calls notifyDataSetChanged,
 * because every later position shifts. Row clicks report to the OnItemClickListener the route
 * index with the header count subtracted.
 */
package com.sysazo.ui.fragment.contents.transfer.result;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sysazo.local.nttransfer.R;
import com.sysazo.net.UrlBuilder.SearchType;
import com.sysazo.ui.fragment.contents.transfer.result.value.TransferCaptureOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * 経路一覧. 先頭にヘッダ、経路の行、末尾にフッタを並べる.
 */
public class TransferResultSummaryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * 経路の行が押されたときの通知.
     */
    public interface OnItemClickListener {
        /**
         * @param position 経路の順番（0始まり）
         */
        void onItemClick(View view, int position);
    }

    private static final int TYPE_HEADER = 0;

    private static final int TYPE_ITEM = 1;

    private static final int TYPE_FOOTER = 2;

    private final Activity activity;

    private final int itemLayoutId;

    private final List<TransferCaptureOptions> items;

    private final OnItemClickListener listener;

    /**
     * Header and footer views are kept here and moved into whichever container holder binds them.
     */
    private final List<View> headers = new ArrayList<View>();

    private final List<View> footers = new ArrayList<View>();

    private SearchType searchType;

    public TransferResultSummaryAdapter(Activity activity, int itemLayoutId, List<TransferCaptureOptions> items,
            SearchType searchType, OnItemClickListener listener) {
        this.activity = activity;
        this.itemLayoutId = itemLayoutId;
        this.items = items;
        this.searchType = searchType;
        this.listener = listener;
    }

    public void setSearchType(SearchType searchType) {
        this.searchType = searchType;
    }

    /**
     * Duplicates are ignored, so adding the same view twice leaves one header and causes no
     * refresh.
     */
    public void addHeader(View view) {
        if (!headers.contains(view)) {
            headers.add(view);
            notifyDataSetChanged();
        }
    }

    public void removeHeader(View view) {
        if (headers.remove(view)) {
            notifyDataSetChanged();
        }
    }

    public void addFooter(View view) {
        if (!footers.contains(view)) {
            footers.add(view);
            notifyDataSetChanged();
        }
    }

    public void removeFooter(View view) {
        if (footers.remove(view)) {
            notifyDataSetChanged();
        }
    }

    /**
     * @return フッタの一覧全体での位置. なければ -1
     */
    public int indexOfFooter(View view) {
        int index = footers.indexOf(view);
        // Footer positions come after every header and route row: with 1 header, 5 routes and the
        // footer at index 0, the result is 6.
        return index < 0 ? -1 : headers.size() + itemCount() + index;
    }

    public void refreshItem(int position) {
        notifyItemChanged(position);
    }

    private int itemCount() {
        // A null route list counts as zero rows, so headers and footers still show.
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemCount() {
        return headers.size() + itemCount() + footers.size();
    }

    @Override
    public int getItemViewType(int position) {
        // With 2 headers and 3 routes, positions 0–1 are headers, 2–4 are routes, and 5 onward are
        // footers.
        if (position < headers.size()) {
            return TYPE_HEADER;
        }
        if (position < headers.size() + itemCount()) {
            return TYPE_ITEM;
        }
        return TYPE_FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            return new ItemHolder(LayoutInflater.from(activity).inflate(itemLayoutId, parent, false));
        }
        // Headers and footers share one holder type. The container is filled in onBindViewHolder,
        // so a recycled container can take any header or footer view.
        FrameLayout container = new FrameLayout(activity);
        container.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ContainerHolder(container);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ContainerHolder) {
            // The footer index subtracts the headers and the routes: with 1 header and 3 routes,
            // position 5 maps to footers.get(1).
            View view = position < headers.size() ? headers.get(position)
                    : footers.get(position - headers.size() - itemCount());
            FrameLayout container = (FrameLayout) holder.itemView;
            // Clearing first drops whatever view a recycled container held before.
            container.removeAllViews();
            // A view can have only one parent, so it is detached from its previous container
            // first; otherwise addView would throw.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            container.addView(view);
            return;
        }
        // Final so the click listener below can capture it; with 2 headers, position 4 reports
        // route index 2.
        final int itemPosition = position - headers.size();
        TransferCaptureOptions item = items.get(itemPosition);
        ItemHolder itemHolder = (ItemHolder) holder;
        itemHolder.timeText.setText(activity.getString(R.string.trn_result_summary_total_time, item.getTotalTime()));
        itemHolder.transferText.setText(activity.getString(R.string.trn_result_summary_transfer_count,
                item.getTransferCount()));
        itemHolder.fareText.setText(item.getTotalFare());
        itemHolder.highlightLayout.setHighlightData(item.getSectionList());
        // A new listener is set on each bind, replacing the one from the holder's previous
        // position.
        itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, itemPosition);
                }
            }
        });
    }

    private static class ContainerHolder extends RecyclerView.ViewHolder {
        ContainerHolder(View itemView) {
            super(itemView);
        }
    }

    private static class ItemHolder extends RecyclerView.ViewHolder {

        final TextView timeText;

        final TextView transferText;

        final TextView fareText;

        final RouteHighlightLayout highlightLayout;

        /**
         * The views are looked up once per holder, so binding only sets text and highlight data.
         */
        ItemHolder(View itemView) {
            super(itemView);
            timeText = (TextView) itemView.findViewById(R.id.trn_result_summary_time);
            transferText = (TextView) itemView.findViewById(R.id.trn_result_summary_transfer);
            fareText = (TextView) itemView.findViewById(R.id.trn_result_summary_fare);
            highlightLayout = (RouteHighlightLayout) itemView.findViewById(R.id.trn_result_summary_route_highlight);
        }
    }
}
