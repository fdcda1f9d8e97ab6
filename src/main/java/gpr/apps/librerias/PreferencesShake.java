/*
 * Dialog-styled settings screen for vibration, animation, shake-to-fire and shake sensitivity,
 * read from default SharedPreferences in onCreate and written back in onPause. The checkboxes
 * toggle themselves on click and show or hide dependent rows, and the seek bar updates
 * sensibilidad live. The save button only finishes the activity, so onPause does the saving.
 */
package gpr.apps.librerias;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class PreferencesShake extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	private int sensibilidad;
	private CheckedTextView vibrate;
	private CheckedTextView animate;
	private CheckedTextView shake;
	private SharedPreferences prefs;
	private TextView value;
	private LinearLayout linearSeek;
	private LinearLayout notRecommended;

	@Override
	@SuppressLint("InlinedApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, and the left icon set later
		// depends on this request.
		requestWindowFeature(Window.FEATURE_LEFT_ICON);

		// The Holo dialog theme is applied only on API levels above 10; older devices keep their
		// default theme.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			setTheme(android.R.style.Theme_Holo_Dialog);
		}
		setContentView(R.layout.preferences_shake);

		PackageManager manager = getPackageManager();

		// Fallback title if the label lookup or the format resource fails.
		String theTitle = getString(R.string.settings);

		try {
			theTitle = String.format(getResources().getString(R.string.preferences_title), manager.getApplicationLabel(manager.getApplicationInfo(getPackageName(), 0)).toString());
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		setTitle(theTitle);

		getWindow().setFeatureDrawable(Window.FEATURE_LEFT_ICON, getPackageManager().getApplicationIcon(getApplicationInfo()));

		prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

		sensibilidad = prefs.getInt("sensibility", 14);
		// Stored sensitivity is inverted against 30 for the bar: the default 14 gives progress 16
		// and label 17, and savePreferences stores 30 minus progress back.
		sensibilidad = (30 - sensibilidad);

		linearSeek = (LinearLayout) findViewById(R.id.linearsSeekBar);
		vibrate = (CheckedTextView) findViewById(R.id.vibrate_check);
		animate = (CheckedTextView) findViewById(R.id.animate_check);
		shake = (CheckedTextView) findViewById(R.id.shake_check);
		SeekBar seek = (SeekBar) findViewById(R.id.seekBar);
		Button guardar = (Button) findViewById(R.id.save_button);
		value = (TextView) findViewById(R.id.text_value);
		notRecommended = (LinearLayout) findViewById(R.id.linearRecommended);

		vibrate.setChecked(prefs.getBoolean("vibration", true));
		shake.setChecked(prefs.getBoolean("shaketofire", true));
		// Animation defaults to whether hardware acceleration is available, and the warning row
		// appears if animation is on without acceleration.
		animate.setChecked(prefs.getBoolean("animation", Utils.hasHardwareAcceleration(this)));
		value.setText(String.valueOf(sensibilidad + 1));
		seek.setProgress(sensibilidad);

		if (!shake.isChecked())
			linearSeek.setVisibility(View.GONE);

		if (animate.isChecked() && !Utils.hasHardwareAcceleration(this))
			notRecommended.setVisibility(View.VISIBLE);

		seek.setOnSeekBarChangeListener(this);

		vibrate.setOnClickListener(this);
		animate.setOnClickListener(this);
		shake.setOnClickListener(this);
		guardar.setOnClickListener(this);
	}

	/**********************************************************************************************************************/

	@Override
	protected void onPause() {
		super.onPause();

		// Saving on pause keeps the changes when leaving by back or any other route, not only
		// through the save button.
		savePreferences();
	}

	private void savePreferences() {
		// La barra guarda el valor invertido
		prefs.edit().putInt("sensibility", (30 - sensibilidad)).commit();
		// Each setting is committed separately, so four synchronous writes happen on each pause.
		prefs.edit().putBoolean("vibration", vibrate.isChecked()).commit();
		prefs.edit().putBoolean("animation", animate.isChecked()).commit();
		prefs.edit().putBoolean("shaketofire", shake.isChecked()).commit();

		System.gc();
	}

	/**********************************************************************************************************************/

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Finishing leads to onPause, which saves, and the closing card-stack transition is
		// applied to this exit.
		if (id == R.id.save_button) {
			finish();
			overridePendingTransition(R.anim.cardstack_close_in, R.anim.cardstack_close_out);

		} else if (id == R.id.vibrate_check) {
			// Each row flips its own checked state here on every click.
			vibrate.setChecked(!vibrate.isChecked());

		} else if (id == R.id.animate_check) {
			animate.setChecked(!animate.isChecked());

			// Recomendación al activar una de las animaciones
			if (animate.isChecked() && !Utils.hasHardwareAcceleration(this))
				notRecommended.setVisibility(View.VISIBLE);
			else
				notRecommended.setVisibility(View.GONE);

		} else if (id == R.id.shake_check) {
			// The sensitivity row is shown only while shake-to-fire is on.
			shake.setChecked(!shake.isChecked());
			if (shake.isChecked()) {
				linearSeek.setVisibility(View.VISIBLE);
			} else {
				linearSeek.setVisibility(View.GONE);
			}
		}
	}

	/**********************************************************************************************************************/

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// The label shows progress plus one, so progress 0 reads as 1.
		value.setText(String.valueOf(progress + 1));
		sensibilidad = progress;
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

}
