/*
 * Checks, through the application's package manager, which wallpaper routes the device offers: an
 * ACTION_ATTACH_DATA handler for images, or an ACTION_SET_WALLPAPER picker. Each paired method is
 * an alias of the other, and runFallback starts the picker.
 */
package com.mivorio.dev585582.app558032;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Tells how a photo can be set as wallpaper: handed to another app ("Set as") or through the
 * system's wallpaper picker.
 */
public final class PermissionHelper
{
    /**
     * @return true when some installed activity takes ACTION_ATTACH_DATA for images.
     */
    public static boolean isSupported()
    {
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA).setType("image/*");
        // Flags 0 counts every matching activity; one match is enough.
        return !packageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    /**
     * The same as {@link #isSupported()}.
     */
    public static boolean isSetAsPreferred()
    {
        return isSupported();
    }

    /**
     * @return true when the system's wallpaper picker is there to fall back on.
     */
    public static boolean hasFallback()
    {
        // Intent.resolveActivity only matches activities with the DEFAULT category.
        return new Intent(Intent.ACTION_SET_WALLPAPER).resolveActivity(packageManager()) != null;
    }

    /**
     * The same as {@link #hasFallback()}.
     */
    public static boolean isFallbackAvailable()
    {
        return hasFallback();
    }

    /**
     * Starts the system's wallpaper picker from the activity.
     */
    public static void runFallback(Activity activity)
    {
        // Call hasFallback first: with no picker installed, startActivity throws
        // ActivityNotFoundException.
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    /**
     * The same as {@link #runFallback(Activity)}.
     */
    public static void showFallback(Activity activity)
    {
        runFallback(activity);
    }

    private static PackageManager packageManager()
    {
        // Requires MivorioApplication.onCreate to have run.
        return MivorioApplication.getInstance().getPackageManager();
    }
}
