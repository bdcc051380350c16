/*
 * Delivers a photo decoded later to an ImageView, using the view's tag as a claim on which asset
 * it still expects.
 */
package com.mivorio.dev585582.app558032;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Shows a photo that CaptionStore has loaded, if the view still waits for it.
 */
public class ImageLoadCallback
{
    private final ImageView view;
    private final String assetPath;

    public ImageLoadCallback(ImageView view, String assetPath)
    {
        this.view = view;
        this.assetPath = assetPath;
    }

    /**
     * Shows the image while the view's tag still names this asset path, then clears the tag.
     */
    public void onImageLoaded(BitmapDrawable image)
    {
        // A tag that was cleared or replaced by another path makes this a no-op; assetPath must
        // not be null.
        if (assetPath.equals(view.getTag()))
        {
            view.setImageDrawable(image);
            view.setTag(null);
        }
    }
}
