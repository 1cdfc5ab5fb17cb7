/*
 * Builds geofence ids, registration requests, the PendingIntent that receives transitions, history
 * entries and the start and goal spots of a route. Spots take their id from createGeofenceId, and
 * splitId reverses it when a history entry is made from a triggered spot. Route times are parsed
 * from yyyyMMddHHmmss strings into a duration carried by both spots.
 */
package com.sysazo.ui.fragment.contents.myroute;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.sysazo.geofence.GeofenceHistory;
import com.sysazo.geofence.GeofenceSpot;
import com.sysazo.ui.fragment.contents.transfer.result.value.TransferResultSectionValue;
import com.sysazo.ui.fragment.contents.transfer.result.value.TransferResultValue;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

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
        // For example "key_a_123" splits into "key_a" and "123".
        final int index = id.lastIndexOf(SEPARATOR);
        if (index < 0) {
            // An id without a separator gives a one-element array, and callers must check the
            // length.
            return new String[]{id};
        }
        return new String[]{id.substring(0, index), id.substring(index + 1)};
    }

    public static GeofencingRequest createRequest(List<Geofence> geofences) {
        // With INITIAL_TRIGGER_ENTER, a device already inside a fence when it is registered gets
        // an enter event straight away.
        return new GeofencingRequest.Builder()
                .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
                .addGeofences(geofences)
                .build();
    }

    public static PendingIntent createPendingIntent(Context context) {
        final Intent intent = new Intent(context, GeofenceNotificationIntentService.class);
        intent.setAction(ACTION_GEOFENCE_TRANSITION);
        // Request code 0 with FLAG_UPDATE_CURRENT returns the same PendingIntent on every call, so
        // registering and removing use one identity.
        return PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * 今通知したスポットの履歴を作る.
     */
    public static GeofenceHistory toHistory(GeofenceSpot spot) {
        final String[] ids = splitId(spot.getId());
        // The node id is null when the spot id had no separator, and the time is the current epoch
        // milliseconds as a string.
        return new GeofenceHistory(ids[0], ids.length > 1 ? ids[1] : null, String.valueOf(System.currentTimeMillis()));
    }

    /**
     * ルートの出発駅([0])と目的駅([1])のスポットを作る. 座標はミリ秒単位の緯度経度、
     * 所要時間は最初の区間の出発から最後の区間の到着まで. 区間がなければ空.
     */
    public static List<GeofenceSpot> createGeofenceSpots(Context context, String routeKey, TransferResultValue resultValue,
            ArrayList<TransferResultSectionValue> sections, String sortValue) {
        final List<GeofenceSpot> spots = new ArrayList<>();
        if (sections == null || sections.isEmpty()) {
            return spots;
        }
        final TransferResultSectionValue first = sections.get(0);
        final TransferResultSectionValue last = sections.get(sections.size() - 1);
        // If the goal time fails to parse it counts as 0, so the difference goes negative, and
        // createSpot clamps it to 0.
        final long duration = toMillis(last.getGoalDateTime()) - toMillis(first.getStartDateTime());
        // 各スポットのタイトルはその駅から始まる(設定画面は→の前を駅名として表示する)
        spots.add(createSpot(routeKey, first.getStartNodeId(), first.getStartNodeName() + "\u2192" + last.getGoalNodeName(),
                first.getStartLocationValue(), duration));
        // The goal spot's title starts at the goal station, so the order of the two names is
        // reversed.
        spots.add(createSpot(routeKey, last.getGoalNodeId(), last.getGoalNodeName() + "\u2192" + first.getStartNodeName(),
                last.getGoalLocationValue(), duration));
        return spots;
    }

    private static GeofenceSpot createSpot(String routeKey, String nodeId, String title,
            TransferResultSectionValue.CoordinateValue location, long duration) {
        // 3600000 is the number of milliseconds of arc in a degree, so 128000000 becomes about
        // 35.56 degrees, and a missing location becomes 0.
        final double latitude = location != null ? location.getLatitude() / 3600000.0 : 0;
        final double longitude = location != null ? location.getLongitude() / 3600000.0 : 0;
        return new GeofenceSpot(createGeofenceId(routeKey, nodeId), title, latitude, longitude, Math.max(duration, 0));
    }

    private static long toMillis(String yyyyMMddHHmmss) {
        try {
            // A new formatter is made on each call, so no formatter instance is shared between
            // threads, and null or unparsable text gives 0.
            return new SimpleDateFormat("yyyyMMddHHmmss", Locale.JAPAN).parse(yyyyMMddHHmmss).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }
}
