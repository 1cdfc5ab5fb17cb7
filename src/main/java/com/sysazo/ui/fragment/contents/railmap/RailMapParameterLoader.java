package com.sysazo.ui.fragment.contents.railmap;

import android.content.Context;

import com.sysazo.net.UrlBuilder;
import com.sysazo.ui.fragment.contents.railmap.file.RailMapFiles;
import com.sysazo.ui.fragment.contents.railmap.parameter.RailMapParameter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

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
 * 残した定義から読み、mapId順に並べる. 端末にある版は索引から付ける.
 */
public class RailMapParameterLoader {

    private final List<RailMapParameter> parameters = new ArrayList<>();

    private RailMapParameterLoader(Context context) {
        List<JSONObject> definitions = readVersionFile(RailMapFiles.getVersionFile(context));
        if (definitions == null) {
            definitions = RailMapFiles.getCatalog(context);
        }
        for (JSONObject definition : definitions) {
            final int mapId = definition.optInt("mapId", -1);
            if (mapId >= 0) {
                parameters.add(RailMapParameter.fromJson(definition, RailMapFiles.getInstalledVersion(context, mapId)));
            }
        }
        Collections.sort(parameters, new Comparator<RailMapParameter>() {
            @Override
            public int compare(RailMapParameter lhs, RailMapParameter rhs) {
                return lhs.getMapId() - rhs.getMapId();
            }
        });
    }

    /**
     * 呼ぶたびに今の状態で読み直す.
     */
    public static RailMapParameterLoader getInstance(Context context) {
        return new RailMapParameterLoader(context);
    }

    /**
     * バージョン確認の応答 {"maps":[定義,…]} を読む.
     *
     * @return 定義の一覧、ファイルが無いか読めなければnull
     */
    static List<JSONObject> readVersionFile(File file) {
        if (!file.isFile()) {
            return null;
        }
        try {
            final InputStream in = new FileInputStream(file);
            final byte[] bytes;
            try {
                bytes = new byte[(int) file.length()];
                int read = 0;
                while (read < bytes.length) {
                    final int n = in.read(bytes, read, bytes.length - read);
                    if (n < 0) {
                        break;
                    }
                    read += n;
                }
            } finally {
                in.close();
            }
            final JSONArray maps = new JSONObject(new String(bytes, "UTF-8")).getJSONArray("maps");
            final List<JSONObject> list = new ArrayList<>();
            for (int i = 0; i < maps.length(); i++) {
                list.add(maps.getJSONObject(i));
            }
            return list;
        } catch (IOException e) {
            return null;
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
        return UrlBuilder.resolveUrl(param.getDownloadPath());
    }
}
