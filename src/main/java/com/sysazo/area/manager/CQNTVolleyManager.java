/*
 * Sends two kinds of HTTP requests and decides when each may go: a "check" request carrying one
 * CQNTData, and a "commit" request carrying a batch of maps packed with MessagePack and
 * deflate-compressed. setCQEnable must be called with a type other than NONE first; it builds both
 * URLs, and both start methods return early while the URLs are empty. isEnableDispatch and
 * isEnableCommit gate sending using the enable type, screen activity, in-flight flags and
 * last-send timestamps. Each start method raises its in-flight flag. The network callbacks hand
 * their work to a four-thread executor, which clears the flag, updates the timestamps and notifies
 * the caller's listener.
 */
package com.sysazo.area.manager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.sysazo.commons.log.Logger;
import com.sysazo.area.data.CQNTData;
import com.sysazo.area.io.CQNTVolleyRequestHolder;
import com.sysazo.area.property.CQNTConfig;
import com.sysazo.area.volley.CQNTRequestQueue;
import com.sysazo.area.volley.CQNTResponse;
import com.sysazo.area.volley.CQNTVolleyError;
import com.sysazo.area.volley.toolbox.CQNTCheckRequest;
import com.sysazo.area.volley.toolbox.CQNTCommitRequest;

import org.msgpack.core.MessageBufferPacker;
import org.msgpack.core.MessagePack;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.Deflater;

public class CQNTVolleyManager {

    private Context mContext;

    /**
     * Response callbacks do their flag, timestamp and listener work on these four threads, not on
     * the thread that delivered the response.
     */
    private ExecutorService mExecutor = Executors.newFixedThreadPool(4);

    private CQNTConfig.ProductType mProductType;

    private String mVersionName;

    private String mUuid;

    /**
     * Starting as NONE makes both gate methods return false until setCQEnable is called with
     * another type.
     */
    private CQNTConfig.CQEnableType mEnableType = CQNTConfig.CQEnableType.NONE;

    /**
     * Holds a single listener, which setOnDispatchListener replaces; when it is null, a finished
     * check only updates the flag and the dispatch time.
     */
    private CheckListener mCommunicationListener;

    /** データ送信間隔（1秒）. */
    private int mDispatchInterval = 1000;

    /** データコミット間隔（60秒）. */
    private int mCommitInterval = 60 * 1000;

    /** 最後にデータ送信を行った時間. */
    private volatile long mLastDispatchTime = 0;

    /** 最後にデータコミットを行った時間. */
    private volatile long mLastCommitTime = 0;

    /** 画面がアクティブか否か. */
    private boolean mIsActive = false;

    /** check通信中か否か( データ送信のスキップ判定に使用 ). */
    private volatile boolean mIsCheckRequestAction = false;

    /** コミット通信中か否か( データコミットのスキップ判定に使用 ). */
    private volatile boolean mIsCommitAction = false;

    /**
     * Empty until setCQEnable builds it, and emptied again by NONE; an empty value makes
     * startCheckRequestConnection return without sending.
     */
    private String mCheckUrl = "";

    private String mCommitUrl = "";

    /**
     * onFinish is invoked from an executor thread via finishCheckRequest, not from the thread that
     * started the request.
     */
    public interface CheckListener {
        /**
         * データ送信完了リスナ.
         * @param data 送信されたデータ
         * @param result データ送信の成否
         */
        void onFinish(final CQNTData data, final boolean result);
    }

    public interface CommitListener {
        /** データコミットに成功した場合のリスナ. */
        void onFinish();

        /** データコミットに失敗した場合のリスナ. */
        void onError();
    }

    /**
     * エンコードする.
     */
    private byte[] deflate(final byte[] in) {
        // A null input gives a null output, so a failed MessagePack step reaches the commit
        // request as a null body.
        if (in == null) {
            return null;
        }

        Deflater deflater = new Deflater();
        deflater.setInput(in);
        deflater.finish();

        // Compressed output is drained in 1024-byte chunks until the deflater reports finished;
        // for example, 2500 compressed bytes arrive as writes of 1024, 1024 and 452.
        byte[] buf = new byte[1024];
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        do {
            out.write(buf, 0, deflater.deflate(buf));
        } while (!deflater.finished());
        // Releases the native zlib memory held by the Deflater; the object cannot be used after
        // this.
        deflater.end();

        byte[] result = out.toByteArray();
        // If closing the stream throws, the already copied bytes are dropped and null is returned.
        try {
            out.close();
        } catch (IOException e) {
            result = null;
        }

        return result;
    }

    /**
     * コミット対象のMap情報をバイト列へ変換.
     */
    private byte[] writeMessagePack(final Map<String, Object>[] list) {
        // Returns null both for a null list and when packing throws IOException.
        if (list != null) {
            try {
                // One array of maps; keys and values are written as strings, a null value as nil.
                MessageBufferPacker packer = MessagePack.newDefaultBufferPacker();
                packer.packArrayHeader(list.length);
                for (Map<String, Object> map : list) {
                    packer.packMapHeader(map.size());
                    for (Map.Entry<String, Object> entry : map.entrySet()) {
                        packer.packString(entry.getKey());
                        if (entry.getValue() == null) {
                            packer.packNil();
                        } else {
                            // Every non-null value is sent as text, so an Integer 42 is packed as
                            // the string "42".
                            packer.packString(String.valueOf(entry.getValue()));
                        }
                    }
                }
                return packer.toByteArray();
            } catch (IOException e) {
                // 処理なし
            }
        }
        return null;
    }

    /**
     * Check通信リスナ
     */
    private CQNTResponse.SuccessListener<String> checkSuccessListener =
            new CQNTResponse.SuccessListener<String>() {
        @Override
        public void onResponse(final String response, final CQNTData data) {
            if (CQNTConfig.isDebug) {
                Logger.debug("check success　response.length=" + response.length());
            }

            // Completion is passed to the executor with result true; the error listener below does
            // the same with false.
            mExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    finishCheckRequest(data, true);
                }
            });
        }
    };

    /**
     * Check通信エラーリスナ
     */
    private CQNTResponse.ErrorListener checkErrorListener =
            new CQNTResponse.ErrorListener() {
        @Override
        public void onErrorResponse(final CQNTVolleyError error, final CQNTData data) {
            if (CQNTConfig.isDebug) {
                Logger.debug("check error : " + error.getMessage());
            }

            mExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    finishCheckRequest(data, false);
                }
            });
        }
    };

    public CQNTVolleyManager(
            final Context context,
            final CQNTConfig.ProductType productType,
            final String uuid) {
        mContext = context;
        mProductType = productType;
        mUuid = uuid;

        mDispatchInterval = 1000;
        mCommitInterval = 60 * 1000;

        // If the package lookup fails, mVersionName stays null, and that null is what the commit
        // request's release-version header receives.
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            mVersionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * コミットできるかチェック.
     */
    public boolean isEnableCommit(final int count, final int commitCount, final boolean cacheOut) {
        // サービス停止、コミット中、コミット対象データなしはコミット不可
        if (mEnableType == CQNTConfig.CQEnableType.NONE || mIsCommitAction || count == 0) {
            return false;
        }

        // ステータスがキャッシュアウトでコミットする
        if (cacheOut) {
            // Tests run in order: cache-out, then count threshold, then elapsed time. For example,
            // with commitCount 50, count 10 and the last commit 61 s ago, only the time branch
            // returns true. Before any check request has set mLastCommitTime, it is 0, so the
            // elapsed time equals the current epoch milliseconds and the time branch passes.
            return true;

            // 規定数以上のデータ数でコミットする
        } else if (count >= commitCount) {
            return true;

            // 時間間隔が合えばコミットする
        } else if (System.currentTimeMillis() - mLastCommitTime > mCommitInterval) {
            return true;
        }

        return false;
    }

    /**
     * 送信可能かチェック.
     */
    public boolean isEnableDispatch() {
        // サービス停止、バックグラウンド状態、前の check通信が未達はデータ送信不可
        if (mEnableType == CQNTConfig.CQEnableType.NONE
                || !mIsActive
                || mIsCheckRequestAction) {
            return false;
        }

        // 前の check通信 から指定時間経過していたら送信可能と判定
        long time = System.currentTimeMillis() - mLastDispatchTime;
        // Example: last dispatch at 10000 ms and now 10800 ms gives 800, which is below the 1000
        // ms interval, so this returns false.
        if (time < mDispatchInterval) {
            return false;
        }
        return true;
    }

    public void onPause() {
        // Only isEnableDispatch reads mIsActive, so a paused screen blocks check requests but not
        // commits.
        mIsActive = false;
    }

    public void onResume() {
        mIsActive = true;
    }

    public void setCQEnable(final CQNTConfig.CQEnableType type) {
        mEnableType = type;

        // NONE clears both URLs, which makes both start methods return early.
        if (mEnableType == CQNTConfig.CQEnableType.NONE) {
            mCheckUrl = "";
            mCommitUrl = "";
        } else {
            mCheckUrl = getVolleyUrl(mEnableType.getUrl(), "receiver/storage/update.json");
            mCommitUrl = getVolleyUrl(mEnableType.getUrl(), "receiver/actionAnalytics");
        }
    }

    public void setOnDispatchListener(final CheckListener listener) {
        mCommunicationListener = listener;
    }

    /**
     * Runs after both success and failure. It clears the in-flight flag and stamps the dispatch
     * time at completion, so the next dispatch waits a full interval after the response, not after
     * the request started.
     */
    private void finishCheckRequest(final CQNTData data, final boolean result) {
        // flag をfalseに
        mIsCheckRequestAction = false;

        // 最終送信時間を現在にする
        mLastDispatchTime = System.currentTimeMillis();

        if (mCommunicationListener != null) {
            mCommunicationListener.onFinish(data, result);
        }
    }

    public void startCheckRequestConnection(final CQNTData data) {
        if (CQNTConfig.isDebug) {
            Logger.debug("[start check request]");
        }

        // URLが空かどうかの判定
        if (TextUtils.isEmpty(mCheckUrl)) {
            return;
        }

        // 最終コミット時間をチェック ( 計測開始を判定 )
        if (mLastCommitTime == 0) {
            // The first check request starts the commit clock, so a time-based commit counts its
            // 60 s from here rather than from epoch 0.
            mLastCommitTime = System.currentTimeMillis();
        }

        // 重複送信回避用のフラグを立てる
        mIsCheckRequestAction = true;

        // サーバーへ通信
        CQNTRequestQueue queue = CQNTVolleyRequestHolder.newRequestQueue(mContext);
        // The manager is set as the tag on both check and commit requests.
        final CQNTCheckRequest request = new CQNTCheckRequest(
                mCheckUrl,
                checkSuccessListener,
                checkErrorListener);
        request.setQualityData(data);
        request.setShouldCache(false);
        request.setTag(CQNTVolleyManager.this);
        queue.add(request);

        // After the request is queued, await is called on it before this method returns.
        request.await();
    }

    public void startCommitConnection(final Map<String, Object>[] list, final CommitListener listener) {
        if (CQNTConfig.isDebug) {
            Logger.debug("[start commit request]");
        }

        // リストがnullか、URLが空かどうかの判定
        if (list == null || TextUtils.isEmpty(mCommitUrl)) {
            return;
        }

        // 重複送信回避用のフラグを立てる
        mIsCommitAction = true;

        // http通信でコミット
        CQNTRequestQueue queue = CQNTVolleyRequestHolder.newRequestQueue(mContext);
        // The flag set above stays true until a callback on the executor clears it, and
        // isEnableCommit refuses to commit until then. The body is MessagePack output run through
        // deflate.
        byte[] bytes = deflate(writeMessagePack(list));

        CQNTCommitRequest req = new CQNTCommitRequest(
                mCommitUrl, bytes,
                new CQNTResponse.SuccessListener<String>() {
                    @Override
                    public void onResponse(final String response, final CQNTData data) {
                        // Success stamps mLastCommitTime, so the time-based commit rule waits
                        // another full interval.
                        mExecutor.submit(new Runnable() {
                            @Override
                            public void run() {
                                if (CQNTConfig.isDebug) {
                                    Logger.debug("commit success　response.length=" + response.length());
                                }

                                // 最終送信時間を現在時間にして、重複送信フラグを戻す
                                mLastCommitTime = System.currentTimeMillis();
                                mIsCommitAction = false;
                                if (listener != null) {
                                    listener.onFinish();
                                }
                            }
                        });
                    }
                }, new CQNTResponse.ErrorListener() {
                    @Override
                    public void onErrorResponse(final CQNTVolleyError error, final CQNTData data) {
                        // The error path clears the flag but leaves mLastCommitTime unchanged, so
                        // once the interval has already passed, a time-based commit is allowed
                        // again right away.
                        mExecutor.submit(new Runnable() {
                            @Override
                            public void run() {
                                if (CQNTConfig.isDebug) {
                                    Logger.debug("commit error : " + error.getMessage());
                                }

                                // 重複送信フラグを戻す
                                mIsCommitAction = false;
                                if (listener != null) {
                                    listener.onError();
                                }
                            }
                        });
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() {
                // The parent headers are copied into a new map, then the identity, version,
                // product, platform, batch-size and deflate-encoding headers are added over them.
                // The log-count header is the number of maps in the batch.
                Map<String, String> headers = super.getHeaders();
                Map<String, String> params = new HashMap<>();
                params.putAll(headers);
                params.put("x-up-universally-uniqueid", mUuid);
                params.put("x-up-devcap-releaseversion", mVersionName);
                params.put("x-up-devcap-product", mProductType.product);
                params.put("x-up-devcap-appplatform", "Android");
                params.put("x-nt-connect-log-count", String.valueOf(list.length));
                params.put("Content-Encoding", "deflate");
                return params;
            }
        };
        req.setShouldCache(false);
        req.setTag(CQNTVolleyManager.this);
        queue.add(req);
    }

    /**
     * Uri.Builder escapes the base and the appended path as path text, and Uri.decode turns those
     * escapes back into plain characters, so the slashes in the relative path stay literal in the
     * returned string.
     */
    private String getVolleyUrl(final String url, final String path) {
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.path(url);
        uriBuilder.appendPath(path);
        return Uri.decode(uriBuilder.toString());
    }
}
