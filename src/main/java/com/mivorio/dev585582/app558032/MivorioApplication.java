/*
 * Keeps a static reference to the running Application so code without a context can reach it.
 */
package com.mivorio.dev585582.app558032;

import android.app.Application;

/**
 * The app's Application, reachable from code that has no context.
 */
public class MivorioApplication extends Application
{
    private static MivorioApplication instance;

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Set after super.onCreate; getInstance returns null until this has run.
        instance = this;
    }

    /**
     * @return the running application.
     */
    public static MivorioApplication getInstance()
    {
        return instance;
    }
}
