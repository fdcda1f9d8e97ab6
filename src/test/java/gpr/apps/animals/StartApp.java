/*
 * Boots one activity in a single Robolectric run against the local apps server and lets five
 * seconds of main-looper time pass, so work posted during launch has run. It then prints the
 * visible state to standard output and renders the decor view into a PNG. Main's animal text,
 * gallery count and visible action bar items are printed only when the activity is Main; the toast
 * and dialog lines appear only if one was shown.
 */
package gpr.apps.animals;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;

import gpr.apps.librerias.Utils;

import it.sephiroth.android.library.widget.HListView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.AppsServer;

/**
 * The start command (see README): builds Main, or the activity named by -Dactivity, through
 * create/start/resume/visible with the stand-in of the maker's server serving
 * src/test/resources/apps, prints what the screen shows and writes it to target/screen.png.
 * Another activity than Main is the library's example: it also runs Utils.checkNewApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Started first so the server is already answering when the activity launches.
        AppsServer.start(new File("src/test/resources/apps"));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The activity system property names the class and defaults to Main; asSubclass throws
        // ClassCastException when the named class is not an Activity.
        Class<? extends Activity> type = Class.forName(System.getProperty("activity", Main.class.getName())).asSubclass(Activity.class);
        // Main goes through Launch.main; any other activity is built with Robolectric's setup,
        // which runs create, start, resume and visible.
        Activity activity = type == Main.class ? Launch.main() : Robolectric.buildActivity(type).setup().get();
        if (type != Main.class) {
            Utils.checkNewApp(activity);
        }
        // Advances the paused main looper by five seconds so delayed posts have run before
        // anything is printed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        System.out.println("Activity: " + activity.getClass().getName() + ", title: " + activity.getTitle());
        if (activity instanceof Main) {
            Main main = (Main) activity;
            System.out.println("Animal: " + ((TextView) main.findViewById(R.id.text)).getText());
            System.out.println("Gallery items: " + ((HListView) main.findViewById(R.id.gallery)).getAdapter().getCount());
            // mainMenu is a private field of Main read by reflection; only items whose isVisible
            // is true are listed, each as [title].
            Menu menu = ReflectionHelpers.getField(main, "mainMenu");
            StringBuilder items = new StringBuilder("Action bar:");
            for (int i = 0; i < menu.size(); i++) {
                if (menu.getItem(i).isVisible()) {
                    items.append(" [").append(menu.getItem(i).getTitle()).append("]");
                }
            }
            System.out.println(items);
        }
        // getTextOfLatestToast gives null when no toast was shown, so the line is printed only
        // after a toast.
        if (ShadowToast.shownToastCount() > 0) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + shadowOf(dialog).getTitle());
        }

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and NATIVE graphics mode makes draw
        // produce real pixels for the PNG.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screen: " + png.getAbsolutePath());
    }
}
