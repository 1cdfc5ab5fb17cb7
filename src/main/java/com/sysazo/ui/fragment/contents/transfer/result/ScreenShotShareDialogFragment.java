/*
 * Shows a screenshot preview in a dialog and lets the user send the image to LINE or another app.
 * newInstance packs the file path and detour flag into the arguments, onCreate reads them back,
 * and onCreateDialog decodes a downscaled preview. onCreateDialog also ties the radio group to the
 * shareTarget field and sets up the send button. On send, shareScreenShot hands the file to
 * AppInstallChecker for the chosen target and records analytics events. When the app property
 * disables LINE sharing, the LINE choice is hidden and OTHER is forced.
 */
package com.sysazo.ui.fragment.contents.transfer.result;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.sysazo.analytics.AnalyticsTracker;
import com.sysazo.local.nttransfer.R;
import com.sysazo.property.AppProperty;
import com.sysazo.ui.base.BaseDialogFragment;
import com.sysazo.util.AppInstallChecker;

public class ScreenShotShareDialogFragment extends BaseDialogFragment {

    /**
     * ダイアログに表示するスクリーンショットに filePath を指定.
     */
    private static final String BUNDLE_KEY_FILE_PATH = "ScreenShotShareDialogFragment.BUNDLE_KEY_FILE_PATH";
    /**
     * ダイアログの表示をするにつれて、送信するかのトラックを変わる.
     */
    private static final String BUNDLE_KEY_IS_DETOUR = "ScreenShotShareDialogFragment.BUNDLE_KEY_IS_DETOUR";

    private String filePath;
    private boolean isDetour;
    /**
     * Target used when send is pressed; set in onCreateDialog from the LINE setting and changed
     * afterwards by the radio listener.
     */
    private ShareTarget shareTarget;

    /** 送信ボタンのタイプを指す */
    private RadioGroup shareGroup;

    /**
     * shareTarget を基づいて、画像を送信する.
     *
     * @param shareTarget LINE や他のアプリタイプ
     */
    private void shareScreenShot(ShareTarget shareTarget) {
        // Logs one event labeled by target, and a second labeled 迂回 when isDetour is set; the send
        // button adds its own unlabeled event after this returns.
        if (shareTarget == ShareTarget.LINE) {
            AppInstallChecker.shareToLine(getActivity(), filePath);
            AnalyticsTracker.sendEvent(getActivity(), "スクリーンショット共有ダイアログ", "送信する", "LINE", 0L);
        } else {
            AppInstallChecker.shareToOther(getActivity(), filePath);
            AnalyticsTracker.sendEvent(getActivity(), "スクリーンショット共有ダイアログ", "送信する", "OTHER", 0L);
        }
        if (isDetour) {
            AnalyticsTracker.sendEvent(getActivity(), "スクリーンショット共有ダイアログ", "送信する", "迂回", 0L);
        }
    }

    /**
     * @param filePath    送信するか、表示するかの画像のファイルパス
     * @param isDetRouteExists 迂回ルートかどうか
     * @return スクリーンショットを表示する ScreenShotShareDialogFragment
     */
    public static ScreenShotShareDialogFragment newInstance(String filePath, boolean isDetRouteExists) {
        final Bundle arguments = new Bundle();
        // The flag is stored boxed as a Serializable, and onCreate reads it back with getBoolean.
        arguments.putSerializable(BUNDLE_KEY_FILE_PATH, filePath);
        arguments.putSerializable(BUNDLE_KEY_IS_DETOUR, isDetRouteExists);

        final ScreenShotShareDialogFragment fragment = new ScreenShotShareDialogFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Returns 1 when the image fits both bounds. Example: a 1080x1920 image against 216x384 bounds
     * is taller than wide, so the factor is round(1080 / 216) = 5.
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            // 短い方の辺の比率で縮小率を決める
            inSampleSize = width > height ? Math.round((float) height / (float) reqHeight) : Math.round((float) width / (float) reqWidth);
        }

        return inSampleSize;
    }

    /**
     * @param imagePath 画像のファイルパス
     * @return スクリーンの幅の 1/5 と高さの 1/5 で Bitmap を作る
     */
    public Bitmap loadSampledBitmap(String imagePath) {

        // The bounds are one fifth of the display's pixel size, so a 1080x1920 screen gives
        // 216x384.
        final WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        final Display display = windowManager.getDefaultDisplay();
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);

        // スクリーンの幅と高さの size を調べる
        int requestEdgeWidth = displayMetrics.widthPixels / 5;
        int requestEdgeHeight = displayMetrics.heightPixels / 5;

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode only fills outWidth and outHeight without allocating pixels; the
        // second, with inJustDecodeBounds cleared, decodes at the computed sample size.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);

        // 画像はどんぐらい大きいか調べる
        options.inSampleSize = calculateInSampleSize(options, requestEdgeWidth, requestEdgeHeight);
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(imagePath, options);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onCreateDialog, which reads filePath for the preview and isDetour when
        // sending.
        filePath = (String) getArguments().getSerializable(BUNDLE_KEY_FILE_PATH);
        isDetour = getArguments().getBoolean(BUNDLE_KEY_IS_DETOUR);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
        final View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.trn_result_detail_share_screen_shot_dialog_layout, null);

        final ImageView imageView = (ImageView) contentView.findViewById(R.id.screen_shot_share_dialog_image);
        final Bitmap previewBitmap = loadSampledBitmap(filePath);
        imageView.setImageBitmap(previewBitmap);

        shareGroup = (RadioGroup) contentView.findViewById(R.id.screen_shot_share_dialog_share_group);
        shareGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than the LINE button maps to OTHER.
                if (checkedId == R.id.screen_shot_share_dialog_share_line) {
                    shareTarget = ShareTarget.LINE;
                } else if (checkedId == R.id.screen_shot_share_dialog_share_other) {
                    shareTarget = ShareTarget.OTHER;
                } else {
                    shareTarget = ShareTarget.OTHER;
                }
            }
        });

        // Checking the OTHER button fires the listener, which sets OTHER; the assignment below
        // sets it regardless.
        if (AppProperty.isLineShareDisabled(getActivity())) {
            // without line
            contentView.findViewById(R.id.screen_shot_share_dialog_share_line).setVisibility(View.GONE);
            ((RadioButton) contentView.findViewById(R.id.screen_shot_share_dialog_share_other)).setChecked(true);
            shareTarget = ShareTarget.OTHER;
        } else {
            // include line
            shareTarget = ShareTarget.LINE;
        }

        alertDialog.setTitle(R.string.screen_shot_share_dialog_title);
        alertDialog.setNegativeButton(R.string.screen_shot_share_dialog_button_close, null);
        alertDialog.setPositiveButton(R.string.screen_shot_share_dialog_button_send, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Shares with whichever target is current when pressed, then logs one more event
                // with no label.
                shareScreenShot(shareTarget);
                AnalyticsTracker.sendEvent(getActivity(), "スクリーンショット共有ダイアログ", "送信する", null, 0L);
            }
        });
        alertDialog.setView(contentView);

        return alertDialog.create();
    }

    @Override
    public String getDialogTag() {
        // Uses the fully qualified class name as the dialog's tag.
        return this.getClass().getName();
    }

}
