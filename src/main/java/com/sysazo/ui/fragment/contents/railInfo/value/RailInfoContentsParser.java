/*
 * Turns rail information responses into value objects stored on a SearchResult. Detail lists
 * become RailInfoDetailResult, area lists become RailInfoAreaData and rail lists become
 * RailInfoRailData. Each entry point first asks the result for its JSON, so callers can tell a
 * non-JSON reply (null value) apart from an empty list. The detail reader is shared with the other
 * parsers in this package. The local optString helper it uses makes absent, JSON null and empty
 * string fields all come back as null.
 */
package com.sysazo.ui.fragment.contents.railInfo.value;

import android.content.Context;
import android.text.TextUtils;

import com.sysazo.net.SearchResult;
import com.sysazo.ui.fragment.contents.railInfo.detail.RailInfoDetailResult;
import com.sysazo.ui.fragment.contents.transfer.NodeData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 運行情報(詳細・エリア・路線)の応答を読み、結果をSearchResultの値に入れる。
 * JSONでない応答では値をnullにする。
 */
public final class RailInfoContentsParser {

    private RailInfoContentsParser() {
    }

    /**
     * {"railInfo":[詳細...]} を RailInfoDetailResult にする。
     */
    public static void parse(Context context, SearchResult result) {
        JSONObject json = result.getJson();
        if (json == null) {
            result.setValue(null);
            return;
        }
        // A missing railInfo array gives a result with an empty detail list, not null.
        result.setValue(new RailInfoDetailResult(parseRailInfoDetailList(json.optJSONArray("railInfo"))));
    }

    /**
     * {"areas":[{"name","areaCode","count","section"}]} を RailInfoAreaData にする。
     */
    public static void parseAreaContents(SearchResult result) {
        JSONObject json = result.getJson();
        if (json == null) {
            result.setValue(null);
            return;
        }
        List<RailInfoAreaItem> items = new ArrayList<RailInfoAreaItem>();
        JSONArray areas = json.optJSONArray("areas");
        // Carries the current section across loop passes, so consecutive areas with the same
        // section name share one SectionItem.
        RailInfoAreaItem.SectionItem section = null;
        if (areas != null) {
            for (int i = 0; i < areas.length(); i++) {
                JSONObject area = areas.optJSONObject(i);
                if (area == null) {
                    continue;
                }
                String areaCode = area.optString("areaCode");
                String sectionName = area.optString("section", null);
                // 見出しが変わったエリアから新しい見出しを始める
                if (sectionName != null && (section == null || !sectionName.equals(section.getSectionName()))) {
                    // Trace: areas A and B with section "East", then C with "West". A gets a new
                    // SectionItem("East", A's code), B reuses that same object, and C gets a new
                    // one of its own, so only A and C draw headings. An area with no section key
                    // leaves the current section unchanged, so a later area with that same name
                    // joins it rather than starting a new one.
                    section = new RailInfoAreaItem.SectionItem(sectionName, areaCode);
                }
                // An area without a section gets no SectionItem, even when one is current.
                items.add(new RailInfoAreaItem(area.optString("name"), areaCode, area.optInt("count"),
                        sectionName != null ? section : null));
            }
        }
        result.setValue(new RailInfoAreaData(items));
    }

    /**
     * {"rails":[{"railId","railName"}]} を RailInfoRailData にする。
     */
    public static void parseRailContents(SearchResult result) {
        JSONObject json = result.getJson();
        if (json == null) {
            result.setValue(null);
            return;
        }
        List<RailInfoRailItem> items = new ArrayList<RailInfoRailItem>();
        JSONArray rails = json.optJSONArray("rails");
        if (rails != null) {
            for (int i = 0; i < rails.length(); i++) {
                JSONObject rail = rails.optJSONObject(i);
                // Non-object entries in the array are skipped, so the result can hold fewer rails
                // than the array.
                if (rail != null) {
                    items.add(new RailInfoRailItem(rail.optString("railId"), rail.optString("railName")));
                }
            }
        }
        result.setValue(new RailInfoRailData(items));
    }

    /**
     * 運行情報詳細の配列を読む。nullの配列は空の一覧になる。
     */
    public static ArrayList<RailInfoDetailData> parseRailInfoDetailList(JSONArray array) {
        ArrayList<RailInfoDetailData> details = new ArrayList<RailInfoDetailData>();
        if (array == null) {
            return details;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                details.add(parseRailInfoDetail(item));
            }
        }
        return details;
    }

    /**
     * Each string field goes through optString, so missing or empty fields are null rather than
     * empty strings.
     */
    static RailInfoDetailData parseRailInfoDetail(JSONObject item) {
        RailInfoDetailData data = new RailInfoDetailData();
        data.setRailInfoId(optString(item, "railInfoId"));
        data.setRailId(optString(item, "railId"));
        data.setRailName(optString(item, "railName"));
        data.setSectionName(optString(item, "sectionName"));
        data.setCondition(optString(item, "condition"));
        data.setDetail(optString(item, "detail"));
        data.setTime(optString(item, "time"));
        data.setSummary(optString(item, "summary"));
        data.setColor(optString(item, "color"));
        data.setOpacity(optString(item, "opacity"));
        data.setIconName(optString(item, "iconName"));

        ArrayList<String> unUseSection = new ArrayList<String>();
        JSONArray sections = item.optJSONArray("unUseSection");
        if (sections != null) {
            for (int i = 0; i < sections.length(); i++) {
                // Each entry is read as text; a missing unUseSection array leaves an empty list,
                // never null.
                unUseSection.add(sections.optString(i));
            }
        }
        data.setUnUseSection(unUseSection);

        ArrayList<RailInfoDetailLink> links = new ArrayList<RailInfoDetailLink>();
        JSONArray linkArray = item.optJSONArray("links");
        if (linkArray != null) {
            for (int i = 0; i < linkArray.length(); i++) {
                JSONObject link = linkArray.optJSONObject(i);
                if (link != null) {
                    // fromNode and toNode are null when their objects are absent; see parseNode.
                    links.add(new RailInfoDetailLink(optString(link, "linkId"), optString(link, "direction"),
                            parseNode(link.optJSONObject("fromNode")), parseNode(link.optJSONObject("toNode"))));
                }
            }
        }
        data.setLinks(links);
        return data;
    }

    /**
     * {"nodeId","name"} を NodeData にする。
     */
    static NodeData parseNode(JSONObject node) {
        if (node == null) {
            return null;
        }
        // NodeData takes the name first and the node id second.
        return new NodeData(optString(node, "name"), optString(node, "nodeId"));
    }

    /**
     * キーが無い、またはnullの場合はnullを返す。
     */
    static String optString(JSONObject json, String key) {
        // isNull is true both for a missing key and for an explicit JSON null.
        if (json.isNull(key)) {
            return null;
        }
        String value = json.optString(key);
        // A present but empty value is folded into null too, so callers only ever test for null.
        return TextUtils.isEmpty(value) ? null : value;
    }
}
