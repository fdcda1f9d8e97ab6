/*
 * Shows one animal at a time as a zoomable picture, a coloured name and a sound, with a horizontal
 * gallery for choosing which one. A gallery click or a step of the slideshow thread goes through
 * configureAnimal, which swaps the bitmap, reloads the single SoundPool sample, recolours the name
 * and may queue speech; tapping the picture plays the sound and tapping the name speaks it. Most
 * state lives in static fields shared by UI callbacks, the slideshow thread and the billing and ad
 * listeners. A premium flag, set by a license check, the billing inventory query or a purchase,
 * unlocks slide mode and removes the ad views; otherwise an AdMob banner is shown, with a
 * Millennial Media view as fallback. Context menus copy the sound into public folders and register
 * it as a default tone, or export the picture through a crop step to the wallpaper or a share
 * intent.
 */
package gpr.apps.animals;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.android.vending.billing.IabHelper;
import com.android.vending.billing.IabResult;
import com.android.vending.billing.Inventory;
import com.android.vending.billing.Purchase;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.analytics.tracking.android.EasyTracker;
import com.millennialmedia.android.MMAd;
import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMException;
import com.millennialmedia.android.MMRequest;
import com.millennialmedia.android.MMSDK;
import com.millennialmedia.android.RequestListener;

import gpr.apps.crop.CropImageIntentBuilder;
import gpr.apps.imagezoom.ImageViewTouch;
import gpr.apps.imagezoom.ImageViewTouchBase;
import gpr.apps.librerias.AboutDialog;
import gpr.apps.librerias.AppRater;
import gpr.apps.librerias.Utils;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;
import java.util.Random;

/**
 * The activity is its own listener for both ad libraries, so each callback compares its ad
 * argument with the stored view before acting on it.
 */
@SuppressLint({ "InlinedApi", "NewApi", "HandlerLeak" })
public class Main extends SherlockActivity implements AdListener, RequestListener {

    private static final String TAG = "Billing";
    // Null whenever speech is unavailable, so every use checks it first; configureLang rebuilds it
    // on each resume.
    static TextToSpeech tts;
    private static ImageViewTouch image;
    private static HListView gallery;
    private static TextView name;
    private static SoundPool soundPool;
    // Sample id of the current animal in the pool; configureAnimal unloads it before loading the
    // next one.
    private static int sound;
    // Id returned by the last play call, kept so the next tap or animal change can stop that
    // stream first.
    private static int streamId;
    private static Animal mAnimal;
    // Index into colors of the colour last used, which getRandomColor avoids picking twice in a
    // row.
    private static int currentColor;
    private static boolean ttsEnabled;
    private static boolean sliding = false;
    // Bumped once per slideshow start; volatile so the background loop sees a value written later
    // on the UI thread.
    private static volatile int slideRun = 0;
    private Menu mainMenu;
    private static IabHelper mHelper;
    private static SharedPreferences prefs;
    // Index of the shown animal in Data and in the gallery; it is static, so it survives
    // recreation of the activity.
    private static int currentAnimal = 0;
    // Left offset in pixels that centres the clicked gallery item, computed on click and reused by
    // stopSlideMode; it stays 0 until the first click.
    private static int centerPosition;
    // Gates slide mode and the remove-ads item, and stops ads from being configured or the
    // fallback from being requested.
    private static boolean PREMIUM = false;
    private static AudioManager audioManager;
    // Request codes for the crop activity; onActivityResult uses them to choose between sharing
    // and setting the wallpaper after cropping. Billing uses 10001, so they do not collide.
    private static final int CROP_IMAGE_SHARE = 10;
    private static final int CROP_IMAGE_WALLPAPER = 11;
    private static final boolean EXPORT_TO_AMAZON = false;
    private static AdView adViewAdmob;
    private static MMAdView adViewMMedia;
    // Once an AdMob ad has arrived, a later AdMob failure no longer switches to the fallback
    // network.
    private static boolean firstAdReceived = false;
    // Ensures the fallback ad request is made at most once per process.
    private static boolean mMediaInitialized = false;
    // Seven text colours for the animal name.
    private static final int[] colors = { Color.RED, Color.GREEN,
            Color.YELLOW, Color.CYAN, Color.MAGENTA, Color.rgb(30, 140, 255),
            Color.rgb(255, 165, 0) };
    // Product id requested by the purchase flow and looked up in the inventory.
    private static final String SKU_PREMIUM = "premium";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen is requested before the layout is set, and the action bar is made
        // transparent so the picture shows under it.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.relative);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // With a license no billing helper is made, so mHelper stays null and onActivityResult
        // skips it; otherwise setup runs asynchronously and may set PREMIUM later.
        if (Utils.adFreeLicense(this)) {
            PREMIUM = true;
            removeBanner();
        } else {
            configureBiling();
        }

        AppRater.appLaunched(this, false, false);

        audioManager = (AudioManager) this
                .getSystemService(Context.AUDIO_SERVICE);

        // A muted music stream is raised to 5 so the first sound can be heard; flag 0 shows no
        // volume UI.
        if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // With at most one stream, starting a new sound replaces the one playing.
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 100);

        // Preferences
        prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // A sample for animal 0 is loaded so that sound is valid before configureAnimal runs,
        // which stops and unloads it before loading the chosen animal.
        mAnimal = Data.getAnimal(0);
        sound = soundPool.load(this, mAnimal.sound, 1);

        // Botones y listeners
        name = (TextView) findViewById(R.id.text);
        name.setTypeface(Typeface.createFromAsset(getAssets(), "font.ttf"));
        name.setText(mAnimal.string);
        name.setTextColor(getRandomColor());
        name.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When speech failed to start or the language is unsupported, tts is null and the
                // click does nothing.
                if (tts != null) {
                    EasyTracker.getTracker().sendEvent("TTS",
                            "TTS Animal Clicked: " + mAnimal.name,
                            "TTS " + getString(mAnimal.string), null);
                    tts.speak(getString(mAnimal.string), TextToSpeech.QUEUE_FLUSH,
                            null);
                }
            }
        });

        image = (ImageViewTouch) findViewById(R.id.image);
        image.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        image.setScaleType(ImageView.ScaleType.MATRIX);

        image.setSingleTapListener(new ImageViewTouch.OnImageViewTouchSingleTapListener() {

            @Override
            public void onSingleTapConfirmed() {
                animalClicked();
            }

        });

        // A long press plays the sound like a single tap, and returns true so the event counts as
        // handled.
        image.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                animalClicked();
                return true;
            }
        });

        // Cargamos gallery:
        gallery = (HListView) findViewById(R.id.gallery);
        gallery.setChoiceMode(HListView.CHOICE_MODE_SINGLE);
        gallery.setAdapter(new GalleryAdapter(this));
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                currentAnimal = position;
                // Example: a 1080-pixel-wide screen and a 200-pixel item give 540 - 100 = 440, the
                // left offset that puts the item in the middle.
                centerPosition = getResources().getDisplayMetrics().widthPixels / 2;
                centerPosition = centerPosition - view.getWidth() / 2;
                // Positions 0 and 1 scroll the list to its start rather than centring the item.
                if (currentAnimal <= 1) {
                    gallery.smoothScrollToPositionFromLeft(0, 0);
                } else {
                    gallery.smoothScrollToPositionFromLeft(currentAnimal,
                            centerPosition);
                }
                // Si cambia el animal, lo cargamos.
                if (mAnimal != Data.getAnimal(currentAnimal)) {
                    configureAnimal(currentAnimal);
                    EasyTracker.getTracker().sendEvent(
                            "Ver Animal", "Ver Animal: " + mAnimal.name,
                            "Ver " + getString(mAnimal.string), null);
                }
            }

        });

        // Two layout views serve only as anchors: the menu items open context menus on them, and
        // onCreateContextMenu tells the menus apart by which view is passed.
        registerForContextMenu(findViewById(R.id.view_context1));
        registerForContextMenu(findViewById(R.id.view_context2));

        // Because currentAnimal is static, a recreated activity shows the animal chosen before
        // rather than the first one.
        configureAnimal(currentAnimal);

        Utils.checkUpdate(this);

        // removeBanner has already taken the ad views out when a license exists, so configureAds
        // must run only in the non-premium case.
        if (!PREMIUM) {
            configureAds();
        }
    }

    // Setup finishes asynchronously; on success the inventory query runs, and its listener sets
    // PREMIUM. A failed setup is only logged, leaving PREMIUM false.
    private void configureBiling() {
        String base64EncodedPublicKey = "YOUR_BASE64_PUBLIC_KEY";

        mHelper = new IabHelper(this, base64EncodedPublicKey);
        mHelper.enableDebugLogging(true);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");

                if (!result.isSuccess()) {
                    Log.d(TAG,
                            "Problem setting up in-app billing: " + result);
                    return;
                }

                // IAB is set up, query the purchased items.
                Log.d(TAG, "Setup successful. Querying inventory.");
                mHelper.queryInventoryAsync(mGotInventoryListener);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + ","
                + data);
        
        // Pass on the activity result to the helper for handling
        if (mHelper == null || !mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled by the billing helper, so handle it ourselves
            super.onActivityResult(requestCode, resultCode, data);
            
            /* Setup Wallpaper y Share luego de hacer el Crop */
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == CROP_IMAGE_WALLPAPER) {
                    // This path matches getTempImageFile, where the crop step wrote its output, so
                    // the decoded bitmap is the cropped picture.
                    File mFileTemp = new File(getExternalCacheDir().getPath());
                    String tempImagePath = mFileTemp + File.separator
                            + "temp.jpg";
                    try {
                        WallpaperManager mWallpaperManager = WallpaperManager
                                .getInstance(this);
                        mWallpaperManager.setBitmap(BitmapFactory
                                .decodeFile(tempImagePath));
                        Toast.makeText(
                                this,
                                mAnimal.name + " set as wallpaper",
                                Toast.LENGTH_SHORT).show();
                    } catch (IOException e) {
                        Log.e("LOG", "Failed to set wallpaper: " + e);
                    }
                } else if (requestCode == CROP_IMAGE_SHARE) {
                    // The cropped file is shared by its file URI, which getTempImageUri builds
                    // again.
                    Intent shareIntent = new Intent(
                            Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM,
                            getTempImageUri());
                    startActivity(shareIntent);
                }
            }
        } else {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }
    }

    // Order matters: the old stream is stopped before its sample is unloaded, then the new sample
    // is loaded. SoundPool returns the new id before decoding ends, so a play right after may be
    // silent.
    private void configureAnimal(int position) {
        mAnimal = Data.getAnimal(position);
        image.setImageBitmap(
                BitmapFactory.decodeResource(getResources(), mAnimal.image),
                new Matrix(), 1f, 2f);
        // Speech runs half a second later, and only if this animal is still shown by then.
        if (ttsEnabled) {
            delayedPronunciation(mAnimal);
        }
        soundPool.stop(streamId);
        soundPool.unload(sound);
        sound = soundPool.load(this, mAnimal.sound, 1);
        name.setTextColor(getRandomColor());
        name.setText(mAnimal.string);
    }

    // A random index that matches the last one moves down one step, or up to 1 when it is 0, so
    // two calls in a row never give the same colour. Example: last 3, drawn 3 becomes 2; last 0,
    // drawn 0 becomes 1. As currentColor starts at 0, the first call never returns red.
    private int getRandomColor() {
        int next = new Random().nextInt(colors.length);
        if (next == currentColor) {
            if (next == 0) {
                next++;
            } else {
                next--;
            }
        }
        currentColor = next;
        return colors[currentColor];
    }

    // Static, so it reads only static state; it stops the previous stream so repeated taps restart
    // the sound and don't overlap it.
    public static void animalClicked() {
        EasyTracker.getTracker().sendEvent(
                "Sonido", "Sonido Animal: " + mAnimal.name,
                "Sonido " + mAnimal.string, null);
        soundPool.stop(streamId);
        playSound(sound);
    }

    private void delayedPronunciation(final Animal animal) {
        // The Handler binds to the looper of the calling thread; configureAnimal runs on the UI
        // thread, including from the slideshow through runOnUiThread.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // Checks identity against the animal shown now: if the user switches from A to B
                // within 500 ms, A's callback is skipped and only B is spoken.
                if (animal == mAnimal) {
                    if (tts != null) {
                        tts.speak(getString(mAnimal.string),
                                TextToSpeech.QUEUE_FLUSH, null);
                    }
                }
            }
        }, 500);
    }

    // Runs the slideshow on a background thread that steps through every gallery item once. The
    // sliding flag and the run number are read before each step and again before the sound, so
    // stopSlideMode, back or onStop ends the loop within one wait, and a thread left from an
    // earlier start stops even when slide mode has been started again.
    private void startSlideMode() {
        // The run number is taken here, on the UI thread, before the thread starts, so the loop
        // compares against its own start.
        sliding = true;
        final int run = ++slideRun;
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Each step covers one animal: the UI switch, a wait, then the sound and a wait of
                // its length plus one second.
                for (int i = 0; i < gallery.getAdapter().getCount(); i++) {
                    if (sliding && run == slideRun) {
                        currentAnimal = i;
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                configureAnimal(currentAnimal);
                            }
                        });
                        // The 2-second wait with speech on gives the 500 ms delayed pronunciation
                        // time to finish before the sound plays; without speech the pause is 500
                        // ms.
                        if (ttsEnabled && tts != null) {
                            SystemClock.sleep(2000);
                        } else {
                            SystemClock.sleep(500);
                        }
                        if (sliding && run == slideRun) {
                            playSound(sound);
                            // Sleeping for the clip length keeps the next animal from cutting off
                            // this sound. Example: a 2300 ms clip makes the thread wait 3300 ms.
                            SystemClock.sleep(getSoundDuration(mAnimal.sound));
                        }
                    }
                }
                // When the loop ends, by finishing or by being stopped, the gallery, the menu and
                // the screen flag are restored on the UI thread, unless a newer run has started.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (run == slideRun) {
                            stopSlideMode();
                        }
                    }
                });
            }
        }).start();
        // Hiding the gallery and keeping the screen on are undone by stopSlideMode, whichever way
        // the show ends.
        findViewById(R.id.layout_gallery).setVisibility(View.GONE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    // Clearing sliding ends the thread at its next check. The gallery scrolls to the last animal
    // shown using the click rule; with no click yet, centerPosition is 0, so the item lands at the
    // left edge.
    private void stopSlideMode() {
        sliding = false;
        if (currentAnimal <= 1) {
            gallery.smoothScrollToPositionFromLeft(0, 0);
        } else {
            gallery.smoothScrollToPositionFromLeft(currentAnimal,
                    centerPosition);
        }
        findViewById(R.id.layout_gallery).setVisibility(View.VISIBLE);
        // Rebuilds the menu so the slide item shows start again and the hidden items come back.
        invalidateOptionsMenu();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    // A MediaPlayer is made only to read the length of the raw resource, then released at once;
    // 1000 ms is added as a pause after the sound.
    private long getSoundDuration(int sound) {
        MediaPlayer mPlayer = MediaPlayer.create(this, sound);
        int duration = mPlayer.getDuration();
        mPlayer.release();
        return duration + 1000;
    }

    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance().activityStart(this);
        EasyTracker.getTracker().sendView("Animal Sounds");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Matches autoPause in onPause, so streams paused on leaving continue on return.
        soundPool.autoResume();
        // Preferences are read on every resume, so changes made in the Preferences screen apply
        // when the user returns.
        ttsEnabled = prefs.getBoolean("tts", true);
        String lang = prefs.getString("language", getString(R.string.lang_code));
        configureLang(lang);
        // The name is set again after the locale change, so the same resource id now shows the
        // text for the new language.
        name.setText(mAnimal.string);
    }

    @Override
    protected void onPause() {
        super.onPause();
        soundPool.autoPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
        sliding = false;
    }

    // Releases the speech engine and the sound pool. They are static, so they would otherwise
    // outlive the activity.
    @Override
    public void onDestroy() {
        super.onDestroy();
        soundPool.release();
        if (tts != null) {
            tts.stop();
            tts.shutdown();
            tts = null;
        }
    }

    // Makes lang the default locale and updates the resource configuration, so getString returns
    // that language from here on. The old engine is shut down and a new one built; onInit runs
    // later, asynchronously.
    private void configureLang(String lang) {
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config,
                getResources().getDisplayMetrics());
        if (tts != null) {
            tts.shutdown();
            tts = null;
        }
        tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {

            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    // Read from resources after the locale update, so this is the code for the
                    // configured language, not the raw preference value.
                    String lang = getString(R.string.lang_code);
                    String language = null;
                    // Linear search of Data for the display name used in messages; with no match
                    // language stays null.
                    for (int i = 0; i < Data.langs.length; i++) {
                        if (Data.getLang(i).code.equals(lang)) {
                            language = Data.getLang(i).name;
                        }
                    }
                    int mTtsReturnCode = tts
                            .isLanguageAvailable(new Locale(lang));
                    // Only an exact LANG_AVAILABLE result sets the language; any other result
                    // except missing data shuts the engine down and turns speech off.
                    if (mTtsReturnCode == TextToSpeech.LANG_AVAILABLE) {
                        tts.setLanguage(new Locale(lang));
                        EasyTracker.getTracker().sendEvent(
                                "TTS Result", "TTS Success",
                                "TTS Success, language: " + language, null);
                    } else if (mTtsReturnCode == TextToSpeech.LANG_MISSING_DATA) {
                        // The engine is kept but its language is not set; the popup offers to
                        // download the missing data.
                        LangDownloader.showPopup(Main.this, language);
                        EasyTracker.getTracker().sendEvent(
                                "TTS Result",
                                "TTS Missing Data",
                                "TTS Missing Data, language: " + language, null);
                    } else {
                        tts.shutdown();
                        tts = null;
                        Toast.makeText(
                                Main.this,
                                "Pronunciation not available in " + language,
                                Toast.LENGTH_SHORT).show();
                        EasyTracker.getTracker().sendEvent("TTS Result",
                                "TTS Not Available",
                                "TTS N-A, language: " + language, null);
                    }
                } else {
                    tts = null;
                    Log.e("LOG", "Could not initialize TextToSpeech.");
                }
            }

        });
    }

    // Wraps getTempImageFile; both the crop source and its output use this URI.
    private Uri getTempImageUri() {
        return Uri.fromFile(getTempImageFile());
    }

    // Returns null when external storage is not mounted. Otherwise it creates the cache folder and
    // an empty temp.jpg if missing; a failing createNewFile is ignored and an existing file is
    // kept.
    File getTempImageFile() {
        final File f;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File mFileTemp = new File(getExternalCacheDir().getPath());
            mFileTemp.mkdirs();
            f = new File(mFileTemp, "temp.jpg");
            Log.v("LOG", "File path getTempFile: " + Uri.fromFile(f));
        } else {
            return null;
        }
        try {
            f.createNewFile();
        } catch (IOException e) {
        }
        return f;
    }

    private Uri getTempSoundUri() {
        return Uri.fromFile(getTempSoundFile());
    }

    // Same rules as getTempImageFile, for the file sound.ogg in the external cache.
    File getTempSoundFile() {
        final File f;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File mFileTemp = new File(getExternalCacheDir().getPath());
            mFileTemp.mkdirs();
            f = new File(mFileTemp, "sound.ogg");
            Log.v("LOG", "File path getTempFile: " + Uri.fromFile(f));
        } else {
            return null;
        }
        try {
            f.createNewFile();
        } catch (IOException e) {
        }
        return f;
    }

    @Override
    public void onBackPressed() {
        // In slide mode, back ends the slideshow instead of closing the activity.
        if (sliding) {
            stopSlideMode();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The hardware menu key opens the overflow submenu; mainMenu is null until the menu is
        // first built, and then the key falls through.
        if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_UP
                && mainMenu != null) {
            mainMenu.performIdentifierAction(R.id.overflow, 0);
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        com.actionbarsherlock.view.MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        // The menu is kept for onKeyUp. This method runs again after each invalidateOptionsMenu,
        // which is how the slide item switches between start and stop.
        mainMenu = menu;
        /* Si no esta conectado a internet, o no tiene ads...borro item remove ads */
        if (!Utils.connectedToNetwork(this) || PREMIUM) {
            menu.findItem(R.id.removeads).setVisible(false);
        }
        /* segun este en el modo slide o no, muestro un item del menu o el otro */
        if (sliding) {
            menu.findItem(R.id.slide_mode).setTitle(R.string.slide_stop);
            menu.findItem(R.id.slide_mode).setIcon(R.drawable.ic_action_playback_stop);
            menu.findItem(R.id.slide_mode).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            menu.findItem(R.id.settings).setVisible(false);
            
            menu.findItem(R.id.overflow).setVisible(false);
        } else {
            menu.findItem(R.id.slide_mode).setTitle(R.string.slide_start);
            menu.findItem(R.id.slide_mode).setIcon(R.drawable.ic_action_present);
            menu.findItem(R.id.slide_mode).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menu.findItem(R.id.settings).setVisible(true);
            
            menu.findItem(R.id.overflow).setVisible(true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.settings:
            EasyTracker.getTracker().sendEvent("Preferencias",
                    "Abrir Preferencias", "Abrir Preferencias", null);
            Intent intent = new Intent(Main.this, Preferences.class);
            startActivity(intent);
            return true;
        case R.id.removeads:
            if (!PREMIUM) {
                EasyTracker.getTracker().sendEvent("Remove Ads",
                        "Remove Ads Google", "Remove Ads Google", null);
                // Request code 10001 is what the helper matches in onActivityResult. Only reached
                // when not premium, and mHelper is null only on the license path, where PREMIUM is
                // true.
                mHelper.launchPurchaseFlow(this, SKU_PREMIUM, 10001,
                        mPurchaseFinishedListener);
            }
            return true;
        case R.id.setas:
            this.openContextMenu(findViewById(R.id.view_context1));
            return true;
        case R.id.share:
            EasyTracker.getTracker().sendEvent("Share",
                    "Share desde el menu", "Share desde el menu", null);
            this.openContextMenu(findViewById(R.id.view_context2));
            return true;
        case R.id.slide_mode:
            // Slide mode needs premium; otherwise a dialog explains it, and its OK button only
            // closes it.
            if (PREMIUM) {
                if (!sliding) {
                    startSlideMode();
                } else {
                    stopSlideMode();
                }
                invalidateOptionsMenu();
            } else {
                AlertDialog.Builder bld = new AlertDialog.Builder(this);
                bld.setTitle(R.string.premium_dialog_title);
                bld.setMessage(R.string.premium_dialog_message);
                bld.setIcon(R.drawable.ic_action_cancel);
                bld.setNeutralButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                            }
                        });
                bld.setCancelable(false);
                bld.create().show();
            }
            return true;
        case R.id.about:
            EasyTracker.getTracker().sendEvent(
                    "About", "About desde ActionBar",
                    "About desde ActionBar", null);
            AboutDialog aboutDialog;
            // Holo dialog theme on API levels above 10, the older dialog theme below.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                aboutDialog = new AboutDialog(this,
                        android.R.style.Theme_Holo_Dialog);
            } else {
                aboutDialog = new AboutDialog(this,
                        android.R.style.Theme_Dialog);
            }
            aboutDialog.show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        // The first anchor gets the set-as menu; any other view gets the share menu. Both headers
        // lowercase the animal name in the default locale.
        if (v == findViewById(R.id.view_context1)) {
            menu.setHeaderIcon(R.drawable.ic_action_export);
            menu.setHeaderTitle(getString(R.string.set)
                    + " "
                    + getString(mAnimal.string).toLowerCase()
                    + " " + getString(R.string.as));
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.context_menu_setas, menu);
        } else {
            menu.setHeaderIcon(R.drawable.ic_action_share);
            menu.setHeaderTitle(getString(R.string.share) + " "
                    + getString(mAnimal.string).toLowerCase()
                    + ":");
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.context_menu_share, menu);
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        switch (item.getItemId()) {
        case R.id.setringtone:
            EasyTracker.getTracker().sendEvent(
                    "Set Ringtone", "Set Ringtone: " + mAnimal.name,
                    "Set Ringtone: " + getString(mAnimal.string), null);
            saveSound(RingtoneManager.TYPE_RINGTONE);
            return true;
        case R.id.setnotification:
            EasyTracker.getTracker().sendEvent("Set Notification",
                    "Set Notification: " + mAnimal.name,
                    "Set Notification: " + getString(mAnimal.string), null);
            saveSound(RingtoneManager.TYPE_NOTIFICATION);
            return true;
        case R.id.setalarm:
            EasyTracker.getTracker().sendEvent(
                    "Set Alarm", "Set Alarm: " + mAnimal.name,
                    "Set Alarm: " + getString(mAnimal.string), null);
            // 3 is this class's own code for alarm; saveSound picks the alarms folder for it and
            // setSoundAs maps it to TYPE_ALARM.
            saveSound(3);
            return true;
        case R.id.setwallpaper:
            EasyTracker.getTracker().sendEvent("Set Wallpaper",
                    "Set Wallpaper: " + mAnimal.name,
                    "Set Wallpaper: " + getString(mAnimal.string), null);
            // The last argument is false for wallpaper and true for sharing.
            new SaveImageAsync(this,
                    this, mAnimal.image, false).execute();
            Log.d("LOG", "Set wallpaper clicked");
            return true;
        case R.id.share_app:
            EasyTracker.getTracker().sendEvent(
                    "Share", "Share desde el context menu",
                    "Share desde el context menu", null);
            share();
            return true;
        case R.id.share_image:
            EasyTracker.getTracker().sendEvent("Share Image",
                    "Share image: " + mAnimal.name,
                    "Share image: " + getString(mAnimal.string), null);
            new SaveImageAsync(this,
                    this, mAnimal.image, true).execute();
            return true;
        case R.id.share_sound:
            EasyTracker.getTracker().sendEvent("Share Sound",
                    "Share sound: " + mAnimal.name,
                    "Share sound: " + getString(mAnimal.string), null);
            // The sound is copied to the temp sound file with type 0 rather than to a public
            // folder.
            new SaveSoundAsync(this,
                    this, getTempSoundFile(),
                    getSoundResourceAsset(), 0)
                    .execute();
            return true;
        default:
            return super.onContextItemSelected(item);
        }
    }

    // Copies the current sound to a public folder for the type, as the animal name plus .ogg. Type
    // 0 and ringtone use the ringtones folder, notification and 3 their own folders. An existing
    // file shows a toast and nothing is copied.
    private void saveSound(int type) {
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, "Insert SD Card", Toast.LENGTH_SHORT).show();
        } else {
            File newSound = null;
            Toast tst = null;
            if (type == 0) {
                Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_RINGTONES).mkdirs();
                newSound = new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_RINGTONES), mAnimal.name + ".ogg");
                tst = Toast.makeText(this, "This ringtone already exists", Toast.LENGTH_SHORT);
            } else if (type == RingtoneManager.TYPE_RINGTONE) {
                Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_RINGTONES).mkdirs();
                newSound = new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_RINGTONES), mAnimal.name + ".ogg");
                tst = Toast.makeText(this, "This ringtone already exists", Toast.LENGTH_SHORT);
            } else if (type == RingtoneManager.TYPE_NOTIFICATION) {
                Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_NOTIFICATIONS).mkdirs();
                newSound = new File(
                        Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_NOTIFICATIONS),
                        mAnimal.name + ".ogg");
                tst = Toast.makeText(this, "This notification already exists", Toast.LENGTH_SHORT);
            } else if (type == 3) {
                Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_ALARMS).mkdirs();
                newSound = new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_ALARMS), mAnimal.name + ".ogg");
                tst = Toast.makeText(this, "This alarm already exists", Toast.LENGTH_SHORT);
            }
            if (newSound.exists()) {
                if (tst != null) {
                    tst.show();
                }
            // Si no existe el sonido que se va a setear, creo una copia y luego lo seteo
            } else {
                new SaveSoundAsync(this, this,
                        newSound, getSoundResourceAsset(), type).execute();
            }
        }
    }

    // Builds an android.resource URI from the package and the raw resource id and opens it
    // read-only. On FileNotFoundException it shows a toast and returns null.
    private AssetFileDescriptor getSoundResourceAsset() {
        AssetFileDescriptor sound = null;
        Uri mUri = Uri.parse("android.resource://" + getPackageName() + "/"
                + mAnimal.sound);
        try {
            sound = getContentResolver().openAssetFileDescriptor(mUri, "r");
        } catch (FileNotFoundException e) {
            Toast.makeText(this, "Error: sound not found", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
        return sound;
    }

    // Registers the copied file in MediaStore with the flag for its type, then makes the new entry
    // the default tone. SIZE is read from the file, so the copy must be complete first. Example:
    // type 1 for an animal named dog uses Ringtones/dog.ogg and sets the ringtone.
    public void setSoundAs(int type) {
        File dir = null;
        if (type == RingtoneManager.TYPE_RINGTONE) {
            dir = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_RINGTONES), mAnimal.name + ".ogg");
        } else if (type == RingtoneManager.TYPE_NOTIFICATION) {
            dir = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_NOTIFICATIONS), mAnimal.name + ".ogg");
        } else if (type == 3) {
            dir = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_ALARMS), mAnimal.name + ".ogg");
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DATA, dir.getAbsolutePath());
        values.put(MediaStore.Audio.Media.TITLE, mAnimal.name);
        values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/ogg");
        values.put(MediaStore.Audio.Media.SIZE, dir.length());
        values.put(MediaStore.Audio.Media.ARTIST, getString(R.string.app_name));
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);
        // Only the flag matching the type is set, so the file appears in one picker.
        if (type == RingtoneManager.TYPE_RINGTONE) {
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        }
        if (type == RingtoneManager.TYPE_NOTIFICATION) {
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        }
        if (type == 3) {
            values.put(MediaStore.Audio.Media.IS_ALARM, true);
        }
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(dir
                .getAbsolutePath());
        Uri newUri = getContentResolver().insert(uri, values);
        if (type == RingtoneManager.TYPE_RINGTONE) {
            RingtoneManager.setActualDefaultRingtoneUri(this,
                    RingtoneManager.TYPE_RINGTONE, newUri);
            Toast.makeText(this, "Sound saved as ringtone",
                    Toast.LENGTH_SHORT).show();
        } else if (type == RingtoneManager.TYPE_NOTIFICATION) {
            RingtoneManager.setActualDefaultRingtoneUri(this,
                    RingtoneManager.TYPE_NOTIFICATION, newUri);
            Toast.makeText(this, "Sound saved as notification",
                    Toast.LENGTH_SHORT).show();
        } else if (type == 3) {
            RingtoneManager.setActualDefaultRingtoneUri(this,
                    RingtoneManager.TYPE_ALARM, newUri);
            Toast.makeText(this, "Sound saved as alarm",
                    Toast.LENGTH_SHORT).show();
        }
    }

    // Shares a text line with the store link for this package; a device without a matching app
    // gets a toast instead of a crash.
    private void share() {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(
                Intent.EXTRA_TEXT,
                getString(R.string.check) + "https://play.google.com/store/apps/details?id=" + getPackageName());
        shareIntent.setType("text/plain");
        try {
            startActivity(Intent.createChooser(shareIntent,
                    getString(R.string.share)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "No application is compatible with share function", Toast.LENGTH_SHORT).show();
        }
    }

    // Volume is the stream level over its maximum, the same for both channels. Example: level 5 of
    // 15 gives 0.333. Priority 1, no loop, normal rate; the stream id is kept for stop.
    private static void playSound(int soundID) {
        float streamVolume = audioManager
                .getStreamVolume(AudioManager.STREAM_MUSIC);
        float volume = streamVolume
                / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        streamId = soundPool.play(soundID, volume, volume, 1, 0, 1f);
    }

    public void startCropIntent(boolean forShare) {
        // Source and output are the same temp.jpg URI, so the crop overwrites the file that
        // onActivityResult then reads.
        CropImageIntentBuilder crop = new CropImageIntentBuilder(0, 0, 0, 0, getTempImageUri()).setSourceImage(getTempImageUri());
        if (forShare) {
            startActivityForResult(crop.getIntent(this), CROP_IMAGE_SHARE);
        } else {
            startActivityForResult(crop.getIntent(this), CROP_IMAGE_WALLPAPER);
        }
    }
    
    // Sends the temp sound file as audio/ogg.
    public void shareSound() {
        Intent intentShareSound = new Intent(
                Intent.ACTION_SEND);
        intentShareSound.setType("audio/ogg");
        intentShareSound.putExtra(Intent.EXTRA_STREAM,
                getTempSoundUri());
        startActivity(intentShareSound);
    }

    // The fallback view is sized from integer string resources; non-numeric values would make
    // parseInt throw.
    private void configureAds() {
        // inicializo sdk
        MMSDK.initialize(this);

        // Configuro AdView de Admob
        adViewAdmob = (AdView) findViewById(R.id.adView);
        adViewAdmob.setAdListener(this);

        // Configuro AdView de Mmedia, lo configuro con datos
        // cargados en strings.xml
        adViewMMedia = (MMAdView) findViewById(R.id.adViewMMedia);
        adViewMMedia.setListener(this);
        adViewMMedia
                .setWidth(Integer.parseInt(getString(R.string.mmedia_width)));
        adViewMMedia.setHeight(Integer.parseInt(getString(R.string.mmedia_height)));
    }

    // After this the ad views are no longer found by id in the layout.
    private void removeBanner() {
        LinearLayout contenedor = (LinearLayout) findViewById(R.id.adContainer);
        contenedor.removeView(findViewById(R.id.adView));
        contenedor.removeView(findViewById(R.id.adViewMMedia));
    }

    // AdMob is hidden and one fallback request is made; the flag stops a second request.
    private void changeAdmobforMMedia() {
        adViewAdmob.setVisibility(View.GONE);
        MMRequest request = new MMRequest();
        adViewMMedia.setMMRequest(request);
        adViewMMedia.getAd();
        mMediaInitialized = true;
    }

    @Override
    public void MMAdOverlayLaunched(MMAd ad) {
    }

    @Override
    public void MMAdRequestIsCaching(MMAd ad) {
    }

    @Override
    public void MMAdOverlayClosed(MMAd ad) {
    }

    @Override
    public void onSingleTap(MMAd ad) {
    }

    @Override
    public void requestCompleted(MMAd ad) {
        Log.v("Publicidad", "MMedia request completed");
        // The fallback view is shown only when its own request succeeds, and hidden on failure.
        if (ad == adViewMMedia) {
            adViewMMedia.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void requestFailed(MMAd ad, MMException exception) {
        Log.v("Publicidad", "MMedia request failed");
        if (ad == adViewMMedia) {
            adViewMMedia.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDismissScreen(Ad adView) {
    }

    @Override
    public void onFailedToReceiveAd(Ad adView, AdRequest.ErrorCode errorCode) {
        // A failed AdMob ad hides the banner. The fallback is tried only if no AdMob ad has ever
        // arrived, the error is not a network error, no fallback request was made yet, and the
        // user is not premium.
        if (adView == adViewAdmob) {
            Log.v("Publicidad", "Admob mediation failed with error: "
                    + errorCode.toString());
            adViewAdmob.setVisibility(View.GONE);
            if (!firstAdReceived && errorCode != AdRequest.ErrorCode.NETWORK_ERROR && !mMediaInitialized && !PREMIUM) {
                changeAdmobforMMedia();
            }
        }
    }

    @Override
    public void onLeaveApplication(Ad adView) {
    }

    @Override
    public void onPresentScreen(Ad adView) {
    }

    @Override
    public void onReceiveAd(Ad adView) {
        if (adView == adViewAdmob) {
            Log.v("Publicidad", "Admob mediation received");
            // Marks AdMob as working, so later failures only hide the banner.
            firstAdReceived = true;
            adViewAdmob.setVisibility(View.VISIBLE);
        }
    }

    // Listener que se llama luego de conectarse con Google Play
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Sets PREMIUM from the inventory and removes the ad views if the product is owned; a
        // failed query only logs, leaving PREMIUM unchanged.
        public void onQueryInventoryFinished(IabResult result,
                Inventory inventory) {
            if (result.isFailure()) {
                Log.d(TAG, "Failed to query inventory: " + result);
                return;
            }

            Log.d(TAG, "Query inventory was successful.");

            // Do we have the premium upgrade?
            PREMIUM = inventory.hasPurchase(SKU_PREMIUM);
            Log.d(TAG, "User is " + (PREMIUM ? "PREMIUM" : "NOT PREMIUM"));

            // Quito los Ads si la App es PREMIUM
            if (PREMIUM) {
                removeBanner();
            }
        }
    };

    // Listener que se llama luego de comprar el Ad Free pack
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // On a successful purchase of the premium product, shows a thank-you dialog that can't be
        // cancelled and whose OK closes the activity, then sets PREMIUM. A failed result only
        // logs.
        public void onIabPurchaseFinished(IabResult result,
                Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: "
                    + purchase);

            if (result.isFailure()) {
                Log.d(TAG, "Error: " + result);
                return;
            }

            Log.d(TAG, "Purchase successful.");

            if (purchase.getSku().equals(SKU_PREMIUM)) {
                // bought the premium upgrade!
                Log.d(TAG,
                        "Purchase is premium upgrade. Congratulating user.");
                AlertDialog.Builder bld = new AlertDialog.Builder(Main.this);
                bld.setMessage(R.string.iab_thanks);
                bld.setNeutralButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                finish();
                            }
                        });
                bld.setCancelable(false);
                bld.create().show();
                Log.d(TAG,
                        "Showing alert dialog: Thank you for upgrading to premium!");
                PREMIUM = true;
            }
        }
    };

}
