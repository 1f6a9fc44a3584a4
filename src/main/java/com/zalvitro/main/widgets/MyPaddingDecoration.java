/*
 * Gives each RecyclerView item equal padding on all four sides, from the divider or divider_small
 * dimension chosen by the constructor.
 */
package com.zalvitro.main.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvitro.audioedit.R;

public class MyPaddingDecoration extends RecyclerView.ItemDecoration {


    private int divider;

    /**
     * The int argument's value is never read; calling this overload is what selects divider_small.
     */
    public MyPaddingDecoration(Context context, int small) {

        divider = context.getResources().getDimensionPixelSize(R.dimen.divider_small);

    }

    public MyPaddingDecoration(Context context) {
        divider = context.getResources().getDimensionPixelSize(R.dimen.divider);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Each item adds its own offset, so neighbours end up 2 × divider apart while the list
        // edges get 1 × divider.
        outRect.left = divider;
        outRect.top = divider;
        outRect.right = divider;
        outRect.bottom = divider;
    }
}
