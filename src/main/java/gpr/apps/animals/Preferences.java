/*
 * Runs a dialog-styled settings screen with a pronunciation (TTS) toggle and a language row that
 * opens LangSelector. The chosen language's flag is refreshed in onResume, which also runs after
 * LangSelector finishes. The toggle is written to the default preferences in onPause, so leaving
 * by the Save button, by back, or by opening LangSelector all persist it. The Save button itself
 * only closes the screen.
 */
package gpr.apps.animals;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.analytics.tracking.android.EasyTracker;

@SuppressLint("InlinedApi")
public class Preferences extends Activity implements View.OnClickListener{

	private SharedPreferences prefs;

	private CheckedTextView tts_checkbox;
	private LinearLayout layout_lang;
	private ImageView lang_flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, and the icon is set only after
		// it.
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		
		if (Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
			setTheme(android.R.style.Theme_Holo_Dialog);
		}
		
		setContentView(R.layout.preferences);
		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.ic_launcher);
	
		prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		tts_checkbox = (CheckedTextView) findViewById(R.id.tts_check);
		layout_lang  = (LinearLayout) findViewById(R.id.layout_lang);
		lang_flag 	 = (ImageView) findViewById(R.id.icon_lang);
		Button save  = (Button) findViewById(R.id.save_button);
		
		layout_lang.setOnClickListener(this);
		// With no saved value the toggle starts checked, so pronunciation defaults to on.
		tts_checkbox.setChecked(prefs.getBoolean("tts", true));
		tts_checkbox.setOnClickListener(this);
		save.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	
		// Compares every code with the saved language, or with R.string.lang_code when none is
		// saved. For example, a saved "fr" matches index 3 and shows the French flag. With no
		// match, the flag keeps whatever the layout set.
		for (int i = 0; i < Data.langs.length; i++){
			if (Data.getLang(i).code.equals(prefs.getString("language", getString(R.string.lang_code))))
				lang_flag.setImageResource(Data.getLang(i).flag);
			
		} 
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Saving lives in onPause, so the toggle is stored on every exit path, including the trip
		// to LangSelector.
		EasyTracker.getTracker().sendEvent("Preferencias", "Guardar Preferencias", "Guardar Preferencias on Pause", null);

		prefs.edit().putBoolean("tts", tts_checkbox.isChecked()).commit();
		System.gc();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_lang:
			startActivity(new Intent(this, LangSelector.class));
			break;
		case R.id.tts_check:
			// The event reports the state before the toggle below flips it.
			EasyTracker.getTracker().sendEvent("Preferencias", "TTS", "TTS " + tts_checkbox.isChecked(), null);
			// The checked state is flipped by hand here; whatever it is when the screen pauses is
			// what onPause saves.
			tts_checkbox.setChecked(!tts_checkbox.isChecked());
			break;
		case R.id.save_button:
			EasyTracker.getTracker().sendEvent("Preferencias", "Guardar Preferencias", "Guardar Preferencias con Boton", null);
			// finish leads to onPause, which writes the toggle, so this button saves nothing
			// directly.
			finish();
			break;
		}
	}
}
