package com.sysazo.ui.fragment.contents.daily.model.proguard;

import com.google.gson.a.c_2;

import java.io.Serializable;

public class PTravelLineValue implements Serializable {
    private static final long serialVersionUID = 1L;

    public static class TrainValue implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * Unlike mDirection, this has no annotation, and this class never assigns it. getName()
         * returns null on a new instance.
         */
        private String mName;

        @c_2(oD = "mDirection", oE = "ajd")
        private String mDirection;

        public String getName() {
            return mName;
        }

        public String getDirection() {
            return mDirection;
        }
    }

    @c_2(oD = "mMethod", oE = "aOL")
    private String mMethod;

    @c_2(oD = "mTravelLineName", oE = "aOM")
    private String mTravelLineName;

    public String getMethod() {
        return mMethod;
    }

    public String getTravelLineName() {
        return mTravelLineName;
    }
}
