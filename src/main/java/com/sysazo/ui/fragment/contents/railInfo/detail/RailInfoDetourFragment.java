/*
 * Shows rail disruption entries in two checkable sections and starts a detour route search from
 * the checked rows. The setting section comes from detouringList and the info section from
 * detailList. onCreate copies the arguments into fields and into a DetourState kept in those same
 * arguments. If neither list is present, onStartSearch fetches details for the given line ids; the
 * callback then stores them and builds the rows. For members, the search button turns the checked
 * rows into a result screen or a confirmation dialog.
 */
package com.sysazo.ui.fragment.contents.railInfo.detail;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;
import android.widget.Toast;

import com.sysazo.analytics.AnalyticsTracker;
import com.sysazo.commons.error.SearchFailure;
import com.sysazo.util.InputMethodUtil;
import com.sysazo.local.nttransfer.R;
import com.sysazo.net.ContentsError;
import com.sysazo.net.SearchResult;
import com.sysazo.net.UrlBuilder;
import com.sysazo.net.search.ContentsSearcher;
import com.sysazo.net.search.SearchCallback;
import com.sysazo.property.AppProperty;
import com.sysazo.ui.activity.TransferResultActivity;
import com.sysazo.ui.activity.intent.ActivityIntentBuilder;
import com.sysazo.ui.base.BaseDialogFragment;
import com.sysazo.ui.base.DialogFragmentListener;
import com.sysazo.ui.base.page.BasePageFragment;
import com.sysazo.ui.base.page.BasePageSearchFragment;
import com.sysazo.ui.base.page.PageLayoutSwitcher;
import com.sysazo.ui.dialog.AlertDialogFragment;
import com.sysazo.ui.dialog.DialogType;
import com.sysazo.ui.fragment.contents.account.MemberInducementFragment;
import com.sysazo.ui.fragment.contents.railInfo.value.RailInfoCondition;
import com.sysazo.ui.fragment.contents.railInfo.value.RailInfoContentsParser;
import com.sysazo.ui.fragment.contents.railInfo.value.RailInfoDetailData;
import com.sysazo.ui.fragment.contents.stopstation.SpecifiedTrainData;
import com.sysazo.ui.fragment.contents.transfer.TransferSearchData;
import com.sysazo.ui.widget.LoadStateHolder;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 迂回区間設定画面
 */
public class RailInfoDetourFragment extends BasePageSearchFragment implements DialogFragmentListener {
    /**
     * 画面状態
     */
    private static final class DetourState implements Serializable {
        /**
         * 迂回区間設定しているデータ
         */
        private List<RailInfoDetailData> detouringList;
        /**
         * 迂回区間設定を指定するデータ
         */
        private List<RailInfoDetailData> detailList;
        /**
         * 選択状態
         */
        private ArrayList<String> checkedIds;
    }

    /**
     * Parent into which both section builders append section titles, rail-name headers and rows,
     * in display order.
     */
    private ViewGroup listContainer;

    /**
     * Its click listener is attached by setupSearchButton, which runs only from showResults.
     */
    private TextView searchDetourButton;

    /**
     * Recreated on every build of the views; it holds one button per item shown as a row, not for
     * items shown as the empty view.
     */
    private ArrayList<CheckedTextView> checkButtons;

    /**
     * Route search conditions from the arguments; may be null, and together with specifiedTrain it
     * decides which screen startDetourResult opens.
     */
    private TransferSearchData searchData;
    /**
     * Optional train from the arguments; its real line id is compared with each selected row's
     * rail id, and it is forwarded to the result screen.
     */
    private SpecifiedTrainData specifiedTrain;
    /**
     * Cached by getDetourState on first use; the object itself lives in the arguments bundle.
     */
    private DetourState detourState;
    /**
     * When true, non-members also see condition, message and update time instead of the 'more'
     * area.
     */
    private boolean showAll;
    /**
     * Rebuilt as an ArrayList on each member click of the search button, which is why
     * startDetourResult can cast it to ArrayList.
     */
    private List<RailInfoDetailData> selectedDetours;
    /**
     * Set in onViewCreated; the search callback builds rows only once this is true, because
     * onCreateView builds them itself when data is already present.
     */
    private boolean viewCreated;
    /**
     * 路線Idのリスト
     */
    private List<String> searchLineIds;
    /**
     * True puts the info section (detailList) above the setting section (detouringList); false
     * when the flag is absent, as with the line-id newInstance.
     */
    private boolean railInfoFirst;

    /**
     * Created in onCreateView; the search callbacks switch between progress, error and normal
     * layouts through it.
     */
    private PageLayoutSwitcher mLayoutSwitcher;

    /**
     * Screens are expected to come from newInstance, since onCreate and getDetourState read the
     * arguments it sets.
     */
    @Deprecated
    public RailInfoDetourFragment() {
        viewCreated = false;
    }

    /**
     * Counts a list as present when it is non-null, even if empty, so an empty list passed in
     * still takes the showResults path in onCreateView.
     */
    private boolean hasDetourData() {
        final DetourState state = getDetourState();
        return ((state.detailList != null) || (state.detouringList != null));
    }

    /**
     * Routes search outcomes into mLayoutSwitcher and, on success, into the shared DetourState.
     */
    private SearchCallback createSearchCallback() {
        return new SearchCallback() {
            @Override
            public void onSearchCancel() {
            }

            @Override
            public void onSearchContentsError(final ContentsError error) {
                mLayoutSwitcher.showContentsError(error);
            }

            @Override
            public void onSearchFailure(final SearchFailure failure) {
                // A SearchFailure carries no ContentsError, so null is passed to the switcher.
                mLayoutSwitcher.showContentsError(null);
            }

            @Override
            public void onSearchFinish(final SearchResult result) {
                setSearchCreated(false);

                // An empty result shows the error layout without setting the no-information
                // message used further down.
                if (result.isEmpty()) {
                    mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.ERROR);
                } else {
                    // The do/while(false) is a breakable block: any failed check leaves detailList
                    // as it was, possibly the list from the arguments, and control drops to the
                    // hasDetourData test.
                    do {
                        final Object value = result.getValue();
                        if (value == null) {
                            break;
                        }
                        if (!(value instanceof RailInfoDetailResult)) {
                            break;
                        }
                        final RailInfoDetailResult lineInfoResult = (RailInfoDetailResult) value;
                        final List<RailInfoDetailData> detailList = lineInfoResult.getDetailList();
                        if (detailList == null || detailList.isEmpty()) {
                            break;
                        }
                        getDetourState().detailList = detailList;
                    } while (false);
                    // If the view does not exist yet, nothing is built here; onCreateView will
                    // find the stored data and call showResults itself.
                    if (hasDetourData()) {
                        if (viewCreated) {
                            showResults();
                        }
                    } else {
                        mLayoutSwitcher.setErrorMessage(R.string.rail_info_no_information);
                        mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.ERROR);
                    }
                }
            }

            @Override
            public void onSearchStart() {
                mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.PROGRESS);
            }

            @Override
            public void onBackgroundParseContents(SearchResult result) {
                // Hands the raw result to RailInfoContentsParser; onSearchFinish then expects
                // getValue to hold a RailInfoDetailResult.
                RailInfoContentsParser.parse(getActivity(), result);
            }
        };
    }

    /**
     * Switches to the normal layout, fills the list, then wires the search button, which reads the
     * checkButtons that buildResultViews recreates.
     */
    private void showResults() {
        mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.NORMAL);
        buildResultViews();
        setupSearchButton();
    }

    /**
     * One lineIds list is shared by both sections, so an entry whose rail info id already appeared
     * in the first section is skipped in the second. Example: railInfoFirst true, detailList [a,
     * b], detouringList [b, c] give rows a, b under the info title and only c under the setting
     * title.
     */
    private void buildResultViews() {
        final LayoutInflater inflater = getActivity().getLayoutInflater();
        checkButtons = new ArrayList<CheckedTextView>();
        final ArrayList<String> lineIds = new ArrayList<String>();
        if (railInfoFirst) {
            addDetourSection(inflater, lineIds);
            addSettingSection(inflater, lineIds);
        } else {
            addSettingSection(inflater, lineIds);
            addDetourSection(inflater, lineIds);
        }
    }

    private void setupSearchButton() {
        searchDetourButton.setOnClickListener(new View.OnClickListener() {
            // Names the specified train's line in the message; the request code identifies this
            // dialog to the listener methods.
            private void showSpecifiedTrainClearDialog() {
                final AlertDialogFragment dialog = AlertDialogFragment.create(null, getString(R.string
                        .rail_info_detail_detour_dialog_message, specifiedTrain.getRealLineName()),
                        R.string.common_ok, R.string.common_cancel);
                showDialogFragment(dialog, DialogType.DETOUR_SPECIFIED_TRAIN_CLEAR.getRequestCode());
            }

            @Override
            public void onClick(final View v) {
                // Non-members go to the member inducement page instead; the analytics event at the
                // end is sent on every path except the dialog one, which returns early.
                if (AppProperty.isMember(getActivity())) {
                    selectedDetours = new ArrayList<RailInfoDetailData>();
                    // Selections are re-read from the buttons on each click, and checkedIds is
                    // refilled so a later rebuild of the rows restores the same checks.
                    getDetourState().checkedIds.clear();
                    for (CheckedTextView button : checkButtons) {
                        if (button.isChecked()) {
                            // Every registered button carries its row data as its tag, set in
                            // bindCheckButton.
                            final RailInfoDetailData data = (RailInfoDetailData) button.getTag();
                            selectedDetours.add(data);
                            getDetourState().checkedIds.add(data.getRailInfoId());
                        }
                    }
                    // At least one checked row is needed; with none, only a toast is shown.
                    if (selectedDetours != null && !selectedDetours.isEmpty()) {
                        if (specifiedTrain != null) {
                            final String realLineId = specifiedTrain.getRealLineId();
                            for (RailInfoDetailData data : selectedDetours) {
                                // A single selected row on the train's real line is enough to show
                                // the dialog and stop before any search starts.
                                if (data.getRailId().equals(realLineId)) {
                                    // 特定列車の線区の迂回を設定した場合
                                    // 特定列車の条件を解除する事を促すダイアログを表示する
                                    showSpecifiedTrainClearDialog();
                                    return;
                                }
                            }
                        }
                        // 検索へ遷移
                        startDetourResult();
                    } else {
                        Toast.makeText(getActivity(),
                                getActivity().getString(R.string.rail_info_detail_detuor_search_error),
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // 有料会員しか利用できない事を通知
                    startPage(MemberInducementFragment.newInstanceForPageType(UrlBuilder.AccountPage.ClientType.DETOUR),
                            false);
                }
                AnalyticsTracker.sendEvent(getActivity(), "迂回区間設定画面操作", "迂回ルート検索", null, 0);
            }

        });
    }

    /**
     * Lazily reads and caches the DetourState that both newInstance methods put into the arguments
     * under the value key.
     */
    private DetourState getDetourState() {
        if (detourState == null) {
            detourState = (DetourState) getArguments().getSerializable("RailInfoDetailFragment.BUNDLE_KEY_VALUE");
        }
        return detourState;
    }

    /**
     * Stands in for a row whose condition is NORMAL: a non-clickable white block at least 60 dp
     * tall, with centred no-information text and no check button.
     */
    private View createEmptyView() {
        final View container = getActivity().getLayoutInflater().inflate(R.layout.cmn_list_empty_view, null);
        container.setClickable(false);
        container.setBackgroundColor(getResources().getColor(R.color.common_white));
        container.setMinimumHeight(InputMethodUtil.dpToPx(getActivity(), 60));
        final TextView empty = (TextView) container.findViewById(android.R.id.empty);
        empty.setText(R.string.rail_info_no_information);
        empty.setGravity(Gravity.CENTER);
        return container;
    }

    /**
     * Neither search data nor a train gives the detour-only intent from ActivityIntentBuilder. A
     * train opens the result screen with it, and searchData may still be null there. Search data
     * alone opens the result screen without a train.
     */
    private void startDetourResult() {
        if (searchData == null && specifiedTrain == null) {
            final ActivityIntentBuilder builder = new ActivityIntentBuilder(getActivity());
            builder.setDetourRailInfoList((ArrayList<RailInfoDetailData>) selectedDetours);
            startActivity(builder.createIntent());
        } else if (specifiedTrain != null) {
            startActivity(TransferResultActivity.createResultIntent(getActivity(), searchData, specifiedTrain, (ArrayList<RailInfoDetailData>) selectedDetours, false));
        } else {
            startActivity(TransferResultActivity.createResultIntent(getActivity(), searchData, null, (ArrayList<RailInfoDetailData>) selectedDetours, false));
        }
    }

    /**
     * Builds one row whose condition decides its form. For NORMAL the inflated row is dropped and
     * createEmptyView is returned, so that item never gets a check button and can never be
     * selected.
     */
    private View createDetourItem(final RailInfoDetailData item, final boolean isActive) {
        final View container = getActivity().getLayoutInflater().inflate(R.layout.rail_info_detour_list_item, null);
        final TextView subRailName = (TextView) container.findViewById(R.id.rail_info_detail_sub_rail_name);
        final TextView condition = (TextView) container.findViewById(R.id.rail_info_detail_condition);
        final TextView message = (TextView) container.findViewById(R.id.rail_info_detail_message);
        final TextView updateTime = (TextView) container.findViewById(R.id.rail_info_detail_update_time);
        final View morePlace = container.findViewById(R.id.rail_info_detail_more);
        // 区間名を設定
        setTextOrHide(subRailName, item.getSectionName());
        final RailInfoCondition value = item.getConditionValue(getActivity());
        if (value != RailInfoCondition.NORMAL) {
            // Only a shown row's check button is registered in checkButtons.
            bindCheckButton(container, item, isActive);
            // Non-members without showAll see only the section name, the check button and the
            // 'more' area; tapping the row logs an event and opens the member page for rail info
            // detail.
            if (!AppProperty.isMember(getActivity()) && !showAll) {
                // プロプラン以外
                condition.setVisibility(View.GONE);
                message.setVisibility(View.GONE);
                updateTime.setVisibility(View.GONE);
                morePlace.setVisibility(View.VISIBLE);
                container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsTracker.sendEvent(getActivity(), "迂回区間設定画面操作", "もっと見るボタン", null, 0);
                        startPage(MemberInducementFragment.newInstanceForPageType(UrlBuilder.AccountPage.ClientType.RAIL_INFO_DETAIL), false);
                    }
                });
            } else {
                // setTextOrHide hides any of these fields whose text is empty, for example a
                // missing detail message.
                setTextOrHide(condition, getString(value.getTextResId()));
                setTextOrHide(message, item.getDetail());
                setTextOrHide(updateTime, getString(R.string.rail_info_detail_update, item.getTime()));
                morePlace.setVisibility(View.GONE);
            }
        } else {
            return createEmptyView();
        }
        return container;
    }

    /**
     * Line-id variant: no detail list is stored, so unless detouringList is non-null the screen
     * starts with no data and onStartSearch fetches details for ids. It stores a fresh DetourState
     * in the arguments.
     */
    public static BasePageFragment newInstance(final TransferSearchData data, SpecifiedTrainData specifiedTrain,
                                               ArrayList<RailInfoDetailData> detouringList, ArrayList<String> ids, boolean showAll) {
        final Bundle args = new Bundle();
        args.putSerializable("RailInfoDetailFragment.BUNDLE_KEY_SEARCH_DATA", data);
        args.putSerializable("RailInfoDetailFragment.BUNDLE_KEY_SPECIFIED_TRAIN", specifiedTrain);
        args.putSerializable("RailInfoDetailFragment.BUNDLE_KEY_RAIL_INFO_DETOURING_LIST", detouringList);
        args.putStringArrayList("RailInfoDetailFragment.BUNDLE_KEY_SEARCH_LINE_ID_LIST", ids);
        args.putBoolean("RailInfoDetourFragment.BUNDLE_KEY_SHOW_ALL", showAll);
        args.putSerializable("RailInfoDetailFragment.BUNDLE_KEY_VALUE", new DetourState());
        RailInfoDetourFragment fragment = new RailInfoDetourFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Preloaded variant: both lists come with the arguments and infoFirst sets the section order.
     * No line ids are stored, so a search started from here shows the error layout in startSearch.
     */
    public static BasePageFragment newInstance(final TransferSearchData data, SpecifiedTrainData specifiedTrain,
                                               ArrayList<RailInfoDetailData> detouringList,
                                               ArrayList<RailInfoDetailData> detailList, boolean showAll, boolean infoFirst) {
        final Bundle args = new Bundle();
        args.putSerializable("RailInfoDetailFragment.BUNDLE_KEY_SEARCH_DATA", data);
        args.putSerializable("RailInfoDetailFragment.BUNDLE_KEY_SPECIFIED_TRAIN", specifiedTrain);
        args.putSerializable("RailInfoDetailFragment.BUNDLE_KEY_RAIL_INFO_DETOURING_LIST", detouringList);
        args.putSerializable("RailInfoDetailFragment.BUNDLE_KEY_RAIL_INFO_DETAIL_LIST", detailList);
        args.putBoolean("RailInfoDetourFragment.BUNDLE_KEY_SHOW_ALL", showAll);
        args.putBoolean("RailInfoDetourFragment.BUNDLE_KEY_RAIL_INFO_FIRST", infoFirst);
        args.putSerializable("RailInfoDetailFragment.BUNDLE_KEY_VALUE", new DetourState());
        RailInfoDetourFragment fragment = new RailInfoDetourFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the info section from detailList under its own title. A rail-name header is added
     * whenever the name differs from the previous kept item, so names A, A, B, A give headers A,
     * B, A; separated runs of the same line are not merged.
     */
    private void addDetourSection(LayoutInflater inflater, List<String> ids) {
        final List<RailInfoDetailData> datas = getDetourState().detailList;
        if (datas != null && !datas.isEmpty()) {
            final TextView title = (TextView) inflater.inflate(R.layout.cmn_list_section_layout, null);
            title.setText(R.string.rail_info_detour_section_info);
            listContainer.addView(title);
            String lineName = null;
            for (RailInfoDetailData item : datas) {
                if (!ids.contains(item.getRailInfoId())) {
                    ids.add(item.getRailInfoId());
                    if (!TextUtils.equals(lineName, item.getRailName())) {
                        lineName = item.getRailName();
                        final View sectionView = inflater.inflate(R.layout.rail_info_detour_list_section_title, null);
                        final TextView railName = (TextView) sectionView.findViewById(R.id.rail_info_detail_rail_name);
                        railName.setText(item.getRailName());
                        listContainer.addView(sectionView);
                    }
                    // With no recorded checks every row starts checked; after a member's search,
                    // only the rows whose ids were checked then stay checked.
                    boolean isActive = true;
                    if (!getDetourState().checkedIds.isEmpty()) {
                        isActive = getDetourState().checkedIds.contains(item.getRailInfoId());
                    }
                    final View itemView = createDetourItem(item, isActive);
                    listContainer.addView(itemView);
                }
            }
        }
    }

    /**
     * Registers the row's button in checkButtons, the only list the search button reads; each tap
     * simply toggles it.
     */
    private void bindCheckButton(View container, RailInfoDetailData item, boolean isActive) {
        final CheckedTextView checkButton = (CheckedTextView) container.findViewById(R.id.rail_info_detail_detour_check_button);
        // createDetourItem reads the item's section name before calling here, so the item is
        // non-null and every registered button gets its tag.
        if (item != null) {
            checkButton.setTag(item);
        }
        checkButton.setChecked(isActive);
        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkButton.toggle();
            }
        });
        checkButtons.add(checkButton);
    }

    /**
     * Applies the same dedup, header and check rules as addDetourSection to detouringList, under
     * the setting title.
     */
    private void addSettingSection(LayoutInflater inflater, List<String> ids) {
        final List<RailInfoDetailData> datas = getDetourState().detouringList;
        if (datas != null && !datas.isEmpty()) {
            final TextView title = (TextView) inflater.inflate(R.layout.cmn_list_section_layout, null);
            title.setText(R.string.rail_info_detour_section_setting);
            listContainer.addView(title);
            String lineName = null;
            for (RailInfoDetailData item : datas) {
                if (!ids.contains(item.getRailInfoId())) {
                    ids.add(item.getRailInfoId());
                    if (!TextUtils.equals(lineName, item.getRailName())) {
                        lineName = item.getRailName();
                        final View sectionView = inflater.inflate(R.layout.rail_info_detour_list_section_title, null);
                        final TextView railName = (TextView) sectionView.findViewById(R.id.rail_info_detail_rail_name);
                        railName.setText(lineName);
                        listContainer.addView(sectionView);
                    }
                    boolean isActive = true;
                    if (!getDetourState().checkedIds.isEmpty()) {
                        isActive = getDetourState().checkedIds.contains(item.getRailInfoId());
                    }
                    final View itemView = createDetourItem(item, isActive);
                    listContainer.addView(itemView);
                }
            }
        }
    }

    /**
     * Null or empty text sets the view to GONE, so it takes no space in the row.
     */
    private void setTextOrHide(TextView textView, String text) {
        if (!TextUtils.isEmpty(text)) {
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Copies the line ids into a new ArrayList for URL building; a null list means nothing to
     * search and shows the error layout.
     */
    private void startSearch(ContentsSearcher searcher) {
        try {
            if (searchLineIds != null) {
                searcher.search(getActivity(), UrlBuilder.buildRailInfoDetailUrl(new ArrayList<String>(searchLineIds)));
            } else {
                mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.ERROR);
            }
        } catch (MalformedURLException e) {
            // A malformed URL is rethrown unchecked, carrying only the exception's text.
            throw new RuntimeException(e.toString());
        }
    }

    @Override
    protected String getPageFragmentTag() {
        // Uses the class name as the page tag, so every instance of this screen shares one tag.
        return getClass().getName();
    }

    @Override
    public void onCancelDialogFragment(BaseDialogFragment fragment, int requestCode) {
    }

    @Override
    public void onClickDialogFragment(BaseDialogFragment fragment, int requestCode, int which) {
        switch (DialogType.fromRequestCode(requestCode)) {
            default:
                break;
        }
    }

    @Override
    public void onDismissDialogFragment(BaseDialogFragment fragment, int requestCode) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each argument is read once here. The two lists, either of which may be null, go into
        // DetourState. checkedIds starts empty, so every row first appears checked.
        searchData = (TransferSearchData) getArguments().getSerializable("RailInfoDetailFragment.BUNDLE_KEY_SEARCH_DATA");
        specifiedTrain = (SpecifiedTrainData) getArguments().getSerializable("RailInfoDetailFragment.BUNDLE_KEY_SPECIFIED_TRAIN");
        searchLineIds = getArguments().getStringArrayList("RailInfoDetailFragment.BUNDLE_KEY_SEARCH_LINE_ID_LIST");
        showAll = getArguments().getBoolean("RailInfoDetourFragment.BUNDLE_KEY_SHOW_ALL", false);
        railInfoFirst = getArguments().getBoolean("RailInfoDetourFragment.BUNDLE_KEY_RAIL_INFO_FIRST", false);
        getDetourState().detouringList = (List<RailInfoDetailData>) getArguments().getSerializable("RailInfoDetailFragment.BUNDLE_KEY_RAIL_INFO_DETOURING_LIST");
        getDetourState().detailList = (List<RailInfoDetailData>) getArguments().getSerializable("RailInfoDetailFragment.BUNDLE_KEY_RAIL_INFO_DETAIL_LIST");
        getDetourState().checkedIds = new ArrayList<String>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setupActionBar(R.string.rail_info_detour_title);
        final View result = inflater.inflate(R.layout.fragment_rail_info_detour_layout, null);
        listContainer = (ViewGroup) result.findViewById(R.id.rail_info_detial_list);
        searchDetourButton = (TextView) result.findViewById(R.id.rail_info_detial_button_search_detour_route);

        // Must exist before showResults below, which sets its layout state.
        mLayoutSwitcher = new PageLayoutSwitcher(this, result, null);

        // Preloaded data is shown at once; otherwise the rows wait for the search callback.
        if (hasDetourData()) {
            setSearchCreated(false);
            showResults();
        }
        return result;
    }

    @Override
    public void onShowDialogFragment(BaseDialogFragment fragment, int requestCode) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Lets a later onSearchFinish build the rows directly.
        viewCreated = true;
    }

    @Override
    protected void onRetrySearch(final ContentsSearcher searcher) {
        // A retry passes through the same line-id check and URL building as the first search.
        startSearch(searcher);
    }

    @Override
    protected void onStartSearch() {
        // The callback is attached before startSearch so that progress, errors and results reach
        // this screen.
        final ContentsSearcher searcher = createContentsSearcher(true);
        searcher.setCallback(createSearchCallback());
        startSearch(searcher);
    }
}
