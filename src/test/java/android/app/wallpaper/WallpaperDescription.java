package android.app.wallpaper;

/**
 * Test host fix: Robolectric 4.18.1's ShadowWallpaperManager names this Android 16 class, which
 * the SDK 35 android-all jar lacks, so WallpaperManager could not load under Robolectric.
 */
public final class WallpaperDescription {
}
