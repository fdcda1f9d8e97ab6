package gpr.apps.crop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Builds the intent that asks the device's gallery app to crop an image. The aspect ratio and the
 * output size are only sent when not zero, so zero leaves the crop free. The result is written to
 * saveUri as JPEG.
 */
public class CropImageIntentBuilder {

	private final int aspectX;
	private final int aspectY;
	private final int outputX;
	private final int outputY;
	private final Uri saveUri;
	private Uri sourceImage;

	public CropImageIntentBuilder(int aspectX, int aspectY, int outputX, int outputY, Uri saveUri) {
		this.aspectX = aspectX;
		this.aspectY = aspectY;
		this.outputX = outputX;
		this.outputY = outputY;
		this.saveUri = saveUri;
	}

	/**
	 * Returns this so calls chain, e.g. new CropImageIntentBuilder(1, 1, 300, 300,
	 * out).setSourceImage(in).getIntent(context).
	 */
	public CropImageIntentBuilder setSourceImage(Uri sourceImage) {
		this.sourceImage = sourceImage;
		return this;
	}

	public Intent getIntent(Context context) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(sourceImage, "image/*");
		intent.putExtra("crop", "true");
		// Both sides must be non-zero; a pair such as 1 and 0 is dropped entirely.
		if (aspectX != 0 && aspectY != 0) {
			intent.putExtra("aspectX", aspectX);
			intent.putExtra("aspectY", aspectY);
		}
		if (outputX != 0 && outputY != 0) {
			intent.putExtra("outputX", outputX);
			intent.putExtra("outputY", outputY);
		}
		intent.putExtra(MediaStore.EXTRA_OUTPUT, saveUri);
		// Sent as the enum's name, "JPEG".
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		return intent;
	}
}
