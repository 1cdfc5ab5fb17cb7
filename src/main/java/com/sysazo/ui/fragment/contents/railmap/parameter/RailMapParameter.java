/*
 * Immutable, serializable description of one rail map. It joins the server definition (id, name,
 * latest version, zip path, rail info path, stations) with the version installed on the device.
 * The status methods compare the two versions: an installed version of -1 means not downloaded,
 * and an update is due when the latest version is higher. toJson writes back the definition fields
 * except stations and the installed version.
 */
package com.sysazo.ui.fragment.contents.railmap.parameter;

import com.sysazo.ui.fragment.contents.railmap.RailMapStation;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.List;

/**
 * 路線図1枚の定義とその端末での状態.<br>
 * 定義はバージョン確認の応答の1要素 {"mapId":1,"name":"…","version":3,"url":"railmap/1.zip",
 * "railInfoUrl":"…","stations":[…]} から作る. version は最新版、installedVersion は端末にある版(無ければ-1).
 * stations は路線図に載る駅(ダウンロード前でも駅の索引に入れる).
 */
public class RailMapParameter implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int mapId;
    private final String name;
    private final int latestVersion;
    private final String downloadPath;
    private final String railInfoUrl;
    /**
     * -1 when the map is not on the device.
     */
    private final int installedVersion;
    private final List<RailMapStation> stations;

    public RailMapParameter(int mapId, String name, int latestVersion, String downloadPath, String railInfoUrl,
                            int installedVersion, List<RailMapStation> stations) {
        this.mapId = mapId;
        this.name = name;
        this.latestVersion = latestVersion;
        this.downloadPath = downloadPath;
        this.railInfoUrl = railInfoUrl;
        this.installedVersion = installedVersion;
        this.stations = stations;
    }

    /**
     * バージョン確認の応答の1要素から作る.
     */
    public static RailMapParameter fromJson(JSONObject json, int installedVersion) {
        // mapId is read first so every station built below gets the same id; a missing version
        // becomes -1.
        final int mapId = json.optInt("mapId", -1);
        return new RailMapParameter(mapId, json.optString("name"), json.optInt("version", -1),
                json.optString("url"), json.optString("railInfoUrl"), installedVersion,
                RailMapStation.fromJson(mapId, json.optJSONArray("stations")));
    }

    public JSONObject toJson() {
        final JSONObject json = new JSONObject();
        try {
            json.put("mapId", mapId);
            json.put("name", name);
            json.put("version", latestVersion);
            json.put("url", downloadPath);
            json.put("railInfoUrl", railInfoUrl);
        } catch (org.json.JSONException e) {
            // The keys are literals, so put has no real way to fail; the checked exception is
            // rethrown unchecked.
            throw new IllegalStateException(e);
        }
        return json;
    }

    public int getMapId() {
        return mapId;
    }

    public String getName() {
        return name;
    }

    /**
     * @return 端末にある版、無ければ-1
     */
    public int getVersion() {
        // This is the installed version; getLatestVersion gives the server's version.
        return installedVersion;
    }

    public int getLatestVersion() {
        return latestVersion;
    }

    /**
     * @return 路線図データ(zip)のサーバ上のパス
     */
    public String getDownloadPath() {
        return downloadPath;
    }

    /**
     * @return この路線図の運行情報のURL(パス)
     */
    public String getUrl() {
        // Returns the rail info path, not the zip path.
        return railInfoUrl;
    }

    /**
     * @return この路線図の運行情報を取得するならtrue(運行情報のURLがある)
     */
    public boolean needsDownload() {
        // Depends only on railInfoUrl being non-null and non-empty, not on the map zip.
        return railInfoUrl != null && railInfoUrl.length() > 0;
    }

    /**
     * @return 定義にある駅(無ければ空)
     */
    public List<RailMapStation> getStations() {
        return stations;
    }

    public boolean isDownloaded() {
        // Any version of 0 or more counts as installed.
        return installedVersion >= 0;
    }

    public boolean isUpdateRequired() {
        // For example, installed 2 and latest 3 gives true, while installed -1 and latest 3 gives
        // false because nothing is installed.
        return isDownloaded() && latestVersion > installedVersion;
    }

    @Override
    public String toString() {
        // For example, 3:name v2/3.
        return mapId + ":" + name + " v" + installedVersion + "/" + latestVersion;
    }
}
