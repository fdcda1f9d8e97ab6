/*
 * Handles the case where Main.tts has no data for the current language, either by offering to
 * install it or by switching pronunciation off. showPopup stores the context and language name in
 * static fields, and showDownloadAlert and connectedToNetwork then read them, so showPopup has to
 * run first. A "No" answer is saved in the package-named preferences file, and later calls skip
 * the dialog and only show a toast. "Later" and "No" both shut down Main.tts and set it to null.
 */
package gpr.apps.animals;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.speech.tts.TextToSpeech;
import android.widget.Toast;

public class LangDownloader {

	private static SharedPreferences prefs;
	private static boolean mDeclinedToDownload = false;

	private static String currentLangName;
	private static Context mContext;

	public static void showPopup(Context mContext, String currentLangName) {

		LangDownloader.mContext = mContext;
		LangDownloader.currentLangName = currentLangName;

		// This file is named after the package and is separate from the default preferences used
		// by Preferences and LangSelector.
		prefs = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
		mDeclinedToDownload = prefs.getBoolean("Declined to download", false);

		// When the user has not declined but the device is offline, neither branch runs: no dialog
		// and no toast appear, and Main.tts is left running.
		if (!mDeclinedToDownload && connectedToNetwork()) {
			showDownloadAlert(mContext);
		} else if (mDeclinedToDownload) {
			Toast.makeText(mContext, "Pronuciation not available in " + currentLangName, Toast.LENGTH_SHORT).show();
			Main.tts.shutdown();
			Main.tts = null;
		}
	}

	public static void showDownloadAlert(final Context mContext) {
		final AlertDialog popup = new AlertDialog.Builder(mContext).create();
		
		popup.setTitle("Language data");
		popup.setMessage("Missing " + currentLangName + " pronunciation data\n\nDownload now?");
		popup.setIcon(R.drawable.ic_action_download);
		
		//Download Button
		popup.setButton(DialogInterface.BUTTON_POSITIVE, "Download", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only starts the system activity that installs TTS data. It does not shut down
				// Main.tts or save anything, so a later showPopup asks again.
				mContext.startActivity(new Intent().setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA));
			}
		});
		
		//Later Button
		popup.setButton(DialogInterface.BUTTON_NEUTRAL, "Later ..", new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	        	// Nothing is written to prefs here, so unlike "No" the question comes back on the
	        	// next showPopup.
	        	Main.tts.shutdown();
				Main.tts = null;
				Toast.makeText(mContext, "Pronuciation not available in " + currentLangName, Toast.LENGTH_SHORT).show();
				popup.dismiss();
	        }
	    });
		
		//Don't Download Button
		popup.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		    	Main.tts.shutdown();
				Main.tts = null;
				// commit writes the flag synchronously, so a showPopup call that follows at once
				// already reads true and takes the toast branch.
				prefs.edit().putBoolean("Declined to download", true).commit();
				Toast.makeText(mContext, "Pronuciation not available in " + currentLangName, Toast.LENGTH_SHORT).show();
				popup.dismiss();
		    }
		});
		
		popup.show();
	}

	private static boolean connectedToNetwork() {
		ConnectivityManager conMgr =  (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
		// All three conditions must hold. A null active network means no connection at all, and an
		// available but unconnected network still counts as offline.
		if (activeNetwork != null && activeNetwork.isAvailable()
				&& activeNetwork.isConnected()) {
			return true;
		}
		
		return false;
	}
}
