/*
 * A Builder that only carries a Context creates the decoration, which reserves a strip below every
 * item and paints that strip between the list's left and right padding.
 */
package com.rallelin.boafocus2015.recyclerviewflexibledivider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a thin line under each row of a list but the last.
 */
public class HorizontalDividerItemDecoration extends RecyclerView.ItemDecoration {

	private final Paint paint = new Paint();
	private final int size;

	private HorizontalDividerItemDecoration(Builder builder) {
		paint.setColor(0xffdddddd);
		// One density-independent pixel, at least one real pixel: density 2.625 rounds to 3,
		// density 0.75 rounds to 1.
		size = Math.max(1, Math.round(builder.context.getResources().getDisplayMetrics().density));
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		outRect.set(0, 0, 0, size);
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		// Stops before the last attached child, so the bottom row on screen gets the space but no
		// line.
		for (int i = 0; i < parent.getChildCount() - 1; i++) {
			View child = parent.getChildAt(i);
			int top = child.getBottom();
			c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + size, paint);
		}
	}

	public static class Builder {
		private final Context context;

		public Builder(Context context) {
			this.context = context;
		}

		public HorizontalDividerItemDecoration build() {
			return new HorizontalDividerItemDecoration(this);
		}
	}
}
