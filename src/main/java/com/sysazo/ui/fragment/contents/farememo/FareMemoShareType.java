package com.sysazo.ui.fragment.contents.farememo;

/**
 * 運賃メモの共有方法. The ordinal is the item index the share dialog reports.
 */
public enum FareMemoShareType {
    /** テキストで共有. */
    TEXT,
    /** 外部の業務サービスで共有. */
    BUSINESS_SYSAZO
}
