/*
 * Runs the rail map download and then the rail map load in a headless fragment that the framework
 * keeps across configuration changes. getOrCreate adds the fragment once, storing its inputs as
 * arguments and the caller as target fragment. onCreate reads those arguments and starts the
 * download; a finished download starts the load task, and each outcome (loaded, cancelled, failed,
 * completed) is reported to the target and removes this fragment. While the tasks run, onAttach
 * and onDetach show and hide their progress dialogs as activities come and go, and onStop cancels
 * the download unless the stop is part of a configuration change.
 */
package com.sysazo.ui.fragment.contents.railmap;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.sysazo.net.FileDownloadTask;
import com.sysazo.ui.fragment.contents.railmap.parameter.RailMapParameter;

import java.io.File;

/**
 * Has no view and is found through TAG, so at most one exists per FragmentManager.
 */
public class RailMapDownloadRetainFragment extends Fragment {

    /** タグ */
    private static final String TAG = RailMapDownloadRetainFragment.class.getSimpleName();

    /**
     * Outcome callbacks for the whole download-then-load sequence, implemented by the target
     * fragment.
     */
    public interface RailMapListener {
        void onRailMapLoaded(RailMapParameter param);

        void onCancel();

        void onFailed();
    }

    /**
     * Called from the download task's completion callback, after this fragment has been scheduled
     * for removal.
     */
    public interface FinishListener {
        void onFinished();
    }

    /** 路線図 */
    private RailMapListener railMapListener = null;
    /** 完了 */
    private FinishListener finishListener = null;
    /** ダウンロード用 */
    private FileDownloadTask downloadTask = null;
    /** 路線図ロード用 */
    private RailMapLoadTask loadTask = null;

    /**
     * Returns the existing fragment if one is already registered under TAG; in that case every
     * argument, including the listener, is ignored. The listener must be a Fragment, or the cast
     * throws ClassCastException.
     */
    public static RailMapDownloadRetainFragment getOrCreate(FragmentManager fragmentManager, String url, File file, String title, String message, final RailMapParameter parameter, RailMapListener listener) {
        RailMapDownloadRetainFragment fragment = (RailMapDownloadRetainFragment) fragmentManager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RailMapDownloadRetainFragment();
            Bundle args = new Bundle();
            args.putString("bundle_key_url", url);
            args.putSerializable("bundle_key_file", file);
            args.putString("bundle_key_title", title);
            args.putString("bundle_key_message", message);
            args.putSerializable("bundle_key_railmap_parameter", parameter);
            fragment.setArguments(args);
            fragment.setTargetFragment((Fragment) listener, 0);
            // The commit is asynchronous, so onCreate, and with it the download, starts later on
            // the main thread rather than inside this call.
            fragmentManager.beginTransaction().add(fragment, TAG).commit();
        }

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Listeners are re-read from the target fragment on every attach, so after a configuration
        // change they point to the newly created target.
        if (getTargetFragment() != null && getTargetFragment() instanceof RailMapListener) {
            railMapListener = (RailMapListener) getTargetFragment();
        }
        // A retained task outlives the old activity, so its dialog is shown again for the newly
        // attached one.
        if (downloadTask != null) {
            downloadTask.showDialog();
        }
        if (loadTask != null) {
            loadTask.showDialog();
        }
        if (getTargetFragment() != null && getTargetFragment() instanceof FinishListener) {
            finishListener = (FinishListener) getTargetFragment();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance and its task fields alive across configuration changes; onCreate
        // therefore runs once, and the download is not restarted.
        setRetainInstance(true);
        String url = getArguments().getString("bundle_key_url");
        final File file = (File) getArguments().getSerializable("bundle_key_file");
        String title = getArguments().getString("bundle_key_title");
        String message = getArguments().getString("bundle_key_message");
        final RailMapParameter parameter = (RailMapParameter) getArguments().getSerializable("bundle_key_railmap_parameter");
        downloadTask = new FileDownloadTask(getActivity(), title, message, file,
                new FileDownloadTask.DownloadListener() {

                    @Override
                    public void onDownloadComplete(File downloadedFile) {
                        // Cleared before the load starts, so onStop, onAttach and onDetach now act
                        // only on the load task.
                        downloadTask = null;
                        loadTask = new RailMapLoadTask(getActivity(), parameter, new RailMapLoadTask.RailMapLoadListener() {

                            @Override
                            public void onLoaded(RailMapParameter param) {
                                if (railMapListener != null) {
                                    railMapListener.onRailMapLoaded(param);
                                }
                                // The listener is told first, and only then is the load task
                                // dropped and this fragment removed.
                                loadTask = null;
                                // State loss is allowed because this callback can arrive after the
                                // activity has saved its state.
                                if (getFragmentManager() != null && getFragmentManager().beginTransaction() != null) {
                                    getFragmentManager()
                                            .beginTransaction()
                                            .remove(RailMapDownloadRetainFragment.this)
                                            .commitAllowingStateLoss();
                                }
                            }
                        }, true);
                        loadTask.execute(downloadedFile);

                    }

                    @Override
                    public void onCancel() {
                        // Cancellation and failure both end the sequence without a load task: the
                        // listener is notified, the task is dropped, and the fragment is removed.
                        if (railMapListener != null) {
                            railMapListener.onCancel();
                        }
                        downloadTask = null;
                        if (getFragmentManager() != null && getFragmentManager().beginTransaction() != null) {
                            getFragmentManager()
                                    .beginTransaction()
                                    .remove(RailMapDownloadRetainFragment.this)
                                    .commitAllowingStateLoss();
                        }
                    }

                    @Override
                    public void onDownloadFailed() {
                        if (railMapListener != null) {
                            railMapListener.onFailed();
                        }
                        downloadTask = null;
                        if (getFragmentManager() != null && getFragmentManager().beginTransaction() != null) {
                            getFragmentManager()
                                    .beginTransaction()
                                    .remove(RailMapDownloadRetainFragment.this)
                                    .commitAllowingStateLoss();
                        }
                    }
                }, new FileDownloadTask.CompletionListener() {

                    @Override
                    public void onCompleted() {
                        // Removes this fragment and then notifies the finish listener. The load
                        // task may already have been started from onDownloadComplete.
                        if (getFragmentManager() != null && getFragmentManager().beginTransaction() != null) {
                            getFragmentManager()
                                    .beginTransaction()
                                    .remove(RailMapDownloadRetainFragment.this)
                                    .commitAllowingStateLoss();
                        }
                        if (finishListener != null) {
                            finishListener.onFinished();
                        }
                    }
                });
        downloadTask.execute(url);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The dialogs are tied to the activity being detached, so they are closed here and
        // reopened in onAttach.
        if (downloadTask != null) {
            downloadTask.dismissDialog();
        }
        if (loadTask != null) {
            loadTask.dismissDialog();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping, other than for a configuration change, cancels only the download. A load task
        // that is already running is left to finish.
        if (downloadTask != null && !getActivity().isChangingConfigurations()) {
            downloadTask.cancel(true);
            downloadTask.dismissDialog();
        }
    }

}
