/*
 * Runs on an IntentService worker thread for the wakeful intent of the everyday MyRoute alarm. If
 * AppProperty enables it, the service first checks for an app update, then sends the MyRoute
 * notification through GcmHelper, and finally hands the intent to completeWakefulIntent.
 */
package com.sysazo.ui.fragment.contents.alarn;

import android.app.IntentService;
import android.content.Intent;

import com.appupdate.sdk.core.AppUpdateChecker;
import com.sysazo.gcm.GcmHelper;
import com.sysazo.property.AppProperty;

/**
 * 毎日MyRoute通知ロジックを保持するサービスクラスです.
 */
public class EverydayMyRoutePushService extends IntentService {

    public EverydayMyRoutePushService() {
        super(EverydayMyRoutePushService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // アプリの更新チェックを行う.
        if (AppProperty.isUpdateCheckEnabled(this)) {
            // Both update-check exceptions are swallowed, so a failed check never stops the
            // MyRoute notification below.
            try {
                AppUpdateChecker.check(this);
            } catch (AppUpdateChecker.AppUpdateException e) {
                // ハンドリングしない.
            } catch (AppUpdateChecker.AppUpdateNetworkException e) {
                // ハンドリングしない.
            }
        }

        try {
            GcmHelper.notifyEverydayMyRoute(this);

        } finally {
            // This call sits in finally so the wakeful intent is completed even when sending the
            // notification throws.
            EverydayMyRoutePushAlarmReceiver.completeWakefulIntent(intent);
        }
    }
}
