/*
 * Groups the callback interface that screenshot and ad code use to report back to the route detail
 * page. The class has a private constructor and is never instantiated.
 */
package com.sysazo.ui.fragment.contents.transfer.result;

/**
 * 経路詳細ページへの通知.
 */
final class TransferResultDetailEvents {

    private TransferResultDetailEvents() {
    }

    /**
     * 画像の作成と広告の表示状態の通知.
     */
    interface ProgressListener {

        /** 画像の作成中の表示を閉じる */
        void dismissScreenShotProgress();

        /** 広告の表示を登録した（true）・解除した（false） */
        void onFacebookAdRegistered(boolean isRegistered);
    }
}
