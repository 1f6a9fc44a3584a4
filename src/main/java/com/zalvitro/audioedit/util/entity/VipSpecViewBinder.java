/*
 * Draws one membership plan card per VipSpecsEntity. The card shows the price, twice the price as
 * a second figure, a per-day or lifetime note, the title, and a selected or unselected background.
 * Amounts go through AmountUtil.formatAmount as strings. A tap hands the entity to one listener.
 * The binder never changes selected itself, so the highlight moves only when the list is rebound
 * with updated entities.
 */
package com.zalvitro.audioedit.util.entity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvitro.audioedit.R;
import com.zalvitro.audioedit.adapter.multitype.ItemViewBinder;
import com.zalvitro.audioedit.util.AmountUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Item生成后绘制，并绑定点击事件
 */
public class VipSpecViewBinder extends ItemViewBinder<VipSpecsEntity, VipSpecViewBinder.ViewHolder> {


    /**
     * Called without a null check in the click handler, so it must be set before any card can be
     * tapped.
     */
    private onItemClickListener itemClickListener;

    //第一步 定义接口
    public interface onItemClickListener {
        void onItemClick(VipSpecsEntity entity);
    }

    //第二步， 写一个公共的方法
    public void setItemClickListener(onItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @NonNull VipSpecsEntity entity) {
        Context context = holder.itemView.getContext();
        holder.payValueView.setText(AmountUtil.formatAmount(context, String.valueOf(entity.getPrice())));
        // Integer multiplication before formatting; for example, price 168 shows 336 here.
        holder.valueDesc2View.setText(AmountUtil.formatAmount(context, String.valueOf(entity.getPrice() * 2)));

        // The title is trimmed only for this comparison, so padded lifetime titles still match; a
        // null title throws here. These two titles skip the per-day division, so their days value
        // is never used.
        if ("永久会员".equals(entity.getTitle().trim()) || "终身会员".equals(entity.getTitle().trim())) {
            holder.valueDesc1View.setText("终身永久使用");
        } else {
            // The price per day, rounded to two places; for example, price 168 over 365 days gives
            // "0.46". For every other title days must be non-zero, or this throws ArithmeticException.
            String dayPrice = new BigDecimal(entity.getPrice()).divide(new BigDecimal(entity.getDays()), 2, RoundingMode.HALF_UP).toPlainString();
            holder.valueDesc1View.setText("仅需" + AmountUtil.formatAmount(context, dayPrice) + "元/天");
        }

        // The untrimmed title is shown as stored.
        holder.payTitleView.setText(entity.getTitle());

        // Both branches set a background because holders are recycled and could keep another
        // plan's highlight.
        if (entity.selected) {
            holder.payContainer.setBackgroundResource(R.drawable.shape_vip_payment_selected);
        } else {
            holder.payContainer.setBackgroundResource(R.drawable.shape_vip_payment);
        }


        // A new listener on each bind keeps the captured entity in step with the card after
        // recycling.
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
        View view = inflater.inflate(R.layout.item_vip_payment, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView payValueView;
        private TextView valueDesc1View;
        private TextView payTitleView;
        private TextView valueDesc2View;
        private ConstraintLayout payContainer;


        public ViewHolder(View itemView) {
            super(itemView);

            payValueView = (TextView) itemView.findViewById(R.id.tv_pay_value);
            valueDesc1View = (TextView) itemView.findViewById(R.id.tv_value_desc1);
            payTitleView = (TextView) itemView.findViewById(R.id.tv_pay_title);
            valueDesc2View = (TextView) itemView.findViewById(R.id.tv_value_desc2);
            payContainer = (ConstraintLayout) itemView.findViewById(R.id.cs_pay);
        }
    }

}
