/*
 * Gives each RecyclerView item offset pixels on the left, right and bottom, and on top only for
 * adapter position 0, so stacked items are separated by a single offset. offset stays 0 until
 * assigned.
 */
package com.zalvitro.audioedit.widgets;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {
    public int offset;
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = offset;
        outRect.right = offset;
        outRect.bottom = offset;

        if(parent.getChildAdapterPosition(view) == 0){
            outRect.top = offset;
        }
    }
}
