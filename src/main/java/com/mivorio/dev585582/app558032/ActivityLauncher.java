/*
 * Starts an intent from an activity through one static call, with nothing kept between calls.
 */
package com.mivorio.dev585582.app558032;

import android.app.Activity;
import android.content.Intent;

public final class ActivityLauncher
{
    /**
     * Starts the intent from the activity.
     */
    public static void launch(Activity activity, Intent intent)
    {
        activity.startActivity(intent);
    }
}
