/*
 * Builds a vertical fare diagram for one route: for each route section it appends a station row
 * (transfer or pass-through) and then a section row with line colour, icon and names, beside which
 * a normal-fare and a special-fare bracket are drawn with arrow backgrounds. bindFareDetail walks
 * the sections and decides, for each one, whether any fare starts or ends there. bindFareLine
 * turns those flags into an up, down, two-way or continuing arrow, and it consumes fare entries in
 * list order through normalFareIndex and specialFareIndex. The active/ended flags left by one
 * section decide how the next station row draws its bracket, so rows must be added strictly in
 * route order.
 */
package com.sysazo.ui.fragment.contents.transfer.result;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysazo.util.FareUtil;
import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.base.page.BasePageFragment;
import com.sysazo.ui.fragment.contents.transfer.result.value.MoveValue;
import com.sysazo.ui.fragment.contents.transfer.result.value.TransferResultFareDetailValue;
import com.sysazo.ui.fragment.contents.transfer.result.value.TransferResultSectionValue;
import com.sysazo.ui.fragment.contents.transfer.result.value.TravelLineValue;

import java.util.ArrayList;
import java.util.List;

public class TransferResultFareDetailView extends LinearLayout {

    /**
     * Background drawables for one fare bracket column; Normal and Special share the up and down
     * arrows and differ in the two-way, continuing and pass-through pieces.
     */
    private enum FareLineType {
        Normal(R.drawable.fare_detail_twoway_arrow_darkgray,
                R.drawable.fare_detail_up_arrow_darkgray,
                R.drawable.fare_detail_down_arrow_darkgray,
                R.drawable.fare_detail_none_arrow_darkgray,
                R.drawable.fare_detail_pass_through_arrow_darkgray),
        Special(R.drawable.fare_detail_twoway_arrow_gray,
                R.drawable.fare_detail_up_arrow_darkgray,
                R.drawable.fare_detail_down_arrow_darkgray,
                R.drawable.fare_detail_none_arrow_gray,
                R.drawable.fare_detail_pass_through_arrow_gray);

        private int twoWayArrowRes;
        private int upArrowRes;
        private int downArrowRes;
        private int noneArrowRes;
        private int passThroughArrowRes;

        FareLineType(int twoWayArrowRes, int upArrowRes, int downArrowRes, int noneArrowRes, int passThroughArrowRes) {
            this.twoWayArrowRes = twoWayArrowRes;
            this.upArrowRes = upArrowRes;
            this.downArrowRes = downArrowRes;
            this.noneArrowRes = noneArrowRes;
            this.passThroughArrowRes = passThroughArrowRes;
        }

        private int getTwoWayArrowRes() {
            return twoWayArrowRes;
        }

        private int getUpArrowRes() {
            return upArrowRes;
        }

        private int getDownArrowRes() {
            return downArrowRes;
        }

        private int getNoneArrowRes() {
            return noneArrowRes;
        }

        private int getPassThroughArrowRes() {
            return passThroughArrowRes;
        }

    }

    /**
     * Obtained in bindFareDetail; every row builder inflates through it, so none of them can run
     * before that call.
     */
    private LayoutInflater mInflater;

    /**
     * Bracket state carried from section to section: active means a fare has opened, and ended
     * means the most recent arrow closed one. bindFareLine writes these flags and the station rows
     * read them. After an up arrow (true, false) the next station shows the continuing piece;
     * after a down arrow (false, true) it shows nothing.
     */
    private boolean normalLineActive;
    private boolean normalLineEnded;
    private boolean specialLineActive;
    private boolean specialLineEnded;
    /**
     * Recomputed for each section by bindFareDetail: whether some fare starts at this section's
     * start node, or ends at its goal node.
     */
    private boolean hasNormalFare;
    private boolean hasNormalFareEnd;
    private boolean hasSpecialFare;
    private boolean hasSpecialFareEnd;
    /**
     * Reset per section in addSectionView and set by bindFareLine when a special entry is shown as
     * the single "other" image; bindSectionLine then reads it to show the other button.
     */
    private boolean hasOtherButton;

    /**
     * Fares are consumed in list order: each section where a fare starts takes the entry at
     * normalFareIndex and advances the index, so the list must follow the route order.
     */
    private List<TransferResultFareDetailValue> fareList;
    private int normalFareIndex;
    /**
     * Consumed the same way, but specialFareIndex only advances when the entry added at least one
     * child view.
     */
    private List<TransferResultFareDetailValue> mSpecialFareList;
    private int specialFareIndex;
    private BasePageFragment pageFragment;

    /**
     * All counters and flags are cleared here and nowhere else, so one instance is bound only
     * once.
     */
    public TransferResultFareDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        normalFareIndex = 0;
        specialFareIndex = 0;
        hasOtherButton = false;
        normalLineActive = false;
        normalLineEnded = false;
        specialLineActive = false;
        specialLineEnded = false;
        hasNormalFare = false;
        hasNormalFareEnd = false;
        hasSpecialFare = false;
        hasSpecialFareEnd = false;
    }

    /**
     * Picks the mode icon in the order walk, flight, ferry, bus, car, then transfer; any other
     * mode, or a null method, yields -1. For a transfer, the line icon name loses its last four
     * characters before the drawable lookup, e.g. "line_a.png" becomes "line_a". A name of four
     * characters or fewer yields -1, and a name with no matching drawable yields 0 from
     * getIdentifier.
     */
    private int getMoveIconResId(String iconName, MoveValue.MethodValue methodValue) {
        int iconResId = -1;
        if (methodValue != null) {
            if (methodValue.isWalk()) {
                iconResId = R.drawable.cmn_icon_walk;
            } else if (methodValue.isFlight()) {
                iconResId = R.drawable.cmn_icon_airplane;
            } else if (methodValue.isFerry()) {
                iconResId = R.drawable.cmn_icon_ferry;
            } else if (methodValue.isBus()) {
                iconResId = R.drawable.cmn_icon_bus;
            } else if (methodValue.isCar()) {
                iconResId = R.drawable.cmn_icon_car;
            } else if (methodValue.isTransfer()) {
                if (!TextUtils.isEmpty(iconName) && iconName.length() > 4) {
                    iconName = iconName.substring(0, iconName.length() - 4);
                    iconResId = getResources().getIdentifier(
                            iconName,
                            "drawable",
                            getContext().getPackageName());
                }
            }
        }
        return iconResId;
    }

    /**
     * Fills a riding section row: line colour bar, mode icon, line, train and direction labels,
     * and the other button. It runs after bindFareLine for the same row, so specialFareIndex and
     * hasOtherButton already reflect this section.
     */
    private View bindSectionLine(TransferResultSectionValue sectionValue, final View root, final View fareDetailSectionLine,
            ImageView fareDetailLineIcon) {
        // 路線色の適用
        int color = parseColor(sectionValue.getRealLineColor());
        // parseColor reports a missing or unparsable colour as -1, and the bar then falls back to
        // opaque gray.
        if (color == -1) {
            fareDetailSectionLine.setBackgroundColor(0xFF999999);
        } else {
            fareDetailSectionLine.setBackgroundColor(color);
        }

        MoveValue moveValue = sectionValue.getMoveValue();
        if (moveValue != null) {
            fareDetailLineIcon.setImageResource(getMoveIconResId(sectionValue.getLineIconName(), moveValue.getMethodValue()));
        }

        // 路線名の取得
        if (sectionValue.isShowRealLineName()) {
            TextView fareDetailLineName = (TextView)root.findViewById(R.id.trn_result_detail_fare_line_name);
            setTextOrHide(fareDetailLineName, sectionValue.getRealLineName());
        }

        if (moveValue != null) {
            // 列車名の取得
            TextView fareDetailTrainName = (TextView)root.findViewById(R.id.trn_result_detail_fare_train_name);
            setTextOrHide(fareDetailTrainName, getTrainName(moveValue.getTrainValue(), moveValue.getTravelLine()));
        }
        // 方向の取得
        TextView fareDetailDirection = (TextView)root.findViewById(R.id.trn_result_detail_fare_direction);
        setTextOrHide(fareDetailDirection, sectionValue.getDirection());

        // The listener uses specialFareIndex as it was when this row was bound. Index - 1 is the
        // entry most recently consumed by bindFareLine at that moment.
        final int boundSpecialFareIndex = specialFareIndex;
        final TextView otherButton = (TextView)root.findViewById(R.id.trn_result_detail_fare_other_button);
        // On tap, opens the special fare page for the bound entry if that entry has a non-empty
        // special list; otherwise the button just hides itself.
        otherButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (boundSpecialFareIndex > 0) {
                    List<TransferResultFareDetailValue.SpecialFareValue> specialFareList =
                            mSpecialFareList.get(boundSpecialFareIndex - 1).getSpecialFareList();
                    if (specialFareList != null && !specialFareList.isEmpty()) {
                        pageFragment.startPage(
                                TransferResultSpecialFareFragment.newInstance(
                                        (ArrayList<TransferResultFareDetailValue.SpecialFareValue>) specialFareList),
                                false);
                        return;
                    }
                }
                otherButton.setVisibility(View.GONE);
            }
        });

        // The button is only ever made visible here; when hasOtherButton is false it keeps its
        // layout visibility.
        if (hasOtherButton) {
            otherButton.setVisibility(View.VISIBLE);
        }
        return root;
    }

    /**
     * Walk sections use the walk colour and icon regardless of the section's own line colour, and
     * show the walk label, hiding the distance text when it is empty.
     */
    private View bindWalkSection(String walkDistance, View root, View fareDetailSectionLine,
            ImageView fareDetailLineIcon) {
        fareDetailSectionLine.setBackgroundColor(
                getContext().getResources().getColor(R.color.transfer_result_detail_section_walk_line));
        fareDetailLineIcon.setImageResource(R.drawable.cmn_icon_walk);
        TextView fareDetailWalkDistance = (TextView)root.findViewById(R.id.trn_result_detail_fare_walk);
        fareDetailWalkDistance.setVisibility(View.VISIBLE);
        setTextOrHide(
                (TextView)root.findViewById(R.id.trn_result_detail_fare_walk_distance),
                walkDistance);
        return root;
    }

    /**
     * An IC fare that FareUtil accepts takes priority and gets the IC icon with 3 px padding;
     * otherwise the plain fare is used unless it is empty or "0". Both paths go through
     * setFareText as Normal, so no special styling is applied, and an unusable value hides the
     * view.
     */
    private TextView bindFare(TextView fare, TransferResultFareDetailValue fareDetailValue) {
        String fareText = null;
        if (FareUtil.isValidFare(getContext(), fareDetailValue.getIcFare())) {
            Drawable icDrawable = ContextCompat.getDrawable(getContext(), R.drawable.icon_ic);
            fare.setCompoundDrawablePadding(3);
            fare.setCompoundDrawablesWithIntrinsicBounds(icDrawable, null, null , null);
            fareText = fareDetailValue.getIcFare();
        } else if (!TextUtils.isEmpty(fareDetailValue.getFare()) &&
                !TextUtils.equals(fareDetailValue.getFare(), "0")){
            fareText = fareDetailValue.getFare();
        }
        setFareText(fare, fareText, FareLineType.Normal, null);
        return fare;
    }

    private TextView setFareText(TextView fare, String fareText, FareLineType fareLineType,
            SpecialFareIcon specialFareIcon) {
        // The view is hidden for an empty or "0" fare, and also when FareUtil.formatFare returns
        // empty; otherwise the formatted amount is placed into the common_yen string. The icon,
        // padding and special colour are applied only on Special lines that come with an icon.
        if (!TextUtils.isEmpty(fareText) && !TextUtils.equals(fareText, "0")) {
            String fareYen = FareUtil.formatFare(fareText);
            if (!TextUtils.isEmpty(fareYen)) {
                if (fareLineType == FareLineType.Special && specialFareIcon != null) {
                    fare.setCompoundDrawablesWithIntrinsicBounds(specialFareIcon.getIconResId(), 0, 0 , 0);
                    fare.setCompoundDrawablePadding(3);
                    fare.setTextColor(ContextCompat.getColor(getContext(), R.color.transfer_result_detail_special_fare));
                }
                fare.setText(getContext().getString(R.string.common_yen, fareYen));
                fare.setVisibility(View.VISIBLE);
            } else {
                fare.setVisibility(View.GONE);
            }
        } else {
            fare.setVisibility(View.GONE);
        }
        return fare;
    }

    /**
     * Prefers the train detail name, then the travel line name; the empty fallback makes
     * setTextOrHide hide the label.
     */
    private String getTrainName(TravelLineValue.TravelLineDetailValue trainNameList,
            TravelLineValue mTravelLine) {
        if (trainNameList != null && !TextUtils.isEmpty(trainNameList.getName())) {
            return trainNameList.getName();
        } else if (mTravelLine != null && !TextUtils.isEmpty(mTravelLine.getTravelLineName())) {
            return mTravelLine.getTravelLineName();
        } else {
            return "";
        }
    }

    /**
     * Used by station rows: the bracket piece is drawn only while a fare is open and not yet
     * closed, and a null view is ignored.
     */
    private void setLineBackground(View fareDetailLine, boolean active, boolean ended, int res) {
        if (fareDetailLine != null) {
            if (active && !ended) {
                fareDetailLine.setBackgroundResource(res);
                fareDetailLine.setVisibility(View.VISIBLE);
            } else {
                fareDetailLine.setVisibility(View.GONE);
            }
        }
    }

    private void setTextOrHide(TextView view, String value) {
        if (!TextUtils.isEmpty(value)) {
            view.setText(value);
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Draws one bracket column for a section row and updates that column's active/ended flags.
     * Walk sections return before any change, so flags and indexes pass through them unchanged and
     * the line view keeps its layout state.
     */
    private void bindFareLine(FareLineType fareLineType, View root,
            View fareLine, TransferResultSectionValue sectionValue) {
        if (fareLine == null) {
            return;
        }

        // 徒歩の場合はライン表示を無しにする
        MoveValue moveValue = sectionValue.getMoveValue();
        if (moveValue != null) {
            MoveValue.MethodValue method = moveValue.getMethodValue();
            if (method != null && method.isWalk()) {
                return;
            }
        }

        switch (fareLineType) {
            case Normal:
                View normalFareField = root.findViewById(R.id.trn_result_detail_fare_normal_fare);
                // Trace for three sections where one fare starts at the first and ends at the
                // third: up arrow (active, not ended), then the continuing piece (still open),
                // then the down arrow (inactive, ended). A fare that starts and ends on the same
                // section gets the two-way arrow.
                if (hasNormalFare) {
                    // The start-node match only says that some fare starts here; the entry shown
                    // is the next unconsumed one, and nothing is shown once the list is exhausted.
                    if (normalFareIndex < fareList.size()) {
                        TransferResultFareDetailValue fareDetailValue = fareList.get(normalFareIndex);
                        bindFare(
                                (TextView)root.findViewById(R.id.trn_result_detail_fare_normal_fare_text),
                                fareDetailValue);
                        bindDistance(fareDetailValue, sectionValue, root);
                        normalFareField.setVisibility(View.VISIBLE);
                        normalFareIndex++;
                    }
                    if (hasNormalFareEnd) {
                        fareLine.setBackgroundResource(fareLineType.getTwoWayArrowRes());
                        fareLine.setVisibility(View.VISIBLE);
                        normalLineActive = true;
                        normalLineEnded = true;
                    } else {
                        fareLine.setBackgroundResource(fareLineType.getUpArrowRes());
                        fareLine.setVisibility(View.VISIBLE);
                        normalLineActive = true;
                        normalLineEnded = false;
                    }
                } else if (hasNormalFareEnd) {
                    fareLine.setBackgroundResource(fareLineType.getDownArrowRes());
                    fareLine.setVisibility(View.VISIBLE);
                    normalLineActive = false;
                    normalLineEnded = true;
                } else {
                    // After a two-way or down arrow, the column stays hidden until another fare
                    // starts.
                    if (normalLineActive) {
                        if (normalLineEnded) {
                            fareLine.setVisibility(View.GONE);
                        } else {
                            fareLine.setBackgroundResource(fareLineType.getNoneArrowRes());
                            fareLine.setVisibility(View.VISIBLE);
                            normalLineActive = true;
                            normalLineEnded = false;
                        }
                    } else {
                        fareLine.setVisibility(View.GONE);
                    }
                }
                break;

            case Special:
                ViewGroup specialFareField = (ViewGroup)root.findViewById(R.id.trn_result_detail_fare_special_fare);
                if (hasSpecialFare) {
                    // As in the Normal case, the entry shown is the next unconsumed one, not
                    // necessarily the one whose start node matched.
                    if (specialFareIndex < mSpecialFareList.size()) {
                        TransferResultFareDetailValue fareDetailValue = mSpecialFareList.get(specialFareIndex);
                        if (fareDetailValue != null) {
                            List<TransferResultFareDetailValue.SpecialFareValue> specialFareList = fareDetailValue.getSpecialFareList();
                            // If any special id lies in 64..95, the whole entry is shown as one
                            // "other" image and its individual fares are skipped; otherwise each
                            // special fare becomes its own labelled TextView.
                            boolean hasOtherArrow = false;
                            for (TransferResultFareDetailValue.SpecialFareValue value : specialFareList) {
                                int id = value.getId();
                                if (63 < id && id < 96) {
                                    hasOtherArrow = true;
                                    break;
                                }
                            }
                            // With hasOtherArrow set, the first pass adds the image and breaks, so
                            // at most one image is added per entry.
                            for (TransferResultFareDetailValue.SpecialFareValue value : specialFareList) {
                                if (!hasOtherArrow) {
                                    TextView fare = new TextView(getContext());
                                    specialFareField.addView(setFareText(fare, value.getFare(), FareLineType.Special, findSpecialFareIcon(value.getId())));
                                } else {
                                    TextView otherButton = new TextView(getContext());
                                    otherButton.setBackgroundResource(R.drawable.icon_fare_detail_other);
                                    specialFareField.addView(otherButton);
                                    hasOtherButton = true;
                                    break;
                                }
                            }
                            // Fare views hidden by setFareText still count as children. So only an
                            // empty list leaves the field hidden and the index unmoved, and the
                            // same entry is then tried again at the next start match.
                            if (specialFareField.getChildCount() > 0) {
                                specialFareField.setVisibility(View.VISIBLE);
                                specialFareIndex++;
                            } else {
                                specialFareField.setVisibility(View.GONE);
                            }
                        }
                    }
                    if (hasSpecialFareEnd) {
                        fareLine.setBackgroundResource(fareLineType.getTwoWayArrowRes());
                        fareLine.setVisibility(View.VISIBLE);
                        specialLineActive = true;
                        specialLineEnded = true;
                    } else {
                        fareLine.setBackgroundResource(fareLineType.getUpArrowRes());
                        fareLine.setVisibility(View.VISIBLE);
                        specialLineActive = true;
                        specialLineEnded = false;
                    }
                } else if (hasSpecialFareEnd) {
                    fareLine.setBackgroundResource(fareLineType.getDownArrowRes());
                    fareLine.setVisibility(View.VISIBLE);
                    specialLineActive = false;
                    specialLineEnded = true;
                } else {
                    if (specialLineActive) {
                        if (specialLineEnded) {
                            fareLine.setVisibility(View.GONE);
                        } else {
                            fareLine.setBackgroundResource(fareLineType.getNoneArrowRes());
                            fareLine.setVisibility(View.VISIBLE);
                            specialLineActive = true;
                            specialLineEnded = false;
                        }
                    } else {
                        fareLine.setVisibility(View.GONE);
                    }
                }
                break;

            default :
                break;
        }
    }

    /**
     * Distance is shown only for methods outside bus, car, ferry, flight, super express and walk,
     * and only when the fare entry carries a non-empty distance; a null move value or method hides
     * it.
     */
    private void bindDistance(TransferResultFareDetailValue fareDetailValue,
            TransferResultSectionValue sectionValue, View root) {
        TextView fareDetailDistance = (TextView)root.findViewById(R.id.trn_result_detail_fare_normal_distance);
        MoveValue moveValue = sectionValue.getMoveValue();
        if (moveValue == null) {
            fareDetailDistance.setVisibility(View.GONE);
        } else {
            MoveValue.MethodValue method = moveValue.getMethodValue();
            if (method == null || method.isBus() || method.isCar() || method.isFerry() ||
                    method.isFlight() || method.isSuperExpress() || method.isWalk()) {
                fareDetailDistance.setVisibility(View.GONE);
            } else {
                String fareDetailDistanceText = fareDetailValue.getDistance();
                if (!TextUtils.isEmpty(fareDetailDistanceText)) {
                    fareDetailDistance.setText(fareDetailDistanceText);
                    fareDetailDistance.setVisibility(View.VISIBLE);
                } else {
                    fareDetailDistance.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Binds both bracket columns before the row content, so bindSectionLine sees the updated
     * special index and other-button flag. The last section skips the brackets entirely, leaving
     * flags and indexes as they were.
     */
    private void addSectionView(boolean isLastSection, TransferResultSectionValue sectionValue) {
        hasOtherButton = false;

        View lineFieldView = mInflater.inflate(R.layout.trn_result_detail_fare_section_field, null);

        if (!isLastSection) {
            View fareLine = null;
            for (FareLineType fareLineType : FareLineType.values()) {
                switch (fareLineType) {
                    case Normal:
                        fareLine = lineFieldView.findViewById(R.id.trn_result_detail_fare_normal_line);
                        break;
                    case Special:
                        fareLine = lineFieldView.findViewById(R.id.trn_result_detail_fare_special_line);
                        break;
                    default:
                        break;
                }
                bindFareLine(fareLineType, lineFieldView, fareLine, sectionValue);
            }
        }

        View fareDetailSectionLine = lineFieldView.findViewById(R.id.trn_result_detail_fare_line);
        ImageView fareDetailLineIcon = (ImageView)lineFieldView.findViewById(R.id.trn_result_detail_fare_line_icon);

        // A section with no move value or no method is never added, although the bracket binding
        // above has already advanced its indexes and flags.
        if (sectionValue.getMoveValue() != null) {
            MoveValue.MethodValue methodValue = sectionValue.getMoveValue().getMethodValue();
            if (methodValue != null) {
                if (methodValue.isWalk()) {
                    addView(bindWalkSection(sectionValue.getWalkDistance(), lineFieldView, fareDetailSectionLine, fareDetailLineIcon));
                } else {
                    addView(bindSectionLine(sectionValue, lineFieldView, fareDetailSectionLine, fareDetailLineIcon));
                }
            }
        }
    }

    /**
     * Linear scan comparing each fare's start (or goal) name with the section's start (or goal)
     * node name. TextUtils.equals treats two nulls as equal, so a name missing on both sides
     * counts as a match. A null or empty list gives false.
     */
    private boolean isStartOrGoalMatch(boolean isStart,
            TransferResultSectionValue sectionValue, List<TransferResultFareDetailValue> mFareList) {
        boolean hasFare = false;
        if (mFareList != null && !mFareList.isEmpty()) {
            for (TransferResultFareDetailValue fareDetailValue : mFareList) {
                if (isStart) {
                    if (TextUtils.equals(fareDetailValue.getStartName(), sectionValue.getStartNodeName())) {
                        hasFare = true;
                        break;
                    }
                } else {
                    if (TextUtils.equals(fareDetailValue.getGoalName(), sectionValue.getGoalNodeName())) {
                        hasFare = true;
                        break;
                    }
                }
            }
        }
        return hasFare;
    }

    /**
     * Skipped only when the section is both start and goal. Pass-through stops get a bar split
     * between the previous and current line colours, and other stops get a transfer row. Both read
     * the bracket flags left by the previous section.
     */
    private void addStationView(String prevLineColor, TransferResultSectionValue sectionValue) {
        if (!sectionValue.isStart() || !sectionValue.isGoal()) {
            View stationView = null;
            if (sectionValue.isPassthrough()) {
                stationView = createPassThroughView(prevLineColor, sectionValue.getRealLineColor(), sectionValue.getPositionName());
            } else {
                stationView = createTransferStationView(sectionValue);
            }
            addView(stationView);
        }
    }

    /**
     * Same scan as isStartOrGoalMatch, but entries whose special list is null or empty never
     * match.
     */
    private boolean isSpecialStartOrGoalMatch(boolean isStart,
            TransferResultSectionValue sectionValue,
            List<TransferResultFareDetailValue> mSpecialFareList) {
        boolean hasFare = false;
        if (mSpecialFareList != null && !mSpecialFareList.isEmpty()) {
            for (TransferResultFareDetailValue fareDetailValue : mSpecialFareList) {
                List<TransferResultFareDetailValue.SpecialFareValue> specialFareList =
                        fareDetailValue.getSpecialFareList();
                if (specialFareList != null && !specialFareList.isEmpty()) {
                    if (isStart) {
                        if (TextUtils.equals(fareDetailValue.getStartName(), sectionValue.getStartNodeName())) {
                            hasFare = true;
                            break;
                        }
                    } else {
                        if (TextUtils.equals(fareDetailValue.getGoalName(), sectionValue.getGoalNodeName())) {
                            hasFare = true;
                            break;
                        }
                    }
                }
            }
        }
        return hasFare;
    }

    /**
     * Any string Color.parseColor rejects comes back as -1.
     */
    private int parseColor(String color) {
        int parseColor = -1;
        try {
            parseColor = Color.parseColor(color);
        } catch (Exception e) {
            // パースに失敗した場合は-1を返す
        }
        return parseColor;
    }

    /**
     * Ids of zero or below, and ids that no icon claims, map to SpecialFareIcon.NONE, so the
     * result is never null.
     */
    private SpecialFareIcon findSpecialFareIcon(int id) {
        SpecialFareIcon fareIcon = SpecialFareIcon.NONE;
        if (id > 0) {
            for (SpecialFareIcon specialFareIcon : SpecialFareIcon.values()) {
                if (id == specialFareIcon.getFareId()) {
                    fareIcon = specialFareIcon;
                    break;
                }
            }
        }
        return fareIcon;
    }

    /**
     * Transfer stop row: the station name, plus, for each column, the continuing piece while that
     * column's fare is still open.
     */
    private View createTransferStationView(TransferResultSectionValue sectionValue) {
        View transferStationFieldView =
                mInflater.inflate(R.layout.trn_result_detail_fare_transfer_station_field, null);

        TextView stationName = (TextView)transferStationFieldView.findViewById(R.id.transfer_result_detail_fare_transfer_station_name);
        stationName.setText(sectionValue.getPositionName());

        View fareLine = null;
        boolean active = false;
        boolean ended = false;
        for (FareLineType fareLineType : FareLineType.values()) {
            switch (fareLineType) {
                case Normal:
                    fareLine = transferStationFieldView.findViewById(R.id.trn_result_detail_fare_normal_line);
                    active = normalLineActive;
                    ended = normalLineEnded;
                    break;
                case Special:
                    fareLine = transferStationFieldView.findViewById(R.id.trn_result_detail_fare_special_line);
                    active = specialLineActive;
                    ended = specialLineEnded;
                    break;
                default:
                    break;
            }
            setLineBackground(fareLine, active, ended, fareLineType.getNoneArrowRes());
        }
        return transferStationFieldView;
    }

    /**
     * Pass-through row: each half of the bar takes a line colour with its first three characters
     * replaced by "#50", e.g. "#FF3366CC" becomes "#503366CC". The previous half is left alone
     * when the previous colour is null or the result fails to parse. The bracket columns use the
     * pass-through pieces.
     */
    private View createPassThroughView(String prevLineColor, String realLineColor, String positionName) {
        View passThroughStationFieldView =
                mInflater.inflate(R.layout.trn_result_detail_fare_pass_through_station_field, null);

        ImageView colorPrev = (ImageView)passThroughStationFieldView.findViewById(R.id.trn_result_detail_fare_pass_through_line_color_prev);
        ImageView colorNext = (ImageView)passThroughStationFieldView.findViewById(R.id.trn_result_detail_fare_pass_through_line_color_next);

        if (prevLineColor != null) {
            String prevColor = "#50" + prevLineColor.substring(3);
            if (parseColor(prevColor) != -1) {
                colorPrev.setBackgroundColor(parseColor(prevColor));
            }
        }

        String nextColor = "#50" + realLineColor.substring(3);
        if (parseColor(nextColor) != -1) {
            colorNext.setBackgroundColor(parseColor(nextColor));
        }

        TextView stationName = (TextView)passThroughStationFieldView.findViewById(R.id.transfer_result_detail_fare_transfer_station_name);
        stationName.setText(getContext().getString(R.string.transfer_result_detail_pass_through, positionName));

        View fareLine = null;
        boolean active = false;
        boolean ended = false;
        for (FareLineType fareLineType : FareLineType.values()) {
            switch (fareLineType) {
                case Normal:
                    fareLine = passThroughStationFieldView.findViewById(R.id.trn_result_detail_fare_normal_line);
                    active = normalLineActive;
                    ended = normalLineEnded;
                    break;
                case Special:
                    fareLine = passThroughStationFieldView.findViewById(R.id.trn_result_detail_fare_special_line);
                    active = specialLineActive;
                    ended = specialLineEnded;
                    break;
                default:
                    break;
            }
            setLineBackground(fareLine, active, ended, fareLineType.getPassThroughArrowRes());
        }
        return passThroughStationFieldView;
    }

    /**
     * Entry point for a fresh view. For each section it recomputes the four start/end flags, then
     * adds the station row and the section row. The first section gets no previous colour, and
     * only a last section that is not also the first is treated as last, so a single-section route
     * still gets brackets. Counters are not reset here, so a second call continues from the first
     * and appends more rows.
     */
    void bindFareDetail(BasePageFragment baseFragment,
            List<TransferResultSectionValue> routeSectionList, List<TransferResultFareDetailValue> fareList,
            List<TransferResultFareDetailValue> mSpecialFareList) {

        this.pageFragment = baseFragment;

        // Must come before every row builder, since they all inflate through it.
        mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        int sectionSize = routeSectionList.size();

        for (int i = 0; i < sectionSize; i++) {
            TransferResultSectionValue sectionValue = routeSectionList.get(i);
            hasNormalFare = isStartOrGoalMatch(true, sectionValue, fareList);
            hasNormalFareEnd = isStartOrGoalMatch(false, sectionValue, fareList);
            this.fareList = fareList;
            hasSpecialFare = isSpecialStartOrGoalMatch(true, sectionValue, mSpecialFareList);
            hasSpecialFareEnd = isSpecialStartOrGoalMatch(false, sectionValue, mSpecialFareList);
            this.mSpecialFareList = mSpecialFareList;

            if (i == 0) {
                addStationView(null, sectionValue);
                addSectionView(false, sectionValue);
            } else if (i == sectionSize - 1) {
                addStationView(routeSectionList.get(i - 1).getRealLineColor(), sectionValue);
                addSectionView(true, sectionValue);
            } else {
                addStationView(routeSectionList.get(i - 1).getRealLineColor(), sectionValue);
                addSectionView(false, sectionValue);
            }
        }
    }
}
