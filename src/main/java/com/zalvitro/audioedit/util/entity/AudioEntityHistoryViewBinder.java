/*
 * Binds an AudioEntity to a history row with a modification time, title, length, share and more
 * actions, and a play toggle. The time comes from the file on disk through formatFileTime, not
 * from the entity. Share and more each have an icon and an underlined text view that call the same
 * callback, onItemClick or onMoreClick. Those taps are gated by a null check and
 * PreventDoubleClickUtil.isClickAllowed(). Play taps flip the item's playing flag and then call
 * onStop or onPlay, without that gate.
 */
package com.zalvitro.audioedit.util.entity;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvitro.audioedit.R;
import com.zalvitro.audioedit.adapter.multitype.ItemViewBinder;
import com.zalvitro.audioedit.util.PreventDoubleClickUtil;
import com.zalvitro.audioedit.util.SharedPreferencesSettings;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AudioEntityHistoryViewBinder extends ItemViewBinder<AudioEntity, AudioEntityHistoryViewBinder.ViewHolder> {

    public onItemClickListener itemClickListener;

    public interface onItemClickListener {
        void onPlay(AudioEntity item);

        void onStop(AudioEntity item);

        void onItemClick(AudioEntity item);

        void onMoreClick(AudioEntity file);

    }

    public void setItemClickListener(onItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.item_audio_history, parent, false);
        return new ViewHolder(root);
    }


    /**
     * Reads lastModified from the file system and formats it as year-month-day hour:minute:second
     * in the default time zone. File.lastModified returns 0 for a missing or unreadable file, so
     * such a row shows the epoch instant instead of failing.
     */
    public static String formatFileTime(File file) {
        Calendar cal = Calendar.getInstance();
        long time = file.lastModified();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        cal.setTimeInMillis(time);
        return formatter.format(cal.getTime());
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @NonNull AudioEntity item) {
        final Context context = holder.itemView.getContext();
        new SharedPreferencesSettings(context);

        // new File(null) throws NullPointerException, and this method does not catch it, so every
        // bound item needs a non-null path.
        String path = item.getFilePath();
        File file = new File(path);
        holder.getTvFileTime().setText("" + formatFileTime(file));
        holder.getTvFileName().setText("" + item.getTitle());


        // This view gets the length string, not the path. "00:00" clears it, so a zero-length
        // entry shows an empty line.
        if ("00:00".equals(item.getFileLength())) {
            holder.getTvFilePath().setText("");
        } else {
            holder.getTvFilePath().setText(item.getFileLength());
        }

        // setFlags replaces every paint flag with underline alone, so anti-aliasing must be turned
        // on after it or it would be cleared.
        holder.getBtnFileShare().getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        holder.getBtnFileShare().getPaint().setAntiAlias(true);//抗锯齿
        holder.getBtnFileMore().getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        holder.getBtnFileMore().getPaint().setAntiAlias(true);//抗锯齿

        // The share icon and the share text both report onItemClick; no callback is specific to
        // sharing.
        holder.getIvFileShare().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // && short-circuits, so isClickAllowed is consulted only when a listener is set.
                if (itemClickListener != null && PreventDoubleClickUtil.isClickAllowed()) {
                    itemClickListener.onItemClick(item);
                }
            }
        });
        holder.getBtnFileShare().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null && PreventDoubleClickUtil.isClickAllowed()) {
                    itemClickListener.onItemClick(item);
                }
            }
        });

        // Like share, the more icon and the more text both report the same callback, onMoreClick,
        // under the same two checks.
        holder.getIvFileMore().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null && PreventDoubleClickUtil.isClickAllowed()) {
                    itemClickListener.onMoreClick(item);
                }
            }
        });
        holder.getBtnFileMore().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null && PreventDoubleClickUtil.isClickAllowed()) {
                    itemClickListener.onMoreClick(item);
                }
            }
        });




        // As in the other audio binders, the icon reflects the flag only at bind time. The tap
        // handler below does not redraw it.
        if (!item.isPlaying()) {
            holder.getIvPlayer().setImageResource(R.drawable.ic_start_play);
        } else {
            holder.getIvPlayer().setImageResource(R.drawable.ic_stop_play);
        }
        holder.getIvPlayer().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped before the callback. An exception from onStop or onPlay is
                // printed and leaves the flag flipped.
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

        public TextView tvFileName;
        public TextView tvFileTime;
        public TextView tvFilePath;

        public TextView btnFileShare;
        public TextView btnFileMore;
        public ImageView ivFileShare;
        public ImageView ivFileMore;
        public ImageView ivPlayer;

        public ViewHolder(View itemView) {
            super(itemView);
            tvFileName = itemView.findViewById(R.id.tv_file_name);
            tvFileTime = itemView.findViewById(R.id.tv_file_time);
            tvFilePath = itemView.findViewById(R.id.tv_file_path);
            btnFileShare = itemView.findViewById(R.id.btn_file_share);
            btnFileMore = itemView.findViewById(R.id.btn_file_more);
            ivFileShare = itemView.findViewById(R.id.iv_file_share);
            ivFileMore = itemView.findViewById(R.id.iv_file_more);
            ivPlayer = itemView.findViewById(R.id.iv_player);
            LinearLayout llTxt = itemView.findViewById(R.id.ll_txt);
        }

        public TextView getTvFileName() {
            return tvFileName;
        }

        public TextView getTvFileTime() {
            return tvFileTime;
        }

        public TextView getTvFilePath() {
            return tvFilePath;
        }

        public TextView getBtnFileShare() {
            return btnFileShare;
        }

        public TextView getBtnFileMore() {
            return btnFileMore;
        }

        public ImageView getIvFileShare() {
            return ivFileShare;
        }

        public ImageView getIvFileMore() {
            return ivFileMore;
        }

        public ImageView getIvPlayer() {
            return ivPlayer;
        }



    }


}
