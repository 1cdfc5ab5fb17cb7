/*
 * Adapts the list of line records to rows of the line list, inflating a row layout once and
 * recycling it through a tag-held view holder. Each row shows the line icon from the record's
 * resolved resource, the name and train label in the line colour, and the section label.
 */
package com.sysazo.ui.fragment.contents.timetable.superexpress;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysazo.local.nttransfer.R;

import java.util.List;

public class SuperExpressLineListAdapter extends ArrayAdapter<SuperExpressDataModel.SuperExpressLineData> {


	/**
	 * Caches the four child views of one row so recycled rows skip findViewById.
	 */
	class ViewHolder {
		ImageView mLineIcon;
		TextView mLineName;
		TextView mTrainNames;
		TextView mSectionName;
	}

	private final LayoutInflater mInflater;

	public SuperExpressLineListAdapter(Context context, List<SuperExpressDataModel.SuperExpressLineData> lineNames) {
		super(context,R.layout.superexpress_line_list_item, lineNames);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final SuperExpressDataModel.SuperExpressLineData item = getItem(position);

		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.superexpress_line_list_item, null);
			holder = new ViewHolder();
			holder.mLineIcon = (ImageView) convertView.findViewById(R.id.superexpress_line_icon);
			holder.mLineName = (TextView) convertView.findViewById(R.id.superexpress_line_name);
			holder.mTrainNames = (TextView) convertView.findViewById(R.id.superexpress_train_name);
			holder.mSectionName = (TextView) convertView.findViewById(R.id.superexpress_line_section);
			convertView.setTag(holder);
		} else {
			// A reused row already holds its holder as its tag; every field is rebound below in
			// both cases.
			holder = (ViewHolder) convertView.getTag();
		}
		// Needs resource already set from the identifier; a null resource throws
		// NullPointerException here.
		holder.mLineIcon.setImageResource(item.resource.getIcon());
		holder.mLineName.setText(item.name);
		// parseColor throws IllegalArgumentException for a lineColor it cannot parse, such as one
		// missing the leading '#'.
		holder.mLineName.setTextColor(Color.parseColor(item.lineColor));
		holder.mTrainNames.setText(item.trainLabel);
		holder.mTrainNames.setTextColor(Color.parseColor(item.lineColor));
		holder.mSectionName.setText(item.sectionLabel);
		return convertView;
	} 
}
