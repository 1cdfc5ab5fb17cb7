/*
 * Downloads the rail map version check response on a background thread into version.json in the
 * given folder, then tells a listener the result on the main thread. The file is kept only if
 * RailMapParameterLoader.readVersionFile can parse it as a maps list, so the loader never reads a
 * partial or malformed response. A cancel during the copy deletes the partial file.
 */
package com.sysazo.ui.fragment.contents.railmap;

import android.os.AsyncTask;

import com.sysazo.ui.fragment.contents.railmap.file.RailMapFiles;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 路線図のバージョン確認の応答を取得して、フォルダの version.json に保存する.
 * 応答が読める定義一覧であれば成功.
 */
public class RailMapVersionCheckTask extends AsyncTask<String, Void, Boolean> {

    /**
     * Each run ends in one callback: onSuccess or onFailed after a normal finish, or onCancel
     * after a cancel.
     */
    public interface VersionCheckListener {
        void onSuccess(File folder);

        void onFailed();

        void onCancel();
    }

    private final File folder;
    private final VersionCheckListener listener;

    public RailMapVersionCheckTask(File folder, VersionCheckListener listener) {
        this.folder = folder;
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(String... urls) {
        final File file = new File(folder, RailMapFiles.VERSION_FILE_NAME);
        HttpURLConnection connection = null;
        try {
            // Creates the folder when it is missing; if it cannot be created, the run fails.
            if (!folder.isDirectory() && !folder.mkdirs()) {
                return false;
            }
            // Only the first URL passed to execute is used.
            connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Any status other than 200 fails before the file is opened.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            final InputStream in = connection.getInputStream();
            final OutputStream out = new FileOutputStream(file);
            try {
                final byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    // Checked between chunks, so a cancel stops the copy and removes what was
                    // written.
                    if (isCancelled()) {
                        file.delete();
                        return false;
                    }
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
        } catch (IOException e) {
            // A network or write error removes any partial file.
            file.delete();
            return false;
        } finally {
            // Runs on every path, including the early returns.
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Reads the saved file back to check that it is a maps list.
        if (RailMapParameterLoader.readVersionFile(file) == null) {
            // 定義一覧として読めない応答は残さない
            file.delete();
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // Guards against a null Boolean before unboxing.
        if (success != null && success) {
            listener.onSuccess(folder);
        } else {
            listener.onFailed();
        }
    }

    @Override
    protected void onCancelled(Boolean result) {
        listener.onCancel();
    }
}
