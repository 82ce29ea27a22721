/*
 * Keeps its own zoom level alongside the image matrix and changes both only through zoom, which
 * pinch and double tap both call; panning edits the matrix directly and works only while zoomed
 * in. onTouchEvent feeds every event to both detectors.
 */
package com.rallelin.boafocus2015.customcontroll;

import android.content.Context;
import android.graphics.Matrix;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image that zooms with a pinch or a double tap and pans with a finger.
 */
public class TouchImageView extends ImageView {

	private static final float MIN_SCALE = 1f, MAX_SCALE = 4f;
	private final Matrix matrix = new Matrix();
	private float scale = MIN_SCALE;
	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector gestureDetector;

	public TouchImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// When zoomed in, the factor MIN_SCALE/scale brings the total back to 1; otherwise
				// it doubles around the tap.
				zoom(scale > MIN_SCALE ? MIN_SCALE / scale : 2f, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				if (scale > MIN_SCALE) {
					matrix.postTranslate(-dx, -dy);
					setImageMatrix(matrix);
				}
				return true;
			}
		});
	}

	private void zoom(float factor, float x, float y) {
		// Clamps the new total to 1..4 and rescales the step to match: at scale 3 a pinch factor
		// of 2 becomes 4/3. Math.max returns MIN_SCALE itself, so the equality test below is exact
		// and resets the matrix, which also drops any pan.
		float target = Math.max(MIN_SCALE, Math.min(scale * factor, MAX_SCALE));
		factor = target / scale;
		scale = target;
		if (scale == MIN_SCALE) {
			matrix.reset();
		} else {
			matrix.postScale(factor, factor, x, y);
		}
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		return true;
	}
}
