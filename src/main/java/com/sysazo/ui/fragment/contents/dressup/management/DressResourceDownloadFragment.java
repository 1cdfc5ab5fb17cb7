/*
 * Downloads a dress item's resource zip into the app's files directory, unzips it into that item's
 * resource directory, then removes itself and hands the unzipped result to DressUpManager to
 * install. Before downloading, an item that fails the app-version check brings up a caution dialog
 * instead. The user's choice comes back through onClickDialogFragment: the positive button opens
 * the market, and the negative button restarts the download with the check skipped. The
 * downloadTask field holds the running download and is cleared once the download completes.
 */
package com.sysazo.ui.fragment.contents.dressup.management;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.sysazo.app.AppLauncher;
import com.sysazo.commons.io.FileUtils;
import com.sysazo.commons.zip.UnzipTask;
import com.sysazo.local.nttransfer.R;
import com.sysazo.net.FileDownloadTask;
import com.sysazo.property.AdProperty;
import com.sysazo.ui.base.BaseDialogFragment;
import com.sysazo.ui.base.BaseFragment;
import com.sysazo.ui.base.DialogFragmentListener;
import com.sysazo.ui.dialog.AlertDialogFragment;
import com.sysazo.ui.dialog.DialogType;
import com.sysazo.ui.fragment.contents.dressup.manager.DressUpManager;
import com.sysazo.ui.fragment.contents.dressup.model.DressItemModel;
import com.sysazo.util.DressItemUtils;

import java.io.File;

public class DressResourceDownloadFragment extends BaseFragment implements DialogFragmentListener {

    private static final String BUNDLE_KEY_DRESS_ITEM_MODEL = "bundle_key_dress_item_model";

    /**
     * Read from the arguments in onCreate; startDownload and the listener callbacks rely on it
     * being set.
     */
    private DressItemModel dressItem;

    /**
     * Set when a download starts and reset to null only in onDownloadComplete, so it stays set
     * after a cancel or a failure.
     */
    private FileDownloadTask downloadTask = null;

    public static DressResourceDownloadFragment newInstance(final DressItemModel dressItem) {
        Bundle args = new Bundle();
        args.putSerializable(BUNDLE_KEY_DRESS_ITEM_MODEL, dressItem);
        final DressResourceDownloadFragment fragment = new DressResourceDownloadFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dressItem = (DressItemModel) getArguments().getSerializable(BUNDLE_KEY_DRESS_ITEM_MODEL);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A task left over from before the activity was re-created gets its progress dialog shown
        // again.
        if (downloadTask != null) {
            downloadTask.showDialog();
        }
        // Passing true makes the first attempt run the version check.
        startDownload(true);
    }

    /**
     * When canShowDownloadDialog is false the version check is skipped, which is how the "download
     * anyway" choice in onClickDialogFragment forces the download.
     */
    private void startDownload(boolean canShowDownloadDialog) {
        // ダウンロードするアイテムがアプリのバージョンに対して最新か判定。
        if (canShowDownloadDialog && !DressItemUtils.isLatestVersion(getActivity(), dressItem.version)) {
            showDialogFragment(AlertDialogFragment.create(
                            getString(R.string.cmomon_caution),
                            getString(R.string.dressup_caution_not_latest_item_message),
                            R.string.dialog_force_version_up_btn_market,
                            R.string.common_download)
                    , DialogType.DRESSUP_VERSION.getRequestCode());
            return;
        }

        // ダウンロード用の一時ファイル。
        final File zipFile = new File(getActivity().getFilesDir(), dressItem.productId + ".zip");
        FileUtils.delete(zipFile);

        final FileDownloadTask.DownloadListener downloadListener = new FileDownloadTask.DownloadListener() {
            @Override
            public void onDownloadComplete(final File zipFile) {
                // The download has finished, so the field is cleared before unzipping begins.
                downloadTask = null;
                final String unzipDirectoryPath = DressItemUtils.getResourceDirectoryPath(getActivity(), dressItem.productId);
                final UnzipTask unzipTask = new UnzipTask(getActivity(), unzipDirectoryPath, "<zip-password>", new UnzipTask.UnzipListener() {
                    @Override
                    public void onUnzipComplete(File result) {
                        // If the fragment is detached or unzipping returned null, nothing is
                        // installed and the fragment stays in place.
                        if (getActivity() != null && result != null) {
                            // Done: leave before installItem rebuilds the activity, so the rebuilt one does not download again.
                            getFragmentManager().beginTransaction().remove(DressResourceDownloadFragment.this).commitAllowingStateLoss();
                            DressUpManager.getInstance().installItem(getActivity(), result, dressItem);
                        }
                    }
                });
                unzipTask.execute(zipFile);
            }

            @Override
            public void onCancel() {
                // A cancelled download leaves a partial zip behind, so it is deleted.
                FileUtils.delete(zipFile);
            }

            @Override
            public void onDownloadFailed() {
                // This error dialog has no title and only an OK button; -1 is passed where a
                // second button would go.
                final AlertDialogFragment dialog = AlertDialogFragment.create(
                        null,
                        getString(R.string.dressup_item_download_failure_message),
                        R.string.common_ok,
                        -1);
                // This request code is not matched in onClickDialogFragment, so it falls to the
                // default case and pressing OK only closes the dialog.
                showDialogFragment(dialog, DialogType.DRESSUP_DOWNLOAD_ERROR.getRequestCode());
            }
        };
        downloadTask = new FileDownloadTask(
                getActivity(),
                "",
                getString(R.string.dressup_now_downloading),
                zipFile,
                downloadListener,
                null);
        // The download source is the resource URL carried by the item model.
        downloadTask.execute(dressItem.resourceUrl);
    }

    @Override
    public void onShowDialogFragment(BaseDialogFragment dialog, int requestCode) {

    }

    @Override
    public void onDismissDialogFragment(BaseDialogFragment dialog, int requestCode) {

    }

    @Override
    public void onClickDialogFragment(BaseDialogFragment dialog, int requestCode, int which) {
        // Maps the request code back to the DialogType it was shown with, and each case acts only
        // on the button the user pressed.
        switch (DialogType.fromRequestCode(requestCode)) {
            case GMS_UPDATE:
                // GMSの更新画面を表示
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // 標準アプリのGMSへ遷移
                    AppLauncher appLauncher = new AppLauncher();
                    // Builds the market URI by putting the package name into the format string,
                    // then opens it through AppLauncher.
                    Uri uri = Uri.parse(getString(R.string.intent_market_nt, getString(R.string.intent_pacage_name_gms))).buildUpon().build();
                    appLauncher.launch(getActivity(), AppLauncher.LaunchSource.GMS, uri);
                }
                break;
            case LOCATION_SETTING:
                // 詳細位置情報の設定画面へ遷移
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // The positive button opens the location settings URL from AdProperty in a new
                    // task, and the negative button goes on to the download with the version check
                    // skipped.
                    Uri uri = Uri.parse(AdProperty.getLocationSettingUrl(getBaseActivity().getApplicationContext()));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    startDownload(false);
                }
                break;
            case DRESSUP_VERSION:
                // The positive button opens the app's market page so the user can update. The
                // negative button downloads the item anyway with startDownload(false), which stops
                // the caution dialog from appearing again.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    Uri uri = Uri.parse(AdProperty.getMarketUrl(getActivity()));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    startDownload(false);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCancelDialogFragment(BaseDialogFragment dialog, int requestCode) {

    }
}
