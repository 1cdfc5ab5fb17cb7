/*
 * On each intent, runs a fixed series of start-up checks. It fetches app info (banner flag,
 * app-info flag, and a newer station DB if the server has one) and the server's transfer type for
 * this app variant. It re-downloads the Tokyo rail map zip when the installed version is older
 * than a stored property, and looks up the prefecture from the current location. The three network
 * checks share a ContentsSearcher subclass that requests only when isCached() is false, then saves
 * a cache entry keyed by URL and account id. Results go to AppPreferences and PreferenceHelper
 * stores, and a finished app-info check is announced with a local broadcast.
 */
package com.sysazo.net;

import android.app.IntentService;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.sysazo.analytics.PrefectureTracker;
import com.sysazo.commons.io.FileUtils;
import com.sysazo.commons.net.SearchCache;
import com.sysazo.commons.error.SearchFailure;
import com.sysazo.preference.AppPreferences;
import com.sysazo.location.LocationProvider;
import com.sysazo.location.LocationUtil;
import com.sysazo.net.search.ContentsSearcher;
import com.sysazo.net.search.SearchCallback;
import com.sysazo.util.PreferenceHelper;
import com.sysazo.property.AccountSettings;
import com.sysazo.property.AppProperty;
import com.sysazo.provider.localstation.LocalStationDBProvider;
import com.sysazo.provider.localstation.LocalStationFiles;
import com.sysazo.provider.localstation.LocalStationProvider;
import com.sysazo.ui.fragment.contents.railmap.RailMapLoadTask;
import com.sysazo.ui.fragment.contents.railmap.RailMapParameterLoader;
import com.sysazo.ui.fragment.contents.railmap.parameter.RailMapParameter;
import com.sysazo.ui.fragment.contents.railmap.file.RailMapFiles;
import com.sysazo.ui.fragment.contents.timetable.top.NearbyResult;
import com.sysazo.ui.fragment.contents.timetable.top.TimetableTopParser;
import com.sysazo.ui.fragment.contents.transfer.NearbyNodeData;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 各種チェックを行うIntentService
 */
public class InitialCheckService extends IntentService {

    /**
     * Property key whose value isTokyoAreaOutdated parses as the Tokyo rail map version to compare
     * against.
     */
    private final String tokyoVersionKey = "tokyorailmapversion";

    private LocationProvider locationHelper;

    /**
     * The three searchers are created on first use and reused for later intents; each check
     * replaces the callback before searching.
     */
    private ContentsSearcher prefectureTask;

    private ContentsSearcher appInfoTask;

    private ContentsSearcher transferTypeTask;

    /**
     * Sends the request only when isCached() reports no cache. After requesting, it records a
     * SearchCache for the URL and the current account id and saves it, so later checks may skip
     * the network.
     */
    private static class CachedRequestTask extends ContentsSearcher {
        @Override
        public void search(Context context, URL searchUrl) {
            if (!isCached()) {
                requestContents(context, searchUrl);
                cacheEntry = new SearchCache<>(searchUrl, AccountSettings.getAccountId());
                saveCache(context);
            }
        }
    }

    public InitialCheckService() {
        super("InitialCheckService");
    }

    private void checkAppInfo() {
        if (appInfoTask == null) {
            appInfoTask = new CachedRequestTask() {
            };
        }
        appInfoTask.setCallback(new SearchCallback() {
            @Override
            public void onSearchStart() {
                // Cleared at the start so that the flag stays false unless onSearchFinish gets a
                // valid AppInfoResult.
                AppPreferences.setAppInfoFlag(InitialCheckService.this, false);
            }

            @Override
            public void onBackgroundParseContents(SearchResult result) {
                try {
                    // An unsuccessful result leaves the value unset, so onSearchFinish only sends
                    // the broadcast. An exception from isSuccess is swallowed and parsing
                    // continues.
                    if (!result.isSuccess()) {
                        return;
                    }
                } catch (Exception e) {
                }
                try {
                    JSONObject json = result.getJson();
                    // A missing or non-boolean key stores false.
                    boolean flag = json.optBoolean("displayTimetableTopBanner", false);
                    AppPreferences.setDisplayTimetableTopBanner(InitialCheckService.this, flag);
                } catch (Exception e) {
                }
                result.setValue(new AppInfoResult(result.getJson()));
            }

            @Override
            public void onSearchFinish(SearchResult result) {
                try {
                    Object value = result.getValue();
                    if (value != null && value instanceof AppInfoResult) {
                        AppInfoResult appInfoResult = (AppInfoResult) value;
                        AppPreferences.setAppInfoFlag(InitialCheckService.this, appInfoResult.getFlag());
                        // Versions are compared as integers: server "12" against stored "11"
                        // triggers a replacement, while "11" does not. A non-numeric value throws,
                        // the exception is caught, and the broadcast below is still sent.
                        if (!TextUtils.isEmpty(appInfoResult.getStationDbVersion())
                                && Integer.valueOf(appInfoResult.getStationDbVersion()) > Integer.valueOf(LocalStationProvider.getStoredVersion(getApplicationContext()))) {
                            replaceLocalStationDb();
                        }
                    }
                } catch (Exception e) {
                }
                // Sent only from onSearchFinish, whether or not parsing worked; the cancel,
                // failure and contents-error paths send nothing.
                Intent intent = new Intent("ACTION_INITIAL_CHECK_COMPLETED");
                LocalBroadcastManager.getInstance(InitialCheckService.this).sendBroadcast(intent);
            }

            @Override
            public void onSearchCancel() {

            }

            @Override
            public void onSearchFailure(SearchFailure failure) {

            }

            @Override
            public void onSearchContentsError(ContentsError contentsError) {

            }
        });
        try {
            appInfoTask.search(this, UrlBuilder.getAppInfoUrl());
        } catch (MalformedURLException e) {
            // A malformed URL escapes onHandleIntent, so the checks after this one do not run for
            // this intent.
            throw new RuntimeException(e.toString());
        }
    }

    private void checkTransferType() {
        if (transferTypeTask == null) {
            transferTypeTask = new CachedRequestTask();
        }
        transferTypeTask.setCallback(new SearchCallback() {
            @Override
            public void onSearchStart() {
            }

            @Override
            public void onBackgroundParseContents(SearchResult result) {
                try {
                    if (result.isSuccess()) {
                        JSONObject json = result.getJson();
                        String key;
                        // The first matching variant wins, and the generic android key is the
                        // fallback when none match.
                        if (AppProperty.isSmartTransfer(getApplicationContext())) {
                            key = "smart_transfer";
                        } else if (AppProperty.isSugotoku(getApplicationContext())) {
                            key = "sugotoku_transfer";
                        } else if (AppProperty.isAppPass(getApplicationContext())) {
                            key = "apppass_transfer";
                        } else {
                            key = "android_transfer";
                        }
                        String serverData = json.optString(key, null);
                        if (!TextUtils.isEmpty(serverData)) {
                            // Both sides are compared as ints, so server "02" and local "2" count
                            // as equal. If server "3" differs from local "1", the server string is
                            // stored and the changed flag is set. Non-numeric values throw, and
                            // the exception is swallowed.
                            int serverTransferType = Integer.parseInt(serverData);
                            int localTransferType = Integer.parseInt(AppPreferences.getTransferType(InitialCheckService.this));
                            if (serverTransferType != localTransferType) {
                                AppPreferences.setTransferType(InitialCheckService.this, serverData);
                                AppPreferences.setTransferTypeChanged(InitialCheckService.this, true);
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onSearchFinish(SearchResult result) {
            }

            @Override
            public void onSearchCancel() {
            }

            @Override
            public void onSearchFailure(SearchFailure failure) {
            }

            @Override
            public void onSearchContentsError(ContentsError contentsError) {
            }
        });
        try {
            transferTypeTask.search(this, UrlBuilder.getTransferTypeUrl());
        } catch (MalformedURLException e) {
            throw new RuntimeException(e.toString());
        }
    }

    /**
     * Writes saveFile anew, so bytes left by an earlier failed download are not kept. Returns null
     * on a malformed URL or any I/O error.
     */
    private File downloadToFile(String url, File saveFile) {
        try {
            URL src = new URL(url);
            int length = 0;
            URLConnection conn = src.openConnection();
            conn.connect();
            length = conn.getContentLength();

            // download the file
            InputStream input = src.openStream();
            OutputStream output = null;
            try {
                output = new BufferedOutputStream(new FileOutputStream(saveFile), 8192);

                byte data[] = new byte[1024];
                int total = 0;
                int count;
                // Copies in 1 KB reads until end of stream (-1), through an 8 KB buffered writer.
                while ((count = input.read(data)) > -1) {
                    total += count;
                    output.write(data, 0, count);
                }
                output.flush();
            } finally {
                // Both streams are closed even when the copy fails; the IOException is then caught
                // below, and the method returns null.
                if (output != null) {
                    output.close();
                }
                input.close();
            }
            return saveFile;

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * A deleted Tokyo area is never outdated. Otherwise a missing or non-numeric property leaves
     * -1, which makes any installed version current; installed 3 against property 5 gives true.
     */
    private boolean isTokyoAreaOutdated(RailMapParameter parameter) {
        boolean isDelete = PreferenceHelper.getBoolean(this, "railmap_config", "pref_key_is_delete_tokyo_area", false);
        if (isDelete) {
            return false;
        } else {
            int version = -1;
            try {
                version = Integer.parseInt(FileUtils.toStringValue(FileUtils.getPropertyValue(this, tokyoVersionKey)));
            } catch (Exception e) {
            }
            return (parameter.getVersion() < version);
        }
    }

    private void updateTokyoRailmap() {
        RailMapParameter parameter = RailMapParameterLoader.getInstance(this).getParameter(1);
        if (!isTokyoAreaOutdated(parameter)) {
            PreferenceHelper.putBoolean(this, "railmap_config", "pref_key_is_updating_tokyo_area", false);
        } else {
            // The updating flag is true only while the download and load run; it is reset
            // afterwards even when they throw, because the catch sits before the reset.
            PreferenceHelper.putBoolean(this, "railmap_config", "pref_key_is_updating_tokyo_area", true);
            try {
                File zipFile = RailMapFiles.getFile(this, parameter);
                // The earlier download is deleted first.
                if (zipFile.exists()) {
                    FileUtils.delete(zipFile);
                }
                // A failed download returns null, and loading is then skipped, so the new map is
                // loaded only from a completed file.
                zipFile = downloadToFile(RailMapParameterLoader.getInstance(this).getDownloadUrl(parameter), zipFile);
                if (zipFile != null) {
                    RailMapLoadTask.load(this, zipFile, parameter);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            PreferenceHelper.putBoolean(this, "railmap_config", "pref_key_is_updating_tokyo_area", false);
        }
    }

    private void detectPrefecture() {
        try {
            boolean isSetPrefecture = PreferenceHelper.getBoolean(this, "pref_sysazo", "is_set_prefecture", false);
            // Runs only while is_set_prefecture is false, and then only if no time is stored or
            // more than six days (518,400,000 ms) have passed since it was stored.
            if (!isSetPrefecture) {
                long time = PreferenceHelper.getLong(this, "pref_sysazo", "key_prefecture_store_time", 0L);
                long currentTime = System.currentTimeMillis();
                long elapsedTime = currentTime - time;
                if (time == 0 || elapsedTime > 1000 * 60 * 60 * 24 * 6) {
                    locationHelper = new LocationProvider(this);
                    Location currentLocation = locationHelper.getLocation();
                    // No location fix means no lookup for this intent.
                    if (currentLocation != null) {
                        fetchPrefectureByLocation(LocationUtil.getLatitudeE6(currentLocation), LocationUtil.getLongitudeE6(currentLocation));
                    }
                }
            }
        } catch (Exception e) {
            // 例外が起きたら何もしない。
        }
    }

    /**
     * 現在座標から都道府県を取得しSharedPreferenceに保持します。
     */
    private void fetchPrefectureByLocation(int latitude, int longitude) {
        if (prefectureTask == null) {
            prefectureTask = new CachedRequestTask();
        }
        prefectureTask.setCallback(new SearchCallback() {
            @Override
            public void onSearchStart() {
            }

            @Override
            public void onBackgroundParseContents(SearchResult result) {
                try {
                    // Parse errors are swallowed; onSearchFinish's cast or null check then fails,
                    // the exception is caught, and nothing is saved.
                    TimetableTopParser.parse(result);
                } catch (Exception e) {
                    // Do nothing.
                }
            }

            @Override
            public void onSearchFinish(SearchResult result) {
                try {
                    NearbyResult nearbyResult = (NearbyResult) result.getValue();
                    ArrayList<NearbyNodeData> nodes = (ArrayList<NearbyNodeData>) nearbyResult.getNodes();
                    if (nodes != null && !nodes.isEmpty()) {
                        // Only the first nearby node's prefecture is used. If it matches the saved
                        // one, it is only tracked. If it differs, the name and the current time
                        // are stored, without tracking, and the stored time restarts the six-day
                        // wait.
                        NearbyNodeData data = nodes.get(0);
                        if (data != null && !TextUtils.isEmpty(data.getPrefectureName())) {
                            String prefecture = data.getPrefectureName();
                            String savedPref = PreferenceHelper.getString(InitialCheckService.this, "pref_sysazo", "key_prefecture", null);
                            if (TextUtils.equals(prefecture, savedPref)) {
                                PrefectureTracker.trackPrefecture(InitialCheckService.this, prefecture);
                            } else {
                                PreferenceHelper.putString(InitialCheckService.this, "pref_sysazo", "key_prefecture", prefecture);
                                PreferenceHelper.putLong(InitialCheckService.this, "pref_sysazo", "key_prefecture_store_time", System.currentTimeMillis());
                            }
                        }
                    }
                } catch (Exception e) {
                    // エラーが起きた場合は都道府県を保存しない
                }
            }

            @Override
            public void onSearchCancel() {

            }

            @Override
            public void onSearchFailure(SearchFailure failure) {

            }

            @Override
            public void onSearchContentsError(ContentsError contentsError) {

            }
        });
        try {
            prefectureTask.search(this, UrlBuilder.getPrefectureUrl(latitude, longitude));
        } catch (MalformedURLException e) {
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs in this order on the service's worker thread for each intent.
        checkAppInfo();
        checkTransferType();
        updateTokyoRailmap();
        detectPrefecture();
    }

    /**
     * Downloads into a temp file and renames it over the DB file, then re-runs onCreate on the
     * in-process provider so that it opens the replaced file. A failed download leaves the current
     * DB untouched.
     */
    public void replaceLocalStationDb() throws MalformedURLException {
        URL searchUrl = null;
        searchUrl = UrlBuilder.getLocalStationDbUrl();
        File localStationDbFile = downloadToFile(searchUrl.toString(), LocalStationFiles.getTempFile(this));
        if (localStationDbFile != null && localStationDbFile.isFile()) {
            localStationDbFile.renameTo(LocalStationFiles.getDbFile(this));
            ContentProviderClient contentProviderClient = getContentResolver().acquireContentProviderClient(LocalStationDBProvider.getContentUri());
            contentProviderClient.getLocalContentProvider().onCreate();
            contentProviderClient.release();
        }
    }

}
