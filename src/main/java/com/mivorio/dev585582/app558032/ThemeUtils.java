/*
 * Reads the application theme resource from ApplicationInfo, which is 0 when the manifest sets
 * none.
 */
package com.mivorio.dev585582.app558032;

import android.content.Context;

public final class ThemeUtils
{
    /**
     * @return the theme that the manifest gives the app.
     */
    public static int getThemeResId(Context context)
    {
        return context.getApplicationInfo().theme;
    }
}
