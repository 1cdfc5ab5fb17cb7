/*
 * Page base class that keeps a list of ContentsSearcher objects and follows the fragment
 * lifecycle. Searchers are registered through add or create, and onStartSearch runs when the view
 * is created. On pause, each searcher is cancelled, and those whose cancel returns true go into a
 * retry list. On resume, each one in that list is passed to onRetrySearch. Both lists are created
 * together the first time a searcher is registered, and both are emptied when the view is
 * destroyed.
 */
package com.sysazo.ui.base.page;

import android.os.Bundle;
import android.view.View;

import com.sysazo.net.search.ContentsSearcher;

import java.util.ArrayList;

public abstract class BasePageSearchFragment extends BasePageFragment {

    /**
     * Starts true; calling setSearchCreated(false) before the view is created turns off the
     * automatic onStartSearch.
     */
    boolean mIsSearchCreated = true;

    ArrayList<ContentsSearcher> mSearcherList;
    ArrayList<ContentsSearcher> mRetrySearcherList;

    protected abstract void onStartSearch();

    protected abstract void onRetrySearch(ContentsSearcher searcher);

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // No search starts while the activity is finishing.
        if (mIsSearchCreated && !getActivity().isFinishing()) {
            onStartSearch();
        }
    }

    protected ContentsSearcher addContentsSearcher(boolean start, ContentsSearcher searcher) {
        if (searcher == null) {
            return null;
        }
        if (start) {
            searcher.start(getPageActivity());
        }
        // Both lists are created together, which lets onPause and onResume use mRetrySearcherList
        // whenever mSearcherList exists.
        if (mSearcherList == null) {
            mSearcherList = new ArrayList<ContentsSearcher>();
            mRetrySearcherList = new ArrayList<ContentsSearcher>();
        }
        // Duplicates are not checked, so adding the same searcher twice lists it twice and cancels
        // it twice on pause.
        mSearcherList.add(searcher);
        return searcher;
    }

    protected ContentsSearcher createContentsSearcher(boolean start) {
        return addContentsSearcher(start, new ContentsSearcher());
    }

    protected void removeContentsSearcher(ContentsSearcher searcher) {
        if (searcher.isRunning()) {
            searcher.cancel();
        }
        if (mSearcherList != null) {
            mSearcherList.remove(searcher);
        }
    }

    /**
     * Returns null, not an empty list, when nothing is registered or no searcher has the id.
     */
    protected ArrayList<ContentsSearcher> getContentsSearcher(int id) {
        ArrayList<ContentsSearcher> result = null;
        if (mSearcherList != null && !mSearcherList.isEmpty()) {
            for (ContentsSearcher searcher : mSearcherList) {
                if (searcher.getId() == id) {
                    if (result == null) {
                        result = new ArrayList<ContentsSearcher>();
                    }
                    result.add(searcher);
                }
            }
        }
        return result;
    }

    protected void setSearchCreated(boolean isSearchCreated) {
        this.mIsSearchCreated = isSearchCreated;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mSearcherList != null) {
            // The lists are kept but emptied, so after the view is destroyed onPause has nothing
            // to cancel and onResume has nothing to retry.
            mSearcherList.clear();
        }
        if (mRetrySearcherList != null) {
            mRetrySearcherList.clear();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mSearcherList != null && mSearcherList.size() > 0) {
            mRetrySearcherList.clear();
            for (ContentsSearcher searcher : mSearcherList) {
                // Only searchers whose cancel returns true are queued. For example, with three
                // registered and one returning true, onResume calls onRetrySearch once.
                if (searcher.cancel()) {
                    mRetrySearcherList.add(searcher);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mRetrySearcherList != null && mRetrySearcherList.size() > 0) {
            for (ContentsSearcher searcher : mRetrySearcherList) {
                onRetrySearch(searcher);
            }
            // Searchers stay in mSearcherList; emptying the retry list means each paused searcher
            // is retried only once per resume.
            mRetrySearcherList.clear();
        }
    }
}
