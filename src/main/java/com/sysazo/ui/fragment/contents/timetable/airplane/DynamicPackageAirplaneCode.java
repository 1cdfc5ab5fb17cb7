/*
 * Maps package carrier codes to their logo icons, with a linear lookup by exact code.
 */
package com.sysazo.ui.fragment.contents.timetable.airplane;

import android.text.TextUtils;

import com.sysazo.local.nttransfer.R;

/**
 * ダイナミックパッケージの飛行機会社コード.
 */
public enum DynamicPackageAirplaneCode {
    ANA("ANA", R.drawable.ic_ana),
    SYSAZO("SYSAZO", R.drawable.ic_sysazo_travel);

    private String code;
    private int resId;

    DynamicPackageAirplaneCode(String code, int resId) {
        this.code = code;
        this.resId = resId;
    }

    /**
     * Compares the given code against each constant's code with TextUtils.equals, which is
     * case-sensitive. For example, "ANA" returns ANA, while "ana", null or any unknown code
     * returns null.
     */
    public static DynamicPackageAirplaneCode getDynamicPackageCode(String code) {
        for (DynamicPackageAirplaneCode type : DynamicPackageAirplaneCode.values()) {
            if (TextUtils.equals(type.getCode(), code)) {
                return type;
            }
        }
        return null;
    }

    public String getCode() {
        return code;
    }

    public int getResId() {
        return resId;
    }
}
