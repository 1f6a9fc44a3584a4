/*
 * Runs a set-new-password form that follows the same steps as the forgot-password flow: the user
 * requests an SMS code for a phone number, then submits the code, a new password and its
 * confirmation. onClick validates input and calls request with 65 or 66, which doInBackground maps
 * to action.sendSms and action.forgotPasswordWithoutLogin. onSuccess reads the JSON reply, storing
 * the SMS token from a 65 success in smsToken for use by 66. It uses the same layout and listens
 * for the same close broadcast as PasswordForgotFirstActivity, differing in its hard-coded title
 * and success message.
 */
package com.zalvitro.audioedit.activity;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.zalvitro.audioedit.R;
import com.zalvitro.audioedit.ZZApplication;
import com.zalvitro.audioedit.util.CommonUtil;
import com.zalvitro.audioedit.util.CountDownTimerUtils;
import com.zalvitro.audioedit.util.network.http.HttpException;
import com.zalvitro.audioedit.widgets.DialogMaker;

import org.json.JSONObject;

public class PasswordSetActivity extends BaseActivity implements View.OnClickListener {
    public TextView rightTextView;
    public TextView titleView;
    public ImageView backIcon;
    public TextView smsButton;
    public Button nextButton;
    public EditText phoneEdit;
    public EditText smsEdit;
    public EditText confirmEdit;
    public EditText passwordEdit;
    /**
     * Input values are copied into these fields on click because doInBackground reads the fields,
     * not the views.
     */
    public String phone;
    public String smsCode;
    /**
     * Filled only by a successful 65 reply; until then request 66 sends null as the token.
     */
    public String smsToken;
    public String password;
    public String confirmPassword;
    //定义广播接收器
    public BroadcastReceiver closeReceiver;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shares its layout with PasswordForgotFirstActivity, so the ids used below must exist in
        // that layout.
        setContentView(R.layout.activity_password_change_first);
        ZZApplication.getInstance().addActivity(this);
        handleMaterialStatusBar();
        // Looked up before initView, which skips these two fields; onClick needs both.
        passwordEdit = findViewById(R.id.et_password);
        confirmEdit = findViewById(R.id.et_password_comfirm);
        initView();
        initListener();

        closeReceiver = new PasswordSetActivity.MyBroadcastReceiver();
        //创建IntentFilter对象
        IntentFilter filter = new IntentFilter();
        //注册广播接收器以什么样的action接收信息
        filter.addAction("com.zalvitro.main.BROADCAST_ACTION_CLOSE_CHANGE_PASSWORD_FIRSST");
        // Must stay paired with unregisterReceiver in onDestroy. The action is the one
        // PasswordForgotFirstActivity also listens for, so a single broadcast finishes either
        // screen.
        registerReceiver(closeReceiver,filter);

    }

    @Override
    public void onDestroy() {
        unregisterReceiver(closeReceiver);
        super.onDestroy();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final void handleMaterialStatusBar() {
        // Not supported in that version
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        Window window = getWindow();
        // Translucent status bar
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        int statusBarColor = getResources().getColor(R.color.de_title_bg);
        window.setStatusBarColor(statusBarColor);
    }

    public final void initView() {

        backIcon = findViewById(R.id.iv_left);
        rightTextView = findViewById(R.id.tv_right);
        // Hidden but wired to the listener; onClick has no case for it.
        rightTextView.setVisibility(View.GONE);
        titleView = findViewById(R.id.tv_base_title);
        // Set from a literal rather than a string resource, unlike the other texts on this screen.
        titleView.setText("设置新密码");
        smsButton = findViewById(R.id.btn_getsms);
        phoneEdit = findViewById(R.id.et_phone);
        smsEdit = findViewById(R.id.et_sms);
        nextButton = findViewById(R.id.btn_next);
    }

    public final void initListener() {
        backIcon.setOnClickListener(this);
        rightTextView.setOnClickListener(this);
        smsButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.iv_left:
                finish();
                break;
            case R.id.btn_getsms:
                phone = phoneEdit.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(PasswordSetActivity.this, R.string.please_input_phone_limit_pwd, Toast.LENGTH_SHORT).show();
                } else {
                    // A non-empty number rejected by CommonUtil.isPhoneNumber is silently ignored.
                    if (CommonUtil.isPhoneNumber(phone)) {
                        DialogMaker.showCancelableProgress(PasswordSetActivity.this, getString(R.string.text_load), false);
                        request(65);
                    }
                }
                break;
            case R.id.btn_next:
                phone = phoneEdit.getText().toString().trim();
                smsCode = smsEdit.getText().toString().trim();
                password = passwordEdit.getText().toString().trim();
                confirmPassword = confirmEdit.getText().toString().trim();

                // First failing check wins: only its toast appears and no request is sent.
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(PasswordSetActivity.this, R.string.nickname_limit, Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(smsCode)) {
                    Toast.makeText(PasswordSetActivity.this, R.string.sms_limit, Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(password)) {
                    Toast.makeText(PasswordSetActivity.this, R.string.password_limit, Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(confirmPassword)) {
                    Toast.makeText(PasswordSetActivity.this, R.string.password_again_limit, Toast.LENGTH_SHORT).show();
                } else if (!password.equals(confirmPassword)) {
                    // For example, password "a1" with confirmation "a2" stops here with the
                    // mismatch toast.
                    Toast.makeText(PasswordSetActivity.this, R.string.double_password_limit, Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(smsCode)) {
                    Toast.makeText(PasswordSetActivity.this, R.string.sms_limit, Toast.LENGTH_SHORT).show();
                } else {
                    DialogMaker.showCancelableProgress(PasswordSetActivity.this, getString(R.string.text_load), false);
                    // Sends phone, password, smsCode and smsToken as they stand in the fields at
                    // this point.
                    request(66);
                }
                break;
        }
    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        // 65: request the SMS code, 66: submit the new password
        switch (requestCode) {
            case 65:
                try {
                    // Failure is logged and the method returns null; onSuccess skips null results.
                    return action.sendSms(phone, 4);
                } catch (HttpException e) {
                    e.printStackTrace();
                }
                break;
            case 66:
                // HttpException is not caught here, so it propagates through the throws clause.
                return action.forgotPasswordWithoutLogin(phone, password, smsCode, smsToken);
        }
        return null;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        // Closes the progress dialog opened in onClick before the result is examined.
        DialogMaker.dismissDialog();
        if (result != null) {
            switch (requestCode) {
                case 65:
                    try {
                        String data = (String) result;
                        JSONObject jsonObject = new JSONObject(data);
                        String code = jsonObject.getString("code");
                        // getString yields "200" whether the server sent a string or a number.
                        if (code.equals("200")) {
                            smsToken = jsonObject.getString("data");
                            // The countdown on smsButton starts only once a code has been sent
                            // successfully.
                            new CountDownTimerUtils(smsButton, 120000, 1000).start();
                            Toast.makeText(PasswordSetActivity.this, getString(R.string.sms_ok), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(PasswordSetActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        // Parse errors and a non-String result are logged; the user sees no
                        // message.
                        e.printStackTrace();
                    }

                    break;
                case 66:
                    try {
                        String data = (String) result;
                        JSONObject jsonObject = new JSONObject(data);
                        String code = jsonObject.getString("code");
                        if (code.equals("200")) {
                            Toast.makeText(PasswordSetActivity.this, "设置密码成功！", Toast.LENGTH_SHORT).show();
                            // The screen closes only when the server reports success.
                            finish();
                        } else {
                            Toast.makeText(PasswordSetActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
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
        // No message on failure; only the dialog is closed.
        DialogMaker.dismissDialog();
    }

    //定义一个BroadcastReceiver的子类
    public class MyBroadcastReceiver  extends BroadcastReceiver
    {
        //该方法用来处理接收到的广播
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Anything other than the close action leaves the screen open.
            if(action.equals("com.zalvitro.main.BROADCAST_ACTION_CLOSE_CHANGE_PASSWORD_FIRSST")){
                finish();
            }
        }
    }
}
