/*
 * Static helpers that name where rail map files live and manage a private SharedPreferences index.
 * The version check response lives in a cache subdirectory, while downloaded zips and their
 * unpacked folders live under files/railmap, named by mapId. For each mapId the index holds the
 * last checked definition under "catalog_" and the installed version under "installed_".
 * RailMapParameterLoader reads both to build its list, and prepare, setInstalledVersion and the
 * delete methods keep them in step with the files.
 */
package com.sysazo.ui.fragment.contents.railmap.file;

import android.content.Context;
import android.content.SharedPreferences;

import com.sysazo.provider.railmap.RailMapProvider;
import com.sysazo.ui.fragment.contents.railmap.RailMapParameterLoader;
import com.sysazo.ui.fragment.contents.railmap.parameter.RailMapParameter;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 路線図のファイルと索引(端末にある版と、最後に確認した定義)を扱う.<br>
 * getRailMapDirectory はバージョン確認の作業用で、確認のたびに消される. 路線図のデータは
 * files/railmap/ に置く.
 */
public final class RailMapFiles {

    /** バージョン確認の応答を置くファイル名. */
    public static final String VERSION_FILE_NAME = "version.json";

    /**
     * One preferences file holds every index key.
     */
    private static final String PREF_INDEX = "railmap_index";
    /**
     * The full key is the prefix plus mapId, for example catalog_3.
     */
    private static final String KEY_CATALOG = "catalog_";
    private static final String KEY_INSTALLED = "installed_";

    private RailMapFiles() {
    }

    private static SharedPreferences index(Context context) {
        return context.getSharedPreferences(PREF_INDEX, Context.MODE_PRIVATE);
    }

    public static File getRailMapDirectory(Context context) {
        return new File(context.getCacheDir(), "railmap_version");
    }

    public static File getVersionFile(Context context) {
        return new File(getRailMapDirectory(context), VERSION_FILE_NAME);
    }

    private static File getDataDirectory(Context context) {
        return new File(context.getFilesDir(), "railmap");
    }

    /**
     * @return 路線図データ(zip)の保存先
     */
    public static File getFile(Context context, RailMapParameter param) {
        // For example, mapId 3 gives files/railmap/3.zip.
        return new File(getDataDirectory(context), param.getMapId() + ".zip");
    }

    /**
     * @return 路線図データを展開する先
     */
    public static File getMapDirectory(Context context, RailMapParameter param) {
        // For example, files/railmap/3, next to the zip.
        return new File(getDataDirectory(context), String.valueOf(param.getMapId()));
    }

    /**
     * バージョン確認で得た定義を索引に残す. 作業用ディレクトリが消えた後も一覧と最新版が分かる.
     * 端末に無い路線図の駅は定義から駅の索引に入れる(端末にある路線図の駅は読み込んだ版のまま).
     */
    public static void prepare(Context context, RailMapParameter param) {
        // toJson leaves out stations, so a definition read back through getCatalog has an empty
        // station list.
        index(context).edit().putString(KEY_CATALOG + param.getMapId(), param.toJson().toString()).apply();
        // A downloaded map keeps the stations already put in the provider when it was loaded.
        if (!param.isDownloaded()) {
            RailMapProvider.replaceStations(context, param.getMapId(), param.getStations());
        }
        // Makes sure the parent exists before any map data is saved under it.
        getDataDirectory(context).mkdirs();
    }

    /**
     * @return 索引に残した定義(最後に確認したもの)
     */
    public static List<JSONObject> getCatalog(Context context) {
        final List<JSONObject> list = new ArrayList<>();
        // Scans every entry and keeps only string values under the catalog prefix; the map has no
        // order, which is one reason the loader sorts.
        for (Map.Entry<String, ?> entry : index(context).getAll().entrySet()) {
            if (entry.getKey().startsWith(KEY_CATALOG) && entry.getValue() instanceof String) {
                try {
                    list.add(new JSONObject((String) entry.getValue()));
                } catch (JSONException e) {
                    // 壊れた定義は使わない
                }
            }
        }
        return list;
    }

    /**
     * @return 端末にある版、無ければ-1
     */
    public static int getInstalledVersion(Context context, int mapId) {
        // -1 when the map was never installed or after deleteMapIndex, which is the value
        // isDownloaded treats as missing.
        return index(context).getInt(KEY_INSTALLED + mapId, -1);
    }

    /**
     * 路線図の読み込みが終わった版を記録する.
     */
    public static void setInstalledVersion(Context context, RailMapParameter param, int version) {
        index(context).edit().putInt(KEY_INSTALLED + param.getMapId(), version).apply();
    }

    /**
     * @return ダウンロード済みの路線図が一つでもあればtrue
     */
    public static boolean isAvailable(Context context, RailMapParameterLoader loader) {
        // Uses the installed versions the loader read, not the current index.
        for (RailMapParameter param : loader.getParameters()) {
            if (param.isDownloaded()) {
                return true;
            }
        }
        return false;
    }

    public static void deleteMapFiles(Context context, RailMapParameter param) {
        getFile(context, param).delete();
        delete(getMapDirectory(context, param));
    }

    public static void deleteMapIndex(Context context, RailMapParameter param) {
        // Only the installed version is removed; the catalog entry stays, so the map is still
        // listed as not downloaded.
        index(context).edit().remove(KEY_INSTALLED + param.getMapId()).apply();
    }

    private static void delete(File file) {
        // listFiles returns null for a plain file or a missing path, which ends the recursion
        // before the file itself is deleted.
        final File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
