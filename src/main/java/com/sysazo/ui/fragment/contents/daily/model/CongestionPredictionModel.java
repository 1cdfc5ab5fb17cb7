/*
 * Models a train congestion prediction. There is one item with an ID, a line name, an alert flag
 * and a list of time points, and each point carries a time, a level and a ratio as strings. None
 * of the classes assign their fields here, and every getter returns the stored value or reference
 * as it is.
 */
package com.sysazo.ui.fragment.contents.daily.model;

import java.io.Serializable;
import java.util.List;

/**
 * 列車の混雑率予測データ.
 *
 */
public class CongestionPredictionModel implements Serializable {

    /**
     * One predicted point. Time, level and ratio are all kept as strings, so any conversion to
     * numbers is left to callers.
     */
    public static class CongestionValueModel implements Serializable {

        /**
         * 時刻.
         */
        private String time;

        /**
         * 混雑率レベル.
         */
        private String congestionLevel;

        /**
         * 混雑率.
         */
        private String ratio;

        /**
         * 時刻.
         *
         * @return time
         */
        public String getTime() {
            return time;
        }

        /**
         * 混雑率レベル取得.
         *
         * @return congestionLevel
         */
        public String getCongestionLevel() {
            return congestionLevel;
        }

        /**
         * 混雑率取得.
         *
         * @return ratio
         */
        public String getRatio() {
            return ratio;
        }
    }

    /**
     * The prediction for one line, with its time points held in the congestion list.
     */
    public static class CongestionItemModel implements Serializable {

        /**
         * ID.
         */
        private String id;

        /**
         * 列車路線名.
         */
        private String name;

        /**
         * 混雑アラートフラグ.
         */
        private boolean congestionAlert;

        /**
         * 混雑率予測結果.
         */
        private List<CongestionValueModel> congestion;


        /**
         * 列車路線ID取得.
         *
         * @return id
         */
        public String getId() {
            return id;
        }

        /**
         * 列車路線名取得.
         *
         * @return name
         */
        public String getName() {
            return name;
        }

        /**
         * 混雑アラートフラグ取得.
         *
         * @return congestionAlert
         */
        public boolean hasCongestionAlert() {
            // Returns false when the flag was never set, since it is a primitive boolean.
            return congestionAlert;
        }

        /**
         * 混雑率予測結果リスト取得.
         *
         * @return congestion
         */
        public List<CongestionValueModel> getCongestionValueList() {
            // Returns the list itself, which is null if it was never set.
            return congestion;
        }

    }


    /**
     * 混雑率予測結果ルート情報.
     */
    private CongestionItemModel items;


    /**
     *
     * 混雑率予測結果情報取得.
     *
     * @return items
     */
    public CongestionItemModel getCongestionItems() {
        return items;
    }

}
