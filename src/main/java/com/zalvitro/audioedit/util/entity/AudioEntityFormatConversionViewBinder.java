/*
 * Binds an AudioEntity to a row with a title, a line showing the date and length, a path, an
 * action button and a play toggle. One mode string given at construction picks the button label
 * for every row and is handed back with the item through onConvert. Play taps flip the item's
 * playing flag and then call onStop or onPlay. Taps reach a caller only after setItemClickListener
 * has been called; with no listener, play taps still flip the flag.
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

import java.text.SimpleDateFormat;
import java.util.Date;

public class AudioEntityFormatConversionViewBinder extends ItemViewBinder<AudioEntity, AudioEntityFormatConversionViewBinder.ViewHolder> {

    public onItemClickListener itemClickListener;
    /**
     * Fixed for the binder's life. Only "0", "1" and "2" pick a label; any other value leaves the
     * button with whatever text it already had.
     */
    public String mode;

    public AudioEntityFormatConversionViewBinder(String mode) {
        this.mode = mode;
    }

    public interface onItemClickListener {
        void onPlay(AudioEntity item);

        void onStop(AudioEntity item);

        void onConvert(AudioEntity item,String mode);
    }

    public void setItemClickListener(onItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.item_audio_format_conversion, parent, false);
        return new ViewHolder(root);
    }


    /**
     * Runs on every bind, including recycled holders, so each click listener is set again here to
     * capture the current item; setOnClickListener replaces the previous one.
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @NonNull AudioEntity item) {
        final Context context = holder.itemView.getContext();
        new SharedPreferencesSettings(context);

        holder.getTvName().setText(item.getTitle());

        try {
            //将时间由毫秒转换为指定格式
            long lastTime = item.getFileLastTime();
            Date date = new Date(lastTime);
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String dateString = dateFormat.format(date);
            if ("00:00".equals(item.getFileLength())) {
                holder.getTvSize().setText(dateString);
            } else {
                holder.getTvSize().setText(dateString + "    " + item.getFileLength());
            }
        } catch (Exception e) {
            // Anything thrown in the block above falls back to showing the length string alone.
            holder.getTvSize().setText(item.getFileLength());
        }
        holder.getTvPath().setText(item.getFilePath());

        // The three fixed labels depend only on mode, not on the item.
        if ("0".equals(mode)) {
            holder.getBtnRightNowUse().setText("\u8f6c\u6362");
        }else if ("1".equals(mode)) {
            holder.getBtnRightNowUse().setText("\u88c1\u526a");
        }else if ("2".equals(mode)) {
            holder.getBtnRightNowUse().setText("\u8f6c\u6587\u5b57");
        }
        holder.getBtnRightNowUse().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onConvert(item,mode);
                }
            }
        });


        // The icon is chosen only at bind time. The click handler below changes the flag but not
        // the icon, so the icon follows the flag only when the row is bound again.
        if (!item.isPlaying()) {
            holder.getIvPlayer().setImageResource(R.drawable.ic_start_play);
        } else {
            holder.getIvPlayer().setImageResource(R.drawable.ic_stop_play);
        }
        holder.getIvPlayer().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped before the callback runs. If onStop or onPlay throws, the
                // exception is printed and the flag keeps its new value.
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
