/*
 * Shows one congestion bar whose length follows a numeric level. setDrawLevel parses the level,
 * switches the visibility of the bar, icon and no-data text children, then requests a layout.
 * onLayout first lets LinearLayout place the children normally. It then re-lays the bar so it ends
 * at level/scaledCount of the width, and places the icon in the following slot. The children
 * crowded_graph_bar, crowded_graph_icon and crowded_no_data must exist inside this layout.
 * scaledCount is read from the same CrowdedGraph styleable as the background view, so the bar can
 * line up with its scale lines.
 */
package com.sysazo.ui.fragment.contents.stopstation;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysazo.util.CongestionUtil;
import com.sysazo.local.nttransfer.R;
import com.sysazo.local.nttransfer.StyleResources;

/**
 * 混雑度の数値に応じたバーを生成するレイアウト。
 */
public class CrowdedGraphBarLayout extends LinearLayout {

	/**
	 * Level 0 means no data; 1 to 6 each pick a bar drawable.
	 */
	private int drawLevel;
	private int scaledCount;

	public CrowdedGraphBarLayout(final Context context) {
		this(context, null);
	}

	public CrowdedGraphBarLayout(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CrowdedGraphBarLayout(final Context context, final AttributeSet attrs, final int defStyleAttr) {

		super(context, attrs, defStyleAttr);

		final TypedArray typedArray = context.getTheme().obtainStyledAttributes(
				attrs, StyleResources.Styleable.CrowdedGraph, defStyleAttr, 0);

		// Index 0 of the styleable is the number of slots; it defaults to 1 when the attribute is
		// unset.
		scaledCount = typedArray.getInteger(0, 1);

		typedArray.recycle();
	}

	/**
	 * Any value outside 1 to 6 returns 0, and setBackgroundResource(0) removes the bar's
	 * background.
	 */
	private int getBackgroundResourceId() {
		final int drawableId;
		switch (drawLevel) {
		case 1:
			drawableId = R.drawable.crowded_graph_bar_lv1;
			break;
		case 2:
			drawableId = R.drawable.crowded_graph_bar_lv2;
			break;
		case 3:
			drawableId = R.drawable.crowded_graph_bar_lv3;
			break;
		case 4:
			drawableId = R.drawable.crowded_graph_bar_lv4;
			break;
		case 5:
			drawableId = R.drawable.crowded_graph_bar_lv5;
			break;
		case 6:
			drawableId = R.drawable.crowded_graph_bar_lv6;
			break;
		default:
			drawableId = 0;
		}
		return drawableId;
	}

	/**
	 * 背景の変更、アイコン画像の表示、混雑度情報が無い場合は文字の表示を、それぞれレイアウトを変化させて行う。
	 */
	@Override
	public void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
		final View bar = findViewById(R.id.crowded_graph_bar);
		final ImageView icon = (ImageView) findViewById(R.id.crowded_graph_icon);
		final TextView noText = (TextView) findViewById(R.id.crowded_no_data);
		// The default layout runs first so the bar's left, top and bottom can be read before its
		// bounds are overridden.
		super.onLayout(changed, l, t, r, b);

		// In the no-data case only the bar and text are switched here; setDrawLevel has already
		// hidden the icon.
		if (drawLevel == 0) {
			bar.setVisibility(View.GONE);
			noText.setVisibility(View.VISIBLE);
		} else {
			final int left = bar.getLeft() + bar.getPaddingLeft();
			final int top = bar.getTop() + bar.getPaddingTop();
			final int bottom = bar.getBottom() - bar.getPaddingBottom();
			// The right limit is this layout's measured width minus the bar's right padding, not
			// the bar's own right edge.
			final int right = getMeasuredWidth() - bar.getPaddingRight();
			bar.setVisibility(View.VISIBLE);
			bar.setBackgroundResource(getBackgroundResourceId());
			// For example, right 600, scaledCount 6 and level 2 give a step of 100, so the bar
			// ends at x=200.
			bar.layout(left, top, right / scaledCount * drawLevel, bottom);
			final int offsetTop = getResources().getDimensionPixelSize(R.dimen.crowded_icon_offset_top);
			final int offsetBottom = getResources().getDimensionPixelSize(R.dimen.crowded_icon_offset_bottom);
			icon.setImageResource(CongestionUtil.getIconResource(getContext(), drawLevel, CongestionUtil.ForecastSize.LARGE));
			// The icon takes the slot just after the bar: with the same numbers, x=200 to 300. It
			// is stretched above and below the bar by the offset dimensions.
			icon.layout(right / scaledCount * drawLevel, top - offsetTop, right / scaledCount
					* (drawLevel + 1), bottom + offsetBottom);
			noText.setVisibility(View.GONE);
		}
	}

	/**
	 * 混雑度のレベルを設定する。数値でない場合は0(データなし)とする。
	 * @param levelString 混雑度のレベル(文字列)
	 */
	public void setDrawLevel(final String levelString) {
		int level;
		try {
			// Integer.parseInt throws NumberFormatException for null as well as for non-numeric
			// text; the level then becomes 0 and is shown as no data.
			level = Integer.parseInt(levelString);
		} catch (final NumberFormatException e) {
			level = 0;
		}
		drawLevel = level;
		final View bar = findViewById(R.id.crowded_graph_bar);
		final ImageView icon = (ImageView) findViewById(R.id.crowded_graph_icon);
		final TextView noText = (TextView) findViewById(R.id.crowded_no_data);

		if (drawLevel == 0) {
			// データなしなので、gone
			bar.setVisibility(View.GONE);
			icon.setVisibility(View.GONE);
			noText.setVisibility(View.VISIBLE);
		} else {
			bar.setVisibility(View.VISIBLE);
			icon.setVisibility(View.VISIBLE);
			noText.setVisibility(View.GONE);
		}
		// onLayout recomputes the bar end and icon slot for the new level.
		requestLayout();
	}

	/**
	 * 目盛の数を設定する。
	 * @param scaledCount 目盛の数
	 */
	public void setScaledCount(final int scaledCount) {
		// Only stores the count; it takes effect at the next onLayout.
		this.scaledCount = scaledCount;
	}
}
