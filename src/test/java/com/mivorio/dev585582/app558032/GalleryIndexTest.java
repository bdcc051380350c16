/*
 * Exercises the launcher's photo index, Gallery78294, end to end under Robolectric with native
 * graphics. Each test starts from the manifest's launcher activity and waits until the grid holds
 * all three photos. It then drives the index through clicks and context-menu picks. It inspects
 * started intents, requested permissions, files in Pictures, the wallpaper, toasts and the ad
 * layout. Host supplies the launching, waiting and assertion helpers.
 */
package com.mivorio.dev585582.app558032;

import static com.mivorio.dev585582.app558032.Host.PHOTO_FILES;
import static com.mivorio.dev585582.app558032.Host.SHARE_ITEM;
import static com.mivorio.dev585582.app558032.Host.WALLPAPER_ITEM;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.View;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryIndexTest
{
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<? extends Activity> controller;
    private Gallery78294 index;

    @Before
    public void launch() throws Exception
    {
        controller = Host.launch();
        // The cast fails unless the launcher activity is Gallery78294.
        index = (Gallery78294) controller.get();
        // A child count of three means every thumbnail's view holder exists, so thumbnail() can
        // find them.
        Host.idleUntil(() -> index.recyclerView.getChildCount() == PHOTO_FILES.length);
    }

    private View thumbnail(int position)
    {
        // A position that is not laid out has a null holder and would throw here; launch waits for
        // all three.
        return index.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void launcherShowsEveryPhotoDecodedAsArgb8888() throws Exception
    {
        // Glide decodes off the main thread, so the bitmaps arrive only after the grid is built.
        Host.idleUntil(() -> Host.thumbnailsLoaded(index));
        // Same order as PHOTO_FILES: red circle, green square, blue triangle.
        int[] colours = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < PHOTO_FILES.length; i++)
        {
            Bitmap bitmap = Host.shownBitmap(Host.thumbnail(index, i));
            assertEquals(Bitmap.Config.ARGB_8888, bitmap.getConfig());
            assertEquals("photo " + i, colours[i], Host.colourOf(bitmap));
        }
        ActionBar actionBar = index.getSupportActionBar();
        // The index is a top screen, so the Up arrow flag stays clear.
        assertEquals(0, actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
    }

    @Test
    public void tapOpensViewerAtThatPhoto()
    {
        thumbnail(2).performClick();
        Intent started = shadowOf(index).getNextStartedActivity();
        assertEquals(Gallery78294_Content.class.getName(), started.getComponent().getClassName());
        // The viewer receives the tapped position under the "index_position" extra.
        assertEquals(2, started.getIntExtra("index_position", -1));
    }

    @Test
    public void setAsWallpaperWithPermissionCopiesPhotoAndOffersSetAs() throws Exception
    {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Host.chooseFromContextMenu(thumbnail(1), WALLPAPER_ITEM);
        Host.assertSetAsChooser(index, "wallpaper.jpg", PHOTO_FILES[1]);

        Host.chooseFromContextMenu(thumbnail(2), WALLPAPER_ITEM);
        // The second copy is named wallpaper1.jpg rather than reusing wallpaper.jpg.
        Host.assertSetAsChooser(index, "wallpaper1.jpg", PHOTO_FILES[2]);
    }

    @Test
    public void setAsWallpaperWithoutPermissionRequestsItThenGoesOnWithThatPhoto() throws Exception
    {
        // No permission is granted, so the choice stops at a request with code 2 until it is
        // granted.
        Host.chooseFromContextMenu(thumbnail(2), WALLPAPER_ITEM);
        Host.assertWaitsForStoragePermissionThenGrant(index);
        Host.assertSetAsChooser(index, "wallpaper.jpg", PHOTO_FILES[2]);
    }

    @Test
    public void setAsWallpaperAfterADenialExplainsBeforeRequesting()
    {
        // With a rationale due, the index explains in a dialog before any request.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        Host.chooseFromContextMenu(thumbnail(0), WALLPAPER_ITEM);
        assertNull(shadowOf(index).getLastRequestedPermission());

        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        // Negative leaves the permission unrequested; positive then asks with code 2.
        rationale.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(index).getLastRequestedPermission());
        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, shadowOf(index).getLastRequestedPermission().requestCode);
    }

    @Test
    public void setAsWallpaperFallsBackToPickerThenToWallpaperManagerAndToastsOnlyItsOwnChange()
    {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ComponentName picker = Host.installOnlyAWallpaperPicker();
        // No ATTACH_DATA handler exists, so the index starts the SET_WALLPAPER picker instead.
        Host.chooseFromContextMenu(thumbnail(0), WALLPAPER_ITEM);
        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(index).getNextStartedActivity().getAction());

        // With the picker gone too, the index sets the wallpaper itself through WallpaperManager.
        shadowOf(app.getPackageManager()).removeActivity(picker);
        // A broadcast the index did not cause produces no toast.
        assertEquals(0, Host.toastsAfterWallpaperChanged());

        Host.chooseFromContextMenu(thumbnail(2), WALLPAPER_ITEM);
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        // Blue shows that the third photo, blue_triangle.jpg, became the system wallpaper.
        assertEquals(Color.BLUE, Host.colourOf(wallpaper));
        assertEquals(1, Host.toastsAfterWallpaperChanged());
        // A second broadcast adds no toast: there is one toast per change the index made.
        assertEquals(1, Host.toastsAfterWallpaperChanged());
        assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareOffersThePhotoThroughFileAssetProvider()
    {
        Host.chooseFromContextMenu(thumbnail(1), SHARE_ITEM);
        Intent chooser = shadowOf(index).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The SEND intent is wrapped in a chooser; its stream is the provider Uri of the second
        // photo.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.parse("content://com.mivorio.dev585582.app558032.provider.FileAssetProvider/"
                + Host.PHOTOS + PHOTO_FILES[1]), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void delayedAdLoadRunsShortlyAfterStart()
    {
        View adLayout = index.findViewById(R.id.contentAdLayout);
        assertEquals(View.GONE, adLayout.getVisibility());
        // Made visible by hand so only the delayed load, one second later, can hide it again.
        adLayout.setVisibility(View.VISIBLE);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, adLayout.getVisibility());
    }

    @Test
    public void gridLetsGoOfItsAdapterWhenTheIndexCloses()
    {
        assertNotNull(index.recyclerView.getAdapter());
        // Destroying the activity must detach the adapter from the grid.
        controller.pause().stop().destroy();
        assertNull(index.recyclerView.getAdapter());
    }
}
