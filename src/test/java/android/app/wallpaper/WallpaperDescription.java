/*
 * Host gap, not app code: Robolectric 4.18.1's wallpaper shadow names this API 36 class, which
 * android-all 15 lacks. An empty class of that name lets WallpaperManager load under the host.
 */
package android.app.wallpaper;

/**
 * Has no members beyond Java's implicit public no-argument constructor.
 */
public class WallpaperDescription {
}
