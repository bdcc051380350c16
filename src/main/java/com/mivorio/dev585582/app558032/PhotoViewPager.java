/*
 * ViewPager for the photo viewer that only adds a public visibility listener field.
 */
package com.mivorio.dev585582.app558032;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * The viewer's pager of photos.
 */
public class PhotoViewPager extends ViewPager
{
    /**
     * This class never registers it; holders assign and use it.
     */
    public View.OnSystemUiVisibilityChangeListener visibilityChangeListener;

    public PhotoViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
