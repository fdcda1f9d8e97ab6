/*
 * Exercises the shared library code through Main and plain activities: the about dialog, the
 * rating prompt driven by stored launch counters, the update toast and the new-app notice read
 * from files written into the server folder, the shake preferences screen, statistics and the
 * Utils helpers. Before each test the server is started and AsyncTasks run inline; after each test
 * the served files are deleted so one test never sees another's answers. offline clears the active
 * network to reach the no-connection branches. The main looper is idled explicitly because in
 * paused mode it runs posted work only when told to.
 */
package gpr.apps.librerias;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import gpr.apps.animals.Launch;
import gpr.apps.animals.Main;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    /**
     * Built per test instance from the application Robolectric creates for that test, so
     * preferences start empty in each test.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void server() {
        Launch.server();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void emptyServer() throws Exception {
        // The list covers every file that serve and newApp write in these tests; deleteIfExists
        // lets a test that served nothing pass through.
        for (String file : new String[] { "updates/gpr.apps.animals.txt", "newapp.txt", "newapptitle.txt", "newapppackage.txt", "logo.png" }) {
            Files.deleteIfExists(new File(Launch.SERVER_FOLDER, file).toPath());
        }
    }

    private static void serve(String file, String text) throws Exception {
        File target = new File(Launch.SERVER_FOLDER, file);
        // Creates the updates subfolder when it is needed.
        target.getParentFile().mkdirs();
        Files.write(target.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private void offline() {
        // A null active network is what the code under test reads as no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private static void idle(long millis) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle(0);
    }

    @Test
    public void aboutShowsVersionLabelAndCopyrightAndLinksWhenOnline() {
        // Sets the emulated clock to the real current time, so the year the dialog shows matches
        // the Calendar year checked below.
        SystemClock.setCurrentTimeMillis(new Date().getTime());
        Main main = Launch.main();
        Launch.select(main, R.id.about);
        AboutDialog about = (AboutDialog) ShadowDialog.getLatestDialog();
        assertNotNull(((ImageView) about.findViewById(R.id.aboutIcon)).getDrawable());
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.textVersion)).getText().toString());
        assertEquals("Animal Sounds", ((TextView) about.findViewById(R.id.titleAbout)).getText().toString());
        assertEquals("Copyright © 2011-" + Calendar.getInstance().get(Calendar.YEAR) + " Acme Studio",
                ((TextView) about.findViewById(R.id.titleCopy)).getText().toString());
        about.findViewById(R.id.imgTwitter).performClick();
        assertEquals("http://twitter.com/#!/AcmeStudio", shadowOf(main).getNextStartedActivity().getDataString());
        // Going offline before the second link click means no activity is started for that click.
        offline();
        about.findViewById(R.id.imgFacebook).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    // Launches Main with the rating counters of earlier launches; true when the rating dialog shows.
    private boolean rateAsked(long daysAgo, int launches) {
        // Writes the counters into the app's own preference file under the names the rating code
        // reads; for example, daysAgo 4 puts the first use 4 × 86,400,000 = 345,600,000 ms before
        // now.
        app.getSharedPreferences("gpr.apps.animals", 0).edit()
                .putLong("APPIRATER_FIRST_USE_DATE", System.currentTimeMillis() - daysAgo * 24 * 60 * 60 * 1000)
                .putInt("APPIRATER_USE_COUNT", launches).putInt("APPIRATER_CURRENT_VERSION", 1).commit();
        // Clears earlier dialogs, so a null latest dialog means this launch showed none.
        ShadowAlertDialog.reset();
        Launch.main();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Another dialog may be the latest one, so the title tells the rating prompt apart.
        return dialog != null && "Rate Animal Sounds".equals(shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void ratingAsksAfterThreeDaysAndThreeLaunchesOnlineUntilAnswered() {
        // 2 days with 5 stored launches and 4 days with 1 stored launch are refused, while 4 days
        // with 2 stored launches asks; both the day limit and the launch count must be met.
        assertFalse(rateAsked(2, 5));
        assertFalse(rateAsked(4, 1));
        assertTrue(rateAsked(4, 2));
        // The negative answer is remembered, so no prompt follows even at 5 launches.
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(rateAsked(4, 5));

        // Clearing the file resets both the counters and the stored answer, so the positive button
        // can be tested from a fresh start.
        app.getSharedPreferences("gpr.apps.animals", 0).edit().clear().commit();
        assertTrue(rateAsked(4, 2));
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        // Rating opens the store page through the application, so the started activity is read
        // from the application's shadow.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=gpr.apps.animals", store.getDataString());
        assertFalse(rateAsked(4, 5));

        app.getSharedPreferences("gpr.apps.animals", 0).edit().clear().commit();
        // Offline, no prompt appears even though the counters are met.
        offline();
        assertFalse(rateAsked(4, 5));
    }

    @Test
    public void updateToastShowsOnlyForANewerVersion() throws Exception {
        // Serves version 2 while the app reports 1, so the check finds a newer build.
        serve("updates/gpr.apps.animals.txt", "2");
        Launch.main();
        // No toast at launch; it appears only after three seconds of looper time.
        assertNull(ShadowToast.getTextOfLatestToast());
        idle(3000);
        assertEquals(app.getString(R.string.update), ShadowToast.getTextOfLatestToast());

        // Lets the remaining delayed work run before the reset, so no late toast carries into the
        // second half.
        idle(7000);
        ShadowToast.reset();
        Launch.main();
        // lastUpdateCheck is removed before each of the next launches so they check again, first
        // against an equal version 1 and then with no file served; neither gives a toast.
        serve("updates/gpr.apps.animals.txt", "1");
        prefs.edit().remove("lastUpdateCheck").commit();
        Launch.main();
        emptyServer();
        prefs.edit().remove("lastUpdateCheck").commit();
        Launch.main();
        idle(10000);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /**
     * Serves the four new-app files, runs Utils.checkNewApp on a bare activity and empties the
     * server right after, so each call sees only what it served; returns the latest alert dialog,
     * or null when none was shown.
     */
    private AlertDialog newApp(String pkg) throws Exception {
        serve("newapp.txt", "1");
        serve("newapptitle.txt", "Acme Puzzles");
        serve("newapppackage.txt", pkg);
        Files.copy(new File("src/test/resources/apps/logo.png").toPath(), new File(Launch.SERVER_FOLDER, "logo.png").toPath());
        ShadowAlertDialog.reset();
        Utils.checkNewApp(Robolectric.setupActivity(Activity.class));
        idle(0);
        emptyServer();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void newAppNoticeOffersTheStoreEveryTenDays() throws Exception {
        AlertDialog dialog = newApp("gpr.apps.puzzles");
        assertEquals("Acme Puzzles has been released!", shadowOf(dialog).getTitle().toString());
        assertNotNull(((ImageView) dialog.findViewById(android.R.id.icon)).getDrawable());
        // The neutral button leaves lastAppPopup at 0, so the next check shows the notice again.
        click(dialog, DialogInterface.BUTTON_NEUTRAL);
        assertEquals(0, prefs.getLong("lastAppPopup", 0));
        click(newApp("gpr.apps.puzzles"), DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=gpr.apps.puzzles", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        // The positive button opens a market URI for the served package and records the time, so
        // the check straight after shows nothing.
        assertTrue(prefs.getLong("lastAppPopup", 0) > 0);
        assertNull(newApp("gpr.apps.puzzles"));

        prefs.edit().clear().commit();
        // The negative button also records the time.
        click(newApp("gpr.apps.puzzles"), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(prefs.getLong("lastAppPopup", 0) > 0);
        prefs.edit().clear().commit();
        // A notice whose package is this app's own package is not shown.
        assertNull(newApp("gpr.apps.animals"));
    }

    @Test
    public void shakePreferencesShowAndStoreTheirValues() {
        prefs.edit().putBoolean("shaketofire", false).putBoolean("animation", true).putInt("sensibility", 10).commit();
        // Registers an ActivityInfo for PreferencesShake with default fields before the activity
        // is built.
        ActivityInfo withoutAcceleration = new ActivityInfo();
        withoutAcceleration.name = PreferencesShake.class.getName();
        withoutAcceleration.packageName = app.getPackageName();
        shadowOf(app.getPackageManager()).addOrUpdateActivity(withoutAcceleration);
        ActivityController<PreferencesShake> controller = Robolectric.buildActivity(PreferencesShake.class).setup();
        PreferencesShake shake = controller.get();
        assertEquals("Animal Sounds settings", shake.getTitle().toString());
        SeekBar bar = (SeekBar) shake.findViewById(R.id.seekBar);
        // The checked values fit progress = 30 − stored: 30 − 10 = 20, shown as 21, and progress 5
        // is saved as 25.
        assertEquals(20, bar.getProgress());
        assertEquals("21", ((TextView) shake.findViewById(R.id.text_value)).getText().toString());
        // The sensitivity row is hidden while shake-to-fire is off and shown once its checkbox is
        // clicked.
        assertEquals(View.GONE, shake.findViewById(R.id.linearsSeekBar).getVisibility());
        shake.findViewById(R.id.shake_check).performClick();
        assertEquals(View.VISIBLE, shake.findViewById(R.id.linearsSeekBar).getVisibility());

        assertEquals(View.VISIBLE, shake.findViewById(R.id.linearRecommended).getVisibility());
        shake.findViewById(R.id.animate_check).performClick();
        assertFalse(((CheckedTextView) shake.findViewById(R.id.animate_check)).isChecked());
        assertEquals(View.GONE, shake.findViewById(R.id.linearRecommended).getVisibility());
        // Vibration has no stored value yet; one click stores false.
        shake.findViewById(R.id.vibrate_check).performClick();
        bar.setProgress(5);
        shake.findViewById(R.id.save_button).performClick();
        assertTrue(shake.isFinishing());
        // The preferences are read only after pause, so the values the activity saves are
        // committed by then.
        controller.pause();
        assertEquals(25, prefs.getInt("sensibility", 0));
        assertFalse(prefs.getBoolean("vibration", true));
        assertFalse(prefs.getBoolean("animation", true));
        assertTrue(prefs.getBoolean("shaketofire", false));
    }

    @Test
    public void statisticsShowTheBulletsInLandscape() {
        Statistics none = Robolectric.setupActivity(Statistics.class);
        assertEquals("0 bullets", ((TextView) none.findViewById(R.id.total_shots_value)).getText().toString());
        // 6 is ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE.
        assertEquals(6, none.getRequestedOrientation());
        // The count comes from the totalshots preference and shows 0 when that preference is
        // absent.
        prefs.edit().putInt("totalshots", 42).commit();
        Statistics some = Robolectric.setupActivity(Statistics.class);
        assertEquals("42 bullets", ((TextView) some.findViewById(R.id.total_shots_value)).getText().toString());
    }

    @Test
    public void utilsShareConvertAndLoad() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // The boolean picks the store link, false for one store and true for the other, and the
        // given text goes before the link.
        Utils.share(activity, false, "Try ");
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Try https://play.google.com/store/apps/details?id=gpr.apps.animals", send.getStringExtra(Intent.EXTRA_TEXT));
        Utils.share(activity, true, "Try ");
        send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Try http://www.amazon.com/gp/mas/dl/android?p=gpr.apps.animals", send.getStringExtra(Intent.EXTRA_TEXT));

        // With xdpi 320 the results fit a factor of xdpi / 160 = 2: 10 dp gives 20 px and 20 px
        // gives 10 dp.
        activity.getResources().getDisplayMetrics().xdpi = 320;
        assertEquals(20, Utils.dpToPx(activity, 10));
        assertEquals(10, Utils.pxToDp(activity, 20));

        ImageView view = new ImageView(activity);
        Utils.loadImageOnThread(gpr.apps.animals.R.drawable.abeja, view, activity);
        // The image loads on another thread and reaches the view through the main looper, so the
        // loop sleeps and idles up to 500 times, about five seconds, until a drawable appears.
        for (int i = 0; i < 500 && view.getDrawable() == null; i++) {
            Thread.sleep(10);
            idle(0);
        }
        assertEquals(240, view.getDrawable().getIntrinsicWidth());
    }
}
