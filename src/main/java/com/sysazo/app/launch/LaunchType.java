package com.sysazo.app.launch;

/**
 * アプリ起動時の要求種別.<br>
 * INTENT is the normal launch; the others ask the page host to open a screen or a URL.
 */
public enum LaunchType {
    /** 通常起動 */
    INTENT,
    /** アカウント情報画面 */
    ACCOUNT,
    /** キャリアアカウントの状態更新 */
    ACCOUNT_CARRIER,
    /** アプリ内WebView */
    WEBVIEW,
    /** 外部ブラウザ */
    BROWSER,
    /** 指定Activity */
    ACTIVITY,
    /** 指定Activity(CLEAR_TOP) */
    CLEAR_TOP_ACTIVITY,
    /** 時刻表検索結果 */
    TIMETABLE_RESULT_SEARCH,
    /** ブックマークからの時刻表 */
    TIMETABLE_RESULT_FROM_BOOKMARK,
    /** 新幹線時刻表 */
    SUPEREXPRESS_TIMETABLE,
    /** 乗換検索結果 */
    TRANSFER_RESULT_SEARCH,
    /** ブックマークからの乗換結果 */
    TRANSFER_RESULT_BOOKMARK,
    /** カメラ入力からの乗換結果 */
    TRANSFER_RESULT_CAMERA,
    /** 運行情報トップ */
    RAILINFO_TOP,
    /** 運行情報 */
    RAILINFO,
    /** 運行情報詳細 */
    RAILINFO_DETAIL,
    /** マイルート */
    MY_ROUTE,
    /** デイリー */
    DAILY,
    /** 路線図 */
    RAILMAP,
    /** 時刻表 */
    TIMETABLE,
    /** テキスト解析 */
    ANALYZE_TEXT
}
