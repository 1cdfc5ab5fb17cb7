/*
 * Handles work started by intents. On boot or package replacement it connects a Google API client
 * and re-registers the stored geofences. On the reset action it clears the store and re-registers,
 * but only if geofencing is on and at least one spot is enabled. Any other action is treated as a
 * geofence transition event. Registration is asynchronous: connectApiClient builds the client held
 * in apiClient, and onConnected later removes the stored spot IDs, re-adds the enabled ones and
 * disconnects. A transition is mapped to stored spots and filtered by notify flag, hour window and
 * the stored notification history, and at most one notification is sent per event before the
 * history is saved.
 */
package com.sysazo.ui.fragment.contents.myroute;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.LocationServices;
import com.sysazo.app.WakefullIntentService;
import com.sysazo.commons.log.Logger;
import com.sysazo.geofence.GeofenceHistory;
import com.sysazo.geofence.GeofenceSpot;
import com.sysazo.geofence.GeofenceStore;
import com.sysazo.gcm.GcmHelper;
import com.sysazo.util.DateUtil;
import com.sysazo.property.AppProperty;
import com.sysazo.commons.permission.PermissionHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Acts as the connection callback for the client it builds, so registration happens in onConnected
 * rather than inside doWork.
 */
public class GeofenceNotificationIntentService extends WakefullIntentService implements GoogleApiClient.ConnectionCallbacks {

    private static final String TAG = "GeofenceService";

    /**
     * Set by connectApiClient and read by onConnected; it is null until a connection is requested,
     * and each request replaces it with a new client.
     */
    private GoogleApiClient apiClient;


    public GeofenceNotificationIntentService() {
        super(GeofenceNotificationIntentService.class.getSimpleName());
    }


    @Override
    protected void doWork(final Intent intent) {
        try {
            Logger.d(TAG, "doWakefulWork");

            // Any action other than the two system ones and the reset action, including a null
            // action, falls through to runGeofenceWork.
            final String action = intent.getAction();

            // 起動時・アップデート時はジオフェンスを登録し直す
            if (TextUtils.equals(action, Intent.ACTION_BOOT_COMPLETED)
                    || TextUtils.equals(action, Intent.ACTION_PACKAGE_REPLACED)) {
                connectApiClient();

            } else if (TextUtils.equals(action, "nttransfer.intent.action.RESET_GEOFENCE")) {
                // Skipped when geofencing is turned off in app properties or no stored spot is
                // enabled, so the store is left untouched in those cases.
                if (!AppProperty.isGeofenceDisabled(this) && hasActiveGeofence()) {
                    // いったんストアをリセット
                    new GeofenceStore(this).reset();
                    // 再登録する
                    connectApiClient();
                }

            } else {
                runGeofenceWork(intent);
            }
        } catch (Exception e) {
            // Failures in any branch, such as an unparsable history time, are logged here and not
            // rethrown, so the work for that intent simply ends.
            Log.e(TAG, "doWork failed", e);
        }
    }

    /**
     * 有効なジオフェンスがあるかどうかを取得する.
     *
     * @return 有効なジオフェンスが存在していればtrue
     */
    private boolean hasActiveGeofence() {
        List<GeofenceSpot> spotList = new GeofenceStore(this).getSpotList();
        // Stops at the first enabled spot; an empty store gives false.
        for (final GeofenceSpot spot : spotList) {
            if (spot.isEnabled()) {
                return true;
            }
        }
        return false;
    }

    private void connectApiClient() {
        // Without fine location permission no client is built and nothing is registered, and no
        // error is reported.
        if (PermissionHelper.hasPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
            // ジオフェンス登録更新
            apiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .build();
            // connect returns at once; the registration itself runs later in onConnected.
            apiClient.connect();
            Logger.d(TAG, "googleApiClient connect");
        }
    }

    @Override
    public void onConnected(final Bundle bundle) {
        try {
            // Registration uses apiClient while it is connected, so disconnect must come after it.
            registerGeofences();
            apiClient.disconnect();
        } catch (Exception e) {
            Log.e(TAG, "registerGeofences failed", e);
        }
    }

    /**
     * ジオフェンスを登録する.
     */
    private void registerGeofences() {
        final GeofenceStore store = new GeofenceStore(this);

        // The stored spot IDs drive both removal and re-registration; an empty set skips both and
        // leaves any existing registrations in place.
        final Set<String> activeKeySet = store.getSpotIdSet();
        if (!activeKeySet.isEmpty()) {
            final List<String> removeList = new ArrayList<>(activeKeySet);
            // 登録済みのジオフェンスは一度全削除
            LocationServices.GeofencingApi.removeGeofences(apiClient, removeList);

            final List<Geofence> list = new ArrayList<>();
            for (final String id : removeList) {
                final GeofenceSpot spot = store.getSpot(id);
                if (spot != null && spot.isEnabled()) {
                    // The radius on the loaded spot is overwritten with 250.0 before conversion,
                    // whatever radius it was stored with.
                    spot.setRadius(250.0f);
                    list.add(spot.toGeofence());
                }
            }

            // 登録対象がある場合のみ登録
            if (!list.isEmpty()) {
                Logger.trace(this, "addGeofences");
                // A single request covers all enabled spots, delivered through the pending intent
                // built by GeofenceUtils.
                LocationServices.GeofencingApi.addGeofences(apiClient,
                        GeofenceUtils.createRequest(list), GeofenceUtils.createPendingIntent(this));
            }
        }
    }

    /**
     * A suspended connection is ignored; no retry is made.
     */
    @Override
    public void onConnectionSuspended(final int i) {
    }

    /**
     * ジオフェンス処理を実行する.
     *
     * @param intent 受信したインテント
     */
    private void runGeofenceWork(final Intent intent) {
        Logger.d(TAG, "execGeofenceWork");
        Logger.trace(this, "execGeofenceWork start");
        final GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        // An error event resets the store and sends nothing.
        if (geofencingEvent.hasError()) {
            // ジオフェンスエラー.ストアをリセットする.
            Logger.trace(this, "geofencignEvent hasError.");
            final GeofenceStore store = new GeofenceStore(this);
            store.reset();
            return;
        }
        // ストアからIDに対応するGeofenceSpotを取得
        final GeofenceStore store = new GeofenceStore(this);
        // Triggering IDs with no stored spot are dropped; if none remain, nothing is notified or
        // recorded.
        final List<GeofenceSpot> triggeredSpotList = findTriggeredSpots(geofencingEvent, store);
        if (triggeredSpotList.isEmpty()) {
            // ジオフェンスから取得できない場合は無視する.
            Logger.trace(this, "eventGeoList isEmpty.");
            return;
        }

        // 通知履歴を取得する
        final List<GeofenceHistory> historyList = store.getHistoryList();
        Logger.traceList(this, "historyList", historyList);
        List<GeofenceSpot> startVerifiedSpotList = new ArrayList<>();
        Logger.traceList(this, "eventGeoList", triggeredSpotList);
        // A spot passes only if it is flagged as a notify target and the current hour falls in its
        // window.
        for (final GeofenceSpot spot : triggeredSpotList) {
            // 現在時刻が通知対象時間内かチェックする.
            if (spot.isNotifyTarget() && isWithinNotifyTime(spot)) {
                startVerifiedSpotList.add(spot);
            }
        }

        // 通知が必要なジオフェンス
        final List<GeofenceSpot> notifySpotList = new ArrayList<>();

        // ヒストリデータをチェックして通知しないジオフェンスを除外する.
        boolean isAllSpotNotYetNotified = true;
        // Each verified spot with no recent history entry is collected for saving, while the flag
        // records whether all of them were unnotified.
        for (final GeofenceSpot spot : startVerifiedSpotList) {
            final boolean isNotYetNotified = isNotYetNotified(spot, historyList);
            if (isNotYetNotified) {
                // 未通知ならば通知リストに追加.
                notifySpotList.add(spot);
            }
            isAllSpotNotYetNotified &= isNotYetNotified;
        }

        // One recently notified spot suppresses the notification for the whole event. Example: A
        // and B pass the hour check and A was notified an hour ago on the same node, so the flag
        // is false and nothing is sent, yet B is still added to history.
        if (isAllSpotNotYetNotified && !startVerifiedSpotList.isEmpty()) {
            // 全てのリストが未通知の場合 + 時刻チェックに通ったものが一つでも存在する場合. 通知する.
            Logger.trace(this, "notifyGeofenceEnter.");
            GcmHelper.notifyGeofenceEnter(this, startVerifiedSpotList);
        } else {
            Logger.trace(this, "no notify.");
        }

        // 未通知だったものは履歴に保存する
        saveHistory(notifySpotList, historyList, store);
    }

    /**
     * 条件を満たしたスポットを取得する.
     *
     * @param geofencingEvent ジオフェンスイベント受信情報
     * @param store           ストア
     * @return 条件を満たしたスポット
     */
    private List<GeofenceSpot> findTriggeredSpots(final GeofencingEvent geofencingEvent,
                                                  final GeofenceStore store) {
        // Spots come back in the event's order, and IDs missing from the store are skipped.
        final List<Geofence> triggeringGeoList = geofencingEvent.getTriggeringGeofences();
        final List<GeofenceSpot> triggeredSpotList = new ArrayList<>();
        if (!triggeringGeoList.isEmpty()) {
            for (final Geofence geofence : triggeringGeoList) {
                final GeofenceSpot spot = store.getSpot(geofence.getRequestId());
                if (spot != null) {
                    triggeredSpotList.add(spot);
                }
            }
        }
        return triggeredSpotList;
    }

    /**
     * New entries are appended to the end of the loaded list before trimming, so trimming from the
     * front drops the oldest entries in list order.
     */
    private void saveHistory(final List<GeofenceSpot> notifySpotList,
                             final List<GeofenceHistory> historyList, final GeofenceStore store) {
        // 通知対象のスポットを履歴に追加する.
        for (final GeofenceSpot spot : notifySpotList) {
            historyList.add(GeofenceUtils.toHistory(spot));
        }

        // 履歴は新しいものから20件までに制限する
        while (historyList.size() > 20) {
            // Example: 18 stored entries plus 4 new ones give 22, so the first 2 are removed
            // before saving.
            historyList.remove(0);
        }

        // 履歴を保存.
        store.saveHistoryList(historyList);
    }

    /**
     * まだ通知をしていないかどうかを取得する.
     *
     * @param spot       対象のスポット
     * @param historyList 履歴データ
     * @return まだ通知をしていなければtrue
     */
    private boolean isNotYetNotified(final GeofenceSpot spot, final List<GeofenceHistory> historyList) {
        // Relies on splitId returning at least two parts: index 0 is compared with each history
        // route key and index 1 with each history node ID.
        final String[] ids = GeofenceUtils.splitId(spot.getId());
        final String spotRouteId = ids[0];
        final String spotNodeId = ids[1];
        // The time is read once, so every history entry is compared against the same instant.
        final long nowTimeMillis = System.currentTimeMillis();
        for (final GeofenceHistory history : historyList) {
            // 別のルートで登録しているものなので無視する
            if (!spotRouteId.equals(history.getRouteKey())) {
                continue;
            }
            // 登録されている時間を取得
            final long recordedTimeMillis = Long.parseLong(history.getTime());
            // Same node means suppression for 10800000 ms, which is 3 hours. Both windows are open
            // at each end and need now to be strictly after the record, so a record dated in the
            // future never suppresses.
            if (spotNodeId.equals(history.getNodeId())) {
                // おなじノードの場合は３時間有効として判断する
                if (nowTimeMillis > recordedTimeMillis
                        && nowTimeMillis < recordedTimeMillis + 10800000L) {
                    return false;
                }

            } else {
                // 別のノードの場合は所要時間の1.5倍(最低60分)有効として判断する
                final long thresholdMillis = Math.max((long) (spot.getDurationMillis() * 1.5f), 3600000L);
                if (nowTimeMillis > recordedTimeMillis &&
                        nowTimeMillis < recordedTimeMillis + thresholdMillis) {
                    return false;
                }
            }
        }
        // True only when no same-route entry falls inside its window; an empty history gives true.
        return true;
    }

    /**
     * 通知対象時間内かどうかを取得する.
     *
     * @param geofenceSpot　対象のジオフェンス
     * @return 通知対象時間内ならtrue
     */
    private boolean isWithinNotifyTime(final GeofenceSpot geofenceSpot) {
        // The window is half-open: the start hour is inclusive and the end hour is exclusive.
        final int hour = DateUtil.getHourOfDay();
        DateUtil.getMinute();
        // ジオフェンスの発車時刻下限
        final int limitStartTime = geofenceSpot.getStartHour();
        // ジオフェンスの発車時刻上限
        final int limitEndTime = geofenceSpot.getEndHour();
        // Hours 0 to 2 are shifted by 24 so that windows crossing midnight can use end hours above
        // 24. Example: at 1:30 with start 22 and end 26, 25 lies in [22, 26) and the spot passes;
        // at 3:00 the same spot fails because 3 is below 22.
        if (hour < 3) {
            // 3時前は前日の24時以降として扱う
            if (hour + 24 >= limitStartTime && hour + 24 < limitEndTime) {
                return true;
            }
        } else {
            if (hour >= limitStartTime && hour < limitEndTime) {
                return true;
            }
        }
        return false;
    }

}
