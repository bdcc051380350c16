/*
 * Reports whether the app may set the wallpaper, by asking WallpaperManager for the running
 * application.
 */
package com.mivorio.dev585582.app558032;

import android.app.WallpaperManager;
import android.os.Build;

public final class DeviceCapabilities
{
    /**
     * @return true when this device can't take a wallpaper from the app.
     */
    public static boolean isWallpaperDisabled()
    {
        WallpaperManager manager = WallpaperManager.getInstance(MivorioApplication.getInstance());
        // Below Android N this short-circuits to false without calling the manager's methods.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                && (!manager.isWallpaperSupported() || !manager.isSetWallpaperAllowed());
    }

    /**
     * The same as {@link #isWallpaperDisabled()}.
     */
    public static boolean isRestricted()
    {
        return isWallpaperDisabled();
    }
}
