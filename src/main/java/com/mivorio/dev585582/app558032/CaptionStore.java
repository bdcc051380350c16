/*
 * Keeps one image cache per application, holding decoded asset photos as drawables keyed by their
 * asset path. getInstance hands out the shared store. loadImage either answers from the map at
 * once or starts a Glide decode whose result is stored and then passed to an ImageLoadCallback.
 * Callers must handle both the immediate answer and the later one.
 */
package com.mivorio.dev585582.app558032;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.HashMap;
import java.util.Map;

/**
 * The screens' image loader: decodes photos from the assets through Glide and keeps them.
 */
public class CaptionStore
{
    private static CaptionStore instance;

    private final Context context;
    private final Map<String, BitmapDrawable> images = new HashMap<String, BitmapDrawable>();

    private CaptionStore(Context context)
    {
        this.context = context;
    }

    /**
     * @return the store of the context's application.
     */
    public static synchronized CaptionStore getInstance(Context context)
    {
        Context application = context.getApplicationContext();
        // Replacing the store when the application context differs drops the cached images; with
        // one application it is built once.
        if (instance == null || instance.context != application)
        {
            instance = new CaptionStore(application);
        }
        return instance;
    }

    /**
     * Returns the photo at once when it is already loaded. Otherwise returns null, decodes it and
     * hands it to the callback on the main thread.
     *
     * @param assetPath path of the photo within the assets
     */
    public BitmapDrawable loadImage(final String assetPath, final ImageLoadCallback callback)
    {
        BitmapDrawable image = images.get(assetPath);
        if (image == null)
        {
            Glide.with(context).load("file:///android_asset/" + assetPath).asBitmap().into(new SimpleTarget<Bitmap>()
            {
                @Override
                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation)
                {
                    BitmapDrawable loaded = new BitmapDrawable(context.getResources(), bitmap);
                    // Stored before the callback runs, so later calls for the same path return at
                    // once without a callback.
                    images.put(assetPath, loaded);
                    callback.onImageLoaded(loaded);
                }
            });
        }
        // Null while the decode runs; the caller shows nothing yet and waits for the callback.
        return image;
    }
}
