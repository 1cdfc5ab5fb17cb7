/*
 * A serializable holder for one detailed rail-info entry, filled through setters and read back
 * through getters. Most values are kept as raw strings, alongside a list of unusable section
 * strings and a list of detail links. Only the condition string is converted into a typed value,
 * and that happens when the caller asks for it with a Context.
 */
package com.sysazo.ui.fragment.contents.railInfo.value;

import android.content.Context;

import java.io.Serializable;
import java.util.List;

/**
 * 路線情報詳細のデータクラス。
 */
public class RailInfoDetailData implements Serializable {

    private String mRailInfoId;
    private String mRailId;
    private String mColor;
    private String mRailName;
    private String mCondition;
    private String mTime;
    private String mIconName;
    private String mSummary;
    private String mDetail;
    private String mSectionName;
    private String mOpacity;
    /**
     * Section strings stored by reference, exactly as passed to setUnUseSection; may be null until
     * set.
     */
    private List<String> mUnUseSection;
    /**
     * Link list stored by reference, exactly as passed to setLinks; may be null until set.
     */
    private List<RailInfoDetailLink> mLinks;

    public String getColor() {
        return mColor;
    }

    public String getCondition() {
        return mCondition;
    }

    /**
     * Parses the raw condition string on every call; nothing is cached, so the result follows the
     * latest setCondition value and whatever RailInfoCondition.parse makes of it, including null.
     */
    public RailInfoCondition getConditionValue(Context context) {
        return RailInfoCondition.parse(context, mCondition);
    }

    public String getDetail() {
        return mDetail;
    }

    public String getIconName() {
        return mIconName;
    }

    public List<RailInfoDetailLink> getLinks() {
        // Returns the stored list itself, so changes the caller makes to it are seen by this
        // object.
        return mLinks;
    }

    public String getOpacity() {
        // Opacity stays a string here; nothing in this class parses it into a number.
        return mOpacity;
    }

    public String getRailId() {
        return mRailId;
    }

    public String getRailInfoId() {
        return mRailInfoId;
    }

    public String getRailName() {
        return mRailName;
    }

    public String getSectionName() {
        return mSectionName;
    }

    public String getTime() {
        return mTime;
    }

    public List<String> getUnUseSection() {
        // Returns the stored list itself, not a copy.
        return mUnUseSection;
    }

    public void setColor(String color) {
        mColor = color;
    }

    public void setCondition(String condition) {
        mCondition = condition;
    }

    public void setDetail(String detail) {
        mDetail = detail;
    }

    public void setIconName(String iconName) {
        mIconName = iconName;
    }

    public void setLinks(List<RailInfoDetailLink> links) {
        mLinks = links;
    }

    public void setOpacity(String opacity) {
        mOpacity = opacity;
    }

    public void setRailId(String railId) {
        mRailId = railId;
    }

    public void setRailInfoId(String railInfoId) {
        mRailInfoId = railInfoId;
    }

    public void setRailName(String railName) {
        mRailName = railName;
    }

    public void setSectionName(String sectionName) {
        mSectionName = sectionName;
    }

    public void setSummary(String summary) {
        // The summary is kept like the other fields but has no getter in this class.
        mSummary = summary;
    }

    public void setTime(String time) {
        mTime = time;
    }

    public void setUnUseSection(List<String> unUseSection) {
        mUnUseSection = unUseSection;
    }

}
