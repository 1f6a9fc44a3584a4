/*
 * Adds the same padding on all four sides of every RecyclerView item, so neighboring items end up
 * two paddings apart.
 */
package com.zalvitro.audioedit.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvitro.audioedit.R;

public class MyPaddingDecoration extends RecyclerView.ItemDecoration{
    public int padding;
    public MyPaddingDecoration(Context context) {
        // Read once, at construction, from R.dimen.divider and converted to whole pixels.
        padding = context.getResources().getDimensionPixelSize(R.dimen.divider);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.left = padding;
        outRect.top = padding;
        outRect.right = padding;
        outRect.bottom = padding;
    }
}
