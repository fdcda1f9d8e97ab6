package gpr.apps.animals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes an animal picture as JPEG to Main's temp.jpg off the UI thread, then hands it to the crop
 * screen, for the wallpaper or for sharing.
 */
public class SaveImageAsync extends AsyncTask<Void, Void, Boolean> {

	private final Context mContext;
	private final Main mMain;
	private final int mImage;
	private final boolean mForShare;

	public SaveImageAsync(Context context, Main main, int image, boolean forShare) {
		mContext = context;
		mMain = main;
		mImage = image;
		mForShare = forShare;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		// With no temp file, the task ends with false, so the crop screen is never opened.
		File file = mMain.getTempImageFile();
		if (file == null) {
			return false;
		}
		Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), mImage);
		try {
			FileOutputStream out = new FileOutputStream(file);
			// Quality 90 on the 0 to 100 JPEG scale.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			return true;
		} catch (IOException e) {
			Log.e("LOG", "Failed to save image: " + e);
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean saved) {
		// A failure shows nothing to the user; only the log line records it.
		if (saved) {
			mMain.startCropIntent(mForShare);
		}
	}
}
