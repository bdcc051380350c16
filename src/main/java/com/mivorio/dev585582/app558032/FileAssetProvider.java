package com.mivorio.dev585582.app558032;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.annotation.NonNull;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * ContentProvider that makes assets available for use in external
 * applications.
 */
public class FileAssetProvider extends ContentProvider
{
    private AssetManager assets;

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs)
    {
        return 0;
    }

    @Override
    public String getType(@NonNull Uri uri)
    {
        // Every asset is reported as JPEG whatever its extension; query() reports the same type.
        return "image/jpeg";
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values)
    {
        return null;
    }

    @Override
    public boolean onCreate()
    {
        // Cached once here, and every open goes through this AssetManager.
        assets = getContext().getAssets();
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(@NonNull Uri uri, @NonNull String mode)
    {
        return null;
    }

    /**
     * Open an AssetFileDescriptor to a file at the specified path
     * @param uri Uri indicating the path of the asset
     * @param mode read/write mode - unused, we can't modify the
     * assets.
     * @return AssetFileDescriptor for the specified asset.
     * @throws FileNotFoundException thrown if the asset could not
     * be found.
     */
    @Override
    public AssetFileDescriptor openAssetFile(@NonNull Uri uri, @NonNull String mode) throws FileNotFoundException
    {
        // The Uri path without its leading slash is the asset path, so "/Gallery78294/a.jpg" opens
        // the asset "Gallery78294/a.jpg".
        String name = uri.getPath().substring(1);
        if (name == null)
        {
            throw new FileNotFoundException(describeOpenFailure(uri));
        }
        try
        {
            return assets.openFd(name);
        }
        catch (IOException e)
        {
            // Every open failure, a missing asset included, is reported as FileNotFoundException,
            // the only checked exception this method may throw.
            throw new FileNotFoundException(describeOpenFailure(uri));
        }
    }

    /**
     * Open an AssetFileDescriptor to a file at the specified path
     * @param uri Uri indicating the path of the asset
     * @param mimeTypeFilter required mime type - unused
     * @param opts bundle of options - unused
     * @return AssetFileDescriptor for the specified asset.
     * @throws FileNotFoundException thrown if the asset could not
     * be found.
     */
    @Override
    public AssetFileDescriptor openTypedAssetFile(@NonNull Uri uri, @NonNull String mimeTypeFilter, Bundle opts) throws FileNotFoundException
    {
        // Uses the same mapping from Uri to asset as openAssetFile; the requested MIME type is not
        // checked.
        String name = uri.getPath().substring(1);
        if (name == null)
        {
            throw new FileNotFoundException(describeOpenFailure(uri));
        }
        try
        {
            return assets.openFd(name);
        }
        catch (IOException e)
        {
            throw new FileNotFoundException(describeOpenFailure(uri));
        }
    }

    /**
     * Return some basic information about a given asset.
     * @param uri Uri indicating the path of the asset
     * @return Cursor with information about the specified asset.
     */
    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        String name = uri.getPath().substring(1);
        long fileSize = 0;

        if (name != null)
        {
            try
            {
                // The asset is opened only to read its length. The descriptor is closed right
                // after, and a close failure is ignored because the length is already known.
                AssetFileDescriptor assetFd = assets.openFd(name);
                if (assetFd != null)
                {
                    fileSize = assetFd.getLength();
                }
                try
                {
                    if (assetFd != null)
                    {
                        assetFd.close();
                    }
                }
                catch (IOException e)
                {
                    /* */
                }
            }
            catch (IOException e)
            {
                /* */
            }
        }

        // The SIZE column appears only when a nonzero length was read, so an unreadable or empty
        // asset gives three columns. A 2048-byte asset gives four columns with a size of 2048.
        String[] columnsToReturn = fileSize == 0 ? new String[]{OpenableColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA} :
                new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA};
        MatrixCursor cursor = new MatrixCursor(columnsToReturn);
        // Values follow the column order above. Display name and DATA are both the last path
        // segment, so "/Gallery78294/a.jpg" gives "a.jpg" for each.
        Object[] rowData = fileSize == 0 ? new Object[]{uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment()} :
                new Object[]{uri.getLastPathSegment(), fileSize, "image/jpeg", uri.getLastPathSegment()};
        cursor.addRow(rowData);
        return cursor;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        return 0;
    }

    private static String describeOpenFailure(Uri uri)
    {
        // The message is built through the application instance so this static helper needs no
        // context; it includes the Uri that failed.
        return MivorioApplication.getInstance().getString(R.string.unable_to_open_file, uri);
    }
}
