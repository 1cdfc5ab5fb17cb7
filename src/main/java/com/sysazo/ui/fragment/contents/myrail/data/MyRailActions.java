/*
 * A process-wide singleton that fetches the registered-rail list and posts add/remove requests,
 * with both paths sharing one cached MyRailData. load answers from the cache at once when it holds
 * data. Otherwise load runs a ContentsSearcher whose background step parses the reply with
 * MyRailParser and whose finish step stores the result. registerMyRails posts a JSON body; on a
 * parsed reply it replaces the cache before notifyResult reports through the single Callback.
 * clear drops both the cache and the callback, so the next load goes back to the network.
 */
package com.sysazo.ui.fragment.contents.myrail.data;

import android.content.Context;

import com.sysazo.commons.error.SearchFailure;
import com.sysazo.local.nttransfer.R;
import com.sysazo.net.ContentsError;
import com.sysazo.net.SearchResult;
import com.sysazo.net.UrlBuilder;
import com.sysazo.net.search.ContentsSearcher;
import com.sysazo.net.search.SearchCallback;
import com.sysazo.ui.fragment.contents.myrail.MyRailData;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.MalformedURLException;
import java.util.List;

/**
 * My路線の取得と登録・削除。取得した一覧は clear() まで保持し、次の load() ではそれを返す。
 * 登録・削除の結果は setCallback で設定した1つのコールバックに届く。
 */
public final class MyRailActions {

    /**
     * 駅入力画面から何をするか。
     */
    public enum Mode {
        Normal, Add, Delete
    }

    /**
     * My路線一覧の取得を受け取る。
     */
    public interface RailDataListener {

        void onSearchStart();

        /**
         * 取得した一覧。応答が読めなかった場合はnull。
         */
        void onRailDataLoaded(MyRailData data);

        void onSearchFailure();

        void onSearchContentsError(ContentsError error);

        void onSearchCancel();
    }

    /**
     * 登録・削除の結果。messageResId は表示する文言のリソースID(表示しない場合は-1)。
     */
    public interface Callback {

        void onMyRailAddResult(int messageResId);

        /**
         * @param rails 削除後のMy路線一覧。失敗した場合はnull
         */
        void onMyRailDeleteResult(int messageResId, List<MyRailItem> rails);
    }

    /**
     * Created eagerly. Its cache and callback persist across screens until clear is called.
     */
    private static final MyRailActions INSTANCE = new MyRailActions();

    /**
     * Only one callback is kept. Setting another replaces it, and results that arrive while it is
     * null are dropped.
     */
    private Callback callback;

    /**
     * Null means nothing is cached. It is set after each parsed reply from load or
     * registerMyRails.
     */
    private MyRailData myRailData;

    private MyRailActions() {
    }

    public static MyRailActions getInstance() {
        return INSTANCE;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * 保持している一覧とコールバックを捨てる(ログイン状態が変わった時)。
     */
    public void clear() {
        myRailData = null;
        callback = null;
    }

    /**
     * My路線一覧を取得する。保持している一覧があればそれをすぐに返す。
     */
    public void load(Context context, final RailDataListener listener) {
        // The cached path calls back synchronously, before load returns, and never calls
        // onSearchStart.
        if (myRailData != null) {
            listener.onRailDataLoaded(myRailData);
            return;
        }
        ContentsSearcher searcher = new ContentsSearcher();
        searcher.setCallback(new SearchCallback() {
            @Override
            public void onSearchStart() {
                listener.onSearchStart();
            }

            @Override
            public void onBackgroundParseContents(SearchResult result) {
                // Parsing runs in the background step, so by onSearchFinish the result value is
                // either a MyRailData or null.
                MyRailParser.parseAddRailList(result);
            }

            @Override
            public void onSearchFinish(SearchResult result) {
                Object value = result.getValue();
                // A non-JSON reply leaves the value null. The listener then receives null instead
                // of a failure call, and the cache is left unchanged.
                if (value instanceof MyRailData) {
                    myRailData = (MyRailData) value;
                    listener.onRailDataLoaded(myRailData);
                } else {
                    listener.onRailDataLoaded(null);
                }
            }

            @Override
            public void onSearchCancel() {
                listener.onSearchCancel();
            }

            @Override
            public void onSearchFailure(SearchFailure failure) {
                listener.onSearchFailure();
            }

            @Override
            public void onSearchContentsError(ContentsError contentsError) {
                listener.onSearchContentsError(contentsError);
            }
        });
        try {
            // A URL that cannot be built is reported to the listener as a search failure.
            searcher.search(context, UrlBuilder.createUrl("myrail/list"));
        } catch (MalformedURLException e) {
            listener.onSearchFailure();
        }
    }

    /**
     * 路線を登録し、または登録を外す。added が空でなければ結果は onMyRailAddResult に、
     * そうでなければ onMyRailDeleteResult に届く。
     *
     * @param added   登録する路線(null可)
     * @param removed 登録を外す路線(null可)
     * @param push    運行情報のPUSH通知の対象にもするか
     */
    public void registerMyRails(Context context, List<MyRailItem> added, List<MyRailItem> removed, boolean push) {
        // The mode depends on added alone. An empty added list with items in removed counts as a
        // delete. When both lists have items, it counts as an add, and only onMyRailAddResult
        // fires.
        final boolean isAdd = added != null && !added.isEmpty();
        JSONObject body = new JSONObject();
        try {
            // toJson turns null into an empty array, so the "add" and "remove" keys are always
            // present.
            body.put("add", MyRailParser.toJson(added));
            body.put("remove", MyRailParser.toJson(removed));
            body.put("push", push);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        ContentsSearcher searcher = new ContentsSearcher();
        searcher.setCallback(new SearchCallback() {
            @Override
            public void onSearchStart() {
            }

            @Override
            public void onBackgroundParseContents(SearchResult result) {
                // The reply is parsed as the full rail list, the same way load parses it, so the
                // cache reflects the list returned after the change.
                MyRailParser.parseAddRailList(result);
            }

            @Override
            public void onSearchFinish(SearchResult result) {
                Object value = result.getValue();
                if (value instanceof MyRailData) {
                    // The cache is replaced before notifyResult runs, because a successful delete
                    // reads its list from the cache.
                    myRailData = (MyRailData) value;
                    notifyResult(isAdd, true);
                } else {
                    notifyResult(isAdd, false);
                }
            }

            @Override
            public void onSearchCancel() {
                // A cancel is reported with the same failure message as an error.
                notifyResult(isAdd, false);
            }

            @Override
            public void onSearchFailure(SearchFailure failure) {
                notifyResult(isAdd, false);
            }

            @Override
            public void onSearchContentsError(ContentsError contentsError) {
                notifyResult(isAdd, false);
            }
        });
        try {
            searcher.post(context, UrlBuilder.createUrl("myrail/register"), body.toString());
        } catch (MalformedURLException e) {
            notifyResult(isAdd, false);
        }
    }

    private void notifyResult(boolean isAdd, boolean success) {
        // With no callback the result is dropped, but any cache update has already happened.
        if (callback == null) {
            return;
        }
        if (isAdd) {
            callback.onMyRailAddResult(success ? R.string.my_rail_add_success : R.string.my_rail_add_failure);
        } else {
            // On a successful delete the callback receives the cache's internal list, not a copy.
            callback.onMyRailDeleteResult(success ? R.string.my_rail_delete_success : R.string.my_rail_delete_failure,
                    success ? myRailData.getValueList() : null);
        }
    }
}
