package com.sysazo.ui.fragment.contents.myroute;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.sysazo.geofence.GeofenceHistory;
import com.sysazo.geofence.GeofenceSpot;

import java.util.List;

/**
 * ジオフェンスのIDと登録要求を作る.<br>
 * IDは「ルートキー_ノードID」. 通知は GeofenceNotificationIntentService が受ける.
 */
public final class GeofenceUtils {

    /** ルートキーとノードIDの区切り. ルートキーに含まれてもよいよう、最後の区切りで分ける. */
    private static final String SEPARATOR = "_";

    /** 遷移イベントを受けるアクション. サービスは起動・更新・リセット以外をイベントとして読む. */
    private static final String ACTION_GEOFENCE_TRANSITION = "nttransfer.intent.action.GEOFENCE_TRANSITION";

    private GeofenceUtils() {
    }

    public static String createGeofenceId(String routeKey, String nodeId) {
        return routeKey + SEPARATOR + nodeId;
    }

    /**
     * @return {ルートキー, ノードID}
     */
    public static String[] splitId(String id) {
        final int index = id.lastIndexOf(SEPARATOR);
        if (index < 0) {
            return new String[]{id};
        }
        return new String[]{id.substring(0, index), id.substring(index + 1)};
    }

    public static GeofencingRequest createRequest(List<Geofence> geofences) {
        return new GeofencingRequest.Builder()
                .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
                .addGeofences(geofences)
                .build();
    }

    public static PendingIntent createPendingIntent(Context context) {
        final Intent intent = new Intent(context, GeofenceNotificationIntentService.class);
        intent.setAction(ACTION_GEOFENCE_TRANSITION);
        return PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * 今通知したスポットの履歴を作る.
     */
    public static GeofenceHistory toHistory(GeofenceSpot spot) {
        final String[] ids = splitId(spot.getId());
        return new GeofenceHistory(ids[0], ids.length > 1 ? ids[1] : null, String.valueOf(System.currentTimeMillis()));
    }
}
