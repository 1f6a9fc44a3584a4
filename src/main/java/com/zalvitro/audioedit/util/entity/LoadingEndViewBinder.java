/*
 * Draws a fixed row from item_loading_end for each LoadingEndBean in a multitype list. The holder
 * only wraps the inflated view.
 */
package com.zalvitro.audioedit.util.entity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvitro.audioedit.R;
import com.zalvitro.audioedit.adapter.multitype.ItemViewBinder;

public class LoadingEndViewBinder extends ItemViewBinder<LoadingEndBean, LoadingEndViewBinder.ViewHolder> {


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflate, @NonNull ViewGroup parent) {

        // attachToRoot is false because RecyclerView adds the view to the parent itself.
        return new ViewHolder(inflate.inflate(R.layout.item_loading_end, parent, false));
    }

    /**
     * Nothing to bind: the bean carries no data and the layout is fixed, so recycled holders need
     * no reset.
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, @NonNull LoadingEndBean bean) {
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

}
