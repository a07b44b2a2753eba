/*
 * Gives every RecyclerView item the same pixel gap on all four sides, read once from a dimension
 * resource.
 */
package ru.alrafen.autogeo.adapters;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Одинаковый отступ вокруг каждой ячейки списка; размер задается ресурсом dimen.
 */
public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {

    private final int offset;

    public ItemOffsetDecoration(Context context, int dimenRes) {
        // getDimensionPixelSize converts the dimension to whole pixels, so 4dp on a 2x screen
        // gives 8 on each side.
        offset = context.getResources().getDimensionPixelSize(dimenRes);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(offset, offset, offset, offset);
    }
}
