/*
 * Binds AirplaneItem rows into list item views for a flight timetable, showing an airline icon,
 * flight name and departure and arrival times, and sends row taps to a listener. Views are
 * recycled through a ViewHolder kept as the view tag, so each bind must reset every child's state.
 * When a property setting enables it, a reserve button opens the item's link in a browser and
 * sends an analytics event if the airline name is exactly JAL or ANA.
 */
package com.sysazo.ui.fragment.contents.timetable.airplane;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysazo.analytics.AnalyticsTracker;
import com.sysazo.local.nttransfer.R;
import com.sysazo.property.AppProperty;
import com.sysazo.util.DateUtil;

import java.util.Calendar;
import java.util.List;

/**
 * 飛行機時刻表のリストのアダプターです.
 */
public class AirplaneTimeTableListAdapter extends ArrayAdapter<AirplaneItem> {

    /**
     * viewタグクラスです.
     */
    class ViewHolder {
        private ImageView mCompanyNameIcon;
        private TextView mFlightNameText;
        private TextView mDepartureTimeText;
        private TextView mArrivalTimeText;
        private TextView mReserveButton;
    }

    private List<AirplaneItem> mAirplaneItemList;
    private LayoutInflater mInflater;
    private static String JAL = "JAL";
    private static String ANA = "ANA";

    private Context mContext;

    /**
     * 路線をタップした際のリスナーです.
     */
    private OnSelectFlightListener mListener;

    //--------------------------
    //コンストラクタ.
    //--------------------------

    public AirplaneTimeTableListAdapter(final Context context, final int textViewResourceId,
                                 final List<AirplaneItem> objects, final OnSelectFlightListener listener) {
        super(context, textViewResourceId, objects);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mAirplaneItemList = objects;
        mListener = listener;
    }

    /**
     * 会社のアイコンIDを取得します.
     *
     * @param code 会社のコード
     * @return アイコンID
     */
    private int getCompanyIconResId(final String code) {
        // Same exact match as AirplaneCompany.getAirplaneCompany, but returns the icon id, or -1
        // when no code matches.
        int resId = -1;
        AirplaneCompany[] companys = AirplaneCompany.values();
        for (AirplaneCompany c : companys) {
            if (TextUtils.equals(code, c.getCode())) {
                resId = c.getResId();
                break;
            }
        }
        return resId;
    }

    /**
     * JAL/ANA連携便のアナリティクスを発行します
     *
     * @param lineItem 航空会社アイテム
     */
    private void setAnalytics(final AirplaneLineItem lineItem) {
        // Only the exact names JAL and ANA send an event; any other airline or a null line sends
        // nothing.
        if (lineItem != null) {
            if (TextUtils.equals(lineItem.name, JAL)) {
                AnalyticsTracker.sendEvent(mContext, "飛行機時刻表一覧画面操作",
                        "JAL/ANA連携ボタン", JAL, 0L);
            } else if (TextUtils.equals(lineItem.name, ANA)) {
                AnalyticsTracker.sendEvent(mContext, "飛行機時刻表一覧画面操作",
                        "JAL/ANA連携ボタン", ANA, 0L);
            }
        }
    }

    //--------------------------
    //アダプター
    //--------------------------

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;

        // With nothing to recycle, the row is inflated and its children looked up once and cached
        // in the holder tag; later binds reuse that holder.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.airplane_timetable_list_item, null);

            holder = new ViewHolder();
            holder.mCompanyNameIcon = (ImageView) convertView.findViewById(R.id.tmt_airplane_list_item_company);
            holder.mFlightNameText = (TextView) convertView.findViewById(R.id.tmt_airplane_list_item_flight_name);
            holder.mDepartureTimeText = (TextView) convertView.findViewById(R.id.tmt_airplane_list_item_start_time);
            holder.mArrivalTimeText = (TextView) convertView.findViewById(R.id.tmt_airplane_list_item_goal_time);

            holder.mReserveButton = (TextView) convertView.findViewById(R.id.tmt_airplane_list_item_reserve_button);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final AirplaneItem item = getItem(position);

        //航空会社アイコンの設定
        if (item.line != null && !TextUtils.isEmpty(item.line.name)) {
            // line.name holds the airline code, so for example "ANA" yields R.drawable.ic_ana.
            holder.mCompanyNameIcon.setImageResource(getCompanyIconResId(item.line.name));
        } else {
            // An image is set on this branch too, so a recycled row does not keep the previous
            // airline's icon.
            holder.mCompanyNameIcon.setImageResource(-1);
        }

        //フライト名の設定
        String tmpFlightName = item.name;
        // Cuts from the first "(" onward, so "ABC123(XYZ)" shows as "ABC123"; a name without one
        // is shown whole.
        int kakkoIndex = tmpFlightName.indexOf("(");
        if (kakkoIndex >= 0) {
            tmpFlightName = tmpFlightName.substring(0, kakkoIndex);
        }
        holder.mFlightNameText.setText(tmpFlightName);

        //出発時間
        Calendar departureCalendar = DateUtil.parseCalendar(item.departure_time, DateUtil.DateFormatType.DATETIME_ISO8601.getPattern());
        // The ISO 8601 string is reduced to hour and minute, so the date part is not shown.
        String departureTime = DateUtil.format(departureCalendar, DateUtil.DateFormatType.DATETIME_HH_mm);
        holder.mDepartureTimeText.setText(departureTime);

        //到着時間
        Calendar arrivalCalendar = DateUtil.parseCalendar(item.arrival_time, DateUtil.DateFormatType.DATETIME_ISO8601.getPattern());
        String arrivalTime = DateUtil.format(arrivalCalendar, DateUtil.DateFormatType.DATETIME_HH_mm);
        holder.mArrivalTimeText.setText(arrivalTime);

        //リスナー登録
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh listener is set on every bind, so a recycled row reports the item now at
                // its position.
                mListener.onSelectFlight(item);
            }
        });

        //予約ボタンのセット
        if (mContext != null && AppProperty.isAirplaneReserveEnabled(mContext)) {
            // With reservation enabled, INVISIBLE hides the button but keeps its space; when
            // disabled, GONE below removes it from the layout.
            if (!TextUtils.isEmpty(item.linkURL)) {
                holder.mReserveButton.setVisibility(View.VISIBLE);
                // Replaces the listener from the view's previous bind, so the link opened is this
                // item's.
                holder.mReserveButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        if (mContext != null) {  // To avoid null pointer
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(item.linkURL));
                            // CATEGORY_BROWSABLE limits resolution to activities that declare they
                            // can be opened from a browser link.
                            i.addCategory(Intent.CATEGORY_BROWSABLE);
                            // If no activity handles the URI this throws, and the analytics call
                            // below is skipped.
                            mContext.startActivity(i);

                            // ANA/JAL連携便選択アナリティクス送信
                            setAnalytics(item.line);
                        }
                    }

                });
            } else {
                holder.mReserveButton.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.mReserveButton.setVisibility(View.GONE);
        }

        return convertView;
    }

}
