/*
 * Shows membership plans and payment methods, starts a payment and checks whether it was paid.
 * After a 600 ms delay onCreate fires request 53 for the plans. Its reply fills items with a
 * header, the plans and a footer, selects the first plan and chains request 56, which reveals the
 * matching payment rows. Tapping a row fires 57, whose reply gives an order number and a signed
 * URL opened in PayWebActivity. When that page closes, request 64 queries orderNo and stores a
 * paid state. doInBackground maps each request code to an action call, and onSuccess parses the
 * JSON reply.
 */
package com.zalvitro.audioedit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvitro.audioedit.R;
import com.zalvitro.audioedit.ZZApplication;
import com.zalvitro.audioedit.adapter.multitype.MultiTypeAdapter;
import com.zalvitro.audioedit.adapter.multitype.OnLoadMoreListener;
import com.zalvitro.audioedit.util.CommonUtil;
import com.zalvitro.audioedit.util.SharedPreferencesSettings;
import com.zalvitro.audioedit.util.StatusBarCompat;
import com.zalvitro.audioedit.util.StatusBarUtil;
import com.zalvitro.audioedit.util.entity.LoadingBean;
import com.zalvitro.audioedit.util.entity.LoadingEndBean;
import com.zalvitro.audioedit.util.entity.LoadingEndViewBinder;
import com.zalvitro.audioedit.util.entity.LoadingViewBinder;
import com.zalvitro.audioedit.util.entity.VipFootEntity;
import com.zalvitro.audioedit.util.entity.VipFootViewBinder;
import com.zalvitro.audioedit.util.entity.VipHeadEntity;
import com.zalvitro.audioedit.util.entity.VipHeadViewBinder;
import com.zalvitro.audioedit.util.entity.VipPayWayEntity;
import com.zalvitro.audioedit.util.entity.VipSpecViewBinder;
import com.zalvitro.audioedit.util.entity.VipSpecsEntity;
import com.zalvitro.audioedit.util.network.http.HttpException;
import com.zalvitro.audioedit.widgets.DialogMaker;
import com.zalvitro.audioedit.widgets.RecyclerViewNoBugGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VipPayActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Container for both payment rows; hidden when request 56 returns an empty list.
     */
    public View payContainer;
    /**
     * Each row is only ever made visible here, when request 56 returns an entry whose server
     * payType is 1 (wechatLayout) or 2 (alipayLayout).
     */
    public View wechatLayout, alipayLayout;

    public RecyclerView paymentList;
    public MultiTypeAdapter adapter;

    @VisibleForTesting
    public List<Object> items = new ArrayList<>();
    public int currentPage;
    public SharedPreferencesSettings settings;
    /**
     * Set from request 57's reply and read by request 64, so the query always targets the most
     * recently started payment.
     */
    public  String orderNo;

    /**
     * Both are built from request 56 and stay null when no entry of that kind came back; onClick
     * copies one of them into selectedPayWay.
     */
    public VipPayWayEntity wechatWay;
    public VipPayWayEntity alipayWay;

    /**
     * Defaults to the first plan from request 53 and is replaced on each plan tap; request 57
     * sends its level.
     */
    public VipSpecsEntity selectedSpec;
    public VipPayWayEntity selectedPayWay;

    public ImageView backButton;
    /**
     * Sent as the last startPay argument; only the empty default is assigned in this class.
     */
    public String remark = "";
    /**
     * Set inside the delayed load and checked only in onCreate before scheduling it.
     */
    public boolean dataLoaded = false;

    @Override
    public Object doInBackground(int requestCode, String id) {
        // For 53 and 56 an HttpException is caught, printed, and the case breaks to return null,
        // which onSuccess skips entirely.
        switch (requestCode) {
            case 64:
                return action.queryOrder(orderNo);
            case 53:
                try {
                    return action.getPaySpecs();
                } catch (HttpException e) {
                    e.printStackTrace();
                }
                break;
            case 56:
                try {
                    return action.getPayTypeList();
                } catch (HttpException e) {
                    e.printStackTrace();
                }
                break;
            case 57:
                // Reads selectedSpec and selectedPayWay, both set before 57 is requested; the
                // numbers go out as strings, so level 3 is sent as "3".
                return action.startPay("" + selectedSpec.getLevel(), "" + selectedPayWay.getPayType(), "充值会员", remark);
            default:
                break;
        }
        return null;
    }

    @Override
    public void onFailure(int requestCode, int responseCode, Object obj) {
        // A failed request only closes the progress dialog; no message is shown.
        DialogMaker.dismissDialog();
    }

    @Override
    public void onSuccess(int requestCode, Object obj) {

        // A null result does nothing, including for 53 or 56 after a caught HttpException.
        if (obj != null) {
            switch (requestCode) {
                case 53:
                    try {
                        JSONObject jsonObject = new JSONObject((String) obj);
                        String code = jsonObject.optString("code");
                        // optString turns a numeric 200 into "200", so both a number and the text
                        // pass this check.
                        if ("200".equals(code)) {
                            // Header first, then plans, then footer; the adapter draws them in
                            // this order.
                            VipHeadEntity headEntity = new VipHeadEntity();
                            items.add(headEntity);
                            try {
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                // A bad field in one plan stops the loop at that plan, but plans
                                // already added and the footer are still shown.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject data = jsonArray.getJSONObject(i);
                                    // The server id becomes the plan's level, which plan selection
                                    // compares and request 57 sends.
                                    int level = data.getInt("id");
                                    String title = data.getString("specsName");
                                    int price = data.getInt("specsMoney");
                                    String label = data.getString("createTime");
                                    int isEnable = data.getInt("isEnable");
                                    String flag = data.getString("apkNo");
                                    int day = data.getInt("specsDay");
                                    VipSpecsEntity entity = new VipSpecsEntity();
                                    entity.setLevel(level);
                                    entity.setTitle(title);
                                    entity.setPrice(price);
                                    entity.setReservedLabel(label);
                                    // Only isEnable equal to 1 sets the reserved flag; any other
                                    // number clears it.
                                    if (1 ==isEnable) {
                                        entity.setReservedFlag(true);
                                    } else {
                                        entity.setReservedFlag(false);
                                    }
                                    entity.setReservedText(flag);
                                    entity.setDays(day);
                                    // The first plan starts selected, so a payment can be started
                                    // without tapping a plan.
                                    if (i == 0) {
                                        entity.setSelected(true);
                                        selectedSpec = entity;
                                    } else {
                                        entity.setSelected(false);
                                    }
                                    items.add(entity);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            VipFootEntity footEntity = new VipFootEntity();
                            items.add(footEntity);
                            adapter.setItems(items);
                            adapter.notifyDataSetChanged();
                            // Payment types are fetched only after the plans have loaded; the
                            // progress dialog opened in onCreate stays up until this request's
                            // reply dismisses it.
                            request(56);
                        } else {
                            Toast.makeText(VipPayActivity.this, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case 56:
                    DialogMaker.dismissDialog();
                    try {
                        JSONObject jsonObject = new JSONObject((String) obj);
                        if (jsonObject.getString("code").equals("200")) {
                            JSONArray dataJson = jsonObject.getJSONArray("data");
                            // An empty list hides the whole payment area.
                            if (dataJson.length() == 0) {
                                payContainer.setVisibility(View.GONE);
                            } else {
                                payContainer.setVisibility(View.VISIBLE);
                                for (int i = 0; i < dataJson.length(); i++) {
                                    JSONObject object = dataJson.getJSONObject(i);
                                    // Fields are stored under other names: configId goes into
                                    // payType (the id startPay sends), configName into payName,
                                    // the server's payType into payAmount, and payScene into
                                    // reservedNumber.
                                    int payType = object.getInt("configId");
                                    String payName = object.getString("configName");
                                    int payAmount = object.getInt("payType");
                                    int reservedNumber = object.getInt("payScene");
                                    // A payAmount of 2 fills alipayWay and 1 fills wechatWay;
                                    // other values are skipped, and a later entry with the same
                                    // value overwrites the earlier one.
                                    if (payAmount == 2) {
                                        alipayLayout.setVisibility(View.VISIBLE);
                                        alipayWay = new VipPayWayEntity();
                                        alipayWay.setPayType(payType);
                                        alipayWay.setPayName(payName);
                                        alipayWay.setPayAmount(payAmount);
                                        alipayWay.setReservedNumber(reservedNumber);
                                    }
                                    if (payAmount == 1) {
                                        wechatLayout.setVisibility(View.VISIBLE);
                                        wechatWay = new VipPayWayEntity();
                                        wechatWay.setPayType(payType);
                                        wechatWay.setPayName(payName);
                                        wechatWay.setPayAmount(payAmount);
                                        wechatWay.setReservedNumber(reservedNumber);
                                    }
                                }
                            }

                        } else {
                            Toast.makeText(VipPayActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 57:
                    DialogMaker.dismissDialog();
                    try {
                        JSONObject jsonObject = new JSONObject((String) obj);
                        if (jsonObject.getString("code").equals("200")) {
                            selectedPayWay.getPayType();
                            JSONObject dataJson = jsonObject.getJSONObject("data");
                            // When both keys are present, orderLsh wins because it is read last;
                            // with neither key, orderNo keeps its previous value.
                            if (dataJson.has("out_trade_no")) {
                                orderNo = dataJson.getString("out_trade_no");
                            }
                            if (dataJson.has("orderLsh")) {
                                orderNo = dataJson.getString("orderLsh");
                            }
                            // ordersign is used as the page URL handed to PayWebActivity.
                            String ordersign = dataJson.getString("ordersign");
                            String referer = "";
                            // The referer is picked by whether the payment name contains the
                            // reffer_cfg string resource.
                            if (selectedPayWay.getPayName().contains(getResources().getString(R.string.reffer_cfg))){
                                referer = "http://primary-merchant.example";
                            }else {
                                referer = "http://secondary-merchant.example";
                            }
                            // payAmount 2 opens the page typed "AliPay"; any other value,
                            // including 1, opens it typed "WeiXin".
                            if (selectedPayWay.getPayAmount() == 2){
                                Intent intent = new Intent(this, PayWebActivity.class);
                                intent.putExtra("url",ordersign);
                                intent.putExtra("title","wap");
                                intent.putExtra("type","AliPay");
                                intent.putExtra("referer",referer);
                                startActivity(intent);
                                // The close callback is set through a static setter after
                                // startActivity; when the payment page closes it shows progress
                                // and fires request 64 to check orderNo.
                                PayWebActivity.setClickListener(new PayWebActivity.OnItemClickListener() {
                                    @Override
                                    public void onClose() {
                                        DialogMaker.showProgress(VipPayActivity.this, getString(R.string.text_load));
                                        request(64);
                                    }
                                });
                            }else {
                                Intent intent = new Intent(this, PayWebActivity.class);
                                intent.putExtra("url",ordersign);
                                intent.putExtra("title","wap");
                                intent.putExtra("type","WeiXin");
                                intent.putExtra("referer",referer);
                                startActivity(intent);
                                PayWebActivity.setClickListener(new PayWebActivity.OnItemClickListener() {
                                    @Override
                                    public void onClose() {
                                        DialogMaker.showProgress(VipPayActivity.this, getString(R.string.text_load));
                                        request(64);
                                    }
                                });
                            }
                        } else {
                            Toast.makeText(VipPayActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case 64:

                    DialogMaker.dismissDialog();
                    try {
                        JSONObject jsonObject = new JSONObject((String) obj);
                        if (jsonObject.getString("code").equals("200")) {
                            JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                            String payState = jsonObjectData.getString("payState");
                            CommonUtil commonUtil = new CommonUtil();
                            // Only payState "2" counts as paid and stores vipState "1" in
                            // preferences; any other state reports the order as unpaid.
                            if ("2".equals(payState)) {
                                settings.putString("vipState", "1");
                                commonUtil.showMessage("订单支付完成！", this);

                            } else {
                                commonUtil.showMessage("订单未支付！", this);
                            }

                        } else {
                            Toast.makeText(VipPayActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_payment);
        backButton = findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);
        ZZApplication.getInstance().addActivity(this);

        StatusBarCompat.enableTranslucent(this);
        StatusBarUtil.fitStatusBar(
                this,
                findViewById(R.id.iv_back)
        );
        settings = new SharedPreferencesSettings(this);

        payContainer = findViewById(R.id.ll_pay);
        wechatLayout = findViewById(R.id.ll_wechat);
        alipayLayout = findViewById(R.id.ll_alipay);

        // Both rows start a payment when tapped; onClick picks the matching way.
        wechatLayout.setOnClickListener(this);
        alipayLayout.setOnClickListener(this);

        paymentList = findViewById(R.id.recyclerview_payment);
        paymentList.setHasFixedSize(true);
        // Binds each item class that items can hold to its view binder; the spec binder is kept in
        // a local so its click listener can be set.
        adapter = new MultiTypeAdapter();
        VipSpecViewBinder specViewBinder = new VipSpecViewBinder();
        adapter.register(VipHeadEntity.class, new VipHeadViewBinder());
        adapter.register(VipFootEntity.class, new VipFootViewBinder());
        adapter.register(VipSpecsEntity.class, specViewBinder);
        adapter.register(LoadingBean.class, new LoadingViewBinder());
        adapter.register(LoadingEndBean.class, new LoadingEndViewBinder());
        specViewBinder.setItemClickListener(new VipSpecViewBinder.onItemClickListener() {
            @Override
            public void onItemClick(VipSpecsEntity item) {
                // Selection is matched by level, so the tapped plan and any other plan with the
                // same level are marked selected and all others are cleared; the whole list is
                // then redrawn.
                VipPayActivity.this.selectedSpec = item;
                for (Object rawItem : items) {
                    if (rawItem instanceof VipSpecsEntity) {
                        VipSpecsEntity specItem = (VipSpecsEntity) rawItem;
                        if (specItem.getLevel() == item.getLevel()) {
                            specItem.setSelected(true);
                        } else {
                            specItem.setSelected(false);
                        }
                    }
                }
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
            }
        });
        // One column, so each item fills the full row width.
        final GridLayoutManager layoutManager = new RecyclerViewNoBugGridLayoutManager(this, 1);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                Object item = items.get(position);

                // Every branch returns 1, so each item takes the single column whatever its type.
                return item instanceof LoadingBean ? 1 : item instanceof LoadingEndBean ? 1 : 1;
            }
        });
        paymentList.setLayoutManager(layoutManager);
        paymentList.setAdapter(adapter);

        paymentList.addOnScrollListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {

            }
        });
        if (!dataLoaded) {
            // The first load is posted 600 ms later on a Handler bound to the thread running
            // onCreate; the progress dialog, request 53 and the dataLoaded flag all happen inside
            // that delayed run.
            new Handler()
                    .postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    currentPage = 1;
                                    DialogMaker.showProgress(VipPayActivity.this, getString(R.string.text_load));
                                    request(53);
                                    dataLoaded = true;
                                }
                            }
                            ,
                            600
                    );
        }
    }

    @Override
    public void onClick(View view) {
        // Each payment row copies its way into selectedPayWay before request 57, which pairs it
        // with the plan selected at that moment.
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_wechat:
                selectedPayWay = wechatWay;
                DialogMaker.showProgress(this, getString(R.string.text_load));
                request(57);
                break;
            case R.id.ll_alipay:
                selectedPayWay = alipayWay;
                DialogMaker.showProgress(this, getString(R.string.text_load));
                request(57);
                break;
            default:
                break;
        }
    }
}
