/*
 * Lists the flight status kinds. Each constant pairs a short status code with a display label and
 * an icon; DELAY and EARLY share the attention icon. This enum offers no lookup from code to
 * constant.
 */
package com.sysazo.ui.fragment.contents.timetable.airplane;

import com.sysazo.local.nttransfer.R;

/**
 * 飛行機の時刻表の時刻表示情報タイプ.
 */
public enum AirplaneTrafficInfoType {
    ON_TIME("OT", "定刻", R.drawable.icon_ontime),
    STOP("CX", "欠航", R.drawable.icon_stop),
    DELAY("DY", "遅延", R.drawable.icon_attention),
    EARLY("EY", "早着予定", R.drawable.icon_attention);

    private String mTrafficInfoCode;
    private String mTrafficInfoText;
    private int mResId;

    AirplaneTrafficInfoType(String infoCode, String infoText, int resId) {
        mTrafficInfoCode = infoCode;
        mTrafficInfoText = infoText;
        mResId = resId;
    }

    public int getResId() {
        return mResId;
    }

    public String getTrafficInfoCode() {
        return mTrafficInfoCode;
    }

    public String getTrafficInfoText() {
        return mTrafficInfoText;
    }
}
