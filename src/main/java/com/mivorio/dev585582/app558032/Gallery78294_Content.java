/*
 * Shows the photos bundled as assets in a swipeable pager, with one fragment for each entry of the
 * photo file array, and lets the user toggle captions, share a photo or set it as wallpaper. The
 * inner adapter builds each page from three string arrays read at the same index and keeps weak
 * references to pages by position, so the caption toggle can reach pages that already exist.
 * Setting a wallpaper first checks the storage permission, then either streams the asset straight
 * to WallpaperManager or exports it to public Pictures storage, finds or adds its MediaStore row
 * and offers an ATTACH_DATA chooser. A receiver registered in onCreate and unregistered in
 * onDestroy shows a success toast while wallpaperPending is set. Sharing copies the asset into
 * internal storage and sends it through a file provider URI, and caption visibility survives
 * recreation under the "CaptionState" bundle key.
 */
package com.mivorio.dev585582.app558032;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mivorio.dev585582.app558032.ads.AdPlacement;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery78294_Content extends MivorioActivity implements ViewPager.OnPageChangeListener
{
    PhotoViewPager pager;
    PhotoPagerAdapter pagerAdapter;
    int pendingPosition = -1;

    /**
     * When true, onCreate opens the pager at the "index_position" extra of the launching intent.
     */
    private boolean restoreIndexFromIntent = true;

    /**
     * Fixed when the activity is constructed; it gates the wallpaper context item, the wallpaper
     * options item and setWallpaper itself.
     */
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperDisabled();
    private boolean shareEnabled = true;
    private boolean captionsDefault = true;

    /**
     * One receiver per activity; it must be registered in onCreate and unregistered in onDestroy,
     * and these are the only two places it is touched.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();

    /**
     * Static, so every instance of this activity shares one checker.
     */
    private static ParentReachabilityChecker parentChecker = new ParentReachabilityChecker();

    /**
     * Set just before a direct WallpaperManager write and cleared on failure or when the receiver
     * sees the change, so the success toast shows only for changes this activity started.
     */
    private boolean wallpaperPending = false;

    /**
     * Caption state shared by every page; it starts from captionsDefault and is replaced from the
     * saved bundle in onCreate and onRestoreInstanceState.
     */
    private boolean captionsVisible = captionsDefault;
    /**
     * Assigned in onCreate before the adapter exists, so every fragment built by getItem receives
     * this instance.
     */
    private CaptionStore captionStore = null;

    /**
     * Read by the rationale dialog's listener when it requests the permission;
     * checkPermissionThenSetWallpaper sets it to 2 before any request is made.
     */
    private int storagePermissionRequestCode;

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
        // Mid-swipe two pages are visible, the one at position and the next one, so both get the
        // current caption state without a fade; updateFragmentState ignores position + 1 past the
        // last page.
        updateFragmentState(position, captionsVisible, false);
        updateFragmentState(position + 1, captionsVisible, false);
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
    }

    @Override
    public void onPageSelected(int position)
    {
        // The pager's visibility listener is dropped on each selection, and the newly selected
        // page then gets the shared caption state without a fade.
        pager.visibilityChangeListener = null;
        updateFragmentState(position, captionsVisible,
                false);
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Gallery78294_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Photo";
    }

    @Override
    protected int getDetailOverridesResId()
    {
        // Only the two unpinned detail styles are swapped for their pinned versions; any other
        // style from the superclass is returned as it is.
        int retval = super.getDetailOverridesResId();
        if (retval == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
        {
            retval = R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        else if (retval == R.style.DetailOverrides_UnpinnedNoImage)
        {
            retval = R.style.DetailOverrides_PinnedNoImage;
        }
        return retval;
    }

    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity()
    {
        return true;
    }

    @Override
    protected boolean isParentReachable()
    {
        // Asks the static checker shared by all instances, passing the "material" key.
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        int position = pager.getCurrentItem();
        if (position != -1)
        {
            // Items are told apart by group id, matching the groups added in onCreateContextMenu:
            // 1 is wallpaper and 3 is share. Group 2 is consumed without action, and any other
            // group falls through to the superclass.
            switch (item.getGroupId())
            {
                 case 1:
                {
                    if (wallpaperEnabled)
                    {
                        checkPermissionThenSetWallpaper();
                    }
                    return true;
                }
                case 2:
                {
                    return true;
                }
                case 3:
                {
                    if (shareEnabled)
                    {
                        // The chooser is null when sharing is off or copying the asset failed, and
                        // then nothing is started.
                        Intent shareIntent = createShareChooser(position);
                        if (shareIntent != null)
                        {
                            startActivity(shareIntent);
                        }
                    }
                    return true;
                }
                default:
                {
                    // unhandled action
                    break;
                }
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);

        Resources res = getResources();
        setToolbarTitle(R.string.Gallery78294_activity_title);

        if (bundle != null)
        {
            // A bundle without the key gives visible captions.
            captionsVisible = bundle.getBoolean("CaptionState", true);
        }
        else
        {
            captionsVisible = captionsDefault;
        }

        // captionsVisible and captionStore are both set before the adapter is created below,
        // because getItem reads both when it builds a page.
        captionStore = CaptionStore.getInstance(this);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = this.findViewById(R.id.pager);

        DisplayMetrics metrics = res.getDisplayMetrics();
        // Converts 16 dp to pixels for the screen density, for example 32 px at density 2.0, which
        // becomes the gap between pages.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, metrics);
        pager.setPageMargin(px);

        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);

        if (restoreIndexFromIntent)
        {
            Intent intent = getIntent();
            Bundle extras = intent.getExtras();
            // Missing extras or a missing key give -1, which leaves the pager on its first page.
            int restoredIndex = extras != null ? extras.getInt("index_position", -1) : -1;
            if (restoredIndex != -1)
            {
                pager.setCurrentItem(restoredIndex, false);
            }
        }

        // onDelayedAdLoad repeats this same load into the same layout.
        LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout, AdPlacement.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The group ids given here are the ones onContextItemSelected switches on, and an item is
        // added only when its feature is enabled.
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled)
        {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled)
        {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);
        // Inflated items for disabled features are removed, so the menu only offers what the
        // handlers will act on.
        if (menu != null)
        {
            if (!captionsDefault)
            {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled)
            {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (shareEnabled)
        {
            // Added in code with the R.id.share id that onOptionsItemSelected handles, and always
            // shown in the action bar with a share icon.
            MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (shareItem != null)
            {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null)
                {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();

        LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout, AdPlacement.CONTENT);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.set_as_wallpaper:
            {
                checkPermissionThenSetWallpaper();
                return true;
            }
            case R.id.captions:
            {
                // The current page fades to the new state; other pages whose fragments are still
                // alive switch at once. Pages with a cleared or collected reference are skipped,
                // and fragments that getItem builds later receive captionsVisible.
                captionsVisible = !captionsVisible;
                int currentPosition = pager.getCurrentItem();
                updateFragmentState(currentPosition, captionsVisible,
                        true);
                for (int i = 0; i < pagerAdapter.getCount(); ++i)
                {
                    Fragment cachedFragment = null;
                    // The map is keyed by position, so a missing entry or a collected reference
                    // yields null and the page is skipped.
                    WeakReference<Fragment> fragmentRef = pagerAdapter.fragmentRefs.get(i);
                    if (fragmentRef != null)
                    {
                        cachedFragment = fragmentRef.get();
                    }
                    PhotoViewerFragment fragment = (PhotoViewerFragment) cachedFragment;
                    if (i != currentPosition && fragment != null)
                    {
                        fragment.setCaptionVisible(captionsVisible, false);
                    }
                }
                return true;
            }
            case R.id.share:
            {
                Intent chooser = createShareChooser(this.pager.getCurrentItem());
                if (chooser != null)
                {
                    startActivity(chooser);
                }
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            // Code 2 is the storage request made by checkPermissionThenSetWallpaper. A grant sets
            // the wallpaper for the page current when the reply arrives; an empty result or a
            // denial does nothing.
            case 2:
            {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setWallpaper(this.pager.getCurrentItem());
                }
                break;
            }
            default:
            {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        if (savedInstanceState != null)
        {
            // Read before calling super, so the saved state is in place when super restores the
            // rest.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (outState != null)
        {
            // Stored under the same key that onCreate and onRestoreInstanceState read.
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void setContentView()
    {
        setContentView(R.layout.photo_main);
    }

    private Uri exportPhotoToGallery(int position, boolean isWallpaperAsset)
    {
        File dstPublicFile = null;

        String assetName = getPhotoPath(position);
        if (assetName == "") return null;

        Uri uriAssetPath = Uri.parse(assetName);
        if (uriAssetPath == null) return null;

        String pictureName = uriAssetPath.getLastPathSegment();
        String ext = pictureName.substring(pictureName
                .lastIndexOf("."));

        // For a wallpaper the base name becomes "wallpaper" and the asset's extension is kept, so
        // "cat.png" is saved as "wallpaper.png", or "wallpaper1.png" if that exists; other exports
        // keep the asset's own name.
        if (isWallpaperAsset)
        {
            if (pictureName == null || "".equals(pictureName))
            {
                pictureName = "wallpaper";
                ext = ".jpg";
            }
            else
            {
                ext = pictureName.substring(pictureName
                        .lastIndexOf("."));
                pictureName = "wallpaper";
            }
        }
        else
        {
            if (pictureName == null || "".equals(pictureName))
            {
                pictureName = "image";
                ext = ".jpg";
            }
        }

        File directory;
        // Before FROYO the public Pictures path is built by hand from the storage root; later
        // releases use the public-directory API, and both end in the same subfolder name.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)
        {
            directory = new File(Environment.getExternalStorageDirectory()
                    + File.separator
                    + Environment.DIRECTORY_PICTURES
                    + File.separator
                    + "Funny pictures +++++");
        }
        else
        {
            directory = new File(Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    File.separator
                    + "Funny pictures +++++");
        }

        // The folder is created on the first export.
        if (!directory.exists())
        {
            directory.mkdirs();
        }

        String destPath = directory.getAbsolutePath();

        if (destPath != null)
        {
            destPath = uniqueFileUrl(destPath, pictureName, ext);
        }

        Uri uriPublicPath = null;
        if (destPath != null)
        {
            uriPublicPath = Uri.parse(destPath);
            if (uriPublicPath != null)
            {
                dstPublicFile = new File(uriPublicPath.getPath());
            }
        }

        if (dstPublicFile != null)
        {
            try
            {
                Resources res = getResources();
                copyAssetToFile(res.getAssets().openFd(assetName), dstPublicFile);

                // The scan broadcast lets galleries index the new file, and it is also what lets
                // the MediaStore lookup in setWallpaper find a row for it.
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uriPublicPath);
                sendBroadcast(mediaScanIntent);

                return uriPublicPath;
            }
            catch (IOException e)
            {
                e.printStackTrace();
                return null;
            }
        }

        return uriPublicPath;
    }

    private static String uniqueFileUrl(String directory, String prefix, String ext)
    {
        String pictureName = prefix + ext;
        File file = new File(directory, pictureName);
        int idx = 0;
        while (file.exists())
        {
            idx++;
            pictureName = prefix + idx + ext;
            file = new File(directory, pictureName);
        }
        return "file://" + directory + File.separator + pictureName;
    }

    /**
     * Copies in 8 KB chunks until read returns -1. Both streams are closed in finally, and any
     * IOException is printed and rethrown so the caller can return null.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFd, File outFile) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new BufferedInputStream(assetFd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(outFile));

            // Transfer bytes from in to out
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * With the permission already granted it sets the wallpaper for the current page at once.
     * Otherwise it requests the permission, first showing an explanation dialog when the system
     * says one is due; there only OK sends the request, and Cancel just closes the dialog.
     */
    private void checkPermissionThenSetWallpaper()
    {
        // Must equal case 2 in onRequestPermissionsResult, where a granted request goes on to
        // setWallpaper.
        final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 2;
        storagePermissionRequestCode = MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE;
        int result = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result != PackageManager.PERMISSION_GRANTED)
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
                {
                    @Override
                    public final void onClick(DialogInterface dialog, int which)
                    {
                        switch (which)
                        {
                            case DialogInterface.BUTTON_POSITIVE:
                            {
                                ActivityCompat.requestPermissions(Gallery78294_Content.this,
                                        new String[]
                                        {
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                                        },
                                        storagePermissionRequestCode);
                                break;
                            }
                        }
                    }
                };
                new android.support.v7.app.AlertDialog.Builder(this)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener)
                        .create().show();
            }
            else
            {
                ActivityCompat.requestPermissions(this,
                        new String[]
                        {
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        },
                        MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
            }
        }
        else
        {
            setWallpaper(pager.getCurrentItem());
        }
    }

    /**
     * Copies the asset into the app's private files folder, names the copy with the current time
     * in milliseconds plus the asset's extension, for example "<millis>.jpg", and attaches a
     * content URI from the ".provider" authority with read permission. Each share writes a new
     * file, and any exception during the copy or URI lookup gives null.
     */
    private Intent buildShareIntent(int position)
    {
        if (!shareEnabled)
        {
            return null;
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");

        String assetName = getPhotoPath(position);
        if (assetName == "") return null;


        // The extension is taken from the last dot and includes the dot, so "a/b/photo.jpg" gives
        // ".jpg".
        String ext = assetName.substring(assetName
                .lastIndexOf("."));

        long dateTaken = System.currentTimeMillis();

        String filename = dateTaken + ext;
        File file = new File(getFilesDir(), filename);

        try
        {
            InputStream is = getAssets().open(assetName);

            byte[] buffer = new byte[1024];
            int len;
            FileOutputStream fos = new FileOutputStream(file);
            while ((len = is.read(buffer, 0, 1024)) > 0) {
                fos.write(buffer, 0, len);
            }
            fos.close();
            is.close();

            Uri contentUri = FileProviderWrapper.getUriForFile(getApplicationContext(),
                    getPackageName() + ".provider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_STREAM, contentUri);

        }
        catch (Exception e) {
            return null;
        }

        return intent;
    }

    /**
     * Wraps the send intent in a system chooser titled with share_using; it returns null whenever
     * buildShareIntent does.
     */
    private Intent createShareChooser(int position)
    {
        if (!shareEnabled)
        {
            return null;
        }
        Intent sendIntent = buildShareIntent(position);
        if (sendIntent != null)
        {
            return Intent.createChooser(sendIntent, getString(R.string.share_using));
        }
        return null;
    }

    /**
     * Gives the asset path inside the gallery folder for an index within the file array whose name
     * is not empty, and "" otherwise; callers treat "" as no photo.
     */
    private String getPhotoPath(int index)
    {
        Resources res = getResources();
        String[] fileNames = res.getStringArray(R.array.Gallery78294_photo_files);
        String assetPath = "";
        if (index >= 0 && index < fileNames.length)
        {
            if (!"".equals(fileNames[index]))
            {
                assetPath = "Gallery78294/gallery_558032_585582_78294/" + fileNames[index];
            }
        }
        return assetPath;
    }

    /**
     * Takes one of two routes. Before GINGERBREAD, unless PermissionHelper reports set-as as
     * preferred, the asset is streamed straight to WallpaperManager. Otherwise the photo is
     * exported, given a MediaStore URI and offered through an ATTACH_DATA chooser, with a fallback
     * when no activity can take it.
     */
    private void setWallpaper(int position)
    {
        if (!wallpaperEnabled)
        {
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !PermissionHelper.isSetAsPreferred())
        {
            String assetName = getPhotoPath(position);
            if (assetName == "") return;

            try
            {
                // Set before the write so the wallpaper-changed broadcast finds it set and shows
                // the success toast.
                wallpaperPending = true;
                InputStream is = getResources().getAssets().open(assetName);
                try
                {
                    WallpaperManager.getInstance(this).setStream(is);
                }
                finally
                {
                    is.close();
                }
                getActivityTitleForAnalytics();
            }
            catch (IOException e)
            {
                wallpaperPending = false;
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }
        }
        else if (wallpaperEnabled)
        {
            String assetName = getPhotoPath(position);
            if (assetName == "") return;

            // wallpaperEnabled is true on this path, so the export is named "wallpaper" with the
            // asset's extension.
            Uri publicWallpaperUri = exportPhotoToGallery(position, wallpaperEnabled);
            if (publicWallpaperUri == null)
            {
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                return;
            }
            File publicWallpaperFile = new File(publicWallpaperUri.getPath());
            String filePath = publicWallpaperFile.getAbsolutePath();

            Uri contentUri = null;

            // Looks for a MediaStore image row whose DATA column equals the exported file's
            // absolute path.
            Cursor cursor = this.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]
                            {
                                    MediaStore.Images.Media._ID
                            }, MediaStore.Images.Media.DATA + "=? ",
                    new String[]
                            {
                                    filePath
                            }, null);
            if (cursor != null && cursor.moveToFirst())
            {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id) );
            }
            else if (publicWallpaperFile.exists())
            {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                contentUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }

            if (cursor != null)
            {
                cursor.close();
            }

            if (contentUri != null)
            {
                // ATTACH_DATA with an image type lets the user pick which app uses the photo; the
                // read and write grants let that app open the MediaStore URI.
                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                intent.setDataAndType(contentUri, "image/*");
                intent.putExtra("mimeType", "image/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                getActivityTitleForAnalytics();
                try
                {
                    startActivity(chooser);
                }
                catch (ActivityNotFoundException e)
                {
                    // When no app handles ATTACH_DATA, PermissionHelper's fallback is shown if it
                    // has one; otherwise the asset is streamed straight to WallpaperManager as on
                    // the older route.
                    if (PermissionHelper.isFallbackAvailable())
                    {
                        PermissionHelper.showFallback(this);
                    }
                    else
                    {
                        try
                        {
                            if (assetName != "") {
                                try {
                                    wallpaperPending = true;
                                    InputStream is = getResources().getAssets().open(assetName);
                                    try {
                                        WallpaperManager.getInstance(this).setStream(is);
                                    } finally {
                                        is.close();
                                    }
                                    getActivityTitleForAnalytics();
                                } catch (IOException e2) {
                                    wallpaperPending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                        catch (NullPointerException npe)
                        {
                            ;
                        }
                    }
                }
            }
        }
    }

    /**
     * instantiateItem returns the fragment already held for that position or builds one through
     * getItem, so this call may create a page that is not on screen yet; positions outside the
     * adapter's range are ignored.
     */
    private void updateFragmentState(int position, final boolean enabled,
            final boolean fade)
    {
        if (position >= 0 && position < pagerAdapter.getCount())
        {
            final PhotoViewerFragment fragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(pager, position);
            if (fragment != null)
            {
                fragment.setCaptionVisible(enabled, fade);
            }
        }
    }

    /**
     * Builds the pages and keeps weak references to them by position, so the activity can reach
     * live fragments without keeping them alive after the pager destroys them.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
    {
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager supportFragmentManager)
        {
            super(supportFragmentManager);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            super.destroyItem(container, position, object);
            // The reference is cleared but its map entry stays, so later lookups for this position
            // get null until instantiateItem stores a new one.
            WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
            if (fragmentRef != null)
            {
                fragmentRef.clear();
            }
        }

        @Override
        public int getCount()
        {
            Resources res = getResources();
            // The page count is the length of the photo file array, read again on every call.
            return res.getStringArray(R.array.Gallery78294_photo_files).length;
        }

        @Override
        public Fragment getItem(int position)
        {
            Fragment retval = null;
            Resources res = getResources();
            if (res != null)
            {
                // The title and caption arrays are read at the same index as the file array, so
                // they must be at least as long as the file array that getCount uses.
                String[] filenames = res.getStringArray(R.array.Gallery78294_photo_files);
                String[] titles = res.getStringArray(R.array.Gallery78294_photo_titles);
                String[] captions = res.getStringArray(R.array.Gallery78294_photo_captions);
                if (filenames != null && titles != null && captions != null)
                {
                    retval = PhotoViewerFragment.newInstance(
                            "Gallery78294/gallery_558032_585582_78294/"
                                    + filenames[position],
                            titles[position],
                            captions[position],
                            captionsVisible,
                            captionStore);
                }
            }
            return retval;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            // The fragment may be new or reused; either way it replaces any earlier reference
            // stored for this position.
            Object fragment = super.instantiateItem(container, position);
            if (fragment != null)
            {
                WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
                if (fragmentRef != null)
                {
                    fragmentRef.clear();
                }
                fragmentRefs.put(position, new WeakReference<Fragment>((Fragment) fragment));
            }
            return fragment;
        }
    }

    /**
     * Gets every wallpaper change but shows a toast only while wallpaperPending is set, then
     * clears it so one change gives one toast.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver
    {
        private WallpaperSetReceiver() {}

        @Override
        public final void onReceive(Context context, Intent intent)
        {
            if (wallpaperPending)
            {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
}
