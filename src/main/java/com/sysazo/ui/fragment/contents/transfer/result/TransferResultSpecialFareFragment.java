/*
 * Lists the special fares for one fare section in a page fragment. The list arrives as a
 * serialized argument through newInstance, is read back in onCreate, and is bound to a ListView in
 * onCreateView. An empty-state text is shown when the adapter has no rows.
 */
package com.sysazo.ui.fragment.contents.transfer.result;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.base.page.BasePageFragment;
import com.sysazo.ui.fragment.contents.transfer.result.value.TransferResultFareDetailValue;

import java.util.ArrayList;
import java.util.List;

public class TransferResultSpecialFareFragment extends BasePageFragment {

    /**
     * The key is only written in newInstance and read in onCreate of this class, so its text only
     * has to match itself.
     */
    private static final String BUNDLE_KEY_FARE_LIST = "TransferResultSleeperFareFragment.BUNDLE_KEY_FARE_LIST";

    private SpecialFareAdapter mFareAdapter;
    private List<TransferResultFareDetailValue.SpecialFareValue> mFareList;

    /**
     * Takes an ArrayList rather than a List because the value must be Serializable for
     * putSerializable.
     */
    public static TransferResultSpecialFareFragment newInstance(ArrayList<TransferResultFareDetailValue.SpecialFareValue> fareList) {
        TransferResultSpecialFareFragment fragment = new TransferResultSpecialFareFragment();
        Bundle args = new Bundle();
        args.putSerializable(BUNDLE_KEY_FARE_LIST, fareList);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The public no-argument constructor exists for the framework's re-creation of fragments. Code
     * should create instances through newInstance so the arguments are present.
     */
    @Deprecated
    public TransferResultSpecialFareFragment() {
        super();
    }

    @Override
    protected String getPageFragmentTag() {
        return getClass().getName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is an unchecked cast. It relies on newInstance having stored a list of
        // SpecialFareValue under this key.
        mFareList = (List<TransferResultFareDetailValue.SpecialFareValue>) getArguments().getSerializable(BUNDLE_KEY_FARE_LIST);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_transfer_result_sleeper_fare_layout, container, false);
        setupActionBar(R.string.transfer_result_fare_detail_other);

        ListView listView = (ListView) layout.findViewById(R.id.sleeper_fare_list);
        // The empty view comes from the layout's android.R.id.empty view, and the list shows it
        // instead of rows when the adapter has no items.
        TextView textNoData = (TextView) layout.findViewById(android.R.id.empty);
        textNoData.setText(R.string.transfer_result_fare_detail_no_fata);
        listView.setEmptyView(textNoData);
        // The adapter is kept in a field, so a re-created view, for example after returning from
        // the back stack, reuses it instead of building a new one.
        if (mFareAdapter == null) {
            mFareAdapter = new SpecialFareAdapter(getActivity(), R.layout.trn_result_special_fare_list_item,
                    mFareList);
        }
        listView.setAdapter(mFareAdapter);

        return layout;
    }
}
