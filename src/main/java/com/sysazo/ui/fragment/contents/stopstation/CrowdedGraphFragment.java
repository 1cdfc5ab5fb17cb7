/*
 * Shows the stops of a route, each with a congestion graph, and scrolls to the departure stop.
 * newInstance puts the search data, a time string and an empty result holder into the arguments,
 * and onCreate reads the search data back. onStartSearch builds the URL and starts the searcher;
 * its callback parses the response, keeps any StopRouteResult in the holder and fills the list.
 * The fragment caches the holder in a field, so a newly created view finds the earlier result
 * through hasResult. In that case onCreateView calls setSearchCreated(false) and onViewCreated
 * fills the list directly.
 */
package com.sysazo.ui.fragment.contents.stopstation;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.sysazo.local.nttransfer.R;
import com.sysazo.net.ContentsError;
import com.sysazo.net.SearchResult;
import com.sysazo.net.UrlBuilder;
import com.sysazo.net.search.ContentsSearcher;
import com.sysazo.net.search.SearchCallback;
import com.sysazo.commons.error.SearchFailure;
import com.sysazo.ui.base.page.BasePageSearchFragment;
import com.sysazo.ui.base.page.PageLayoutSwitcher;
import com.sysazo.ui.widget.LoadStateHolder;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.util.List;

/**
 * 混雑グラフ用のフラグメント。
 */
public class CrowdedGraphFragment extends BasePageSearchFragment {
	/** 引数用のキー。出発駅情報を保持する。{@link StopSearchData}が対象 */
	private static final String BUNDLE_KEY_SEARCH_DATA = "CrowdedGraphFragment.BUNDLE_KEY_SEARCH_DATA";
	/** 引数用のキー。検索時間を保持する。{@link String}が対象 */
	private static final String BUNDLE_KEY_TIME = "CrowdedGraphFragment.BUNDLE_KEY_TIME";

	/** フラグメントごとのデータ保持を行う為のtagを対象としたキー */
	private static final String BUNDLE_KEY_VALUE = "CrowdedGraphFragment.BUNDLE_KEY_VALUE";

	/** 出発駅情報。 */
	private StopSearchData searchData;

	/** 検索結果のレイアウト操作クラス。 */
	private PageLayoutSwitcher mLayoutSwitcher;

	/**
	 * Viewの操作を行う。
	 */
	private View rootView;

	/** 静止個体変数でFragmentのField変数を保持する為のクラスインスタンス。 */
	private CrowdedGraphResultHolder resultHolder;

	/**
	 * 混雑グラフの表示データを保持する。
	 */
	private static final class CrowdedGraphResultHolder implements Serializable {

		/**
		 * Set only by onSearchFinish when the parsed value is a StopRouteResult; null means no
		 * result has been stored yet.
		 */
		StopRouteResult result;
	}

	/**
	 * 検索結果を保持しているかを取得する。
	 * @return result 結果が保持されている場合はtrue
	 */
	private boolean hasResult() {
		// Reads through getResultHolder, so the first call loads the holder from the arguments.
		return getResultHolder().result != null;
	}

	/**
	 * 検索結果から混雑グラフリストを表示する。
	 */
	private void populateList() {
		final ListView listView = (ListView) rootView.findViewById(R.id.listview_crowded_graph);
		final String startNodeId = searchData.getStartNodeId();
		// populateList runs only after hasResult is true, so result is non-null here.
		final List<StopNode> list = getResultHolder().result.getStopNodes();
		final String time = getArguments().getString(BUNDLE_KEY_TIME);
		// The adapter receives the start node and search time along with the stops.
		listView.setAdapter(new CrowdedGraphAdapter(getActivity(), list, startNodeId, time));

		int index = 0;
		final int size = list.size();
		// The first stop whose id equals the start node is selected. TextUtils.equals treats two
		// nulls as equal. If no stop matches, no selection is made and the list stays at its top.
		for (int i = 0; i < size; i++) {
			if (TextUtils.equals(list.get(i).getNodeId(), startNodeId)) {
				// 出発駅までスクロールする
				index = i;
				listView.setSelection(index);
				break;
			}
		}
	}

	/**
	 * フラグメント間でデータを受け渡すためのクラス {@link CrowdedGraphFragment.CrowdedGraphResultHolder} を返します.
	 * フラグメントごとのデータを保持する為、Argumentを元にシングルトンで処理を行う。
	 * @return {@link CrowdedGraphFragment.CrowdedGraphResultHolder}
	 */
	private CrowdedGraphResultHolder getResultHolder() {
		// The holder is fetched from the arguments once and cached. Later writes to result go to
		// the cached object.
		if (resultHolder == null) {
			resultHolder = (CrowdedGraphResultHolder) getArguments().getSerializable(BUNDLE_KEY_VALUE);
		}
		return resultHolder;
	}

	/**
	 * インスタンスを取得する。
	 * @param stopSearchData 出発駅情報
	 * @param time　検索時間
	 * @return CrowdedGraphFragment
	 */
	public static CrowdedGraphFragment newInstance(final StopSearchData stopSearchData, final String time) {
		final Bundle arg = new Bundle();
		arg.putSerializable(BUNDLE_KEY_SEARCH_DATA, stopSearchData);
		arg.putString(BUNDLE_KEY_TIME, time);
		// An empty holder is stored so that, for instances made here, getResultHolder finds a
		// holder to write into.
		arg.putSerializable(BUNDLE_KEY_VALUE, new CrowdedGraphResultHolder());
		final CrowdedGraphFragment instance = new CrowdedGraphFragment();
		instance.setArguments(arg);
		return instance;
	}

	/*
	 * (非 Javadoc)
	 * 検索時のコールバック.
	 *
	 * @return SearchCallback
	 */
	private SearchCallback createSearchCallback() {
		return new SearchCallback() {
			@Override
			public void onBackgroundParseContents(final SearchResult searchResult) {
				if (searchResult.hasContents()) {
					// Runs only when the response has contents. Whatever the parser produces is
					// read later through searchResult.getValue.
					StopStationResultParser.processResult(searchResult);
				}
			}

			@Override
			public void onSearchCancel() {
			}

			@Override
			public void onSearchContentsError(final ContentsError error) {
				mLayoutSwitcher.showContentsError(error);
			}

			@Override
			public void onSearchFailure(final SearchFailure failure) {
				// A failure shows the same generic error as a null contents error.
				mLayoutSwitcher.showContentsError(null);
			}

			@Override
			public void onSearchFinish(final SearchResult searchResult) {
				// The flag is reset before the result is checked, on both the empty and the
				// non-empty paths.
				setSearchCreated(false);
				if (searchResult.isEmpty()) {
					mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.ERROR);
				} else {
					final Object value = searchResult.getValue();
					// A value of any other type leaves an earlier stored result untouched, so
					// hasResult can still be true.
					if (value != null && value instanceof StopRouteResult) {
						getResultHolder().result = (StopRouteResult) value;
					}

					if (hasResult()) {
						populateList();
						mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.NORMAL);
					} else {
						// A non-empty response with no stored StopRouteResult shows the generic
						// error.
						mLayoutSwitcher.showContentsError(null);
					}
				}
			}

			@Override
			public void onSearchStart() {
				mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.PROGRESS);
			}
		};
	}

	@Override
	protected String getPageFragmentTag() {
		return getClass().getName();
	}

	@Override
	protected void onRetrySearch(final ContentsSearcher searcher) {
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		searchData = (StopSearchData) getArguments().getSerializable(BUNDLE_KEY_SEARCH_DATA);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		setupActionBar(R.string.crowded_graph_title);
		rootView = inflater.inflate(R.layout.fragment_crowded_graph, container, false);

		mLayoutSwitcher = new PageLayoutSwitcher(this, rootView, null);

		// With a stored result, the flag is reset exactly as onSearchFinish does after a search.
		if (hasResult()) {
			setSearchCreated(false);
		}
		return rootView;
	}

	@Override
	protected void onStartSearch() {
		//検索処理の実装
		final ContentsSearcher searcher = createContentsSearcher(true);
		searcher.setCallback(createSearchCallback());

		try {
			if (searchData != null) {
				// When searchData is null nothing is searched, no callback runs and the layout
				// state is left as it was.
				searcher.search(getActivity(), UrlBuilder.build(searchData));
			}
		} catch (final MalformedURLException e) {
			// A malformed URL is rethrown unchecked, carrying only its message text.
			throw new RuntimeException(e.toString());
		}
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// 結果を表示
		if (hasResult()) {
			populateList();
		}
	}
}
