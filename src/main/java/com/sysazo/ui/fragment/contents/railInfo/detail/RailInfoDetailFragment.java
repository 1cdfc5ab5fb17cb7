/*
 * Shows the detailed operating status of one or more rail lines. The detail records either come in
 * through the arguments or are fetched by a ContentsSearcher whose URL is built from the rail
 * codes. onCreate unpacks the arguments. onCreateView draws at once when details already exist;
 * otherwise the search callback stores the parsed result (falling back to the link values when
 * none came back) and draws through showResults. Parsed details live in a serializable DetailValue
 * held in the arguments and reached through getDetailValue. Section headers carry a my-rail toggle
 * whose add/delete results come back through the MyRailActions callback registered in onResume,
 * and a detour button opens a follow-up page.
 */
package com.sysazo.ui.fragment.contents.railInfo.detail;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.sysazo.property.AppProperty;
import com.sysazo.ui.base.page.BasePageSearchFragment;
import com.sysazo.ui.base.page.PageLayoutSwitcher;
import com.sysazo.ui.dialog.DialogType;
import com.sysazo.ui.dialog.ProgressDialogFragment;
import com.sysazo.ui.fragment.contents.account.MemberInducementFragment;
import com.sysazo.ui.fragment.contents.myrail.MyRailData;
import com.sysazo.ui.fragment.contents.myrail.data.MyRailActions;
import com.sysazo.ui.fragment.contents.myrail.data.MyRailItem;
import com.sysazo.ui.fragment.contents.railInfo.value.RailInfoCondition;
import com.sysazo.ui.fragment.contents.railInfo.value.RailInfoContentsParser;
import com.sysazo.ui.fragment.contents.railInfo.value.RailInfoDetailData;
import com.sysazo.ui.fragment.contents.railInfo.value.RailInfoLinkValue;
import com.sysazo.ui.fragment.contents.stopstation.SpecifiedTrainData;
import com.sysazo.ui.fragment.contents.transfer.NodeData;
import com.sysazo.ui.fragment.contents.transfer.TransferSearchData;
import com.sysazo.ui.widget.LoadStateHolder;
import com.sysazo.util.InputMethodUtil;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 運行情報詳細画面
 */
public class RailInfoDetailFragment extends BasePageSearchFragment implements MyRailActions.Callback {

    /**
     * Argument keys: the list of rail codes used for the detail URL, for the my-rail check and for
     * deciding whether the my-rail button shows.
     */
    private static final String BUNDLE_KEY_RAIL_CODE_LIST = "RailInfoDetailFragment.BUNDLE_KEY_RAIL_CODE_LIST";
    private static final String BUNDLE_KEY_RAIL_INFO_LINE_LIST = "RailInfoDetailFragment.BUNDLE_KEY_RAIL_INFO_LINE_LIST";
    private static final String BUNDLE_KEY_RAIL_INFO_DETAIL_LIST = "RailInfoDetailFragment.BUNDLE_KEY_RAIL_INFO_DETAIL_LIST";
    private static final String BUNDLE_KEY_STATION = "RailInfoDetailFragment.BUNDLE_KEY_STATION";

    /**
     * Key under which each factory stores a fresh, empty DetailValue that later holds the loaded
     * detail list.
     */
    private static final String BUNDLE_KEY_VALUE = "RailInfoDetailFragment.BUNDLE_KEY_VALUE";

    /**
     * Keys for data forwarded to the detour page; neither factory in this class puts them, so they
     * read as null for fragments built here.
     */
    private static final String BUNDLE_KEY_SEARCH_DATA = "RailInfoDetailFragment.BUNDLE_KEY_SEARCH_DATA";
    private static final String BUNDLE_KEY_SPECIFIED_TRAIN = "RailInfoDetailFragment.BUNDLE_KEY_SPECIFIED_TRAIN";
    // フリーの場合も全路線表示させるフラグ
    private static final String BUNDLE_KEY_SHOW_ALL = "RailInfoDetailFragment.BUNDLE_KEY_SHOW_ALL";
    /**
     * Container to which section headers, item rows and empty views are appended in display order.
     */
    private ViewGroup listContainer;
    /**
     * Switches the page between the progress, error and normal layouts as the search moves along.
     */
    private PageLayoutSwitcher mLayoutSwitcher;

    /**
     * Non-cancelable dialog shown while a my-rail add or delete runs; the two result callbacks
     * dismiss it.
     */
    private ProgressDialogFragment progressDialog;

    private TransferSearchData searchData;

    private SpecifiedTrainData specifiedTrain;

    @Deprecated
    public RailInfoDetailFragment() {

    }

    // 路線リンク情報から表示する場合
    public static RailInfoDetailFragment newInstance(final RailInfoLinkValue linkValue, final NodeData station) {
        // Link-based entry: the single rail code is the link id, and no detail list is stored, so
        // hasRailInfoDetails is false and the page waits for a search.
        List<String> railCodes = new ArrayList<>();
        railCodes.add(linkValue.getLinkId());
        ArrayList<RailInfoLinkValue> linkValueList = new ArrayList<>();
        linkValueList.add(linkValue);
        Bundle args = new Bundle();
        args.putSerializable(BUNDLE_KEY_RAIL_INFO_LINE_LIST, linkValueList);
        args.putSerializable(BUNDLE_KEY_RAIL_CODE_LIST, (Serializable) railCodes);
        args.putSerializable(BUNDLE_KEY_STATION, station);
        args.putSerializable(BUNDLE_KEY_VALUE, new DetailValue());
        RailInfoDetailFragment fragment = new RailInfoDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    // すでに詳細情報がある場合
    public static RailInfoDetailFragment newInstance(final ArrayList<RailInfoDetailData> detailList,
            final NodeData station,
            final boolean showAll) {
        // Detail-based entry: rail codes are gathered in detail order with duplicates kept, so two
        // sections of one line give a size of two and hide the my-rail button.
        Bundle args = new Bundle();
        ArrayList<String> railCodes = new ArrayList<>();
        for (RailInfoDetailData detail : detailList) {
            railCodes.add(detail.getRailId());
        }
        args.putSerializable(BUNDLE_KEY_RAIL_CODE_LIST, railCodes);
        args.putSerializable(BUNDLE_KEY_RAIL_INFO_DETAIL_LIST, detailList);
        args.putSerializable(BUNDLE_KEY_STATION, station);
        args.putBoolean(BUNDLE_KEY_SHOW_ALL, showAll);
        args.putSerializable(BUNDLE_KEY_VALUE, new DetailValue());

        RailInfoDetailFragment fragment = new RailInfoDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Lazily filled from the arguments by getDetailValue; all reads and writes of the detail list
     * go through it.
     */
    private DetailValue detailValue;

    /**
     * 詳細情報を保持する内部クラス
     */
    private static final class DetailValue implements Serializable {

        /**
         * Null means not loaded yet; any non-null list, even an empty one, counts as loaded for
         * hasRailInfoDetails.
         */
        private List<RailInfoDetailData> railInfoDetails;

    }

    /**
     * Only the link-based factory sets this; onSearchFinish uses it to build normal-status rows
     * when the server returns no details.
     */
    private ArrayList<RailInfoLinkValue> linkValues;
    //マイ路線ボタン
    private TextView myRailButton;
    /**
     * Station passed by either factory; when null the my-rail button is hidden, and otherwise it
     * becomes part of the registered my-rail item.
     */
    private NodeData station;

    // 画面描画完了フラグ
    private boolean viewCreated = false;
    // 迂回ルートボタン
    private View detourButton;

    /**
     * Rail codes from the arguments; startSearch shows the error layout when they are null.
     */
    private List<String> railCodes;

    // フリー会員でも全路線表示するか
    private boolean showAllRails = false;

    @Override
    protected String getPageFragmentTag() {
        return this.getClass().getName();
    }

    /**
     * True once a detail list is stored, whether it came from the arguments or from a finished
     * search.
     */
    private boolean hasRailInfoDetails() {
        return getDetailValue().railInfoDetails != null;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 路線コードリスト
        railCodes = (ArrayList<String>) getArguments().getSerializable(BUNDLE_KEY_RAIL_CODE_LIST);
        // 迂回ルートで使う
        searchData = (TransferSearchData) getArguments().getSerializable(BUNDLE_KEY_SEARCH_DATA);
        specifiedTrain = (SpecifiedTrainData) getArguments().getSerializable(BUNDLE_KEY_SPECIFIED_TRAIN);

        linkValues = (ArrayList<RailInfoLinkValue>) getArguments().getSerializable(BUNDLE_KEY_RAIL_INFO_LINE_LIST);
        station = (NodeData) getArguments().getSerializable(BUNDLE_KEY_STATION);
        showAllRails = getArguments().getBoolean(BUNDLE_KEY_SHOW_ALL, false);
        // Filled only by the detail-based factory; left null for the link-based one, which is what
        // makes the page search.
        getDetailValue().railInfoDetails = (List<RailInfoDetailData>) getArguments().getSerializable(BUNDLE_KEY_RAIL_INFO_DETAIL_LIST);

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        setupActionBar(R.string.rail_info_detail_title);

        // Inflated without a parent; the fragment framework attaches the returned view.
        View layout = inflater.inflate(R.layout.fragment_rail_info_detail_layout, null);

        listContainer = (ViewGroup) layout.findViewById(R.id.rail_info_detial_list);
        detourButton = layout.findViewById(R.id.rail_info_detial_button_search_detour_route);

        mLayoutSwitcher = new PageLayoutSwitcher(this, layout, null);

        // When details came in with the arguments, the page is drawn straight away without waiting
        // on a search callback.
        if (hasRailInfoDetails()) {
            setSearchCreated(false);
            showResults();
        }

        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers this fragment so that my-rail add and delete outcomes arrive at
        // onMyRailAddResult and onMyRailDeleteResult. The refresh is a no-op until a section
        // header has assigned myRailButton.
        MyRailActions.getInstance().setCallback(this);
        refreshMyRailButton();
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onSearchFinish draws only after this flag is set, because showResults needs the views
        // found in onCreateView.
        viewCreated = true;
    }

    @Override
    protected void onRetrySearch(final ContentsSearcher searcher) {
        startSearch(searcher);
    }

    @Override
    protected void onStartSearch() {
        // Each start builds a new searcher and attaches a new callback; a retry reuses the
        // searcher it is given.
        ContentsSearcher contentsSearcher = createContentsSearcher(true);
        contentsSearcher.setCallback(createSearchCallback());
        startSearch(contentsSearcher);
    }

    private SearchCallback createSearchCallback() {
        return new SearchCallback() {
            @Override
            public void onBackgroundParseContents(final SearchResult result) {
                // Runs off the main thread and turns the raw response into the value that
                // onSearchFinish reads with getValue.
                RailInfoContentsParser.parse(getActivity(), result);
            }

            @Override
            public void onSearchCancel() {
                // no process
            }

            @Override
            public void onSearchContentsError(final ContentsError requesterError) {
                mLayoutSwitcher.showContentsError(requesterError);
            }

            @Override
            public void onSearchFailure(final SearchFailure requesterError) {
                // A transport-level failure has no contents error, so null is passed and the
                // switcher shows its error layout without error details.
                mLayoutSwitcher.showContentsError((ContentsError) null);
            }

            @Override
            public void onSearchFinish(final SearchResult result) {
                setSearchCreated(false);
                if (result.isEmpty()) {
                    mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.ERROR);
                } else {
                    // 取得できた詳細情報で更新し、無い場合はリンク情報からデータを生成
                    Object parseValue = result.getValue();
                    // A value of any other type leaves the stored details as they were, so a list
                    // supplied earlier still counts as loaded.
                    if (parseValue != null && parseValue instanceof RailInfoDetailResult) {
                        List<RailInfoDetailData> details = ((RailInfoDetailResult) parseValue).getDetailList();
                        // Fallback: builds one normal-status row per link value that has a
                        // non-empty name. For example, link names "A" and "" give a single row for
                        // "A" with the link id as rail id.
                        if (details == null || details.isEmpty()) {
                            getDetailValue().railInfoDetails = new ArrayList<>();
                            for (RailInfoLinkValue value : linkValues) {
                                RailInfoDetailData data = new RailInfoDetailData();
                                String railName = value.getLinkName();
                                if (!TextUtils.isEmpty(railName)) {
                                    data.setRailName(railName);
                                    data.setRailId(value.getLinkId());
                                    data.setCondition(getString(RailInfoCondition.NORMAL.getTextResId()));
                                    getDetailValue().railInfoDetails.add(data);
                                }
                            }
                        } else {
                            getDetailValue().railInfoDetails = details;
                        }
                    }
                    // A non-empty result whose value is not a detail result, with nothing stored
                    // before, ends in the error layout.
                    if (hasRailInfoDetails()) {
                        if (viewCreated) {
                            showResults();
                        }
                    } else {
                        mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.ERROR);
                    }
                }
            }

            @Override
            public void onSearchStart() {
                mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.PROGRESS);
            }
        };
    }

    private DetailValue getDetailValue() {
        // Read once from the arguments and cached, so the list written in onCreate or
        // onSearchFinish is the one later read through this same object.
        if (detailValue == null) {
            detailValue = (DetailValue) getArguments().getSerializable(BUNDLE_KEY_VALUE);
        }
        return detailValue;
    }

    /**
     * 結果の表示.
     */
    private void showResults() {
        // Order: the normal layout is shown first, then rows are appended, then the detour button
        // is configured from the same detail list.
        mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.NORMAL);
        buildResultViews();

        setupDetourButton();
    }

    /**
     * 結果のViewの配置.
     */
    private void buildResultViews() {
        LayoutInflater inflater = getActivity().getLayoutInflater();

        List<RailInfoDetailData> details = getDetailValue().railInfoDetails;
        // Null or empty details give a single no-information view and leave the rest of the list
        // unbuilt.
        if (details == null || details.isEmpty()) {
            showEmptyView();
            return;
        }

        // De-duplicates by rail info id: only the first detail with each id is shown. Names are
        // compared only with the previous shown detail, so ids A, A, B with names X, X, Y give
        // header X, row A, header Y, row B.
        List<String> idList = new ArrayList<>();
        String currentRailName = null;
        for (RailInfoDetailData detail : details) {
            if (!idList.contains(detail.getRailInfoId())) {
                idList.add(detail.getRailInfoId());
            } else {
                continue;
            }

            if (!TextUtils.equals(currentRailName, detail.getRailName())) {
                currentRailName = detail.getRailName();
                // A new section header starts whenever the rail name changes; each header replaces
                // myRailButton, so the field holds the button of the last header built.
                View titleLayout = inflater.inflate(R.layout.rail_info_detail_list_section_title, null);
                TextView railName = (TextView) titleLayout.findViewById(R.id.rail_info_detail_rail_name);
                railName.setText(currentRailName);

                setupMyRailButton(titleLayout);

                listContainer.addView(titleLayout);
            }

            View content;
            // Premium members, or callers that set showAll, get the full item layout; everyone
            // else gets the free layout.
            if (AppProperty.isPremiumMember(getActivity()) || showAllRails) {
                content = inflater.inflate(R.layout.rail_info_detail_list_item, null);
            } else {
                content = inflater.inflate(R.layout.rail_info_detail_list_item_free, null);
            }
            TextView subName = (TextView) content.findViewById(R.id.rail_info_detail_sub_rail_name);
            TextView condition = (TextView) content.findViewById(R.id.rail_info_detail_condition);
            TextView message = (TextView) content.findViewById(R.id.rail_info_detail_message);
            TextView time = (TextView) content.findViewById(R.id.rail_info_detail_update_time);

            setTextOrHide(subName, detail.getSectionName());
            // A normal-status detail adds a no-information view in place of its row and skips the
            // row entirely.
            RailInfoCondition valueId = detail.getConditionValue(getActivity());
            // 通常運行の場合は情報なしを表示して次の項目へ
            if (valueId != RailInfoCondition.NORMAL) {
                // Free users without showAll see no condition, message or time; tapping the row
                // opens the member inducement page and sends an analytics event.
                if (!AppProperty.isPremiumMember(getActivity()) && !showAllRails) {
                    content.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            startPage(MemberInducementFragment.newInstanceForPageType(UrlBuilder.AccountPage.ClientType.RAIL_INFO_DETAIL), false);
                            AnalyticsTracker.sendEvent(getActivity(),
                                    "\u904b\u884c\u60c5\u5831\u8a73\u7d30\u753b\u9762\u64cd\u4f5c",
                                    "\u3082\u3063\u3068\u898b\u308b\u30dc\u30bf\u30f3", null, 0L);
                        }
                    });
                } else {
                    setTextOrHide(condition, getString(valueId.getTextResId()));
                    setTextOrHide(message, detail.getDetail());
                    // The update time is formatted into a string resource; if that resource ever
                    // yielded an empty string, the field would be hidden.
                    setTextOrHide(time, getString(R.string.rail_info_detail_update, detail.getTime()));
                }
            } else {
                showEmptyView();
                continue;
            }
            listContainer.addView(content);
        }
    }

    /**
     * データがない場合の表示を行う.
     */
    private void showEmptyView() {
        // Built new on each call and appended to the container, so several normal-status details
        // add several empty views.
        View emptyView = getActivity().getLayoutInflater().inflate(R.layout.cmn_list_empty_view, null);
        emptyView.setClickable(false);
        emptyView.setBackgroundColor(getResources().getColor(R.color.common_white));
        emptyView.setMinimumHeight(InputMethodUtil.dpToPx(getActivity(), 60));
        TextView emptyText = (TextView) emptyView.findViewById(android.R.id.empty);
        emptyText.setText(R.string.rail_info_no_information);
        emptyText.setGravity(Gravity.CENTER);
        listContainer.addView(emptyView);
    }

    private void refreshMyRailButton() {
        // Runs only once a header has set the button. The listener returns asynchronously, so
        // isInvalidityFragment guards against updating views after the fragment is gone.
        if (myRailButton != null) {
            MyRailActions.getInstance()
                    .load(getActivity(), new MyRailActions.RailDataListener() {
                        @Override
                        public void onRailDataLoaded(final MyRailData data) {
                            if (!isInvalidityFragment() && data != null) {
                                // The text set here also serves as state: the click handler in
                                // setupMyRailButton compares it with the delete label to decide
                                // between add and delete.
                                if (containsMyRail(data.getValueList())) {
                                    myRailButton.setText(getString(R.string.my_rail_delete_btn));
                                    myRailButton.setBackgroundResource(R.drawable.my_rail_on);
                                } else {
                                    myRailButton.setText(getString(R.string.my_rail_add_btn));
                                    myRailButton.setBackgroundResource(R.drawable.my_rail_off);
                                }
                            }
                        }

                        @Override
                        public void onSearchCancel() {
                            // no process
                        }

                        @Override
                        public void onSearchContentsError(final ContentsError requesterError) {
                            // no process
                        }

                        @Override
                        public void onSearchStart() {
                            // no process
                        }

                        @Override
                        public void onSearchFailure() {

                        }
                    });
        }
    }

    // マイ路線登録・削除に使う
    private List<MyRailItem> createMyRailDataList() {
        // MyRailActions takes lists, so the single item is wrapped; it is passed as the add list
        // or as the delete list depending on the button state.
        List<MyRailItem> data = new ArrayList<>();
        data.add(createMyRailData());
        return data;
    }

    // マイ路線登録・削除に使う
    private MyRailItem createMyRailData() {
        // Uses only the first stored detail; the button is visible only when there is at most one
        // rail code, so this matches the one displayed line.
        RailInfoDetailData detail = getDetailValue().railInfoDetails.get(0);
        return new MyRailItem(
                detail.getRailId(),
                detail.getRailName(),
                station);
    }

    private void setupDetourButton() {
        final List<RailInfoDetailData> details = getDetailValue().railInfoDetails;
        // The detour button stays hidden unless at least one detail is in a non-normal condition.
        if (!hasAbnormalCondition(details)) {
            detourButton.setVisibility(View.GONE);
        } else {
            ImageView icon = (ImageView) detourButton.findViewById(R.id.cmn_rail_info_button_icon);
            TextView text = (TextView) detourButton.findViewById(R.id.cmn_rail_info_button_text);
            TextView subText = (TextView) detourButton.findViewById(R.id.cmn_rail_info_button_sub_text);
            icon.setImageDrawable(getResources().getDrawable(R.drawable.icon_ukai_caution));
            text.setText(getString(R.string.rail_info_detail_detuor_button));
            subText.setText(getString(R.string.rail_info_detuor_button_sub));
            detourButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    AnalyticsTracker.sendEvent(getActivity(),
                            "\u904b\u884c\u60c5\u5831\u8a73\u7d30\u753b\u9762\u64cd\u4f5c",
                            "\u8fc2\u56de\u30eb\u30fc\u30c8\u691c\u7d22", null, 0L);
                    // Premium members get the detour search with the current details, plus any
                    // search data and specified train from the arguments. Other users are sent to
                    // the member inducement page.
                    if (AppProperty.isPremiumMember(getActivity())) {
                        startPage(RailInfoDetourFragment.newInstance(searchData, specifiedTrain, null, (ArrayList<RailInfoDetailData>) details, false, false), false);
                    } else {
                        startPage(MemberInducementFragment.newInstanceForPageType(UrlBuilder.AccountPage.ClientType.DETOUR), false);
                    }
                }
            });
        }
    }

    private boolean containsMyRail(final List<MyRailItem> myRailData) {
        boolean ret = false;
        for (MyRailItem data : myRailData) {
            // 先頭の路線コードで判定する
            if (TextUtils.equals(railCodes.get(0), data.getRailId())) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    // 通常状態なのかの判定 迂回ルートボタンの表示の有無を決定する
    private boolean hasAbnormalCondition(final List<RailInfoDetailData> details) {
        boolean result = false;
        // Stops at the first non-normal detail; an empty list returns false, which hides the
        // detour button.
        for (RailInfoDetailData detail : details) {
            RailInfoCondition valueId = detail.getConditionValue(getActivity());
            if (valueId != RailInfoCondition.NORMAL) {
                result = true;
                break;
            }
        }
        return result;
    }

    private void setTextOrHide(final TextView text, final String message) {
        // Empty or null text collapses the view with GONE, so it takes up no space in the row.
        if (!TextUtils.isEmpty(message)) {
            text.setText(message);
            text.setVisibility(View.VISIBLE);
        } else {
            text.setVisibility(View.GONE);
        }
    }

    private void setupMyRailButton(final View layout) {
        myRailButton = (TextView) layout.findViewById(R.id.rail_info_detail_add_my_rail_button);
        // 駅があり路線が一つの場合のみマイ路線ボタンを表示する
        if (station == null || railCodes.size() > 1) {
            myRailButton.setVisibility(View.GONE);
            return;
        }

        myRailButton.setVisibility(View.VISIBLE);
        refreshMyRailButton();
        myRailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The action is inferred from the button label that refreshMyRailButton set: the
                // delete label means the line is already registered.
                final boolean isDelete = TextUtils.equals(((TextView) view).getText(), getString(R.string.my_rail_delete_btn));
                if (isDelete) {
                    AnalyticsTracker.sendEvent(getActivity(),
                            "\u904b\u884c\u60c5\u5831\u8a73\u7d30\u753b\u9762\u64cd\u4f5c",
                            "My\u8def\u7dda\u524a\u9664\u30dc\u30bf\u30f3"
                            , null, 0L);
                } else {
                    AnalyticsTracker.sendEvent(getActivity(),
                            "\u904b\u884c\u60c5\u5831\u8a73\u7d30\u753b\u9762\u64cd\u4f5c",
                            "My\u8def\u7dda\u8ffd\u52a0\u30dc\u30bf\u30f3"
                            , null, 0L);
                }
                // Premium members update their my-rail list behind a progress dialog; the result
                // arrives through the Callback methods. Others are sent to the member inducement
                // page.
                if (AppProperty.isPremiumMember(getActivity())) {
                    progressDialog = ProgressDialogFragment.newInstanceWithMessage(getString(R.string.common_updating));
                    progressDialog.setCancelable(false);
                    showDialogFragment(progressDialog, DialogType.PROGRESS.getRequestCode());

                    if (isDelete) {
                        List<MyRailItem> data = createMyRailDataList();
                        MyRailActions.getInstance().registerMyRails(getActivity(), null, data, false);
                    } else {
                        List<MyRailItem> data = createMyRailDataList();
                        MyRailActions.getInstance().registerMyRails(getActivity(), data, null, false);
                    }
                } else {
                    startPage(MemberInducementFragment.newInstanceForPageType(UrlBuilder.AccountPage.ClientType.MY_RAIL), false);
                }
            }
        });
    }

    private void startSearch(final ContentsSearcher searcher) {
        try {
            if (railCodes != null) {
                // The rail codes are copied into a new ArrayList before the URL is built from
                // them.
                searcher.search(getActivity(), UrlBuilder.buildRailInfoDetailUrl(new ArrayList<>(railCodes)));
            } else {
                mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.ERROR);
            }
        } catch (MalformedURLException e) {
            // A malformed URL is rethrown unchecked, keeping only the exception's string form as
            // the message.
            throw new RuntimeException(e.toString());
        }
    }

    @Override
    public void onMyRailDeleteResult(final int resourceId, final List<MyRailItem> value) {
        // An id of -1 is ignored entirely: no toast, no refresh and no dialog dismissal. Any other
        // id is shown as a toast and closes the dialog.
        if (resourceId != -1) {
            if (getActivity() != null) {
                Toast.makeText(getActivity(), resourceId, Toast.LENGTH_SHORT).show();
            }

            // Only a successful delete re-queries my-rail data so that the button flips back to
            // the add state.
            if (resourceId == R.string.my_rail_delete_success) {
                refreshMyRailButton();
            }

            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void onMyRailAddResult(final int resourceId) {
        // Mirrors the delete result: -1 does nothing, other ids are toasted and dismiss the
        // dialog, and only success refreshes the button.
        if (resourceId != -1) {
            if (getActivity() != null) {
                Toast.makeText(getActivity(), resourceId, Toast.LENGTH_SHORT).show();
            }

            if (resourceId == R.string.my_rail_add_success) {
                refreshMyRailButton();
            }

            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }
}
