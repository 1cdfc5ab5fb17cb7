/*
 * Keeps, per Direction, the chosen route and the list of card conditions as JSON strings in one
 * preferences file. A card list is stored as CardConditionPreference entries, each holding a card
 * type and that card's own JSON, and getCards turns each entry back into an ICardCondition.
 * getAddableCards derives every possible card from the saved route, and initCards and
 * getNormalCardCount filter it down to free cards. migrate decodes and re-encodes both stored
 * values so they use the current field names.
 */
package com.sysazo.ui.fragment.contents.daily.repository;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sysazo.property.AppProperty;
import com.sysazo.ui.fragment.contents.daily.Direction;
import com.sysazo.ui.fragment.contents.daily.card.CardType;
import com.sysazo.ui.fragment.contents.daily.card.DailyCard;
import com.sysazo.ui.fragment.contents.daily.model.CardConditionPreference;
import com.sysazo.ui.fragment.contents.daily.model.DailyRouteValue;
import com.sysazo.ui.fragment.contents.daily.model.ICardCondition;
import com.sysazo.ui.fragment.contents.daily.model.MyRouteCardCondition;
import com.sysazo.ui.fragment.contents.daily.model.RailInfoCardCondition;
import com.sysazo.ui.fragment.contents.daily.model.TimetableCardCondition;
import com.sysazo.ui.fragment.contents.daily.model.WeatherCardCondition;
import com.sysazo.ui.fragment.contents.daily.model.proguard.PCardConditionPreference;
import com.sysazo.ui.fragment.contents.daily.model.proguard.PDailyRouteValue;
import com.sysazo.ui.fragment.contents.daily.util.DailyRouteUtil;
import com.sysazo.ui.fragment.contents.myroute.MyRouteItem;
import com.sysazo.ui.fragment.contents.railInfo.value.RailInfoLinkValue;
import com.sysazo.ui.fragment.contents.transfer.result.value.TransferResultSectionValue;
import com.sysazo.util.ColorUtil;
import com.sysazo.util.PreferenceHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * デイリーのカードとルートを向きごとに保存する. 値は "pref_daily" に Gson の JSON で置く.
 */
public class CardRepository {

    /** カードの上限枚数. */
    public static final int MAX_CARD_COUNT = 10;

    private static final String PREF_FILE = "pref_daily";
    private static final String KEY_SELECTED_DIRECTION = "selected_direction";
    /**
     * Used as a prefix with the Direction name appended, e.g. card_conditions_GOING; KEY_ROUTE
     * works the same way.
     */
    private static final String KEY_CARDS = "card_conditions_";
    private static final String KEY_ROUTE = "route_value_";

    private final Context mContext;

    private final Gson mGson = new Gson();

    public CardRepository(Context context) {
        // The application context is kept when there is one, so the repository does not hold on to
        // the caller's context; otherwise the given context is used.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** 最後に選んだ向き. 未保存なら行き. */
    public Direction getSavedDirection() {
        String name = PreferenceHelper.getString(mContext, PREF_FILE, KEY_SELECTED_DIRECTION, null);
        if (TextUtils.isEmpty(name)) {
            return Direction.GOING;
        }
        // A stored name that matches no Direction constant makes valueOf throw, and that case also
        // falls back to GOING.
        try {
            return Direction.valueOf(name);
        } catch (IllegalArgumentException e) {
            return Direction.GOING;
        }
    }

    public void setSelectedDirection(Direction direction) {
        PreferenceHelper.putString(mContext, PREF_FILE, KEY_SELECTED_DIRECTION, direction.name());
    }

    /** どちらの向きにもカードが保存されていなければ初回. */
    public boolean isFirstLaunch() {
        // Only a missing value counts: saving an empty list stores "[]", so a direction whose
        // cards were all removed still is not a first launch.
        return PreferenceHelper.getString(mContext, PREF_FILE, KEY_CARDS + Direction.GOING.name(), null) == null
                && PreferenceHelper.getString(mContext, PREF_FILE, KEY_CARDS + Direction.RETURNING.name(), null) == null;
    }

    /** ルートから作れるカードのうち、無料のカードを初期カードとして保存する. */
    public void initCards(Direction direction) {
        // Filters getAddableCards in its order, so the saved list follows timetable, weather, rail
        // info, my route, minus any that are not free or cannot be made from the route.
        List<ICardCondition> cards = new ArrayList<>();
        for (ICardCondition card : getAddableCards(direction)) {
            if (card.getType().isFree) {
                cards.add(card);
            }
        }
        saveCards(direction, cards);
    }

    /** 保存されたカードの表示条件. 保存順. */
    public List<ICardCondition> getCards(Direction direction) {
        List<ICardCondition> cards = new ArrayList<>();
        String json = PreferenceHelper.getString(mContext, PREF_FILE, KEY_CARDS + direction.name(), null);
        if (TextUtils.isEmpty(json)) {
            return cards;
        }
        // The anonymous TypeToken subclass carries the generic element type, so Gson builds
        // CardConditionPreference objects rather than plain maps.
        Type listType = new TypeToken<List<CardConditionPreference>>() {
        }.getType();
        List<CardConditionPreference> prefs = mGson.fromJson(json, listType);
        if (prefs == null) {
            return cards;
        }
        for (CardConditionPreference pref : prefs) {
            // Entries with no card type, or whose type has no condition class, are skipped, as are
            // entries whose conversion returns null, so one bad entry does not drop the whole
            // list.
            if (pref.cardType == null || pref.cardType.conditionClass == null) {
                continue;
            }
            ICardCondition condition = pref.toICardCondition();
            if (condition != null) {
                cards.add(condition);
            }
        }
        return cards;
    }

    /** 保存されたカードを画面に並べるカードにしたもの. */
    public List<DailyCard> getDailyCards(Direction direction) {
        List<DailyCard> cards = new ArrayList<>();
        for (ICardCondition condition : getCards(direction)) {
            cards.add(new DailyCard(condition));
        }
        return cards;
    }

    /** 指定タイプの保存済みカード. */
    public List<ICardCondition> getCardConditions(Direction direction, CardType type) {
        List<ICardCondition> result = new ArrayList<>();
        for (ICardCondition condition : getCards(direction)) {
            if (condition.getType() == type) {
                result.add(condition);
            }
        }
        return result;
    }

    public void saveCards(Direction direction, List<ICardCondition> cards) {
        List<CardConditionPreference> prefs = new ArrayList<>();
        for (ICardCondition card : cards) {
            // Each card is kept as its type plus its own JSON string; the type tells getCards
            // which condition class the inner JSON is decoded into.
            prefs.add(new CardConditionPreference(card.getType(), mGson.toJson(card)));
        }
        // The whole list for the direction is overwritten.
        PreferenceHelper.putString(mContext, PREF_FILE, KEY_CARDS + direction.name(), mGson.toJson(prefs));
    }

    /** 会員でない場合は無料カードの数まで、会員と混雑予測ありでは上限まで. */
    public int getNormalCardCount(Direction direction) {
        // Members get MAX_CARD_COUNT; others get the number of free cards the saved route can
        // produce, e.g. a route whose timetable and weather cards are free but whose other cards
        // are not gives 2, and no saved route gives 0.
        if (AppProperty.isMember(mContext)) {
            return MAX_CARD_COUNT;
        }
        int count = 0;
        for (ICardCondition card : getAddableCards(direction)) {
            if (card.getType().isFree) {
                count++;
            }
        }
        return count;
    }

    public int getCongestionCardCount(Direction direction) {
        // The direction is not used; every call returns MAX_CARD_COUNT.
        return MAX_CARD_COUNT;
    }

    /** 向きのルート. 未保存なら null. */
    public DailyRouteValue findByDirection(Direction direction) {
        String json = PreferenceHelper.getString(mContext, PREF_FILE, KEY_ROUTE + direction.name(), null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return mGson.fromJson(json, DailyRouteValue.class);
    }

    public void saveRouteValue(Direction direction, DailyRouteValue routeValue) {
        PreferenceHelper.putString(mContext, PREF_FILE, KEY_ROUTE + direction.name(), mGson.toJson(routeValue));
    }

    /**
     * 向きのルートから作れるすべてのカード: 最初の区間の時刻表、出発・到着地の天気、運行情報、マイルート.
     */
    public ArrayList<ICardCondition> getAddableCards(Direction direction) {
        ArrayList<ICardCondition> cards = new ArrayList<>();
        DailyRouteValue routeValue = findByDirection(direction);
        // With no saved route or no route detail the list is empty, so there is nothing to add.
        if (routeValue == null || routeValue.getDetailValue() == null) {
            return cards;
        }
        List<TransferResultSectionValue> sections = routeValue.getDetailValue().getSectionList();
        List<RailInfoLinkValue> railInfoLinks = new ArrayList<>();
        // Real line IDs that already have a rail-info link; a line used by several sections gets
        // one link, made from its first such section.
        HashSet<String> addedLines = new HashSet<>();
        // -1 means not found; it stays when the first section has no start location or the last
        // section has no goal location.
        int startLat = -1;
        int startLon = -1;
        int goalLat = -1;
        int goalLon = -1;
        for (int i = 0; i < sections.size(); i++) {
            TransferResultSectionValue section = sections.get(i);
            String lineName = DailyRouteUtil.getRailName(section);
            if (!addedLines.contains(section.getRealLineId()) && DailyRouteUtil.isRailInfoAvailable(section)) {
                addedLines.add(section.getRealLineId());
                railInfoLinks.add(new RailInfoLinkValue(lineName, section));
            }
            // Only the first section sets the start coordinates and may give a timetable card, so
            // at most one timetable card is made, for that section's start node and line.
            if (i == 0) {
                if (section.getStartLocationValue() != null) {
                    startLat = section.getStartLocationValue().getLatitude();
                    startLon = section.getStartLocationValue().getLongitude();
                }
                if (DailyRouteUtil.isTimetableAvailable(section)) {
                    // upDown is null when the section has no move value.
                    String upDown = section.getMoveValue() != null ? section.getMoveValue().getUpdown() : null;
                    cards.add(new TimetableCardCondition(section.getStartNodeId(), section.getStartNodeName(),
                            section.getRealLineId(), lineName, ColorUtil.parseColor(section.getRealLineColor()),
                            upDown, section.getDirection()));
                }
            }
            // For a one-section route the same section gives both the start and the goal.
            if (i == sections.size() - 1 && section.getGoalLocationValue() != null) {
                goalLat = section.getGoalLocationValue().getLatitude();
                goalLon = section.getGoalLocationValue().getLongitude();
            }
        }
        // The weather card depends only on station info, so it is added even when a coordinate is
        // still -1.
        if (routeValue.getStationInfo() != null) {
            cards.add(new WeatherCardCondition(startLat, startLon, goalLat, goalLon,
                    routeValue.getStationInfo().getStartStation().getName(),
                    routeValue.getStationInfo().getGoalStation().getName()));
        }
        if (!railInfoLinks.isEmpty()) {
            cards.add(new RailInfoCardCondition(railInfoLinks));
        }
        // The my-route card is added whenever the route has detail, so a saved route with detail
        // always yields at least one card.
        cards.add(new MyRouteCardCondition(new MyRouteItem(routeValue,
                routeValue.getDetailValue().getMyRouteParam(), mContext)));
        return cards;
    }

    /**
     * 旧版(難読化された版)が保存した JSON を読み、今の項目名で書き直す.
     * 旧名は model.proguard の P クラスの alternate 名で読む.
     */
    public void migrate() {
        // Each direction's card list and route are decoded with the P-prefixed classes and encoded
        // again; a key with nothing stored is left alone.
        Type oldListType = new TypeToken<List<PCardConditionPreference>>() {
        }.getType();
        for (Direction direction : Direction.values()) {
            String cardsJson = PreferenceHelper.getString(mContext, PREF_FILE, KEY_CARDS + direction.name(), null);
            if (!TextUtils.isEmpty(cardsJson)) {
                List<PCardConditionPreference> oldPrefs = mGson.fromJson(cardsJson, oldListType);
                List<CardConditionPreference> prefs = new ArrayList<>();
                if (oldPrefs != null) {
                    for (PCardConditionPreference oldPref : oldPrefs) {
                        if (oldPref.cardType == null || oldPref.cardType.conditionClass == null) {
                            continue;
                        }
                        // The type is matched by constant name, so each old type name must also
                        // exist in CardType or valueOf throws; the condition is encoded from the
                        // converted object.
                        prefs.add(new CardConditionPreference(CardType.valueOf(oldPref.cardType.name()),
                                mGson.toJson(oldPref.toICardCondition())));
                    }
                }
                // When the old list decodes to null, an empty list "[]" is written back.
                PreferenceHelper.putString(mContext, PREF_FILE, KEY_CARDS + direction.name(), mGson.toJson(prefs));
            }
            String routeJson = PreferenceHelper.getString(mContext, PREF_FILE, KEY_ROUTE + direction.name(), null);
            if (!TextUtils.isEmpty(routeJson)) {
                // Re-encoding the decoded PDailyRouteValue writes its primary field names in place
                // of the stored ones.
                PDailyRouteValue oldRoute = mGson.fromJson(routeJson, PDailyRouteValue.class);
                PreferenceHelper.putString(mContext, PREF_FILE, KEY_ROUTE + direction.name(), mGson.toJson(oldRoute));
            }
        }
    }
}
