package com.sysazo.net;

import android.content.Context;
import android.net.Uri;

import com.sysazo.ui.fragment.contents.bookmark.Bookmark;
import com.sysazo.ui.fragment.contents.crowdreport.data.CongestionReport;
import com.sysazo.ui.fragment.contents.datetime.DateTimeCondition;
import com.sysazo.ui.fragment.contents.exitInformation.ExitInformationData;
import com.sysazo.ui.fragment.contents.railInfo.value.RailInfoDetailData;
import com.sysazo.ui.fragment.contents.stopstation.SpecifiedTrainData;
import com.sysazo.ui.fragment.contents.stopstation.StopSearchData;
import com.sysazo.ui.fragment.contents.timetable.data.RailItem;
import com.sysazo.ui.fragment.contents.timetable.data.TimetableItem;
import com.sysazo.ui.fragment.contents.timetable.airplane.AirplaneTimeTableDetailSearchData;
import com.sysazo.ui.fragment.contents.timetable.airplane.AirplaneTimeTableSearchData;
import com.sysazo.ui.fragment.contents.timetable.airplane.AirportData;
import com.sysazo.ui.fragment.contents.timetable.freeword.FreewordSearchCondition;
import com.sysazo.ui.fragment.contents.transfer.NodeData;
import com.sysazo.ui.fragment.contents.transfer.TransferSearchData;
import com.sysazo.ui.fragment.contents.transfer.result.value.DetailRouteInfo;
import com.sysazo.ui.fragment.contents.transfer.result.value.TransferResultDetailValue;
import com.sysazo.ui.fragment.contents.transfer.result.value.TransferResultSectionValue;

import java.io.UnsupportedEncodingException;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builds every URL of the app's server from one base URL: the system property
 * "sysazo.server.url" when set, else DEFAULT_BASE_URL; setBaseUrl replaces it (tests and the
 * start command point it at the server stand-in).
 */
public class UrlBuilder {

    public static final String BASE_URL_PROPERTY = "sysazo.server.url";

    public static final String DEFAULT_BASE_URL = "http://127.0.0.1:8080/";

    private static String baseUrl;

    private UrlBuilder() {
    }

    public static synchronized void setBaseUrl(String url) {
        baseUrl = (url == null || url.endsWith("/")) ? url : url + "/";
    }

    /**
     * The base URL, always ending with "/".
     */
    public static synchronized String getBaseUrl() {
        if (baseUrl == null) {
            setBaseUrl(System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL));
        }
        return baseUrl;
    }

    /**
     * Joins a path (without leading "/") and query pairs (name, value, name, value, ...) to the
     * base URL; null values are left out.
     */
    static String resolve(String path, Object... query) {
        StringBuilder url = new StringBuilder(getBaseUrl()).append(path);
        char separator = path.indexOf('?') < 0 ? '?' : '&';
        for (int i = 0; i + 1 < query.length; i += 2) {
            if (query[i + 1] == null) {
                continue;
            }
            url.append(separator).append(query[i]).append('=').append(encode(String.valueOf(query[i + 1])));
            separator = '&';
        }
        return url.toString();
    }

    private static URL url(String path, Object... query) throws MalformedURLException {
        return new URL(resolve(path, query));
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String join(List<String> values) {
        StringBuilder joined = new StringBuilder();
        for (String value : values) {
            if (joined.length() > 0) {
                joined.append(',');
            }
            joined.append(value);
        }
        return joined.toString();
    }

    // ---- start-up checks

    public static URL getAppInfoUrl() throws MalformedURLException {
        return url("app/info");
    }

    public static URL getTransferTypeUrl() throws MalformedURLException {
        return url("app/transfer_type");
    }

    public static URL getLocalStationDbUrl() throws MalformedURLException {
        return url("station/db");
    }

    /**
     * Nearby stations of a point given in micro degrees; the answer names their prefectures.
     */
    public static URL getPrefectureUrl(int latitudeE6, int longitudeE6) throws MalformedURLException {
        return url("station/nearby", "lat", latitudeE6, "lon", longitudeE6);
    }

    // ---- account and member pages

    public static String getAccountUrlPrefix() {
        return resolve("account/");
    }

    public static String getAccountStatusUrl() {
        return resolve("account/status");
    }

    public static String getAccountInfoUrl() {
        return resolve("account/info");
    }

    /**
     * The account check page.
     */
    public static String buildUrl() {
        return resolve("account/check");
    }

    /**
     * The member page for a client type; null gives the prefix common to all of them.
     */
    public static String getPageUrl(AccountPage.ClientType type) {
        if (type == null) {
            return resolve("account/member");
        }
        return resolve("account/member", "client", type.getValue());
    }

    /**
     * The page of an app document.
     */
    public static String buildUrl(UrlKey key, Context context) {
        return resolve("page/" + key.getPath());
    }

    public static Uri buildUri(AppPageType type) {
        return Uri.parse(type.getURL());
    }

    public static String getPassRouteUrl(Context context) {
        return resolve("page/pass_route");
    }

    public static URL getOpinionUrl() throws MalformedURLException {
        return url("opinion");
    }

    /**
     * The business service page that takes over a fare memo (opened in a browser).
     */
    public static String buildUrl(Context context, com.sysazo.ui.fragment.contents.farememo.FareMemo memo) {
        return resolve("business/farememo", "date", memo.getDate(), "from", memo.getStartName(),
                "to", memo.getGoalName(), "fare", memo.getTicketFare(), "icfare", memo.getIcFare(),
                "via", memo.getTransfer(), "memo", memo.getMemo());
    }

    /**
     * The dress-up item list.
     */
    public static URL build() throws MalformedURLException {
        return url("dressup/list");
    }

    // ---- outside pages opened in a browser or another app

    public static String getWebUrl() {
        return resolve("web");
    }

    public static String getWidgetIntroductionUrl() {
        return resolve("page/widget_introduction");
    }

    public static String getSugotokuUrl() {
        return resolve("pass/sugotoku");
    }

    public static String getSmartpassUrl() {
        return resolve("pass/smartpass");
    }

    public static String getApppassUrl() {
        return resolve("pass/apppass");
    }

    /** 駅周辺の地図: 駅名と緯度経度(ミリ秒), 呼び出し元(BasePageActivity.openMapAroundStation)の渡す順. */
    public static String getMapAroundStationUrl(String name, String latitude, String longitude) {
        return resolve("map/around_station", "name", name, "lat", latitude, "lon", longitude);
    }

    public static String buildAroundMapUrl(int latitudeE6, int longitudeE6) {
        return resolve("map/around", "lat", latitudeE6, "lon", longitudeE6);
    }

    public static String getBusSysazoUrl() {
        return resolve("page/bus");
    }

    public static String getFlightStatusUrl() {
        return resolve("page/flight_status");
    }

    public static String getInternationalTimetableUrl() {
        return resolve("page/international_timetable");
    }

    public static String getWalkNaviUrl() {
        return resolve("page/walk_navi");
    }

    public static String buildHighwayBusUrl() {
        return resolve("page/highway_bus");
    }

    public static String buildSpecialPageUrl() {
        return resolve("page/special");
    }

    public static String buildPlatformUrl(String orderDate, String startPlatUid, String goalPlatUid) {
        return resolve("page/platform", "date", orderDate, "from", startPlatUid, "to", goalPlatUid);
    }

    public static String buildFreewordSearchUrl(String keyword, boolean voice) {
        return resolve("page/freeword", "keyword", keyword, "voice", voice);
    }

    public static String buildTaxiUrl(TaxiUrl.Origin origin) {
        return resolve("page/taxi", "from", origin.name());
    }

    // ---- banners and ads

    /**
     * A banner page by its path.
     */
    public static String resolveUrl(String path) {
        return resolve(path);
    }

    /**
     * The ad for a place: the area or search key, the location tile and a mode flag.
     */
    public static String buildAdUrl(String key, int tileX, int tileY, boolean flag) {
        return resolve("ad", "key", key, "x", tileX, "y", tileY, "flag", flag);
    }

    // ---- rail info and my rail

    public static URL getRailInfoAreaUrl() throws MalformedURLException {
        return url("railinfo/areas");
    }

    public static URL getRailInfoRailUrl(String areaCode) throws MalformedURLException {
        return url("railinfo/rails", "area", areaCode);
    }

    public static URL buildRailInfoDetailUrl(List<String> railCodes) throws MalformedURLException {
        return url("railinfo/detail", "rails", join(railCodes));
    }

    public static URL buildStationRailInfoUrl(String nodeId) throws MalformedURLException {
        return url("railinfo/station", "node", nodeId);
    }

    public static URL createNearbyRailInfoUrl(String nodeId) throws MalformedURLException {
        return url("railinfo/nearby", "node", nodeId);
    }

    public static URL createMyRailInfoUrl() throws MalformedURLException {
        return url("railinfo/myrail");
    }

    public static URL buildMyRailAddUrl(String nodeId, boolean withRailInfo) throws MalformedURLException {
        return url("myrail/rails", "node", nodeId, "railinfo", withRailInfo);
    }

    public static URL buildSettingUrl(String token) throws MalformedURLException {
        return url("myrail/setting", "token", token);
    }

    public static URL buildTokenUpdateUrl(String token) throws MalformedURLException {
        return url("myrail/token", "token", token);
    }

    // ---- timetable, bus and map

    public static URL build(String nodeId, boolean withBus, int railMapId) throws MalformedURLException {
        return url("timetable/rails", "node", nodeId, "bus", withBus, "map", railMapId);
    }

    public static URL buildNearbyBusStopsUrl(int tileX, int tileY) throws MalformedURLException {
        return url("bus/nearby", "x", tileX, "y", tileY);
    }

    public static URL createBusLocationUrl(int tileY, int tileX) throws MalformedURLException {
        return url("bus/location", "x", tileX, "y", tileY);
    }

    public static String getRailMapVersionUrl() {
        return resolve("railmap/version");
    }

    /**
     * A server path given by a downloaded parameter file.
     */
    public static URL createUrl(String path) throws MalformedURLException {
        return url(path);
    }

    // ---- my route, daily and transfer results

    public static URL getMyRouteUrl() throws MalformedURLException {
        return url("myroute/list");
    }

    public static URL buildRouteListUrl() throws MalformedURLException {
        return url("myroute/routes");
    }

    public static URL buildRouteLogUrl() throws MalformedURLException {
        return url("myroute/log");
    }

    public static URL createMyRouteUrl() throws MalformedURLException {
        return url("daily/myroute");
    }

    public static URL createCommuterUrl() throws MalformedURLException {
        return url("daily/commuter");
    }

    public static URL createDefaultUrl() throws MalformedURLException {
        return url("myroute/geofence");
    }

    /**
     * The hourly congestion prediction of the start and goal stations.
     */
    public static URL buildCongestionPredictionUrl(String startNodeId, String goalNodeId) throws MalformedURLException {
        return url("daily/congestion", "start", startNodeId, "goal", goalNodeId);
    }

    /**
     * The weather of the daily card: summary and hourly forecast of the start and goal points
     * (latitude and longitude in milliseconds).
     */
    public static URL buildDailyWeatherUrl(int startLat, int startLon, int goalLat, int goalLon)
            throws MalformedURLException {
        return url("daily/weather", "startLat", startLat, "startLon", startLon, "goalLat", goalLat, "goalLon", goalLon);
    }

    public static URL buildTileUrl(int tileY, int tileX) throws MalformedURLException {
        return url("area/tile", "x", tileX, "y", tileY);
    }

    public static URL buildTaxiAllocationUrl(int tileY, int tileX) throws MalformedURLException {
        return url("taxi/allocation", "x", tileX, "y", tileY);
    }

    public static URL getRouteEventLogUrl() throws MalformedURLException {
        return url("log/route_event");
    }

    /**
     * The request that turns a long URL into a short one.
     */
    public static URL buildShortUrl(String longUrl) throws MalformedURLException {
        return url("shorturl", "url", longUrl);
    }

    /**
     * The feedback page of one route of a search. The route key comes URL-encoded already.
     */
    public static URL buildFeedbackUrl(String searchId, String routeIndex, String accessParameter, String encodedRouteKey)
            throws MalformedURLException {
        return new URL(resolve("feedback", "searchId", searchId, "route", routeIndex, "access", accessParameter)
                + "&key=" + encodedRouteKey);
    }

    // ---- route search and its result pages

    /**
     * The query of a route search: stations (via node ids joined by ","), date (yyyyMMddHHmm),
     * basis, order, walk speed, the transport switches, detour rails, the kind of request and
     * the premium flag.
     */
    private static List<Object> searchQuery(TransferSearchUrl.UrlType type, TransferSearchData data,
                                            List<RailInfoDetailData> detourRails, boolean premium) {
        List<String> vias = new ArrayList<String>();
        if (data.getViaNodes() != null) {
            for (NodeData via : data.getViaNodes()) {
                // the daily pages pass all three via slots, unset ones as null or empty
                if (via != null && !via.isEmpty()) {
                    vias.add(via.getNodeId());
                }
            }
        }
        List<String> rails = new ArrayList<String>();
        if (detourRails != null) {
            for (RailInfoDetailData rail : detourRails) {
                rails.add(rail.getRailId());
            }
        }
        List<Object> query = new ArrayList<Object>(Arrays.<Object>asList(
                "type", type.name(), "from", data.getStartNode().getNodeId(), "to", data.getGoalNode().getNodeId(),
                "via", vias.isEmpty() ? null : join(vias), "date", data.getDateTime(), "basis", data.getBasisType(),
                "condition", data.getSearchCondition(), "sort", data.getSort(), "walk", data.getWalkSpeed(),
                "detour", rails.isEmpty() ? null : join(rails), "premium", premium));
        TransferSearchData.SearchOptions options = data.getSearchOptions();
        if (options != null) {
            query.addAll(Arrays.<Object>asList("airplane", options.getUseAirplane(),
                    "shinkansen", options.getUseShinkansen(), "paidtrain", options.getUsePaidTrain(),
                    "expressbus", options.getUseKosokubus(), "bus", options.getUseBus(), "ferry", options.getUseShip()));
        }
        return query;
    }

    public static Uri.Builder buildSearchUri(TransferSearchUrl.UrlType type, TransferSearchData data,
                                             List<RailInfoDetailData> detourRails, boolean premium) {
        return Uri.parse(resolve("transfer/search", searchQuery(type, data, detourRails, premium).toArray())).buildUpon();
    }

    /**
     * A route search made for the user's own account (the daily route): the query of
     * {@link #buildSearchUri(TransferSearchUrl.UrlType, TransferSearchData, List, boolean)} without
     * the premium flag, plus the user.
     */
    public static Uri.Builder buildSearchUri(TransferSearchUrl.UrlType type, TransferSearchData data,
                                             List<RailInfoDetailData> detourRails, String userInfo) {
        List<Object> query = searchQuery(type, data, detourRails, false);
        query.addAll(Arrays.<Object>asList("user", userInfo));
        return Uri.parse(resolve("transfer/search", query.toArray())).buildUpon();
    }

    /**
     * A search that rides the given train between its two nodes.
     */
    public static URL buildSearchUrl(TransferSearchUrl.UrlType type, TransferSearchData data, SpecifiedTrainData train,
                                     List<RailInfoDetailData> detourRails, boolean premium) throws MalformedURLException {
        List<Object> query = searchQuery(type, data, detourRails, premium);
        query.addAll(Arrays.<Object>asList("train", train.getTrainId(), "trainFrom", train.getStartNodeId(),
                "trainTo", train.getGoalNodeId(), "trainTime", train.getDepartureTime(), "trainLine", train.getRealLineId()));
        return url("transfer/search", query.toArray());
    }

    /**
     * The route one step before or after the given one (its my-route parameter names it).
     */
    public static URL buildBeforeAfterSearchUrl(TransferSearchUrl.UrlType type, TransferSearchData data,
                                                TransferResultDetailValue route, SearchType searchType, boolean premium)
            throws MalformedURLException {
        List<Object> query = searchQuery(type, data, null, premium);
        query.addAll(Arrays.<Object>asList("searchType", searchType.getValue(), "route", route.getMyRouteParam(),
                "start", route.getStartDate(), "goal", route.getGoalDate()));
        return url("transfer/search", query.toArray());
    }

    /**
     * The node ids and the line ids of a route's sections, each joined by ",".
     */
    private static Object[] sectionQuery(List<TransferResultSectionValue> sections) {
        List<String> nodes = new ArrayList<String>();
        List<String> lines = new ArrayList<String>();
        for (TransferResultSectionValue section : sections) {
            if (section.getStartNodeId() != null && !nodes.contains(section.getStartNodeId())) {
                nodes.add(section.getStartNodeId());
            }
            if (section.getGoalNodeId() != null && !nodes.contains(section.getGoalNodeId())) {
                nodes.add(section.getGoalNodeId());
            }
            if (section.getRealLineId() != null && !lines.contains(section.getRealLineId())) {
                lines.add(section.getRealLineId());
            }
        }
        return new Object[]{"nodes", join(nodes), "lines", lines.isEmpty() ? null : join(lines)};
    }

    /**
     * The coupons around the goal of a route.
     */
    public static String buildMediaCouponUrl(List<TransferResultSectionValue> sections, int offsetX, int offsetY,
                                             String accessKey) {
        TransferResultSectionValue goal = sections.get(sections.size() - 1);
        return resolve("coupon/media", "goal", goal.getGoalNodeId(), "nodes", sectionQuery(sections)[1],
                "x", offsetX, "y", offsetY, "key", accessKey);
    }

    public static String buildSectionAdUrl(List<TransferResultSectionValue> sections, String kthRouteIdList,
                                           String kthRouteId, String accessKey, int tileX, int tileY, boolean developMode) {
        Object[] route = sectionQuery(sections);
        return resolve("ad/section", route[0], route[1], route[2], route[3], "routes", kthRouteIdList,
                "route", kthRouteId, "key", accessKey, "x", tileX, "y", tileY, "dev", developMode);
    }

    /**
     * A banner of the result summary; path is a BannerType url.
     */
    public static String buildResultSummaryUrl(String path, List<TransferResultSectionValue> sections,
                                               String kthRouteIdList, String kthRouteId) {
        Object[] route = sectionQuery(sections);
        return resolve(path, route[0], route[1], route[2], route[3], "routes", kthRouteIdList, "route", kthRouteId);
    }

    /**
     * The gourmet or hotel page (urlType) around a section's goal.
     */
    public static String buildStationSpotUrl(TransferResultSectionValue section, String urlType) {
        return resolve("page/station_spot", "type", urlType, "node", section.getGoalNodeId(),
                "name", section.getGoalNodeName());
    }

    public static String buildRouteMapUrl(TransferSearchData data, String walkSpeed) {
        return resolve("map/route", "from", data.getStartNode().getNodeId(), "to", data.getGoalNode().getNodeId(),
                "speed", walkSpeed);
    }

    public static String buildWalkRouteUrl(TransferResultSectionValue section, String walkSpeed) {
        return resolve("map/walk", "from", section.getStartNodeId(), "to", section.getGoalNodeId(), "speed", walkSpeed);
    }

    public static String buildTaxiFareUrl(String startNodeId, String goalNodeId, int basis, String dateTime) {
        return resolve("page/taxi_fare", "from", startNodeId, "to", goalNodeId, "basis", basis, "date", dateTime);
    }

    /**
     * The reservation page of a section (limited express seats).
     */
    public static String buildRouteUrl(DetailRouteInfo route, TransferResultSectionValue section) {
        return resolve("page/reserve", "routeInfo", route != null ? route.getRouteInfoId() : null,
                "from", section.getStartNodeId(), "to", section.getGoalNodeId(), "date", section.getStartDateTime(),
                "line", section.getRealLineId());
    }

    /**
     * The commuter pass register page of a search's start and goal.
     */
    public static String buildCommuterPassUrl(Context context, TransferSearchData data) {
        return resolve("pass/commuter", "from", data.getStartNode().getNodeId(), "to", data.getGoalNode().getNodeId());
    }

    /**
     * The pass fare page of a search's start and goal.
     */
    public static String getPassFareUrl(Context context, TransferSearchData data) {
        return resolve("pass/fare", "from", data.getStartNode().getNodeId(), "to", data.getGoalNode().getNodeId());
    }

    public static URL buildStationInnerMapUrl(TransferResultSectionValue.InnerMapValue value) throws MalformedURLException {
        return url("station/inner_map", "depNode", value.getStartNodeId(), "depRid", value.getStartRealLineId(),
                "depDir", value.getStartDirection(), "depMtd", value.getStartMtd(), "arvNode", value.getGoalNodeId(),
                "arvRid", value.getGoalRealLineId(), "arvDir", value.getGoalDirection(), "arvMtd", value.getGoalMtd());
    }

    /**
     * The stops of a train between two nodes on a date.
     */
    public static URL build(StopSearchData data) throws MalformedURLException {
        return url("train/stops", "train", data.getTrainId(), "from", data.getStartNodeId(), "to", data.getGoalNodeId(),
                "date", data.getDate(), "specified", data.isSpecifiedTrain());
    }

    public static URL build(ExitInformationData data) throws MalformedURLException {
        return url("station/exits", "node", data.getNodeId(), "line", data.getStationCode(),
                "direction", data.getDirection());
    }

    /**
     * The timetable of a rail at a station in one direction; a condition (date and basis) asks
     * for that day's trains from that time, a goal node for the trains that reach it, a bookmark
     * names the saved timetable (its key) and its filter. The names are those the timetable deep
     * link reads (TimetableFunctionActivity), since a timetable shortcut launches this URL.
     */
    public static URL createTimetableUrl(RailItem rail, String upDown, String destination, DateTimeCondition condition,
                                         String goalNodeId, Bookmark bookmark) throws MalformedURLException {
        return url("timetable/trains", "sCode", rail.getNodeId(), "sName", rail.getStationName(), "rCode", rail.getRailId(),
                "rName", rail.getRailName(), "rcCode", rail.getRcCode(), "updown", upDown,
                "destination", destination, "date", condition != null ? condition.getDateTime() : null,
                "basis", condition != null ? condition.getBasisType().getValue() : null, "goal", goalNodeId,
                "bookmark", bookmark != null ? bookmark.getKey() : null,
                "firstStop", bookmark != null && bookmark.isFirstStop() ? "true" : null,
                "trainType", bookmark != null && bookmark.getTrainTypeList() != null ? join(bookmark.getTrainTypeList()) : null,
                "arriveStation", bookmark != null && bookmark.getArriveStationList() != null ? join(bookmark.getArriveStationList()) : null);
    }

    /**
     * The rail information of one rail (in one direction) shown on a timetable page.
     */
    public static URL createRailInfoUrl(String railId, String nodeId, String upDown) throws MalformedURLException {
        return url("railinfo/detail", "rails", railId, "node", nodeId, "direction", upDown);
    }

    /**
     * Stations and bus stops whose names match a free word, one page (offset, limit) of them.
     */
    public static URL build(FreewordSearchCondition condition) throws MalformedURLException {
        return url("timetable/freeword", "word", condition.getKeyword(), "offset", condition.getOffset(),
                "limit", condition.getLimit(), "mode", condition.getSearchMode().name().toLowerCase(java.util.Locale.US));
    }

    /**
     * The page of a train on the operator's own timetable (point-out info of the result); null
     * when the result has none. dayType is the day shown (its name).
     */
    public static String createPointOutUrl(String pointOutInfo, TimetableItem item, Enum<?> dayType) {
        if (pointOutInfo == null || pointOutInfo.length() == 0) {
            return null;
        }
        return resolve("timetable/pointout", "info", pointOutInfo, "train", item.getTrainId(), "date", item.getDate(),
                "time", item.getHour() + item.getMinute(), "day", dayType != null ? dayType.name() : null);
    }

    /**
     * Posts a congestion report: the station (and the train, when the report has one) with the
     * chosen congestion and operation values.
     */
    public static URL buildUrl(CongestionReport report) throws MalformedURLException {
        return url("congestion/post", "node", report.getNodeId(), "rail", report.getRailId(),
                "direction", report.getDirection(), "updown", report.getUpDown(), "time", report.getTime(),
                "train", report.getTrainId(), "congestion", report.getCongestion(),
                "operation", report.getOperation());
    }

    /**
     * Points out the congestion in a train: the report's train with the boarding position and a
     * comment (either may be null).
     */
    public static URL buildUrl(CongestionReport report, String position, String comment)
            throws MalformedURLException {
        return url("congestion/pointout", "node", report.getNodeId(), "rail", report.getRailId(),
                "updown", report.getUpDown(), "time", report.getTime(), "train", report.getTrainId(),
                "congestion", report.getCongestion(), "position", position, "comment", comment);
    }

    /**
     * The fare page of a Keisei train (Keisei info of the result); null when the result has none.
     */
    public static String createKeiseiUrl(String keiseiInfo, TimetableItem item) {
        if (keiseiInfo == null || keiseiInfo.length() == 0) {
            return null;
        }
        return resolve("timetable/keisei", "info", keiseiInfo, "train", item.getTrainId(), "date", item.getDate(),
                "time", item.getHour() + item.getMinute());
    }

    /**
     * The booking page of a flight: airline, departure date and time, and the two airports.
     */
    public static String createAirlineUrl(String airline, String year, String month, String day, String hour,
                                          String minute, String fromNodeId, String fromName, String toNodeId,
                                          String toName) {
        return resolve("airplane/reserve", "airline", airline, "date", year + month + day, "time", hour + minute,
                "from", fromNodeId, "fromName", fromName, "to", toNodeId, "toName", toName);
    }

    /**
     * The airports with flights from an airport.
     */
    public static URL buildGoalAirportUrl(AirportData start) throws MalformedURLException {
        return url("airplane/goals", "from", start.nodeId);
    }

    /**
     * The flights between two airports on a date.
     */
    public static URL createAirplaneTimeTableUrl(AirplaneTimeTableSearchData data) throws MalformedURLException {
        return url("airplane/timetable", "from", data.startAirportData.nodeId, "to", data.goalAirportData.nodeId,
                "date", yyyyMMdd(data));
    }

    /**
     * The details of one flight of a flight list.
     */
    public static URL buildUrl(AirplaneTimeTableDetailSearchData data) throws MalformedURLException {
        AirplaneTimeTableSearchData search = data.timeTableSearchData;
        return url("airplane/detail", "id", data.airplaneItem.id, "from", search.startAirportData.nodeId,
                "to", search.goalAirportData.nodeId, "date", yyyyMMdd(search));
    }

    private static String yyyyMMdd(AirplaneTimeTableSearchData data) {
        return data.date == null ? null : String.format(java.util.Locale.US, "%04d%02d%02d", data.date.getYear(),
                data.date.getMonth(), data.date.getDay());
    }

    // ---- nested kinds

    /**
     * Documents shown in a WebView.
     */
    public enum UrlKey {
        LOGIN("login"),
        GOOGLE_WALLET_TERMS("google_wallet_terms"),
        FAQ("faq"),
        PRIVACY("privacy"),
        INFO_TO_SEND("info_to_send"),
        HOW_TO("how_to"),
        TERMS("terms"),
        SERVICE_INFO("service_info"),
        TRANSACTION("transaction"),
        TRADEMARK("trademark"),
        ABOUT_APPLICATION("about_application"),
        COND("cond"),
        MAIL_ADDRESS_REGISTER("mail_address_register"),
        STATION_INNER_ANNOTATION("station_inner_annotation"),
        STATION_INNER_ICON_LIST("station_inner_icon_list"),
        ABOUT_PASS_FARE("about_pass_fare"),
        ABOUT_PASS_FARE_DISP("about_pass_fare_disp"),
        ROUGH_TIME("rough_time"),
        CAUTION_FERRY("caution_ferry");

        private final String path;

        UrlKey(String path) {
            this.path = path;
        }

        public String getPath() {
            return path;
        }
    }

    /**
     * Help pages opened outside the app.
     */
    public enum AppPageType {
        FAQ, APPLICATION_PRIVACY, PRIVACY_INFO, DEVICE, REPRESENTATION, SERVICE_INFO, TERMS;

        public String getURL() {
            return resolve("help/" + name().toLowerCase(java.util.Locale.US));
        }
    }

    /**
     * Banner pages by where they show.
     */
    public enum BannerType {
        Banner("banner"),
        ResultSummaryTarget("banner/result_summary");

        private final String url;

        BannerType(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    /**
     * How a route search is run: normal, one step earlier or later, or from my route.
     */
    public enum SearchType {
        NORMAL_SEARCH(0), BEFORE_SEARCH(1), AFTER_SEARCH(2), MY_ROUTE(3);

        private final int value;

        SearchType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Unknown values give NORMAL_SEARCH.
         */
        public static SearchType fromValue(int value) {
            for (SearchType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return NORMAL_SEARCH;
        }
    }

    public static class TransferSearchUrl {
        public enum UrlType {
            Normal, SpecifiedTrain, BeforeAfter, Daily
        }
    }

    public static class TaxiUrl {
        public enum Origin {
            TransferDetail, TransferDetailDep, TimeTable
        }
    }

    public static class AccountPage {
        /**
         * Where the member page was opened from.
         */
        public enum ClientType {
            COMMON, PREMIUM_COURSE, PASS, PASS_ROUTE, MY_RAIL, RAIL_INFO_MAIL, WEATHER_ALERT,
            MY_ROUTE, DETOUR, RAIL_INFO_DETAIL, ROUTE_RESULT_TIMETABLE, TIMETABLE_SORT,
            STOP_STATION, SPECIFIED_TRAIN, DAILY, RAILMAP_RAIL_INFO, INNER_IMAGE;

            public String getValue() {
                return name().toLowerCase(java.util.Locale.US);
            }
        }
    }
}
