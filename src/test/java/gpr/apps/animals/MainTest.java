/*
 * Exercises Main's screen on a freshly launched activity: the first animal and the banners, tap
 * and long press on the picture, pinch zoom, picking from the gallery with its delayed speech,
 * tapping the name, and the menu key. Time moves only when a test idles the paused main looper, so
 * delayed posts run on demand and a test can check the state just before and just after a delay.
 * LanguageTest and PremiumTest also use the item and idle helpers.
 */
package gpr.apps.animals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import gpr.apps.imagezoom.ImageViewTouch;

import it.sephiroth.android.library.widget.HListView;

import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    @Test
    public void launchShowsBeeTheGalleryAndBothBanners() {
        Main main = Launch.main();
        assertEquals("Bee", ((TextView) main.findViewById(R.id.text)).getText().toString());
        // The gallery adapter counts Data.animals, so this pins the number of animals at 37.
        assertEquals(37, ((HListView) main.findViewById(R.id.gallery)).getAdapter().getCount());
        ViewGroup ads = (ViewGroup) main.findViewById(R.id.adContainer);
        // Two banner views, one for each ad network, since no premium has been bought.
        assertEquals(2, ads.getChildCount());
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // The rating helper counts this launch as its first use, which holds only because Launch
        // reset its static counters.
        assertEquals(1, main.getSharedPreferences("gpr.apps.animals", 0).getInt("APPIRATER_USE_COUNT", 0));
    }

    @Test
    public void tapAndLongPressOnThePicturePlayTheSound() {
        Main main = Launch.main();
        View image = main.findViewById(R.id.image);
        ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getStaticField(Main.class, "soundPool"));
        touch(image, MotionEvent.ACTION_DOWN, 160, 150);
        touch(image, MotionEvent.ACTION_UP, 160, 150);
        // The sound waits for a confirmed single tap, which the gesture detector reports only
        // after the double-tap timeout, so nothing plays on release.
        assertFalse(pool.wasResourcePlayed(R.raw.abeja));
        idle(400);
        assertEquals(1, pool.getResourcePlaybacks(R.raw.abeja).size());
        touch(image, MotionEvent.ACTION_DOWN, 160, 150);
        // Holding for a second passes the long-press timeout, so the long press plays the sound a
        // second time.
        idle(1000);
        touch(image, MotionEvent.ACTION_UP, 160, 150);
        idle(400);
        assertEquals(2, pool.getResourcePlaybacks(R.raw.abeja).size());
    }

    @Test
    public void pinchZoomsBetweenOneAndTwo() {
        ImageViewTouch image = (ImageViewTouch) Launch.main().findViewById(R.id.image);
        // Spreading from 200 to 500 apart would zoom by 2.5, but zoomTo clamps at the maximum of
        // 2. Closing back to 200 asks for 2 times 0.4, which is 0.8, and is clamped to the minimum
        // of 1.
        pinch(image, 200, 500);
        assertEquals(2f, image.getScale(), 0.001f);
        pinch(image, 500, 200);
        assertEquals(1f, image.getScale(), 0.001f);
        // A ratio of 1.5 lies inside the limits, so the check only asks for a zoom above 1.1 and
        // below the maximum rather than an exact value.
        pinch(image, 200, 300);
        assertTrue(image.getScale() > 1.1f && image.getScale() < 2f);
    }

    @Test
    public void pickingAnAnimalShowsItAndSpeaksItsNameLater() {
        Main main = Launch.main();
        TextToSpeech tts = startSpeech();
        TextView name = (TextView) main.findViewById(R.id.text);
        HListView gallery = (HListView) main.findViewById(R.id.gallery);
        ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getStaticField(Main.class, "soundPool"));
        // The colour before the pick is saved so the test can check that the pick changes it to
        // one of the seven colours listed below.
        int colour = name.getCurrentTextColor();
        Object picture = ((ImageViewTouch) main.findViewById(R.id.image)).getDrawable();

        item(gallery, 5).performClick();
        assertEquals("Donkey", name.getText().toString());
        assertNotEquals(colour, name.getCurrentTextColor());
        assertTrue(Arrays.asList(Color.RED, Color.GREEN, Color.YELLOW, Color.CYAN, Color.MAGENTA,
                Color.rgb(30, 140, 255), Color.rgb(255, 165, 0)).contains(name.getCurrentTextColor()));
        assertNotEquals(picture, ((ImageViewTouch) main.findViewById(R.id.image)).getDrawable());
        // Speech follows a pick by 500 ms: nothing is spoken at 499 ms, and the name is spoken at
        // 500.
        idle(499);
        assertEquals(null, shadowOf(tts).getLastSpokenText());
        idle(1);
        assertEquals("Donkey", shadowOf(tts).getLastSpokenText());
        assertTrue(gallery.getScrollX() > 0);
        // The static animalClicked plays the picked animal's sound, so the pick also changed
        // Main's current animal.
        Main.animalClicked();
        assertTrue(pool.wasResourcePlayed(R.raw.burro));

        item(gallery, 19).performClick();
        idle(200);
        // Item 25 is picked 200 ms after item 19, before the earlier utterance was due, and only
        // the later name is spoken, so a new pick drops the pending one.
        item(gallery, 25).performClick();
        idle(500);
        assertEquals(Arrays.asList("Donkey", "Bear"), shadowOf(tts).getSpokenTextList());
    }

    @Test
    public void tapOnTheNameSpeaksItWhenSpeechIsUp() {
        Main main = Launch.main();
        View name = main.findViewById(R.id.text);
        TextToSpeech tts = startSpeech();
        name.performClick();
        assertEquals("Bee", shadowOf(tts).getLastSpokenText());
        // With the static engine cleared, a tap on the name speaks nothing, so the list keeps one
        // entry.
        Main.tts = null;
        name.performClick();
        assertEquals(1, shadowOf(tts).getSpokenTextList().size());
    }

    @Test
    public void menuKeyOpensTheOverflowOnceTheMenuExists() {
        Main created = Launch.controller().create().get();
        // With mainMenu cleared after create, the menu key is not handled and onKeyUp returns
        // false.
        ReflectionHelpers.setField(created, "mainMenu", null);
        assertFalse(created.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU)));

        Main main = Launch.main();
        assertTrue(main.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU)));
        // The overflow opens through posted work, so the looper runs before the popup is read.
        idle(0);
        PopupWindow popup = shadowOf(main.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals(4, ((ListView) popup.getContentView()).getAdapter().getCount());
    }

    /** The speech engine that Main made on resume, answering that English is there. */
    static TextToSpeech startSpeech() {
        // Registered before init so that the language Main sets on init is reported as available.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return tts;
    }

    static View item(HListView gallery, int position) {
        // The gallery's first child is the row holding one view per item, so a position is also
        // the animal's index as long as every item is laid out.
        return ((ViewGroup) gallery.getChildAt(0)).getChildAt(position);
    }

    static void idle(long millis) {
        // Moves the paused main looper's clock forward by the given time and runs whatever falls
        // due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void touch(View view, int action, float x, float y) {
        // A single-pointer event with equal down and event times, at view coordinates x and y.
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
    }

    // Two fingers on a diagonal through the view's centre, moving from one distance apart to another.
    private static void pinch(View view, float from, float to) {
        long down = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] ids = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
        ids[1].id = 1;
        // The action code for the pointer at index 1 is that index shifted into the action's index
        // bits.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // Event 0 puts the first finger down, 1 the second, 2 to 11 move, 12 lifts the second
        // finger and 13 the first.
        for (int i = 0; i <= 13; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 1 ? MotionEvent.ACTION_POINTER_DOWN | second
                    : i == 12 ? MotionEvent.ACTION_POINTER_UP | second : i == 13 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Half the finger distance, in tenths from i 1 to i 11. From 200 to 500 it is 100 at i
            // 0 and 1, 115 at i 2, and 250 from i 11 on.
            float half = (from + (to - from) * Math.max(0, Math.min(10, i - 1)) / 10) / 2;
            MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
            // Mirrored offsets around 160 keep the midpoint, which is the scale focus, fixed while
            // the gap grows to twice half.
            at[0].x = at[0].y = 160 - half;
            at[1].x = at[1].y = 160 + half;
            // The first down and the last up carry one pointer, and every event between them
            // carries two.
            int pointers = i == 0 || i == 13 ? 1 : 2;
            // Event times grow by 10 ms a step from the shared down time, so the detectors see one
            // continuous gesture.
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, action, pointers, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }
}
