/*
 * Installs a downloaded rail map package on a background thread. load does the work in order: it
 * extracts map.png to a temporary file and reads railmap.json as text, then replaces the map's
 * stations, rail info links and mark positions through the providers. It then swaps the image into
 * the map folder, records the latest version and deletes the zip. The AsyncTask wrapper runs load
 * on the first file passed to execute and shows an optional progress dialog meanwhile. On
 * completion it hands the listener the reloaded parameter, or null on failure.
 */
package com.sysazo.ui.fragment.contents.railmap;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.sysazo.local.nttransfer.R;
import com.sysazo.provider.railinfo.RailInfoProvider;
import com.sysazo.provider.railinfomark.RailInfoMarkProvider;
import com.sysazo.provider.railmap.RailMapProvider;
import com.sysazo.ui.fragment.contents.railmap.file.RailMapFiles;
import com.sysazo.ui.fragment.contents.railmap.parameter.RailMapParameter;
import com.sysazo.ui.fragment.contents.railmap.railinfo.RailInfoItem;
import com.sysazo.ui.fragment.contents.railmap.railinfo.RailInfoLink;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * ダウンロードした路線図データ(zip)を読み込む.<br>
 * zip の中身: map.png (路線図画像、座標はこの画像のピクセル) と railmap.json
 * {"stations":[{"nodeId","name","x","y","radius"}],
 * "railInfo":[{"linkId","direction","seq","fromNodeId","toNodeId","fromName","lineName","path"}],
 * "railInfoMarks":[{"linkId","direction","seq","fromNodeId","toNodeId","x","y"}]}.
 * 画像は路線図のフォルダに展開し、駅・運行情報の区間・マーク位置は各DBに入れ、最後に版を記録して zip を消す.
 */
public class RailMapLoadTask extends AsyncTask<File, Void, Boolean> {

    /** zip の中の定義ファイル. */
    public static final String DATA_NAME = "railmap.json";

    public interface RailMapLoadListener {
        /**
         * @param param 読み込んだ路線図(版を更新したもの)、失敗時はnull
         */
        void onLoaded(RailMapParameter param);
    }

    private final Context context;
    private final RailMapParameter parameter;
    private final RailMapLoadListener listener;
    private final boolean showProgress;
    /**
     * The dialog currently shown, or null; showDialog replaces it and dismissDialog clears it.
     */
    private ProgressDialog dialog;

    public RailMapLoadTask(Context context, RailMapParameter parameter, RailMapLoadListener listener, boolean showProgress) {
        this.context = context;
        this.parameter = parameter;
        this.listener = listener;
        this.showProgress = showProgress;
    }

    /**
     * 読み込み中の表示を出す(showProgress の場合、実行中のみ).
     */
    public void showDialog() {
        // Nothing is shown unless progress was asked for, and nothing once the task has finished,
        // so a late call cannot open a dialog that onPostExecute will never dismiss.
        if (!showProgress || getStatus() == Status.FINISHED) {
            return;
        }
        // Closing any earlier dialog first keeps at most one open.
        dismissDialog();
        dialog = new ProgressDialog(context);
        dialog.setMessage(context.getString(R.string.rm_initialize_message));
        dialog.setCancelable(false);
        dialog.show();
    }

    public void dismissDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }

    @Override
    protected void onPreExecute() {
        showDialog();
    }

    @Override
    protected Boolean doInBackground(File... files) {
        // Only the first file is used, so execute must be given at least one.
        return load(context, files[0], parameter);
    }

    @Override
    protected void onPostExecute(Boolean success) {
        dismissDialog();
        if (success != null && success) {
            // The parameter is read again so the listener sees the version that load recorded. If
            // the loader has no entry for this map id, the original parameter is passed instead.
            RailMapParameter loaded = RailMapParameterLoader.getInstance(context).getParameter(parameter.getMapId());
            listener.onLoaded(loaded != null ? loaded : parameter);
        } else {
            listener.onLoaded(null);
        }
    }

    /**
     * zip を読み込む(呼んだスレッドで実行).
     *
     * @return 読み込めたらtrue
     */
    public static boolean load(Context context, File zip, RailMapParameter param) {
        // A missing zip fails at once and leaves files and databases untouched.
        if (zip == null || !zip.isFile()) {
            return false;
        }
        File directory = RailMapFiles.getMapDirectory(context, param);
        try {
            if (!directory.isDirectory() && !directory.mkdirs()) {
                return false;
            }
            // The image is extracted beside the map folder, not into it, because that folder is
            // emptied later. For a folder named X, the temporary file is X_map.png.tmp, and any
            // leftover from an earlier run is deleted first.
            File image = new File(directory.getParentFile(), directory.getName() + "_" + RailMapFactory.MAP_IMAGE_NAME + ".tmp");
            image.delete();
            String data = null;
            ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
            try {
                ZipEntry entry;
                while ((entry = in.getNextEntry()) != null) {
                    // Entries are matched by their last path component, so railmap.json or map.png
                    // inside a subfolder of the zip is still found; other entries are ignored.
                    String name = new File(entry.getName()).getName();
                    if (entry.isDirectory()) {
                        continue;
                    }
                    if (DATA_NAME.equals(name)) {
                        // ZipInputStream reports end of stream at the end of the current entry, so
                        // only that entry's bytes become the JSON text.
                        data = new String(readAll(in), "UTF-8");
                    } else if (RailMapFactory.MAP_IMAGE_NAME.equals(name)) {
                        OutputStream out = new FileOutputStream(image);
                        try {
                            copy(in, out);
                        } finally {
                            out.close();
                        }
                    }
                }
            } finally {
                in.close();
            }
            // Both parts are required. Without either one, nothing has been written to the
            // databases yet and the temporary image is removed.
            if (data == null || !image.isFile()) {
                image.delete();
                return false;
            }
            // Data is imported before the folder is cleared, so a JSON error leaves the installed
            // image in place.
            importData(context, param.getMapId(), new JSONObject(data));
            deleteChildren(directory);
            // Moves the new image into the now empty map folder as map.png.
            if (!image.renameTo(RailMapFactory.getImageFile(context, param))) {
                return false;
            }
        } catch (IOException e) {
            return false;
        } catch (JSONException e) {
            return false;
        }
        // The version is recorded and the zip deleted only after every earlier step succeeded, so
        // a failed run keeps the zip.
        RailMapFiles.setInstalledVersion(context, param, param.getLatestVersion());
        zip.delete();
        return true;
    }

    /**
     * All three arrays are parsed fully before any provider is called, so a missing required field
     * throws JSONException while the databases are still unchanged. Required fields use get
     * methods. fromName, lineName and path may be null, and mark coordinates default to 0.
     */
    private static void importData(Context context, int mapId, JSONObject json) throws JSONException {
        List<RailMapStation> stations = RailMapStation.fromJson(mapId, json.optJSONArray("stations"));
        List<RailInfoLink> links = new ArrayList<RailInfoLink>();
        JSONArray linkArray = json.optJSONArray("railInfo");
        for (int i = 0; linkArray != null && i < linkArray.length(); i++) {
            JSONObject link = linkArray.getJSONObject(i);
            links.add(new RailInfoLink(link.getString("linkId"), link.getString("direction"), link.getInt("seq"),
                    link.getString("fromNodeId"), link.getString("toNodeId"), link.optString("fromName", null),
                    link.optString("lineName", null), link.optString("path", null)));
        }
        List<RailInfoItem> marks = new ArrayList<RailInfoItem>();
        JSONArray markArray = json.optJSONArray("railInfoMarks");
        for (int i = 0; markArray != null && i < markArray.length(); i++) {
            JSONObject mark = markArray.getJSONObject(i);
            marks.add(new RailInfoItem(mark.getString("linkId"), mark.getString("direction"), mark.getInt("seq"),
                    mark.getString("fromNodeId"), mark.getString("toNodeId"), mark.optInt("x"), mark.optInt("y")));
        }
        RailMapProvider.replaceStations(context, mapId, stations);
        RailInfoProvider.replaceRailLinks(context, mapId, links);
        RailInfoMarkProvider.replaceMarks(context, mapId, marks);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return out.toByteArray();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        // Stops when read returns -1 at the end of the stream.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }

    /**
     * Empties the folder recursively, deleting files and subfolders bottom-up while keeping the
     * folder itself. listFiles gives null for a plain file, which ends the recursion.
     */
    private static void deleteChildren(File directory) {
        File[] children = directory.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteChildren(child);
                child.delete();
            }
        }
    }
}
