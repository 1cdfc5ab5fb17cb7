package com.sysazo.ui.base;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

/**
 * 基底Fragment.
 */
public abstract class BaseFragment extends Fragment {

    private Handler mUiHandler;

    /**
     * @return ホストのBaseActivity
     */
    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    /**
     * メインスレッドの{@link Handler}を取得する. 未生成の場合は生成する.
     *
     * @return メインスレッドのHandler
     */
    @CheckResult
    protected Handler getUiHandler() {
        if (mUiHandler == null) {
            // Created lazily and always bound to the main looper, whatever thread calls first.
            mUiHandler = new Handler(Looper.getMainLooper());
        }
        return mUiHandler;
    }

    /**
     * Fragmentの状態がホストのActivityとともに無効化されているかを返す<br /><br />
     * {@link Fragment#getActivity()} と {@link Fragment#isRemoving()}を用いる
     *
     * @return true if {@link Fragment#getActivity()} == null or {@link Fragment#isRemoving()} == true
     */
    @CheckResult
    public boolean isInvalidityFragment() {
        return (getActivity() == null || isRemoving());
    }

    /**
     * 主に非同期処理のコールバックの中用、
     * {@link android.app.Activity#runOnUiThread} ではなくこちらを使う.
     *
     * @param runnable           Ui処理
     * @param runImmediatelyFlag 即座にUI処理
     */
    public void post(@NonNull Runnable runnable, boolean runImmediatelyFlag) {
        Handler handler = getUiHandler();
        // Runs inline only when asked and already on the main thread. Otherwise it is queued, so
        // even a main-thread call runs after the current message.
        if (runImmediatelyFlag && Thread.currentThread() == handler.getLooper().getThread()) {
            // 既にメインスレッドから呼ばれていれば即実行
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }


    /**
     * ダイアログ表示
     *
     * @param baseDialogFragment 表示するダイアログフラグメント
     * @param targetRequestCode  ダイアログで起こったイベントを実装される側が区別するために使うコード、他のリクエストコードと重複しないように
     * @return true:表示 false:非表示
     */
    public boolean showDialogFragment(@NonNull BaseDialogFragment baseDialogFragment, int targetRequestCode) {
        boolean result = false;

        // Skipped when detached or being removed; the result is then false.
        if (!isInvalidityFragment()) {
            // This fragment becomes the target, so it hears dialog events before the activity
            // does.
            baseDialogFragment.setTargetFragment(this, targetRequestCode);
            if (getParentFragment() != null) {
                // A target must share the dialog's FragmentManager, so a nested fragment's dialog
                // goes into its own manager.
                baseDialogFragment.setRequestCode(targetRequestCode).show(getFragmentManager(), baseDialogFragment.getDialogTag());
                return baseDialogFragment.getShowsDialog();
            }
            result = getBaseActivity().showDialogFragment(baseDialogFragment, targetRequestCode);
        }
        return result;
    }
}
