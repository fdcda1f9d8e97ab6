package gpr.apps.librerias;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class AboutDialog extends AlertDialog implements View.OnClickListener {

	private TextView title;
	private TextView version;
	private TextView copyright;
	private ImageView twitter;
	private ImageView facebook;
	private ImageView plus;
	private ImageView appicon;

	public AboutDialog(Context context) {
		super(context);
	}

	public AboutDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		appicon = (ImageView) findViewById(R.id.aboutIcon);
		facebook = (ImageView) findViewById(R.id.imgFacebook);
		twitter = (ImageView) findViewById(R.id.imgTwitter);
		plus = (ImageView) findViewById(R.id.imgPlus);
		title = (TextView) findViewById(R.id.titleAbout);
		version = (TextView) findViewById(R.id.textVersion);
		copyright = (TextView) findViewById(R.id.titleCopy);

		// The dialog handles all three taps itself, and onClick tells them apart by comparing view
		// identity.
		facebook.setOnClickListener(this);
		twitter.setOnClickListener(this);
		plus.setOnClickListener(this);

		Time today = new Time(Time.getCurrentTimezone());
		today.setToNow();

		// Icono de la app
		appicon.setImageDrawable(getContext().getPackageManager().getApplicationIcon(getContext().getApplicationInfo()));

		copyright.setText("Copyright © 2011-" + today.year + " Acme Studio");

		// Cargamos el nombre de la app y la versión
		try {
			// If the package lookup fails, the trace is printed and the version and title views
			// keep their layout text.
			PackageManager manager = getContext().getApplicationContext().getPackageManager();
			version.setText("Version " + manager.getPackageInfo(getContext().getPackageName(), 0).versionName);
			title.setText(manager.getApplicationLabel(manager.getApplicationInfo(getContext().getPackageName(), 0)).toString());
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * True only when an active network exists and reports itself both available and connected; a
	 * null active network, as when offline, gives false.
	 */
	private boolean connectedToNetwork() {
		ConnectivityManager conMgr = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
		if (activeNetwork != null && activeNetwork.isAvailable() && activeNetwork.isConnected()) {
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		// Views other than the three profile images fall through without starting anything.
		if (connectedToNetwork()) {
			if (v == facebook) {
				getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/AcmeStudio")));
			} else if (v == twitter) {
				getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://twitter.com/#!/AcmeStudio")));
			} else if (v == plus) {
				getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://plus.google.com/000000000000000000000")));
			}
		}
	}

}
