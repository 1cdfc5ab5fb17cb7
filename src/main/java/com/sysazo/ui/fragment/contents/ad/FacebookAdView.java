/*
 * Wraps one Facebook NativeAd, created with the placement id from the app's string resources. A
 * status field records the load outcome and is updated by the SDK callbacks. Callers set a
 * listener, call start, and after onReceiveAd pass a view to delegateViewManagement. Until the ad
 * is received, getFacebookNativeAd returns null and delegateViewManagement does nothing. The width
 * and height given at construction are applied only as the view's minimum size.
 */
package com.sysazo.ui.fragment.contents.ad;

import android.content.Context;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.sysazo.local.nttransfer.R;

/**
 * Facebookのネイティブ広告を1件取得して保持する.<br>
 * start() loads the ad; the listener and getStatus() tell how it went. The view that shows the
 * ad is handed over with delegateViewManagement, which registers it for clicks and impressions.
 */
public class FacebookAdView {

    /**
     * 取得状態.
     */
    public enum Status {
        /** 未取得(取得中) */
        NO_RECEIVE,
        /** 取得済み */
        RECEIVED,
        /** 取得失敗 */
        RECEIVE_FAILED
    }

    /**
     * 取得結果を受け取るリスナー.
     */
    public interface AdReceiveListener {
        void onReceiveAd();

        void onFailedToReceiveAd();
    }

    private final NativeAd nativeAd;
    private final int width;
    private final int height;
    /**
     * This starts as NO_RECEIVE, and start sets it back to NO_RECEIVE on each call.
     */
    private Status status = Status.NO_RECEIVE;
    /**
     * The listener may be null; both callbacks check for it, so loading without a listener still
     * updates the status.
     */
    private AdReceiveListener listener;

    /**
     * @param width  広告の表示幅(px)
     * @param height 広告の表示高さ(px)
     */
    public FacebookAdView(Context context, int width, int height) {
        this.nativeAd = new NativeAd(context, context.getString(R.string.facebook_ads_placement_id));
        this.width = width;
        this.height = height;
    }

    public void setOnReceiveAdListener(AdReceiveListener listener) {
        this.listener = listener;
    }

    /**
     * 広告の取得を始める.
     */
    public void start() {
        // Resetting before loading means a reload reports NO_RECEIVE, and getFacebookNativeAd
        // returns null, until the new result arrives, even if an earlier load succeeded.
        status = Status.NO_RECEIVE;
        // A new listener replaces the previous one on every start. Only onError and onAdLoaded
        // change state; the click and impression callbacks are empty.
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                status = Status.RECEIVE_FAILED;
                if (listener != null) {
                    listener.onFailedToReceiveAd();
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                status = Status.RECEIVED;
                if (listener != null) {
                    listener.onReceiveAd();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        nativeAd.loadAd();
    }

    public Status getStatus() {
        return status;
    }

    /**
     * @return 取得済みの広告. 取得できていない場合はnull
     */
    public NativeAd getFacebookNativeAd() {
        return status == Status.RECEIVED ? nativeAd : null;
    }

    /**
     * 広告を表示するViewを登録し, クリックと表示の計測を任せる.
     */
    public void delegateViewManagement(View view) {
        if (status == Status.RECEIVED) {
            // Unregistering first detaches any earlier view, so calling this again with another
            // view moves the ad to that view.
            nativeAd.unregisterView();
            view.setMinimumWidth(width);
            view.setMinimumHeight(height);
            nativeAd.registerViewForInteraction(view);
        }
    }
}
