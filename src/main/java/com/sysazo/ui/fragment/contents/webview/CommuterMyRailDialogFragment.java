/*
 * Shows a dialog that lists rail names in one of two modes picked by isRegister: a register prompt
 * with register and later buttons, or a completion notice with a single OK button. newInstance
 * stores the rail list and the mode in the fragment arguments. customizeBuilder reads them back to
 * build the dialog body, and the host reads them through getRailList and isRegister after a click.
 * In register mode, button clicks send an analytics event before being passed on to the base
 * listener dispatch.
 */
package com.sysazo.ui.fragment.contents.webview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sysazo.analytics.AnalyticsTracker;
import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.base.BaseDialogFragment;
import com.sysazo.ui.base.BaseDialogFragmentFactory;
import com.sysazo.ui.fragment.contents.myrail.data.MyRailItem;

import java.util.ArrayList;

public class CommuterMyRailDialogFragment extends BaseDialogFragment {

	/**
	 * Supplies the concrete fragment to the base factory, so the cast of creator.create() in
	 * newInstance holds.
	 */
	private static class CommuterMyRailDialogCreator extends BaseDialogFragmentFactory {

		@Override
		protected BaseDialogFragment createDialogFragment() {
			return new CommuterMyRailDialogFragment();
		}

	}

	/**
	 * Register mode gets positive and negative buttons; otherwise only a positive button is set.
	 * getArguments() is used without a null check, so create() must leave an argument bundle on
	 * the fragment.
	 */
	public static CommuterMyRailDialogFragment newInstance(ArrayList<MyRailItem> items, boolean isRegister) {
		CommuterMyRailDialogCreator creator = new CommuterMyRailDialogCreator();
		if (isRegister) {
			creator.setPositiveButton(R.string.common_register);
			creator.setNegativeButton(R.string.common_later);
		} else {
			creator.setPositiveButton(R.string.common_ok);
		}

		CommuterMyRailDialogFragment fragment = (CommuterMyRailDialogFragment) creator.create();
		fragment.setCancelable(true);

		Bundle args = fragment.getArguments();
		// These keys must match the ones read in getRailList, isRegister and customizeBuilder.
		args.putSerializable("CommuterMyRailDialogFragment.BUNDLE_KEY_RAIL_LIST", items);
		args.putBoolean("CommuterMyRailDialogFragment.BUNDLE_IS_REGISTER", isRegister);
		fragment.setArguments(args);

		return fragment;
	}

	/**
	 * Unchecked cast of the list stored by newInstance.
	 */
	public ArrayList<MyRailItem> getRailList() {
		return (ArrayList<MyRailItem>) getArguments().getSerializable("CommuterMyRailDialogFragment.BUNDLE_KEY_RAIL_LIST");
	}

	public boolean isRegister() {
		return getArguments().getBoolean("CommuterMyRailDialogFragment.BUNDLE_IS_REGISTER");
	}

	@Override
	protected void customizeBuilder(AlertDialog.Builder builder) {
		// Builds the body from the arguments, not from the getters, so both paths depend on the
		// same keys.
		ArrayList<MyRailItem> items = (ArrayList<MyRailItem>) getArguments().getSerializable(
				"CommuterMyRailDialogFragment.BUNDLE_KEY_RAIL_LIST");
		boolean isRegister = getArguments().getBoolean("CommuterMyRailDialogFragment.BUNDLE_IS_REGISTER");
		Context context = getActivity();

		View dialogView = LayoutInflater.from(context).inflate(R.layout.commuter_add_my_rail_dialog_layout, null);

		TextView titleText = (TextView) dialogView.findViewById(R.id.commuter_my_rail_title);
		TextView hintText = (TextView) dialogView.findViewById(R.id.commuter_my_rail_hint);
		if (isRegister) {
			titleText.setText(R.string.commuter_add_my_rail_title);
			hintText.setText(R.string.commuter_add_my_rail_hint);
		} else {
			titleText.setText(R.string.commuter_complete_my_rail_title);
			hintText.setText(R.string.commuter_complete_my_rail_hint);
		}

		TextView railName = (TextView) dialogView.findViewById(R.id.commuter_rail_name_text);
		// Each name is passed through the item format resource and appended with no separator, so
		// any spacing comes from that resource; for example, items A and B give format(A) followed
		// by format(B). An empty list leaves the text blank.
		StringBuilder buf = new StringBuilder();
		int size = items.size();
		for (int i = 0; i < size; i++) {
			buf.append(getString(R.string.commuter_my_rail_name_item, items.get(i).getRailName()));
		}
		railName.setText(buf.toString());

		// The custom view replaces the default message area; the buttons come from the creator
		// setup in newInstance.
		builder.setView(dialogView);
	}

	@Override
	protected void notifyClickListeners(int which) {
		if (isRegister()) {
			if (which == DialogInterface.BUTTON_POSITIVE) {
				AnalyticsTracker.sendEvent(getActivity(), "\u5b9a\u671f\u5238\u767b\u9332",
						"My\u8def\u7dda\u767b\u9332\u30c0\u30a4\u30a2\u30ed\u30b0", "\u767b\u9332", 0L);
			} else if (which == DialogInterface.BUTTON_NEGATIVE) {
				AnalyticsTracker.sendEvent(getActivity(), "\u5b9a\u671f\u5238\u767b\u9332",
						"My\u8def\u7dda\u767b\u9332\u30c0\u30a4\u30a2\u30ed\u30b0", "\u3042\u3068\u3067", 0L);
			}
		}
		super.notifyClickListeners(which);
	}

	@Override
	public String getDialogTag() {
		return getClass().getName();
	}
}
