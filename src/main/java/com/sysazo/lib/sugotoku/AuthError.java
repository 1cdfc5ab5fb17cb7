package com.sysazo.lib.sugotoku;

import com.sysazo.local.nttransfer.R;

/**
 * スゴ得認証のエラー種別.<br>
 * The error dialog shows the title and message resources of the constant.
 */
public enum AuthError {
    /** 通信エラー・認証失敗など、会員判定以外のエラー. */
    GENERAL_ERROR(R.string.sugotoku_auth_error_title, R.string.sugotoku_auth_error_message),
    /** 認証できたがスゴ得会員ではない. */
    NOT_MEMBER(R.string.sugotoku_auth_error_not_member_title, R.string.sugotoku_auth_error_not_member_message);

    private final int titleResId;
    private final int messageResId;

    AuthError(int titleResId, int messageResId) {
        this.titleResId = titleResId;
        this.messageResId = messageResId;
    }

    public int getTitle() {
        return titleResId;
    }

    public int getMessage() {
        return messageResId;
    }

    /**
     * 認証サーバの詳細コード(DetailCode)からエラーを得る.<br>
     * The detail codes are not documented here, so every code, and a missing one, is reported as
     * GENERAL_ERROR.
     */
    public static AuthError fromDetailCode(String detailCode) {
        return GENERAL_ERROR;
    }
}
