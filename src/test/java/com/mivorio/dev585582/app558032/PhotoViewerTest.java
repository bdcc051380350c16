/*
 * Robolectric tests for the photo viewer activity Gallery78294_Content, run with native graphics
 * so photos decode to real pixels. Each test opens the viewer through open, which stores the
 * controller and activity in fields. It then clicks menu items or context menu entries and checks
 * the visible pages, the intents the viewer started, the files it handed out and any toasts. Host
 * supplies launching, asset bytes, pixel colours and waiting on the main looper. Page lookups go
 * through the adapter's fragmentRefs, so they only reach pages the pager is currently holding.
 */
package com.mivorio.dev585582.app558032;

import static com.mivorio.dev585582.app558032.Host.PHOTO_FILES;
import static com.mivorio.dev585582.app558032.Host.SHARE_ITEM;
import static com.mivorio.dev585582.app558032.Host.WALLPAPER_ITEM;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoViewerTest
{
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Both fields are replaced by every open call; after controller.recreate the old viewer is
     * gone and must be read again from the controller.
     */
    private ActivityController<Gallery78294_Content> controller;
    private Gallery78294_Content viewer;

    private void open(Intent intent)
    {
        controller = Robolectric.buildActivity(Gallery78294_Content.class, intent).setup();
        viewer = controller.get();
        // Setup alone can leave posted work undone, so the main looper is drained before any page
        // is looked up.
        ShadowLooper.idleMainLooper();
    }

    private void open(int position)
    {
        open(new Intent(app, Gallery78294_Content.class).putExtra("index_position", position));
    }

    private View page(int position)
    {
        // Only positions with a fragment still held by the adapter can be read; any other position
        // fails with an exception, not an assertion.
        return viewer.pagerAdapter.fragmentRefs.get(position).get().getView();
    }

    private int captionVisibility(int position)
    {
        // Title and caption must always share a visibility, so one value stands for both.
        assertEquals(page(position).findViewById(R.id.title).getVisibility(),
                page(position).findViewById(R.id.caption).getVisibility());
        return page(position).findViewById(R.id.title).getVisibility();
    }

    private void assertPageShows(int position, String title, int colour) throws Exception
    {
        assertEquals(position, viewer.pager.getCurrentItem());
        assertEquals(title, ((TextView) page(position).findViewById(R.id.title)).getText().toString());
        // The expected caption is the resource array entry at the same index, so page n must show
        // caption n.
        assertEquals(app.getResources().getStringArray(R.array.Gallery78294_photo_captions)[position],
                ((TextView) page(position).findViewById(R.id.caption)).getText().toString());
        ImageView photo = page(position).findViewById(R.id.photo);
        // The bitmap may be set after the page exists, so the looper is run until one is shown
        // before its colour is read.
        Host.idleUntil(() -> Host.shownBitmap(photo) != null);
        Bitmap bitmap = Host.shownBitmap(photo);
        assertEquals(colour, Host.colourOf(bitmap));
    }

    private void assertSharesCopyOf(String photo) throws Exception
    {
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real ACTION_SEND intent, which carries the read grant so the
        // receiving app can open the content URI.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.mivorio.dev585582.app558032.provider", stream.getAuthority());
        // Reading the URI through the resolver and comparing it with the asset bytes shows the
        // provider serves a full copy of the photo, not just a name.
        try (InputStream in = app.getContentResolver().openInputStream(stream))
        {
            assertArrayEquals(Host.asset(photo), in.readAllBytes());
        }
    }

    @Test
    public void opensAtTheTappedPhotoAndPagesOn() throws Exception
    {
        Gallery78294 index = (Gallery78294) Host.launch().get();
        Host.idleUntil(() -> index.recyclerView.getChildCount() == PHOTO_FILES.length);
        index.recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The intent the index really started is replayed, so the extras sent by a thumbnail tap
        // are what select page 1.
        open(shadowOf(index).getNextStartedActivity());
        assertPageShows(1, "Green square", Color.GREEN);

        viewer.pager.setCurrentItem(2);
        // Idling after the page change lets the new page load its photo before it is checked.
        ShadowLooper.idleMainLooper();
        assertPageShows(2, "Blue triangle", Color.BLUE);
    }

    @Test
    public void captionsToggleOnEveryLivePageAndSurviveRecreation()
    {
        open(0);
        assertEquals(View.VISIBLE, captionVisibility(0));
        shadowOf(viewer).clickMenuItem(R.id.captions);
        assertEquals(View.GONE, captionVisibility(0));
        // Page 1 changes as well as page 0, so the toggle reaches every held page and not only the
        // current one.
        assertEquals(View.GONE, captionVisibility(1));
        shadowOf(viewer).clickMenuItem(R.id.captions);
        assertEquals(View.VISIBLE, captionVisibility(0));
        assertEquals(View.VISIBLE, captionVisibility(1));

        // A third click leaves captions hidden. They must still be hidden after recreation, and
        // the next click must show them, so the toggled state itself is restored and not just the
        // views.
        shadowOf(viewer).clickMenuItem(R.id.captions);
        controller.recreate();
        viewer = controller.get();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, captionVisibility(0));
        shadowOf(viewer).clickMenuItem(R.id.captions);
        assertEquals(View.VISIBLE, captionVisibility(0));
    }

    @Test
    public void setAsWallpaperFromMenuAndPhotoOffersTheCurrentPhoto() throws Exception
    {
        // With the permission already granted the action goes straight to the chooser without a
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open(2);
        shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper);
        Host.assertSetAsChooser(viewer, "wallpaper.jpg", PHOTO_FILES[2]);

        Host.chooseFromContextMenu(page(2).findViewById(R.id.photo), WALLPAPER_ITEM);
        // A second request for the same photo expects wallpaper1.jpg, so the earlier wallpaper.jpg
        // is not overwritten.
        Host.assertSetAsChooser(viewer, "wallpaper1.jpg", PHOTO_FILES[2]);
    }

    @Test
    public void setAsWallpaperWithoutPermissionRequestsItThenGoesOnWithTheCurrentPage() throws Exception
    {
        open(1);
        shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper);
        // The click only requests permission; once Host grants it, the action carries on with page
        // 1, the page open when it was asked.
        Host.assertWaitsForStoragePermissionThenGrant(viewer);
        Host.assertSetAsChooser(viewer, "wallpaper.jpg", PHOTO_FILES[1]);
    }

    @Test
    public void setAsWallpaperFallsBackToPickerThenToWallpaperManagerAndToastsOnlyItsOwnChange()
    {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ComponentName picker = Host.installOnlyAWallpaperPicker();
        open(1);
        shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper);
        // With only a picker installed, the viewer starts ACTION_SET_WALLPAPER.
        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(viewer).getNextStartedActivity().getAction());

        shadowOf(app.getPackageManager()).removeActivity(picker);
        // A wallpaper change the viewer did not make must not toast.
        assertEquals(0, Host.toastsAfterWallpaperChanged());

        // Once the picker is removed, the viewer sets the page 1 photo through WallpaperManager
        // itself.
        shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper);
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertEquals(Color.GREEN, Host.colourOf(wallpaper));
        assertEquals(1, Host.toastsAfterWallpaperChanged());
        // The count stays at 1 on a second check, so one change gives exactly one toast.
        assertEquals(1, Host.toastsAfterWallpaperChanged());
        assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareFromMenuAndPhotoHandsOutACopyInTheFilesDir() throws Exception
    {
        open(1);
        shadowOf(viewer).clickMenuItem(R.id.share);
        assertSharesCopyOf(PHOTO_FILES[1]);

        Host.chooseFromContextMenu(page(1).findViewById(R.id.photo), SHARE_ITEM);
        assertSharesCopyOf(PHOTO_FILES[1]);

        // With no files dir to copy into there is nothing to share, and the viewer stays.
        File files = viewer.getFilesDir();
        // The copies must go first, because a directory that is not empty cannot be deleted.
        for (File copy : files.listFiles())
        {
            assertTrue(copy.delete());
        }
        // A plain file now sits where the files dir was, so the copy cannot be made.
        assertTrue(files.delete() && files.createNewFile());
        shadowOf(viewer).clickMenuItem(R.id.share);
        assertNull(shadowOf(viewer).getNextStartedActivity());
        assertFalse(viewer.isFinishing());
    }

    @Test
    public void upReturnsToTheIndex()
    {
        open(0);
        ActionBar actionBar = viewer.getSupportActionBar();
        // The up arrow must be shown before home is clicked.
        assertNotEquals(0, actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        shadowOf(viewer).clickMenuItem(android.R.id.home);
        Intent up = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Gallery78294.class.getName(), up.getComponent().getClassName());
        // CLEAR_TOP brings back an index already on the stack instead of stacking a new one, and
        // the viewer finishes itself.
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(viewer.isFinishing());
    }
}
