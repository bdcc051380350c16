/*
 * Drives FileAssetProvider through the application's ContentResolver under Robolectric. One test
 * checks that an existing photo asset yields its display name, byte size, MIME type and exact
 * bytes. The other checks that a missing asset has no size column and fails to open with a
 * FileNotFoundException naming the Uri.
 */
package com.mivorio.dev585582.app558032;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileAssetProviderTest
{
    /**
     * Content Uri prefix; the path after the authority is the asset path, e.g. AUTHORITY + PHOTOS
     * + "green_square.jpg".
     */
    private static final String AUTHORITY = "content://com.mivorio.dev585582.app558032.provider.FileAssetProvider/";

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void servesAnAssetsNameSizeTypeAndBytes() throws Exception
    {
        Uri uri = Uri.parse(AUTHORITY + Host.PHOTOS + "green_square.jpg");
        byte[] photo = Host.asset("green_square.jpg");
        try (Cursor cursor = resolver.query(uri, null, null, null, null))
        {
            assertTrue(cursor.moveToFirst());
            assertEquals("green_square.jpg", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            // SIZE must equal the asset's byte count read directly from the assets.
            assertEquals(photo.length, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        }
        assertEquals("image/jpeg", resolver.getType(uri));
        try (InputStream in = resolver.openAssetFileDescriptor(uri, "r").createInputStream())
        {
            assertArrayEquals(photo, in.readAllBytes());
        }
    }

    @Test
    public void missingAssetIsNotFoundWithItsUriAndHasNoSize()
    {
        Uri uri = Uri.parse(AUTHORITY + Host.PHOTOS + "missing.jpg");
        try (Cursor cursor = resolver.query(uri, null, null, null, null))
        {
            // A cursor still comes back, but without a SIZE column.
            assertEquals(-1, cursor.getColumnIndex(OpenableColumns.SIZE));
        }
        try
        {
            resolver.openAssetFileDescriptor(uri, "r").close();
            // fail() throws AssertionError, which is not an Exception, so the catch below does not
            // swallow it.
            fail();
        }
        catch (Exception e)
        {
            assertTrue(e instanceof FileNotFoundException);
            assertTrue(e.getMessage(), e.getMessage().contains(uri.toString()));
        }
    }
}
