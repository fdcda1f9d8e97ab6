/*
 * Background check that compares this app's version code with a number read from a per-package
 * text file online, and nags with repeated toasts when the remote number is higher.
 */
package gpr.apps.librerias;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.ByteArrayBuffer;

public class CheckUpdate extends AsyncTask<Void, Void, Void> {

	private static final boolean DEBUG = false;

	int newVersion;
	int curVersion;

	private final WeakReference<Activity> activityWeakRef;

	public CheckUpdate(Activity iMain) {
		activityWeakRef = new WeakReference<Activity>(iMain);
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {

			// Any failure, including a body that does not parse as an integer, leaves newVersion
			// at 0, so the comparison in onPostExecute fails.
			URL updateURL = new URL("http://www.acmestudio.example/apps/updates/" + activityWeakRef.get().getPackageName() + ".txt");
			URLConnection conn = updateURL.openConnection();
			InputStream is = conn.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);
			ByteArrayBuffer baf = new ByteArrayBuffer(50);
			int current = 0;
			while ((current = bis.read()) != -1) {
				baf.append((byte) current);
			}
			bis.close();

			curVersion = activityWeakRef.get().getPackageManager().getPackageInfo(activityWeakRef.get().getPackageName(), 0).versionCode;
			newVersion = Integer.valueOf(new String(baf.toByteArray()));
		} catch (Exception e) {
			Log.v("LOG", "Error al conectar con Acme Studio: " + e);

		}
		return null;
	}

	protected void onPostExecute(Void result) {

		if (newVersion > curVersion) {
			// Created in onPostExecute, so it posts to the main thread. It waits three seconds,
			// then shows the update toast on each one-second tick of a six-second timer, skipping
			// ticks once the activity is gone or finishing.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					new CountDownTimer(6000, 1000) {

						@Override
						public void onTick(long millisUntilFinished) {
							if (activityWeakRef.get() != null && !activityWeakRef.get().isFinishing())
								Toast.makeText(activityWeakRef.get(), R.string.update, Toast.LENGTH_LONG).show();
						}

						@Override
						public void onFinish() {
						}
					}.start();

				}
			}, 3000);

		}
	}
}
