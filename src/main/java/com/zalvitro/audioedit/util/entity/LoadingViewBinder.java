/*
 * Draws a fixed row from item_loading for each LoadingBean in a multitype list. Binding does
 * nothing, since the row shows no data.
 */
package com.zalvitro.audioedit.util.entity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvitro.audioedit.R;
import com.zalvitro.audioedit.adapter.multitype.ItemViewBinder;

public class LoadingViewBinder extends ItemViewBinder<LoadingBean, LoadingViewBinder.ViewHolder> {


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflate, @NonNull ViewGroup parent) {

        // attachToRoot is false because RecyclerView attaches item views to the parent itself.
        return new ViewHolder(inflate.inflate(R.layout.item_loading, parent, false));
    }

    /**
     * Left empty on purpose: the bean has no fields and the layout is static, so a recycled holder
     * already looks right.
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, @NonNull LoadingBean bean) {

    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
            ProgressBar progress_footer = (ProgressBar) itemView.findViewById(R.id.progress_footer);
        }
    }

}
