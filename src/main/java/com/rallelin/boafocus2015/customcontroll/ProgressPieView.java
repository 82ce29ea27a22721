/*
 * Draws a pie-style progress indicator sized to the view's shorter side, with a ring outline and,
 * over it, either the drawable or the progress number with a percent sign. setProgress clamps the
 * value, schedules a redraw and notifies the listener; the other setters only schedule a redraw,
 * and onDraw rebuilds everything from the fields on each frame.
 */
package com.rallelin.boafocus2015.customcontroll;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * A pie that fills as a download goes on, with the percentage as text or, when done, an image.
 */
public class ProgressPieView extends View {

	public interface OnProgressListener {
		void onProgressChanged(int progress, int max);

		void onProgressCompleted();
	}

	private final Paint piePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();
	private int progress;
	private int max = 100;
	private boolean showText = true;
	private boolean showImage;
	private Drawable image;
	private OnProgressListener listener;

	public ProgressPieView(Context context, AttributeSet attrs) {
		super(context, attrs);
		piePaint.setColor(0xff33b5e5);
		strokePaint.setColor(0xff0099cc);
		strokePaint.setStyle(Paint.Style.STROKE);
		textPaint.setColor(0xff000000);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setProgress(int progress) {
		// Clamps into 0..max, so setProgress(150) stores 100 and setProgress(-5) stores 0; the
		// listener sees the clamped value.
		this.progress = Math.max(0, Math.min(progress, max));
		invalidate();
		if (listener != null) {
			// Reaching max calls onProgressCompleted instead of onProgressChanged, so that step is
			// never reported as a change, and each later call at max reports completion again.
			if (this.progress == max) {
				listener.onProgressCompleted();
			} else {
				listener.onProgressChanged(this.progress, max);
			}
		}
	}

	public void setOnProgressListener(OnProgressListener listener) {
		this.listener = listener;
	}

	public boolean isTextShowing() {
		return showText;
	}

	public void setShowText(boolean showText) {
		this.showText = showText;
		invalidate();
	}

	public boolean isImageShowing() {
		return showImage;
	}

	public void setShowImage(boolean showImage) {
		this.showImage = showImage;
		invalidate();
	}

	public void setImageResource(int resId) {
		image = getResources().getDrawable(resId);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float size = Math.min(getWidth(), getHeight());
		bounds.set(1, 1, size - 1, size - 1);
		// Starting at -90 degrees puts the wedge's edge at the top; progress 25 of 100 sweeps 90
		// degrees to three o'clock, and the true flag closes the wedge to the centre.
		canvas.drawArc(bounds, -90, 360f * progress / max, true, piePaint);
		canvas.drawOval(bounds, strokePaint);
		if (showImage && image != null) {
			image.setBounds(0, 0, (int) size, (int) size);
			image.draw(canvas);
		} else if (showText) {
			textPaint.setTextSize(size / 3);
			canvas.drawText(progress + "%", size / 2, size / 2 - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
		}
	}
}
