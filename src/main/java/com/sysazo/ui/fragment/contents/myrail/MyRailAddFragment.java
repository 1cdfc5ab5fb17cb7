/*
 * Lists the rails that can be added to My rail for a node, marks the ones already registered, and
 * sends the user's choice through the shared MyRailActions instance. A search built from the node
 * id is parsed into MyRailData and stored in the serializable MyRailArgs in the arguments, so a
 * recreated view shows the list in onViewCreated without searching again. The add button splits
 * the rows into checked and unchecked lists and passes both to registerMyRails. Both result
 * callbacks show an optional message and then start the activity from ActivityIntentBuilder with
 * FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.sysazo.ui.fragment.contents.myrail;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sysazo.analytics.AnalyticsTracker;
import com.sysazo.commons.error.SearchFailure;
import com.sysazo.local.nttransfer.R;
import com.sysazo.net.ContentsError;
import com.sysazo.net.SearchResult;
import com.sysazo.net.UrlBuilder;
import com.sysazo.net.search.ContentsSearcher;
import com.sysazo.net.search.SearchCallback;
import com.sysazo.ui.activity.intent.ActivityIntentBuilder;
import com.sysazo.ui.base.page.BasePageSearchFragment;
import com.sysazo.ui.base.page.PageLayoutSwitcher;
import com.sysazo.ui.fragment.contents.myrail.data.MyRailActions;
import com.sysazo.ui.fragment.contents.myrail.data.MyRailItem;
import com.sysazo.ui.fragment.contents.myrail.data.MyRailParser;
import com.sysazo.ui.widget.LoadStateHolder.LayoutState;
import com.sysazo.util.CollectionUtil;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

public class MyRailAddFragment extends BasePageSearchFragment implements MyRailActions.Callback {

    private static final String BUNDLE_KEY_VALUE = "MyRailAddFragment.BUNDLE_KEY_VALUE";
    private static final String BUNDLE_KEY_NODE_ID = "MyRailAddFragment.BUNDLE_KEY_NODE_ID";
    /**
     * Arguments key for the rails already registered, read once in onViewCreated and handed to the
     * adapter.
     */
    private static final String BUNDLE_KEY_REGISTERED_MY_RAIL_LIST = "MyRailAddFragment.BUNDLE_KEY_REGISTERED_MY_RAIL_LIST";

    /**
     * Set in onViewCreated; a search finishing earlier only stores its data, and onViewCreated
     * shows it.
     */
    private boolean viewCreated = false;

    private ListView mListView;

    private MyRailAddFragment.MyRailArgs valueHolder;
    /**
     * Rows shown by the adapter; index i matches entry i of adapter.getCheckedArray().
     */
    private List<MyRailItem> railList;
    private List<MyRailItem> registeredRails;
    private MyRailAdapter adapter;

    private PageLayoutSwitcher mLayoutSwitcher;

    /**
     * Serializable holder kept in the arguments so the parsed rail data outlives the view.
     */
    private static final class MyRailArgs implements Serializable {
        private MyRailData railValue;
    }


    private boolean hasRailData() {
        return getValueHolder().railValue != null;
    }

    private SearchCallback createSearchCallback() {
        return new SearchCallback() {
            @Override
            public void onBackgroundParseContents(SearchResult data) {
                // Runs off the main thread; onSearchFinish then reads the parsed value through
                // data.getValue().
                MyRailParser.parseAddRailList(data);
            }

            @Override
            public void onSearchStart() {
                mLayoutSwitcher.setLayoutState(LayoutState.PROGRESS);
            }

            @Override
            public void onSearchFinish(SearchResult data) {
                MyRailAddFragment.this.setSearchCreated(false);
                if (data.isEmpty()) {
                    mLayoutSwitcher.setLayoutState(LayoutState.ERROR);
                } else {
                    final Object obj = data.getValue();
                    // A value of another type leaves any earlier stored data in place.
                    if (obj != null && obj instanceof MyRailData) {
                        getValueHolder().railValue = (MyRailData) obj;
                    }
                    if (hasRailData() && viewCreated) {
                        railList = getValueHolder().railValue.getValueList();
                        showRailList();
                    }
                }
            }

            @Override
            public void onSearchContentsError(ContentsError error) {
                mLayoutSwitcher.showContentsError(error);
            }

            @Override
            public void onSearchCancel() {
            }

            @Override
            public void onSearchFailure(SearchFailure failure) {
                mLayoutSwitcher.showContentsError(null);
            }
        };
    }


    private MyRailArgs getValueHolder() {
        if (valueHolder == null) {
            valueHolder = (MyRailArgs) getArguments().getSerializable(BUNDLE_KEY_VALUE);
        }
        return valueHolder;
    }

    /**
     * The adapter is built once from the railList of the first call; later calls attach that same
     * adapter again.
     */
    private void showRailList() {
        if (adapter == null) {
            adapter = new MyRailAdapter(this, R.layout.my_rail_list_item_layout, railList, registeredRails, MyRailActions.Mode.Add);
        }
        mListView.setAdapter(adapter);
        mLayoutSwitcher.setLayoutState(LayoutState.NORMAL);
    }

    @Deprecated
    public MyRailAddFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setupActionBar(R.string.my_rail_add_title);

        final View root = inflater.inflate(R.layout.fragment_my_rail_add_delete_layout, container, false);
        mLayoutSwitcher = new PageLayoutSwitcher(this, root, null);
        setupListView(root);
        setupAddButton(root);
        return root;
    }

    private void setupListView(View root) {
        // The empty view shows the no-data text whenever the adapter has no rows.
        mListView = (ListView) root.findViewById(R.id.registered_my_rail_listView);
        TextView emptyView = (TextView) root.findViewById(android.R.id.empty);
        emptyView.setText(R.string.my_rail_add_no_data);
        mListView.setEmptyView(emptyView);
    }

    private void setupAddButton(View root) {
        // The shared MyRailActions instance reports to this fragment, through onMyRailDeleteResult or
        // onMyRailAddResult.
        MyRailActions.getInstance().setCallback(this);

        final TextView button = (TextView) root.findViewById(R.id.add_delete_my_rail_button);
        button.setText(R.string.my_rail_edit_add_data);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: 3 rails with checks [true, false, true] give checked [r0, r2] and
                // unchecked [r1].
                final boolean[] checkedArray = adapter.getCheckedArray();
                final List<MyRailItem> checkedList = new ArrayList<>();
                final List<MyRailItem> uncheckedList = new ArrayList<>();

                final int size = railList.size();
                for (int i = 0; i < size; i++) {
                    final MyRailItem my = railList.get(i);
                    if (checkedArray[i]) {
                        checkedList.add(my);
                    } else {
                        uncheckedList.add(my);
                    }
                }

                mLayoutSwitcher.setLayoutState(LayoutState.PROGRESS);
                // With nothing checked but some rails already registered, the request is still
                // sent, with an empty checked list.
                if (checkedList.isEmpty() && CollectionUtil.isEmpty(registeredRails)) {
                    // チェックされた項目が0で、登録済みの項目も0だったらそもそも通信しないようにする
                    mLayoutSwitcher.setLayoutState(LayoutState.NORMAL);
                    Toast.makeText(getActivity(), getString(R.string.my_rail_add_none), Toast.LENGTH_SHORT).show();
                } else {
                    // The layout stays in PROGRESS until a result callback starts the next
                    // activity.
                    MyRailActions.getInstance().registerMyRails(getActivity(), checkedList, uncheckedList, false);
                }

                // The analytics event is sent on every click, including the case where no request
                // is made.
                AnalyticsTracker.sendEvent(
                        getActivity(),
                        "My路線登録画面操作",
                        "My路線追加ボタン",
                        null,
                        0
                );
            }
        });
    }

    /**
     * Each new fragment gets an empty MyRailArgs, so hasRailData is false until a search finishes.
     */
    public static MyRailAddFragment newInstance(String nodeId, ArrayList<MyRailItem> registeredList) {
        final Bundle args = new Bundle();
        args.putSerializable(BUNDLE_KEY_VALUE, new MyRailArgs());
        args.putString(BUNDLE_KEY_NODE_ID, nodeId);
        args.putSerializable(BUNDLE_KEY_REGISTERED_MY_RAIL_LIST, registeredList);

        MyRailAddFragment fragment = new MyRailAddFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected String getPageFragmentTag() {
        return getClass().getName();
    }

    @Override
    protected void onRetrySearch(ContentsSearcher searcher) {
        startSearch(searcher);
    }

    @Override
    protected void onStartSearch() {
        ContentsSearcher contentsSearch = createContentsSearcher(true);
        contentsSearch.setCallback(createSearchCallback());
        startSearch(contentsSearch);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
        // Read only while the field is null, so a later view keeps the list already loaded.
        if (registeredRails == null) {
            registeredRails = (List<MyRailItem>) getArguments().getSerializable(BUNDLE_KEY_REGISTERED_MY_RAIL_LIST);
        }
        if (hasRailData()) {
            // Stored data is shown at once, with no search.
            setSearchCreated(false);
            railList = getValueHolder().railValue.getValueList();
            showRailList();
        }
    }

    /**
     * The node id comes from the arguments; a malformed URL is rethrown as an unchecked exception.
     */
    private void startSearch(ContentsSearcher contentsSearch) {
        try {
            final String nodeId = getArguments().getString(BUNDLE_KEY_NODE_ID);
            contentsSearch.search(getActivity(), UrlBuilder.buildMyRailAddUrl(nodeId, true));
        } catch (MalformedURLException e) {
            throw new RuntimeException(e.toString());
        }
    }

    @Override
    public void onDestroyView() {
        // The shared MyRailActions instance stops reporting to this fragment once its view is gone.
        MyRailActions.getInstance().setCallback(null);
        super.onDestroyView();
    }

    @Override
    public void onMyRailDeleteResult(int resultMessage, List<MyRailItem> myRailList) {
        // A value of -1 means there is no message to show.
        if (resultMessage != -1) {
            Toast.makeText(getActivity(), resultMessage, Toast.LENGTH_LONG).show();
        }
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing instance of the target activity to the front
        // and finishes the activities above it.
        final ActivityIntentBuilder builder = ActivityIntentBuilder.create(getActivity());
        builder.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(builder.createIntent());
    }

    @Override
    public void onMyRailAddResult(int resultMessage) {
        // Same handling as the delete result: an optional message, then the same activity restart.
        if (resultMessage != -1) {
            Toast.makeText(getActivity(), resultMessage, Toast.LENGTH_LONG).show();
        }
        final ActivityIntentBuilder builder = ActivityIntentBuilder.create(getActivity());
        builder.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(builder.createIntent());
    }
}
