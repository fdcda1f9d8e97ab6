package gpr.apps.imagezoom;

import android.graphics.Bitmap;

/**
 * Lets callers reach the bitmap behind a drawable without knowing its concrete type.
 */
public interface IBitmapDrawable {
	/** Public getter for the internal bitmap */
	public Bitmap getBitmap();
}
