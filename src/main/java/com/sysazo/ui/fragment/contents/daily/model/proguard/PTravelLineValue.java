/*
 * Gson-mapped, serializable record of one travel line: a method string and a line name, each read
 * from its named key or its short alternate. The nested TrainValue carries a train name and a
 * direction, but no outer field refers to it.
 */
package com.sysazo.ui.fragment.contents.daily.model.proguard;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PTravelLineValue implements Serializable {
    private static final long serialVersionUID = 1L;

    public static class TrainValue implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * Has no alternate key, unlike mDirection beside it.
         */
        private String mName;

        @SerializedName(value = "mDirection", alternate = {"ajd"})
        private String mDirection;

        public String getName() {
            return mName;
        }

        public String getDirection() {
            return mDirection;
        }
    }

    @SerializedName(value = "mMethod", alternate = {"aOL"})
    private String mMethod;

    @SerializedName(value = "mTravelLineName", alternate = {"aOM"})
    private String mTravelLineName;

    public String getMethod() {
        return mMethod;
    }

    public String getTravelLineName() {
        return mTravelLineName;
    }
}
