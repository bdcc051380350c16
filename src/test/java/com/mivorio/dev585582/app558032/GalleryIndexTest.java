package com.mivorio.dev585582.app558032;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.View;

import java.io.File;
import java.nio.file.Files;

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
    private static final String[] PHOTOS = {"red_circle.jpg", "green_square.jpg", "blue_triangle.jpg"};
    private static final int WALLPAPER_ITEM = 0;
    private static final int SHARE_ITEM = 1;

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<? extends android.app.Activity> controller;
    private Gallery78294 index;

    @Before
    public void launch() throws Exception
    {
        controller = Host.launch();
        index = (Gallery78294) controller.get();
        Host.idleUntil(() -> index.recyclerView.getChildCount() == PHOTOS.length);
    }

    private View thumbnail(int position)
    {
        return index.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    private File picture(String name)
    {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Funny pictures +++++/" + name);
    }

    /** Checks that the next started activity is the ATTACH_DATA chooser for a copy of the photo. */
    private void assertSetAsChooser(String copy, String photo) throws Exception
    {
        Intent chooser = shadowOf(index).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("media", attach.getData().getAuthority());
        assertArrayEquals(Host.asset(photo), Files.readAllBytes(picture(copy).toPath()));
    }

    @Test
    public void launcherShowsEveryPhotoDecodedAsArgb8888() throws Exception
    {
        Host.idleUntil(() -> Host.thumbnailsLoaded(index));
        int[] colours = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < PHOTOS.length; i++)
        {
            Bitmap bitmap = Host.shownBitmap(Host.thumbnail(index, i));
            assertEquals(Bitmap.Config.ARGB_8888, bitmap.getConfig());
            int centre = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() * 2 / 3);
            assertEquals("photo " + i, colours[i], dominant(centre));
        }
        ActionBar actionBar = index.getSupportActionBar();
        assertEquals(0, actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
    }

    static int dominant(int pixel)
    {
        int r = Color.red(pixel), g = Color.green(pixel), b = Color.blue(pixel);
        return r > g && r > b ? Color.RED : g > b ? Color.GREEN : Color.BLUE;
    }

    @Test
    public void tapOpensViewerAtThatPhoto()
    {
        thumbnail(2).performClick();
        Intent started = shadowOf(index).getNextStartedActivity();
        assertEquals(Gallery78294_Content.class.getName(), started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra("index_position", -1));
    }

    @Test
    public void setAsWallpaperWithPermissionCopiesPhotoAndOffersSetAs() throws Exception
    {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Host.chooseFromContextMenu(thumbnail(1), WALLPAPER_ITEM);
        assertSetAsChooser("wallpaper.jpg", PHOTOS[1]);

        Host.chooseFromContextMenu(thumbnail(2), WALLPAPER_ITEM);
        assertSetAsChooser("wallpaper1.jpg", PHOTOS[2]);
    }

    @Test
    public void setAsWallpaperWithoutPermissionRequestsItThenGoesOnWithThatPhoto() throws Exception
    {
        Host.chooseFromContextMenu(thumbnail(2), WALLPAPER_ITEM);
        assertEquals(2, shadowOf(index).getLastRequestedPermission().requestCode);
        assertFalse(picture("wallpaper.jpg").exists());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        index.onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertSetAsChooser("wallpaper.jpg", PHOTOS[2]);
    }

    @Test
    public void setAsWallpaperAfterADenialExplainsBeforeRequesting()
    {
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        Host.chooseFromContextMenu(thumbnail(0), WALLPAPER_ITEM);
        assertNull(shadowOf(index).getLastRequestedPermission());

        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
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
        shadowOf(app).checkActivities(true);
        ComponentName picker = new ComponentName("picker", "picker.Picker");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(picker);
        IntentFilter setWallpaper = new IntentFilter(Intent.ACTION_SET_WALLPAPER);
        setWallpaper.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(picker, setWallpaper);
        Host.chooseFromContextMenu(thumbnail(0), WALLPAPER_ITEM);
        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(index).getNextStartedActivity().getAction());

        shadowOf(app.getPackageManager()).removeActivity(picker);
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        ShadowLooper.idleMainLooper();
        assertEquals(0, ShadowToast.shownToastCount());

        Host.chooseFromContextMenu(thumbnail(2), WALLPAPER_ITEM);
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertEquals(Color.BLUE, dominant(wallpaper.getPixel(wallpaper.getWidth() / 2, wallpaper.getHeight() * 2 / 3)));
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        ShadowLooper.idleMainLooper();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareOffersThePhotoThroughFileAssetProvider()
    {
        Host.chooseFromContextMenu(thumbnail(1), SHARE_ITEM);
        Intent chooser = shadowOf(index).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.parse("content://com.mivorio.dev585582.app558032.provider.FileAssetProvider/"
                + Host.PHOTOS + PHOTOS[1]), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void delayedAdLoadRunsShortlyAfterStart()
    {
        View adLayout = index.findViewById(R.id.contentAdLayout);
        assertEquals(View.GONE, adLayout.getVisibility());
        adLayout.setVisibility(View.VISIBLE);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(View.GONE, adLayout.getVisibility());
    }

    @Test
    public void gridLetsGoOfItsAdapterWhenTheIndexCloses()
    {
        assertNotNull(index.recyclerView.getAdapter());
        controller.pause().stop().destroy();
        assertNull(index.recyclerView.getAdapter());
        assertFalse(index.recyclerView.isAttachedToWindow());
    }
}
