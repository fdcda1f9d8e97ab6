/*
 * Drives the language and speech settings through the screens. The settings screen turns speech
 * off and opens the picker, whose choice is saved and then changes the shown names and the
 * engine's language. Engine start-up is simulated by calling the init listener of Main's static
 * engine by hand. A shadow that reports missing data checks the three buttons of the download
 * dialog. Each test launches Main afresh, because Main keeps the engine in a static field.
 */
package gpr.apps.animals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import it.sephiroth.android.library.widget.HListView;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

    /** A speech engine that has the language but not its data. */
    @Implements(TextToSpeech.class)
    public static class MissingDataTts extends ShadowTextToSpeech {
        /**
         * Returned for any locale, so whichever language is asked about is reported as present but
         * without its data.
         */
        @Implementation
        protected int isLanguageAvailable(Locale locale) {
            return TextToSpeech.LANG_MISSING_DATA;
        }
    }

    private static int flag(View view) {
        // A flag is identified by the resource id that Robolectric recorded when the drawable was
        // made.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    private static TextToSpeech engineUp() {
        // Robolectric does not start the engine on its own, so the test reports a successful init
        // to the listener Main registered. Main.tts is then read again, because the tests expect
        // the init handling to clear it in some cases.
        shadowOf(Main.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return Main.tts;
    }

    @Test
    public void settingsAndPickerChangeSpeechAndLanguage() {
        ActivityController<Main> mainController = Launch.controller().setup();
        Main main = mainController.get();
        Launch.select(main, R.id.settings);
        // The settings screen is built from the intent Main just started, so it gets the same
        // extras Main put in it.
        ActivityController<Preferences> settings = Robolectric.buildActivity(Preferences.class, shadowOf(main).getNextStartedActivity()).setup();
        CheckedTextView box = (CheckedTextView) settings.get().findViewById(R.id.tts_check);
        assertTrue(box.isChecked());
        assertEquals(R.drawable.ic_lang_en, flag(settings.get().findViewById(R.id.icon_lang)));
        box.performClick();
        assertFalse(box.isChecked());

        settings.get().findViewById(R.id.layout_lang).performClick();
        LangSelector picker = Robolectric.buildActivity(LangSelector.class, shadowOf(settings.get()).getNextStartedActivity()).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.listview_lang);
        // Nine rows, one for each entry of Data.langs, and each row is checked for that entry's
        // name and flag.
        assertEquals(9, list.getAdapter().getCount());
        for (int i = 0; i < 9; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(Data.langs[i].name, ((TextView) row.findViewById(R.id.lang_title)).getText().toString());
            assertEquals(Data.langs[i].flag, flag(row.findViewById(R.id.flag)));
        }
        // Row 8 is chosen. The later checks expect the Spanish flag and the code es, and the
        // picker finishes once a row is clicked.
        list.performItemClick(null, 8, 8);
        assertTrue(picker.isFinishing());

        // The new flag is only checked after a pause and a resume, which is when the settings
        // screen is expected to show the picker's choice.
        settings.pause().resume();
        assertEquals(R.drawable.ic_lang_es, flag(settings.get().findViewById(R.id.icon_lang)));
        settings.get().findViewById(R.id.save_button).performClick();
        assertTrue(settings.get().isFinishing());
        // The preferences are read after this pause, the point by which the test expects both
        // values to be stored.
        settings.pause();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        assertEquals("es", prefs.getString("language", null));
        assertFalse(prefs.getBoolean("tts", true));

        // Main is paused and resumed so it picks up the stored language, and the first animal's
        // name is then the Spanish one.
        mainController.pause().resume();
        TextView name = (TextView) main.findViewById(R.id.text);
        assertEquals("Abeja", name.getText().toString());
        // Spanish for Spain is registered as available before the engine comes up, so the language
        // set on init is accepted.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("es", "ES"));
        TextToSpeech tts = engineUp();
        assertEquals("es", shadowOf(tts).getCurrentLanguage().getLanguage());
        name.performClick();
        assertEquals("Abeja", shadowOf(tts).getLastSpokenText());
        MainTest.item((HListView) main.findViewById(R.id.gallery), 3).performClick();
        MainTest.idle(600);
        assertEquals("Ballena", name.getText().toString());
        // Only the utterance from the tap is recorded, so changing animal here did not speak the
        // new name.
        assertEquals(1, shadowOf(tts).getSpokenTextList().size());
    }

    @Test
    public void languageWithoutSpeechTurnsSpeechOff() {
        // Spanish is stored before launch and no locale is registered as available, so the init
        // handling is expected to turn speech off and show the toast.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("language", "es").commit();
        Launch.main();
        engineUp();
        assertNull(Main.tts);
        assertEquals("Pronunciation not available in Spanish", ShadowToast.getTextOfLatestToast());
    }

    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // A button's handler may post work, so the main looper is run before the caller checks the
        // outcome.
        MainTest.idle(0);
    }

    private static AlertDialog downloadDialog() {
        Launch.main();
        engineUp();
        // Launches Main again and brings up its engine, then returns the latest dialog, which is
        // only new if this launch showed one.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    @Config(shadows = MissingDataTts.class)
    public void missingDataOffersTheDownloadUntilDeclined() {
        Main main = Launch.main();
        engineUp();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Language data", shadowOf(dialog).getTitle().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // Accepting starts the system's speech-data install and keeps the engine, so Main.tts
        // stays set.
        assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, shadowOf(main).getNextStartedActivity().getAction());
        assertNotNull(Main.tts);

        // The neutral button turns speech off for this launch and shows the not-available toast.
        click(downloadDialog(), DialogInterface.BUTTON_NEUTRAL);
        assertNull(Main.tts);
        assertEquals("Pronuciation not available in English", ShadowToast.getTextOfLatestToast());

        click(downloadDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertNull(Main.tts);
        ShadowToast.reset();
        // The latest dialog is kept so the check after the next launch can tell whether that
        // launch showed a new one.
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        Launch.main();
        engineUp();
        // After declining, a new launch shows no dialog and turns speech off at once, so the
        // refusal outlives the launch.
        assertEquals(last, ShadowAlertDialog.getLatestAlertDialog());
        assertNull(Main.tts);
        assertEquals("Pronuciation not available in English", ShadowToast.getTextOfLatestToast());
    }
}
