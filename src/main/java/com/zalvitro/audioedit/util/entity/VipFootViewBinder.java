/*
 * Draws the footer row of the VIP payment list from layout_vip_pay_footer. Its only behavior is
 * the agreement text. Binding makes a tap on that text open ProgressWebActivity with a fixed title
 * and ZZApplication.vipAgreementUrl. It also underlines the text through its paint.
 */
package com.zalvitro.audioedit.util.entity;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvitro.audioedit.R;
import com.zalvitro.audioedit.ZZApplication;
import com.zalvitro.audioedit.activity.ProgressWebActivity;
import com.zalvitro.audioedit.adapter.multitype.ItemViewBinder;

/**
 * 会员脚底文案
 */
public class VipFootViewBinder extends ItemViewBinder<VipFootEntity, VipFootViewBinder.ViewHolder> {


    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @NonNull VipFootEntity vipFootEntity) {
        // The context comes from the item view at bind time, so the activity is launched from the
        // list's own context.
        Context context = holder.itemView.getContext();

        holder.agreementView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //查看协议
                ProgressWebActivity.launch(context, "会员服务协议", ZZApplication.vipAgreementUrl);
            }
        });

        // setFlags replaces all paint flags with underline only, which is why the next line turns
        // antialiasing back on.
        holder.agreementView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        holder.agreementView.getPaint().setAntiAlias(true);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.layout_vip_pay_footer, parent, false);
        return new VipFootViewBinder.ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView agreementView;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // Only the agreement text is kept, because binding changes nothing else in the layout.
            agreementView = (TextView) itemView.findViewById(R.id.tv_agreement);
            TextView tv_desc = (TextView) itemView.findViewById(R.id.tv_desc);
        }
    }

}
