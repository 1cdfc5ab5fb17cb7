/*
 * Builds a new list of rail map definitions, sorted by mapId, each time an instance is made.
 * Definitions come from the version check response in the cache directory. If that is missing they
 * come from the definitions saved in the preference index, and if those are empty they come from
 * the bundled assets list. Each definition with a non-negative mapId becomes a RailMapParameter
 * paired with its installed version from the index. RailMapVersionCheckTask also calls
 * readVersionFile to validate a new response, so both use the same {"maps":[...]} parser.
 */
package com.sysazo.ui.fragment.contents.railmap;

import android.content.Context;

import com.sysazo.net.UrlBuilder;
import com.sysazo.ui.fragment.contents.railmap.file.RailMapFiles;
import com.sysazo.ui.fragment.contents.railmap.parameter.RailMapParameter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 路線図の定義一覧を読む. 定義は作業用ディレクトリにあるバージョン確認の応答から、無ければ索引に
 * 残した定義から、それも無ければアプリに同梱の一覧から読み、mapId順に並べる. 端末にある版は索引から付ける.
 */
public class RailMapParameterLoader {

    /** アプリに同梱の路線図一覧(assets). */
    private static final String BUNDLED_LIST = "railmap_maps.json";

    /**
     * Filled and sorted once in the constructor; getParameters hands out this list itself.
     */
    private final List<RailMapParameter> parameters = new ArrayList<>();

    private RailMapParameterLoader(Context context) {
        List<JSONObject> definitions = readVersionFile(RailMapFiles.getVersionFile(context));
        // null means the version file is missing, unreadable or not a maps list.
        if (definitions == null) {
            definitions = RailMapFiles.getCatalog(context);
        }
        // A version file with an empty maps array also ends up here, so the bundled list is used
        // in that case too.
        if (definitions.isEmpty()) {
            // 初めての確認が済むまでは、アプリに同梱の一覧
            definitions = readBundledList(context);
        }
        for (JSONObject definition : definitions) {
            final int mapId = definition.optInt("mapId", -1);
            // A definition without mapId gets -1 from optInt and is dropped.
            if (mapId >= 0) {
                parameters.add(RailMapParameter.fromJson(definition, RailMapFiles.getInstalledVersion(context, mapId)));
            }
        }
        Collections.sort(parameters, new Comparator<RailMapParameter>() {
            @Override
            public int compare(RailMapParameter lhs, RailMapParameter rhs) {
                // Ascending by mapId; for example, 3 against 1 gives 2, which is above zero, so
                // map 1 comes first.
                return lhs.getMapId() - rhs.getMapId();
            }
        });
    }

    /**
     * 呼ぶたびに今の状態で読み直す.
     */
    public static RailMapParameterLoader getInstance(Context context) {
        // Nothing is cached: each call reads the files and preferences again, so a finished check
        // or install shows up at once.
        return new RailMapParameterLoader(context);
    }

    /**
     * バージョン確認の応答 {"maps":[定義,…]} を読む.
     *
     * @return 定義の一覧、ファイルが無いか読めなければnull
     */
    static List<JSONObject> readVersionFile(File file) {
        // A missing path or a directory returns null without opening anything.
        if (!file.isFile()) {
            return null;
        }
        try {
            // parse closes the stream itself.
            return parse(new FileInputStream(file));
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * アプリに同梱の一覧(assets/BUNDLED_LIST、バージョン確認の応答と同じ形)を読む.
     */
    private static List<JSONObject> readBundledList(Context context) {
        try {
            final List<JSONObject> list = parse(context.getAssets().open(BUNDLED_LIST));
            // A bundled file that is not a maps list gives an empty list, so the constructor never
            // gets null from here.
            return list != null ? list : new ArrayList<JSONObject>();
        } catch (IOException e) {
            return new ArrayList<>();
        }
    }

    /**
     * {"maps":[定義,…]} を読んで閉じる.
     *
     * @return 定義の一覧、定義一覧として読めなければnull
     */
    private static List<JSONObject> parse(InputStream in) throws IOException {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            final byte[] buffer = new byte[8192];
            int n;
            // Copies until read returns -1; the finally block closes the stream even when a read
            // throws.
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        try {
            // Decoded as UTF-8. A missing "maps" key or a non-object entry throws JSONException,
            // and the whole list is rejected with null rather than partly returned.
            final JSONArray maps = new JSONObject(new String(bytes.toByteArray(), "UTF-8")).getJSONArray("maps");
            final List<JSONObject> list = new ArrayList<>();
            for (int i = 0; i < maps.length(); i++) {
                list.add(maps.getJSONObject(i));
            }
            return list;
        } catch (JSONException e) {
            return null;
        }
    }

    public List<RailMapParameter> getParameters() {
        return parameters;
    }

    /**
     * @return mapIdの定義、無ければnull
     */
    public RailMapParameter getParameter(int mapId) {
        // Linear search that returns the first match.
        for (RailMapParameter param : parameters) {
            if (param.getMapId() == mapId) {
                return param;
            }
        }
        return null;
    }

    /**
     * @return 路線図データ(zip)のURL
     */
    public String getDownloadUrl(RailMapParameter param) {
        // UrlBuilder turns the relative "url" of the definition into a full URL.
        return UrlBuilder.resolveUrl(param.getDownloadPath());
    }
}
