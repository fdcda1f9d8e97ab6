package gpr.apps.imagezoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that places its picture with a base matrix (from the display type and the view size)
 * and a zoom matrix on top of it, kept between a minimum and a maximum scale.
 */
public class ImageViewTouchBase extends ImageView {

	public enum DisplayType {
		/** The picture keeps its own size, centred. */
		NONE,
		/** The picture is scaled to fit the view, keeping its proportions, centred. */
		FIT_TO_SCREEN
	}

	protected Matrix mBaseMatrix = new Matrix();
	/**
	 * The zoom and pan, applied after the base matrix; getScale reads its scale.
	 */
	protected Matrix mSuppMatrix = new Matrix();
	private final Matrix mDisplayMatrix = new Matrix();
	/**
	 * Reused buffer for getValues, so getScale allocates nothing.
	 */
	private final float[] mMatrixValues = new float[9];
	private DisplayType mDisplayType = DisplayType.NONE;
	protected float mMinZoom = 1f;
	protected float mMaxZoom = 1f;

	public ImageViewTouchBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDisplayType(DisplayType type) {
		mDisplayType = type;
		updateBaseMatrix();
	}

	/**
	 * Shows the bitmap with the given zoom matrix, which later zooms keep between minZoom and
	 * maxZoom.
	 */
	public void setImageBitmap(Bitmap bitmap, Matrix matrix, float minZoom, float maxZoom) {
		super.setImageBitmap(bitmap);
		mMinZoom = minZoom;
		mMaxZoom = maxZoom;
		mSuppMatrix.set(matrix);
		updateBaseMatrix();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The base matrix depends on the view size, so it is rebuilt only when the bounds changed.
		if (changed) {
			updateBaseMatrix();
		}
	}

	private void updateBaseMatrix() {
		Drawable drawable = getDrawable();
		mBaseMatrix.reset();
		// With no drawable, or before layout gives a size, the base matrix stays the identity.
		if (drawable != null && getWidth() > 0 && getHeight() > 0) {
			float width = drawable.getIntrinsicWidth();
			float height = drawable.getIntrinsicHeight();
			float scale = 1f;
			if (mDisplayType == DisplayType.FIT_TO_SCREEN) {
				// E.g. a 200x100 picture in a 320x320 view: min(1.6, 3.2) = 1.6, giving 320x160,
				// then shifted by (0, 80) to centre it.
				scale = Math.min(getWidth() / width, getHeight() / height);
			}
			mBaseMatrix.postScale(scale, scale);
			mBaseMatrix.postTranslate((getWidth() - width * scale) / 2, (getHeight() - height * scale) / 2);
		}
		center();
	}

	public Matrix getImageViewMatrix() {
		mDisplayMatrix.set(mBaseMatrix);
		// Base first, then the zoom matrix, so zoom and pan act in view coordinates. The same
		// Matrix is returned each time and is overwritten by the next call.
		mDisplayMatrix.postConcat(mSuppMatrix);
		return mDisplayMatrix;
	}

	/** The zoom on top of the base matrix: 1 is the picture as placed by the display type. */
	public float getScale() {
		mSuppMatrix.getValues(mMatrixValues);
		// Only the X scale is read; zoomTo always scales both axes by the same factor.
		return mMatrixValues[Matrix.MSCALE_X];
	}

	public void zoomTo(float scale, float centerX, float centerY) {
		// E.g. limits 1 and 2: asking for 3 gives 2. From a current 1.5, the delta is 2 / 1.5 ≈
		// 1.33.
		scale = Math.max(mMinZoom, Math.min(mMaxZoom, scale));
		float delta = scale / getScale();
		mSuppMatrix.postScale(delta, delta, centerX, centerY);
		center();
	}

	protected void panBy(float dx, float dy) {
		mSuppMatrix.postTranslate(dx, dy);
		center();
	}

	// Keeps the picture on screen: centred along a side where it is smaller than the view, and
	// with no gap at the edges where it is bigger.
	private void center() {
		Drawable drawable = getDrawable();
		if (drawable != null) {
			RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			getImageViewMatrix().mapRect(rect);
			// Runs after every change to the zoom matrix, so each zoom or pan ends with the
			// picture on screen.
			mSuppMatrix.postTranslate(shift(rect.left, rect.right, getWidth()), shift(rect.top, rect.bottom, getHeight()));
		}
		setImageMatrix(getImageViewMatrix());
	}

	private static float shift(float start, float end, int size) {
		if (end - start < size) {
			// Smaller than the view: e.g. start 10, end 110, size 320 gives (320 - 110 - 10) / 2 =
			// 100, so the picture moves to 110..210, centred on 160.
			return (size - end - start) / 2;
		} else if (start > 0) {
			// A gap before the start: moved back until the start touches 0.
			return -start;
		} else if (end < size) {
			// A gap after the end: moved until the end touches the view's edge.
			return size - end;
		}
		return 0;
	}
}
