package com.mivorio.dev759040.app897597;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * Puts the given number of dp between grid cells: half of it on each side of every cell.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int halfSpace;

    public SpaceItemDecoration(Context context, float spaceDp) {
        halfSpace = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spaceDp,
                context.getResources().getDisplayMetrics()) / 2);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(halfSpace, halfSpace, halfSpace, halfSpace);
    }
}
