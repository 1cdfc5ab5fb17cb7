/*
 * Shows a list of daily cards for a saved commute route, in either its going or its returning
 * direction, inside a RecyclerView. CardRepository supplies the cards, the saved direction and the
 * station info, and the inner holder caches one DailyCardAdapter for each direction. Swapping
 * direction hides the current adapter, flips and saves the direction, then shows and attaches the
 * other adapter while swapping the header labels. When the congestion setting is on,
 * DailyPresenter is asked for predictions between the start and goal stations. The result comes
 * back through onCongestionPredictionsLoaded, is turned into tagged alert cards and is kept in
 * saved state so a restore can reuse it. Card taps open the matching activity or page and send an
 * analytics event.
 */
package com.sysazo.ui.fragment.contents.daily;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sysazo.analytics.AnalyticsTracker;
import com.sysazo.util.DateUtil;
import com.sysazo.util.NavigationItems;
import com.sysazo.local.nttransfer.R;
import com.sysazo.net.UrlBuilder;
import com.sysazo.property.AppProperty;
import com.sysazo.ui.activity.DailySettingsActivity;
import com.sysazo.ui.activity.MyRouteActivity;
import com.sysazo.ui.activity.RailInfoResultActivity;
import com.sysazo.ui.activity.TimetableResultActivity;
import com.sysazo.ui.activity.TopActivity;
import com.sysazo.ui.activity.WeatherFunctionActivity;
import com.sysazo.ui.activity.intent.ActivityIntentBuilder;
import com.sysazo.ui.base.BaseDialogFragment;
import com.sysazo.ui.base.DialogFragmentListener;
import com.sysazo.ui.base.page.BasePageSearchFragment;
import com.sysazo.ui.dialog.DialogType;
import com.sysazo.ui.fragment.contents.account.MemberInducementFragment;
import com.sysazo.ui.fragment.contents.bookmark.Bookmark;
import com.sysazo.ui.fragment.contents.daily.card.CardType;
import com.sysazo.ui.fragment.contents.daily.card.DailyCard;
import com.sysazo.ui.fragment.contents.daily.card.ExtraCard;
import com.sysazo.ui.fragment.contents.daily.card.PlaceholderCard;
import com.sysazo.ui.fragment.contents.daily.repository.CardRepository;
import com.sysazo.ui.fragment.contents.daily.model.CongestionPredictionModel;
import com.sysazo.ui.fragment.contents.daily.model.DailyStationInfo;
import com.sysazo.ui.fragment.contents.daily.model.DailyWeatherResultModel;
import com.sysazo.ui.fragment.contents.daily.model.ICardCondition;
import com.sysazo.ui.fragment.contents.daily.model.TimetableCardCondition;
import com.sysazo.ui.fragment.contents.daily.model.WeatherCardCondition;
import com.sysazo.ui.fragment.contents.myroute.MyRouteItem;
import com.sysazo.ui.fragment.contents.railInfo.value.RailInfoDetailData;
import com.sysazo.ui.fragment.contents.shortcut.ShortcutCreateDialogFragment;
import com.sysazo.ui.fragment.contents.shortcut.ShortcutCreator;
import com.sysazo.ui.fragment.contents.shortcut.ShortcutData;
import com.sysazo.ui.fragment.contents.timetable.data.RailItem;
import com.sysazo.ui.fragment.contents.transfer.TransferSearchData;
import com.sysazo.ui.fragment.contents.transfer.result.value.TransferResultValue;
import com.sysazo.net.search.ContentsSearcher;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Lifecycle order matters: onCreate builds the repository, direction, adapter holder and presenter
 * that onCreateView, onStart and the click handlers rely on, so none of those may run before it.
 */
public class DailyFragment extends BasePageSearchFragment implements DialogFragmentListener,
        DailyPresenter.DailyPresenterListener,
        DailyCardAdapter.CardAdapterListener {

    private static final String BUNDLE_KEY_VALUE = "DailyTopFragment.BUNDLE_KEY_VALUE";
    /**
     * Saved-state key for the congestion prediction list, written in onSaveInstanceState and read
     * back in onCreate.
     */
    private static final String BUNDLE_KEY_BUNDLE_KEY_CONGESTION_ALERT = "DailyTopFragment.BUNDLE_KEY_BUNDLE_KEY_CONGESTION_ALERT";

    /**
     * Set from the repository's saved direction in onCreate, flipped by the swap listener and
     * written back with setSelectedDirection, so every adapter lookup follows this field.
     */
    private Direction mRouteDirection;
    private CardRepository mDailyModel;
    private RecyclerView mRecyclerView;
    private CardAdapterHolder mAdapterHolder;
    private DailyPresenter mPresenter;
    /**
     * Stays null until predictions arrive or are restored; onResume uses null to choose between
     * fetching and rebuilding cards from this list.
     */
    private ArrayList<CongestionPredictionModel> mCongestionPredictions;
    /**
     * Snapshot of the congestion preference taken in onCreate; onStart compares it with the live
     * value to detect a change made on another screen.
     */
    private boolean mCongestionSetting;

    /** Keeps one card adapter per route direction. */
    private class CardAdapterHolder {
        /**
         * Filled lazily, at most one entry per direction, and never cleared, so an adapter lives
         * as long as the fragment.
         */
        private HashMap<Direction, DailyCardAdapter> mAdapters = new HashMap<>();

        /**
         * On the first request for a direction, builds its adapter from the repository cards; with
         * fewer than 10 cards it may append one trailing card, using the live preference rather
         * than mCongestionSetting. For example, 3 cards with a limit of 5 get a PlaceholderCard; 5
         * cards with a limit of 5 and congestion off get an ExtraCard; 5 of 5 with congestion on,
         * or 10 or more, get nothing. Later calls return the cached adapter unchanged.
         */
        public DailyCardAdapter getCardAdapter() {
            if (!mAdapters.containsKey(mRouteDirection)) {
                List<DailyCard> cardList = mDailyModel.getDailyCards(mRouteDirection);
                if (cardList.size() < 10) {
                    boolean isCongestionSetting = AppProperty.isCongestionEnabled(getActivity());
                    int maxCount = isCongestionSetting ? mDailyModel.getCongestionCardCount(mRouteDirection)
                            : mDailyModel.getNormalCardCount(mRouteDirection);
                    if (cardList.size() < maxCount) {
                        // Appended straight to the list returned by the repository before it goes
                        // to the adapter.
                        cardList.add(new PlaceholderCard());
                    } else if (!isCongestionSetting) {
                        cardList.add(new ExtraCard());
                    }
                }
                mAdapters.put(mRouteDirection, new DailyCardAdapter(getActivity(), cardList, DailyFragment.this));
            }
            return mAdapters.get(mRouteDirection);
        }

        public void showCards() {
            getCardAdapter().show();
        }

        public void hideCards() {
            getCardAdapter().hide();
        }

        /**
         * Refreshes only the current direction's adapter, then always requests new predictions,
         * even when the congestion setting is off.
         */
        public void refreshCards() {
            getCardAdapter().refresh();
            fetchCongestionPredictions();
        }
    }

    /**
     * The arguments carry only an empty serializable marker, so every instance is built the same
     * way.
     */
    public static DailyFragment newInstance() {
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_KEY_VALUE, new DailyTopMarker());
        DailyFragment fragment = new DailyFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private boolean isCongestionSettingChanged() {
        return mCongestionSetting != AppProperty.isCongestionEnabled(getActivity());
    }

    /**
     * Throws if the repository has no entry or station info for the current direction; the result
     * comes back asynchronously through onCongestionPredictionsLoaded.
     */
    private void fetchCongestionPredictions() {
        DailyStationInfo stationInfo = mDailyModel.findByDirection(mRouteDirection).getStationInfo();
        mPresenter.requestCongestionPredictions(getContext(),
                stationInfo.getStartStation().getNodeId(), stationInfo.getGoalStation().getNodeId());
    }

    /**
     * Two header controls share this behaviour; only the action label passed to the analytics
     * event differs.
     */
    private View.OnClickListener createDirectionSwapListener(final TextView routeButton, final TextView startStation, final TextView goalStation, final String action) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hiding must happen before the flip, because getCardAdapter resolves by
                // mRouteDirection; after the flip the same call returns, or first builds, the
                // other direction's adapter.
                mAdapterHolder.hideCards();
                mRouteDirection = mRouteDirection.opposite();
                mDailyModel.setSelectedDirection(mRouteDirection);
                mAdapterHolder.showCards();

                // The RecyclerView still holds the old direction's adapter until it is replaced
                // here.
                mRecyclerView.setAdapter(mAdapterHolder.getCardAdapter());
                routeButton.setText(getString(mRouteDirection.isGoing() ? R.string.daily_top_route_going
                        : R.string.daily_top_route_returning));

                // The station labels are swapped in place rather than reread from the repository,
                // relying on the return route being the reverse of the going route.
                CharSequence start = startStation.getText();
                startStation.setText(goalStation.getText());
                goalStation.setText(start);
                AnalyticsTracker.sendEvent(getActivity(), "デイリー", action, null, 0L);
            }
        };
    }

    private void bindHeader(View v) {
        TextView startStation = (TextView) v.findViewById(R.id.daily_top_start_station);
        TextView goalStation = (TextView) v.findViewById(R.id.daily_top_goal_station);
        TextView routeButton = (TextView) v.findViewById(R.id.direction_text);

        // Labels come from the current direction's station info, so the header matches the adapter
        // attached in onCreateView.
        DailyStationInfo stationInfo = mDailyModel.findByDirection(mRouteDirection).getStationInfo();

        String startName = stationInfo.getStartStation().getName();
        String goalName = stationInfo.getGoalStation().getName();

        routeButton.setText(getString(mRouteDirection.isGoing() ? R.string.daily_top_route_going
                : R.string.daily_top_route_returning));
        startStation.setText(startName);
        goalStation.setText(goalName);

        // Tapping the station area opens the route settings screen rather than swapping direction.
        v.findViewById(R.id.daily_top_station_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(DailySettingsActivity.createRouteSettingIntent(getActivity()));
                AnalyticsTracker.sendEvent(getActivity(), "デイリー", "ルート変更", "デイリーTOP", 0L);
            }
        });

        v.findViewById(R.id.daily_top_change_button).setOnClickListener(
                createDirectionSwapListener(routeButton, startStation, goalStation, "入替ボタン")
        );

        routeButton.setOnClickListener(
                createDirectionSwapListener(routeButton, startStation, goalStation, "行き/帰りのルートタップ")
        );
    }

    /**
     * Removing every card with the shared tag first means repeated calls from onResume or a reload
     * replace the alerts instead of stacking duplicates.
     */
    private void addCongestionCards(List<CongestionPredictionModel> activeCongestionBefores) {
        mAdapterHolder.getCardAdapter().removeByTag("congestion_header_tag");
        for (final CongestionPredictionModel model : activeCongestionBefores) {
            // Only predictions that report an alert become cards; with none, the old alerts are
            // still removed.
            if (!model.getCongestionItems().hasCongestionAlert())
                continue;
            mAdapterHolder.getCardAdapter().addItem(new DailyCardAdapter.CardItem() {
                @Override
                public String getTag() {
                    return "congestion_header_tag";
                }

                @Override
                public View createView(LayoutInflater inflater, ViewGroup parent) {
                    View view = inflater.inflate(R.layout.daily_congestion_alert_item, parent, false);

                    setupCongestionTitle(model, view);
                    setupCongestionUpdateTime(view);

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String updown = null;
                            String destination = null;
                            RailItem currentRoute = null;

                            // The alert belongs to the start station of the current direction or to that of the opposite one
                            boolean isStartStation = mDailyModel.findByDirection(mRouteDirection).getStationInfo()
                                    .getStartStation().getName().equals(model.getCongestionItems().getName());
                            // Timetable conditions come from the current direction when the
                            // alert's station is its start station, otherwise from the opposite
                            // direction.
                            List<ICardCondition> cardConditions = mDailyModel.getCardConditions(isStartStation ? mRouteDirection : mRouteDirection.opposite(), CardType.TIMETABLE);
                            for (ICardCondition cardCondition : cardConditions) {
                                TimetableCardCondition timetableCondition = (TimetableCardCondition) cardCondition;
                                // The first condition whose node id matches the alert's id wins;
                                // if none matches, route, destination and up/down stay null and
                                // are passed on as null.
                                if (model.getCongestionItems().getId().equals(timetableCondition.getNodeId())) {
                                    currentRoute = new RailItem(timetableCondition.getNodeId(), timetableCondition.getStationName(), timetableCondition.getRailId(),
                                            timetableCondition.getRailName(), null);
                                    destination = timetableCondition.getDestination();
                                    updown = timetableCondition.getUpDown();
                                    break;
                                }
                            }
                            // The direction passed is fixed by which start station matched, not by
                            // mRouteDirection: a match always gives GOING, even while the
                            // returning direction is shown.
                            Direction currentDirection = isStartStation ? Direction.GOING : Direction.RETURNING;
                            startPage(DailyCongestionPredictionGraphTabFragment.newInstance(currentDirection, model, currentRoute, destination, updown), false);
                        }
                    });

                    return view;
                }

                private void setupCongestionTitle(CongestionPredictionModel model, View convertView) {
                    TextView titleView = ((TextView) convertView.findViewById(R.id.congestion_alert_title));
                    String title = getString(R.string.daily_congestion_alert_title, model.getCongestionItems().getName());
                    titleView.setText(title);
                }

                private void setupCongestionUpdateTime(View convertView) {
                    // Month/day and hour are formatted with no time passed in, when the card view
                    // is created.
                    String month = DateUtil.format(DateUtil.DateFormatType.DATETIME_M_d);
                    String hour = DateUtil.format(DateUtil.DateFormatType.DATETIME_HH);
                    String time = getString(R.string.daily_congestion_alert_update_time, month, hour);
                    ((TextView) convertView.findViewById(R.id.congestion_alert_update_time)).setText(time);
                }
            });
        }
    }

    @Override
    public void onWeatherCardClicked(DailyWeatherResultModel resultModel, WeatherCardCondition weatherCondition) {
        startActivity(WeatherFunctionActivity.createIntent(getActivity(), resultModel, weatherCondition));
        AnalyticsTracker.sendEvent(getActivity(), "デイリー", "カードタップ", getString(R.string.daily_weather_title), 0L);
    }

    @Override
    public void onTimetableCardClicked(TimetableCardCondition timetableCondition, String destination) {
        RailItem timetableItem = new RailItem(
                timetableCondition.getNodeId(), timetableCondition.getStationName(),
                timetableCondition.getRailId(), timetableCondition.getRailName(), null);

        // An empty header is passed when the card has no destination.
        String header = "";
        if (destination != null) {
            header = getString(R.string.tmt_rail_destination, destination);
        }

        startActivity(TimetableResultActivity.createResultIntent(
                getActivity(), timetableItem, timetableCondition.getUpDown(),
                header, null, null, null, false, null, null, false));
        AnalyticsTracker.sendEvent(getActivity(), "デイリー", "カードタップ", getString(R.string.daily_timetable_title), 0L);
    }

    @Override
    public void onRailInfoCardClicked(RailInfoDetailData railInfoDetailData) {
        // The rail info detail screen takes a list, so the single tapped item is wrapped in one.
        ArrayList<RailInfoDetailData> detailList = new ArrayList<>();
        detailList.add(railInfoDetailData);
        startActivity(RailInfoResultActivity.createRailInfoDetailListIntent(getActivity(), detailList, null, false));
        AnalyticsTracker.sendEvent(getActivity(), "デイリー", "カードタップ", getString(R.string.daily_railinfo_title), 0L);
    }

    @Override
    public void onMyRouteCardClicked(TransferResultValue resultValue, TransferSearchData searchData, MyRouteItem routeItem) {
        startActivity(MyRouteActivity.createIntent(getActivity(), resultValue, searchData, routeItem));
        AnalyticsTracker.sendEvent(getActivity(), "デイリー", "カードタップ", getString(R.string.daily_myroute_title), 0L);
    }

    @Override
    protected String getPageFragmentTag() {
        // The class name doubles as the page tag, so every instance of this fragment shares one
        // tag.
        return getClass().getName();
    }

    @Override
    public void onCancelDialogFragment(BaseDialogFragment baseDialogFragment, int dialogId) {

    }

    @Override
    public void onClickDialogFragment(BaseDialogFragment dialogFragment, int dialogId, int which) {
        // The callback can arrive after the fragment has detached, when getActivity returns null
        // and the shortcut creator and analytics calls would have no context.
        if (getActivity() == null) {
            return;
        }
        DialogType type = DialogType.fromRequestCode(dialogId);
        switch (type) {
            case SHORTCUT_CREATE:
                // Only the positive button creates the shortcut; other buttons and other dialog
                // types are ignored.
                if (which == AlertDialog.BUTTON_POSITIVE) {
                    ShortcutCreateDialogFragment shortcutDialog = (ShortcutCreateDialogFragment) dialogFragment;
                    ShortcutData shortcut = shortcutDialog.getShortcut();
                    new ShortcutCreator(getActivity(), shortcut).create();
                    AnalyticsTracker.sendEvent(getActivity(), "デイリー", "ショートカット登録", null, 0L);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDailyModel = new CardRepository(getActivity());
        mRouteDirection = mDailyModel.getSavedDirection();
        mCongestionSetting = AppProperty.isCongestionEnabled(getActivity());
        // Default cards for both directions are created only on first launch and only when
        // congestion is off.
        if (!mCongestionSetting && mDailyModel.isFirstLaunch()) {
            mDailyModel.initCards(Direction.GOING);
            mDailyModel.initCards(Direction.RETURNING);
        }
        mAdapterHolder = new CardAdapterHolder();
        mPresenter = new DailyPresenter(this);

        if (savedInstanceState != null) {
            // Restores predictions saved by onSaveInstanceState so onResume can rebuild alert
            // cards without a new request; the value may be null if none had loaded.
            mCongestionPredictions = (ArrayList<CongestionPredictionModel>) savedInstanceState.getSerializable(BUNDLE_KEY_BUNDLE_KEY_CONGESTION_ALERT);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_daily_top, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setupActionBar(R.string.navigation_item_daily);
        View v = inflater.inflate(R.layout.fragment_daily, container, false);
        bindHeader(v);
        mRecyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The first adapter is built here, so the repository must already hold cards for the saved
        // direction.
        mRecyclerView.setAdapter(mAdapterHolder.getCardAdapter());

        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        return v;
    }

    @Override
    public void onDismissDialogFragment(BaseDialogFragment baseDialogFragment, int dialogId) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_daily_shortcut:
                Bookmark bookmark = new Bookmark();
                bookmark.setTitle(getString(R.string.navigation_item_daily));
                // The bookmark key is the current time to the second, so shortcuts made within one
                // second share a key.
                bookmark.setKey(DateUtil.format(Calendar.getInstance(), DateUtil.DateFormatType.DATETIME_yyyyMMddHHmmss));
                ShortcutCreateDialogFragment createDialog =
                        ShortcutCreateDialogFragment.newInstance(ShortcutCreator.ShortcutSource.DAILY_TOP, bookmark, null);
                showDialogFragment(createDialog, DialogType.SHORTCUT_CREATE.getRequestCode());
                break;
            case R.id.menu_daily_setting:
                startActivity(DailySettingsActivity.createSettingIntent(getActivity(), mRouteDirection));
                break;
            case R.id.menu_daily_refresh:
                // Reloads only the direction now on screen; the other direction's cached adapter
                // is left as is.
                mAdapterHolder.refreshCards();
                AnalyticsTracker.sendEvent(getActivity(), "デイリー", "更新", null, 0L);
                break;
            default:
                break;
        }
        // Every branch falls through to super, so handled items still return super's result.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Guards the presenter call in case onPause runs before onCreate has set it.
        if (mPresenter != null) {
            mPresenter.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity activity = getActivity();
        if (activity instanceof TopActivity) {
            ((TopActivity) activity).setNavigationButton(NavigationItems.NavigationItem.DAILY);
        }
        // With congestion off nothing is fetched, so mCongestionPredictions stays null.
        if (mCongestionSetting) {
            if (mCongestionPredictions == null) {
                fetchCongestionPredictions();
            } else {
                addCongestionCards(mCongestionPredictions);
            }
        }
    }

    @Override
    protected void onRetrySearch(ContentsSearcher searcher) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the list even when null, which onCreate then restores as null.
        outState.putSerializable(BUNDLE_KEY_BUNDLE_KEY_CONGESTION_ALERT, mCongestionPredictions);
    }

    @Override
    public void onShowDialogFragment(BaseDialogFragment baseDialogFragment, int dialogId) {
    }

    @Override
    public void onStart() {
        super.onStart();
        // Cards are built according to the congestion preference, so a changed preference reopens
        // the top activity with FLAG_ACTIVITY_CLEAR_TOP instead of showing stale cards.
        if (isCongestionSettingChanged()) {
            // The setting changed while away: restart from the top screen
            ActivityIntentBuilder builder = ActivityIntentBuilder.create(getActivity());
            builder.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(builder.createIntent());
        } else {
            mAdapterHolder.showCards();
        }
    }

    @Override
    protected void onStartSearch() {

    }

    @Override
    public void onStop() {
        super.onStop();
        // Matches the showCards call in onStart, so each visible period has one show and one hide
        // on the same adapter unless the direction is swapped in between.
        mAdapterHolder.hideCards();
    }

    @Override
    public void onCongestionPredictionsLoaded(List<CongestionPredictionModel> congestionPredictions) {
        // Copied into an ArrayList so onSaveInstanceState can store it as Serializable, and so
        // later changes to the caller's list do not affect it.
        mCongestionPredictions = new ArrayList<>(congestionPredictions);
        addCongestionCards(mCongestionPredictions);
    }

    @Override
    public void onAddCardClicked() {
        // Only cards addable to the current direction are offered by the settings screen.
        startActivity(DailySettingsActivity.createAddCardIntent(getActivity(), mRouteDirection,
                mDailyModel.getAddableCards(mRouteDirection)));
        AnalyticsTracker.sendEvent(getActivity(), "デイリー", "カード追加", null, 0L);
    }

    @Override
    public void onMemberInducementClicked() {
        startPage(MemberInducementFragment.newInstanceForPageType(UrlBuilder.AccountPage.ClientType.DAILY), false);
        AnalyticsTracker.sendEvent(getActivity(), "デイリー", "会員誘導ボタンタップ", "デイリーTOP", 0L);
    }

    /**
     * Empty marker stored in the arguments by newInstance.
     */
    private static final class DailyTopMarker implements Serializable {
    }
}
