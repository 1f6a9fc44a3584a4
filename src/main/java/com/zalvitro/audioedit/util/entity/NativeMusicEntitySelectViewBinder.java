/*
 * Renders one local audio file per row: labelled name, size and path, a use-now button and a
 * play/stop icon. onCreateViewHolder inflates the row and caches its views. onBindViewHolder fills
 * the text, picks the icon from the entity's playing flag and wires both controls. Taps pass
 * through PreventDoubleClickUtil.isClickAllowed and go to one optional listener. A play tap flips
 * the entity's flag before notifying the listener. The icon is set only during binding, so it
 * follows the new flag once the row is bound again.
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

/**
 * 本地音频Item绘制器
 */
public class NativeMusicEntitySelectViewBinder extends ItemViewBinder<NativeMusicEntity, NativeMusicEntitySelectViewBinder.ViewHolder> {
    /**
     * Optional: both handlers check it for null. With no listener, a play tap still flips the
     * entity's playing flag.
     */
    private onItemClickListener itemClickListener;

    //第一步 定义接口
    public interface onItemClickListener {
        /**
         * Called after the entity's playing flag has already been set to true.
         */
        void onStartPlay(NativeMusicEntity entity);

        /**
         * Called for the use-now button; the playing flag is left unchanged.
         */
        void onUseNow(NativeMusicEntity entity);

        /**
         * Called after the entity's playing flag has already been set to false.
         */
        void onStopPlay(NativeMusicEntity entity);
    }

    public void setOnItemClickListener(onItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @NonNull NativeMusicEntity entity) {
        Context context = holder.itemView.getContext();
        SharedPreferencesSettings sharedPreferencesSettings = new SharedPreferencesSettings(context);
        holder.nameView.setText("文件名称:" + entity.getFileName());
        holder.sizeView.setText("文件大小:" + entity.getFileSize());
        holder.pathView.setText("文件路径:" + entity.getFilePath());

        holder.useNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The null check comes first, so with no listener the double-click guard is not
                // called at all.
                if (itemClickListener != null && PreventDoubleClickUtil.isClickAllowed()) {
                    itemClickListener.onUseNow(entity);
                }
            }
        });
        // Both branches set the image because a recycled holder may still show the previous
        // entity's icon.
        if (!entity.isPlaying()) {
            holder.playerIcon.setImageResource(R.drawable.ic_start_play);
        } else {
            holder.playerIcon.setImageResource(R.drawable.ic_stop_play);
        }
        holder.playerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The guard covers the whole toggle, so a rejected tap neither flips the flag
                    // nor calls the listener.
                    if (PreventDoubleClickUtil.isClickAllowed()) {
                        // The flag is read at tap time from the captured entity, not from the
                        // icon. Example: a stopped row tapped twice, with both taps allowed, calls
                        // onStartPlay and then onStopPlay, while the icon stays on start until
                        // rebinding.
                        if (entity.isPlaying()) {
                            entity.setPlaying(false);
                            if (itemClickListener != null) {
                                itemClickListener.onStopPlay(entity);
                            }
                        } else {
                            entity.setPlaying(true);
                            if (itemClickListener != null) {
                                itemClickListener.onStartPlay(entity);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Exceptions from the guard or listener are printed and swallowed. The flag
                    // may already have been flipped when this happens.
                    e.printStackTrace();
                }


            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.activity_native_music_entity_select_view_binder, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        private TextView sizeView;
        private TextView pathView;
        private Button useNowButton;
        private ImageView playerIcon;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            sizeView = (TextView) itemView.findViewById(R.id.tv_size);
            pathView = (TextView) itemView.findViewById(R.id.tv_path);
            useNowButton = (Button) itemView.findViewById(R.id.btn_right_now_use);
            playerIcon = (ImageView) itemView.findViewById(R.id.iv_player);
        }
    }

}
