/*
 * Animates a filled circle outward from a given point and then paints the whole view, reporting
 * each state change to an optional listener. startFromLocation reports the start, then drives the
 * radius through setCurrentRadius by animation; when the animation ends the state turns finished
 * and onDraw switches from the circle to a full rectangle.
 */
package com.rallelin.boafocus2015.customcontroll;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A circle of colour that grows from a point until it fills the view, then reports that it
 * finished (state 2).
 */
public class RevealBackgroundView extends View {

	public static final int STATE_NOT_STARTED = 0;
	public static final int STATE_FILL_STARTED = 1;
	public static final int STATE_FINISHED = 2;

	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int state = STATE_NOT_STARTED;
	private int startX, startY, currentRadius;
	private OnStateChangeListener onStateChangeListener;

	public interface OnStateChangeListener {
		void onStateChange(int state);
	}

	public RevealBackgroundView(Context context, AttributeSet attrs) {
		super(context, attrs);
		fillPaint.setColor(0xffffffff);
	}

	public void setOnStateChangeListener(OnStateChangeListener listener) {
		this.onStateChangeListener = listener;
	}

	public void startFromLocation(int[] location) {
		changeState(STATE_FILL_STARTED);
		startX = location[0];
		startY = location[1];
		// ObjectAnimator finds setCurrentRadius by the property name, so renaming that method
		// stops the growth. The end radius, width plus height, is at least the diagonal, so the
		// circle covers the view from any point inside it: for 300 by 400 it ends at 700 against a
		// 500 diagonal.
		ObjectAnimator animator = ObjectAnimator.ofInt(this, "currentRadius", 0, getWidth() + getHeight()).setDuration(400);
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				changeState(STATE_FINISHED);
			}
		});
		animator.start();
	}

	public void setToFinishedFrame() {
		changeState(STATE_FINISHED);
	}

	public void setCurrentRadius(int radius) {
		this.currentRadius = radius;
		invalidate();
	}

	private void changeState(int state) {
		this.state = state;
		invalidate();
		if (onStateChangeListener != null) {
			onStateChangeListener.onStateChange(state);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (state == STATE_FINISHED) {
			canvas.drawRect(0, 0, getWidth(), getHeight(), fillPaint);
		} else {
			canvas.drawCircle(startX, startY, currentRadius, fillPaint);
		}
	}
}
