/*
 * Builds the fixed domestic airport catalogue entirely from literals: one list of name and code
 * pairs per area, each wrapped in an area record, and all areas wrapped in a single
 * JapanAirportData. Nothing is read from outside and nothing is cached, so each call assembles new
 * objects. The first area is a shortcut group of major airports, and each of them appears again in
 * its regional area as a separate but equal name and code pair. The result has the
 * JapanAirportData type that StartAirportSelectionFragment.newInstance accepts.
 */
package com.sysazo.ui.fragment.contents.timetable.airplane;

import java.util.ArrayList;
import java.util.List;

/**
 * @attention 国内空港ページ用データクラス生成
 *
 */
public class JapanAirportDataCreator {
    
    /**
     * Static and stateless, so it needs no setup; since every call builds new lists, changes made
     * to one result cannot reach a later one.
     */
    public static JapanAirportData createJapanAirportDataList() {
        // Areas are kept in insertion order: ten are added, the major group first and 沖縄 last.
        List<AirportAreaData> areas = new ArrayList<AirportAreaData>();
        
        // Each AirportData takes a display name and an eight-digit code string; keeping the code a
        // String preserves its leading zeros.
        List<AirportData> majorAirports = new ArrayList<AirportData>();
        // The eight major entries repeat regional entries below, e.g. 羽田空港 with 00000592 also
        // appears under 関東, so a name or code change must be made in both places or the two lists
        // will disagree.
        majorAirports.add(new AirportData("羽田空港", "00000592"));
        majorAirports.add(new AirportData("成田国際空港", "00004332"));
        majorAirports.add(new AirportData("大阪空港[伊丹]", "00005607"));
        majorAirports.add(new AirportData("関西空港", "00001353"));
        majorAirports.add(new AirportData("新千歳空港", "00004286"));
        majorAirports.add(new AirportData("中部国際空港", "00009406"));
        majorAirports.add(new AirportData("福岡空港", "00008012"));
        majorAirports.add(new AirportData("那覇空港", "00007011"));
        // The area name becomes the heading text that StartAirportSelectionFragment reads back as
        // areaName and draws above this group.
        areas.add(new AirportAreaData("主要空港", majorAirports));
        
        // Thirteen 北海道 airports; 新千歳空港 repeats its major-group entry.
        List<AirportData> hokkaidoAirports = new ArrayList<AirportData>();
        hokkaidoAirports.add(new AirportData("新千歳空港", "00004286"));
        hokkaidoAirports.add(new AirportData("丘珠空港", "00001590"));
        hokkaidoAirports.add(new AirportData("利尻空港", "00008925"));
        hokkaidoAirports.add(new AirportData("稚内空港", "00005957"));
        hokkaidoAirports.add(new AirportData("オホーツク紋別空港", "00000037"));
        hokkaidoAirports.add(new AirportData("女満別空港", "00003627"));
        hokkaidoAirports.add(new AirportData("旭川空港", "00000211"));
        hokkaidoAirports.add(new AirportData("根室中標津空港", "00002759"));
        hokkaidoAirports.add(new AirportData("釧路空港", "00001958"));
        hokkaidoAirports.add(new AirportData("函館空港", "00007488"));
        hokkaidoAirports.add(new AirportData("奥尻空港", "00000798"));
        hokkaidoAirports.add(new AirportData("帯広空港", "00005495"));
        hokkaidoAirports.add(new AirportData("礼文空港", "00009049"));
        areas.add(new AirportAreaData("北海道", hokkaidoAirports));
        
        // Nine 東北 airports, none of them taken from the major group.
        List<AirportData> tohokuAirports = new ArrayList<AirportData>();
        tohokuAirports.add(new AirportData("三沢空港", "00003047"));
        tohokuAirports.add(new AirportData("青森空港", "00004976"));
        tohokuAirports.add(new AirportData("花巻空港", "00001096"));
        tohokuAirports.add(new AirportData("仙台空港", "00005126"));
        tohokuAirports.add(new AirportData("大館能代空港", "00005555"));
        tohokuAirports.add(new AirportData("秋田空港", "00003493"));
        tohokuAirports.add(new AirportData("庄内空港", "00003802"));
        tohokuAirports.add(new AirportData("山形空港", "00003108"));
        tohokuAirports.add(new AirportData("福島空港", "00008033"));
        areas.add(new AirportAreaData("東北", tohokuAirports));
        
        // Twelve 関東 airports, starting with 羽田空港 and 成田国際空港 from the major group.
        List<AirportData> kantoAirports = new ArrayList<AirportData>();
        kantoAirports.add(new AirportData("羽田空港", "00000592"));
        kantoAirports.add(new AirportData("成田国際空港", "00004332"));
        kantoAirports.add(new AirportData("茨城空港", "00009568"));
        kantoAirports.add(new AirportData("大島空港", "00005731"));
        kantoAirports.add(new AirportData("三宅島空港", "00003043"));
        kantoAirports.add(new AirportData("八丈島空港", "00007528"));
        kantoAirports.add(new AirportData("御蔵島空港", "00002293"));
        kantoAirports.add(new AirportData("新島空港", "00004330"));
        kantoAirports.add(new AirportData("神津島空港", "00004459"));
        kantoAirports.add(new AirportData("青ヶ島空港", "00004963"));
        kantoAirports.add(new AirportData("調布空港", "00006198"));
        kantoAirports.add(new AirportData("利島空港", "00008926"));
        areas.add(new AirportAreaData("関東", kantoAirports));
        
        // Nine 中部 airports; 中部国際空港 repeats its major-group entry.
        List<AirportData> chubuAirports = new ArrayList<AirportData>();
        chubuAirports.add(new AirportData("中部国際空港", "00009406"));
        chubuAirports.add(new AirportData("新潟空港", "00004193"));
        chubuAirports.add(new AirportData("佐渡空港", "00002788"));
        chubuAirports.add(new AirportData("富山空港", "00007874"));
        chubuAirports.add(new AirportData("小松空港", "00003695"));
        chubuAirports.add(new AirportData("能登空港", "00009345"));
        chubuAirports.add(new AirportData("松本空港", "00003877"));
        chubuAirports.add(new AirportData("静岡空港", "00009564"));
        chubuAirports.add(new AirportData("小牧空港", "00008577"));
        areas.add(new AirportAreaData("中部", chubuAirports));
        
        // Five 近畿 airports; the first two repeat the major-group entries for 伊丹 and 関西.
        List<AirportData> kinkiAirports = new ArrayList<AirportData>();
        kinkiAirports.add(new AirportData("大阪空港[伊丹]", "00005607"));
        kinkiAirports.add(new AirportData("関西空港", "00001353"));
        kinkiAirports.add(new AirportData("南紀白浜空港", "00007060"));
        kinkiAirports.add(new AirportData("但馬空港", "00005852"));
        kinkiAirports.add(new AirportData("神戸空港", "00009457"));
        areas.add(new AirportAreaData("近畿", kinkiAirports));
        
        // Ten 中国 airports, none duplicated from the major group.
        List<AirportData> chugokuAirports = new ArrayList<AirportData>();
        chugokuAirports.add(new AirportData("鳥取空港", "00006290"));
        chugokuAirports.add(new AirportData("米子空港", "00008120"));
        chugokuAirports.add(new AirportData("石見空港", "00005017"));
        chugokuAirports.add(new AirportData("隠岐空港", "00000507"));
        chugokuAirports.add(new AirportData("出雲空港", "00003560"));
        chugokuAirports.add(new AirportData("岡山空港", "00000861"));
        chugokuAirports.add(new AirportData("広島空港", "00002399"));
        chugokuAirports.add(new AirportData("広島西空港", "00002400"));
        chugokuAirports.add(new AirportData("岩国空港", "00009617"));
        chugokuAirports.add(new AirportData("山口宇部空港", "00003111"));
        areas.add(new AirportAreaData("中国", chugokuAirports));
        
        // 四国 is the smallest group at four entries; in the selection page its first three rows get
        // dividers and the fourth gets the bottom selector.
        List<AirportData> shikokuAirports = new ArrayList<AirportData>();
        shikokuAirports.add(new AirportData("徳島空港", "00006986"));
        shikokuAirports.add(new AirportData("高松空港", "00002579"));
        shikokuAirports.add(new AirportData("松山空港", "00003847"));
        shikokuAirports.add(new AirportData("高知空港", "00002600"));
        areas.add(new AirportAreaData("四国", shikokuAirports));
        
        // 九州 is the largest group with 21 entries; 福岡空港 repeats its major-group entry.
        List<AirportData> kyushuAirports = new ArrayList<AirportData>();
        kyushuAirports.add(new AirportData("福岡空港", "00008012"));
        kyushuAirports.add(new AirportData("北九州空港", "00009459"));
        kyushuAirports.add(new AirportData("佐賀空港", "00002768"));
        kyushuAirports.add(new AirportData("長崎空港", "00006222"));
        kyushuAirports.add(new AirportData("壱岐空港", "00000466"));
        kyushuAirports.add(new AirportData("小値賀空港", "00003726"));
        kyushuAirports.add(new AirportData("上五島空港", "00003946"));
        kyushuAirports.add(new AirportData("対馬空港", "00005492"));
        kyushuAirports.add(new AirportData("五島福江空港", "00002240"));
        kyushuAirports.add(new AirportData("熊本空港", "00001971"));
        kyushuAirports.add(new AirportData("天草空港", "00006435"));
        kyushuAirports.add(new AirportData("大分空港", "00005751"));
        kyushuAirports.add(new AirportData("宮崎空港", "00001647"));
        kyushuAirports.add(new AirportData("鹿児島空港", "00003345"));
        kyushuAirports.add(new AirportData("奄美大島空港", "00000749"));
        kyushuAirports.add(new AirportData("沖永良部空港", "00000874"));
        kyushuAirports.add(new AirportData("屋久島空港", "00000883"));
        kyushuAirports.add(new AirportData("喜界島空港", "00001450"));
        kyushuAirports.add(new AirportData("種子島空港", "00003465"));
        kyushuAirports.add(new AirportData("徳之島空港", "00006987"));
        kyushuAirports.add(new AirportData("与論空港", "00008884"));
        areas.add(new AirportAreaData("九州", kyushuAirports));
        
        // Eleven 沖縄 airports; 那覇空港 repeats its major-group entry, which completes the eight
        // duplicated pairs, one per major airport.
        List<AirportData> okinawaAirports = new ArrayList<AirportData>();
        okinawaAirports.add(new AirportData("那覇空港", "00007011"));
        okinawaAirports.add(new AirportData("宮古空港", "00001644"));
        okinawaAirports.add(new AirportData("石垣空港", "00005010"));
        okinawaAirports.add(new AirportData("粟国空港", "00000248"));
        okinawaAirports.add(new AirportData("久米島空港", "00001621"));
        okinawaAirports.add(new AirportData("多良間空港", "00005468"));
        okinawaAirports.add(new AirportData("南大東空港", "00007134"));
        okinawaAirports.add(new AirportData("波照間空港", "00007360"));
        okinawaAirports.add(new AirportData("北大東空港", "00008366"));
        okinawaAirports.add(new AirportData("与那国空港", "00008881"));
        okinawaAirports.add(new AirportData("ケラマ空港", "00000054"));
        areas.add(new AirportAreaData("沖縄", okinawaAirports));
        
        // Hands over the ten-area list, 102 airport entries in total, eight of which repeat a
        // major airport.
        return new JapanAirportData(areas);
    }
}
