/*
 * Serves as the shared base for the app's activities, tying lifecycle hooks to dress-up theming,
 * analytics reporting and CQNTTracker measurement. Dialogs shown through showDialogFragment carry
 * a request code. Their show, click, cancel and dismiss callbacks come back here and go to each
 * entry in dialogListeners, and clicks and dismissals also go to a DialogDelegate keyed by
 * DialogType. Location permission is requested with code 201, and the answer is handled in
 * onRequestPermissionsResult. A launched flag survives recreation inside the nested savedState
 * bundle, which onSaveInstanceState writes and onCreate reads back.
 */
package com.sysazo.ui.base;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.widget.Toast;

import com.sysazo.analytics.AnalyticsTracker;
import com.sysazo.app.TransferSysazoApplication;
import com.sysazo.area.CQNTTracker;
import com.sysazo.commons.permission.PermissionHelper;
import com.sysazo.local.nttransfer.R;
import com.sysazo.net.update.NetworkUpdateListener;
import com.sysazo.ui.activity.SplashActivity;
import com.sysazo.ui.dialog.DialogType;
import com.sysazo.ui.dialog.ForceUpdateDialogFragment;
import com.sysazo.ui.fragment.contents.dressup.manager.DressUpManager;
import com.sysazo.util.DressItemUtils;

import java.util.ArrayList;

/**
 * 基底Activity.
 */
public abstract class BaseActivity extends AppCompatActivity implements NetworkUpdateListener, DialogFragmentListener {

    /**
     * Key under which savedState is nested inside the system's instance-state bundle.
     */
    public static final String ACTIVITY_INSTANCE_BUNDLE_KEY = "ACTIVITY_INSTANCE_BUNDLE_KEY";
    /**
     * Key of the flag inside savedState that isLaunched reads; it is set to true only when state
     * is saved, so a first onCreate sees false and a recreated activity sees true.
     */
    public static final String ACTIVITY_INSTANCE_BUNDLE_LAUNCHED = "ACTIVITY_INSTANCE_BUNDLE_LAUNCHED";

    static {
        // ベクター画像リソースを使うために設定
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * スプラッシュ画面からMyレール設定を渡す時に使用するargument
     */
    private static final String ARGUMENTS_KEY = "MyRailSettingFragment.BUNDLE_KEY_VALUE";

    /**
     * Extra listeners that get every dialog event this activity receives; a null list is allowed
     * and simply skips the relay loops.
     */
    ArrayList<DialogFragmentListener> dialogListeners;
    // スプラッシュ画面からIntentで渡された値を保持する変数
    private SplashActivity.RailSettingValues launchArgs;
    /**
     * Starts empty, so isLaunched returns false before any restore; onCreate replaces it with the
     * nested bundle when one was saved.
     */
    @NonNull
    Bundle savedState = new Bundle();
    /**
     * Created in onCreate, so onClickDialogFragment and onDismissDialogFragment rely on onCreate
     * having run before any dialog callback arrives.
     */
    private DialogDelegate dialogDelegate;

    /**
     * アプリのベースとなるViewをセットする処理を実装すること.<br>
     * ドレスアップが有効な場合に onCreate で呼び出される.
     */
    protected abstract void setupContentView();

    /**
     * ダイアログ表示.
     *
     * @param dialogFragment 表示するダイアログを設定
     * @return true:ダイアログを表示  false:ダイアログを表示しない
     */
    public boolean showDialogFragment(@NonNull BaseDialogFragment dialogFragment, int requestCode) {
        // The request code is stored on the dialog so that every click, cancel and dismiss
        // callback carries it back to the listeners and to DialogType.fromRequestCode.
        dialogFragment.setRequestCode(requestCode);
        // Returns getShowsDialog after the show attempt, which is false when a dialog with the
        // same tag is already on screen.
        return dialogFragment.showInActivity(this);
    }

    /**
     * 強制アップデートダイアログを表示
     */
    @Override
    public void onForceUpdateRequired() {
        // Uses the FORCED_UPDATE request code, so the dialog's click and dismiss map back through
        // DialogType.fromRequestCode to the DialogDelegate.
        showDialogFragment(ForceUpdateDialogFragment.newInstance(), DialogType.FORCED_UPDATE.getRequestCode());
    }

    /**
     * すでにActivityが開かれているかどうかを取得
     *
     * @return trueの場合すでに一度開かれている
     */
    protected boolean isLaunched() {
        // Defaults to false when the key is absent, that is on first creation or when the restored
        // bundle lacked the flag.
        return savedState.getBoolean(ACTIVITY_INSTANCE_BUNDLE_LAUNCHED, false);
    }

    /**
     * @return TransferSysazoApplication
     */
    public TransferSysazoApplication getTransferApplication() {
        // Assumes the application class is TransferSysazoApplication; any other application
        // class makes this cast throw.
        return (TransferSysazoApplication) super.getApplication();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ドレスアップ時に先にViewをセットするために先に呼び出し
        if (DressUpManager.getInstance().isDressUpEnabled(this)) {
            // Runs before saved state is restored and before the dialog delegate exists, so
            // setupContentView cannot rely on savedState or dialogDelegate.
            setupContentView();
        }

        if (savedInstanceState != null) {
            // Only a non-null nested bundle replaces the default, so a state bundle saved without
            // it leaves the empty one in place.
            Bundle bundle = savedInstanceState.getBundle(ACTIVITY_INSTANCE_BUNDLE_KEY);
            if (bundle != null) {
                savedState = bundle;
            }
        }

        // intentから値を取得
        if (getIntent() != null && launchArgs == null) {
            // The null check means the extra is read once per instance; a missing extra leaves
            // launchArgs null, and the cast expects a RailSettingValues.
            launchArgs = (SplashActivity.RailSettingValues) getIntent().getSerializableExtra(ARGUMENTS_KEY);
        }

        // The delegate receives the launch arguments taken from the intent, so it has to be built
        // after they are read.
        dialogDelegate = new DialogDelegate(this, launchArgs);
        // False in this class; a subclass overrides needsForceUpdateDialog to have the delegate
        // show its dialog at creation.
        if (needsForceUpdateDialog()) {
            dialogDelegate.showDialog();
        }
    }

    @Override
    public void onCancelDialogFragment(@NonNull BaseDialogFragment dialogFragment, int targetRequestCode) {
        // Relays the event to each extra listener in list order.
        if (dialogListeners != null) {
            for (DialogFragmentListener listener : dialogListeners) {
                listener.onCancelDialogFragment(dialogFragment, targetRequestCode);
            }
        }
    }

    @Override
    public void onClickDialogFragment(@NonNull BaseDialogFragment dialogFragment, int targetRequestCode, int clickedWhich) {
        if (dialogListeners != null) {
            for (DialogFragmentListener listener : dialogListeners) {
                listener.onClickDialogFragment(dialogFragment, targetRequestCode, clickedWhich);
            }
        }

        // Listeners are notified first, then the request code is mapped to a DialogType for the
        // delegate, so every listener sees the click before the delegate acts on it.
        DialogType type = DialogType.fromRequestCode(targetRequestCode);
        dialogDelegate.handleClick(type, clickedWhich);
    }

    @Override
    public void onDismissDialogFragment(@NonNull BaseDialogFragment dialogFragment, int targetRequestCode) {
        if (dialogListeners != null) {
            for (DialogFragmentListener listener : dialogListeners) {
                listener.onDismissDialogFragment(dialogFragment, targetRequestCode);
            }
        }

        // Same order as for clicks: listeners first, then the delegate handles the dismissal for
        // the mapped DialogType.
        DialogType type = DialogType.fromRequestCode(targetRequestCode);
        dialogDelegate.handleDismiss(type);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // 201 is the code that both location request paths pass with the fine and coarse pair;
            // every other code goes to the superclass.
            case 201: {
                // When either result array is empty the answer goes to the superclass; otherwise
                // the granted toast appears only if both entries are granted.
                if (permissions.length > 0 && grantResults.length > 0) {
                    // ユーザーが許可した場合
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                            && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                        //Toastメッセージを表示
                        showLocationGrantedMessage();
                    } else {
                        // After a refusal, if the system would still show a rationale for either
                        // permission, the denial guidance is shown directly; otherwise the helper
                        // runs with a denied callback.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)
                                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                            handleLocationPermission(true);
                        } else {
                            PermissionHelper.checkPermission(this,
                                    PermissionHelper.PermissionType.LOCATION,
                                    new PermissionHelper.PermissionDeniedCallback() {
                                        @Override
                                        public void onPermissionDenied() {
                                            handleLocationPermission(false);
                                        }

                                        // The never-ask-again case does nothing here.
                                        @Override
                                        public void onPermissionNeverAskAgain() {
                                        }
                                    });
                        }
                    }
                } else {
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Dress-up colors are re-applied on every resume, so an expiry that passes while the
        // screen is hidden is handled when it comes back.
        applyDressUpColors();
        // エリア品質計測: 画面の表示中に計測し、表示のたびに1件採る
        CQNTTracker.getInstance().startCQ();
        // startCQ and dispatch on each resume pair with stopCQ and commit in onPause.
        CQNTTracker.getInstance().dispatch();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 画面を離れるときは計測を止め、溜めた計測結果を送る
        CQNTTracker.getInstance().stopCQ();
        CQNTTracker.getInstance().commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The flag goes into savedState before the bundle is nested in outState, so the next
        // onCreate that restores it sees isLaunched as true.
        savedState.putBoolean(ACTIVITY_INSTANCE_BUNDLE_LAUNCHED, true);
        outState.putBundle(ACTIVITY_INSTANCE_BUNDLE_KEY, savedState);
    }

    @Override
    public void onShowDialogFragment(@NonNull BaseDialogFragment dialogFragment, int targetRequestCode) {
        if (dialogListeners != null) {
            for (DialogFragmentListener listener : dialogListeners) {
                listener.onShowDialogFragment(dialogFragment, targetRequestCode);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop, so each visible span of the activity is
        // reported once.
        AnalyticsTracker.reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AnalyticsTracker.reportActivityStop(this);
    }

    /**
     * Base answer is false, so onCreate shows no forced-update dialog unless a subclass returns
     * true.
     */
    protected boolean needsForceUpdateDialog() {
        return false;
    }

    /**
     * ドレスアップに合わせた色をアプリバーに設定
     */
    protected void applyDressUpColors() {
        // Returns early when dress-up is off, leaving the action bar as the theme drew it.
        if (!DressUpManager.getInstance().isDressUpEnabled(this)) {
            return;
        }
        // Three cases: no setting clears the expired flag; an expired setting is reset, flagged
        // and announced with a toast; otherwise the primary color is applied.
        if (!DressUpManager.getInstance().hasDressUpSetting(this)) {
            // ドレスアップ未設定
            DressUpManager.getInstance().setDressUpExpired(this, false);
        } else if (DressItemUtils.isExpired(this, DressUpManager.getInstance().getDressUpExpiration(this))) {
            // ドレスアップ期限切れはテーマリセット
            DressUpManager.getInstance().resetDressUp(this, DressUpManager.getInstance().getDressUpExpiration(this));
            DressUpManager.getInstance().setDressUpExpired(this, true);
            Toast.makeText(this, getString(R.string.dressup_expiration_notify_message), Toast.LENGTH_LONG).show();
        } else {
            // 色適用
            int color = DressUpManager.getInstance().getDressUpColor(this, DressUpManager.DressUpColorType.PRIMARY);
            // Integer.MIN_VALUE means no color, and the bar is left unchanged; an activity without
            // an action bar is also skipped.
            if (color != Integer.MIN_VALUE) {
                ActionBar actionBar = getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setBackgroundDrawable(new ColorDrawable(color));
                }
            }
        }
    }

    /**
     * ロケーション情報取得権限をチェック<br>
     * 権限がなければ権限のリクエストを行う.
     *
     * @return true:権限あり, false:権限なし
     */
    public boolean checkLocationPermission() {
        // Both fine and coarse must be granted. If either is missing, a request starts and false
        // returns at once, with the answer arriving later in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // 位置情報の権限なし、権限をリクエスト
            requestLocationPermission();
            return false;
        }
        return true;
    }

    /**
     * In this class it shows the helper's denied guidance for location; subclasses can override
     * it.
     */
    protected void handleLocationPermission(boolean showSnackbar) {
        PermissionHelper.showDeniedGuidance(this, PermissionHelper.PermissionType.LOCATION);
    }

    /**
     * パーミッションリクエストを行い、その結果を {@link BaseActivity#onRequestPermissionsResult(int, String[], int[])} で取得できる.
     */
    private void requestLocationPermission() {
        // When a rationale is due, the helper runs first and the system request is made from its
        // callback; otherwise the system dialog is requested directly.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)
                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            requestLocationWithRationale();
        } else {
            // 権限のリクエスト
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    201);
        }
    }

    private void requestLocationWithRationale() {
        PermissionHelper.checkPermission(this, PermissionHelper.PermissionType.LOCATION,
                new PermissionHelper.PermissionCallback() {
            @Override
            public void onRequestPermission() {
                // Same permissions and code 201 as the direct request, so the answer lands in the
                // same case of onRequestPermissionsResult.
                ActivityCompat.requestPermissions(BaseActivity.this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION},
                        201);
            }

            @Override
            public void onPermissionDenied() {
                handleLocationPermission(false);
            }
        });
    }

    /**
     * 位置情報の権限のリクエストが承認されたことを表示する
     */
    protected void showLocationGrantedMessage() {
        Toast.makeText(BaseActivity.this, R.string.permission_location_granted_message, Toast.LENGTH_LONG)
                .show();
    }

    /**
     * ステータスバーのテーマ変更処理
     */
    protected void applyStatusBarTheme() {
        // Window.setStatusBarColor exists only from Lollipop, so earlier versions return before
        // any color lookup.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        int color = DressUpManager.getInstance().getDressUpColor(this, DressUpManager.DressUpColorType.PRIMARY_DARK);
        if (color != Integer.MIN_VALUE) {
            // The primary-dark color, as upper-case hex, is formatted into a style name;
            // getIdentifier returns 0 when no style of that name exists.
            String themeName = getString(R.string.dress_statusbar_format, Integer.toHexString(color).toUpperCase());
            int statusBarStyleId = getResources().getIdentifier(themeName, "style", getPackageName());
            if (statusBarStyleId != 0) {
                // setTheme affects only views inflated after it, so the style changes the screen
                // only if this runs before the content view is set.
                setTheme(statusBarStyleId);
            } else {
                // 該当スタイルがなければステータスバーの色を直接設定
                getWindow().setStatusBarColor(color);
            }
        }
    }
}
