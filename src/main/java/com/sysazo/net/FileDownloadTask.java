/*
 * Downloads the first URL given to execute into file on a background thread while a horizontal
 * progress dialog is shown from onPreExecute until the end. doInBackground returns the file after
 * a 2xx reply is fully copied. It returns null on another status code, on an IOException, or when
 * cancelled. onPostExecute deletes the file on null and calls onDownloadFailed, else calls
 * onDownloadComplete. On cancellation onCancelled deletes the file and calls onCancel. In either
 * path completionListener runs after listener. Cancelling the dialog cancels the task.
 */
package com.sysazo.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one URL into a file while a progress dialog shows the title and message. The file is
 * written anew; a failed or cancelled download deletes it.
 */
public class FileDownloadTask extends AsyncTask<String, Integer, File> {

    public interface DownloadListener {
        void onDownloadComplete(File file);

        void onCancel();

        void onDownloadFailed();
    }

    /**
     * Called after the listener, whatever the outcome.
     */
    public interface CompletionListener {
        void onCompleted();
    }

    private final Context context;

    private final String title;

    private final String message;

    private final File file;

    private final DownloadListener listener;

    private final CompletionListener completionListener;

    private ProgressDialog dialog;

    /**
     * The last percent published, kept so that showDialog starts a new dialog at the current
     * progress.
     */
    private int progress;

    public FileDownloadTask(Context context, String title, String message, File file,
                            DownloadListener listener, CompletionListener completionListener) {
        this.context = context;
        this.title = title;
        this.message = message;
        this.file = file;
        this.listener = listener;
        this.completionListener = completionListener;
    }

    public void showDialog() {
        // Drops any earlier dialog so that only one is shown.
        dismissDialog();
        dialog = new ProgressDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMax(100);
        dialog.setProgress(progress);
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // Interrupts the worker; the task then ends in onCancelled instead of
                // onPostExecute.
                cancel(true);
            }
        });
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
    protected File doInBackground(String... urls) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            // Any status outside 200–299, e.g. 404 / 100 = 4, fails before the file is opened.
            if (connection.getResponseCode() / 100 != 2) {
                return null;
            }
            // Is -1 when the length is unknown; then no progress is published.
            int length = connection.getContentLength();
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            InputStream input = connection.getInputStream();
            // false truncates any existing file instead of appending to it.
            OutputStream output = new BufferedOutputStream(new FileOutputStream(file, false), 8192);
            try {
                byte[] data = new byte[8192];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // Checked after each read; the partial file left behind is deleted in
                    // onCancelled.
                    if (isCancelled()) {
                        return null;
                    }
                    output.write(data, 0, count);
                    total += count;
                    if (length > 0) {
                        // Example: 4096 bytes of 16384 gives 25; total is a long, so total × 100
                        // does not overflow for large files.
                        publishProgress((int) (total * 100 / length));
                    }
                }
            } finally {
                // Closing the buffered stream flushes its last block into the file.
                output.close();
                input.close();
            }
            return file;
        } catch (IOException e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Runs on the UI thread; the saved value lets a dialog shown later resume from it.
        progress = values[0];
        if (dialog != null) {
            dialog.setProgress(progress);
        }
    }

    @Override
    protected void onPostExecute(File result) {
        dismissDialog();
        if (result == null) {
            // Removes a partial file or an earlier copy, so a failure leaves no file.
            file.delete();
            if (listener != null) {
                listener.onDownloadFailed();
            }
        } else if (listener != null) {
            listener.onDownloadComplete(result);
        }
        if (completionListener != null) {
            completionListener.onCompleted();
        }
    }

    @Override
    protected void onCancelled(File result) {
        dismissDialog();
        // The result is ignored; any partial file is deleted.
        file.delete();
        if (listener != null) {
            listener.onCancel();
        }
        if (completionListener != null) {
            completionListener.onCompleted();
        }
    }
}
