/*
 * Registers and deletes bookmarks in BookmarkStore and reports each change to an optional
 * listener. It opens confirmation or limit dialogs through the owning fragment when that fragment
 * is a BaseFragment. It also builds timetable and transfer bookmarks with their keys, and reads
 * the stored JSON back into timetable details, transfer results and the specified train. The
 * fragment's activity is the context, so register, delete and openXulBookmark do nothing while the
 * fragment has no activity.
 */
package com.sysazo.ui.fragment.contents.bookmark;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.google.gson.Gson;
import com.sysazo.local.nttransfer.R;
import com.sysazo.net.SearchResult;
import com.sysazo.property.AppProperty;
import com.sysazo.ui.base.BaseDialogFragment;
import com.sysazo.ui.base.BaseFragment;
import com.sysazo.ui.dialog.DialogType;
import com.sysazo.ui.fragment.contents.stopstation.SpecifiedTrainData;
import com.sysazo.ui.fragment.contents.timetable.data.RailItem;
import com.sysazo.ui.fragment.contents.timetable.data.RouteDetail;
import com.sysazo.ui.fragment.contents.timetable.data.TimetableParser;
import com.sysazo.ui.fragment.contents.transfer.result.value.ResultParser;
import com.sysazo.ui.fragment.contents.transfer.result.value.TransferResultValue;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * ブックマークの登録・削除を行う. 登録・削除の確認ダイアログは呼び出し元のフラグメントに結果を返す.
 */
public class BookmarkRegistrar {

    /** 乗換案内の検索結果のJSONで、指定した列車を入れるキー */
    static final String KEY_SPECIFIED_TRAIN = "specifiedTrain";

    /** ブックマークの状態が変わったことを受けるリスナ */
    public interface OnBookmarkChangeListener {
        void onBookmarkOn();

        void onBookmarkOff();
    }

    private final Fragment fragment;
    /**
     * Optional; while it is null, changes are not reported.
     */
    private OnBookmarkChangeListener listener;

    public BookmarkRegistrar(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setOnBookmarkChangeListener(OnBookmarkChangeListener listener) {
        this.listener = listener;
    }

    private Context getContext() {
        return fragment.getActivity();
    }

    /** 登録できる件数 */
    private int getLimit(BookmarkCategory category) {
        // Example: a premium member may keep 30 timetable bookmarks, a normal member 5.
        return AppProperty.isPremiumMember(getContext()) ? category.getPremiumLimit() : category.getNormalLimit();
    }

    /** 登録件数が上限に達しているか */
    public boolean isLimitReached(BookmarkCategory category) {
        // Loads and decodes the whole category just to count it, so entries that fail to decode
        // are not counted.
        return BookmarkStore.load(getContext(), category).size() >= getLimit(category);
    }

    /**
     * 登録する. 上限に達していれば上限のダイアログを表示する.
     *
     * @param notify 登録したことをトーストで知らせる場合true
     */
    public void register(BookmarkCategory category, Bookmark bookmark, boolean notify) {
        Context context = getContext();
        if (context == null || bookmark == null) {
            return;
        }
        // A key that already exists is a replacement, not a new entry, so it is allowed even at
        // the limit; only new keys are refused.
        if (BookmarkStore.find(context, category, bookmark.getKey()) == null && isLimitReached(category)) {
            showDialog(BookmarkInvalidRegisterDialogFragment.newInstance(category, getLimit(category)),
                    DialogType.INVALID_BOOKMARK);
            return;
        }
        // Adds with no trimming, since the check above already guards new entries. A replaced
        // entry moves to the front.
        BookmarkStore.add(context, category, bookmark);
        if (notify) {
            Toast.makeText(context, R.string.bookmark_register_success, Toast.LENGTH_SHORT).show();
        }
        if (listener != null) {
            listener.onBookmarkOn();
        }
    }

    /** 削除する */
    public void delete(BookmarkCategory category, Bookmark bookmark) {
        Context context = getContext();
        if (context == null || bookmark == null) {
            return;
        }
        // Returns false when no stored entry has this key, for example when it was already
        // deleted. A toast is then shown and the listener is not told.
        if (BookmarkStore.remove(context, category, bookmark)) {
            if (listener != null) {
                listener.onBookmarkOff();
            }
        } else {
            Toast.makeText(context, R.string.bookmark_delete_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /** 時刻表のブックマーク登録の確認ダイアログを表示する */
    public void showRegisterDialog(DialogType type, Bookmark bookmark, boolean isBus) {
        showDialog(BookmarkDialogFragment.newInstance(true, BookmarkCategory.TIMETABLE_BOOKMARK, bookmark, isBus), type);
    }

    /** 時刻表のブックマーク削除の確認ダイアログを表示する */
    public void showDeleteDialog(DialogType type, Bookmark bookmark) {
        showDialog(BookmarkDialogFragment.newInstance(false, BookmarkCategory.TIMETABLE_BOOKMARK, bookmark, false), type);
    }

    /**
     * 乗換案内のブックマーク登録の確認ダイアログを表示する. 経路の番号はブックマークが持つ.
     */
    public void showRegisterDialog(DialogType type, Bookmark bookmark, int routeIndex, Activity activity) {
        showDialog(BookmarkDialogFragment.newInstance(true, BookmarkCategory.TRANSFER_BOOKMARK, bookmark, false), type);
    }

    /** 乗換案内のブックマーク削除の確認ダイアログを表示する */
    public void showDeleteDialog(DialogType type, Bookmark bookmark, int routeIndex) {
        showDialog(BookmarkDialogFragment.newInstance(false, BookmarkCategory.TRANSFER_BOOKMARK, bookmark, false), type);
    }

    /** 乗換案内のブックマーク削除の確認ダイアログを表示する（{@link #showDeleteDialog(DialogType, Bookmark, int)}） */
    public void showDialog(DialogType type, Bookmark bookmark, int routeIndex) {
        // A public overload sharing its name with the private helper below. It differs only by
        // parameter types and forwards to the transfer delete dialog.
        showDeleteDialog(type, bookmark, routeIndex);
    }

    private void showDialog(BaseDialogFragment dialog, DialogType type) {
        // A dialog is shown only from a BaseFragment, which routes the result by the dialog type's
        // request code. Other fragments get no dialog.
        if (fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).showDialogFragment(dialog, type.getRequestCode());
        }
    }

    /**
     * "XUL"形式のブックマークを開く. この形式のブックマークは作られないため、読み込めない旨を表示する.
     */
    public void openXulBookmark() {
        if (getContext() != null) {
            Toast.makeText(getContext(), R.string.tmt_bookmark_fail_load, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 時刻表のブックマークを作る. 駅・路線・方面が同じブックマークは同じキーになる.
     */
    public static Bookmark createTimetableBookmark(String stationName, String railName, String destination,
            String json, String iconName, List<String> trainTypeList, List<String> arriveStationList,
            boolean isFirstTrain, boolean isFiltered) {
        Bookmark bookmark = new Bookmark();
        // Example: station A, rail L and direction D give the key "A/L/D", so registering that
        // timetable again replaces the old entry even with different filters.
        bookmark.setKey(stationName + "/" + railName + "/" + destination);
        bookmark.setTitle(stationName);
        bookmark.setSummary(railName + " " + destination);
        bookmark.setJsonData(json);
        bookmark.setIconName(iconName);
        bookmark.setTrainTypeList(trainTypeList);
        bookmark.setArriveStationList(arriveStationList);
        bookmark.setFirstStop(isFirstTrain);
        bookmark.setSortSetting(isFiltered);
        return bookmark;
    }

    /**
     * 乗換案内のブックマークを作る. 列車を指定した検索なら、その列車を検索結果のJSONに加える.
     *
     * @param title      題名（出発・経由・到着の駅）
     * @param searchDate 検索日時の表示文字列
     * @param summary    検索条件の表示文字列
     * @param jsonData   検索結果のJSON
     * @param routeIndex 経路の位置. 経路を選んでいなければ"-1"
     */
    public Bookmark createBookmark(String title, String searchDate, String summary, String jsonData,
            String routeIndex, SpecifiedTrainData specifiedTrain) {
        Bookmark bookmark = new Bookmark();
        // The same title, date text and route index give the same key, so there is one bookmark
        // per route of a search.
        bookmark.setKey(title + "/" + searchDate + "/" + routeIndex);
        bookmark.setTitle(title);
        bookmark.setSearchDate(searchDate);
        bookmark.setSummary(summary);
        bookmark.setJsonData(jsonData);
        // resultData starts as the raw JSON and is replaced only when a specified train can be
        // merged in. jsonData keeps the JSON as it was passed in.
        bookmark.setResultData(jsonData);
        bookmark.setRouteIndex(routeIndex);
        if (specifiedTrain != null && jsonData != null) {
            try {
                JSONObject json = new JSONObject(jsonData);
                json.put(KEY_SPECIFIED_TRAIN, new JSONObject(new Gson().toJson(specifiedTrain)));
                bookmark.setResultData(json.toString());
            } catch (JSONException e) {
                // JSONでなければそのまま保存する
            }
        }
        return bookmark;
    }

    /** 保存した時刻表のJSONを読む. 読めなければnull */
    public static RouteDetail parseRouteDetail(String json) {
        if (json == null) {
            return null;
        }
        // A JSON error yields null instead of an exception.
        try {
            return TimetableParser.fromJson(new JSONObject(json));
        } catch (JSONException e) {
            return null;
        }
    }

    /** 保存した時刻表のJSONの時刻キー(HHmm). 無ければnull */
    public static String parseSortTime(String json) {
        RouteDetail detail = parseRouteDetail(json);
        // Yields null when the stored JSON cannot be read.
        return detail != null ? detail.getCurrentTimeKey() : null;
    }

    /**
     * 保存した時刻表の見出しから検索条件を作る.
     *
     * @param sortTime 保存時の時刻キー. 検索条件には含めない（時刻表は現在時刻で開く）
     */
    public static RailItem createSearchCondition(RouteDetail.RouteHeader line, String sortTime) {
        return new RailItem(line.getNodeId(), line.getStationName(), line.getRailId(), line.getRailName(), null);
    }

    /**
     * 乗換案内のブックマークに保存した検索結果のJSONを読む.
     *
     * @return 検索結果. 読めなければnull
     */
    public static TransferResultValue toResultValue(String resultData) {
        if (resultData == null) {
            return null;
        }
        try {
            // Wraps the stored JSON in a SearchResult with a null second argument, and
            // ResultParser rebuilds the transfer result from it.
            return ResultParser.parse(new SearchResult(new JSONObject(resultData), null));
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * 乗換案内のブックマークに保存した、列車を指定した検索の列車.
     *
     * @return 列車. 列車を指定していない検索ならnull
     */
    public static SpecifiedTrainData toSpecifiedTrainData(String resultData) {
        if (resultData == null) {
            return null;
        }
        try {
            // optJSONObject gives null when the key is missing, so a search without a specified
            // train returns null instead of failing.
            JSONObject train = new JSONObject(resultData).optJSONObject(KEY_SPECIFIED_TRAIN);
            return train != null ? new Gson().fromJson(train.toString(), SpecifiedTrainData.class) : null;
        } catch (JSONException e) {
            return null;
        }
    }
}
