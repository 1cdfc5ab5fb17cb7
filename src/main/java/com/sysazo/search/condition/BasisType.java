/*
 * Maps each search basis (departure, arrival, first, last) to its numeric search value and a
 * display string resource, and fromValue turns a number back into a constant.
 */
package com.sysazo.search.condition;

import com.sysazo.local.nttransfer.R;

/**
 * 検索の基準（出発・到着・始発・終電）. value は検索パラメータ "basis" の値.
 */
public enum BasisType {

    DEPARTURE(1, R.string.cmn_basis_departure),
    ARRIVAL(2, R.string.cmn_basis_arrival),
    FIRST(3, R.string.cmn_basis_first),
    LAST(4, R.string.cmn_basis_last);

    private final int value;

    private final int textResId;

    BasisType(int value, int textResId) {
        this.value = value;
        this.textResId = textResId;
    }

    public int getValue() {
        return value;
    }

    public int getTextResId() {
        return textResId;
    }

    /**
     * @return 該当がなければ DEPARTURE
     */
    public static BasisType fromValue(int value) {
        for (BasisType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        // Any unknown number, such as 0 or 5, gives DEPARTURE instead of failing.
        return DEPARTURE;
    }

    /**
     * Uses the same lookup as fromValue, including the DEPARTURE fallback.
     */
    public static BasisType fromCode(int code) {
        return fromValue(code);
    }
}
