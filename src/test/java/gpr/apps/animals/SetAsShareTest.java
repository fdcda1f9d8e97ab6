/*
 * Drives Main's "Set as" and "Share" overflow entries through Robolectric and checks what each
 * context-menu item leaves behind: copied sound files and media-store inserts that become
 * defaults, crop requests that feed the wallpaper or a send intent, a cached sound copy, and an
 * app-link chooser. Each test starts a fresh Main in launch. It then calls choose, which opens the
 * overflow popup, clicks an entry and clicks a row of the dialog that follows. crop adds the
 * checks on the crop request that the wallpaper and image-share paths have in common.
 */
package gpr.apps.animals;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** "Set as" and "Share" from the action bar's overflow, then an item of their context menu. */
@RunWith(RobolectricTestRunner.class)
public class SetAsShareTest {

    /**
     * Positions of the two entries in the overflow popup list, passed as the item position to
     * performItemClick.
     */
    private static final int SET_AS = 0, SHARE = 1;

    private Main main;

    @Before
    public void launch() {
        // Runs each AsyncTask on the calling thread, so copies and inserts made in background work
        // are finished by the time choose returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Mounted storage is the starting state; the ringtone test unmounts it later to reach the
        // "Insert SD Card" branch.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        main = Launch.main();
    }

    private void choose(int overflowItem, int contextItem) {
        // The menu key opens the action bar's overflow as a popup window whose content is a
        // ListView, and the application's latest popup is taken as that overflow.
        main.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        ListView overflow = (ListView) shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
        overflow.performItemClick(null, overflowItem, 0);
        // Clicking an overflow entry opens an AlertDialog that lists the context items; the latest
        // one is the dialog just shown.
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        menu.getListView().performItemClick(null, contextItem, 0);
        // Idles the main looper without advancing time, so posted work such as toasts and started
        // activities has run before the caller checks.
        MainTest.idle(0);
    }

    /**
     * Reads the whole raw resource into memory so a copied file can be compared with it byte for
     * byte.
     */
    private byte[] sound(int raw) throws Exception {
        try (InputStream in = main.getResources().openRawResource(raw)) {
            return in.readAllBytes();
        }
    }

    @Test
    public void setAsRingtoneNotificationAlarmCopiesEntersAndMakesDefault() throws Exception {
        // The four arrays are parallel: index i gives the public folder, the media-store flag, the
        // RingtoneManager type and the toast word for context item i, so items 0, 1 and 2 are
        // ringtone, notification and alarm.
        String[] folders = { Environment.DIRECTORY_RINGTONES, Environment.DIRECTORY_NOTIFICATIONS, Environment.DIRECTORY_ALARMS };
        String[] flags = { MediaStore.Audio.Media.IS_RINGTONE, MediaStore.Audio.Media.IS_NOTIFICATION, MediaStore.Audio.Media.IS_ALARM };
        int[] types = { RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM };
        String[] names = { "ringtone", "notification", "alarm" };
        ShadowContentResolver resolver = shadowOf(main.getContentResolver());
        for (int i = 0; i < 3; i++) {
            choose(SET_AS, i);
            File file = new File(Environment.getExternalStoragePublicDirectory(folders[i]), "Bee.ogg");
            assertArrayEquals(sound(R.raw.abeja), Files.readAllBytes(file.toPath()));
            // Each successful choice adds one insert, so the i-th insert belongs to the i-th item.
            ShadowContentResolver.InsertStatement insert = resolver.getInsertStatements().get(i);
            assertEquals(file.getAbsolutePath(), insert.getContentValues().getAsString(MediaStore.Audio.Media.DATA));
            assertEquals("Animal Sounds", insert.getContentValues().getAsString(MediaStore.Audio.Media.ARTIST));
            for (String flag : flags) {
                // Only the chosen type's flag may be present; for example, with i = 1,
                // IS_NOTIFICATION is present and IS_RINGTONE and IS_ALARM are absent.
                assertEquals(flag.equals(flags[i]), insert.getContentValues().containsKey(flag));
            }
            Uri current = RingtoneManager.getActualDefaultRingtoneUri(main, types[i]);
            // The new default only has to start with the insert's URI, because it may carry more
            // after that prefix.
            assertTrue(current.toString().startsWith(insert.getUri().toString()));
            assertEquals("Sound saved as " + names[i], ShadowToast.getTextOfLatestToast());
        }

        // Choosing ringtone again finds Bee.ogg already in its folder, so the code shows a toast
        // and adds no fourth insert.
        choose(SET_AS, 0);
        assertEquals("This ringtone already exists", ShadowToast.getTextOfLatestToast());
        assertEquals(3, resolver.getInsertStatements().size());
        // With storage unmounted, the action stops at the storage check and shows a toast instead
        // of copying.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        choose(SET_AS, 1);
        assertEquals("Insert SD Card", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Shared by the wallpaper and image-share tests: the choice must start a crop activity for
     * result with the given request code, reading from and writing to the same temp.jpg in the
     * external cache folder.
     */
    private ShadowActivity.IntentForResult crop(int contextMenu, int item, int requestCode) {
        choose(contextMenu, item);
        ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(requestCode, crop.requestCode);
        Uri temp = Uri.fromFile(new File(main.getExternalCacheDir(), "temp.jpg"));
        assertEquals(temp, crop.intent.getData());
        assertEquals(temp, crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        return crop;
    }

    @Test
    public void wallpaperIsTheCroppedPicture() throws Exception {
        ShadowActivity.IntentForResult crop = crop(SET_AS, 3, 11);
        File temp = new File(main.getExternalCacheDir(), "temp.jpg");
        // Before the crop answers, temp.jpg already holds the source picture, which decodes 180
        // pixels high.
        assertEquals(180, BitmapFactory.decodeFile(temp.getPath()).getHeight());
        WallpaperManager wallpaper = WallpaperManager.getInstance(main);
        // A cancelled crop leaves the system wallpaper unset.
        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(wallpaper).getBitmap(WallpaperManager.FLAG_SYSTEM));

        // Overwrites temp.jpg with a 60×40 picture, as a crop result would, so a wallpaper 40 high
        // shows that the cropped file was used and not the original.
        try (FileOutputStream out = new FileOutputStream(temp)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, null);
        assertEquals(40, shadowOf(wallpaper).getBitmap(WallpaperManager.FLAG_SYSTEM).getHeight());
        assertEquals("Bee set as wallpaper", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareImageSendsTheCroppedPicture() {
        // Share item 1 expects request code 10 and wallpaper item 3 expects 11, so the two crop
        // results arrive with different codes.
        ShadowActivity.IntentForResult crop = crop(SHARE, 1, 10);
        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, null);
        // The image is sent directly, not through a chooser, and the stream is the cropped temp
        // file itself.
        Intent send = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals(crop.intent.getData(), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void shareSoundSendsACopy() throws Exception {
        choose(SHARE, 2);
        Intent send = shadowOf(main).getNextStartedActivity();
        assertEquals("audio/ogg", send.getType());
        // The sound is shared as a copy named sound.ogg in the external cache folder, with the
        // same bytes as the raw resource.
        File copy = new File(main.getExternalCacheDir(), "sound.ogg");
        assertEquals(Uri.fromFile(copy), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertArrayEquals(sound(R.raw.abeja), Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void shareAppSendsTheStoreLinkOrSaysNoAppTakesIt() {
        choose(SHARE, 0);
        // App sharing wraps the text send intent in a chooser, so the inner intent is read from
        // EXTRA_INTENT.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertEquals("Listen to the animals with this app: https://play.google.com/store/apps/details?id=gpr.apps.animals",
                send.getStringExtra(Intent.EXTRA_TEXT));
        // With activity checking on, no installed activity resolves the chooser, so the same
        // choice now ends in a toast instead of a started activity.
        shadowOf(main.getApplication()).checkActivities(true);
        choose(SHARE, 0);
        assertEquals("No application is compatible with share function", ShadowToast.getTextOfLatestToast());
    }
}
