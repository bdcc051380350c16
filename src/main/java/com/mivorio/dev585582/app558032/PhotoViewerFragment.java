/*
 * Builds one viewer page from its arguments: title and caption text, the photo from CaptionStore,
 * and the caption visibility. A cached photo is shown at once. Otherwise ImageLoadCallback fills
 * it in later, provided the ImageView's tag still names its asset path. Caption visibility lives
 * in the arguments, so setCaptionVisible also governs a view the pager inflates later.
 */
package com.mivorio.dev585582.app558032;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A page of the viewer: one photo with its title and caption.
 */
public class PhotoViewerFragment extends Fragment
{
    private static final String ASSET_PATH = "assetPath";
    private static final String TITLE = "title";
    private static final String CAPTION = "caption";
    private static final String CAPTIONS_VISIBLE = "captionsVisible";

    /**
     * Not kept in the arguments, so a page the framework recreates starts with it null.
     */
    private CaptionStore store;

    /**
     * Makes a page that shows the photo, loaded through the store, with its title and caption.
     */
    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption,
            boolean captionsVisible, CaptionStore store)
    {
        Bundle arguments = new Bundle();
        arguments.putString(ASSET_PATH, assetPath);
        arguments.putString(TITLE, title);
        arguments.putString(CAPTION, caption);
        arguments.putBoolean(CAPTIONS_VISIBLE, captionsVisible);
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        fragment.setArguments(arguments);
        fragment.store = store;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Bundle arguments = getArguments();
        if (store == null)
        {
            // a page that the pager restored after a recreation
            store = CaptionStore.getInstance(getActivity());
        }
        // attachToRoot is false because the pager adds the page view itself.
        View view = inflater.inflate(R.layout.photo_page, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(arguments.getString(TITLE));
        ((TextView) view.findViewById(R.id.caption)).setText(arguments.getString(CAPTION));

        String assetPath = arguments.getString(ASSET_PATH);
        ImageView photo = view.findViewById(R.id.photo);
        // Tagged before loading so a later callback can match the path; cleared below when the
        // image is already cached.
        photo.setTag(assetPath);
        // Non-null only when the store already holds this path, and then no callback is made.
        BitmapDrawable image = store.loadImage(assetPath, new ImageLoadCallback(photo, assetPath));
        if (image != null)
        {
            photo.setImageDrawable(image);
            photo.setTag(null);
        }
        // Long-pressing the photo opens the activity's context menu.
        getActivity().registerForContextMenu(photo);

        // No fade when the page is first built.
        showCaption(view, arguments.getBoolean(CAPTIONS_VISIBLE), false);
        return view;
    }

    /**
     * Shows or hides the title and caption; this holds for a view made later too.
     *
     * @param fade whether they fade in or out
     */
    public void setCaptionVisible(boolean visible, boolean fade)
    {
        // Recorded in the arguments first so onCreateView applies this state when the view is
        // rebuilt.
        getArguments().putBoolean(CAPTIONS_VISIBLE, visible);
        // getView is null before onCreateView or once the view is destroyed; the stored argument
        // then takes effect on the next view.
        if (getView() != null)
        {
            showCaption(getView(), visible, fade);
        }
    }

    private static void showCaption(View page, boolean visible, boolean fade)
    {
        for (int id : new int[]{R.id.title, R.id.caption})
        {
            View view = page.findViewById(id);
            if (fade)
            {
                // Chooses the platform fade_in or fade_out by the target state.
                view.startAnimation(AnimationUtils.loadAnimation(page.getContext(),
                        visible ? android.R.anim.fade_in : android.R.anim.fade_out));
            }
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
