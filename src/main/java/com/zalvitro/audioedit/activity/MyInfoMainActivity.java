/*
 * Shows the personal-center screen and routes its three actions. Logout blanks the stored session
 * keys locally. Profile editing opens the edit or login screen depending on whether a token and
 * phone are stored. Account deletion asks for confirmation and then sends a background request.
 * The deletion path runs from onClick through the dialog's deletion button to request(73), then
 * doInBackground, then onSuccess or onFailure; the phone read in the dialog is kept in a field so
 * the background call can use it. Login state is read and written here only through preference
 * keys.
 */
package com.zalvitro.audioedit.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.zalvitro.audioedit.R;
import com.zalvitro.audioedit.ZZApplication;
import com.zalvitro.audioedit.util.SharedPreferencesSettings;
import com.zalvitro.audioedit.util.network.http.HttpException;
import com.zalvitro.audioedit.widgets.DialogMaker;

import org.json.JSONObject;

public class MyInfoMainActivity extends BaseActivity implements View.OnClickListener {

    public TextView titleView;
    public ImageView backIcon;
    public Button logoutButton;
    public LinearLayout quitLayout, editLayout;

    /**
     * Phone number captured when deletion is confirmed and read by doInBackground for request code
     * 73.
     */
    public String phone;

    public SharedPreferencesSettings prefs;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_info_main);
        ZZApplication.getInstance().addActivity(this);
        handleMaterialStatusBar();

        prefs = new SharedPreferencesSettings(this);
        titleView = findViewById(R.id.tv_base_title);
        titleView.setText("个人中心");

        // initView must run before initListener, since it assigns backIcon, which initListener
        // dereferences.
        initView();
        findViewById(R.id.iv_left).setOnClickListener(this);// 返回
        initListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * On API 21 and up, clears the translucent-status flag and asks the window to draw system bar
     * backgrounds, both needed for setStatusBarColor to take effect; older versions keep the
     * theme's status bar.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final void handleMaterialStatusBar() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.de_title_bg));
    }

    public final void initListener() {
        backIcon.setOnClickListener(this);
    }

    public final void initView() {
        backIcon = findViewById(R.id.iv_left);
        logoutButton = findViewById(R.id.btn_login_out);
        quitLayout = findViewById(R.id.ll_quit);
        editLayout = findViewById(R.id.ll_edit);

        logoutButton.setOnClickListener(this);
        quitLayout.setOnClickListener(this);
        editLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both values are read on every click so each branch sees the current login state; a user
        // counts as logged in only when both token and phone are non-empty.
        String yh_tokenid = prefs.getString("tokenid", "");
        String userPhone = prefs.getString("userPhone", "");
        switch (v.getId()) {
            case R.id.iv_left:// 返回
                finish();
                break;
            case R.id.btn_login_out:// 退出登录
                // Logout is local only, with no request sent: nine keys are overwritten with empty
                // strings rather than removed, which is enough to make the login checks in this
                // class fail afterwards.
                prefs.putString("tokenid", "");
                prefs.putString("userCode", "");
                prefs.putString("userPhone", "");
                prefs.putString("userName", "");
                prefs.putString("userUrl", "");
                prefs.putString("vipState", "");// 会员状态
                prefs.putString("vipTime", "");// 会员结束时间
                prefs.putString("gender", "");//男女
                prefs.putString("birthDay", "");//出生日期
                finish();
                Toast.makeText(MyInfoMainActivity.this, "退出登录成功", Toast.LENGTH_SHORT).show();
                break;
            case R.id.ll_edit:// 编辑
                if (!TextUtils.isEmpty(yh_tokenid) && !TextUtils.isEmpty(userPhone)) {//已登录
                    startActivity(new Intent(MyInfoMainActivity.this, ReviseInfoActivity.class));
                } else {
                    startActivity(new Intent(MyInfoMainActivity.this, LoginMainActivity.class));
                }
                break;
            case R.id.ll_quit:// 注销登录
                if (!TextUtils.isEmpty(yh_tokenid) && !TextUtils.isEmpty(userPhone)) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                    dialog.setTitle("提示");
                    dialog.setMessage("注销账号的行为是不可逆的行为，一旦您注销账号，我们将停止为您提供相关服务，并依照您的要求删除有关您账号的一切信息或对相关信息进行匿名化处理，但法律法规另有规定的除外。是否在线注销账号？");
                    // The positive button only closes the dialog; the deletion runs from the
                    // negative button.
                    dialog.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    dialog.setNegativeButton("立即注销", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Stored in the field before the request starts, so the background
                            // step reads the phone as it was at confirmation time.
                            phone = prefs.getString("userPhone", "");
                            DialogMaker.showCancelableProgress(MyInfoMainActivity.this, getString(R.string.text_load), false);
                            // The code 73 passed here is the one doInBackground and onSuccess
                            // switch on; the progress dialog shown above is closed in both
                            // onSuccess and onFailure.
                            request(73);
                        }
                    });
                    dialog.show();
                } else {
                    Toast.makeText(this, "您还没有登录，请先登录", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        switch (requestCode) {
            case 73://注销
                return action.removeAccount(phone);
        }
        return null;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        DialogMaker.dismissDialog();
        if (result != null) {
            switch (requestCode) {
                case 73://注销
                    try {
                        // The result is expected as a JSON string with a string "code". A
                        // non-string result, bad JSON or a missing code throws and is only logged,
                        // so the user gets no message in that case.
                        JSONObject jSONObject = new JSONObject((String) result);
                        String code = jSONObject.getString("code");
                        // Only "200" counts as success. Then the same keys as logout are cleared
                        // and every tracked activity is finished. The login screen is started from
                        // this one before it finishes itself.
                        if (code.equals("200")) {
                            prefs.putString("tokenid", "");
                            prefs.putString("userCode", "");
                            prefs.putString("userPhone", "");
                            prefs.putString("userName", "");
                            prefs.putString("userUrl", "");
                            prefs.putString("vipState", "");// 会员状态
                            prefs.putString("vipTime", "");// 会员结束时间
                            prefs.putString("gender", "");//男女
                            prefs.putString("birthDay", "");//出生日期
                            Toast.makeText(MyInfoMainActivity.this, "您的账号已注销成功", Toast.LENGTH_SHORT).show();
                            ZZApplication.getInstance().finishAllActivities();
                            startActivity(new Intent(MyInfoMainActivity.this, LoginMainActivity.class));
                            finish();
                        } else {
                            Toast.makeText(MyInfoMainActivity.this, "注销账号时碰到问题，您可以通过联系客服进行注销", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        // A network failure only closes the progress dialog; no message is shown.
        DialogMaker.dismissDialog();
    }

}
