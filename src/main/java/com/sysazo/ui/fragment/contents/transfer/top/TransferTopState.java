/*
 * Adds already fetched ad parameters, as JSON, to the screen arguments it extends.
 */
package com.sysazo.ui.fragment.contents.transfer.top;

/**
 * 乗換トップ画面の状態. 基底の引数（入力駅）に、広告の取得結果を加える.
 */
public class TransferTopState extends TransferTopBaseFragment.TransferTopArgs {

    private static final long serialVersionUID = 1L;

    /** 取得済みの広告パラメータ(JSON) */
    String cachedAdParams;
}
