package android.app.wallpaper;

/**
 * A fix for the test host, not a class of the app: Robolectric's WallpaperManager shadow names
 * this Android 16 class, which the SDK 35 framework jar lacks.
 */
public class WallpaperDescription {
}
