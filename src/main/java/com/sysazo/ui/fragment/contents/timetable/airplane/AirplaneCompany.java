/*
 * Maps airline code strings to drawable icon resources: each constant pairs a code with an icon,
 * and getAirplaneCompany searches values() in declaration order for the constant whose code
 * matches. Codes are matched exactly and case-sensitively, so SKY_TICKET is found only by the
 * lowercase "skyticket", not by its constant name.
 */
package com.sysazo.ui.fragment.contents.timetable.airplane;

import android.text.TextUtils;

import com.sysazo.local.nttransfer.R;

/**
 * 航空会社です.
 */
public enum AirplaneCompany {
    /** AIR DO */
    ADO("ADO", R.drawable.ic_airdo),
    AMX("AMX", R.drawable.ic_amx),
    /** 全日本空輸（ANA）*/
    ANA("ANA", R.drawable.ic_ana),
    /** フジドリームエアラインズ */
    FDA("FDA", R.drawable.ic_fda),
    HAC("HAC", R.drawable.ic_hac),
    /** アイベックス エアラインズ */
    IBX("IBX", R.drawable.ic_ibex),
    /** 日本エアコミューター */
    JAC("JAC", R.drawable.ic_jac),
    /** 日本航空（JAL）*/
    JAL("JAL", R.drawable.ic_jal),
    /** ジェットスター ジャパン */
    JJP("JJP", R.drawable.ic_jetstar),
    /** JALエクスプレス */
    JEX("JEX", R.drawable.ic_jex),
    /** 日本トランスオーシャン航空 */
    JTA("JTA", R.drawable.ic_jta),
    NCA("NCA", R.drawable.ic_nca),
    /** オリエンタル エアブリッジ */
    ORC("ORC", R.drawable.ic_orc),
    /** ピーチ */
    APJ("APJ", R.drawable.ic_peach),
    /** 琉球エアーコミューター */
    RAC("RAC", R.drawable.ic_rac),
    SFJ("SFJ", R.drawable.ic_sfj),
    /** スカイマーク */
    SKY("SKY", R.drawable.ic_sky),
    /** ソラシドエア */
    SNA("SNA", R.drawable.ic_solaseed),
    /** 春秋航空日本（スプリング・ジャパン）*/
    SJO("SJO", R.drawable.ic_spring),
    TAL("TAL", R.drawable.ic_tal),
    /** バニラ・エア */
    VNL("VNL", R.drawable.ic_vanilla),
    /** エアアジア */
    WAJ("WAJ", R.drawable.ic_airasia),
    /** スカイチケット */
    SKY_TICKET("skyticket", R.drawable.ic_skyticket);

    /**
     * Code compared with the lookup input; every constant except SKY_TICKET uses its own name
     * here.
     */
    private String mCode;
    /**
     * Drawable resource id shown as the airline icon.
     */
    private int mResId;

    AirplaneCompany(final String code, int resId) {
        mCode = code;
        mResId = resId;
    }

    /**
     * コードから航空会社情報を取得します.
     *
     * @param code コード
     * @return 航空会社情報
     */
    public static AirplaneCompany getAirplaneCompany(String code) {
        // Stays null when nothing matches, including for null or empty input, because
        // TextUtils.equals never equates null with a non-null code and no code is empty.
        AirplaneCompany company = null;
        AirplaneCompany[] companys = AirplaneCompany.values();
        for (AirplaneCompany c : companys) {
            // The first match in declaration order wins; at present every code is distinct.
            if (TextUtils.equals(c.getCode(), code)) {
                company = c;
                break;
            }
        }
        return company;
    }

    public String getCode() {
        return mCode;
    }

    public int getResId() {
        return mResId;
    }
}
