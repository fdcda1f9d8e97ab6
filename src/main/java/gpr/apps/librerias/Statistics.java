/*
 * Shows the total shot count kept in the default shared preferences under "totalshots" in a
 * dialog-themed, landscape activity. onCreate requests the left-icon window feature before
 * inflating the layout, builds a title from the app label, sets the header icon and orientation,
 * then caches the preferences and the text view before filling it.
 */
package gpr.apps.librerias;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Window;
import android.widget.TextView;

public class Statistics extends Activity {
	private TextView totalShots;
	private SharedPreferences prefs;
	
	@SuppressLint("InlinedApi") @Override    protected void onCreate(Bundle savedInstanceState) {        
		super.onCreate(savedInstanceState);
		// Must come before setContentView, and it makes the later setFeatureDrawable call for the
		// left icon take effect.
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) setTheme(android.R.style.Theme_Holo_Dialog);
		setContentView(R.layout.stats);
		
		PackageManager pm = getPackageManager();
		// Fallback title, kept if the formatted title or the app label lookup fails.
		String title = getString(R.string.stats);
		try { title = String.format(getResources().getString(R.string.stats_title),pm.getApplicationLabel(pm.getApplicationInfo(getPackageName(), 0)).toString());
		} catch (Resources.NotFoundException e) {e.printStackTrace();} 
		catch (PackageManager.NameNotFoundException e) {e.printStackTrace();}
		setTitle(title);

    	//Header Icon		
    	getWindow().setFeatureDrawable(Window.FEATURE_LEFT_ICON, getPackageManager().getApplicationIcon(getApplicationInfo()));

    	//API>=9 Landscape only
    	if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

		prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
    	totalShots = (TextView) findViewById(R.id.total_shots_value);

    	readStats();
    	setStats();
    }
	
	private void setStats(){
		// A missing key reads as 0, so a fresh install shows "0 bullets"; a stored 42 shows "42
		// bullets".
		totalShots.setText(String.valueOf(prefs.getInt("totalshots", 0)) + " bullets");
	}

    private void readStats(){
		System.gc();
    }
}
