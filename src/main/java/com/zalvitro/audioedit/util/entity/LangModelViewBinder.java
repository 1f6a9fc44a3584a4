/*
 * Renders LangModelEntity rows in a multitype RecyclerView list. onCreateViewHolder inflates
 * item_select_lang_model, and the ViewHolder caches the name text and the check icon.
 * onBindViewHolder writes the entity's name, shows the check icon only for a selected entity, and
 * sends a row tap to the registered listener with that entity. The binder never changes the
 * selection itself, so the icon only moves when rows are bound again.
 */
package com.zalvitro.audioedit.util.entity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvitro.audioedit.R;
import com.zalvitro.audioedit.adapter.multitype.ItemViewBinder;

/**
 * Item生成后绘制，并绑定点击事件
 */
public class LangModelViewBinder extends ItemViewBinder<LangModelEntity, LangModelViewBinder.ViewHolder> {


    /**
     * One listener is shared by all rows. onClick calls it directly, so set it before any row can
     * be tapped.
     */
    private onItemClickListener itemClickListener;

    //第一步 定义接口
    public interface onItemClickListener {
        /**
         * Receives the same entity object that was bound to the tapped row.
         */
        void onItemClick(LangModelEntity entity);
    }

    //第二步， 写一个公共的方法
    public void setItemClickListener(onItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @NonNull LangModelEntity entity) {
        Context context = holder.itemView.getContext();
        holder.languageName.setText(entity.getName());
        // Both branches set visibility because holders are recycled. Setting only VISIBLE would
        // leave a stale check mark on a reused row.
        if (entity.isSelected()) {
            holder.checkedIcon.setVisibility(View.VISIBLE);
        } else {
            holder.checkedIcon.setVisibility(View.GONE);
        }
        // A new listener is attached on every bind, so after recycling the captured entity matches
        // the row's current data.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClickListener.onItemClick(entity);
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        View view = inflater.inflate(R.layout.item_select_lang_model, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView languageName;
        private ImageView checkedIcon;


        public ViewHolder(View itemView) {
            super(itemView);


            languageName = (TextView) itemView.findViewById(R.id.tv_language_name);
            checkedIcon = (ImageView) itemView.findViewById(R.id.iv_checked);
            RelativeLayout itemContainer = (RelativeLayout) itemView.findViewById(R.id.rl_select_language);


        }
    }

}
