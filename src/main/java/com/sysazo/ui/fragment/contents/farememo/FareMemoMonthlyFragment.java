/*
 * Lists the fare memos of one month, passed in as a serialized list, and shows their count, the
 * total ticket fare, and one row per memo through FareMemoListAdapter. Tapping a row opens
 * FareMemoEditFragment for that memo. A per-row delete and a footer bulk delete each ask for
 * confirmation through AlertDialogFragment. The answer arrives in onClickDialogFragment, which
 * deletes through FareMemoManager, updates memoList, the adapter, the total and the count, and
 * goes back once nothing remains.
 */
package com.sysazo.ui.fragment.contents.farememo;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.base.BaseDialogFragment;
import com.sysazo.ui.base.DialogFragmentListener;
import com.sysazo.ui.base.page.BasePageFragment;
import com.sysazo.ui.dialog.AlertDialogFragment;
import com.sysazo.ui.dialog.DialogType;
import com.sysazo.ui.widget.ConsiderIndexOverflowListView;
import com.sysazo.util.DateUtil;
import com.sysazo.util.FareUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 運賃メモ月別一覧画面。
 */
public class FareMemoMonthlyFragment extends BasePageFragment implements DialogFragmentListener {

    /**
     * Argument key for the month's memo list; onCreate reads it into memoList, which must hold at
     * least one memo because onCreateView reads the first memo's date.
     */
    private static final String BUNDLE_KEY_FARE_MEMO_LIST = "FareMemoMonthlyFragment.BUNDLE_KEY_FARE_MEMO_LIST";
    /**
     * Key under which the row position is stored in the delete dialog's own arguments and read
     * back in onClickDialogFragment.
     */
    private static final String DIALOG_BUNDLE_KEY_DELETE_INDEX = "FareMemoMonthlyFragment.DIALOG_BUNDLE_KEY_DELETE_INDEX";

    /**
     * Memos of the month in display order; this list object is the one handed to the adapter, and
     * both delete handlers change it.
     */
    private List<FareMemo> memoList;
    private String yearMonth;
    private FareMemoManager memoManager;
    private FareMemoListAdapter listAdapter;
    private TextView totalChargeView;

    /**
     * 1件削除のリスナー
     *
     * @return 削除リスナー
     */
    private FareMemoListAdapter.FareMemoDeleteListener createDeleteListener() {
        return new FareMemoListAdapter.FareMemoDeleteListener() {
            @Override
            public void onDeleteRequested(final int index) {

                memoList.get(index);
                AlertDialogFragment dialog = AlertDialogFragment.create(null,
                        getString(R.string.fare_memo_delete_alert_message),
                        R.string.common_ok, R.string.common_cancel);
                // The position travels in the dialog's arguments, so the result handler learns
                // which row was meant without keeping it in a field.
                dialog.getArguments().putInt(DIALOG_BUNDLE_KEY_DELETE_INDEX, index);
                showDialogFragment(dialog, DialogType.FARE_MEMO_DELETE.getRequestCode());

            }
        };
    }

    /**
     * 料金の合計を計算する
     *
     * @return 合計
     */
    private String sumTotalCharge() {
        // Sums only the ticket fares; each must parse as a decimal int, or parseInt throws
        // NumberFormatException. Example: fares "210" and "330" give "540", and an empty list
        // gives "0".
        int sum = 0;
        for (FareMemo memo : memoList) {
            sum += Integer.parseInt(memo.getTicketFare());
        }
        return String.valueOf(sum);
    }

    private void addDeleteAllButton(final LayoutInflater inflater, ListView listView, String yearMonth) {
        // 一括削除ボタン
        View buttonView = inflater.inflate(R.layout.fare_memo_monthly_delete_button, null);
        Button button = (Button) buttonView.findViewById(R.id.fare_memo_delete_button);
        // yearMonth must start with yyyyMM: characters 0-4 fill the year and characters 4-6 the
        // month in the confirmation message.
        final String oldString = yearMonth;
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialogFragment dialog = AlertDialogFragment.create(getString(R.string.fare_memo_delete_alert_title),
                        getString(R.string.fare_memo_delete_list_alert_message, oldString.substring(0, 4), oldString.substring(4, 6)),
                        R.string.common_ok, R.string.common_cancel);

                showDialogFragment(dialog, DialogType.FARE_MEMO_DELETE_ALL.getRequestCode());
            }

        });
        // The button is added as a list footer, so it scrolls along after the last row.
        listView.addFooterView(buttonView);
    }

    /**
     * インスタンスを返却する。
     *
     * @param memoList 運賃メモリスト。
     * @return 運賃メモ月別一覧画面のインスタンス。
     */
    public static FareMemoMonthlyFragment newInstance(ArrayList<FareMemo> memoList) {
        FareMemoMonthlyFragment fragment = new FareMemoMonthlyFragment();
        Bundle args = new Bundle();
        args.putSerializable(BUNDLE_KEY_FARE_MEMO_LIST, memoList);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getPageFragmentTag() {
        return this.getClass().getName();
    }

    @Override
    public void onCancelDialogFragment(BaseDialogFragment baseDialogFragment, int requestCode) {

    }

    @Override
    public void onClickDialogFragment(BaseDialogFragment baseDialogFragment, int requestCode, int which) {
        // Both confirmation dialogs report here by request code, and only the positive button
        // acts.
        switch (DialogType.fromRequestCode(requestCode)) {

            case FARE_MEMO_DELETE_ALL:

                // OKボタン
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // Bulk delete needs at least one memo in the list, and it keys the deletion on
                    // the year and month (yyyyMM) of the first memo's date.
                    FareMemo firstMemo = memoList.get(0);
                    String dateStr = firstMemo.getDate();
                    // Converts the yyyyMMddHHmmss date to yyyyMMdd and keeps the first six
                    // characters, the yyyyMM key that deleteMemosByDate takes.
                    String ymdDateStr = DateUtil.convert(dateStr, DateUtil.DateFormatType.DATETIME_yyyyMMddHHmmss, DateUtil.DateFormatType.DATETIME_yyyyMMdd).substring(0, 6);
                    int deleteResult = memoManager.deleteMemosByDate(ymdDateStr);
                    // Only a positive deleted count clears the list, shows the toast and leaves
                    // the page; a count of zero leaves everything as it was.
                    if (deleteResult > 0) {
                        memoList.clear();
                        listAdapter.notifyDataSetChanged();
                        Toast.makeText(getActivity(), getString(R.string.fare_memo_delete_complete), Toast.LENGTH_LONG).show();
                        backPage();
                    }

                }
                break;
            case FARE_MEMO_DELETE:// 1件の削除
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:// OK時

                        // Reads back the row position stored by createDeleteListener; getInt gives
                        // 0 when the key is missing.
                        int deleteIndex = baseDialogFragment.getArguments().getInt(DIALOG_BUNDLE_KEY_DELETE_INDEX);
                        if (deleteIndex >= 0) {
                            FareMemo memoToDelete = memoList.get(deleteIndex);

                            // Deletes by the memo's stored index, not by its row position.
                            int result = memoManager.deleteMemo(memoToDelete.getIndex());
                            if (result > 0) {
                                memoList.remove(deleteIndex);
                                // After the row is removed, the adapter's indexes are refreshed,
                                // and then the total and count are recomputed from memoList; when
                                // the last memo is gone, the page closes. Example: with three
                                // memos costing 200, 300 and 400, deleting the second leaves a
                                // total of 600 and a count of 2.
                                listAdapter.refreshIndexes();
                                listAdapter.notifyDataSetChanged();
                                totalChargeView.setText(getString(R.string.common_yen, FareUtil.formatFare(sumTotalCharge())));
                                ((TextView) getView().findViewById(R.id.fare_memo_monthly_cnt)).setText(getString(R.string.fare_memo_count, memoList.size()));
                                Toast.makeText(getActivity(), getString(R.string.fare_memo_delete_complete), Toast.LENGTH_LONG).show();
                                if (memoList.isEmpty()) {
                                    backPage();
                                }
                            }

                        }
                        break;
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The manager is created once, and memoList is read from the arguments before
        // super.onCreate runs.
        if (memoManager == null) {
            memoManager = new FareMemoManager(this);
        }
        memoList = (List<FareMemo>) getArguments().getSerializable(BUNDLE_KEY_FARE_MEMO_LIST);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The first memo's date supplies the year (characters 0-4) and the month (characters 4-6)
        // for the title; an empty list throws here.
        yearMonth = memoList.get(0).getDate();
        setupActionBar(getString(R.string.common_year_month, yearMonth.substring(0, 4), yearMonth.substring(4, 6)));

        View root = inflater.inflate(R.layout.fragment_fare_memo_monthly, null);
        TextView memoCountText = (TextView) root.findViewById(R.id.fare_memo_monthly_cnt);
        memoCountText.setText(getString(R.string.fare_memo_count, memoList.size()));

        // 料金の合計
        totalChargeView = (TextView) root.findViewById(R.id.fare_memo_monthly_total_charge);
        totalChargeView.setText(getString(R.string.common_yen, FareUtil.formatFare(sumTotalCharge())));

        ConsiderIndexOverflowListView listView = (ConsiderIndexOverflowListView) root.findViewById(R.id.fare_memo_monthly_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FareMemo clickedMemo = (FareMemo) parent.getItemAtPosition(position);
                FareMemoEditFragment memoEditFragment = FareMemoEditFragment.newInstance(clickedMemo);
                // Opens the edit page for the memo at the tapped position.
                startPage(memoEditFragment, false);
            }
        });

        // 一括削除ボタン
        addDeleteAllButton(inflater, listView, yearMonth);

        // The footer is added before setAdapter, which ListView requires on platform versions
        // before API 19.
        listAdapter = new FareMemoListAdapter(getActivity(), memoList, createDeleteListener());
        listView.setAdapter(listAdapter);

        return root;
    }

    @Override
    public void onDismissDialogFragment(BaseDialogFragment baseDialogFragment, int requestCode) {

    }

    @Override
    public void onShowDialogFragment(BaseDialogFragment baseDialogFragment, int requestCode) {

    }
}
