package gpr.apps.animals;

import com.actionbarsherlock.view.Menu;

import gpr.apps.librerias.AppRater;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;

import server.AppsServer;

/**
 * Starts Main as the launcher does, as in a new process: Main and AppRater keep their state in
 * static fields, so these are reset first; the stand-in of the maker's server serves SERVER_FOLDER.
 */
public class Launch {

    public static final File SERVER_FOLDER = new File("target/apps-server");

    public static void server() {
        // The local server starts only when the http.proxyPort system property is unset.
        if (System.getProperty("http.proxyPort") == null) {
            SERVER_FOLDER.mkdirs();
            try {
                AppsServer.start(SERVER_FOLDER);
            } catch (IOException e) {
                // Turned unchecked so callers need not declare it; the test then fails.
                throw new IllegalStateException(e);
            }
        }
    }

    public static ActivityController<Main> controller() {
        server();
        // Main's static flags go back to what a new process would start with.
        for (String flag : new String[] { "sliding", "PREMIUM", "firstAdReceived", "mMediaInitialized" }) {
            ReflectionHelpers.setStaticField(Main.class, flag, false);
        }
        ReflectionHelpers.setStaticField(Main.class, "currentAnimal", 0);
        Main.tts = null;
        // AppRater's static counters are reset too, so no rating state carries over from a
        // previous test.
        ReflectionHelpers.setStaticField(AppRater.class, "mFirstUseDate", null);
        for (String field : new String[] { "mUseCount", "mCurrentVersion" }) {
            ReflectionHelpers.setStaticField(AppRater.class, field, 0);
        }
        for (String field : new String[] { "mRatedCurrentVersion", "mDeclinedToRate" }) {
            ReflectionHelpers.setStaticField(AppRater.class, field, false);
        }
        // Built but not created; callers choose the lifecycle steps.
        return Robolectric.buildActivity(Main.class);
    }

    /** Chooses an item of Main's action bar menu. */
    public static void select(Main main, int id) {
        // Main's private mainMenu must already exist, so Main has to be set up first.
        Menu menu = ReflectionHelpers.getField(main, "mainMenu");
        main.onOptionsItemSelected(menu.findItem(id));
    }

    public static Main main() {
        return controller().setup().get();
    }
}
