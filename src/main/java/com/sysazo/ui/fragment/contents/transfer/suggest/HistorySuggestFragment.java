/*
 * Shows the stored search history, optionally limited to a set of node ids, and lets the user pick
 * or delete an entry. The filter set travels in the fragment arguments and is read in onCreate;
 * onViewCreated installs the adapter and starts a load through NodeDataProvider with this fragment
 * as the listener. onDataLoaded filters the loaded entries and appends them to the adapter.
 * Picking converts a HistoryItem to NodeData for the parent's listener, and deleting removes the
 * entry from the database before removing its row.
 */
package com.sysazo.ui.fragment.contents.transfer.suggest;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.sysazo.commons.database.DatabaseEvents;
import com.sysazo.util.CollectionUtil;
import com.sysazo.local.nttransfer.R;
import com.sysazo.provider.NodeDataProvider;
import com.sysazo.ui.fragment.contents.transfer.NodeConverter;
import com.sysazo.ui.fragment.contents.transfer.NodeData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class HistorySuggestFragment extends AbstractSuggestFragment implements DatabaseEvents.DatabaseListener {
    private static final String BUNDLE_KEY_FILTER_NODE_IDS = "BUNDLE_KEY_FILTER_NODE_IDS";
    private HistoryAdapter adapter = null;
    /**
     * Null or empty means no filtering; otherwise only entries whose node id is in the set are
     * listed.
     */
    private HashSet<String> filterNodeIds;

    /**
     * HashSet is Serializable, so it fits in the argument Bundle; a null set is stored as given
     * and yields an unfiltered list.
     */
    public static HistorySuggestFragment newInstanceWithFilter(HashSet<String> queryNodeIds) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_KEY_FILTER_NODE_IDS, queryNodeIds);

        HistorySuggestFragment fragment = new HistorySuggestFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public static HistorySuggestFragment newInstance() {
        return newInstanceWithFilter(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both factory methods set arguments, so the fragment must be created through one of them
        // before onCreate reads them here.
        filterNodeIds = (HashSet<String>) getArguments().getSerializable(BUNDLE_KEY_FILTER_NODE_IDS);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The -1 resource is not used by the overridden getView, which inflates its own row
        // layout.
        adapter = new HistoryAdapter(getActivity(), -1, new ArrayList<HistoryItem>());
        setListAdapter(adapter);

        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HistoryItem item = (HistoryItem) parent.getItemAtPosition(position);
                // NodeConverter turns the history entry into the NodeData the listener expects.
                NodeData node = NodeConverter.toNodeData(item);
                if (nodeSelectListener != null) {
                    nodeSelectListener.onNodeSelected(node);
                }
            }
        });

        // Load history.
        NodeDataProvider.createLoader(getActivity(), this).startLoading();
        // This message stays visible until onDataLoaded adds rows.
        setEmptyText(getString(R.string.suggest_hisotry_station_empty));
    }

    @Override
    public void onDataLoaded(Object result) {
        // A null result leaves the list empty with the message from onViewCreated.
        if (result != null) {
            @SuppressWarnings("unchecked")
            ArrayList<HistoryItem> nodes = (ArrayList<HistoryItem>) result;
            // Example: history ids A, B, C with filter {B, X} gives just B; ids in the filter that
            // are not in the history are ignored and history order is kept.
            if (CollectionUtil.isNotEmpty(filterNodeIds)) {
                ArrayList<HistoryItem> filteredNodes = new ArrayList<>();
                for (HistoryItem item : nodes) {
                    if (filterNodeIds.contains(item.getNodeId())) {
                        filteredNodes.add(item);
                    }
                }
                nodes = filteredNodes;
            }

            // Rows are appended to the adapter, which starts empty in onViewCreated.
            if (!nodes.isEmpty()) {
                adapter.addAll(nodes);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private static class HistoryAdapter extends ArrayAdapter<HistoryItem> {

        private HistoryAdapter(Context context, int resource, List<HistoryItem> nodes) {
            super(context, resource, nodes);
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            HistoryViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.trn_suggest_history_list_item, null);
                holder = new HistoryViewHolder();
                holder.mStationName = (TextView) convertView.findViewById(R.id.trn_suggestList_stationName);
                holder.deleteButton = convertView.findViewById(R.id.trn_history_delete_btn);
                convertView.setTag(holder);
            } else {
                holder = (HistoryViewHolder) convertView.getTag();
            }

            final HistoryItem data = getItem(position);
            holder.mStationName.setText(data.getNodeName());
            // Listeners are replaced on every bind, so a recycled row acts on the item it now
            // shows; the row tap goes back through performItemClick so the OnItemClickListener
            // from onViewCreated still gets it, with the row view's id as the id argument.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((AbsListView) parent).performItemClick(v, position, v.getId());
                }
            });
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletes the item bound to this row at the time of the tap.
                    deleteItem(position, data);
                }
            });

            return convertView;
        }

        private void deleteItem(int position, HistoryItem item) {
            // The database goes first: the row is removed only when deleteHistory reports at least
            // one affected row, otherwise the list stays and a failure toast is shown.
            int result = NodeDataProvider.deleteHistory(getContext(), item);

            if (result > 0) {
                // Removal is by item object, so the right row goes even if positions shifted since
                // binding.
                remove(item);
                notifyDataSetChanged();
                Toast.makeText(getContext(), R.string.history_delete_complete, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getContext(), R.string.history_delete_failed, Toast.LENGTH_SHORT).show();
            }
        }

        private static class HistoryViewHolder {
            TextView mStationName;
            View deleteButton;
        }
    }
}
