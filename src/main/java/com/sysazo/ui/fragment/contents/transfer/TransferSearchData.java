/*
 * Holds one transfer search: start, goal and via nodes, the date-time and its basis, sort, walk
 * speed and transport options. Start, goal, sort, walk speed and options are fixed at
 * construction; the via list, condition string, date-time and basis can be changed through
 * setters. copy, createResearchData and createReversed all go through the main constructor, which
 * copies the via list, so a derived instance never shares it. The URL constructor parses the query
 * string by hand through queryValue.
 */
package com.sysazo.ui.fragment.contents.transfer;

import android.content.Context;

import com.sysazo.search.condition.BasisType;
import com.sysazo.util.DateUtil;
import com.sysazo.util.LocalSettings;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 乗換検索の条件（出発・到着・経由駅、日時と基準、並び順、歩行速度、利用する交通手段）.
 */
public class TransferSearchData implements Serializable {

    private static final long serialVersionUID = 1L;

    private final NodeData startNode;

    private final NodeData goalNode;

    /**
     * Never null, because both the constructor and setViaNodes turn null into an empty list.
     * getViaNodes returns this list itself, so callers can change it in place.
     */
    private ArrayList<NodeData> viaNodes;

    private String searchCondition;

    /** yyyyMMddHHmm */
    private String dateTime;

    /** BasisType の値 */
    private int basisType;

    private final String sort;

    private final String walkSpeed;

    private final SearchOptions searchOptions;

    /**
     * @param viaNodes        経由駅（最大3）. null 可
     * @param searchCondition 検索条件の文字列. null 可
     * @param dateTime        yyyyMMddHHmm. null なら現在時刻
     * @param basisType       BasisType の値
     */
    public TransferSearchData(NodeData startNode, NodeData goalNode, List<NodeData> viaNodes, String searchCondition,
            String dateTime, int basisType, String sort, String walkSpeed, SearchOptions searchOptions) {
        this.startNode = startNode;
        this.goalNode = goalNode;
        // The copy keeps later changes to the caller's list from reaching this object.
        this.viaNodes = viaNodes != null ? new ArrayList<NodeData>(viaNodes) : new ArrayList<NodeData>();
        this.searchCondition = searchCondition;
        this.dateTime = dateTime;
        this.basisType = basisType;
        this.sort = sort;
        this.walkSpeed = walkSpeed;
        this.searchOptions = searchOptions;
    }

    /**
     * マイルート検索の URL（from, fromName, to, toName, sort, walkSpeed の各パラメータ）から作る. 日時は現在・出発基準.
     */
    public TransferSearchData(URL url) {
        // NodeData takes the name first, so fromName comes before from. For example,
        // "from=100&fromName=A&to=200&toName=B" gives start ("A","100") and goal ("B","200"). A
        // missing parameter becomes null. The date-time is null and searchOptions is null.
        this(new NodeData(queryValue(url, "fromName"), queryValue(url, "from")),
                new NodeData(queryValue(url, "toName"), queryValue(url, "to")), null, null,
                null, BasisType.DEPARTURE.getValue(), queryValue(url, "sort"), queryValue(url, "walkSpeed"), null);
    }

    /**
     * Splits the raw query on '&' and compares the key before the first '='; the first match wins.
     * Pairs with no '=' or an empty key are ignored, and keys are not decoded. For "a=b=c" the
     * value of a is "b=c".
     */
    private static String queryValue(URL url, String name) {
        String query = url.getQuery();
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0 && pair.substring(0, i).equals(name)) {
                try {
                    return URLDecoder.decode(pair.substring(i + 1), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    // Every Java platform must support UTF-8, so this branch is not expected to
                    // run.
                    throw new IllegalStateException(e);
                }
            }
        }
        return null;
    }

    public NodeData getStartNode() {
        return startNode;
    }

    public NodeData getGoalNode() {
        return goalNode;
    }

    public ArrayList<NodeData> getViaNodes() {
        return viaNodes;
    }

    /**
     * @param viaNodes 経由駅. null なら経由なし
     */
    public void setViaNodes(List<NodeData> viaNodes) {
        this.viaNodes = viaNodes != null ? new ArrayList<NodeData>(viaNodes) : new ArrayList<NodeData>();
    }

    /**
     * 出発駅・経由駅・到着駅を順に並べたもの.
     */
    public ArrayList<NodeData> getNodeList() {
        // Start and goal are added even when null, so the list always has viaNodes.size() + 2
        // entries; one via gives [start, via, goal].
        ArrayList<NodeData> nodes = new ArrayList<NodeData>();
        nodes.add(startNode);
        nodes.addAll(viaNodes);
        nodes.add(goalNode);
        return nodes;
    }

    public String getSearchCondition() {
        return searchCondition;
    }

    public void setSearchCondition(String searchCondition) {
        this.searchCondition = searchCondition;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public int getBasisType() {
        return basisType;
    }

    public void setBasisType(int basisType) {
        this.basisType = basisType;
    }

    public String getSort() {
        return sort;
    }

    public String getWalkSpeed() {
        return walkSpeed;
    }

    public SearchOptions getSearchOptions() {
        return searchOptions;
    }

    /**
     * 同じ条件の別のインスタンス.
     */
    public TransferSearchData copy() {
        // The copy is shallow: the NodeData objects and SearchOptions are shared, and only the via
        // list is copied, by the constructor.
        return new TransferSearchData(startNode, goalNode, viaNodes, searchCondition, dateTime, basisType, sort,
                walkSpeed, searchOptions);
    }

    /**
     * 同じ駅・条件で、現在時刻の出発で検索し直す条件.
     */
    public TransferSearchData createResearchData() {
        // Only dateTime, set to now as yyyyMMddHHmm, and basis, set to DEPARTURE, change;
        // everything else is kept.
        return new TransferSearchData(startNode, goalNode, viaNodes, searchCondition,
                DateUtil.format(DateUtil.DateFormatType.DATETIME_yyyyMMddHHmm), BasisType.DEPARTURE.getValue(), sort,
                walkSpeed, searchOptions);
    }

    /**
     * 帰りの検索条件. 出発と到着を入れ替え、経由駅を逆順にする.
     */
    public TransferSearchData createReversed() {
        // The list is copied before reversing so this instance's order is untouched; vias [A, B]
        // become [B, A] for the trip from goal to start. dateTime and basis are kept as they are.
        ArrayList<NodeData> reversedVias = new ArrayList<NodeData>(viaNodes);
        Collections.reverse(reversedVias);
        return new TransferSearchData(goalNode, startNode, reversedVias, searchCondition, dateTime, basisType, sort,
                walkSpeed, searchOptions);
    }

    /**
     * 利用する交通手段（1=利用する, 0=利用しない）.
     */
    public static class SearchOptions implements Serializable {

        private static final long serialVersionUID = 1L;

        private final int useAirplane;

        private final int useShinkansen;

        private final int usePaidTrain;

        private final int useKosokubus;

        private final int useBus;

        private final int useShip;

        /**
         * The flags are positional ints in the order airplane, shinkansen, paid train, express
         * bus, bus, ship, the same order create uses, so swapping arguments silently mixes the
         * flags.
         */
        public SearchOptions(int useAirplane, int useShinkansen, int usePaidTrain, int useKosokubus, int useBus,
                int useShip) {
            this.useAirplane = useAirplane;
            this.useShinkansen = useShinkansen;
            this.usePaidTrain = usePaidTrain;
            this.useKosokubus = useKosokubus;
            this.useBus = useBus;
            this.useShip = useShip;
        }

        /**
         * 設定画面の値から作る.
         */
        public static SearchOptions create(Context context) {
            // Each setting is read once here, so the result is a snapshot and does not follow
            // later settings changes.
            return new SearchOptions(
                    flag(context, LocalSettings.TransportType.AIRPLANE),
                    flag(context, LocalSettings.TransportType.SHINKANSEN),
                    flag(context, LocalSettings.TransportType.PAYTRAIN),
                    flag(context, LocalSettings.TransportType.EXPRESSBUS),
                    flag(context, LocalSettings.TransportType.BUS),
                    flag(context, LocalSettings.TransportType.FERRY));
        }

        /** マイルート画面での呼び名 */
        public static SearchOptions loadSearchOptions(Context context) {
            // Same result as create.
            return create(context);
        }

        private static int flag(Context context, LocalSettings.TransportType type) {
            // Maps each setting to 1 when enabled and 0 otherwise.
            return LocalSettings.isTransportEnabled(context, type) ? 1 : 0;
        }

        public int getUseAirplane() {
            return useAirplane;
        }

        public int getUseShinkansen() {
            return useShinkansen;
        }

        public int getUsePaidTrain() {
            return usePaidTrain;
        }

        public int getUseKosokubus() {
            return useKosokubus;
        }

        public int getUseBus() {
            return useBus;
        }

        public int getUseShip() {
            return useShip;
        }
    }
}
