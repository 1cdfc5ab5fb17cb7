/*
 * Draws a one-row summary of a route. Each section becomes an icon or a colored line badge,
 * optionally followed by a via-station name, with arrows between pieces and a goal icon at the
 * end. setHighlightData stores the section list and requests layout. onMeasure then discards every
 * child and rebuilds the row, measuring each piece against the width still free. When the next
 * piece plus an arrow would not fit, a dotted line is placed and the remaining sections are
 * dropped. The addView, removeAllViews and removeViewAt overrides throw, so children change only
 * through the in-layout calls made while measuring.
 */
package com.sysazo.ui.fragment.contents.transfer.result;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.fragment.contents.transfer.result.value.RouteSection;

import java.util.List;

/**
 * ルートハイライトレイアウト.<br>
 *
 */
public class RouteHighlightLayout extends LinearLayout {

    /**
     * Inflates every piece of the row; each constructor sets it from the given context, and
     * initInflater then sets it again from getContext().
     */
    private LayoutInflater mInflater;
    /** コンテキスト. */
    private Context mContext;
    /** ルートサマリのアイテムリスト. */
    private List<RouteSection> highlightItems;

    public RouteHighlightLayout(Context context) {
        super(context);
        mInflater = LayoutInflater.from(context);
        mContext = context;
        initInflater();
    }

    public RouteHighlightLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInflater = LayoutInflater.from(context);
        mContext = context;
        initInflater();
    }

    public RouteHighlightLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mInflater = LayoutInflater.from(context);
        mContext = context;
        initInflater();
    }

    /**
     * Builds a rounded badge showing the line name. The first three characters of lineColor are
     * replaced with "#e6" before parsing, so the fill keeps the rest of lineColor's digits. When
     * Color.parseColor rejects the result, parseColor returns -1 and the badge falls back to gray
     * 0xFF999999.
     */
    private View createLineBadge(String lineName, String lineColor) {
        TextView lineBadge = (TextView) mInflater.inflate(R.layout.trn_result_summary_highlight_original_icon, this, false);
        lineBadge.setText(lineName);
        final GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(8);
        int color = parseColor("#e6" + lineColor.substring(3));
        if (color == -1) {
            drawable.setColor(0xFF999999);
        } else {
            drawable.setColor(color);
        }
        // setBackground exists only from API 16 (JELLY_BEAN), so older devices need the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            //noinspection deprecation
            lineBadge.setBackgroundDrawable(drawable);
        } else {
            lineBadge.setBackground(drawable);
        }

        return lineBadge;
    }

    /**
     * Maps a non-train section type to its transport icon, testing walk, flight, ferry, bus and
     * car in that order; a null type, or one matching none of them, yields -1.
     */
    private int getTransportIconRes(RouteSection.RouteSectionType sectionType) {
        int transportIconRes = -1;

        if (sectionType != null) {
            if (sectionType.isWalk()) {
                transportIconRes = R.drawable.cmn_icon_walk;
            } else if (sectionType.isFlight()) {
                transportIconRes = R.drawable.cmn_icon_airplane;
            } else if (sectionType.isFerry()) {
                transportIconRes = R.drawable.cmn_icon_ferry;
            } else if (sectionType.isBus()) {
                transportIconRes = R.drawable.cmn_icon_bus;
            } else if (sectionType.isCar()) {
                transportIconRes = R.drawable.cmn_icon_car;
            }
        }

        return transportIconRes;
    }

    /**
     * Chooses the view for a non-via section. A train uses its line mark, resolved through
     * getIconResourceId; without a mark it uses a color badge when both color and name are
     * non-empty, and otherwise wgt_cicon06w. Other types go through getTransportIconRes, and a
     * null type gets wgt_cicon06w.
     */
    private View createItemView(RouteSection item) {
        String lineMark = item.getLineIcon();
        String lineColor = item.getRealLineColor();
        String lineName = item.getLineName();
        RouteSection.RouteSectionType sectionType = item.getSectionType();

        View itemView = null;

        if (sectionType != null) {
            if (sectionType.isTrain()) {
                if (!TextUtils.isEmpty(lineMark)) {
                    itemView = createIconView(getIconResourceId(lineMark));
                } else if (!TextUtils.isEmpty(lineColor) && !TextUtils.isEmpty(lineName)) {
                    itemView = createLineBadge(lineName, lineColor);
                } else {
                    itemView = createIconView(R.drawable.wgt_cicon06w);
                }
            } else {
                final int transportIconRes = getTransportIconRes(sectionType);
                itemView = createIconView(transportIconRes);
            }
        } else {
            itemView = createIconView(R.drawable.wgt_cicon06w);
        }

        return itemView;
    }

    /**
     * Takes plain pixel sizes (onMeasure passes MeasureSpec.getSize results) and wraps them as
     * AT_MOST width and UNSPECIFIED height, so the dotted line's measured size can be read before
     * it is added.
     */
    private View createDottedLine(int widthMeasureSpec, int heightMeasureSpec) {
        TextView viaSpot = (TextView) mInflater.inflate(R.layout.trn_result_summary_highlight_dotted_line, this, false);
        viaSpot.setLayoutParams(toLayoutParams(viaSpot));
        viaSpot.measure(MeasureSpec.makeMeasureSpec(widthMeasureSpec, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(heightMeasureSpec, MeasureSpec.UNSPECIFIED));

        return viaSpot;
    }

    /**
     * Reuses the rail icon layout with the routeicon_goal image and measures it the same way, so
     * its width can be tested against the space left at the end of the row.
     */
    private View createGoalIcon(int widthMeasureSpec, int heightMeasureSpec) {
        ImageView goalIcon = (ImageView) mInflater.inflate(R.layout.trn_result_summary_highlight_rail_icon, this, false);
        goalIcon.setImageResource(R.drawable.routeicon_goal);
        goalIcon.setLayoutParams(toLayoutParams(goalIcon));
        goalIcon.measure(MeasureSpec.makeMeasureSpec(widthMeasureSpec, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(heightMeasureSpec, MeasureSpec.UNSPECIFIED));

        return goalIcon;
    }

    /**
     * onMeasure builds one arrow that is never added, only to read its width for the fit test, and
     * a fresh arrow for each separator it does add, since a View can have only one parent.
     */
    private View createArrow(int widthMeasureSpec, int heightMeasureSpec) {
        TextView arrow = (TextView) mInflater.inflate(R.layout.trn_result_summary_highlight_arrow, this, false);
        arrow.setLayoutParams(toLayoutParams(arrow));
        arrow.measure(MeasureSpec.makeMeasureSpec(widthMeasureSpec, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(heightMeasureSpec, MeasureSpec.UNSPECIFIED));

        return arrow;
    }

    /**
     * Returns the child's own params, or this LinearLayout's defaults when the child has none, so
     * addViewInLayout always receives non-null params.
     */
    private LayoutParams toLayoutParams(View child) {
        LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = generateDefaultLayoutParams();
        }

        return layoutParams;
    }

    /**
     * Reports whether the last laid-out line of the TextView has ellipsized characters; returns
     * false when there is no view, no Layout yet, or no lines.
     */
    private static boolean isEllipsized(TextView textView) {
        boolean isEllipsized = false;

        if (textView != null) {
            final Layout layout = textView.getLayout();
            if (layout != null) {
                final int lineCount = layout.getLineCount();
                if (lineCount < 1) {
                    isEllipsized = false;
                    return isEllipsized;
                }
                final int ellipsisCount = layout.getEllipsisCount(lineCount - 1);
                if (ellipsisCount <= 0) {
                    isEllipsized = false;
                } else {
                    isEllipsized = true;
                }
            }
        }

        return isEllipsized;
    }

    /**
     * Turns a malformed color string into -1 instead of an exception; createLineBadge treats -1 as
     * a failed parse.
     */
    private int parseColor(String color) {
        int rgb = -1;

        try {
            rgb = Color.parseColor(color);
        } catch (Exception e) {
            // 解析に失敗した時のみ -1 を返す
        }

        return rgb;
    }

    /**
     * アイコン番号からリソースIDを取得する.
     *
     * @param iconNum             アイコン番号
     * @return リソースID
     */
    private int getIconResourceId(String iconNum) {
        final int DEFAULT_ICON = R.drawable.wgt_cicon06w;
        int resourceId = DEFAULT_ICON;

        try {
            // Drops the last four characters of iconNum and looks up a drawable of that name in
            // the app package, so a ten-character value is searched by its first six characters.
            // getIdentifier returns 0 when no such drawable exists, and a string shorter than four
            // characters throws; both cases end at the default icon.
            resourceId = getResources().getIdentifier(iconNum.substring(0, iconNum.length() - 4), "drawable", mContext.getPackageName());
            if (resourceId == 0) {
                resourceId = DEFAULT_ICON;
            }
        } catch (Resources.NotFoundException e) {
            resourceId = DEFAULT_ICON;
        } catch (Exception e) {
            resourceId = DEFAULT_ICON;
        }

        return resourceId;
    }

    private View createViaStationView(String stationName) {
        TextView viaSpot = (TextView) mInflater.inflate(R.layout.trn_result_summary_highlight_via_station, this, false);

        // Names of six characters or more are cut to their first four characters plus "…". For
        // example, "ABCDEF" becomes "ABCD…", while a five-character name stays whole, so a shown
        // name is at most five characters.
        final int MAXIMUM_STATION_NAME_LENGTH = 6;
        final int STATION_NAME_LENGTH_NOT_CUT = 5;

        if (stationName.length() >= MAXIMUM_STATION_NAME_LENGTH) {
            stationName = stationName.substring(0, STATION_NAME_LENGTH_NOT_CUT - 1) + "…";
        }

        viaSpot.setText(stationName);

        return viaSpot;
    }

    private View createIconView(int iconRes) {
        ImageView viaSpot = (ImageView) mInflater.inflate(R.layout.trn_result_summary_highlight_rail_icon, this, false);
        viaSpot.setImageResource(iconRes);

        return viaSpot;
    }

    /**
     * Replaces mInflater with one built from getContext(), which is the context each constructor
     * passed to super.
     */
    private void initInflater() {
        mInflater = LayoutInflater.from(getContext());
    }

    /**
     * Every addView overload throws, so outside code cannot insert children; onMeasure adds its
     * pieces with addViewInLayout, which does not go through these methods.
     */
    @Override
    public void addView(View child) {
        throw new UnsupportedOperationException("addView(View) is not supported.");
    }

    @Override
    public void addView(View child, int index) {
        throw new UnsupportedOperationException("addView(View, int) is not supported.");
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        throw new UnsupportedOperationException("addView(View, int, LayoutParams) is not supported.");
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        throw new UnsupportedOperationException("addView(View, LayoutParams) is not supported.");
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Drops the previous pass's children without requesting another layout, as this runs
        // inside a measure pass. super.onMeasure then sets a baseline size, which is the final
        // size when no data has been set.
        removeAllViewsInLayout();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (highlightItems != null) {
            final int specWidth = MeasureSpec.getSize(widthMeasureSpec);
            final int specHeight = MeasureSpec.getSize(heightMeasureSpec);
            final View goalIcon = createGoalIcon(specWidth, specHeight);
            final View dottedLine = createDottedLine(specWidth, specHeight);
            final View dummyArrow = createArrow(specWidth, specHeight);

            int ellipsized = 0;
            int usedWidth = dottedLine.getMeasuredWidth();
            int maxHeight = 0;

            for (int i = 0; i < highlightItems.size(); i++) {
                int addedWidth;
                int viewHeight;
                final RouteSection item = highlightItems.get(i);

                final boolean via = item.isVia();
                // Via sections get no icon of their own; only their station name may be shown.
                if (!via) {
                    View itemView = createItemView(item);
                    final LayoutParams layoutParams = toLayoutParams(itemView);
                    itemView.setLayoutParams(layoutParams);
                    itemView.measure(MeasureSpec.makeMeasureSpec(specWidth - usedWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(specHeight, MeasureSpec.UNSPECIFIED));

                    addedWidth = itemView.getMeasuredWidth();
                    viewHeight = itemView.getMeasuredHeight();

                    // The piece and a trailing arrow must fit strictly inside the width. If they
                    // do not, the icon is discarded and the dotted line takes its place, and
                    // ellipsized keeps the goal icon out.
                    if (addedWidth + usedWidth + dummyArrow.getMeasuredWidth() >= specWidth) {
                        ellipsized = 1;
                        addViewInLayout(dottedLine, -1, dottedLine.getLayoutParams(), true);
                        usedWidth += dottedLine.getMeasuredWidth();
                        maxHeight = Math.max(maxHeight, dottedLine.getMeasuredHeight());
                        break;
                    } else {
                        addViewInLayout(itemView, -1, layoutParams, true);

                        final View arrow = createArrow(specWidth, specHeight);
                        addViewInLayout(arrow, -1, arrow.getLayoutParams(), true);
                        usedWidth = arrow.getMeasuredWidth() + usedWidth + addedWidth;
                        maxHeight = Math.max(maxHeight, viewHeight);
                    }
                }

                String viaStationName = item.getViaStationName();
                if (!TextUtils.isEmpty(viaStationName)) {
                    // A station name is shown only when the next section is not a via section or
                    // this is the last section, so in a run of via sections only the last one's
                    // name appears.
                    final boolean nextViaSectionExists = i + 1 < highlightItems.size();
                    final boolean nextViaSectionisVia;
                    if (nextViaSectionExists) {
                        final RouteSection nextSection = highlightItems.get(i + 1);
                        nextViaSectionisVia = nextSection.isVia();
                    } else {
                        nextViaSectionisVia = false;
                    }
                    if (!nextViaSectionisVia) {
                        View stationView = createViaStationView(viaStationName);
                        final LayoutParams viaLayoutParams = toLayoutParams(stationView);
                        stationView.setLayoutParams(viaLayoutParams);
                        stationView.measure(MeasureSpec.makeMeasureSpec(specWidth - usedWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(specHeight, MeasureSpec.UNSPECIFIED));

                        addedWidth = stationView.getMeasuredWidth();
                        viewHeight = stationView.getMeasuredHeight();

                        // A name that does not fit with an arrow is still added, measured AT_MOST
                        // the remaining width. The dotted line follows it only when isEllipsized
                        // reports false and the name holds no "…".
                        if (addedWidth + usedWidth + dummyArrow.getMeasuredWidth() >= specWidth) {
                            // 長いので全部省略
                            ellipsized = 1;
                            addViewInLayout(stationView, -1, viaLayoutParams, true);
                            // The dotted line is skipped when the name already shows it was cut,
                            // either through the TextView's own ellipsis or through the "…" added
                            // by createViaStationView.
                            final boolean isEllipsized = isEllipsized((TextView) stationView)
                                    || ((TextView) stationView).getText().toString().contains("…");
                            if (!isEllipsized) {
                                addViewInLayout(dottedLine, -1, dottedLine.getLayoutParams(), true);
                            }
                            // Only the name's width is added here, because no arrow follows it.
                            usedWidth += addedWidth;
                            maxHeight = Math.max(maxHeight, viewHeight);
                            break;
                        } else {
                            addViewInLayout(stationView, -1, viaLayoutParams, true);


                            final View arrow = createArrow(specWidth, specHeight);
                            addViewInLayout(arrow, -1, arrow.getLayoutParams(), true);
                            usedWidth = addedWidth + usedWidth + arrow.getMeasuredWidth();
                            maxHeight = Math.max(maxHeight, viewHeight);
                        }
                    }

                }
            }

            // When nothing was cut, the goal icon is added if it fits in the width left; otherwise
            // the dotted line stands in for it. usedWidth still includes the dotted-line
            // reservation at this point.
            if (ellipsized != 1) {
                final int goalIconWidth = goalIcon.getMeasuredWidth();
                if (goalIconWidth + usedWidth < specWidth) {
                    addViewInLayout(goalIcon, -1, goalIcon.getLayoutParams(), true);
                    maxHeight = Math.max(maxHeight, goalIcon.getMeasuredHeight());
                } else {
                    addViewInLayout(dottedLine, -1, dottedLine.getLayoutParams(), true);
                    maxHeight = Math.max(maxHeight, dottedLine.getMeasuredHeight());
                }
            }

            // The row claims the full spec width, within what resolveSize allows, and the height
            // of its tallest child.
            final int maxWidth = specWidth;
            setMeasuredDimension(resolveSize(maxWidth, widthMeasureSpec), resolveSize(maxHeight, heightMeasureSpec));
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // When the last two children are both TextViews whose text contains "…", the last one is
        // removed, so the row does not end with two cut pieces side by side. getChildAt returns
        // null for an index out of range, so with fewer than two children the instanceof checks
        // fail and nothing changes.
        final View view1 = getChildAt(getChildCount() - 2);
        if (view1 instanceof TextView) {
            final TextView textView1 = (TextView) view1;
            String text1 = textView1.getText().toString();
            if (text1.contains("…")) {
                // 全部省略されている
                final View view2 = getChildAt(getChildCount() - 1);
                if (view2 instanceof TextView) {
                    final TextView textView2 = (TextView) view2;
                    String text2 = textView2.getText().toString();
                    if (text2.contains("…")) {
                        removeView(textView2);
                    }
                }
            }
        }
    }

    /**
     * removeView未対応.
     *
     * @throws UnsupportedOperationException
     */
    @Override
    public void removeAllViews() {
        // onMeasure clears children with removeAllViewsInLayout instead, which does not reach this
        // override.
        throw new UnsupportedOperationException("removeAllViews() is not supported");
    }

    /**
     * removeView未対応.
     *
     * @throws UnsupportedOperationException
     */
    @Override
    public void removeViewAt(int index) {
        throw new UnsupportedOperationException("removeViewAt(int) is not supported");
    }

    /**
     * ルートサマリのアイテムリストをセットする.
     *
     * @param items ルートサマリのアイテムリスト
     */
    public void setHighlightData(List<RouteSection> items) {
        // The list is kept by reference, and requestLayout leads to onMeasure, which rebuilds the
        // row from it; passing null leaves the row empty after the next measure.
        highlightItems = items;
        requestLayout();
    }

}
