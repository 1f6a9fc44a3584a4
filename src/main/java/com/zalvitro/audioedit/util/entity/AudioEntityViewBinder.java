/*
 * Binds an AudioEntity to a plain row: title, raw length string, path, an action button that
 * reports onItemClick, and a play toggle that reports onStop or onPlay. There is no setter for the
 * listener, so callers assign the public itemClickListener field directly. While it is null,
 * button taps do nothing and play taps only flip the flag.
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
import com.zalvitro.audioedit.util.SharedPreferencesSettings;

public class AudioEntityViewBinder extends ItemViewBinder<AudioEntity, AudioEntityViewBinder.ViewHolder> {

    public onItemClickListener itemClickListener;

    public interface onItemClickListener {
        void onPlay(AudioEntity item);

        void onStop(AudioEntity item);

        void onItemClick(AudioEntity item);
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.item_audio, parent, false);
        return new ViewHolder(root);
    }


    /**
     * Runs for every bind, including recycled holders, so both click listeners are replaced here
     * to capture the current item.
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @NonNull AudioEntity item) {
        final Context context = holder.itemView.getContext();
        new SharedPreferencesSettings(context);

        holder.getTvName().setText(item.getTitle());
        // The length is shown as given, including "00:00", which the other two audio binders treat
        // specially.
        holder.getTvSize().setText(item.getFileLength());
        holder.getTvPath().setText(item.getFilePath());

        holder.getBtnRightNowUse().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(item);
                }
            }
        });


        // The icon is picked from the flag only here. A play tap changes the flag, but the icon
        // changes only once the row is bound again.
        if (!item.isPlaying()) {
            holder.getIvPlayer().setImageResource(R.drawable.ic_start_play);
        } else {
            holder.getIvPlayer().setImageResource(R.drawable.ic_stop_play);
        }
        holder.getIvPlayer().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag changes before onPlay or onStop runs. Any exception from them is
                // printed and the flag goes back to its old value.
                final boolean wasPlaying = item.isPlaying();
                try {
                    if (item.isPlaying()) {
                        item.setPlaying(false);
                        if (null != itemClickListener) {
                            itemClickListener.onStop(item);
                        }
                    } else {
                        item.setPlaying(true);
                        if (null != itemClickListener) {
                            itemClickListener.onPlay(item);
                        }
                    }
                } catch (Exception e) {
                    // Putting back the saved value keeps the flag in line with the icon, which
                    // still shows the state from bind time.
                    item.setPlaying(wasPlaying);
                    e.printStackTrace();
                }
            }
        });


    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvName;
        public TextView tvSize;
        public TextView tvPath;
        public Button btnRightNowUse;
        public ImageView ivPlayer;

        /**
         * The holder looks its views up once, so later binds reuse them without searching the view
         * tree again.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name);
            tvSize = itemView.findViewById(R.id.tv_size);
            tvPath = itemView.findViewById(R.id.tv_path);
            btnRightNowUse = itemView.findViewById(R.id.btn_right_now_use);
            ivPlayer = itemView.findViewById(R.id.iv_player);
        }

        public TextView getTvName() {
            return tvName;
        }

        public TextView getTvSize() {
            return tvSize;
        }

        public TextView getTvPath() {
            return tvPath;
        }

        public Button getBtnRightNowUse() {
            return btnRightNowUse;
        }

        public ImageView getIvPlayer() {
            return ivPlayer;
        }
    }


}
