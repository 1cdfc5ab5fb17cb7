/*
 * Holds the release notes bundled in the app's "releasenote.json" asset, parsed with Gson in the
 * constructor. Each note carries a version, a date and a list of item lines. The list adapter in
 * this package renders those notes, and the two display flags are left for the creating code to
 * set.
 */
package com.sysazo.ui.fragment.contents.releasenote;

import android.content.Context;

import com.google.gson.Gson;
import com.sysazo.commons.io.FileUtils;

import java.io.Serializable;
import java.util.List;

public class ReleaseNoteDataModel implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * One release-note entry as Gson maps it from the JSON array; the field names must match the
     * JSON keys.
     */
    public class ReleaseNoteData implements Serializable {
        private static final long serialVersionUID = 1L;
        public String version;
        public String date;
        public List<String> items;
        /** プロモーション画像をタップ可能にするか */
        public boolean click;
    }

    public List<ReleaseNoteData> releasenotes = null;

    /** 最新バージョン行を表示するか (作成側が設定する) */
    public boolean showsLatestVersion = false;

    /** プロモーション画像を表示するか (作成側が設定する) */
    public boolean showsPromotionImage = false;

    public ReleaseNoteDataModel(Context context) {
        final String jsonString = FileUtils.readString(FileUtils.openAsset(context, "releasenote.json"));
        final Gson gson = new Gson();
        // Gson fills a second instance, and only its releasenotes list is copied over. Both
        // display flags therefore keep their false defaults. If the asset is empty, fromJson
        // returns null and releasenotes stays null.
        final ReleaseNoteDataModel data = gson.fromJson(jsonString, ReleaseNoteDataModel.class);
        if (data != null) {
            this.releasenotes = data.releasenotes;
        }
    }
}
