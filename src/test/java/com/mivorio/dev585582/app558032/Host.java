package com.mivorio.dev585582.app558032;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Runs the app in Robolectric as a launcher would, and waits for what Glide decodes.
 */
final class Host
{
    static final String PHOTOS = "Gallery78294/gallery_558032_585582_78294/";

    /**
     * Starts the activity that the manifest's MAIN/LAUNCHER filter names, as the package manager
     * resolves it.
     */
    static ActivityController<? extends Activity> launch() throws Exception
    {
        Context app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
        main.setClassName(app, launcher.activityInfo.name);
        Class<? extends Activity> type = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, main).setup();
    }

    /**
     * Runs the main looper until the condition holds; Glide decodes on its own threads.
     */
    static void idleUntil(Callable<Boolean> condition) throws Exception
    {
        long deadline = System.currentTimeMillis() + 10000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.call())
        {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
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
        return (ImageView) index.recyclerView.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.thumbnail);
    }

    /**
     * @return whether every thumbnail of the index shows its photo.
     */
    static boolean thumbnailsLoaded(Gallery78294 index)
    {
        int count = index.adapter.getItemCount();
        for (int i = 0; i < count; i++)
        {
            if (index.recyclerView.findViewHolderForAdapterPosition(i) == null || shownBitmap(thumbnail(index, i)) == null)
            {
                return false;
            }
        }
        return count > 0;
    }

    /**
     * Long-presses the view and picks the context menu's item at that index.
     */
    static void chooseFromContextMenu(View view, int index)
    {
        assertTrue(view.performLongClick());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static byte[] asset(String fileName) throws Exception
    {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(PHOTOS + fileName))
        {
            return in.readAllBytes();
        }
    }
}
