/*
 * Web view suggestion page, started on the base URL, that catches the aroundmap link of its own
 * scheme and opens the around-station map at the device's position. The position lives in two int
 * fields, restored from saved state or filled by LocationProvider callbacks requested in onResume;
 * zero in either one means unknown, and then the link only shows a location error toast. Every
 * other URL is left to the WebViewFragment client.
 */
package com.sysazo.ui.fragment.contents.transfer.suggest;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.sysazo.app.AppLauncher;
import com.sysazo.location.LocationProvider;
import com.sysazo.local.nttransfer.R;
import com.sysazo.net.UrlBuilder;
import com.sysazo.ui.fragment.contents.webview.WebViewFragment;

public class SysazoMapSuggestFragment extends WebViewFragment implements LocationProvider.LocationUpdateListener {
    /**
     * Coordinates in the int form LocationProvider delivers; read only when the aroundmap link is
     * tapped.
     */
    int latitude;
    int longitude;
    private LocationProvider locationHelper;

    final boolean isLocationUnknown() {
        return latitude == 0 || longitude == 0;
    }

    public static SysazoMapSuggestFragment newInstance() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("WebViewFragment.BUNDLE_KEY_VALUE", createArgs(UrlBuilder.getBaseUrl(), "", true));

        SysazoMapSuggestFragment fragment = new SysazoMapSuggestFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    protected WebViewClient createWebViewClient() {
        return new WebViewFragmentClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean consume;
                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();
                String authority = uri.getAuthority();

                // The app's own scheme opens the around-station map at the current location.
                if (scheme.equals("launchnavitimeapp") && authority.equals("aroundmap")) {
                    Context context = getContext();
                    // With no context the tap is still consumed, but nothing is shown or launched.
                    if (context != null) {
                        if (isLocationUnknown()) {
                            Toast.makeText(context, R.string.error_location_failed, Toast.LENGTH_SHORT).show();
                        } else {
                            // The map URL is built from the last stored fix, for example the one
                            // delivered by the latest update callback.
                            new AppLauncher().launch(context, AppLauncher.LaunchSource.SysazoMapAroundStationFromWebView,
                                    Uri.parse(UrlBuilder.buildAroundMapUrl(latitude, longitude)));
                        }
                    }
                    // The custom link is always consumed, so the WebView never tries to load it
                    // itself.
                    consume = true;
                } else {
                    consume = super.shouldOverrideUrlLoading(view, url);
                }
                return consume;
            }
        };
    }

    @Override
    protected boolean shouldClearCache() {
        return false;
    }

    @Override
    public void onLocationChanged(int lat, int lon) {
        // Callbacks only store the fix, since nothing on the page depends on it until the link is
        // tapped.
        latitude = lat;
        longitude = lon;
    }

    @Override
    public void onLocationUpdated(int lat, int lon) {
        latitude = lat;
        longitude = lon;
    }

    @Override
    public void onLocationError() {
    }

    @Override
    public void onLocationStopped() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            latitude = savedInstanceState.getInt("bundle_key_location_lat");
            longitude = savedInstanceState.getInt("bundle_key_location_lon");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A position restored from saved state skips the location request.
        if (isLocationUnknown()) {
            locationHelper = new LocationProvider(getActivity());
            locationHelper.requestLocation(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only a fully known position is saved, matching the zero-means-unknown check on restore.
        if (latitude != 0 && longitude != 0) {
            outState.putInt("bundle_key_location_lat", latitude);
            outState.putInt("bundle_key_location_lon", longitude);
        }
    }

    public void onNoNearbyStations() {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // App cache is switched on before the base class's onViewCreated runs.
        webView.getSettings().setAppCacheEnabled(true);
        super.onViewCreated(view, savedInstanceState);
    }
}
