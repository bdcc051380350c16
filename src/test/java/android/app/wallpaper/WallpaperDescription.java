package android.app.wallpaper;

/**
 * Test-only stand-in. Robolectric 4.18.1's ShadowWallpaperManager names this SDK 36 class in its
 * method signatures, and android-all 35 lacks it, so without it WallpaperManager can't load in
 * the host.
 */
public final class WallpaperDescription
{
}
