/*
 * Adapts a list of special fare values to list rows, each showing the fare type and its amount,
 * formatted through FareUtil.formatFare inside the common_yen string. Rows use the layout id given
 * to the constructor, and that layout must contain the type and fare TextViews.
 */
package com.sysazo.ui.fragment.contents.transfer.result;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.fragment.contents.transfer.result.value.TransferResultFareDetailValue.SpecialFareValue;
import com.sysazo.util.FareUtil;

import java.util.List;

/**
 * その他の料金（寝台料金など）の一覧の行: 料金の種類と金額.
 */
class SpecialFareAdapter extends ArrayAdapter<SpecialFareValue> {

    private final int layoutId;

    SpecialFareAdapter(Context context, int layoutId, List<SpecialFareValue> fares) {
        super(context, layoutId, fares);
        this.layoutId = layoutId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is. A new row is inflated without attaching it to the
        // parent, because the list attaches it itself.
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
        SpecialFareValue fare = getItem(position);
        ((TextView) view.findViewById(R.id.trn_result_special_fare_type)).setText(fare.getType());
        ((TextView) view.findViewById(R.id.trn_result_special_fare_fare))
                .setText(getContext().getString(R.string.common_yen, FareUtil.formatFare(fare.getFare())));
        return view;
    }
}
