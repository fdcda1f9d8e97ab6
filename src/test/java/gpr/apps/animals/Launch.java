package gpr.apps.animals;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;

import server.AppsServer;

/**
 * Starts Main as the launcher does. Main keeps its state in static fields, so they are reset
 * first; the stand-in of the maker's server serves SERVER_FOLDER.
 */
public class Launch {

    public static final File SERVER_FOLDER = new File("target/apps-server");

    public static ActivityController<Main> controller() {
        if (System.getProperty("http.proxyPort") == null) {
            SERVER_FOLDER.mkdirs();
            try {
                AppsServer.start(SERVER_FOLDER);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        for (String flag : new String[] { "sliding", "PREMIUM", "firstAdReceived", "mMediaInitialized" }) {
            ReflectionHelpers.setStaticField(Main.class, flag, false);
        }
        ReflectionHelpers.setStaticField(Main.class, "currentAnimal", 0);
        Main.tts = null;
        return Robolectric.buildActivity(Main.class);
    }

    public static Main main() {
        return controller().setup().get();
    }
}
