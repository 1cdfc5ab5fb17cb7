/*
 * Lists every fare memo grouped by year, then by month, in an expandable list. onCreateView builds
 * the views and starts a ListLoader with this fragment as listener; onDataLoaded then either shows
 * an empty message or groups the memos and builds the adapter. groupedFares is the one shared
 * structure: the adapter shows its keys, and the child click listener uses the same keys to pick
 * that month's memos and open FareMemoMonthlyFragment with them.
 */
package com.sysazo.ui.fragment.contents.farememo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.sysazo.commons.database.DatabaseEvents;
import com.sysazo.local.nttransfer.R;
import com.sysazo.provider.ListLoader;
import com.sysazo.ui.base.page.BasePageFragment;
import com.sysazo.util.DateUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 料金メモのすべて表示用フラグメント.
 */
public class FareMemoAllListFragment extends BasePageFragment implements DatabaseEvents.DatabaseListener {
    private ExpandableListView fareMemoList;
    private TextView emptyView;
    private View loadingView;
    /**
     * Year key to month key to that month's memos; built in createAdapter and read by the child
     * click listener, with keys in the order first seen in the loaded list.
     */
    private Map<String, LinkedHashMap<String, ArrayList<FareMemo>>> groupedFares;

    /**
     * インスタンス取得用メソッド.
     */
    public static FareMemoAllListFragment newInstance() {
        return new FareMemoAllListFragment();
    }

    @Override
    protected String getPageFragmentTag() {
        return this.getClass().getName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setupActionBar(R.string.fare_memo_fare_title);
        View rootView = inflater.inflate(R.layout.fragment_fare_memo_all, null);

        fareMemoList = (ExpandableListView) rootView.findViewById(R.id.fare_memo_all_list);

        emptyView = (TextView) rootView.findViewById(android.R.id.empty);
        // Hidden until loading ends and onDataLoaded decides whether the list is empty.
        emptyView.setVisibility(View.GONE);

        loadingView = rootView.findViewById(R.id.fare_memo_loading);

        // A load starts every time the view is created, and its result arrives in onDataLoaded
        // through this fragment's listener role.
        ListLoader.create(getActivity(), this).startLoading();

        return rootView;
    }

    @Override
    public void onDataLoaded(Object resultList) {
        // The loading indicator is hidden for every result, including null and empty ones.
        loadingView.setVisibility(View.GONE);

        // A null result and an empty list both show the same no-data message.
        if (resultList == null) {
            showEmptyMessage();
        } else {
            // Unchecked cast; the loader must hand back an ArrayList of FareMemo, or a
            // ClassCastException follows.
            ArrayList<FareMemo> fareList = (ArrayList<FareMemo>) resultList;
            if (fareList.isEmpty()) {
                showEmptyMessage();
            } else {
                fareMemoList.setAdapter(createAdapter(fareList));
                fareMemoList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

                    @Override
                    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                        // Group and child positions are turned into year and month keys by the
                        // adapter, which was built from groupedFares, so the lookup in
                        // groupedFares finds the list behind the tapped row.
                        FareMemoExpandableAdapter adapter = (FareMemoExpandableAdapter) parent.getExpandableListAdapter();
                        String groupKey = adapter.getGroupKey(groupPosition);
                        String childKey = adapter.getChildKey(groupPosition, childPosition);
                        ArrayList<FareMemo> memos = groupedFares.get(groupKey).get(childKey);

                        FareMemoMonthlyFragment fragment = FareMemoMonthlyFragment.newInstance(memos);
                        startPage(fragment, false);

                        // Returning true marks the click as handled.
                        return true;
                    }
                });
            }
        }
    }

    private void showEmptyMessage() {
        emptyView.setText(R.string.fare_memo_no_data);
        emptyView.setVisibility(View.VISIBLE);
        // The list is hidden so that only the message shows.
        fareMemoList.setVisibility(View.GONE);
    }

    private ExpandableListAdapter createAdapter(ArrayList<FareMemo> resultList) {
        // groupedFares is replaced here and the same map goes to the adapter, so the click lookups
        // and the shown rows use one structure.
        groupedFares = groupByYearMonth(resultList);

        ArrayList<String> groups = new ArrayList<String>(groupedFares.keySet());
        LinkedHashMap<String, List<String>> map = new LinkedHashMap<String, List<String>>();

        for (String key : groups) {
            LinkedHashMap<String, ArrayList<FareMemo>> child = groupedFares.get(key);
            ArrayList<String> list = new ArrayList<String>(child.keySet());
            map.put(key, list);
        }

        // ExpandableListAdapterを作成
        return new FareMemoExpandableAdapter(getActivity(), groupedFares);
    }

    /**
     * Keys are cut from each memo date, read as yyyyMMddHHmmss, into a yyyy year and an MM month.
     * Nothing is sorted: memos in months 03, 03 and 01 of one year give one year key with months
     * 03 then 01, holding two memos and one memo.
     */
    private LinkedHashMap<String, LinkedHashMap<String, ArrayList<FareMemo>>> groupByYearMonth(ArrayList<FareMemo> resultList) {
        LinkedHashMap<String, LinkedHashMap<String, ArrayList<FareMemo>>> returnMap = new LinkedHashMap<String, LinkedHashMap<String, ArrayList<FareMemo>>>();

        LinkedHashMap<String, ArrayList<FareMemo>> monthMap;
        ArrayList<FareMemo> fareList;
        String memoYear;
        String memoMonth;
        String memoDate;
        for (FareMemo memo : resultList) {
            memoDate = memo.getDate();
            memoYear = DateUtil.convert(memoDate, DateUtil.DateFormatType.DATETIME_yyyyMMddHHmmss, DateUtil.DateFormatType.DATETIME_yyyy);
            memoMonth = DateUtil.convert(memoDate, DateUtil.DateFormatType.DATETIME_yyyyMMddHHmmss, DateUtil.DateFormatType.DATETIME_MM);

            // Known year and month appends; known year with a new month starts a month list; a new
            // year starts both maps.
            if (returnMap.containsKey(memoYear)) {
                if (returnMap.get(memoYear).containsKey(memoMonth)) {
                    returnMap.get(memoYear).get(memoMonth).add(memo);

                } else {
                    fareList = new ArrayList<FareMemo>();
                    fareList.add(memo);
                    returnMap.get(memoYear).put(memoMonth, fareList);
                }
            } else {
                fareList = new ArrayList<FareMemo>();
                fareList.add(memo);

                monthMap = new LinkedHashMap<String, ArrayList<FareMemo>>();
                monthMap.put(memoMonth, fareList);
                returnMap.put(memoYear, monthMap);
            }
        }

        return returnMap;
    }
}
