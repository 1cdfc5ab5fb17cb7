/*
 * Runs a two-stage sign-in behind a cancellable progress dialog and reports each outcome to the
 * hosting activity through AuthListener. Without intent data it asks BrowserAuthTask for a URL and
 * opens it in an external browser. With the URI the browser hands back, it checks the URI path
 * against the cs app id, takes the one-time token and exchanges it on a Volley queue for the token
 * passed to onTokenReceived. The activity must implement AuthListener (enforced in onAttach), the
 * queue lives from onActivityCreated to onDestroy, and cancelling the dialog stops both the
 * browser task and every queued request.
 */
package com.sysazo.lib.sugotoku;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.sysazo.lib.sugotoku.model.TokenResponse;
import com.sysazo.lib.sugotoku.request.BrowserAuthTask;
import com.sysazo.lib.sugotoku.request.BrowserUrlBuilder;
import com.sysazo.lib.sugotoku.request.TokenRequest;
import com.sysazo.lib.sugotoku.request.TokenUrlBuilder;

import org.json.JSONObject;

public class SugotokuAuthFragment extends DialogFragment {

    /**
     * Implemented by the host activity. onBrowserOpened marks only the hand-off to the browser;
     * the token or error arrives later, from a new instance made with the URI the browser returns.
     */
    public interface AuthListener {
        void onTokenReceived(String token);

        void onAuthError(AuthError reason);

        void onBrowserOpened();

        void onAuthCancelled();
    }

    /**
     * Taken from the activity in onAttach; each callback checks it for null before calling it.
     */
    private AuthListener listener;
    /**
     * Stays null until onActivityCreated, which keeps any queue already assigned; onDestroy stops
     * it and sets it back to null.
     */
    RequestQueue requestQueue = null;
    /**
     * Kept so that onCancel can stop a browser-URL lookup that is still running.
     */
    private BrowserAuthTask searchTask = null;
    private TokenRequest tokenRequest = null;

    /**
     * The arguments bundle selects the stage: a null intentData starts the browser stage, and a
     * non-null one starts the token exchange. The arguments are restored with the fragment, so the
     * choice survives recreation.
     */
    public static SugotokuAuthFragment newInstance(String host, String contentId, String csAppId, Uri intentData) {
        Bundle bundle = new Bundle();
        bundle.putString("key_host", host);
        bundle.putString("key_content_id", contentId);
        bundle.putString("key_cs_app_id", csAppId);
        bundle.putParcelable("key_intent_data", intentData);

        SugotokuAuthFragment fragment = new SugotokuAuthFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }

        String host = getArguments().getString("key_host");
        String contentId = getArguments().getString("key_content_id");
        String csAppId = getArguments().getString("key_cs_app_id");
        Uri intentData = getArguments().getParcelable("key_intent_data");
        // The same fragment class serves both stages; only the presence of the returned URI
        // decides which one runs.
        if (intentData != null) {
            handleAuthUri(intentData, host, csAppId);
        } else {
            startBrowserAuth(host, contentId, csAppId);
        }
    }

    /**
     * Rejects URIs whose path is not "/" plus csAppId. For csAppId "abc", only the path "/abc"
     * passes, and any other path, including a null one, gives GENERAL_ERROR with no request sent.
     * A matching URI with an empty onetimetoken is mapped from its DetailCode parameter instead.
     */
    private void handleAuthUri(Uri uri, String host, String csAppId) {
        String tokenUrl = new TokenUrlBuilder(host).build();

        String authCsAppId = "/" + csAppId;
        if (!TextUtils.equals(authCsAppId, uri.getPath())) {
            if (listener != null) {
                listener.onAuthError(AuthError.GENERAL_ERROR);
            }
        } else {
            String onetimeToken = uri.getQueryParameter("onetimetoken");
            if (TextUtils.isEmpty(onetimeToken)) {
                String detailCode = uri.getQueryParameter("DetailCode");
                if (listener != null) {
                    listener.onAuthError(AuthError.fromDetailCode(detailCode));
                }
            } else {
                // The listener is raw, so onResponse receives an Object; the cast needs
                // TokenRequest to deliver a JSONObject.
                tokenRequest = new TokenRequest(tokenUrl, onetimeToken, new Response.Listener() {
                    @Override
                    public void onResponse(Object jsonObject) {
                        handleResponse((JSONObject) jsonObject);
                    }

                    public void handleResponse(JSONObject jsonObject) {
                        // The progress dialog is closed before any result is reported, on success
                        // and on error alike; getDialog() is null when the fragment is not shown
                        // as a dialog.
                        if (getDialog() != null) {
                            getDialog().dismiss();
                        }

                        Gson gson = new Gson();
                        TokenResponse response = gson.fromJson(jsonObject.toString(), TokenResponse.class);
                        if (response != null) {
                            // Outcome table: resultCode "00" with memberStatus "1" gives the
                            // token; "00" with any other status gives NOT_MEMBER; any other
                            // resultCode is mapped from detailCode; a null parse gives
                            // GENERAL_ERROR.
                            if (TextUtils.equals(response.resultCode, "00")) {
                                if (TextUtils.equals(response.result.memberStatus, "1")) {
                                    if (listener != null) {
                                        listener.onTokenReceived(response.result.token);
                                    }
                                } else {
                                    //未会員。
                                    if (listener != null) {
                                        listener.onAuthError(AuthError.NOT_MEMBER);
                                    }
                                }
                            } else {
                                //認証エラー。
                                if (listener != null) {
                                    listener.onAuthError(AuthError.fromDetailCode(response.detailCode));
                                }
                            }
                        } else {
                            if (listener != null) {
                                listener.onAuthError(AuthError.GENERAL_ERROR);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (getDialog() != null) {
                            getDialog().dismiss();
                        }

                        if (listener != null) {
                            listener.onAuthError(AuthError.GENERAL_ERROR);
                        }
                    }
                });

                requestQueue.add(tokenRequest);
            }
        }
    }

    private void startBrowserAuth(String host, String contentId, String csAppId) {
        String browserUrl = new BrowserUrlBuilder(host).build();
        searchTask = new BrowserAuthTask(browserUrl, contentId, csAppId);
        searchTask.setCallback(new BrowserAuthTask.Callback() {
            @Override
            public void onStarted() {
            }

            @Override
            public void onUrlReceived(String url) {
                // An empty URL from the task counts as a failure, because there is nothing to
                // open.
                if (TextUtils.isEmpty(url)) {
                    if (listener != null) {
                        listener.onAuthError(AuthError.GENERAL_ERROR);
                    }
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // NO_HISTORY keeps the browser activity off the back stack once the user
                    // leaves it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(intent);
                    if (listener != null) {
                        listener.onBrowserOpened();
                    }
                }
            }

            @Override
            public void onUrlError(String detailCode) {
                if (listener != null) {
                    listener.onAuthError(AuthError.fromDetailCode(detailCode));
                }
            }

            @Override
            public void onUrlFailed() {
                if (listener != null) {
                    listener.onAuthError(AuthError.GENERAL_ERROR);
                }
            }

            @Override
            public void onCancelled() {
                if (listener != null) {
                    listener.onAuthCancelled();
                }
            }
        });
        searchTask.start();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The fragment can only be attached to an activity that implements AuthListener; any other
        // host fails at attach time.
        if (activity instanceof AuthListener) {
            listener = (AuthListener) activity;
        } else {
            throw new ClassCastException("");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage("認証中");
        // A touch outside cannot dismiss the dialog, but the back key still can, and that reaches
        // onCancel.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Cancels the browser task and then every request on this queue (the filter accepts all),
        // before telling the listener that the user cancelled.
        if (searchTask != null) {
            searchTask.cancel();
        }
        if (requestQueue != null) {
            requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(com.android.volley.Request<?> request) {
                    return true;
                }
            });
        }
        if (listener != null) {
            listener.onAuthCancelled();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping the queue ends its worker threads. Clearing the field lets a later
        // onActivityCreated build a fresh queue.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
    }
}
