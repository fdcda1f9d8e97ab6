/*
 * Sends each touch to a scale detector first, and to a gesture detector only while no pinch is in
 * progress, so a two-finger pinch does not also pan or tap. Both detectors turn gestures into
 * zoomTo and panBy calls on the base class's zoom matrix.
 */
package gpr.apps.imagezoom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Zoomable image: a pinch zooms between the limits given to setImageBitmap, a drag moves a zoomed
 * picture, a confirmed single tap goes to the single tap listener and a long press to the view's
 * long click listener.
 */
public class ImageViewTouch extends ImageViewTouchBase {

	public interface OnImageViewTouchSingleTapListener {
		void onSingleTapConfirmed();
	}

	private final ScaleGestureDetector mScaleDetector;
	private final GestureDetector mGestureDetector;
	private OnImageViewTouchSingleTapListener mSingleTapListener;

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Multiplying the current zoom by each step's factor makes steps compound: from
				// 1.0, factors 1.2 then 1.25 reach 1.5, which zoomTo then clamps to the limits.
				zoomTo(getScale() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Claiming the down event lets the detector see the rest of the gesture, which
				// tap, long press and scroll detection need.
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (mSingleTapListener != null) {
					mSingleTapListener.onSingleTapConfirmed();
				}
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				performLongClick();
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Scroll distances are the old finger position minus the new one, so they are
				// negated to move the picture with the finger.
				panBy(-distanceX, -distanceY);
				return true;
			}
		});
	}

	public void setSingleTapListener(OnImageViewTouchSingleTapListener listener) {
		mSingleTapListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		if (!mScaleDetector.isInProgress()) {
			mGestureDetector.onTouchEvent(event);
		}
		return true;
	}
}
