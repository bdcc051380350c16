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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Gallery78294 extends MivorioActivity implements ItemClickListener
{
    /**
     * -1 means the theme is not yet resolved; onCreate then fetches it from ThemeUtils.
     */
    int themeResId = -1;
    private int selectedIndex = -1;

    private static boolean shareEnabled = true;
    /**
     * Static, so it is evaluated once when the class loads and is shared by every instance and by
     * the nested holder.
     */
    private static boolean wallpaperEnabled = !DeviceCapabilities.isRestricted();
    private static MivorioActivity.ParentReachabilityChecker parentChecker = new MivorioActivity.ParentReachabilityChecker();

    /**
     * Set just before a wallpaper is applied from here, so WallpaperReceiver reports only the
     * changes this activity started.
     */
    private boolean wallpaperPending = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

    /**
     * ID used when requesting permissions to write to the
     * SD card.
     */
    int permissionRequestCode;

    /** The recycler view to contain the thumbnails */
    protected RecyclerView recyclerView;

    /** Layout manager needed to coordinate the recycler view
     * and its associated adapter. It is created in onCreate()
     * based on the layout mode.
     */
    protected RecyclerView.LayoutManager layoutManager;

    /** The layout mode is either 0 for a vertically scrolled
     * list or 1 for a grid.
     */
    private int layoutMode = 1;

    /** Adapter used to manage the data needs of the
     * RecyclerView control
     */
    GalleryAdapter adapter;

    /** Width/height of a thumbnail, calculated in onCreate() from the
     * screen size.
     */
    private int thumbnailSize = 0;

    /** The number of columns in the grid, calculated in onCreate() from
     * the screen size.
     */
    private int columnCount = 0;

    /** The position of the image last selected in the list so option changes
     * (e.g. setting as a background) can be applied to the correct image.
     */
    private int selectedPosition;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered for the whole life of the activity. The matching unregister is in onDestroy,
        // and the two must stay paired, or the receiver leaks or unregistering throws.
        registerReceiver(wallpaperReceiver, filter);

        if (themeResId == -1)
        {
            this.themeResId = ThemeUtils.getThemeResId(this);
        }

        setToolbarTitle(R.string.Gallery78294_activity_title);
        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null)
        {
            // Thumbnails are about a third of the shorter screen side. As many
            // columns as fit are used and the thumbnails are then widened so
            // the row fills the whole screen width.
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / thumbnailSize;

            // Rounds the column count up when the width is not an exact multiple. On a 1000x1800
            // display thumbnails start at min(333, 600) = 333, and 1000 / 333 = 3 columns, but
            // 1000 / 333.0 is about 3.003, so there are 4 columns of 1000 / 4 = 250 pixels. A
            // 1080x1920 display gives 360, exactly 3 columns, and stays at 360.
            if (columnCount < (double) display.getWidth() / thumbnailSize)
            {
                columnCount ++;
            }

            // Fix the image width again.
            thumbnailSize = display.getWidth() / columnCount;

            // Use this setting to improve performance if you know that changes
            // in content do not change the layout size of the RecyclerView
            recyclerView.setHasFixedSize(true);

            // layoutMode is fixed at 1, so the grid branch is taken; 0 and any other value fall
            // back to a vertical list.
            switch (layoutMode)
            {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;

                case 1:
                    // Grid layout. Use a GridLayoutManager to manage how the items are in only a few columns.
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;

                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }

            recyclerView.setLayoutManager(layoutManager);

            // Specify an adapter. The adapter is implemented below.
            adapter = new GalleryAdapter(this, thumbnailSize, this);
            if (layoutMode == 1)
            {
                // Add spacing between the images only in grid mode. The spacing is passed to the GridSpacingDecoration constructor.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4));
            }
            recyclerView.setAdapter(adapter);
        }

        // Load an advertisement if included
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    protected void setContentView()
    {
        super.setContentView(R.layout.photo_index_main);
    }

    @Override
    protected boolean isDetailActivity()
    {
        return false;
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Gallery78294_activity_title);
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Photo Index";
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(int position)
    {
        try
        {
            // The detail activity is looked up by name, so renaming or removing that class makes
            // clicks silently do nothing instead of failing to compile.
            Class<?> detailClass = Class.forName("com.mivorio.dev585582.app558032.Gallery78294_Content");
            Intent intent = new Intent(this, detailClass);
            // CLEAR_TOP finishes any activities above an existing detail activity in this task, so
            // repeated clicks do not keep stacking detail screens.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The receiving activity must read the position under this same key.
            intent.putExtra("index_position", position);
            ActivityLauncher.launch(this, intent);
        }
        catch (ClassNotFoundException e)
        {
            // The click is ignored if the content activity is missing
        }
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable()
    {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();

        // Load an advertisement if included
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Adapter supplying the photo thumbnails to the RecyclerView.
     */
    public static final class GalleryAdapter extends RecyclerView.Adapter
    {
        private final LayoutInflater inflater;
        private int thumbnailSize;
        private CaptionStore imageLoader = null;

        Resources resources;
        int photoArrayId = R.array.Gallery78294_photo_index_files;
        String[] photoFiles;
        private ItemClickListener clickListener;

        /**
         * Initializes the Adapter with the given context.
         *
         * @param context  The Activity context to initialize from.
         * @param size     The width and height the image thumbnails
         * @param listener Callback to trigger when a thumbnail is clicked.
         */
        public GalleryAdapter(Context context, int size, ItemClickListener listener)
        {
            inflater = LayoutInflater.from(context);
            imageLoader = CaptionStore.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(photoArrayId);
            thumbnailSize = size;
            clickListener = listener;
        }

        /**
         * A ViewHolder describes an item view and metadata about its place within
         * the RecyclerView.
         */
        public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener
        {
            private ItemClickListener clickListener;
            ImageView thumbnail = null;

            /**
             * Initializes the contents of the RecyclerView.ViewHolder.
             */
            public ThumbnailHolder(View view, int size, ItemClickListener listener)
            {
                super(view);

                clickListener = listener;
                view.setOnClickListener(this);

                // With both features off there is no menu to show, so long presses are left
                // unhandled.
                if (wallpaperEnabled || shareEnabled)
                    view.setOnCreateContextMenuListener(this);

                thumbnail = view.findViewById(R.id.thumbnail);
                // Thumbnails are square, size by size, as computed in onCreate.
                if (thumbnail != null)
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(size, size));
            }

            @Override
            public void onClick(View view)
            {
                if (clickListener != null)
                {
                    int position = getAdapterPosition();
                    clickListener.onItemClick(position);
                }
            }

            public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info)
            {
                // The position is stored as each menu item's id because the menu item is all
                // onContextItemSelected receives.
                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);

                if (wallpaperEnabled)
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);

                if (shareEnabled)
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
            }
        }

        /**
         * Returns the total number of items in the data set held by the adapter.
         *
         * @return The total number of items in this adapter.
         */
        @Override
        public int getItemCount()
        {
            return photoFiles.length;
        }

        /**
         * Called by RecyclerView to display the data at the specified position.
         *
         * @param viewHolder The ViewHolder should be updated to represent the contents of the
         *                   item at the given position in the data set.
         * @param position   The position of the item within the adapter's data set.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
        {
            ThumbnailHolder holder = (ThumbnailHolder) viewHolder;
            if (holder != null && holder.thumbnail != null)
            {
                // The asset path of the thumbnail, relative to the assets root; an entry "a.jpg"
                // gives "Gallery78294/gallery_558032_585582_78294/a.jpg".
                String uri = "Gallery78294/gallery_558032_585582_78294/" + photoFiles[position];
                ImageLoadCallback imageCallback = new ImageLoadCallback(holder.thumbnail, uri);
                // The tag records which image this view is waiting for. When loadImage returns an
                // image at once, the image is shown directly and the tag is cleared.
                holder.thumbnail.setTag(uri);
                BitmapDrawable image = imageLoader.loadImage(uri, imageCallback);
                if (image != null)
                {
                    holder.thumbnail.setImageDrawable(image);
                    holder.thumbnail.setTag(null);
                }
            }
        }

        /**
         * Called by RecyclerView when it needs a new {@link RecyclerView.ViewHolder} of a given
         * type to represent an item.
         * <p>
         * The new RecyclerView.ViewHolder will be used to display items of the
         * adapter using {@link #onBindViewHolder(RecyclerView.ViewHolder, int position)}.
         *
         * @param parent   The ViewGroup into which the new View will be added after it
         *                 is bound to an adapter position.
         * @param viewType The view type of the new View.
         * @return A new ViewHolder that holds a View of the given view type.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            // Inflate the entry layout for each item referenced by the adapter
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);

            // Creates a new ViewHolder
            return new ThumbnailHolder(view, thumbnailSize, clickListener);
        }
    }

    /**
     * Copy the photo with the specified index from assets
     * to the SD card.
     *
     * @param index of the photo in the assets list
     * @return The Uri for the new location of the file,
     * null if the photo has no asset path or the copy fails.
     */
    private Uri copyPhotoToStorage(int index, boolean setAsBackground)
    {
        String assetPath = photoAssetPath(index);
        Uri destinationUri = null;
        if (assetPath != "")
        {
            Uri sourceUri = Uri.parse(assetPath);
            if (sourceUri != null)
            {
                String sourceFileName = sourceUri.getLastPathSegment();
                // The extension keeps its dot, so "cat.png" gives ".png".
                String fileExtension = sourceFileName.substring(sourceFileName.lastIndexOf("."));

                String destinationFileName = sourceFileName;
                File directoryHandle;
                String uri = null;

                // For a wallpaper the base name becomes "wallpaper" and the source extension is
                // kept. So "cat.png" is saved as "wallpaper.png", or as "wallpaper1.png" and so on
                // if that name is taken. Otherwise the source file name is kept.
                if (setAsBackground)
                {
                    if (sourceFileName != null && !"".equals(sourceFileName))
                    {
                        fileExtension = sourceFileName.substring(sourceFileName.lastIndexOf("."));
                        destinationFileName = "wallpaper";
                    }
                    else
                    {
                        destinationFileName = "wallpaper";
                        fileExtension = ".jpg";
                    }
                }
                else if (sourceFileName == null || "".equals(sourceFileName))
                {
                    destinationFileName = "image";
                    fileExtension = ".jpg";
                }

                // From API 8 the shared public Pictures directory is used; before that, the same
                // path is built by hand under the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                {
                    directoryHandle = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "Funny pictures +++++");
                }
                else
                {
                    directoryHandle = new File(Environment.getExternalStorageDirectory() +
                            File.separator + "Pictures" + File.separator + "Funny pictures +++++");
                }

                if (!directoryHandle.exists())
                {
                    directoryHandle.mkdirs();
                }
                String location = directoryHandle.getAbsolutePath();
                if (location != null)
                {
                    // uniqueFileUri picks a name that is not already present, so earlier copies
                    // are never overwritten.
                    uri = uniqueFileUri(location, destinationFileName, fileExtension);
                    if (uri != null)
                    {
                        destinationUri = Uri.parse(uri);
                    }
                }

                File destinationFile = null;
                if (destinationUri != null)
                {
                    destinationFile = new File(destinationUri.getPath());
                }

                if (destinationFile != null)
                {
                    try
                    {
                        copyStream(getResources().getAssets().openFd(assetPath), destinationFile);
                        // Asks the media scanner to index the new file so it appears in the media
                        // library, which setAsWallpaper queries by path.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destinationUri));
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                        destinationUri = null;
                    }
                }
            }
        }

        return destinationUri;
    }

    /**
     * Get a unique URI for a file to a specific file name
     *
     * @param location     The directory in which the file is to be saved.
     * @param fileName      The base name of the file
     * @param extension    The extension to use for the file.
     * @return The unique Uri
     */
    private static String uniqueFileUri(String location, final String fileName, final String extension)
    {
        int retries = 0;
        String returnString = fileName + extension;
        File uniqueFilePath = new File(location, returnString);
        while (uniqueFilePath.exists())
        {
            retries++;
            returnString = fileName + retries + extension;
            uniqueFilePath = new File(location, returnString);
        }
        return "file://" + location + File.separator + returnString;
    }

    /**
     * Get the path within the assets store to the specified
     * photo.
     *
     * @param index The index of the photo within assets.
     * @return path to the photo, or "" if the file name is empty.
     */
    private String photoAssetPath(int index)
    {
        String result = "";
        // The index is the adapter position carried through the context menu, and it must fall
        // within this array.
        String[] files = getResources().getStringArray(R.array.Gallery78294_photo_files);
        if (!"".equals(files[index]))
        {
            // Uses the same folder prefix the adapter loads thumbnails from.
            result = "Gallery78294" + "/" + "gallery_558032_585582_78294" + "/" + files[index];
        }

        return result;
    }

    /**
     * Attempt to set a new photo as the background image of the device.
     *
     * @param index The index of the photo to set on the photo
     * index page.
     */
    private void setAsWallpaper(int index)
    {
        if (wallpaperEnabled)
        {
            Uri photoUri;
            String uri;

            // Below API 9, when PermissionHelper is not supported, the asset is streamed straight
            // into WallpaperManager without copying it to storage or asking another app.
            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && !PermissionHelper.isSupported())
            {
                uri = photoAssetPath(index);
                if (uri != "")
                {
                    try
                    {
                        // Set before setStream because the change broadcast can arrive as soon as
                        // the wallpaper changes. A failure clears it again so no success toast
                        // follows.
                        wallpaperPending = true;
                        InputStream wallpaperStream = getResources().getAssets().open(uri);
                        try
                        {
                            WallpaperManager.getInstance(this).setStream(wallpaperStream);
                        }
                        finally
                        {
                            wallpaperStream.close();
                        }
                        getActivityTitleForAnalytics();
                    }
                    catch (IOException e)
                    {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (wallpaperEnabled)
            {
                uri = photoAssetPath(index);
                if (uri != "")
                {
                    // The photo is copied to shared storage first because the chooser targets are
                    // handed a media library content Uri, not an asset.
                    photoUri = copyPhotoToStorage(index, wallpaperEnabled);
                    if (photoUri == null)
                    {
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return;
                    }
                    Uri imgUri = null;

                    File imageFile = new File(photoUri.getPath());
                    String imagePath = imageFile.getAbsolutePath();

                    // Check if the uri is in the media library
                    Cursor cursor = getContentResolver().query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Images.ImageColumns._ID},
                            MediaStore.Images.ImageColumns.DATA + "=? ",
                            new String[]{imagePath}, null);

                    // A file that is already indexed, for example through the scanner broadcast
                    // from copyPhotoToStorage, is reused by its _ID. Otherwise a new media row is
                    // inserted for the file's path.
                    if (cursor != null && cursor.moveToFirst())
                    {
                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                        imgUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    }
                    else if (imageFile.exists())
                    {
                        // the photo isn't in media library and the file exists
                        ContentValues cv = new ContentValues();
                        cv.put(MediaStore.MediaColumns.DATA, imagePath);
                        imgUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
                    }

                    if (cursor != null)
                    {
                        cursor.close();
                    }

                    // Only continue if the image has a media library Uri
                    if (imgUri != null)
                    {
                        Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                        setAsIntent.setDataAndType(imgUri, "image/*");
                        setAsIntent.putExtra("mimeType", "image/*");
                        // Lets the chosen app read and write the media Uri without holding storage
                        // permission itself.
                        setAsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        Intent choiceIntent = Intent.createChooser(setAsIntent, getString(R.string.set_as_chooser_title));
                        choiceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        getActivityTitleForAnalytics();
                        try
                        {
                            startActivity(choiceIntent);
                        }
                        catch (ActivityNotFoundException e)
                        {
                            // When no app handles ATTACH_DATA, PermissionHelper's fallback runs if
                            // it has one. Otherwise the asset is written directly through
                            // WallpaperManager, as on old devices.
                            if (PermissionHelper.hasFallback())
                            {
                                PermissionHelper.runFallback(this);
                            }
                            else
                            {
                                try
                                {
                                    if (uri != "")
                                    {
                                        try
                                        {
                                            wallpaperPending = true;
                                            InputStream wallpaperStream = getResources().getAssets().open(uri);
                                            try
                                            {
                                                WallpaperManager.getInstance(this).setStream(wallpaperStream);
                                            }
                                            finally
                                            {
                                                wallpaperStream.close();
                                            }
                                            getActivityTitleForAnalytics();
                                        }
                                        catch (IOException f)
                                        {
                                            wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                                catch (NullPointerException g)
                                {
                                    /* Should never happen */
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults)
    {
        switch (requestCode)
        {
            // 2 is the code used when storage permission is requested from onContextItemSelected.
            // selectedPosition was saved there before the request, so it still names the photo the
            // user picked.
            case 2:
            {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    // permission was granted. Continue setting the selected
                    // image as the new wallpaper.
                    setAsWallpaper(selectedPosition);
                }
            }
            break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        int position = item.getItemId();
        Intent shareIntent = null;

        // An item id of RecyclerView.NO_POSITION means getAdapterPosition had no position when the
        // menu was built, so there is no photo to act on.
        if (position != RecyclerView.NO_POSITION)
        {
            switch (item.getGroupId())
            {
                case 1:
                    if (wallpaperEnabled)
                    {
                        // Kept in a field because the rationale dialog's listener requests the
                        // permission later with this code; it must match the case in
                        // onRequestPermissionsResult.
                        this.permissionRequestCode = 2;
                        // Saved so the permission callback can carry on with the same photo.
                        selectedPosition = position;
                        // Here, thisActivity is the current activity
                        if (ContextCompat.checkSelfPermission(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED)
                        {

                            // Should we show an explanation?
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE))
                            {

                                // Show an explanation to the user *asynchronously* -- don't block
                                // this thread waiting for the user's response! After the user
                                // sees the explanation, try again to request the permission.
                                DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        // Any button other than the positive one closes the dialog
                                        // without requesting the permission.
                                        if (which != DialogInterface.BUTTON_POSITIVE)
                                        {
                                            return;
                                        }

                                        ActivityCompat.requestPermissions(Gallery78294.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                permissionRequestCode);
                                    }
                                };
                                String message = getString(R.string.file_save_permission_request);
                                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                                builder.setMessage(message).setPositiveButton(android.R.string.ok, okListener).setNegativeButton(android.R.string.cancel, okListener).create().show();
                            }
                            else
                            {
                                // No explanation needed, we can request the permission.

                                ActivityCompat.requestPermissions(this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                            }
                        }
                        else
                        {
                            // The permission is already held, so the wallpaper is set at once with
                            // no callback round trip.
                            setAsWallpaper(position);
                        }
                    }
                    break;

                case 2:
                    break;

                case 3:
                    if (shareEnabled)
                    {
                        if (shareEnabled)
                        {
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("image/jpeg");
                            String uri = photoAssetPath(position);
                            if (uri != "")
                            {
                                shareIntent.putExtra(Intent.EXTRA_STREAM,
                                        Uri.parse("content://com.mivorio.dev585582.app558032.provider.FileAssetProvider/" + uri));
                                shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                            }
                            else
                            {
                                shareIntent = null;
                            }
                        }

                        if (shareIntent != null)
                        {
                            startActivity(shareIntent);
                        }
                    }
                    break;

                default:
                    return super.onContextItemSelected(item);
            }

            // Every handled group, including the empty group 2, reports the item as consumed.
            return true;
        }
        else
        {
            return super.onContextItemSelected(item);
        }
    }

    /**
     * BroadcastReceiver implementation that is used to receive
     * notifications when the wallpaper changes so this activity
     * can react accordingly.
     */
    private final class WallpaperReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Only changes started from this activity are reported. Clearing the flag keeps later
            // changes made elsewhere from showing the toast.
            if (wallpaperPending)
            {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Copies the whole asset into destinationFile, creating the file or truncating an existing
     * one.
     */
    private static void copyStream(AssetFileDescriptor assetFileDescriptor, File destinationFile) throws IOException
    {
        BufferedInputStream inputBuffer = null;
        BufferedOutputStream opStream = null;

        try
        {
            byte[] data = new byte[8192];
            int count = 0;

            inputBuffer = new BufferedInputStream(assetFileDescriptor.createInputStream());
            opStream = new BufferedOutputStream(new FileOutputStream(destinationFile));

            // Only count bytes are written each round, since the last read usually fills only part
            // of the 8 KB buffer.
            while ((count = inputBuffer.read(data)) != -1)
            {
                opStream.write(data, 0, count);
            }
        }
        catch (IOException ex)
        {
            // Logged and rethrown, so the caller still sees the failure.
            ex.printStackTrace();
            throw ex;
        }
        finally
        {
            try
            {
                if (inputBuffer != null)
                {
                    inputBuffer.close();
                }

                // Closing the output flushes its buffer, so a late write error can surface here;
                // it is rethrown.
                if (opStream != null)
                {
                    opStream.close();
                }
            }
            catch (IOException ex)
            {
                ex.printStackTrace();
                throw ex;
            }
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
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }
}
