/*
 * RecyclerView that toggles its own visibility against an optional empty view, based on the
 * adapter's item count, and keeps a list of footer views for callers. setAdapter moves a data
 * observer from the old adapter to the new one and checks the count at once. Insertions, removals
 * and full changes check it again, and setEmptyView checks when the view is assigned. Footer views
 * are only stored here and handed out through getFooterViewList.
 */
package com.sysazo.ui.fragment.contents.timetable;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * フッタと空状態Viewを設定できるように拡張したRecyclerView
 */
public class TimeTableRecyclerView extends RecyclerView {

    /**
     * 空状態を示すView
     */
    private View emptyView;

    /**
     * フッタView
     */
    private List footerViews = new ArrayList<>();

    /**
     * アダプタ
     */
    private RecyclerView.Adapter mAdapter;

    /**
     * アダプタの監視クラス
     */
    private RecyclerView.AdapterDataObserver adapterObserver = new RecyclerView.AdapterDataObserver() {

        // Only callbacks that can change the item count are overridden; range updates and moves
        // leave the count as it was.
        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyState();
        }

        @Override
        public void onChanged() {
            updateEmptyState();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyState();
        }
    };

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     */
    public TimeTableRecyclerView(Context context) {
        this(context, null);
    }

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     * @param attrs   属性
     */
    public TimeTableRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * コンストラクタ
     *
     * @param context   コンテキスト
     * @param attrs     属性
     * @param defStyles デフォルトスタイル
     */
    public TimeTableRecyclerView(Context context, AttributeSet attrs, int defStyles) {
        super(context, attrs, defStyles);
    }

    /**
     * 空状態を更新する。
     */
    private void updateEmptyState() {
        // Nothing changes until both an empty view and an adapter are set, so the two setters can
        // be called in either order.
        if (emptyView == null || getAdapter() == null) {
            return;
        }

        boolean showEmptyView;
        RecyclerView.Adapter adapter = getAdapter();

        // アダプタから空状態を判断する。
        showEmptyView = adapter.getItemCount() == 0;

        // Exactly one of the pair is visible: with 0 items the empty view is VISIBLE and this list
        // is GONE, otherwise the reverse.
        emptyView.setVisibility(showEmptyView ? View.VISIBLE : View.GONE);
        setVisibility(showEmptyView ? View.GONE : View.VISIBLE);
    }

    /**
     * フッタを追加する。
     *
     * @param view フッタView
     */
    public void addFooterView(View view) {
        footerViews.add(view);
    }

    /**
     * フッタListを取得する。
     *
     * @return フッタList
     */
    public List<View> getFooterViewList() {
        return footerViews;
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        RecyclerView.Adapter oldAdapter = getAdapter();
        // Detaching the observer stops the old adapter from toggling this view after the swap.
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(adapterObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(adapterObserver);
        }
        mAdapter = adapter;

        // Checks the new adapter's count at once; with a null adapter the check returns early and
        // visibility stays as it was.
        adapterObserver.onChanged();
    }

    /**
     * 空状態を表示するViewを設定する。
     *
     * @param emptyView 空状態を表示するView
     */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        updateEmptyState();
    }

}
