/*
 * Static Android helpers: network checks, a signature-based license test, update and new-app
 * checks throttled by timestamps in default preferences that start CheckUpdate or CheckApp tasks,
 * a share chooser, hardware acceleration detection, background bitmap loading handed to the UI
 * thread, and dp and pixel conversion. The methods share no state except those preference keys.
 */
package gpr.apps.librerias;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.Toast;

public class Utils {
    public static boolean connectedToNetwork(Context c){
        ConnectivityManager connec = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connec.getActiveNetworkInfo();
        // A connection counts only when an active network exists and reports itself both available
        // and connected.
        if(netInfo != null && netInfo.isAvailable() && netInfo.isConnected()) return true;
        return false;
    }
    
    public static boolean adFreeLicense(Context c){
    	// True only when both packages are installed and signed with matching certificates; a
    	// missing companion package gives a non-match result.
    	if (c.getPackageManager().checkSignatures(c.getPackageName(),c.getPackageName() + ".adfree") == PackageManager.SIGNATURE_MATCH) return true;
    	else return false;
    }
    
 	@SuppressLint("NewApi")
	public static void checkUpdate(Activity a){
        if (connectedToNetwork(a)){
        	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(a);
    		long lastUpdateCheck = prefs.getLong("lastUpdateCheck", 0);
    		// 60*60*24*1000*0.75 is computed as a double: 64,800,000 ms, or 18 hours. The time is
    		// stored before the task starts, so the next check waits 18 hours whatever the task's
    		// outcome.
    		if (lastUpdateCheck + (60*60*24*1000*0.75) < System.currentTimeMillis()){ //One check every 18 hours
    			prefs.edit().putLong("lastUpdateCheck", System.currentTimeMillis()).commit();
    			new CheckUpdate(a).execute();
    		}
        }
    }
 	
	@SuppressLint("NewApi")
	public static void checkNewApp(Activity a){
        if (connectedToNetwork(a)){
        	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(a);
    		long lastAppCheck = prefs.getLong("lastAppPopup", 0);
    		// 60*60*24*1000*10 is 864,000,000 ms, which still fits in int arithmetic. This method
    		// reads "lastAppPopup" but never writes it.
    		if (lastAppCheck + (60*60*24*1000*10) < System.currentTimeMillis()){ //One check every ten days
    			new CheckApp(a).execute();
    		}
        }
    }
    public static void share(Context c,boolean amazon,String aux){
    	Intent shareIntent = new Intent();
    	shareIntent.setAction(Intent.ACTION_SEND);
    	if (amazon) shareIntent.putExtra(Intent.EXTRA_TEXT, aux+"http://www.amazon.com/gp/mas/dl/android?p="+c.getPackageName());
    	else shareIntent.putExtra(Intent.EXTRA_TEXT, aux+"https://play.google.com/store/apps/details?id="+c.getPackageName());
    	shareIntent.setType("text/plain");
    	// Wrapping the intent in a chooser lets the user pick a target. If no activity can handle
    	// it, a toast is shown instead of a crash.
    	try {c.startActivity(Intent.createChooser(shareIntent, c.getString(R.string.share)));}
    	catch (ActivityNotFoundException e) {
    		Toast.makeText(c, "No application is compatible with share function", Toast.LENGTH_SHORT).show();
    	}
    }
    
	@SuppressLint("NewApi")
	public static boolean hasHardwareAcceleration(Activity a) {
	  // Has HW acceleration been enabled manually in the current window?
	  Window window = a.getWindow();
	  if (window != null) {
	    // First checks the window's own flag, then the activity's manifest flag; either one is
	    // enough.
	    if ((window.getAttributes().flags & LayoutParams.FLAG_HARDWARE_ACCELERATED) != 0)
	      return true;
	  }

	  // Has HW acceleration been enabled manually in the current activity?
	  try {
	    ActivityInfo info = a.getPackageManager().getActivityInfo(a.getComponentName(), 0);
	    if ((info.flags & ActivityInfo.FLAG_HARDWARE_ACCELERATED) != 0)
	      return true;
	  } catch (PackageManager.NameNotFoundException e) {
	    e.printStackTrace();
	  }

	  // No HW acceleration found.
	  return false;
	}
	
	//Load Image on Thread
	public static void loadImageOnThread(final int imageId,final ImageView imageView,final Context context){
        Log.d("LOG","Load Image On Thread");
		// The no-argument Handler binds to the calling thread's Looper. Calling this from the UI
		// thread makes setImageBitmap run there while decoding runs on the worker thread.
		final Handler handler = new Handler(){
            public void handleMessage(Message msg){
                Bitmap bmp = (Bitmap) msg.obj;
                imageView.setImageBitmap(bmp);
            }
        };

        Thread thread = new Thread(){
            public void run(){
                final Bitmap bmp = BitmapFactory.decodeResource(context.getResources(),imageId);
                Message message = handler.obtainMessage(1,bmp);
                handler.sendMessage(message);
            }
        };
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();
    }
	
	public static int dpToPx(Context c, int dp){
		DisplayMetrics displayMetrics = c.getResources().getDisplayMetrics();
		// Uses the physical horizontal dpi over the 160 baseline. At xdpi 320, 10 dp becomes 20
		// px.
		return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
	}
	
	public static int pxToDp(Context c, int px){
		DisplayMetrics displayMetrics = c.getResources().getDisplayMetrics();
		// The inverse of dpToPx: at xdpi 320, 20 px gives 10 dp, rounded to the nearest integer.
		return Math.round(px / (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
	}
}
