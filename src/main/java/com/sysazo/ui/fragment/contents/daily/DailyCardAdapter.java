/*
 * Builds the daily top list. Adapter positions put the inserted CardItems first and the saved
 * DailyCards after them, each bound into a fresh FrameLayout container. Timetable, weather,
 * rail-info and my-route cards draw their header at once and call load when no fetched value is
 * cached for them. When a search finishes, the parsed value goes into mCardData and only that
 * card's row is rebound, now drawing the content. mLoading keeps one searcher per card so
 * rebinding never refetches, refresh cancels the searchers and clears both maps, and hide/show
 * drop the list to zero rows without losing anything.
 */
package com.sysazo.ui.fragment.contents.daily;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sysazo.commons.error.SearchFailure;
import com.sysazo.net.ContentsError;
import com.sysazo.net.SearchResult;
import com.sysazo.net.UrlBuilder;
import com.sysazo.net.search.ContentsSearcher;
import com.sysazo.net.search.SearchCallback;

import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.fragment.contents.daily.card.CardType;
import com.sysazo.ui.fragment.contents.daily.card.DailyCard;
import com.sysazo.ui.fragment.contents.daily.card.DailyWeatherOnePlaceLayout;
import com.sysazo.ui.fragment.contents.daily.model.DailyWeatherResultModel;
import com.sysazo.ui.fragment.contents.daily.model.MyRouteCardCondition;
import com.sysazo.ui.fragment.contents.daily.model.RailInfoCardCondition;
import com.sysazo.ui.fragment.contents.daily.model.TimetableCardCondition;
import com.sysazo.ui.fragment.contents.daily.model.TimetableCardData;
import com.sysazo.ui.fragment.contents.daily.model.TimetableCardOneTrainData;
import com.sysazo.ui.fragment.contents.daily.model.WeatherCardCondition;
import com.sysazo.ui.fragment.contents.daily.model.MyRouteCardData;
import com.sysazo.ui.fragment.contents.myroute.MyRouteItem;
import com.sysazo.ui.fragment.contents.myroute.MyRouteUrlBuilder;
import com.sysazo.ui.fragment.contents.railInfo.value.RailInfoContentsParser;
import com.sysazo.ui.fragment.contents.railInfo.value.RailInfoDetailData;
import com.sysazo.ui.fragment.contents.railInfo.value.RailInfoLinkValue;
import com.sysazo.ui.fragment.contents.timetable.TimetableUtil;
import com.sysazo.ui.fragment.contents.timetable.data.RailItem;
import com.sysazo.ui.fragment.contents.timetable.data.RouteDetail;
import com.sysazo.ui.fragment.contents.timetable.data.TimetableParser;
import com.sysazo.ui.fragment.contents.transfer.NodeData;
import com.sysazo.ui.fragment.contents.transfer.TransferSearchData;
import com.sysazo.ui.fragment.contents.transfer.result.value.ResultParser;
import com.sysazo.ui.fragment.contents.transfer.result.value.TransferResultValue;
import com.sysazo.util.DateUtil;

import org.json.JSONArray;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * デイリーTOPのカード一覧. 先頭に追加の項目(混雑アラートなど)、続いて保存されたカードを並べる.
 * 時刻表・天気・運行情報・マイルートのカードは表示のときに内容を取得し、取得した内容はrefreshまで使い回す.
 */
public class DailyCardAdapter extends RecyclerView.Adapter<DailyCardAdapter.CardViewHolder> {

    /** 時刻表カードに出す列車の数. */
    private static final int TIMETABLE_TRAIN_COUNT = 3;

    /** カードのタップを受ける. */
    public interface CardAdapterListener {
        /**
         * Receives the cached weather model; a weather card has no click action until its data has
         * been fetched.
         */
        void onWeatherCardClicked(DailyWeatherResultModel resultModel, WeatherCardCondition weatherCondition);

        /**
         * Gets the saved condition and its destination from the timetable card's click, which
         * works with or without fetched trains.
         */
        void onTimetableCardClicked(TimetableCardCondition timetableCondition, String destination);

        /**
         * Called from a single rail row with the detail for that one line, not for the whole card.
         */
        void onRailInfoCardClicked(RailInfoDetailData railInfoDetailData);

        /**
         * Gets the fetched route together with search data rebuilt at the moment of the tap.
         */
        void onMyRouteCardClicked(TransferResultValue resultValue, TransferSearchData searchData, MyRouteItem routeItem);

        void onAddCardClicked();

        void onMemberInducementClicked();
    }

    /** 先頭に差し込む項目. タグでまとめて外せる. */
    public interface CardItem {
        /**
         * removeByTag drops every item whose tag equals the given one; a null tag matches only
         * items with a null tag.
         */
        String getTag();

        /**
         * Called on every bind, so the item builds a new view each time inside the given
         * container.
         */
        View createView(LayoutInflater inflater, ViewGroup parent);
    }

    /**
     * Holds only a bare container; the real card view is inflated and swapped in on each bind, so
     * all rows share one view type.
     */
    static class CardViewHolder extends RecyclerView.ViewHolder {
        final FrameLayout container;

        CardViewHolder(FrameLayout container) {
            super(container);
            this.container = container;
        }
    }

    private final Context mContext;

    /**
     * Held by reference, not copied; positions after the inserted items index straight into it.
     */
    private final List<DailyCard> mCards;

    /**
     * Items shown above the cards; position n maps to mItems[n] while n is below mItems.size().
     */
    private final List<CardItem> mItems = new ArrayList<>();

    private final CardAdapterListener mListener;

    /**
     * When false the list reports zero rows but keeps items, cards and fetched data, so show
     * brings them back without refetching.
     */
    private boolean mShown = true;

    /** 取得済みの時刻表(RouteDetail)・天気(DailyWeatherResultModel)・運行情報(List of RailInfoDetailData)・経路(TransferResultValue). */
    private final Map<DailyCard, Object> mCardData = new HashMap<>();

    /** 取得中の要求. */
    private final Map<DailyCard, ContentsSearcher> mLoading = new HashMap<>();

    public DailyCardAdapter(Context context, List<DailyCard> cards, CardAdapterListener listener) {
        mContext = context;
        mCards = cards;
        mListener = listener;
    }

    /**
     * Notifies only on a real change, so repeated show or hide calls do not rebind every row.
     */
    public void show() {
        if (!mShown) {
            mShown = true;
            notifyDataSetChanged();
        }
    }

    public void hide() {
        if (mShown) {
            mShown = false;
            notifyDataSetChanged();
        }
    }

    /** 取得済みの内容を捨てて、カードを取得し直す. */
    public void refresh() {
        // Cancels in-flight searches first; any finish callback that still arrives is dropped
        // because its searcher is no longer in mLoading.
        for (ContentsSearcher searcher : mLoading.values()) {
            searcher.cancel();
        }
        mLoading.clear();
        mCardData.clear();
        // Rebinding every row finds no cached value, so each data card starts a fresh load.
        notifyDataSetChanged();
    }

    public void addItem(CardItem item) {
        mItems.add(item);
        notifyDataSetChanged();
    }

    public void removeByTag(String tag) {
        boolean removed = false;
        // Walks backwards so removing an index does not shift the next candidate past the loop.
        for (int i = mItems.size() - 1; i >= 0; i--) {
            if (TextUtils.equals(tag, mItems.get(i).getTag())) {
                mItems.remove(i);
                removed = true;
            }
        }
        // Notifies only if at least one item went.
        if (removed) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        // Items and cards form one sequence; e.g. 1 item and 3 cards give 4 rows, with card 0 at
        // position 1.
        return mShown ? mItems.size() + mCards.size() : 0;
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A new container per holder, sized full width and wrapping its content; its child is
        // replaced on every bind.
        FrameLayout container = new FrameLayout(parent.getContext());
        container.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new CardViewHolder(container);
    }

    @Override
    public void onBindViewHolder(CardViewHolder holder, int position) {
        // Clears the earlier card view first, since a recycled container still holds its old
        // child.
        holder.container.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view;
        if (position < mItems.size()) {
            view = mItems.get(position).createView(inflater, holder.container);
        } else {
            // The card index is the position minus the item count, e.g. position 3 with 1 item is
            // card 2.
            view = createCardView(inflater, holder.container, mCards.get(position - mItems.size()));
        }
        holder.container.addView(view);
    }

    /**
     * Inflates the common card layout and fills title and text by card type. For data cards it
     * either draws the cached value into daily_card_content or starts a load. Types without a case
     * keep the bare layout.
     */
    private View createCardView(LayoutInflater inflater, ViewGroup parent, final DailyCard card) {
        View view = inflater.inflate(R.layout.daily_card_item, parent, false);
        TextView titleView = (TextView) view.findViewById(R.id.daily_card_title);
        TextView textView = (TextView) view.findViewById(R.id.daily_card_text);
        CardType type = card.getType();
        switch (type) {
            // Button card: no condition is read, only a fixed title and a click that goes to the
            // listener.
            case ADD_CARD_BUTTON:
                titleView.setText(R.string.daily_card_add_title);
                textView.setVisibility(View.GONE);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onAddCardClicked();
                    }
                });
                break;
            case MEMBER_REGISTRATION:
                titleView.setText(R.string.daily_card_member_registration_title);
                textView.setText(R.string.daily_card_member_registration_text);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onMemberInducementClicked();
                    }
                });
                break;
            case TIMETABLE:
                // The cast assumes timetable cards always carry a TimetableCardCondition.
                final TimetableCardCondition timetable = (TimetableCardCondition) card.getCondition();
                titleView.setText(type.title);
                textView.setText(mContext.getString(R.string.daily_card_settings_sorting_timetable_title,
                        timetable.getStationName()) + " " + nonNull(timetable.getRailName()));
                // The header click is set before the data check, so it works whether or not trains
                // have arrived.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onTimetableCardClicked(timetable, timetable.getDestination());
                    }
                });
                // The cached value is a RouteDetail once load has finished; anything else means
                // the card is not fetched yet.
                Object timetableData = mCardData.get(card);
                if (timetableData instanceof RouteDetail) {
                    LinearLayout content = (LinearLayout) view.findViewById(R.id.daily_card_content);
                    // Asks for the next TIMETABLE_TRAIN_COUNT trains after the current time from
                    // the cached timetable, so the rows follow the clock on each rebind while the
                    // data stays cached.
                    TimetableCardData trains = TimetableUtil.findNextTrains((RouteDetail) timetableData,
                            System.currentTimeMillis(), TIMETABLE_TRAIN_COUNT);
                    for (TimetableCardOneTrainData train : trains.timetableDataList) {
                        TextView row = (TextView) inflater.inflate(R.layout.daily_card_rail_info_row, content, false);
                        // Each row reads departure time as HH:mm, train type, and arrival station.
                        row.setText(DateUtil.format(train.getDatetime(), DateUtil.DateFormatType.DATETIME_HH_mm) + " "
                                + nonNull(train.getTrainType()) + " "
                                + mContext.getString(R.string.common_arrival_station, nonNull(train.getArrivalStationName())));
                        content.addView(row);
                    }
                    // A single no-data row is shown when no trains come back.
                    if (trains.timetableDataList.isEmpty()) {
                        TextView row = (TextView) inflater.inflate(R.layout.daily_card_rail_info_row, content, false);
                        row.setText(R.string.tmt_result_no_data_text);
                        content.addView(row);
                    }
                } else {
                    try {
                        // Builds the timetable URL from the saved station, line, direction and
                        // destination; a malformed URL leaves the card with its header only.
                        load(card, UrlBuilder.createTimetableUrl(new RailItem(timetable.getNodeId(), timetable.getStationName(),
                                timetable.getRailId(), timetable.getRailName(), null), timetable.getUpDown(),
                                timetable.getDestination(), null, null, null));
                    } catch (MalformedURLException e) {
                        // 取得しない
                    }
                }
                break;
            case WEATHER:
                final WeatherCardCondition weather = (WeatherCardCondition) card.getCondition();
                titleView.setText(type.title);
                textView.setText(nonNull(weather.getStartName()) + " / " + nonNull(weather.getGoalName()));
                // Final so the click listener passes the same cached model that was drawn.
                final Object weatherData = mCardData.get(card);
                if (weatherData instanceof DailyWeatherResultModel) {
                    LinearLayout content = (LinearLayout) view.findViewById(R.id.daily_card_content);
                    DailyWeatherOnePlaceLayout start = new DailyWeatherOnePlaceLayout(mContext);
                    start.setData(((DailyWeatherResultModel) weatherData).startWeather);
                    content.addView(start);
                    DailyWeatherOnePlaceLayout goal = new DailyWeatherOnePlaceLayout(mContext);
                    goal.setData(((DailyWeatherResultModel) weatherData).goalWeather);
                    content.addView(goal);
                    // The click is set only when data is cached, so an unloaded weather card does
                    // nothing on tap.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mListener.onWeatherCardClicked((DailyWeatherResultModel) weatherData, weather);
                        }
                    });
                } else {
                    try {
                        load(card, UrlBuilder.buildDailyWeatherUrl(weather.getStartLat(), weather.getStartLon(),
                                weather.getGoalLat(), weather.getGoalLon()));
                    } catch (MalformedURLException e) {
                        // 取得しない
                    }
                }
                break;
            case RAIL_INFO:
                RailInfoCardCondition railInfo = (RailInfoCardCondition) card.getCondition();
                titleView.setText(type.title);
                StringBuilder names = new StringBuilder();
                ArrayList<String> railIds = new ArrayList<>();
                // One pass collects line names for the text, one per line, and line ids for the
                // request.
                for (RailInfoLinkValue link : railInfo.getRailInfoLinkValueList()) {
                    if (names.length() > 0) {
                        names.append('\n');
                    }
                    names.append(link.getLinkName());
                    railIds.add(link.getLinkId());
                }
                textView.setText(names);
                Object railData = mCardData.get(card);
                // Fetched rail info is a List of details; the name text is then hidden and one
                // clickable row per line replaces it.
                if (railData instanceof List) {
                    textView.setVisibility(View.GONE);
                    LinearLayout content = (LinearLayout) view.findViewById(R.id.daily_card_content);
                    for (Object item : (List<?>) railData) {
                        final RailInfoDetailData detail = (RailInfoDetailData) item;
                        TextView row = (TextView) inflater.inflate(R.layout.daily_card_rail_info_row, content, false);
                        row.setText(nonNull(detail.getRailName()) + " " + nonNull(detail.getCondition()));
                        row.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mListener.onRailInfoCardClicked(detail);
                            }
                        });
                        content.addView(row);
                    }
                } else if (!railIds.isEmpty()) {
                    try {
                        load(card, UrlBuilder.buildRailInfoDetailUrl(railIds));
                    } catch (MalformedURLException e) {
                        // 取得しない
                    }
                }
                break;
            case MY_ROUTE:
                final MyRouteItem item = ((MyRouteCardCondition) card.getCondition()).getMyRouteItem();
                titleView.setText(type.title);
                final Object routeData = mCardData.get(card);
                // With a fetched route the text shows start, goal, departure and arrival converted
                // from yyyyMMddHHmmss to HH:mm, and the number of changes; before that it shows
                // only start - goal.
                if (routeData instanceof TransferResultValue) {
                    MyRouteCardData cardData = new MyRouteCardData((TransferResultValue) routeData);
                    textView.setText(mContext.getString(R.string.daily_card_my_route_text, nonNull(item.getStartName()),
                            nonNull(item.getGoalName()),
                            DateUtil.convert(cardData.getDepartureTime(), DateUtil.DateFormatType.DATETIME_yyyyMMddHHmmss, DateUtil.DateFormatType.DATETIME_HH_mm),
                            DateUtil.convert(cardData.getArrivalTime(), DateUtil.DateFormatType.DATETIME_yyyyMMddHHmmss, DateUtil.DateFormatType.DATETIME_HH_mm),
                            cardData.getChange()));
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Search data is built inside the click, so it carries the time of the
                            // tap rather than the time of binding.
                            mListener.onMyRouteCardClicked((TransferResultValue) routeData, createSearchData(item), item);
                        }
                    });
                } else {
                    textView.setText(nonNull(item.getStartName()) + " - " + nonNull(item.getGoalName()));
                    try {
                        load(card, MyRouteUrlBuilder.buildMyRouteUrl(item, false, true));
                    } catch (MalformedURLException e) {
                        // 取得しない
                    }
                }
                break;
            default:
                break;
        }
        return view;
    }

    /**
     * カードの内容を一度だけ取得し、取得できたらそのカードを描き直す. 失敗したカードは見出しだけのまま.
     */
    private void load(final DailyCard card, URL url) {
        // Every rebind of an unloaded card calls load, and the entry is never removed after
        // finishing or failing, so each card is requested once until refresh clears mLoading; a
        // failed card stays header-only until then.
        if (mLoading.containsKey(card)) {
            return;
        }
        final ContentsSearcher searcher = new ContentsSearcher();
        // Registered before the search starts, so a rebind during the request does not start a
        // second one.
        mLoading.put(card, searcher);
        searcher.setCallback(new SearchCallback() {
            @Override
            public void onSearchStart() {
            }

            @Override
            public void onBackgroundParseContents(SearchResult result) {
                // Runs off the main thread; a non-JSON response sets no value, and the finish
                // callback then finds nothing to cache.
                if (!result.isJson()) {
                    return;
                }
                // Weather JSON maps straight onto the model with Gson, and route and timetable
                // responses go through their own parsers. Any other type is read as rail info from
                // the railInfo array.
                if (card.getType() == CardType.WEATHER) {
                    result.setValue(new Gson().fromJson(result.getJson().toString(), DailyWeatherResultModel.class));
                } else if (card.getType() == CardType.MY_ROUTE) {
                    ResultParser.parse(result);
                } else if (card.getType() == CardType.TIMETABLE) {
                    TimetableParser.parse(result);
                } else {
                    JSONArray railInfo = result.getJson().optJSONArray("railInfo");
                    if (railInfo != null) {
                        result.setValue(RailInfoContentsParser.parseRailInfoDetailList(railInfo));
                    }
                }
            }

            @Override
            public void onSearchFinish(SearchResult result) {
                // Drops finishes from a searcher that refresh removed, and results reported empty,
                // so stale or missing data never enters the cache.
                if (mLoading.get(card) != searcher || result.isEmpty()) {
                    return;
                }
                mCardData.put(card, result.getValue());
                // Looks the card up again because the list may have changed during loading; a card
                // no longer present is cached but not redrawn.
                int index = mCards.indexOf(card);
                if (index >= 0) {
                    // Adds the item count to turn the card index into its adapter position.
                    notifyItemChanged(mItems.size() + index);
                }
            }

            @Override
            public void onSearchCancel() {
            }

            @Override
            public void onSearchFailure(SearchFailure failure) {
            }

            @Override
            public void onSearchContentsError(ContentsError contentsError) {
            }
        });
        searcher.search(mContext, url);
    }

    /** マイルートの今の時刻の出発検索条件. */
    private TransferSearchData createSearchData(MyRouteItem item) {
        // Start and goal nodes come from the saved route, with no via stations. It also carries
        // the current time as yyyyMMddHHmm, the route's sort and walk speed, and the saved search
        // options.
        return new TransferSearchData(new NodeData(item.getStartName(), item.getStartNodeId()),
                new NodeData(item.getGoalName(), item.getGoalNodeId()), new ArrayList<NodeData>(), null,
                DateUtil.format(DateUtil.DateFormatType.DATETIME_yyyyMMddHHmm), 1, item.getSort(), item.getWalkSpeed(),
                TransferSearchData.SearchOptions.loadSearchOptions(mContext));
    }

    /**
     * Keeps nulls out of concatenated texts, where Java would otherwise print the word null.
     */
    private static String nonNull(String value) {
        return value == null ? "" : value;
    }
}
