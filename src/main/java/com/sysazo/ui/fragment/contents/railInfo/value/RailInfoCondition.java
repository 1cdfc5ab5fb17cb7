/*
 * Lists the states a rail can be in. Each state ties a server code to a display string resource, a
 * text color resource and an icon, and parse maps response text onto these states.
 */
package com.sysazo.ui.fragment.contents.railInfo.value;

import android.content.Context;
import android.text.TextUtils;

import com.sysazo.local.nttransfer.R;

/**
 * 路線の運行状況。
 */
public enum RailInfoCondition {

    NORMAL("normal", R.string.rail_info_condition_normal, R.color.rail_info_condition_normal, R.drawable.icon_ontime),
    DELAY("delay", R.string.rail_info_condition_delay, R.color.rail_info_condition_delay, R.drawable.icon_attention),
    SUSPEND("suspend", R.string.rail_info_condition_suspend, R.color.rail_info_condition_suspend, R.drawable.icon_stop),
    /**
     * OTHER reuses DELAY's color and attention icon, so an unknown state looks like a delay apart
     * from its label.
     */
    OTHER("other", R.string.rail_info_condition_other, R.color.rail_info_condition_delay, R.drawable.icon_attention);

    private final String code;
    private final int textResId;
    private final int colorResId;
    private final int iconResId;

    RailInfoCondition(String code, int textResId, int colorResId, int iconResId) {
        this.code = code;
        this.textResId = textResId;
        this.colorResId = colorResId;
        this.iconResId = iconResId;
    }

    /**
     * 運行状況の文字列を変換する。サーバのコード("normal"など)と表示名のどちらも受け付ける。
     * 空はNORMAL、不明な値はOTHERになる。
     */
    public static RailInfoCondition parse(Context context, String value) {
        if (TextUtils.isEmpty(value)) {
            return NORMAL;
        }
        // Checks the constants in declaration order and returns the first match. The code is
        // compared ignoring case, while the display string must match exactly and is only tried
        // when a context is given. For example, "Delay" gives DELAY through the code comparison.
        for (RailInfoCondition condition : values()) {
            if (condition.code.equalsIgnoreCase(value)
                    || (context != null && value.equals(context.getString(condition.textResId)))) {
                return condition;
            }
        }
        return OTHER;
    }

    public String getCode() {
        return code;
    }

    public int getTextResId() {
        return textResId;
    }

    /**
     * 文字色のカラーリソースID。
     */
    public int getColor() {
        return colorResId;
    }

    public int getIconResId() {
        return iconResId;
    }
}
