/*
 * Draws the header of the VIP payment list from layout_vip_pay_header. It shows a display name and
 * a phone line, both read from SharedPreferencesSettings. Each bind builds a new settings object,
 * so the values are reread whenever the header is rebound. An empty stored name falls back to the
 * app name plus the stored user code.
 */
package com.zalvitro.audioedit.util.entity;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvitro.audioedit.R;
import com.zalvitro.audioedit.adapter.multitype.ItemViewBinder;
import com.zalvitro.audioedit.util.SharedPreferencesSettings;

/**
 * 支付方式头部
 */
public class VipHeadViewBinder extends ItemViewBinder<VipHeadEntity, VipHeadViewBinder.ViewHolder> {


    /**
     * Replaced on every bind; nothing outside onBindViewHolder reads it.
     */
    private SharedPreferencesSettings preferences;

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @NonNull VipHeadEntity vipHeadEntity) {
        Context context = holder.itemView.getContext();
        preferences = new SharedPreferencesSettings(context);

        String userName = preferences.getString("userName", "");
        String userCode = preferences.getString("userCode", "");

        String myName = "";

        // The literal text "null" counts as missing, the same as empty. Example: userName "" with
        // userCode "1024" shows the app_name string followed by 1024. If both are empty, only the
        // app name shows.
        if (TextUtils.isEmpty(userName) || "null".equals(userName) || userName == null) {
            //取到用户编号 设置
            myName = context.getString(R.string.app_name) + userCode;
        } else {
            myName = userName;
        }
        holder.nickView.setText(myName);
        // The phone goes into the view with id tv_vip_hint. An unset userPhone leaves it empty.
        holder.phoneView.setText(preferences.getString("userPhone", ""));

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.layout_vip_pay_header, parent, false);
        return new VipHeadViewBinder.ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView nickView;
        private TextView phoneView;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ImageView avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
            nickView = (TextView) itemView.findViewById(R.id.tv_nick);
            phoneView = (TextView) itemView.findViewById(R.id.tv_vip_hint);
        }
    }

}
