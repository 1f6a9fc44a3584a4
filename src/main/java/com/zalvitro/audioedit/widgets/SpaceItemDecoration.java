/*
 * Gives every grid item a left gap of leftSpacing and a top gap of topSpacing, except that the
 * first row, the first spanCount adapter positions, gets no top gap.
 */
package com.zalvitro.audioedit.widgets;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

// To keep space between grids
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    public int leftSpacing;
    public int topSpacing;
    public int spanCount;

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;

        outRect.left = leftSpacing;

        // With spanCount 3, positions 0 to 2 get no top gap and position 3 onward do; spanCount
        // must be nonzero since it is used as a divisor above.
        if (position >= spanCount) {
            outRect.top = topSpacing;
        }
    }
}
