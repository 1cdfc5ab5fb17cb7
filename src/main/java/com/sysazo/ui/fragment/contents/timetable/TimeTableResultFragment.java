package com.sysazo.ui.fragment.contents.timetable;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sysazo.analytics.AnalyticsTracker;
import com.sysazo.app.AppLauncher;
import com.sysazo.commons.error.SearchFailure;
import com.sysazo.local.nttransfer.R;
import com.sysazo.net.ContentsError;
import com.sysazo.net.SearchResult;
import com.sysazo.net.UrlBuilder;
import com.sysazo.net.search.ContentsSearcher;
import com.sysazo.net.search.SearchCallback;
import com.sysazo.preference.AppPreferences;
import com.sysazo.property.AppProperty;
import com.sysazo.provider.localstation.LocalStationProvider;
import com.sysazo.ui.activity.PostCongestionActivity;
import com.sysazo.ui.base.BaseDialogFragment;
import com.sysazo.ui.base.DialogFragmentListener;
import com.sysazo.ui.base.page.BasePageFragment;
import com.sysazo.ui.base.page.BasePageSearchFragment;
import com.sysazo.ui.base.page.PageLayoutSwitcher;
import com.sysazo.ui.dialog.AlertDialogFragment;
import com.sysazo.ui.dialog.ConfirmExternalLinkDialogFragment;
import com.sysazo.ui.dialog.CountdownWidgetIntroductionDialogFragment;
import com.sysazo.ui.dialog.DialogType;
import com.sysazo.ui.dialog.ProgressDialogFragment;
import com.sysazo.ui.dialog.TimetableShortcutIntroductionDialogFragment;
import com.sysazo.ui.fragment.contents.account.MemberInducementFragment;
import com.sysazo.ui.fragment.contents.bookmark.Bookmark;
import com.sysazo.ui.fragment.contents.bookmark.BookmarkCategory;
import com.sysazo.ui.fragment.contents.bookmark.BookmarkDialogFragment;
import com.sysazo.ui.fragment.contents.bookmark.BookmarkInvalidRegisterDialogFragment;
import com.sysazo.ui.fragment.contents.bookmark.BookmarkRegistrar;
import com.sysazo.ui.fragment.contents.bookmark.timetable.TimetableBookmarkFragment;
import com.sysazo.ui.fragment.contents.crowdreport.data.CongestionReport;
import com.sysazo.ui.fragment.contents.datetime.DateTimeCondition;
import com.sysazo.ui.fragment.contents.datetime.DateTimeSettingDialogFragment;
import com.sysazo.ui.fragment.contents.myrail.MyRailData;
import com.sysazo.ui.fragment.contents.myrail.data.MyRailActions;
import com.sysazo.ui.fragment.contents.myrail.data.MyRailItem;
import com.sysazo.ui.fragment.contents.railInfo.detail.RailInfoDetailResult;
import com.sysazo.ui.fragment.contents.railInfo.detail.RailInfoDetourFragment;
import com.sysazo.ui.fragment.contents.railInfo.value.RailInfoContentsParser;
import com.sysazo.ui.fragment.contents.railInfo.value.RailInfoDetailData;
import com.sysazo.ui.fragment.contents.shortcut.ShortcutCreateDialogFragment;
import com.sysazo.ui.fragment.contents.shortcut.ShortcutCreator;
import com.sysazo.ui.fragment.contents.shortcut.ShortcutData;
import com.sysazo.ui.fragment.contents.stopstation.CrowdedGraphFragment;
import com.sysazo.ui.fragment.contents.stopstation.SpecifiedTrainData;
import com.sysazo.ui.fragment.contents.stopstation.SpecifiedTrainSectionSelectFragment;
import com.sysazo.ui.fragment.contents.stopstation.StopSearchData;
import com.sysazo.ui.fragment.contents.stopstation.StopStationFragment;
import com.sysazo.ui.fragment.contents.timetable.crowdedforecast.CrowdedForecastLegendFragment;
import com.sysazo.ui.fragment.contents.timetable.data.RailItem;
import com.sysazo.ui.fragment.contents.timetable.data.RouteDetail;
import com.sysazo.ui.fragment.contents.timetable.data.TimetableItem;
import com.sysazo.ui.fragment.contents.timetable.data.TimetableParser;
import com.sysazo.ui.fragment.contents.transfer.NodeData;
import com.sysazo.ui.fragment.contents.transfer.top.TransferTopFragment;
import com.sysazo.ui.widget.LoadStateHolder.LayoutState;
import com.sysazo.ui.widget.ShortcutTutorial;
import com.sysazo.util.CarrierUtils;
import com.sysazo.util.ContentsParser;
import com.sysazo.util.DateUtil;
import com.sysazo.util.DateUtil.DateFormatType;
import com.sysazo.util.PreferenceHelper;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 時刻表・結果画面を表示するフラグメントです。
 */
public class TimeTableResultFragment extends BasePageSearchFragment implements
        AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener, DialogFragmentListener,
        DateTimeSettingDialogFragment.OnDateTimeSetListener, TimetableGridAdapter.OnTrainClickListener {

    /**
     * Keys for the arguments bundle written by newInstance; onCreate reads most of them, while the
     * up/down and destination values are read again from the arguments each time a URL is built.
     * BUNDLE_KEY_VALUE holds the SearchState, which therefore lasts as long as the arguments
     * bundle does.
     */
    private static final String BUNDLE_KEY_SEARCH_DATA = "TimeTableResultFragment.BUNDLE_KEY_SEARCH_DATA";
    private static final String BUNDLE_KEY_UP_DOWN = "TimeTableResultFragment.BUNDLE_KEY_UP_DOWN";
    private static final String BUNDLE_KEY_DESTINATION = "TimeTableResultFragment.BUNDLE_KEY_DESTINATION";
    private static final String BUNDLE_KEY_TRAIN_ID = "TimeTableResultFragment.BUNDLE_KEY_TRAIN_ID";
    private static final String BUNDLE_KEY_VALUE = "TimeTableResultFragment.BUNDLE_KEY_VALUE";
    private static final String BUNDLE_KEY_BOOKMARK_DATA = "TimeTableResultFragment.BUNDLE_KEY_BOOKMARK_DATA";
    private static final String BUNDLE_KEY_SEARCH_DATE_TIME = "TimeTableResultFragment.BUNDLE_KEY_SEARCH_DATE_TIME";
    private static final String BUNDLE_KEY_PREVIOUS = "TimeTableResultFragment.BUNDLE_KEY_PREVIOUS";
    private static final String BUNDLE_KEY_NEXT = "TimeTableResultFragment.BUNDLE_KEY_NEXT";
    private static final String BUNDLE_KEY_IS_FIRST_STOP = "TimeTableResultFragment.BUNDLE_KEY_IS_FIRST_STOP";
    private static final String BUNDLE_KEY_TRAIN_TYPE_LIST = "TimeTableResultFragment.BUNDLE_KEY_TRAIN_TYPE_LIST";
    private static final String BUNDLE_KEY_ARRIVE_STATION_LIST = "TimeTableResultFragment.BUNDLE_KEY_ARRIVE_STATION_LIST";
    private static final String BUNDLE_KEY_IS_RAIL_SELECT = "TimeTableResultFragment.BUNDLE_KEY_IS_RAIL_SELECT";
    private static final String BUNDLE_KEY_IS_SHORTCUT = "TimeTableResultFragment.BUNDLE_KEY_IS_SHORTCUT";
    /**
     * Key put on the specified-train confirm dialog's own arguments, not on this fragment's;
     * onClickDialogFragment reads the train data back under it when the SPECIFIED_TRAIN_CONFIRM
     * dialog is answered.
     */
    private static final String DIALOG_BUNDLE_KEY_SPECIFIED_TRAIN = "TimeTableResultFragment.DIALOG_BUNDLE_KEY_SPECIFIED_TRAIN";

    // 表示タイプを保存するプリファレンス
    private static final String PREF_NAME = "pref_sysazo";
    /**
     * Preference entry that remembers whether the list or the grid was last chosen; initViews and
     * onPrepareOptionsMenu read it with the list type as default, and the two switch menu items
     * write it.
     */
    private static final String PREF_KEY_LAST_TIMETABLE_VIEW_TYPE = "last_timetable_view_type";

    // 時刻表の表示タイプ
    private static final int TIMETABLE_VIEW_TYPE_LIST = 11;
    /**
     * The only two view type codes switchViewType acts on; any other value leaves both containers'
     * visibility as it was and only re-scrolls.
     */
    private static final int TIMETABLE_VIEW_TYPE_GRID = 12;

    /**
     * Height of the separator footer in dp; addListFooters multiplies it by the screen density, so
     * at a density of 2.0 the separator is 10 px tall.
     */
    private static final float GRID_FOOTER_SIZE = 5;

    /**
     * Results cached across view recreation, kept inside the arguments bundle and reached through
     * getState. Day-mode and date-time results have separate slots, so fetching in one mode does
     * not overwrite the other mode's data; the flags record offline display, whether the bus
     * search has finished and what it found.
     */
    private static final class SearchState implements Serializable {
        // 時刻表データ
        private RouteDetail timetableResult;
        // 時刻表(日時指定)データ
        private RouteDetail dateTimetableResult;
        // 運行情報データ
        private RailInfoDetailResult railInfoResult;
        // マイ路線リストデータ
        private List<MyRailItem> myRailList;
        // 日付を変更しているかどうか
        private boolean isDateTimeMode = false;
        // オフライン状態かどうか
        private boolean isOffline = false;
        // APIから情報を取得済みかどうか
        private boolean isSearched = false;
        // 周辺のバス現在地有無
        private boolean hasBusInfo = false;
    }

    /**
     * 曜日のタイプ
     */
    public enum DayType {
        /**
         * Each day type pairs the day key that appears in the result data with the radio button
         * that selects it; fromKey maps a key to its type and getRadioButtonId gives the button to
         * check.
         */
        Weekday("weekDay", R.id.tmt_result_radio_button_weekday),
        Saturday("saturDay", R.id.tmt_result_radio_button_saturday),
        Holiday("sunDay", R.id.tmt_result_radio_button_holiday);
        protected String dayKey;
        protected int radioButtonId;

        DayType(String dayKey, int radioButtonId) {
            this.dayKey = dayKey;
            this.radioButtonId = radioButtonId;
        }

        /**
         * Scans the three constants for a matching key; an unknown key, or a null one, since
         * equals is called on the constant's key, falls back to Weekday.
         */
        public static DayType fromKey(String key) {
            DayType result = DayType.Weekday;
            for (DayType dayType : DayType.values()) {
                if (dayType.dayKey.equals(key)) {
                    result = dayType;
                    break;
                }
            }
            return result;
        }

        /**
         * Chooses today's type from the weekday number alone: Sunday gives Holiday, Saturday gives
         * Saturday and every other day gives Weekday, so a public holiday on a weekday still maps
         * to Weekday. updateResultView uses it in place of the stored day key when showing offline
         * bookmark data.
         */
        public static DayType getCurrentDayType() {
            DayType result;
            int dayOfWeek = DateUtil.getDayOfWeek();
            switch (dayOfWeek) {
                case Calendar.SUNDAY:
                    result = DayType.Holiday;
                    break;
                case Calendar.SATURDAY:
                    result = DayType.Saturday;
                    break;
                default:
                    result = DayType.Weekday;
                    break;

            }
            return result;
        }

        /**
         * Used by updateResultView to check the matching radio button and by findDayTypeById to
         * map a checked button id back to its day type.
         */
        public int getRadioButtonId() {
            return radioButtonId;
        }

    }

    // 駅名
    private TextView stationNameText;
    /**
     * The kana reading is cached once found: updateTitles tries the local station data first, and
     * updateHeader falls back to the result's kana only while this is still null.
     */
    private TextView stationRubyText;
    private String stationKana;

    // 前の駅名
    private TextView prevStationText;
    /**
     * Neighbouring station names passed by the caller; when both are null, updateHeader shows the
     * names from the result instead.
     */
    private String previousStation;
    // 次の駅名
    private TextView nextStationText;
    /**
     * Next station name from the arguments; it is shown only together with previousStation, so
     * when just one of them is given the other label is hidden rather than taken from the result.
     */
    private String nextStation;

    // 路線名
    private TextView lineText;
    // 方面
    private TextView destinationText;
    // ヘッダの色付きの線
    private View lineView;
    // ヘッダのグラデーション表示用
    private View gradationView;
    // 曜日の切り替え
    private RadioGroup typeRadioGroup;

    /**
     * The two containers swapped by switchViewType; scrollToPosition scrolls only whichever of
     * them is currently visible.
     */
    private RelativeLayout listContainer;
    private FrameLayout gridContainer;

    // 時刻表リストの表示
    private TimeTableListView listView;

    /**
     * Replaced by a new adapter on every setTrainList call; updateResultView creates it only while
     * it is still null.
     */
    private TimetableAdapter listAdapter;
    // リストに表示するアイテムのリスト
    private List<TimetableItem> displayedTrains = null;

    //時刻表グリッドの表示
    private TimeTableRecyclerView gridView;
    /**
     * Rebuilt like listAdapter in setTrainList; every instance gets this fragment as its train
     * click listener so a tapped cell opens the train menu.
     */
    private TimetableGridAdapter gridAdapter;

    // 日時指定時刻表
    private TextView dateText;
    /**
     * Either the date-time passed by the caller or a fresh condition made in onCreate;
     * onDateTimeSet replaces it, and the options menu opens the date dialog with a copy of it.
     */
    private DateTimeCondition searchDateTime;
    /**
     * True while a date-time request is pending; it makes requestTimetable fetch again even when
     * cached data exists, and the timetable callback clears it on finish, cancel and failure.
     */
    private boolean isDateSearch = false;
    /**
     * Makes the line colour slide-in in updateHeader play only once per view; onCreateView resets
     * it before a date search so the new result animates again.
     */
    private boolean isAnimated = false;

    // 時刻表時刻取得通信クライアント
    private ContentsSearcher timetableSearcher;

    // マイ路線
    private List<MyRailItem> myRailList;

    // バスロケ
    private ContentsSearcher busLocationSearcher;
    /**
     * Copy of the bus flag in SearchState, refreshed when the bus search finishes and restored in
     * onCreateView.
     */
    private boolean hasBusInfo = false;
    private TextView busLocationButton;

    // 運行情報
    private List<RailInfoDetailData> railInfoList;
    /**
     * Created once in onStartSearch; its callback stores the disruption details in SearchState.
     */
    private ContentsSearcher railInfoSearcher;
    private View railInfoButton;

    // 選択した曜日
    private DayType selectedDayType = DayType.Weekday;
    // データ検索条件
    private RailItem searchData;

    //  時刻表結果データ
    private RouteDetail resultData;
    //  時刻表結果データ
    private RouteDetail.RouteHeader timetable;

    // 平日の時刻表
    private List<TimetableItem> weekdayTrains;
    // 平日の時刻表(フィルタされたもの)
    private List<TimetableItem> sortedWeekdayTrains;
    // 土曜日の時刻表
    private List<TimetableItem> saturdayTrains;
    // 土曜日の時刻表(フィルタされたもの)
    private List<TimetableItem> sortedSaturdayTrains;
    // 日祝日の時刻表
    private List<TimetableItem> holidayTrains;
    // 日祝日の時刻表(フィルタされたもの)
    private List<TimetableItem> sortedHolidayTrains;
    // 日時指定で取得した時刻表
    private List<TimetableItem> currentTrains;
    // 日時指定で取得した時刻表（絞り込み適用）
    private List<TimetableItem> filteredTrains;
    // 絞り込み処理が適用されているか判別
    private boolean isSortActive = false;

    // ソートダイアログフラグメント
    private TimeTableSortDialogFragment sortDialog;
    // 絞り込みボタン
    private CheckedTextView sortButton;

    // 現在の時刻のkey(日時指定時だけ)
    private String currentTimeKey = null;
    // 移動区間画面から呼ばれたかどうか
    private boolean isTrainSearch = false;
    // 列車ID
    private String mTrainId = null;

    // ブックマーク
    private ImageView bookmarkButton;
    // ブックマーク済かどうか
    private boolean isBookmarked = false;
    // ブックマーク済データ
    private Bookmark bookmarkData;

    // プレミアム会員誘導ボタン
    private Button premiumButton;

    // ブックマーク登録ヘルパークラス
    private BookmarkRegistrar bookmarkHelper;

    // プログレスダイアログ
    private ProgressDialogFragment progressDialog;

    // ビュー生成済みかどうか
    private boolean isViewCreated = false;

    // 移動区間画面でフィルターされている場合のデータ
    private boolean isFirstStop;
    /**
     * Filter conditions passed in by a shortcut; updateResultView and initSortButton apply them
     * only when isShortcut is set, and a null or empty list means that condition is not used.
     */
    private List<String> trainTypeList;
    private List<String> arriveStationList;
    private boolean isShortcut;

    // レイアウトの切り替え
    private PageLayoutSwitcher mLayoutSwitcher;

    // 駅から探すで鉄道を選択し遷移してきたフラグ
    private boolean isRailSelect = false;

    /**
     * インスタンスを生成します。
     *
     * @param searchData   検索条件データ
     * @param upDown       上下線の種類
     * @param destination  方面名
     * @param bookmarkData ブックマークデータ
     * @param dateTime     日付時間データ
     * @param trainId      列車ID
     * @return インスタンス
     */
    public static TimeTableResultFragment newInstance(RailItem searchData, String upDown, String destination, Bookmark bookmarkData, DateTimeCondition dateTime, String trainId) {
        // Delegates with no neighbouring stations, no filters and the rail-select flag off.
        return newInstance(searchData, upDown, destination, bookmarkData, dateTime, null, null, trainId, false, null, null, false);
    }

    /**
     * インスタンスを生成します。
     *
     * @param searchData        検索条件データ
     * @param upDown            上下線の種類
     * @param destination       方面名
     * @param bookmarkData      ブックマークデータ
     * @param dateTime          日付時間データ
     * @param previousStation   前の駅
     * @param nextStation       次の駅
     * @param trainId           列車ID
     * @param isStop            当駅始発で絞り込むかどうか
     * @param trainTypeList     列車種別
     * @param arriveStationList 行き先
     * @param isRailSelect      鉄道を選択して遷移したかどうか
     * @return インスタンス
     */
    public static TimeTableResultFragment newInstance(RailItem searchData, String upDown, String destination, Bookmark bookmarkData, DateTimeCondition dateTime, String previousStation, String nextStation, String trainId, boolean isStop, ArrayList<String> trainTypeList, ArrayList<String> arriveStationList, boolean isRailSelect) {

        // 検索条件を含むargumentを作成
        Bundle args = new Bundle();
        args.putSerializable(BUNDLE_KEY_SEARCH_DATA, searchData);
        args.putString(BUNDLE_KEY_UP_DOWN, upDown);
        args.putString(BUNDLE_KEY_DESTINATION, destination);
        args.putString(BUNDLE_KEY_TRAIN_ID, trainId);
        // Each new instance starts with an empty SearchState; later fetches fill it in place
        // through getState.
        args.putSerializable(BUNDLE_KEY_VALUE, new SearchState());
        //ブックマークデータ
        args.putSerializable(BUNDLE_KEY_BOOKMARK_DATA, bookmarkData);
        // 日付時間データを追加
        args.putSerializable(BUNDLE_KEY_SEARCH_DATE_TIME, dateTime);
        //前の駅と次の駅
        args.putSerializable(BUNDLE_KEY_PREVIOUS, previousStation);
        // putSerializable is used for these strings; getString reads them back in onCreate, since
        // a String is what is stored under the key.
        args.putSerializable(BUNDLE_KEY_NEXT, nextStation);
        // 当駅始発で絞り込むかどうかを追加
        args.putBoolean(BUNDLE_KEY_IS_FIRST_STOP, isStop);

        // Null lists may be stored here; filterTrains and initSortButton treat a null or empty
        // list as no filter.
        args.putStringArrayList(BUNDLE_KEY_TRAIN_TYPE_LIST, trainTypeList);
        args.putStringArrayList(BUNDLE_KEY_ARRIVE_STATION_LIST, arriveStationList);

        // 鉄道から選択かどうかフラグを追加
        args.putBoolean(BUNDLE_KEY_IS_RAIL_SELECT, isRailSelect);

        // インスタンス生成
        TimeTableResultFragment fragment = new TimeTableResultFragment();
        // Everything the fragment needs is in the arguments, so the no-argument constructor is
        // enough for the system to recreate it.
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * インスタンスを生成します。
     *
     * @param searchData   検索条件データ
     * @param upDown       上下線の種類
     * @param destination  方面名
     * @param bookmarkData ブックマークデータ
     * @param dateTime     日付時間データ
     * @param trainId      列車ID
     * @param isRailSelect 鉄道を選択して遷移したかどうか
     * @return インスタンス
     */
    public static TimeTableResultFragment newInstance(RailItem searchData, String upDown, String destination, Bookmark bookmarkData, DateTimeCondition dateTime, String trainId, boolean isRailSelect) {
        // Same as the six-argument version, except that it passes the rail-select flag through.
        return newInstance(searchData, upDown, destination, bookmarkData, dateTime, null, null, trainId, false, null, null, isRailSelect);
    }

    /**
     * インスタンスを生成します。
     *
     * @param searchData   検索条件データ
     * @param upDown       上下線の種類
     * @param destination  方面名
     * @param bookmarkData ブックマークデータ
     * @param dateTime     日付時間データ
     * @param trainId      列車ID
     * @return インスタンス
     */
    public static TimeTableResultFragment newInstance(RailItem searchData, String upDown, String destination, Bookmark bookmarkData, DateTimeCondition dateTime, String trainId, boolean isStop, ArrayList<String> trainTypeList, ArrayList<String> arriveStationList, boolean isShortcut) {
        // Builds the instance through the main factory with rail select off, then adds the
        // shortcut flag to the same arguments bundle before setting it again.
        TimeTableResultFragment fragment = newInstance(searchData, upDown, destination, bookmarkData, dateTime, null, null, trainId, isStop, trainTypeList, arriveStationList, false);
        Bundle args = fragment.getArguments();
        args.putBoolean(BUNDLE_KEY_IS_SHORTCUT, isShortcut);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 隠蔽コンストラクタ。
     * {@link #newInstance}を使用してください。
     */
    @Deprecated
    public TimeTableResultFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These lists are created up front because later code clears and refills them in place,
        // even before any data has arrived.
        sortedWeekdayTrains = new ArrayList<TimetableItem>();
        sortedSaturdayTrains = new ArrayList<TimetableItem>();
        sortedHolidayTrains = new ArrayList<TimetableItem>();
        filteredTrains = new ArrayList<TimetableItem>();
        displayedTrains = new ArrayList<TimetableItem>();

        // searchData may be null; requestTimetable then shows the error layout instead of sending
        // a request.
        searchData = (RailItem) getArguments().getSerializable(BUNDLE_KEY_SEARCH_DATA);
        bookmarkData = (Bookmark) getArguments().getSerializable(BUNDLE_KEY_BOOKMARK_DATA);
        // The screen counts as bookmarked only when bookmark data was passed in; setBookmarkIcon
        // keeps this flag in step with the icon afterwards.
        isBookmarked = bookmarkData != null;
        isRailSelect = getArguments().getBoolean(BUNDLE_KEY_IS_RAIL_SELECT);

        // 日付・時刻モードどうかの判定
        searchDateTime = (DateTimeCondition) getArguments().getSerializable(BUNDLE_KEY_SEARCH_DATE_TIME);
        // 列車IDを取得
        mTrainId = getArguments().getString(BUNDLE_KEY_TRAIN_ID);

        // Three cases: with no date-time the fragment uses a new condition and stays in day mode;
        // with a date-time and rail select it stays in day mode and only takes the current time
        // key from that date; with a date-time otherwise it enters date-time mode and also counts
        // as a train search, which brings in the non-premium limits.
        if (searchDateTime == null) {
            searchDateTime = new DateTimeCondition();
        } else if (!isRailSelect) {
            isDateSearch = true;
            getState().isDateTimeMode = true;
            isTrainSearch = true;
        }

        // 前後の駅名
        previousStation = getArguments().getString(BUNDLE_KEY_PREVIOUS);
        nextStation = getArguments().getString(BUNDLE_KEY_NEXT);

        // 情報を取得する
        isFirstStop = getArguments().getBoolean(BUNDLE_KEY_IS_FIRST_STOP);
        trainTypeList = getArguments().getStringArrayList(BUNDLE_KEY_TRAIN_TYPE_LIST);
        arriveStationList = getArguments().getStringArrayList(BUNDLE_KEY_ARRIVE_STATION_LIST);
        isShortcut = getArguments().getBoolean(BUNDLE_KEY_IS_SHORTCUT);
    }

    /**
     * 時刻表、運行情報、バスロケ情報のリクエストを行う。
     */
    private void requestTimetable() {
        // Without search data no URL can be built, so the error layout is shown at once.
        if (searchData == null) {
            mLayoutSwitcher.setLayoutState(LayoutState.ERROR);
            return;
        }

        // A date search always fetches the timetable and disruption info again; otherwise each is
        // fetched only when SearchState has no result for it yet, so a recreated view reuses its
        // cached data.
        if (isDateSearch) {
            requestTimetableList();
            requestRailInfo();
        } else {
            if (!hasTimetableData()) {
                requestTimetableList();
            }
            if (!hasRailInfoData()) {
                requestRailInfo();
            }
        }
        // The bus request goes last and does not depend on the timetable; its result only adds
        // footers.
        if (shouldShowBusLocation()) {
            requestBusLocation();
        }
    }

    /**
     * バスロケーション情報を取得するかどうか
     */
    private boolean shouldShowBusLocation() {
        // True when either bus feature flag is on, the user is not a non-premium member on a train
        // search, and no bus result has been stored yet; isSearched is set only after a non-empty
        // response, so an empty one lets a later call try again.
        return (AppProperty.isBusLocationLinkEnabled(getActivity()) || AppProperty.isBusLocationSearchEnabled(getActivity()))
                && (!isTrainSearch || AppProperty.isPremiumMember(getActivity()))
                && !getState().isSearched;
    }

    /**
     * 時刻表を取得する
     */
    private void requestTimetableList() {
        // In day mode no condition is passed, so the URL asks for the timetable by day; in
        // date-time mode the chosen date-time goes into it.
        DateTimeCondition condition = getState().isDateTimeMode ? searchDateTime : null;
        try {
            URL url = UrlBuilder.createTimetableUrl(searchData,
                    getArguments().getString(BUNDLE_KEY_UP_DOWN),
                    getArguments().getString(BUNDLE_KEY_DESTINATION),
                    condition, null, null);
            // If no URL can be built the error layout is shown, because the timetable callback
            // will never run.
            if (url != null) {
                timetableSearcher.search(getActivity(), url);
            } else {
                mLayoutSwitcher.setLayoutState(LayoutState.ERROR);
            }
        } catch (MalformedURLException e) {
            // A malformed URL is rethrown unchecked instead of being shown as an error layout.
            throw new RuntimeException(e.toString());
        }
    }

    /**
     * 運行情報を取得する
     */
    private void requestRailInfo() {
        try {
            // If no URL is returned nothing is sent and the disruption button keeps its current
            // state.
            URL url = UrlBuilder.createRailInfoUrl(searchData.getRailId(),
                    searchData.getNodeId(),
                    getArguments().getString(BUNDLE_KEY_UP_DOWN));
            if (url != null) {
                railInfoSearcher.search(getActivity(), url);
            }
        } catch (MalformedURLException e) {
            throw new RuntimeException(e.toString());
        }
    }

    /**
     * バスロケーション情報を取得する
     */
    private void requestBusLocation() {
        try {
            // Location tile coordinates come from the page activity; -1 in either coordinate means
            // no location, and then no bus request is made.
            int[] xy = getPageActivity().getLocationTileXY();
            int x = xy[0];
            int y = xy[1];
            if (x != -1 && y != -1) {
                // APIリクエスト
                URL url = UrlBuilder.createBusLocationUrl(y, x);
                if (url != null) {
                    busLocationSearcher.search(getActivity(), url);
                }
            }

        } catch (MalformedURLException e) {
            throw new RuntimeException(e.toString());
        }
    }

    /**
     * 取得した情報をもとに画面更新
     */
    private void updateResultView() {

        // Without an activity the adapters and resources below cannot be used, so the error layout
        // is shown instead.
        if (getActivity() == null) {
            mLayoutSwitcher.setLayoutState(LayoutState.ERROR);
            return;
        }

        // 時刻表情報を取得
        timetable = resultData.getRouteHeader();
        // 表示アイテムをcreateする
        if (timetable == null) {
            mLayoutSwitcher.setLayoutState(LayoutState.ERROR);
            return;
        }

        // prepareTrainLists must run first: it fills the raw day lists, or currentTrains in
        // date-time mode, which the filters and fillTrainList below read.
        prepareTrainLists();
        // 情報更新
        updateHeader();
        updateBusLocationButton();

        // リストに表示するリストを選択した曜日のリストで初期化
        displayedTrains.clear();
        // Three branches: date-time mode shows currentTrains as they are; a bookmarked timetable
        // refilters each raw day list with the bookmark's conditions; otherwise a shortcut's
        // conditions are applied if present and the day lists are used.
        if (getState().isDateTimeMode) {
            // 日時指定の場合
            displayedTrains.addAll(currentTrains);
            DayType type = DayType.fromKey(resultData.getDayKey());
            showDayToast(type);
        } else if (isBookmarked) {
            // Each filtered list is cleared and rebuilt from the raw list, so running this again
            // on a redraw does not stack one filter on another.
            sortedWeekdayTrains.clear();
            sortedWeekdayTrains.addAll(filterTrains(
                    weekdayTrains,
                    bookmarkData.isFirstStop(),
                    bookmarkData.getTrainTypeList(),
                    bookmarkData.getArriveStationList()));

            sortedSaturdayTrains.clear();
            sortedSaturdayTrains.addAll(filterTrains(
                    saturdayTrains,
                    bookmarkData.isFirstStop(),
                    bookmarkData.getTrainTypeList(),
                    bookmarkData.getArriveStationList()));

            sortedHolidayTrains.clear();
            sortedHolidayTrains.addAll(filterTrains(
                    holidayTrains,
                    bookmarkData.isFirstStop(),
                    bookmarkData.getTrainTypeList(),
                    bookmarkData.getArriveStationList()));

            // Offline data comes from the stored bookmark, so today's day type is used instead of
            // the day key saved in it.
            DayType dayType = getState().isOffline ? DayType.getCurrentDayType() : DayType.fromKey(resultData.getDayKey());

            fillTrainList(dayType);
            // Checking a different radio button fires onCheckedChanged, which also calls
            // setTrainList for that day's filtered list before the adapters below are set up.
            typeRadioGroup.check(dayType.getRadioButtonId());
            showDayToast(dayType);
        } else {
            if (isShortcut) {
                sortedWeekdayTrains.clear();
                sortedWeekdayTrains.addAll(filterTrains(
                        weekdayTrains,
                        isFirstStop,
                        trainTypeList,
                        arriveStationList));

                sortedSaturdayTrains.clear();
                sortedSaturdayTrains.addAll(filterTrains(
                        saturdayTrains,
                        isFirstStop,
                        trainTypeList,
                        arriveStationList));

                sortedHolidayTrains.clear();
                sortedHolidayTrains.addAll(filterTrains(
                        holidayTrains,
                        isFirstStop,
                        trainTypeList,
                        arriveStationList));
            }

            // リストに表示するリストを選択した曜日のリストで初期化
            DayType dayType = DayType.fromKey(resultData.getDayKey());
            // The day type comes from the result's day key, falling back to Weekday for an unknown
            // key.
            fillTrainList(dayType);
            typeRadioGroup.check(dayType.getRadioButtonId());
            showDayToast(dayType);
        }

        // A rail-select entry stays in day mode but marks the current position from the passed
        // date-time; every other entry uses the current time key sent back with the result.
        if (isRailSelect) {
            currentTimeKey = DateUtil.toTimeKey(searchDateTime.getCalendar());
        } else {
            currentTimeKey = resultData.getCurrentTimeKey();
        }

        // Built only on the first display; later changes go through setTrainList, which replaces
        // both adapters.
        if (listAdapter == null) {
            // 表示アダプターの生成
            String[] railNameParts = timetable.getRailName().split(getString(R.string.tmt_result_railroad));
            // The rail name is split on a resource string and only the part before it is passed;
            // if the separator is absent the whole name is passed.
            listAdapter = new TimetableAdapter(getActivity(), R.layout.tmt_result_list_item, displayedTrains, searchData.getNodeId(), railNameParts[0], timetable.getLineColor(), isTrainSearch);
        }
        if (gridAdapter == null) {
            timetable.getRailName().split(getString(R.string.tmt_result_railroad));
            gridAdapter = new TimetableGridAdapter(getActivity(), displayedTrains, searchData.getNodeId(), timetable.getLineColor());
            gridAdapter.setOnTrainClickListener(this);
        }

        // 現在時刻の位置や前列車の位置を計算する
        int position = TimetableUtil.findCurrentPosition(displayedTrains, currentTimeKey, mTrainId);

        // 表示アダプターに現在位置を設定
        listAdapter.setCurrentPosition(position);
        listAdapter.setItems(displayedTrains);

        listView.setAdapter(listAdapter);

        // 移動区間からの遷移かつ未プレミアム会員
        if (isTrainSearch && !AppProperty.isPremiumMember(getActivity())) {
            // リストのファストスクロールを非表示
            listView.setFastScrollEnabled(false);
            // プレミアムボタンを表示
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) premiumButton.getLayoutParams();
            // リストアイテムの数に応じて変更
            if (listAdapter.getCount() != 5) {
                // 列車リストの直下に表示
                layoutParams.addRule(RelativeLayout.BELOW, R.id.timetable_result_listview);
                premiumButton.setText(getString(R.string.tmt_result_premiun_course_button_all));
            } else {
                // 列車リストの下端に合わせて表示
                layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.timetable_result_listview);
                premiumButton.setText(getString(R.string.tmt_result_premium_course_button_next));
            }
            premiumButton.setLayoutParams(layoutParams);
            premiumButton.setVisibility(View.VISIBLE);

            // The listener is set again on every redraw and replaces the previous one, so only one
            // click handler is active at a time.
            premiumButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // プレミアムクリック時に会員誘導画面に遷移する
                    MemberInducementFragment fragment = MemberInducementFragment.newInstanceForPageType(UrlBuilder.AccountPage.ClientType.ROUTE_RESULT_TIMETABLE);
                    startPage(fragment, false);

                    // GA
                    AnalyticsTracker.sendEvent(getActivity(), "時刻表検索結果操作", "時刻表のつづきを見る", premiumButton.getText().toString(), 0);
                }
            });
            gradationView.setVisibility(View.VISIBLE);
        }

        // The grid gets the same position as the list, so both views highlight the same train.
        gridAdapter.setCurrentPosition(position);
        gridView.setAdapter(gridAdapter);

        scrollToPosition(position);

        // Only date-time mode shows the date label; otherwise it keeps whatever visibility it had.
        if (getState().isDateTimeMode) {
            updateDateText();
        }

        // 画面表示と各種モーダルの初期化終了
        mLayoutSwitcher.setLayoutState(LayoutState.NORMAL);

        if (getActivity() != null) {

            // ウィジェットのオススメポップアップを表示
            // 既にポップアップ表示済みの場合表示しない
            if (!AppProperty.isLimitedEdition(getActivity()) && !AppPreferences.isWidgetIntroductionShown(getActivity())) {
                showCountdownWidgetIntroduction();

                // ショートカットチュートリアルポップアップを表示
                // 既にポップアップ表示済みの場合表示しない
            } else if (!AppPreferences.isShortcutTutorialShown(getActivity())) {
                showShortcutTutorial();
                // ショートカットオススメポップアップを表示
                // 既にポップアップ表示済みの場合表示しない
            } else if (!AppPreferences.isShortcutIntroductionShown(getActivity()) && AppPreferences.getTimetableDisplayCount(getActivity()) == 1) {
                showShortcutIntroduction();
                AppPreferences.countUpTimetableDisplay(getActivity());

            } else {
                AppPreferences.countUpTimetableDisplay(getActivity());
            }
        }
    }

    private void updateDateText() {

        // The date is read from the condition's yyyyMMddHHmm string and formatted for display.
        if (getState().isDateTimeMode) {
            // 表示を更新
            Calendar calendar = DateUtil.parseCalendar(searchDateTime.getDateTime(), DateFormatType.DATETIME_yyyyMMddHHmm.getPattern());
            // 深夜0時から3時間未満は前日の時刻として表示させるため、時間から-1日する
            if (calendar.get(Calendar.HOUR_OF_DAY) < 3) {
                calendar.add(Calendar.DATE, -1);
            }
            dateText.setText(DateUtil.formatDate(getActivity(), calendar));
            dateText.setVisibility(View.VISIBLE);
        } else {
            // 表示しない
            dateText.setVisibility(View.GONE);
        }
    }

    private void updateTitles() {
        // Each header text is hidden when its value is empty; the destination label is formatted
        // from a resource string around the destination argument.
        setTextOrHide(stationNameText, searchData.getStationName());
        setTextOrHide(lineText, searchData.getRailName());
        setTextOrHide(destinationText, getString(R.string.tmt_result_destination, getArguments().getString(BUNDLE_KEY_DESTINATION)));

        // The kana is looked up in local station data only once; if the station is not found it
        // stays null and updateHeader takes it from the result later.
        if (stationKana == null) {
            NodeData nodeData = LocalStationProvider.getStation(getActivity(), searchData.getNodeId());
            if (nodeData != null) {
                stationKana = nodeData.getKana();
                setTextOrHide(stationRubyText, stationKana);
            }

        } else {
            setTextOrHide(stationRubyText, stationKana);
        }
    }

    /**
     * 時刻表情報を読み込む
     */
    private void prepareTrainLists() {
        // Date-time mode builds currentTrains, and filteredTrains from it; day mode only loads the
        // raw day lists once.
        if (getState().isDateTimeMode) {
            List<TimetableItem> weekDay;
            List<TimetableItem> saturDay;
            List<TimetableItem> sunDay;

            // Non-premium members on a train search see at most five trains per day, starting at
            // the current position of each day list; everyone else gets the full lists.
            if (!isTrainSearch || AppProperty.isPremiumMember(getActivity())) {
                // すべての時刻表を表示する
                weekDay = timetable.getWeekdayTrains();
                saturDay = timetable.getSaturdayTrains();
                sunDay = timetable.getHolidayTrains();
            } else {
                // 移動区間から来た場合、特定の本数を表示する
                int weekDayPosition = TimetableUtil.findCurrentPosition(timetable.getWeekdayTrains(), resultData.getCurrentTimeKey(), mTrainId);
                int saturDayPosition = TimetableUtil.findCurrentPosition(timetable.getSaturdayTrains(), resultData.getCurrentTimeKey(), mTrainId);
                int sunDayPosition = TimetableUtil.findCurrentPosition(timetable.getHolidayTrains(), resultData.getCurrentTimeKey(), mTrainId);

                int weekDaySize = timetable.getWeekdayTrains().size();
                int saturDaySize = timetable.getSaturdayTrains().size();
                int sunDaySize = timetable.getHolidayTrains().size();

                weekDay = sliceTrains(weekDayPosition, weekDaySize, timetable.getWeekdayTrains());
                saturDay = sliceTrains(saturDayPosition, saturDaySize, timetable.getSaturdayTrains());
                sunDay = sliceTrains(sunDayPosition, sunDaySize, timetable.getHolidayTrains());

                // 選択不可にしておく
                dateText.setClickable(false);
                typeRadioGroup.setClickable(false);
                sortButton.setClickable(false);
            }

            // トップの時刻が何もない場合、次にある時刻表を表示する
            if (weekDay != null && !weekDay.isEmpty()) {
                currentTrains = weekDay;
            } else if (saturDay != null && !saturDay.isEmpty()) {
                currentTrains = saturDay;
            } else {
                currentTrains = sunDay;
            }
            // filteredTrains is reset to the full currentTrains, so a filter from the sort dialog
            // does not carry over to a new date-time result.
            filteredTrains.clear();
            filteredTrains.addAll(currentTrains);
        } else {
            // 時刻指定でない場合
            // 曜日ごとのフィルタ後のリストを一時退避
            if (weekdayTrains == null) {
                weekdayTrains = timetable.getWeekdayTrains();
                sortedWeekdayTrains.addAll(weekdayTrains);
            }
            if (saturdayTrains == null) {
                saturdayTrains = timetable.getSaturdayTrains();
                sortedSaturdayTrains.addAll(saturdayTrains);
            }
            if (holidayTrains == null) {
                holidayTrains = timetable.getHolidayTrains();
                sortedHolidayTrains.addAll(holidayTrains);
            }
        }
    }

    /**
     * 指定位置から最大5本の列車を切り出す
     *
     * @param position 開始位置
     * @param size     リストの件数
     * @param trains   列車のリスト
     * @return 切り出したリスト
     */
    private List<TimetableItem> sliceTrains(int position, int size, List<TimetableItem> trains) {
        // The slice is a new list; an empty or null input gives an empty list.
        List<TimetableItem> slicedTrains = new ArrayList<TimetableItem>();
        if (trains != null && !trains.isEmpty()) {
            // A negative position, such as -1 from findCurrentPosition, starts the slice at the
            // first train.
            int start = Math.max(position, 0);
            // Takes up to five trains and stops after the last index. With size 7 and position 4,
            // indexes 4, 5 and 6 are taken and the loop returns when i + 1 equals 7; with size 10
            // and position 0, indexes 0 to 4 are taken.
            for (int i = start; i < start + 5; i++) {
                slicedTrains.add(trains.get(i));
                if (i + 1 == size) {
                    return slicedTrains;
                }
            }
            return slicedTrains;
        }
        return slicedTrains;
    }

    /**
     * 当駅始発・種別・行き先で列車を絞り込む
     *
     * @param trains            列車のリスト
     * @param isFirstStop       当駅始発のみにするかどうか
     * @param trainTypeList     種別
     * @param arriveStationList 行き先
     * @return 絞り込んだリスト
     */
    private List<TimetableItem> filterTrains(List<TimetableItem> trains, boolean isFirstStop,
            List<String> trainTypeList, List<String> arriveStationList) {
        // Builds a new list and leaves the input unchanged; the input must not be null, since it
        // is iterated directly.
        List<TimetableItem> result = new ArrayList<TimetableItem>();
        // A null or empty list turns that condition off, so all train types or all destinations
        // pass.
        boolean hasTrainType = trainTypeList != null && !trainTypeList.isEmpty();
        boolean hasArriveStation = arriveStationList != null && !arriveStationList.isEmpty();
        for (TimetableItem train : trains) {
            // ヘッダーは常に残す
            if (train.isHeader()) {
                result.add(train);
                continue;
            }
            // Since && binds tighter than ||, a train is dropped when first-stop is required and
            // it has no first-stop mark, or when types are chosen and its type is not one of them.
            if (isFirstStop && TextUtils.isEmpty(train.getFirstStopMark())
                    || hasTrainType && !trainTypeList.contains(train.getTrainType())) {
                continue;
            }
            // A train whose destination is not chosen is kept only if the no-destination entry, a
            // resource string, is among the chosen ones and the train has a null destination;
            // otherwise it is dropped.
            if (hasArriveStation && !arriveStationList.contains(train.getArrivalStationName())) {
                // 行き先なしが選択されている場合は行き先のない列車を残す
                if (arriveStationList.contains(getString(R.string.tmt_result_sort_no_arrive_station))
                        && train.getArrivalStationName() == null) {
                    result.add(train);
                }
                continue;
            }
            result.add(train);
        }
        // Filtering can leave a header with nothing under it, so such headers are removed before
        // returning.
        return removeEmptyHeaders(result);
    }

    /**
     * 列車が続かないヘッダーを取り除く
     *
     * @param trains 列車のリスト
     * @return ヘッダーを整理したリスト
     */
    private List<TimetableItem> removeEmptyHeaders(List<TimetableItem> trains) {
        // A header is kept only when the next item exists and is not a header. For header A,
        // header B, a train, then header C, only B and the train remain: A is followed by a header
        // and C by nothing.
        List<TimetableItem> result = new ArrayList<TimetableItem>();
        int size = trains.size();
        for (int i = 0; i < size; i++) {
            TimetableItem train = trains.get(i);
            if (train.isHeader()) {
                if (i < size - 1 && !trains.get(i + 1).isHeader()) {
                    result.add(train);
                }
            } else {
                result.add(train);
            }
        }
        return result;
    }

    /**
     * A null or empty text hides the view instead of showing a blank line.
     */
    private void setTextOrHide(final TextView textView, final String text) {
        if (!TextUtils.isEmpty(text)) {
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    private void updateHeader() {
        // The result's kana is used only if the local station data gave none.
        if (stationKana == null) {
            stationKana = resultData.getStationKana();
            setTextOrHide(stationRubyText, stationKana);
        }

        // 路線カラーの変更
        lineView.setBackgroundColor(Color.parseColor(timetable.getLineColor()));
        // The coloured line slides in from one full screen width to the left over 300 ms, once per
        // view.
        if (!isAnimated) {
            Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            TranslateAnimation animation = new TranslateAnimation(
                    TranslateAnimation.ABSOLUTE, -size.x,
                    TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, 0);
            animation.setDuration(300);
            lineView.startAnimation(animation);
            isAnimated = true;
        }

        bookmarkButton.setVisibility(View.VISIBLE);

        // 前後の駅名を表示
        if (!timetable.isTerminal() && !timetable.isBus() && !timetable.isFerry()) {
            if (previousStation == null && nextStation == null) {
                setTextOrHide(prevStationText, resultData.getPreviousStationName());
                setTextOrHide(nextStationText, resultData.getNextStationName());
            } else {
                setTextOrHide(prevStationText, previousStation);
                setTextOrHide(nextStationText, nextStation);
            }
        }
    }

    /**
     * バスロケーションボタンを表示する
     */
    private void updateBusLocationButton() {
        // The button is only ever made visible here and gets the launch handler; when the flag is
        // off or the result has no bus location, its visibility is left as it was.
        if (AppProperty.isBusLocationLinkEnabled(getActivity())) {
            if (resultData.hasBusLocation()) {
                busLocationButton.setVisibility(View.VISIBLE);
                busLocationButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppLauncher launcher = new AppLauncher();
                        launcher.launch(getActivity(), AppLauncher.LaunchSource.BusSysazo, Uri.parse(UrlBuilder.getBusSysazoUrl()));
                    }
                });
            }
        }
    }

    /**
     * Cached reference to the SearchState from the arguments; every write to the state goes
     * through getState.
     */
    private SearchState state;

    /**
     * Reads the state from the arguments on first use, so it also works before onCreate's other
     * fields are set.
     */
    private SearchState getState() {
        if (state == null) {
            // Bundleから再度取得
            state = (SearchState) getArguments().getSerializable(BUNDLE_KEY_VALUE);
        }
        return state;
    }

    /**
     * ソートボタンを更新します。
     */
    private void updateSortButton() {
        // Only premium members see the checked state; for others the button is left as it is.
        if (AppProperty.isPremiumMember(getActivity())) {
            sortButton.setChecked(isSortActive);
        }
    }

    /**
     * 選択されている曜日・フィルタリング済み状態の時刻表情報を渡す
     */
    private void applySort() {
        // Picks the filtered list for the selected day; the switch covers all three day types, so
        // the initial raw weekday list is always replaced. In date-time mode the filtered
        // date-time list wins over the day choice.
        List<TimetableItem> trains = weekdayTrains;
        switch (selectedDayType) {
            case Holiday:
                trains = sortedHolidayTrains;
                break;
            case Saturday:
                trains = sortedSaturdayTrains;
                break;
            case Weekday:
                trains = sortedWeekdayTrains;
                break;
        }
        if (getState().isDateTimeMode) {
            trains = filteredTrains;
        }
        setTrainList(trains);
        updateSortButton();
    }

    /**
     * 絞り込みダイアログの表示
     */
    private void showSortDialog() {
        // The target and request code route the dialog's button clicks back to
        // onClickDialogFragment under TIMETABLE_SORT; sortDialog must already exist, as it is
        // created in the sort button's click handler.
        sortDialog.setTarget(this, DialogType.TIMETABLE_SORT.getRequestCode());
        showDialogFragment(sortDialog, DialogType.TIMETABLE_SORT.getRequestCode());

        // GA
        AnalyticsTracker.sendEvent(getActivity(), "時刻表検索結果操作", "絞り込み", null, 0);
    }

    /**
     * ブックマークアイコンの切り替え
     *
     * @param resId 表示するアイコン画像のリソースID
     */
    private void setBookmarkIcon(int resId) {
        // isBookmarked is derived from the icon that was set, so the flag and the icon cannot
        // disagree.
        bookmarkButton.setBackgroundResource(resId);

        isBookmarked = resId == R.drawable.bookmark_on_selector;

    }

    /**
     * The fragment is cast to BookmarkDialogFragment, so callers check its type first. The
     * listener is set before registering or deleting so the registrar's result switches the icon;
     * flag is passed straight to register.
     */
    private void updateBookmark(final boolean isRegist, BaseDialogFragment fragment, boolean flag) {
        Bookmark bookmarkData = ((BookmarkDialogFragment) fragment).getBookmarkData();
        // アイコン切り替えするためのコールバックを指定
        bookmarkHelper.setOnBookmarkChangeListener(new BookmarkRegistrar.OnBookmarkChangeListener() {
            @Override
            public void onBookmarkOn() {
                setBookmarkIcon(R.drawable.bookmark_on_selector);
            }

            @Override
            public void onBookmarkOff() {
                setBookmarkIcon(R.drawable.bookmark_off_selector);
            }
        });

        if (isRegist) {
            bookmarkHelper.register(BookmarkCategory.TIMETABLE_BOOKMARK, bookmarkData, flag);
        } else {
            bookmarkHelper.delete(BookmarkCategory.TIMETABLE_BOOKMARK, bookmarkData);
        }
    }

    /**
     * 列車種別・選択済みの場合、ユーザが選択した情報をブックマークへ登録するデータを用意
     */
    private void prepareBookmarkData() {
        // Filter conditions go into the bookmark only when a sort dialog exists and reports an
        // active filter; otherwise the lists are null and first-stop is false.
        boolean isSortFilter = false;

        List<String> trainTypeList = null;
        List<String> arriveStationList = null;
        boolean isFirstTrain = false;

        if (sortDialog != null) {
            isSortFilter = sortDialog.hasActiveFilter();
            if (isSortFilter) {
                trainTypeList = sortDialog.getSelectedTrainTypes();
                arriveStationList = sortDialog.getSelectedStations();
                isFirstTrain = sortDialog.isFirstTrainChecked();
            }
        }

        // The result's JSON string is stored with the bookmark; loadOfflineTimetable parses the
        // bookmark's JSON data to show a timetable when fetching fails.
        bookmarkData = BookmarkRegistrar.createTimetableBookmark(timetable.getStationName(),
                timetable.getRailName(), timetable.getDestination(),
                resultData.getJsonString(), timetable.getIconName(),
                trainTypeList, arriveStationList,
                isFirstTrain, isSortFilter);
    }

    /**
     * 表示する曜日のトーストを表示する
     *
     * @param dayType 曜日のタイプ
     */
    private void showDayToast(DayType dayType) {
        // One short toast names the day type on screen; any type other than weekday or Saturday
        // gets the holiday message.
        if (dayType.equals(DayType.Weekday)) {
            Toast.makeText(getActivity(), R.string.tmt_result_weekday_toast, Toast.LENGTH_SHORT).show();
        } else if (dayType.equals(DayType.Saturday)) {
            Toast.makeText(getActivity(), R.string.tmt_result_saturday_toast, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity(), R.string.tmt_result_holiday_toast, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * すべての時刻表を取得して合わせて一つのリストで返す
     *
     * @return Timetableのリスト
     */
    private ArrayList<TimetableItem> getAllTrains() {
        // Joins the three raw day lists, headers included, for the sort dialog; the raw lists must
        // already be loaded.
        ArrayList<TimetableItem> allTrains = new ArrayList<TimetableItem>();
        allTrains.addAll(weekdayTrains);
        allTrains.addAll(saturdayTrains);
        allTrains.addAll(holidayTrains);
        return allTrains;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isViewCreated = true;
        // A non-premium train search is forced into date-time mode before anything below reads the
        // mode.
        if (isTrainSearch && !AppProperty.isPremiumMember(getActivity())) {
            getState().isDateTimeMode = true;
        }
        // In day mode a recreated view is drawn from cached SearchState data; a pending date
        // search waits for the timetable callback instead.
        if (!isDateSearch) {
            if (hasTimetableData()) {
                updateResultView();
            }
            if (hasRailInfoData()) {
                updateRailInfoButton();
            }
        }

        // The newly inflated views have no footers, so they are added again once the bus search
        // has found bus info. Restricted views never get them.
        if (getState().isSearched && getState().hasBusInfo) {
            // 移動区間からの遷移かつ未プレミアム会員の場合フッターを挿入しない
            if (!isTrainSearch || AppProperty.isPremiumMember(getActivity())) {
                addListFooters();
            }
        }
    }

    /**
     * Restores the fields from SearchState before inflating, so onViewCreated can redraw without a
     * new request; during a pending date search nothing is restored because the old data is about
     * to be replaced.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setupActionBar(R.string.navigation_item_timetable);

        if (isDateSearch) {
            // 日時指定の場合は通信前なのでデータはセットしない
            isAnimated = false;
        } else {
            if (hasTimetableData()) {
                if (getState().isDateTimeMode) {
                    // The result is taken from the slot that matches the current mode.
                    resultData = getState().dateTimetableResult;
                } else {
                    resultData = getState().timetableResult;
                }
                // 時刻表情報を取得
                timetable = resultData.getRouteHeader();
            }
            if (hasRailInfoData()) {
                railInfoList = getState().railInfoResult.getDetailList();
            }
            if (hasMyRailList()) {
                myRailList = getState().myRailList;
            }
            if (getState().isSearched) {
                hasBusInfo = getState().hasBusInfo;
            }
        }

        // The layout is not attached to the container here, as the fragment framework attaches it.
        View view = inflater.inflate(R.layout.fragment_timetable_result_layout, container, false);
        return initViews(view);
    }

    private View initViews(View view) {

        // レイアウトのコントローラ
        mLayoutSwitcher = new PageLayoutSwitcher(this, view, null);

        // 時刻表一覧の表示
        listView = (TimeTableListView) view.findViewById(R.id.timetable_result_listview);
        listContainer = (RelativeLayout) view.findViewById(R.id.timetable_result_type_list);
        gridContainer = (FrameLayout) view.findViewById(R.id.timetable_result_type_grid);
        listView.setOnItemClickListener(this);

        gridView = (TimeTableRecyclerView) view.findViewById(R.id.timetable_result_gridview);
        // A 70 dp column width converted to pixels, for example 210 px at a density of 3.0, from
        // which the auto-fit manager works out its columns.
        final int columnSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, getActivity().getResources().getDisplayMetrics());
        final GridAutoFitLayoutManager gridLayoutManager = new GridAutoFitLayoutManager(getActivity(), columnSize);
        // Grid items of view types 2 to 5 take one cell; every other type spans the whole row.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                switch (gridAdapter.getItemViewType(position)) {
                    // 1スパンで表示するタイプ
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        return 1;
                    default:
                        return gridLayoutManager.getSpanCount();
                }
            }
        });
        gridView.setLayoutManager(gridLayoutManager);
        // Both the list and the grid show the same no-data text when their adapter is empty.
        final TextView listEmptyText = (TextView) view.findViewById(android.R.id.empty);
        listEmptyText.setText(R.string.tmt_result_no_data_text);
        listView.setEmptyView(listEmptyText);
        final TextView gridEmptyText = (TextView) view.findViewById(R.id.timetable_result_gridview_empty);
        gridEmptyText.setText(R.string.tmt_result_no_data_text);
        gridView.setEmptyView(gridEmptyText);

        // Views are looked up before updateTitles, which writes into them.
        initRailInfoButton(view);
        initStationViews(view);

        initBookmarkButton(view);
        initTypeRadioGroup(view);
        initDateButton(view);
        initSortButton(view);

        // ヘッダー情報を更新
        updateTitles();

        // The saved list or grid choice, list by default.
        int viewType = PreferenceHelper.getInt(getActivity(), PREF_NAME, PREF_KEY_LAST_TIMETABLE_VIEW_TYPE, TIMETABLE_VIEW_TYPE_LIST);

        // 移動区間からの遷移かつ未プレミアム会員
        if (isTrainSearch && !AppProperty.isPremiumMember(getActivity())) {
            viewType = TIMETABLE_VIEW_TYPE_LIST;
        }

        switchViewType(viewType);

        gradationView = view.findViewById(R.id.timetable_result_gradation);
        premiumButton = (Button) view.findViewById(R.id.timetable_result_premium_button);

        return view;
    }

    private void initStationViews(View view) {
        // 駅名
        stationNameText = (TextView) view.findViewById(R.id.timetable_result_station_name);
        stationRubyText = (TextView) view.findViewById(R.id.timetable_result_station_name_ruby);

        // 路線カラー
        lineView = view.findViewById(R.id.timetable_result_line);
        prevStationText = (TextView) view.findViewById(R.id.timetable_result_prev_station_text);
        nextStationText = (TextView) view.findViewById(R.id.timetable_result_next_station_text);
        lineText = (TextView) view.findViewById(R.id.timetable_result_line_text);
        destinationText = (TextView) view.findViewById(R.id.timetable_result_destination_text);
        busLocationButton = (TextView) view.findViewById(R.id.timetable_result_bus_location_button);
    }

    private void initBookmarkButton(View view) {
        // ブックマークボタン押下のイベントハンドラを追加
        if (bookmarkHelper == null) {
            bookmarkHelper = new BookmarkRegistrar(this);
        }
        bookmarkButton = (ImageView) view.findViewById(R.id.timetable_result_bookmark_button);

        // The starting icon follows isBookmarked, which is true only when bookmark data was passed
        // in or set by a later registration.
        if (isBookmarked) {
            bookmarkButton.setBackgroundResource(R.drawable.bookmark_on_selector);
        } else {
            bookmarkButton.setBackgroundResource(R.drawable.bookmark_off_selector);
        }

        bookmarkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //ブックマーク登録済みなら解除
                if (isBookmarked) {
                    bookmarkHelper.showDeleteDialog(DialogType.TIMETABLE_DELETE_BOOKMARK, bookmarkData);
                } else {
                    // ブックマーク情報を更新し、ONにする
                    prepareBookmarkData();
                    bookmarkHelper.showRegisterDialog(DialogType.TIMETABLE_BOOKMARK, bookmarkData, timetable.isBus());

                    AnalyticsTracker.sendEvent(getActivity(), "時刻表検索結果操作", "ブックマークをタップ", "ブックマーク登録", 0);
                }
            }
        });
    }

    private void initTypeRadioGroup(View view) {
        typeRadioGroup = (RadioGroup) view.findViewById(R.id.tmt_result_radio_group);
        // The listener is set before the default check, so that check calls onCheckedChanged,
        // which does nothing until resultData exists.
        typeRadioGroup.setOnCheckedChangeListener(this);
        // デフォルトは平日表示
        typeRadioGroup.check(R.id.tmt_result_radio_button_weekday);
    }

    private void initSortButton(View view) {
        // ソートボタン
        sortButton = (CheckedTextView) view.findViewById(R.id.tmt_result_sort_button);

        // フィルタリング済みブックマークの場合、またはショートカットから遷移した場合、条件に基づいてソートボタンのチェック状態を切り替えます。
        if (isBookmarked) {
            List<String> trainTypeList = bookmarkData.getTrainTypeList();
            List<String> arriveStationList = bookmarkData.getArriveStationList();
            boolean isFirstTrain = bookmarkData.isFirstStop();

            isSortActive =
                    trainTypeList != null && !trainTypeList.isEmpty()
                            || arriveStationList != null && !arriveStationList.isEmpty()
                            || isFirstTrain;

        } else if (isShortcut) {
            List<String> trainTypeList = this.trainTypeList;
            List<String> arriveStationList = this.arriveStationList;
            boolean isFirstTrain = this.isFirstStop;

            isSortActive =
                    trainTypeList != null && !trainTypeList.isEmpty()
                            || arriveStationList != null && !arriveStationList.isEmpty()
                            || isFirstTrain;
        }

        updateSortButton();

        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 絞り込みダイアログの表示
                if (!AppProperty.isPremiumMember(getActivity())) {
                    MemberInducementFragment memberInducementFragment = MemberInducementFragment.newInstanceForPageType(UrlBuilder.AccountPage.ClientType.TIMETABLE_SORT);
                    startPage(memberInducementFragment, false);
                } else {
                    // The dialog is created once, over all raw trains, and seeded with the
                    // bookmark's or the shortcut's conditions; later taps reuse it with whatever
                    // the user last chose.
                    if (sortDialog == null) {
                        if (isBookmarked) {
                            sortDialog = TimeTableSortDialogFragment.newInstance(getAllTrains());
                            sortDialog.setFilter(bookmarkData.getTrainTypeList(), bookmarkData.getArriveStationList(), bookmarkData.isFirstStop());
                        } else if (isShortcut) {
                            sortDialog = TimeTableSortDialogFragment.newInstance(getAllTrains());
                            sortDialog.setFilter(trainTypeList, arriveStationList, isFirstStop);
                        } else {
                            sortDialog = TimeTableSortDialogFragment.newInstance(getAllTrains());
                        }
                    }
                    showSortDialog();
                }
            }
        });
    }

    private void initDateButton(View view) {
        // 日時
        dateText = (TextView) view.findViewById(R.id.tmt_research_date);
        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 既存の日時指定データを取り消す
                currentTimeKey = null;
                mTrainId = null;
                // 日時指定のモードを解除
                getState().isDateTimeMode = false;

                updateDateText();

                // GA
                AnalyticsTracker.sendEvent(getActivity(), "時刻表検索結果操作", "日時指定検索削除", null, 0);

                //日付・時刻指定以前のデータがnullでないなら通信を行わない
                if (weekdayTrains == null) {
                    requestTimetable();
                } else {
                    setTrainList(weekdayTrains);
                }
            }
        });
    }

    private void initRailInfoButton(View view) {
        // 運行情報ボタンの表示
        railInfoButton = view.findViewById(R.id.cmn_rail_info_button);
        TextView railInfoButtonText = (TextView) view.findViewById(R.id.cmn_rail_info_button_text);
        setTextOrHide(railInfoButtonText, getString(R.string.rail_info_detail_detuor_button));
        TextView railInfoButtonSubText = (TextView) view.findViewById(R.id.cmn_rail_info_button_sub_text);
        setTextOrHide(railInfoButtonSubText, getString(R.string.tmt_result_rail_info_text));
        ((ImageView) view.findViewById(R.id.cmn_rail_info_button_icon)).setImageResource(R.drawable.icon_ukai_caution);
        railInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail list from SearchState is cast to ArrayList for the detour page; the
                // button is shown only when that list is non-empty.
                BasePageFragment railInfoFragment = RailInfoDetourFragment.newInstance(null, null, null,
                        (ArrayList<RailInfoDetailData>) getState().railInfoResult.getDetailList(), true, false);
                startPage(railInfoFragment, false);
                AnalyticsTracker.sendEvent(getActivity(), "時刻表検索結果操作", "運行情報リンクの選択", null, 0);
            }
        });
    }

    @Override
    protected void onRetrySearch(ContentsSearcher searcher) {
        // Retrying goes through requestTimetable, which fetches again whatever is still missing.
        requestTimetable();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_timetable_shortcut:
                createShortcut();

                // GA
                AnalyticsTracker.sendEvent(getActivity(), "時刻表検索結果操作", "ショートカット登録", null, 0);
                break;
            case R.id.menu_timetable_datetime:
                // 日時変更ボタン
                DateTimeSettingDialogFragment searchDateDialogFragment = DateTimeSettingDialogFragment.newInstance(new DateTimeCondition(searchDateTime.getDateTime(), searchDateTime.getBasisType()), false);
                int requestCode = DialogType.TIMETABLE_DATETIME_SETTING.getRequestCode();
                searchDateDialogFragment.setTargetFragment(this, requestCode);
                showDialogFragment(searchDateDialogFragment, requestCode);

                // GA
                AnalyticsTracker.sendEvent(getActivity(), "時刻表検索結果操作", "日時指定検索", null, 0);
                break;
            case R.id.menu_timetable_switch_grid:
                // After switching, the choice is saved and the menu is rebuilt so the grid item
                // hides and the list item shows.
                switchViewType(TIMETABLE_VIEW_TYPE_GRID);

                // GA
                AnalyticsTracker.sendEvent(getActivity(), "時刻表検索結果操作", "表示切り替え", "駅表示", 0);

                // 処理の結果を記憶しておく
                PreferenceHelper.putInt(getActivity(), PREF_NAME, PREF_KEY_LAST_TIMETABLE_VIEW_TYPE, TIMETABLE_VIEW_TYPE_GRID);
                if (getActivity() != null) {
                    getActivity().invalidateOptionsMenu();
                }
                break;
            case R.id.menu_timetable_switch_list:
                switchViewType(TIMETABLE_VIEW_TYPE_LIST);

                // GA
                AnalyticsTracker.sendEvent(getActivity(), "時刻表検索結果操作", "表示切り替え", "リスト表示", 0);

                // 処理の結果を記憶しておく
                PreferenceHelper.putInt(getActivity(), PREF_NAME, PREF_KEY_LAST_TIMETABLE_VIEW_TYPE, TIMETABLE_VIEW_TYPE_LIST);
                if (getActivity() != null) {
                    getActivity().invalidateOptionsMenu();
                }
                break;
        }
        // Returns the superclass's result, so handled items are not reported as consumed here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is built only once the layout switcher exists and the normal layout is shown; a
        // non-premium train search gets no menu.
        if (mLayoutSwitcher == null) {
            return;
        }

        if (mLayoutSwitcher.getLayoutState() == LayoutState.NORMAL) {
            if (!isTrainSearch || AppProperty.isPremiumMember(getActivity())) {
                inflater.inflate(R.menu.menu_timetable_result, menu);
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (mLayoutSwitcher == null) {
            return;
        }

        if (mLayoutSwitcher.getLayoutState() == LayoutState.NORMAL) {
            MenuItem switchGridItem = menu.findItem(R.id.menu_timetable_switch_grid);
            MenuItem switchListItem = menu.findItem(R.id.menu_timetable_switch_list);
            if (switchGridItem == null || switchListItem == null) {
                return;
            }
            // The saved choice decides which of the two switch items is visible, so only the other
            // view can be chosen.
            int viewType = PreferenceHelper.getInt(getActivity(), PREF_NAME, PREF_KEY_LAST_TIMETABLE_VIEW_TYPE, TIMETABLE_VIEW_TYPE_LIST);
            if (viewType == TIMETABLE_VIEW_TYPE_GRID) {
                switchGridItem.setVisible(false);
                switchListItem.setVisible(true);
            } else {
                switchGridItem.setVisible(true);
                switchListItem.setVisible(false);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 時刻表の表示タイプの切り替え
     *
     * @param viewType 時刻表の表示タイプ
     */
    private void switchViewType(int viewType) {
        // Shows the chosen container and hides the other, then scrolls it to the current position.
        switch (viewType) {
            case TIMETABLE_VIEW_TYPE_LIST:
                gridContainer.setVisibility(View.GONE);
                listContainer.setVisibility(View.VISIBLE);
                break;
            case TIMETABLE_VIEW_TYPE_GRID:
                gridContainer.setVisibility(View.VISIBLE);
                listContainer.setVisibility(View.GONE);
                break;
        }

        int index = TimetableUtil.findCurrentPosition(displayedTrains, currentTimeKey, mTrainId);
        scrollToPosition(index);
    }

    /**
     * リストのposition[n]の位置に移動する
     * positionが-1の場合、最後の位置に移動する
     *
     * @param position 位置
     */
    private void scrollToPosition(int position) {
        // -1 scrolls to the end of the list. The grid is scrolled to the header of the section
        // holding the target, so for a header at 3 and a target at 5 it scrolls to 3.
        if (position == -1) {
            if (listContainer.getVisibility() == View.VISIBLE) {
                //最新を選択しているので、最下部にスクロールする
                listView.setSelection(displayedTrains.size() - 1);
            }
            if (gridContainer.getVisibility() == View.VISIBLE) {
                //最新を選択しているので、最下部にスクロールする
                gridView.getLayoutManager().scrollToPosition(findPreviousHeader(displayedTrains, displayedTrains.size() - 1));
            }
        } else {
            if (listContainer.getVisibility() == View.VISIBLE) {
                listView.setSelection(position);
            }
            if (gridContainer.getVisibility() == View.VISIBLE) {
                gridView.getLayoutManager().scrollToPosition(findPreviousHeader(displayedTrains, position));
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        // Ignored until a result exists. In date-time mode the filtered date-time list is shown
        // whatever button is checked, and selectedDayType changes only in day mode.
        if (resultData != null) {
            timetable = resultData.getRouteHeader();
            List<TimetableItem> trains;
            if (getState().isDateTimeMode) {
                trains = filteredTrains;
            } else {
                // 曜日変更時にアイテムを切り替える
                selectedDayType = findDayTypeById(checkedId);
                switch (selectedDayType) {
                    case Weekday:
                        trains = sortedWeekdayTrains;
                        break;
                    case Saturday:
                        trains = sortedSaturdayTrains;
                        break;
                    case Holiday:
                        trains = sortedHolidayTrains;
                        break;
                    default:
                        trains = timetable.getWeekdayTrains();
                        break;
                }
            }
            setTrainList(trains);
        }
    }

    @Override
    public void onTrainClick(TimetableGridAdapter adapter, int position, TimetableItem item) {
        showTrainMenu(item);
    }

    @Override
    public void onDateTimeSet(DateTimeCondition condition, boolean isDayOnlyPreference) {
        // Results from the date dialog are dropped once the fragment is no longer valid.
        if (isInvalidityFragment()) {
            return;
        }
        // 選択した日時情報を元にデータをリロードする
        searchDateTime = condition;
        isDateSearch = true;
        getState().isDateTimeMode = true;
        onStartSearch();
    }

    @Override
    protected void onStartSearch() {
        // Each searcher is created once with its callback; later calls reuse them.
        if (timetableSearcher == null) {
            timetableSearcher = createContentsSearcher(true);
            timetableSearcher.setCallback(createTimetableCallback());
        }

        if (railInfoSearcher == null) {
            railInfoSearcher = createContentsSearcher(true);
            railInfoSearcher.setCallback(createRailInfoCallback());
        }
        // The bus searcher is created only under the same flag and membership conditions that
        // shouldShowBusLocation checks before requestBusLocation uses it.
        if (busLocationSearcher == null) {
            if (AppProperty.isBusLocationLinkEnabled(getActivity()) || AppProperty.isBusLocationSearchEnabled(getActivity())) {
                // 移動区間からの遷移かつ未プレミアム会員ならしない
                if (!isTrainSearch || AppProperty.isPremiumMember(getActivity())) {
                    busLocationSearcher = createContentsSearcher(true);
                    busLocationSearcher.setCallback(createBusLocationCallback());
                }
            }
        }
        requestTimetable();
    }

    private SearchCallback createRailInfoCallback() {
        return new SearchCallback() {
            @Override
            public void onSearchStart() {
            }

            @Override
            public void onSearchFinish(SearchResult result) {
                // Only a non-empty result of the expected type is stored; errors, failures and
                // cancels are ignored, so the button keeps its state.
                if (!result.isEmpty()) {
                    Object value = result.getValue();
                    if (value != null && value instanceof RailInfoDetailResult) {
                        getState().railInfoResult = (RailInfoDetailResult) value;
                    }
                    if (hasRailInfoData()) {
                        railInfoList = getState().railInfoResult.getDetailList();
                        // Before the view exists only the data is kept; onViewCreated updates the
                        // button from it.
                        if (isViewCreated) {
                            updateRailInfoButton();
                        }
                    }
                }
            }

            @Override
            public void onBackgroundParseContents(SearchResult result) {
                // Parsing runs in the background before onSearchFinish gets the result.
                RailInfoContentsParser.parse(getActivity(), result);
            }

            @Override
            public void onSearchCancel() {
            }

            @Override
            public void onSearchContentsError(ContentsError error) {
            }

            @Override
            public void onSearchFailure(SearchFailure failure) {
            }
        };
    }

    private SearchCallback createBusLocationCallback() {
        return new SearchCallback() {
            @Override
            public void onSearchStart() {
            }

            @Override
            public void onSearchFinish(SearchResult result) {
                // An empty result leaves isSearched false, so a later requestTimetable asks again.
                if (result.isEmpty()) {
                    return;
                }
                Object value = result.getValue();
                if (value != null && value instanceof Boolean) {
                    getState().hasBusInfo = (Boolean) value;
                }
                // Marks the search done even when no bus info was found, so shouldShowBusLocation
                // stops further requests.
                getState().isSearched = true;
                hasBusInfo = getState().hasBusInfo;
                // リストのフッターを追加
                if (hasBusInfo) {
                    // Footers are added only when buses were found; addListFooters may still add
                    // nothing because of its own checks.
                    addListFooters();
                }
            }

            @Override
            public void onBackgroundParseContents(SearchResult result) {
                ContentsParser.parseBusLocation(result);
            }

            @Override
            public void onSearchCancel() {
            }

            @Override
            public void onSearchContentsError(ContentsError error) {
            }

            @Override
            public void onSearchFailure(SearchFailure failure) {
            }
        };
    }

    private SearchCallback createTimetableCallback() {
        return new SearchCallback() {
            @Override
            public void onSearchStart() {
                // Progress is shown for the timetable request only; the other two requests run
                // without it.
                mLayoutSwitcher.setLayoutState(LayoutState.PROGRESS);
            }

            @Override
            public void onSearchFinish(SearchResult result) {
                // The pending date search is over once any answer arrives.
                if (isDateSearch) {
                    isDateSearch = false;
                }

                if (result.isEmpty()) {
                    mLayoutSwitcher.setLayoutState(LayoutState.ERROR);
                } else {
                    Object value = result.getValue();
                    if (value != null && value instanceof RouteDetail) {
                        // The result goes into the slot for the current mode, so day-mode and
                        // date-time results are kept apart.
                        if (getState().isDateTimeMode) {
                            getState().dateTimetableResult = (RouteDetail) value;
                        } else {
                            getState().timetableResult = (RouteDetail) value;
                        }
                    }
                    //取得できている場合はその情報を表示
                    if (hasTimetableData()) {
                        if (getState().isDateTimeMode) {
                            resultData = getState().dateTimetableResult;
                        } else {
                            resultData = getState().timetableResult;
                        }
                        // Fresh data ends offline display, so updateResultView uses the result's
                        // day key again.
                        getState().isOffline = false;
                        // Before the view exists only the data is kept; onViewCreated draws it
                        // later in day mode.
                        if (isViewCreated) {
                            showAdditionalInfo();
                            updateResultView();
                        }

                    } else {
                        mLayoutSwitcher.setLayoutState(LayoutState.ERROR);
                    }

                    if (getActivity() != null) {
                        getActivity().invalidateOptionsMenu();
                    }
                    // The disruption button is made clickable once a timetable exists, since
                    // updateRailInfoButton disables it when disruption info arrives first.
                    if (hasRailInfoData() && !railInfoButton.isClickable()) {
                        railInfoButton.setClickable(true);
                    }
                }

            }

            @Override
            public void onBackgroundParseContents(SearchResult result) {
                // Parses the response in the background into the RouteDetail that onSearchFinish
                // reads.
                TimetableParser.parse(result);
            }

            @Override
            public void onSearchCancel() {
                if (isDateSearch) {
                    isDateSearch = false;
                }
            }

            @Override
            public void onSearchFailure(SearchFailure failure) {
                // A failed date search only clears its flag; otherwise the bookmark's stored
                // timetable is tried and the menu rebuilt.
                mLayoutSwitcher.showContentsError(null);
                if (isDateSearch) {
                    isDateSearch = false;
                } else {
                    loadOfflineTimetable();
                    if (getActivity() != null) {
                        getActivity().invalidateOptionsMenu();
                    }
                }
            }

            @Override
            public void onSearchContentsError(ContentsError error) {
                // Same fallback as a failure, with the contents error passed to the error layout.
                mLayoutSwitcher.showContentsError(error);
                if (isDateSearch) {
                    isDateSearch = false;
                } else {
                    loadOfflineTimetable();
                    if (getActivity() != null) {
                        getActivity().invalidateOptionsMenu();
                    }
                }
            }
        };
    }

    private void showAdditionalInfo() {

        // A non-empty additional message from the result is shown once in an alert before the
        // timetable is drawn.
        String additionalInfo = resultData.getAdditionalInfo();
        if (additionalInfo != null && !additionalInfo.isEmpty()) {
            int dialogType = DialogType.ADDITIONALINFO_MESSAGE.getRequestCode();
            AlertDialogFragment alertDialogFragment = AlertDialogFragment.create(null, additionalInfo, R.string.common_ok, -1);
            showDialogFragment(alertDialogFragment, dialogType);
        }
    }

    private void loadOfflineTimetable() {
        //取得できていないがブックマークからのデータはある場合
        if (isBookmarked) {
            if (bookmarkData != null) {
                try {
                    // The stored JSON is parsed into the day-mode slot and marked offline; a
                    // JSONException is swallowed and leaves the error layout showing.
                    RouteDetail result = TimetableParser.fromJson(new JSONObject(bookmarkData.getJsonData()));
                    if (result != null) {
                        getState().isOffline = true;
                        getState().timetableResult = result;
                        resultData = getState().timetableResult;

                        //通信で取得できていないが、ブックマークのデータがあるので表示
                        if (isViewCreated) {
                            updateResultView();
                            mLayoutSwitcher.setLayoutState(LayoutState.NORMAL);
                        }
                    }
                } catch (JSONException e) {

                }
            }
        }
    }

    /**
     * 時刻表データを取得できているかどうかの判定
     *
     * @return true：取得済み、false：未取得
     */
    private boolean hasTimetableData() {
        // Checks only the slot for the current mode, so day data does not count as loaded in
        // date-time mode, and the reverse.
        boolean hasData = true;
        if (getState().isDateTimeMode) {
            if (getState().dateTimetableResult == null) {
                hasData = false;
            }
        } else {
            if (getState().timetableResult == null) {
                hasData = false;
            }
        }

        return hasData;
    }

    /**
     * True once any disruption result has been stored, even one with an empty detail list.
     */
    private boolean hasRailInfoData() {
        return getState().railInfoResult != null;
    }

    private boolean hasMyRailList() {
        return getState().myRailList != null;
    }

    private void updateRailInfoButton() {
        // 運行情報がある場合
        if (railInfoList != null && !railInfoList.isEmpty()) {
            // 時刻表を取得できていない時は、押せない状態にする
            if (!hasTimetableData()) {
                railInfoButton.setClickable(false);
            }
            railInfoButton.setVisibility(View.VISIBLE);
            // GA
            AnalyticsTracker.sendEvent(getActivity(), "時刻表検索結果操作", "運行情報表示(運行情報あり)", null, 0);
        } else {
            railInfoButton.setVisibility(View.GONE);
        }
    }

    /**
     * ListViewのフッタービューを追加する
     */
    private void addListFooters() {
        // Limited editions and builds that require confirming external links get no footers, since
        // the taxi footer opens its link directly.
        if (AppProperty.isLimitedEdition(getActivity()) || AppProperty.isExternalLinkConfirmRequired(getActivity())) {
            return;
        }
        float scale = CarrierUtils.getDensity(getActivity());
        // フッター部分の区切り線を追加
        final View listView = new View(getActivity());
        // Separator height is 5 dp in pixels, for example 15 px at a density of 3.0.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (GRID_FOOTER_SIZE * scale));
        listView.setLayoutParams(layoutParams);
        // The local views shadow the listView and gridView fields, so this. is needed to reach the
        // real list and grid.
        this.listView.addFooterView(listView);
        // フッター部分にタクシーのリンクを追加
        this.listView.addFooterView(createTaxiFooterView());

        // フッター部分の区切り線を追加
        final View gridView = new View(getActivity());
        GridLayoutManager.LayoutParams gridLayoutParams = new GridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (GRID_FOOTER_SIZE * scale));
        gridView.setLayoutParams(gridLayoutParams);
        // The grid gets its own separator and taxi footer, since a footer view cannot belong to
        // two parents.
        this.gridView.addFooterView(gridView);
        // フッター部分にタクシーのリンクを追加
        this.gridView.addFooterView(createTaxiFooterView());
    }

    /**
     * 時刻表用のタクシーのリンクのフッタービュー
     * @return View
     */
    private View createTaxiFooterView() {

        // The footer is inflated without a parent; the list and grid attach it when it is added.
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View footerView = inflater.inflate(R.layout.cmn_list_item_two_line, null);
        footerView.setBackgroundDrawable(getResources().getDrawable(R.drawable.cmn_card_background_with_ripple));

        // LEFT ICON
        ImageView imageView = (ImageView) footerView.findViewById(R.id.cmn_list_item_icon);
        imageView.setImageResource(R.drawable.vector_taxi_24dp);
        imageView.setVisibility(View.VISIBLE);

        // FIRST
        TextView text1 = (TextView) footerView.findViewById(R.id.cmn_list_item_text);
        text1.setText(R.string.tmt_footer_taxi_link_text);

        // SECOND
        TextView subText = (TextView) footerView.findViewById(R.id.cmn_list_item_sub_text);
        subText.setText(R.string.transfer_result_detail_taxi_link_sub_text);
        subText.setVisibility(View.VISIBLE);

        // RIGHT ICON
        ImageView rightIcon = (ImageView) footerView.findViewById(R.id.cmn_list_item_icon_right);
        rightIcon.setImageResource(R.drawable.vector_exit_to_app_24dp);
        rightIcon.setVisibility(View.VISIBLE);

        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The taxi URL is built for the timetable origin and opened through a chooser
                // limited to browsable targets.
                String url = UrlBuilder.buildTaxiUrl(UrlBuilder.TaxiUrl.Origin.TimeTable);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // ブラウザからのみ呼び出されるように
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                startActivity(Intent.createChooser(intent, null));

                // GA
                AnalyticsTracker.sendEvent(getActivity(), "時刻表検索結果操作", "タクシーを呼ぶ", null, 0);
            }
        });
        return footerView;
    }

    @Override
    public void onDismissDialogFragment(BaseDialogFragment dialogFragment, int requestCode) {
    }

    @Override
    public void onShowDialogFragment(BaseDialogFragment dialogFragment, int requestCode) {
    }

    @Override
    public void onClickDialogFragment(BaseDialogFragment dialogFragment, int requestCode, int which) {
        // The request code tells which dialog was answered; each case checks the dialog's type
        // before using it.
        DialogType dialogType = DialogType.fromRequestCode(requestCode);
        switch (dialogType) {
            case TIMETABLE_TRAIN_MENU:
                // For the train menu, any button other than negative is a menu index into
                // MenuAction, so 0 picks the first constant; the dialog's item order must match
                // the enum order.
                if (which != DialogInterface.BUTTON_NEGATIVE) {
                    final TimetableItem item = ((TimeTableTrainMenuDialogFragment) dialogFragment).getTrainData();
                    TimeTableTrainMenuDialogFragment.MenuAction action = TimeTableTrainMenuDialogFragment.MenuAction.values()[which];
                    switch (action) {
                        case POINT_OUT:
                            openPointOut(item);

                            // GA
                            AnalyticsTracker.sendEvent(getActivity(), "時刻表検索結果操作", "時刻表についてのご指摘", null, 0);
                            break;
                        case AFFI_JAL_ANA:
                            openBookingLink(item);

                            // GA
                            AnalyticsTracker.sendEvent(getActivity(), "時刻表検索結果操作", "JAL / ANA予約", null, 0);
                            break;
                        case AFFI_KEISEI:
                            openFareLink(item);

                            // GA
                            AnalyticsTracker.sendEvent(getActivity(), "時刻表検索結果操作", "京成スカイライナー予約", null, 0);
                            break;
                        case AFFI_ODAKYU:
                            openExternalLink(item);

                            // GA
                            AnalyticsTracker.sendEvent(getActivity(), "時刻表検索結果操作", "小田急ロマンスカー予約", null, 0);
                            break;
                        case SEARCH_CROWDED_GRAPH:
                            openCrowdedGraph(item);

                            // GA
                            AnalyticsTracker.sendEvent(getActivity(), "時刻表検索結果操作", "混雑度予報グラフ選択", null, 0);
                            break;
                        case SEARCH_TIMETABLE:
                            // Stop-station and specified-train search are premium only; other
                            // members are sent to the membership page for that feature.
                            if (AppProperty.isPremiumMember(getActivity())) {
                                openStopStation(item);
                            } else {
                                MemberInducementFragment memberInducementFragment = MemberInducementFragment.newInstanceForPageType(UrlBuilder.AccountPage.ClientType.STOP_STATION);
                                startPage(memberInducementFragment, false);
                            }

                            // GA
                            AnalyticsTracker.sendEvent(getActivity(), "時刻表検索結果操作", "停車駅選択", null, 0);
                            break;
                        case CROWDED_FORECAST_LEGEND:
                            startPage(CrowdedForecastLegendFragment.newInstance(), false);

                            // GA
                            AnalyticsTracker.sendEvent(getActivity(), "時刻表検索結果操作", "混雑予報凡例選択", null, 0);
                            break;
                        case POINT_OUT_CONGESTION:
                            openCongestionReport(item);

                            // GA
                            AnalyticsTracker.sendEvent(getActivity(), "時刻表検索結果操作", "混雑状況に関するご指摘", null, 0);
                            break;
                        case SEARCH_TRANSFER:
                            if (AppProperty.isPremiumMember(getActivity())) {
                                openSpecifiedTrain(item);
                            } else {
                                startPage(MemberInducementFragment.newInstanceForPageType(UrlBuilder.AccountPage.ClientType.SPECIFIED_TRAIN), false);
                            }
                            // GA
                            AnalyticsTracker.sendEvent(getActivity(), "時刻表検索結果操作", "列車指定選択", null, 0);
                            break;
                        default:
                            break;
                    }
                }
                break;
            case TIMETABLE_SORT:
                if (dialogFragment instanceof TimeTableSortDialogFragment) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            // clearPendingChanges must run before hasActiveFilter and getFilteredTrains read the
                            // dialog. Filtering always starts from the raw day lists, so a new
                            // selection replaces the previous filter instead of stacking on it.
                            sortDialog.clearPendingChanges();
                            // フィルタ中であれば　true
                            isSortActive = sortDialog.hasActiveFilter();
                            // Each filtered day list is rebuilt from its raw list with the
                            // dialog's current selection.
                            sortedWeekdayTrains.clear();
                            sortedWeekdayTrains.addAll(sortDialog.getFilteredTrains(weekdayTrains));

                            sortedSaturdayTrains.clear();
                            sortedSaturdayTrains.addAll(sortDialog.getFilteredTrains(saturdayTrains));

                            sortedHolidayTrains.clear();
                            sortedHolidayTrains.addAll(sortDialog.getFilteredTrains(holidayTrains));

                            // The date-time list is filtered from currentTrains, the full
                            // date-time list, so the filters do not compound.
                            filteredTrains.clear();
                            filteredTrains.addAll(sortDialog.getFilteredTrains(currentTrains));

                            // 絞り込み実行
                            applySort();
                            // 絞り込み完了時にトーストを表示
                            if (isSortActive) {
                                Toast.makeText(getActivity(), R.string.tmt_result_sort_completed, Toast.LENGTH_SHORT).show();
                            }

                            // GA
                            if (sortDialog.updateFirstTrainFilter()) {
                                AnalyticsTracker.sendEvent(getActivity(), "時刻表検索結果操作", "絞り込み", "当駅始発の選択", 0);
                            }
                            if (sortDialog.updateTrainTypeFilter()) {
                                AnalyticsTracker.sendEvent(getActivity(), "時刻表検索結果操作", "絞り込み", "種別の選択", 0);
                            }
                            if (sortDialog.updateStationFilter()) {
                                AnalyticsTracker.sendEvent(getActivity(), "時刻表検索結果操作", "絞り込み", "行き先の選択", 0);
                            }
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            break;
                    }
                }
                break;
            case TIMETABLE_BOOKMARK:
                if (dialogFragment instanceof BookmarkDialogFragment) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            // Registers with the dialog's bookmark data; the My Rail list is
                            // updated only if the dialog's register box is checked.
                            updateBookmark(true, dialogFragment, true);

                            if (((BookmarkDialogFragment) dialogFragment).isRegisterChecked()) {
                                addMyRail();
                            }

                            // GA
                            AnalyticsTracker.sendEvent(getActivity(), "時刻表検索結果操作", "ブックマーク登録", null, 0);
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            break;
                    }
                }
                break;
            case TIMETABLE_DELETE_BOOKMARK:
                if (dialogFragment instanceof BookmarkDialogFragment) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            // After deleting, bookmarkData is cleared so the next bookmark tap or
                            // shortcut builds new data.
                            updateBookmark(false, dialogFragment, false);
                            bookmarkData = null;
                            // GA
                            AnalyticsTracker.sendEvent(getActivity(), "時刻表検索結果操作", "ブックマーク削除", null, 0);
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            break;
                    }
                }
                break;
            case SPECIFIED_TRAIN_CONFIRM:
                // The train data travels in the dialog's arguments, so it is read back there;
                // without it the answer is ignored.
                SpecifiedTrainData specifiedTrain = (SpecifiedTrainData) dialogFragment.getArguments().getSerializable(DIALOG_BUNDLE_KEY_SPECIFIED_TRAIN);
                if (specifiedTrain != null) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            // 経路探索画面に引数付きで遷移
                            TransferTopFragment fragment = (TransferTopFragment) TransferTopFragment.newInstanceWithSpecifiedTrain(specifiedTrain);
                            startPage(fragment, false);
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            break;
                    }
                }
                break;
            case INVALID_BOOKMARK:
                if (dialogFragment instanceof BookmarkInvalidRegisterDialogFragment) {
                    // GA
                    AnalyticsTracker.sendEvent(getActivity(), "時刻表検索結果操作", "ブックマーク上限エラー", null, 0);
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            // ブックマーク画面に遷移
                            startPage(TimetableBookmarkFragment.newInstance(), false);
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            break;
                    }
                }
                break;
            case SHORTCUT_CREATE:
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // ショートカット登録処理
                    ShortcutData shortcutData = ((ShortcutCreateDialogFragment) dialogFragment).getShortcut();

                    // A shortcut that searches by bookmark also registers the current bookmark
                    // data, through a new registrar without the icon listener.
                    if (shortcutData.getSearchWay().equals(ShortcutCreator.SearchWay.BOOKMARK)) {
                        new BookmarkRegistrar(this).register(
                                BookmarkCategory.TIMETABLE_BOOKMARK,
                                bookmarkData, true);
                    }

                    // The shortcut is created whatever search way was chosen.
                    ShortcutCreator creator = new ShortcutCreator(getActivity(), shortcutData);
                    creator.create();
                }
                break;
            default:
                break;
        }

    }

    private void addMyRail() {
        // The current My Rail list is loaded first; its callback then appends this station's line
        // and saves the result.
        MyRailActions.getInstance().load(getActivity(), createMyRailCallback());
    }

    private MyRailActions.RailDataListener createMyRailCallback() {

        // The progress dialog is made with the callback, shown when loading starts and dismissed
        // on failure, cancel or after registration.
        progressDialog = ProgressDialogFragment.newInstanceWithMessage(getString(R.string.common_updating));

        return new MyRailActions.RailDataListener() {
            @Override
            public void onSearchFailure() {
                progressDialog.dismiss();
                Toast.makeText(getActivity(), R.string.common_search_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSearchCancel() {
                progressDialog.dismiss();
            }

            @Override
            public void onSearchContentsError(ContentsError error) {
                progressDialog.dismiss();
                Toast.makeText(getActivity(), R.string.common_search_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSearchStart() {
                showDialogFragment(progressDialog, DialogType.PROGRESS.getRequestCode());
            }

            @Override
            public void onRailDataLoaded(MyRailData railData) {
                // The loaded list replaces the cached one in SearchState; a null railData keeps
                // the previous list.
                if (railData != null) {
                    getState().myRailList = railData.getValueList();
                }
                if (hasMyRailList()) {
                    myRailList = getState().myRailList;
                }

                // The new list is the existing lines plus this station and line, added only if
                // contains, using MyRailItem equality, does not find it.
                List<MyRailItem> registRailList = new ArrayList<MyRailItem>();

                NodeData nodeData = new NodeData(searchData.getStationName(), searchData.getNodeId());

                MyRailItem newRail = new MyRailItem(searchData.getRailId(),
                        searchData.getRailName(), nodeData);

                if (myRailList != null && !myRailList.isEmpty()) {
                    registRailList.addAll(myRailList);
                }

                if (!registRailList.contains(newRail)) {
                    registRailList.add(newRail);
                }

                // The result callback is set before the save call so the save's outcome reaches
                // it.
                registerMyRail();
                // 既存の路線に追加して登録
                MyRailActions.getInstance().registerMyRails(getActivity(), registRailList, null, false);
            }
        };
    }

    private void registerMyRail() {
        // マイレール登録のコールバック
        MyRailActions.getInstance().setCallback(new MyRailActions.Callback() {
            @Override
            public void onMyRailAddResult(int messageResId) {
                // -1 means no message; only the success message also sends the analytics event.
                progressDialog.dismiss();
                if (messageResId != -1) {
                    Toast.makeText(getActivity(), messageResId, Toast.LENGTH_SHORT).show();
                    // マイレールの追加成功の場合のみGA
                    if (messageResId == R.string.my_rail_add_success) {
                        // GA
                        AnalyticsTracker.sendEvent(getActivity(), "時刻表検索結果操作", "My路線に登録", null, 0);
                    }
                }
            }

            @Override
            public void onMyRailDeleteResult(int error, List<MyRailItem> item) {
            }
        });
    }

    /**
     * 時刻表のメニューを表示する
     *
     * @param item 時刻表の列車データ
     */
    private void showTrainMenu(TimetableItem item) {
        // The menu gets the whole result and the tapped train; the choice comes back through
        // onClickDialogFragment.
        TimeTableTrainMenuDialogFragment menuDialog = TimeTableTrainMenuDialogFragment.newInstance(resultData, item);
        menuDialog.setTarget(this, DialogType.TIMETABLE_TRAIN_MENU.getRequestCode());
        showDialogFragment(menuDialog, DialogType.TIMETABLE_TRAIN_MENU.getRequestCode());
    }

    /**
     * 時刻表一覧の表示
     *
     * @param items 時刻表表示一覧に表示する時刻表を指定する
     */
    private void setTrainList(List<TimetableItem> items) {
        // The shared list is refilled in place, so the new adapters built below see the new items.
        displayedTrains.clear();
        displayedTrains.addAll(items);

        // 表示アダプターの生成
        String[] railNameParts = timetable.getRailName().split(getString(R.string.tmt_result_railroad));
        // Both adapters are replaced on every call; the fields then point at the newest ones.
        listAdapter = new TimetableAdapter(getActivity(), R.layout.tmt_result_list_item, displayedTrains, searchData.getNodeId(), railNameParts[0], timetable.getLineColor(), isTrainSearch);
        listAdapter.notifyDataSetChanged();

        gridAdapter = new TimetableGridAdapter(getActivity(), displayedTrains, searchData.getNodeId(), timetable.getLineColor());
        gridAdapter.setOnTrainClickListener(this);
        gridAdapter.notifyDataSetChanged();

        // 現在時刻の位置などを取得する
        int position = TimetableUtil.findCurrentPosition(displayedTrains, currentTimeKey, mTrainId);

        // 表示アダプターに現在位置を設定
        listAdapter.setCurrentPosition(position);
        listView.setAdapter(listAdapter);

        gridAdapter.setCurrentPosition(position);
        gridView.setAdapter(gridAdapter);

        // 移動区間からの遷移
        if (isTrainSearch && !AppProperty.isPremiumMember(getActivity())) {
            // ファストスクロールを非表示
            listView.setFastScrollEnabled(false);
        }
        scrollToPosition(position);
    }

    /**
     * Maps a checked radio button id back to its day type; an unknown id gives Weekday.
     */
    private DayType findDayTypeById(int id) {
        for (DayType dayType : DayType.values()) {
            if (id == dayType.getRadioButtonId()) {
                return dayType;
            }
        }
        return DayType.Weekday;
    }

    /**
     * 時刻表リストの曜日の表示切り替え
     *
     * @param type 表示したい曜日の種類
     */
    private void fillTrainList(final DayType type) {
        // Only refills displayedTrains; updateResultView sets the adapters afterwards.
        displayedTrains.clear();
        switch (type) {
            case Weekday:
                displayedTrains.addAll(sortedWeekdayTrains);
                break;
            case Saturday:
                displayedTrains.addAll(sortedSaturdayTrains);
                break;
            case Holiday:
                displayedTrains.addAll(sortedHolidayTrains);
                break;
        }
    }

    private void openExternalLink(final TimetableItem item) {
        // The reservation URL comes from the train itself; an empty one does nothing, and
        // otherwise a chooser limited to browsable targets opens it.
        String url = item.getReservationUrl();
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // ブラウザからのみ呼び出されるように
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            startActivity(Intent.createChooser(intent, null));
        }
    }

    private void openPointOut(TimetableItem item) {
        // The report URL includes the selected day type; where external links need confirming, a
        // dialog is shown instead of opening it.
        String url = UrlBuilder.createPointOutUrl(resultData.getPointOutInfo(), item, selectedDayType);
        if (url != null) {
            if (AppProperty.isExternalLinkConfirmRequired(getActivity())) {
                ConfirmExternalLinkDialogFragment dialogFragment = ConfirmExternalLinkDialogFragment.createWithUrl(url);
                showDialogFragment(dialogFragment, DialogType.EXTERNAL_LINK_CONFIRM.getRequestCode());
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // ブラウザからのみ呼び出されるように
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                startActivity(Intent.createChooser(intent, null));
            }
        }
    }

    private void openCongestionReport(TimetableItem item) {
        // The train's up/down value is parsed as an integer and lowered by one, so "1" becomes "0"
        // and "2" becomes "1"; a non-numeric value throws NumberFormatException. The time is the
        // train's date, hour and minute joined together.
        CongestionReport report = new CongestionReport(searchData.getNodeId()
                , searchData.getStationName()
                , searchData.getRailId()
                , item.getOperatorId()
                , getArguments().getString(BUNDLE_KEY_DESTINATION)
                , Integer.toString(Integer.parseInt(item.getUpDown()) - 1)
                , item.getDate() + item.getHour() + item.getMinute() //日付・時刻
                , item.getTrainId()); //列車ID
        Intent intent = PostCongestionActivity.createIntent(getActivity(), report);
        startActivity(intent);
    }

    private void openCrowdedGraph(TimetableItem item) {
        // The train's yyyyMMdd date is converted to the format the search data uses; the page
        // title shows the train's departure time.
        StopSearchData stopSearchData = new StopSearchData(item.getTrainId()
                , timetable.getNodeId(), null
                , DateUtil.convert(item.getDate(), DateFormatType.DATETIME_yyyyMMdd, DateFormatType.DATETIME_DATE)
                , false);
        startPage(CrowdedGraphFragment.newInstance(stopSearchData, getString(R.string.stop_station_time, item.getHour(), item.getMinute())), false);
    }

    private void openFareLink(TimetableItem item) {
        // Built from the result's fare information and the train; an empty URL does nothing.
        String url = UrlBuilder.createKeiseiUrl(resultData.getKeiseiInfo(), item);
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // ブラウザからのみ呼び出されるように
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            startActivity(Intent.createChooser(intent, null));
        }
    }

    /**
     * Uses the same date conversion as the congestion graph, with the station taken from the route
     * header.
     */
    private void openStopStation(TimetableItem item) {
        //停車駅用の日付の形式になおす
        StopSearchData stopSearchData = new StopSearchData(item.getTrainId(),
                timetable.getNodeId(), null,
                DateUtil.convert(item.getDate(), DateFormatType.DATETIME_yyyyMMdd, DateFormatType.DATETIME_DATE),
                false);

        startPage(StopStationFragment.newInstance(stopSearchData, getString(R.string.stop_station_time, item.getHour(), item.getMinute())), false);
    }

    private void openSpecifiedTrain(TimetableItem item) {
        //駅・時刻・列車情報をセット
        SpecifiedTrainData specifiedTrain = new SpecifiedTrainData();
        // Departure time is the train's date, hour and minute joined into the yyyyMMddHHmm form
        // that showConfirmSpecifiedTrainDialog parses.
        specifiedTrain.setDepartureNodeId(timetable.getNodeId());
        specifiedTrain.setDepartureNodeName(timetable.getStationName());
        specifiedTrain.setDepartureTime(item.getDate() + item.getHour() + item.getMinute());
        specifiedTrain.setRealLineId(timetable.getRailId());
        specifiedTrain.setRealLineName(timetable.getRailName());
        specifiedTrain.setServiceName(item.getTrainName());
        specifiedTrain.setDestinationName(item.getArrivalStationName());
        specifiedTrain.setTrainId(item.getTrainId());

        // At a terminal the alighting station is taken as the train's destination and only
        // confirmed; otherwise the user picks the section on the next page.
        if (timetable.isTerminal()) {
            //下車駅を行先にして確認ダイアログを表示
            specifiedTrain.setArrivalNodeId(item.getArrivalNodeId());
            specifiedTrain.setArrivalNodeName(item.getArrivalStationName());
            showConfirmSpecifiedTrainDialog(specifiedTrain);
        } else {
            //下車駅選択画面に遷移
            startPage(SpecifiedTrainSectionSelectFragment.newInstance(specifiedTrain), false);
        }
    }

    private void openBookingLink(TimetableItem item) {
        // The yyyyMMdd date is split into year, month and day by three conversions, then passed
        // with the time and both stations.
        String url = UrlBuilder.createAirlineUrl(
                item.getOperatorId(),
                DateUtil.convert(item.getDate(), DateFormatType.DATETIME_yyyyMMdd, DateFormatType.DATETIME_yyyy), //年
                DateUtil.convert(item.getDate(), DateFormatType.DATETIME_yyyyMMdd, DateFormatType.DATETIME_MM), //月
                DateUtil.convert(item.getDate(), DateFormatType.DATETIME_yyyyMMdd, DateFormatType.DATETIME_dd), //日
                item.getHour(), //出発時
                item.getMinute(), //出発分
                timetable.getNodeId(),
                timetable.getStationName(),
                item.getArrivalNodeId(),
                item.getArrivalStationName());
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // ブラウザからのみ呼び出されるように
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            startActivity(Intent.createChooser(intent, null));
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // リストからアイテムをクリックされた時に、時刻表のメニューを表示する
        TimetableItem item = (TimetableItem) parent.getItemAtPosition(position);
        showTrainMenu(item);
    }

    /**
     * 指定位置以前のヘッダーを探すためのヘルパーメソッド
     *
     * @param items      アイテムのリスト
     * @param startIndex スタートインデックス
     * @return ヘッダーのインデックス(見つからない場合は-1)
     */
    private int findPreviousHeader(List<TimetableItem> items, int startIndex) {
        // Returns 0 for a null or empty list or a start index of 0 or less; otherwise it walks
        // back to the nearest header, returning -1 if none. For header, train, train, header,
        // train, a start of 4 gives 3 and a start of 2 gives 0.
        int result = 0;
        if (items != null && items.size() != 0 && startIndex > 0) {
            result = -1;
            // 前のヘッダーを探す
            for (int j = startIndex; j >= 0; j--) {
                TimetableItem train = items.get(j);
                if (train.isHeader()) {
                    // ヘッダーが見つかったらforを抜ける
                    result = j;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * 確認ダイアログ表示
     *
     * @param specifiedTrainData 列車指定経路データ
     */
    private void showConfirmSpecifiedTrainDialog(SpecifiedTrainData specifiedTrainData) {
        //ダイアログの文言
        Calendar calendar = DateUtil.parseCalendar(specifiedTrainData.getDepartureTime(), DateFormatType.DATETIME_yyyyMMddHHmm.getPattern());

        StringBuilder message = new StringBuilder();
        message.append(DateUtil.formatDate(getActivity(), calendar))//年月日
                .append("\n")
                .append(DateUtil.formatTime(getActivity(), calendar)) //時間
                .append(getString(R.string.common_depature_suffix))
                .append("\n")
                .append(specifiedTrainData.getDepartureNodeName()) //出発駅
                .append(" - ")
                .append(specifiedTrainData.getArrivalNodeName()) //行先駅
                .append("\n")
                .append(specifiedTrainData.getServiceName()) //列車名
                .append("\n")
                .append("\n")
                .append(getString(R.string.specified_train_dialog_confirm_message_timetable)); //確認文

        //ダイアログインスタンス生成
        AlertDialogFragment confirmSpecifiedTrain = AlertDialogFragment.create(
                getString(R.string.specified_train_dialog_confirm_title),
                message.toString(),
                R.string.common_ok,
                R.string.common_cancel);

        // The train data is stored in the dialog's arguments so onClickDialogFragment can read it
        // back under the same key.
        confirmSpecifiedTrain.getArguments().putSerializable(
                DIALOG_BUNDLE_KEY_SPECIFIED_TRAIN,
                specifiedTrainData);

        //ダイアログ表示
        showDialogFragment(confirmSpecifiedTrain, DialogType.SPECIFIED_TRAIN_CONFIRM.getRequestCode());
    }

    private void showCountdownWidgetIntroduction() {
        // The introduction is marked shown as soon as it is displayed, so it does not appear again
        // even if it is dismissed at once.
        CountdownWidgetIntroductionDialogFragment introductionDialog = CountdownWidgetIntroductionDialogFragment.create(true);
        introductionDialog.setTarget(this, DialogType.TIMETABLE_WIDGET_INTRODUCTION.getRequestCode());
        showDialogFragment(introductionDialog, DialogType.TIMETABLE_WIDGET_INTRODUCTION.getRequestCode());

        // ポップアップ表示済みにする
        AppPreferences.setWidgetIntroductionShown(getActivity(), true);
    }

    /**
     * ウィジェットのオススメポップアップが閉じられた.<br>
     * 表示済みは表示時に記録しており、1回の表示で出すポップアップは1つなので、ここで続けて出すものはない.
     */
    public void onWidgetIntroductionDialogClosed() {
    }

    // ショートカットチュートリアル表示
    public void showShortcutTutorial() {
        // Does nothing without an activity or once shown; otherwise it is marked shown as soon as
        // it appears.
        if (getActivity() == null
                || AppPreferences.isShortcutTutorialShown(getActivity())) {
            return;
        }

        showDialogFragment(ShortcutTutorial.newInstance(ShortcutTutorial.ShortcutType.TIMETABLE), DialogType.TUTORIAL_SHORTCUT.getRequestCode());

        // ポップアップ表示済みにする
        AppPreferences.setShortcutTutorialShown(getActivity(), true);
    }

    // ショートカットオススメポップアップ
    private void showShortcutIntroduction() {
        // Like the widget introduction, this is marked shown as soon as it is displayed.
        TimetableShortcutIntroductionDialogFragment introductionDialog =
                TimetableShortcutIntroductionDialogFragment.newInstance();
        introductionDialog.setTarget(this, DialogType.TIMETABLE_SHORTCUT_INTRODUCTION.getRequestCode());
        showDialogFragment(introductionDialog, DialogType.TIMETABLE_SHORTCUT_INTRODUCTION.getRequestCode());

        // ポップアップ表示済みにする
        AppPreferences.setShortcutIntroductionShown(getActivity(), true);
    }

    /**
     * ショートカットを登録します。
     */
    public void createShortcut() {

        // Bookmark data is built from the current result and filters if none exists, and is used
        // both in the URL and in the dialog.
        if (bookmarkData == null) {
            prepareBookmarkData();
        }

        DateTimeCondition condition = getState().isDateTimeMode ? searchDateTime : null;

        // The URL includes the date-time condition only in date-time mode; a MalformedURLException
        // is swallowed here.
        URL url = null;
        try {
            url = UrlBuilder.createTimetableUrl(searchData,
                    getArguments().getString(BUNDLE_KEY_UP_DOWN),
                    getArguments().getString(BUNDLE_KEY_DESTINATION),
                    condition, null, bookmarkData);
        } catch (MalformedURLException e) {
        }

        ShortcutCreateDialogFragment shortcutCreateDialog =
                ShortcutCreateDialogFragment.newInstance(ShortcutCreator.ShortcutSource.TIMETABLE,
                        bookmarkData, url.toString());

        showDialogFragment(shortcutCreateDialog, DialogType.SHORTCUT_CREATE.getRequestCode());
    }

    @Override
    protected String getPageFragmentTag() {
        // The class name identifies this page to the base page classes.
        return this.getClass().getName();
    }

    @Override
    public void onCancelDialogFragment(BaseDialogFragment dialogFragment, int requestCode) {

    }

}
