/*
 * Unpacks the first given file with zip4j on the AsyncTask worker thread, with the password when
 * one is set, into destinationPath. onPostExecute then hands the directory, or null, to the
 * listener on the main thread.
 */
package com.sysazo.commons.zip;

import android.content.Context;
import android.os.AsyncTask;

import com.sysazo.commons.io.FileUtils;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;

import java.io.File;

/**
 * ZIPファイル(パスワード付きも可)をディレクトリに展開するタスク.<br>
 * The destination is emptied first, so files of an older version do not stay. The listener gets
 * the destination directory, or null when the file could not be extracted.
 */
public class UnzipTask extends AsyncTask<File, Void, File> {

    public interface UnzipListener {
        void onUnzipComplete(File result);
    }

    private final String destinationPath;
    private final String password;
    private final UnzipListener listener;

    public UnzipTask(Context context, String destinationPath, String password, UnzipListener listener) {
        this.destinationPath = destinationPath;
        this.password = password;
        this.listener = listener;
    }

    @Override
    protected File doInBackground(File... files) {
        // Only the first argument is used; no argument, or one that is not a regular file, returns
        // null before the destination is touched.
        if (files == null || files.length == 0 || files[0] == null || !files[0].isFile()) {
            return null;
        }
        File destination = new File(destinationPath);
        // mkdirs returns false when the directory already exists, so isDirectory is what accepts
        // that case.
        FileUtils.delete(destination);
        if (!destination.mkdirs() && !destination.isDirectory()) {
            return null;
        }
        ZipFile zipFile = password != null ? new ZipFile(files[0], password.toCharArray()) : new ZipFile(files[0]);
        try {
            zipFile.extractAll(destination.getAbsolutePath());
            return destination;
        } catch (ZipException e) {
            // A partly extracted tree is removed so that a failed run leaves no destination
            // behind.
            FileUtils.delete(destination);
            return null;
        }
    }

    @Override
    protected void onPostExecute(File result) {
        // The listener is optional; without one the result is dropped.
        if (listener != null) {
            listener.onUnzipComplete(result);
        }
    }
}
