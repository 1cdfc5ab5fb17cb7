/*
 * Shows the list of route summaries for one transfer search inside a parent pager fragment, with a
 * heading view above the rows and link, ad and spacer rows below them. newInstance packs the
 * search data, results, bookmark and rail-info lists into arguments, onCreate reads them back into
 * fields, and onCreateView builds the adapter, adds a loading footer and the heading, then fills
 * the content right away if all four required inputs are present. Otherwise the parent calls
 * updateContent later, or showError, which swaps the loading footer for an error row. The heading,
 * footers, bookmark dialogs and ad broadcast all share the fields below, and several actions call
 * back into the parent fragment.
 */
package com.sysazo.ui.fragment.contents.transfer.result;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.sysazo.analytics.AnalyticsTracker;
import com.sysazo.app.AppLauncher;
import com.sysazo.util.CarrierUtils;
import com.sysazo.util.DateUtil;
import com.sysazo.util.DateUtil.DateFormatType;
import com.sysazo.util.LocalSettings;
import com.sysazo.util.LocalSettings.FareType;
import com.sysazo.util.LocalSettings.SortOrder;
import com.sysazo.util.LocalSettings.WalkSpeedType;
import com.sysazo.util.WalkSpeedUtil;
import com.sysazo.util.PreferenceHelper;
import com.sysazo.local.nttransfer.R;
import com.sysazo.net.ContentsError;
import com.sysazo.net.UrlBuilder;
import com.sysazo.net.UrlBuilder.SearchType;
import com.sysazo.property.AdProperty.AdBannerPosition;
import com.sysazo.property.AppProperty;
import com.sysazo.ui.activity.TransferSettingsActivity;
import com.sysazo.ui.base.BaseDialogFragment;
import com.sysazo.ui.base.DialogFragmentListener;
import com.sysazo.ui.base.page.BasePageFragment;
import com.sysazo.ui.dialog.DialogType;
import com.sysazo.ui.fragment.contents.bookmark.Bookmark;
import com.sysazo.ui.fragment.contents.bookmark.BookmarkCategory;
import com.sysazo.ui.fragment.contents.bookmark.BookmarkDialogFragment;
import com.sysazo.ui.fragment.contents.bookmark.BookmarkInvalidRegisterDialogFragment;
import com.sysazo.ui.fragment.contents.bookmark.BookmarkRegistrar;
import com.sysazo.ui.fragment.contents.bookmark.transfer.TransferBookmarkHistoryFragment;
import com.sysazo.ui.fragment.contents.myroute.MyRouteFragment;
import com.sysazo.ui.fragment.contents.railInfo.detail.RailInfoDetourFragment;
import com.sysazo.ui.fragment.contents.railInfo.value.RailInfoDetailData;
import com.sysazo.ui.fragment.contents.stopstation.SpecifiedTrainData;
import com.sysazo.ui.fragment.contents.timetable.TimetableUtil;
import com.sysazo.ui.fragment.contents.transfer.NodeData;
import com.sysazo.ui.fragment.contents.transfer.TransferDateFormatter;
import com.sysazo.ui.fragment.contents.transfer.TransferSearchData;
import com.sysazo.ui.fragment.contents.transfer.result.value.TransferCaptureOptions;
import com.sysazo.ui.fragment.contents.transfer.result.value.TransferResultValue;
import com.sysazo.ui.widget.AdBannerLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TransferResultSummaryFragment extends BasePageFragment implements DialogFragmentListener ,TransferResultSummaryAdapter.OnItemClickListener
{

    /**
     * Search conditions (start, goal, via nodes, date and options) behind this result; read from
     * the arguments, replaced by updateContent, and used by the heading, the footers and the
     * bookmark built in initBookmarkData.
     */
    private TransferSearchData mSearchData;
    private ImageButton mBookmarkButton;
    /**
     * Result object for the whole search; initBookmarkData stamps the search type on it and takes
     * its bookmark value, and addMoveSlideMessage reads its message.
     */
    private TransferResultValue mResultData;

    /**
     * One entry per route row; handed to the adapter in onCreateView and scanned by addWalkFooter
     * for short total times.
     */
    private ArrayList<TransferCaptureOptions> mSummaryList;

    /**
     * True when the current result is held as a bookmark; chooses the button icon and whether a
     * tap opens the delete or the register dialog, and updateBookmarkIcon keeps it in step with
     * the icon.
     */
    private boolean mIsBookmarkRegister = false;
    /**
     * Bookmark for this result, either passed in or built lazily by initBookmarkData; set back to
     * null after a delete so the next register or shortcut builds a fresh one.
     */
    private Bookmark mBookmarkData;

    /**
     * Created in bindBookmarkButton only when the search type is not MY_ROUTE, so it stays null on
     * my-route screens, where the bookmark button is never wired either.
     */
    private BookmarkRegistrar mBookmarkManager;

    private RecyclerView mList;


    /**
     * Holds the route rows plus ordered header and footer views that this fragment adds and
     * removes by view identity.
     */
    private TransferResultSummaryAdapter mSummaryAdapter;

    /**
     * Set only through setRouteTitle from bindStartGoal, so it is filled once addHeading has run;
     * initBookmarkData depends on that order.
     */
    private String mRouteTitle;
    /**
     * Set through setDateTimeText by bindConditionDateTime; with a bookmark present it carries the
     * bookmark's own stored date text rather than a freshly formatted one.
     */
    private String mDateTimeText;

    /**
     * Loading and error footer rows; only one of them is meant to be in the adapter at a time, and
     * they are swapped by showError and the retry button.
     */
    private View mProgressRow;
    private View mErrorRow;
    /**
     * Kept so updateContent can remove this exact header view before adding a rebuilt one.
     */
    private View mHeaderView;

    private SpecifiedTrainData mSpecifiedTrain;
    private List<RailInfoDetailData> mDetourRailList;
    private List<RailInfoDetailData> mRailInfoList;

    // ------------------------------------------------------------------------
    // 広告
    // ------------------------------------------------------------------------
    private AdBannerLayout mAdBanner;
    /**
     * Trailing spacer footer; updateAdMargin removes the previous one and appends a new one so it
     * stays the last footer.
     */
    private View mSpaceRow;
    private SearchType mSearchType;

    /**
     * Registered in onResume and unregistered in onPause, so ad completion is only handled while
     * the fragment is resumed.
     */
    private BroadcastReceiver mAdCompletedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Compares against the same action string that onResume puts in the intent filter; any
            // other action is ignored.
            if (TextUtils.equals(intent.getAction(), "TransferResultFragment.ACTION_AD_BANNER_COMPLETED")) {
                // addAdBannerFooter returns at once when a banner already exists, and
                // updateAdMargin then moves the spacer back behind any newly added footers before
                // the list is redrawn.
                addAdBannerFooter();
                updateAdMargin();
                mSummaryAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * No-argument constructor kept for the framework's re-creation of fragments; callers use
     * newInstance so the arguments bundle is set.
     */
    @Deprecated
    public TransferResultSummaryFragment()
    {
        // Do nothing.
    }

    /**
     * Packs every input into the arguments bundle so the values survive fragment re-creation; type
     * must be non-null because its int value is stored, and onCreate turns it back with
     * SearchType.fromValue.
     */
    public static TransferResultSummaryFragment newInstance(TransferResultValue resultData, TransferSearchData searchData,
                                                            ArrayList<TransferCaptureOptions> summaryList, Bookmark bookmarkData, boolean isBookmark,
                                                            SpecifiedTrainData specifiedTrain, ArrayList<RailInfoDetailData> detourRailList,
                                                            ArrayList<RailInfoDetailData> railInfoList, SearchType type)
    {
        final Bundle args = new Bundle();
        args.putSerializable("TransferResultSummaryFragment.BUNDLE_KEY_RESULT_DATA", resultData);
        args.putSerializable("TransferResultSummaryFragment.BUNDLE_KEY_SEARCH_DATA", searchData);
        args.putSerializable("TransferResultSummaryFragment.BUNDLE_KEY_SUMMARY_LIST", summaryList);
        args.putSerializable("TransferResultSummaryFragment.BUNDLE_KEY_BOOKMARK_DATA", bookmarkData);
        args.putBoolean("TransferResultSummaryFragment.BUNDLE_KEY_IS_BOOKMARK", isBookmark);
        args.putSerializable("TransferResultSummaryFragment.BUNDLE_KEY_SPECIFIED_TRAIN", specifiedTrain);
        args.putSerializable("TransferResultSummaryFragment.BUNDLE_KEY_DETOUR_RAIL_LIST", detourRailList);
        args.putSerializable("TransferResultSummaryFragment.BUNDLE_KEY_RAIL_INFO_LIST", railInfoList);
        args.putInt("TransferResultSummaryFragment.BUNDLE_KEY_SEARCH_TYPE", type.getValue());

        TransferResultSummaryFragment fragment = new TransferResultSummaryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Every field is read back from the arguments here, so the keys must match those written
        // in newInstance exactly.
        mSearchData = (TransferSearchData) getArguments().getSerializable("TransferResultSummaryFragment.BUNDLE_KEY_SEARCH_DATA");
        mResultData = (TransferResultValue) getArguments().getSerializable("TransferResultSummaryFragment.BUNDLE_KEY_RESULT_DATA");
        mSummaryList = (ArrayList<TransferCaptureOptions>) getArguments().getSerializable("TransferResultSummaryFragment.BUNDLE_KEY_SUMMARY_LIST");
        mBookmarkData = (Bookmark) getArguments().getSerializable("TransferResultSummaryFragment.BUNDLE_KEY_BOOKMARK_DATA");
        mIsBookmarkRegister = getArguments().getBoolean("TransferResultSummaryFragment.BUNDLE_KEY_IS_BOOKMARK");
        mSpecifiedTrain = (SpecifiedTrainData) getArguments().getSerializable("TransferResultSummaryFragment.BUNDLE_KEY_SPECIFIED_TRAIN");
        mDetourRailList = (List<RailInfoDetailData>) getArguments().getSerializable("TransferResultSummaryFragment.BUNDLE_KEY_DETOUR_RAIL_LIST");
        mRailInfoList = (List<RailInfoDetailData>) getArguments().getSerializable("TransferResultSummaryFragment.BUNDLE_KEY_RAIL_INFO_LIST");
        // getInt returns 0 when the key is absent, so the search type then becomes whatever
        // fromValue maps 0 to.
        mSearchType = SearchType.fromValue(getArguments().getInt("TransferResultSummaryFragment.BUNDLE_KEY_SEARCH_TYPE"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated without a parent, so the root's layout parameters from the XML are not applied
        // against the container.
        final View result = inflater.inflate(R.layout.trn_result_summary_layout, null);

        // Runs after onCreate has set mSearchType, which decides whether pull-to-refresh is
        // enabled.
        initRefreshLayout(result);

        mList = (RecyclerView) result.findViewById(R.id.transfer_search_result_summary_list);

        mList.setHasFixedSize(true);
        mList.setLayoutManager(new LinearLayoutManager(getContext()));

        // The adapter must exist before showLoadingProgress and addHeading below, since both add
        // views to it.
        mSummaryAdapter = new TransferResultSummaryAdapter(getActivity(),R.layout.trn_result_summary_list_item_layout,mSummaryList, mSearchType,this);
        mList.setAdapter(mSummaryAdapter);

        // Inflated against the list only to get fitting layout parameters; they are added to the
        // adapter later, not to mList directly.
        mProgressRow = inflater.inflate(R.layout.loading_progress_layout, mList, false);
        mErrorRow = inflater.inflate(R.layout.loading_error_layout, mList, false);

        // The loading footer goes in first so the list shows progress until updateContent or
        // showError replaces it.
        showLoadingProgress();
        addHeading();

        // Content is filled at once only when all four inputs arrived in the arguments; otherwise
        // the parent delivers them later through updateContent.
        if (mResultData != null && mRailInfoList != null && mSummaryList != null && mSearchData != null) {
            updateContent(mResultData, mSummaryList, (ArrayList<RailInfoDetailData>) mRailInfoList, mSearchData);
        }

        return result;
    }


    /**
     * Joins title and message with a colon: title "A" and message "B" give "A:B", a title alone
     * gives "A:", a message alone gives "B", and when both are empty the common search error
     * string is used.
     */
    private String buildErrorMessage(ContentsError error) {
        final StringBuilder sb = new StringBuilder();

        // エラータイトルを追加
        if (!TextUtils.isEmpty(error.getTitle())) {
            sb.append(error.getTitle());
            sb.append(":");
        }

        // エラーメッセージを追加
        if (!TextUtils.isEmpty(error.getMessage())) {
            sb.append(error.getMessage());
        }

        if (sb.length() > 0) {
            return sb.toString();
        } else {
            return getString(R.string.common_search_error);
        }
    }

    /**
     * Builds the bookmark from the route title and date text bound in the heading, the display
     * name of the sort order, the result's bookmark value and the specified train; does nothing
     * when a bookmark already exists.
     */
    private void initBookmarkData()
    {
        if (mBookmarkData == null) {
            SortOrder orderData = SortOrder.from(getActivity(), mSearchData.getSort());
            // The search type is set on the result before its bookmark value is taken, so the
            // stored value carries the current type.
            mResultData.setSearchType(mSearchType.getValue());
            mBookmarkData = mBookmarkManager.createBookmark(mRouteTitle, mDateTimeText, getString(orderData.nameResId),
                    mResultData.getBookmarkValue(), String.valueOf(-1), mSpecifiedTrain);
        }
    }


    /**
     * Entry point the parent uses to deliver search results; it stores the new data, refreshes the
     * heading where needed, replaces the loading or error footer with the link and ad footers, and
     * redraws the list.
     */
    public void updateContent(TransferResultValue resultData, ArrayList<TransferCaptureOptions> summaryList, ArrayList<RailInfoDetailData> railInfoList, TransferSearchData searchData)
    {
        // Returns without touching anything when isInvalidityFragment() reports true, so late
        // results after teardown are dropped.
        if (isInvalidityFragment()) {
            return;
        }

        mResultData = resultData;
        mSummaryList = summaryList;
        mRailInfoList = railInfoList;
        mSearchData = searchData;

        // mHeaderViewの重複を避けるため、一度除外してから追加し直す。
        if(getParentFragment() instanceof TransferResultFragment && ((TransferResultFragment) getParentFragment()).isFromBookmark()){
            mSummaryAdapter.removeHeader(mHeaderView);
            addHeading();
        }
        // Only before and after searches can carry a move-slide message; it is added as another
        // header when the result has a non-empty one.
        if (mSearchType==SearchType.BEFORE_SEARCH || mSearchType==SearchType.AFTER_SEARCH){
            addMoveSlideMessage();
        }

        // Both rows are removed regardless of which one is showing, since removal is by view
        // identity.
        mSummaryAdapter.removeFooter(mProgressRow);
        mSummaryAdapter.removeFooter(mErrorRow);

        // Relies on mBookmarkButton having been looked up by addHeading; on my-route screens it is
        // null and nothing is wired.
        setupBookmarkButton();
        // Footers are appended in this order: walk, taxi fare, komirepo, then the ad banner, each
        // one preceded by its own margin view.
        addWalkFooter();
        addTaxiFareFooter();
        addKomirepoFooter();
        addAdBannerFooter();
        // Called last so the spacer footer ends up behind every footer just added.
        updateAdMargin();


        mSummaryAdapter.setSearchType(mSearchType);

        mSummaryAdapter.notifyDataSetChanged();
    }

    /**
     * The message view is inflated without a parent and added as a header after the heading, so it
     * appears under it.
     */
    private void addMoveSlideMessage()
    {
        if(!TextUtils.isEmpty(mResultData.getMoveSlideMessage())){
            TextView errorView = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.trn_result_summary_move_slide_message_view, null);
            errorView.setText(mResultData.getMoveSlideMessage());
            mSummaryAdapter.addHeader(errorView);
        }
    }

    /**
     * Inflates a new heading on each call and binds every part from the current fields;
     * bindConditionDateTime and bindStartGoal also fill mDateTimeText and mRouteTitle as a side
     * effect.
     */
    private void addHeading()
    {
        mHeaderView = getActivity().getLayoutInflater().inflate(R.layout.trn_result_summary_heading_view, mList, false);

        bindDetourButton(mHeaderView);
        bindConditionDateTime(this,mHeaderView, mSearchData, mSpecifiedTrain, mBookmarkData);
        bindStartGoal(this,mHeaderView, mSearchData, mSearchType);
        bindViaText(mHeaderView, mSearchData);
        bindSpecifiedTrain(mHeaderView, mSpecifiedTrain);
        // Also creates mBookmarkManager and looks up mBookmarkButton, both needed later by
        // setupBookmarkButton.
        bindBookmarkButton(mHeaderView);
        bindSearchCondition(mHeaderView);
        bindMyRouteRadio(mHeaderView);

        mSummaryAdapter.addHeader(mHeaderView);
    }

    /**
     * Shows the go/return radio group only for a MY_ROUTE search whose parent is a MyRouteFragment
     * that is not read-only; otherwise the group keeps its layout visibility.
     */
    private void bindMyRouteRadio(View view){
        // マイルートでない場合は何もしない。
        if (mSearchType != SearchType.MY_ROUTE || !(getParentFragment() instanceof MyRouteFragment) || ((MyRouteFragment) getParentFragment()).isReadOnly()) {
            return;
        }

        final RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.my_route_radio_button);

        // The stored flag decides which button starts checked; the check is made before the
        // listener is attached, so it does not trigger a route change.
        final boolean isLastShowedReturnMode = PreferenceHelper.getBoolean(getActivity(), "pref_sysazo",
                "last_showed_my_route_return_flag", false);

        if (isLastShowedReturnMode) {
            radioGroup.check(R.id.my_route_radio_return);
        } else {
            radioGroup.check(R.id.my_route_radio_go);
        }
        radioGroup.setVisibility(View.VISIBLE);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // NO_ID arrives when the selection is cleared, and no route change is made then.
                if (checkedId != RadioGroup.NO_ID) {
                    // Looks the tapped button up by id so its label can go into the toast text.
                    final RadioButton radioButton = (RadioButton) view.findViewById(checkedId);

                    Toast.makeText(getActivity(), getString(R.string.transfer_result_summary_my_route_change_toast_text
                            , radioButton.getText()), Toast.LENGTH_SHORT).show();
                    radioGroup.check(checkedId);

                    if (getParentFragment() instanceof MyRouteFragment) {
                        final MyRouteFragment myRouteFragment = (MyRouteFragment) getParentFragment();
                        // Passes the opposite of the flag read when the group was bound, not a
                        // value taken from checkedId: with the flag false (go shown), tapping
                        // return calls showRoute with true.
                        myRouteFragment.showRoute(myRouteFragment.getSelectedItem(), !isLastShowedReturnMode);
                    }
                }
            }
        });
    }

    /**
     * Hides the condition row for a specified train, for MY_ROUTE, and for before and after
     * searches; otherwise it fills the row and makes it open the settings screen.
     */
    private void bindSearchCondition(View view)
    {
        View searchCondition = view.findViewById(R.id.transfer_result_summary_heading_serchCondition);
        if(mSpecifiedTrain != null || SearchType.MY_ROUTE == mSearchType || mSearchType==SearchType.BEFORE_SEARCH  ||mSearchType==SearchType.AFTER_SEARCH){

            searchCondition.setVisibility(View.GONE);
            return;
        }

        if (mSearchData != null)
        {
            // With no search options the row stays visible but is neither filled nor clickable.
            if (mSearchData.getSearchOptions() == null) {
                return;
            }
            bindTransferCondition(view, mSearchData);
            bindConditionClick(searchCondition);
        }
    }

    /**
     * 検索条件の行（交通手段・支払方法・徒歩速度・並び順）を searchData で埋める. 画面写しの見出しも使う.
     */
    static void bindTransferCondition(View view, TransferSearchData mSearchData)
    {
        {

            Context context = view.getContext();
            // Each option counts as enabled only when its value is exactly 1; any other value
            // shows the off icon.
            boolean useAirplane = (mSearchData.getSearchOptions().getUseAirplane() == 1);
            boolean useShinkansen = (mSearchData.getSearchOptions().getUseShinkansen() == 1);
            boolean usePaidTrain = (mSearchData.getSearchOptions().getUsePaidTrain() == 1);
            boolean useKosokubus = (mSearchData.getSearchOptions().getUseKosokubus() == 1);
            boolean useBus = (mSearchData.getSearchOptions().getUseBus() == 1);
            boolean useShip = (mSearchData.getSearchOptions().getUseShip() == 1);
            // The payment type comes from local app settings, not from the search data, so it
            // shows the current setting.
            FareType fareType = LocalSettings.getFareType(context);
            String walkSpeed = mSearchData.getWalkSpeed();
            String order = mSearchData.getSort();

            // 飛行機
            ImageView useAirplaneImage = (ImageView) view.findViewById(R.id.serchCondition_useAirplain);
            if (useAirplane)
            {
                useAirplaneImage.setImageResource(R.drawable.vector_choice_traffic_flight_on_24dp);
            }
            else
            {
                useAirplaneImage.setImageResource(R.drawable.vector_choice_traffic_flight_off_24dp);
            }

            // 新幹線
            ImageView useShinkansenImage = (ImageView) view.findViewById(R.id.serchCondition_useShinkansen);
            if (useShinkansen)
            {
                useShinkansenImage.setImageResource(R.drawable.vector_choice_traffic_bullettrain_on_24dp);
            }
            else
            {
                useShinkansenImage.setImageResource(R.drawable.vector_choice_traffic_bullettrain_off_24dp);
            }

            // 特急電車
            ImageView usePaidtrainImage = (ImageView) view.findViewById(R.id.serchCondition_usePaidtrain);
            if (usePaidTrain) {
                usePaidtrainImage.setImageResource(R.drawable.vector_choice_paidtrain_on_24dp);
            }
            else {
                usePaidtrainImage.setImageResource(R.drawable.vector_choice_paidtrain_off_24dp);
            }

            // 高速バス
            ImageView useKosokubusImage = (ImageView) view.findViewById(R.id.serchCondition_useKosokubus);
            if (useKosokubus) {
                useKosokubusImage.setImageResource(R.drawable.vector_choice_transit_kosokubus_on_24dp);
            }
            else {
                useKosokubusImage.setImageResource(R.drawable.vector_choice_transit_kosokubus_off_24dp);
            }

            // バス
            ImageView useBusImage = (ImageView) view.findViewById(R.id.serchCondition_useBus);
            if (useBus)
            {
                useBusImage.setImageResource(R.drawable.vector_choice_transit_bus_on_24dp);
            }
            else
            {
                useBusImage.setImageResource(R.drawable.vector_choice_transit_bus_off_24dp);
            }

            // フェリー
            ImageView useShipImage = (ImageView) view.findViewById(R.id.serchCondition_useShip);
            if (useShip)
            {
                useShipImage.setImageResource(R.drawable.vector_choice_transit_ferry_on_24dp);
            }
            else
            {
                useShipImage.setImageResource(R.drawable.vector_choice_transit_ferry_off_24dp);
            }

            // 支払方法
            ImageView useFareTypeImage = (ImageView) view.findViewById(R.id.serchCondition_useFareType);
            // Only the IC fare type shows the IC icon; every other fare type shows the cash icon.
            if (fareType.equals(FareType.IC))
            {
                useFareTypeImage.setImageResource(R.drawable.use_ic);
            }
            else
            {
                useFareTypeImage.setImageResource(R.drawable.use_cash);
            }

            // 徒歩スピード
            TextView walkText = (TextView) view.findViewById(R.id.serchCondition_useWalkSpeed);
            // The label and the left icon of the walk text both come from the same WalkSpeedType
            // resolved from the search's walk speed.
            WalkSpeedType walkSpeedType = WalkSpeedType.from(context, walkSpeed);


            // テキスト
            walkText.setText(walkSpeedType.getLabel());
            // アイコン
            int resource = walkSpeedType.getIconResId();
            walkText.setCompoundDrawablesWithIntrinsicBounds(resource, 0, 0, 0);

            //　並び順
            TextView sortOrderText = (TextView) view.findViewById(R.id.serchCondition_useOrder);

            // Each known sort order maps to its own label; an order matching none of them hides
            // the text view instead.
            SortOrder onceSortOrder = SortOrder.from(context, order);

            if ( onceSortOrder == SortOrder.TIME )
            {
                sortOrderText.setText(R.string.trn_cmn_condition_order_time);
            } else if ( onceSortOrder == SortOrder.MONEY ) {
                sortOrderText.setText(R.string.trn_cmn_condition_order_money);
            } else if ( onceSortOrder == SortOrder.TRANSFER ) {
                sortOrderText.setText(R.string.trn_cmn_condition_order_transfer);
            } else if ( onceSortOrder == SortOrder.PASS ) {
                sortOrderText.setText(R.string.trn_cmn_condition_order_pass);
            } else if ( onceSortOrder == SortOrder.ESCALATOR ) {
                sortOrderText.setText(R.string.trn_cmn_condition_order_escalator);
            } else if ( onceSortOrder == SortOrder.ELEVATOR ) {
                sortOrderText.setText(R.string.trn_cmn_condition_order_elevator);
            } else if ( onceSortOrder == SortOrder.RECOMMEND ) {
                sortOrderText.setText(R.string.trn_cmn_condition_order_recommend);
            } else {
                sortOrderText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Opens the settings activity with the current search data and the research marker;
     * startActivityForResult is called on the activity, so the result goes to the activity's
     * onActivityResult rather than to this fragment.
     */
    private void bindConditionClick(View searchCondition)
    {
        {

            searchCondition.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(getActivity(), TransferSettingsActivity.class);
                    intent.putExtra("BUNDLE_KEY_SEARCH_PARAM", mSearchData);
                    intent.putExtra("KEY_SEARCH_TYPE", "RESEARCH");
                    getActivity().startActivityForResult(intent, 100);

                    // Sends an analytics event for the condition tap after the activity has been
                    // started.
                    AnalyticsTracker.sendEvent(getActivity(),
                            "\u4e57\u63db\u691c\u7d22\u7d50\u679c\u4e00\u89a7\u64cd\u4f5c",
                            "\u691c\u7d22\u6761\u4ef6\u9078\u629e", null, 0L);
                }
            });
        }
    }


    /**
     * Hides the detour button when there are no detour lines; otherwise it sets the icon, the
     * title and a one-line, end-ellipsized list of distinct line names, and a tap opens the detour
     * settings page.
     */
    private void bindDetourButton(View view)
    {
        ViewGroup button = (ViewGroup) view.findViewById(R.id.cmn_rail_info_button);
        if (mDetourRailList == null || mDetourRailList.isEmpty()) {
            button.setVisibility(View.GONE);
            return;
        }

        ImageView imageView = (ImageView) button.findViewById(R.id.cmn_rail_info_button_icon);
        imageView.setImageResource(R.drawable.icon_ukai_setting);

        TextView title = (TextView) button.findViewById(R.id.cmn_rail_info_button_text);
        title.setText(getString(R.string.transfer_result_summary_detour_setting));

        TextView detailText = (TextView) button.findViewById(R.id.cmn_rail_info_button_sub_text);
        StringBuilder detailTitle = new StringBuilder();
        List<String> lineTitle = new ArrayList<String>();
        // Names are de-duplicated in first-seen order: lines A, B, A build "A、B、", and the
        // trailing separator is then dropped to give "A、B".
        for (RailInfoDetailData info : mDetourRailList) {
            if (!lineTitle.contains(info.getRailName())) {
                lineTitle.add(info.getRailName());
                detailTitle.append(info.getRailName());
                detailTitle.append("、");
            }
        }
        // The first entry is always appended because lineTitle starts empty, so the builder is
        // never empty here.
        detailTitle.deleteCharAt(detailTitle.length() - 1);
        detailText.setText(detailTitle.toString());
        detailText.setSingleLine();
        detailText.setEllipsize(TextUtils.TruncateAt.END);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsTracker.sendEvent(getActivity(),
                        "\u4e57\u63db\u691c\u7d22\u7d50\u679c\u4e00\u89a7\u64cd\u4f5c",
                        "\u8fc2\u56de\u533a\u9593\u8a2d\u5b9a\u30dc\u30bf\u30f3", null, 0L);

                // The casts hold because both lists come from ArrayList arguments or from
                // updateContent's ArrayList parameter.
                BasePageFragment fragment = RailInfoDetourFragment.newInstance(mSearchData, mSpecifiedTrain, (ArrayList<RailInfoDetailData>) mDetourRailList, (ArrayList<RailInfoDetailData>) mRailInfoList, false, false);
                startPage(fragment, false);
            }
        });
    }

    /**
     * Adds the walking-map link only when footer and external links are allowed, at least one
     * route has a total time of 10 or less, and both nodes have coordinates; for totals 25 and 8
     * the link is shown.
     */
    private void addWalkFooter()
    {
        if (getActivity() == null) {
            return;
        }

        if (AppProperty.isFooterLinkDisabled(getActivity()) || AppProperty.isExternalLinkDisabled(getActivity())) {
            return;
        }

        boolean isWalkFooter = false;
        for (TransferCaptureOptions summaryData : mSummaryList) {
            if (summaryData.getTotalTime() <= 10) {
                isWalkFooter = true;
                break;
            }
        }

        // Coordinates are required because the route-map URL is built from the start and goal
        // nodes.
        if (!isWalkFooter || !hasNodeCoordinates(mSearchData)) {
            return;
        }

        View walkFooter = getActivity().getLayoutInflater().inflate(R.layout.trn_result_summary_footer_layout, mList, false);

        ImageView footerImageView = (ImageView) walkFooter.findViewById(R.id.cmn_list_item_icon);
        footerImageView.setImageResource(R.drawable.vector_walk_24dp);
        footerImageView.setVisibility(View.VISIBLE);

        TextView footerTitle = (TextView) walkFooter.findViewById(R.id.cmn_list_item_text);
        footerTitle.setText(getString(R.string.transfer_result_summary_totalnavi_link));

        TextView footerDetails = (TextView) walkFooter.findViewById(R.id.cmn_list_item_sub_text);
        footerDetails.setText(getString(R.string.transfer_result_summary_totalnavi_section));
        footerDetails.setVisibility(View.VISIBLE);

        ImageView footerRightImageView = (ImageView) walkFooter.findViewById(R.id.cmn_list_item_icon_right);
        footerRightImageView.setImageResource(R.drawable.vector_exit_to_app_24dp);
        footerRightImageView.setVisibility(View.VISIBLE);

        walkFooter.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AppLauncher appLauncher = new AppLauncher();
                // Walk speed is resolved again at tap time from the current search data and turned
                // into the speed parameter for the map URL.
                final WalkSpeedType walkSpeed = WalkSpeedType.from(getContext(), mSearchData.getWalkSpeed());

                appLauncher.launch(getContext(), AppLauncher.LaunchSource.SysazoRouteMap,
                        Uri.parse(UrlBuilder.buildRouteMapUrl(mSearchData, WalkSpeedUtil.toSpeedParam(walkSpeed))));

                AnalyticsTracker.sendEvent(getActivity(),
                        "\u4e57\u63db\u691c\u7d22\u7d50\u679c\u4e00\u89a7\u64cd\u4f5c",
                        "\u6b69\u3044\u3066\u4f55\u5206\u304b\u898b\u308b\u9078\u629e",
                        mSearchType.name(),
                        0L);
            }
        });

        // A margin row goes in first so each link footer is separated from the row above it.
        mSummaryAdapter.addFooter(createMarginView());
        mSummaryAdapter.addFooter(walkFooter);
    }

    /**
     * Adds the taxi fare link whenever footer and external links are allowed; the detail text
     * names the start and goal nodes, so both must be non-null here.
     */
    private void addTaxiFareFooter()
    {
        if (getActivity() == null)
        {
            return;
        }

        if (AppProperty.isFooterLinkDisabled(getActivity()) || AppProperty.isExternalLinkDisabled(getActivity()))
        {
            return;
        }

        View taxiFooter = getActivity().getLayoutInflater().inflate(R.layout.trn_result_summary_footer_layout, mList, false);

        ImageView footerImageView = (ImageView) taxiFooter.findViewById(R.id.cmn_list_item_icon);
        footerImageView.setImageResource(R.drawable.vector_taxi_24dp);
        footerImageView.setVisibility(View.VISIBLE);

        // The caution text row is made visible only when cautions are enabled; otherwise it keeps
        // its layout visibility.
        if (AppProperty.isCautionEnabled(getActivity()))
        {
            TextView footerCautionText = (TextView) taxiFooter.findViewById(R.id.cmn_list_item_caution_text);
            footerCautionText.setVisibility(View.VISIBLE);
        }

        TextView footerTitle = (TextView) taxiFooter.findViewById(R.id.cmn_list_item_text);
        footerTitle.setText(getString(R.string.transfer_result_summary_taxi_fare));

        TextView footerDetails = (TextView) taxiFooter.findViewById(R.id.cmn_list_item_sub_text);
        footerDetails.setText(getString(R.string.transfer_result_summary_taxi_fare_section, mSearchData.getStartNode().getName(), mSearchData.getGoalNode().getName()));
        footerDetails.setVisibility(View.VISIBLE);

        ImageView footerRightImageView = (ImageView) taxiFooter.findViewById(R.id.cmn_list_item_icon_right);
        footerRightImageView.setImageResource(R.drawable.vector_exit_to_app_24dp);
        footerRightImageView.setVisibility(View.VISIBLE);

        taxiFooter.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The URL is built at tap time from node ids, the basis type and the date time of
                // the current search data.
                String taxiFareUrl = UrlBuilder.buildTaxiFareUrl(mSearchData.getStartNode().getNodeId(), mSearchData.getGoalNode().getNodeId(),
                        mSearchData.getBasisType(), mSearchData.getDateTime());

                // With an empty URL the tap does nothing and no analytics event is sent.
                if (!TextUtils.isEmpty(taxiFareUrl))
                {
                    // 外部ブラウザ起動
                    final Intent intent = (new Intent(Intent.ACTION_VIEW, Uri.parse(taxiFareUrl)));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    // Goes through a chooser with no title so the user picks the browser for the
                    // view intent.
                    startActivity(Intent.createChooser(intent, null));

                    AnalyticsTracker.sendEvent(getActivity(),
                            "\u4e57\u63db\u691c\u7d22\u7d50\u679c\u4e00\u89a7\u64cd\u4f5c",
                            "\u30bf\u30af\u30b7\u30fc\u6599\u91d1\u3092\u898b\u308b\u9078\u629e",
                            mSearchType.name(),
                            0L);
                }
            }
        });

        mSummaryAdapter.addFooter(createMarginView());
        mSummaryAdapter.addFooter(taxiFooter);
    }

    /**
     * Adds the komirepo link under the same link settings as the other footers; it has no detail
     * text.
     */
    private void addKomirepoFooter()
    {
        if (getActivity() == null)
        {
            return;
        }

        if (AppProperty.isFooterLinkDisabled(getActivity()) || AppProperty.isExternalLinkDisabled(getActivity()))
        {
            return;
        }

        View komirepoFooter = getActivity().getLayoutInflater().inflate(R.layout.trn_result_summary_footer_layout, mList, false);

        ImageView footerImageView = (ImageView) komirepoFooter.findViewById(R.id.cmn_list_item_icon);
        footerImageView.setImageResource(R.drawable.vector_komirepo_icon_24dp);
        footerImageView.setVisibility(View.VISIBLE);

        TextView footerTitle = (TextView) komirepoFooter.findViewById(R.id.cmn_list_item_text);
        footerTitle.setText(getString(R.string.transfer_result_summary_komirepo_link));

        ImageView footerRightImageView = (ImageView) komirepoFooter.findViewById(R.id.cmn_list_item_icon_right);
        footerRightImageView.setImageResource(R.drawable.vector_exit_to_app_24dp);
        footerRightImageView.setVisibility(View.VISIBLE);

        komirepoFooter.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // With cautions enabled the app launch path of KomirepoLauncher is used, otherwise
                // its web page path.
                if (AppProperty.isCautionEnabled(getActivity())) {
                    new com.sysazo.util.KomirepoLauncher().launchApp(getActivity(), true, true);
                } else {
                    new com.sysazo.util.KomirepoLauncher().openWebPage(getActivity(), true);
                }

                AnalyticsTracker.sendEvent(getActivity(),
                        "\u4e57\u63db\u691c\u7d22\u7d50\u679c\u4e00\u89a7\u64cd\u4f5c",
                        "\u3053\u307f\u308c\u307d\u30ea\u30f3\u30af\u9078\u629e",
                        mSearchType.name(),
                        0L);
            }
        });

        mSummaryAdapter.addFooter(createMarginView());
        mSummaryAdapter.addFooter(komirepoFooter);
    }

    /**
     * Adds the ad banner footer at most once: it stops when the activity is gone, ads are removed,
     * the parent is not a ResultNavigator, a banner already exists, or the parent does not use the
     * ad SDK.
     */
    private void addAdBannerFooter()
    {
        final Activity activity = getActivity();
        if (activity == null || AppProperty.isAdRemoved(activity)) {
            return;
        }

        if ( !(getParentFragment() instanceof ResultNavigator) || mAdBanner != null ) {
            return;
        }

        final ResultNavigator navigator = (ResultNavigator) getParentFragment();
        if ( !navigator.isAdBannerSdk() ) {
            return;
        }

        final View footer = activity.getLayoutInflater().inflate(R.layout.trn_result_summary_footer_ad_layout, mList, false);
        mAdBanner = (AdBannerLayout) footer.findViewById(R.id.summary_footer_ad);
        // The ad is requested with the parent's parameters as soon as the view is created, before
        // it is added to the adapter.
        mAdBanner.requestAd(AdBannerPosition.TRANSFER_RESULT_SUMMARY_BOTTOM, navigator.getAdParams());

        mSummaryAdapter.addFooter(createMarginView());
        mSummaryAdapter.addFooter(footer);
    }

    /**
     * Keeps one spacer as the last footer when ads are not removed: the old spacer is removed and
     * a new one is appended after everything else.
     */
    private void updateAdMargin()
    {
        if ( !AppProperty.isAdRemoved(getActivity()) )
        {
            if (mSpaceRow != null)
            {
                mSummaryAdapter.removeFooter(mSpaceRow);
            }

            mSpaceRow = getActivity().getLayoutInflater().inflate(R.layout.cmn_ad_banner_margin_layout, mList, false);
            mSummaryAdapter.addFooter(mSpaceRow);
        }
    }

    /**
     * Adapter positions are shifted by one to form the parent's page index, so row 0 selects page
     * 1 in either parent type.
     */
    @Override
    public void onItemClick(View view,int position){
        final Fragment parent = getParentFragment();
        int pageIndex = position+1;
        if (parent instanceof TransferResultFragment) {
            ((TransferResultFragment)parent).setPageIndex(pageIndex);
        }else if(parent instanceof MyRouteFragment){
            ((MyRouteFragment)parent).moveToTab(pageIndex);
        }
    }

    /**
     * Sets the bookmark icon from mIsBookmarkRegister and wires the tap; a registered result opens
     * the delete dialog, otherwise the register dialog opens with a lazily built bookmark.
     */
    private void setupBookmarkButton()
    {
        if (mBookmarkButton != null)
        {
            if (mIsBookmarkRegister)
            {
                mBookmarkButton.setBackgroundResource(R.drawable.bookmark_on_selector);
            }
            else
            {
                mBookmarkButton.setBackgroundResource(R.drawable.bookmark_off_selector);
            }
            mBookmarkButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (mIsBookmarkRegister)
                    {
                        mBookmarkManager.showDialog(DialogType.TRANSFER_DELETE_SUMMARY_BOOKMARK, mBookmarkData, -1);
                    }
                    else
                    {
                        if (mBookmarkData == null)
                        {
                            initBookmarkData();
                        }
                        mBookmarkManager.showRegisterDialog(DialogType.TRANSFER_SUMMARY_BOOKMARK, mBookmarkData, -1, getActivity());
                    }
                }
            });
        }
    }

    /**
     * Pull-to-refresh is active only for MY_ROUTE; a refresh asks the MyRouteFragment parent to
     * show the selected route again in the stored go or return mode.
     */
    private void initRefreshLayout(View v) {
        final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.transfer_search_result_refresh_layout);

        if (mSearchType != SearchType.MY_ROUTE) {
            swipeRefreshLayout.setEnabled(false);
        } else {
            swipeRefreshLayout.setColorSchemeResources(R.color.common_green);

            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    if (getParentFragment() instanceof MyRouteFragment) {
                        final MyRouteFragment myRouteFragment = (MyRouteFragment) getParentFragment();
                        myRouteFragment.showRoute(myRouteFragment.getSelectedItem(), PreferenceHelper.getBoolean(getActivity(),
                                "pref_sysazo", "last_showed_my_route_return_flag", false));
                    }
                }
            });
        }
    }


    // リスト項目の区切り用マージン
    private View createMarginView(){
        // Builds a margin row 5 dp tall in pixels, truncated by the int cast: density 2.0 gives 10
        // px, density 1.5 gives 7 px.
        final float density = CarrierUtils.getDensity(getActivity());
        final View header = new View(getActivity());
        header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)(5f*density)));
        return header;
    }

    /**
     * Called by the parent to show progress again; it inflates the row if it is missing and
     * appends it as a footer.
     */
    public void showLoadingProgress()
    {
        if (isInvalidityFragment())
        {
            return;
        }

        if (mProgressRow == null)
        {
            mProgressRow = LayoutInflater.from(getActivity()).inflate(R.layout.loading_progress_layout, mList, false);
        }
        mSummaryAdapter.addFooter(mProgressRow);
    }

    /**
     * Removal is by the same view instance that showLoadingProgress added.
     */
    private void removeLoadingProgress()
    {
        if (isInvalidityFragment())
        {
            return;
        }

        if (mProgressRow != null)
        {
            mSummaryAdapter.removeFooter(mProgressRow);
        }
    }

    private void removeLoadingError()
    {
        if (isInvalidityFragment())
        {
            return;
        }

        if (mErrorRow != null)
        {
            mSummaryAdapter.removeFooter(mErrorRow);
        }
    }

    /**
     * Fills the error row and wires its button: with an error the button reads back and returns to
     * the previous page, without one it retries the search; the row replaces the progress footer
     * only if progress is currently shown.
     */
    public void showError(final ContentsError error, final TransferResultFragment resultFragment)
    {
        if (isInvalidityFragment() || mList == null) {
            return;
        }

        if (mErrorRow == null) {
            mErrorRow = LayoutInflater.from(getActivity()).inflate(R.layout.loading_error_layout, mList, false);
        }

        final TextView messageView = (TextView) mErrorRow.findViewById(R.id.loading_error_tv_message);
        final Button retryButton = (Button) mErrorRow.findViewById(R.id.loading_error_btn);

        if (error != null) {
            // Only a non-null error changes the message and button label; otherwise the texts from
            // the layout stay in place.
            String message = buildErrorMessage(error);
            retryButton.setText(R.string.common_back);
            messageView.setText(message);
        }

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (resultFragment.isInvalidityFragment()) {
                    return;
                }

                if (error != null) {
                    resultFragment.backPage();
                } else {
                    // Retry acts only while the error row is still a footer: it swaps it back for
                    // progress, refreshes the row at the error row's old index, then asks the
                    // parent to search again.
                    int onceErrorIndex = mSummaryAdapter.indexOfFooter(mErrorRow);
                    if (onceErrorIndex != -1) {
                        removeLoadingError();
                        showLoadingProgress();

                        mSummaryAdapter.refreshItem(onceErrorIndex);
                        resultFragment.onStartSearch();
                    }
                }
            }
        });

        // When progress is not showing, for example after content arrived, the error row is
        // updated but not added.
        int onceIndex = mSummaryAdapter.indexOfFooter(mProgressRow);

        if (onceIndex != -1) {
            removeLoadingProgress();
            addLoadingError();
            // Refreshes the single row at the index the progress row occupied, which the error row
            // now takes.
            mSummaryAdapter.refreshItem(onceIndex);
        }
    }

    /**
     * Appends the error row as a footer, inflating it first if it does not exist yet.
     */
    private void addLoadingError()
    {
        if (isInvalidityFragment())
        {
            return;
        }

        if (mErrorRow == null)
        {
            mErrorRow = LayoutInflater.from(getActivity()).inflate(R.layout.loading_error_layout, mList, false);
        }

        mSummaryAdapter.addFooter(mErrorRow);
    }


    /**
     * Hides the specified-train block when no train is given; otherwise it fills station names,
     * service name, destination and a two-line departure text of date, then time plus the
     * departure suffix.
     */
    static void bindSpecifiedTrain(View view, SpecifiedTrainData specifiedTrain) {
        View specifyView = view.findViewById(R.id.trn_resultlist_specified_train_view);
        if (specifiedTrain == null) {
            specifyView.setVisibility(View.GONE);
        } else {
            TextView startStationText = (TextView) specifyView.findViewById(R.id.specified_train_start_station_text);
            TextView goalStationText = (TextView) specifyView.findViewById(R.id.specified_train_goal_station_text);
            TextView dateTimeText = (TextView) specifyView.findViewById(R.id.specified_train_date_time_text);
            TextView serviceNameText = (TextView) specifyView.findViewById(R.id.specified_train_service_name_text);
            TextView destinationText = (TextView) specifyView.findViewById(R.id.specified_train_destination_text);

            startStationText.setText(specifiedTrain.getStartStationName());
            goalStationText.setText(specifiedTrain.getGoalStationName());

            // The departure time must follow the yyyyMMddHHmm pattern for the date and time lines
            // to be formatted from it.
            final Calendar calendar = DateUtil.parseCalendar(specifiedTrain.getDepartureTime(), DateFormatType.DATETIME_yyyyMMddHHmm.getPattern());
            String dateFormatStr = DateUtil.formatDate(view.getContext(), calendar);
            String timeFormatStr = DateUtil.formatTime(view.getContext(), calendar);
            dateTimeText.setText(dateFormatStr + "\n" + timeFormatStr + view.getContext().getString(R.string.common_depature_suffix));
            serviceNameText.setText(specifiedTrain.getServiceName());
            destinationText.setText(view.getContext().getString(R.string.common_arrival_station, specifiedTrain.getDestinationName()));

            specifyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only non-MY_ROUTE searches get a registrar and a bookmark button reference; the registrar is
     * created once and reused on later heading rebuilds.
     */
    private void bindBookmarkButton(View view)
    {
        // マイルート以外の場合のみブックマークボタンを設定する
        if (mSearchType.getValue() != SearchType.MY_ROUTE.getValue())
        {
            if (mBookmarkManager == null)
            {
                mBookmarkManager = new BookmarkRegistrar(this);
            }
            mBookmarkButton = (ImageButton) view.findViewById(R.id.transfer_result_summary_heading_button_bookmark);
        }
    }

    /**
     * With a specified train the date line is hidden but the fragment's date text is still set
     * from the search; without one the line shows the bookmark's stored text when a bookmark
     * exists, or else the formatted search date.
     */
    static void bindConditionDateTime(TransferResultSummaryFragment summaryFragment,View view,TransferSearchData searchData,final SpecifiedTrainData specifiedTrain,final Bookmark bookmarkData){
        TextView conditionDateTimeText = (TextView) view.findViewById(R.id.transfer_result_summary_heading_condition_detetime);
        if(specifiedTrain != null){
            conditionDateTimeText.setVisibility(View.GONE);
            if (searchData != null && summaryFragment != null) {
                // The base date is derived from the basis type and date time and then formatted
                // the same way in both branches.
                String baseDate = TimetableUtil.buildBaseDate(searchData.getBasisType(),searchData.getDateTime());
                summaryFragment.setDateTimeText(TransferDateFormatter.formatDateTime(view.getContext(),baseDate,String.valueOf(searchData.getBasisType()),
                        DateFormatType.DATETIME_yyyyMMddHHmm, 32794));
            }
        }else if(searchData != null){
            String baseDate = TimetableUtil.buildBaseDate(searchData.getBasisType(),searchData.getDateTime());
            final String conditionTime = TransferDateFormatter.formatDateTime(view.getContext(),baseDate,String.valueOf(searchData.getBasisType()),
                    DateFormatType.DATETIME_yyyyMMddHHmm, 32794);
            String dateTimeText = conditionTime;
            if (bookmarkData!=null) {
                dateTimeText = bookmarkData.getDateTimeText();
            }
            conditionDateTimeText.setText(dateTimeText);
            if (summaryFragment != null) {
                summaryFragment.setDateTimeText(dateTimeText);
            }
        }
    }


    /**
     * Joins the via node names with the arrow string, stopping at the first null or empty name:
     * nodes A, B, null, C give "A", arrow, "B", and C is never shown.
     */
    static void bindViaText(View view, TransferSearchData searchData){
        TextView viaText = (TextView) view.findViewById(R.id.transfer_result_summary_heading_via_text);
        // With no search data the via text keeps its layout visibility.
        if (searchData == null) {
            return;
        }

        List<NodeData> viaNode = searchData.getViaNodes();
        if (viaNode == null || viaNode.size() == 0) {
            viaText.setVisibility(View.GONE);
            return;
        }

        StringBuilder viaNodeText = new StringBuilder();
        int viaNodeSize = viaNode.size();


        for (int i = 0;i < viaNodeSize;i++) {
            if (viaNode.get(i) == null || TextUtils.isEmpty(viaNode.get(i).getName())) {
                break;
            }

            viaNodeText.append(viaNode.get(i).getName());
            // 次の経由地が無効な場合は矢印を付けずに終了する
            if (i < viaNodeSize-1) {
                if (viaNode.get(i+1) == null || TextUtils.isEmpty(viaNode.get(i+1).getName())) {
                    break;
                }

                viaNodeText.append(view.getContext().getString(R.string.transfer_result_summary_via_arrow));
            }
        }


        // If the first via node is already unusable nothing was appended, so the line is hidden.
        if (TextUtils.isEmpty(viaNodeText.toString())) {
            viaText.setVisibility(View.GONE);
            return;
        }

        viaText.setText(viaNodeText.toString());
        viaText.setVisibility(View.VISIBLE);
    }

    /**
     * Sets start and goal names when present; for MY_ROUTE each name also gets a solid 20 by 70
     * pixel bar on its left, in different colors for start and goal, and the route title is passed
     * to the fragment.
     */
    static void bindStartGoal(TransferResultSummaryFragment summaryFragment,View view,TransferSearchData searchData,SearchType type){
        final TextView startText = (TextView) view.findViewById(R.id.transfer_result_summary_heading_start_text);
        final TextView goalText = (TextView) view.findViewById(R.id.transfer_result_summary_heading_goal_text);


        if (searchData != null)
        {
            if (searchData.getStartNode() != null)
            {
                String start = searchData.getStartNode().getName();
                if (!TextUtils.isEmpty(start))
                {
                    startText.setText(start);
                    if (type==SearchType.MY_ROUTE){
                        GradientDrawable leftCircleGradientDrawable = new GradientDrawable();
                        leftCircleGradientDrawable.setSize(20, 70);
                        leftCircleGradientDrawable.setColor(Color.argb(255, 2, 145, 255));
                        startText.setCompoundDrawablesWithIntrinsicBounds(leftCircleGradientDrawable, null, null, null);
                    }
                }
            }

            if (searchData.getGoalNode() != null)
            {
                String goal = searchData.getGoalNode().getName();
                if (!TextUtils.isEmpty(goal))
                {
                    goalText.setText(goal);
                    if (type==SearchType.MY_ROUTE){
                        GradientDrawable rightCircleGradientDrawable = new GradientDrawable();
                        rightCircleGradientDrawable.setSize(20, 70);
                        rightCircleGradientDrawable.setColor(Color.argb(255, 255, 74, 210));
                        goalText.setCompoundDrawablesWithIntrinsicBounds(rightCircleGradientDrawable, null, null, null);
                    }
                }
            }
            // The route title is set whenever search data exists, even if either node name is
            // missing.
            if (summaryFragment != null)
            {
                summaryFragment.setRouteTitle(TransferDateFormatter.buildRouteTitle(view.getContext(), searchData));
            }

        }
    }

    /**
     * Called only from the static bindStartGoal so that the heading binding also feeds
     * initBookmarkData.
     */
    private void setRouteTitle(String title)
    {
        mRouteTitle = title;
    }

    /**
     * Called only from the static bindConditionDateTime for the same reason.
     */
    private void setDateTimeText(String dateTime)
    {
        mDateTimeText = dateTime;
    }

    @Override
    protected String getPageFragmentTag() {
        return getClass().getName();
    }

    /**
     * Handles positive buttons from the bookmark dialogs: register, delete (which also clears
     * mBookmarkData), and the invalid-register dialog, which opens the bookmark history page.
     */
    @Override
    public void onClickDialogFragment(BaseDialogFragment dialog, int requestCode, int button)
    {
        // The request code is mapped back to the DialogType that showDialog or showRegisterDialog
        // was given.
        switch (DialogType.fromRequestCode(requestCode))
        {
            case TRANSFER_SUMMARY_BOOKMARK:
                if (dialog instanceof BookmarkDialogFragment)
                {
                    switch (button)
                    {
                        case DialogInterface.BUTTON_POSITIVE:
                            updateBookmark(true, dialog);
                            AnalyticsTracker.sendEvent(getActivity(),
                                    "\u4e57\u63db\u691c\u7d22\u7d50\u679c\u4e00\u89a7\u64cd\u4f5c",
                                    "\u30d6\u30c3\u30af\u30de\u30fc\u30af\u767b\u9332",
                                    null,
                                    0L);
                            break;

                        default:
                            break;
                    }
                }
                break;
            case TRANSFER_DELETE_SUMMARY_BOOKMARK:
                if (dialog instanceof BookmarkDialogFragment)
                {
                    switch (button)
                    {
                        case DialogInterface.BUTTON_POSITIVE:
                            updateBookmark(false, dialog);
                            // Cleared after the delete starts so the next register or shortcut
                            // builds a new bookmark through initBookmarkData.
                            mBookmarkData = null;
                            AnalyticsTracker.sendEvent(getActivity(),
                                    "\u4e57\u63db\u691c\u7d22\u7d50\u679c\u4e00\u89a7\u64cd\u4f5c",
                                    "\u30d6\u30c3\u30af\u30de\u30fc\u30af\u524a\u9664",
                                    null,
                                    0L);
                            break;

                        default:
                            break;
                    }
                }
                break;

            case INVALID_BOOKMARK:
                if (dialog instanceof BookmarkInvalidRegisterDialogFragment)
                {
                    // This analytics event is sent for any button on the invalid-register dialog,
                    // before the button is checked.
                    AnalyticsTracker.sendEvent(getActivity(),
                            "\u4e57\u63db\u691c\u7d22\u7d50\u679c\u4e00\u89a7\u64cd\u4f5c",
                            "\u30d6\u30c3\u30af\u30de\u30fc\u30af\u4e0a\u9650\u30a8\u30e9\u30fc",
                            null,
                            0L);
                    switch (button)
                    {
                        case DialogInterface.BUTTON_POSITIVE:

                            BasePageFragment bookmarkHistory = TransferBookmarkHistoryFragment.newInstance();
                            startPage(bookmarkHistory, false);
                            break;

                        default:
                            break;
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onCancelDialogFragment(BaseDialogFragment dialog, int requestCode)
    {

    }

    @Override
    public void onShowDialogFragment(BaseDialogFragment dialog, int requestCode)
    {

    }

    @Override
    public void onDismissDialogFragment(BaseDialogFragment dialog, int requestCode)
    {

    }

    /**
     * The registered flag is derived from the resource id, so only bookmark_on_selector marks the
     * result as bookmarked.
     */
    private void updateBookmarkIcon(int resourceId)
    {
        mBookmarkButton.setBackgroundResource(resourceId);
        mIsBookmarkRegister = (resourceId == R.drawable.bookmark_on_selector);
    }

    /**
     * Uses the bookmark held by the dialog rather than mBookmarkData, and sets the change listener
     * before registering or deleting so the registrar's callbacks update the icon and flag.
     */
    private void updateBookmark(final boolean isRegister, BaseDialogFragment dialog)
    {
        BookmarkDialogFragment bookmarkDialog = (BookmarkDialogFragment) dialog;
        Bookmark bookmark = bookmarkDialog.getBookmarkData();

        BookmarkRegistrar.OnBookmarkChangeListener listener = new BookmarkRegistrar.OnBookmarkChangeListener()
        {
            @Override
            public void onBookmarkOn()
            {
                updateBookmarkIcon(R.drawable.bookmark_on_selector);
            }

            @Override
            public void onBookmarkOff()
            {
                updateBookmarkIcon(R.drawable.bookmark_off_selector);
            }
        };
        mBookmarkManager.setOnBookmarkChangeListener(listener);

        if (isRegister)
        {
            mBookmarkManager.register(BookmarkCategory.TRANSFER_BOOKMARK, bookmark, true);
        }
        else
        {
            mBookmarkManager.delete(BookmarkCategory.TRANSFER_BOOKMARK, bookmark);
        }

    }

    /**
     * The shortcut item builds the bookmark lazily and hands it to the parent, which must be a
     * TransferResultFragment for the cast to hold; other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;
        switch (item.getItemId()) {
            case R.id.menu_transfer_shortcut:
                if ( mBookmarkData == null ) {
                    initBookmarkData();
                }
                ((TransferResultFragment)getParentFragment()).createShortcut(mBookmarkData);
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 広告の破棄
        if ( mAdBanner != null ) {
            // The banner exists only after addAdBannerFooter has created it.
            mAdBanner.onDestroy();
        }
    }

    /**
     * Pauses the banner and unregisters the ad receiver, matching the registration in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        if ( mAdBanner != null ) {
            mAdBanner.onPause();
        }
        if (mAdCompletedReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mAdCompletedReceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh filter for the completion action is registered on each resume.
        if (mAdCompletedReceiver != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("TransferResultFragment.ACTION_AD_BANNER_COMPLETED");
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mAdCompletedReceiver, intentFilter);
        }
    }

    /**
     * True only when search data, both nodes, and the latitude and longitude of each node are all
     * non-null.
     */
    private boolean hasNodeCoordinates(TransferSearchData searchData) {
        if ( searchData != null ) {
            final NodeData start = searchData.getStartNode();
            final NodeData goal = searchData.getGoalNode();

            if ( start != null && goal != null
                    && start.getLatitudeMillisec() != null && start.getLongitudeMillisec() != null
                    && goal.getLatitudeMillisec() != null && goal.getLongitudeMillisec() != null ) {
                return true;
            }
        }

        return false;
    }
}
