/*
 * Edits the daily route loaded from CardRepository and starts a route search with it. onCreate
 * loads the route into mStationInfo, then onCreateView inflates the layout. initViews binds the
 * start, goal and search controls, and updateViaViews binds the three via slots. Each station
 * field opens DailyStationInputFragment with its own request code, and onPageResult writes the
 * returned NodeData back into mStationInfo by that code. The search button validates mStationInfo,
 * builds TransferSearchData from it and the stored settings, and opens the route selection screen.
 */
package com.sysazo.ui.fragment.contents.daily;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sysazo.util.DateUtil;
import com.sysazo.util.LocalSettings;
import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.activity.DailyTutorialActivity;
import com.sysazo.ui.base.page.BasePageFragment;
import com.sysazo.ui.fragment.contents.daily.repository.CardRepository;
import com.sysazo.ui.fragment.contents.daily.model.DailyStationInfo;
import com.sysazo.ui.fragment.contents.daily.tutorial.DailyStationInputFragment;
import com.sysazo.ui.fragment.contents.transfer.NodeData;
import com.sysazo.ui.fragment.contents.transfer.TransferSearchData;
import com.sysazo.ui.fragment.contents.transfer.top.TransferTopContract;

import java.util.ArrayList;
import java.util.List;

/**
 * デイリー経路設定画面です。
 */
public class DailyRouteSettingsFragment extends BasePageFragment {

	/** 経路情報. */
	private DailyStationInfo mStationInfo;

	/**
	 * Root of the inflated layout, kept so that initViews and updateViaViews, which run after
	 * inflation, can look up child views; it is null before onCreateView.
	 */
	private View rootView;

	/**
	 * インスタンス取得.
	 * @return {@link DailyRouteSettingsFragment}
	 */
	public static DailyRouteSettingsFragment newInstance() {
		return new DailyRouteSettingsFragment();
	}

	@Override
	protected String getPageFragmentTag() {
		return getClass().getName();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		CardRepository repository = new CardRepository(getActivity());
		// Loads the saved route for the GOING direction only, so this screen edits that route
		// whichever direction opened the settings; the info object is then changed in place by
		// input results and delete buttons.
		mStationInfo = repository.findByDirection(Direction.GOING).getStationInfo();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setupActionBar(R.string.navigation_item_daily);
		rootView = inflater.inflate(R.layout.fragment_daily_route_settings, container, false);
		initViews();
		return rootView;
	}

	/**
	 * 画面更新.
	 */
	private void initViews() {

		// 出発地
		TextView startView = (TextView) rootView.findViewById(R.id.daily_route_settings_start);
		startView.setText(mStationInfo.getStartStation().getName());
		startView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request codes 0 to 4 stand for start, goal and via 1 to 3; onPageResult switches
				// on the same numbers, so a new field needs a matching case there.
				startPageForResult(DailyStationInputFragment.newInstance(TransferTopContract.FieldKind.START), 0);
			}
		});

		// 目的地
		TextView goalView = (TextView) rootView.findViewById(R.id.daily_route_settings_goal);
		goalView.setText(mStationInfo.getGoalStation().getName());
		goalView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startPageForResult(DailyStationInputFragment.newInstance(TransferTopContract.FieldKind.GOAL), 1);
			}
		});

		// 検索ボタン
		Button searchButton = (Button) rootView.findViewById(R.id.daily_route_settings_search_button);
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchRoute();
			}
		});

		updateViaViews();
	}

	/**
	 * 経由地のViewsを更新する.
	 */
	private void updateViaViews() {

		// The three via areas share one child layout, so their text and delete views are looked up
		// inside each area; a lookup from rootView would only find the first area's views.
		final View via1Area = rootView.findViewById(R.id.daily_route_settings_via1_area);
		final View via2Area = rootView.findViewById(R.id.daily_route_settings_via2_area);
		final View via3Area = rootView.findViewById(R.id.daily_route_settings_via3_area);

		// 経由地追加ボタン
		final ImageButton addViaButton = (ImageButton) rootView.findViewById(R.id.daily_route_settings_add_via_button);
		addViaButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows the first slot before the input page opens, and uses request code 2, as
				// tapping that slot does.
				via1Area.setVisibility(View.VISIBLE);
				startPageForResult(DailyStationInputFragment.newInstance(TransferTopContract.FieldKind.VIA1), 2);
			}
		});

		// 経由地1
		final TextView via1Text = (TextView) via1Area.findViewById(R.id.daily_route_settings_via_text);
		via1Area.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startPageForResult(DailyStationInputFragment.newInstance(TransferTopContract.FieldKind.VIA1), 2);
			}
		});

		// 経由地2
		final TextView via2Text = (TextView) via2Area.findViewById(R.id.daily_route_settings_via_text);
		via2Text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startPageForResult(DailyStationInputFragment.newInstance(TransferTopContract.FieldKind.VIA2), 3);
			}
		});

		// 経由地3
		final TextView via3Text = (TextView) via3Area.findViewById(R.id.daily_route_settings_via_text);
		via3Text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startPageForResult(DailyStationInputFragment.newInstance(TransferTopContract.FieldKind.VIA3), 4);
			}
		});

		// 経由地delボタン
		final ImageView via1DeleteButton = (ImageView) via1Area.findViewById(R.id.daily_route_settings_via_delete_button);
		final ImageView via2DeleteButton = (ImageView) via2Area.findViewById(R.id.daily_route_settings_via_delete_button);
		final ImageView via3DeleteButton = (ImageView) via3Area.findViewById(R.id.daily_route_settings_via_delete_button);

		// Slots appear one after another. A filled via 1 shows the via 2 area as the next empty
		// slot and hides the add button. An empty via 1 hides both areas and brings the add button
		// back.
		if (mStationInfo.getVia1Station() != null && !mStationInfo.getVia1Station().isEmpty()) {
			via1Area.setVisibility(View.VISIBLE);
			via2Area.setVisibility(View.VISIBLE);
			addViaButton.setVisibility(View.GONE);
			via1Text.setText(mStationInfo.getVia1Station().getName());
			via1DeleteButton.setVisibility(View.VISIBLE);
			via1DeleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// delViaData takes a zero-based index, so 0 is via 1. The whole method then
					// runs again so that visibility, texts and listeners match the shortened list.
					mStationInfo.delViaData(0);
					updateViaViews();
				}
			});
		} else {
			via1Text.setText(null);
			via1DeleteButton.setVisibility(View.GONE);
			addViaButton.setVisibility(View.VISIBLE);
			via1Area.setVisibility(View.GONE);
			via2Area.setVisibility(View.GONE);
		}

		// A filled via 2 likewise shows the via 3 area; there is no fourth slot, so via 3 only
		// toggles its own text and delete button.
		if (mStationInfo.getVia2Station() != null && !mStationInfo.getVia2Station().isEmpty()) {
			via3Area.setVisibility(View.VISIBLE);
			via2Text.setText(mStationInfo.getVia2Station().getName());
			via2DeleteButton.setVisibility(View.VISIBLE);
			via2DeleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mStationInfo.delViaData(1);
					updateViaViews();
				}
			});

		} else {
			via2Text.setText(null);
			via2DeleteButton.setVisibility(View.GONE);
			via3Area.setVisibility(View.GONE);
		}

		if (mStationInfo.getVia3Station() != null && !mStationInfo.getVia3Station().isEmpty()) {
			via3Text.setText(mStationInfo.getVia3Station().getName());
			via3DeleteButton.setVisibility(View.VISIBLE);
			via3DeleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mStationInfo.delViaData(2);
					updateViaViews();
				}
			});

		} else {
			via3Text.setText(null);
			via3DeleteButton.setVisibility(View.GONE);
		}
	}

	/**
	 * 検索.
	 */
	private void searchRoute() {
		// 入力の検証。
		DailyStationInfo.InputError errorData = mStationInfo.checkInputName();
		// Only NO_ERROR starts the search. Each listed error shows its message as a short toast,
		// and any other value falls to default and does nothing.
		switch (errorData) {
		case NO_ERROR:
			// リクエスト生成
			TransferSearchData data = buildRouteCondition();
			// The info object is passed along with the search data, so the route selection screen
			// gets the stations as entered.
			startActivity(DailyTutorialActivity.createSelectRouteIntent(getActivity(), data, mStationInfo));
			break;
		case START_INPUT_ERROR:
		case GOAL_INPUT_ERROR:
		case SAME_INPUT_ERROR:
		case SERIES_INPUT_ERROR:
		case START_NODE_ERROR:
		case GOAL_NODE_ERROR:
		case VIA1_NODE_ERROR:
		case VIA2_NODE_ERROR:
		case VIA3_NODE_ERROR:
		case NO_INPUT_ERROR:
			Toast.makeText(getActivity(), errorData.getMsgId(), Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	/**
	 * リクエスト生成
	 */
	private TransferSearchData buildRouteCondition() {
		// Sort order and walking speed come from the user's stored settings; the option values
		// below are fixed.
		String sort = LocalSettings.getSort(getActivity());
		String walkSpeed = LocalSettings.getWalkSpeed(getActivity());
		TransferSearchData.SearchOptions searchOptions = new TransferSearchData.SearchOptions(0, 1, 0, 0, 0, 0);

		// The list always holds three entries in slot order, null or empty slots included as
		// stored, not just the filled ones.
		List<NodeData> viaNodes = new ArrayList<>();
		viaNodes.add(mStationInfo.getVia1Station());
		viaNodes.add(mStationInfo.getVia2Station());
		viaNodes.add(mStationInfo.getVia3Station());

		// The search time is the moment the search button is tapped, formatted as yyyyMMddHHmm.
		return new TransferSearchData(
				mStationInfo.getStartStation(),
				mStationInfo.getGoalStation(),
				viaNodes,
				null,
				DateUtil.format(DateUtil.DateFormatType.DATETIME_yyyyMMddHHmm),
				1,
				sort,
				walkSpeed,
				searchOptions
		);
	}

	@Override
	protected void onPageResult(Object result, int resultCode, int requestCode) {
		super.onPageResult(result, resultCode, requestCode);
		// A result that is not a NodeData, null included, leaves the stored station unchanged.
		// Only the model is updated here; the views read it in initViews and updateViaViews.
		switch (requestCode) {
		case 0:
			if (result instanceof NodeData) {
				mStationInfo.setStartStation((NodeData) result);
			}
			break;
		case 1:
			if (result instanceof NodeData) {
				mStationInfo.setGoalStation((NodeData) result);
			}
			break;
		case 2:
			if (result instanceof NodeData) {
				mStationInfo.setVia1Station((NodeData) result);
			}
			break;
		case 3:
			if (result instanceof NodeData) {
				mStationInfo.setVia2Station((NodeData) result);
			}
			break;
		case 4:
			if (result instanceof NodeData) {
				mStationInfo.setVia3Station((NodeData) result);
			}
			break;
		default:
			break;
		}
	}

}
