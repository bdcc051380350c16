/*
 * Shared onCreate flow for the app's screens. A detail screen first gets its theme overrides, then
 * the subclass sets its layout, the action bar is shown or hidden and given an Up arrow, and a
 * one-shot delayed callback is scheduled. Subclasses answer the abstract questions that steer each
 * of these steps. Up navigation picks the parent by class name and restarts it with CLEAR_TOP,
 * while ParentReachabilityChecker tests those names by loading them.
 */
package com.mivorio.dev585582.app558032;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of the app's screens: sets their layout and action bar, goes Up to their parent and loads
 * their ad a second time shortly after they start.
 */
public abstract class MivorioActivity extends AppCompatActivity
{
    /** How long after onCreate onDelayedAdLoad is called. */
    private static final long DELAYED_AD_LOAD_MILLIS = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Applied before super.onCreate so the window and the views inflated by setContentView
        // already use the overriding style; force=true lets it replace values the base theme sets.
        if (isDetailActivity())
        {
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }
        super.onCreate(savedInstanceState);
        setContentView();

        // Null when the theme has no action bar; the toolbar and Up settings are then skipped.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            if (isToolbarEnabled())
            {
                actionBar.show();
            }
            else
            {
                actionBar.hide();
            }
            // The Up arrow appears only when the subclass reports a reachable parent; its click
            // arrives at onOptionsItemSelected as android.R.id.home.
            actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
        }

        // Posted to the main looper, so onDelayedAdLoad runs once on the UI thread, about 1000 ms
        // after onCreate.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                onDelayedAdLoad();
            }
        }, DELAYED_AD_LOAD_MILLIS);
    }

    /**
     * Sets the screen's layout; called right after super.onCreate.
     */
    protected abstract void setContentView();

    protected abstract boolean isDetailActivity();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean isToolbarEnabled();

    protected abstract boolean getHandleCustomWindowColor();

    protected abstract boolean isParentReachable();

    /**
     * @return the class names of this screen's parents; Up goes to the first.
     */
    public abstract String[] getParentClassNamesArray();

    /**
     * @return the style applied to a detail activity's theme.
     */
    protected int getDetailOverridesResId()
    {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    /**
     * Called once, shortly after the screen has started.
     */
    public void onDelayedAdLoad()
    {
    }

    /**
     * Sets the action bar's title.
     */
    protected void setToolbarTitle(int resId)
    {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setTitle(resId);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            // Uses only the first name; an empty array throws ArrayIndexOutOfBoundsException here.
            Intent intent = new Intent().setClassName(this, getParentClassNamesArray()[0]);
            // If the parent is already in the task, the screens above it are finished and it comes
            // forward instead of a second copy being stacked.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            // Finishing keeps this screen off the back stack, so Back from the parent does not
            // return here.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Tells whether a screen has a parent to go Up to.
     */
    public static class ParentReachabilityChecker
    {
        /**
         * @return true when the activity names a parent class that loads and is not its own class.
         */
        public boolean isReachable(MivorioActivity activity, String style)
        {
            // Returns at the first name that loads and is not the caller's own class. For example,
            // {own class, unloadable name, parent} skips the first two and gives true. An empty
            // array gives false.
            for (String className : activity.getParentClassNamesArray())
            {
                try
                {
                    if (Class.forName(className) != activity.getClass())
                    {
                        return true;
                    }
                }
                catch (ClassNotFoundException e)
                {
                    // not a parent that can be started
                }
            }
            return false;
        }
    }
}
