/*
 * Turns each ZhuBoEntity into a list row: it inflates the row layout, fills name, intro and
 * avatar, and picks the play icon from the entity's playing flag. It also marks the row whose id
 * matches the stored "selectedZhuBoId" preference. A tap on the play icon flips that flag and then
 * calls onStartPlay or onStopPlay on the listener. A tap on the change button calls onChangeZhubo.
 * The icon itself only changes when the row is bound again, so the listener or adapter must
 * trigger a rebind to show the new state. With no listener set, taps on the play icon still flip
 * the flag.
 */
package com.zalvitro.audioedit.util.entity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zalvitro.audioedit.R;
import com.zalvitro.audioedit.adapter.multitype.ItemViewBinder;
import com.zalvitro.audioedit.util.SharedPreferencesSettings;

public class ZhuBoViewBinder extends ItemViewBinder<ZhuBoEntity, ZhuBoViewBinder.ViewHolder> {
    /**
     * Created again on every bind from the row's context, so it always reads the current
     * preference.
     */
    public SharedPreferencesSettings sharedPreferencesSettings;
    public onItemClickListener itemClickListener;

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = inflater.inflate(R.layout.item_zhubo_with_collect, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, @NonNull final ZhuBoEntity entity) {
        final Context context = holder.itemView.getContext();
        sharedPreferencesSettings = new SharedPreferencesSettings(context);
        holder.getNameView().setText(entity.getName());
        holder.getIntroView().setText(entity.getIntro());
        Glide.with(context).load(entity.getImageUrl()).into(holder.getAvatarView());

        holder.getChangeButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) itemClickListener.onChangeZhubo(entity);
            }
        });
        holder.getNameView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        holder.getIntroView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        holder.getAvatarView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Rows are recycled, so both branches must set the icon, or a reused row would keep the
        // previous item's icon.
        if (!entity.isPlaying())
            holder.getPlayerView().setImageResource(R.drawable.ic_start_play);
        else holder.getPlayerView().setImageResource(R.drawable.ic_stop_play);

        holder.getPlayerView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception thrown by the listener is caught and printed, so a failing
                // callback does not crash the click.
                try {
                    if (entity.isPlaying()) {
                        entity.setPlaying(false);
                        if (itemClickListener != null)
                            itemClickListener.onStopPlay(entity);
                    } else {
                        entity.setPlaying(true);
                        if (itemClickListener != null)
                            itemClickListener.onStartPlay(entity);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Both sides are compared as strings. A stored 5 and an id of 5 both give "5" and match.
        // With nothing stored the default 0 matches only an entity whose id is 0, and a null id
        // gives "null", which never matches.
        if (String.valueOf(sharedPreferencesSettings.getInt("selectedZhuBoId", 0)).equals(entity.getId() + "")) {
            holder.getChangeButton().setBackgroundResource(R.drawable.shape_blue);
            holder.getChangeButton().setTextColor(context.getResources().getColor(R.color.white));

            // The selected row gets the filled style; every other row gets the outlined style in
            // the else branch.
            holder.getChangeButton().setText(context.getString(R.string.used));
        } else {
            holder.getChangeButton().setBackgroundResource(R.drawable.shape_blue_white);
            holder.getChangeButton().setTextColor(context.getResources().getColor(R.color.de_title_bg));
            holder.getChangeButton().setText(context.getString(R.string.useing));
        }


    }

    /**
     * Caches the row's child views once per inflated row, so binding does not search the layout
     * again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView introView;
        public ImageView avatarView;
        public Button changeButton;
        public ImageView playerView;

        public ViewHolder(View itemView) {
            super(itemView);
            RelativeLayout rlZhuboItem = (RelativeLayout) itemView.findViewById(R.id.rl_zhubo_item);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_head);
            nameView = (TextView) itemView.findViewById(R.id.tv_zhubo_name);
            introView = (TextView) itemView.findViewById(R.id.tv_zhubo_intro);
            changeButton = (Button) itemView.findViewById(R.id.btn_change_zhubo);
            playerView = (ImageView) itemView.findViewById(R.id.iv_player);

        }

        TextView getNameView() {
            return nameView;
        }

        TextView getIntroView() {
            return introView;
        }

        ImageView getAvatarView() {
            return avatarView;
        }

        Button getChangeButton() {
            return changeButton;
        }

        ImageView getPlayerView() {
            return playerView;
        }

    }

    /**
     * Can be left unset; every call site checks for null first.
     */
    public void setItemClickListener(onItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Callbacks for row actions, each receiving the bound entity.
     */
    public interface onItemClickListener {
        void onStopPlay(ZhuBoEntity entity);

        void onStartPlay(ZhuBoEntity entity);

        void onChangeZhubo(ZhuBoEntity entity);
    }
}
