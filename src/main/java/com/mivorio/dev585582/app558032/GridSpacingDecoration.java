/*
 * Converts a dp spacing to pixels once and gives every grid item the same half-spacing inset on
 * all four sides.
 */
package com.mivorio.dev585582.app558032;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * Puts a spacing between the items of a grid.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration
{
    private final int halfSpacing;

    public GridSpacingDecoration(Context context, float spacingDp)
    {
        // The float is truncated before halving: 5dp at density 1.5 is 7.5px, cast to 7, halved to
        // 3, so neighbours end up 6px apart.
        halfSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacingDp,
                context.getResources().getDisplayMetrics()) / 2;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
    {
        // Half on each side of an item adds up to the whole spacing between two items.
        outRect.set(halfSpacing, halfSpacing, halfSpacing, halfSpacing);
    }
}
