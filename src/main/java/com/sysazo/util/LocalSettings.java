/*
 * Reads the route-search settings from the default shared preferences and turns stored strings
 * into typed values. The shared getString treats a missing or empty string as absent and
 * substitutes a default. Each enum, or WalkSpeedType, then maps the stored string back, and every
 * lookup falls back to a fixed default (TIME, standard speed, IC or NATIONWIDE) instead of
 * failing. Stored values are compared with string resources, so preferences and resources must
 * stay in step.
 */
package com.sysazo.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.sysazo.local.nttransfer.R;

/**
 * 乗換検索の設定(並び順, 歩く速さ, 運賃種別, 利用する交通手段, 地域).<br>
 * The values live in the default shared preferences under the keys R.string.key_*, the same
 * keys the settings screen writes.
 */
public final class LocalSettings {

    /**
     * 並び順.
     */
    public enum SortOrder {
        /**
         * Each constant pairs the string stored in preferences (orderResId) with its display name
         * (nameResId).
         */
        TIME(R.string.order_value_time, R.string.order_label_time),
        MONEY(R.string.order_value_money, R.string.order_label_money),
        TRANSFER(R.string.order_value_transfer, R.string.order_label_transfer),
        PASS(R.string.order_value_pass, R.string.order_label_pass),
        ESCALATOR(R.string.order_value_escalator, R.string.order_label_escalator),
        ELEVATOR(R.string.order_value_elevator, R.string.order_label_elevator),
        RECOMMEND(R.string.order_value_recommend, R.string.order_label_recommend);

        /** 設定値の文字列リソース */
        public final int orderResId;
        /** 表示名の文字列リソース */
        public final int nameResId;

        SortOrder(int orderResId, int nameResId) {
            this.orderResId = orderResId;
            this.nameResId = nameResId;
        }

        /**
         * @return 設定値に当たる並び順, 該当が無ければTIME
         */
        public static SortOrder from(Context context, String value) {
            // Matches by comparing each constant's resource string with the stored value. A null
            // or unknown value matches nothing and gives TIME.
            for (SortOrder order : values()) {
                if (context.getString(order.orderResId).equals(value)) {
                    return order;
                }
            }
            return TIME;
        }
    }

    /**
     * 歩く速さ(設定値と, その表示名・アイコン).
     */
    public static final class WalkSpeedType {

        /**
         * The stored preference string; it stays non-null because from always takes it from the
         * resource array.
         */
        private final String value;
        private final String label;
        private final int iconResId;

        private WalkSpeedType(String value, String label, int iconResId) {
            this.value = value;
            this.label = label;
            this.iconResId = iconResId;
        }

        /**
         * 設定値から作る. 未知の値は標準の速さとして扱う.
         */
        public static WalkSpeedType from(Context context, String value) {
            // Finds the stored value's position in walkspeed_values; that position then indexes
            // the label and icon arrays.
            String[] values = context.getResources().getStringArray(R.array.walkspeed_values);
            int index = -1;
            for (int i = 0; i < values.length; i++) {
                if (values[i].equals(value)) {
                    index = i;
                    break;
                }
            }
            if (index < 0) {
                // An unknown value uses DEFAULT_WALK_SPEED's position; if that is also missing,
                // indexOf returns 0, so the index is never negative.
                index = indexOf(values, DEFAULT_WALK_SPEED);
            }
            // walkspeed_labels and walkspeed_icons must match walkspeed_values in order and
            // length, or the label or icon will belong to a different speed.
            String label = context.getResources().getStringArray(R.array.walkspeed_labels)[index];
            TypedArray icons = context.getResources().obtainTypedArray(R.array.walkspeed_icons);
            int icon = icons.getResourceId(index, 0);
            // A TypedArray must be recycled after use; the icon ID has already been copied out.
            icons.recycle();
            return new WalkSpeedType(values[index], label, icon);
        }

        private static int indexOf(String[] values, String value) {
            for (int i = 0; i < values.length; i++) {
                if (values[i].equals(value)) {
                    return i;
                }
            }
            return 0;
        }

        /**
         * @return 設定値
         */
        public String getValue() {
            return value;
        }

        public String getLabel() {
            return label;
        }

        public int getIconResId() {
            return iconResId;
        }
    }

    /**
     * 運賃の表示種別.
     */
    public enum FareType {
        /**
         * Each constant holds the resource string stored in preferences for that fare type.
         */
        IC(R.string.fare_value_ic),
        TICKET(R.string.fare_value_ticket);

        private final int valueResId;

        FareType(int valueResId) {
            this.valueResId = valueResId;
        }
    }

    /**
     * 利用する交通手段.
     */
    public enum TransportType {
        /**
         * Each constant holds the preference key of its own on/off switch, not a stored value.
         */
        AIRPLANE(R.string.key_transport_airplane),
        SHINKANSEN(R.string.key_transport_shinkansen),
        PAYTRAIN(R.string.key_transport_paytrain),
        EXPRESSBUS(R.string.key_transport_expressbus),
        BUS(R.string.key_transport_bus),
        FERRY(R.string.key_transport_ferry);

        private final int keyResId;

        TransportType(int keyResId) {
            this.keyResId = keyResId;
        }
    }

    /**
     * 検索地域.
     */
    public enum Region {
        /**
         * The first argument is the string stored under key_region and matched by fromKey.
         */
        NATIONWIDE("0", R.string.region_label_nationwide),
        KANTO("1", R.string.region_label_kanto),
        KANSAI("2", R.string.region_label_kansai),
        CHUBU("3", R.string.region_label_chubu);

        private final String key;
        /** 表示名の文字列リソース */
        public final int labelRes;

        Region(String key, int labelRes) {
            this.key = key;
            this.labelRes = labelRes;
        }

        /**
         * @return キーに当たる地域, 該当が無ければ全国
         */
        public static Region fromKey(Context context, String key) {
            for (Region region : values()) {
                // For example, a stored "2" gives KANSAI, and null or "9" matches nothing and
                // gives NATIONWIDE.
                if (region.key.equals(key)) {
                    return region;
                }
            }
            return NATIONWIDE;
        }
    }

    /** 歩く速さの既定値(標準) */
    private static final String DEFAULT_WALK_SPEED = "2";

    private LocalSettings() {
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static String getString(Context context, int keyResId, String defValue) {
        // Both a missing key and a stored "" give defValue, so clearing a setting to empty
        // restores its default.
        String value = prefs(context).getString(context.getString(keyResId), null);
        return TextUtils.isEmpty(value) ? defValue : value;
    }

    /**
     * @return 並び順の設定値(既定は到着が早い順)
     */
    public static String getSort(Context context) {
        // The default is TIME's stored string, so getSortOrder gives TIME when nothing is set.
        return getString(context, R.string.key_order, context.getString(SortOrder.TIME.orderResId));
    }

    /**
     * @return 並び順
     */
    public static SortOrder getSortOrder(Context context) {
        return SortOrder.from(context, getSort(context));
    }

    /**
     * @return 歩く速さの設定値(既定は標準)
     */
    public static String getWalkSpeed(Context context) {
        return getString(context, R.string.key_walkspeed, DEFAULT_WALK_SPEED);
    }

    /**
     * @return 歩く速さ
     */
    public static WalkSpeedType getWalkSpeedType(Context context) {
        return WalkSpeedType.from(context, getWalkSpeed(context));
    }

    /**
     * @return 運賃の表示種別(既定はIC)
     */
    public static FareType getFareType(Context context) {
        String value = getString(context, R.string.key_dispIcfare, context.getString(FareType.IC.valueResId));
        // Only an exact match with TICKET's string gives TICKET; any other stored text gives IC.
        return context.getString(FareType.TICKET.valueResId).equals(value) ? FareType.TICKET : FareType.IC;
    }

    /**
     * @return 交通手段を使うか(既定は使う)
     */
    public static boolean isTransportEnabled(Context context, TransportType type) {
        // A switch that has never been written counts as enabled.
        return prefs(context).getBoolean(context.getString(type.keyResId), true);
    }

    /**
     * @return 現在の検索地域(既定は全国)
     */
    public static Region getCurrentRegion(Context context) {
        // The default is NATIONWIDE's key "0", which fromKey maps straight back to NATIONWIDE.
        return Region.fromKey(context, getString(context, R.string.key_region, Region.NATIONWIDE.key));
    }
}
