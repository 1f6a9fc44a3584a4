/*
 * Reports reaching the end of a linear list while scrolling down, once per arrival rather than on
 * every scroll step.
 */
package com.zalvitro.audioedit.adapter.multitype;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Calls onLoadMore once each time the last row comes into view while scrolling down.
 */
public abstract class OnLoadMoreListener extends RecyclerView.OnScrollListener {

    public boolean lastVisible = false;

    public abstract void onLoadMore();

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (!(manager instanceof LinearLayoutManager)) return;
        // With 20 rows, atEnd is true when row 19 is the last visible one.
        boolean atEnd = ((LinearLayoutManager) manager).findLastVisibleItemPosition() == manager.getItemCount() - 1;
        if (atEnd && !lastVisible && dy > 0) {
            onLoadMore();
        }
        // Remembering atEnd means more scrolling while row 19 stays visible does not call
        // onLoadMore again until the last row has left view.
        lastVisible = atEnd;
    }
}
