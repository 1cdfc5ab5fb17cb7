/*
 * A singleton over the account preference file. initialize must run first to set the application
 * context, because every read goes through prefs(), which returns null while the context is unset.
 * Until then the account id reads as null, and both membership and the check flag read as false.
 * The stored id feeds the member-page header, and a single SharedPreferences listener, registered
 * once, relays changes of the id or enabled keys to the one PropertyChangeListener.
 */
package com.sysazo.property;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * アカウント(会員)設定.<br>
 * Holds the account of the signed-in member in the preference file "pref_account". With no
 * account stored the user is a non-member.
 */
public final class AccountSettings {

    /** 会員状態の変化を受けるリスナー */
    public interface PropertyChangeListener {
        /**
         * @param isLogin 会員としてログインしているか
         */
        void onPropertyChanged(boolean isLogin);
    }

    private static final String PREF_FILE = "pref_account";
    private static final String KEY_ACCOUNT_ID = "account_id";
    private static final String KEY_ACCOUNT_ENABLED = "account_enabled";
    private static final String KEY_CHECK_FLAG = "check_flag";
    /** 会員ページを開くときにアカウントIDを渡すヘッダ */
    private static final String HEADER_ACCOUNT_ID = "X-Account-Id";

    private static final AccountSettings INSTANCE = new AccountSettings();

    private Context context;
    private PropertyChangeListener listener;
    private SharedPreferences.OnSharedPreferenceChangeListener prefsListener;

    private AccountSettings() {
    }

    public static AccountSettings getInstance() {
        return INSTANCE;
    }

    /**
     * 保存先を決める(アプリ起動時).
     */
    public static void initialize(Context context) {
        // Keeps the application context rather than the caller's, so the singleton does not hold
        // on to an activity. Calling this again simply replaces the stored context.
        INSTANCE.context = context.getApplicationContext();
    }

    private SharedPreferences prefs() {
        // Returns null before initialize, and every caller below treats that as not logged in.
        return context == null ? null : context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    /**
     * 既定のアカウント設定(アカウント状態確認の要否)を保存する.
     */
    public static void setDefault(Context context, boolean checkFlag) {
        // initialize runs first so that prefs() cannot be null when the write happens.
        initialize(context);
        INSTANCE.prefs().edit().putBoolean(KEY_CHECK_FLAG, checkFlag).apply();
    }

    /**
     * @return 会員のアカウントID, 未登録ならnull
     */
    public static String getAccountId() {
        SharedPreferences prefs = INSTANCE.prefs();
        return prefs == null ? null : prefs.getString(KEY_ACCOUNT_ID, null);
    }

    /**
     * @return アカウントが登録済みで有効か
     */
    public boolean isAccountEnabled() {
        SharedPreferences prefs = prefs();
        // Needs both the enabled flag and a non-empty id. An enabled flag with a null or empty id
        // still returns false.
        return prefs != null && prefs.getBoolean(KEY_ACCOUNT_ENABLED, false)
                && !TextUtils.isEmpty(prefs.getString(KEY_ACCOUNT_ID, null));
    }

    /**
     * @return アカウント状態を確認するか
     */
    public boolean getCheckFlag() {
        SharedPreferences prefs = prefs();
        return prefs != null && prefs.getBoolean(KEY_CHECK_FLAG, false);
    }

    /**
     * 会員ページ用の追加ヘッダ.
     *
     * @return ヘッダ, 会員でなければnull
     */
    public Map<String, String> getExtraHeaders(Context context) {
        if (!isAccountEnabled()) {
            return null;
        }
        Map<String, String> headers = new HashMap<>();
        // isAccountEnabled has passed by this point, so the id put here is non-empty.
        headers.put(HEADER_ACCOUNT_ID, getAccountId());
        return headers;
    }

    /**
     * 会員状態が変わったときのリスナーを設定する(1つだけ保持).
     */
    public void setPropertyChangeListener(PropertyChangeListener listener) {
        this.listener = listener;
        SharedPreferences prefs = prefs();
        // Before initialize, the listener is kept but nothing is registered; a later call made
        // after initialize does the registration. Once prefsListener is set, later calls only swap
        // the field, and the existing callback reads that field.
        if (prefs == null || prefsListener != null) {
            return;
        }
        // Held in a field because SharedPreferences keeps registered listeners only weakly.
        // Changes to the check flag and to any other key are ignored.
        prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                if ((KEY_ACCOUNT_ENABLED.equals(key) || KEY_ACCOUNT_ID.equals(key))
                        && AccountSettings.this.listener != null) {
                    AccountSettings.this.listener.onPropertyChanged(isAccountEnabled());
                }
            }
        };
        prefs.registerOnSharedPreferenceChangeListener(prefsListener);
    }
}
