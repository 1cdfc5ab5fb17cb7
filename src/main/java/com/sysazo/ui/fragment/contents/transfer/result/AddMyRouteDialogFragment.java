/*
 * Shows an OK-only dialog listing a route's train lines between the search's start and goal names.
 * Each line appears as an icon or a colored label plus a name, with arrow text between entries.
 * newInstance puts the section list and search data into the arguments. onCreate reads the list
 * back, which must happen before onCreateDialog because addRouteViews walks that list. Pressing OK
 * passes the button index to notifyClickListeners.
 */
package com.sysazo.ui.fragment.contents.transfer.result;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.base.BaseDialogFragment;
import com.sysazo.ui.fragment.contents.transfer.TransferSearchData;
import com.sysazo.ui.fragment.contents.transfer.result.value.RouteSection;
import com.sysazo.util.ColorUtil;
import com.sysazo.util.DrawableUtil;

import java.util.ArrayList;

public class AddMyRouteDialogFragment extends BaseDialogFragment {

    /**
     * Prefixing the keys with the simple class name keeps them apart from other entries in the
     * same arguments bundle.
     */
    private static final String BUNDLE_KEY_ROUTE_HIGHLIGHT_DATA = AddMyRouteDialogFragment.class.getSimpleName() + ".BUNDLE_KEY_ROUTE_HIGHLIGHT_DATA";
    private static final String BUNDLE_KEY_SEARCH_DATA = AddMyRouteDialogFragment.class.getSimpleName() + ".BUNDLE_KEY_SEARCH_DATA";

    private ArrayList<RouteSection> mRouteHighlightData;

    /**
     * Gives a label white text on a rounded background. The color is "#e6" followed by labelColor
     * from index 3 on, so "#FF1A2B3C" becomes "#e61A2B3C". labelColor must have at least three
     * characters, or substring throws.
     */
    private View styleRouteLabel(String label, String labelColor, TextView v) {
        v.setText(label);
        v.setTextColor(getResources().getColor(R.color.common_white));
        GradientDrawable btnDrawable = new GradientDrawable();
        btnDrawable.setCornerRadius(8);
        btnDrawable.setColor(ColorUtil.parseColor("#e6" + labelColor.substring(3), 0xFF999999));
        DrawableUtil.setBackground(v, btnDrawable);
        return v;
    }

    /**
     * Both values go into the fragment arguments rather than fields, so the framework keeps them
     * when it recreates the fragment.
     */
    public static AddMyRouteDialogFragment newInstance(ArrayList<RouteSection> highlights, TransferSearchData searchData) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_KEY_ROUTE_HIGHLIGHT_DATA, highlights);
        bundle.putSerializable(BUNDLE_KEY_SEARCH_DATA, searchData);
        AddMyRouteDialogFragment fragment = new AddMyRouteDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Appends one view per train line to the layout, after the children it already has. The
     * displayed name is the real line name when it is enabled and non-empty, otherwise the train
     * name. Non-train sections, and sections whose name equals the last one shown, are skipped.
     * For example, train "X", walk, train "X" yields one entry, because the walk section never
     * updates prevLineName.
     */
    private void addRouteViews(LinearLayout linearLayout) {
        String prevLineName = null;
        for (RouteSection highlight : mRouteHighlightData) {
            LinearLayout routeView;
            String iconFile = highlight.getLineIcon();
            String labelColor = highlight.getRealLineColor();
            String label = highlight.getLineName();
            String trainName = highlight.getTrainName();
            String lineName = highlight.getRealLineName();

            if (!highlight.isRealLineNameEnabled() || TextUtils.isEmpty(lineName)) {
                lineName = trainName;
            }
            RouteSection.RouteSectionType type = highlight.getSectionType();
            // A null section type is treated the same as a non-train section and skipped.
            if (TextUtils.equals(prevLineName, lineName) || (type == null || !type.isTrain())) {
                continue;
            }

            routeView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.trn_result_detail_add_my_route_dialog_route, null, false);
            ImageView routeIcon = (ImageView) routeView.findViewById(R.id.add_my_route_dialog_route_icon);
            TextView originIcon = (TextView) routeView.findViewById(R.id.add_my_route_dialog_route_origin_icon);
            TextView routeName = (TextView) routeView.findViewById(R.id.add_my_route_dialog_route_name);

            // Visual priority is the named icon file, then a colored label when both color and
            // label text exist, then the generic icon.
            if (!TextUtils.isEmpty(iconFile)) {
                // 通常のアイコン
                routeIcon.setImageResource(getIconResId(iconFile));
                routeIcon.setVisibility(View.VISIBLE);
                routeName.setText(lineName);
            } else if (!TextUtils.isEmpty(labelColor) && !TextUtils.isEmpty(label)) {
                // アイコン無し色付きラベル
                styleRouteLabel(label, labelColor, originIcon);
                originIcon.setVisibility(View.VISIBLE);
                routeName.setText(lineName);
            } else {
                // どれでもない場合のアイコン
                routeIcon.setImageResource(R.drawable.wgt_cicon06w);
                routeIcon.setVisibility(View.VISIBLE);
                routeName.setText(lineName);
            }

            // The arrow is left out only when this section is the list's first element as found by
            // indexOf. If the first section was skipped, the first shown entry still gets an
            // arrow.
            if (mRouteHighlightData.indexOf(highlight) != 0) {
                TextView arrow = new TextView(getActivity());
                arrow.setText(getString(R.string.transfer_result_my_route_add_arrow));
                arrow.setPadding(20, 0, 0, 0);
                linearLayout.addView(arrow);
            }

            linearLayout.addView(routeView);

            // prevLineName is updated only after an entry is actually added, so skipped sections
            // never change the duplicate check.
            prevLineName = lineName;
        }
    }

    /**
     * アイコンのリソースIDを取得
     *
     * @param iconFile アイコンファイル名
     * @return drawable のリソースID
     */
    private int getIconResId(String iconFile) {
        // Drops the last four characters of the file name, so "abc.png" becomes "abc", and looks
        // that name up as a drawable in the app package. A zero result, or any exception such as a
        // name shorter than four characters, leaves the generic icon.
        int resId = R.drawable.wgt_cicon06w;
        try {
            String iconName = iconFile.substring(0, iconFile.length() - 4);
            resId = getResources().getIdentifier(iconName, "drawable", getActivity().getPackageName());
            if (resId == 0) {
                resId = R.drawable.wgt_cicon06w;
            }
        } catch (Resources.NotFoundException e) {
            // 無視
        } catch (Exception e) {
            // 無視
        }
        return resId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRouteHighlightData = (ArrayList<RouteSection>) getArguments().getSerializable(BUNDLE_KEY_ROUTE_HIGHLIGHT_DATA);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);

        // 検索データ取得
        TransferSearchData searchData = (TransferSearchData) getArguments().getSerializable(BUNDLE_KEY_SEARCH_DATA);

        // The ScrollView is the dialog content; the start and goal text views and the route
        // entries all live in its inner LinearLayout.
        ScrollView layout = (ScrollView) LayoutInflater.from(getActivity()).inflate(R.layout.trn_result_detail_add_my_route_dialog_layout, null);
        LinearLayout linearLayout = (LinearLayout) layout.findViewById(R.id.add_my_route_dialog_linear_layout);

        ((TextView) linearLayout.findViewById(R.id.add_my_route_dialog_start)).setText(searchData.getStartNode().getName());
        ((TextView) linearLayout.findViewById(R.id.add_my_route_dialog_goal)).setText(searchData.getGoalNode().getName());

        addRouteViews(linearLayout);

        builder.setTitle(R.string.transfer_result_my_route_add_title);
        // The positive button forwards its index to the listeners registered through the base
        // class.
        builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                notifyClickListeners(which);
            }
        });
        builder.setView(layout);
        return builder.create();
    }

    @Override
    public String getDialogTag() {
        // The full class name serves as the tag, so one tag is shared by every instance.
        return getClass().getName();
    }

}
