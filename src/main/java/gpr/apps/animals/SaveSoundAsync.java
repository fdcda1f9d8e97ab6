/*
 * Copies an asset descriptor's bytes into a target file in the background, then on the UI thread
 * either shows an error toast or hands control back to Main, whose shareSound or setSoundAs act on
 * the finished copy.
 */
package gpr.apps.animals;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Copies a raw sound into a file off the UI thread. Type 0 then shares the copy; any other type
 * (a RingtoneManager type, or 3 for alarm) sets it as that sound.
 */
public class SaveSoundAsync extends AsyncTask<Void, Void, Boolean> {

	private final Context mContext;
	private final Main mMain;
	private final File mTarget;
	private final AssetFileDescriptor mSound;
	private final int mType;

	public SaveSoundAsync(Context context, Main main, File target, AssetFileDescriptor sound, int type) {
		mContext = context;
		mMain = main;
		mTarget = target;
		mSound = sound;
		mType = type;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		// A null target or sound counts as a failed copy, so onPostExecute shows the error toast
		// instead of calling Main.
		if (mTarget == null || mSound == null) {
			return false;
		}
		try {
			InputStream in = mSound.createInputStream();
			FileOutputStream out = new FileOutputStream(mTarget);
			byte[] buffer = new byte[8192];
			int read;
			// read returns -1 only at the end of the stream, and writing just the bytes read keeps
			// a short last chunk from adding old buffer bytes to the file.
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			out.close();
			in.close();
			return true;
		} catch (IOException e) {
			Log.e("LOG", "Failed to copy sound: " + e);
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean saved) {
		if (!saved) {
			Toast.makeText(mContext, "Error: sound not saved", Toast.LENGTH_SHORT).show();
		} else if (mType == 0) {
			mMain.shareSound();
		} else {
			mMain.setSoundAs(mType);
		}
	}
}
