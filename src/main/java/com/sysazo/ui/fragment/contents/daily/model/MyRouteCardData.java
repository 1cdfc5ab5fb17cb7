/*
 * Flattens a transfer result into the values a my-route card shows: the route name and, for up to
 * three summary entries, the departure, arrival and necessary times and the change count. The rail
 * info flag is taken from the first entry only. All reading happens once in the constructor, and
 * the getters return the copied values.
 */
package com.sysazo.ui.fragment.contents.daily.model;

import com.sysazo.ui.fragment.contents.transfer.result.value.TransferCaptureOptions;
import com.sysazo.ui.fragment.contents.transfer.result.value.TransferResultValue;

import java.io.Serializable;
import java.util.List;

public class MyRouteCardData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String mRouteName;

    private String mDepartureTime;

    private String mArrivalTime;

    private String mNecessaryTime;

    private int mChange;

    private boolean mHasRailInfo;

    private String mAfter1DepartureTime;

    private String mAfter1ArrivalTime;

    private String mAfter1NecessaryTime;

    private int mAfter1Change;

    private String mAfter2DepartureTime;

    private String mAfter2ArrivalTime;

    private String mAfter2NecessaryTime;

    private int mAfter2Change;

    public MyRouteCardData(TransferResultValue resultValue) {
        mRouteName = resultValue.getRouteName();

        // The result must have a non-null summary list. Its value list may be null, which leaves
        // every field at its default: null strings, 0 counts and a false flag.
        List valueList = resultValue.getSummaryList().getValueList();
        TransferCaptureOptions captureOptions;
        TransferCaptureOptions afterCaptureOptions1;
        TransferCaptureOptions afterCaptureOptions2;
        if (valueList != null) {
            // A non-null list must hold at least one entry, since index 0 is read without a size
            // check. Each entry is cast to TransferCaptureOptions.
            captureOptions = (TransferCaptureOptions) valueList.get(0);
            if (captureOptions != null) {
                mDepartureTime = captureOptions.getDepartureTime();
                mArrivalTime = captureOptions.getArrivalTime();
                mNecessaryTime = captureOptions.getNecessaryTime();
                mChange = captureOptions.getChange();
                // Only the first entry sets the rail info flag. The later entries' flags are not
                // kept.
                mHasRailInfo = captureOptions.hasRailInfo();
            }
            // Entries two and three fill the After1 and After2 fields. With a list of two, the
            // After2 strings stay null and mAfter2Change stays 0. Entries past the third are
            // ignored.
            if (valueList.size() >= 2) {
                afterCaptureOptions1 = (TransferCaptureOptions) valueList.get(1);
                // A null entry skips only its own fields, so a null second entry still lets the
                // third be read.
                if (afterCaptureOptions1 != null) {
                    mAfter1DepartureTime = afterCaptureOptions1.getDepartureTime();
                    mAfter1ArrivalTime = afterCaptureOptions1.getArrivalTime();
                    mAfter1Change = afterCaptureOptions1.getChange();
                    mAfter1NecessaryTime = afterCaptureOptions1.getNecessaryTime();
                }
                if (valueList.size() >= 3) {
                    afterCaptureOptions2 = (TransferCaptureOptions) valueList.get(2);
                    if (afterCaptureOptions2 != null) {
                        mAfter2DepartureTime = afterCaptureOptions2.getDepartureTime();
                        mAfter2ArrivalTime = afterCaptureOptions2.getArrivalTime();
                        mAfter2Change = afterCaptureOptions2.getChange();
                        mAfter2NecessaryTime = afterCaptureOptions2.getNecessaryTime();
                    }
                }
            }
        }
    }

    public String getAfter1ArrivalTime() {
        return mAfter1ArrivalTime;
    }

    public int getAfter1Change() {
        return mAfter1Change;
    }

    public String getAfter1DepartureTime() {
        return mAfter1DepartureTime;
    }

    public String getAfter1NecessaryTime() {
        return mAfter1NecessaryTime;
    }

    public String getAfter2ArrivalTime() {
        return mAfter2ArrivalTime;
    }

    public int getAfter2Change() {
        return mAfter2Change;
    }

    public String getAfter2DepartureTime() {
        return mAfter2DepartureTime;
    }

    public String getAfter2NecessaryTime() {
        return mAfter2NecessaryTime;
    }

    public String getArrivalTime() {
        return mArrivalTime;
    }

    public int getChange() {
        return mChange;
    }

    public String getDepartureTime() {
        return mDepartureTime;
    }

    public String getNecessaryTime() {
        return mNecessaryTime;
    }

    public String getRouteName() {
        return mRouteName;
    }

    public boolean isHasRailInfo() {
        return mHasRailInfo;
    }

}
