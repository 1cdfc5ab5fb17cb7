/*
 * Draws evenly spaced one-pixel vertical scale lines behind the congestion graph. The line count
 * comes from the first CrowdedGraph styleable attribute or from setScaledCount. onDraw splits the
 * width into that many equal slots and draws a line at each inner boundary.
 */
package com.sysazo.ui.fragment.contents.stopstation;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.sysazo.local.nttransfer.R;
import com.sysazo.local.nttransfer.StyleResources;

/**
 * 混雑したグラフ(背景線)描画用のビュー。
 */
public class CrowdedGraphBackgroundView extends View {

	private int scaledCount;
	Paint mPaint;

	public CrowdedGraphBackgroundView(final Context context) {
		this(context, null);
	}

	public CrowdedGraphBackgroundView(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CrowdedGraphBackgroundView(final Context context, final AttributeSet attrs, final int defStyleAttr) {

		super(context, attrs, defStyleAttr);

		final TypedArray typedArray = context.getTheme().obtainStyledAttributes(
				attrs, StyleResources.Styleable.CrowdedGraph, defStyleAttr, 0);

		// Index 0 of the styleable is the scale count. When the attribute is absent, the default 1
		// gives no inner lines.
		scaledCount = typedArray.getInteger(0, 1);

		typedArray.recycle();
	}

	/**
	 * The Paint is created on the first draw and reused by later draws.
	 */
	private Paint getPaint() {
		if (mPaint == null) {
			mPaint = new Paint();
			mPaint.setColor(getContext().getResources().getColor(R.color.crowded_graph_scale_line));
		}
		return mPaint;
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		final int top = 0;
		final int bottom = getHeight();
		final int right = getWidth();
		final int left = 0;
		final int width = right - left;
		// 1本目を描く必要が無いので、1からループする。
		for (int i = 1; i < scaledCount; i++) {
			// The step uses integer division. For example, width 300 and scaledCount 4 give a step
			// of 75, with lines at x=75, 150 and 225. Any remainder stays unused at the right
			// edge.
			canvas.drawLine(width / scaledCount * i + left, top, width / scaledCount * i + left + 1, bottom, getPaint());
		}
	}

	/**
	 * 目盛の数を設定する。
	 * @param scaledCount 目盛の数
	 */
	public void setScaledCount(final int scaledCount) {
		// Only stores the count; this method does not invalidate the view.
		this.scaledCount = scaledCount;
	}
}
