/*
 * Each dialog the app shows has a constant here. Codes run from 1 through 76 in declaration order
 * with no gaps, and UNKNOWN comes last with 0. A new constant needs a code that no other constant
 * uses, because fromRequestCode returns the first match in declaration order, so a duplicate would
 * hide the later constant.
 */
package com.sysazo.ui.dialog;

/**
 * ダイアログの種類.<br>
 * Each type has its own request code, which a dialog is shown with and which comes back in the
 * DialogFragmentListener callbacks; {@link #fromRequestCode(int)} turns it back into the type.
 */
public enum DialogType {
    /**
     * The number in parentheses, not the ordinal, is the request code. Constants can therefore be
     * reordered or inserted without changing codes already in use; for example, GCM_ACCEPT is 68
     * although it follows entries sorted by name.
     */
    ACCOUNT_CHECK_CANCEL(1),
    ACCOUNT_GOOGLE_PURCHASE_FAIL(2),
    ACCOUNT_GOOGLE_PURCHASE_TERM(3),
    ACCOUNT_GOOGLE_RESTORE_FAIL(4),
    ACCOUNT_GOOGLE_RESTORE_NO_ORDER(5),
    ACCOUNT_GOOGLE_UNSUPPORTED(6),
    ADDITIONALINFO_MESSAGE(7),
    ADD_MY_RAIL_FROM_COMMUTER(8),
    COUNTDOWN_WIDGET_CONFIRM(9),
    DELETE_ALL_ALARM(10),
    DELETE_SELECTED_ALARM(11),
    DETOUR_SPECIFIED_TRAIN_CLEAR(12),
    DRESSUP_DOWNLOAD_ERROR(13),
    DRESSUP_VERSION(14),
    ERROR(15),
    EXTERNAL_LINK_CONFIRM(16),
    FARE_MEMO_DELETE(17),
    FARE_MEMO_DELETE_ALL(18),
    FORCED_UPDATE(19),
    GMS_UPDATE(20),
    INVALID_BOOKMARK(21),
    LOCATION_SETTING(22),
    MAIL_ADDRESS_REGISTER(23),
    MY_RAIL_SETTING_DETAIL(24),
    MY_RAIL_SETTING_SAVE_FROM_BACK(25),
    MY_RAIL_SETTING_SAVE_FROM_MENU(26),
    MY_ROUTE_EVERY_PUSH_SETTING_DETAIL(27),
    OPINION(28),
    OPINION_FAILURE(29),
    OPINION_SEND_MESSAGE(30),
    POINT_OUT_CONGESTION_COMPLETE(31),
    POST_CONGESTION_COMPLETE(32),
    PROGRESS(33),
    RAIL_MAP_DELETE(34),
    RAIL_MAP_DL_CONFIRM(35),
    RAIL_MAP_DL_ERROR(36),
    RAIL_MAP_SELECT(37),
    RAIL_MAP_TAKEOVER_CONFIRM(38),
    RAIL_MAP_TOKYO_UPDATE_PROGRESS(39),
    RAIL_MAP_UPDATE_CONFIRM(40),
    RESULT_ENTRY(41),
    RESULT_SCREEN_SHOT_SHARE(42),
    RESULT_SHARE(43),
    SHARE_FARE_MEMO(44),
    SHORTCUT_CREATE(45),
    SPECIFIED_TRAIN_CONFIRM(46),
    SPECIFIED_TRAIN_DELETE(47),
    STATION_DETAILS(48),
    TIMETABLE_BOOKMARK(49),
    TIMETABLE_DATETIME_SETTING(50),
    TIMETABLE_DELETE_BOOKMARK(51),
    TIMETABLE_SHORTCUT_INTRODUCTION(52),
    TIMETABLE_SORT(53),
    TIMETABLE_TRAIN_MENU(54),
    TIMETABLE_WIDGET_INTRODUCTION(55),
    TOKEN_UPDATE(56),
    TRANSFER_ADD_MY_ROUTE(57),
    TRANSFER_DATETIME_SETTING(58),
    TRANSFER_DELETE_DETAIL_BOOKMARK(59),
    TRANSFER_DELETE_SUMMARY_BOOKMARK(60),
    TRANSFER_DETAIL_BOOKMARK(61),
    TRANSFER_RESEARCH(62),
    TRANSFER_SETTINGS_RECOMMEND_ROUTE(63),
    TRANSFER_SETTING_RESEARCH(64),
    TRANSFER_SUMMARY_BOOKMARK(65),
    TRANSFESR_GEOFENCE_SETTING(66),
    TUTORIAL_SHORTCUT(67),
    GCM_ACCEPT(68),
    INTRODUCTION(69),
    INTRODUCTION_FUNCTION(70),
    FIRST_MEMBERSHIP_INDUCTION(71),
    PASS_APPLI_INDUCTION(72),
    PASS_APPLI_INDUCTION_FOR_MULTIPLE(73),
    RATING(74),
    RAIL_INFO_PUSH_INTRODUCTION(75),
    JAPAN_TRAVEL_INDUCTION(76),
    /** 種類を持たないダイアログ (リクエストコード0など). どの処理も該当しない. */
    UNKNOWN(0);

    /** リクエストコード. */
    private final int requestCode;

    DialogType(final int requestCode) {
        this.requestCode = requestCode;
    }

    /**
     * リクエストコードを返す.
     *
     * @return リクエストコード
     */
    public int getRequestCode() {
        return requestCode;
    }

    /**
     * リクエストコードからダイアログの種類を返す.
     *
     * @param requestCode リクエストコード
     * @return ダイアログの種類. 該当するものがない場合は{@link #UNKNOWN}
     */
    public static DialogType fromRequestCode(final int requestCode) {
        // This is a linear scan over all 77 constants, and the first equal code wins. For example,
        // 62 gives TRANSFER_RESEARCH.
        for (DialogType type : values()) {
            if (type.requestCode == requestCode) {
                return type;
            }
        }
        // 0 lands on UNKNOWN through the loop itself. Any other unlisted code, such as a negative
        // number or 999, falls through to here.
        return UNKNOWN;
    }
}
