/*
 * Binds each VipSpecsEntity to a payment-plan card: price, doubled price, per-day or fixed
 * caption, plan name, and a background marking the selected plan. A tap passes the card's entity
 * to the listener held in itemClickListener, so selection is handled by the caller.
 */
package com.zalvitro.main.util.entity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvitro.audioedit.R;
import com.zalvitro.main.adapter.multitype.ItemViewBinder;
import com.zalvitro.main.util.AmountUtil;

public class VipSpecViewBinder extends ItemViewBinder<VipSpecsEntity, VipSpecViewBinder.ViewHolder>{

    private onItemClickListener itemClickListener;

    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_vip_payment, parent,false);
        return new ViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull VipSpecsEntity item) {
        Context mContext = holder.itemView.getContext();
        holder.tv_pay_value.setText(AmountUtil.changeF2Y(mContext,String.valueOf(item.getSpecsMoney())));
        holder.tv_value_desc2.setText(AmountUtil.changeF2Y(mContext,String.valueOf(item.getSpecsMoney() * 2)));
        // Names are trimmed before matching the two fixed plan names, so stray spaces still match.
        // Those plans get a fixed caption. Any other plan shows price over days, e.g. 3000 over 30
        // gives 100 before formatting.
        if ("永久会员".equals(item.getSpecsName().trim()) || "终身会员".equals(item.getSpecsName().trim()))
            holder.tv_value_desc1.setText("终身永久使用");
        else
            holder.tv_value_desc1.setText("仅需"+AmountUtil.changeF2Y(mContext,String.valueOf(item.getSpecsMoney() / item.getSpecsDay()))+"元/天");

        holder.tv_pay_title.setText(item.getSpecsName());
        // Both branches set a background because holders are recycled; setting only the selected
        // case would leave a stale highlight on a reused card.
        if(item.isSelected){
            holder.cs_pay.setBackgroundResource(R.drawable.shape_vip_payment_selected);
        }else{
            holder.cs_pay.setBackgroundResource(R.drawable.shape_vip_payment);
        }
        // Re-attached on every bind so the tap reports the entity now shown, not one a recycled
        // holder displayed earlier; setItemClickListener must be called before the list can be
        // tapped.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onupdate(item);
            }
        });
    }


    public interface onItemClickListener {
        void onupdate(VipSpecsEntity item);
    }

    public onItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    public void setItemClickListener(onItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private ConstraintLayout cs_pay;

        private TextView tv_pay_value;
        private TextView tv_value_desc1;

        private TextView tv_pay_title;
        private TextView tv_value_desc2;

        ViewHolder(View view) {
            super(view);
            this.tv_pay_value = view.findViewById(R.id.tv_pay_value);
            this.tv_value_desc1 = view.findViewById(R.id.tv_value_desc1);
            this.tv_pay_title = view.findViewById(R.id.tv_pay_title);
            this.tv_value_desc2 = view.findViewById(R.id.tv_value_desc2);
            this.cs_pay = view.findViewById(R.id.cs_pay);
        }

    }

}
