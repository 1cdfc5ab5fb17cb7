package com.sysazo.ui.fragment.contents.releasenote;

import android.content.Context;

import com.google.gson.Gson;
import com.sysazo.commons.io.FileUtils;

import java.io.Serializable;
import java.util.List;

public class ReleaseNoteDataModel implements Serializable {
    private static final long serialVersionUID = 1L;

    public class ReleaseNoteData implements Serializable {
        private static final long serialVersionUID = 1L;
        public String version;
        public String date;
        public List<String> items;
    }

    public List<ReleaseNoteData> releasenotes = null;

    public ReleaseNoteDataModel(Context context) {
        final String jsonString = FileUtils.readString(FileUtils.openAsset(context, "releasenote.json"));
        final Gson gson = new Gson();
        // Only the releasenotes list of this throwaway parse is kept; if Gson yields null,
        // releasenotes stays null.
        final ReleaseNoteDataModel data = gson.fromJson(jsonString, ReleaseNoteDataModel.class);
        if (data != null) {
            this.releasenotes = data.releasenotes;
        }
    }
}
