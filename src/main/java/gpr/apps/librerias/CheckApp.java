/*
 * Background task that fetches a remote flag and, when it reads 1, also fetches the title, package
 * and icon of another app to promote, unless No or Yes was chosen in the last ten days.
 * doInBackground does all the network reads and fills the fields. onPostExecute then shows a
 * dialog on the UI thread if the activity is still alive and the package differs from this app's
 * own. The No and Yes buttons stamp the time into default SharedPreferences, which is what pauses
 * the checks.
 */
package gpr.apps.librerias;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.ByteArrayBuffer;

public class CheckApp extends AsyncTask<Void, Void, Void> {

	private SharedPreferences prefs;
	/**
	 * Stays 0 when any step of the flag fetch fails, which keeps onPostExecute from showing
	 * anything.
	 */
	int newApp;
	String newAppTitle;
	String newAppPackage;
	/**
	 * Fallback target, a store search, used when the package file cannot be read.
	 */
	String newAppURL = "market://search?q=pub:%22Acme%20Studio%22";
	Drawable icon;

	private static final boolean DEBUG = false;

	private final WeakReference<Activity> activityWeakRef; // Important for the
															// no leak memory

	public CheckApp(Activity iMain) {
		activityWeakRef = new WeakReference<Activity>(iMain); // Important for
																// the no leak
																// memory

		prefs = PreferenceManager.getDefaultSharedPreferences(activityWeakRef.get());
		newAppTitle = activityWeakRef.get().getString(R.string.newappstub);// Just
																			// in
																			// case
																			// connection
																			// problems
																			// with
																			// .txt
	}

	@Override
	protected Void doInBackground(Void... params) {
		long lastPopUp = prefs.getLong("lastAppPopup", 0);
		// Ten days is 864,000,000 ms, which is within int range; with no stored time the default 0
		// makes the first check always run.
		if (lastPopUp + 1000 * 60 * 60 * 24 * 10 <= System.currentTimeMillis()) {// Check if diff time is more than 10 days
			try {
				// Comprobamos si hay una nueva app
				URL updateURL = new URL("http://www.acmestudio.example/apps/newapp.txt");
				URLConnection conn = updateURL.openConnection();
				InputStream is = conn.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(is);
				ByteArrayBuffer baf = new ByteArrayBuffer(50);
				int current = 0;
				// Reads byte by byte until end of stream; the whole body must parse as an integer,
				// or the exception is swallowed and newApp stays 0.
				while ((current = bis.read()) != -1) {
					baf.append((byte) current);
				}
				bis.close();
				newApp = Integer.valueOf(new String(baf.toByteArray()));

				Log.v("LOG", "New app: " + newApp);

				// Only the value 1 triggers the follow-up downloads.
				if (newApp == 1) {
					loadAppPopUp();
				}

			} catch (final Exception e) {
			}
		}
		return null;
	}

	protected void onPostExecute(Void result) {
		// Skips the dialog when the activity is gone or finishing, or when the promoted package is
		// this app itself. A null package from a failed read still shows the dialog, pointing at
		// the search fallback.
		if ((newApp == 1) && activityWeakRef.get() != null && !activityWeakRef.get().isFinishing() && !activityWeakRef.get().getPackageName().equals(newAppPackage)) {
			showNewAppPopup();
		}
	}

	/**********************************************************************************************************************/

	private void loadAppPopUp() {
		// Cargamos el titulo de la nueva app
		try {
			// Each of the three reads has its own catch, so a failure leaves only that field at
			// its default: the stub title, the search URL or a null icon.
			URL updateURL = new URL("http://www.acmestudio.example/apps/newapptitle.txt");
			URLConnection conn = updateURL.openConnection();
			InputStream is = conn.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);
			ByteArrayBuffer baf = new ByteArrayBuffer(50);
			int current = 0;
			while ((current = bis.read()) != -1) {
				baf.append((byte) current);
			}
			bis.close();
			newAppTitle = new String(baf.toByteArray());

		} catch (final Exception e) {
			Log.v("LOG", "Error al cargar el titulo de la app: " + e);
		}

		// Cargamos el package de la nueva app
		try {
			URL updateURL = new URL("http://www.acmestudio.example/apps/newapppackage.txt");
			URLConnection conn = updateURL.openConnection();
			InputStream is = conn.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);
			ByteArrayBuffer baf = new ByteArrayBuffer(50);
			int current = 0;
			while ((current = bis.read()) != -1) {
				baf.append((byte) current);
			}
			bis.close();
			newAppPackage = new String(baf.toByteArray());

			Log.v("LOG", "New app package: " + newAppPackage);
			Log.v("LOG", "Current package: " + activityWeakRef.get().getPackageName());

			// Set only after the package text was read, which switches the target from the search
			// to that app's details page.
			newAppURL = "market://details?id=" + newAppPackage;

		} catch (final Exception e) {
			Log.v("LOG", "Error al cargar la URL de la app: " + e);
		}

		// Cargamos el icono de la nueva app
		try {
			URL urlLogo = new URL("http://www.acmestudio.example/apps/logo.png");

			InputStream iconFile = urlLogo.openConnection().getInputStream();

			icon = new BitmapDrawable(activityWeakRef.get().getResources(), BitmapFactory.decodeStream(iconFile));
			iconFile.close();

		} catch (final Exception e) {
			Log.v("LOG", "Error al cargar el icono de la app: " + e);
		}
	}

	/**********************************************************************************************************************/

	private void showNewAppPopup() {

		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.newAppURL));

		final AlertDialog popup = new AlertDialog.Builder(activityWeakRef.get()).create();
		popup.setTitle(newAppTitle + " " + activityWeakRef.get().getString(R.string.newappreleased));
		popup.setMessage(activityWeakRef.get().getString(R.string.newapptext));
		// Touches outside do not dismiss it, so a button or back is needed.
		popup.setCanceledOnTouchOutside(false);
		if (icon != null) {
			popup.setIcon(icon);
		}
		popup.setButton(DialogInterface.BUTTON_NEGATIVE, activityWeakRef.get().getString(R.string.no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				prefs.edit().putLong("lastAppPopup", System.currentTimeMillis()).commit();
			}
		});

		// Later records nothing, so the next run checks the server again.
		popup.setButton(DialogInterface.BUTTON_NEUTRAL, activityWeakRef.get().getString(R.string.later), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		popup.setButton(DialogInterface.BUTTON_POSITIVE, activityWeakRef.get().getString(R.string.yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Stamping the time before launching the store pauses checks for ten days, the
				// same as No.
				prefs.edit().putLong("lastAppPopup", System.currentTimeMillis()).commit();
				activityWeakRef.get().startActivity(intent);
			}
		});
		popup.show();
	}

}
