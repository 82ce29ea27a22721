/*
 * Paints a circle centred in the view, its diameter the shorter side, and draws the title text
 * centred in it at a size equal to the radius; setTitleText and setBackgroundColor store their
 * value and schedule a redraw.
 */
package com.rallelin.boafocus2015.customcontroll;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A filled circle with a person's initial in it.
 */
public class RoundedLetterView extends View {

	private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String titleText = "";

	public RoundedLetterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		circlePaint.setColor(Color.GRAY);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public String getTitleText() {
		return titleText;
	}

	public void setTitleText(String titleText) {
		this.titleText = titleText;
		invalidate();
	}

	@Override
	public void setBackgroundColor(int color) {
		circlePaint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, circlePaint);
		textPaint.setTextSize(radius);
		// Ascent is negative, so this baseline centres the glyphs vertically.
		float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
		canvas.drawText(titleText, getWidth() / 2f, y, textPaint);
	}
}
