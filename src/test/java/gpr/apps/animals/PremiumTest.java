/*
 * Checks the paid premium state. Buying through the billing flow, with the test answering the
 * purchase activity, removes the banners and the remove-ads item, which is also hidden offline,
 * and unlocks a slide mode that plays every animal. A clock shadow makes each sleep taken off the
 * main looper wait until that looper has run earlier posts. settle then spins the looper until
 * Main's static sliding flag drops. Launch resets that flag and the premium flag before each
 * launch.
 */
package gpr.apps.animals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.android.vending.billing.IabHelper;

import gpr.apps.librerias.Utils;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PremiumTest {

    /** The slideshow's waits end only once the main looper has run what was posted before them. */
    @Implements(SystemClock.class)
    public static class SteppedClock extends ShadowPausedSystemClock {
        @Implementation
        protected static void sleep(long millis) {
            // Only sleeps off the main looper wait. On the main looper the posted count-down could
            // never run, so awaiting it would block until the timeout.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                CountDownLatch ran = new CountDownLatch(1);
                // The count-down is queued behind everything already posted, so it runs only after
                // those posts have run.
                new Handler(Looper.getMainLooper()).post(ran::countDown);
                try {
                    // The wait is capped at ten seconds, so a looper that is never idled cannot
                    // hang the test.
                    ran.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            ShadowPausedSystemClock.sleep(millis);
        }
    }

    private static Menu menu(Main main) {
        return ReflectionHelpers.getField(main, "mainMenu");
    }

    /** Premium bought through the billing stand-in, the test answering the store's screen. */
    private static void buy(Main main) {
        Launch.select(main, R.id.removeads);
        ShadowActivity.IntentForResult purchase = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(IabHelper.PURCHASE_ACTION, purchase.intent.getAction());
        // Answering RESULT_OK with no data to that intent completes the purchase through the
        // billing helper.
        shadowOf(main).receiveResult(purchase.intent, Activity.RESULT_OK, null);
    }

    @Test
    public void removeAdsBuysPremiumWhichRemovesTheBannersFromThenOn() {
        Main main = Launch.main();
        assertFalse(Utils.adFreeLicense(main));
        assertTrue(menu(main).findItem(R.id.removeads).isVisible());
        Launch.select(main, R.id.removeads);
        // A cancelled purchase leaves both banners and shows no dialog.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(2, ((ViewGroup) main.findViewById(R.id.adContainer)).getChildCount());
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

        buy(main);
        AlertDialog thanks = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.iab_thanks), shadowOf(thanks).getMessage().toString());
        LanguageTest.click(thanks, DialogInterface.BUTTON_NEUTRAL);
        assertTrue(main.isFinishing());

        // The new launch shows no banners and hides remove-ads even though Launch resets the
        // static PREMIUM flag, so the purchase is kept outside Main's static fields.
        Main again = Launch.main();
        assertEquals(0, ((ViewGroup) again.findViewById(R.id.adContainer)).getChildCount());
        assertFalse(menu(again).findItem(R.id.removeads).isVisible());
    }

    @Test
    public void offlineHidesRemoveAds() {
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        // With no active network, the remove-ads item is hidden at launch.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(menu(Launch.main()).findItem(R.id.removeads).isVisible());
    }

    private static boolean sliding() {
        return ReflectionHelpers.getStaticField(Main.class, "sliding");
    }

    private static void settle() throws InterruptedException {
        // Runs at least 20 rounds so a show that has just started has time to set sliding. It
        // stops once sliding is false, or after 2000 rounds, and each short real sleep gives the
        // other thread time to progress.
        for (int i = 0; i < 2000 && (sliding() || i < 20); i++) {
            MainTest.idle(0);
            Thread.sleep(2);
        }
    }

    /**
     * Slide mode hides the gallery, keeps the screen on, retitles its menu item to stop and hides
     * settings and the overflow. Normal mode is the reverse.
     */
    private static void assertShowing(Main main, boolean slides) {
        assertEquals(slides ? View.GONE : View.VISIBLE, main.findViewById(R.id.layout_gallery).getVisibility());
        assertEquals(slides, (main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(main.getString(slides ? R.string.slide_stop : R.string.slide_start), menu(main).findItem(R.id.slide_mode).getTitle());
        assertEquals(!slides, menu(main).findItem(R.id.settings).isVisible());
        assertEquals(!slides, menu(main).findItem(R.id.overflow).isVisible());
    }

    @Test
    @Config(shadows = SteppedClock.class)
    public void slideModeIsPremiumAndPlaysEveryAnimal() throws InterruptedException {
        // Each media source gets a 600 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600, 0));
        ActivityController<Main> controller = Launch.controller().setup();
        Main main = controller.get();
        Launch.select(main, R.id.slide_mode);
        // Without premium, choosing slide mode only shows the premium dialog and the show does not
        // start.
        assertEquals(main.getString(R.string.premium_dialog_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertFalse(sliding());

        buy(main);
        ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getStaticField(Main.class, "soundPool"));
        Launch.select(main, R.id.slide_mode);
        MainTest.idle(0);
        assertShowing(main, true);
        settle();
        // A full run plays every animal's sound and ends on its own, leaving Cow shown and normal
        // mode restored.
        for (Animal animal : Data.animals) {
            assertTrue(animal.name, pool.wasResourcePlayed(animal.sound));
        }
        assertEquals("Cow", ((TextView) main.findViewById(R.id.text)).getText().toString());
        assertShowing(main, false);

        pool.clearPlayed();
        Launch.select(main, R.id.slide_mode);
        Launch.select(main, R.id.slide_mode);
        // Start, stop, start. One playback per animal afterwards shows the stopped run and the new
        // one did not both play sounds.
        Launch.select(main, R.id.slide_mode);
        settle();
        for (Animal animal : Data.animals) {
            assertEquals(animal.name, 1, pool.getResourcePlaybacks(animal.sound).size());
        }
        assertShowing(main, false);

        Launch.select(main, R.id.slide_mode);
        // Start then stop returns straight to normal mode.
        Launch.select(main, R.id.slide_mode);
        settle();
        assertShowing(main, false);
        Launch.select(main, R.id.slide_mode);
        // Back during the show ends it without finishing Main.
        main.onBackPressed();
        settle();
        assertShowing(main, false);
        assertFalse(main.isFinishing());
        Launch.select(main, R.id.slide_mode);
        // Pausing and stopping the activity also ends the show.
        controller.pause().stop();
        settle();
        assertShowing(main, false);
    }
}
