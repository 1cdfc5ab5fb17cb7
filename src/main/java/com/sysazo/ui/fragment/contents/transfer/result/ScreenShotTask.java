/*
 * Renders the screenshot view off-screen and writes it as a JPEG file. run measures the view at
 * the display width with unbounded height, lays it out and draws it onto a white ARGB_8888 bitmap.
 * It then compresses the bitmap at quality 90 into the given file and reports the absolute path to
 * the listener. On an IOException, the listener is told to dismiss its progress only if it also
 * implements TransferResultDetailEvents.ProgressListener. The finally block recycles the bitmap
 * and closes any opened stream.
 */
package com.sysazo.ui.fragment.contents.transfer.result;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 経路の画像用のビューを画面の幅で描き、JPEG で保存する. 保存できなければ作成中の表示を閉じる.
 */
class ScreenShotTask implements Runnable {

    /**
     * 保存の通知.
     */
    interface Listener {
        void onScreenShotSaved(String path);
    }

    private final TransferResultScreenShotView view;

    private final File file;

    private final Listener listener;

    ScreenShotTask(TransferResultScreenShotView view, File file, Listener listener) {
        this.view = view;
        this.file = file;
        this.listener = listener;
    }

    @Override
    public void run() {
        int width = view.getResources().getDisplayMetrics().widthPixels;
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // Math.max(1, ...) keeps createBitmap from getting a zero size when the view measures
        // empty; for example, a view 0 pixels tall gives a bitmap 1 pixel tall.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getMeasuredWidth()),
                Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The white fill shows through transparent parts of the view, because JPEG has no alpha.
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            listener.onScreenShotSaved(file.getAbsolutePath());
        } catch (IOException e) {
            if (listener instanceof TransferResultDetailEvents.ProgressListener) {
                ((TransferResultDetailEvents.ProgressListener) listener).dismissScreenShotProgress();
            }
        } finally {
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // 閉じられなくても保存は済んでいる
                }
            }
        }
    }
}
