/*
 * The launcher activity is drawn under native graphics, so the saved image has real pixels.
 */
package com.mivorio.dev585582.app558032;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: there is no phone here, so Robolectric is the host. Starts the manifest's launcher
 * activity, waits for its thumbnails and writes its screen to target/screen.png. Outside the plain
 * test run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start
{
    @Test
    public void start() throws Exception
    {
        Gallery78294 index = (Gallery78294) Host.launch().get();
        // Without this wait the cells could still be empty when the screen is drawn.
        Host.idleUntil(() -> Host.thumbnailsLoaded(index));
        View screen = index.getWindow().getDecorView();
        // The decor view has been laid out by setup; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so target must already exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png"))
        {
            // PNG is lossless, so the quality value is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
