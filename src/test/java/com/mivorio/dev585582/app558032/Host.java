/*
 * Shared helpers for the Robolectric tests. They start the app the way a launcher does, pump the
 * main looper until Glide's asynchronous decodes land, and read pixel colours from shown bitmaps.
 * They also drive context menus and assert the set-as-wallpaper flow. PHOTOS and PHOTO_FILES name
 * the three asset photos in colour order red, green, blue, which colourOf tells apart. Started
 * activities and toasts are Robolectric's per-test state, so the helpers consume them in order.
 */
package com.mivorio.dev585582.app558032;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app in Robolectric as a launcher would, and waits for what Glide decodes.
 */
final class Host
{
    /**
     * Asset folder of the photos, with a trailing slash so a file name can follow directly.
     */
    static final String PHOTOS = "Gallery78294/gallery_558032_585582_78294/";
    static final String[] PHOTO_FILES = {"red_circle.jpg", "green_square.jpg", "blue_triangle.jpg"};
    /** The context menu's items, in the order the screens add them. */
    static final int WALLPAPER_ITEM = 0;
    /**
     * Index 1 in the context menu, after the wallpaper item at 0.
     */
    static final int SHARE_ITEM = 1;

    /**
     * Starts the activity that the manifest's MAIN/LAUNCHER filter names, as the package manager
     * resolves it.
     */
    static ActivityController<? extends Activity> launch() throws Exception
    {
        Context app = RuntimeEnvironment.getApplication();
        // Restricted to this package so only the app's own launcher entry resolves.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
        // The intent is made explicit so the started activity sees the same component the manifest
        // resolves.
        main.setClassName(app, launcher.activityInfo.name);
        // asSubclass throws ClassCastException when the resolved class is not an Activity.
        Class<? extends Activity> type = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, main).setup();
    }

    /**
     * Runs the main looper until the condition holds; Glide decodes on its own threads.
     */
    static void idleUntil(Callable<Boolean> condition) throws Exception
    {
        long deadline = System.currentTimeMillis() + 10000;
        // Idled once up front so work that is already posted counts before the first check.
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.call())
        {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // Sleeping lets Glide's worker threads progress; the following idle delivers their
            // results on the main thread.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * @return the bitmap that the view shows, or null before it is loaded.
     */
    static Bitmap shownBitmap(ImageView view)
    {
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    static ImageView thumbnail(Gallery78294 index, int position)
    {
        // Throws NullPointerException when the position has no view holder yet.
        return index.recyclerView.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.thumbnail);
    }

    /**
     * @return whether every thumbnail of the index shows its photo.
     */
    static boolean thumbnailsLoaded(Gallery78294 index)
    {
        int count = index.adapter.getItemCount();
        for (int i = 0; i < count; i++)
        {
            // A position that is not laid out yet counts as not loaded, as does an ImageView with
            // no bitmap.
            if (index.recyclerView.findViewHolderForAdapterPosition(i) == null || shownBitmap(thumbnail(index, i)) == null)
            {
                return false;
            }
        }
        // An empty adapter never counts as loaded.
        return count > 0;
    }

    /**
     * Long-presses the view and picks the context menu's item at that index.
     */
    static void chooseFromContextMenu(View view, int index)
    {
        // The long press must be handled; the context menu is then read as Robolectric's latest
        // alert dialog.
        assertTrue(view.performLongClick());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * @return which of red, green and blue is strongest in the pixel.
     */
    static int dominant(int pixel)
    {
        int r = Color.red(pixel), g = Color.green(pixel), b = Color.blue(pixel);
        // Strict comparisons decide ties: (200, 50, 30) gives RED, (100, 100, 0) gives GREEN since
        // red is not above green, and (10, 10, 10) gives BLUE.
        return r > g && r > b ? Color.RED : g > b ? Color.GREEN : Color.BLUE;
    }

    /**
     * @return the dominant colour of a point where each placeholder photo shows its shape.
     */
    static int colourOf(Bitmap photo)
    {
        // Sampled at half width and two thirds height, e.g. (150, 200) in a 300×300 photo.
        return dominant(photo.getPixel(photo.getWidth() / 2, photo.getHeight() * 2 / 3));
    }

    /**
     * Checks that the activity started the ATTACH_DATA chooser for a media Uri, after copying the
     * photo to Pictures under that name.
     */
    static void assertSetAsChooser(Activity activity, String copy, String photo) throws Exception
    {
        // Consumes the next started activity, so each call checks one chooser in turn.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // The data Uri is under the "media" authority, not the file asset provider.
        assertEquals("media", attach.getData().getAuthority());
        // The copy in Pictures must hold exactly the asset's bytes.
        assertArrayEquals(asset(photo), Files.readAllBytes(picture(copy).toPath()));
    }

    /**
     * Checks that the activity asked for the storage permission with code 2 and copied nothing yet,
     * then grants it as the user would.
     */
    static void assertWaitsForStoragePermissionThenGrant(Activity activity)
    {
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertFalse(picture("wallpaper.jpg").exists());
        // Removed from the started queue so the following getNextStartedActivity returns the
        // chooser.
        shadowOf(activity).getNextStartedActivity();   // the host's permission dialog
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Delivers the result by hand with code 2, as the system would after the user accepts.
        activity.onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
    }

    /**
     * Broadcasts WALLPAPER_CHANGED, as the system does after a wallpaper change.
     *
     * @return how many toasts have been shown so far
     */
    static int toastsAfterWallpaperChanged()
    {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        // Idle so the broadcast reaches registered receivers before counting.
        shadowOf(Looper.getMainLooper()).idle();
        // Cumulative since the test began, not the toasts from this broadcast alone.
        return ShadowToast.shownToastCount();
    }

    static File picture(String name)
    {
        // Copies go into a fixed subfolder of the public Pictures directory.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Funny pictures +++++/" + name);
    }

    /**
     * Makes activities start only when something takes them, and installs a wallpaper picker.
     */
    static ComponentName installOnlyAWallpaperPicker()
    {
        Application app = RuntimeEnvironment.getApplication();
        // From now on, starting an intent that resolves to nothing throws
        // ActivityNotFoundException instead of being recorded.
        shadowOf(app).checkActivities(true);
        ComponentName picker = new ComponentName("picker", "picker.Picker");
        IntentFilter setWallpaper = new IntentFilter(Intent.ACTION_SET_WALLPAPER);
        // The DEFAULT category is needed for Intent.resolveActivity to see the picker.
        setWallpaper.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(picker);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(picker, setWallpaper);
        return picker;
    }

    static byte[] asset(String fileName) throws Exception
    {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(PHOTOS + fileName))
        {
            return in.readAllBytes();
        }
    }
}
