package com.sysazo.ui.fragment.contents.myroute;

import android.content.Context;

import com.sysazo.commons.error.SearchFailure;
import com.sysazo.local.nttransfer.R;
import com.sysazo.net.ContentsError;
import com.sysazo.net.SearchResult;
import com.sysazo.net.search.ContentsSearcher;
import com.sysazo.net.search.SearchCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Registers a route as one of the user's my routes on the server.<p>
 * The reply {"result":"added"|"registered","key":routeKey,"route":{my route}} names the route the
 * server holds; a refusal comes as {"error":{"title":code,"message":text}}.
 */
public class MyRouteHelper {

    /** The route was newly registered. */
    private static final String RESULT_ADDED = "added";

    /**
     * Receives the outcome of one addRoute, on the main thread.
     */
    public interface Callback {

        /** The route was not registered: a server refusal or a failed request. */
        void onAddFailed(Context context, String errorCode, String errorMessage);

        /** The route as the server holds it (errorCode 0). */
        void onRouteReceived(Context context, int errorCode, MyRouteItem routeItem);

        /** The route is registered under routeKey; successMessageId is the toast to show (-1 for none). */
        void onAddFinished(Context context, String routeKey, int successMessageId);
    }

    private final Context mContext;

    private final ContentsSearcher mSearcher = new ContentsSearcher();

    private Callback mCallback;

    public MyRouteHelper(Context context) {
        mContext = context.getApplicationContext();
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /**
     * Sends the route to the server; the callback set before this call gets the outcome.
     */
    public void addRoute(MyRouteItem item) {
        final Callback callback = mCallback;
        URL url;
        String body;
        try {
            url = MyRouteUrlBuilder.buildAddUrl();
            body = new JSONObject()
                    .put("startNodeName", item.getStartName())
                    .put("goalNodeName", item.getGoalName())
                    .put("startNodeId", item.getStartNodeId())
                    .put("goalNodeId", item.getGoalNodeId())
                    .put("walkSpeed", item.getWalkSpeed())
                    .put("sort", item.getSort())
                    .put("para", item.getMyRouteParam())
                    .toString();
        } catch (MalformedURLException | JSONException e) {
            if (callback != null) {
                callback.onAddFailed(mContext, null, mContext.getString(R.string.error_communication_failed));
            }
            return;
        }
        mSearcher.setCallback(new SearchCallback() {
            @Override
            public void onSearchStart() {
            }

            @Override
            public void onBackgroundParseContents(SearchResult result) {
                JSONObject json = result.getJson();
                if (json != null && json.optJSONObject("route") != null) {
                    result.setValue(new MyRouteItem(json.optJSONObject("route")));
                }
            }

            @Override
            public void onSearchFinish(SearchResult result) {
                if (callback == null) {
                    return;
                }
                if (!(result.getValue() instanceof MyRouteItem)) {
                    callback.onAddFailed(mContext, null, mContext.getString(R.string.error_communication_failed));
                    return;
                }
                MyRouteItem routeItem = (MyRouteItem) result.getValue();
                callback.onRouteReceived(mContext, 0, routeItem);
                boolean added = RESULT_ADDED.equals(result.getJson().optString("result"));
                callback.onAddFinished(mContext, routeItem.getRouteKey(), added
                        ? R.string.transfer_result_my_route_add_success : R.string.my_route_add_already_registered);
            }

            @Override
            public void onSearchCancel() {
            }

            @Override
            public void onSearchFailure(SearchFailure failure) {
                if (callback != null) {
                    callback.onAddFailed(mContext, String.valueOf(failure.getStatusCode()),
                            mContext.getString(R.string.error_communication_failed));
                }
            }

            @Override
            public void onSearchContentsError(ContentsError contentsError) {
                if (callback != null) {
                    callback.onAddFailed(mContext, contentsError.getTitle(), contentsError.getMessage());
                }
            }
        });
        mSearcher.post(mContext, url, body);
    }
}
