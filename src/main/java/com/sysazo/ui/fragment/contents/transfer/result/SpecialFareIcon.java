/*
 * Pairs each special fare id with the drawable shown for it; NONE uses id 0 and icon 0, meaning no
 * drawable. Callers match a response id by comparing it with getFareId.
 */
package com.sysazo.ui.fragment.contents.transfer.result;

import com.sysazo.local.nttransfer.R;

/**
 * 料金の種類（応答の特別料金 "id"）と運賃内訳に出すアイコン.
 */
enum SpecialFareIcon {
    NONE(0, 0),
    EXPRESS(1, R.drawable.trn_special_fare_express),
    RESERVED(2, R.drawable.trn_special_fare_reserved),
    GREEN(3, R.drawable.trn_special_fare_green),
    SLEEPER(4, R.drawable.trn_special_fare_sleeper);

    private final int fareId;

    private final int iconResId;

    SpecialFareIcon(int fareId, int iconResId) {
        this.fareId = fareId;
        this.iconResId = iconResId;
    }

    int getFareId() {
        return fareId;
    }

    int getIconResId() {
        return iconResId;
    }
}
