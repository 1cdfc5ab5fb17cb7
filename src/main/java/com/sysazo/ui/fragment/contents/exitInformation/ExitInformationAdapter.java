/*
 * Binds exit-information items to list rows. Each row shows the exit name and the car position. A
 * recycled row view is reused when the list supplies one; otherwise the item layout is inflated.
 */
package com.sysazo.ui.fragment.contents.exitInformation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sysazo.local.nttransfer.R;

import java.util.List;

/**
 * 出口案内一覧の行.
 */
public class ExitInformationAdapter extends ArrayAdapter<ExitInformationItem> {

    private final LayoutInflater inflater;

    public ExitInformationAdapter(Context context, List<ExitInformationItem> items) {
        // Passes 0 as the layout resource because getView inflates exit_information_list_item
        // itself and never uses ArrayAdapter's default view.
        super(context, 0, items);
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : inflater.inflate(R.layout.exit_information_list_item, parent, false);
        ExitInformationItem item = getItem(position);
        ((TextView) view.findViewById(R.id.exit_information_exit_name)).setText(item.getExitName());
        ((TextView) view.findViewById(R.id.exit_information_car_position)).setText(item.getCarPosition());
        return view;
    }
}
