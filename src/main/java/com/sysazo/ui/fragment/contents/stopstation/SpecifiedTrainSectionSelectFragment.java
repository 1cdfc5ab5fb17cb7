/*
 * Lets the user pick the stop where a chosen train ride should end, then confirm it. newInstance
 * stores the SpecifiedTrainData and an empty result holder in the arguments. onCreate derives a
 * StopSearchData from that train data, and onStartSearch uses it to fetch the train's stops. The
 * callback keeps the StopRouteResult and fills the list, leaving out the departure stop when it
 * comes first. Tapping a stop writes it into specifiedData as the goal and opens a confirmation
 * dialog. onClickDialogFragment starts an activity with specifiedData when the positive button is
 * pressed. The header fields showing the train are filled from specifiedData every time the view
 * is created.
 */
package com.sysazo.ui.fragment.contents.stopstation;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sysazo.util.DateUtil;
import com.sysazo.local.nttransfer.R;
import com.sysazo.net.ContentsError;
import com.sysazo.net.SearchResult;
import com.sysazo.net.UrlBuilder;
import com.sysazo.net.search.ContentsSearcher;
import com.sysazo.net.search.SearchCallback;
import com.sysazo.commons.error.SearchFailure;
import com.sysazo.ui.activity.intent.ActivityIntentBuilder;
import com.sysazo.ui.base.BaseDialogFragment;
import com.sysazo.ui.base.DialogFragmentListener;
import com.sysazo.ui.base.page.BasePageSearchFragment;
import com.sysazo.ui.base.page.PageLayoutSwitcher;
import com.sysazo.ui.dialog.AlertDialogFragment;
import com.sysazo.ui.dialog.DialogType;
import com.sysazo.ui.widget.LoadStateHolder;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.util.Calendar;
import java.util.List;

/**
 * 特定列車の区間選択用のフラグメント。
 */
public class SpecifiedTrainSectionSelectFragment extends BasePageSearchFragment implements DialogFragmentListener {
	/** 引数用のキー。特定列車路線情報を保持する。{@link SpecifiedTrainData}が対象 */
	private static final String BUNDLE_KEY_SPECIFIED_DATA =
			"SpecifiedTrainSectionSelectFragment.BUNDLE_KEY_SPECIFIED_DATA";

	/** フラグメントごとのデータ保持を行う為のtagを対象としたキー */
	private static final String BUNDLE_KEY_VALUE = "SpecifiedTrainSectionSelectFragment.BUNDLE_KEY_VALUE";

	/** 特定列車情報。 */
	private SpecifiedTrainData specifiedData;

	/** 出発駅情報。 */
	private StopSearchData searchData;

	/** 検索結果のレイアウト操作クラス。 */
	private PageLayoutSwitcher mLayoutSwitcher;
	/**
	 * Viewの操作を行う。
	 */
	private View rootView;

	/** 静止個体変数でFragmentのField変数を保持する為のクラスインスタンス。 */
	private SpecifiedTrainResultHolder resultHolder;

	/**
	 * Assigned in populateList; it stays null until a result has been shown.
	 */
	private ListView mListView;

	/**
	 * 特定列車の表示データを保持する。
	 */
	private static final class SpecifiedTrainResultHolder implements Serializable {

		/**
		 * Set only by onSearchFinish when the parsed value is a StopRouteResult; null means no
		 * result yet.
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
	 * 検索結果から停車駅リストを表示する。
	 */
	private void populateList() {
		final TextView listTitle = (TextView) rootView.findViewById(R.id.specified_train_section_stop_station_list);
		// The title above the list is set to the prompt for choosing the goal stop.
		listTitle.setText(getString(R.string.specified_train_select_goal));
		mListView = (ListView) rootView.findViewById(R.id.listview_stop_staion);
		final String startNodeId = searchData.getStartNodeId();
		final List<StopNode> list = getResultHolder().result.getStopNodes();
		// 返ってきた停車駅リストの先頭が出発駅の場合、出発駅は除く
		if (list.get(0).getNodeId().equals(startNodeId)) {
			list.remove(0);
		}
		mListView.setAdapter(new SpecifiedTrainStopAdapter(getActivity(), list));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
				// The tapped item comes from the adapter, so it is one of the stops left after the
				// removal above.
				final StopNode stopNode = (StopNode) parent.getItemAtPosition(position);
				// The tap does nothing unless searchData reports a specified train.
				if (searchData.isSpecifiedTrain()) {
					// The goal is written before the user confirms. It stays set if the dialog is
					// cancelled and is replaced by the next tap.
					specifiedData.setGoalNodeId(stopNode.getNodeId());
					specifiedData.setGoalStationName(stopNode.getStationName());
					// The departure time string is parsed with the yyyyMMddHHmm pattern.
					final Calendar cal = DateUtil.parseCalendar(specifiedData.getDepartureTime(),
							DateUtil.DateFormatType.DATETIME_yyyyMMddHHmm.getPattern());
					final StringBuilder builder = new StringBuilder();
					// The message shows, in order: the date; the time with the departure suffix;
					// start stop dash chosen stop; the line name and destination; a blank line;
					// then the confirmation prompt.
					builder.append(DateUtil.formatDate(getActivity(), cal)).append("\n")
							.append(DateUtil.formatTime(getActivity(), cal))
							.append(getString(R.string.common_depature_suffix)).append("\n")
							.append(specifiedData.getStartStationName()).append(" - ")
							.append(stopNode.getStationName()).append("\n")
							.append(specifiedData.getRealLineName()).append(" ")
							.append(getString(R.string.common_arrival_station, specifiedData.getDestinationName()))
							.append("\n").append("\n")
							.append(getString(R.string.specified_train_dialog_confirm_message_timetable));
					final AlertDialogFragment dialog = AlertDialogFragment.create(
							getString(R.string.specified_train_dialog_confirm_title), builder.toString(),
							R.string.common_ok, R.string.common_cancel);
					// The request code lets onClickDialogFragment recognise this dialog's answer.
					showDialogFragment(dialog, DialogType.SPECIFIED_TRAIN_CONFIRM.getRequestCode());
				}
			}
		});
	}

	/**
	 * フラグメント間でデータを受け渡すためのクラス {@link SpecifiedTrainSectionSelectFragment.SpecifiedTrainResultHolder} を返します.
	 * フラグメントごとのデータを保持する為、Argumentを元にシングルトンで処理を行う。
	 * @return {@link SpecifiedTrainSectionSelectFragment.SpecifiedTrainResultHolder}
	 */
	private SpecifiedTrainResultHolder getResultHolder() {
		// The holder is fetched from the arguments once and cached. Later writes to result go to
		// the cached object.
		if (resultHolder == null) {
			resultHolder = (SpecifiedTrainResultHolder) getArguments().getSerializable(BUNDLE_KEY_VALUE);
		}
		return resultHolder;
	}

	/**
	 * Fills the header with the date, service name, destination, departure time and start station,
	 * all from specifiedData. It does not depend on the search result.
	 */
	private void fillTrainInfo() {
		final TextView dateText = (TextView) rootView.findViewById(R.id.specified_train_date);
		final TextView trainText = (TextView) rootView.findViewById(R.id.specified_train_service_name);
		final TextView destinationText = (TextView) rootView.findViewById(R.id.specified_train_destination);
		final TextView depTimeText = (TextView) rootView.findViewById(R.id.specified_train_dep_time_);
		final TextView depStaionText = (TextView) rootView.findViewById(R.id.specified_train_dep_node);
		// Uses the same yyyyMMddHHmm parsing as the confirmation message, so header and dialog
		// show matching date and time.
		final Calendar cal = DateUtil.parseCalendar(specifiedData.getDepartureTime(),
				DateUtil.DateFormatType.DATETIME_yyyyMMddHHmm.getPattern());
		dateText.setText(DateUtil.formatDate(getActivity(), cal));
		trainText.setText(specifiedData.getServiceName());
		destinationText.setText(getString(R.string.common_arrival_station, specifiedData.getDestinationName()));
		depTimeText.setText(DateUtil.formatTime(getActivity(), cal));
		depStaionText.setText(specifiedData.getStartStationName());
	}

	/**
	 * インスタンスを取得する。
	 * @param specifiedTrainData 特定列車情報
	 * @return SpecifiedTrainSectionSelectFragment
	 */
	public static SpecifiedTrainSectionSelectFragment newInstance(final SpecifiedTrainData specifiedTrainData) {
		final Bundle arg = new Bundle();
		arg.putSerializable(BUNDLE_KEY_SPECIFIED_DATA, specifiedTrainData);
		// An empty holder is stored so that, for instances made here, getResultHolder finds a
		// holder to write into.
		arg.putSerializable(BUNDLE_KEY_VALUE, new SpecifiedTrainResultHolder());
		final SpecifiedTrainSectionSelectFragment instance = new SpecifiedTrainSectionSelectFragment();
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
					// Runs only when the response has contents. The parser's output is read later
					// through searchResult.getValue.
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

		// The arguments must contain the train data, because the next statement dereferences it.
		specifiedData = (SpecifiedTrainData) getArguments().getSerializable(
				BUNDLE_KEY_SPECIFIED_DATA);
		// The search is built from the train id, start and goal node ids, and the departure time.
		// That time is converted from the yyyyMMddHHmm form to the date-only format, and the last
		// argument is true.
		searchData = new StopSearchData(specifiedData.getTrainId(), specifiedData.getStartNodeId(),
				specifiedData.getGoalNodeId(), DateUtil.convert(specifiedData.getDepartureTime(),
						DateUtil.DateFormatType.DATETIME_yyyyMMddHHmm, DateUtil.DateFormatType.DATETIME_DATE), true);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		setupActionBar(R.string.actionbar_title_specified_train_select_section);
		rootView = inflater.inflate(R.layout.fragment_specified_train_section_select, container, false);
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
				// When searchData is null nothing is searched and no callback runs.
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

		// 選択された列車を表示
		fillTrainInfo();
		// 結果を表示
		if (hasResult()) {
			// rootView was set in onCreateView, which runs before this, so the list view can be
			// found.
			populateList();
		}
	}

	@Override
	public void onClickDialogFragment(final BaseDialogFragment dialog, final int requestCode, final int which) {
		// Only the confirmation request code is handled; any other type matched here does nothing.
		switch (DialogType.fromRequestCode(requestCode)) {
		case SPECIFIED_TRAIN_CONFIRM:
			// Only the positive button continues; any other button does nothing here.
			if (which == Dialog.BUTTON_POSITIVE) {
				final ActivityIntentBuilder intentBuilder = new ActivityIntentBuilder(getActivity());
				// The intent carries specifiedData, including the goal written by the last tapped
				// stop.
				intentBuilder.setSpecifiedTrainData(specifiedData);
				startActivity(intentBuilder.createIntent());
			}
			break;
		}
	}

	@Override
	public void onCancelDialogFragment(final BaseDialogFragment dialog, final int requestCode) {
	}

	@Override
	public void onShowDialogFragment(final BaseDialogFragment dialog, final int requestCode) {
	}

	@Override
	public void onDismissDialogFragment(final BaseDialogFragment dialog, final int requestCode) {
	}
}
