/*
 * Binds a CollectEntity to a row that shows its source and target text, with a remove button, a
 * play icon and a tap target covering the whole row. Each of the three taps reports onRemove,
 * onPlay or onItemClick. A tap is reported only when a listener is set and
 * PreventDoubleClickUtil.isClickAllowed() returns true. There is no setter, so callers assign the
 * public itemClickListener field.
 */
package com.zalvitro.audioedit.util.entity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvitro.audioedit.R;
import com.zalvitro.audioedit.adapter.multitype.ItemViewBinder;
import com.zalvitro.audioedit.util.PreventDoubleClickUtil;
import com.zalvitro.audioedit.util.SharedPreferencesSettings;

public class CollectViewBinder extends ItemViewBinder<CollectEntity, CollectViewBinder.ViewHolder> {

    public onItemClickListener itemClickListener;

    public interface onItemClickListener {
        void onPlay(CollectEntity item);

        void onItemClick(CollectEntity item);

        void onRemove(CollectEntity item);
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.item_collect, parent, false);
        return new ViewHolder(root);
    }


    /**
     * Every bind replaces all three click listeners, including the one on itemView, so a recycled
     * row reports its new item.
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @NonNull CollectEntity item) {
        final Context context = holder.itemView.getContext();
        new SharedPreferencesSettings(context);


        holder.getTvSource().setText(item.getSource());
        holder.getTvDst().setText(item.getTarget());

        holder.getBtnRemove().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check comes first, so isClickAllowed is not called at all while no
                // listener is set.
                if (itemClickListener != null && PreventDoubleClickUtil.isClickAllowed()) {
                    itemClickListener.onRemove(item);
                }
            }
        });

        holder.getIvPlayer().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Here isClickAllowed comes first, so it is called on every tap whether or not
                    // a listener is set. An exception from onPlay is printed and not rethrown.
                    if(PreventDoubleClickUtil.isClickAllowed()&&null != itemClickListener){
                        itemClickListener.onPlay(item);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        // The button and the play icon handle their own clicks, so taps on them do not reach this
        // whole-row listener.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if(PreventDoubleClickUtil.isClickAllowed()&&null != itemClickListener){
                        itemClickListener.onItemClick(item);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tvSource;
        public TextView tvDst;

        public Button btnRemove;
        public ImageView ivPlayer;

        public ViewHolder(View itemView) {
            super(itemView);
            tvSource = itemView.findViewById(R.id.tv_source);
            tvDst = itemView.findViewById(R.id.tv_dst);
            btnRemove = itemView.findViewById(R.id.btn_remove);
            ivPlayer = itemView.findViewById(R.id.iv_player);
        }

        public TextView getTvSource() {
            return tvSource;
        }

        public TextView getTvDst() {
            return tvDst;
        }

        public Button getBtnRemove() {
            return btnRemove;
        }

        public ImageView getIvPlayer() {
            return ivPlayer;
        }
    }


}
