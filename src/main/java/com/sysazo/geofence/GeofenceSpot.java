/*
 * Holds one monitored station point and turns it into a Play services Geofence. Id, title,
 * position and route duration are fixed at construction; radius, hour window and the three flags
 * are set later. The enter and exit flags decide both whether the spot is registered (isEnabled)
 * and which transitions the built Geofence reports, while stationEnabled together with enter
 * decides whether an entry notifies. GeofenceStore saves it as Gson JSON, so its fields form the
 * stored format.
 */
package com.sysazo.geofence;

import com.google.android.gms.location.Geofence;

import java.io.Serializable;

/**
 * ジオフェンス1地点(My Routeの出発駅または目的駅)の設定.<br>
 * IDはルートキーと駅ノードIDから作られ、時間帯は3時から27時(翌3時)までの時で持つ.
 */
public class GeofenceSpot implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String id;
    private final String title;
    private final double latitude;
    private final double longitude;
    private final long durationMillis;
    /**
     * Radius in metres, as setCircularRegion expects.
     */
    private float radius = 250.0f;
    /**
     * Hours past 24 mean the next morning: 27 is 3:00 the next day, so the default window covers
     * one full day from 3:00 to 3:00.
     */
    private int startHour = 3;
    private int endHour = 27;
    /** この駅で通知するかどうか. */
    private boolean stationEnabled;
    /** 進入を監視するかどうか. */
    private boolean enterEnabled;
    /** 退出を監視するかどうか. */
    private boolean exitEnabled;

    /**
     * @param id             ジオフェンスID(GeofenceUtils.createGeofenceId)
     * @param title          表示名("出発駅→目的駅")
     * @param latitude       緯度(度)
     * @param longitude      経度(度)
     * @param durationMillis ルートの所要時間(ミリ秒)
     */
    public GeofenceSpot(String id, String title, double latitude, double longitude, long durationMillis) {
        this.id = id;
        this.title = title;
        this.latitude = latitude;
        this.longitude = longitude;
        this.durationMillis = durationMillis;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public long getDurationMillis() {
        return durationMillis;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public int getStartHour() {
        return startHour;
    }

    public void setStartHour(int startHour) {
        this.startHour = startHour;
    }

    public int getEndHour() {
        return endHour;
    }

    public void setEndHour(int endHour) {
        this.endHour = endHour;
    }

    public boolean isStationEnabled() {
        return stationEnabled;
    }

    public void setStationEnabled(boolean stationEnabled) {
        this.stationEnabled = stationEnabled;
    }

    /**
     * フェンスの進入監視を切り替える.
     */
    public void setFenceEnabled(boolean fenceEnabled) {
        // Same effect as setEnterEnabled; exit monitoring is left as it is.
        this.enterEnabled = fenceEnabled;
    }

    public void setEnterEnabled(boolean enterEnabled) {
        this.enterEnabled = enterEnabled;
    }

    public void setExitEnabled(boolean exitEnabled) {
        this.exitEnabled = exitEnabled;
    }

    /**
     * 監視する遷移が一つでもあれば有効(登録対象).
     */
    public boolean isEnabled() {
        // A spot watching only exit counts as enabled even though it never notifies.
        return enterEnabled || exitEnabled;
    }

    /**
     * 進入時に通知する駅かどうか.
     */
    public boolean isNotifyTarget() {
        // Both flags are needed: a station with exit only, or with enter but stationEnabled off,
        // does not notify.
        return stationEnabled && enterEnabled;
    }

    /**
     * Play servicesに登録するジオフェンスを作る. 有効でないスポットでは作れない.
     */
    public Geofence toGeofence() {
        // The transitions are an OR of the flags: enter only gives ENTER, both give ENTER|EXIT,
        // neither gives 0, which leaves the builder with no transition types, so check isEnabled
        // first.
        int transitions = 0;
        if (enterEnabled) {
            transitions |= Geofence.GEOFENCE_TRANSITION_ENTER;
        }
        if (exitEnabled) {
            transitions |= Geofence.GEOFENCE_TRANSITION_EXIT;
        }
        return new Geofence.Builder()
                .setRequestId(id)
                .setCircularRegion(latitude, longitude, radius)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setTransitionTypes(transitions)
                .build();
    }

    @Override
    public String toString() {
        // "fence" appears when either transition is watched.
        return id + " " + title + " " + startHour + "-" + endHour
                + (stationEnabled ? " station" : "") + (isEnabled() ? " fence" : "");
    }
}
