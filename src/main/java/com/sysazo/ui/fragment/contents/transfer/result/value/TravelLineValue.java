/*
 * Holds a travel line's name and an snb value read from a JSON object, with the nested
 * TravelLineDetailValue reading a name and a dir value the same way. Both constructors are
 * package-private, so only classes in this package create them, and only the names have getters.
 */
package com.sysazo.ui.fragment.contents.transfer.result.value;

import com.sysazo.util.JsonHelper;

import java.io.Serializable;

import org.json.JSONObject;

public class TravelLineValue implements Serializable {

    private String mMethod;
    private String mTravelLineName;

    TravelLineValue(JSONObject jsonObject) {
        mMethod = JsonHelper.getString(jsonObject, "snb");
        mTravelLineName = JsonHelper.getString(jsonObject, "name");
    }

    public String getTravelLineName() {
        return mTravelLineName;
    }

    public static class TravelLineDetailValue implements Serializable {
        private String mName;
        private String mDirection;

        TravelLineDetailValue(JSONObject jsonObject) {
            mName = JsonHelper.getString(jsonObject, "name");
            mDirection = JsonHelper.getString(jsonObject, "dir");
        }

        public String getName() {
            return mName;
        }
    }

}
