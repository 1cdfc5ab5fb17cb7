/*
 * Base list fragment for suggestion lists. On attach it takes the parent fragment as the receiver
 * of node selections, and once the view exists it hides the soft keyboard whenever the list's
 * scroll state changes. Subclasses pass a tapped node to nodeSelectListener from their own item
 * click handlers.
 */
package com.sysazo.ui.fragment.contents.transfer.suggest;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.AbsListView;

import com.sysazo.util.InputMethodUtil;
import com.sysazo.ui.fragment.contents.transfer.NodeData;

public class AbstractSuggestFragment extends ListFragment {

    public interface NodeSelectListener {
        void onNodeSelected(NodeData node);
    }

    /**
     * Assigned only in onAttach; protected so subclasses can forward the node a user taps.
     */
    protected NodeSelectListener nodeSelectListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The listener stays null when there is no parent fragment or it lacks the interface, so
        // subclasses check it before use.
        if (getParentFragment() instanceof NodeSelectListener) {
            nodeSelectListener = (NodeSelectListener) getParentFragment();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires on each scroll state change, so the keyboard closes as soon as the user
                // starts dragging the list.
                InputMethodUtil.hideKeyboard(view.getContext(), view);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }
}
